/*
 * Backs a ViewPager with one ImageView per chart address. instantiateItem inflates the page
 * layout, loads the address through setImageUrl, adds the view to the container and returns it as
 * the page key. isViewFromObject compares that key with ==, and destroyItem removes the same view.
 */
package garrerix.oenoneo.myoneo.presentation.modules.pagerProfil

import garrerix.oenoneo.myoneo.R
import garrerix.oenoneo.myoneo.presentation.utils.setImageUrl

import android.support.v4.view.PagerAdapter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

/**
 * One page per taste-profile chart, each page showing the chart image at its address.
 */
class PagerProfilPagerAdapter(private val urlCharts: List<String>) : PagerAdapter() {

    override fun getCount(): Int = urlCharts.size

    override fun isViewFromObject(view: View, page: Any): Boolean = view == page

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // The cast requires the layout's root to be an ImageView. attachToRoot is false because
        // the view is added to the container explicitly below.
        val page = LayoutInflater.from(container.context).inflate(R.layout.item_pager_profil, container, false) as ImageView
        page.setImageUrl(urlCharts[position])
        container.addView(page)
        return page
    }

    override fun destroyItem(container: ViewGroup, position: Int, page: Any) {
        container.removeView(page as View)
    }
}
