/*
 * Shows one wine's tasting sheet and lets the user score it, write a comment and pick feelings,
 * then sends those edits through WineSheetTastingPresenter when they leave. The fragment is the
 * presenter's view: it asks for the feelings list, the wine by id, wish and cellar changes and the
 * tasting patch, and the results come back through the overridden methods such as returnFeelings,
 * returnWine, returnWish, returnCellar, tastingPatched and returnError. The shared state is wine,
 * score, feelings and hasChangeData. Listeners change that state, onBack reads hasChangeData to
 * decide whether to ask before leaving, and saveData copies the edits into wine before patching.
 * Setup runs in a fixed order from onViewCreated, and returnWine reruns the toolbar and view setup
 * when a wine arrives later or comes back from editing.
 */
package garrerix.oenoneo.myoneo.presentation.features.wineSheet.users

import garrerix.oenoneo.myoneo.MyOenoApplication
import garrerix.oenoneo.myoneo.R
import garrerix.oenoneo.myoneo.presentation.base.BaseFragment
import garrerix.oenoneo.myoneo.presentation.base.BaseFragmentActivity
import garrerix.oenoneo.myoneo.presentation.features.gustave.GustaveActivity
import garrerix.oenoneo.myoneo.presentation.features.search.result.SearchResultActivity
import garrerix.oenoneo.myoneo.presentation.features.wineSheet.editWine.EditWineActivity
import garrerix.oenoneo.myoneo.presentation.model.FeelingModel
import garrerix.oenoneo.myoneo.presentation.model.StoreModel
import garrerix.oenoneo.myoneo.presentation.model.TastingModel
import garrerix.oenoneo.myoneo.presentation.model.WineModel
import garrerix.oenoneo.myoneo.presentation.utils.BlurBuilder
import garrerix.oenoneo.myoneo.presentation.utils.SharedPrefUtils
import garrerix.oenoneo.myoneo.presentation.utils.WineUtils
import garrerix.oenoneo.myoneo.presentation.utils.disconnectUser
import garrerix.oenoneo.myoneo.presentation.utils.requireView
import garrerix.oenoneo.myoneo.presentation.utils.setAPText
import garrerix.oenoneo.myoneo.presentation.utils.setHintAPText
import garrerix.oenoneo.myoneo.presentation.utils.setImageUrl
import garrerix.oenoneo.myoneo.presentation.widget.popinAddBottleCellar.DialogAddBottleCellar

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.constraint.Group
import android.support.design.widget.AppBarLayout
import android.support.design.widget.CoordinatorLayout
import android.support.design.widget.Snackbar
import android.support.design.widget.SubtitleCollapsingToolbarLayout
import android.support.v4.content.ContextCompat
import android.support.v4.widget.NestedScrollView
import android.support.v7.app.AlertDialog
import android.support.v7.widget.Toolbar
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView

import com.milerix.manager.text.APTextManager
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Locale

/**
 * Implements both view interfaces so that one instance can serve as the presenter's view and as
 * the FeelingsView that returnFeelings hands to WineUtils.setFeelings.
 */
class WineSheetTastingFragment : BaseFragment(), WineSheetTastingView, FeelingsView
{

    // Set to true by any score, comment or feeling change. It is cleared after a save, after a
    // "no" answer in the leave dialog, and by returnWine. While it is true, onBack asks for
    // confirmation instead of leaving.
    var hasChangeData = false
    lateinit var mPresenter: WineSheetTastingPresenter
    // Stays null until initView runs. After that it holds the stored rating, or -1 when the wine
    // has none, and then the seek bar progress once the bar moves. saveData unwraps it with !!, so
    // initView must have run first.
    var score : Int? = null
    var wine : WineModel? = null
    // Defaults to true and is overridden only when the arguments contain a "canEdit" key. When it
    // is false, initAPText switches to the friend wording and initEdition disables the score bar
    // and the comment field.
    var canEdit : Boolean = true
    // Working selection of feelings. It is rebuilt as a new list copied from wine.myFeelings in
    // initArgs, returnFeelings and returnWine, so toggling feelings leaves wine unchanged until
    // saveData assigns it.
    var feelings = arrayListOf<FeelingModel>()
    // Request code for EditWineActivity. onActivityResult acts only when this code comes back with
    // RESULT_OK.
    private val REQUEST_EDIT_WINE = 666

    override fun errorDisconnect()
    {
        // Hands the disconnect to the host activity and does nothing while the fragment is
        // detached.
        activity?.let { it.disconnectUser() }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?
    {
        // Inflated with attachToRoot false because the container attaches the returned view
        // itself.
        val rootView = inflater.inflate(R.layout.fragment_wine_sheet_tasting, container, false)
        view = rootView
        return rootView
    }

    override fun onViewCreated(view : View, savedInstanceState : Bundle?)
    {
        super.onViewCreated(view, savedInstanceState)
        // The order matters. Injection creates mPresenter, which initArgs may need to fetch the
        // wine by id. initArgs must then set wine and canEdit before the toolbar, labels and view
        // read them. The labels come before initView, which writes the tasted date over its label.
        initInjection()
        initArgs()
        initToolBar()
        callWS()
        initAPText()
        initView()
        initListner()
    }

    private fun initListner()
    {
        // The check uses the wine's own canEdit flag, not the fragment's canEdit field. An
        // editable wine opens EditWineActivity for a result, and any other wine gets the
        // explanatory dialog.
        requireView().findViewById<ImageView>(R.id.wine_sheet_edit).setOnClickListener {
            if(wine?.canEdit!!)
            {
                val intent = Intent(activity, EditWineActivity::class.java)
                intent.putExtra("wine", wine)
                startActivityForResult(intent, REQUEST_EDIT_WINE)
            }
            else
            {
                showPopinCantEdit()
            }
        }

        requireView().findViewById<SeekBar>(R.id.wine_score_bar).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Runs for every progress change, including programmatic ones once the listener is
                // attached, because fromUser is not checked. So filling the bar in initView marks
                // the data as changed.
                hasChangeData = true
                score = progress
                requireView().findViewById<TextView>(R.id.mark).text = score.toString()
                validForm()
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                // Moves focus to the root layout when a drag starts, so the comment field gives up
                // focus if the root can take it.
                requireView().findViewById<CoordinatorLayout>(R.id.root).requestFocus()
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }
        })
        requireView().findViewById<EditText>(R.id.wine_comment).addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                // Also fires for setText in initView, not only for typing.
                hasChangeData = true
                validForm()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        requireView().findViewById<RelativeLayout>(R.id.wine_sheet_wishes).setOnClickListener {
            // The icon is swapped for a spinner until returnWish restores it. The current inWishes
            // flag decides whether the click removes or adds.
            requireView().findViewById<ImageView>(R.id.wine_sheet_wishes_icon).visibility = View.GONE
            requireView().findViewById<ProgressBar>(R.id.wine_sheet_wishes_loader).visibility = View.VISIBLE
            if(wine!!.inWishes)
            {
                mPresenter.removeFromWishes(wine!!)
            }
            else
            {
                mPresenter.addToWishes(wine!!)
            }
        }

        requireView().findViewById<RelativeLayout>(R.id.wine_sheet_cellar).setOnClickListener {
            requireView().findViewById<ImageView>(R.id.wine_sheet_cellar_icon).visibility = View.GONE
            requireView().findViewById<ProgressBar>(R.id.wine_sheet_cellar_loader).visibility = View.VISIBLE

            // A wine already in the cellar is removed at once. Otherwise the bottle count is asked
            // for first, and adding waits for the dialog's onValidate.
            if(wine!!.inCellar)
            {
                mPresenter.removeFromCellar(wine!!)
            }
            else
            {
                val popin = DialogAddBottleCellar.newInstance(0)
                popin.callback = object : DialogAddBottleCellar.AddBottleCellarCallback{
                    // Closes the dialog and only then passes the chosen bottle count to the
                    // presenter.
                    override fun onValidate(nbBottle: Int) {
                        popin.dismiss()
                        mPresenter.addToCellar(wine!!, nbBottle)
                    }
                }
                // The dialog is shown only while the fragment has a host activity.
                if (activity != null) {
                    popin.show(activity!!.supportFragmentManager, "dialog")
                }
            }
        }

        requireView().findViewById<Button>(R.id.wine_sheet_buy).setOnClickListener {
            // Collapses the app bar first, which gives the scroll view its full height before the
            // distance is measured.
            requireView().findViewById<AppBarLayout>(R.id.appbar).setExpanded(false)
            // Scroll down to the end of the content, where the stores are listed
            val bottom = requireView().findViewById<NestedScrollView>(R.id.scroll).getChildAt(requireView().findViewById<NestedScrollView>(R.id.scroll).childCount - 1).bottom + requireView().findViewById<NestedScrollView>(R.id.scroll).paddingBottom
            val nestedScrollViewHeight = requireView().findViewById<NestedScrollView>(R.id.scroll).height
            val scrollY = requireView().findViewById<NestedScrollView>(R.id.scroll).scrollY

            // Distance from the current bottom edge of the viewport to the end of the content. For
            // example, a child bottom of 2000 plus padding of 40 gives 2040; with scrollY 300 and
            // height 1200, delta is 540. When the view is already at the end, delta is 0.
            val delta = bottom - (scrollY + nestedScrollViewHeight)
            requireView().findViewById<NestedScrollView>(R.id.scroll).smoothScrollBy(0, delta)
        }
    }

    private fun showPopinCantEdit()
    {
        // Shows nothing when detached. The single OK button only closes the dialog.
        val context = context ?: return
        val mBuilder = AlertDialog.Builder(context)
        mBuilder.setMessage(APTextManager.stringForKey("wine_cant_edit"))
        mBuilder.setPositiveButton(android.R.string.ok, null)
        val warningMessage = mBuilder.create()
        warningMessage.show()
    }

    private fun callWS()
    {
        mPresenter.getFeelings()
    }

    private fun initArgs()
    {
        val args = arguments
        // A missing "wine" key yields null, and the nullable cast accepts it.
        wine = args?.get("wine") as WineModel?

        args?.let {
            if (it.containsKey("canEdit"))
            {
                canEdit = it.getBoolean("canEdit")
            }
        }

        // Bundle.getInt returns 0 for a missing key, so wineId is null only when there are no
        // arguments at all.
        val wineId = args?.getInt("id")

        // With no wine but an id, the wine is fetched and returnWine completes the setup later.
        // Otherwise the wine that was passed in seeds the working feelings list as a separate
        // copy.
        if (wine == null && wineId != null)
        {
            mPresenter.getWine(wineId, true)
        }
        else
        {
            feelings = arrayListOf<FeelingModel>()
            feelings.addAll(wine!!.myFeelings as ArrayList<FeelingModel>)
        }
    }

    private fun initInjection()
    {
        // All three repositories come from the application object, which must be MyOenoApplication
        // or the cast throws.
        val feelingsRepository = (activity?.application as MyOenoApplication).feelingsRepository
        val tastingRepository = (activity?.application as MyOenoApplication).tastingRepository
        val wineRepository = (activity?.application as MyOenoApplication).wineRepository
        mPresenter = WineSheetTastingPresenter(this, feelingsRepository, tastingRepository, wineRepository)
    }

    private fun initToolBar()
    {
        // The host must be a BaseFragmentActivity. The fragment's own toolbar becomes the action
        // bar, with the up arrow shown.
        val activity = activity as BaseFragmentActivity
        activity.setSupportActionBar(requireView().findViewById(R.id.wine_sheet_toolbar))
        val actionBar = activity.supportActionBar
        actionBar!!.setDisplayHomeAsUpEnabled(true)

        // Pads the toolbar's top by the status bar height so its content starts below it. The
        // navigation click goes through onBack so that the unsaved-changes check applies.
        val statusBarHeight = getStatusBarHeight()
        requireView().findViewById<Toolbar>(R.id.wine_sheet_toolbar).setPadding(0, statusBarHeight, 0, 0)
        requireView().findViewById<Toolbar>(R.id.wine_sheet_toolbar).setNavigationOnClickListener { onBack() }

        wine?.let {
            requireView().findViewById<SubtitleCollapsingToolbarLayout>(R.id.wine_sheet_collapsing_toolbar).title = it.domaine
            // The subtitle joins the designation and batch with a space. The vintage is skipped
            // when it is -1 or 0; otherwise ", " and then " " plus the vintage are appended. So
            // designation Réserve with vintage 2015 gives "Réserve,  2015", and a vintage alone
            // gives " 2015".
            var subtitle = ""

            if (it.designation != null)
            {
                subtitle += "" + it.designation!!
            }
            if (it.batch != null)
            {
                subtitle += if (subtitle.isNotEmpty()) " " + it.batch else it.batch
            }
            if (it.vintage != -1 && it.vintage != 0)
            {
                if (subtitle.isNotEmpty())
                {
                    subtitle += ", "
                }
                subtitle += " " + it.vintage
            }
            requireView().findViewById<SubtitleCollapsingToolbarLayout>(R.id.wine_sheet_collapsing_toolbar).subtitle = subtitle
            // The image spinner is shown here and hidden by either Glide callback or by the
            // no-picture branch.
            requireView().findViewById<ProgressBar>(R.id.wine_sheet_loader_image).visibility = View.VISIBLE

            // Region and country are joined by ", ", for example "Bourgogne, France", and either
            // one alone appears bare.
            var country = ""
            it.region?.let {
                country += it
            }
            it.country?.let {
                if (country.isNotEmpty()) country += ", "
                country += it
            }

            requireView().findViewById<TextView>(R.id.wine_sheet_country).text = country
            if (it.picture != null && it.picture!!.isNotEmpty())
            {
                context?.let { ctx ->
                    Glide.with(ctx).load(wine?.picture).listener(object : RequestListener<Drawable>
                    {
                        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean
                        {
                            // The load can finish after the fragment is detached; the context
                            // check skips view work in that case.
                            context?.let {
                                requireView().findViewById<ProgressBar>(R.id.wine_sheet_loader_image).visibility = View.GONE
                            }
                            return true
                        }

                        override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean
                        {
                            context?.let {
                                requireView().findViewById<ProgressBar>(R.id.wine_sheet_loader_image).visibility = View.GONE
                                // Expects Glide to deliver a BitmapDrawable. The bitmap is passed
                                // to BlurBuilder, and its result fills the background image view.
                                val bitmap = (resource as BitmapDrawable).bitmap
                                val blurredBitmap = BlurBuilder.blur(it, bitmap)
                                requireView().findViewById<ImageView>(R.id.wine_sheet_main_image).setImageDrawable(resource)
                                requireView().findViewById<ImageView>(R.id.wine_sheet_blur_image).setImageBitmap(blurredBitmap)
                            }
                            return true
                        }
                    })
                    .into(requireView().findViewById(R.id.wine_sheet_main_image))
                }
            }
            else
            {
                requireView().findViewById<ProgressBar>(R.id.wine_sheet_loader_image).visibility = View.GONE
            }
        }
    }

    private fun getStatusBarHeight(): Int
    {
        var result = 0
        // Looks up the platform dimension by name. A resource id of 0 means it was not found, and
        // the padding then stays 0.
        val resourceId = this.resources.getIdentifier("status_bar_height", "dimen", "android")
        if (resourceId > 0)
        {
            result = this.resources.getDimensionPixelSize(resourceId)
        }
        return result
    }

    private fun initView()
    {
        // The edit icon is always shown; the click handler decides what it does.
        requireView().findViewById<ImageView>(R.id.wine_sheet_edit).visibility = View.VISIBLE

        wine?.let {
            // The stored date must match yyyy-MM-dd, or parse throws. It is shown as dd/MM/yyyy
            // after the localized label, which replaces the label set by initAPText.
            it.dateDegustation?.let {
                val input = SimpleDateFormat("yyyy-MM-dd", Locale.FRANCE)
                val date = input.parse(it)
                val output = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())
                val formatted = output.format(date)
                requireView().findViewById<TextView>(R.id.wine_tasted_on).text = APTextManager.stringForKey("wine_savor_date") + " " + formatted

            }
            // A rating of -1 or lower means no rating: the bar shows 0, score is -1 and the mark
            // shows "-". A rating of 7 gives bar 7, score 7 and mark "7". Score and mark are set
            // after the progress so that they override what the bar listener writes during
            // returnWine.
            requireView().findViewById<SeekBar>(R.id.wine_score_bar).progress = if (it.myRating > -1) it.myRating else 0
            score = if (it.myRating > -1) it.myRating else -1

            requireView().findViewById<TextView>(R.id.wine_description).text = it.comment
            requireView().findViewById<TextView>(R.id.mark).text = if (it.myRating > -1) it.myRating.toString() else "-"

            // A null comment leaves whatever text the field already holds.
            it.myComment?.let {
                requireView().findViewById<EditText>(R.id.wine_comment).setText(it)
            }
            it.chart?.let {
                requireView().findViewById<ImageView>(R.id.wine_chart).setImageUrl(it)
            }
            if (it.hasSimilarWines)
            {
                requireView().findViewById<Button>(R.id.wine_similars).visibility = View.VISIBLE
                // Passes the wine profile values and excludes the current wine id. It sets the
                // "fromSimilar" flag to "1", which onBack later resets to "0".
                requireView().findViewById<Button>(R.id.wine_similars).setOnClickListener {
                    val intent = Intent(activity, SearchResultActivity::class.java)
                    intent.putExtra("power", wine?.wineProfileModel?.strength as Serializable?)
                    intent.putExtra("vivacity", wine?.wineProfileModel?.liveliness as Serializable?)
                    intent.putExtra("tannins", wine?.wineProfileModel?.tannin as Serializable?)
                    intent.putExtra("evolution", wine?.wineProfileModel?.evolution as Serializable?)
                    val excluded = arrayListOf<Int>()
                    excluded.add(wine!!.id)
                    intent.putExtra("excluded", excluded)
                    context?.let { ctx ->
                        SharedPrefUtils.saveString(ctx, "fromSimilar", "1")
                    }
                    startActivity(intent)
                }
            }
            else
            {
                requireView().findViewById<Button>(R.id.wine_similars).visibility = View.GONE
            }
            // Icons reflect the current flags. returnWish and returnCellar swap the same drawables
            // after each change.
            if (it.inWishes)
            {
                requireView().findViewById<ImageView>(R.id.wine_sheet_wishes_icon).setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.icon_add_fav_on))
            }
            else
            {
                requireView().findViewById<ImageView>(R.id.wine_sheet_wishes_icon).setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.icon_add_fav_off))
            }
            if (it.inCellar)
            {
                requireView().findViewById<ImageView>(R.id.wine_sheet_cellar_icon).setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.icon_delete_whishlist))
            }
            else
            {
                requireView().findViewById<ImageView>(R.id.wine_sheet_cellar_icon).setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.icon_add_whishlist))
            }
            // The buy button shows the first store's price unless that store's type is
            // "le_bon_gustave", which shows the quotation text instead. With no stores, the whole
            // store group is hidden.
            if (it.stores.isNotEmpty())
            {
                val titleBTN = if (it.stores[0].type != "le_bon_gustave")
                {
                    APTextManager.stringForKey("wine_buy") + " - " + it.stores[0].price
                }
                else
                {
                    APTextManager.stringForKey("on_quotation")
                }
                requireView().findViewById<Button>(R.id.wine_sheet_buy).text = titleBTN
            }
            else
            {
                requireView().findViewById<Group>(R.id.group_store_taste).visibility = View.GONE
            }
            // Called even for an empty list, so that rows from an earlier wine are cleared.
            setStoreList(it.stores, it.id)

            requireView().findViewById<ImageView>(R.id.wine_sheet_bio).visibility = if (!it.organic) View.GONE else View.VISIBLE
        }
        validForm()
        initEdition()
    }

    private fun initEdition()
    {
        // canEdit is set only in initArgs, so nothing re-enables these fields afterwards.
        if(!canEdit)
        {
            requireView().findViewById<SeekBar>(R.id.wine_score_bar).isEnabled = false
            requireView().findViewById<EditText>(R.id.wine_comment).isEnabled = false
        }
    }

    private fun loading(loading: Boolean)
    {
        if (loading)
        {
            // findViewById returns null when the layout has no loader, and this check guards
            // against that.
            if (requireView().findViewById<ConstraintLayout>(R.id.loader) != null)
            {
                requireView().findViewById<ConstraintLayout>(R.id.loader).visibility = View.VISIBLE
            }
        }
        else
        {
            if (requireView().findViewById<ConstraintLayout>(R.id.loader) != null)
            {
                requireView().findViewById<ConstraintLayout>(R.id.loader).visibility = View.GONE
            }
        }
    }

    override fun initAPText()
    {
        // The general hint first, so that the friend hint below replaces it in read-only mode.
        requireView().findViewById<EditText>(R.id.wine_comment).setHintAPText("write_comment")
        if (canEdit)
        {
            requireView().findViewById<TextView>(R.id.wine_score_label).setAPText("your_score")
            requireView().findViewById<TextView>(R.id.wine_sensations_label).setAPText("wine_your_feelings")
            requireView().findViewById<TextView>(R.id.wine_comment_label).setAPText("wine_your_comment")
        }
        else
        {
            requireView().findViewById<TextView>(R.id.wine_score_label).setAPText("friends_score")
            requireView().findViewById<TextView>(R.id.wine_sensations_label).setAPText("wine_friend_feelings")
            requireView().findViewById<TextView>(R.id.wine_comment_label).setAPText("wine_friend_comment")
            requireView().findViewById<EditText>(R.id.wine_comment).setHintAPText("hint_friend_comment")
        }

        requireView().findViewById<TextView>(R.id.textview).setAPText("note")
        requireView().findViewById<TextView>(R.id.wine_form_warning).setAPText("wine_form_warning")
        requireView().findViewById<TextView>(R.id.wine_tasted_on).setAPText("wine_savor_date")
        requireView().findViewById<TextView>(R.id.wine_sensations_max).setAPText("wine_sensations_max")
        requireView().findViewById<Button>(R.id.wine_similars).setAPText("wine_similar_wine")
        requireView().findViewById<TextView>(R.id.wine_sensations_max).setAPText("wine_your_feelings_max")
        requireView().findViewById<TextView>(R.id.wine_sheet_store_title2).setAPText("stores_title")
    }

    // Unsaved edits trigger a confirmation first. Otherwise the wine, once there, is handed back to
    // WineSheetTastingActivity, or the host activity is simply finished.
    override fun onBack()
    {
        if (hasChangeData)
        {
            showPopinDataNotSend()
        }
        else
        {
            // Leaving resets the flag that the similar-wines button set.
            if (context?.let { SharedPrefUtils.loadString(it, "fromSimilar") } == "1")
            {
                context?.let { SharedPrefUtils.saveString(it, "fromSimilar", "0") }
            }
            // A WineSheetTastingActivity host receives the wine through popback; any other host,
            // or a missing wine, just finishes the activity.
            if (activity is WineSheetTastingActivity && wine != null) (activity as WineSheetTastingActivity).popback(wine!!) else activity?.finish()
        }
    }

    // Copies score, comment and feelings into wine and sends the tasting with the loader shown.
    // hasChangeData is cleared at once, so the onBack that the dialog calls next leaves without
    // asking again.
    private fun saveData()
    {
        if (validForm())
        {
            requireView().findViewById<LinearLayout>(R.id.wine_form_warning_parent).visibility = View.GONE
            // An untouched, unrated wine sends a score of -1, the value initView set.
            val tasting = TastingModel(score!!, requireView().findViewById<EditText>(R.id.wine_comment).text.toString(), feelings)
            wine?.let {
                it.myRating = score!!
                it.myComment = requireView().findViewById<EditText>(R.id.wine_comment).text.toString()
                it.myFeelings = feelings
                loading(true)
                mPresenter.patchTatings(it.id, tasting)
                hasChangeData = false
            }
            return
        }
        requireView().findViewById<LinearLayout>(R.id.wine_form_warning_parent).visibility = View.VISIBLE
        requireView().findViewById<NestedScrollView>(R.id.scroll).scrollTo(0, 0)
        hasChangeData = false
    }

    private fun showPopinDataNotSend()
    {
        // Both answers finish by calling onBack again with hasChangeData now false, so the dialog
        // does not reappear. "Yes" saves first; "no" discards the edits.
        val context = context ?: return
        val mBuilder = AlertDialog.Builder(context)
        mBuilder.setMessage(APTextManager.stringForKey("wine_check_message"))
        mBuilder.setPositiveButton(APTextManager.stringForKey("yes"), DialogInterface.OnClickListener { dialog, which ->
            saveData()
            dialog.dismiss()
            onBack()
        })
        mBuilder.setNegativeButton(APTextManager.stringForKey("no"), DialogInterface.OnClickListener { dialog, which ->
            hasChangeData = false
            dialog.dismiss()
            onBack()
        })
        val warningMessage = mBuilder.create()
        warningMessage.show()
    }

    override fun returnFeelings(feelings: List<FeelingModel>)
    {
        // A result that arrives after detach is ignored. The parameter holds the feelings to draw,
        // while this.feelings is the selection, reset from the wine when one is loaded.
        if (context != null)
        {
            if(wine != null)
            {
                this.feelings = arrayListOf()
                this.feelings.addAll(wine!!.myFeelings as ArrayList<FeelingModel>)
                validForm()
            }
            // Passes this fragment as the callback, so taps on feelings reach selectFeeling and
            // unselectFeeling. canEdit controls whether they can be toggled.
            WineUtils.setFeelings(context!!, requireView().findViewById(R.id.wine_feelings), feelings.toMutableList(), canEdit, false, this, this.feelings)
        }
    }

    override fun selectFeeling(feeling: FeelingModel)
    {
        // Appends the feeling with no duplicate check at this point.
        feelings.add(feeling)
        validForm()
        hasChangeData = true
    }

    override fun unselectFeeling(feeling: FeelingModel)
    {
        // Matches by id rather than by reference and removes only the first match.
        for (i in feelings.indices)
        {
            if (feeling.id == feelings[i].id)
            {
                feelings.removeAt(i)
                break
            }
        }
        validForm()
        hasChangeData = true
    }

    private fun validForm(): Boolean
    {
        return true
    }

    // hasChangeData is already false by now, so onBack leaves at once.
    override fun tastingPatched()
    {
        loading(false)
        onBack()
    }

    // Only hides the loader. wine keeps the values that saveData copied into it.
    override fun returnError()
    {
        loading(false)
    }

    override fun feelingsLimitReached()
    {
        // The snackbar is anchored on the fragment's root view.
        Snackbar.make(view!!, APTextManager.stringForKey("wine_feelings_limitation"), Snackbar.LENGTH_LONG).show()
    }

    override fun returnWine(result: WineModel)
    {
        // Replaces the wine and resets the working feelings from it. The host must be a
        // WineSheetTastingActivity, or the cast throws. The toolbar and view are then redrawn for
        // the new data.
        this.wine = result

        feelings = arrayListOf()
        feelings.addAll(result.myFeelings as ArrayList<FeelingModel>)
        (activity as WineSheetTastingActivity).wine = this.wine!!
        initToolBar()
        initView()
        // Filling the score bar and comment fired their listeners; the wine shown is the stored
        // one, so nothing is left to send.
        hasChangeData = false
    }

    override fun returnWish(added : Boolean)
    {
        // Records the new flag so the next click picks the right action. The handler then hides
        // the spinner, swaps the icon, reports the change and shows the icon again.
        wine?.inWishes = added

        requireView().findViewById<ProgressBar>(R.id.wine_sheet_wishes_loader).visibility = View.GONE
        if(added)
        {
            requireView().findViewById<ImageView>(R.id.wine_sheet_wishes_icon).setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.icon_add_fav_on))
            Snackbar.make(view!!, APTextManager.stringForKey("wine_added_to_wishes"), Snackbar.LENGTH_LONG).show()
        }
        else
        {
            requireView().findViewById<ImageView>(R.id.wine_sheet_wishes_icon).setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.icon_add_fav_off))
            Snackbar.make(view!!, APTextManager.stringForKey("wine_removed_from_wishes"), Snackbar.LENGTH_LONG).show()
        }
        requireView().findViewById<ImageView>(R.id.wine_sheet_wishes_icon).visibility = View.VISIBLE
    }

    override fun returnCellar(added : Boolean)
    {
        // Same sequence as returnWish, applied to the cellar flag and its icons.
        wine?.inCellar = added

        requireView().findViewById<ProgressBar>(R.id.wine_sheet_cellar_loader).visibility = View.GONE
        if(added)
        {
            requireView().findViewById<ImageView>(R.id.wine_sheet_cellar_icon).setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.icon_delete_whishlist))
            Snackbar.make(view!!, APTextManager.stringForKey("wine_added_to_cellar"), Snackbar.LENGTH_LONG).show()
        }
        else
        {
            requireView().findViewById<ImageView>(R.id.wine_sheet_cellar_icon).setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.icon_add_whishlist))
            Snackbar.make(view!!, APTextManager.stringForKey("wine_removed_from_cellar"), Snackbar.LENGTH_LONG).show()
        }
        requireView().findViewById<ImageView>(R.id.wine_sheet_cellar_icon).visibility = View.VISIBLE
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
    {
        super.onActivityResult(requestCode, resultCode, data)
        // A result without the extra sets wine to null and skips the redraw.
        if(requestCode == REQUEST_EDIT_WINE && resultCode == Activity.RESULT_OK)
        {
            wine = data?.getParcelableExtra("wine")
            wine?.let {
                returnWine(it)
            }
        }
    }

    private fun setStoreList(listStore: List<StoreModel>, wineId : Int)
    {
        // Clears the old rows so that rerunning initView from returnWine does not duplicate the
        // stores.
        if (requireView().findViewById<LinearLayout>(R.id.wine_sheet_store_layout).childCount > 0)
            requireView().findViewById<LinearLayout>(R.id.wine_sheet_store_layout).removeAllViewsInLayout()

        for(store in listStore)
        {
            // Each row shows the store's logo, title and price.
            val inflatedLayout = View.inflate(activity, R.layout.view_store, null)
            inflatedLayout.findViewById<ImageView>(R.id.store_picture).setImageUrl(store.logoUrl)
            inflatedLayout.findViewById<TextView>(R.id.store_name).text = store.title
            inflatedLayout.findViewById<TextView>(R.id.store_price).text = store.price
            inflatedLayout.setOnClickListener {
                // A "le_bon_gustave" store opens GustaveActivity with the toolbar's current title
                // and subtitle as strings and the wine id; a null title becomes the text "null".
                // Any other store opens its url with ACTION_VIEW.
                if (store.type == "le_bon_gustave")
                {
                    val intent = Intent(activity, GustaveActivity::class.java)
                    val title = requireView().findViewById<SubtitleCollapsingToolbarLayout>(R.id.wine_sheet_collapsing_toolbar).title
                    val subtitle = requireView().findViewById<SubtitleCollapsingToolbarLayout>(R.id.wine_sheet_collapsing_toolbar).subtitle
                    intent.putExtra("title", "$title")
                    intent.putExtra("subtitle", "$subtitle")
                    intent.putExtra("wineId", wineId)
                    startActivity(intent)
                }
                else
                {
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.data = Uri.parse(store.url)
                    startActivity(intent)
                }
            }
            requireView().findViewById<LinearLayout>(R.id.wine_sheet_store_layout).addView(inflatedLayout)
        }
        view.invalidate()
    }
}
