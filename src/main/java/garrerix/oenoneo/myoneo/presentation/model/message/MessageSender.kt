/*
 * Lists the two possible message senders, CHARLES and ME.
 */
package garrerix.oenoneo.myoneo.presentation.model.message

enum class MessageSender {
    CHARLES, ME
}
