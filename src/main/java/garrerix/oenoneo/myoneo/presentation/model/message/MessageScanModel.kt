/*
 * Wraps a single string identifier for a scan message.
 */
package garrerix.oenoneo.myoneo.presentation.model.message

data class MessageScanModel(
    val id: String
)
