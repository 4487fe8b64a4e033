/*
 * Shows the friends screen. Each onResume builds a FriendsPresenter. Lists it delivers through
 * addFriendsList become a fresh recycler adapter, which gets this fragment for opening cards and
 * accepting or refusing invitations. The presenter also sets loader, empty-state and list
 * visibility through FriendsView. A pending-invitation banner comes from MainActivity's
 * notificationsModel on resume or from an AddFriendEvent on EventBus. The fragment listens for
 * that event only between onStart and onStop.
 */
package garrerix.oenoneo.myoneo.presentation.features.friends

import garrerix.oenoneo.myoneo.MyOenoApplication
import garrerix.oenoneo.myoneo.R
import garrerix.oenoneo.myoneo.presentation.base.BaseFragment
import garrerix.oenoneo.myoneo.presentation.features.friends.card.FriendsCardActivity
import garrerix.oenoneo.myoneo.presentation.features.friends.searchFriends.FriendsSearchActivity
import garrerix.oenoneo.myoneo.presentation.features.main.MainActivity
import garrerix.oenoneo.myoneo.presentation.model.AddFriendEvent
import garrerix.oenoneo.myoneo.presentation.model.UserModel
import garrerix.oenoneo.myoneo.presentation.utils.setAPText

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.milerix.manager.stats.APStatsManager
import com.milerix.manager.text.APTextManager

import kotlinx.android.synthetic.main.fragment_friends.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class FriendsFragment : BaseFragment(), FriendsView {




    /**
     * The message is applied only when showing; hiding leaves the previous text in place.
     */
    override fun setNotifVisibility(isVisible: Boolean, message: String) {
        layout_notif.visibility = if(isVisible)View.VISIBLE else View.GONE
        if (isVisible)
            text_charles_notif.text = message
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        view = inflater.inflate(R.layout.fragment_friends, container, false)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Logged each time the view is created, including on return from the back stack.
        APStatsManager.registerEventInMileRix("view_friends")
        initAPText()
        initListner()
    }

    /**
     * Null until the first list arrives, so removals before then do nothing.
     */
    var mAdapter: FriendsRecyclerAdapter? = null
    private lateinit var mLayoutManager: LinearLayoutManager


    /**
     * Replaced by a new instance on every onResume.
     */
    lateinit var mPresenter: FriendsPresenter

    override fun onResume() {
        super.onResume()
        // A new presenter is built on each resume; the previous one is dropped without being
        // called.
        initInjection()
        if(activity is MainActivity){
            with(activity as MainActivity) {
                this.notificationsModel?.let {
                    // Shown only when hasFriendsInvit is true; passing false hides the banner.
                    setNotifVisibility(it.hasFriendsInvit, APTextManager.stringForKey("charles_notif_friends"))
                    // The pending invitation notice is only shown once
                    it.hasFriendsInvit = false
                }

            }
        }
    }

    private fun initListner() {
        friends_btn_add.setOnClickListener {
            startActivity(Intent(context, FriendsSearchActivity::class.java))
        }

    }

    private fun initInjection() {
        val friendsRepository = (activity?.application as MyOenoApplication).friendsRepository
       mPresenter= FriendsPresenter(this, friendsRepository)
    }



    override fun setVisibilityLoader(isVisible: Boolean) {
        friends_progress.visibility = if(isVisible)View.VISIBLE else View.GONE
    }

    override fun setVisibiityNoData(isVisible: Boolean) {
        friends_no_items.visibility = if(isVisible)View.VISIBLE else View.GONE
    }

    override fun setVisibilityRecycler(isVisible: Boolean) {
        friends_recycler.visibility = if(isVisible)View.VISIBLE else View.GONE
    }

    override fun addFriendsList(friends: List<Any>) {
        // Each call builds a new adapter and layout manager, so the whole list is rebuilt rather
        // than updated.
        intiRecycler(friends as MutableList<Any>)
    }

    private fun intiRecycler(friends: MutableList<Any>) {
        mAdapter = FriendsRecyclerAdapter(friends, this)
        mLayoutManager = LinearLayoutManager(context)
        friends_recycler.layoutManager = mLayoutManager
        // Declares that adapter changes do not alter the RecyclerView's own size, letting it skip
        // relayout of itself.
        friends_recycler.setHasFixedSize(true)
        friends_recycler.adapter = mAdapter

    }

    override fun openFriendsCard(user: UserModel) {
        val intent = Intent(activity, FriendsCardActivity::class.java)
        // Sent under the key "user"; putExtra requires UserModel to be Parcelable or Serializable.
        intent.putExtra("user", user)
        startActivity(intent)
    }

    override fun acceptFriend(idInvitation: Int?) {
        // A null invitation id is ignored; the presenter only ever receives non-null ids.
        idInvitation?.let {mPresenter.acceptFriend(it)}
    }

    override fun refuseFriend(idInvitation: Int?) {
        idInvitation?.let {mPresenter.refuseFriend(it)}
    }

    override fun removeFriendFromList(idInvitation: Int) {
        // Does nothing before the first list has created mAdapter.
        mAdapter?.removeFriends(idInvitation)
    }

    override fun initAPText() {
        friends_empty_description.setAPText("friends_add_friend_text")
        friends_btn_add.setAPText("friends_add_friends")
    }

    /**
     * Intentionally empty: this fragment has no back handling of its own.
     */
    override fun onBack() {
    }

    /**
     * ThreadMode.MAIN delivers on the main thread whatever thread posts, so view updates here are
     * allowed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveFriendRequest(event: AddFriendEvent) {
        setNotifVisibility(true, APTextManager.stringForKey("charles_notif_friends"))
        // Calls mPresenter.start(), which relies on initInjection having already run in onResume.
        mPresenter.start()
    }

    override fun onStart() {
        super.onStart()
        // Registration is paired with the unregister in onStop, since EventBus rejects registering
        // the same subscriber twice.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

}
