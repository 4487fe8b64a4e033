package garrerix.oenoneo.myoneo.sdk

import android.app.Activity
import android.app.Application
import android.net.ConnectivityManager
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.milerix.MileRixManager
import com.milerix.MileRixModuleManagerBase
import com.milerix.manager.ws.APWSManager
import com.milerix.manager.ws.OnAPWSCallListener
import com.milerix.manager.ws.wsrequest.APWSRequest
import com.milerix.manager.ws.wsrequest.APWSStringRequest
import com.milerix.util.APPrefUtils
import garrerix.oenoneo.myoneo.testing.MainLooper.waitUntil
import garrerix.oenoneo.myoneo.testing.Sdk
import garrerix.oenoneo.myoneo.testing.StandIns
import garrerix.oenoneo.stubs.Answer
import garrerix.oenoneo.stubs.Route
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.util.Base64

/** J46: web-service calls through APWSManager.doRequest, against the HTTP stand-in. */
@RunWith(RobolectricTestRunner::class)
class J46WebServiceCallsTest {

    companion object {
        @BeforeClass @JvmStatic
        fun standIns() {
            StandIns.start()
        }
    }

    private lateinit var app: Application

    @Before
    fun setUp() {
        app = RuntimeEnvironment.getApplication()
        Sdk.forgetCalls()
        // Every request that asks for a token sends this value, and the echo's token field is
        // compared against it.
        MileRixManager.getInstance().localConfiguration.setUserToken("user-token-46")
    }

    /** What the server saw, sent back as JSON. */
    private val echo = Route { call ->
        val o = JsonObject()
        // The q_, f_, file_ and bytes_ prefixes keep query, form and file entries apart even when
        // their names collide; a missing token or header becomes JSON null.
        o.addProperty("verb", call.verb)
        o.addProperty("token", call.userToken)
        o.addProperty("key", call.headers["x-ap-key"])
        call.query.forEach { (k, v) -> o.addProperty("q_$k", v) }
        call.fields.forEach { (k, v) -> o.addProperty("f_$k", v) }
        call.files.forEach { (k, v) ->
            o.addProperty("file_$k", call.fileNames[k])
            // Base64 carries the raw upload bytes through the JSON text, so any byte value
            // survives the round trip.
            o.addProperty("bytes_$k", Base64.getEncoder().encodeToString(v))
        }
        Answer.ok(o.toString())
    }

    @Test
    fun j46_getPostAndPut_carryParamsFieldsFileAndToken() {
        StandIns.route("GET", "/j46/wines", echo)
        StandIns.route("POST", "/j46/media", echo)
        StandIns.route("PUT", "/j46/profile", echo)

        // This path has no leading slash while the others have one; both forms reach the route
        // registered as /j46/wines.
        val get = APWSStringRequest(APWSManager.HttpMethod.GET, "j46/wines")
        get.addGetParam("page", 2)
        // A space and an ampersand in a value must be encoded so that the server reads them back
        // as one parameter.
        get.addGetParam("query", "Château & co")
        get.sendUserToken = true
        val got = call(get).json()
        assertEquals("GET", got["verb"].asString)
        assertEquals("2", got["q_page"].asString)
        assertEquals("Château & co", got["q_query"].asString)
        assertEquals("user-token-46", got["token"].asString)
        assertEquals(StandIns.APP_KEY, got["key"].asString)

        // Bytes across the signed range are written to a temp file and must come back identical
        // after decoding.
        val picture = byteArrayOf(0, -1, 13, 10, 45, 45, 61, 7, -128, 127)
        val file = File.createTempFile("j46", ".png").apply { writeBytes(picture); deleteOnExit() }
        val post = APWSStringRequest(APWSManager.HttpMethod.POST, "/j46/media")
        post.addPostParam("type", 3)
        // A list value goes out as its string form, which the server echoes as "[3, 7]".
        post.addPostParam("stores", listOf(3, 7))
        post.addFile("image", "label.png", file)
        post.setSendUserToken(true)
        val posted = call(post).json()
        assertEquals("POST", posted["verb"].asString)
        assertEquals("3", posted["f_type"].asString)
        assertEquals("[3, 7]", posted["f_stores"].asString)
        assertEquals("label.png", posted["file_image"].asString)
        assertArrayEquals(picture, Base64.getDecoder().decode(posted["bytes_image"].asString))
        assertEquals("user-token-46", posted["token"].asString)

        // Without a file the form goes out encrypted, and a PUT ends with the closing boundary too.
        val put = APWSStringRequest(APWSManager.HttpMethod.PUT, "/j46/profile")
        put.addPostParam("username", "Zoé")
        put.addPostParam("organic", true)
        val putted = call(put).json()
        assertEquals("PUT", putted["verb"].asString)
        assertEquals("Zoé", putted["f_username"].asString)
        assertEquals("true", putted["f_organic"].asString)
        // No token is requested for this call, so the echo stores null and the property is JSON
        // null.
        assertTrue("token only when asked", putted["token"].isJsonNull)
    }

    @Test
    fun j46_errorAndOffline_reachTheListener() {
        // The route answers 403 with a body whose code field is 13002; the listener must get both
        // the HTTP code and the raw body.
        StandIns.route("GET", "/j46/banned", Route { Answer.error(403, 13002, "unauthorised account", "account") })
        val failed = call(APWSStringRequest(APWSManager.HttpMethod.GET, "/j46/banned"))
        assertEquals(403, failed.errorCode)
        assertEquals(13002, JsonParser().parse(failed.errorBody).asJsonObject["code"].asInt)
        // An error goes to onError only, and never to onResponse.
        assertFalse(failed.responded)
        // The overload that takes a listener answers to it too.
        val viaOverload = Recorder()
        APWSManager.doRequest(APWSManager.HttpMethod.GET, "/j46/banned", null, viaOverload)
        // The overload is not run through call(), so doAfter alone serves as the sign that it has
        // finished.
        waitUntil("the overload's answer") { viaOverload.after }
        assertEquals(403, viaOverload.errorCode)

        StandIns.route("GET", "/j46/cellar", Route { Answer.ok("""{"wines":[{"id":7}]}""") })
        // The same path and page are requested again offline below, so this answer is the one
        // expected from the cache.
        val online = call(APWSStringRequest(APWSManager.HttpMethod.GET, "/j46/cellar").apply { addGetParam("page", 1) })
        assertEquals("""{"wines":[{"id":7}]}""", online.response)

        // The answer is cached on a thread of its own: wait for it, then go offline.
        waitUntil("the cached answer") { APPrefUtils.getPreferences().all.keys.any { it.startsWith("PREFS_WS_LOCAL_CACHE_CONTENT_") } }
        val activity = Robolectric.buildActivity(Activity::class.java).create().get()
        if (MileRixModuleManagerBase.getActivity() == null) MileRixManager.getInstance().onActivityStarted(activity)
        // Clearing the active network sends the next request down the no-connection path, which
        // hands back the body cached for the same path and page.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)

        val offline = call(APWSStringRequest(APWSManager.HttpMethod.GET, "/j46/cellar").apply { addGetParam("page", 1) })
        assertTrue(offline.noConnection)
        assertEquals("""{"wines":[{"id":7}]}""", offline.cached)
        // Offline, only onNoConnection fires, carrying the cached body.
        assertFalse(offline.responded)
    }

    @Test
    fun j46_cancel_callsOnCancelAndLaterCallsStillRun() {
        StandIns.route("GET", "/j46/wines", echo)
        val cancelled = APWSStringRequest(APWSManager.HttpMethod.GET, "/j46/wines")
        val recorder = Recorder()
        cancelled.onAPWSCallListener = recorder
        APWSManager.doRequest(cancelled)
        // The request is cancelled right after being queued; the assertion that follows has no
        // wait, so onCancel must already have run.
        APWSManager.cancelRequest(cancelled)
        assertTrue(recorder.cancelled)

        val next = call(APWSStringRequest(APWSManager.HttpMethod.GET, "/j46/wines"))
        assertEquals("GET", next.json()["verb"].asString)
        // This is checked only after a later call has fully finished, showing that the cancelled
        // request never delivered a response.
        assertFalse(recorder.responded)
    }

    /**
     * Each callback sets its own field; errorCode stays 0 until onError runs, which is how call()
     * tells that an error arrived.
     */
    private class Recorder : OnAPWSCallListener<String>() {
        var responded = false
        var response: String? = null
        var errorCode = 0
        var errorBody: String? = null
        var noConnection = false
        var cached: String? = null
        var after = false
        var cancelled = false

        override fun onResponse(request: APWSRequest<*>?, response: String?) {
            responded = true
            this.response = response
        }

        override fun onError(request: APWSRequest<*>?, httpCode: Int, responseContent: String?) {
            errorCode = httpCode
            errorBody = responseContent
        }

        override fun onNoConnection(request: APWSRequest<*>?, cacheContent: String?, cacheTimestamp: Long) {
            noConnection = true
            cached = cacheContent
        }

        override fun doAfter(request: APWSRequest<*>?) {
            after = true
        }

        override fun onCancel() {
            cancelled = true
        }

        /**
         * This only makes sense after onResponse has stored a body.
         */
        fun json(): JsonObject = JsonParser().parse(response).asJsonObject
    }

    /**
     * An error reported with HTTP code 0 would not count as an outcome here, so the wait ends only
     * on a response, a non-zero error code or no connection, and always together with doAfter.
     */
    private fun call(request: APWSStringRequest): Recorder {
        val recorder = Recorder()
        request.onAPWSCallListener = recorder
        APWSManager.doRequest(request)
        waitUntil("the call") { recorder.after && (recorder.responded || recorder.errorCode != 0 || recorder.noConnection) }
        return recorder
    }
}
