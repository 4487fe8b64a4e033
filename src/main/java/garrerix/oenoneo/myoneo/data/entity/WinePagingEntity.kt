/*
 * One page of wines, with has_more marking whether a further page exists.
 */
package garrerix.oenoneo.myoneo.data.entity

import com.google.gson.annotations.SerializedName

class WinePagingEntity {

    @SerializedName("has_more")
    var hasMore: Boolean = false
        private set
    /**
     * Empty when the wines key is absent.
     */
    @SerializedName("wines")
    val wines: ArrayList<WineEntity>? = ArrayList(emptyList())
}
