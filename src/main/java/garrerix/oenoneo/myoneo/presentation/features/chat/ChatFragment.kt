/*
 * Runs a server-driven chat over a Socket.IO connection and bridges it to the screen, the device's
 * Bluetooth module and several other activities. Server events arrive on listener fields, which
 * move to the UI thread and hand the JSON payload to ChatPresenter. The presenter answers through
 * the ChatView methods here, which emit replies on the socket and show the loader. onCreateView
 * must run first because it creates the presenter; onStart then connects the socket once, and
 * onDestroy disconnects both the socket and the Bluetooth module. Activity results and BleModule
 * callbacks come back through this fragment and are forwarded to the socket or the presenter.
 */
package garrerix.oenoneo.myoneo.presentation.features.chat

import garrerix.oenoneo.myoneo.BuildConfig
import garrerix.oenoneo.myoneo.MyOenoApplication
import garrerix.oenoneo.myoneo.R
import garrerix.oenoneo.myoneo.presentation.base.BaseFragment
import garrerix.oenoneo.myoneo.presentation.features.createWine.CreateWineActivity
import garrerix.oenoneo.myoneo.presentation.features.main.MainActivity
import garrerix.oenoneo.myoneo.presentation.features.search.picture.SearchByPictureActivity
import garrerix.oenoneo.myoneo.presentation.features.splashscreen.SplashScreenActivity
import garrerix.oenoneo.myoneo.presentation.features.wineSheet.users.WineSheetTastingActivity
import garrerix.oenoneo.myoneo.presentation.features.editProfil.EditProfileActivity
import garrerix.oenoneo.myoneo.presentation.model.FeelingModel
import garrerix.oenoneo.myoneo.presentation.model.UserModel
import garrerix.oenoneo.myoneo.presentation.model.message.ButtonChatModel
import garrerix.oenoneo.myoneo.presentation.modules.bluetooth.BleModule
import garrerix.oenoneo.myoneo.presentation.modules.bluetooth.BleModuleCallback
import garrerix.oenoneo.myoneo.presentation.utils.SharedPrefUtils
import garrerix.oenoneo.myoneo.presentation.utils.setAPText

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.support.design.widget.Snackbar
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.InputType
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.Toast

import com.milerix.MileRixManager
import com.milerix.manager.text.APTextManager
import com.milerix.util.APDeviceUtils
import com.eyalbira.loadingdots.LoadingDots
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult

import io.socket.client.IO
import io.socket.client.Socket
import io.socket.emitter.Emitter

import java.util.Locale

import org.json.JSONObject

/**
 * Serves as ChatView for ChatPresenter and as BleModuleCallback for BleModule, so both the
 * presenter and the Bluetooth module report back through this one object.
 */
class ChatFragment : BaseFragment(), ChatView, BleModuleCallback {


    /**
     * Assigned only in connectSocket and never reset to null, so initContent connects once per
     * fragment instance; before that, every emit written with ?. is silently skipped.
     */
    private var mSocket: Socket? = null

    //inject
    lateinit var mPresenter: ChatPresenter
    /**
     * These request codes route results in onActivityResult; any other code is passed to the
     * Facebook callback manager.
     */
    private val REQUEST_UPDATE = 1234
    private val REQUEST_TAKE_PICTURE = 1235
    private val REQUEST_CREATE_WINE = 1236

    /**
     * A null adapter tells setData that the recycler has not been built yet, and cleanChat resets
     * it to null to force a rebuild.
     */
    private var mAdapter: ChatRecyclerAdapter? = null
    /**
     * Recreated on each loginWithFB call; onActivityResult forwards it the results that match none
     * of this fragment's request codes.
     */
    private var callbackManager: CallbackManager? = null
    private var bleModule : BleModule? = null

    //on socket
    private val onSocketConnect = Emitter.Listener {
        // Socket listeners run on the socket library's thread, so they post to the UI thread; if
        // the fragment is detached, activity is null and the event is dropped.
        activity?.runOnUiThread({
            if (BuildConfig.DEBUG_MODE) {
                Toast.makeText(context!!, "OK CONNECT", Toast.LENGTH_LONG).show()
            }
            // The presenter decides what happens once the connection is up.
            mPresenter.okConnecSocket()
        })
    }

    private val onSocketReconnect = Emitter.Listener {
        activity?.runOnUiThread({
            // A reconnect is reported to the presenter separately from the first connect.
            mPresenter.reconnect()
        })
    }

    private val onSocketDisconnect = Emitter.Listener {
        activity?.runOnUiThread({
            if (BuildConfig.DEBUG_MODE) {
                Toast.makeText(context!!, "SOCKET DISCONNECTED", Toast.LENGTH_LONG).show()
            }
        })
    }

    private val onSocketConnectError = Emitter.Listener {
        activity?.runOnUiThread({
            if (BuildConfig.DEBUG_MODE) {
                Toast.makeText(context!!, "SOCKET ERROR", Toast.LENGTH_LONG).show()
            }
        })
    }

    private val onSocketConnectTimeout = Emitter.Listener {
        activity?.runOnUiThread({
            if (BuildConfig.DEBUG_MODE) {
                Toast.makeText(context!!, "SOCKET TIMEOUT", Toast.LENGTH_LONG).show()
            }
        })
    }

    private val onMessage = Emitter.Listener {

        activity?.runOnUiThread({
            // The first event argument must be a JSONObject; any other payload makes the cast
            // throw on the UI thread.
            mPresenter.receiveMessage(it[0] as JSONObject)
        })

    }

    private val onButtons = Emitter.Listener {
        activity?.runOnUiThread({
            mPresenter.receiveMessageButtons(it[0] as JSONObject)
        })

    }

    private val onInput = Emitter.Listener {
        activity?.runOnUiThread({
            // Plain and secure input requests share one presenter method, and the boolean tells it
            // which kind of field to show.
            mPresenter.receiveMessageInput(it[0] as JSONObject, false)
        })

    }

    private val onUser = Emitter.Listener {
        activity?.runOnUiThread({
            mPresenter.receiveUser(it[0] as JSONObject)
        })
    }

    private val onSecure = Emitter.Listener {
        activity?.runOnUiThread({
            // true marks a secret entry, which later comes back through sendInputType and goes out
            // on "secure_input".
            mPresenter.receiveMessageInput(it[0] as JSONObject, true)
        })
    }

    private val onUpdate = Emitter.Listener {
        activity?.runOnUiThread({
            // The edited profile comes back in onActivityResult under REQUEST_UPDATE and is sent
            // to the server as an "update" event.
            val intent = Intent(activity, EditProfileActivity::class.java)
            intent.putExtra("fromInscription", true)
            startActivityForResult(intent, REQUEST_UPDATE)
        })
    }

    private val onScan = Emitter.Listener {
        activity?.runOnUiThread({
            // The server's wine_scan request goes to the presenter; the fragment's own reply uses
            // the same event name in sendMeasure.
            mPresenter.sendMeasure()
        })
    }

    private val onToken = Emitter.Listener {
        // Runs on the socket thread with no UI work and answers the server's token request with
        // the stored user token.
        val json = JSONObject()
        val applicationInstanceInfoModel = MileRixManager.getInstance().localConfiguration
        json.put("token", applicationInstanceInfoModel.userToken)
        mSocket?.emit("token", json)
    }

    private val onPicture = Emitter.Listener {
        // The "from" extra set to "chat" goes to the picture search screen; its result is handled
        // under REQUEST_TAKE_PICTURE.
        val intent = Intent(activity!!, SearchByPictureActivity::class.java)
        intent.putExtra("from", "chat")
        startActivityForResult(intent, REQUEST_TAKE_PICTURE)
    }

    private val onButtonPicture = Emitter.Listener {
        activity?.runOnUiThread({
            mPresenter.onButtonPicture(it[0] as JSONObject)
        })

    }

    private val onWine = Emitter.Listener {
        // The new wine's fields come back under REQUEST_CREATE_WINE and are emitted as a "wine"
        // event together with the user token.
        val intent = Intent(activity, CreateWineActivity::class.java)
        startActivityForResult(intent, REQUEST_CREATE_WINE)
    }

    // Bluetooth

    private val onBluetooth = Emitter.Listener {
        activity?.runOnUiThread({
            // Starts the presenter's Bluetooth flow, which then calls back into initBle,
            // activateBT and scanDevices below.
            mPresenter.startBT()
        })
    }

    private val onGraph = Emitter.Listener {
        activity?.runOnUiThread({
            mPresenter.onGraph(it[0] as JSONObject)
        })

    }

    private val onPicker = Emitter.Listener {
        activity?.runOnUiThread({
            mPresenter.onPicker(it[0] as JSONObject)
        })

    }

    private val onMail = Emitter.Listener {
        activity?.runOnUiThread({
            mPresenter.onMail(it[0] as JSONObject)
        })
    }

    private val onEnd = Emitter.Listener {
        activity?.runOnUiThread({
            // The "end" payload is handed to the presenter, which closes the conversation.
            mPresenter.endChat(it[0] as JSONObject)
        })
    }


    /**
     * The "chatFonction" argument is an ordinal of ChatFonction. Without arguments the fragment
     * falls back to SCAN, so the presenter always exists before onStart.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        view = inflater.inflate(R.layout.fragment_chat, container, false)

        if (arguments != null) {
            initInjection(arguments!!.getInt("chatFonction"))
        } else {
            initInjection(ChatFonction.SCAN.ordinal)
        }

        return view
    }


    /**
     * Runs on every start; the labels and input listeners are set again, but the socket is created
     * only the first time.
     */
    override fun onStart() {
        super.onStart()
        initContent()
    }

    private fun initInjection(ordinalEnumChatFonction: Int) {
        mPresenter = ChatPresenter(this, ordinalEnumChatFonction)
    }

    private fun initContent() {
        initAPText()
        initInputText()

        if (mSocket == null) {
            connectSocket()
        }
    }

    /**
     * The IME action and the send button both pass the field's current text to the presenter.
     */
    private fun initInputText() {
        view.findViewById<EditText>(R.id.chatEditText).setOnEditorActionListener { _, actionId, _ ->
            var handled = false
            // Returning true for these action ids consumes the key, so the editor does not run its
            // default action as well.
            if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_FLAG_NO_ENTER_ACTION) {
                mPresenter.sendText(view.findViewById<EditText>(R.id.chatEditText).text.toString())
                handled = true
            }
            return@setOnEditorActionListener handled
        }
        view.findViewById<Button>(R.id.chatSend).setOnClickListener {
            mPresenter.sendText(view.findViewById<EditText>(R.id.chatEditText).text.toString())
        }
    }


    /**
     * stackFromEnd makes messages fill from the bottom. The layout listener scrolls to the end
     * when the list gets shorter, for example when the soft keyboard opens: if bottom goes from
     * 1800 to 1100, it waits 100 ms and then scrolls to the last item.
     */
    private fun initRecycler(datas: List<Any>) {
        mAdapter = ChatRecyclerAdapter(datas, this)
        val layoutManager = LinearLayoutManager(context)
        layoutManager.stackFromEnd = true
        view.findViewById<RecyclerView>(R.id.chatRecycler).layoutManager = layoutManager
        view.findViewById<RecyclerView>(R.id.chatRecycler).setHasFixedSize(true)
        view.findViewById<RecyclerView>(R.id.chatRecycler).adapter = mAdapter
        view.findViewById<RecyclerView>(R.id.chatRecycler).addOnLayoutChangeListener { _, _, _, _, bottom, _, _, _, oldBottom ->
            run {
                if (bottom < oldBottom) {
                    view.findViewById<RecyclerView>(R.id.chatRecycler).postDelayed({
                        // The view is looked up again after the delay, and the scroll is skipped
                        // if the recycler can no longer be found.
                        if (view.findViewById<RecyclerView>(R.id.chatRecycler) != null)
                            view.findViewById<RecyclerView>(R.id.chatRecycler).smoothScrollToPosition(mAdapter?.itemCount ?: 0)
                    }, 100)
                }
            }
        }
    }

    override fun initAPText() {
        view.findViewById<Button>(R.id.chatSend).setAPText("chat_btn_send")

    }


    /**
     * Asks for confirmation first; "yes" restarts at the splash screen and finishes this activity,
     * and "no" only closes the dialog.
     */
    override fun onBack() {
        context?.let {
            val builder = android.support.v7.app.AlertDialog.Builder(it)
            builder.setMessage(APTextManager.stringForKey("chat_popin_quit"))
            builder.setPositiveButton(APTextManager.stringForKey("yes"), { _, _ ->
                startActivity(Intent(activity, SplashScreenActivity::class.java))
                activity?.finish()
            })
            builder.setNegativeButton(APTextManager.stringForKey("chatbot_no"), null)
            builder.create().show()
        }

    }

    /**
     * The presenter passes the whole message list every time. The first call builds the recycler.
     * Later calls replace the data and report only the last position as inserted, so each call is
     * expected to add exactly one message: going from 5 to 6 messages notifies position 5 and
     * scrolls to it.
     */
    override fun setData(messages: List<Any>) {
        if (mAdapter == null) {
            initRecycler(messages)
        } else {
            mAdapter?.setDatas(messages)
            mAdapter?.notifyItemInserted(messages.size - 1)
            mAdapter?.checkItemCharles()
            if (view.findViewById<RecyclerView>(R.id.chatRecycler) != null) {
                view.findViewById<RecyclerView>(R.id.chatRecycler).scrollToPosition(messages.size - 1)
            }
        }
    }

    /**
     * Dropping the adapter and rebuilding with an empty list makes the next setData update this
     * new adapter.
     */
    override fun cleanChat() {
        mAdapter = null
        initRecycler(ArrayList<Any>())
    }


    /**
     * Bluetooth is disconnected before the socket, and neither reference is cleared.
     */
    override fun onDestroy() {
        super.onDestroy()
        bleModule?.disconnect()
        disconnectSocket()
    }

    /**
     * Disconnects, then unregisters each listener with the same instance that connectSocket
     * registered; the two lists must stay in step or a listener stays attached to the socket.
     */
    fun disconnectSocket() {
        mSocket?.disconnect()
        mSocket?.off(Socket.EVENT_CONNECT, onSocketConnect)
        mSocket?.off(Socket.EVENT_DISCONNECT, onSocketDisconnect)
        mSocket?.off(Socket.EVENT_CONNECT_ERROR, onSocketConnectError)
        mSocket?.off(Socket.EVENT_CONNECT_TIMEOUT, onSocketConnectTimeout)
        mSocket?.off(Socket.EVENT_RECONNECT, onSocketReconnect)
        mSocket?.off("message", onMessage)
        mSocket?.off("button", onButtons)
        mSocket?.off("input", onInput)
        mSocket?.off("secure_input", onSecure)
        mSocket?.off("update", onUpdate)
        mSocket?.off("user", onUser)
        mSocket?.off("wine_scan", onScan)
        mSocket?.off("token", onToken)
        mSocket?.off("picture", onPicture)
        mSocket?.off("button_picture", onButtonPicture)
        mSocket?.off("wine", onWine)
        mSocket?.off("graph", onGraph)
        mSocket?.off("picker", onPicker)
        mSocket?.off("bluetooth", onBluetooth)
        mSocket?.off("mail", onMail)
        mSocket?.off("end", onEnd)
    }

    /**
     * The secure case wins when both flags are set; otherwise an email field or a
     * sentence-capitalised text field is used. The field is cleared and focused before the
     * keyboard is requested.
     */
    override fun showInputText(isSecure: Boolean, isMail: Boolean) {
        view.findViewById<Button>(R.id.chatSend).visibility = View.VISIBLE
        view.findViewById<EditText>(R.id.chatEditText).visibility = View.VISIBLE
        view.findViewById<EditText>(R.id.chatEditText).setText("")
        view.findViewById<EditText>(R.id.chatEditText).requestFocus()
        view.findViewById<EditText>(R.id.chatEditText).inputType = if (isSecure) InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD else if (isMail) InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS else InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
        // The cast needs an attached activity; with a null activity it throws.
        val imm = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(view.findViewById<EditText>(R.id.chatEditText), InputMethodManager.SHOW_IMPLICIT)
    }

    override fun hideInputText() {
        view.findViewById<Button>(R.id.chatSend).visibility = View.GONE
        view.findViewById<EditText>(R.id.chatEditText).visibility = View.GONE
        val imm = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.findViewById<EditText>(R.id.chatEditText).windowToken, 0)
    }


    /**
     * The event name matches the request: secret text goes out on "secure_input" and anything else
     * on "input".
     */
    override fun sendInputType(text: String, isSecretInput: Boolean) {
        if (isSecretInput) {
            mSocket?.emit("secure_input", text)
        } else {
            mSocket?.emit("input", text)
        }

        // Every outgoing emit in this class shows the loader; nothing in this class hides it
        // again, and only callers of hideLoader through ChatView can do that.
        showLoader()

    }

    override fun erroInputEmpty() {
        Toast.makeText(context, APTextManager.stringForKey("error_input_type_empty"), Toast.LENGTH_SHORT).show()
    }


    override fun clickButtonWithParam(buttons: ButtonChatModel) {

        mPresenter.clickButtonWithParam(buttons)

    }

    override fun clickButtonWithoutParam(buttons: ButtonChatModel) {
        mPresenter.clickButtonWithoutParam(buttons)
    }

    /**
     * On success the access token goes to the presenter together with the button that started the
     * login; cancel and error are only logged. The login result reaches callbackManager through
     * the else branch of onActivityResult.
     */
    override fun loginWithFB(button: ButtonChatModel) {
        callbackManager = CallbackManager.Factory.create()

        LoginManager.getInstance().registerCallback(callbackManager,
                object : FacebookCallback<LoginResult> {
                    override fun onSuccess(loginResult: LoginResult) {
                        mPresenter.okFacebook(button, loginResult.accessToken.token)

                    }

                    override fun onCancel() {
                        Log.d("FB", "cancel")
                    }

                    override fun onError(exception: FacebookException) {
                        Log.d("FB", "error")
                    }
                })

        // Only the "email" read permission is requested.
        LoginManager.getInstance().logInWithReadPermissions(this, listOf("email"))

    }

    override fun showLoader() {
        view.findViewById<LoadingDots>(R.id.loader)?.visibility = View.VISIBLE
    }

    override fun hideLoader() {
        view.findViewById<LoadingDots>(R.id.loader)?.visibility = View.GONE


    }

    override fun feelingLimitReached() {
        Snackbar.make(view, APTextManager.stringForKey("wine_feelings_limitation"), Snackbar.LENGTH_LONG).show()
    }

    /**
     * The "message/rfc822" type limits the chooser to email apps, and the address goes in as a
     * one-element array.
     */
    override fun openMailApp(mail: String?) {
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "message/rfc822"
        intent.putExtra(Intent.EXTRA_EMAIL, arrayOf(mail))
        startActivity(Intent.createChooser(intent, null))
    }

    /**
     * Opens the guide page in the default browser with ACTION_VIEW.
     */
    override fun goToNotice() {
        val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse("http://app.service.example/guide"))
        startActivity(browserIntent)
    }

    /**
     * Resets the had-scan preference to "0", stores the user on the application object, then opens
     * MainActivity and finishes this one.
     */
    override fun okLogin(userModel: UserModel) {
        SharedPrefUtils.saveString(context!!, SharedPrefUtils.SHARED_PREF_HAD_SCAN, "0")
        (activity?.application as MyOenoApplication).user = userModel
        activity?.startActivity(Intent(activity, MainActivity::class.java))
        activity?.finish()
    }

    override fun sendButtonType(button: JSONObject) {
        mSocket?.emit("button", button)
        showLoader()
    }

    /**
     * Sends the profile on "update", the same event name the server used to ask for it.
     */
    override fun sendUpdateProfil(profile: JSONObject) {
        mSocket?.emit("update", profile)
        showLoader()
    }

    /**
     * Results for the three request codes above are turned into socket events; every other result
     * goes to Facebook login.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == REQUEST_UPDATE) {
            if (resultCode == Activity.RESULT_OK) {
                val json = JSONObject()
                // name and mail are always put. The other fields are added only when they are
                // non-empty; an empty lastname, for example, leaves out "last_name".
                json.put("name", data?.getStringExtra("pseudo"))
                if (data != null && !data.getStringExtra("firstname").isNullOrEmpty()) json.put("first_name", data.getStringExtra("firstname"))
                if (data != null && !data.getStringExtra("lastname").isNullOrEmpty()) json.put("last_name", data.getStringExtra("lastname"))
                json.put("mail", data?.getStringExtra("mail"))
                if (data != null && !data.getStringExtra("birthdate").isNullOrEmpty()) json.put("birthday", data.getStringExtra("birthdate"))
                if (data != null && !data.getStringExtra("imageUrl").isNullOrEmpty()) json.put("image", data.getStringExtra("imageUrl"))
                sendUpdateProfil(json)
            }
        } else if (requestCode == REQUEST_TAKE_PICTURE) {
            var json: JSONObject
            if (resultCode == Activity.RESULT_OK) {
                json = JSONObject()
                json.put("picture", data?.getStringExtra("picture"))
                mSocket?.emit("picture", json)
            } else if (resultCode == 42) {
                json = JSONObject()
                json.put("picture", "")
                mSocket?.emit("picture", json)
            }
        } else if (requestCode == REQUEST_CREATE_WINE) {
            if (resultCode == Activity.RESULT_OK) {
                val json = JSONObject()
                json.put("domain", data?.getStringExtra("domain"))
                json.put("designation", data?.getStringExtra("designation"))
                json.put("country", data?.getStringExtra("country"))
                json.put("region", data?.getStringExtra("region"))
                json.put("batch", data?.getStringExtra("batch"))
                json.put("vintage", data?.getStringExtra("vintage"))
                // The user token goes along with the wine fields, as in onToken.
                val applicationInstanceInfoModel = MileRixManager.getInstance().localConfiguration
                json.put("token", applicationInstanceInfoModel.userToken)
                mSocket?.emit("wine", json)
            }
        } else {
            callbackManager?.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun setSeekBarValue(progress: Int) {
        mPresenter.seekBarValueChange(progress)
    }

    override fun addFeeling(feeling: FeelingModel) {
        mPresenter.addFeeling(feeling)
    }

    override fun removeFeeling(feeling: FeelingModel) {
        mPresenter.removeFeeling(feeling)
    }

    /**
     * Opens the tasting sheet for the bottle and then finishes the host activity through finish
     * below.
     */
    override fun openWineSheet(idBottle: Int) {
        val intent = Intent(context, WineSheetTastingActivity::class.java)
        intent.putExtra("id",idBottle)
        startActivity(intent)
        finish()
    }

    /**
     * The URL comes from the "myoneo.chat.url" system property, with a built-in default. Every
     * listener is registered before connect, so no event is missed at connect time; the list must
     * match disconnectSocket.
     */
    override fun connectSocket() {
        mSocket = IO.socket(System.getProperty("myoneo.chat.url", "https://chat.service.example"))
        mSocket?.on(Socket.EVENT_CONNECT, onSocketConnect)
        mSocket?.on(Socket.EVENT_RECONNECT, onSocketReconnect)
        mSocket?.on(Socket.EVENT_DISCONNECT, onSocketDisconnect)
        mSocket?.on(Socket.EVENT_CONNECT_ERROR, onSocketConnectError)
        mSocket?.on(Socket.EVENT_CONNECT_TIMEOUT, onSocketConnectTimeout)
        mSocket?.on("message", onMessage)
        mSocket?.on("button", onButtons)
        mSocket?.on("input", onInput)
        mSocket?.on("secure_input", onSecure)
        mSocket?.on("update", onUpdate)
        mSocket?.on("user", onUser)
        mSocket?.on("wine_scan", onScan)
        mSocket?.on("token", onToken)
        mSocket?.on("picture", onPicture)
        mSocket?.on("button_picture", onButtonPicture)
        mSocket?.on("wine", onWine)
        mSocket?.on("bluetooth", onBluetooth)
        mSocket?.on("graph", onGraph)
        mSocket?.on("picker", onPicker)
        mSocket?.on("mail", onMail)
        mSocket?.on("end", onEnd)
        mSocket?.connect()
    }


    /**
     * Uses the socket's plain send, which is the default message event, not a named one.
     */
    override fun sendData(data: String) {
        mSocket?.send(data)
        showLoader()
    }

    /**
     * Each start variant emits "start" with the device language code and a type. This one,
     * startTuto and startNormal also add the device UID; startFinalisation, startExpress and
     * startType do not.
     */
    override fun sendTypeChat(type: String) {

        val json = JSONObject()
        json.put("locale", Locale.getDefault().language)
        json.put("deviceuid", APDeviceUtils.getDeviceUID())
        json.put("type", type)
        mSocket?.emit("start", json)
        showLoader()

    }

    override fun startFinalisation() {
        val json = JSONObject()
        json.put("locale", Locale.getDefault().language)
        json.put("type", "finalisation")
        mSocket?.emit("start", json)
        showLoader()
    }

    /**
     * Rebuilds the socket before the tutorial starts, so the old listeners are removed and the new
     * connection gets a fresh set.
     */
    override fun startTuto() {
        disconnectSocket()
        connectSocket()
        val json = JSONObject()
        json.put("locale", Locale.getDefault().language)
        json.put("type", "tuto")
        json.put("deviceuid", APDeviceUtils.getDeviceUID())
        mSocket?.emit("start", json)
        showLoader()
    }

    override fun startNormal() {
        val json = JSONObject()
        json.put("locale", Locale.getDefault().language)
        json.put("type", "normal")
        json.put("deviceuid", APDeviceUtils.getDeviceUID())
        mSocket?.emit("start", json)
        showLoader()

    }

    override fun startExpress() {
        val json = JSONObject()
        json.put("locale", Locale.getDefault().language)
        json.put("type", "express")
        mSocket?.emit("start", json)
        showLoader()

    }

    /**
     * codeHexa needs at least five entries, mapped by index; [3, 2, 4, 1, 5] sends strength 3,
     * tannin 2, liveliness 4, guardPotential 1 and evolution 5. A shorter list throws.
     */
    override fun sendMeasure(codeHexa: List<Int>) {
        val json = JSONObject()
        json.put("strength", codeHexa[0])
        json.put("tannin", codeHexa[1])
        json.put("liveliness", codeHexa[2])
        json.put("guardPotential", codeHexa[3])
        json.put("evolution", codeHexa[4])
        mSocket?.emit("wine_scan", json)
        showLoader()
    }

    /**
     * Reports to the server whether the Bluetooth step finished successfully.
     */
    override fun bluetoothEvent(isBtFinishedOk : Boolean) {
        val json = JSONObject()
        json.put("bluetooth", isBtFinishedOk)
        mSocket?.emit("bluetooth", json)
        showLoader()
    }

    /**
     * The type may be null.
     */
    override fun startType(startType: String?) {
        val json = JSONObject()
        json.put("locale", Locale.getDefault().language)
        json.put("type", startType)
        mSocket?.emit("start", json)
        showLoader()
    }

    /**
     * Slider ratings use the same "button" event as button clicks.
     */
    override fun rate(sliderValue: JSONObject) {
        mSocket?.emit("button", sliderValue)
        showLoader()

    }

    override fun sendPicker(jsonObject: JSONObject) {
        mSocket?.emit("picker", jsonObject)
        showLoader()
    }

    override fun sendButtonPicture(jsonObject: JSONObject) {
        mSocket?.emit("button_picture", jsonObject)
        showLoader()
    }

    /**
     * Returns false when the fragment has no context or the device has no Bluetooth adapter.
     * Otherwise it reports whether Bluetooth is on to the presenter and returns true. BleModule is
     * created before the adapter check.
     */
    override fun initBle(): Boolean {
        context?.let {
            bleModule = BleModule(activity!!, this)
            val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
            if(bluetoothAdapter != null) {
                if (bluetoothAdapter.isEnabled){
                    mPresenter.btnEnable()
                }
                else {
                    mPresenter.btNotEnable()
                }
                return true
            } else {
                return false
            }
        }
        return false
    }

    /**
     * Turns the adapter on if it is off, then tells the presenter 2 seconds later that it is
     * enabled without checking again. The Handler posts to the looper of the calling thread.
     */
    override fun activateBT() {
        context?.let {
            val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
            if(!bluetoothAdapter.isEnabled){
                bluetoothAdapter.enable()
            }
            val handler = Handler()
            handler.postDelayed({
                activity?.runOnUiThread({
                    mPresenter.btnEnable()
                })
            }, 2000)

        }
    }

    /**
     * Starts the module's scan and then tells the presenter that scanning has begun; devices found
     * come back through onScanDeviceFind.
     */
    override fun scanDevices() {
        context?.let {
            bleModule?.scanDevicesV2()
            mPresenter.startScanBle()
        }
    }

    override fun stopScanDevices() {
        context?.let {
            bleModule?.scanClose()
        }
    }

    /**
     * Stops the scan before connecting; progress then comes back through connecting, connected and
     * disconnected.
     */
    override fun connectDevice(device: BluetoothDevice) {
        stopScanDevices()
        bleModule?.connectDeviceV2(device)

    }

    override fun disconnectDevice() {
        bleModule?.disconnect()
    }

    override fun onScanDeviceFind(device: BluetoothDevice) {
        mPresenter.deviceFound(device)

    }

    /**
     * Raw notification bytes go to the presenter unparsed.
     */
    override fun onNotificationReceive(byteArray: ByteArray) {
        mPresenter.addMessageState(byteArray)
    }

    /**
     * The order matters: the scan is stopped and the module disconnected while bleModule is still
     * set, then the module is dropped so the next initBle creates a new one.
     */
    override fun onError(message: String?) {
        mPresenter.errorChat(APTextManager.stringForKey("chat_error_need_reboot_scan")!!)
        stopScanDevices()
        bleModule?.disconnect()
        bleModule = null
        mPresenter.bleDisconnected()
        activity?.runOnUiThread({
            if (BuildConfig.DEBUG_MODE) {
                Toast.makeText(context!!, "ERROR $message", Toast.LENGTH_LONG).show()
            }
        })

    }

    override fun connecting() {
        mPresenter.bleConnecting()
    }

    override fun connected() {
        mPresenter.bleConnected(activity)
    }

    /**
     * Battery bytes go to the presenter unparsed, as notifications do.
     */
    override fun onBatteryReceive(byteArray: ByteArray) {
        mPresenter.batteryReceive(byteArray)
    }

    override fun disconnected() {
        activity?.runOnUiThread({
            if (BuildConfig.DEBUG_MODE) {
                Toast.makeText(context!!, "DISCONNECTED", Toast.LENGTH_LONG).show()
            }
        })
        // The presenter is told on the calling thread; only the debug toast moves to the UI
        // thread.
        mPresenter.bleDisconnected()
    }

    /**
     * Closes the whole host activity, not only this fragment.
     */
    override fun finish() {
        activity?.finish()
    }

}
