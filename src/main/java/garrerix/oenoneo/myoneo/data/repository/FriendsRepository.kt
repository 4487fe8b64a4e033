/*
 * Forwards friend operations to the API manager and keeps no state between calls. Listing,
 * searching and single-user lookups are mapped to presentation models, while the delete, request,
 * accept and decline calls pass the API's Boolean result through unchanged.
 */
package garrerix.oenoneo.myoneo.data.repository

import garrerix.oenoneo.myoneo.data.entity.mapper.FriendsPagingMapper
import garrerix.oenoneo.myoneo.data.entity.mapper.UserMapper
import garrerix.oenoneo.myoneo.data.manager.remote.ApiManager
import garrerix.oenoneo.myoneo.presentation.model.FriendsPagingModel
import garrerix.oenoneo.myoneo.presentation.model.UserModel

import io.reactivex.Observable

class FriendsRepository(
        private val apiManager: ApiManager,
        private val mapper: FriendsPagingMapper,
        private val userMapper: UserMapper) {

    fun getFriends(page: Int): Observable<List<UserModel>> {
        return apiManager.getFriends(page).map(userMapper::transform)
    }

    fun deleteFriend(userId: Int): Observable<Boolean> {
        return apiManager.removeFriends(userId)
    }

    fun sendRequestFriend(userId: Int): Observable<Boolean> {
        return apiManager.sendRequestFriend(userId)
    }

    /**
     * Search results go through the paging mapper, unlike getFriends, which maps a list with the
     * user mapper.
     */
    fun searchFriends(query: String, page: Int): Observable<FriendsPagingModel> {
        return apiManager.searchFriends(query, page).map(mapper::transform)
    }

    fun acceptRequest(invitationId: Int): Observable<Boolean> {
        return apiManager.acceptInvitation(invitationId)
    }

    fun declineRequest(invitationId: Int): Observable<Boolean> {
        return apiManager.declineInvitation(invitationId)
    }

    fun getUserList(userId: Int): Observable<UserModel> {
        return apiManager.getUserList(userId).map(userMapper::transform)
    }
}
