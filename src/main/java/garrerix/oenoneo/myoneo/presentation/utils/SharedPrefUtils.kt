/*
 * Stores and reads string values by key in one private SharedPreferences file named by PREF_NAME.
 * The other constants hold key strings. Each call fetches the preferences again from the given
 * Context, so any Context of the app reaches the same file.
 */
package garrerix.oenoneo.myoneo.presentation.utils

import android.content.Context

class SharedPrefUtils {
    companion object {
        val PREF_NAME = "MYOENO_PREFERENCES"
        val SHARED_PREF_PROFIL = "MYONEO_PROFIL"
        val SHARED_PREF_HAD_SCAN = "MYONEO_HAD_SCAN"
        val SHARED_PREF_VERSION_SCAN = "MYONEO_VERSION_SCAN"
        val SHARED_PREF_MAC_SCAN = "MYONEO_MAC_SCAN"

        fun saveString (context: Context, name: String, str:String) {
            val settings = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
            val editor = settings.edit()
            editor.putString(name, str)
            // apply updates the in-memory values at once and writes to disk in the background.
            editor.apply()
        }
        fun loadString (context: Context, name: String):String {
            val settings = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
            return settings.getString(name, "")
        }

    }
}
