/*
 * Supports sharing a wine: it loads the validated friends as user models, then sends the wine id
 * with the chosen friend ids through the API manager.
 */
package garrerix.oenoneo.myoneo.data.repository

import garrerix.oenoneo.myoneo.data.entity.mapper.UserMapper
import garrerix.oenoneo.myoneo.data.manager.remote.ApiManager
import garrerix.oenoneo.myoneo.presentation.model.UserModel

import io.reactivex.Observable

class ShareRepository(private val apiManager: ApiManager,
                      private val userMapper: UserMapper) {

    fun getFriendsForShare(): Observable<List<UserModel>> {
        return apiManager.getValidatedFriends().map(userMapper::transform)
    }

    fun share(wineId: Int, friends: List<Int>): Observable<Boolean> {
        return apiManager.share(wineId, friends)
    }
}
