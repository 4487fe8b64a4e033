package garrerix.oenoneo.myoneo.presentation.modules.pictureChoice

/**
 * Receives the choice made in [BottomSheetPictureChoiceFragment].
 */
interface PictureChoiceCallback {
  /**
   * Called once, after the sheet has been dismissed.
   */
  fun onGalleryClick()
  fun onTakeClick()
}
