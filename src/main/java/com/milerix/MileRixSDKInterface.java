package com.milerix;

import android.content.Context;
import android.content.Intent;

/**
 * What the SDK hands back to the application (MileRixSDK.install's listener).
 */
public interface MileRixSDKInterface {

    /**
     * A push has been received. The intent carries the push data as JSON text in the extra "datas".
     *
     * @return true to let the SDK show the push (notification), false if the application handled it alone
     */
    boolean onPushReceived(Context context, Intent intent);
}
