/*
 * Results the tasting presenter delivers: loaded wine and feelings, patch completion, unauthorized
 * or generic errors, and new wish and cellar states.
 */
package garrerix.oenoneo.myoneo.presentation.features.wineSheet.users

import garrerix.oenoneo.myoneo.presentation.model.FeelingModel
import garrerix.oenoneo.myoneo.presentation.model.WineModel

interface WineSheetTastingView {
    fun returnError()
    fun returnWine(wine : WineModel)
    fun returnFeelings(feelings : List<FeelingModel>)
    fun tastingPatched()
    fun errorDisconnect()
    /**
     * Receives true after addToWishes and false after removeFromWishes.
     */
    fun returnWish(added : Boolean)
    fun returnCellar(added : Boolean)

}
