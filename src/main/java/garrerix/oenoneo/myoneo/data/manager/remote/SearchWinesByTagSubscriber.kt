/*
 * Uploads a tag image as a wine search for each subscriber. The POST to apiManager.WS_WINES
 * carries the tag search type and the image as a file part. SearchWinesByTagListener then feeds
 * the emitter.
 */
package garrerix.oenoneo.myoneo.data.manager.remote

import garrerix.oenoneo.myoneo.data.entity.WinePagingEntity
import com.milerix.manager.ws.APWSManager
import com.milerix.manager.ws.wsrequest.APWSStringRequest
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import java.io.File
import java.io.IOException

internal class SearchWinesByTagSubscriber(
    val apiManager: ApiManagerImpl,
    private val file: File?

) : ObservableOnSubscribe<WinePagingEntity> {

    @Throws(IOException::class)
    override fun subscribe(emitter: ObservableEmitter<WinePagingEntity>) {
        val apwsRequest = APWSStringRequest(APWSManager.HttpMethod.POST, apiManager.WS_WINES)

        apwsRequest.addPostParam("type", ApiManagerImpl.TypeSearch.TYPE_SEARCH_TAG.id)
        // The part is always named tag and labelled tag.png, whatever the file is really called. A
        // null file is passed on unchanged.
        apwsRequest.addFile("tag", "tag.png", file)

        apwsRequest.setOnAPWSCallListener(SearchWinesByTagListener(this, emitter))
        apwsRequest.setSendUserToken(true)

        APWSManager.doRequest(apwsRequest)
    }

}
