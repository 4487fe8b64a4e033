/*
 * Builds a chat message from JSON, reading text and type and choosing the sender from from_bot.
 * True gives CHARLES; false or a missing key gives ME.
 */
package garrerix.oenoneo.myoneo.presentation.model.message

import org.json.JSONObject

class MessageModel(json: JSONObject) {
    var message: String = json.optString("text")
    val type: String = json.optString("type")
    var who: MessageSender = if (json.optBoolean("from_bot")) (MessageSender.CHARLES) else MessageSender.ME

    /**
     * Starts from an empty JSON object, then overwrites the message and sender.
     */
    constructor(message: String, who: MessageSender) : this(JSONObject()) {
        this.message = message
        this.who = who
    }

}
