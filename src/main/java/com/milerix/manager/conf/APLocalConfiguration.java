package com.milerix.manager.conf;

import android.content.Context;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.milerix.util.APPrefUtils;

/**
 * What the application tells the SDK about itself: name, key and secret, push settings, the
 * signed-in user's token (kept across restarts) and the hosts to call. Stored as JSON (Jackson) by
 * MileRixManager.
 *
 * Settings (Java system properties) win over the values given here: milerix.host (host of the
 * app's requests), milerix.sdk.host (host of the SDK's requests), milerix.app.key, milerix.app.secret.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class APLocalConfiguration {

    private static final String PREFS_USER_TOKEN = "PREFS_USER_TOKEN";

    private String appName;
    private String appKey;
    private String appSecret;
    private String googleProjectID;
    private int pushIcon;
    private int pushBackgroundColor;
    private boolean displayPushBackgroundColor;
    private String appVersion;
    /** Jackson reads the stored copy into the field, not through the setter (which writes the preferences). */
    @JsonProperty
    private String userToken;

    /** For Jackson. */
    public APLocalConfiguration() {
    }

    public APLocalConfiguration(Context context, String appName, String appKey, String appSecret,
                                String senderId, int notificationIcon) {
        this.appName = appName;
        this.appKey = appKey;
        this.appSecret = appSecret;
        this.googleProjectID = senderId;
        this.pushIcon = notificationIcon;
        try {
            appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            appVersion = null;
        }
        if (appVersion == null) {
            appVersion = "";
        }
        APPrefUtils.init(context);
        userToken = APPrefUtils.readString(PREFS_USER_TOKEN, null);
    }

    private static String setting(String name, String value) {
        String set = System.getProperty(name);
        return set != null && !set.isEmpty() ? set : value;
    }

    public String getAppName() {
        return appName;
    }

    public String getAppKey() {
        return setting("milerix.app.key", appKey);
    }

    public String getAppSecret() {
        return setting("milerix.app.secret", appSecret);
    }

    public String getGoogleProjectID() {
        return googleProjectID;
    }

    public int getPushIcon() {
        return pushIcon;
    }

    public int getPushBackgroundColor() {
        return pushBackgroundColor;
    }

    public void setPushBackgroundColor(int pushBackgroundColor) {
        this.pushBackgroundColor = pushBackgroundColor;
    }

    public boolean isDisplayPushBackgroundColor() {
        return displayPushBackgroundColor;
    }

    public void setDisplayPushBackgroundColor(boolean displayPushBackgroundColor) {
        this.displayPushBackgroundColor = displayPushBackgroundColor;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getUserToken() {
        return userToken;
    }

    /**
     * Also written to the SDK preferences, which the next start's configuration reads back.
     */
    @JsonIgnore
    public void setUserToken(String userToken) {
        this.userToken = userToken;
        APPrefUtils.writeString(PREFS_USER_TOKEN, userToken);
    }

    /** The host of the app's own requests (setting milerix.host), or null for the default. */
    public String getSpecificHostForRequests() {
        return setting("milerix.host", null);
    }

    /** The host of the SDK's requests (setting milerix.sdk.host), or null for the default. */
    public String getSpecificHostForSDKRequests() {
        return setting("milerix.sdk.host", null);
    }
}
