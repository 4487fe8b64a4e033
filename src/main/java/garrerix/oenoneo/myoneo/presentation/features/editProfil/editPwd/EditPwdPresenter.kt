/*
 * Validates a password-change form and, when it passes, sends the change through
 * UserRepository.setPwd, reporting each outcome to an EditPwdView. Checks run in a fixed order and
 * stop at the first failure: current password empty, new password empty, new and confirmation
 * differ, new shorter than six characters. The view shows its loader on subscription. It then gets
 * editOk or errorSetting from the Boolean result and hides the loader on completion or on a
 * non-unauthorized error.
 */
package garrerix.oenoneo.myoneo.presentation.features.editProfil.editPwd

import garrerix.oenoneo.myoneo.data.manager.remote.ApiManagerImpl
import garrerix.oenoneo.myoneo.data.repository.UserRepository

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class EditPwdPresenter(
    val view: EditPwdView,
    private val userRepository: UserRepository
) {

    fun send(actual: String, newPwd: String, confirm: String) {
        if (actual.isNotEmpty()) {
            if (newPwd.isNotEmpty()) {
                // Mismatch is tested before length. New "abc" with confirm "abd" therefore reports
                // errorMatchingPwd, not errorSizePwd.
                if (newPwd == confirm) {
                    if (newPwd.length >= 6) {
                        userRepository.setPwd(actual, newPwd).subscribe(object : Observer<Boolean> {
                            override fun onComplete() {
                                view.hideLoader()
                            }

                            override fun onSubscribe(d: Disposable) {
                                view.showLoader()
                            }

                            override fun onNext(t: Boolean) {
                                if (t) {
                                    view.editOk()
                                } else {
                                    view.errorSetting()
                                }
                            }

                            override fun onError(e: Throwable) {
                                if (e.message == ApiManagerImpl.ERROR_UNAUTORIZED) {
                                    view.errorDisconnect()
                                } else {
                                    view.hideLoader()
                                    view.errorPassword()
                                }
                            }

                        })
                    } else {
                        view.errorSizePwd()
                    }
                } else {
                    view.errorMatchingPwd()
                }
            } else {
                view.errorNewEmpty()
            }
        } else {
            view.errorActualEmpty()
        }
    }

}
