/*
 * Opens a wine sheet from intent extras, which may hold a parcelable wine, an integer id, or both.
 * It logs a view event and forwards both values in a bundle to WineSheetFragment.
 */
package garrerix.oenoneo.myoneo.presentation.features.wineSheet.global

import garrerix.oenoneo.myoneo.R
import garrerix.oenoneo.myoneo.presentation.base.BaseFragmentActivity
import garrerix.oenoneo.myoneo.presentation.model.WineModel
import android.os.Bundle
import android.view.WindowManager
import com.milerix.manager.stats.APStatsManager

class WineSheetActiviy : BaseFragmentActivity() {

    var wine: WineModel? = null
    var id: Int? = null

    override fun onFragmentChanged(fragmentName: String?) {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wine_sheet)
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        APStatsManager.registerEventInMileRix("view_wine_details_" + id)

        if (intent.hasExtra("wine")) {
            wine = intent.getParcelableExtra("wine")
        }
        if (intent.hasExtra("id")) {
            id = intent.getIntExtra("id", 0)
        }

        // When both extras are present, the explicit id takes precedence over wine.id for the
        // logged event.
        if (id != null) {
            APStatsManager.registerEventInMileRix("view_wine_details_" + id!!)
        } else if (wine != null) {
            APStatsManager.registerEventInMileRix("view_wine_details_" + wine!!.id)
        }

        val bundle = Bundle()
        // The wine is put even when null, so the fragment always finds the key.
        bundle.putParcelable("wine", wine)
        // The id key is added only when the intent carried one, so the fragment can tell an absent
        // id from a given one.
        if (id != null) {
            bundle.putInt("id", id!!)
        }
        goToFragmentWithBundle(WineSheetFragment::class.java.name, bundle)
    }

}
