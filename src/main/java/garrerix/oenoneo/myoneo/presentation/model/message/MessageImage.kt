/*
 * Pairs an image url string with an isB64 flag.
 */
package garrerix.oenoneo.myoneo.presentation.model.message

class MessageImage(val url: String, val isB64: Boolean)
