/*
 * Runs a search-by-name screen where each edit of the search field requests page 1 and scrolling
 * to the end of the list requests the next page. A SearchByNamePresenter makes the requests, and
 * its answers come back through the SearchView callbacks. The loading flag, page and hasMore
 * fields decide which requests go out. returnResult replaces the list for page 1 and appends for
 * later pages, then advances page. Any term typed while a request was pending is searched once the
 * answer arrives. A bio filter button toggles the presenter's filter and restarts the search at
 * page 1.
 */
package garrerix.oenoneo.myoneo.presentation.features.search.name

import garrerix.oenoneo.myoneo.MyOenoApplication
import garrerix.oenoneo.myoneo.R
import garrerix.oenoneo.myoneo.presentation.base.BaseActivity
import garrerix.oenoneo.myoneo.presentation.features.search.SearchView
import garrerix.oenoneo.myoneo.presentation.features.wineSheet.global.WineSheetActiviy
import garrerix.oenoneo.myoneo.presentation.model.WineModel
import garrerix.oenoneo.myoneo.presentation.model.WinePagingModel
import garrerix.oenoneo.myoneo.presentation.utils.disconnectUser
import garrerix.oenoneo.myoneo.presentation.utils.hideKeyboard
import garrerix.oenoneo.myoneo.presentation.utils.setAPText
import garrerix.oenoneo.myoneo.presentation.utils.setHintAPText
import garrerix.oenoneo.myoneo.presentation.utils.showKeyboard
import garrerix.oenoneo.myoneo.presentation.utils.showViewNoProfile

import android.content.Intent
import android.graphics.PorterDuff
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import com.milerix.manager.stats.APStatsManager

class SearchByNameActivity : BaseActivity(), SearchView {

    override fun errorDisconnect() {
        disconnectUser()
    }

    /**
     * Null until initializeInjection runs in onCreate; callWS and the bio button use a safe call,
     * so a search before then sends nothing.
     */
    private var mPresenter: SearchByNamePresenter? = null
    var loading = false
    /**
     * Term of the last request sent through callWS; searchTermIfChanged compares the field against
     * it to find edits that callWS dropped.
     */
    private var searchedTerm = ""
    /**
     * Next page to request. It is reset to 1 by every edit, reset and filter toggle, and
     * incremented by returnResult, so after page 1 arrives a scroll to the end asks for page 2.
     */
    var page = 1

    override fun showProgress(show: Boolean) {

    }

    /**
     * initText runs before initList, so its reset meets a list with no adapter yet, which is why
     * reset checks the adapter for null.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)
        APStatsManager.registerEventInMileRix("view_search_text_results")
        setSupportActionBar(findViewById(R.id.search_by_name_toolbar))
        initToolbar()
        initText()
        initList()
        initializeInjection()
        findViewById<ProgressBar>(R.id.loader).visibility = View.GONE
        findViewById<EditText>(R.id.search_term).requestFocus()
        findViewById<EditText>(R.id.search_term).showKeyboard()
        findViewById<View>(R.id.no_profil).showViewNoProfile((application as MyOenoApplication).user?.profiles)

    }

    private fun initializeInjection() {
        this.mPresenter = SearchByNamePresenter(this, (application as MyOenoApplication).wineRepository)
    }

    private fun initList() {
        val listW: MutableList<WineModel> = mutableListOf()
        val mLayoutManager = LinearLayoutManager(this)

        // Loads the next page once the end of the list is reached
        findViewById<RecyclerView>(R.id.search_by_name_list).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val totalItemCount: Int
                val visibleItemCount: Int
                val pastVisibleItem: Int
                // Example: with 20 items and items 17 to 19 on screen, 17 + 3 >= 20 triggers a
                // load; repeated scroll events during that load are dropped by the loading flag in
                // callWS.
                visibleItemCount = mLayoutManager.childCount
                totalItemCount = mLayoutManager.itemCount
                pastVisibleItem = mLayoutManager.findFirstVisibleItemPosition()
                if ((pastVisibleItem + visibleItemCount) >= totalItemCount) {
                    if (hasMore) {
                        // Requests the current page value, which returnResult has already moved
                        // past the last loaded page.
                        callWS(findViewById<EditText>(R.id.search_term).text.toString())
                    }
                }
            }
        })

        findViewById<RecyclerView>(R.id.search_by_name_list).layoutManager = mLayoutManager

        // user must be non-null here or this throws. The adapter is told whether any profile
        // exists.
        findViewById<RecyclerView>(R.id.search_by_name_list).adapter = SearchAdapter(listW, this, this, (application as MyOenoApplication).user!!.profiles.isNotEmpty())
    }

    private fun initToolbar() {
        setSupportActionBar(findViewById(R.id.search_by_name_toolbar))
        supportActionBar?.apply {
            setDisplayShowTitleEnabled(false)
            setDisplayHomeAsUpEnabled(true)
            // Hides the keyboard before finishing so it does not stay open over the previous
            // screen.
            findViewById<Toolbar>(R.id.search_by_name_toolbar).setNavigationOnClickListener {
                currentFocus?.apply { hideKeyboard() }
                finish()
            }
            findViewById<Toolbar>(R.id.search_by_name_toolbar).navigationIcon?.apply {
                setColorFilter(ContextCompat.getColor(baseContext, R.color.colorPrimary), PorterDuff.Mode.SRC_ATOP)
            }
        }
        findViewById<EditText>(R.id.search_term).addTextChangedListener(object : TextWatcher {

            // Any edit restarts paging at page 1; an empty field clears the results instead of
            // sending a request.
            override fun afterTextChanged(s: Editable?) {
                page = 1
                if (findViewById<EditText>(R.id.search_term).text.isEmpty())
                    reset()
                else
                    callWS(findViewById<EditText>(R.id.search_term).text.toString())
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })

        findViewById<ImageView>(R.id.reset_term).setOnClickListener {
            findViewById<EditText>(R.id.search_term).setText("")
            reset()
        }
        // Goes straight to the presenter with page 1 rather than through callWS, so loading,
        // searchedTerm and the loader are left unchanged; the answer still reaches returnResult,
        // which replaces the list because page is 1.
        findViewById<ImageView>(R.id.filter_bio).setOnClickListener {
            page = 1
            mPresenter?.onClickFilterBio(findViewById<EditText>(R.id.search_term).text.toString())
        }
    }

    /**
     * Empties the list and shows the prompt panel; loading and hasMore are left as they are.
     */
    private fun reset() {
        page = 1
        if (findViewById<RecyclerView>(R.id.search_by_name_list).adapter != null)
            (findViewById<RecyclerView>(R.id.search_by_name_list).adapter as SearchAdapter).removeAllItems()
        findViewById<RecyclerView>(R.id.search_by_name_list).visibility = View.GONE
        findViewById<ProgressBar>(R.id.loader).visibility = View.GONE
        findViewById<TextView>(R.id.no_result_label).setAPText("search_name_message")
        findViewById<LinearLayout>(R.id.search_by_name_no_result).visibility = View.VISIBLE
    }

    private fun initText() {
        reset()
        findViewById<EditText>(R.id.search_term).setHintAPText("search_in_myoeno")
    }

    private fun callWS(query: String) {
        // Only one request at a time; returnResult or returnError clears the flag. Calls made
        // while one is pending are dropped; a term changed meanwhile is searched when it answers.
        if (!loading) {
            loading = true
            searchedTerm = query
            findViewById<ProgressBar>(R.id.loader).visibility = View.VISIBLE
            mPresenter?.search(query, page)
        }
    }

    /**
     * Only shows the no-result panel; list visibility and the label text stay as the last result
     * or reset left them.
     */
    override fun returnError(error: Throwable) {
        loading = false
        findViewById<ProgressBar>(R.id.loader).visibility = View.GONE
        findViewById<LinearLayout>(R.id.search_by_name_no_result).visibility = View.VISIBLE
        searchTermIfChanged()
    }

    /**
     * Searches, from page 1, a term typed while the last search was pending, which callWS dropped.
     */
    private fun searchTermIfChanged() {
        val term = findViewById<EditText>(R.id.search_term).text.toString()
        if (term.isNotEmpty() && term != searchedTerm) {
            page = 1
            callWS(term)
        }
    }

    /**
     * hasMore is taken from every answer, even an empty one. After page++, searchTermIfChanged may
     * set page back to 1 for a newer term.
     */
    override fun returnResult(search: WinePagingModel) {
        loading = false
        findViewById<ProgressBar>(R.id.loader).visibility = View.GONE
        if (search.wines.isNotEmpty()) {

            // page 1 means a new term or filter, so its wines replace the list; later pages are
            // appended below the loaded ones.
            if (page == 1)
                (findViewById<RecyclerView>(R.id.search_by_name_list).adapter as SearchAdapter).newItems(search.wines.toMutableList())
            else
                (findViewById<RecyclerView>(R.id.search_by_name_list).adapter as SearchAdapter).addItems(search.wines)

            findViewById<LinearLayout>(R.id.search_by_name_no_result).visibility = View.GONE
            findViewById<RecyclerView>(R.id.search_by_name_list).visibility = View.VISIBLE

        } else {
            findViewById<RecyclerView>(R.id.search_by_name_list).visibility = View.GONE
            findViewById<TextView>(R.id.no_result_label).setAPText("search_result_empty_message_1")
            findViewById<LinearLayout>(R.id.search_by_name_no_result).visibility = View.VISIBLE
        }
        hasMore = search.hasMore
        // Example: after the answer for page 3 arrives, page becomes 4 and the next scroll to the
        // end asks for page 4.
        page++
        searchTermIfChanged()
    }


    /**
     * Keeps the button icon in step with the presenter's isBio, which onClickFilterBio has just
     * toggled.
     */
    override fun setStateImageBio(isBio: Boolean) {
        findViewById<ImageView>(R.id.filter_bio).setImageResource(if (isBio) (R.drawable.icon_bio_on) else (R.drawable.icon_bio_off))
    }


    /**
     * Passes the clicked wine to the sheet screen under the "wine" key.
     */
    override fun onWineClick(wine: WineModel) {
        currentFocus?.apply { hideKeyboard() }
        val intent = Intent(this, WineSheetActiviy::class.java)
        intent.putExtra("wine", wine)
        startActivity(intent)
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }

    /**
     * Stays false until the first answer arrives, so scrolling before any result requests nothing.
     */
    var hasMore = false
}
