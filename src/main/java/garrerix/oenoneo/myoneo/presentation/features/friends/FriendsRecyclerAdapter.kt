/*
 * Displays a mixed list of friend rows and section headers, choosing the layout by the class of
 * each item. getItemViewType maps UserModel to the user type and HeaderFriends to the header type;
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder casts holder and item the
 * same way, so the three must agree. User rows forward accept, refuse and card clicks to
 * FriendsView, and the presenter later asks the view to drop a row by invitation id.
 */
package garrerix.oenoneo.myoneo.presentation.features.friends

import garrerix.oenoneo.myoneo.R
import garrerix.oenoneo.myoneo.presentation.model.HeaderFriends
import garrerix.oenoneo.myoneo.presentation.model.UserModel
import garrerix.oenoneo.myoneo.presentation.utils.setImageRounded
import garrerix.oenoneo.myoneo.presentation.utils.setAPText

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.milerix.manager.text.APTextManager

/**
 * Adapter to handle the friends list, with header rows between friend types
 */
class FriendsRecyclerAdapter(private val items: MutableList<Any>,
                             val view : FriendsView) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var TYPE_USER = 0
    private val TYPE_HEADER = 1

    /**
     * Any view type other than the header type gets the user row layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        when(viewType){
            TYPE_HEADER -> {
                val v: View = LayoutInflater.from(parent.context).inflate(R.layout.header_friends, parent, false)
                return ViewHolderHeader(v)
            }
            TYPE_USER -> {
                val v: View = LayoutInflater.from(parent.context).inflate(R.layout.item_friends, parent, false)
                return ViewHolder(v, view)
            }
            else -> {
                val v = LayoutInflater.from(parent.context).inflate(R.layout.item_friends, parent, false)
                return ViewHolder(v, view)
            }
        }
    }

    override fun getItemCount() = items.size


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when(getItemViewType(position)){
            TYPE_USER -> (holder as ViewHolder).bind(items[position] as UserModel)
            TYPE_HEADER -> (holder as ViewHolderHeader).bind(items[position] as HeaderFriends)
        }
    }

    /**
     * Appends to the end of items without a notify call and adds no headers.
     */
    fun addDatas(friends: MutableList<UserModel>) {
        items.addAll(friends)
    }

    /**
     * Removes only the first user row with a matching invitation id; for example, items Header,
     * A(id 5), B(id 7) with id 7 removes index 2. Returning at once ends the loop right after the
     * list shrinks, and the header stays even if its section becomes empty.
     */
    fun removeFriends(idInvitation: Int) {
        items.forEachIndexed { index, item ->
            if (item is UserModel) {
                if (item.invitationId != null && item.invitationId == idInvitation) {
                    items.removeAt(index)
                    notifyItemRemoved(index)
                    return
                }
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        if(items[position] is UserModel)
            return TYPE_USER
        if(items[position] is HeaderFriends)
            return TYPE_HEADER
        return super.getItemViewType(position)

    }

    /**
     * Holder binding a single friend row
     */
    class ViewHolder(itemView: View, val view: FriendsView) : RecyclerView.ViewHolder(itemView) {

        /**
         * Holders are recycled, so every state a previous row may have set (image, listeners,
         * button visibility) is reset here before the type-specific branch.
         */
        fun bind(user: UserModel) {

            // A null picture shows the placeholder instead.
            user.picture?.let { itemView.findViewById<ImageView>(R.id.item_friends_image).setImageRounded(it) }
                    ?: itemView.findViewById<ImageView>(R.id.item_friends_image).setImageResource(R.drawable.profile_placeholder)
            itemView.findViewById<TextView>(R.id.item_friends_name).text = user.pseudo
            itemView.findViewById<TextView>(R.id.item_friends_description).text = getStringMarksTast(user)

            // Clicks on rows of any other type do nothing.
            itemView.setOnClickListener {
                if(user.type == "validated") {
                    view.openFriendsCard(user)
                }
            }

            // All three indicators start hidden; the when below shows only what the row's type
            // needs, and any other type keeps them all hidden.
            itemView.findViewById<ImageView>(R.id.item_friend_button_accept).visibility = View.GONE
            itemView.findViewById<ImageView>(R.id.item_friend_button_refuse).visibility = View.GONE
            itemView.findViewById<ImageView>(R.id.item_friend_waiting).visibility = View.GONE

            // The invitation id may be null here, and FriendsView accepts Int?.
            itemView.findViewById<ImageView>(R.id.item_friend_button_accept).setOnClickListener {
                view.acceptFriend(user.invitationId)
            }

            itemView.findViewById<ImageView>(R.id.item_friend_button_refuse).setOnClickListener {
                view.refuseFriend(user.invitationId)
            }

            when(user.type) {
                "invitations" -> {
                    itemView.findViewById<ImageView>(R.id.item_friend_button_accept).visibility = View.VISIBLE
                    itemView.findViewById<ImageView>(R.id.item_friend_button_refuse).visibility = View.VISIBLE
                }

                "pending" -> {
                    itemView.findViewById<ImageView>(R.id.item_friend_waiting).visibility = View.VISIBLE
                    itemView.findViewById<ImageView>(R.id.item_friend_button_accept).visibility = View.GONE
                    itemView.findViewById<ImageView>(R.id.item_friend_button_refuse).visibility = View.GONE
                }

                "validated" -> {
                    itemView.findViewById<ImageView>(R.id.item_friend_button_accept).visibility = View.GONE
                    itemView.findViewById<ImageView>(R.id.item_friend_button_refuse).visibility = View.GONE
                    itemView.findViewById<ImageView>(R.id.item_friend_waiting).visibility = View.GONE
                }
            }
        }

        /**
         * Joins the optional counts; for example, marks 3 and wineTested 1 give "3 " + the text
         * for key profil_marks + " 1 " + the text for key profil_wine_tasted. Singular keys apply
         * at 1 or less, and with both counts null the result is empty.
         */
        private fun getStringMarksTast(user: UserModel): String {
            var text = ""

            user.marks?.let { text += "$it ${APTextManager.stringForKey(if(it > 1) "profil_marks" else "profil_mark")} " }
            user.wineTested?.let { text += "$it ${APTextManager.stringForKey(if(it > 1) "profil_wines_tasted" else "profil_wine_tasted")}" }

            return text
        }
    }

    class ViewHolderHeader(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Header rows only show the section title taken from the model.
         */
        fun bind(model: HeaderFriends) {
            itemView.findViewById<TextView>(R.id.title).setAPText(model.title)
        }
    }
}
