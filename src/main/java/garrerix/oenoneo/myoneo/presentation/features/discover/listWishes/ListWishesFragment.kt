/*
 * Shows a paged wish list and handles swipe-to-delete with undo. ListWishesPresenter is built in
 * onViewCreated and started in onResume. Results come back through addToList, emptyList and
 * removeItem. When hosted by ListWishesActivity, the list belongs to the user whose idUser is
 * passed, and editing is off. Otherwise the list is the current user's own and rows can be swiped
 * away. A loading flag, set by showProgress and cleared by hideProgress, gates callWS so only one
 * request runs at a time.
 */
package garrerix.oenoneo.myoneo.presentation.features.discover.listWishes

import garrerix.oenoneo.myoneo.MyOenoApplication
import garrerix.oenoneo.myoneo.R
import garrerix.oenoneo.myoneo.presentation.base.BaseFragment
import garrerix.oenoneo.myoneo.presentation.features.discover.recyclerAdapter.DiscoverCategoriesRecyclerAdapter
import garrerix.oenoneo.myoneo.presentation.features.discover.recyclerAdapter.DiscoverRecyclerActions
import garrerix.oenoneo.myoneo.presentation.features.wineSheet.global.WineSheetActiviy
import garrerix.oenoneo.myoneo.presentation.model.WineModel
import garrerix.oenoneo.myoneo.presentation.utils.disconnectUser
import garrerix.oenoneo.myoneo.presentation.utils.setAPText
import garrerix.oenoneo.myoneo.presentation.utils.SwipeToDeleteCallback

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.helper.ItemTouchHelper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.milerix.manager.stats.APStatsManager
import com.milerix.manager.text.APTextManager

import kotlinx.android.synthetic.main.fragment_list_wishes.*

class ListWishesFragment : BaseFragment(), ListWishesView, DiscoverRecyclerActions {

    // Set in onViewCreated through initInjection, so onResume and the scroll listener can use it.
    lateinit var mPresenter: ListWishesPresenter

    // True between showProgress and hideProgress; callWS does nothing while it is set.
    var loading = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Kept so removeItem can anchor its snackbar on this layout.
        view =  inflater.inflate(R.layout.fragment_list_wishes, container, false)

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initInjection()
        APStatsManager.registerEventInMileRix("view_whishlist")
    }

    // canEdit must be set before initList and initAPText, because both read it to choose the swipe
    // helper and the empty-state text.
    override fun onResume() {
        super.onResume()
        if (activity is ListWishesActivity){
            canEdit = false
            mPresenter.start((activity as ListWishesActivity).idUser,this)
        }else{
            mPresenter.start(null,this)
        }
        // The list, its scroll listener and its swipe helper are set once per view, not on each
        // resume.
        if (list_wishes_recycler.adapter == null) initList()
        initAPText()
    }

    private fun initInjection(){
        // Casts the application to MyOenoApplication to reach the shared wishes repository.
        mPresenter = ListWishesPresenter(this, (activity?.application as MyOenoApplication).wishesRepository)
    }
    // Only ListWishesActivity gets a popback call; under any other host this does nothing.
    override fun onBack(){
        if (activity is ListWishesActivity)
        (activity as ListWishesActivity).popback()
    }

    // A friend's list gets its own title and a blank description instead of the message meant for
    // the owner.
    override fun initAPText() {
        if (canEdit){
            list_envy_empty_title.setAPText("envy_empty_title")
            list_envy_empty_description.setAPText("envy_empty_message")
        }else{
            list_envy_empty_title.setAPText("envy_empty_title_friend")
            list_envy_empty_description.text = ""
        }


    }

    // The grey background is set only while an activity is attached.
    override fun emptyList(isEmpty: Boolean) {
        if (isEmpty){
            list_envy_empty_title.visibility=View.VISIBLE
            list_envy_empty_description.visibility= View.VISIBLE
            list_envy_empty_image.visibility= View.VISIBLE
            activity?.let {
                background.setBackgroundColor(ContextCompat.getColor(it,R.color.background_grey))
            }
        }else{
            list_envy_empty_title.visibility=View.GONE
            list_envy_empty_description.visibility= View.GONE
            list_envy_empty_image.visibility= View.GONE
            background.setBackgroundColor(Color.WHITE)
        }

    }

    private fun initList(){
        val llm = LinearLayoutManager(context)

        val scrollListener = object : RecyclerView.OnScrollListener() {

            // Fires on each scroll event while the last row is in view. For example, with 5 rows
            // visible, the first visible row at index 15 and 20 rows in total, 15 + 5 >= 20 calls
            // reachEndList.
            override fun onScrolled(recyclerView: RecyclerView,dx: Int,dy: Int) {
                val visibleItemCount = llm.childCount
                val totalItemCount = llm.itemCount
                val pastVisibleItems = llm.findFirstVisibleItemPosition()

                if (pastVisibleItems + visibleItemCount >= totalItemCount) {
                    mPresenter.reachEndList()
                }
            }
        }

        list_wishes_recycler.addOnScrollListener(scrollListener)

        list_wishes_recycler.layoutManager = llm
        // The third argument is true when the current user has at least one profile; user must
        // already be set or this throws.
        list_wishes_recycler.adapter = DiscoverCategoriesRecyclerAdapter(ArrayList<WineModel>(),this,!(activity?.application as MyOenoApplication).user!!.profiles.isEmpty())

        if (canEdit){
            // Attached only when canEdit is true. Swiping removes the row at the holder's current
            // adapter position.
            val swipeHandler = object : SwipeToDeleteCallback(context!!) {
                override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                    val adapter = list_wishes_recycler.adapter as DiscoverCategoriesRecyclerAdapter
                    adapter.removeAt(viewHolder.adapterPosition)
                }

            }
            ItemTouchHelper(swipeHandler).attachToRecyclerView(list_wishes_recycler)
        }

    }

    // Page 1 replaces the adapter's rows and later pages append to them. Each call clears the
    // loading flag first, so the next callWS can run.
    override fun addToList(wines: List<WineModel>, page : Int) {
        hideProgress()
        // An empty first page hides the list; an empty later page leaves the rows already loaded.
        if (wines.isNotEmpty()){

            if (page == 1){
                val adapter = list_wishes_recycler.adapter as DiscoverCategoriesRecyclerAdapter
                adapter.setWines(wines as MutableList<WineModel>)
            }else{
                val adapter = list_wishes_recycler.adapter as DiscoverCategoriesRecyclerAdapter
                adapter.addItems(wines as MutableList<WineModel>)
            }
            list_wishes_recycler.visibility = View.VISIBLE
        }else if (page == 1){
            list_wishes_recycler.visibility = View.GONE
        }
    }

    // Skips the call while a request is in flight, so repeated end-of-list scroll events don't
    // start overlapping loads.
    override fun callWS(){
        if (!loading){
            showProgress()
            mPresenter.getWishes()
        }
    }

    override fun showProgress() {
        loading = true
        progressBar.visibility=View.VISIBLE
    }

    // INVISIBLE keeps the bar's layout space, so the list does not shift when loading ends.
    override fun hideProgress() {
        loading = false
        progressBar.visibility=View.INVISIBLE
    }



    // Deletion is deferred. The row leaves the adapter now, but the presenter removes the wine
    // only when the snackbar goes without undo. Undo puts it back at its old position and hides
    // the empty state.
    override fun removeItem(wineModel: WineModel, position: Int) {
        Snackbar.make(view, wineModel.domaine+" "+APTextManager.stringForKey("snackbar_is_deleted"), Snackbar.LENGTH_LONG)
                .setAction(APTextManager.stringForKey("cancel"), {
                    val adapter = list_wishes_recycler.adapter as DiscoverCategoriesRecyclerAdapter
                    adapter.addItem(wineModel,position)
                    emptyList(false)
                })
                .addCallback(object : Snackbar.Callback() {
                    override fun onDismissed(transientBottomBar: Snackbar?, event: Int) {
                        // Only the undo action keeps the wine. A timeout, a swipe or the next
                        // removal's snackbar removes it.
                        if (event != DISMISS_EVENT_ACTION){
                            mPresenter.removeItem(wineModel)
                        }
                    }
                })
                .show()
    }
    // Starts the wine sheet with the tapped wine passed under the "wine" extra key.
    override fun openWineSheet(wine: WineModel) {
        val intent = Intent(activity,WineSheetActiviy::class.java)
        intent.putExtra("wine",wine)
        activity?.startActivity(intent)
    }

    // Does nothing if the fragment is no longer attached to an activity.
    override fun errorDisconnect() {
        activity?.let { it.disconnectUser() }
    }

    // True for the user's own list. onResume sets it to false when hosted by ListWishesActivity,
    // which turns off swiping and switches the empty-state text.
    private var canEdit = true

}
