/*
 * Exposes the app's web-service calls as RxJava Observables, one per operation, each returning a
 * typed entity, a Boolean, an Int or a String. Most methods pass this instance and their arguments
 * to an OnSubscribe object given to Observable.create. The rest build an APWSStringRequest inline,
 * attach a listener that wraps the emitter, and submit it through APWSManager.doRequest.
 * Observable.create defers the work, so nothing is sent until subscription, and each new
 * subscription sends its own request. The OnSubscribe objects receive this instance, which makes
 * the endpoint paths, the shared gson and checkErrorAccountUnautorized reachable from them.
 */
package garrerix.oenoneo.myoneo.data.manager.remote

import garrerix.oenoneo.myoneo.data.entity.ErrorEntity
import garrerix.oenoneo.myoneo.data.entity.FeelingEntity
import garrerix.oenoneo.myoneo.data.entity.FriendsPagingEntity
import garrerix.oenoneo.myoneo.data.entity.NotificationsEntity
import garrerix.oenoneo.myoneo.data.entity.StoreEntity
import garrerix.oenoneo.myoneo.data.entity.UserEntity
import garrerix.oenoneo.myoneo.data.entity.WineEntity
import garrerix.oenoneo.myoneo.data.entity.WinePagingEntity
import garrerix.oenoneo.myoneo.presentation.model.TastingModel
import com.milerix.manager.ws.APWSManager
import com.milerix.manager.ws.wsrequest.APWSStringRequest
import com.google.gson.FieldNamingPolicy
import com.google.gson.GsonBuilder
import io.reactivex.Observable
import java.io.File

class ApiManagerImpl : ApiManager {

    /**
     * Held in the companion so it can be read as ApiManagerImpl.ERROR_UNAUTORIZED without an
     * instance.
     */
    companion object {
        val ERROR_UNAUTORIZED = "error_unautorized"
    }

    /**
     * Endpoint paths are instance members, not companion constants, so code that builds requests
     * needs an ApiManagerImpl to reach them. Several paths serve more than one call, with only the
     * HTTP method telling them apart: WS_FRIENDS, WS_INVITATION and WS_WINES_SHARE each take both
     * POST and DELETE.
     */
    val WS_LOGIN = "auth/login"
    val WS_FORGOTTEN_PWD = "/auth/forgotten"
    val WS_WINES = "/wines"
    val WS_WISHES = "/wishes"
    val WS_CELLAR = "/wineCellar"
    val WS_UPLOAD = "/media/upload"
    val WS_CHECK_MAIL = "/auth/check"
    val WS_PROFIL = "/auth/profile"
    val WS_PASSWORD = "/auth/password"
    val WS_TASTING = "/tastings"
    val WS_FEELINGS = "/feelings"
    val WS_USERS = "/users"
    val WS_FRIENDS = "/friends"
    val WS_FRIENDS_SEARCH = "users/search"
    val WS_INVITATION = "friends/invitations"
    val WS_GUSTAVE = "/askQuote"
    val WS_NOTIFICATION = "/notifications"
    val WS_WINES_SHARE = "/wines/share"
    val WS_FRIENDS_VALIDATED = "/friends/validated"
    val WS_STORES = "/stores"

    /**
     * The ids are not contiguous (1 and 3), so TYPE_OTHER has ordinal 1 but id 3. Anything that
     * maps a login kind to a number must use id, not ordinal.
     */
    enum class TypeLogin(
        val id: Int
    ) {
        TYPE_FACEBOOK(1),
        TYPE_OTHER(3)
    }

    /**
     * Here each id is one above its ordinal, for example TYPE_SEARCH_STORE has ordinal 3 and id 4.
     * Still read id rather than relying on that offset.
     */
    enum class TypeSearch(val id: Int) {
        TYPE_SEARCH_NAME(1),
        TYPE_SEARCH_STYLE(2),
        TYPE_SEARCH_TAG(3),
        TYPE_SEARCH_STORE(4)
    }

    /**
     * LOWER_CASE_WITH_UNDERSCORES maps a Kotlin field such as firstName to the JSON key first_name
     * in both directions. serializeNulls writes null fields as explicit nulls when serializing
     * instead of leaving them out.
     */
    val gson = GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).serializeNulls().create()

    /**
     * The subscriber takes accessToken before mail and pwd, unlike this method's parameters. All
     * three are nullable Strings, so the compiler would not catch a swapped position; keep the
     * order in step with LoginSubscriber's constructor.
     */
    override fun login(type: TypeLogin, mail: String?, pwd: String?, accessToken: String?): Observable<UserEntity> {
        return Observable.create(LoginSubscriber(this, type, accessToken, mail, pwd))
    }

    override fun forgottenPassword(login: String): Observable<Boolean> {
        return Observable.create(ForgottenPasswordSubscriber(this, login))
    }

    /**
     * Here page comes before stores, the reverse of the parameter order. Their types differ, so a
     * mismatch fails to compile.
     */
    override fun searchWinesByStore(stores: List<Int>, page: Int, isBio: Boolean): Observable<WinePagingEntity> {
        return Observable.create(SearchWinesByStoreSubscriber(this, page, stores, isBio))
    }


    override fun searchWines(type: Int?, query: String?, page: Int, isBio: Boolean): Observable<WinePagingEntity> {
        return Observable.create(SearchWinesSubscriber(this, type, query, page, isBio))
    }

    override fun searchWinesByTag(file: File): Observable<WinePagingEntity> {
        return Observable.create(SearchWinesByTagSubscriber(this, file))
    }

    /**
     * hideUserProfile stays nullable and is forwarded untouched, so any default for null is up to
     * WineSubscriber.
     */
    override fun getWine(id: Int, hideUserProfile: Boolean?): Observable<WineEntity> {
        return Observable.create(WineSubscriber(this, id, hideUserProfile))
    }

    override fun setDataWine(
        wineID: Int?,
        domain: String?,
        batch: String?,
        vintage: String,
        designation: String?,
        region: String?,
        country: String?,
        picture: String?
    ): Observable<Boolean> {
        // Arguments go across in the same order as the parameters. Vintage is the only
        // non-nullable text field, so it is the one value always present.
        return Observable.create(
            SetDataWineOnSubscribe(
                this,
                wineID,
                domain,
                batch,
                vintage,
                designation,
                region,
                country,
                picture
            )
        )
    }

    /**
     * A null id is forwarded as is, and getTastings does the same with its own id.
     */
    override fun getWishes(page: Int, id: Int?): Observable<WinePagingEntity> {
        return Observable.create(WishesSubscriber(this, page, id))
    }

    override fun getCellar(page: Int): Observable<WinePagingEntity> {
        return Observable.create(CellarSubscriber(this, page))
    }


    override fun searchWinesStyle(
        strength: Int?,
        liveliness: Int?,
        tannin: Int?,
        evolution: Int?,
        page: Int,
        excluded: java.util.ArrayList<Int>?,
        isBio: Boolean
    ): Observable<WinePagingEntity> {
        // isBio is passed before page, unlike the parameter order above. Keep it in step with
        // SearchWinesStyleSubscriber's constructor.
        return Observable.create(
            SearchWinesStyleSubscriber(
                this,
                strength,
                liveliness,
                tannin,
                evolution,
                isBio,
                page,
                excluded
            )
        )
    }

    /**
     * Takes the same four style criteria as searchWinesStyle but no page, exclusion list or
     * organic flag. It emits a single Int rather than a page of wines.
     */
    override fun searchWinesStyleCount(
        strength: Int?,
        liveliness: Int?,
        tannin: Int?,
        evolution: Int?
    ): Observable<Int> {
        return Observable.create(
            SearchWinesStyleCountSubscriber(
                this,
                strength,
                liveliness,
                tannin,
                evolution
            )
        )
    }

    /**
     * Emits a String rather than an entity, so callers get a plain value back from the upload.
     */
    override fun uploadPicture(photoPath: String): Observable<String> {
        return Observable.create(UploadPictureOnSubscribe(this, photoPath))
    }

    override fun checkMail(mail: String): Observable<Boolean> {
        return Observable.create(CheckMailSubscriber(this, mail))
    }

    override fun getUserProfil(): Observable<UserEntity> {
        return Observable.create(UserProfilSubscriber(this))
    }

    /**
     * Both passwords go across in parameter order, oldPwd first. They share a type, so a swap
     * would compile silently.
     */
    override fun setPwd(oldPwd: String, newPwd: String): Observable<Boolean> {
        return Observable.create(SetPwdOnSubscribe(this, oldPwd, newPwd))
    }

    override fun removeWineFromWishes(wineId: Int): Observable<Boolean> {
        return Observable.create(RemoveWineFromWishesSubscriber(this, wineId))
    }

    override fun removeWineFromCellar(wineId: Int): Observable<Boolean> {
        return Observable.create(RemoveWineFromCellarSubscriber(this, wineId))
    }

    override fun addWineToWishes(wineId: Int): Observable<Boolean> {
        return Observable.create(AddWineToWishesSubscriber(this, wineId))
    }

    override fun addWineToCellar(wineId: Int, quantity: Int): Observable<Boolean> {
        return Observable.create(AddWineToCellarSubscriber(this, wineId, quantity))
    }

    override fun setNbBottle(wineId: Int, quantity: Int): Observable<Boolean> {
        return Observable.create(SetNbBottleOnSubscribe(this, wineId, quantity))
    }

    override fun deleteTastings(tastingId: Int): Observable<Boolean> {
        return Observable.create(DeleteTastingsSubscriber(this, tastingId))
    }

    override fun getTastings(page: Int, id: Int?): Observable<WinePagingEntity> {
        return Observable.create(TastingsSubscriber(this, page, id))
    }

    override fun patchTasting(wineId: Int, tasting: TastingModel): Observable<Boolean> {
        return Observable.create(PatchTastingSubscriber(this, wineId, tasting))
    }

    override fun getFeelings(): Observable<ArrayList<FeelingEntity>> {
        return Observable.create(FeelingsSubscriber(this))
    }

    override fun updateUserProfil(
        userName: String,
        birthday: String?,
        login: String,
        photoPath: String?,
        firstname: String?,
        lastname: String?
    ): Observable<UserEntity> {
        // The argument order here differs from this method's parameters (firstname and lastname
        // come before login). It must match UpdateUserProfilOnSubscribe's constructor, so keep the
        // positions in step when either side changes.
        return Observable.create(
            UpdateUserProfilOnSubscribe(
                this,
                userName,
                birthday,
                firstname,
                lastname,
                login,
                photoPath
            )
        )
    }

    override fun deleteAccount(): Observable<Boolean> {
        return Observable.create(DeleteAccountSubscriber(this))
    }

    /**
     * An empty body returns false without parsing. Otherwise the body is read as an ErrorEntity
     * with the shared gson, and the result is true only when its code is 13002. Example: a body of
     * {"code":13002} gives true, {"code":400} gives false, and "" gives false. A body that is not
     * valid JSON makes fromJson throw, and that exception reaches the caller.
     */
    fun checkErrorAccountUnautorized(body: String): Boolean {
        if (body.isNotEmpty()) {
            val error = gson.fromJson(body, ErrorEntity::class.java)
            if (error.code == 13002) {
                return true
            }
        }
        return false
    }

    override fun getUsers(): Observable<List<UserEntity>> {
        return Observable.create(UsersSubscriber(this))
    }

    override fun getFriends(page: Int): Observable<List<UserEntity>> {
        return Observable.create(FriendsSubscriber(this, page))
    }

    override fun removeFriends(friendId: Int): Observable<Boolean> {
        // The request is built inside the create block, so each subscription sends a fresh DELETE.
        // The emitter it goes to the listener, which is the only thing left holding it, so
        // completion and errors must come from RemoveFriendsListener.
        return Observable.create {
            val request = APWSStringRequest(APWSManager.HttpMethod.DELETE, WS_FRIENDS)
            // Asks the request to carry the current user's token. Every inline request in this
            // class sets it before adding parameters.
            request.setSendUserToken(true)
            request.addPostParam("user_id", friendId)
            request.onAPWSCallListener = RemoveFriendsListener(it)
            APWSManager.doRequest(request)
        }
    }

    /**
     * Same path and user_id parameter as removeFriends; only the POST method and the listener
     * differ.
     */
    override fun sendRequestFriend(friendId: Int): Observable<Boolean> {
        return Observable.create {
            val request = APWSStringRequest(APWSManager.HttpMethod.POST, WS_FRIENDS)
            request.setSendUserToken(true)
            request.addPostParam("user_id", friendId)
            request.onAPWSCallListener = SendRequestFriendListener(it)
            APWSManager.doRequest(request)
        }
    }

    override fun searchFriends(request: String, page: Int): Observable<FriendsPagingEntity> {
        return Observable.create(SearchFriendsSubscriber(this, request, page))
    }

    /**
     * acceptInvitation and declineInvitation send the same id to WS_INVITATION and differ only in
     * POST versus DELETE.
     */
    override fun acceptInvitation(idInvitation: Int): Observable<Boolean> {
        return Observable.create {
            val request = APWSStringRequest(APWSManager.HttpMethod.POST, WS_INVITATION)
            request.setSendUserToken(true)
            request.addPostParam("id", idInvitation)
            request.onAPWSCallListener = AcceptInvitationListener(it)
            APWSManager.doRequest(request)
        }
    }

    override fun declineInvitation(idInvitation: Int): Observable<Boolean> {
        return Observable.create {
            val request = APWSStringRequest(APWSManager.HttpMethod.DELETE, WS_INVITATION)
            request.setSendUserToken(true)
            request.addPostParam("id", idInvitation)
            request.onAPWSCallListener = DeclineInvitationListener(it)
            APWSManager.doRequest(request)
        }
    }

    /**
     * The parameter firstNmae is sent under first_name. Post keys here are written out by hand, so
     * the gson naming policy does not apply to them.
     */
    override fun sendMailGustave(
        wineId: Int,
        quantity: Int,
        department: String,
        firstNmae: String,
        lastName: String,
        email: String,
        phone: String
    ): Observable<Boolean> {
        return Observable.create {
            val request = APWSStringRequest(APWSManager.HttpMethod.POST, WS_GUSTAVE)
            request.setSendUserToken(true)
            // Each parameter goes on as its own post parameter. The numbers wineId and quantity
            // are passed as Int, and the rest as String.
            request.addPostParam("wine_id", wineId)
            request.addPostParam("quantity", quantity)
            request.addPostParam("department", department)
            request.addPostParam("first_name", firstNmae)
            request.addPostParam("last_name", lastName)
            request.addPostParam("email", email)
            request.addPostParam("phone", phone)
            request.onAPWSCallListener = SendMailGustaveListener(it)
            APWSManager.doRequest(request)
        }
    }

    override fun hasNotifications(): Observable<NotificationsEntity> {
        return Observable.create(HasNotificationsSubscriber(this))
    }

    override fun getUserList(idUser: Int): Observable<UserEntity> {
        return Observable.create(UserListSubscriber(this, idUser))
    }

    /**
     * The friend ids go on as a single List<Int> value under friends. How a list is encoded on the
     * wire is decided by APWSStringRequest.
     */
    override fun share(wineId: Int, listFriends: List<Int>): Observable<Boolean> {
        return Observable.create {
            val request = APWSStringRequest(APWSManager.HttpMethod.POST, WS_WINES_SHARE)
            request.setSendUserToken(true)
            request.addPostParam("id", wineId)
            request.addPostParam("friends", listFriends)
            request.onAPWSCallListener = ShareCallListener(it)
            APWSManager.doRequest(request)
        }
    }

    /**
     * Uses the same path and the same id key as share, but here id is the sharing id, not a wine
     * id, and the method is DELETE.
     */
    override fun deleteShare(sharingId: Int): Observable<Boolean> {
        return Observable.create {
            val request = APWSStringRequest(APWSManager.HttpMethod.DELETE, WS_WINES_SHARE)
            request.setSendUserToken(true)
            request.addPostParam("id", sharingId)
            request.onAPWSCallListener = DeleteShareListener(it)
            APWSManager.doRequest(request)
        }
    }

    /**
     * Unlike deleteShare, which emits a Boolean, accepting emits the WineEntity produced by
     * AcceptShareSubscriber.
     */
    override fun acceptShare(sharingId: Int): Observable<WineEntity> {
        return Observable.create(AcceptShareSubscriber(this, sharingId))
    }

    /**
     * Reads through a subscriber, while the friend changes above build their requests inline.
     */
    override fun getValidatedFriends(): Observable<List<UserEntity>> {
        return Observable.create(ValidatedFriendsSubscriber(this))
    }

    override fun getStores(): Observable<List<StoreEntity>> {
        return Observable.create(StoresSubscriber(this))
    }

}
