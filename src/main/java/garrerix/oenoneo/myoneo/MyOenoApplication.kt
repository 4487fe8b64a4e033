/*
 * Sets up the app process: it builds one API client with the mappers and repositories that share
 * it, restores the saved user profile from shared preferences, and turns incoming push payloads
 * into EventBus events. onCreate calls the base class first and then assigns the repositories
 * through initializeInjection. The user property is loaded from stored JSON, and every later
 * assignment writes it back. Push handling reads the "datas" extra, posts an event chosen by its
 * type, then returns the base class's result.
 */
package garrerix.oenoneo.myoneo

import garrerix.oenoneo.myoneo.data.entity.mapper.DishMapper
import garrerix.oenoneo.myoneo.data.entity.mapper.FeelingMapper
import garrerix.oenoneo.myoneo.data.entity.mapper.FriendsPagingMapper
import garrerix.oenoneo.myoneo.data.entity.mapper.NotificationMapper
import garrerix.oenoneo.myoneo.data.entity.mapper.ProfilesUserMapper
import garrerix.oenoneo.myoneo.data.entity.mapper.SharerMapper
import garrerix.oenoneo.myoneo.data.entity.mapper.StoreMapper
import garrerix.oenoneo.myoneo.data.entity.mapper.UserMapper
import garrerix.oenoneo.myoneo.data.entity.mapper.WineMapper
import garrerix.oenoneo.myoneo.data.entity.mapper.WinePagingMapper
import garrerix.oenoneo.myoneo.data.entity.mapper.WineProfileMapper
import garrerix.oenoneo.myoneo.data.manager.remote.ApiManager
import garrerix.oenoneo.myoneo.data.manager.remote.ApiManagerImpl
import garrerix.oenoneo.myoneo.data.repository.FeelingsRepository
import garrerix.oenoneo.myoneo.data.repository.FriendsRepository
import garrerix.oenoneo.myoneo.data.repository.NotificationRepository
import garrerix.oenoneo.myoneo.data.repository.ShareRepository
import garrerix.oenoneo.myoneo.data.repository.StoreRepository
import garrerix.oenoneo.myoneo.data.repository.TastingRepository
import garrerix.oenoneo.myoneo.data.repository.UserRepository
import garrerix.oenoneo.myoneo.data.repository.WineCellarRepository
import garrerix.oenoneo.myoneo.data.repository.WineRepository
import garrerix.oenoneo.myoneo.data.repository.WishesRepository
import garrerix.oenoneo.myoneo.presentation.model.AddFriendEvent
import garrerix.oenoneo.myoneo.presentation.model.ShareWineEvent
import garrerix.oenoneo.myoneo.presentation.model.UserModel
import garrerix.oenoneo.myoneo.presentation.utils.SharedPrefUtils
import android.content.Context
import android.content.Intent
import android.support.multidex.MultiDex
import android.support.v7.app.AppCompatDelegate
import com.milerix.MileRixApplication
import com.milerix.manager.conf.APLocalConfiguration
import com.milerix.manager.text.APTextManager
import com.google.gson.GsonBuilder
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject
import java.util.Locale

class MyOenoApplication: MileRixApplication() {

    /**
     * Gives the base class its configuration: this context, four string values and the
     * notification icon resource.
     */
    override fun getMileRixConfiguration(): APLocalConfiguration {
        return APLocalConfiguration(this, "YOUR_APP_NAME", "YOUR_APP_KEY", "YOUR_APP_SECRET", "YOUR_SENDER_ID", R.drawable.ic_stat_notify)
    }


    override fun onCreate() {

        super.onCreate()

        // Allows vector drawable resources to be used through AppCompat.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)

        // All repositories are lateinit and are first assigned here, so reading one before this
        // call throws UninitializedPropertyAccessException.
        initializeInjection()

        // Passes the device language code, such as "fr", together with a null map.
        APTextManager.setTextHashMap(Locale.getDefault().language, null)

        // Resets the "fromSimilar" preference to "0" on every process start.
        SharedPrefUtils.saveString(applicationContext, "fromSimilar", "0")
        val json = SharedPrefUtils.loadString(applicationContext, SharedPrefUtils.SHARED_PREF_PROFIL)

        // An empty stored string means no user. Otherwise Gson rebuilds the UserModel, and Gson
        // throws on malformed JSON. The assignment goes through the setter, so the same JSON is
        // written back to preferences.
        user = if( json.isEmpty()) null else GsonBuilder().create().fromJson(json, UserModel::class.java)




    }

    /**
     * Holds the current user in memory and mirrors it to preferences. Setting null stores an empty
     * string, which onCreate later reads back as null. Any other value is stored as its Gson JSON.
     */
    var user: UserModel? = null
        set(value) {
            field = value
            if (value == null) SharedPrefUtils.saveString(applicationContext, SharedPrefUtils.SHARED_PREF_PROFIL, "") else
                SharedPrefUtils.saveString(applicationContext, SharedPrefUtils.SHARED_PREF_PROFIL,  GsonBuilder().create().toJson(value))
    }

    /**
     * Shared app-wide through the application instance, and each is created once in
     * initializeInjection.
     */
    lateinit var userRepository: UserRepository
    lateinit var wineRepository: WineRepository
    lateinit var wishesRepository: WishesRepository
    lateinit var cellarRepository: WineCellarRepository
    lateinit var tastingRepository: TastingRepository
    lateinit var feelingsRepository: FeelingsRepository
    lateinit var friendsRepository: FriendsRepository
    lateinit var notificationRepository: NotificationRepository
    lateinit var shareRepository: ShareRepository
    lateinit var storeRepository: StoreRepository


    /**
     * Wires the object graph by hand. A single ApiManagerImpl is shared by every repository.
     * WineMapper reuses the dish, feeling, wine profile, sharer and store mappers, and the two
     * paging mappers wrap wineMapper and userMapper. Each mapper is built before the repositories
     * that take it.
     */
    private fun initializeInjection() {
        val apiManager: ApiManager = ApiManagerImpl()
        val profileMapper = ProfilesUserMapper()
        val userMapper = UserMapper(profileMapper)
        val dishMapper = DishMapper()
        val feelingMapper = FeelingMapper()
        val wineProfileMapper = WineProfileMapper()
        val sharerMapper = SharerMapper()
        val storeMapper = StoreMapper()
        val wineMapper = WineMapper(dishMapper, feelingMapper,
                wineProfileMapper, sharerMapper, storeMapper)
        val wineListingMapper = WinePagingMapper(wineMapper)
        val friendListingMapper = FriendsPagingMapper(userMapper)
        val notificationMapper = NotificationMapper()

        userRepository = UserRepository(apiManager, userMapper)
        wineRepository = WineRepository(apiManager, wineMapper, wineListingMapper)
        wishesRepository = WishesRepository(apiManager, wineListingMapper)
        cellarRepository = WineCellarRepository(apiManager, wineListingMapper)
        tastingRepository = TastingRepository(apiManager, wineListingMapper, wineMapper)
        feelingsRepository = FeelingsRepository(apiManager, feelingMapper)
        friendsRepository = FriendsRepository(apiManager, friendListingMapper, userMapper)
        notificationRepository = NotificationRepository(apiManager, notificationMapper)
        shareRepository = ShareRepository(apiManager, userMapper)
        storeRepository = StoreRepository(apiManager, storeMapper)

    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // Runs here, before onCreate, so that classes in secondary dex files can be loaded during
        // startup.
        MultiDex.install(this)
    }

    override fun onPushReceived(context: Context?, pushData: Intent): Boolean {
        val data = pushData.getStringExtra("datas")

        // The "datas" extra is parsed as a JSON object.
        val json = JSONObject(data)

        // Push type 1: friend request, 2: shared wine
        when(json.optInt("type")){
            // Posted on the default EventBus, so only subscribers registered there receive it.
            1 -> EventBus.getDefault().post(AddFriendEvent())
            2 -> EventBus.getDefault().post(ShareWineEvent())
        }

        // The base class's result is returned whatever the type was.
        return super.onPushReceived(context, pushData)
    }
}
