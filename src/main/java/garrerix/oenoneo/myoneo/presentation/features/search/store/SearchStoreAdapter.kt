/*
 * Lists stores, each row toggling a checkbox on tap. Check flags live in listStateCheck,
 * index-parallel to items, so a rebound row shows its own store's state. getIdsSelected maps true
 * flags back to store ids. After each tap, the adapter tells the view whether any store is
 * checked.
 */
package garrerix.oenoneo.myoneo.presentation.features.search.store

import garrerix.oenoneo.myoneo.R
import garrerix.oenoneo.myoneo.presentation.model.StoreModel
import garrerix.oenoneo.myoneo.presentation.utils.setImageUrl

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import kotlinx.android.synthetic.main.item_search_store.view.*

class SearchStoreAdapter(private val items : List<StoreModel>, private val view : SearchStoreView) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    // Same size and order as items, all false at the start; nothing resizes it later.
    var listStateCheck = mutableListOf<Boolean>()

    init {
        for (i in 0 until items.size) {
            listStateCheck.add(false)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_search_store, parent, false)
        return ViewHolderItem(view)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        if (holder is ViewHolderItem) {
            holder.bind(items[position])
            // a recycled row shows its own store's state
            holder.itemView.item_search_store_checkbox.isChecked = listStateCheck[position]
            // The listener captures the position at bind time and is replaced each time the row is
            // rebound.
            holder.setClickItem(  View.OnClickListener {
                holder.itemView.item_search_store_checkbox.isChecked = !holder.itemView.item_search_store_checkbox.isChecked
                listStateCheck[position] = holder.itemView.item_search_store_checkbox.isChecked
                // The button shows while any flag is true; for example, unchecking the only
                // checked store hides it.
                view.activateButton(listStateCheck.contains(true))
            })
        }
    }

    // Ids come in list order; for example, flags [true, false, true] give the ids of items 0 and
    // 2. The list is empty when nothing is checked.
    fun getIdsSelected(): List<Int> {
        val listId : MutableList<Int> = mutableListOf()
        for (i in listStateCheck.indices) {
            if (listStateCheck[i])
                listId.add(items[i].id)
        }
        return listId
    }

    class ViewHolderItem(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(store: StoreModel) {

            itemView.item_search_store_name.text = store.title
            itemView.item_search_store_picure.setImageUrl(store.logoUrl)

        }

        fun setClickItem(clickListner: View.OnClickListener) {
            itemView.setOnClickListener(clickListner)
        }
    }
}
