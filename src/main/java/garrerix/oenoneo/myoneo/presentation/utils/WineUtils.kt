/*
 * Builds a grid of feeling items, two per row, and appends it to a given LinearLayout. setFeelings
 * first marks as selected each feeling whose id appears in the selected list. It then groups the
 * feelings in pairs and passes each pair to getLayoutFeelings, which inflates and styles one row.
 * In edition mode each item toggles on click, with the listener told of each change. The
 * companion-wide selectedFeelingsCount caps selections at four across all rows and calls.
 */
package garrerix.oenoneo.myoneo.presentation.utils

import garrerix.oenoneo.myoneo.R
import garrerix.oenoneo.myoneo.presentation.features.wineSheet.users.FeelingsView
import garrerix.oenoneo.myoneo.presentation.model.FeelingModel

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

class WineUtils {
    companion object {

        /**
         * Counts the item views now selected, whether marked at build time or by clicks. It is
         * shared by every row built since the last reset and is checked against the limit of 4.
         */
        var selectedFeelingsCount = 0

        fun setFeelings(
            context: Context?, linear: LinearLayout, feelings: MutableList<FeelingModel>, edition: Boolean, showNb: Boolean,
            listener: FeelingsView?, selected : ArrayList<FeelingModel>?
        ) {
            // Reset because the count is companion-wide. Views built by an earlier call keep their
            // click listeners, so clicking them still changes this count.
            selectedFeelingsCount = 0
            // fill feelings, two per row
            val feelList: MutableList<FeelingModel> = ArrayList()
            (feelings.indices).forEach {
                // Sets the flag on the caller's own models, so it persists in their list. A
                // feeling whose id is not in selected keeps whatever flag it already had.
                selected?.let { selected->
                    selected.forEach { feeling ->
                        if (feelings[it].id == feeling.id) {
                            feelings[it].selected = true
                        }
                    }
                }
                feelList.add(feelings[it])
                // A row is flushed every two items and at the last index. For example, five
                // feelings give rows of 2, 2 and 1. An empty list adds no rows.
                if (feelList.size == 2 || it == feelings.size - 1) {
                    val linearFeelings = getLayoutFeelings(context, feelList, edition, showNb, listener)
                    linear.addView(linearFeelings)
                    // getLayoutFeelings copies what it needs from feelList before returning, so
                    // reusing the list does not alter the built row.
                    feelList.clear()
                }
            }
        }


        fun getLayoutFeelings(
            context: Context?, feelings: MutableList<FeelingModel>, edition:
            Boolean, showNb: Boolean, listener: FeelingsView?
        ): LinearLayout {
            val layoutFeelings = LinearLayout(context)
            val layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            layoutFeelings.layoutParams = layoutParams
            feelings.forEach { feeling ->

                val feelingView = View.inflate(context, R.layout.item_feelings, null)
                feelingView.findViewById<TextView>(R.id.item_feeling_title).text = feeling.name
                feelingView.findViewById<ImageView>(R.id.imageView).setImageUrl(feeling.imageRed)

                if (feeling.selected) {
                    // Pre-selected items count toward the limit, so at most 4 minus this count can
                    // be added by clicks.
                    selectedFeelingsCount++
                    feelingView.isSelected = true
                    feelingView.findViewById<TextView>(R.id.item_feeling_title).setBackgroundResource(R.drawable.background_feeling_selected)
                } else {
                    feelingView.isSelected = false
                    feelingView.findViewById<TextView>(R.id.item_feeling_title).setBackgroundResource(R.drawable.background_feeling_light_grey)
                }


                if (edition) {

                    feelingView.setOnClickListener {
                        // The toggle reads the view's isSelected, not feeling.selected. The model
                        // flag is never changed here; only the listener learns of the change.
                        if (feelingView.isSelected) {
                            selectedFeelingsCount--
                            feelingView.isSelected = false
                            feelingView.findViewById<TextView>(R.id.item_feeling_title).setBackgroundResource(R.drawable.background_feeling_light_grey)
                            listener?.unselectFeeling(feeling)
                        } else {
                            // at most 4 feelings can be selected
                            if (selectedFeelingsCount < 4) {
                                selectedFeelingsCount++
                                feelingView.isSelected = true
                                feelingView.findViewById<TextView>(R.id.item_feeling_title).setBackgroundResource(R.drawable.background_feeling_selected)
                                listener?.selectFeeling(feeling)

                            } else {
                                listener?.feelingsLimitReached()
                            }
                        }
                    }
                }
                if (showNb) {
                    feelingView.findViewById<TextView>(R.id.item_feeling_nbr).text = feeling.count.toString()
                    feelingView.findViewById<TextView>(R.id.item_feeling_nbr).visibility = View.VISIBLE
                } else {
                    feelingView.findViewById<TextView>(R.id.item_feeling_nbr).visibility = View.GONE

                }
                layoutFeelings.addView(feelingView)

                // The view was inflated without a parent, so addView gives it default LinearLayout
                // params, which makes this cast hold. Width 0 with weight 1 splits the row
                // equally.
                val layoutParams = feelingView.layoutParams as LinearLayout.LayoutParams
                layoutParams.weight = 1.0f
                layoutParams.width = 0
                feelingView.layoutParams = layoutParams
            }
            // pad a single-item row with an invisible placeholder so widths stay equal
            if (feelings.size == 1) {
                val placeholder = View.inflate(context, R.layout.item_feelings, null)
                // INVISIBLE still takes up layout space, unlike GONE, so a lone item keeps half
                // the row width.
                placeholder.visibility = View.INVISIBLE
                layoutFeelings.addView(placeholder)

                val layoutParams = placeholder.layoutParams as LinearLayout.LayoutParams
                layoutParams.weight = 1.0f
                layoutParams.width = 0
                placeholder.layoutParams = layoutParams
            }
            return layoutFeelings
        }
    }
}
