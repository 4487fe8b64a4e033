package garrerix.oenoneo.myoneo.presentation.utils

import android.app.Application
import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SharedPrefUtilsTest {

    @Test
    fun unsetKeyReadsAsEmptyAndSavedValueReadsBack() {
        val context: Context = RuntimeEnvironment.getApplication()
        assertEquals("", SharedPrefUtils.loadString(context, SharedPrefUtils.SHARED_PREF_PROFIL))
        SharedPrefUtils.saveString(context, SharedPrefUtils.SHARED_PREF_PROFIL, "{\"id\":1}")
        assertEquals("{\"id\":1}", SharedPrefUtils.loadString(context, SharedPrefUtils.SHARED_PREF_PROFIL))
    }
}
