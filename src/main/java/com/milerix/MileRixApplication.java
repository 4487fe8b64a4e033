package com.milerix;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.milerix.manager.conf.APLocalConfiguration;
import com.milerix.manager.text.APTextManager;

import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Application base of an app using the SDK: installs the SDK with the app's configuration and loads the
 * texts of the device language before the subclass's onCreate goes on.
 */
public abstract class MileRixApplication extends Application implements MileRixSDKInterface {

    /** How long the start waits at most for the text table. */
    private static final long TEXTS_WAIT_SECONDS = 10;

    /**
     * The configuration the SDK is installed with.
     */
    public abstract APLocalConfiguration getMileRixConfiguration();

    @Override
    public void onCreate() {
        super.onCreate();
        MileRixSDK.install(this, getMileRixConfiguration(), this);

        final CountDownLatch loaded = new CountDownLatch(1);
        APTextManager.setTextHashMap(Locale.getDefault().getLanguage(), new APTextManager.APTextManagerCallback() {
            @Override
            public void downloadFinished() {
                loaded.countDown();
            }

            @Override
            public void downloadBegin() {
            }
        });
        try {
            loaded.await(TEXTS_WAIT_SECONDS, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * A push has been received (see {@link MileRixSDKInterface#onPushReceived}); by default the SDK shows it.
     */
    @Override
    public boolean onPushReceived(Context context, Intent intent) {
        return true;
    }
}
