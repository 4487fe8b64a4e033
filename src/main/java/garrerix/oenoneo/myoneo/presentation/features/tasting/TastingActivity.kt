/*
 * Hosts the tasting list. It reads an optional user id from the launching intent and sets up a
 * toolbar whose up arrow is tinted white and closes the screen. It then shows TastingFragment.
 */
package garrerix.oenoneo.myoneo.presentation.features.tasting

import garrerix.oenoneo.myoneo.R
import garrerix.oenoneo.myoneo.presentation.base.BaseFragmentActivity

import android.graphics.PorterDuff
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.Toolbar

class TastingActivity : BaseFragmentActivity() {

    var idUser : Int? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wishes)
        initToolbar()
        // getIntExtra falls back to 0, so idUser is never null after onCreate; a missing extra
        // reads as 0.
        idUser = intent.getIntExtra("idUser", 0)
        goToFragment(TastingFragment::class.java.name)
    }

    private fun initToolbar() {

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))

        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true)
        }

        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { finish() }

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        if (toolbar.navigationIcon != null) {
            toolbar.navigationIcon!!.setColorFilter(ContextCompat.getColor(baseContext, android.R.color.white), PorterDuff.Mode.SRC_ATOP)
        }

    }

    override fun onFragmentChanged(tag: String?) {

    }

    /**
     * Back always closes the activity instead of popping any fragment back stack.
     */
    override fun onBackPressed() {
        finish()
    }

}
