/*
 * Contract a chart screen implements so its logic can fill the chart, set the text and progress of
 * four measures (power, vivacity, tannins, evolution), show loading or a disconnection error, and
 * open a result or wine screen.
 */
package garrerix.oenoneo.myoneo.presentation.features.chart

import garrerix.oenoneo.myoneo.presentation.model.WineModel

interface ChartView {

    /**
     * The three measures are nullable and come with three separate Boolean flags, so nothing here
     * ties a flag to whether its value is null.
     */
    fun setChart(puissance: Int?, vivacity: Int?, tannin: Int?, hasPower: Boolean, hasVivacity: Boolean, hasTanin: Boolean)

    fun goToResultView(power: Int?, vivacity: Int?, tannins: Int?, evolution: Int?)

    fun goToWineView(wine: WineModel)

    fun setPowerValue(value: String)

    fun setVivacityValue(value: String)

    fun setTanninsValue(value: String)

    fun setEvolutionValue(value: String)

    fun enableProgressPower(isEnable: Boolean)

    fun enableProgressVivacity(isEnable: Boolean)

    fun enableProgressTannins(isEnable: Boolean)

    fun enableProgressEvolution(isEnable: Boolean)

    fun setProgressPower(value: Int)

    fun setProgressVivacity(value: Int)

    fun setProgressTannins(value: Int)

    fun setEvolutionSeekbarValue(value: Int)

    fun setProgressEvolution(value: Int)

    fun loading(loading: Boolean)

    fun errorDisconnect()

    fun setButtonResultText(string: String)
}
