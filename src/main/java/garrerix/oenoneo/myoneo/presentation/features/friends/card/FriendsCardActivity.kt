/*
 * Shows a friend's card. The activity inflates its layout and builds a FriendsCardPresenter from
 * the "user" parcelable extra. The presenter then fills the screen through the FriendsCardView
 * callbacks. It pushes the picture, rank, counts, title, friendship date and chart pages while it
 * is being constructed, so the layout and toolbar must exist before it is created. Button clicks
 * go to the presenter, which answers with goToActivityListWishes, goToActivityTasting or back.
 * Each navigation to another screen records an APStatsManager event.
 */
package garrerix.oenoneo.myoneo.presentation.features.friends.card

import garrerix.oenoneo.myoneo.MyOenoApplication
import garrerix.oenoneo.myoneo.R
import garrerix.oenoneo.myoneo.presentation.base.BaseActivity
import garrerix.oenoneo.myoneo.presentation.features.discover.listWishes.ListWishesActivity
import garrerix.oenoneo.myoneo.presentation.features.tasting.TastingActivity
import garrerix.oenoneo.myoneo.presentation.model.UserModel
import garrerix.oenoneo.myoneo.presentation.modules.pagerProfil.PagerProfilPagerAdapter
import garrerix.oenoneo.myoneo.presentation.utils.setAPText
import garrerix.oenoneo.myoneo.presentation.utils.setImageRounded

import android.content.Intent
import android.graphics.PorterDuff
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewPager
import android.view.View

import com.milerix.manager.stats.APStatsManager

import kotlinx.android.synthetic.main.activity_friends_card.*

class FriendsCardActivity : BaseActivity(), FriendsCardView {

    // Set in initInjection during onCreate. Because it is lateinit, reading it before then throws.
    lateinit var mPresenter: FriendsCardPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_friends_card)

        // The toolbar becomes the action bar before the presenter exists, because the presenter
        // sets the activity title as soon as it is built.
        initToolbar()

        iniAPText()

        // Constructing the presenter fills every view right away, so this must come after
        // setContentView.
        initInjection(intent.getParcelableExtra("user"))

        // Listeners are attached last, once mPresenter is assigned, since each click calls into
        // it.
        initListner()
    }

    private fun initListner() {
        friend_card_unfriend.setOnClickListener { mPresenter.unfriend() }
        friend_card_envy.setOnClickListener { mPresenter.clickListWishes() }
        friend_card_history.setOnClickListener { mPresenter.clickHistory() }
    }

    override fun goToActivityListWishes(id: Int) {
        startActivity(Intent(this, ListWishesActivity::class.java).apply {
            putExtra("idUser", id)
            // The event name carries the friend's id, so id 42 gives "view_friends_whishlist_42".
            // It runs inside apply, so it is logged before startActivity is called.
            APStatsManager.registerEventInMileRix("view_friends_whishlist_$id")
        })
    }

    override fun goToActivityTasting(id: Int) {
        startActivity(Intent(this, TastingActivity::class.java).apply {
            putExtra("idUser", id)
            // Same pattern as the wish list, with the "view_friends_tastings_" prefix.
            APStatsManager.registerEventInMileRix("view_friends_tastings_$id")
        })
    }

    private fun iniAPText() {
        friend_card_envy.setAPText("friend_envy")
        friend_card_history.setAPText("friend_history")
        friend_card_unfriend.setAPText("friend_unriend")
    }

    private fun initInjection(userModel: UserModel) {
        mPresenter = FriendsCardPresenter(
                view = this,
                repository = (application as MyOenoApplication).friendsRepository,
                user = userModel
        )
        // Logged after the presenter has already filled the screen.
        APStatsManager.registerEventInMileRix("view_friends_${userModel.id}")

    }

    override fun setPicture(picture: String) {
        // The presenter calls this only with a non-null URL. An empty one shows the local
        // placeholder drawable instead of loading an image.
        if (picture.isNotEmpty())
            friend_card_picture.setImageRounded(picture, R.drawable.profile_placeholder)
        else
            friend_card_picture.setImageDrawable(
                    ContextCompat.getDrawable(this, R.drawable.profile_placeholder))

    }

    override fun setRank(rank: String) {
        friend_card_rank.text = rank
    }

    override fun setMarkTasted(markTasted: String) {
        friend_card_point_taste.text = markTasted
    }

    override fun setProfiles(urlCharts: List<String>) {

        // One pager page per chart URL, in the order the presenter collected them.
        friend_card_pager.adapter = PagerProfilPagerAdapter(urlCharts)

        friend_card_pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // The dot matching the selected page gets full opacity and the others drop to half.
            // Only pages 0 to 2 have a dot, so any later page leaves the dots unchanged.
            override fun onPageSelected(position: Int) {
                when (position) {
                    0 -> {
                        friend_card_puce_1.alpha = 1f
                        friend_card_puce_2.alpha = 0.5f
                        friend_card_puce_3.alpha = 0.5f
                    }
                    1 -> {
                        friend_card_puce_1.alpha = 0.5f
                        friend_card_puce_2.alpha = 1f
                        friend_card_puce_3.alpha = 0.5f
                    }
                    2 -> {
                        friend_card_puce_1.alpha = 0.5f
                        friend_card_puce_2.alpha = 0.5f
                        friend_card_puce_3.alpha = 1f
                    }
                }
            }
        })

        // Shows one dot per chart for one to three charts, so two charts show the first two dots
        // and hide the third. Any other size leaves the layout's visibility as it is.
        if (urlCharts.size == 1) {
            friend_card_puce_1.visibility = View.VISIBLE
            friend_card_puce_2.visibility = View.GONE
            friend_card_puce_3.visibility = View.GONE
        } else if (urlCharts.size == 2) {
            friend_card_puce_1.visibility = View.VISIBLE
            friend_card_puce_2.visibility = View.VISIBLE
            friend_card_puce_3.visibility = View.GONE
        } else if (urlCharts.size == 3) {
            friend_card_puce_1.visibility = View.VISIBLE
            friend_card_puce_2.visibility = View.VISIBLE
            friend_card_puce_3.visibility = View.VISIBLE
        }
    }

    override fun initToolbar() {
        setSupportActionBar(friend_card_toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // The navigation arrow simply closes this screen.
        friend_card_toolbar.setNavigationOnClickListener { finish() }
        // Tints the navigation icon white over its own pixels.
        friend_card_toolbar.navigationIcon?.setColorFilter(ContextCompat.getColor(baseContext, android.R.color.white), PorterDuff.Mode.SRC_ATOP)
    }

    override fun setTitleActivity(str: String) {
        title = str
    }

    // Used when the friend has no profile charts. It hides the pager group and all three dots
    // together.
    override fun hideProfile() {
        friends_card_profils_group.visibility = View.GONE
        friend_card_puce_1.visibility = View.GONE
        friend_card_puce_2.visibility = View.GONE
        friend_card_puce_3.visibility = View.GONE
    }

    override fun setFriendsSince(textFriendSince: String) {
        friend_card_since.text = textFriendSince
    }

    override fun setVisibilityLoader(isVisible: Boolean) {
        loader.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    // Called by the presenter after the repository confirms the unfriend, which closes the card.
    override fun back() {
        finish()
    }
}
