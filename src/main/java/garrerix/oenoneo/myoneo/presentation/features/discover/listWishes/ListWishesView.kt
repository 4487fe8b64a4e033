/*
 * The wish-list screen implements this contract so the presenter can drive progress, list content,
 * empty state, disconnection and next-page requests.
 */
package garrerix.oenoneo.myoneo.presentation.features.discover.listWishes

import garrerix.oenoneo.myoneo.presentation.model.WineModel

interface ListWishesView{

    fun showProgress()
    fun hideProgress()

    fun addToList(wines: List<WineModel>, page: Int)

    fun emptyList(isEmpty: Boolean)

    fun errorDisconnect()

    fun callWS()

    fun removeItem(wineModel: WineModel, position: Int)

    fun openWineSheet(wine: WineModel)

}
