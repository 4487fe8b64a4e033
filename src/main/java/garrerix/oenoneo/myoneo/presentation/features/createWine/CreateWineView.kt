/*
 * Presenter callbacks that return the validated wine fields or flag the domain or the year.
 */
package garrerix.oenoneo.myoneo.presentation.features.createWine

interface CreateWineView {
    fun sendDataResult(domain: String, designation: String, country: String, region: String, batch: String, vintage: String)
    fun errorDomain()
    fun errorYear()
}
