/*
 * Holds a mutable list of FeelingModel entries for a message.
 */
package garrerix.oenoneo.myoneo.presentation.model.message

import garrerix.oenoneo.myoneo.presentation.model.FeelingModel

class MessageFeelingsModel(val list: MutableList<FeelingModel>)
