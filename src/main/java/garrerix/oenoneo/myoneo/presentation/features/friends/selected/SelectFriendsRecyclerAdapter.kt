/*
 * Binds one checkable row per friend and tracks which rows are ticked in listStateCheck, a list
 * kept index-for-index with items. A row click flips the checkbox, records the new state and tells
 * the view whether any row is still ticked, which shows or hides the share button. getIdsSelected
 * then maps the ticked indices back to user ids.
 */
package garrerix.oenoneo.myoneo.presentation.features.friends.selected

import garrerix.oenoneo.myoneo.R
import garrerix.oenoneo.myoneo.presentation.model.UserModel
import garrerix.oenoneo.myoneo.presentation.utils.setImageRounded

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox

import com.milerix.manager.text.APTextManager

import kotlinx.android.synthetic.main.item_friends_select.view.*

class SelectFriendsRecyclerAdapter(private val items: List<UserModel>, private val view: SelectFriendsView) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    // Filled with one false per item in init, so its size matches items and lookups by position
    // stay in range.
    var listStateCheck: MutableList<Boolean> = ArrayList<Boolean>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            ViewHolderItem(LayoutInflater.from(parent.context).inflate(R.layout.item_friends_select, parent, false))

    override fun getItemCount(): Int {
        return items.size
    }

    init {
        for (i in items.indices) {
            listStateCheck.add(false)
        }

    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ViewHolderItem) {
            val itemData = items[position]
            holder.bind(itemData)
            // Recycled views keep the previous row's check state
            holder.itemView.findViewById<CheckBox>(R.id.item_friends_select_check).isChecked = listStateCheck[position]
            holder.setClickItem(View.OnClickListener {
                holder.itemView.findViewById<CheckBox>(R.id.item_friends_select_check).isChecked = !holder.itemView.findViewById<CheckBox>(R.id.item_friends_select_check).isChecked
                listStateCheck[position] = holder.itemView.findViewById<CheckBox>(R.id.item_friends_select_check).isChecked
                // Any remaining tick keeps the share button visible; clearing the last one hides
                // it.
                view.activateButton(listStateCheck.contains(true))

            })
        }
    }

    // Ids come back in list order, so ticks at rows 0 and 2 of three yield the first and third
    // users' ids, and no ticks yield an empty list.
    fun getIdsSelected(): List<Int> {
        val listIdsSelected: MutableList<Int> = ArrayList()
        for ((index, isSelected) in listStateCheck.withIndex()) {
            if (isSelected) {
                listIdsSelected.add(items[index].id)
            }

        }
        return listIdsSelected
    }

    class ViewHolderItem(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(user: UserModel) {
            itemView.item_friends_select_name.text = user.pseudo
            if (user.picture != null) {
                itemView.item_friends_select_image.setImageRounded( user.picture!!)
            } else {
                itemView.item_friends_select_image.setImageResource(R.drawable.profile_placeholder)
            }
            itemView.item_friends_select_description.text = getStringMarksTast(user)
        }

        fun setClickItem(clickListner: View.OnClickListener) {
            itemView.setOnClickListener(clickListner)
        }

        /**
         * Builds text such as marks 3 and wineTested 1 giving "3 <profil_marks text> 1
         * <profil_wine_tasted text>". Plural keys apply only above 1, so 0 uses the singular; a
         * null count is left out, and both null give an empty string.
         */
        private fun getStringMarksTast(user: UserModel): String {
            var description = ""
            user.marks?.let {
                description +=  "$it " + APTextManager.stringForKey(if(it > 1) "profil_marks" else "profil_mark") + " "
            }
            user.wineTested?.let {
                description +=  "$it ".plus(APTextManager.stringForKey(if(it > 1) "profil_wines_tasted" else "profil_wine_tasted"))
            }
            return description
        }
    }
}
