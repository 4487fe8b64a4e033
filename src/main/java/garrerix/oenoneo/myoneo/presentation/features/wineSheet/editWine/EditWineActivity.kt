/*
 * Screen for editing a wine's identifying fields and picture, acting as the view for
 * EditWinePresenter. onCreate takes the wine from the "wine" intent extra, builds the presenter
 * with the application's wine repository, and then sets up hints, the toolbar and click listeners.
 * The presenter fills the fields through the setX callbacks. Validate, back and the save dialog
 * all pass the six field texts to the presenter. Picture selection checks permissions, shows a
 * bottom sheet, and launches either SearchByPictureActivity or the gallery. The outcome comes back
 * through onActivityResult, matched by request code.
 */
package garrerix.oenoneo.myoneo.presentation.features.wineSheet.editWine

import garrerix.oenoneo.myoneo.MyOenoApplication
import garrerix.oenoneo.myoneo.R
import garrerix.oenoneo.myoneo.presentation.base.BaseActivity
import garrerix.oenoneo.myoneo.presentation.features.search.picture.SearchByPictureActivity
import garrerix.oenoneo.myoneo.presentation.model.WineModel
import garrerix.oenoneo.myoneo.presentation.modules.pictureChoice.BottomSheetPictureChoiceFragment
import garrerix.oenoneo.myoneo.presentation.modules.pictureChoice.PictureChoiceCallback
import garrerix.oenoneo.myoneo.presentation.utils.PictureUtils
import garrerix.oenoneo.myoneo.presentation.utils.setAPText
import garrerix.oenoneo.myoneo.presentation.utils.setHintAPText
import garrerix.oenoneo.myoneo.presentation.utils.setImageRounded
import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.graphics.PorterDuff
import android.os.Build
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.view.View
import android.widget.Toast
import com.milerix.manager.stats.APStatsManager
import com.milerix.manager.text.APTextManager
import kotlinx.android.synthetic.main.activity_edit_wine.*

class EditWineActivity : BaseActivity(), EditWineView {

    // Assigned in initInjection during onCreate, so every listener and callback that uses it
    // depends on that call running first.
    lateinit var mPresenter: EditWinePresenter
    // These codes route results: CODE_REQUEST_PICTURE and CODE_PICK_IMAGE in onActivityResult, and
    // REQUEST_CODE in onRequestPermissionsResult.
    val CODE_REQUEST_PICTURE = 28
    val CODE_PICK_IMAGE = 29
    val REQUEST_CODE = 42

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_wine)
        APStatsManager.registerEventInMileRix("view_wine_identify")

        val wine = intent.getParcelableExtra<WineModel>("wine")
        // Must run before initListner, since the listeners call mPresenter.
        initInjection(wine)
        initTextManager()
        initToolbar()
        initListner()
    }

    private fun initListner() {
        // One listener is shared by the picture view and its button, so both open the same source
        // chooser.
        val listenerPop = View.OnClickListener {
            showPopinSourcePicture()
        }
        edit_wine_picture.setOnClickListener(listenerPop)
        edit_wine_picture_btn.setOnClickListener(listenerPop)
        edit_wine_validate.setOnClickListener {
            // Arguments go in the order domaine, vintage, year, appelation, region, country, the
            // same order used in onBackPressed and the save dialog, because the presenter reads
            // them by position.
            mPresenter.sendData(edit_wine_domaine.text.toString(), edit_wine_vintage.text.toString(), edit_wine_year.text.toString(),  edit_wine_appelation.text.toString(), edit_wine_region.text.toString(), edit_wine_country.text.toString())
        }
    }

    private fun initToolbar() {
        setSupportActionBar(toolbar)
        supportActionBar?.let {
            it.setDisplayHomeAsUpEnabled(true)
            // The toolbar arrow goes through onBackPressed, so it triggers the same
            // unsaved-changes check as the system back key.
            toolbar.setNavigationOnClickListener {
                onBackPressed()
            }
            // SRC_ATOP paints white only where the icon is opaque, so the arrow's shape is kept.
            toolbar.navigationIcon?.setColorFilter(ContextCompat.getColor(this.baseContext, android.R.color.white), PorterDuff.Mode.SRC_ATOP)
        }
    }

    private fun initTextManager() {
        edit_wine_domaine_layout.setHintAPText("create_wine_domaine")
        edit_wine_appelation_layout.setHintAPText("create_wine_appelation")
        edit_wine_country_layout.setHintAPText("create_wine_country")
        edit_wine_region_layout.setHintAPText("create_wine_region")
        edit_wine_vintage_layout.setHintAPText("create_wine_vintage")
        edit_wine_year_layout.setHintAPText("create_wine_year")
        edit_wine_validate.setAPText("validate")
    }

    private fun initInjection(wine: WineModel) {
        val wineRepository = (application as MyOenoApplication).wineRepository
        mPresenter = EditWinePresenter(this, wine, wineRepository)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == CODE_REQUEST_PICTURE) {
            if (resultCode == Activity.RESULT_OK) {
                // The presenter gets the "picture" extra even when it is null, but the image view
                // is only updated when a value exists.
                mPresenter.urlImage(data?.getStringExtra("picture"))
                data?.getStringExtra("picture")?.let {
                    edit_wine_picture.setImageRounded(it)
                }
            }
        } else if (requestCode == CODE_PICK_IMAGE) {
            // A gallery result is used only when it carries a content URI in data.data.
            if (resultCode == Activity.RESULT_OK && data != null && data.data != null) {
                val path = PictureUtils.getPathFromIntent(data, this)
                // An empty path means PictureUtils could not resolve the URI to a file, so only a
                // toast is shown and the presenter is not updated.
                if (path == "") {
                    Toast.makeText(this, "Error", Toast.LENGTH_LONG).show()
                } else {
                    // The file is decoded, then rotated based on its path before display, while
                    // the presenter keeps the raw path.
                    val bitmap = BitmapFactory.decodeFile(path)
                    mPresenter.setImageUri(path)
                    edit_wine_picture.setImageRounded(PictureUtils.rotateImageIfNeeded(bitmap, path))
                }
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == REQUEST_CODE) {
            // A single denied permission aborts with a toast. If grantResults is empty, the loop
            // does nothing and the popup is retried, and that retry checks the permission again.
            for (result in grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "Error permission", Toast.LENGTH_SHORT).show()
                    return
                }
            }
            showPopinSourcePicture()
        }
    }

    override fun setDomaine(domaine: String) {
        edit_wine_domaine.setText(domaine)
    }

    override fun setVintage(batch: String) {
        edit_wine_vintage.setText(batch)
    }

    override fun setYear(vintage: String) {
        // setYear fills the year field and setVintage fills the vintage field, matching the
        // argument order sent back in sendData.
        edit_wine_year.setText(vintage)
    }

    override fun setAppelation(designation: String) {
        edit_wine_appelation.setText(designation)
    }

    override fun setRegion(region: String) {
        edit_wine_region.setText(region)
    }

    override fun setCountry(country: String) {
        edit_wine_country.setText(country)
    }

    override fun setPicture(picture: String) {
        edit_wine_picture.setImageRounded(picture)
    }

    override fun setTitle(title: String, subTitle: String) {
        toolbar.title = title
        toolbar.subtitle = subTitle
    }

    override fun setEnableValidateButton(isEnable: Boolean) {
    }

    override fun showPopinSourcePicture() {
        // Only the read permission is tested, but three are requested together. Below API 23
        // nothing is requested and no popup appears.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(
                        arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.CAMERA),
                        REQUEST_CODE)
            }
        } else {
            // The bottom sheet reports the user's choice through this callback, which starts
            // either the gallery or the picture search.
            val bottomSheetDialog = BottomSheetPictureChoiceFragment(object : PictureChoiceCallback {
                override fun onGalleryClick() {
                    openGallery()
                }

                override fun onTakeClick() {
                    takePicture()
                }
            })
            bottomSheetDialog.show(supportFragmentManager, "pictureChoice")
        }
    }

    private fun takePicture() {
        val intent = Intent(this, SearchByPictureActivity::class.java)
        // The result of this activity is read from its "picture" extra under CODE_REQUEST_PICTURE
        // in onActivityResult.
        intent.putExtra("typeReturn", "url")
        intent.putExtra("from", "edit")
        startActivityForResult(intent, CODE_REQUEST_PICTURE)
    }

    private fun openGallery() {
        val intent = Intent()
        intent.type = "image/*"
        intent.action = Intent.ACTION_GET_CONTENT
        // The chooser's result arrives under CODE_PICK_IMAGE, where its URI is resolved to a file
        // path.
        startActivityForResult(Intent.createChooser(intent, "Select picture"), CODE_PICK_IMAGE)
    }

    override fun hideProgress() {
        progress.visibility = View.GONE
    }

    override fun showProgress() {
        progress.visibility = View.VISIBLE
    }

    override fun finish(wine: WineModel?){
        // A result is set only for a non-null wine. Otherwise the caller gets the default canceled
        // result from the plain finish() call.
        if (wine != null) {
            val intent = Intent()
            intent.putExtra("wine", wine)
            setResult(Activity.RESULT_OK, intent)
        }
        finish()
    }

    override fun errorDomain() {
        // Setting error shows an inline message on the field itself instead of a dialog.
        edit_wine_domaine.error = APTextManager.stringForKey("wine_error_domain")
    }

    override fun errorYear() {
        edit_wine_year.error = APTextManager.stringForKey("create_wine_year_error")
    }

    override fun errorEdit() {
        val alertDialog = AlertDialog.Builder(this)
        alertDialog.setMessage(APTextManager.stringForKey("error"))
        alertDialog.setPositiveButton(android.R.string.ok, null)
        alertDialog.create().show()
    }

    override fun onBackPressed() {
        // super is not called, so the presenter alone decides whether to close the screen or call
        // showPopinWantToSave.
        mPresenter.checkData(edit_wine_domaine.text.toString(), edit_wine_vintage.text.toString(), edit_wine_year.text.toString(), edit_wine_appelation.text.toString(), edit_wine_region.text.toString(),edit_wine_country.text.toString())
    }

    override fun showPopinWantToSave() {
        val alertDialog = AlertDialog.Builder(this)

        alertDialog.setMessage(APTextManager.stringForKey("wine_check_message"))

        // "Yes" submits the current field values exactly as the validate button does.
        alertDialog.setPositiveButton(APTextManager.stringForKey("yes")){ _, _ ->
            mPresenter.sendData(edit_wine_domaine.text.toString(), edit_wine_vintage.text.toString(), edit_wine_year.text.toString(),  edit_wine_appelation.text.toString(), edit_wine_region.text.toString(), edit_wine_country.text.toString())
        }
        // "No" closes the screen with the parameterless finish(), so no result is set.
        alertDialog.setNegativeButton(APTextManager.stringForKey("no")){ _, _ ->
            finish()
        }
        alertDialog.create().show()
    }
}
