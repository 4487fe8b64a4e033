/*
 * Pairs an input message's type with its text as a data class.
 */
package garrerix.oenoneo.myoneo.presentation.model.message

data class MessageInputModel(
    val type: String,
    val text: String
)
