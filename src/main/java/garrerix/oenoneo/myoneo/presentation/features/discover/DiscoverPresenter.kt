/*
 * Calls back into the view to set up its pager on construction.
 */
package garrerix.oenoneo.myoneo.presentation.features.discover

// Model - Presenter - Data
class DiscoverPresenter(val view: DiscoverView) {

    init {
        view.initPager()
    }
}
