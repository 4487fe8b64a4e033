/*
 * Chat modes, passed as ordinals: SUBSCRIBE is 0 and SCAN is 1.
 */
package garrerix.oenoneo.myoneo.presentation.features.chat

enum class ChatFonction {
    SUBSCRIBE, SCAN
}
