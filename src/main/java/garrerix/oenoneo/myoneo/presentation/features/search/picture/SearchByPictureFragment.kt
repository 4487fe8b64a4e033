/*
 * Runs the camera screen that searches by picture and hands the result back through the
 * SearchByPictureView callbacks. onViewCreated first builds the presenter from the arguments, then
 * wires the camera, the buttons and the texts. A capture stores the JPEG bytes, stops the camera
 * and shows validate/retake. Validate writes those bytes to a cache file, passes it to the
 * presenter and shows the loading overlay. The presenter then calls back: returnResult opens the
 * result screen, okSaveInCache returns the file path to the caller, and the error callbacks hide
 * the overlay or show a dialog. onResume and onPause start and stop the camera.
 */
package garrerix.oenoneo.myoneo.presentation.features.search.picture

import garrerix.oenoneo.myoneo.MyOenoApplication
import garrerix.oenoneo.myoneo.R
import garrerix.oenoneo.myoneo.presentation.base.BaseFragment
import garrerix.oenoneo.myoneo.presentation.features.search.result.SearchResultActivity
import garrerix.oenoneo.myoneo.presentation.model.WinePagingModel
import garrerix.oenoneo.myoneo.presentation.utils.setAPText
import garrerix.oenoneo.myoneo.presentation.utils.disconnectUser

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.constraint.Group
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.milerix.manager.text.APTextManager
import com.otaliastudios.cameraview.CameraException
import com.otaliastudios.cameraview.CameraListener
import com.otaliastudios.cameraview.CameraUtils
import com.otaliastudios.cameraview.CameraView
import com.otaliastudios.cameraview.Flash
import com.otaliastudios.cameraview.Gesture
import com.otaliastudios.cameraview.GestureAction

import java.io.File

class SearchByPictureFragment : BaseFragment(), SearchByPictureView {
    //region PARAM
    lateinit var mPresenter: SearchByPicturePresenter
    /**
     * Holds the last captured JPEG between onPictureTaken and the validate click, and stays null
     * until the first capture.
     */
    var picArray: ByteArray? = null
    //endregion

    //region Life Cycle
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        view = inflater.inflate(R.layout.fragment_camera, container, false)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // initInjection comes first so that mPresenter is set before any listener or onResume uses
        // it.
        initInjection()
        initCameraListener()
        initListener()
        initView()
    }

    private fun initView() {
        view!!.findViewById<TextView>(R.id.camera_take_picture_label).setAPText("scan_message")


        view!!.findViewById<Button>(R.id.camera_btn_validate).setAPText("camera_picture_validate")
        view!!.findViewById<Button>(R.id.camera_btn_retake).setAPText("camera_picture_retake")


        val bundle = this.arguments
        // A null arguments bundle, or any value other than 1, keeps the message visible.
        if (bundle?.getInt("hideMessageSearch") == 1) {
            view!!.findViewById<TextView>(R.id.searching_wine).visibility = View.INVISIBLE
        } else {
            view!!.findViewById<TextView>(R.id.searching_wine).visibility = View.VISIBLE
            view!!.findViewById<TextView>(R.id.searching_wine).setAPText("scan_search")
        }
    }

    private fun initListener() {
        view!!.findViewById<ImageView>(R.id.camera_close).setOnClickListener { onBack() }

        view!!.findViewById<ImageView>(R.id.camera_take_picture_button).setOnClickListener {
            view!!.findViewById<CameraView>(R.id.camera).capturePicture()
        }

        view!!.findViewById<ImageView>(R.id.camera_flash).setOnClickListener { mPresenter.clickFlash() }


        view!!.findViewById<Button>(R.id.camera_btn_retake).setOnClickListener {
            // Retake reverses what onPictureTaken did: it hides validate/retake, brings back the
            // camera controls and restarts the preview.
            view!!.findViewById<Group>(R.id.picture_buttons_validation).visibility = View.GONE
            view!!.findViewById<RelativeLayout>(R.id.camera_ui).visibility = View.VISIBLE
            view!!.findViewById<CameraView>(R.id.camera).start()
        }

        view!!.findViewById<Button>(R.id.camera_btn_validate).setOnClickListener {

            view!!.findViewById<Group>(R.id.picture_buttons_validation).visibility = View.GONE

            // The file name is fixed, so each validation overwrites the same cache file. The bytes
            // are written only when a capture has been stored.
            val file = File("${activity!!.cacheDir.path}/cacheFile.jpeg")
            picArray?.let { file.writeBytes(it) }

            mPresenter.pictureTaken(file)

            // The overlay stays up until the presenter calls returnError or returnResult, which
            // call loading(false).
            loading(true)
        }
    }

    private fun initInjection() {
        val wineRepository = (activity?.application as MyOenoApplication).wineRepository
        val bundle = this.arguments
        var returnUrl = false
        // Any value other than 1, including a missing bundle, leaves returnUrl false.
        if (bundle?.getInt("returnUrl") == 1) returnUrl = true
        mPresenter = SearchByPicturePresenter(this, wineRepository, returnUrl)
    }

    private fun initCameraListener() {
        view!!.findViewById<CameraView>(R.id.camera).mapGesture(Gesture.PINCH, GestureAction.ZOOM) // Pinch to zoom!
        view!!.findViewById<CameraView>(R.id.camera).mapGesture(Gesture.TAP, GestureAction.FOCUS_WITH_MARKER) // Tap to focus!

        view!!.findViewById<CameraView>(R.id.camera).addCameraListener(object : CameraListener() {
            override fun onCameraError(exception: CameraException) {
                super.onCameraError(exception)
                // A camera error simply restarts the preview; nothing is reported to the user.
                view!!.findViewById<CameraView>(R.id.camera).start()
            }

            override fun onPictureTaken(jpeg: ByteArray?) {
                super.onPictureTaken(jpeg)
                if (view!!.findViewById<CameraView>(R.id.camera) == null) return
                // The JPEG is decoded with a 1000x1000 limit. The camera is stopped, the UI
                // switched and the bytes kept only inside the callback, after decoding ends.
                CameraUtils.decodeBitmap(jpeg, 1000, 1000) { bitmap ->
                    view!!.findViewById<CameraView>(R.id.camera).stop()

                    view!!.findViewById<Group>(R.id.picture_buttons_validation).visibility = View.VISIBLE
                    view!!.findViewById<RelativeLayout>(R.id.camera_ui).visibility = View.GONE
                    picArray = jpeg
                }
            }
        })
    }

    override fun loading(isLoading: Boolean) {
        // The null check makes this a no-op when the layout has no loading overlay. Otherwise it
        // swaps the overlay and the camera controls, so only one of them is visible.
        if (view!!.findViewById<LinearLayout>(R.id.loading_overlay) != null) {
            if (isLoading) {
                view!!.findViewById<RelativeLayout>(R.id.camera_ui).visibility = View.GONE
                view!!.findViewById<LinearLayout>(R.id.loading_overlay).visibility = View.VISIBLE
            } else {
                view!!.findViewById<LinearLayout>(R.id.loading_overlay).visibility = View.GONE
                view!!.findViewById<RelativeLayout>(R.id.camera_ui).visibility = View.VISIBLE
            }
        }
    }

    override fun setFlash(flash: Flash) {
        // The icon and the CameraView flash are set from the same value, so they stay in step. Any
        // mode other than AUTO, ON or OFF gets the fallback icon.
        when (flash) {
            Flash.AUTO -> view!!.findViewById<ImageView>(R.id.camera_flash).setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.icon_flash_auto))
            Flash.ON -> view!!.findViewById<ImageView>(R.id.camera_flash).setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.icon_flash_on))
            Flash.OFF -> view!!.findViewById<ImageView>(R.id.camera_flash).setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.icon_flash_off))
            else -> view!!.findViewById<ImageView>(R.id.camera_flash).setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.icon_profile_off))
        }

        view!!.findViewById<CameraView>(R.id.camera).setFlash(flash)
    }

    override fun onResume() {
        super.onResume()
        // Reattaching the view on every resume keeps the presenter pointing at this fragment
        // before the camera restarts.
        mPresenter.view = this
        view!!.findViewById<CameraView>(R.id.camera).start()
    }

    override fun onPause() {
        super.onPause()
        view!!.findViewById<CameraView>(R.id.camera).stop()
    }

    override fun onDestroy() {
        super.onDestroy()
        view?.findViewById<CameraView>(R.id.camera)?.destroy()
    }
    //endregion

    //region NAVIGATION
    override fun onBack() {
        // Result code 42 tells the caller the screen was closed without a picture, unlike the
        // RESULT_OK that okSaveInCache sends.
        activity?.setResult(42)
        activity?.finish()
    }
    //endregion

    //region VIEW
    override fun returnError() {
        loading(false)
    }

    /**
     * The wines travel to SearchResultActivity as an intent extra. This screen then finishes, so
     * back navigation skips the camera.
     */
    override fun returnResult(wines: WinePagingModel) {
        loading(false)
        val intent = Intent(activity, SearchResultActivity::class.java)
        intent.putExtra("extra_wines", wines)
        startActivity(intent)
        activity?.finish()
    }

    /**
     * The caller receives the cached file path under the picture key with RESULT_OK.
     */
    override fun okSaveInCache(path: String) {
        val returnIntent = Intent()
        returnIntent.putExtra("picture", path)
        activity?.setResult(Activity.RESULT_OK, returnIntent)
        activity?.finish()
    }

    override fun errorDisconnect() {
        activity?.disconnectUser()
    }

    override fun showError() {
        // Returns early when detached, because the dialog needs the activity as its context.
        if (activity == null) return
        val dialogBuilder = AlertDialog.Builder(activity!!)
        dialogBuilder.setTitle(APTextManager.stringForKey("error_title"))
        dialogBuilder.setMessage(APTextManager.stringForKey("error"))
        dialogBuilder.setPositiveButton(android.R.string.ok, null)
        dialogBuilder.create().show()
    }
    //endregion

    //region TEXTS
    override fun initAPText() {

    }
    //endregion

}
