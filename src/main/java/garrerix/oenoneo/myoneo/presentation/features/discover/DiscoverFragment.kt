/*
 * Shows tabs over a swipeable pager holding ListWishesFragment and MyCellarFragment. After
 * inflation, constructing DiscoverPresenter calls initPager at once. initPager sizes a
 * DiscoverPagerAdapter from the TabLayout's tab count and links tabs and pages both ways. Then
 * initAPText sets the tab labels, and each lookup goes through the view kept from onCreateView.
 */
package garrerix.oenoneo.myoneo.presentation.features.discover

import garrerix.oenoneo.myoneo.R
import garrerix.oenoneo.myoneo.presentation.base.BaseFragment
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.milerix.manager.text.APTextManager

/**
 * A simple [Fragment] subclass.
 */

class DiscoverFragment : BaseFragment(), DiscoverView {

    private var mPagerAdapter: DiscoverPagerAdapter? = null
    lateinit var mPresenter: DiscoverPresenter

    override fun onBack() {

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_discover, container, false).apply {  view = this }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initInjection()
        initAPText()
        initListner()
    }

    // Dependency injection
    private fun initInjection() {
        // Presenter construction calls initPager before this assignment completes.
        mPresenter = DiscoverPresenter(this)
    }

    // Setup Pager
    override fun initPager() {
        val fm = childFragmentManager
        // The page count comes from the tabs declared in the layout, so an extra tab adds a page,
        // which is empty past position 1.
        val numberOfTabs = view!!.findViewById<TabLayout>(R.id.discoverTabLayout).tabCount
        mPagerAdapter = DiscoverPagerAdapter(fm, numberOfTabs)
        view!!.findViewById<ViewPager>(R.id.discoverViewPager).adapter = mPagerAdapter
        // Swiping selects the matching tab, and the listener below does the reverse, moving the
        // pager when a tab is tapped.
        view!!.findViewById<ViewPager>(R.id.discoverViewPager).addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(view!!.findViewById(R.id.discoverTabLayout)))
        view!!.findViewById<TabLayout>(R.id.discoverTabLayout).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                view!!.findViewById<ViewPager>(R.id.discoverViewPager).currentItem = tab!!.position
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                // Nothing
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
                // Nothing
            }
        })
    }

    // TexManager
    override fun initAPText() {
        // Text Manager
        view!!.findViewById<TabLayout>(R.id.discoverTabLayout).getTabAt(0)?.text = APTextManager.stringForKey("envy_title")
        // getTabAt returns null past the last tab, so with fewer tabs the label is skipped.
        // Indexes 0 and 1 match the adapter's ListWishesFragment and MyCellarFragment.
        view!!.findViewById<TabLayout>(R.id.discoverTabLayout).getTabAt(1)?.text = APTextManager.stringForKey("my_cave")
    }

    // Listener
    private fun initListner() {
    }
}
