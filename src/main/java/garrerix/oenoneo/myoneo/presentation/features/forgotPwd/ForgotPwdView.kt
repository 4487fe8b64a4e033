/*
 * Callbacks ForgotPwdPresenter uses for progress, validation errors and result dialogs.
 */
package garrerix.oenoneo.myoneo.presentation.features.forgotPwd

interface ForgotPwdView {
    fun errorMail()
    fun hideProgress()
    fun showProgress()
    fun error()
    fun okWs()
    fun showErrorMail(message: String)
    fun errorDisconnect()
}
