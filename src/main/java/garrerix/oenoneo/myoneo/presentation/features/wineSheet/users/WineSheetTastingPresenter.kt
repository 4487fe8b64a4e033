/*
 * Runs the tasting screen's remote calls by subscribing to observables from the feelings, tasting
 * and wine repositories and forwarding each emitted value to the WineSheetTastingView. In getWine,
 * getFeelings and patchTatings, an error whose message equals ApiManagerImpl.ERROR_UNAUTORIZED
 * goes to errorDisconnect and any other error to returnError. The wish and cellar methods log a
 * stats event first and report only success, with their errors producing no view callback. Every
 * call uses a safe call on the repository result, so a null observable means nothing is subscribed
 * and the view hears nothing back.
 */
package garrerix.oenoneo.myoneo.presentation.features.wineSheet.users

import garrerix.oenoneo.myoneo.data.manager.remote.ApiManagerImpl
import garrerix.oenoneo.myoneo.data.repository.FeelingsRepository
import garrerix.oenoneo.myoneo.data.repository.TastingRepository
import garrerix.oenoneo.myoneo.data.repository.WineRepository
import garrerix.oenoneo.myoneo.presentation.model.FeelingModel
import garrerix.oenoneo.myoneo.presentation.model.TastingModel
import garrerix.oenoneo.myoneo.presentation.model.WineModel
import android.util.Log
import com.milerix.manager.stats.APStatsManager
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class WineSheetTastingPresenter(val view : WineSheetTastingView,
                                private val feelingsRepository: FeelingsRepository,
                                private val tastingRepository: TastingRepository,
                                val wineRepository: WineRepository){
    fun getWine(id : Int,showUserProfile : Boolean?){
        // Only this request is moved to the io scheduler; no observeOn is applied, so view
        // callbacks run on the thread that emits.
        wineRepository.getWine(id,showUserProfile)?.subscribeOn(Schedulers.io())?.subscribe(object : Observer<WineModel> {
            override fun onNext(t: WineModel) {
                view.returnWine(t)

            }



            override fun onError(e: Throwable) {

                // Unauthorized is detected by comparing the exception message string, so any other
                // error type or message falls to returnError.
                if(e.message == ApiManagerImpl.ERROR_UNAUTORIZED){
                    view.errorDisconnect()
                }else{
                    view.returnError()
                    Log.d("Login", "Error : " + e.message)

                }
            }

            override fun onComplete() {

            }

            override fun onSubscribe(d: Disposable) {

            }
        })
    }

    fun getFeelings(){
        // No scheduler is set, so the work runs on whatever thread the repository's observable
        // uses.
        feelingsRepository.getFeelings()?.subscribe(object : Observer<List<FeelingModel>>{
            override fun onComplete() {

            }

            override fun onNext(t: List<FeelingModel>) {
                // Each emitted list is forwarded whole; an empty list is passed on as is.
                view.returnFeelings(t)

            }

            override fun onError(e: Throwable) {

                if(e.message == ApiManagerImpl.ERROR_UNAUTORIZED){
                    view.errorDisconnect()
                }else{
                    view.returnError()

                }

            }

            override fun onSubscribe(d: Disposable) {

            }

        })
    }



    fun patchTatings(wineId : Int,tasting : TastingModel){
        tastingRepository.patchTastedWine(wineId,tasting)?.subscribe(object : Observer<Boolean>{
            override fun onComplete() {

            }

            override fun onNext(t: Boolean) {
                // The Boolean is ignored, so tastingPatched fires for any emission, true or false.
                view.tastingPatched()

            }

            override fun onError(e: Throwable) {

                if(e.message == ApiManagerImpl.ERROR_UNAUTORIZED){
                    view.errorDisconnect()
                }else{
                    view.returnError()

                }
            }

            override fun onSubscribe(d: Disposable) {

            }

        })
    }

    fun removeFromWishes(wine : WineModel){
        // Logged before subscribing, so the event is recorded even when the request later fails or
        // the observable is null.
        APStatsManager.registerEventInMileRix("event_wine_deletetowhislist_${wine.id}")
        wineRepository.removeFromWishes(wine.id)?.subscribe(object : Observer<Boolean>{
            override fun onComplete() {

            }

            override fun onNext(t: Boolean) {
                // false tells the view the wine is no longer wished.
                view.returnWish(false)

            }

            // Errors are swallowed here, so the view keeps its current wish state.
            override fun onError(e: Throwable) {

            }

            override fun onSubscribe(d: Disposable) {

            }


        })
    }

    fun addToWishes(wine : WineModel){
        APStatsManager.registerEventInMileRix("event_wine_addtowhislist_${wine.id}")
        wineRepository.addToWishes(wine.id)?.subscribe(object : Observer<Boolean>{
            override fun onComplete() {

            }

            override fun onNext(t: Boolean) {
                // true tells the view the wine is now wished; the emitted Boolean itself is not
                // checked.
                view.returnWish(true)

            }

            override fun onError(e: Throwable) {

            }

            override fun onSubscribe(d: Disposable) {

            }


        })

    }

    fun removeFromCellar(wine : WineModel){
        APStatsManager.registerEventInMileRix("event_wine_deletetocellar_${wine.id}")
        wineRepository.removeFromCellar(wine.id)?.subscribe(object : Observer<Boolean>{
            override fun onComplete() {

            }

            override fun onNext(t: Boolean) {
                // false reports removal from the cellar; as with wishes, failures produce no
                // callback.
                view.returnCellar(false)

            }

            override fun onError(e: Throwable) {

            }

            override fun onSubscribe(d: Disposable) {

            }


        })
    }

    /**
     * quantity is passed to the repository unchanged and is not checked here.
     */
    fun addToCellar(wine : WineModel,quantity : Int){
        APStatsManager.registerEventInMileRix("event_wine_addtocellar_${wine.id}")
        wineRepository.addToCellar(wine.id,quantity)?.subscribe(object : Observer<Boolean>{
            override fun onComplete() {

            }

            override fun onNext(t: Boolean) {
                view.returnCellar(true)

            }

            override fun onError(e: Throwable) {

            }

            override fun onSubscribe(d: Disposable) {

            }


        })
    }



}
