package garrerix.oenoneo.myoneo.presentation.model

/**
 * A section header of the friends list; title is the group's name (its text key).
 */
class HeaderFriends(val title: String)
