package garrerix.oenoneo.myoneo.presentation.model

/**
 * One page of users, and whether more pages follow.
 */
class FriendsPagingModel(
  var friends: MutableList<UserModel> = ArrayList(),
  var hasMore: Boolean = false
)
