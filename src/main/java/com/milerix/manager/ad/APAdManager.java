// Stand-in for the SDK's ad module: ad services are not rebuilt here; starting it shows no ad.
package com.milerix.manager.ad;

import com.milerix.manager.log.APLog;

public class APAdManager {

    public static void start(long delay) {
        APLog.printAPLog(APAdManager.class, "Ads are not served: no ad shown");
    }
}
