/*
 * Callback the presenter uses to make the fragment build its pager.
 */
package garrerix.oenoneo.myoneo.presentation.features.discover

interface DiscoverView {
    fun initPager()
}
