/*
 * Lists the calls the presenter can make on the cellar screen. The fragment implements them, and
 * the presenter holds this view only until ON_STOP.
 */
package garrerix.oenoneo.myoneo.presentation.features.discover.myCellar

import garrerix.oenoneo.myoneo.presentation.model.WineModel

interface MyCellarView{
    fun emptyList(isEmpty: Boolean)
    fun addToList(wines: List<WineModel>, page : Int)
    fun callWS()
    fun showProgress()
    fun hideProgress()
    fun removeItem(wineModel: WineModel, position: Int)
    fun openDIalogAddBottle(wineId : Int, quantity: Int)
    fun openWineSheet(wine: WineModel)
    fun errorDisconnect()
    fun updateWineQuantity(wineId: Int, nbBottle: Int)
}
