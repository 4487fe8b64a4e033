/*
 * Callbacks EditPwdPresenter uses to show validation errors, request results, loading state and
 * forced disconnection.
 */
package garrerix.oenoneo.myoneo.presentation.features.editProfil.editPwd

interface EditPwdView {
    fun errorMatchingPwd()
    fun editOk()
    fun errorSetting()
    fun errorNewEmpty()
    fun errorActualEmpty()
    fun errorSizePwd()
    fun errorPassword()
    fun showLoader()
    fun hideLoader()
    fun errorDisconnect()
}
