/*
 * Runs the forgotten-password screen. It inflates the layout, logs a view event and builds a
 * ForgotPwdPresenter from the application's user repository. The send button passes the typed
 * email to that presenter. The presenter reports back through the ForgotPwdView methods here: it
 * toggles the progress bar, marks a bad address on the field or opens a dialog. initInjection runs
 * inside onCreate, so mPresenter is set before the click handler or onDestroy use it; onDestroy
 * then lets the presenter drop a pending request.
 */
package garrerix.oenoneo.myoneo.presentation.features.forgotPwd

import garrerix.oenoneo.myoneo.MyOenoApplication
import garrerix.oenoneo.myoneo.R
import garrerix.oenoneo.myoneo.presentation.utils.setAPText
import garrerix.oenoneo.myoneo.presentation.utils.setHintAPText
import garrerix.oenoneo.myoneo.presentation.utils.disconnectUser

import android.graphics.PorterDuff
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.content.DialogInterface

import com.milerix.manager.stats.APStatsManager
import com.milerix.manager.text.APTextManager

import kotlinx.android.synthetic.main.activity_forgot_pwd.*

class ForgotPwdActivity : AppCompatActivity(), ForgotPwdView {

    // Assigned only by initInjection; as a lateinit, reading it before onCreate throws.
    private lateinit var mPresenter: ForgotPwdPresenter

    override fun errorDisconnect() {
        disconnectUser()
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forgot_pwd)
        // Runs on every creation of the activity, so a recreated screen logs the event again.
        APStatsManager.registerEventInMileRix("view_forgottenpassword")
        initInjection()
        initToolbar()
        initTextManager()
        initListner()
    }

    override fun onDestroy() {
        super.onDestroy()
        mPresenter.onDestroy()
    }

    private fun initListner() {
        forgot_pwd_send.setOnClickListener {
            // The raw field text is sent untrimmed; the presenter decides whether it is a valid
            // address.
            mPresenter.clickSend(forgot_pwd_email.text.toString())
        }
    }

    private fun initTextManager() {
        // Screen texts come from APTextManager keys rather than Android string resources.
        title = APTextManager.stringForKey("connection_pwd_forgot")
        forgot_pwd_message.setAPText("pwd_forgot_message")
        forgot_pwd_email_layout.setHintAPText("connection_email_placeholder")
        forgot_pwd_send.setAPText("pwd_forgot_send")
    }

    private fun initInjection() {
        val userRepository = (application as MyOenoApplication).userRepository
        mPresenter = ForgotPwdPresenter(this, userRepository)
    }

    private fun initToolbar() {
        setSupportActionBar(search_by_name_toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // Pressing the toolbar arrow simply finishes the activity, returning to whatever launched
        // it.
        search_by_name_toolbar.setNavigationOnClickListener { finish() }

        val upArrow = search_by_name_toolbar.navigationIcon
        // navigationIcon can be null, hence the safe call; the icon is tinted white with SRC_ATOP.
        upArrow?.setColorFilter(ContextCompat.getColor(baseContext, android.R.color.white), PorterDuff.Mode.SRC_ATOP)

    }


    override fun errorMail() {
        // Inline field error only, used when local validation rejects the address and no request
        // was sent.
        forgot_pwd_email.error = APTextManager.stringForKey("error_bad_mail")
    }

    override fun hideProgress() {
        progress.visibility = View.GONE
    }

    override fun showProgress() {
        progress.visibility = View.VISIBLE
    }

    // Shown when the request answers false; OK just dismisses it and the user stays on the screen.
    override fun error() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(APTextManager.stringForKey("error_title"))
        builder.setMessage(APTextManager.stringForKey("error"))
        builder.setPositiveButton(android.R.string.ok, null)
        builder.create().show()
    }

    // Success dialog; it cannot be cancelled, so the only way out is OK, which finishes the
    // activity.
    override fun okWs() {
        val builder = AlertDialog.Builder(this)
        builder.setMessage(APTextManager.stringForKey("forgotten_pwd_ok"))
        builder.setPositiveButton(android.R.string.ok) { dialogInterface: DialogInterface, i: Int -> finish() }
        val dialog = builder.create()
        dialog.setCancelable(false)
        dialog.show()
    }

    // Shown for request failures other than unauthorized; OK clears the email field for a new
    // attempt.
    override fun showErrorMail(message: String) {
        val builder = AlertDialog.Builder(this)
        builder.setMessage(message)
        builder.setPositiveButton(android.R.string.ok) { dialogInterface: DialogInterface, i: Int -> forgot_pwd_email.setText("")}
        builder.create().show()
    }

}
