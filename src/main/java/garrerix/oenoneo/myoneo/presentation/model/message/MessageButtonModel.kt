/*
 * Groups a message's type and text with its buttons; slide defaults to false.
 */
package garrerix.oenoneo.myoneo.presentation.model.message

class MessageButtonModel(
    val type: String,
    val text: String,
    val slide: Boolean = false,
    val buttons: List<ButtonChatModel>
)
