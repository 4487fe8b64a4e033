/*
 * Callbacks the picture-search presenter uses to deliver wine results, a cached picture link,
 * loading state, errors and flash mode.
 */
package garrerix.oenoneo.myoneo.presentation.features.search.picture

import garrerix.oenoneo.myoneo.presentation.model.WinePagingModel
import com.otaliastudios.cameraview.Flash

interface SearchByPictureView {
    fun returnResult(wines: WinePagingModel)
    fun returnError()
    fun errorDisconnect()
    fun showError()
    fun okSaveInCache(path: String)
    fun loading(isLoading: Boolean)
    fun setFlash(flash: Flash)
}
