/*
 * Opens the wine tasting screen by reading optional wine, id and canEdit extras from the launching
 * intent, logging a view event, and passing the same values in a Bundle to
 * WineSheetTastingFragment. popback ends the screen, returning the given wine and the caller's
 * position as an OK result.
 */
package garrerix.oenoneo.myoneo.presentation.features.wineSheet.users

import garrerix.oenoneo.myoneo.R
import garrerix.oenoneo.myoneo.presentation.base.BaseFragmentActivity
import garrerix.oenoneo.myoneo.presentation.model.WineModel
import android.content.Intent
import android.os.Bundle
import android.view.WindowManager
import com.milerix.manager.stats.APStatsManager

class WineSheetTastingActivity : BaseFragmentActivity() {
    var wine : WineModel? = null
    var id : Int? = null
    /**
     * Stays true unless the intent carries an explicit canEdit extra.
     */
    var canEdit = true

    override fun onFragmentChanged(tag: String?) {

    }
    override fun onCreate(savedInstanceState : Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wine_sheet)
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)

        when {
            intent.hasExtra("wine") -> wine = intent.getParcelableExtra("wine")
        }
        when {
            intent.hasExtra("id") -> id = intent.getIntExtra("id",0)
        }
        when {
            intent.hasExtra("canEdit") -> canEdit= intent.getBooleanExtra("canEdit", true)
        }
        when {
            // The when takes only the first true branch, so id wins when both are set; if neither
            // is set, no event is logged.
            id != null -> APStatsManager.registerEventInMileRix("view_tastings_details_" + id!!)
            wine != null -> APStatsManager.registerEventInMileRix("view_tastings_details_" + wine!!.id)
        }

        val bundle = Bundle()
        // Put even when null, so the fragment must handle a missing wine.
        bundle.putParcelable("wine", wine)
        if(id != null) { bundle.putInt("id", id!!) }
        bundle.putBoolean("canEdit",canEdit)
        goToFragmentWithBundle(WineSheetTastingFragment::class.java.name,bundle)
    }


    fun popback(wine: WineModel){
        val intent = Intent()
        intent.putExtra("wine", wine)
        // Echoes back the position the caller sent, or 0 if it sent none, so the caller can find
        // the list row to update.
        intent.putExtra("position", getIntent().getIntExtra("position", 0))
        setResult(RESULT_OK, intent)
        finish()
    }


}
