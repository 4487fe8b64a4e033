/*
 * Contract the presenter drives to render a wine detail screen. Setters receive ready-made
 * strings, loadWishes and loadCellar switch loaders around repository calls, and the show methods
 * open follow-up UI such as similar wines, the bottle-count popup and snackbars.
 */
package garrerix.oenoneo.myoneo.presentation.features.wineSheet.global

import garrerix.oenoneo.myoneo.presentation.model.FeelingModel
import garrerix.oenoneo.myoneo.presentation.model.StoreModel

interface WineSheetView {

    fun setDateTasted(date: String, rating: Int)

    fun setTasterPourcent(text: String, pourcent: String)

    /**
     * Receives a percentage such as "85%", or "--%" when the user has no profile.
     */
    fun setCorespondingPourcent(pourcent: String)

    fun setDomaine(domaine: String)

    fun setSubtitle(subtitle: String)

    fun setCountry(country: String)

    fun setChart(url: String)

    fun setImage(url: String)

    fun setCellarButton(inCellar: Boolean)

    fun setWishesButton(inWishes: Boolean)

    fun setBuyButton(label: String)

    fun setCharlesAdvice(advice: String)

    fun setFeelings(feelings: List<FeelingModel>)

    fun loadWishes(show: Boolean)

    fun loadCellar(show: Boolean)

    fun setStoreList(listStore: List<StoreModel>, wineId: Int)

    fun hideShop()

    fun showSimilarWine(strength: Int?, liveliness: Int?, tannin: Int?, evolution: Int?, id: Int?)

    fun showSnackWishes(inWishes: Boolean)

    fun showButtonSimilarWine()

    fun showSnackCellar(inCellar: Boolean)

    fun errorDisconnect()

    fun showPopinSelectNumberBottle()

    fun setBioVisibility(isVisible: Boolean)
}
