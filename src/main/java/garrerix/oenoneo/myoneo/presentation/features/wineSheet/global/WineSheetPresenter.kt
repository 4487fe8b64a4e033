/*
 * Fills a wine detail screen by turning one WineModel into display strings and pushing them into a
 * WineSheetView, and sends wish-list and cellar toggles to WineRepository. If a model is passed
 * in, the screen is filled during construction; otherwise the wine is fetched by id and start runs
 * when it arrives. The wine field is shared state: after a true result, the toggle callbacks flip
 * its inWishes or inCellar flag, so the next click takes the opposite action. Each repository call
 * drives a loader through loadWishes or loadCellar, and an unauthorized error goes to
 * errorDisconnect.
 */
package garrerix.oenoneo.myoneo.presentation.features.wineSheet.global

import garrerix.oenoneo.myoneo.data.manager.remote.ApiManagerImpl
import garrerix.oenoneo.myoneo.data.repository.WineRepository
import garrerix.oenoneo.myoneo.presentation.model.WineModel

import android.util.Log

import com.milerix.manager.stats.APStatsManager
import com.milerix.manager.text.APTextManager

import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class WineSheetPresenter(
    val view: WineSheetView,
    private var wine: WineModel?,
    val id: Int?,
    private val wineRepository: WineRepository,
    val hasProfil: Boolean?
) {

    /**
     * A non-null wine wins over id; when both are null, nothing is shown and no request is made.
     */
    init {
        if (wine != null) {
            start()
        } else {
            if (null != id) {
                getWine(id)
            }
        }
    }

    /**
     * Start
     */
    fun start() {
        // Called again after a fetch; does nothing while wine is null, since both helpers guard
        // with let.
        setDataToolbar()
        setData()
    }

    /**
     * Set data toolbar
     */
    private fun setDataToolbar() {
        wine?.let { wine ->

            var subtitle = ""
            wine.designation?.let {
                subtitle += it
            }
            wine.batch?.let {
                subtitle += if (subtitle.isNotEmpty())
                    ", $it"
                else
                    it
            }
            if (wine.vintage != -1 && wine.vintage != 0) {
                if (subtitle.isNotEmpty())
                    subtitle += ", "
                subtitle += " ${wine.vintage}"
            }
            view.setSubtitle(subtitle)

            // A single space is sent when domaine is null, so the view always gets a value.
            wine.domaine?.let {
                view.setDomaine(it)
            } ?: view.setDomaine(" ")

            wine.picture?.let {
                view.setImage(it)
            }

            if (wine.hasSimilarWines) {
                view.showButtonSimilarWine()
            }

            // Region comes before country, e.g. "Alsace" and "France" give "Alsace, France";
            // either one alone stands by itself, and both null gives an empty string.
            var country = wine.region ?: ""

            wine.country?.let {
                if (country.isNotEmpty())
                    country += ", "
                country += it
            }

            view.setCountry(country)

            view.setBioVisibility(wine.organic)

        }
    }

    /**
     * Set data
     */
    private fun setData() {

        wine?.let { wine ->
            val dateDegustation = wine.dateDegustation
            // A tasting date takes priority: when present, the date and the user's rating are
            // shown and the taster and match figures are skipped.
            if (!dateDegustation.isNullOrEmpty()) {
                view.setDateTasted(dateDegustation, wine.myRating)
            } else {

                // A count of 1 picks the singular key and anything higher picks the plural; "%s"
                // is then replaced by the count, e.g. 3.
                if (wine.tasterNumber > 0) {
                    val text: String = if (wine.tasterNumber == 1)
                        APTextManager.stringForKey("wine_based_tasting")
                    else
                        APTextManager.stringForKey("wine_based_tasting_plurial")
                    view.setTasterPourcent(text.replace("%s", wine.tasterNumber.toString()), "${wine.matchPercentage}%")

                    // The match percentage is shown only when hasProfil is exactly true; false or
                    // null shows "--%".
                    if (hasProfil == true) {
                        view.setCorespondingPourcent("${wine.matchPercentage}%")
                    } else {
                        view.setCorespondingPourcent("--%")
                    }
                } else {
                    if (hasProfil == true) {
                        view.setCorespondingPourcent("${wine.matchPercentage}%")
                    } else {
                        view.setCorespondingPourcent("--%")
                    }
                }
            }

            wine.chart?.let {
                view.setChart(it)
            }

            // Only the first store decides the label: its price is appended unless its type is
            // "le_bon_gustave", which uses the quotation text instead.
            if (wine.stores.isNotEmpty()) {
                val buyText = APTextManager.stringForKey("wine_buy")
                val textButton: String = if (wine.stores[0].type != "le_bon_gustave") {
                    buyText + " - " + wine.stores[0].price
                } else {
                    APTextManager.stringForKey("on_quotation")
                }

                view.setBuyButton(textButton)
            } else {
                view.hideShop()
            }

            wine.comment?.let {
                view.setCharlesAdvice(it)
            }

            view.setWishesButton(wine.inWishes)
            view.setCellarButton(wine.inCellar)

            view.setFeelings(wine.feelings)

            view.setStoreList(wine.stores, wine.id)
        }
    }


    /**
     * API
     */

    /**
     * Get wine
     */
    private fun getWine(id: Int) {
        // getWine may return null, and then no request is made. The work is subscribed on the io
        // scheduler, and no observeOn is applied here, so the callbacks run on whatever thread the
        // observable emits on.
        wineRepository.getWine(id, false)?.subscribeOn(Schedulers.io())?.subscribe(object : Observer<WineModel> {
            override fun onNext(value: WineModel) {
                wine = value
                start()
            }

            override fun onError(e: Throwable) {
                if (e.message == ApiManagerImpl.ERROR_UNAUTORIZED) {
                    view.errorDisconnect()
                } else {
                    // Errors other than unauthorized are only logged, and the screen stays empty.
                    Log.d("Login", "Error : ${e.message}")
                }
            }

            override fun onSubscribe(d: Disposable) {
            }

            override fun onComplete() {
            }
        })
    }

    /**
     * Wishes click
     */
    fun wishesClick() {
        // Both branches dereference wine with !!, so this must only be called once the wine is
        // loaded.
        if (wine?.inWishes!!) {
            APStatsManager.registerEventInMileRix("event_wine_deletetowhislist_${wine!!.id}")
            wineRepository.removeFromWishes(wine!!.id)!!.subscribe(object : Observer<Boolean> {
                override fun onNext(t: Boolean) {
                    // The flag and button change only on a true result; false leaves them as they
                    // were, and onComplete still hides the loader.
                    if (t) {
                        wine?.inWishes = false
                        view.setWishesButton(false)
                        view.showSnackWishes(false)
                    }
                }

                // On unauthorized, errorDisconnect is called instead of hiding the loader.
                override fun onError(e: Throwable) {
                    if (e.message == ApiManagerImpl.ERROR_UNAUTORIZED) {
                        view.errorDisconnect()
                    } else
                        view.loadWishes(false)
                }

                override fun onComplete() {
                    view.loadWishes(false)
                }

                override fun onSubscribe(d: Disposable) {
                    // Shows the loader before the request runs; onComplete or onError hides it.
                    view.loadWishes(true)
                }

            })
        } else {
            // Mirrors the removal branch, setting inWishes to true on success.
            APStatsManager.registerEventInMileRix("event_wine_addtowhislist_${wine!!.id}")
            wineRepository.addToWishes(wine!!.id)!!.subscribe(object : Observer<Boolean> {
                override fun onNext(t: Boolean) {
                    if (t) {
                        wine?.inWishes = true
                        view.setWishesButton(true)
                        view.showSnackWishes(true)
                    }
                }

                override fun onError(e: Throwable) {
                    if (e.message == ApiManagerImpl.ERROR_UNAUTORIZED) {
                        view.errorDisconnect()
                    } else
                        view.loadWishes(false)
                }

                override fun onComplete() {
                    view.loadWishes(false)
                }

                override fun onSubscribe(d: Disposable) {
                    view.loadWishes(true)
                }

            })
        }
    }

    fun clickSimilarWine() {
        // Any null profile axis, or a null wine, is passed on to the view as null.
        view.showSimilarWine(
            wine?.wineProfileModel?.strength,
            wine?.wineProfileModel?.liveliness,
            wine?.wineProfileModel?.tannin,
            wine?.wineProfileModel?.evolution,
            wine?.id
        )
    }

    /**
     * Cellar click
     */
    fun cellarClick() {
        // Removal runs at once, while adding first asks for a bottle count through a popup that
        // leads to addToCellar.
        if (wine?.inCellar!!) {
            APStatsManager.registerEventInMileRix("event_wine_deletetocellar_${wine?.id}")
            wineRepository.removeFromCellar(wine!!.id)!!.subscribe(object : Observer<Boolean> {
                override fun onNext(t: Boolean) {
                    if (t) {
                        wine?.inCellar = false
                        view.setCellarButton(false)
                        view.showSnackCellar(false)
                    }
                }

                override fun onError(e: Throwable) {
                    if (e.message == ApiManagerImpl.ERROR_UNAUTORIZED) {
                        view.errorDisconnect()
                    } else
                        view.loadCellar(false)
                }

                override fun onComplete() {
                    view.loadCellar(false)
                }

                override fun onSubscribe(d: Disposable) {
                    view.loadCellar(true)
                }

            })
        } else {
            view.showPopinSelectNumberBottle()
        }
    }

    /**
     * Add to cellar
     */
    fun addToCellar(nbBottle: Int) {
        // Requires a loaded wine because of wine!!; nbBottle is passed through unchecked.
        APStatsManager.registerEventInMileRix("event_wine_addtocellar_${wine?.id}")
        wineRepository.addToCellar(wine!!.id, nbBottle)!!.subscribe(object : Observer<Boolean> {
            override fun onNext(t: Boolean) {
                if (t) {
                    // Only inCellar is set, so the next cellarClick takes the removal branch.
                    wine?.inCellar = true
                    view.setCellarButton(true)
                    view.showSnackCellar(true)
                }
            }

            override fun onError(e: Throwable) {
                if (e.message == ApiManagerImpl.ERROR_UNAUTORIZED) {
                    view.errorDisconnect()
                } else
                    view.loadCellar(false)
            }

            override fun onComplete() {
                view.loadCellar(false)
            }

            override fun onSubscribe(d: Disposable) {
                view.loadCellar(true)
            }

        })
    }
}
