/*
 * Drives the style search screen. The view reports checkbox and slider changes for power, tannins,
 * vivacity and evolution, and the presenter stores them and redraws the chart and labels. After a
 * 500 ms pause it asks the repository how many wines match. The count sets the result button text
 * and decides what tapping it does: one match loads that wine, several open the results list, and
 * none does nothing.
 */
package garrerix.oenoneo.myoneo.presentation.features.chart

import garrerix.oenoneo.myoneo.data.manager.remote.ApiManagerImpl
import garrerix.oenoneo.myoneo.data.repository.WineRepository
import garrerix.oenoneo.myoneo.presentation.model.WinePagingModel
import garrerix.oenoneo.myoneo.presentation.utils.SharedPrefUtils
import android.content.Context
import android.os.Handler
import android.util.Log
import com.milerix.manager.text.APTextManager
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class ChartPresenter(
        val chartView: ChartView,
        val wineRepository: WineRepository) {

    /**
     * A criterion is reset to this value when unchecked or rechecked, and is drawn with it while
     * null.
     */
    private val DEFAULT: Int = 50
    /**
     * Each criterion is null while its checkbox is off, and that null is what the count and search
     * calls receive.
     */
    private var power: Int? = DEFAULT
    private var tannins: Int? = DEFAULT
    private var vivacity: Int? = DEFAULT
    private var evolution: Int? = DEFAULT
    private var isPowerActive: Boolean = true
    private var isTanninsActive: Boolean = true
    private var isVivacityActive: Boolean = true
    private var isEvolutionActive: Boolean = true
    /**
     * Used by actualizeChart for debouncing; finalizer is the single pending count request it
     * posts and cancels.
     */
    var timerCallWS = Handler()

    var finalizer = Runnable {
        getCountWine()
    }

    var nbResult: Int = 0

    /**
     * Rechecking restores 50, not the value held before unchecking, and unchecking also moves the
     * view's slider back to 50.
     */
    fun clickCheckTanins(checked: Boolean) {
        isTanninsActive = checked
        chartView.enableProgressTannins(isTanninsActive)
        if (!checked) {
            chartView.setProgressTannins(DEFAULT)
            tannins = null
        } else {
            tannins = DEFAULT
        }
        actualizeChart()
    }

    fun tanninsProgressChange(value: Int) {
        tannins = value
        actualizeChart()
    }

    fun clickCheckPower(checked: Boolean) {
        isPowerActive = checked
        chartView.enableProgressPower(isPowerActive)
        if (!checked) {
            chartView.setProgressPower(DEFAULT)
            power = null
        } else
            power = DEFAULT
        actualizeChart()
    }

    fun powerProgressChange(value: Int) {
        power = value
        actualizeChart()
    }

    fun clickCheckVivacity(checked: Boolean) {
        isVivacityActive = checked
        chartView.enableProgressVivacity(isVivacityActive)
        if (!checked) {
            chartView.setProgressVivacity(DEFAULT)
            vivacity = null
        } else
            vivacity = DEFAULT
        actualizeChart()
    }

    fun vivacityProgressChange(value: Int) {
        vivacity = value
        actualizeChart()
    }

    /**
     * Unlike the other criteria, evolution's label is set here and in evolutionProgressChange,
     * because actualizeChart does not draw evolution.
     */
    fun clickCheckEvolution(isChecked: Boolean) {
        isEvolutionActive = isChecked
        chartView.enableProgressEvolution(isEvolutionActive)
        if (!isChecked) {
            chartView.setProgressEvolution(DEFAULT)
            chartView.setEvolutionSeekbarValue(DEFAULT)
            evolution = null
            chartView.setEvolutionValue("-")
        } else {
            evolution = DEFAULT
            chartView.setEvolutionValue(evolution.toString())
        }
        actualizeChart()
    }

    /**
     * A null value also moves the view back to 50 but shows an empty label rather than the "-"
     * used when unchecked.
     */
    fun evolutionProgressChange(value: Int?) {
        evolution = value
        if (value != null) {
            chartView.setProgressEvolution(value)
            chartView.setEvolutionSeekbarValue(value)
            chartView.setEvolutionValue(value.toString())
        } else {
            chartView.setProgressEvolution(DEFAULT)
            chartView.setEvolutionSeekbarValue(DEFAULT)
            chartView.setEvolutionValue("")
        }
        actualizeChart()
    }

    /**
     * Nulls fall back to 50 for drawing, and inactive criteria show "-" with their flags passed to
     * setChart. Evolution is not drawn, only sent with the count request.
     */
    private fun actualizeChart() {
        val powerNumber: Int = power ?: DEFAULT
        val vivacityNumber: Int = vivacity ?: DEFAULT
        val tanninNumber: Int = tannins ?: DEFAULT

        chartView.setPowerValue(if (isPowerActive) powerNumber.toString() else "-")
        chartView.setVivacityValue(if (isVivacityActive) vivacityNumber.toString() else "-")
        chartView.setTanninsValue(if (isTanninsActive) tanninNumber.toString() else "-")

        chartView.setChart(powerNumber, tanninNumber, vivacityNumber,
                !isPowerActive,
                !isVivacityActive,
                !isTanninsActive
        )

        // Debounce the count request while the user moves the sliders
        timerCallWS.removeCallbacks(finalizer)
        // Example: slider changes at 0, 100 and 200 ms each cancel the earlier post, so one count
        // request runs at 700 ms.
        timerCallWS.postDelayed(finalizer, 500)
    }

    /**
     * Shows the loading state until the emitted count or an error arrives; an error is treated as
     * zero matches.
     */
    private fun getCountWine() {
        chartView.loading(true)
        wineRepository.searchWinesByStyleCount(power, vivacity, tannins, evolution).subscribe(object : Observer<Int> {
            override fun onComplete() {
            }

            override fun onSubscribe(d: Disposable) {
            }

            override fun onNext(t: Int) {
                setNbResultBtnResult(t)
                chartView.loading(false)

            }

            override fun onError(e: Throwable) {
                chartView.loading(false)
                setNbResultBtnResult(0)
                Log.d("Login", "Error : " + e.message)
            }

        })
    }

    /**
     * Resets fromSimilar to "0" and draws the chart after 100 ms, which also schedules the first
     * count about 600 ms after start.
     */
    fun start(context: Context) {
        SharedPrefUtils.saveString(context, "fromSimilar", "0")
        Handler().postDelayed({
            actualizeChart()
        }, 100)
    }

    /**
     * Stores the count for clickResult and picks the button text: 1 uses the solo key, above 1
     * formats the generic key with the count (12 gives format(generic, "12")), and 0 or less uses
     * the zero key.
     */
    fun setNbResultBtnResult(resultInt: Int) {
        nbResult = resultInt
        var result: String
        if (resultInt == 1)
            result = APTextManager.stringForKey( "search_style_btn_result_solo")
        else if(resultInt > 1) {
            var generic = APTextManager.stringForKey( "search_style_btn_result")
             result = String.format(generic, resultInt.toString())
        }
        else
            result = APTextManager.stringForKey( "search_style_btn_result_zero")

        chartView.setButtonResultText(result)
    }

    /**
     * Because 1 is handled first, the second branch only runs for counts above 1, and with 0
     * nothing happens. Both branches set fromSimilar to "1".
     */
    fun clickResult(context: Context) {
        if (nbResult == 1) {
            SharedPrefUtils.saveString(context, "fromSimilar", "1")
            getWineByStyle(power, vivacity, tannins, evolution, 1)
        } else if (nbResult >= 1) {
            SharedPrefUtils.saveString(context, "fromSimilar", "1")
            chartView.goToResultView(power, vivacity, tannins, evolution)
        }

    }
    /**
     * Fetches page 1 of matches with no exclusions and isBio false on the io scheduler, then opens
     * the first wine only if the page is non-empty.
     */
    private fun getWineByStyle(power: Int?, vivacity: Int?, tannin: Int?, evolution: Int?, page: Int) {
        wineRepository.searchWinesByStyle(power, vivacity, tannin, evolution, page, null, false).subscribeOn(Schedulers.io()).subscribe(object : Observer<WinePagingModel> {
            override fun onComplete() {
            }

            override fun onSubscribe(d: Disposable) {
            }

            override fun onNext(t: WinePagingModel) {
                if (t.wines.size > 0)
                    chartView.goToWineView(t.wines[0])
            }

            override fun onError(e: Throwable) {

                // Errors are told apart only by their message text; anything other than
                // ERROR_UNAUTORIZED is just logged.
                if (e.message == ApiManagerImpl.ERROR_UNAUTORIZED)
                    chartView.errorDisconnect()
                else {
                    Log.d("SEARCH", "Error : " + e.message)
                }
            }
        })
    }

}
