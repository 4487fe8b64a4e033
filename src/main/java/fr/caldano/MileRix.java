package fr.caldano;

import android.app.Activity;
import android.app.Application;
import android.graphics.Color;
import android.os.Build;

import com.milerix.manager.conf.APLocalConfiguration;
import com.milerix.manager.conf.bean.APOnlineConfiguration;

import fr.caldano.conf.APConfiguration;
import fr.caldano.wsmanager.APBaseUrl;

import java.util.Map;

/**
 * This is the main class and entry point of the Apps Panel SDK for Android.
 * 
 */
@Deprecated
public class MileRix {

  /** Shared preferences */
  public static String APPREF = "milerix.pref";
  /** Singleton. */
  private static MileRix instance;

  /**
   * Kept so onRestart and onStop can hand the activity to the SDK. It is null until onCreate has
   * run.
   */
  private Activity mActivity;

  /**
   * Singleton Constructor.
   * 
   */
  private MileRix() {

  }

  /**
   * Return the unique instance of the singleton class.
   * 
   * @return the unique instance
   */
  public static MileRix getInstance() {
    if (instance == null) {
      // Created on the first call. Later calls return the same instance.
      instance = new MileRix();
    }
    return instance;
  }

  /**
   * Method to be called by the main activity within the onCreate method. The
   * onActivityCreated method of Application Callbacks won't be called for some
   * versions of Android (API level < 14). The goal of this method is to
   * initialize the SDK at the proper place.
   * 
   * @param activity
   *          the main activity
   */
  public void onCreate(Activity activity) {
    // Replaces the shared static preference name with a package-prefixed one. The push classes
    // read APPREF, so they use the default name until this runs in the process.
    APPREF = activity.getPackageName() + "milerix.pref";
    mActivity = activity;
    Application application = activity.getApplication();
    // The activity class must carry @APConfiguration. Otherwise getAnnotation returns null and the
    // next statement throws NullPointerException.
    APConfiguration annotationConf = activity.getClass().getAnnotation(
        APConfiguration.class);
    APLocalConfiguration localConf = new APLocalConfiguration(application,
        annotationConf.appName(), annotationConf.appkey(),
        annotationConf.appPrivatekey(), annotationConf.projectID(),
        annotationConf.notificationIcon());
    // An empty color, the annotation default, leaves the push background settings untouched.
    if (!new String("").equals(annotationConf.notificationBackgroundColor())) {
      try {
        localConf.setPushBackgroundColor(Color
            .parseColor(annotationConf.notificationBackgroundColor()));
        localConf.setDisplayPushBackgroundColor(true);
      } catch (Exception e) {
        localConf.setDisplayPushBackgroundColor(false);
      }
    }
    com.milerix.MileRixManager.getInstance().initApplication(application, localConf);
    // Below API 14 the application lifecycle callbacks don't fire, so creation is forwarded by
    // hand.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
      com.milerix.MileRixManager.getInstance()
          .onActivityCreated(activity, null);
    }
  }

  /**
   * Method to be called by the main activity within the onRestart method. The
   * onActivityResumed of Application Callback won't be called for some versions
   * of Android (API level < 14). The goal of this method is to notify the SDK
   * of the resume of the application.
   * 
   */
  public void onRestart() {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
      com.milerix.MileRixManager.getInstance().onActivityResumed(mActivity);
    }
  }

  /**
   * Method to be called by the main activity within the onStop method. The
   * onActivityStopped of Application Callback won't be called for some versions
   * of Android (API level < 14). The goal of this method is to notify the SDK
   * of the stop of the application.
   */
  public void onStop() {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
      com.milerix.MileRixManager.getInstance().onActivityStopped(mActivity);
    }
  }

  public static String getBaseUrl(String name, Map<String, String> parameters,
      String format) {

    // The format argument is ignored, and "json" is always passed.
    return APBaseUrl.getBaseUrl(name, parameters, "json");
  }

  @Deprecated
  public APLocalConfiguration getLocalConfiguration() {
    return com.milerix.MileRixManager.getInstance().getLocalConfiguration();
  }

  @Deprecated
  public APOnlineConfiguration getOnlineConfiguration() {
    return com.milerix.MileRixManager.getInstance().getOnlineConfiguration();
  }

}
