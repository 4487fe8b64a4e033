package garrerix.oenoneo.myoneo.testing

import android.app.Activity
import android.content.ContentProvider
import android.content.pm.PackageManager
import com.facebook.FacebookSdk
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController

/**
 * Starts the app as Android does, with what Robolectric leaves out: Robolectric creates the
 * application from the manifest but a content provider of the manifest only when it is first asked
 * for, while Android creates them all at the start (the Facebook SDK initialises itself in one).
 * Facebook can't be reached from here: the Facebook SDK's own requests go to a host name that never
 * resolves (".invalid", RFC 2606).
 */
object AppStart {

    /** Creates the content providers the manifest declares. */
    fun providers() {
        FacebookSdk.setFacebookDomain("invalid")
        val app = RuntimeEnvironment.getApplication()
        val info = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS)
        info.providers?.forEach {
            @Suppress("UNCHECKED_CAST")
            Robolectric.setupContentProvider(Class.forName(it.name) as Class<ContentProvider>, it.authority)
        }
    }

    /** The providers, then the manifest's launcher activity, created, started and resumed. */
    fun launch(): ActivityController<Activity> {
        providers()
        val app = RuntimeEnvironment.getApplication()
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val launcher = Class.forName(intent.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(launcher, intent).setup()
    }
}
