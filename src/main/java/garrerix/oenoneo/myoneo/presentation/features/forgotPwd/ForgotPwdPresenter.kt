/*
 * Checks the email locally and, only if it passes, subscribes to the repository's forgot-password
 * stream, turning each outcome into one view call. Progress shows on subscription and hides on
 * completion or on an error that is not unauthorized. A true value reports success and false a
 * generic error. The subscription is kept so onDestroy can cancel it.
 */
package garrerix.oenoneo.myoneo.presentation.features.forgotPwd

import garrerix.oenoneo.myoneo.data.manager.remote.ApiManagerImpl
import garrerix.oenoneo.myoneo.data.repository.UserRepository

import android.util.Patterns

import com.milerix.manager.text.APTextManager

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class ForgotPwdPresenter(val view : ForgotPwdView, val userRepository: UserRepository) {
    // The running request, disposed in onDestroy so a closed screen gets no callback.
    private var request: Disposable? = null

    fun clickSend(email: String) {
        // Both checks must hold; an empty string or something like "bob@" reaches only errorMail
        // and never the repository.
        if(email.isNotEmpty() && Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            userRepository.forgotPwd(email).subscribe(object : Observer<Any> {
                override fun onNext(value: Any) {
                    // Each emission is cast to Boolean and routed to the overload below; any other
                    // type would throw ClassCastException.
                    onNext(value as Boolean)
                }

                override fun onComplete() {
                    view.hideProgress()
                }

                override fun onSubscribe(d: Disposable) {
                    request = d
                    view.showProgress()
                }

                fun onNext(value: Boolean) {
                    if(value)
                        view.okWs()
                    else
                        view.error()
                }

                override fun onError(e: Throwable) {
                    // Unauthorized is detected by comparing the exception message with the
                    // constant; that branch disconnects without hiding progress.
                    if (e.message == ApiManagerImpl.ERROR_UNAUTORIZED)
                        view.errorDisconnect()
                    else {
                        view.hideProgress()
                        // An empty message is used if the text key has no value.
                        view.showErrorMail(APTextManager.stringForKey("forgotten_pwd_error") ?: "")
                    }
                }

            })
        }
        else
            view.errorMail()
    }

    fun onDestroy() {
        // With no accepted send, request is still null and this does nothing.
        request?.dispose()
    }
}
