/*
 * Lets the user check stores in a list and opens the search results filtered by them. onCreate
 * sets up the list, toolbar and button text, then builds the presenter, whose construction starts
 * loading stores. The presenter calls back setLoaderVisibility and setDataList, and the adapter
 * calls activateButton as checks change. The action button passes the adapter's selected ids
 * through the presenter to finishSelection.
 */
package garrerix.oenoneo.myoneo.presentation.features.search.store

import garrerix.oenoneo.myoneo.MyOenoApplication
import garrerix.oenoneo.myoneo.R
import garrerix.oenoneo.myoneo.presentation.base.BaseActivity
import garrerix.oenoneo.myoneo.presentation.features.search.result.SearchResultActivity
import garrerix.oenoneo.myoneo.presentation.model.StoreModel
import garrerix.oenoneo.myoneo.presentation.utils.setAPText

import android.content.Intent
import android.graphics.PorterDuff
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import com.milerix.manager.stats.APStatsManager
import com.milerix.manager.text.APTextManager

import kotlinx.android.synthetic.main.activity_search_store.*

class SearchStoreActivity : BaseActivity(), SearchStoreView {

    // Set in initInjection; any use before that throws.
    lateinit var mPresenter: SearchStorePresenter
    // Null until the first store list arrives, so a button click before then does nothing.
    var mAdapter: SearchStoreAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search_store)
        APStatsManager.registerEventInMileRix("view_search_listshop")
        initRecycler()
        initToolbar()
        initAPtext()
        // Runs last among the setup steps because the presenter's init already starts the request
        // whose callbacks use the recycler and progress bar.
        initInjection()
        initListener()
    }

    private fun initListener(){
        search_store_action.setOnClickListener {
            mAdapter?.getIdsSelected()?.let {
                mPresenter.shareClick(it)
            }
        }
    }

    private fun initInjection(){
        mPresenter = SearchStorePresenter(this,(application as MyOenoApplication).storeRepository)
    }

    private fun initAPtext() {
        search_store_action.setAPText("search_store_button")
    }

    private fun initToolbar(){
        setSupportActionBar(toolbar)
        supportActionBar?.let {
            it.setDisplayHomeAsUpEnabled(true)
            it.title = APTextManager.stringForKey("search_shop_title")
            toolbar.setNavigationOnClickListener { view -> finish() }
            toolbar.navigationIcon?.setColorFilter(
                    ContextCompat.getColor(baseContext, android.R.color.white),
                    PorterDuff.Mode.SRC_ATOP)
        }
    }

    private fun initRecycler() {
        search_store_recycler.layoutManager = LinearLayoutManager(this)
        search_store_recycler.setHasFixedSize(true)
    }

    override fun setLoaderVisibility(isVisible: Boolean) {
        progressBar.visibility = if (isVisible) View.VISIBLE else View.GONE
        // Freezing the layout stops the list from scrolling or relaying out while loading.
        search_store_recycler.isLayoutFrozen = isVisible
    }

    override fun setDataList(stores: List<StoreModel>){
        // Each list delivered makes a new adapter, so checks made on an earlier list are dropped.
        mAdapter = SearchStoreAdapter(stores, this)
        search_store_recycler.adapter = mAdapter
        search_store_recycler.visibility = View.VISIBLE
    }

    override fun finishSelection(storesId : List<Int>) {
        val intent = Intent(this, SearchResultActivity::class.java)
        // Ids go as an IntArray under extra_stores_id; finish then removes this screen, so going
        // back skips it.
        intent.putExtra("extra_stores_id", storesId.toIntArray())
        startActivity(intent)
        finish()
    }

    override fun activateButton(activateButton: Boolean) {
        // Hidden with GONE, so the button takes no space while no store is checked.
        search_store_action.visibility = if(activateButton) View.VISIBLE else View.GONE
    }

}
