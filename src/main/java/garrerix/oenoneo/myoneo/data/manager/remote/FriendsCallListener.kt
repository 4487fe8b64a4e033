/*
 * Flattens the friends reply into one list of users. The body is a JSON object holding up to three
 * arrays, invitations, pending and validated; each element is parsed with the manager's Gson and
 * tagged with the name of the array it came from. The emitted list keeps that group order, and any
 * failed call ends with a generic error.
 */
package garrerix.oenoneo.myoneo.data.manager.remote

import garrerix.oenoneo.myoneo.data.entity.UserEntity

import com.milerix.manager.ws.OnAPWSCallListener
import com.milerix.manager.ws.wsrequest.APWSRequest

import io.reactivex.ObservableEmitter

import org.json.JSONObject

class FriendsCallListener internal constructor(private val owner: FriendsSubscriber, private val emitter: ObservableEmitter<List<UserEntity>>) : OnAPWSCallListener<String>() {

    override fun onResponse(apwsRequest: APWSRequest<*>?, response: String?) {
        val json = JSONObject(response)

        val invitations = ArrayList<UserEntity>()
        // optJSONArray returns null when the key is missing or not an array, so an absent group
        // adds no users instead of throwing.
        val invitationsArray = json.optJSONArray("invitations")
        if (invitationsArray != null) {
            for (i in 0 until invitationsArray.length()) {
                // getString yields each element's JSON text, which Gson parses into a fresh
                // UserEntity.
                val userEntity = owner.apiManager.gson.fromJson(invitationsArray.getString(i), UserEntity::class.java)
                // The type field records the source group, which would otherwise be lost once the
                // three lists are merged.
                userEntity.type = "invitations"
                invitations.add(userEntity)
            }
        }

        val pending = ArrayList<UserEntity>()
        val pendingArray = json.optJSONArray("pending")
        if (pendingArray != null) {
            for (i in 0 until pendingArray.length()) {
                val userEntity = owner.apiManager.gson.fromJson(pendingArray.getString(i), UserEntity::class.java)
                userEntity.type = "pending"
                pending.add(userEntity)
            }
        }

        val validated = ArrayList<UserEntity>()
        val validatedArray = json.optJSONArray("validated")
        if (validatedArray != null) {
            for (i in 0 until validatedArray.length()) {
                val userEntity = owner.apiManager.gson.fromJson(validatedArray.getString(i), UserEntity::class.java)
                userEntity.type = "validated"
                validated.add(userEntity)
            }
        }

        // Example: a reply with 2 invitations, no pending key and 3 validated users emits 5 users,
        // the 2 invitations first.
        val all = ArrayList<UserEntity>()
        all.addAll(invitations)
        all.addAll(pending)
        all.addAll(validated)

        emitter.onNext(all)
    }

    override fun onError(apwsRequest: APWSRequest<*>?, errorCode: Int, errorMessage: String?) {
        super.onError(apwsRequest, errorCode, errorMessage)
        // Every failure here gives the same message; the unauthorized check used by other
        // listeners is not applied.
        emitter.onError(Throwable("Error"))
    }

    override fun doAfter(apwsRequest: APWSRequest<*>?) {
        super.doAfter(apwsRequest)
        emitter.onComplete()
    }

}
