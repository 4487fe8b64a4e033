package garrerix.oenoneo.myoneo.presentation.features.friends.searchFriends

import garrerix.oenoneo.myoneo.R
import garrerix.oenoneo.myoneo.presentation.model.UserModel
import garrerix.oenoneo.myoneo.presentation.utils.setImageRounded

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.milerix.manager.text.APTextManager

/**
 * Rows of the user search. The relation the server gives in UserModel.status picks the row's
 * action: STATUS_NONE (or none given) offers a friend request, STATUS_REQUEST_SENT shows the
 * waiting mark, STATUS_INVITATION_RECEIVED offers accept and refuse of user.invitationId, and
 * STATUS_FRIEND opens the friend's card on a tap.
 */
class FriendsSearchRecyclerAdapter(items: List<UserModel>, val view: FriendsSerchView) : RecyclerView.Adapter<FriendsSearchRecyclerAdapter.ViewHolder>() {

    companion object {
        const val STATUS_NONE = 0
        const val STATUS_REQUEST_SENT = 1
        const val STATUS_INVITATION_RECEIVED = 2
        const val STATUS_FRIEND = 3
    }

    // A copy, so that later pages can be appended whatever list the caller passed.
    private val items: MutableList<UserModel> = items.toMutableList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
            ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_friends_search, parent, false), view)

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(items[position])
    }

    /**
     * Appends without notifying; the caller notifies the inserted range.
     */
    fun addDatas(users: List<UserModel>) {
        items.addAll(users)
    }

    fun setDataAtPosition(user: UserModel, position: Int) {
        items[position] = user
        notifyItemChanged(position)
    }

    class ViewHolder(itemView: View, val view: FriendsSerchView) : RecyclerView.ViewHolder(itemView) {

        fun bind(user: UserModel) {
            val image = itemView.findViewById<ImageView>(R.id.item_friends_search_image)
            if (!user.picture.isNullOrEmpty()) image.setImageRounded(user.picture!!) else image.setImageResource(R.drawable.profile_placeholder)
            itemView.findViewById<TextView>(R.id.item_friends_search_name).text = user.pseudo
            itemView.findViewById<TextView>(R.id.item_friends_search_description).text = getStringMarksTast(user)

            val add = itemView.findViewById<ImageView>(R.id.item_friends_search_add)
            val accept = itemView.findViewById<ImageView>(R.id.item_friends_search_accept)
            val refuse = itemView.findViewById<ImageView>(R.id.item_friends_search_refuse)
            val waiting = itemView.findViewById<ImageView>(R.id.item_friends_search_waiting)
            val status = user.status ?: STATUS_NONE
            val invitationId = user.invitationId

            add.visibility = if (status == STATUS_NONE) View.VISIBLE else View.GONE
            waiting.visibility = if (status == STATUS_REQUEST_SENT) View.VISIBLE else View.GONE
            val invited = status == STATUS_INVITATION_RECEIVED && invitationId != null
            accept.visibility = if (invited) View.VISIBLE else View.GONE
            refuse.visibility = if (invited) View.VISIBLE else View.GONE

            add.setOnClickListener { view.clickFriendButton(user.id, true) }
            accept.setOnClickListener { if (invitationId != null) view.clickAccepteButton(invitationId, user.id, adapterPosition) }
            refuse.setOnClickListener { if (invitationId != null) view.clickRefuseButton(invitationId) }
            // Only a friend has a card (it shows the friendship's date).
            itemView.setOnClickListener { if (status == STATUS_FRIEND) view.openDetailView(user) }
        }

        private fun getStringMarksTast(user: UserModel): String {
            var text = ""
            user.marks?.let { text += "$it ${APTextManager.stringForKey(if (it > 1) "profil_marks" else "profil_mark")} " }
            user.wineTested?.let { text += "$it ${APTextManager.stringForKey(if (it > 1) "profil_wines_tasted" else "profil_wine_tasted")}" }
            return text
        }
    }
}
