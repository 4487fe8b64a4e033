/*
 * Runs a friend search screen: the user types a name, matching users load into a paged list, and
 * rows can send, accept or refuse friend requests. Each text change restarts a timer, and the
 * search starts only after 2000 ms without typing; scrolling to the end of the list asks for more
 * results. The presenter answers through the view methods here: setDataToLayout replaces the list
 * and addDataToLayout appends to it. The shared loading flag is set before each searchUser call
 * and cleared when data arrives, so scroll events do not stack requests while one is in flight.
 */
package garrerix.oenoneo.myoneo.presentation.features.friends.searchFriends

import garrerix.oenoneo.myoneo.MyOenoApplication
import garrerix.oenoneo.myoneo.R
import garrerix.oenoneo.myoneo.presentation.base.BaseActivity
import garrerix.oenoneo.myoneo.presentation.features.friends.card.FriendsCardActivity
import garrerix.oenoneo.myoneo.presentation.model.UserModel
import garrerix.oenoneo.myoneo.presentation.utils.hideKeyboard
import garrerix.oenoneo.myoneo.presentation.utils.setAPText
import garrerix.oenoneo.myoneo.presentation.utils.showKeyboard

import android.content.Intent
import android.graphics.PorterDuff
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Toast

import com.milerix.manager.stats.APStatsManager
import com.milerix.manager.text.APTextManager

import kotlinx.android.synthetic.main.activity_search_friends.*

import java.util.Timer
import java.util.TimerTask

class FriendsSearchActivity : BaseActivity(), FriendsSerchView {


    /**
     * Assigned in initInjection; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var mPresenter: FriendsSearchPresenter
    /**
     * Stays null until setDataToLayout or the reset button builds one, and addDataToLayout does
     * nothing while it is null.
     */
    private var mAdapter: FriendsSearchRecyclerAdapter? = null
    /**
     * Replaced on every text change; the previous one is cancelled first so only the task for the
     * latest keystroke can run.
     */
    var timer: Timer? = null
    /**
     * Blocks scroll-triggered paging while a search request is pending; addDataToLayout and
     * setDataToLayout clear it.
     */
    var loading: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search_friends)
        APStatsManager.registerEventInMileRix("view_friends_search")

        search_term.requestFocus()
        search_term.showKeyboard()

        // The presenter is created before the text, scroll and button listeners are registered,
        // because those listeners call mPresenter.
        initInjection()
        initListner()
        initToolbar()
        initRecycler()
        initText()
    }

    private fun initText() {
        search_friends_text_no_search.setAPText("friend_search_message")
        search_friends_text_no_result.setAPText("friends_no_result")
        search_friends_btn_send_invit.setAPText("send_invitation")

    }

    private fun initRecycler() {

        val linearLayoutManager = LinearLayoutManager(this)
        search_friends_recycler.layoutManager = linearLayoutManager
        search_friends_recycler.setHasFixedSize(true)

        val recyclerViewOnScrollListener = object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val visibleItemCount = linearLayoutManager.childCount
                val totalItemCount = linearLayoutManager.itemCount
                val scroll = linearLayoutManager.findFirstVisibleItemPosition()

                // Example: with 3 visible rows, the first visible row at position 17 and 20 items
                // in total, 17 + 3 = 20 >= 20, so the next page is requested and loading blocks
                // repeats.
                if (scroll + visibleItemCount >= totalItemCount && !loading) {
                    mPresenter.searchUser(search_term.text.toString())
                    loading = true
                }
            }
        }
        search_friends_recycler.addOnScrollListener(recyclerViewOnScrollListener)
    }

    private fun initToolbar() {
        setSupportActionBar(search_by_name_toolbar)
        supportActionBar?.let {
            it.setDisplayShowTitleEnabled(false)
            it.setDisplayHomeAsUpEnabled(true)

            search_by_name_toolbar.setNavigationOnClickListener { v ->
                currentFocus?.hideKeyboard()
                finish()
            }

            search_by_name_toolbar.navigationIcon?.setColorFilter(ContextCompat.getColor(baseContext, R.color.colorPrimary), PorterDuff.Mode.SRC_ATOP)

        }
    }

    private fun initListner() {

        search_term.addTextChangedListener(object : TextWatcher {

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                // Cancelling drops a still-pending search, so fast typing causes a single request.
                timer?.cancel()
                timer = Timer()
                // Empty text starts no timer and only resets the presenter's search state.
                if (s.toString().isNotEmpty()) {

                    setVisibilityLoader(true)
                    // Search only once typing has paused for 2 seconds
                    timer?.schedule(object : TimerTask() {
                        override fun run() {
                            // TimerTask runs on the timer's background thread; runOnUiThread moves
                            // the presenter and view calls onto the main thread.
                            runOnUiThread(Runnable {
                                // The new-search state is set before searchUser, so the request
                                // that follows is treated as a fresh search.
                                mPresenter.newSearch(true)
                                // s is read again when the task runs, 2000 ms after the keystroke.
                                if (s.toString().isNotEmpty()) {
                                    loading = true
                                    mPresenter.searchUser(s.toString())
                                }
                            })
                        }
                    }, 2000)
                } else {
                    mPresenter.newSearch(true)
                }
            }

            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }
        })

        reset_term.setOnClickListener {
            setVisibilityLayoutNoResult(true)
            setVisibilityLayoutNoResult(false)
            // Clearing the text also triggers onTextChanged with empty text, which calls
            // newSearch(true).
            search_term.setText("")
            // An empty adapter replaces the shown results.
            mAdapter = FriendsSearchRecyclerAdapter(ArrayList(), this)
            search_friends_recycler.adapter = mAdapter
        }


        search_friends_btn_send_invit.setOnClickListener {

            search_term.hideKeyboard()

            val i = Intent(Intent.ACTION_SEND)
            // The rfc822 type makes the chooser offer email apps; if none can handle it, the catch
            // below shows a toast.
            i.type = "message/rfc822"
            i.putExtra(Intent.EXTRA_SUBJECT, APTextManager.stringForKey("share_friend_object"))
            i.putExtra(Intent.EXTRA_TEXT, APTextManager.stringForKey("share_friend_message"))
            try {
                startActivity(Intent.createChooser(i, "Send mail..."))
            } catch (ex: android.content.ActivityNotFoundException) {
                Toast.makeText(this@FriendsSearchActivity, "There are no email clients installed.", Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun initInjection() {

        // The presenter receives this activity as its view and the repository held by the
        // application; the cast throws if the application is not MyOenoApplication.
        mPresenter = FriendsSearchPresenter(this, ((application as MyOenoApplication).friendsRepository))

    }

    override fun setVisibilityLoader(isVisible: Boolean) {
        search_friends_loader.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    override fun setVisibilityLayoutNoItem(isVisible: Boolean) {
        layout_no_item.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    override fun setVisibilityLayoutNoResult(isVisible: Boolean) {
        layout_no_result.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    override fun setVisibilityRecycler(isVisible: Boolean) {
        search_friends_recycler.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    override fun addDataToLayout(listUser: List<UserModel>) {
        mAdapter?.let {
            val previousItemCount = it.itemCount
            it.addDatas(listUser)
            // Example: with 20 rows shown and 10 users added, this notifies an insert of 10 rows
            // starting at position 20, so existing rows are not redrawn.
            it.notifyItemRangeInserted(previousItemCount, it.itemCount - previousItemCount)
            loading = false
        }
    }

    override fun setDataToLayout(listUser: List<UserModel>) {
        // A new adapter replaces the whole list, unlike addDataToLayout, which appends.
        mAdapter = FriendsSearchRecyclerAdapter(listUser, this)
        search_friends_recycler.adapter = mAdapter
        loading = false
    }

    override fun openDetailView(user: UserModel) {
        search_term.hideKeyboard()
        val intent = Intent(this, FriendsCardActivity::class.java)
        intent.putExtra("user", user)
        startActivity(intent)
    }

    override fun clickFriendButton(userId: Int, sendRequest: Boolean) {
        mPresenter.onButtonRequestClicked(userId, sendRequest)
    }

    override fun clickAccepteButton(invitationId: Int, userId: Int, adapterPosition: Int) {
        mPresenter.accepteRequest(true, invitationId, userId, adapterPosition)
    }

    override fun clickRefuseButton(invitationId: Int) {
        // A refusal passes 0 for userId and adapterPosition.
        mPresenter.accepteRequest(false, invitationId, 0, 0)
    }

    override fun okAccepte() {
        // After an acceptance the search runs again with the current text so the list reflects the
        // new state.
        loading = true
        mPresenter.searchUser(search_term.text.toString())
    }

    override fun updateUser(userModel: UserModel, adapterPosition: Int) {
        // Replaces a single row in place, and does nothing when no adapter exists.
        mAdapter?.setDataAtPosition(userModel, adapterPosition)
    }

}
