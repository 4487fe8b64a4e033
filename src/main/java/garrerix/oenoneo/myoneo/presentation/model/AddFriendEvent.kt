package garrerix.oenoneo.myoneo.presentation.model

/**
 * Posted on the event bus when a push tells of a friend request.
 */
class AddFriendEvent
