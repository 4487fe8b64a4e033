/*
 * Declares what the search screen exposes to its adapters and presenters: result pages, errors,
 * the unauthorized disconnect, wine taps, progress display and the bio image state.
 */
package garrerix.oenoneo.myoneo.presentation.features.search

import garrerix.oenoneo.myoneo.presentation.model.WineModel
import garrerix.oenoneo.myoneo.presentation.model.WinePagingModel

interface SearchView {

    fun returnResult(search: WinePagingModel)
    fun returnError(error: Throwable)
    fun errorDisconnect()
    fun onWineClick(wine : WineModel)
    fun showProgress(show : Boolean)
    fun setStateImageBio(isBio: Boolean)
}
