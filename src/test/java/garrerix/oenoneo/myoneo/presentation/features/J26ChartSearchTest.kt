package garrerix.oenoneo.myoneo.presentation.features

import garrerix.oenoneo.myoneo.R
import garrerix.oenoneo.myoneo.presentation.features.WineScreens.click
import garrerix.oenoneo.myoneo.presentation.features.WineScreens.nextStarted
import garrerix.oenoneo.myoneo.presentation.features.WineScreens.start
import garrerix.oenoneo.myoneo.presentation.features.WineScreens.store
import garrerix.oenoneo.myoneo.presentation.features.chart.ChartActivity
import garrerix.oenoneo.myoneo.presentation.features.search.result.SearchResultActivity
import garrerix.oenoneo.myoneo.presentation.features.wineSheet.global.WineSheetActiviy
import garrerix.oenoneo.myoneo.presentation.model.WineModel
import garrerix.oenoneo.myoneo.testing.MainLooper.runFor
import garrerix.oenoneo.myoneo.testing.MainLooper.waitUntil

import android.content.Intent
import android.widget.SeekBar
import android.widget.TextView

import com.github.mikephil.charting.charts.RadarChart
import com.github.mikephil.charting.highlight.Highlight
import com.milerix.manager.text.APTextManager

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class J26ChartSearchTest : WineScreensTest() {

    @Test
    fun `J26 moving the radar values changes the count and opens the results, or the one wine`() {
        val chart = start(ChartActivity::class.java)
        val button = chart.findViewById<TextView>(R.id.chart_btn_result_label)
        // Calls the store's style search with no organic filter and no extra list. A null tannin
        // stands for tannin left out, as in the unchecked case below.
        fun count(p: Int, v: Int, t: Int?, e: Int) = store.searchByStyle(p, v, t, e, false, listOf()).size
        fun seek(id: Int, value: Int) = chart.findViewById<SeekBar>(id).setProgress(value)

        // The screen is expected to open with all four sliders at 50, so the first count shown
        // must be the one for the middle values.
        val several = count(50, 50, 50, 50)
        waitUntil("the count at the middle values") {
            // The expected label is the SDK text for the key with the count formatted in, so the
            // wait only ends on that exact text and count.
            button.text.toString() == String.format(APTextManager.stringForKey("search_style_btn_result"), several.toString())
        }

        // strong, not lively, tannic and long: one wine only, opened at once
        seek(R.id.chart_seekbar_power, 90)
        seek(R.id.chart_seekbar_vivacity, 30)
        seek(R.id.chart_seekbar_tannins, 90)
        seek(R.id.chart_seekbar_evolution, 95)
        // Guards the data: the flow below holds only while exactly one stored wine matches 90, 30,
        // 90, 95.
        assertEquals(1, count(90, 30, 90, 95))
        waitUntil("the one match") { button.text.toString() == APTextManager.stringForKey("search_style_btn_result_solo") }
        click(button)
        var sheet: Intent? = null
        waitUntil("the wine's sheet") { sheet = nextStarted(chart); sheet != null }
        assertEquals(WineSheetActiviy::class.java.name, sheet!!.component!!.className)
        // Wine 4 is the store's single match for these values, sent directly to its sheet without
        // a list.
        assertEquals(4, sheet!!.getParcelableExtra<WineModel>("wine").id)

        // evolution back to the middle: several wines, opened as a list
        seek(R.id.chart_seekbar_evolution, 50)
        val more = count(90, 30, 90, 50)
        waitUntil("the count of $more") {
            button.text.toString() == String.format(APTextManager.stringForKey("search_style_btn_result"), more.toString())
        }
        click(button)
        val results = nextStarted(chart)!!
        assertEquals(SearchResultActivity::class.java.name, results.component!!.className)
        // A default of -1 makes a missing extra show up as -1 instead of passing as 0.
        assertEquals(listOf(90, 30, 90, 50), listOf("power", "vivacity", "tannins", "evolution").map { results.getIntExtra(it, -1) })

        // each slider is drawn on its own axis of the radar: strength, tannin, liveliness
        val radarChart = chart.findViewById<RadarChart>(R.id.chart)
        // Reads the y of the first three entries of the radar's first data set, in entry order.
        fun points() = (0..2).map { radarChart.data.getDataSetByIndex(0).getEntryForIndex(it).y }
        // Power and tannins are both 90 and vivacity is 30, so entry 1 follows tannin and entry 2
        // follows vivacity, unlike the order in which the sliders were set.
        assertEquals(listOf(90f, 90f, 30f), points())

        // tannin unchecked: it is left out of the count, not sent at the middle value
        val anyTannin = count(90, 30, null, 50)
        // Checked so the wait below can tell the new count apart from the previous one; equal
        // counts would let it pass at once.
        assertEquals(3, anyTannin)
        click(chart.findViewById(R.id.chart_checkbox_tannins))
        waitUntil("the count of $anyTannin, whatever the tannin") {
            button.text.toString() == String.format(APTextManager.stringForKey("search_style_btn_result"), anyTannin.toString())
        }
        // the point that moved with tannin (back to the middle) is the one whose marker shows it unchecked (y not 1)
        val highlighted = RadarChart::class.java.getDeclaredField("highlighted").apply { isAccessible = true }.get(radarChart) as Array<Highlight>
        val checked = highlighted.sortedBy { it.x }.map { it.y == 1f }
        // Once unchecked, the tannin entry reads 50, so its point is drawn at the middle while its
        // marker shows the unchecked state.
        assertEquals(listOf(90f to true, 50f to false, 30f to true), points().zip(checked))
    }

    @Test
    fun `J26 leaving the chart before it is first drawn`() {
        val chart = Robolectric.buildActivity(ChartActivity::class.java, Intent(WineScreens.app, ChartActivity::class.java)).setup()
        // setup runs the screen up to resumed, then the screen is destroyed before the looper runs
        // anything it queued for the first draw.
        chart.pause().stop().destroy()
        // the first draw and the count come after the screen is gone, and stop nothing
        runFor(1000)
    }
}
