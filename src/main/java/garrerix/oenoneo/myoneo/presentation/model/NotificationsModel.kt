package garrerix.oenoneo.myoneo.presentation.model

/**
 * The badges to show: a wine shared with the user, a friend invitation.
 */
class NotificationsModel(
  var hasWineNotif: Boolean = false,
  var hasFriendsInvit: Boolean = false
)
