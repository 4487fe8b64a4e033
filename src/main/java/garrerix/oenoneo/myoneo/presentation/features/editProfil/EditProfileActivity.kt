/*
 * Hosts the profile editing screen. onCreate inflates the layout, records a "view_profile_edit"
 * stats event, sets up the toolbar, then shows EditProfilFragment through the base class's
 * fragment navigation. The intent's "fromInscription" extra goes into a new Bundle for that
 * fragment and defaults to false when absent. The up arrow finishes the activity, and its icon is
 * tinted white.
 */
package garrerix.oenoneo.myoneo.presentation.features.editProfil

import garrerix.oenoneo.myoneo.R
import garrerix.oenoneo.myoneo.presentation.base.BaseFragmentActivity

import android.graphics.PorterDuff
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.Toolbar

import com.milerix.manager.stats.APStatsManager
import com.milerix.manager.text.APTextManager

class EditProfileActivity : BaseFragmentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_modify_profil)
        APStatsManager.registerEventInMileRix("view_profile_edit")
        initToolbar()
        val bundle = Bundle()
        bundle.putBoolean("fromInscription", intent.getBooleanExtra("fromInscription", false))
        goToFragmentWithBundle(EditProfilFragment::class.java.name, bundle)
    }

    private fun initToolbar() {
        setSupportActionBar(findViewById(R.id.modify_profil_toolbar))
        // The up arrow, title and navigation listener are set only when setSupportActionBar left
        // an action bar.
        supportActionBar?.let { supportActionBar ->
            supportActionBar.setDisplayHomeAsUpEnabled(true)
            supportActionBar.title = APTextManager.stringForKey("modify_profil_title")
            findViewById<Toolbar>(R.id.modify_profil_toolbar).setNavigationOnClickListener {
                finish()
            }
            findViewById<Toolbar>(R.id.modify_profil_toolbar).navigationIcon?.let {
                it.setColorFilter(
                    ContextCompat.getColor(
                        baseContext,
                        android.R.color.white
                    ), PorterDuff.Mode.SRC_ATOP
                )
            }

        }
    }


    /**
     * Fragment changes cause no reaction on this screen.
     */
    override fun onFragmentChanged(tag: String?) {
    }
}
