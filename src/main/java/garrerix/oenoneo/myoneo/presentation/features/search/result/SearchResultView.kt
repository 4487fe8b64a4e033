/*
 * Contract for a screen that shows a wine list and shows or hides a progress indicator.
 */
package garrerix.oenoneo.myoneo.presentation.features.search.result

import garrerix.oenoneo.myoneo.presentation.model.WineModel

interface SearchResultView {

    fun setDataRecycler(wine: List<WineModel>)
    fun showProgress()
    fun hideProgress()
}
