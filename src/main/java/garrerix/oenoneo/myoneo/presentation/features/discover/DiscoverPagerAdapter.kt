/*
 * Gives DiscoverFragment's pager a new fragment for each position, with the page count fixed at
 * construction from the tab count.
 */
package garrerix.oenoneo.myoneo.presentation.features.discover

import garrerix.oenoneo.myoneo.presentation.features.discover.listWishes.ListWishesFragment
import garrerix.oenoneo.myoneo.presentation.features.discover.myCellar.MyCellarFragment
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter

class DiscoverPagerAdapter(fragmentManager: FragmentManager, private val numOfTab: Int) : FragmentStatePagerAdapter(fragmentManager) {
    override fun getItem(position: Int): Fragment {
        return when (position) {
            // Positions 0 and 1 get the wishes and cellar pages, and any higher position gets an
            // empty Fragment.
            0 -> ListWishesFragment()
            1 -> MyCellarFragment()
            else -> Fragment()
        }
    }

    override fun getCount(): Int = numOfTab
}
