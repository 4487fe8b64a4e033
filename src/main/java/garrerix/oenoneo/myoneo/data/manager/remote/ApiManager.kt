/*
 * Declares the remote data contract as a stateless interface, grouped into account, cellar,
 * wishes, search, social and sharing calls. Each call returns an RxJava Observable, so the result
 * or the error reaches whoever subscribes. Many list calls take a page number and answer with a
 * paging entity. Many writes answer with a Boolean.
 */
package garrerix.oenoneo.myoneo.data.manager.remote

import garrerix.oenoneo.myoneo.data.entity.FeelingEntity
import garrerix.oenoneo.myoneo.data.entity.FriendsPagingEntity
import garrerix.oenoneo.myoneo.data.entity.NotificationsEntity
import garrerix.oenoneo.myoneo.data.entity.StoreEntity
import garrerix.oenoneo.myoneo.data.entity.UserEntity
import garrerix.oenoneo.myoneo.data.entity.WineEntity
import garrerix.oenoneo.myoneo.data.entity.WinePagingEntity
import garrerix.oenoneo.myoneo.presentation.model.TastingModel

import io.reactivex.Observable

import java.io.File

interface ApiManager {

    /**
     * The mail, password and access token are all nullable. The contract itself does not tie any
     * of them to a particular TypeLogin value.
     */
    fun login(type: ApiManagerImpl.TypeLogin, mail: String?, pwd: String?, accessToken: String?): Observable<UserEntity>

    fun getUserProfil(): Observable<UserEntity>

    fun updateUserProfil(userName: String, birthday: String?, login: String, photoPath: String?, firstname: String?, lastname: String?): Observable<UserEntity>

    fun checkMail(mail: String): Observable<Boolean>

    fun setPwd(oldPwd: String, newPwd: String): Observable<Boolean>

    fun forgottenPassword(login: String): Observable<Boolean>

    fun deleteAccount(): Observable<Boolean>

    fun hasNotifications(): Observable<NotificationsEntity>

    fun getFeelings(): Observable<ArrayList<FeelingEntity>>

    /**
     * hideUserProfile is a nullable Boolean, so null is a third state that callers can pass,
     * separate from false.
     */
    fun getWine(id: Int, hideUserProfile: Boolean?): Observable<WineEntity>

    /////////////
    // CELLAR  //
    /////////////

    fun setNbBottle(wineId: Int, quantity: Int): Observable<Boolean>

    /**
     * Unlike its neighbours, this call takes a presentation-layer TastingModel rather than plain
     * fields.
     */
    fun patchTasting(wineId: Int, tasting: TastingModel): Observable<Boolean>

    fun getCellar(page: Int): Observable<WinePagingEntity>

    /**
     * Besides the page, it takes a nullable id, whereas getCellar takes only a page.
     */
    fun getTastings(page: Int, id: Int?): Observable<WinePagingEntity>

    fun addWineToCellar(wineId: Int, quantity: Int): Observable<Boolean>

    fun removeWineFromCellar(wineId: Int): Observable<Boolean>

    /**
     * vintage is the only non-null text field here, and wineID may be null.
     */
    fun setDataWine(wineID: Int?,
                    domain: String?,
                    batch: String?,
                    vintage: String,
                    designation: String?,
                    region: String?,
                    country: String?,
                    picture: String?): Observable<Boolean>

    /////////////
    // WISHES  //
    /////////////

    fun getWishes(page: Int, id: Int?): Observable<WinePagingEntity>

    fun addWineToWishes(wineId: Int): Observable<Boolean>

    fun removeWineFromWishes(wineId: Int): Observable<Boolean>


    /////////////
    // SEARCH  //
    /////////////

    fun searchWines(type: Int?, query: String?, page: Int = 1, isBio: Boolean): Observable<WinePagingEntity>

    fun deleteTastings(tastingId: Int): Observable<Boolean>

    fun searchWinesByTag(file: File): Observable<WinePagingEntity>

    fun getStores(): Observable<List<StoreEntity>>

    fun searchWinesByStore(stores: List<Int>, page: Int, isBio: Boolean): Observable<WinePagingEntity>

    fun searchWinesStyle(strength: Int?, liveliness: Int?, tannin: Int?, evolution: Int?, page: Int, excluded: ArrayList<Int>?, isBio: Boolean): Observable<WinePagingEntity>

    /**
     * It takes the same four nullable criteria as searchWinesStyle, but no page, exclusion list or
     * isBio flag, and yields a single Int.
     */
    fun searchWinesStyleCount(strength: Int?, liveliness: Int?, tannin: Int?, evolution: Int?): Observable<Int>

    fun sendMailGustave(wineId: Int, quantity: Int, department: String, firstNmae: String, lastName: String, email: String, phone: String): Observable<Boolean>

    ////////////
    // Social //
    ////////////

    fun uploadPicture(photoPath: String): Observable<String>

    /**
     * It yields a plain list, while searchFriends wraps its results in FriendsPagingEntity.
     */
    fun getFriends(page: Int): Observable<List<UserEntity>>

    fun getValidatedFriends(): Observable<List<UserEntity>>

    fun removeFriends(friendId: Int): Observable<Boolean>

    fun searchFriends(request: String, page: Int): Observable<FriendsPagingEntity>

    fun sendRequestFriend(friendId: Int): Observable<Boolean>

    fun acceptInvitation(idInvitation: Int): Observable<Boolean>

    /**
     * Takes an invitation id, like acceptInvitation; both are Int, so passing a user id instead
     * still compiles.
     */
    fun declineInvitation(idInvitation: Int): Observable<Boolean>

    fun getUsers(): Observable<List<UserEntity>>

    fun getUserList(idUser: Int): Observable<UserEntity>


    ////////////////
    // SHARE      //
    ////////////////

    fun share(wineId: Int, listFriends: List<Int>): Observable<Boolean>

    /**
     * Unlike the other sharing calls, it answers with a WineEntity rather than a Boolean.
     */
    fun acceptShare(sharingId: Int): Observable<WineEntity>

    fun deleteShare(sharingId: Int): Observable<Boolean>

}
