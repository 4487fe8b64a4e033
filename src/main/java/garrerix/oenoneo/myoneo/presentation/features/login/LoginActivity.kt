/*
 * Runs the login screen: it builds a LoginPresenter on the application's user repository, wires up
 * the email/password form, the forgot-password link and the Facebook button, and implements
 * LoginView so the presenter can toggle progress, show errors and hand back the logged-in user.
 * The steps in onCreate depend on each other: the layout comes first so the synthetic views exist,
 * the presenter is created before the listeners that call it, and the toolbar is set before
 * initApText reads supportActionBar. Facebook results come back through onActivityResult into
 * callbackManager, which passes them to the callback registered in initFb and so to the presenter.
 * On success the user is stored on the application and MainActivity replaces this screen.
 */
package garrerix.oenoneo.myoneo.presentation.features.login

import garrerix.oenoneo.myoneo.BuildConfig
import garrerix.oenoneo.myoneo.MyOenoApplication
import garrerix.oenoneo.myoneo.R
import garrerix.oenoneo.myoneo.presentation.base.BaseFragmentActivity
import garrerix.oenoneo.myoneo.presentation.features.forgotPwd.ForgotPwdActivity
import garrerix.oenoneo.myoneo.presentation.features.main.MainActivity
import garrerix.oenoneo.myoneo.presentation.features.splashscreen.SplashScreenActivity
import garrerix.oenoneo.myoneo.presentation.model.UserModel
import garrerix.oenoneo.myoneo.presentation.utils.setAPText
import garrerix.oenoneo.myoneo.presentation.utils.setHintAPText
import garrerix.oenoneo.myoneo.presentation.utils.disconnectUser

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.PorterDuff
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.view.View

import com.milerix.manager.stats.APStatsManager
import com.milerix.manager.text.APTextManager
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult

import kotlinx.android.synthetic.main.activity_connection.*

/**
 * A login screen that offers login via email/password.
 */
class LoginActivity : BaseFragmentActivity(), LoginView {

    // Assigned in initInjection during onCreate, and any use before that throws
    // UninitializedPropertyAccessException.
    lateinit var mPresenter: LoginPresenter
    // Assigned in initFb, and onActivityResult forwards every result to it.
    lateinit var callbackManager: CallbackManager

    // The presenter calls this when the API error message equals ApiManagerImpl.ERROR_UNAUTORIZED,
    // and it delegates to the shared disconnectUser helper.
    override fun errorDisconnect() {
        disconnectUser()
    }

    override fun onFragmentChanged(tag: String?) {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        APStatsManager.registerEventInMileRix("view_login")

        setContentView(R.layout.activity_connection)
        // Must run before initListener, because the click handlers call mPresenter.
        initInjection()
        // Must run before initApText, which sets the title on the action bar installed here.
        initToolbar()
        initApText()
        initListener()
        initFb()
    }

    private fun initInjection() {
        // The presenter gets the application-wide user repository instead of one made for this
        // screen.
        val userRepository = (application as MyOenoApplication).userRepository
        mPresenter = LoginPresenter(this, userRepository)
    }

    private fun initListener() {
        login_btn_validate.setOnClickListener {
            // The raw field text goes to the presenter, which checks format and emptiness before
            // any request.
            mPresenter.clickOk(login_mail.text.toString(), login_pwd.text.toString())
        }

        login_forgot_pwd.setOnClickListener {
            APStatsManager.registerEventInMileRix("event_login_password")
            startActivity(Intent(this, ForgotPwdActivity::class.java))
        }
    }

    private fun initApText() {
        // This depends on initToolbar having installed login_toolbar, and without an action bar it
        // throws.
        if (supportActionBar == null) throw NullPointerException() else supportActionBar!!.setTitle(APTextManager.stringForKey("connection_title"))

        login_or.setAPText("connection_or")
        mail_input_layout.setHintAPText("connection_email_placeholder")
        pwd_input_layout.setHintAPText("connection_pwd_placeholder")
        login_forgot_pwd.setAPText("connection_pwd_forgot")
        login_btn_validate.setAPText("connection_btn_validate")

        // Tints the up arrow white, and the safe call skips this when the toolbar has no
        // navigation icon.
        login_toolbar.navigationIcon?.setColorFilter(ContextCompat.getColor(baseContext, android.R.color.white),
                PorterDuff.Mode.SRC_ATOP)

        // Debug builds prefill both fields so the form can be sent without typing.
        if (BuildConfig.DEBUG_MODE) {
            login_mail.setText("test.user@mail.example")
            login_pwd.setText("YOUR_PASSWORD")
        }
    }

    private fun initFb() {
        callbackManager = CallbackManager.Factory.create()

        // Facebook is asked only for the email read permission.
        login_fb_button.setReadPermissions("email")
        // This listener only records a stats event, while the login itself runs through
        // LoginManager and ends in the callback below.
        login_fb_button.setOnClickListener {
            APStatsManager.registerEventInMileRix("event_login_facebook")
        }

        // Callback registration
        LoginManager.getInstance().registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
            // Only the access token is passed on, and the presenter exchanges it for a UserModel.
            override fun onSuccess(loginResult: LoginResult) {
                mPresenter.loginFacebook(loginResult.accessToken)
            }

            override fun onCancel() {
                // ignore
            }

            override fun onError(exception: FacebookException) {
                // ignore
            }
        })
    }

    private fun initToolbar() {
        // After this call supportActionBar is non-null, which initApText relies on.
        setSupportActionBar(login_toolbar)

        supportActionBar?.let {
            it.setDisplayHomeAsUpEnabled(true)

            // Up navigation only finishes this screen, whereas onBackPressed opens the splash
            // screen.
            login_toolbar.setNavigationOnClickListener {
                finish()
            }
        }
    }

    // The user is stored on the application so later screens can read it, and finish() keeps back
    // navigation from returning here.
    override fun okLogin(userModel: UserModel) {
        (application as MyOenoApplication).user = userModel
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }

    override fun showProgress() {
        login_progress.visibility = View.VISIBLE
    }

    override fun hideProgress() {
        login_progress.visibility = View.GONE
    }

    override fun showErrorLogin(message: String) {

        // Title and body come from fixed text keys, so every failure shows the same dialog text.
        val builder = AlertDialog.Builder(this)
        builder.setTitle(APTextManager.stringForKey("error_login_title"))
        builder.setMessage(APTextManager.stringForKey("error_login"))
        // Pressing OK clears both fields and puts focus back on the email field for a new attempt.
        builder.setPositiveButton(android.R.string.ok) { _: DialogInterface, _: Int ->
            login_mail.setText("")
            login_pwd.setText("")
            login_mail.requestFocus()
        }
        builder.create().show()
    }

    override fun pwdError(message: String) {
        // The error is shown inline on the password field.
        login_pwd.error = message
    }

    override fun mailError(message: String) {
        login_mail.error = message
    }

    override fun onBackPressed() {
        // Back leads to the splash screen, not to whatever activity lies below in the stack.
        startActivity(Intent(this, SplashScreenActivity::class.java))
        finish()
        super.onBackPressed()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The Facebook SDK delivers its login result here, and callbackManager dispatches it to
        // the callback from initFb.
        callbackManager.onActivityResult(requestCode, resultCode, data)
    }

}
