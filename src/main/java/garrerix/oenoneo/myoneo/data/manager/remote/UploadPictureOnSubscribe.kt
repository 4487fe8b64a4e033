/*
 * Uploads one image file with a POST to the upload web service and emits the string the server
 * returns under the image key. The file's name is taken from the last segment of its path. The
 * listener is set before APWSManager.doRequest sends the request, and completion comes from
 * doAfter.
 */
package garrerix.oenoneo.myoneo.data.manager.remote

import com.milerix.manager.ws.APWSManager
import com.milerix.manager.ws.OnAPWSCallListener
import com.milerix.manager.ws.wsrequest.APWSRequest
import com.milerix.manager.ws.wsrequest.APWSStringRequest

import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

import java.io.IOException

import org.json.JSONObject

internal class UploadPictureOnSubscribe(
    private val apiManager: ApiManagerImpl,
    private val photoPath: String
) : ObservableOnSubscribe<String> {

    @Throws(IOException::class)
    override fun subscribe(e: ObservableEmitter<String>) {


        val request = APWSStringRequest(APWSManager.HttpMethod.POST, apiManager.WS_UPLOAD)

        // For "/data/img/a.png" this gives "a.png". With no slash, lastIndexOf returns -1 and the
        // whole path is kept.
        val photoName = photoPath.substring(photoPath.lastIndexOf("/") + 1)

        request.addFile("image", photoName, photoPath)
        request.setOnAPWSCallListener(object : OnAPWSCallListener<String>() {

            override fun onResponse(apwsRequest: APWSRequest<*>, response: String) {

                // optString returns an empty string when the reply has no image key, so a missing
                // value arrives as "" rather than as an error.
                e.onNext(JSONObject(response).optString("image"))
            }

            override fun onError(apwsRequest: APWSRequest<*>?, httpCode: Int, responseContent: String?) {

                super.onError(apwsRequest, httpCode, responseContent)
                if (responseContent != null) {
                    if (apiManager.checkErrorAccountUnautorized(responseContent)) {
                        e.onError(Throwable(ApiManagerImpl.ERROR_UNAUTORIZED))
                    } else {
                        e.onError(Throwable("Error uploadPicture"))
                    }
                } else {
                    e.onError(Throwable("Error uploadPicture"))
                }
            }

            override fun doAfter(apwsRequest: APWSRequest<*>?) {

                super.doAfter(apwsRequest)
                e.onComplete()
            }
        })
        APWSManager.doRequest(request)
    }
}
