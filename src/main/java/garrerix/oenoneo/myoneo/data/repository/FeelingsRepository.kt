/*
 * Fetches feelings through the API manager and maps each emitted result with the feeling mapper
 * before callers receive it.
 */
package garrerix.oenoneo.myoneo.data.repository

import garrerix.oenoneo.myoneo.data.entity.mapper.FeelingMapper
import garrerix.oenoneo.myoneo.data.manager.remote.ApiManager

class FeelingsRepository(private val apiManager: ApiManager,
                         private val mapper: FeelingMapper) {

    fun getFeelings() = apiManager
            .getFeelings()
            .map { mapper.transform(it) }
}
