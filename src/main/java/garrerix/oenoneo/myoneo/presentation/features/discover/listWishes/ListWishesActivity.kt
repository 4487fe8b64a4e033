/*
 * Shows a wish list inside a toolbar screen with an up arrow and a white navigation icon. onCreate
 * reads idUser from the intent before building the toolbar and opening ListWishesFragment, which
 * reads idUser back from this activity.
 */
package garrerix.oenoneo.myoneo.presentation.features.discover.listWishes

import garrerix.oenoneo.myoneo.R
import garrerix.oenoneo.myoneo.presentation.base.BaseFragmentActivity

import android.graphics.PorterDuff
import android.os.Bundle
import android.support.v4.content.ContextCompat

import com.milerix.manager.text.APTextManager

import kotlinx.android.synthetic.main.activity_wishes.*

class ListWishesActivity : BaseFragmentActivity() {
    var idUser : Int? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wishes)
        // getIntExtra returns 0 when the extra is absent, so idUser is never null after this line.
        idUser = intent.getIntExtra("idUser",0)
        initToolbar()

        goToFragment(ListWishesFragment::class.java.name)
    }

    private fun initToolbar() {

        setSupportActionBar(toolbar)
        val actionBar = supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)


        toolbar.setNavigationOnClickListener({ finish() })

        toolbar.navigationIcon?.setColorFilter(ContextCompat.getColor(baseContext,android.R.color.white),PorterDuff.Mode.SRC_ATOP)

        // idUser is already set by onCreate, so this check passes and the friend title is set.
        if (idUser!=null){
            title= APTextManager.stringForKey("friend_envy")
        }
    }

    override fun onBackPressed() {
        finish()
    }

    override fun onFragmentChanged(name: String?) {

    }
}
