package fr.caldano;

import com.milerix.util.APBase64;

/**
 * The Class APParameters.
 * 
 */
@Deprecated
public class APParameters {

  /** The Constant ACTION_PUSH_OPEN. */
  public final static String ACTION_PUSH_OPEN = "trackpushopen";

  /** The Constant ACTION_PUSH_URLOAD. */
  public final static String ACTION_PUSH_URLOAD = "trackpushurlload";

  /** The Constant ACTION_PUSH_OPENAPPOPEN. */
  public final static String ACTION_PUSH_OPENAPPOPEN = "trackpushopenappopen";

  /** The Constant ACTION_PUSH_APPOPEN. */
  public final static String ACTION_PUSH_APPOPEN = "trackpushappopen";

  /** The app name. */
  private static String appName = "";

  /** The app key. */
  private static String appKey = "";

  /** The app version. */
  private static String appVersion = "";

  /** The sender id. */
  private static String senderId = "";

  /** The notification icon. */
  private static int notificationIcon;

  /** The my activity. */
  private static Class myActivity;

  /** The device uid. */
  private static String deviceUID = "MTIzNDU2";

  /** The registration id. */
  public static String registrationID = "none";

  /**
   * Gets the app key.
   * 
   * @return the app key
   */
  public static String getAppKey() {
    return appKey;
  }

  /**
   * Sets the app key.
   * 
   * @param appKey
   *          the new app key
   */
  public static void setAppKey(String appKey) {
    // Stores the output of APBase64.encodeStrtoStr rather than the argument, so getAppKey returns
    // that converted form.
    APParameters.appKey = APBase64.encodeStrtoStr(appKey);
  }

  /**
   * Gets the app name.
   * 
   * @return the app name
   */
  public static String getAppName() {
    return appName;
  }

  /**
   * Sets the app name.
   * 
   * @param appName
   *          the new app name
   */
  public static void setAppName(String appName) {
    APParameters.appName = appName;
  }

  /**
   * Gets the app version.
   * 
   * @return the app version
   */
  public static String getAppVersion() {
    return appVersion;
  }

  /**
   * Sets the app version.
   * 
   * @param appVersion
   *          the new app version
   */
  public static void setAppVersion(String appVersion) {
    APParameters.appVersion = appVersion;
  }

  /**
   * Gets the sender id.
   * 
   * @return the sender id
   */
  public static String getSenderId() {
    return senderId;
  }

  /**
   * Sets the sender id.
   * 
   * @param senderId
   *          the new sender id
   */
  public static void setSenderId(String senderId) {
    APParameters.senderId = senderId;
  }

  /**
   * Gets the notification icon.
   * 
   * @return the notification icon
   */
  public static int getNotificationIcon() {
    // Zero until setNotificationIcon is called.
    return notificationIcon;
  }

  /**
   * Sets the notification icon.
   * 
   * @param notificationIcon
   *          the new notification icon
   */
  public static void setNotificationIcon(int notificationIcon) {
    APParameters.notificationIcon = notificationIcon;
  }

  /**
   * Gets the device uid.
   * 
   * @return the device uid
   */
  public static String getDeviceUID() {
    // Returns the preset default until setDeviceUID is called.
    return deviceUID;
  }

  /**
   * Sets the device uid.
   * 
   * @param deviceUID
   *          the new device uid
   */
  public static void setDeviceUID(String deviceUID) {
    APParameters.deviceUID = deviceUID;
  }

  /**
   * Null unless set. APConfManager.loadSavedConfig sets it to the app's launcher activity, or to
   * null when the app has none.
   */
  public static Class getMyActivity() {
    return myActivity;
  }

  public static void setMyActivity(Class myActivity) {
    APParameters.myActivity = myActivity;
  }

  // Notification informations
  public static enum NotificationType {

    /**
     * Each constant carries the string used by toString and equalsName. For SOUNDVIBRATE that
     * string is "vibratesound", which differs from its constant name.
     */
    VIBRATE("vibrate"), SOUND("sound"), SOUNDVIBRATE("vibratesound"), SILENCE(
        "silence");
    private final String type;

    private NotificationType(String type) {
      this.type = type;
    }

    /**
     * Compares against the carried string, not name(), and a null argument gives false.
     * APPushManager.changeNotificationOption stores name(), so its stored value for SOUNDVIBRATE
     * does not match here.
     */
    public boolean equalsName(String otherName) {
      return (otherName == null) ? false : type.equals(otherName);
    }

    @Override
    public String toString() {
      return this.type;
    }
  }

}
