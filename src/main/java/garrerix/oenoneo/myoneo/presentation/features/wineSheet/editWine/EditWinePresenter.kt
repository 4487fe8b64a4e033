/*
 * Fills the edit-wine form from a WineModel, checks the user's edits, and saves them through the
 * repository. On submit, an image picked locally (uriPicture) is uploaded first to obtain a URL
 * (urlPicture). Then updateWine runs, then reloadWine fetches the saved record. The two picture
 * fields are the shared state along this upload, update and reload chain. The saved values are
 * copied into the same `wine` instance before the view is finished with it.
 */
package garrerix.oenoneo.myoneo.presentation.features.wineSheet.editWine

import garrerix.oenoneo.myoneo.data.repository.WineRepository
import garrerix.oenoneo.myoneo.presentation.model.WineModel
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class EditWinePresenter(val view: EditWineView, val wine: WineModel, val repository: WineRepository) {

    var uriPicture: String? = null
    var urlPicture: String? = null

    /**
     * The view must be ready to receive setters when the presenter is constructed, since the form
     * is filled here.
     */
    init {
        setData(wine)
    }

    private fun setData(wine: WineModel) {
        if (wine.picture != null) view.setPicture(wine.picture!!)
        if (wine.domaine != null) view.setDomaine(wine.domaine!!)
        if (wine.batch != null) view.setVintage(wine.batch!!)
        view.setYear(wine.vintage.toString())
        if (wine.designation != null) view.setAppelation(wine.designation!!)
        if (wine.region != null) view.setRegion(wine.region!!)
        if (wine.country != null) view.setCountry(wine.country!!)
        // Builds a subtitle from designation, batch and vintage, joined by single spaces. For
        // example, "Margaux", "Cuvée A" and 2015 give "Margaux Cuvée A 2015", while a null
        // designation with batch "X" gives "X".
        var title = ""
        if (wine.designation != null) {
            title += wine.designation!!
        }
        if (wine.batch != null) {
            title += if (title.isNotEmpty()) " " + wine.batch!! else wine.batch
        }
        // Vintage values -1 and 0 are left out of the subtitle.
        if (wine.vintage != -1 && wine.vintage != 0) {
            title += " " + wine.vintage
        }
        // The title is set only when a domaine exists. Otherwise the subtitle built above is
        // discarded.
        if (wine.domaine != null) {
            view.setTitle(wine.domaine!!, title)
        }
    }

    fun urlImage(url: String?) {
        urlPicture = url
    }

    fun setImageUri(path: String) {
        uriPicture = path
    }

    fun sendData(domain: String, batch: String, year: String, appelation: String, region: String, country: String) {
        // Both checks run before returning, so an empty domain and an empty year are flagged
        // together.
        var error = false
        if (domain.isEmpty()) {
            view.errorDomain()
            error = true
        }
        if (year.isEmpty()) {
            view.errorYear()
            error = true
        }

        if (!error) {
            // Only a pending local image triggers an upload. An already-known URL goes straight to
            // the update.
            if (uriPicture != null) {
                uploadPicture(domain, batch, year, appelation, region, country)
            } else {
                modifyWine(domain, batch, year, appelation, region, country)
            }
        }
    }

    private fun uploadPicture(domain: String, batch: String, year: String, appelation: String, region: String, country: String) {
        repository.getPictureLink(uriPicture!!).subscribe(object : Observer<String> {
            override fun onSubscribe(d: Disposable) {
                view.showProgress()
            }

            override fun onNext(s: String) {
                // The URI is cleared once uploaded, so a retry after a failed update does not
                // upload the image again.
                urlPicture = s
                uriPicture = null
                modifyWine(domain, batch, year, appelation, region, country)
            }

            override fun onError(e: Throwable) {
                view.hideProgress()
            }

            override fun onComplete() {
                view.hideProgress()
            }
        })
    }

    private fun modifyWine(domain: String, batch: String, year: String, appelation: String, region: String, country: String) {

        repository.updateWine(wine.id, domain, batch, year, appelation, region, country, urlPicture).subscribe(object : Observer<Boolean> {
            override fun onSubscribe(d: Disposable) {
                view.showProgress()
            }

            override fun onNext(aBoolean: Boolean) {
                // On success the progress indicator stays visible. The reload hides it when it
                // completes.
                if (aBoolean) {
                    reloadWine()
                } else {
                    view.hideProgress()
                    view.errorEdit()
                }
            }

            override fun onError(e: Throwable) {
                view.hideProgress()
                view.errorEdit()
            }

            override fun onComplete() {

            }
        })
    }

    private fun reloadWine() {
        // getWine may return null, in which case nothing is subscribed.
        repository.getWine(wine.id, null)?.subscribe(object : Observer<WineModel> {
            override fun onSubscribe(d: Disposable) {

            }

            override fun onNext(wineModel: WineModel) {
                wine.domaine = wineModel.domaine
                wine.batch = wineModel.batch
                wine.vintage = wineModel.vintage
                wine.designation = wineModel.designation
                wine.region = wineModel.region
                wine.country = wineModel.country
                // The picture is copied back only when a new URL was sent in this edit.
                if (urlPicture != null) {
                    wine.picture = wineModel.picture
                }
                view.finish(wine)
                // Cleared after finishing, so a later edit without a new image sends no stale URL.
                urlPicture = null
            }

            override fun onError(e: Throwable) {
                view.hideProgress()
                view.errorEdit()
            }

            override fun onComplete() {
                view.hideProgress()
            }
        })
    }

    /**
     * Here the `vintage` argument is compared with wine.batch and `year` with wine.vintage,
     * following the view's setVintage/setYear mapping. A year that is not numeric, such as "",
     * becomes null and counts as a change.
     */
    fun checkData(domaine: String, vintage: String, year: String, appelation: String, region: String, country: String) {
        if (wine.domaine == domaine &&
                wine.vintage == year.toIntOrNull() &&
                wine.batch == vintage &&
                wine.designation == appelation &&
                wine.region == region &&
                wine.country == country && uriPicture == null) {
            // finish(null) signals that nothing was edited. A pending local image counts as an
            // edit, but a URL set through urlImage does not.
            view.finish(null)
        } else {
            view.showPopinWantToSave()
        }
    }

}
