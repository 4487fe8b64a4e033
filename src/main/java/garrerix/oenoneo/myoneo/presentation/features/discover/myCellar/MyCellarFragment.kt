/*
 * Shows the user's cellar as a paged list with swipe-to-delete and hands all loading and saving to
 * a presenter that it rebuilds on every resume. The new presenter loads page 1, and each page
 * comes back through addToList. When the list is scrolled to the end, reachEndList is sent to the
 * presenter, which may call back callWS, and the loading flag lets only one request run at a time.
 * A swiped row leaves the adapter at once. A snackbar then offers undo, and the server delete is
 * sent only when the snackbar is dismissed. Bottle counts are edited in a dialog and applied to
 * the row once the repository confirms them.
 */
package garrerix.oenoneo.myoneo.presentation.features.discover.myCellar

import garrerix.oenoneo.myoneo.MyOenoApplication
import garrerix.oenoneo.myoneo.R
import garrerix.oenoneo.myoneo.presentation.base.BaseFragment
import garrerix.oenoneo.myoneo.presentation.features.discover.recyclerAdapter.DiscoverRecyclerActions
import garrerix.oenoneo.myoneo.presentation.features.wineSheet.global.WineSheetActiviy
import garrerix.oenoneo.myoneo.presentation.model.WineModel
import garrerix.oenoneo.myoneo.presentation.utils.SwipeToDeleteCallback
import garrerix.oenoneo.myoneo.presentation.utils.disconnectUser
import garrerix.oenoneo.myoneo.presentation.utils.requireView
import garrerix.oenoneo.myoneo.presentation.utils.setAPText
import garrerix.oenoneo.myoneo.presentation.widget.popinAddBottleCellar.DialogAddBottleCellar

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.design.widget.Snackbar
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.helper.ItemTouchHelper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import com.milerix.manager.stats.APStatsManager
import com.milerix.manager.text.APTextManager

class MyCellarFragment : BaseFragment(), MyCellarView, DiscoverRecyclerActions{
    /**
     * True from showProgress until hideProgress. callWS checks it, so the many scroll events near
     * the list end start only one request at a time.
     */
    var loading = false
    override fun onBack() {

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_my_cave, container, false)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        APStatsManager.registerEventInMileRix("view_cellar")
    }

    override fun onResume() {
        super.onResume()
        // A new presenter is built on every resume. Its constructor adds it as a lifecycle
        // observer, and since the fragment is already started, the lifecycle replays ON_START to
        // it at once, so page 1 starts loading here.
        initInjection()
        initAPText()
        // The list, its scroll listener and its swipe helper are set once per view, not on each
        // resume; the new presenter's first page replaces the rows.
        if (requireView().findViewById<RecyclerView>(R.id.list_cellar_recycler).adapter == null) initList()
    }

    /**
     * Replaced on each onResume. The scroll listener and dialog callback read this field when they
     * run, so they always reach the newest presenter rather than the one alive when they were set
     * up.
     */
    lateinit var mPresenter : MyCellarPresenter

    private fun initInjection(){
        // Throws if the fragment has no activity, because a null application cannot be cast to
        // MyOenoApplication.
        mPresenter = MyCellarPresenter(this, (activity?.application as MyOenoApplication).cellarRepository)
    }

    override fun initAPText() {
        //on récupère l'id du texte 'Liste vide de la liste de vos vins'
        val titleView = requireView().findViewById<TextView>(R.id.list_cellar_empty_title)
        //on applique le texte de la clé "cellar_empty_title"
        titleView.setAPText("cellar_empty_title")

        //on récupère l'id du texte de description de la liste vide
        val descriptionView = requireView().findViewById<TextView>(R.id.friends_empty_description)
        //on applique le texte de la clé "cellar_empty_message"
        descriptionView.setAPText("cellar_empty_message")
    }

    /**
     * Toggles the empty-state title, description and image together and swaps the background: grey
     * when empty, white otherwise. The grey is only applied while an activity is attached, because
     * the color lookup needs a context.
     */
    override fun emptyList(isEmpty: Boolean) {
        if(isEmpty){
            requireView().findViewById<TextView>(R.id.list_cellar_empty_title).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.friends_empty_description).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.list_cellar_empty_image).visibility = View.VISIBLE
            val greyColor = activity?.let { ContextCompat.getColor(it, R.color.background_grey) }
            if (greyColor != null) {
                requireView().findViewById<ConstraintLayout>(R.id.background).setBackgroundColor(greyColor)
            }
        }else{
            requireView().findViewById<TextView>(R.id.list_cellar_empty_title).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.friends_empty_description).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.list_cellar_empty_image).visibility = View.GONE
            requireView().findViewById<ConstraintLayout>(R.id.background).setBackgroundColor(Color.WHITE)
        }
    }

    private fun initList(){
        val layoutManager = LinearLayoutManager(context)
        // Paging trigger that fires when the last item is on screen. For example, with 20 items,
        // the first visible at 15 and 5 children shown, 15 + 5 >= 20, so the presenter is asked
        // for more.
        requireView().findViewById<RecyclerView>(R.id.list_cellar_recycler).addOnScrollListener(object: RecyclerView.OnScrollListener(){
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val visibleItemCount = layoutManager.childCount
                val totalItemCount = layoutManager.itemCount
                val pastVisiblesItems = layoutManager.findFirstVisibleItemPosition()

                //get to the end of list
                if (pastVisiblesItems + visibleItemCount >= totalItemCount) {
                    mPresenter.reachEndList()
                }
            }
        })
        requireView().findViewById<RecyclerView>(R.id.list_cellar_recycler).run {
            this.layoutManager = layoutManager
            // Throws if user is null. The last argument is true when the user has at least one
            // profile.
            this.adapter = MyCellarAdapter(mutableListOf(), this@MyCellarFragment, ((activity?.application as MyOenoApplication).user!!).profiles.isNotEmpty())
        }

        //swipe item to delete
        val swipeHandler = object : SwipeToDeleteCallback(context!!) {
            // Removes the row from the adapter only; nothing is sent to the server from this
            // handler.
            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                (requireView().findViewById<RecyclerView>(R.id.list_cellar_recycler).adapter as MyCellarAdapter).removeAt(viewHolder.adapterPosition)
            }
        }

        ItemTouchHelper(swipeHandler).attachToRecyclerView(requireView().findViewById<RecyclerView>(R.id.list_cellar_recycler))
    }

    override fun addToList(wines: List<WineModel>, page: Int) {

        // Clears the loading flag first, so the next scroll to the end can request another page
        // even when this page came back empty.
        hideProgress()

        if(wines.isNotEmpty()){
            // Page 1 replaces the adapter content and later pages append to it. An empty first
            // page hides the list; an empty later page leaves the rows already loaded.
            if(page == 1){
                (requireView().findViewById<RecyclerView>(R.id.list_cellar_recycler).adapter as MyCellarAdapter).setWines(wines as MutableList<WineModel>)
            }else{
                (requireView().findViewById<RecyclerView>(R.id.list_cellar_recycler).adapter as MyCellarAdapter).addItems(wines as MutableList<WineModel>)
            }
            requireView().findViewById<RecyclerView>(R.id.list_cellar_recycler).visibility = View.VISIBLE
        }else if(page == 1){
            requireView().findViewById<RecyclerView>(R.id.list_cellar_recycler).visibility = View.GONE
        }
    }

    /**
     * The dialog opens at the current quantity. On validation it closes and the presenter saves
     * the new count. The row changes later, through updateWineQuantity, only if the save succeeds.
     * Nothing is shown while detached.
     */
    override fun openDIalogAddBottle(wineId: Int, quantity: Int) {
        val dialog = DialogAddBottleCellar.newInstance(quantity)
        dialog.callback = object : DialogAddBottleCellar.AddBottleCellarCallback{
            override fun onValidate(nbBottle : Int) {
                dialog.dismiss()
                mPresenter.setNbBottle(wineId, nbBottle)
            }
        }
        activity?.let { dialog.show(it.supportFragmentManager, "dialog") }
    }

    /**
     * Called by the presenter's reachEndList. It skips while a load is running; otherwise it sets
     * the flag and the spinner before requesting the presenter's current page.
     */
    override fun callWS() {
        if(!loading){
            showProgress()
            mPresenter.getCellar()
        }

    }

    override fun showProgress() {
        loading = true
        requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
    }

    override fun hideProgress() {
        loading = false
        // INVISIBLE rather than GONE keeps the spinner's space in the layout.
        requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.INVISIBLE
    }

    /**
     * Offers undo for a row already removed from the list. The undo action puts the same wine back
     * at its old position and hides the empty state.
     */
    override fun removeItem(wineModel: WineModel, position: Int) {
        Snackbar.make(view, "${wineModel.domaine} ${APTextManager.stringForKey("snackbar_is_deleted_cellar")}", Snackbar.LENGTH_LONG)
                .setAction(APTextManager.stringForKey("cancel")) {
                    (requireView().findViewById<RecyclerView>(R.id.list_cellar_recycler).adapter as MyCellarAdapter).addItem(wineModel, position)
                    emptyList(false)
                }
                .addCallback(object : Snackbar.Callback(){
                    override fun onDismissed(transientBottomBar: Snackbar?, event: Int) {
                        // The server delete runs whenever the snackbar goes without undo
                        // (DISMISS_EVENT_ACTION): on timeout, swipe or replacement.
                        if(event != DISMISS_EVENT_ACTION){
                            mPresenter.removeItem(wineModel)
                        }
                    }
                })
                .show()
    }

    /**
     * Passes the wine under the "wine" extra, so WineModel must be Parcelable or Serializable for
     * putExtra to accept it.
     */
    override fun openWineSheet(wine: WineModel) {
        val intent = Intent(activity, WineSheetActiviy::class.java)
        intent.putExtra("wine", wine)
        activity?.startActivity(intent)
    }

    /**
     * Reached when the presenter gets an unauthorized error; does nothing if no activity is
     * attached.
     */
    override fun errorDisconnect() {
        activity?.disconnectUser()
    }

    /**
     * Passes the wine id, not a list position, to the adapter.
     */
    override fun updateWineQuantity(wineId: Int, nbBottle: Int) {
        (requireView().findViewById<RecyclerView>(R.id.list_cellar_recycler).adapter as MyCellarAdapter).updateQuantityWine(wineId, nbBottle)
    }

}
