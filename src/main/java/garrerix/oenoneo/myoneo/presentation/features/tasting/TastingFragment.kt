/*
 * Shows a paged list of tasted wines, or one of several empty-state layouts, with a
 * TastingPresenter doing the loading and calling back through the TastingView methods.
 * onViewCreated builds the presenter, resets paging and asks for page 1. addWines then fills or
 * extends the adapter and advances the page. The loading flag, set by showLoader and cleared by
 * hideLoader, makes callWS skip requests while one is in flight. A swiped row leaves the list at
 * once, but the server delete waits for its Snackbar to close so that undo can put it back. Wine
 * sheet results update a single row, while other results and share events reload from page 1.
 */
package garrerix.oenoneo.myoneo.presentation.features.tasting

import garrerix.oenoneo.myoneo.MyOenoApplication
import garrerix.oenoneo.myoneo.R
import garrerix.oenoneo.myoneo.presentation.base.BaseFragment
import garrerix.oenoneo.myoneo.presentation.features.chat.ChatActivity
import garrerix.oenoneo.myoneo.presentation.features.chat.ChatFonction
import garrerix.oenoneo.myoneo.presentation.features.friends.selected.SelectFriendsActivity
import garrerix.oenoneo.myoneo.presentation.features.main.MainActivity
import garrerix.oenoneo.myoneo.presentation.features.wineSheet.users.WineSheetTastingActivity
import garrerix.oenoneo.myoneo.presentation.model.ShareWineEvent
import garrerix.oenoneo.myoneo.presentation.model.WineModel
import garrerix.oenoneo.myoneo.presentation.model.WinePagingModel
import garrerix.oenoneo.myoneo.presentation.utils.disconnectUser
import garrerix.oenoneo.myoneo.presentation.utils.setAPText
import garrerix.oenoneo.myoneo.presentation.utils.SharedPrefUtils
import garrerix.oenoneo.myoneo.presentation.utils.SwipeToDeleteCallback

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.design.widget.FloatingActionButton
import android.support.design.widget.Snackbar
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.helper.ItemTouchHelper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import com.milerix.manager.stats.APStatsManager
import com.milerix.manager.text.APTextManager

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * When hosted in TastingActivity it shows another user's read-only history; otherwise it shows the
 * current user's own editable list.
 */
class TastingFragment : BaseFragment(), TastingView {

    /**
     * Next page to request. It starts at 1 and is incremented after each addWines. Setting it back
     * to 1 makes the next response replace the list instead of appending to it.
     */
    var page = 1
    /**
     * Copied from the last WinePagingModel; the scroll listener only loads more while this is
     * true.
     */
    var hasMore: Boolean = false
    /**
     * True between showLoader and hideLoader; callWS sends nothing while it is set.
     */
    var loading: Boolean = false
    lateinit var mPresenter: TastingPresenter
    var mAdapter: TastingRecyclerAdapter? = null
    /**
     * Fixed in initInjection, which must run before initAPText and initRecycler, since both read
     * it.
     */
    var canEdit: Boolean = true

    /**
     * Request codes checked in onActivityResult. Only REQUEST_WINE_SHEET gets its own branch;
     * every other code reloads the list.
     */
    val REQUEST_WINE_SHEET = 68
    val REQUEST_CHAT = 69

    override fun errorDisconnect() {
        activity?.disconnectUser()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Stores the inflated layout in view, which every other method dereferences with !!, so
        // none of them may run before this.
        view = inflater.inflate(R.layout.fragment_savor, container, false)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        APStatsManager.registerEventInMileRix("view_tastings")
        // The order matters: initInjection sets mPresenter and canEdit, and the steps after it
        // read both.
        initInjection()
        initAPText()
        initListner()

        (activity as? MainActivity)?.notificationsModel?.let {
            setVisibilityCharlesNotif(it.hasWineNotif, APTextManager.stringForKey("charles_notif_taste"))
            it.hasWineNotif = false
        }

        // Resetting page and loading means a recreated view starts again from page 1 and is not
        // blocked by a stale loading flag.
        page = 1

        loading = false
        initRecycler()
        callWS()
    }

    private fun initListner() {

        view!!.findViewById<TextView>(R.id.fragment_savor_had_scanner)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        // The "1" saved here is what initInjection compares against to give the
                        // next presenter its had-scanner flag.
                        SharedPrefUtils.saveString(context!!, SharedPrefUtils.SHARED_PREF_HAD_SCAN, "1")
                        mPresenter.clickHadScanner()
                    }
                })

        view!!.findViewById<FloatingActionButton>(R.id.fragment_savor_fab)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        APStatsManager.registerEventInMileRix("event_tastings_gotscanner")
                        val intent = Intent(context, ChatActivity::class.java)
                        // Passes the enum's ordinal as an Int, so the chat screen must map it back
                        // by the same ordering.
                        intent.putExtra(
                                "chatFonction",
                                ChatFonction.SCAN.ordinal
                        )
                        // A result for REQUEST_CHAT falls into the else branch of onActivityResult
                        // and reloads page 1.
                        startActivityForResult(intent, REQUEST_CHAT)
                    }
                })

        view!!.findViewById<Button>(R.id.fragment_savor_more)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        val intent = Intent(Intent.ACTION_VIEW)
                        intent.data = Uri.parse("http://tasting-app.example/")
                        startActivity(intent)
                    }
                })

    }

    /**
     * Single entry point for paged loads from scrolling and activity results; the loading check
     * keeps repeated scroll events from issuing duplicate requests.
     */
    private fun callWS() {
        if (!loading) {
            mPresenter.getWineTasted(page)
        }
    }

    private fun initRecycler() {
        // The adapter starts empty; rows only arrive through addWines.
        val list = ArrayList<WineModel>()

        val layoutManager = LinearLayoutManager(context)

        val onScrollListener = object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // For example, with 3 children visible, first visible position 17 and 20 items, 17
                // + 3 >= 20, so the end has been reached.
                val visibleItemCount = layoutManager.childCount
                val totalItemCount = layoutManager.itemCount
                val pastVisibleItems = layoutManager.findFirstVisibleItemPosition()

                // Load the next page once the end of the list is visible
                if (pastVisibleItems + visibleItemCount >= totalItemCount) {
                    if (hasMore) {
                        callWS()
                    }
                }
            }
        }

        // Swipe-to-delete is attached only for the user's own list, not for a friend's history.
        if (canEdit) {
            val swipeHandler = object : SwipeToDeleteCallback(this.context!!) {
                override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                    // This only removes the row from the adapter. The server delete is made by
                    // mPresenter.removeItem inside removeItem's Snackbar callback.
                    mAdapter?.removeAt(viewHolder.adapterPosition)
                }
            }
            val itemTouchHelper = ItemTouchHelper(swipeHandler)
            itemTouchHelper.attachToRecyclerView(view!!.findViewById<RecyclerView>(R.id.fragment_savor_recycler))
        }

        view!!.findViewById<RecyclerView>(R.id.fragment_savor_recycler).addOnScrollListener(onScrollListener)

        view!!.findViewById<RecyclerView>(R.id.fragment_savor_recycler).setLayoutManager(layoutManager)

        // The adapter gets this fragment as its TastingView, so row clicks and share actions come
        // back to onClickWine, acceptShare, refuseShare and shareSavor.
        mAdapter = TastingRecyclerAdapter(list, this, canEdit)
        view!!.findViewById<RecyclerView>(R.id.fragment_savor_recycler).adapter = mAdapter
    }

    /**
     * The %%WINE%% placeholder in the localized text is replaced by the wine's domaine plus a
     * space.
     */
    override fun removeItem(wineModel: WineModel, position: Int) {


        Snackbar
                .make(
                        view,
                        APTextManager.stringForKey("tasting_confirm_delete_android").replace("%%WINE%%", wineModel.domaine + " ", false),
                        Snackbar.LENGTH_LONG
                )
                .setAction(APTextManager.stringForKey("cancel"), object : View.OnClickListener {
                    override fun onClick(view1: View) {
                        run {
                            // Undo puts the same model back at its old position, then scrolls
                            // there so the restored row is visible.
                            mAdapter?.addItem(wineModel, position)
                        }
                        view!!.findViewById<RecyclerView>(R.id.fragment_savor_recycler).scrollToPosition(
                                position
                        )
                    }
                })
                .addCallback(object : Snackbar.Callback() {
                    override fun onDismissed(transientBottomBar: Snackbar?, event: Int) {
                        // The wine is deleted on the server however the snackbar goes, unless undo
                        // was tapped (a timeout, a swipe, or the next wine's snackbar replacing it)
                        if (event != Snackbar.Callback.DISMISS_EVENT_ACTION) {
                            mPresenter.removeItem(wineModel)
                        }
                    }
                })
                .show()

    }

    private fun initInjection() {
        // The third argument is true only when the saved had-scan string equals "1"; a missing or
        // different value gives false.
        mPresenter =
                TastingPresenter(
                        this,
                        (activity!!.application as MyOenoApplication).tastingRepository,
                        SharedPrefUtils.loadString(context!!, SharedPrefUtils.SHARED_PREF_HAD_SCAN) == "1"
                )

        // In friend mode the presenter loads that activity's idUser. A null idUser stands for the
        // current user's own list.
        if (activity is TastingActivity) {
            canEdit = false
            mPresenter.idUser = (activity as TastingActivity).idUser
        } else {
            canEdit = true
            mPresenter.idUser = null
        }
    }

    override fun onResume() {
        super.onResume()
        // Reassigns the presenter's view so its callbacks reach this fragment instance after it
        // resumes.
        mPresenter.view = this
    }

    /**
     * Deliberately empty: back presses get no special handling here.
     */
    override fun onBack() {

    }

    override fun initAPText() {
        view!!.findViewById<Button>(R.id.fragment_savor_more).setAPText("savor_more")

        view!!.findViewById<TextView>(R.id.fragment_savor_had_scanner).setAPText("savor_btn_had_scan")

        // The title is set only in friend mode, which is why canEdit must already be decided.
        if (!canEdit) {
            activity?.setTitle(APTextManager.stringForKey("friend_history"))
        }
    }

    override fun setVisibilityCharlesNotif(isVisible: Boolean, message: String) {
        // The message is only written when the banner is shown, so a hidden banner keeps its
        // previous text.
        view!!.findViewById<View>(R.id.charles_notif).visibility = if (isVisible) View.VISIBLE else View.GONE
        if (isVisible) {
            view!!.findViewById<TextView>(R.id.text_charles_notif).text = message
        }
    }

    override fun addWines(winePaging: WinePagingModel) {
        // An empty page leaves the adapter's rows unchanged but still updates hasMore and page.
        // Example: page 1 returns 10 wines with hasMore true, so setWines runs and page becomes 2.
        // Scrolling to the end then requests page 2, whose wines are appended.
        if (!winePaging.wines.isEmpty()) {
            if (page == 1) {
                mAdapter?.setWines(winePaging.wines.toMutableList())
            } else {
                mAdapter?.addWines(winePaging.wines.toMutableList())
            }

            view!!.findViewById<RecyclerView>(R.id.fragment_savor_recycler).setVisibility(View.VISIBLE)
        }

        hasMore = winePaging.hasMore
        page++
        hideLoader()
    }

    /**
     * List state: the recycler and the scan FAB are shown, and every empty-state view is hidden.
     */
    override fun setToHadWine() {
        if (view!!.findViewById<RecyclerView>(R.id.fragment_savor_recycler) != null) {
            view!!.findViewById<RecyclerView>(R.id.fragment_savor_recycler).setVisibility(View.VISIBLE)
            view!!.findViewById<View>(R.id.fragment_savor_image).visibility = View.GONE
            view!!.findViewById<View>(R.id.fragment_savor_more).visibility = View.GONE
            view!!.findViewById<View>(R.id.fragment_savor_message).visibility = View.GONE
            view!!.findViewById<View>(R.id.fragment_savor_had_scanner).visibility = View.GONE
            view!!.findViewById<View>(R.id.fragment_savor_fab).visibility = View.VISIBLE
        }
    }

    /**
     * Empty state for a user who has a scanner but no wines: the message, image and FAB are shown;
     * the link and had-scanner buttons are hidden.
     */
    override fun setToHadScanner() {

        view!!.findViewById<TextView>(R.id.fragment_savor_message).setAPText("savor_scannot_no_wine")

        view!!.findViewById<View>(R.id.fragment_savor_message).visibility = View.VISIBLE
        view!!.findViewById<View>(R.id.fragment_savor_more).visibility = View.GONE
        view!!.findViewById<View>(R.id.fragment_savor_had_scanner).visibility = View.GONE
        view!!.findViewById<View>(R.id.fragment_savor_image).visibility = View.VISIBLE
        view!!.findViewById<View>(R.id.fragment_savor_fab).visibility = View.VISIBLE
    }

    /**
     * Empty state for a user with no scanner: the external link and the had-scanner button are
     * offered, and the scan FAB is hidden.
     */
    override fun setToHadNoScanner() {
        view!!.findViewById<TextView>(R.id.fragment_savor_message).setAPText("savor_no_scanner_register")

        view!!.findViewById<View>(R.id.fragment_savor_message).visibility = View.VISIBLE
        view!!.findViewById<View>(R.id.fragment_savor_more).visibility = View.VISIBLE
        view!!.findViewById<View>(R.id.fragment_savor_had_scanner).visibility = View.VISIBLE
        view!!.findViewById<View>(R.id.fragment_savor_image).visibility = View.VISIBLE
        view!!.findViewById<View>(R.id.fragment_savor_fab).visibility = View.GONE
    }

    /**
     * Friend mode with nothing to show: only the empty image and its title are made visible.
     */
    override fun setToFriendNoTaste() {
        view!!.findViewById<View>(R.id.fragment_savor_empty_image).visibility = View.VISIBLE
        view!!.findViewById<TextView>(R.id.fragment_savor_empty_title).setAPText("friend_history_no_result")
        view!!.findViewById<View>(R.id.fragment_savor_empty_title).visibility = View.VISIBLE
    }

    /**
     * Setting loading here is what makes callWS drop further requests until hideLoader runs.
     */
    override fun showLoader() {
        loading = true
        view!!.findViewById<View>(R.id.fragment_savor_loade).visibility = View.VISIBLE
    }

    override fun hideLoader() {
        loading = false
        view!!.findViewById<View>(R.id.fragment_savor_loade).visibility = View.GONE
    }

    /**
     * Passes the position along so the result can say which row to update; canEdit tells the sheet
     * whether editing is allowed.
     */
    override fun onClickWine(item: WineModel, position: Int) {
        val intent = Intent(activity, WineSheetTastingActivity::class.java)
        intent.putExtra("wine", item)
        intent.putExtra("position", position)
        intent.putExtra("canEdit", canEdit)
        startActivityForResult(intent, REQUEST_WINE_SHEET)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_WINE_SHEET) {
            if (resultCode == Activity.RESULT_OK) {
                // If data is null, both arguments reach upateWine as null. A missing position
                // becomes -1.
                mAdapter?.upateWine(
                        data?.getParcelableExtra<WineModel>("wine"),
                        data?.getIntExtra("position", -1)
                )
            }

        } else {
            // Any other request code, whatever the result code, reloads from the first page. This
            // includes returning from the chat screen.
            this.page = 1
            this.callWS()
        }
    }

    /**
     * Delivered on the main thread, and only while the fragment is registered, between onStart and
     * onStop.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveShareEvent(event: ShareWineEvent) {

        setVisibilityCharlesNotif(true, APTextManager.stringForKey("charles_notif_taste"))
        // This calls the presenter directly, bypassing the loading check in callWS, and reloads
        // from the first page so the newly shared wine is listed.
        page = 1
        mPresenter.getWineTasted(page)
    }

    override fun onStart() {
        super.onStart()
        // Paired with the unregister in onStop; registering twice without it would make EventBus
        // throw.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Forwards the adapter's share action with the row position, so the presenter can later remove
     * or replace that row.
     */
    override fun acceptShare(position: Int, sharingId: Int) {
        mPresenter.accepteShare(position, sharingId)
    }

    override fun refuseShare(position: Int, shareId: Int) {
        mPresenter.refuseShare(position, shareId)
    }

    /**
     * Started without a result, so returning from friend selection does not reload the list.
     */
    override fun shareSavor(wineId: Int) {
        val intent = Intent(context, SelectFriendsActivity::class.java)
        intent.putExtra("wineId", wineId)
        startActivity(intent)
    }

    override fun showErreurSnack(message: String) {
        Snackbar.make(view, message, Snackbar.LENGTH_SHORT).show()
    }

    /**
     * Presenter callbacks that change a single row by position, without reloading the page.
     */
    override fun removeItemAtPosition(position: Int) {
        mAdapter?.removeAtShare(position)
    }

    override fun replaceItemInAdapater(position: Int, t: WineModel) {
        mAdapter?.replaceAt(position, t)
    }

}
