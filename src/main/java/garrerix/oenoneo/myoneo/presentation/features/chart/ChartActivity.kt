/*
 * Hosts the style search screen: on creation it sets the layout, records a view event, configures
 * the toolbar and then shows ChartFragment.
 */
package garrerix.oenoneo.myoneo.presentation.features.chart

import garrerix.oenoneo.myoneo.R
import garrerix.oenoneo.myoneo.presentation.base.BaseFragmentActivity
import android.graphics.PorterDuff
import android.os.Bundle
import android.support.v4.content.ContextCompat
import com.milerix.manager.stats.APStatsManager
import com.milerix.manager.text.APTextManager
import kotlinx.android.synthetic.main.activity_chart.*

class ChartActivity : BaseFragmentActivity() {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chart)
        APStatsManager.registerEventInMileRix("view_search_styles")
        initToolbar()
        goToFragment(ChartFragment::class.java.name)
    }

    // Toolbar setup only runs when an action bar exists after setSupportActionBar; the navigation
    // arrow finishes the activity, and its icon is tinted white using SRC_ATOP.
    private fun initToolbar() {
        setSupportActionBar(chart_toolbar)
        var actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true)
            chart_toolbar.setNavigationOnClickListener {
                finish()
            }
            // The title comes from the text manager's localized key rather than a string resource.
            actionBar.title =  APTextManager.stringForKey("discover_search_style")
            val upArrow = chart_toolbar.navigationIcon
            if (upArrow != null) upArrow.setColorFilter(ContextCompat.getColor(baseContext, android.R.color.white), PorterDuff.Mode.SRC_ATOP)

        }
    }
    override fun onBackPressed() {
        super.onBackPressed()
    }

    override fun onFragmentChanged(fragmentName: String?) {

    }

}
