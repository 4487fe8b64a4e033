/*
 * Shows a six-field form for a new wine and, when the validate button is tapped, hands the field
 * contents to CreateWinePresenter, which answers through CreateWineView. An empty domain or a bad
 * year puts an error on that field and leaves the screen open. Otherwise the values go back to the
 * calling activity as intent extras with RESULT_OK, and the screen closes. onCreate must inflate
 * the layout before any view lookup and create the presenter before a click can reach it.
 */
package garrerix.oenoneo.myoneo.presentation.features.createWine

import garrerix.oenoneo.myoneo.R
import garrerix.oenoneo.myoneo.presentation.base.BaseFragmentActivity
import garrerix.oenoneo.myoneo.presentation.utils.setHintAPText
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.TextInputEditText
import android.support.design.widget.TextInputLayout
import android.support.v7.widget.Toolbar
import android.widget.Button
import com.milerix.manager.text.APTextManager

class CreateWineActivity : BaseFragmentActivity(), CreateWineView {

    override fun onFragmentChanged(fragmentTag: String?) {
    }
    lateinit var mPresenter: CreateWinePresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_wine)
        // Runs before initListener so the lateinit mPresenter is set before any click uses it.
        initInjection()
        initTextManager()
        initToolbar()
        initListener()
    }

    // Dependency Injection
    private fun initInjection() {
        mPresenter = CreateWinePresenter(this)
    }

    // TextManager
    private fun initTextManager() {
        val domainLayout = findViewById<TextInputLayout>(R.id.create_wine_domaine_layout)
        domainLayout.setHintAPText("create_wine_domaine")

        val appelationLayout = findViewById<TextInputLayout>(R.id.create_wine_appelation_layout)
        appelationLayout.setHintAPText("create_wine_appelation")

        val countryLayout = findViewById<TextInputLayout>(R.id.create_wine_country_layout)
        countryLayout.setHintAPText("create_wine_country")

        val regionLayout = findViewById<TextInputLayout>(R.id.create_wine_region_layout)
        regionLayout.setHintAPText("create_wine_region")

        val batchLayout = findViewById<TextInputLayout>(R.id.create_wine_vintage_layout)
        batchLayout.setHintAPText("create_wine_vintage")

        val vintageLayout = findViewById<TextInputLayout>(R.id.create_wine_year_layout)
        vintageLayout.setHintAPText("create_wine_year")
    }

    // Toolbar
    private fun initToolbar() {
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        title = APTextManager.stringForKey("create_wine_title")
    }

    // On Click listener
    private fun initListener() {
        val validate = findViewById<Button>(R.id.create_wine_validate)
        validate.setOnClickListener {
            val domain = findViewById<TextInputEditText>(R.id.create_wine_domaine).text.toString()
            val designation = findViewById<TextInputEditText>(R.id.create_wine_appelation).text.toString()
            val country = findViewById<TextInputEditText>(R.id.create_wine_country).text.toString()
            val region = findViewById<TextInputEditText>(R.id.create_wine_region).text.toString()
            val vintage = findViewById<TextInputEditText>(R.id.create_wine_vintage).text.toString()
            val year = findViewById<TextInputEditText>(R.id.create_wine_year).text.toString()

            // The presenter checks the domain first, then rejects a year that is neither empty nor
            // four characters long: "98" fails, while "" and "1998" pass. It checks no other
            // field.
            mPresenter.checkData(domain, designation, country, region, vintage, year)
        }
    }


    // Interface
    override fun sendDataResult(domain: String, designation: String, country: String, region: String,
                                batch: String, vintage: String) {
        val returnIntent = Intent()
        returnIntent.putExtra("domain", domain)
        returnIntent.putExtra("designation", designation)
        returnIntent.putExtra("country", country)
        returnIntent.putExtra("region", region)
        // The vintage field arrives here as batch and the year field as vintage, so the caller
        // reads them under the "batch" and "vintage" keys.
        returnIntent.putExtra("batch", batch)
        returnIntent.putExtra("vintage", vintage)

        // The result is set before finish so the caller gets these extras in its activity result.
        setResult(Activity.RESULT_OK, returnIntent)
        finish()
    }

    override fun errorDomain() {
        val domainView: TextInputEditText = findViewById(R.id.create_wine_domaine)
        // Setting error puts the message on the field, and the form stays open for correction.
        domainView.error = APTextManager.stringForKey("wine_error_domain")
    }

    override fun errorYear() {
        val yearView: TextInputEditText = findViewById(R.id.create_wine_year)
        yearView.error = APTextManager.stringForKey("create_wine_year_error")
    }
}
