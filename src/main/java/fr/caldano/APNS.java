package fr.caldano;

import android.content.Context;

import com.milerix.manager.push.APPushManager;

/**
 * The Class APNS.
 */
@Deprecated
public class APNS {

  /**
   * Send device informations.
   * 
   * @param con
   *          the con
   */
  public static void sendDeviceInformations(Context con) {
    // The context is ignored. Sends whatever registration ID APParameters holds at call time.
    APPushManager.sendRegistrationToServer(APParameters.registrationID);
  }

}
