/*
 * Shows paged wine search results built from the filter values, preloaded wines, excluded ids or
 * store ids passed in the launching intent, and lets the user open a wine sheet or switch to a
 * picture or name search when nothing is found. The activity reads the intent, builds a
 * SearchResultPresenter from those values, and acts as its SearchView. Page requests go through
 * callWS to the presenter, whose answers come back through returnResult, returnError, showProgress
 * and setStateImageBio. The page counter and the loading and hasMore flags are shared between the
 * scroll listener, the bio menu item and returnResult, and together they decide whether the list
 * is replaced or appended to and whether another page is fetched.
 */
package garrerix.oenoneo.myoneo.presentation.features.search.result

import garrerix.oenoneo.myoneo.MyOenoApplication
import garrerix.oenoneo.myoneo.R
import garrerix.oenoneo.myoneo.presentation.base.BaseActivity
import garrerix.oenoneo.myoneo.presentation.features.search.SearchView
import garrerix.oenoneo.myoneo.presentation.features.search.name.SearchAdapter
import garrerix.oenoneo.myoneo.presentation.features.search.name.SearchByNameActivity
import garrerix.oenoneo.myoneo.presentation.features.search.picture.SearchByPictureActivity
import garrerix.oenoneo.myoneo.presentation.features.wineSheet.global.WineSheetActiviy
import garrerix.oenoneo.myoneo.presentation.model.WineModel
import garrerix.oenoneo.myoneo.presentation.model.WinePagingModel
import garrerix.oenoneo.myoneo.presentation.utils.disconnectUser
import garrerix.oenoneo.myoneo.presentation.utils.setAPText
import garrerix.oenoneo.myoneo.presentation.utils.showSnackbar
import garrerix.oenoneo.myoneo.presentation.utils.showViewNoProfile
import garrerix.oenoneo.myoneo.presentation.utils.SharedPrefUtils

import android.content.Intent
import android.graphics.PorterDuff
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Menu
import android.view.MenuItem
import android.view.View

import com.milerix.manager.stats.APStatsManager
import com.milerix.manager.text.APTextManager

import kotlinx.android.synthetic.main.activity_search_result.*

class SearchResultActivity : BaseActivity(), SearchView {

    override fun errorDisconnect() {
        disconnectUser()
    }

    // Assigned in initInjection, so any presenter call made before onCreate finishes throws
    // UninitializedPropertyAccessException.
    lateinit var mPresenter: SearchResultPresenter
    var mAdapter: SearchAdapter? = null
    // Next page to request; returnResult adds one after each answer, so the first answer arrives
    // with page 1 and later ones with 2, 3 and so on.
    var page = 1
    // True from showProgress(true) until showProgress(false); callWS checks it so repeated scroll
    // events don't start overlapping requests.
    var loading: Boolean = false
    // Copied from each result; while false, reaching the end of the list fetches nothing.
    var hasMore: Boolean = false
    // Each style filter is null when the intent lacked it; see initBundle.
    var power: Int? = null
    var vivacity: Int? = null
    var tannins: Int? = null
    var evolution: Int? = null
    // Wines handed over by the launching screen, passed untouched to the presenter.
    var wines: WinePagingModel? = null
    // Null unless the intent carried store ids; setVisibilityNoResult uses this null check to tell
    // a store-list search apart.
    var stores: List<Int>? = null
    private var menuFilterBio: MenuItem? = null

    var excluded: ArrayList<Int>? = null

    // initBundle must run before initInjection, because the presenter is built from the filter
    // values it reads. initRecycler needs user to be set, or the !! throws.
    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search_result)
        initBundle()
        initRecycler()
        initInjection()
        initToolbar()
        initView()
    }


    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.search_menu, menu)

        // Only the first item of search_menu is treated as the bio filter; if the menu is empty
        // this stays null and the listener below is never set.
        menuFilterBio = menu?.getItem(0)

        menuFilterBio?.setOnMenuItemClickListener {
            // Resetting to page 1 first makes the next returnResult replace the list through
            // newItems instead of appending the filtered wines to the old ones.
            page = 1
            mPresenter.filterBioClicked()
            true
        }

        return true
    }


    private fun initBundle() {
        // getIntExtra returns the -1 default when the key is absent, and that -1 is turned into
        // null so the presenter gets no value for that filter; a real value of -1 would be dropped
        // the same way.
        power = intent.getIntExtra("power", -1)
        if (power == -1) {
            power = null
        } else {
            APStatsManager.registerEventInMileRix("view_search_styles_results")
        }
        vivacity = intent.getIntExtra("vivacity", -1)
        if (vivacity == -1) {
            vivacity = null
        }
        tannins = intent.getIntExtra("tannins", -1)
        if (tannins == -1) {
            tannins = null
        }
        evolution = intent.getIntExtra("evolution", -1)
        if (evolution == -1) {
            evolution = null
        }
        excluded = intent.getIntegerArrayListExtra("excluded")

        // Preloaded wines, store ids and style filters each log their own stats event, so one
        // launch can log more than one.
        wines = intent.getParcelableExtra("extra_wines")
        if (wines != null) {
            APStatsManager.registerEventInMileRix("view_search_camera_results")
        }
        if (intent.hasExtra("extra_stores_id")) {
            stores = intent.getIntArrayExtra("extra_stores_id").toList()
            APStatsManager.registerEventInMileRix("view_search_listshop_results")
        }
    }


    private fun initRecycler() {
        val listItem = ArrayList<WineModel>()
        val mContext = this
        val layoutManager = LinearLayoutManager(mContext)
        // Loads the next page once the end of the list is reached
        val scrollListener = object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val visibleItemCount = layoutManager.childCount
                val totalItemCount = layoutManager.itemCount
                val firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()

                // Example: first visible position 15 plus 5 visible children reaches a total of 20
                // items, so the end is in view and, if hasMore, the next page is asked for.
                if (firstVisibleItemPosition + visibleItemCount >= totalItemCount) {
                    if (hasMore) {
                        callWS()
                    }
                }
            }
        }


        search_result_list.addOnScrollListener(scrollListener)
        search_result_list.layoutManager = layoutManager

        // The last argument tells the adapter whether the signed-in user has at least one profile.
        mAdapter = SearchAdapter(listItem, mContext, this, (application as MyOenoApplication).user!!.profiles.isNotEmpty())
        search_result_list.adapter = mAdapter
    }

    private fun callWS() {
        // Progress is shown before calling the presenter, and that sets loading, so a second
        // scroll event arriving during the request is ignored.
        if (!loading) {
            showProgress(true)
            mPresenter.callWs(page)
        }
    }

    private fun initToolbar() {
        setSupportActionBar(search_result_toolbar)
        supportActionBar?.let {
            it.title = APTextManager.stringForKey("search_result_title")
            it.setDisplayHomeAsUpEnabled(true)


            // Tints the back arrow white; SRC_ATOP keeps the icon's shape and replaces its colour.
            search_result_toolbar.navigationIcon?.setColorFilter(ContextCompat.getColor(baseContext, android.R.color.white), PorterDuff.Mode.SRC_ATOP)

            search_result_toolbar.setNavigationOnClickListener {
                finish()
            }
        }
    }

    private fun initView() {
        label_sorry.setAPText("search_result_empty_message_1")
        label_you_can.setAPText("search_result_empty_message_2")
        label_or.setAPText("search_result_or")
        take_picture.setAPText("search_result_take_picture")
        search_by_name.setAPText("search_result_name_btn")

        take_picture.setOnClickListener {
            startActivity(Intent(this@SearchResultActivity, SearchByPictureActivity::class.java))
            // finish() takes this screen off the back stack, so backing out of the new search
            // doesn't come back to the empty result.
            finish()
        }

        search_by_name.setOnClickListener {
            startActivity(Intent(this@SearchResultActivity, SearchByNameActivity::class.java))
            finish()
        }
    }

    private fun initInjection() {
        mPresenter = SearchResultPresenter(this, (application as MyOenoApplication).wineRepository, power, vivacity, tannins, evolution, wines, excluded, stores)
    }


    // Visibility of the progress bar and the loading flag are always changed together, so the
    // spinner shows exactly while a request counts as pending.
    override fun showProgress(show: Boolean) {
        if (show)
        {
            progressBar.visibility = View.VISIBLE
            loading = true
        }
        else
        {
            progressBar.visibility = View.GONE
            loading = false
        }
    }

    override fun returnError(error: Throwable) {
        // Errors that carry no message produce no snackbar.
        error.message?.run {
            showSnackbar(this)
        }
    }

    override fun returnResult(result: WinePagingModel) {

        // Redone on every result, so the no-profile view follows the user's current profiles.
        no_profil.showViewNoProfile((application as MyOenoApplication).user?.profiles)
        if (result.wines.isNotEmpty()) {
            // Page 1 replaces the adapter's items, which covers both the first load and a reload
            // after the bio filter reset; any later page is appended.
            if (page == 1) {
                mAdapter?.newItems(result.wines.toMutableList())
            } else {
                mAdapter?.addItems(result.wines)
            }

            setVisibilityNoResult(false)
            search_result_list.visibility = View.VISIBLE
        } else {
            // An empty answer hides the list and shows the empty-state views, whatever page it
            // came for.
            search_result_list.visibility = View.GONE
            setVisibilityNoResult(true)
        }

        hasMore = result.hasMore

        // Incremented even for an empty result.
        page++

        showProgress(false)
    }

    private fun setVisibilityNoResult(isVisible: Boolean) {

        if (isVisible) {
            // The picture and name search suggestions appear only when the search did not come
            // from a store list and the fromSimilar preference isn't "1"; otherwise only the sorry
            // message and the no-result view show.
            if (stores == null && SharedPrefUtils.loadString(this@SearchResultActivity, "fromSimilar") != "1" ) {
                label_you_can.visibility = View.VISIBLE
                take_picture.visibility = View.VISIBLE
                label_or.visibility = View.VISIBLE
                search_by_name.visibility = View.VISIBLE
            }
            search_result_no_result.visibility = View.VISIBLE
            label_sorry.visibility = View.VISIBLE
        } else {
            search_result_no_result.visibility = View.GONE
            label_sorry.visibility = View.GONE
            label_you_can.visibility = View.GONE
            take_picture.visibility = View.GONE
            label_or.visibility = View.GONE
            search_by_name.visibility = View.GONE
        }
    }

    override fun onWineClick(wine: WineModel) {
        val intent = Intent(this, WineSheetActiviy::class.java)
        intent.putExtra("wine", wine)
        startActivity(intent)
    }

    override fun onDestroy() {
        // Puts the fromSimilar preference back to "0" when this screen is destroyed, so a later
        // search shows the alternative-search suggestions again.
        if (SharedPrefUtils.loadString(this, "fromSimilar") == "1") {
            SharedPrefUtils.saveString(this, "fromSimilar", "0")
        }
        super.onDestroy()
    }

    override fun setStateImageBio(isBio: Boolean) {
        // Does nothing if it is called before onCreateOptionsMenu has set menuFilterBio.
        menuFilterBio?.icon = ContextCompat.getDrawable(this, if (isBio) R.drawable.icon_bio_on else R.drawable.icon_bio_off)
    }
}
