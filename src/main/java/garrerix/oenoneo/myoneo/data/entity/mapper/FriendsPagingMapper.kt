/*
 * Turns a paged friends entity into a FriendsPagingModel by handing the user list to UserMapper
 * and copying the hasMore flag.
 */
package garrerix.oenoneo.myoneo.data.entity.mapper

import garrerix.oenoneo.myoneo.data.entity.FriendsPagingEntity
import garrerix.oenoneo.myoneo.presentation.model.FriendsPagingModel
import garrerix.oenoneo.myoneo.presentation.model.UserModel

class FriendsPagingMapper constructor(var userMapper: UserMapper) {

    fun transform(friendsPagingEntity: FriendsPagingEntity): FriendsPagingModel {
        val friendsPagingModel = FriendsPagingModel()
        // The cast holds because UserMapper returns a mutable list, which is empty when users is
        // null.
        friendsPagingModel.friends = userMapper.transform(friendsPagingEntity.users) as MutableList<UserModel>
        friendsPagingModel.hasMore = friendsPagingEntity.hasMore
        return friendsPagingModel
    }


}
