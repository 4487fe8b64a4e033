package garrerix.oenoneo.myoneo.presentation.features.chat

import garrerix.oenoneo.myoneo.data.entity.FeelingEntity
import garrerix.oenoneo.myoneo.data.entity.UserEntity
import garrerix.oenoneo.myoneo.data.entity.mapper.FeelingMapper
import garrerix.oenoneo.myoneo.data.entity.mapper.ProfilesUserMapper
import garrerix.oenoneo.myoneo.data.entity.mapper.UserMapper
import garrerix.oenoneo.myoneo.presentation.model.FeelingModel
import garrerix.oenoneo.myoneo.presentation.model.UserModel
import garrerix.oenoneo.myoneo.presentation.model.message.ButtonChatModel
import garrerix.oenoneo.myoneo.presentation.model.message.MessageButtonModel
import garrerix.oenoneo.myoneo.presentation.model.message.MessageFeelingsModel
import garrerix.oenoneo.myoneo.presentation.model.message.MessageImage
import garrerix.oenoneo.myoneo.presentation.model.message.MessageInputModel
import garrerix.oenoneo.myoneo.presentation.model.message.MessageModel
import garrerix.oenoneo.myoneo.presentation.model.message.MessageSender
import garrerix.oenoneo.myoneo.presentation.model.message.MessageSliderModel
import garrerix.oenoneo.myoneo.presentation.model.message.MessageUserModel

import android.app.Activity
import android.bluetooth.BluetoothDevice

import com.google.gson.Gson
import com.milerix.MileRixManager

import org.json.JSONArray
import org.json.JSONObject

/**
 * Runs the chat side of the conversation: every server event becomes message models in one list
 * handed to the view, and every answer of the user (text, button, slider, feelings, measure) goes
 * back through the view's emits. In SCAN mode it also leads the Bluetooth steps: switch on, scan
 * for the scanner, connect, battery, measure.
 */
class ChatPresenter(val view: ChatView, ordinalChatFonction: Int) {

    private val chatFonction = ChatFonction.values()[ordinalChatFonction]
    private val messages: MutableList<Any> = ArrayList()

    /** Set once the conversation was started, so a reconnection does not start it again. */
    private var started = false

    /** The pending text input: a password field or a plain/mail one. */
    private var isSecretInput = false

    /** The button set on screen came with a rating slider; its buttons send the rating. */
    private var isSlide = false
    private var sliderValue = 0

    /** Feelings chosen in the picker on screen, sent with its validation button. */
    private var pickerStep: String? = null
    private val selectedFeelings: MutableList<FeelingModel> = ArrayList()

    /** The user the server signed up ("user"); signed in on "end". */
    private var user: UserModel? = null

    // Bluetooth: waiting for the scanner to be ready, the device being connected, the measures.
    private var waitingBluetooth = false
    private var connecting = false
    private var measureRequested = false
    private var lastMeasure: List<Int>? = null

    //region socket
    fun okConnecSocket() {
        if (started) return
        started = true
        if (chatFonction == ChatFonction.SUBSCRIBE) {
            view.sendTypeChat("subscribe")
        } else {
            view.startNormal()
        }
    }

    fun reconnect() {
        view.hideLoader()
    }

    fun startTuto() {
        started = true
        messages.clear()
        view.cleanChat()
        view.startTuto()
    }
    //endregion

    //region server events
    fun receiveMessage(json: JSONObject) {
        view.hideLoader()
        addMessage(MessageModel(json))
    }

    /**
     * `{type, text, slide, buttons: [...]}`: the text as a bot bubble, a slider when slide is true,
     * then one row per button.
     */
    fun receiveMessageButtons(json: JSONObject) {
        view.hideLoader()
        view.hideInputText()
        val buttonsJson = json.optJSONArray("buttons") ?: JSONArray()
        val buttons = (0 until buttonsJson.length()).map { ButtonChatModel(buttonsJson.getJSONObject(it)) }
        val model = MessageButtonModel(json.optString("type"), json.optString("text"), json.optBoolean("slide"), buttons)
        if (model.text.isNotEmpty()) addMessage(MessageModel(model.text, MessageSender.CHARLES))
        isSlide = model.slide
        if (model.slide) {
            sliderValue = 0
            addMessage(MessageSliderModel())
        }
        model.buttons.forEach { addMessage(it) }
    }

    /** `{type, text}`: type "mail" gives the mail keyboard; the secure flag a password field. */
    fun receiveMessageInput(json: JSONObject, isSecure: Boolean) {
        view.hideLoader()
        val input = MessageInputModel(json.optString("type"), json.optString("text"))
        if (input.text.isNotEmpty()) addMessage(MessageModel(input.text, MessageSender.CHARLES))
        isSecretInput = isSecure
        view.showInputText(isSecure, input.type == "mail")
    }

    /** The signed-up account: shown as a user card, signed in at the end of the chat. */
    fun receiveUser(json: JSONObject) {
        view.hideLoader()
        user = UserMapper(ProfilesUserMapper()).transform(Gson().fromJson(json.toString(), UserEntity::class.java))
        addMessage(MessageUserModel(json))
    }

    /** `{text, buttons: [...]}`: the choice between taking a label photo or not. */
    fun onButtonPicture(json: JSONObject) {
        view.hideLoader()
        val buttonsJson = json.optJSONArray("buttons") ?: JSONArray()
        if (json.optString("text").isNotEmpty()) addMessage(MessageModel(json.optString("text"), MessageSender.CHARLES))
        (0 until buttonsJson.length()).forEach {
            val button = ButtonChatModel(buttonsJson.getJSONObject(it))
            addMessage(button)
        }
    }

    /** `{url}` or `{image}` (Base64): a picture in the conversation. */
    fun onGraph(json: JSONObject) {
        view.hideLoader()
        if (json.has("image")) {
            addMessage(MessageImage(json.optString("image"), true))
        } else {
            addMessage(MessageImage(json.optString("url"), false))
        }
    }

    /**
     * `{text, step, button, feelings: [{id, name, picture_url, alternate_picture_url, count}]}`:
     * the feelings to choose from and a button that sends the choice.
     */
    fun onPicker(json: JSONObject) {
        view.hideLoader()
        view.hideInputText()
        if (json.optString("text").isNotEmpty()) addMessage(MessageModel(json.optString("text"), MessageSender.CHARLES))
        val feelingsJson = json.optJSONArray("feelings") ?: JSONArray()
        val mapper = FeelingMapper()
        val feelings = (0 until feelingsJson.length()).map {
            mapper.transform(Gson().fromJson(feelingsJson.getJSONObject(it).toString(), FeelingEntity::class.java))
        }
        selectedFeelings.clear()
        pickerStep = json.optString("step")
        addMessage(MessageFeelingsModel(feelings.toMutableList()))
        addMessage(ButtonChatModel(json.optString("button"), "picker"))
    }

    fun onMail(json: JSONObject) {
        view.hideLoader()
        view.openMailApp(json.optString("mail"))
    }

    /** Sign-up ends signed in with the user the server sent; a tasting ends on the wine's sheet. */
    fun endChat(json: JSONObject) {
        view.hideLoader()
        val user = this.user
        if (chatFonction == ChatFonction.SUBSCRIBE && user != null) {
            MileRixManager.getInstance().localConfiguration.setUserToken(user.token)
            view.okLogin(user)
        } else if (json.has("id")) {
            view.disconnectDevice()
            view.openWineSheet(json.optInt("id"))
        } else {
            view.finish()
        }
    }
    //endregion

    //region user answers
    fun sendText(text: String) {
        if (text.trim().isEmpty()) {
            view.erroInputEmpty()
            return
        }
        addMessage(MessageModel(if (isSecretInput) "•".repeat(text.length) else text, MessageSender.ME))
        view.hideInputText()
        view.sendInputType(text.trim(), isSecretInput)
    }

    fun clickButtonWithParam(button: ButtonChatModel) {
        addMessage(MessageModel(button.label, MessageSender.ME))
        if (button.param == "picker") {
            val json = JSONObject()
            json.put("step", pickerStep)
            json.put("feelings", JSONArray(selectedFeelings.map { it.id }))
            pickerStep = null
            view.sendPicker(json)
        } else if (button.callback == "button_picture") {
            view.sendButtonPicture(buttonJson(button))
        } else {
            sendButton(button)
        }
    }

    fun clickButtonWithoutParam(button: ButtonChatModel) {
        when {
            button.callback == "facebook" -> view.loginWithFB(button)
            button.callback == "notice" -> {
                view.goToNotice()
                sendButton(button)
            }
            button.startType.isNotEmpty() -> {
                messages.clear()
                view.cleanChat()
                when (button.startType) {
                    "express" -> view.startExpress()
                    "finalisation" -> view.startFinalisation()
                    else -> view.startType(button.startType)
                }
            }
            button.callback == "button_picture" -> {
                addMessage(MessageModel(button.label, MessageSender.ME))
                view.sendButtonPicture(buttonJson(button))
            }
            else -> {
                addMessage(MessageModel(button.label, MessageSender.ME))
                sendButton(button)
            }
        }
    }

    fun okFacebook(button: ButtonChatModel, token: String) {
        addMessage(MessageModel(button.label, MessageSender.ME))
        val json = buttonJson(button)
        json.put("facebook_token", token)
        view.sendButtonType(json)
    }

    fun seekBarValueChange(value: Int) {
        sliderValue = value
    }

    fun addFeeling(feeling: FeelingModel) {
        if (selectedFeelings.none { it.id == feeling.id }) selectedFeelings.add(feeling)
    }

    fun removeFeeling(feeling: FeelingModel) {
        selectedFeelings.removeAll { it.id == feeling.id }
    }
    //endregion

    //region bluetooth
    /** The server asks for the scanner: Bluetooth on, scan, connect; answered with "bluetooth". */
    fun startBT() {
        view.hideLoader()
        waitingBluetooth = true
        connecting = false
        if (!view.initBle()) {
            waitingBluetooth = false
            view.bluetoothEvent(false)
        }
    }

    fun btnEnable() {
        view.scanDevices()
    }

    fun btNotEnable() {
        view.activateBT()
    }

    fun startScanBle() {
        view.showLoader()
    }

    fun deviceFound(device: BluetoothDevice) {
        if (connecting) return
        connecting = true
        view.connectDevice(device)
    }

    fun bleConnecting() {
        connecting = true
    }

    fun bleConnected(activity: Activity?) {
        scannerReady()
    }

    /** The scanner's battery level (one byte, per cent): the scanner is connected and readable. */
    fun batteryReceive(bytes: ByteArray) {
        if (bytes.isNotEmpty()) addMessage(MessageModel("${bytes[0].toInt() and 0xff} %", MessageSender.CHARLES))
        scannerReady()
    }

    private fun scannerReady() {
        if (waitingBluetooth) {
            waitingBluetooth = false
            view.hideLoader()
            view.bluetoothEvent(true)
        }
    }

    fun bleDisconnected() {
        connecting = false
        if (waitingBluetooth) {
            waitingBluetooth = false
            view.bluetoothEvent(false)
        }
    }

    fun errorChat(message: String) {
        view.hideLoader()
        addMessage(MessageModel(message, MessageSender.CHARLES))
    }

    /** A measure from the scanner: one byte per value (strength, tannin, liveliness, guard, evolution). */
    fun addMessageState(bytes: ByteArray) {
        if (bytes.size < 5) return
        lastMeasure = bytes.map { it.toInt() and 0xff }
        if (measureRequested) sendMeasure()
    }

    /** The server asks for the measure: sent now if the scanner gave one, else when it comes. */
    fun sendMeasure() {
        val measure = lastMeasure
        if (measure == null) {
            measureRequested = true
            view.hideLoader()
        } else {
            measureRequested = false
            lastMeasure = null
            view.sendMeasure(measure)
        }
    }
    //endregion

    private fun sendButton(button: ButtonChatModel) {
        if (isSlide) {
            isSlide = false
            val json = buttonJson(button)
            json.put("value", sliderValue)
            view.rate(json)
        } else {
            view.sendButtonType(buttonJson(button))
        }
    }

    private fun buttonJson(button: ButtonChatModel): JSONObject {
        val json = JSONObject()
        json.put("id", button.id)
        json.put("type", button.type)
        json.put("step", button.step)
        json.put("callback", button.callback)
        json.put("param", button.param)
        json.put("label", button.label)
        return json
    }

    private fun addMessage(message: Any) {
        messages.add(message)
        view.setData(messages)
    }
}
