package garrerix.oenoneo.myoneo.presentation.model

/**
 * Posted on the event bus when a push tells of a wine shared with the user.
 */
class ShareWineEvent
