/*
 * Defines the contract the presenter drives: setters fill the form, callbacks show errors and
 * progress, and finish hands back the updated wine.
 */
package garrerix.oenoneo.myoneo.presentation.features.wineSheet.editWine

import garrerix.oenoneo.myoneo.presentation.model.WineModel

interface EditWineView {
    fun setPicture(picture: String)
    fun setDomaine(domaine: String)
    /**
     * Receives the wine's batch, while setYear receives its vintage.
     */
    fun setVintage(batch: String)
    fun setYear(vintage: String)
    fun setAppelation(designation: String)
    fun setRegion(region: String)
    fun setCountry(country: String)
    /**
     * A null argument means nothing was changed.
     */
    fun finish(wine: WineModel?)
    fun showProgress()
    fun hideProgress()
    fun errorDomain()
    fun errorYear()
    fun showPopinWantToSave()
    fun showPopinSourcePicture()
    fun setEnableValidateButton(isEnable: Boolean)
    fun errorEdit()
    fun setTitle(title: String, subTitle: String)
}
