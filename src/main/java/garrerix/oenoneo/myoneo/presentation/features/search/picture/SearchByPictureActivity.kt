/*
 * Reads the launching intent's extras into two flags and passes them to SearchByPictureFragment as
 * 0/1 integer arguments. It shows that fragment and nothing else.
 */
package garrerix.oenoneo.myoneo.presentation.features.search.picture

import garrerix.oenoneo.myoneo.R
import garrerix.oenoneo.myoneo.presentation.base.BaseFragmentActivity

import android.os.Bundle

import com.milerix.manager.stats.APStatsManager

class SearchByPictureActivity : BaseFragmentActivity() {


    //region PARAM
    private var hideMessageSearch: Boolean = false
    private var returnUrl: Boolean = false
    //endregion

    //region LIFE CYCLE
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_camera)

        // Only launches without a from extra log the camera view event. from=edit hides the
        // searching message but leaves returnUrl false, and from=chat sets both flags.
        if (this.intent.hasExtra("from")) {
            this.returnUrl = this.intent.getStringExtra("from") == "chat"
            this.hideMessageSearch = (this.intent.getStringExtra("from") == "edit") || (this.intent.getStringExtra("from") == "chat")
        } else {
            APStatsManager.registerEventInMileRix("view_search_camera")
        }

        // When typeReturn is present it replaces whatever from set. For example, from=chat with
        // typeReturn=photo ends with returnUrl false but hideMessageSearch still true.
        if (this.intent.hasExtra("typeReturn")) {
            this.returnUrl = this.intent.getStringExtra("typeReturn") == "url"
        }

        val args = Bundle()
        args.putInt("returnUrl", if (this.returnUrl) 1 else 0)
        args.putInt("hideMessageSearch", if (this.hideMessageSearch) 1 else 0)

        goToFragmentWithBundle(SearchByPictureFragment::class.java.name, args)
    }
    //endregion

    //region FRAGMENT MANAGER
    override fun onFragmentChanged(fragmentName: String?) {

    }
    //endregion

}
