/*
 * Shows a list of friends that the user can tick and then share a wine with, identified by the
 * intent's wineId extra. onCreate sets up the views and builds a SelectFriendsPresenter, which
 * starts loading friends at once, and then attaches the click handlers. The presenter calls back
 * through SelectFriendsView to toggle the loader, fill the list, show the empty state or confirm
 * the share. The adapter is created only when friends arrive, and the share button reads the
 * selection from it.
 */
package garrerix.oenoneo.myoneo.presentation.features.friends.selected

import garrerix.oenoneo.myoneo.MyOenoApplication
import garrerix.oenoneo.myoneo.R
import garrerix.oenoneo.myoneo.presentation.base.BaseActivity
import garrerix.oenoneo.myoneo.presentation.features.friends.searchFriends.FriendsSearchActivity
import garrerix.oenoneo.myoneo.presentation.model.UserModel
import garrerix.oenoneo.myoneo.presentation.utils.setAPText

import android.content.Intent
import android.graphics.PorterDuff
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import com.milerix.manager.stats.APStatsManager
import com.milerix.manager.text.APTextManager

import kotlinx.android.synthetic.main.activity_friends_select.*

class SelectFriendsActivity : BaseActivity(), SelectFriendsView {


    var mAdapter: SelectFriendsRecyclerAdapter? = null
    lateinit var mPresenter: SelectFriendsPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_friends_select)

        APStatsManager.registerEventInMileRix("view_friends_share")
        //init
        initRecycler()
        initToolbar()
        initAPtext()
        initInjection()
        initListener()
    }

    private fun initAPtext() {

        friends_select_action.setAPText("share_button")
        friends_empty_description2.setAPText("friends_add_friend_text")
        friends_btn_add2.setAPText("friends_add_friends")


    }

    private fun initListener() {
        friends_select_action.setOnClickListener({
            // mAdapter stays null until setDataList runs, so a tap before friends load does
            // nothing.
            mAdapter?.let {
                mPresenter.shareClick(it.getIdsSelected())
            }


        })

        friends_btn_add2.setOnClickListener{
            startActivity(Intent(this, FriendsSearchActivity::class.java))
        }

    }

    private fun initToolbar() {
        setSupportActionBar(toolbar)
        val ab = supportActionBar
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true)
            ab.setTitle(APTextManager.stringForKey("share_title"))
            toolbar.setNavigationOnClickListener { finish() }
            // Tints the back arrow white; SRC_ATOP keeps the icon's shape while replacing its
            // colour.
            toolbar.navigationIcon?.setColorFilter(ContextCompat.getColor(baseContext, android.R.color.white), PorterDuff.Mode.SRC_ATOP)
        }

    }

    private fun initRecycler() {
        friends_select_recycler.layoutManager = LinearLayoutManager(this)
        friends_select_recycler.setHasFixedSize(true)

    }

    private fun initInjection() {
        val repository = (application as MyOenoApplication).shareRepository
        // Defaults to -1 when the extra is absent, and that value is passed on unchanged.
        val wineId = intent.getIntExtra("wineId", -1)
        mPresenter = SelectFriendsPresenter(this, repository,wineId)

    }


    override fun setLoaderVisibility(isVisible: Boolean) {
        loader.visibility = if (isVisible) View.VISIBLE else View.GONE
        // Freezing the layout blocks scrolling and relayout of the list while a request runs.
        friends_select_recycler.isLayoutFrozen = isVisible
    }

    override fun setDataList(friends: List<UserModel>) {
        // A fresh adapter starts with every row unticked, so each call drops any previous
        // selection.
        mAdapter = SelectFriendsRecyclerAdapter(friends, this)
        friends_select_recycler.adapter = mAdapter
        friends_select_recycler.visibility = View.VISIBLE
    }


    override fun finishShare() {
        val builder: AlertDialog.Builder = AlertDialog.Builder(this)
        builder.setMessage(APTextManager.stringForKey("share_ok"));
        builder.setPositiveButton(APTextManager.stringForKey("ok")) { _, _ ->
            finish()
        }
        // Non-cancelable, so the activity closes only through the OK button.
        builder.setCancelable(false)

        val dialog = builder.create()
        dialog.show()
    }

    override fun activateButton(activateButton: Boolean) {
        if (activateButton) {
            friends_select_action.visibility = View.VISIBLE
        } else {
            friends_select_action.visibility = View.GONE

        }
    }

    override fun setVisibilityNoFriends(isVisible: Boolean) {
        no_friends.visibility = if (isVisible) View.VISIBLE else View.GONE
    }
}
