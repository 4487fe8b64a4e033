/*
 * Screen operations driven by EditProfilPresenter: field setters, per-field errors, progress and
 * the date picker. Sign-up ends with backChat and editing ends with modifyOk.
 */
package garrerix.oenoneo.myoneo.presentation.features.editProfil

import garrerix.oenoneo.myoneo.presentation.model.UserModel

interface EditProfilView {
    fun takePicture()
    fun openGallery()
    fun setPicture(picture :String)
    fun setPseudo(name : String)
    fun setFirstname(name : String)
    fun setLastname(name : String)
    fun setBirthdate(bithdate : String)
    fun setMail(mail : String)
    fun errorPseudo()
    fun errorMailNotSame()
    fun errorMailChange()
    fun errorMail()
    fun errorBirthdate()
    fun errorImage()
    fun showError(message : String)
    /**
     * imageUrl is the uploaded link or "", and birthdate is yyyy-MM-dd or "".
     */
    fun backChat(imageUrl : String, pseudo : String, birthdate: String, mail: String, firstname : String, lastname: String)
    fun modifyOk(user : UserModel)
    /**
     * month is zero-based, and all three values are 0 when no birthday is stored.
     */
    fun openCalendarPopin( year:Int, month:Int, day:Int)
    fun setTypeView(fromInscription:Boolean)
    fun fbType()
    fun showProgress()
    fun hideProgress()
    fun errorDisconnect()
    fun showPopinSourcePicture()
}
