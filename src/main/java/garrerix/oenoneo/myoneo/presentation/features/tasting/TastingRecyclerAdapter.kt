/*
 * Binds a list of WineModel tastings to a RecyclerView, with one row layout filled in by
 * SavorHolder. The adapter owns the backing list and changes it only through its own methods, each
 * followed by the matching RecyclerView notify call so row animations line up with the data. Row
 * actions (share, accept, refuse, click) are passed to TastingView together with the holder's
 * current adapter position. The canEdit flag set at construction decides whether each row shows
 * sharing controls or is read-only. Removing a row that another user shared goes to the view as a
 * refusal instead of being deleted here.
 */
package garrerix.oenoneo.myoneo.presentation.features.tasting

import garrerix.oenoneo.myoneo.R
import garrerix.oenoneo.myoneo.presentation.model.WineModel
import garrerix.oenoneo.myoneo.presentation.utils.getTastedTimeString
import garrerix.oenoneo.myoneo.presentation.utils.setAPText
import garrerix.oenoneo.myoneo.presentation.utils.setImageRounded
import garrerix.oenoneo.myoneo.presentation.utils.setImageUrl
import garrerix.oenoneo.myoneo.presentation.utils.setImageUrlCenterInside

import android.support.constraint.Group
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide

/**
 * The list passed in is kept by reference, so addAll and removeAt in this class change the
 * caller's list object too.
 */
class TastingRecyclerAdapter(private var items : MutableList<WineModel>, val view: TastingView, val canEdit: Boolean) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Swaps in the given list without copying it and redraws everything, because no range of
     * changes is known.
     */
    fun setWines(wines: MutableList<WineModel>) {
        items = wines
        notifyDataSetChanged()
    }

    /**
     * The old size is read before addAll so the insert range starts right after the existing rows:
     * with 10 items and 5 new ones the call is notifyItemRangeInserted(10, 5).
     */
    fun addWines(newItems: MutableList<WineModel>) {
        val position = this.items.size
        val count = newItems.size
        this.items.addAll(newItems)
        notifyItemRangeInserted(position, count)
    }

    /**
     * Every row uses the same layout and holder type, and each holder gets the same TastingView
     * and canEdit flag.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_savor, parent, false)
        return SavorHolder(v,view, canEdit)
    }

    override fun getItemCount(): Int {
        return this.items.size
    }

    /**
     * The cast holds because onCreateViewHolder only ever returns SavorHolder.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as SavorHolder).bindSavor(this.items[position],position)
    }

    /**
     * For the user's own wine (no sharer), the view is told first while the item is still in the
     * list, and only then is it removed and the removal notified. For a shared wine the list is
     * left unchanged here, and only refuseShare is called with the position and sharingId.
     */
    fun removeAt(adapterPosition: Int) {
        if(items[adapterPosition].sharer == null) {
            view.removeItem(this.items[adapterPosition],adapterPosition)
            this.items.removeAt(adapterPosition)
            notifyItemRemoved(adapterPosition)
        }
        else {
            view.refuseShare(adapterPosition,this.items[adapterPosition].sharingId)
        }

    }
    /**
     * Removes the row without telling the view; an index outside the list throws.
     */
    fun removeAtShare(adapterPosition: Int) {
        this.items.removeAt(adapterPosition)
        notifyItemRemoved(adapterPosition)
    }
    /**
     * Removing and then inserting at the same index keeps the size and order unchanged, so a
     * single notifyItemChanged rebinds just that row.
     */
    fun replaceAt(adapterPosition: Int, wine: WineModel) {
        this.items.removeAt(adapterPosition)
        this.items.add(adapterPosition,wine)
        notifyItemChanged(adapterPosition)
    }

    /**
     * The position must be between 0 and the current size, inclusive, or add throws.
     */
    fun addItem(wineModel: WineModel,position: Int) {
        this.items.add(position,wineModel)
        notifyItemInserted(position)
    }

    /**
     * Does nothing when either argument is null; otherwise it overwrites the entry in place and
     * rebinds that row.
     */
    fun upateWine(wine: WineModel?, position: Int?) {
        if (position != null && wine != null) {
            this.items[position] = wine
            notifyItemChanged(position)
        }
    }

    /**
     * Rows are recycled, so each branch in bindSavor sets the visibility of every sharing control
     * again instead of relying on the layout defaults.
     */
    class SavorHolder(v: View, val view: TastingView, val canEdit: Boolean) : RecyclerView.ViewHolder(v) {

        fun bindSavor (item : WineModel, position: Int) {
            if(canEdit) {

                // A wine with a sharer is shown as a pending share: accept and ignore buttons plus
                // the sharer's name and picture, with the share button and incomplete marker
                // hidden.
                if(item.sharer != null) {
                    itemView.findViewById<ImageView>(R.id.item_savor_incomplete).visibility = View.GONE
                    itemView.findViewById<ImageView>(R.id.item_savor_share).visibility = View.VISIBLE
                    itemView.findViewById<Button>(R.id.item_savor_action_accept_share).visibility = View.VISIBLE
                    itemView.findViewById<Button>(R.id.item_savor_action_accept_share).setAPText("savor_accepte_share")
                    itemView.findViewById<Button>(R.id.item_savor_action_refuse_share).visibility = View.VISIBLE
                    itemView.findViewById<Button>(R.id.item_savor_action_refuse_share).setAPText("savor_ignore_share")
                    itemView.findViewById<Button>(R.id.item_savor_action_share).visibility = View.GONE
                    // The listeners read adapterPosition when the click happens, not the position
                    // at bind time, so they still point at the right row after inserts or removals
                    // above it.
                    itemView.findViewById<Button>(R.id.item_savor_action_accept_share).setOnClickListener { view.acceptShare(adapterPosition, item.sharingId) }
                    itemView.findViewById<Button>(R.id.item_savor_action_refuse_share).setOnClickListener { view.refuseShare(adapterPosition, item.sharingId) }
                    itemView.findViewById<Group>(R.id.item_savor_share_user).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(R.id.item_savor_share_user_name).text = item.sharer?.pseudo
                    itemView.findViewById<TextView>(R.id.item_savor_share_user_text).setAPText("share_user_message")
                    // let runs even when sharer or picture is null, so the else branch puts the
                    // placeholder in place of any picture left from a recycled row.
                    item.sharer?.picture.let {
                        if(it != null) {
                            itemView.findViewById<ImageView>(R.id.item_savor_share_user_picture).setImageRounded(it)
                        } else {
                            itemView.findViewById<ImageView>(R.id.item_savor_share_user_picture).setImageResource(R.drawable.profile_placeholder)
                        }
                    }
                } else {
                    itemView.findViewById<ImageView>(R.id.item_savor_share).visibility = View.GONE

                    itemView.findViewById<Button>(R.id.item_savor_action_accept_share).visibility = View.GONE
                    itemView.findViewById<Button>(R.id.item_savor_action_refuse_share).visibility = View.GONE
                    itemView.findViewById<Button>(R.id.item_savor_action_share).visibility = View.VISIBLE
                    itemView.findViewById<Button>(R.id.item_savor_action_share).setAPText("savor_share")
                    itemView.findViewById<Button>(R.id.item_savor_action_share).setOnClickListener { view.shareSavor(item.id) }
                    // A myRating of -1 marks an unrated tasting, which shows the incomplete icon.
                    itemView.findViewById<ImageView>(R.id.item_savor_incomplete).visibility = if (item.myRating == -1) (View.VISIBLE) else (View.GONE)
                    itemView.findViewById<Group>(R.id.item_savor_share_user).visibility = View.GONE
                }
            } else {
                // In read-only mode every sharing control and the incomplete marker are hidden,
                // whatever the item holds.
                itemView.findViewById<ImageView>(R.id.item_savor_share).visibility = View.GONE
                itemView.findViewById<Button>(R.id.item_savor_action_share).visibility = View.GONE
                itemView.findViewById<Button>(R.id.item_savor_action_accept_share).visibility = View.GONE
                itemView.findViewById<Button>(R.id.item_savor_action_refuse_share).visibility = View.GONE
                itemView.findViewById<ImageView>(R.id.item_savor_incomplete).visibility = View.GONE
                itemView.findViewById<Group>(R.id.item_savor_share_user).visibility = View.GONE

            }
            // The placeholder in the else branch replaces any picture left from a recycled row.
            item.picture.let {
                if(it != null) {
                    itemView.findViewById<ImageView>(R.id.item_savor_picture).setImageRounded(it)
                } else {
                    itemView.findViewById<ImageView>(R.id.item_savor_picture).setImageResource(R.drawable.placeholder_list)
                }
            }
            item.domaine.let {
                if(it != null) {
                    itemView.findViewById<TextView>(R.id.item_savor_domaine).text = it
                }
            }
            // Builds the appellation line from designation, batch and vintage in that order,
            // joined by ", ". For example, designation "X", no batch and vintage 2015 gives "X" +
            // ", " + " 2015" = "X,  2015". Vintage alone gives " 2015".
            var appellation : String = ""
            item.designation.let {
                if(it != null) {
                    appellation += it
                }
            }
            item.batch.let {
                if(it != null) {
                     appellation = appellation.plus(if (appellation.isNotEmpty()) (", ${it}") else it)
                }
            }
            // A vintage of -1 or 0 is treated as absent and leaves the line unchanged.
            if (item.vintage != -1 && item.vintage != 0) {
                if (appellation.isNotEmpty()) {
                    appellation += ", "
                }
                appellation += " ${item.vintage}"
            }
            // The text is always set, so an empty string clears the line left from a recycled row.
            itemView.findViewById<TextView>(R.id.item_savor_appelation).text = appellation
            item.dateDegustation.let {
                if(it != null) {
                    // The tasted-date text is set through the getTastedTimeString extension on the
                    // TextView, and only when a date is present.
                    itemView.findViewById<TextView>(R.id.item_savor_tasted).getTastedTimeString(it)
                }
            }
            // An unrated tasting (myRating -1) shows "-" in place of a number.
            itemView.findViewById<TextView>(R.id.item_savor_marks).text = if (item.myRating == -1) ("-") else ("${item.myRating}")
            itemView.findViewById<TextView>(R.id.item_savor_marks_text).setAPText("note")
            item.smallChart.let {
                if(it != null) {
                    itemView.findViewById<ImageView>(R.id.item_savor_graph).setImageUrlCenterInside(it)
                } else {
                    // A recycled row would keep the previous wine's chart.
                    Glide.with(itemView).clear(itemView.findViewById<ImageView>(R.id.item_savor_graph))
                }
            }

            // Shows up to four feeling icons, hiding the unused slots
            for (i in 0..3) {
                // Slot i shows myFeelings[i].imageWhite when the list has more than i entries.
                // INVISIBLE keeps the slot's space so the icons don't shift. With 2 feelings,
                // slots 0 and 1 are visible and slots 2 and 3 are invisible. Feelings past the
                // fourth are not shown.
                when (i) {
                    0 -> {
                        if (!item.myFeelings.isEmpty()) {
                            itemView.findViewById<ImageView>(R.id.item_savor_first_flavor).setImageUrl(item.myFeelings[0].imageWhite)
                            itemView.findViewById<ImageView>(R.id.item_savor_first_flavor).visibility = View.VISIBLE
                        } else {
                            itemView.findViewById<ImageView>(R.id.item_savor_first_flavor).visibility = View.INVISIBLE
                        }
                    }
                    1 -> {
                        if (item.myFeelings.size >= 2) {
                            itemView.findViewById<ImageView>(R.id.item_savor_second_flavor).setImageUrl(item.myFeelings[1].imageWhite)
                            itemView.findViewById<ImageView>(R.id.item_savor_second_flavor).visibility = View.VISIBLE
                        } else {
                            itemView.findViewById<ImageView>(R.id.item_savor_second_flavor).visibility = View.INVISIBLE
                        }
                    }
                    2 -> {
                        if (item.myFeelings.size >= 3) {
                            itemView.findViewById<ImageView>(R.id.item_savor_third_flavor).setImageUrl(item.myFeelings[2].imageWhite)
                            itemView.findViewById<ImageView>(R.id.item_savor_third_flavor).visibility = View.VISIBLE
                        } else {
                            itemView.findViewById<ImageView>(R.id.item_savor_third_flavor).visibility = View.INVISIBLE
                        }
                    }
                    3 -> {
                        if (item.myFeelings.size >= 4) {
                            itemView.findViewById<ImageView>(R.id.item_savor_fourth_flavor).setImageUrl(item.myFeelings[3].imageWhite)
                            itemView.findViewById<ImageView>(R.id.item_savor_fourth_flavor).visibility = View.VISIBLE
                        } else {
                            itemView.findViewById<ImageView>(R.id.item_savor_fourth_flavor).visibility = View.INVISIBLE
                        }
                    }
                }
            }
            // Tapping opens the wine only when it has no sharer. On a pending share the listener
            // is still set but does nothing, so only the accept and ignore buttons act.
            itemView.setOnClickListener {if(item.sharer == null) view.onClickWine(item, adapterPosition) }

        }
    }

}
