/*
 * Updates the user's profile with a PUT to the profile web service and emits the updated user
 * parsed from the reply. username and login are always sent, while birthday, first name and last
 * name are added only when they are non-null and non-empty. A non-empty photo path adds the file
 * itself to the request. Requests carry the user token, and the listener turns a reply into one
 * UserEntity and a failure into an error, then ends the stream from doAfter.
 */
package garrerix.oenoneo.myoneo.data.manager.remote

import garrerix.oenoneo.myoneo.data.entity.UserEntity

import com.milerix.manager.ws.APWSManager
import com.milerix.manager.ws.OnAPWSCallListener
import com.milerix.manager.ws.wsrequest.APWSRequest
import com.milerix.manager.ws.wsrequest.APWSStringRequest

import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

import java.io.IOException

internal class UpdateUserProfilOnSubscribe(
    private val apiManager: ApiManagerImpl,
    private val userName: String,
    private val birthday: String?,
    private val firstname: String?,
    private val lastname: String?,
    private val login: String,
    private val photoPath: String?
) : ObservableOnSubscribe<UserEntity> {

    @Throws(IOException::class)
    override fun subscribe(e: ObservableEmitter<UserEntity>) {


        val request = APWSStringRequest(APWSManager.HttpMethod.PUT, apiManager.WS_PROFIL)
        request.sendUserToken = true
        request.addPostParam("username", userName)
        if (birthday != null && birthday.isNotEmpty()) request.addPostParam("birthday", birthday)
        if (firstname != null && firstname.isNotEmpty()) request.addPostParam("first_name", firstname)
        if (lastname != null && lastname.isNotEmpty()) request.addPostParam("last_name", lastname)
        request.addPostParam("login", login)
        if (photoPath != null && photoPath.isNotEmpty()) {

            // file name is the last segment of the path
            val photoName = photoPath.substring(photoPath.lastIndexOf("/") + 1)

            // For "/sdcard/DCIM/p.jpg" the name is "p.jpg". A path with no slash gives lastIndexOf
            // -1, so index 0 keeps the whole path as the name. The file goes under the part name
            // picture.
            request.addFile("picture", photoName, photoPath)
        }

        request.setOnAPWSCallListener(object : OnAPWSCallListener<String>() {

            override fun onResponse(apwsRequest: APWSRequest<*>?, response: String?) {

                // Gson, using the parser held by apiManager, maps the whole reply body onto
                // UserEntity.
                val newUser = apiManager.gson.fromJson(response, UserEntity::class.java)
                e.onNext(newUser)
            }

            override fun onError(apwsRequest: APWSRequest<*>?, httpCode: Int, responseContent: String?) {

                super.onError(apwsRequest, httpCode, responseContent)
                if (responseContent != null) {
                    // A body that checkErrorAccountUnautorized accepts becomes ERROR_UNAUTORIZED,
                    // and other failures carry a generic message.
                    if (apiManager.checkErrorAccountUnautorized(responseContent)) {
                        e.onError(Throwable(ApiManagerImpl.ERROR_UNAUTORIZED))
                    } else {
                        e.onError(Throwable("Error getUserProfil"))
                    }
                } else {
                    e.onError(Throwable("Error getUserProfil"))
                }
            }

            override fun doAfter(apwsRequest: APWSRequest<*>?) {

                super.doAfter(apwsRequest)
                e.onComplete()
            }
        })

        APWSManager.doRequest(request)
    }
}
