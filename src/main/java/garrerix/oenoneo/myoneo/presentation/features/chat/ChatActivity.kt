/*
 * Hosts the chat screen in one of two modes, read from the intent extra "chatFonction" as a
 * ChatFonction ordinal. In subscribe mode the chat fragment opens at once. In scan mode the
 * activity first asks for location permission, then on each resume checks whether GPS is on. If
 * GPS is off it shows a dialog, and the fragment opens only once GPS is found on. The toolbar
 * title and buttons also depend on the mode.
 */
package garrerix.oenoneo.myoneo.presentation.features.chat

import garrerix.oenoneo.myoneo.R
import garrerix.oenoneo.myoneo.presentation.base.BaseFragmentActivity
import garrerix.oenoneo.myoneo.presentation.features.splashscreen.SplashScreenActivity
import garrerix.oenoneo.myoneo.presentation.utils.setAPText

import android.Manifest
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.support.v7.app.AlertDialog
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.milerix.manager.stats.APStatsManager
import com.milerix.manager.text.APTextManager

class ChatActivity : BaseFragmentActivity() {

    /**
     * Holds a ChatFonction ordinal; a missing extra gives 0, which is SUBSCRIBE's ordinal, so the
     * screen opens in subscribe mode.
     */
    var mChatFonction = 0
    /**
     * Set when the GPS check starts and cleared only by the dialog's activate button. This stops
     * onResume from checking again while the dialog is open or after the fragment has opened.
     */
    var isChecking = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chat)
        mChatFonction = intent.getIntExtra("chatFonction", 0)
        if (mChatFonction == ChatFonction.SCAN.ordinal) {
            if (Build.VERSION.SDK_INT >= 23) {
                // Runtime permissions exist only from API 23, so older versions skip the request;
                // request code 1 is passed with it.
                requestPermissions(arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION), 1)
            }
            APStatsManager.registerEventInMileRix("view_tasting_chatbot")
        }else if (mChatFonction == ChatFonction.SUBSCRIBE.ordinal) {
            // Subscribe mode needs no GPS, so it skips the check that scan mode runs in onResume.
            goToChatFragment()
            APStatsManager.registerEventInMileRix("view_registrationchatbot")
        }
        initToolbar()
    }

    override fun onResume() {
        super.onResume()
        // For example, a user taps activate, turns GPS on in settings and comes back: isChecking
        // is false, so this runs again and now opens the fragment.
        if (mChatFonction == ChatFonction.SCAN.ordinal && !isChecking) {
            statusCheck()
        }
    }

    private fun statusCheck() {
        isChecking =true
        val manager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // Only the GPS provider is checked; network location alone still counts as off.
        if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER))
            buildAlertMessageNoGps()
        else
            goToChatFragment()
    }

    private fun buildAlertMessageNoGps() {
        val builder = AlertDialog.Builder(this)
        builder.setMessage(APTextManager.stringForKey("chat_no_gps"))
            .setCancelable(false)
            .setPositiveButton(APTextManager.stringForKey("activate")) { _, _ ->
                startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
                // Cleared so the check runs again when the user comes back from the settings
                // screen.
                isChecking = false
            }
            .setNegativeButton(APTextManager.stringForKey("refuse")) { _, _ ->
                finish()
            }
        val alert = builder.create()
        alert.show()
    }

    private fun goToChatFragment() {
        val args = Bundle()
        args.putInt("chatFonction", mChatFonction)
        // Passes the same mode to ChatFragment under the same "chatFonction" key.
        goToFragmentWithBundle(ChatFragment::class.qualifiedName, args)
    }

    override fun onFragmentChanged(fragmentName : String?) {

    }

    /**
     * Any mode other than SCAN or SUBSCRIBE leaves the title untouched; only scan mode shows the
     * quit and tutorial buttons.
     */
    private fun initToolbar() {
        setSupportActionBar(findViewById(R.id.chatToolbar))
        supportActionBar?.setDisplayShowTitleEnabled(false)
        if (mChatFonction == ChatFonction.SCAN.ordinal) {
            findViewById<TextView>(R.id.toolbar_title).setAPText("chatbot_title_taste")
        } else if (mChatFonction == ChatFonction.SUBSCRIBE.ordinal) {
            findViewById<TextView>(R.id.toolbar_title).setAPText("chatbot_title_subscribe")
        }
        if (mChatFonction == ChatFonction.SCAN.ordinal) {
            findViewById<ImageView>(R.id.toolbar_left_button).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.toolbar_left_button).setOnClickListener {
                val builder = AlertDialog.Builder(this@ChatActivity)
                builder.setMessage(APTextManager.stringForKey("chat_popin_quit"))
                // Confirming sends the user back to the splash screen and closes this activity.
                builder.setPositiveButton(APTextManager.stringForKey("yes")) { _, _ ->
                    startActivity(Intent(this@ChatActivity, SplashScreenActivity::class.java))
                    finish()
                }
                // A null listener means the dialog just closes and the chat goes on.
                builder.setNegativeButton(APTextManager.stringForKey("chatbot_no"), null)
                builder.create().show()
            }
            findViewById<ImageView>(R.id.toolbar_right_button).visibility = View.VISIBLE
            // Casts the base activity's current fragment to ChatFragment and asks its presenter to
            // start the tutorial.
            findViewById<ImageView>(R.id.toolbar_right_button).setOnClickListener {
                (fragment as ChatFragment).mPresenter.startTuto()
            }
        } else {
            findViewById<ImageView>(R.id.toolbar_left_button).visibility = View.GONE
            findViewById<ImageView>(R.id.toolbar_right_button).visibility = View.GONE
        }
    }
}
