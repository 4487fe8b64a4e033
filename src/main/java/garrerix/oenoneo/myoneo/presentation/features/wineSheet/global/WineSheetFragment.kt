/*
 * Shows one wine's sheet and acts as the view for a WineSheetPresenter: onViewCreated sets up the
 * toolbar and labels, builds the presenter from the fragment arguments, then wires clicks that
 * forward to it. The presenter then calls back into the override methods to fill in text and
 * images, toggle loaders, show snackbars and open other screens. Most view methods look up their
 * widgets through the stored view each time instead of caching references. The shared-preferences
 * string "fromSimilar" links two screens: showSimilarWine writes "1" before launching a search,
 * and showButtonSimilarWine reads it to hide the similar-wine button on the next sheet.
 */
package garrerix.oenoneo.myoneo.presentation.features.wineSheet.global

import garrerix.oenoneo.myoneo.MyOenoApplication
import garrerix.oenoneo.myoneo.R
import garrerix.oenoneo.myoneo.presentation.base.BaseFragment
import garrerix.oenoneo.myoneo.presentation.base.BaseFragmentActivity
import garrerix.oenoneo.myoneo.presentation.features.gustave.GustaveActivity
import garrerix.oenoneo.myoneo.presentation.features.search.result.SearchResultActivity
import garrerix.oenoneo.myoneo.presentation.model.FeelingModel
import garrerix.oenoneo.myoneo.presentation.model.StoreModel
import garrerix.oenoneo.myoneo.presentation.model.WineModel
import garrerix.oenoneo.myoneo.presentation.utils.BlurBuilder
import garrerix.oenoneo.myoneo.presentation.utils.SharedPrefUtils
import garrerix.oenoneo.myoneo.presentation.utils.WineUtils
import garrerix.oenoneo.myoneo.presentation.utils.disconnectUser
import garrerix.oenoneo.myoneo.presentation.utils.getTastedTimeString
import garrerix.oenoneo.myoneo.presentation.utils.setAPText
import garrerix.oenoneo.myoneo.presentation.utils.setImageUrl
import garrerix.oenoneo.myoneo.presentation.widget.popinAddBottleCellar.DialogAddBottleCellar

import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.support.constraint.Group
import android.support.design.widget.AppBarLayout
import android.support.design.widget.Snackbar
import android.support.design.widget.SubtitleCollapsingToolbarLayout
import android.support.v4.widget.NestedScrollView
import android.support.v7.widget.Toolbar
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import com.milerix.manager.stats.APStatsManager
import com.milerix.manager.text.APTextManager
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

import java.io.Serializable

class WineSheetFragment : BaseFragment(), WineSheetView {

   /**
    * Assigned in initInjection during onViewCreated; reading it before then throws
    * UninitializedPropertyAccessException.
    */
   lateinit var mPresenter: WineSheetPresenter

    /**
     * Does nothing when the fragment is no longer attached to an activity.
     */
    override fun errorDisconnect() {
        activity?.let {
            it.disconnectUser()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated without attaching to the container, because the fragment manager attaches the
        // returned view; it is also kept in view, which every other method reads from.
        view = inflater.inflate(R.layout.fragment_wine_sheet, container, false)
        return view

    }

    /**
     * initInjection runs before initListner, so every click handler finds the presenter already
     * built.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initToolBar()
        initAPText()
        initInjection()
        initListner()
    }

    private fun initListner() {

        view!!.findViewById<ImageView>(R.id.wine_sheet_wishes).setOnClickListener {
            mPresenter.wishesClick()

        }

        view!!.findViewById<ImageView>(R.id.wine_sheet_cellar).setOnClickListener {
            mPresenter.cellarClick()
        }

        view!!.findViewById<Button>(R.id.wine_sheet_similar_wine).setOnClickListener {
            mPresenter.clickSimilarWine()
        }

        // Collapse the app bar and scroll down to the end of the content
        view!!.findViewById<Button>(R.id.wine_sheet_buy).setOnClickListener {

            // The app bar is collapsed first so that it does not take up part of the space the
            // content scrolls into.
            view!!.findViewById<AppBarLayout>(R.id.appbar).setExpanded(false)
            // The scroll target is the bottom of the last child plus bottom padding, and delta is
            // what remains below the visible window. For example, bottom 2400 + padding 40 = 2440,
            // scrollY 500 and height 1200 give delta 740; when the view is already at the end,
            // delta is 0 and nothing moves.
            val bottom= view!!.findViewById<NestedScrollView>(R.id.scroll).getChildAt(view!!.findViewById<NestedScrollView>(R.id.scroll).childCount - 1).bottom + view!!.findViewById<NestedScrollView>(R.id.scroll).paddingBottom
            val scrollY= view!!.findViewById<NestedScrollView>(R.id.scroll).scrollY
            val finalHeight= view!!.findViewById<NestedScrollView>(R.id.scroll).height
            val delta= bottom - (scrollY + finalHeight)
            view!!.findViewById<NestedScrollView>(R.id.scroll).smoothScrollBy(0,delta)
        }

    }

    /**
     * Requires the host to be a BaseFragmentActivity; any other host makes the cast throw
     * ClassCastException.
     */
    private fun initToolBar() {
        (activity as BaseFragmentActivity).setSupportActionBar(view!!.findViewById<Toolbar>(R.id.wine_sheet_toolbar))
        (activity as BaseFragmentActivity).supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        // The top padding of one status-bar height places the toolbar's content below the status
        // bar, and the navigation click closes the activity through onBack.
        view!!.findViewById<Toolbar>(R.id.wine_sheet_toolbar).setPadding(0, getStatusBarHeight(), 0, 0)
        view!!.findViewById<Toolbar>(R.id.wine_sheet_toolbar).setNavigationOnClickListener { onBack() }
    }

    /**
     * The argument casts throw if "wine" or "id" is present with another type, and the host
     * application must be a MyOenoApplication.
     */
    private fun initInjection() {
        // Either argument may be absent, in which case the presenter receives null. The last
        // parameter is null when user or its profiles are null, and otherwise true only when at
        // least one profile exists.
        val wine= arguments?.get("wine") as WineModel?
        val wineId= arguments?.get("id") as Int?
        mPresenter = WineSheetPresenter(
                this,
                wine,
                wineId,
                (activity?.application as MyOenoApplication).wineRepository,
                (activity?.application as MyOenoApplication).user?.profiles?.isNotEmpty()
        )
    }

    override fun initAPText() {
        view!!.findViewById<TextView>(R.id.wine_sheet_based_on).setAPText("wine_out_estimation")
        view!!.findViewById<TextView>(R.id.wine_sheet_corresponding).setAPText("wine_correspond")
        view!!.findViewById<Button>(R.id.wine_sheet_similar_wine).setAPText("wine_similar_wine")
        view!!.findViewById<TextView>(R.id.wine_sheet_store_title).setAPText("stores_title")
    }

    override fun onBack() {
        activity?.finish()
    }

    /**
     * Looks up the platform's status_bar_height dimension by name; an identifier of 0 means it was
     * not found, so 0 is returned and no padding is added.
     */
    private fun getStatusBarHeight(): Int {
        val resourceId = this.resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (resourceId > 0) {
            this.resources.getDimensionPixelSize(resourceId)
        } else 0
    }

    /**
     * The button is made visible first and is hidden again only when the flag reads "1". Otherwise
     * the flag is reset to "0"; when it reads "1" it is left unchanged.
     */
    override fun showButtonSimilarWine() {
        view?.findViewById<Button>(R.id.wine_sheet_similar_wine)!!.visibility=View.VISIBLE
        // The second let is not null-safe, so it also runs when context is null; null is not equal
        // to "1", so the button stays visible and the reset is skipped.
        context?.let { SharedPrefUtils.loadString(it,"fromSimilar") }.let {
            if (it == "1") {
                view?.findViewById<Button>(R.id.wine_sheet_similar_wine)!!.visibility=View.GONE
            } else {
                context?.let { SharedPrefUtils.saveString(it,"fromSimilar","0") }
            }
        }
    }

    /**
     * The loader stays visible until one of Glide's callbacks hides it.
     */
    override fun setImage(url: String) {
        view.findViewById<ProgressBar>(R.id.wine_sheet_loader_image).visibility=View.VISIBLE
        context?.let {
            Glide.with(it)
                    .load(url)
                    .listener(object : RequestListener<Drawable> {
                        // Returning true tells Glide the failure is handled here, so it does not
                        // apply any error drawable of its own.
                        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                            // The context check keeps the view from being touched once the
                            // fragment has detached.
                            context?.let {
                                view.findViewById<ProgressBar>(R.id.wine_sheet_loader_image).visibility=View.GONE
                            }
                            return true
                        }
                        // Returning true stops Glide from setting the drawable on the target
                        // itself, which is why the main image is set by hand below.
                        override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                            context?.let {
                                view.findViewById<ProgressBar>(R.id.wine_sheet_loader_image).visibility=View.GONE
                                // Expects a BitmapDrawable; the blurred copy fills the background
                                // image while the original goes into the main image.
                                val bitmap= BlurBuilder.blur(it, (resource as BitmapDrawable).bitmap)
                                view.findViewById<ImageView>(R.id.wine_sheet_main_image).setImageDrawable(resource)
                                view.findViewById<ImageView>(R.id.wine_sheet_blur_image).setImageBitmap(bitmap)
                            }
                            return true
                        }
                    })
                    .into(view.findViewById<ImageView>(R.id.wine_sheet_main_image))
        }
    }

    override fun setDomaine(domaine: String) {
        view.findViewById<SubtitleCollapsingToolbarLayout>(R.id.wine_sheet_collapsing_toolbar).title = domaine
    }

    override fun setSubtitle(subtitle: String) {
        view.findViewById<SubtitleCollapsingToolbarLayout>(R.id.wine_sheet_collapsing_toolbar).subtitle = subtitle
    }

    override fun setBuyButton(label: String) {
        view.findViewById<Button>(R.id.wine_sheet_buy).text = label
    }

    override fun hideShop() {
        view.findViewById<Group>(R.id.shop_element).visibility=View.GONE
    }

    override fun setCorespondingPourcent(pct: String) {
        view.findViewById<TextView>(R.id.wine_sheet_value_corresponding).text = pct
    }

    /**
     * Reuses the "based on" and value fields: the label becomes the tasted time and "your_score",
     * and a note of 7 is shown as "7/10".
     */
    override fun setDateTasted(date: String, note: Int) {
        view.findViewById<TextView>(R.id.wine_sheet_based_on).getTastedTimeString(date)
        view.findViewById<TextView>(R.id.wine_sheet_corresponding).setAPText("your_score")
        view.findViewById<TextView>(R.id.wine_sheet_value_corresponding).text = "$note/10"
    }

    /**
     * Writes the same two text views as setDateTasted, so whichever of the two is called last
     * decides what is shown.
     */
    override fun setTasterPourcent(text: String, pourcent: String) {
        view.findViewById<TextView>(R.id.wine_sheet_based_on).text = text
        view.findViewById<TextView>(R.id.wine_sheet_value_corresponding).text = pourcent
    }

    override fun setCharlesAdvice(advice: String) {
        view.findViewById<TextView>(R.id.wine_sheet_charles_comment).text = advice
    }

    override fun setChart(url: String) {
        view.findViewById<ImageView>(R.id.wine_sheet_chart).setImageUrl(url)
    }

    override fun setWishesButton(inWishes:Boolean) {
        view.findViewById<ImageView>(R.id.wine_sheet_wishes).setImageResource(if(inWishes) R.drawable.icon_add_fav_on else R.drawable.icon_add_fav_off)
    }

    override fun showSnackWishes(isAdd: Boolean) {
        if (isAdd) {
            Snackbar.make(view!!, APTextManager.stringForKey("wine_added_to_wishes"), Snackbar.LENGTH_LONG).show()
        } else {
            Snackbar.make(view!!,APTextManager.stringForKey("wine_removed_from_wishes") , Snackbar.LENGTH_LONG).show()
        }
    }

    override fun setCountry(country: String) {
        view.findViewById<TextView>(R.id.wine_sheet_country).text = country
    }

    /**
     * While loading, the spinner shows and the icon becomes INVISIBLE, which keeps its layout
     * space so nothing shifts, and not clickable, so no second wishesClick can start during the
     * request.
     */
    override fun loadWishes(visible:Boolean) {
        view.findViewById<ProgressBar>(R.id.wine_sheet_wishes_loader).visibility = if(visible) View.VISIBLE else View.GONE
        view.findViewById<ImageView>(R.id.wine_sheet_wishes).visibility = if(visible) View.INVISIBLE else View.VISIBLE
        view.findViewById<ImageView>(R.id.wine_sheet_wishes).isClickable = !visible
    }

    override fun setCellarButton(inCellar:Boolean) {
        view.findViewById<ImageView>(R.id.wine_sheet_cellar).setImageResource(if(inCellar) R.drawable.icon_delete_whishlist else R.drawable.icon_add_whishlist)
    }

    /**
     * Follows the same loader pattern as loadWishes, for the cellar button and its own spinner.
     */
    override fun loadCellar(visible:Boolean) {
        view.findViewById<ProgressBar>(R.id.wine_sheet_cellar_loader).visibility = if(visible) View.VISIBLE else View.GONE
        view.findViewById<ImageView>(R.id.wine_sheet_cellar).visibility = if(visible) View.INVISIBLE else View.VISIBLE
        view.findViewById<ImageView>(R.id.wine_sheet_cellar).isClickable = !visible
    }

    override fun showSnackCellar(isAdd: Boolean) {
        if (isAdd) {
            Snackbar.make(view!!,APTextManager.stringForKey("wine_added_to_cellar"), Snackbar.LENGTH_LONG).show()
        } else {
            Snackbar.make(view!!,APTextManager.stringForKey("wine_removed_from_cellar"), Snackbar.LENGTH_LONG).show()
        }
    }

    override fun setFeelings(feelings: List<FeelingModel>) {
        // The list is copied into a mutable list before it is passed on, with the flags and nulls
        // given exactly as shown.
        WineUtils.setFeelings(context,view.findViewById<LinearLayout>(R.id.wine_sheet_feelings),feelings.toMutableList(),false,true,null,null)
    }

    /**
     * Casting each value to Serializable? selects the putExtra(String, Serializable) overload, so
     * a null value is stored as a null extra rather than being dropped.
     */
    override fun showSimilarWine(strength: Int?, liveliness: Int?, tannin: Int?, evolution: Int?,wineId: Int?) {
        val intent = Intent(activity, SearchResultActivity::class.java)
        intent.putExtra("power", strength as Serializable?)
        intent.putExtra("vivacity", liveliness as Serializable?)
        intent.putExtra("tannins", tannin as Serializable?)
        intent.putExtra("evolution", evolution as Serializable?)

        // When a wine id is present, it is sent as a one-item list under "excluded", e.g. 42
        // becomes [42]; with no id, the extra is left out.
        wineId?.let {
            it.toInt().run {
                val list = arrayListOf<Int>()
                list.add(it)
                intent.putExtra("excluded", list)
            }
        }

        // Written before the launch, so the sheet opened from the search results reads "1" and
        // hides its similar-wine button.
        context?.let { SharedPrefUtils.saveString(it,"fromSimilar","1") }
        startActivity(intent)
    }

    override fun showPopinSelectNumberBottle() {
        // Each validation dismisses the dialog and then passes the chosen bottle count to the
        // presenter; the dialog is shown only while an activity is attached.
        val dialog= DialogAddBottleCellar.newInstance(0)
        dialog.callback = object : DialogAddBottleCellar.AddBottleCellarCallback {
            override fun onValidate(nbBottle: Int) {
                dialog.dismiss()
                mPresenter.addToCellar(nbBottle)
            }
        }

        activity?.let {
            dialog.show(it.supportFragmentManager,"dialog")
        }
    }

    override fun setStoreList(listStore: List<StoreModel>,wineId: Int) {
        // Old rows are removed first, so calling this more than once replaces the list instead of
        // adding duplicates; an empty list leaves the layout empty.
        if (view!!.findViewById<LinearLayout>(R.id.wine_sheet_store_layout).childCount != 0) {
            view!!.findViewById<LinearLayout>(R.id.wine_sheet_store_layout).removeAllViewsInLayout()
        }
        listStore.forEach {store ->
            val v= View.inflate(activity,R.layout.view_store,null)
            v.findViewById<ImageView>(R.id.store_picture).setImageUrl(store.logoUrl)
            v.findViewById<TextView>(R.id.store_name).text= store.title
            v.findViewById<TextView>(R.id.store_price).text= store.price
            // Each click logs a stats event tagged with the wine id, e.g. "view_wine_shop_42",
            // before it navigates.
            v.setOnClickListener {
                // Stores of type "le_bon_gustave" open GustaveActivity inside the app; every other
                // type opens store.url through ACTION_VIEW.
                if (store.type == "le_bon_gustave") {
                    APStatsManager.registerEventInMileRix("event_wine_quotation_send_$wineId")
                    val intent= Intent(activity,GustaveActivity::class.java)
                    // Title and subtitle are read from the collapsing toolbar at click time, so
                    // they carry whatever setDomaine and setSubtitle last set.
                    intent.putExtra("title", view!!.findViewById<SubtitleCollapsingToolbarLayout>(R.id.wine_sheet_collapsing_toolbar).title.toString())
                    intent.putExtra("subtitle", view!!.findViewById<SubtitleCollapsingToolbarLayout>(R.id.wine_sheet_collapsing_toolbar).subtitle.toString())
                    intent.putExtra("wineId",wineId)
                    startActivity(intent)
                } else {
                    APStatsManager.registerEventInMileRix("view_wine_shop_$wineId")
                    val intent= Intent(Intent.ACTION_VIEW)
                    intent.data = Uri.parse(store.url)
                    startActivity(intent)
                }
            }
            view!!.findViewById<LinearLayout>(R.id.wine_sheet_store_layout).addView(v)
        }
        view!!.invalidate()
    }

    override fun setBioVisibility(isVisible: Boolean) {
        view!!.findViewById<ImageView>(R.id.wine_sheet_bio).visibility = if (isVisible) View.VISIBLE else View.GONE
    }
}
