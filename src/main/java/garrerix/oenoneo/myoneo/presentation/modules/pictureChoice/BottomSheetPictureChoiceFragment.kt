package garrerix.oenoneo.myoneo.presentation.modules.pictureChoice

import garrerix.oenoneo.myoneo.R
import garrerix.oenoneo.myoneo.presentation.utils.requireView
import garrerix.oenoneo.myoneo.presentation.utils.setAPText

import android.os.Bundle
import android.support.design.widget.BottomSheetDialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

/**
 * Bottom sheet letting the user pick a picture from the gallery or take a new one. The system
 * rebuilds a shown sheet (e.g. on rotation) with no callback; its choices then only close it.
 */

class BottomSheetPictureChoiceFragment(private val callback: PictureChoiceCallback? = null) : BottomSheetDialogFragment() {

    /**
     * Inflated without attaching; the dialog attaches the view itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.bottom_sheet_picture_choice, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initAPText()
        initListner()
    }


    /**
     * Runs from onViewCreated, so requireView() already has the inflated layout.
     */
    private fun initAPText() {
        requireView().findViewById<TextView>(R.id.picture_choice_gallery).setAPText("picture_choice_gallery")
        requireView().findViewById<TextView>(R.id.picture_choice_take).setAPText("picture_choice_take")
    }

    private fun initListner() {
        // The sheet is dismissed before the callback runs, so it is closed whatever the callback
        // goes on to open.
        requireView().findViewById<TextView>(R.id.picture_choice_gallery).setOnClickListener {
            dismiss()
            callback?.onGalleryClick()
        }
        requireView().findViewById<TextView>(R.id.picture_choice_take).setOnClickListener {
            dismiss()
            callback?.onTakeClick()
        }
    }

}
