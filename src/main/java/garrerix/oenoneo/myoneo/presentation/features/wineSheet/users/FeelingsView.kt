/*
 * Callbacks a screen implements to mark one feeling selected or unselected and to report the
 * feelings limit.
 */
package garrerix.oenoneo.myoneo.presentation.features.wineSheet.users

import garrerix.oenoneo.myoneo.presentation.model.FeelingModel

interface FeelingsView {
    fun unselectFeeling(feeling: FeelingModel)
    fun selectFeeling(feeling: FeelingModel)
    fun feelingsLimitReached()
}
