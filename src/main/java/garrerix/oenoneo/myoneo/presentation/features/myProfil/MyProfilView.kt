/*
 * Declares the callbacks through which the profile presenter drives its screen: loader toggling,
 * user fields, profile charts, similar-wine values, version text and the account-deletion outcome.
 */
package garrerix.oenoneo.myoneo.presentation.features.myProfil

import garrerix.oenoneo.myoneo.presentation.model.UserModel

interface MyProfilView {

    fun showLoader()
    fun hideLoader()
    fun updateUser(user: UserModel)
    fun deleteOk()
    fun showPopinConfirmDelete()
    fun setMarkTasted(markTasted: String)
    fun errorDisconnect()
    fun setPicture(picture: String)
    fun setRank(rank: String)
    fun setProfiles(urlCharts: List<String>)
    fun setVersionNumber(version : String)
    fun hideProfile()
    fun showSimilarWine(strength: Int, liveliness: Int, tannin: Int, evolution: Int)
}
