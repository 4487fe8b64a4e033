/*
 * Maps user profile entities to ProfilesUserModel, copying strength, liveliness, tannin, evolution
 * and the chart URL. UserMapper uses the list form for each user's profiles.
 */
package garrerix.oenoneo.myoneo.data.entity.mapper

import garrerix.oenoneo.myoneo.data.entity.ProfileUserEntity
import garrerix.oenoneo.myoneo.presentation.model.ProfilesUserModel

class ProfilesUserMapper {


    fun transform(profileEntit: ProfileUserEntity): ProfilesUserModel {
        return ProfilesUserModel(profileEntit.strength, profileEntit.liveliness, profileEntit.tannin, profileEntit.evolution, profileEntit.chartUrl)
    }

    /**
     * Returns a new mutable list in the input's order, and an empty input gives an empty list.
     */
    fun transform(profileEntit: List<ProfileUserEntity>): MutableList<ProfilesUserModel> {
        val profilesUser = arrayListOf<ProfilesUserModel>()

        for (profile in profileEntit) {
            profilesUser.add(transform(profile))
        }
        return profilesUser
    }
}
