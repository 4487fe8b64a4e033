package garrerix.oenoneo.myoneo.data.manager.remote

import garrerix.oenoneo.myoneo.data.entity.UserEntity

import com.milerix.manager.ws.OnAPWSCallListener
import com.milerix.manager.ws.wsrequest.APWSRequest

import io.reactivex.ObservableEmitter

import org.json.JSONObject

/**
 * Merges the reply's three friend groups into one list and tags each user with the key it was
 * listed under.
 */
class FriendsCallListener internal constructor(private val owner: FriendsSubscriber, private val emitter: ObservableEmitter<List<UserEntity>>) : OnAPWSCallListener<String>() {

    override fun onResponse(apwsRequest: APWSRequest<*>?, s: String?) {
        val object_ = JSONObject(s)

        val invitations = ArrayList<UserEntity>()
        // optJSONArray gives null for a missing key, so an absent group is skipped instead of
        // failing.
        val array1 = object_.optJSONArray("invitations")
        if (array1 != null) {
            for (i in 0 until array1.length()) {
                // Each element is read back as JSON text and parsed by Gson into a UserEntity.
                val userEntity = owner.apiManager.gson.fromJson(array1.getString(i), UserEntity::class.java)
                // The tag records the source key, so callers can regroup the flattened list.
                userEntity.type = "invitations"
                invitations.add(userEntity)
            }
        }

        val pending = ArrayList<UserEntity>()
        val array2 = object_.optJSONArray("pending")
        if (array2 != null) {
            for (i in 0 until array2.length()) {
                val userEntity = owner.apiManager.gson.fromJson(array2.getString(i), UserEntity::class.java)
                userEntity.type = "pending"
                pending.add(userEntity)
            }
        }

        val validated = ArrayList<UserEntity>()
        val array3 = object_.optJSONArray("validated")
        if (array3 != null) {
            for (i in 0 until array3.length()) {
                val userEntity = owner.apiManager.gson.fromJson(array3.getString(i), UserEntity::class.java)
                userEntity.type = "validated"
                validated.add(userEntity)
            }
        }

        // The order is invitations, then pending, then validated. For example, groups of 2, 1 and
        // 3 users fill indices 0-1, 2 and 3-5.
        val all = ArrayList<UserEntity>()
        all.addAll(invitations)
        all.addAll(pending)
        all.addAll(validated)

        emitter.onNext(all)
    }

    /**
     * Every failure, unauthorized or not, ends the stream with the same generic error.
     */
    override fun onError(apwsRequest: APWSRequest<*>?, errorCode: Int, errorMessage: String?) {
        super.onError(apwsRequest, errorCode, errorMessage)
        emitter.onError(Throwable("Error"))
    }

    override fun doAfter(apwsRequest: APWSRequest<*>?) {
        super.doAfter(apwsRequest)
        emitter.onComplete()
    }

}
