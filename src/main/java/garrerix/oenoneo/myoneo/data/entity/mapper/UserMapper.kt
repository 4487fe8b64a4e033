/*
 * Converts user entities to UserModel objects. Each user's profiles go through the injected
 * ProfilesUserMapper, so that mapper's list transform runs once per user converted.
 */
package garrerix.oenoneo.myoneo.data.entity.mapper

import garrerix.oenoneo.myoneo.data.entity.UserEntity
import garrerix.oenoneo.myoneo.presentation.model.UserModel

class UserMapper constructor(private val mapperProfilesUserMapper: ProfilesUserMapper) {


    fun transform(userEntity: UserEntity): UserModel {
        return UserModel(userEntity.id, userEntity.login,
                userEntity.username, userEntity.firstName,
                userEntity.lastname, userEntity.picture,
                userEntity.rank, userEntity.points,
                userEntity.tastedWineNumer, userEntity.token,
                mapperProfilesUserMapper.transform(userEntity.profiles),
                userEntity.type,
                userEntity.birthday,
                userEntity.friendSince,
                userEntity.status,
                userEntity.invitationId)
    }


    /**
     * Null input gives an empty mutable list, never null. FriendsPagingMapper relies on this list
     * being mutable when it casts the result.
     */
    fun transform(userEntities: List<UserEntity>?): List<UserModel> {

        val users = mutableListOf<UserModel>()
        if (userEntities != null) {
            for (userEntity in userEntities) {
                users.add(transform(userEntity))
            }
        }
        return users
    }

}
