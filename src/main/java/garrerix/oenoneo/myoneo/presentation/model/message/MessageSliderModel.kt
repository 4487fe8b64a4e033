/*
 * Declares an empty class with no properties or behaviour.
 */
package garrerix.oenoneo.myoneo.presentation.model.message

class MessageSliderModel
