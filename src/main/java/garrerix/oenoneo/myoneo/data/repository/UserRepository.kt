/*
 * Routes account actions such as login, profile editing, password handling and deletion to the API
 * manager. Calls that return a user are mapped to a user model with the user mapper, and the
 * others pass the API's Boolean or String through unchanged.
 */
package garrerix.oenoneo.myoneo.data.repository

import garrerix.oenoneo.myoneo.data.entity.mapper.UserMapper
import garrerix.oenoneo.myoneo.data.manager.remote.ApiManager
import garrerix.oenoneo.myoneo.data.manager.remote.ApiManagerImpl
import garrerix.oenoneo.myoneo.presentation.model.UserModel

import io.reactivex.Observable

class UserRepository(private val apiManager: ApiManager,
                     private val userMapper: UserMapper) {

    /**
     * Email login sends TYPE_OTHER with mail and password and a null token, while connectionFb
     * does the reverse and sends only the token.
     */
    fun connection(mail: String, pwd: String): Observable<UserModel> {
        return apiManager.login(ApiManagerImpl.TypeLogin.TYPE_OTHER, mail, pwd, null)
                .map(userMapper::transform)
    }

    fun connectionFb(token: String?): Observable<UserModel> {
        return apiManager.login(ApiManagerImpl.TypeLogin.TYPE_FACEBOOK, null, null, token)
                .map(userMapper::transform)

    }

    /**
     * Uploads the file at photoPath and emits the String the API returns, without mapping it.
     */
    fun getPictureLink(photoPath: String): Observable<String> {
        return apiManager.uploadPicture(photoPath)
    }

    fun checkMail(mail: String): Observable<Boolean> {
        return apiManager.checkMail(mail)
    }

    fun getProfil(): Observable<UserModel> {
        return apiManager.getUserProfil().map(userMapper::transform)
    }

    /**
     * Nullable fields are forwarded as null to updateUserProfil, and the repository adds no
     * defaults.
     */
    fun updateProfil(username: String, birthday: String?, login: String, picturePath: String?, firstname: String?, lastname: String?): Observable<UserModel> {
        return apiManager.updateUserProfil(username, birthday, login, picturePath, firstname, lastname)
                .map(userMapper::transform)
    }

    fun setPwd(oldPwd: String, newPwd: String): Observable<Boolean> {
        return apiManager.setPwd(oldPwd, newPwd)
    }

    fun forgotPwd(login: String): Observable<Boolean> {
        return apiManager.forgottenPassword(login)
    }

    fun deleteAccount() : Observable<Boolean>{
        return apiManager.deleteAccount()
    }
}
