/*
 * Full wine record parsed by Gson, also used for the items of WinePagingEntity pages. It nests
 * DishEntity pairings, a SharerEntity, a WineProfileEntity, and lists of FeelingEntity and
 * StoreEntity. The first group has private setters, so Kotlin callers can only read those values
 * while Gson fills their backing fields; the later vals are read-only in the same way. Absent keys
 * keep their initial values: null for the nullable strings and objects, and false, zero or an
 * empty string otherwise.
 */
package garrerix.oenoneo.myoneo.data.entity

import com.google.gson.annotations.SerializedName

class WineEntity {

    @SerializedName("batch")
    var batch: String? = null
        private set

    @SerializedName("can_buy")
    var canBuy: Boolean = false
        private set

    @SerializedName("can_edit")
    var canEdit: Boolean = false
        private set

    @SerializedName("comment")
    var comment: String? = null
        private set

    @SerializedName("country")
    var country: String? = null
        private set

    @SerializedName("designation")
    var designation: String? = null
        private set

    /**
     * Null, not an empty list, when drink_with is missing.
     */
    @SerializedName("drink_with")
    var dishes: List<DishEntity>? = null
        private set

    @SerializedName("has_similar_wines")
    var hasSimilarWines: Boolean = false
        private set

    @SerializedName("id")
    var id: Int = 0
        private set

    @SerializedName("in_cellar")
    var inCellar: Boolean = false
        private set

    @SerializedName("in_wishes")
    var inWishes: Boolean = false
        private set

    @SerializedName("match_percentage")
    var matchPercentage: Int = 0
        private set

    @SerializedName("my_comment")
    var myComment: String? = null
        private set

    @SerializedName("organic")
    var organic: Boolean = false
        private set

    @SerializedName("picture")
    var picture: String? = null
        private set

    /**
     * Nullable, so a missing quantity stays distinct from a quantity of zero.
     */
    @SerializedName("quantity")
    var quantity: Int? = null
        private set

    @SerializedName("region")
    var region: String? = null
        private set

    @SerializedName("score")
    var score: Double = 0.0
        private set

    @SerializedName("sharer")
    var sharer: SharerEntity? = null
        private set

    @SerializedName("sharing_id")
    var sharingId: Int = 0
        private set

    @SerializedName("tasted_on")
    var tastedOn: String? = null
        private set

    @SerializedName("tasters_number")
    var tastersNumber: Int = 0
        private set

    @SerializedName("vintage")
    var vintage: Int = 0
        private set

    /**
     * Null when wine_profile is absent; otherwise it carries the same four score keys as
     * ProfileUserEntity.
     */
    @SerializedName("wine_profile")
    var wineProfileEntity: WineProfileEntity? = null
        private set

    /**
     * Starts as an empty string rather than null, yet an explicit JSON null can still set it to
     * null.
     */
    @SerializedName("domain")
    val domain: String? = ""

    @SerializedName("aging")
    val aging: Int? = 0

    @SerializedName("chart_url")
    val chart: String = ""

    @SerializedName("small_chart_url")
    val smallChart: String = ""

    /**
     * Stays -1 when my_rating is absent, which keeps a missing rating distinct from a sent zero.
     */
    @SerializedName("my_rating")
    val myRating: Int = -1

    /**
     * An explicit JSON null leaves these lists null, hence their nullable types.
     */
    @SerializedName("feelings")
    val feelings: List<FeelingEntity>? = ArrayList()

    @SerializedName("my_feelings")
    val myFeelings: List<FeelingEntity>? = ArrayList()

    @SerializedName("stores")
    val stores: List<StoreEntity>? = ArrayList()

    @SerializedName("type")
    val type: String = ""

    @SerializedName("shared_at")
    val sharedAt: String = ""
}
