/*
 * Contract the chat screen implements for its logic. It covers showing messages and the loader,
 * and sending user input such as text, buttons, pictures, pickers, ratings and measures. It also
 * covers Bluetooth device scanning and connection, adding or removing feelings, login and profile
 * updates, and navigation to the wine sheet, notice, mail app or tutorial.
 */
package garrerix.oenoneo.myoneo.presentation.features.chat

import garrerix.oenoneo.myoneo.presentation.model.FeelingModel
import garrerix.oenoneo.myoneo.presentation.model.UserModel
import garrerix.oenoneo.myoneo.presentation.model.message.ButtonChatModel

import android.bluetooth.BluetoothDevice

import org.json.JSONException
import org.json.JSONObject

interface ChatView {

    fun setData(messages: List<Any>)
    fun clickButtonWithParam(buttons: ButtonChatModel)
    fun clickButtonWithoutParam(buttons: ButtonChatModel)
    fun rate(sliderValue: JSONObject)
    fun finish()
    fun sendData(data: String)
    fun openMailApp(mail: String?)
    fun setSeekBarValue(progress: Int)
    fun sendInputType(text: String, isSecretInput: Boolean)
    fun sendButtonType(button: JSONObject)
    fun sendButtonPicture(jsonObject: JSONObject)
    fun erroInputEmpty()
    fun startTuto()
    @Throws(JSONException::class)
    fun startFinalisation()
    @Throws(JSONException::class)
    fun startNormal()
    @Throws(JSONException::class)
    fun startExpress()
    fun showLoader()
    fun hideLoader()
    fun activateBT()
    fun connectDevice(device: BluetoothDevice)
    fun addFeeling(feeling: FeelingModel)
    fun removeFeeling(feeling: FeelingModel)
    fun cleanChat()
    fun disconnectDevice()
    @Throws(JSONException::class)
    fun bluetoothEvent(isBtFinishedOk: Boolean)
    fun openWineSheet(id : Int)
    fun goToNotice()
    fun sendTypeChat(type: String)
    fun scanDevices()
    fun stopScanDevices()
    /**
     * Returns a Boolean, unlike the other Bluetooth methods here, so callers can branch on the
     * result.
     */
    fun initBle(): Boolean
    fun feelingLimitReached()
    fun showInputText(isSecure: Boolean, isMail: Boolean)
    fun hideInputText()
    fun startType(startType: String?)
    /**
     * Takes the measure as a list of Int values, not as a String.
     */
    fun sendMeasure(codeHexa: List<Int>)
    fun sendPicker(jsonObject: JSONObject)
    fun sendUpdateProfil(profile: JSONObject)
    fun loginWithFB(button: ButtonChatModel)
    fun okLogin(userModel: UserModel)
    fun connectSocket()
}
