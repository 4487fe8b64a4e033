/*
 * Maps the reply to the feelings request onto an emitter of ArrayList<FeelingEntity>. The body is
 * parsed as a JSON array with the manager's Gson and copied into a mutable list; failures become
 * an unauthorized or a generic error, and doAfter completes the stream.
 */
package garrerix.oenoneo.myoneo.data.manager.remote

import garrerix.oenoneo.myoneo.data.entity.FeelingEntity

import com.milerix.manager.ws.OnAPWSCallListener
import com.milerix.manager.ws.wsrequest.APWSRequest

import io.reactivex.ObservableEmitter

class FeelingsCallListener(private val owner: FeelingsSubscriber
                           , private val emitter: ObservableEmitter<ArrayList<FeelingEntity>>) : OnAPWSCallListener<String>() {
    override fun onResponse(apwsRequest: APWSRequest<*>, response: String) {
        val feelings  = owner.apiManager.gson.fromJson(response, Array<FeelingEntity>::class.java)
        // asList only wraps the array, so ArrayList copies it into the list type the emitter
        // takes; an empty JSON array gives an empty list.
        emitter.onNext(ArrayList(feelings.asList()))
    }

    override fun onError(apwsRequest: APWSRequest<*>?, errorCode: Int, errorMessage: String?) {
        super.onError(apwsRequest, errorCode, errorMessage)

        // Messages the manager recognises as an unauthorized account give ERROR_UNAUTORIZED; every
        // other failure, including a null message, gives the same generic error.
        if (errorMessage != null) {
            if (owner.apiManager.checkErrorAccountUnautorized(errorMessage)) {
                emitter.onError(Throwable(ApiManagerImpl.ERROR_UNAUTORIZED))
            } else {
                emitter.onError(Throwable("Error getTastings"))
            }
        } else {
            emitter.onError(Throwable("Error getTastings"))
        }
    }


    override fun doAfter(apwsRequest: APWSRequest<*>?) {
        super.doAfter(apwsRequest)
        emitter.onComplete()
    }
}
