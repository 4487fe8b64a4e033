/*
 * Callbacks the login presenter invokes: success navigation, field and dialog errors, progress
 * toggling and forced disconnect.
 */
package garrerix.oenoneo.myoneo.presentation.features.login

import garrerix.oenoneo.myoneo.presentation.model.UserModel

interface LoginView {
    fun okLogin(user: UserModel)

    fun showErrorLogin(message: String)
    fun pwdError(message: String)
    fun mailError(message: String)
    fun showProgress()
    fun hideProgress()
    fun errorDisconnect()
}
