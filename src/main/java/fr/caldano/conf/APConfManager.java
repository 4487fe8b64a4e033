/*
 * Refreshes the static APParameters fields from the com.milerix local configuration, after asking
 * MileRixManager to reinitialise itself if needed. Any exception is caught and reported as a false
 * result rather than thrown, so push screens can branch on the Boolean.
 */
package fr.caldano.conf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.milerix.MileRixManager;
import com.milerix.manager.conf.APLocalConfiguration;

import fr.caldano.APParameters;

/**
 * The Class APConfManager.
 * 
 */
@Deprecated
public class APConfManager {

  /**
   * Load saved config.
   * 
   * @return true, if successful
   */
  public static Boolean loadSavedConfig(Context context) {
    // Only the catch clears this; a failure partway through leaves the setters that already ran
    // applied.
    Boolean result = true;
    try {
      MileRixManager.getInstance()
          .reinitIfNeeded((Application) context.getApplicationContext());
      APLocalConfiguration conf = fr.caldano.MileRix.getInstance()
          .getLocalConfiguration();
      APParameters.setAppKey(conf.getAppKey());
      APParameters.setAppName(conf.getAppName());
      APParameters.setAppVersion(conf.getAppVersion());
      // The app's main (launcher) activity, or null without one.
      Intent main = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
      // A ClassNotFoundException from Class.forName lands in the catch, making the method return
      // false.
      APParameters.setMyActivity(main != null ? Class.forName(main.getComponent().getClassName()) : null);
      APParameters.setNotificationIcon(conf.getPushIcon());
      APParameters.setSenderId(conf.getGoogleProjectID());
    } catch (Exception e) {
      result = false;
      e.printStackTrace();
    }

    return result;
  }

}
