/*
 * Launch screen that records a launch event, starts Crashlytics reporting through Fabric, and
 * fills the tagline and button texts from keys before wiring the two buttons. If the application
 * already holds a user, it goes straight to MainActivity and closes itself. Otherwise the login
 * button opens LoginActivity on top of the splash. The subscribe button opens ChatActivity with
 * the subscribe function and closes the splash.
 */
package garrerix.oenoneo.myoneo.presentation.features.splashscreen

import garrerix.oenoneo.myoneo.MyOenoApplication
import garrerix.oenoneo.myoneo.R
import garrerix.oenoneo.myoneo.presentation.base.BaseActivity
import garrerix.oenoneo.myoneo.presentation.features.chat.ChatActivity
import garrerix.oenoneo.myoneo.presentation.features.chat.ChatFonction
import garrerix.oenoneo.myoneo.presentation.features.login.LoginActivity
import garrerix.oenoneo.myoneo.presentation.features.main.MainActivity
import garrerix.oenoneo.myoneo.presentation.utils.setAPText
import garrerix.oenoneo.myoneo.presentation.utils.setTypo

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.milerix.manager.stats.APStatsManager
import com.crashlytics.android.Crashlytics

import io.fabric.sdk.android.Fabric

class SplashScreenActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splashscreen)

        APStatsManager.registerEventInMileRix("view_launch")

        val context = this@SplashScreenActivity

        // Crash reporting starts before the text and listener setup below, so it is already active
        // while that setup runs.
        Fabric.with(context, Crashlytics())

        initAptext()
        initListner()

        // Si le user est déjà connecté, un petit goToMainActivity
        // An already connected user skips the splash. The layout and listeners are still set up
        // first. finish() removes the splash so Back does not return to it.
        if ((application as MyOenoApplication).user != null) {
            startActivity(Intent(context, MainActivity::class.java))
            finish()
        }

    }

    private fun initListner() {
        val context = this@SplashScreenActivity


        findViewById<TextView>(R.id.splash_button_connection).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                APStatsManager.registerEventInMileRix("event_login")
                // The splash is not finished here, so Back from the login screen returns to it.
                startActivity(Intent(context, LoginActivity::class.java))
            }
        })

        findViewById<TextView>(R.id.splash_button_subscribe).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                APStatsManager.registerEventInMileRix("event_registration")

                // Appel chatbot
                val bundle = Bundle()
                // The enum travels as its ordinal Int, so reordering the ChatFonction constants
                // changes the value the chat receives.
                bundle.putInt("chatFonction", ChatFonction.SUBSCRIBE.ordinal)
                startActivity(Intent(this@SplashScreenActivity, ChatActivity::class.java).putExtras(bundle))
                // Unlike login, subscription removes the splash, so Back from the chat does not
                // return to it.
                finish()
            }
        })

    }

    private fun initAptext() {
        findViewById<TextView>(R.id.splash_tagline).setAPText("splashscreen_line")
        // The tagline gets both a text key and a named typeface; the two buttons only get text.
        findViewById<TextView>(R.id.splash_tagline).setTypo(this, "rounded_elegance")

        findViewById<TextView>(R.id.splash_button_subscribe).setAPText("splashscreen_btn_subscribe")

        findViewById<TextView>(R.id.splash_button_connection).setAPText("splashscreen_btn_connection")

    }

}
