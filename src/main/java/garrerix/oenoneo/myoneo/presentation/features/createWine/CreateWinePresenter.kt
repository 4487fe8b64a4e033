package garrerix.oenoneo.myoneo.presentation.features.createWine

// Model - Presenter - Data
class CreateWinePresenter(val view: CreateWineView) {

    /**
     * An empty domain is checked first and wins over a bad year. Only the year's length is
     * checked, not whether it holds digits.
     */
    fun checkData(domaine: String, appelation: String, country: String, region: String, vintage: String, year: String) {
        if (domaine.isNotEmpty()) {
            // An empty year is accepted, otherwise it must have four characters
            if (year.isNotEmpty() && year.length != 4) {
                view.errorYear()
            } else {
                view.sendDataResult(domaine, appelation, country, region, vintage, year)
            }
        } else {
            view.errorDomain()
        }
    }
}
