/*
 * Checks the entered credentials and runs the two login flows, email/password and Facebook token,
 * against UserRepository, reporting back only through LoginView. Each flow subscribes on the io
 * scheduler: subscribing shows progress, each emitted user has its token saved in the local
 * configuration before view.okLogin, and completion hides progress. An error whose message equals
 * ApiManagerImpl.ERROR_UNAUTORIZED disconnects the user, and any other error is logged and hides
 * progress, but only the password flow also shows the error dialog.
 */
package garrerix.oenoneo.myoneo.presentation.features.login

import garrerix.oenoneo.myoneo.data.manager.remote.ApiManagerImpl
import garrerix.oenoneo.myoneo.data.repository.UserRepository
import garrerix.oenoneo.myoneo.presentation.model.UserModel

import android.util.Log
import android.util.Patterns

import com.milerix.MileRixManager
import com.milerix.manager.text.APTextManager
import com.facebook.AccessToken

import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * Holds no state beyond the view and the repository, and each call starts its own subscription.
 */
class LoginPresenter(val view: LoginView,
                     private val userRepository: UserRepository) {

    fun clickOk(mail: String, pwd: String) {

        if (mail.isNotEmpty() && Patterns.EMAIL_ADDRESS.matcher(mail).matches()) {
            // The password is only checked for emptiness, so a single space passes.
            if (pwd.isNotEmpty()) {
                // The repository call runs on the io scheduler.
                userRepository.connection(mail, pwd)
                        .subscribeOn(Schedulers.io())
                        .subscribe(object : Observer<UserModel> {
                            override fun onComplete() {
                                view.hideProgress()
                            }

                            // onSubscribe fires before any emission, so the progress indicator
                            // appears first.
                            override fun onSubscribe(d: Disposable) {
                                view.showProgress()
                            }

                            override fun onNext(user: UserModel) {
                                // The token is stored in the MileRix configuration before the
                                // view moves on to the next screen.
                                MileRixManager.getInstance().localConfiguration.setUserToken(user.token)
                                view.okLogin(user)
                            }

                            override fun onError(error: Throwable) {
                                // The check compares message text, not the exception type, and a
                                // match goes only to errorDisconnect.
                                if(error.message == ApiManagerImpl.ERROR_UNAUTORIZED) {
                                    view.errorDisconnect()
                                } else {
                                    Log.d("Login", "Error : " + error.message)
                                    // A null message falls back to a fixed string.
                                    view.showErrorLogin(error.message ?: "Unkown error")

                                    // Rx does not call onComplete after onError, so progress has
                                    // to be hidden here.
                                    view.hideProgress()
                                }
                            }

                        })
            } else {
                view.pwdError(APTextManager.stringForKey("error_empty_pwd"))
            }
        } else {
            view.mailError(APTextManager.stringForKey("error_bad_mail"))
        }
    }

    fun loginFacebook(accessToken: AccessToken) {
        // Only the token string of the AccessToken is sent.
        userRepository.connectionFb(accessToken.token)
                .subscribeOn(Schedulers.io())
                .subscribe(object : Observer<UserModel> {
                    override fun onComplete() {
                        view.hideProgress()
                    }

                    override fun onSubscribe(d: Disposable) {
                        view.showProgress()
                    }

                    override fun onNext(user: UserModel) {
                        // As in clickOk, the token is saved before the view navigates away.
                        MileRixManager.getInstance().localConfiguration.setUserToken(user.token)
                        view.okLogin(user)
                    }

                    // Unlike clickOk, other errors here show no dialog and are only logged before
                    // progress is hidden.
                    override fun onError(error: Throwable) {
                        if(error.message == ApiManagerImpl.ERROR_UNAUTORIZED) {
                            view.errorDisconnect()
                        } else {
                            Log.d("Login", "Error : " + error.message)
                            view.hideProgress()
                        }
                    }

                })
    }

}
