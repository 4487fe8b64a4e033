package garrerix.oenoneo.myoneo.presentation.features.main

import garrerix.oenoneo.myoneo.MyOenoApplication
import garrerix.oenoneo.myoneo.R
import garrerix.oenoneo.myoneo.presentation.base.BaseFragmentActivity
import garrerix.oenoneo.myoneo.presentation.features.chart.ChartActivity
import garrerix.oenoneo.myoneo.presentation.features.discover.DiscoverFragment
import garrerix.oenoneo.myoneo.presentation.features.friends.FriendsFragment
import garrerix.oenoneo.myoneo.presentation.features.friends.searchFriends.FriendsSearchActivity
import garrerix.oenoneo.myoneo.presentation.features.myProfil.MyProfilFragment
import garrerix.oenoneo.myoneo.presentation.features.search.name.SearchByNameActivity
import garrerix.oenoneo.myoneo.presentation.features.search.picture.SearchByPictureActivity
import garrerix.oenoneo.myoneo.presentation.features.search.store.SearchStoreActivity
import garrerix.oenoneo.myoneo.presentation.features.tasting.TastingFragment
import garrerix.oenoneo.myoneo.presentation.model.AddFriendEvent
import garrerix.oenoneo.myoneo.presentation.model.NotificationsModel
import garrerix.oenoneo.myoneo.presentation.model.ShareWineEvent
import garrerix.oenoneo.myoneo.presentation.model.StoreModel
import garrerix.oenoneo.myoneo.presentation.utils.SharedPrefUtils

import android.content.Intent
import android.os.Bundle
import android.support.design.internal.BottomNavigationItemView
import android.support.design.internal.BottomNavigationMenuView
import android.support.design.widget.BottomNavigationView
import android.support.v7.widget.Toolbar
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.RelativeLayout

import com.milerix.manager.text.APTextManager
import com.github.clans.fab.FloatingActionButton
import com.github.clans.fab.FloatingActionMenu

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MainActivity : BaseFragmentActivity() {

    private var notificationBadgeFriends: View? = null
    private var notificationBadgeTaste: View? = null
    var notificationsModel: NotificationsModel? = null
    private var menuAddFriend: MenuItem? = null
    private val SHARED_PREF_STORES : String = "shared_pref_store"


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // initToolbar runs first and may set a tab title. initBottomNavigation then overwrites it
        // with the discover_title text.
        initToolbar()
        initBottomNavigation()
    }

    /**
     * Notifications and the store flag are refreshed on every resume, not just on creation.
     */
    override fun onResume() {
        super.onResume()

        getNotification()
        hasToShowShopSearch()
    }

    /**
     * Caches whether any store exists: "1" if the list is non-empty, the empty string otherwise.
     * showFamDiscover reads it to decide whether the shop button appears. Errors are ignored, so
     * the previous value stays.
     */
    private fun hasToShowShopSearch() {
        (application as MyOenoApplication).storeRepository.getStores().subscribe(object: Observer<List<StoreModel>> {
            override fun onNext(t: List<StoreModel>) {
                if (t.isNotEmpty()) {
                    SharedPrefUtils.saveString(this@MainActivity, SHARED_PREF_STORES, "1")
                } else {
                    SharedPrefUtils.saveString(this@MainActivity, SHARED_PREF_STORES, "")
                }
            }

            override fun onComplete() {
            }

            override fun onError(e: Throwable) {
            }

            override fun onSubscribe(d: Disposable) {
            }

        })
    }

    private fun getNotification() {
        val notificationRepository = (application as MyOenoApplication).notificationRepository
        notificationRepository.getNotification().subscribe(object: Observer<NotificationsModel>{
            override fun onComplete() {
            }

            override fun onSubscribe(d: Disposable) {
            }

            override fun onNext(t: NotificationsModel) {
                updateNotificationIcon(t)
            }

            override fun onError(e: Throwable) {
            }

        })
    }

    fun updateNotificationIcon(notificationsModel: NotificationsModel) {
        // addBadgeView reads this field, so it must be stored before that call.
        this.notificationsModel = notificationsModel
        addBadgeView()
        setVisibilityBadgeFriends(notificationsModel.hasFriendsInvit)
        setVisibilityBadgeTaste(notificationsModel.hasWineNotif)

    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.friends_menu, menu)
        menuAddFriend = menu?.getItem(0)
        menuAddFriend?.setOnMenuItemClickListener {
            startFriendsSearchActivity()
            true
        }
        // The add-friend action is shown only while FriendsFragment is displayed.
        // onFragmentChanged keeps it in step after the menu exists.
        if(fragment.javaClass.name != FriendsFragment::class.java.name)  {
            menuAddFriend?.isVisible = false
        }
        return true
    }

    private fun startFriendsSearchActivity() {
        val friendsSearchIntent = Intent(this@MainActivity, FriendsSearchActivity::class.java)
        startActivity(friendsSearchIntent)
    }
    /*
    **  TOOLBAR
    */

    private fun initToolbar() {
        val toolbar = this.findViewById<Toolbar>(R.id.main_toolbar)
        setSupportActionBar(toolbar)

        val bottomNavigationView = this.findViewById<BottomNavigationView>(R.id.main_bottom_navigation_view)

        // Whichever bottom item is selected decides the starting fragment. With no match, only the
        // fallback title is set.
        val itemSelected = bottomNavigationView.selectedItemId

        if(itemSelected == R.id.menu_discover){
            goToFragment(DiscoverFragment::class.java.name)
            title = APTextManager.stringForKey("tabbar_discover")
        } else if (itemSelected == R.id.menu_friends) {
            goToFragment(FriendsFragment::class.java.name)
            title = APTextManager.stringForKey("tabbar_friends")
        }else if(itemSelected == R.id.menu_profil) {
            goToFragment(MyProfilFragment::class.java.name)
            title = APTextManager.stringForKey("tabbar_my_profil")
        }
        else if(itemSelected == R.id.menu_savor){
            goToFragment(TastingFragment::class.java.name)
            title = APTextManager.stringForKey("tabbar_savor")
        }
        else {
            title = "MyOeno"
        }
    }

    fun updateTitle () {
        val itemSelected = this.findViewById<BottomNavigationView>(R.id.main_bottom_navigation_view).selectedItemId
        when (itemSelected) {
            R.id.menu_discover -> title = APTextManager.stringForKey("tabbar_discover")
            R.id.menu_friends -> title = APTextManager.stringForKey("tabbar_friends")
            // The profile title falls back to an empty string when there is no user or no pseudo.
            R.id.menu_profil -> title = (application as MyOenoApplication).user?.pseudo ?: ""
            R.id.menu_savor -> title = APTextManager.stringForKey("tabbar_savor")
            else -> title = "MyOeno"
        }
    }

    private fun initBottomNavigation() {
        this.findViewById<BottomNavigationView>(R.id.main_bottom_navigation_view).menu.getItem(0).title = APTextManager.stringForKey("tabbar_discover")
        this.findViewById<BottomNavigationView>(R.id.main_bottom_navigation_view).menu.getItem(1).title = APTextManager.stringForKey("tabbar_savor")
        this.findViewById<BottomNavigationView>(R.id.main_bottom_navigation_view).menu.getItem(2).title = APTextManager.stringForKey("tabbar_friends")
        this.findViewById<BottomNavigationView>(R.id.main_bottom_navigation_view).menu.getItem(3).title = APTextManager.stringForKey("tabbar_my_profil")
        title = APTextManager.stringForKey("discover_title")
        this.findViewById<BottomNavigationView>(R.id.main_bottom_navigation_view).setOnNavigationItemSelectedListener {item ->
            val title: String = when (item.itemId) {
                R.id.menu_discover -> {
                    goToFragment(DiscoverFragment::class.java.name)
                    APTextManager.stringForKey("discover_title")
                }
                R.id.menu_savor -> {
                    // Opening the savor tab clears its badge. The friends branch below does the
                    // same for its own badge.
                    setVisibilityBadgeTaste(false)
                    goToFragment(TastingFragment::class.java.name)
                    APTextManager.stringForKey("savor_title")
                }
                R.id.menu_friends -> {
                    setVisibilityBadgeFriends(false)
                    goToFragment(FriendsFragment::class.java.name)
                    APTextManager.stringForKey("friends_title")
                }
                R.id.menu_profil -> {
                    goToFragment(MyProfilFragment::class.java.name)
                    (application as MyOenoApplication).user?.pseudo ?: ""
                }
                else -> ""
            }
            // Returning true makes the tapped item the selected one.
            this.title = title
            true
        }
    }

    private fun hideFam() {
        // The menu is closed without animation before it is hidden, so it does not reappear
        // already open.
        this.findViewById<FloatingActionMenu>(R.id.fam).close(false)
        this.findViewById<FloatingActionMenu>(R.id.fam).visibility = View.GONE
    }


    private fun showFamDiscover(){

        this.findViewById<FloatingActionMenu>(R.id.fam).visibility = View.VISIBLE
        this.findViewById<FloatingActionMenu>(R.id.fam).setOnMenuToggleListener { opened ->
            if (opened){
                this.findViewById<FloatingActionMenu>(R.id.fam).menuIconView.setImageResource(R.drawable.ic_add)
                this.findViewById<RelativeLayout>(R.id.discover_fam_background).visibility = View.VISIBLE
                // The flag is read each time the menu opens, not when showFamDiscover runs. A
                // store result that arrives later still takes effect on the next open.
                if (SharedPrefUtils.loadString(this, SHARED_PREF_STORES) != "") {
                    this.findViewById<FloatingActionButton>(R.id.discover_fab_shop).visibility = View.VISIBLE
                } else {
                    this.findViewById<FloatingActionButton>(R.id.discover_fab_shop).visibility = View.GONE
                }
            } else {
                this.findViewById<FloatingActionMenu>(R.id.fam).menuIconView.setImageResource(R.drawable.ic_search)
                this.findViewById<RelativeLayout>(R.id.discover_fam_background).visibility = View.GONE
            }
        }

        // Each search button closes the menu and removes the dimmed background before starting its
        // activity. Otherwise both would still be showing on return.
        this.findViewById<FloatingActionButton>(R.id.discover_fab_scanner).setOnClickListener {
            this.findViewById<RelativeLayout>(R.id.discover_fam_background).visibility = View.GONE
            this.findViewById<FloatingActionMenu>(R.id.fam).close(false)
            this.startActivity(Intent(this, SearchByPictureActivity::class.java))
        }
        this.findViewById<FloatingActionButton>(R.id.discover_fab_name).setOnClickListener {
            this.findViewById<RelativeLayout>(R.id.discover_fam_background).visibility = View.GONE
            this.findViewById<FloatingActionMenu>(R.id.fam).close(false)
            this.startActivity(Intent(this, SearchByNameActivity::class.java))
        }
        this.findViewById<FloatingActionButton>(R.id.discover_fab_style).setOnClickListener {
            this.findViewById<RelativeLayout>(R.id.discover_fam_background).visibility = View.GONE
            this.findViewById<FloatingActionMenu>(R.id.fam).close(false)
            this.startActivity(Intent(this, ChartActivity::class.java))
        }
        this.findViewById<FloatingActionButton>(R.id.discover_fab_shop).setOnClickListener {
            this.findViewById<RelativeLayout>(R.id.discover_fam_background).visibility = View.GONE
            this.findViewById<FloatingActionMenu>(R.id.fam).close(false)
            this.startActivity(Intent(this, SearchStoreActivity::class.java))
        }

        // the background consumes every touch so the views beneath it stay inactive
        this.findViewById<RelativeLayout>(R.id.discover_fam_background).setOnTouchListener { _, _ ->
            true
        }

        this.findViewById<FloatingActionButton>(R.id.discover_fab_scanner).setLabelText(APTextManager.stringForKey("discover_search_label"))
        this.findViewById<FloatingActionButton>(R.id.discover_fab_name).setLabelText(APTextManager.stringForKey("discover_search_name"))
        this.findViewById<FloatingActionButton>(R.id.discover_fab_style).setLabelText(APTextManager.stringForKey("discover_search_style"))
        this.findViewById<FloatingActionButton>(R.id.discover_fab_shop).setLabelText(APTextManager.stringForKey("discover_search_shop"))
    }

    override fun onFragmentChanged(tag: String) {
        // Per-tab controls are reset to hidden first, then only the current tab's controls are
        // shown. menuAddFriend stays null until the options menu is created, and ?. skips it until
        // then.
        menuAddFriend?.isVisible = false
        hideFam()

        if(tag == DiscoverFragment::class.java.name) {
            showFamDiscover()
        } else if (tag == FriendsFragment::class.java.name){
            menuAddFriend?.isVisible = true
        }
        else
        {
            hideFam()
        }

    }

    private fun addBadgeView() {

        // Child 0 of the BottomNavigationView is its menu view. Child 1 is the savor tab and child
        // 2 the friends tab, matching the item order set in initBottomNavigation.
        val menuView = this.findViewById<BottomNavigationView>(R.id.main_bottom_navigation_view).getChildAt(0) as BottomNavigationMenuView
        val itemTaste = menuView.getChildAt(1) as BottomNavigationItemView
        val itemFriend = menuView.getChildAt(2) as BottomNavigationItemView

        // Fresh badges are inflated on every call, in place of the ones the fields point at, so
        // setVisibilityBadgeTaste and setVisibilityBadgeFriends act on the only badges shown.
        itemTaste.removeView(notificationBadgeTaste)
        itemFriend.removeView(notificationBadgeFriends)
        val tasteBadge = LayoutInflater.from(this).inflate(R.layout.view_notification_badge, menuView, false)
        notificationBadgeTaste = tasteBadge

        val friendsBadge = LayoutInflater.from(this).inflate(R.layout.view_notification_badge, menuView, false)
        notificationBadgeFriends = friendsBadge


        // A badge is attached only for a flag that is true; before the notifications are loaded
        // (notificationsModel null) none is.
        if (notificationsModel?.hasWineNotif == true) {
            itemTaste.addView(tasteBadge)
        }
        if (notificationsModel?.hasFriendsInvit == true) {
            itemFriend.addView(friendsBadge)
        }
    }

    private fun setVisibilityBadgeTaste(isVisible: Boolean){
        notificationBadgeTaste?.visibility = if(isVisible) View.VISIBLE else View.GONE
    }

    private fun setVisibilityBadgeFriends(isVisible: Boolean){
        if(isVisible) {
            notificationBadgeFriends?.visibility = View.VISIBLE
        } else {
            notificationBadgeFriends?.visibility = View.GONE
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveFriendRequest(event: AddFriendEvent) {
        // The badge is raised only when the friends tab is not selected. Events are delivered on
        // the main thread because the handler touches views.
        if(getSelectedItem(this.findViewById<BottomNavigationView>(R.id.main_bottom_navigation_view)) != R.id.menu_friends) {
            notificationsModel?.hasFriendsInvit = true
            addBadgeView()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveShareEvent(event: ShareWineEvent) {
        if(getSelectedItem(this.findViewById<BottomNavigationView>(R.id.main_bottom_navigation_view)) != R.id.menu_savor) {
            notificationsModel?.hasWineNotif = true
            addBadgeView()
        }
    }


    // enregistrement de notre activité en tant que Subscriber de l'EventBus
    override fun onStart() {
        super.onStart()
        EventBus.getDefault().register(this)
    }

    /**
     * Unregistering here pairs with the register in onStart. Events reach this activity only while
     * it is started.
     */
    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Returns 0 when no item is checked. Android never assigns 0 as a resource id, so callers see
     * that case as "not on that tab".
     */
    private fun getSelectedItem(bottomNavigationView: BottomNavigationView) : Int {
        val menu = bottomNavigationView.getMenu()
        var selectedItemId: Int = 0
        for (i in 0..(bottomNavigationView.menu.size() - 1)) {
            val menuItem = menu.getItem(i)
            if (menuItem.isChecked()) {
                selectedItemId = menuItem.getItemId()
                break
            }
        }
        return selectedItemId
    }

    override fun onPointerCaptureChanged(hasCapture: Boolean) {
    }

 }
