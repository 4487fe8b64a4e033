/*
 * Edits the signed-in user's profile as the view half of a presenter pair. onViewCreated builds
 * EditProfilPresenter from the application's repository and user and the "fromInscription"
 * argument, then wires click listeners that pass field values to it. The presenter answers through
 * the overridden view methods: filling fields, showing errors or progress, opening the date
 * picker, and closing the screen. A profile picture comes from the gallery or the camera through a
 * bottom sheet, after runtime permissions. Its file path is kept in mCurrentPhotoPath until
 * confirm sends it.
 */
package garrerix.oenoneo.myoneo.presentation.features.editProfil

import garrerix.oenoneo.myoneo.MyOenoApplication
import garrerix.oenoneo.myoneo.R
import garrerix.oenoneo.myoneo.presentation.base.BaseFragment
import garrerix.oenoneo.myoneo.presentation.features.editProfil.editPwd.EditPwdActivity
import garrerix.oenoneo.myoneo.presentation.model.UserModel
import garrerix.oenoneo.myoneo.presentation.modules.pictureChoice.BottomSheetPictureChoiceFragment
import garrerix.oenoneo.myoneo.presentation.modules.pictureChoice.PictureChoiceCallback
import garrerix.oenoneo.myoneo.presentation.utils.PictureUtils
import garrerix.oenoneo.myoneo.presentation.utils.disconnectUser
import garrerix.oenoneo.myoneo.presentation.utils.setAPText
import garrerix.oenoneo.myoneo.presentation.utils.setHintAPText
import garrerix.oenoneo.myoneo.presentation.utils.setImageRounded

import android.Manifest
import android.app.Activity
import android.app.DatePickerDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.os.Bundle
import android.provider.MediaStore
import android.support.v4.app.ActivityCompat
import android.support.v7.app.AlertDialog
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import com.milerix.manager.stats.APStatsManager
import com.milerix.manager.text.APTextManager

import kotlinx.android.synthetic.main.fragment_modify_profil.view.*

import java.io.File
import java.io.IOException
import java.util.Calendar
import java.util.TimeZone

class EditProfilFragment : BaseFragment(), EditProfilView {

    /**
     * Assigned only in initInjection, which onViewCreated runs before initListner. Every listener
     * dereferences it, so touching it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var mPresenter: EditProfilPresenter

    /**
     * Both permission requests (the picture button and takePicture) share this code, so
     * onRequestPermissionsResult treats them alike and reopens the source choice.
     */
    val REQUEST_CODE: Int = 1000
    /**
     * CODE_PICK_IMAGE and REQUEST_TAKE_PHOTO are the codes that onActivityResult switches on.
     */
    val CODE_PICK_IMAGE: Int = 1001
    val REQUEST_TAKE_PHOTO: Int = 1002

    // Path of the picture taken or picked, sent along with the profile
    var mCurrentPhotoPath = ""
    // File the camera writes into; it becomes mCurrentPhotoPath only once a picture is taken
    private var mCameraPhotoPath = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Every other method reaches widgets through view!!, so they only work between this
        // inflation and the view's destruction.
        view = inflater.inflate(R.layout.fragment_modify_profil, container, false)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Injection comes first because the listeners installed by initListner call mPresenter.
        initInjection()
        initAPText()
        initListner()
    }

    private fun initInjection() {
        // When there are no arguments or the key is absent, fromInscription falls back to false.
        mPresenter = EditProfilPresenter(
            this,
            (activity?.application as MyOenoApplication).userRepository,
            (activity?.application as MyOenoApplication).user,
            arguments?.getBoolean("fromInscription") ?: false
        )
    }

    /**
     * Hints and button labels come from text keys through the setHintAPText/setAPText helpers, not
     * from string resources.
     */
    override fun initAPText() {
        view!!.modify_profil_name_layout.setHintAPText("modify_profil_pseudo_holder")
        view!!.modify_profil_firstname_layout.setHintAPText("modify_profil_firstname_placeholder")
        view!!.modify_profil_lastname_layout.setHintAPText("modify_profil_lastname_placeholder")
        view!!.modify_profil_birthdate_layout.setHintAPText("modify_profil_birthdate_holder")
        view!!.modify_profil_mail_layout.setHintAPText("modify_profil_mail_placeholder")
        view!!.modify_profil_confirm_mail_layout.setHintAPText("modify_profil_mail_confirm_holder")
        view!!.modify_profil_change_pwd.setAPText("modify_profil_pwd")
        view!!.modify_profil_btn_confirm.setAPText("modify_profil_confirm_button")
    }

    private fun initListner() {
        // A tap on the birthdate field does not edit it here; the click goes to the presenter.
        view!!.modify_profil_birthdate.setOnClickListener {
            mPresenter.clickOnBirthdate()
        }
        view!!.modify_profil_btn_picture.setOnClickListener {
            // Only READ_EXTERNAL_STORAGE is checked. If it is missing, all three permissions are
            // asked for together, and the bottom sheet opens later from
            // onRequestPermissionsResult. If it is granted, the sheet opens at once.
            if (ActivityCompat.checkSelfPermission(
                    context!!,
                    Manifest.permission.READ_EXTERNAL_STORAGE
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                requestPermissions(
                    arrayOf(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA
                    ), REQUEST_CODE
                )
            } else showPopinSourcePicture()
        }
        // The stats event is logged before anything is read. No validation happens here: the raw
        // strings from the six fields go to the presenter unchanged.
        view!!.modify_profil_btn_confirm.setOnClickListener {
            APStatsManager.registerEventInMileRix("event_profile_edit")
            val pseudo = view!!.modify_profil_name.text.toString()
            val birthdate = view!!.modify_profil_birthdate.text.toString()
            val mail = view!!.modify_profil_mail.text.toString()
            val confirmMail = view!!.modify_profil_confirm_mail.text.toString()
            val firstname = view!!.modify_profil_firstname.text.toString()
            val lastname = view!!.modify_profil_lastname.text.toString()
            // Stays empty until a camera or gallery result sets it, so a confirm without a new
            // picture sends "".
            val picture = mCurrentPhotoPath
            mPresenter.confirm(
                picture,
                pseudo,
                birthdate,
                mail,
                confirmMail,
                firstname,
                lastname
            )
        }
        // This entry is hidden by setTypeView when the screen comes from inscription.
        view!!.modify_profil_change_pwd.setOnClickListener {
            startActivity(Intent(activity, EditPwdActivity::class.java))
        }
    }

    override fun setPseudo(name: String) {
        view!!.modify_profil_name.setText(name)
    }

    override fun setFirstname(name: String) {
        view!!.modify_profil_firstname.setText(name)
    }

    override fun setLastname(name: String) {
        view!!.modify_profil_lastname.setText(name)
    }

    override fun setBirthdate(bithdate: String) {
        view!!.modify_profil_birthdate.setText(bithdate)
    }

    override fun setMail(mail: String) {
        view!!.modify_profil_mail.setText(mail)
    }

    override fun setPicture(picture: String) {
        view!!.modify_profil_picture.setImageRounded(picture)
    }

    override fun modifyOk(user: UserModel) {
        // Nothing happens without a context, including the user update. Otherwise the
        // application-wide user is replaced before the dialog appears, and the activity closes
        // only when "ok" is pressed.
        context?.let {
            (activity?.application as MyOenoApplication).user = user
            val builder = AlertDialog.Builder(it)
            builder.setMessage(APTextManager.stringForKey("modify_profil_confirm"))
            builder.setPositiveButton("ok") { _, _ ->
                activity?.finish()
            }
            builder.create().show()
        }
    }

    override fun showPopinSourcePicture() {
        val bottomSheetChoicePictureFragment =
            BottomSheetPictureChoiceFragment(object : PictureChoiceCallback {
                override fun onGalleryClick() {
                    openGallery()
                }

                override fun onTakeClick() {
                    takePicture()
                }

            })
        bottomSheetChoicePictureFragment.show(activity!!.supportFragmentManager, "pictureChoice")
    }

    override fun openGallery() {
        val intent = Intent()
        intent.type = "image/*"
        intent.action = Intent.ACTION_GET_CONTENT
        startActivityForResult(Intent.createChooser(intent, "Select picture"), CODE_PICK_IMAGE)
    }

    override fun takePicture() {
        // Without the camera permission it is asked for first; once granted the choice reopens.
        if (ActivityCompat.checkSelfPermission(context!!, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(arrayOf(Manifest.permission.CAMERA), REQUEST_CODE)
            return
        }
        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // When no installed app can handle the capture intent, the method does nothing.
        if (takePictureIntent.resolveActivity(activity!!.packageManager) != null) {
            var photoFile: File? = null
            try {
                photoFile = PictureUtils.createImageFile(context)
                // The path is stored before the camera starts because the REQUEST_TAKE_PHOTO
                // result reads the picture back from it. If creating the file throws, the camera
                // is not launched.
                mCameraPhotoPath = photoFile!!.path
            } catch (ex: IOException) {
                // Error occurred while creating the File
            }
            // photoFile is still null when createImageFile threw, and then no camera is started.
            if (photoFile != null) {
                val photoURI = PictureUtils.getImageContentUri(context, photoFile)
                // With EXTRA_OUTPUT set, the camera writes the full image into this file, so the
                // result is read from mCameraPhotoPath rather than from the returned intent.
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
                startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO)
            }
        }
    }

    override fun errorBirthdate() {
    }

    override fun errorImage() {
    }

    override fun setTypeView(fromInscription: Boolean) {
        // A false value leaves the layout as inflated.
        if (fromInscription) {
            view!!.modify_profil_change_pwd.visibility = View.GONE
        }
    }

    override fun onBack() {
        activity?.finish()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // Any denied entry shows a toast and stops. For example, grants of GRANTED, DENIED,
        // GRANTED end on the toast. An empty grantResults array skips the loop and opens the
        // sheet.
        when (requestCode) {
            REQUEST_CODE -> {
                for (grantResult in grantResults) {
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        Toast.makeText(context!!, "Error permission", Toast.LENGTH_SHORT).show()
                        return
                    }
                }
                showPopinSourcePicture()
            }
            else -> {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Request codes other than the two picture codes are ignored.
        when (requestCode) {
            REQUEST_TAKE_PHOTO -> {
                if (resultCode == Activity.RESULT_OK) {
                    // The preview only changes if the file is there. The bitmap is decoded first,
                    // then rotated using the same path. A cancelled camera keeps the earlier path.
                    mCurrentPhotoPath = mCameraPhotoPath
                    val imgFile = File(mCurrentPhotoPath)
                    if (imgFile.exists()) {
                        var myBitmap = BitmapFactory.decodeFile(
                            imgFile.absolutePath
                        )
                        myBitmap =
                            PictureUtils.rotateImageIfNeeded(myBitmap, mCurrentPhotoPath)
                        view!!.modify_profil_picture.setImageRounded(myBitmap)

                    }
                }
            }
            CODE_PICK_IMAGE -> {
                // A cancelled pick or one without a data URI leaves mCurrentPhotoPath as it was.
                if (resultCode == Activity.RESULT_OK && data != null && data.data != null) {
                    mCurrentPhotoPath = PictureUtils.getPathFromIntent(data, activity)
                    // An empty path means getPathFromIntent could not resolve the URI. By this
                    // point mCurrentPhotoPath has already been overwritten with "", so a later
                    // confirm sends no picture.
                    if (mCurrentPhotoPath == "") {
                        Toast.makeText(context, "Error", Toast.LENGTH_LONG).show()
                        return
                    }
                    // Decoding and rotation use the same resolved path, matching the camera
                    // branch.
                    val bitmap = BitmapFactory.decodeFile(mCurrentPhotoPath)
                    view!!.modify_profil_picture.setImageRounded(
                        PictureUtils.rotateImageIfNeeded(bitmap, mCurrentPhotoPath)
                    )

                }
            }
        }
    }

    override fun showProgress() {
        view!!.modify_profil_progress.visibility = View.VISIBLE
    }

    override fun hideProgress() {
        view!!.modify_profil_progress.visibility = View.GONE
    }

    override fun backChat(
        imageUrl: String,
        pseudo: String,
        birthdate: String,
        mail: String,
        firstname: String,
        lastname: String
    ) {
        // The six values go back to the calling activity as extras under these exact keys with
        // RESULT_OK, and the activity finishes. A caller must read the same key names.
        val dataIntent = Intent()
        dataIntent.putExtra("imageUrl", imageUrl)
        dataIntent.putExtra("pseudo", pseudo)
        dataIntent.putExtra("birthdate", birthdate)
        dataIntent.putExtra("mail", mail)
        dataIntent.putExtra("firstname", firstname)
        dataIntent.putExtra("lastname", lastname)
        activity?.setResult(Activity.RESULT_OK, dataIntent)
        activity?.finish()
    }

    override fun errorMail() {
        // Mail and pseudo errors appear inline on their fields, while the other errors below use
        // modal dialogs.
        view!!.modify_profil_mail.error = APTextManager.stringForKey("error_mail")
    }

    override fun errorPseudo() {
        view!!.modify_profil_name.error = APTextManager.stringForKey("error_name")
    }

    override fun showError(message: String) {
        val builder = AlertDialog.Builder(context!!)
        builder.setMessage(APTextManager.stringForKey("error"))
        builder.setPositiveButton(android.R.string.ok, null)
        builder.create().show()
    }

    override fun errorMailChange() {
        val builder = AlertDialog.Builder(context!!)
        builder.setMessage(APTextManager.stringForKey("error_mail_profile"))
        builder.setPositiveButton(android.R.string.ok, null)
        builder.create().show()
    }

    override fun errorMailNotSame() {
        val builder = AlertDialog.Builder(context!!)
        // This dialog text comes from the key "chatbot_enter_mail_again" and is shown when the two
        // mail fields differ.
        builder.setMessage(APTextManager.stringForKey("chatbot_enter_mail_again"))
        builder.setPositiveButton(android.R.string.ok, null)
        builder.create().show()
    }

    override fun errorDisconnect() {
        activity?.let { it.disconnectUser() }
    }

    override fun fbType() {
        // Hides layout_hide and locks the mail field, so the mail cannot be edited or tapped in
        // this mode.
        view!!.layout_hide.visibility = View.GONE
        view!!.modify_profil_mail.isEnabled = false
        view!!.modify_profil_mail.isClickable = false
    }

    override fun openCalendarPopin(year: Int, month: Int, day: Int) {
        var savedYear = year
        var savedMonth = month
        var savedDay = day
        // A year of 0 means no stored date, so the picker opens on today's date. Month values are
        // 0-based, as Calendar.MONTH and DatePickerDialog both use them, so January is 0.
        if (year == 0) {
            val calendar = Calendar.getInstance(TimeZone.getDefault())
            savedYear = calendar.get(Calendar.YEAR)
            savedMonth = calendar.get(Calendar.MONTH)
            savedDay = calendar.get(Calendar.DAY_OF_MONTH)
        }
        val datePickerDialog = DatePickerDialog(
            context
            , DatePickerDialog.OnDateSetListener { _, year, month, day ->
                mPresenter.dateSelected(year, month, day)
            }
            , savedYear
            , savedMonth
            , savedDay
        )
        // Capping the picker at the current moment blocks future birthdates.
        datePickerDialog.datePicker.maxDate = Calendar.getInstance().timeInMillis
        datePickerDialog.show()
    }
}
