/*
 * Shows the signed-in user's profile screen and acts as the view that MyProfilePresenter drives
 * through the MyProfilView overrides. On view creation it logs a stats event, builds the presenter
 * from the application's user and repository, fills the labels from text keys and wires the click
 * handlers. On every resume it hands the presenter this view and the current user, then asks it to
 * push the user's data back through methods such as setRank, setPicture and setProfiles. The
 * application's user field is the shared state here: it is read at creation and resume, replaced
 * by updateUser, and set to null on logout or account deletion.
 */
package garrerix.oenoneo.myoneo.presentation.features.myProfil

import garrerix.oenoneo.myoneo.MyOenoApplication
import garrerix.oenoneo.myoneo.R
import garrerix.oenoneo.myoneo.presentation.base.BaseFragment
import garrerix.oenoneo.myoneo.presentation.features.editProfil.EditProfileActivity
import garrerix.oenoneo.myoneo.presentation.features.main.MainActivity
import garrerix.oenoneo.myoneo.presentation.features.search.result.SearchResultActivity
import garrerix.oenoneo.myoneo.presentation.features.splashscreen.SplashScreenActivity
import garrerix.oenoneo.myoneo.presentation.model.UserModel
import garrerix.oenoneo.myoneo.presentation.modules.pagerProfil.PagerProfilPagerAdapter
import garrerix.oenoneo.myoneo.presentation.utils.setImageRounded
import garrerix.oenoneo.myoneo.presentation.utils.setAPText
import garrerix.oenoneo.myoneo.presentation.utils.disconnectUser
import garrerix.oenoneo.myoneo.presentation.utils.showViewNoProfile
import garrerix.oenoneo.myoneo.presentation.utils.SharedPrefUtils

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.constraint.Group
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewPager
import android.support.v7.app.AlertDialog
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.milerix.manager.stats.APStatsManager
import com.milerix.manager.text.APTextManager
import com.facebook.login.LoginManager

class MyProfilFragment : BaseFragment(), MyProfilView {

    /**
     * Hands disconnection to the activity's disconnectUser helper; if the fragment is detached,
     * activity is null and nothing happens.
     */
    override fun errorDisconnect() { activity?.disconnectUser() }

    /**
     * Back presses need no handling on this screen, so the body is empty.
     */
    override fun onBack() {}

    /**
     * Set in initInjection during onViewCreated. Click handlers and onResume read it, and Android
     * calls onViewCreated before onResume, so it is ready by then; reading it before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mPresenter: MyProfilePresenter;

    /**
     * attachToRoot is false because the fragment manager attaches the returned view itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_my_profil, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Create statistic event
        APStatsManager.registerEventInMileRix("view_profile")

        // These steps go through `view`, which is only non-null after onCreateView has returned,
        // so they belong here and not in onCreate.
        initInjection()
        initAPText()
        initListner()
    }

    private fun initInjection() {
        // This needs the application's user to be set. The !! throws otherwise, and so does the
        // cast if the application is not a MyOenoApplication.
        mPresenter = MyProfilePresenter(this, (activity?.application as MyOenoApplication).user!!, (activity?.application as MyOenoApplication).userRepository)
    }

    /**
     * Every lookup is null-safe, so a view id missing from the layout just leaves that control
     * without a handler.
     */
    private fun initListner() {
        view?.findViewById<TextView>(R.id.my_profil_logout)?.setOnClickListener {
            // The dialog needs the activity as its context; inside the let, `it` is the host
            // activity, so the later startActivity and finish act on it.
            activity?.let {
                val builder = AlertDialog.Builder(it)
                builder.setTitle(APTextManager.stringForKey("my_profil_logout"))
                builder.setMessage(APTextManager.stringForKey("my_profile_logout_confirmation_popin_message"))
                // Signs out of the Facebook login session, clears the shared user and restarts
                // from the splash screen. The current activity is finished because onResume would
                // hit the user!! with a null user if it came back.
                builder.setPositiveButton(APTextManager.stringForKey("yes")){ dialogInterface, which ->
                    APStatsManager.registerEventInMileRix("event_profile_logout")
                    LoginManager.getInstance().logOut()
                    (it.application as MyOenoApplication).user = null
                    it.startActivity(Intent(it, SplashScreenActivity::class.java))
                    it.finish()
                }
                builder.setNegativeButton(APTextManager.stringForKey("no")){ dialogInterface, which ->
                    //No click
                }
                builder.create().show()
            }
        }
        view?.findViewById<TextView>(R.id.my_profil_delete)?.setOnClickListener {
            // Deletion goes through the presenter; the dialog in showPopinConfirmDelete is what
            // calls mPresenter.confirmDelete once the user accepts.
            mPresenter.deleteAccount()
        }
        view?.findViewById<ImageView>(R.id.my_profil_btn_edit)?.setOnClickListener {
            // activity!! throws if the fragment is detached when this is clicked.
            startActivity(Intent(this@MyProfilFragment.activity!!, EditProfileActivity::class.java))
        }
        view?.findViewById<TextView>(R.id.my_profil_lexique)?.setOnClickListener {
            APStatsManager.registerEventInMileRix("event_profile_lexicon")
            // ACTION_VIEW with a web address lets the system pick a browser or other handling app.
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse("https://www.app-site.example/screen/page/lexique")
            startActivity(intent)
        }
        view?.findViewById<TextView>(R.id.my_profil_notice)?.setOnClickListener {
            APStatsManager.registerEventInMileRix("event_profile_notice")
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse("https://www.app-site.example/screen/page/videos")
            startActivity(intent)
        }
        view?.findViewById<TextView>(R.id.my_profil_note)?.setOnClickListener {
            APStatsManager.registerEventInMileRix("event_profile_notation")
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse("https://play.google.com/store/apps/details?id=garrerix.oenoneo.myoneo&hl=fr")
            startActivity(intent)
        }
        view?.findViewById<TextView>(R.id.my_profil_terms)?.setOnClickListener {
            APStatsManager.registerEventInMileRix("event_profile_termes")
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse("http://app-site.example/privacy")
            startActivity(intent)
        }
        view?.findViewById<TextView>(R.id.my_profil_contact)?.setOnClickListener {
            APStatsManager.registerEventInMileRix("event_profile_contactus")
            // The message/rfc822 type limits the chooser to apps that accept mail, and EXTRA_EMAIL
            // must be an array of addresses. The chooser gets a null title.
            val intent = Intent(Intent.ACTION_SEND)
            intent.type = "message/rfc822"
            intent.putExtra(Intent.EXTRA_EMAIL, arrayOf("contact@app-site.example"))
            startActivity(Intent.createChooser(intent, null))
        }
        view?.findViewById<Button>(R.id.my_profil_similar_wine)?.setOnClickListener {
            // The pager's current page picks which profile card to match. For example, after
            // swiping to the second card, 1 is passed; if the pager is missing, 0 is used.
            mPresenter.showSimilirWineProfil(view?.findViewById<ViewPager>(R.id.friend_card_pager)?.currentItem ?: 0)
        }
    }

    /**
     * Each call looks up the localized string for its key through setAPText and puts it on the
     * matching view.
     */
    override fun initAPText() {
        view?.findViewById<TextView>(R.id.my_profil_profils_title)?.setAPText("my_profil_wines_profils")
        view?.findViewById<TextView>(R.id.my_profil_about_title)?.setAPText("my_profil_about")
        view?.findViewById<TextView>(R.id.my_profil_lexique)?.setAPText("my_profil_lexique")
        view?.findViewById<TextView>(R.id.my_profil_note)?.setAPText("my_profil_note")
        view?.findViewById<TextView>(R.id.my_profil_contact)?.setAPText("my_profil_contact_us")
        view?.findViewById<TextView>(R.id.my_profil_terms)?.setAPText("my_profil_terms")
        view?.findViewById<TextView>(R.id.my_profil_version_title)?.setAPText("my_profil_version")
        view?.findViewById<TextView>(R.id.my_profil_logout)?.setAPText("my_profil_logout")
        view?.findViewById<TextView>(R.id.my_profil_delete)?.setAPText("my_profil_delete")
        view?.findViewById<TextView>(R.id.my_profil_notice)?.setAPText("my_profil_notice")
        view?.findViewById<Button>(R.id.my_profil_similar_wine)?.setAPText("wine_similar_wine")
    }

    override fun setRank(rank: String) {
        view?.findViewById<TextView>(R.id.my_profil_rank)?.text = rank
    }

    override fun setMarkTasted(markTasted: String) {
        view?.findViewById<TextView>(R.id.my_profil_point_taste)?.text = markTasted
    }

    override fun setPicture(picture: String) {
        // An empty URL skips loading and shows the placeholder at once. Otherwise setImageRounded
        // loads the picture with the same placeholder as its fallback. With no context, the
        // drawable is null and the image is cleared.
        if(picture.isNotEmpty()) view?.findViewById<ImageView>(R.id.my_profil_picture)?.setImageRounded(picture, R.drawable.profile_placeholder)
        else view?.findViewById<ImageView>(R.id.my_profil_picture)?.setImageDrawable(this.context?.let {
            ContextCompat.getDrawable(it, R.drawable.profile_placeholder)
        })
    }

    override fun showSimilarWine(strength: Int, liveliness: Int, tannin: Int, evolution: Int) {
        // The extra keys are the names SearchResultActivity reads. Note the renaming: strength
        // goes under "power", liveliness under "vivacity" and tannin under "tannins".
        val intent = Intent(activity, SearchResultActivity::class.java)
        intent.putExtra("power", strength)
        intent.putExtra("vivacity", liveliness)
        intent.putExtra("tannins", tannin)
        intent.putExtra("evolution", evolution)
        startActivity(intent)
    }

    override fun hideProfile() {
        // Hands the no-profile view the user's profiles, or null when there is no user, then hides
        // the profile group and all three page dots.
        view?.findViewById<View>(R.id.no_profil)?.showViewNoProfile((activity?.application as MyOenoApplication).user?.profiles)
        view?.findViewById<Group>(R.id.group_profil)?.visibility = View.GONE
        view?.findViewById<ImageView>(R.id.my_profil_puce_1)?.visibility = View.GONE
        view?.findViewById<ImageView>(R.id.my_profil_puce_2)?.visibility = View.GONE
        view?.findViewById<ImageView>(R.id.my_profil_puce_3)?.visibility = View.GONE
    }

    override fun setVersionNumber(string: String) {
        // The shown text is the app's versionName, with "/" plus the saved scan version appended
        // when that preference is non-empty. For example, versionName "2.1" and saved "5" give
        // "2.1/5".
        val pInfo = activity?.packageManager?.getPackageInfo(activity?.packageName ?: "", 0)
        var version = pInfo?.versionName
        context?.let {
            val savedVersion = SharedPrefUtils.loadString(it, SharedPrefUtils.SHARED_PREF_VERSION_SCAN)
            if(savedVersion.isNotEmpty()) version += "/$savedVersion"
        }
        view?.findViewById<TextView>(R.id.my_profil_version)?.text = version
    }

    override fun setProfiles(urlCharts: List<String>) {
        // The adapter gets one page per chart URL. Only sizes 1 to 3 change the dots, showing as
        // many dots as there are pages; for example, size 2 shows dots 1 and 2 and hides dot 3.
        // Any other size leaves the dots as they were.
        view?.findViewById<ViewPager>(R.id.friend_card_pager)?.adapter = PagerProfilPagerAdapter(urlCharts)
        if (urlCharts.size == 1){
            view?.findViewById<ImageView>(R.id.my_profil_puce_1)?.visibility = View.VISIBLE
            view?.findViewById<ImageView>(R.id.my_profil_puce_2)?.visibility = View.GONE
            view?.findViewById<ImageView>(R.id.my_profil_puce_3)?.visibility = View.GONE
        }else if  (urlCharts.size == 2) {
            view?.findViewById<ImageView>(R.id.my_profil_puce_1)?.visibility = View.VISIBLE
            view?.findViewById<ImageView>(R.id.my_profil_puce_2)?.visibility = View.VISIBLE
            view?.findViewById<ImageView>(R.id.my_profil_puce_3)?.visibility = View.GONE
        }else if  (urlCharts.size == 3){
            view?.findViewById<ImageView>(R.id.my_profil_puce_1)?.visibility = View.VISIBLE
            view?.findViewById<ImageView>(R.id.my_profil_puce_2)?.visibility = View.VISIBLE
            view?.findViewById<ImageView>(R.id.my_profil_puce_3)?.visibility = View.VISIBLE
        }
        // Highlights the dot of the selected page at full opacity and dims the others to half.
        // Positions above 2 change nothing. Until the first page change, the dots keep the alpha
        // set in the layout.
        view?.findViewById<ViewPager>(R.id.friend_card_pager)?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            override fun onPageSelected(position: Int){
                when(position){
                    0 -> {
                        view?.findViewById<ImageView>(R.id.my_profil_puce_1)?.alpha = 1f
                        view?.findViewById<ImageView>(R.id.my_profil_puce_2)?.alpha = 0.5f
                        view?.findViewById<ImageView>(R.id.my_profil_puce_3)?.alpha = 0.5f
                    }1 -> {
                        view?.findViewById<ImageView>(R.id.my_profil_puce_1)?.alpha = 0.5f
                        view?.findViewById<ImageView>(R.id.my_profil_puce_2)?.alpha = 1f
                        view?.findViewById<ImageView>(R.id.my_profil_puce_3)?.alpha = 0.5f
                    }2 -> {
                        view?.findViewById<ImageView>(R.id.my_profil_puce_1)?.alpha = 0.5f
                        view?.findViewById<ImageView>(R.id.my_profil_puce_2)?.alpha = 0.5f
                        view?.findViewById<ImageView>(R.id.my_profil_puce_3)?.alpha = 1f
                    }
                }
            }
        })
    }

    override fun showPopinConfirmDelete() {
        // context!! throws if the fragment is detached when the presenter asks for confirmation.
        val builder = AlertDialog.Builder(context!!)
        builder.setTitle(APTextManager.stringForKey("my_profil_delete_popin_title"))
        builder.setMessage(APTextManager.stringForKey("my_profil_delete_popin_message"))
        builder.setPositiveButton(APTextManager.stringForKey("yes")){ dialogInterface, which ->
            APStatsManager.registerEventInMileRix("event_profile_remove")
            mPresenter.confirmDelete()
        }
        builder.setNegativeButton(APTextManager.stringForKey("no")){ dialogInterface, which ->
            //No click
        }
        builder.create().show()
    }

    override fun deleteOk() {
        // Runs the same sign-out as the logout dialog, but without a stats event.
        val builder = AlertDialog.Builder(context!!)
        builder.setTitle(APTextManager.stringForKey("my_profile_delete_popin_title_ok"))
        builder.setMessage(APTextManager.stringForKey("my_profile_delete_popin_mesage_ok"))
        builder.setPositiveButton(APTextManager.stringForKey("ok")){ di, i ->
            activity?.let {
                LoginManager.getInstance().logOut()
                (it.application as MyOenoApplication).user = null
                it.startActivity(Intent(it, SplashScreenActivity::class.java))
                it.finish()
            }
        }
        // Not cancelable, so back or an outside tap cannot dismiss the dialog. The user must press
        // ok, which leaves the now-deleted account.
        builder.setCancelable(false)
        builder.create().show()
    }

    override fun onResume() {
        super.onResume()
        // The user is re-read from the application on every resume, so changes made elsewhere,
        // such as in EditProfileActivity, show when returning here. The presenter drops its view
        // on stop, so it is given it back first.
        mPresenter.view = this
        // The !! throws if no user is set, for example when resuming after the user was cleared
        // without finishing the activity.
        mPresenter.user = (activity?.application as MyOenoApplication).user!!
        mPresenter.setDataUser()
        // Only a MainActivity host has its title refreshed; other hosts skip this step.
        if(activity is MainActivity) (activity as MainActivity).updateTitle()
    }

    override fun hideLoader() {
        // The !! requires the view to exist and to contain the loader, or it throws.
        view?.findViewById<ConstraintLayout>(R.id.loader)!!.visibility = View.GONE
    }

    override fun showLoader() {
        view?.findViewById<ConstraintLayout>(R.id.loader)!!.visibility = View.VISIBLE
    }

    override fun updateUser(user: UserModel) {
        (activity?.application as MyOenoApplication).user = user
    }
}
