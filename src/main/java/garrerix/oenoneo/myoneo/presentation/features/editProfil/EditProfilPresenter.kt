/*
 * Runs the profile form in two modes, sign-up (isFromInscription) and editing, and fills the view
 * from user at construction. confirm checks the pseudo and mail. Sign-up then goes checkMail,
 * sendPicture and view.backChat, while editing goes updateProfil, the repository and
 * view.modifyOk. Dates are dd/MM/yyyy in the view and yyyy-MM-dd toward the repository and
 * backChat. Each request shows progress on subscribe and hides it on completion or on an error. An
 * error whose message equals ERROR_UNAUTORIZED calls errorDisconnect instead.
 */
package garrerix.oenoneo.myoneo.presentation.features.editProfil

import garrerix.oenoneo.myoneo.data.manager.remote.ApiManagerImpl
import garrerix.oenoneo.myoneo.data.repository.UserRepository
import garrerix.oenoneo.myoneo.presentation.model.UserModel

import android.util.Patterns

import com.milerix.manager.text.APTextManager

import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class EditProfilPresenter(val view: EditProfilView, val userRepository: UserRepository, var user: UserModel?, val isFromInscription: Boolean){

    /**
     * This is both the format shown in the view and the one getDateWSFormat expects to parse back.
     */
    val formatDate = SimpleDateFormat("dd/MM/yyyy", Locale.FRANCE)

    /**
     * init runs after the property initializers above, so formatDate already exists when
     * setDataProfil calls getDateFr.
     */
    init {
        view.setTypeView(isFromInscription)
        setDataProfil()
    }

    private fun setDataProfil(){
        if(user != null) {
            view.setPseudo(user!!.pseudo)
            if(user!!.firstname != null) {
                view.setFirstname(user!!.firstname!!)
            }
            if(user!!.lastName != null) {
                view.setLastname(user!!.lastName!!)
            }
            if(user!!.picture != null){
                view.setPicture(user!!.picture!!)
            }

            if(user!!.birthday != null) {
                view.setBirthdate(getDateFr(user!!.birthday!!))
            }
            view.setMail(user!!.mail)
            // Only the exact type "facebook" switches the view to its Facebook mode.
            if(user!!.type == "facebook"){
                view.fbType()
            }

        }
    }

    fun confirm(photoPath: String?,pseudo :String, birthdate : String?, mail:String, confirmMail:String, firstname : String, lastname: String ){

        // A blank pseudo stops here, before any mail check.
        if(pseudo.isBlank()){
            view.errorPseudo()
        }
        else {
                // Both mails must be equal and match the platform email pattern before any request
                // is sent.
                if (mail == confirmMail && Patterns.EMAIL_ADDRESS.matcher(mail).matches()) {
                    if (isFromInscription) {
                        checkMail(mail, photoPath,pseudo ,birthdate,confirmMail, firstname, lastname)
                    } else {
                        updateProfil(photoPath, pseudo,birthdate, mail, confirmMail, firstname, lastname)
                    }
                } else {
                    // When editing, an empty confirmation means the mail is left unchanged
                    if(confirmMail.length == 0 && !isFromInscription ){
                        updateProfil(photoPath,pseudo ,birthdate,mail,confirmMail, firstname,lastname )
                    }else {
                        view.errorMailNotSame()
                    }
                }
        }
    }



    /**
     * Chargement Données
     */
    private fun checkMail(mail:String, picturePath: String?, pseudo : String, birthdate: String?, mailConfirm: String, firstname : String, lastname : String){
        // onNext(true) continues to sendPicture, passing the confirmation as the mail; it equals
        // mail on this path. onNext(false) shows the already-used message. onComplete hides
        // progress, and sendPicture may show it again for the upload.
        userRepository.checkMail(mail)
                .subscribe(object : Observer<Boolean> {
                    override fun onComplete() {
                        view.hideProgress()
                    }

                    override fun onSubscribe(d: Disposable) {
                        view.showProgress()
                    }

                    override fun onNext(t: Boolean) {
                        if (t) {
                            sendPicture(picturePath, pseudo,birthdate, mailConfirm, firstname, lastname)
                        } else {
                            view.showError(APTextManager.stringForKey("chatbot_mail_already_exists"))
                        }
                    }

                    override fun onError(e: Throwable) {
                        // Errors are told apart only by message text, and the unauthorized branch
                        // leaves progress handling to errorDisconnect.
                        if (e.message== ApiManagerImpl.ERROR_UNAUTORIZED){
                            view.errorDisconnect()
                        }else {
                            view.hideProgress()
                        }
                    }
                })
    }

    private fun updateProfil(picturePath:String?, pseudo: String, birthday: String?, mail :String, mailConfirm: String, firstname : String, lastname : String ){
        // The mail rules are checked again because confirm can reach here with an empty
        // confirmation. A non-empty confirmation must match mail. An empty one requires mail to
        // equal the stored user.mail, otherwise errorMailChange is called.
        if(mailConfirm.length > 0 ){
            if(mail != mailConfirm) {
                view.errorMailNotSame()
                return
            }
        }else{
            if(mail != user?.mail){
                view.errorMailChange()
                return
            }
        }
        // A null birth date throws here, and an empty one is sent as "". For example, "05/03/1990"
        // is sent as "1990-03-05".
        if (birthday == null) throw NullPointerException()
        var dateForWs=""
        if(birthday.length > 0){
            dateForWs = getDateWSFormat(birthday)
        }
        userRepository.updateProfil(pseudo,dateForWs, mail, picturePath,firstname, lastname)
                .subscribeOn(Schedulers.io())
                .subscribe(object : Observer<UserModel>{
                    override fun onComplete() {
                        view.hideProgress()
                    }

                    override fun onSubscribe(d: Disposable) {
                        view.showProgress()
                    }

                    override fun onNext(t: UserModel) {
                        view.modifyOk(t)
                    }

                    override fun onError(e: Throwable) {
                        if (e.message== ApiManagerImpl.ERROR_UNAUTORIZED){
                            view.errorDisconnect()
                        }else {
                            view.hideProgress()
                        }
                    }

                })

    }


    fun sendPicture(photoPath : String?,
                    pseudo : String,
                    birthdate: String?,
                    mail : String,
                    firstname: String,
                    lastname : String){
        // With no photo, backChat gets an empty image URL; a non-empty birth date goes back as
        // yyyy-MM-dd, as with a photo.
        if(photoPath == null || photoPath.isEmpty()){
            // A null birth date throws NullPointerException in both branches.
            if (birthdate == null) throw NullPointerException()
            view.backChat("", pseudo, if (birthdate.isEmpty()) birthdate else getDateWSFormat(birthdate),mail,firstname,lastname)
        }else {
            // The upload's emitted string is passed on to backChat as the image URL.
            userRepository.getPictureLink(photoPath).subscribe(object : Observer<String> {
                override fun onComplete() {
                    view.hideProgress()
                }

                override fun onSubscribe(d: Disposable) {
                    view.showProgress()
                }

                override fun onNext(t: String) {
                    if (birthdate == null) throw NullPointerException()
                        var dateReceived: String = birthdate
                        // An empty birth date is passed through as "", so only a filled date is
                        // converted.
                        if(birthdate.length > 0){
                           dateReceived = getDateWSFormat(birthdate)
                        }
                        view.backChat(t, pseudo, dateReceived,mail,firstname,lastname)
                }
                override fun onError(e: Throwable) {
                    if (e.message == ApiManagerImpl.ERROR_UNAUTORIZED) {
                        view.errorDisconnect()
                    } else {
                        view.hideProgress()
                    }
                }
            })
        }
    }



    /**
     * Gestion DATE
     */
    fun dateSelected(year:Int, monthOfYear:Int, dayOfMonth:Int){
        // Only the date fields are set, and the month is zero-based as in Calendar, so (1990, 2,
        // 5) shows "05/03/1990".
        val mCalendar = Calendar.getInstance()
        mCalendar.set(Calendar.YEAR, year)
        mCalendar.set(Calendar.MONTH, monthOfYear)
        mCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth)
        view.setBirthdate(formatDate.format(mCalendar.time))
    }

    private fun getDateWSFormat(date:String):String{
        val mCalendar = Calendar.getInstance()
        // Input that formatDate cannot parse makes parse throw ParseException.
        mCalendar.time = formatDate.parse(date)
        return SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(mCalendar.time)
    }


    private fun getDateFr(dateWS:String):String{
        // Does the reverse of getDateWSFormat, and an empty string stays empty: "1990-03-05"
        // becomes "05/03/1990".
        return if(dateWS.length > 0){
            val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            val calendar = Calendar.getInstance()
            calendar.time = sdf.parse(dateWS)
            formatDate.format(calendar.time)
        }else{
            ""
        }
    }

    fun clickOnBirthdate(){
        // With a null user no picker is opened. A stored "1990-03-05" opens it at (1990, 2, 5)
        // because the month is zero-based, and a missing or empty birthday passes (0, 0, 0).
        if(user != null) {
            if (user!!.birthday != null) {
                if (user!!.birthday!!.length > 0) {
                    val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                    val calendar = Calendar.getInstance()
                    calendar.time = sdf.parse(user!!.birthday)
                    view.openCalendarPopin(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH))
                } else {
                    view.openCalendarPopin(0, 0, 0)
                }
            } else {
                view.openCalendarPopin(0, 0, 0)
            }
        }
    }
}
