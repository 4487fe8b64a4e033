/*
 * Password change screen that implements EditPwdView. The send button passes the current, new and
 * confirmation fields to EditPwdPresenter, and the screen renders whichever outcome the presenter
 * calls back with. Field-level problems appear as error text on the matching input, and request
 * results appear as dialogs. A successful change closes the screen once its dialog is
 * acknowledged. All visible texts are looked up by key through APTextManager or the setAPText
 * helpers.
 */
package garrerix.oenoneo.myoneo.presentation.features.editProfil.editPwd

import garrerix.oenoneo.myoneo.MyOenoApplication
import garrerix.oenoneo.myoneo.R
import garrerix.oenoneo.myoneo.presentation.base.BaseActivity
import garrerix.oenoneo.myoneo.presentation.utils.disconnectUser
import garrerix.oenoneo.myoneo.presentation.utils.setAPText
import garrerix.oenoneo.myoneo.presentation.utils.setHintAPText

import android.graphics.PorterDuff
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.design.widget.TextInputEditText
import android.support.design.widget.TextInputLayout
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.Button

import com.milerix.manager.text.APTextManager

class EditPwdActivity : BaseActivity(), EditPwdView {

    /**
     * Assigned in initInjection during onCreate. Being lateinit, reading it before then throws.
     */
    lateinit var mPresenter: EditPwdPresenter

    /**
     * Reached when the request fails with the unauthorized error. It delegates to the shared
     * disconnectUser helper.
     */
    override fun errorDisconnect() {
        disconnectUser()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_pwd)
        initInjection()
        initToolbar()
        initTextManager()
        initListner()
    }

    private fun initInjection() {
        // The presenter gets this activity as its view and the application's userRepository.
        mPresenter =
            EditPwdPresenter(
                this,
                (application as MyOenoApplication).userRepository
            )
    }

    private fun initListner() {
        findViewById<Button>(R.id.edit_pwd_send).setOnClickListener {
            // The fields are read at click time, so each press validates their current contents.
            // Nothing is trimmed, so spaces count toward emptiness and length.
            mPresenter.send(
                findViewById<TextInputEditText>(R.id.edit_pwd_actual).text.toString(),
                findViewById<TextInputEditText>(R.id.edit_pwd_new).text.toString(),
                findViewById<TextInputEditText>(R.id.edit_pwd_confirm).text.toString()
            )
        }
    }

    private fun initTextManager() {
        findViewById<TextInputLayout>(R.id.edit_pwd_actual_layout).setHintAPText("modify_password_current_password_placeholder")
        findViewById<TextInputLayout>(R.id.edit_pwd_new_layout).setHintAPText("modify_password_new_password_placeholder")
        findViewById<TextInputLayout>(R.id.edit_pwd_confirm_layout).setHintAPText("modify_password_confirm_new_password_placeholder")
        findViewById<Button>(R.id.edit_pwd_send).setAPText("validate")
    }


    private fun initToolbar() {
        setSupportActionBar(findViewById<Toolbar?>(R.id.search_by_name_toolbar))
        this.supportActionBar?.setDisplayHomeAsUpEnabled(true)
        findViewById<Toolbar>(R.id.search_by_name_toolbar).setNavigationOnClickListener {
            finish()
        }
        // Tinting with SRC_ATOP keeps the arrow's shape but paints it white.
        findViewById<Toolbar>(R.id.search_by_name_toolbar).getNavigationIcon()?.setColorFilter(
            ContextCompat.getColor(
                baseContext,
                android.R.color.white
            ), PorterDuff.Mode.SRC_ATOP
        )
    }

    /**
     * Marks both the new and confirmation fields and clears any current-password error. The
     * presenter only reaches this check once that field is filled.
     */
    override fun errorMatchingPwd() {
        findViewById<TextInputEditText>(R.id.edit_pwd_actual).error = null
        findViewById<TextInputEditText>(R.id.edit_pwd_new).error =
            APTextManager.stringForKey("modify_pwd_not_matching")
        findViewById<TextInputEditText>(R.id.edit_pwd_confirm).error =
            APTextManager.stringForKey("modify_pwd_not_matching")
    }

    /**
     * Only the OK button finishes the activity, so the form stays open until the message is
     * acknowledged.
     */
    override fun editOk() {
        AlertDialog.Builder(this).apply {
            setMessage(APTextManager.stringForKey("password_updated_message"))
            setPositiveButton(android.R.string.ok) { dialog, which -> finish() }
        }.create().show()
    }

    /**
     * Shown when the request answers false. The form stays open for another try.
     */
    override fun errorSetting() {
        AlertDialog.Builder(this).apply {
            setMessage(APTextManager.stringForKey("error"))
            setPositiveButton(android.R.string.ok, null)
        }.create().show()
    }

    /**
     * Clears an error left by errorActualEmpty, since reaching this case means the current field
     * is now filled.
     */
    override fun errorNewEmpty() {
        findViewById<TextInputEditText>(R.id.edit_pwd_actual).error = null
        findViewById<TextInputEditText>(R.id.edit_pwd_new).error =
            APTextManager.stringForKey("error_empty_pwd")
    }

    override fun errorActualEmpty() {
        findViewById<TextInputEditText>(R.id.edit_pwd_actual).error =
            APTextManager.stringForKey("error_empty_pwd")
    }

    /**
     * Sets only the new-password field's error text.
     */
    override fun errorSizePwd() {
        findViewById<TextInputEditText>(R.id.edit_pwd_new).error =
            APTextManager.stringForKey("error_password_length")
    }

    /**
     * Dialog for any request failure other than the unauthorized one.
     */
    override fun errorPassword() {
        AlertDialog.Builder(this).apply {
            setMessage(APTextManager.stringForKey("invalid_password"))
            setPositiveButton(android.R.string.ok, null)
        }.create().show()
    }

    /**
     * The loader overlay is toggled by visibility. GONE removes it from layout entirely.
     */
    override fun showLoader() {
        findViewById<ConstraintLayout>(R.id.loader).visibility = View.VISIBLE
    }

    override fun hideLoader() {
        findViewById<ConstraintLayout>(R.id.loader).visibility = View.GONE
    }
}
