package com.milerix;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.milerix.manager.conf.APLocalConfiguration;
import com.milerix.manager.conf.bean.APOnlineConfiguration;
import com.milerix.manager.log.APLog;
import com.milerix.manager.ws.APWSManager;
import com.milerix.manager.ws.OnAPWSCallListener;
import com.milerix.manager.ws.wsrequest.APWSRequest;
import com.milerix.manager.ws.wsrequest.APWSStringRequest;

import org.json.JSONObject;

/**
 * Base of the SDK's module managers: the application, the current activity and both
 * configurations, as MileRixManager holds them.
 */
public class MileRixModuleManagerBase {

    /**
     * The application, or null while the SDK is not initialised.
     */
    public static Context getContext() {
        MileRixManager manager = MileRixManager.getInstance();
        return manager.isInitialized() ? manager.getApplication() : null;
    }

    /**
     * The activity started last and not yet stopped, or null.
     */
    public static Activity getActivity() {
        return MileRixManager.getInstance().getCurrentActivity();
    }

    public static APLocalConfiguration getLocalConfiguration() {
        return MileRixManager.getInstance().getLocalConfiguration();
    }

    public static APOnlineConfiguration getOnlineConfiguration() {
        return MileRixManager.getInstance().getOnlineConfiguration();
    }

    /**
     * What a module does with the JSON object the SDK server answers.
     */
    protected interface JsonAnswer {
        void onAnswer(JSONObject answer) throws Exception;
    }

    /**
     * Runs the task on the main thread after the delay (ms).
     */
    protected static void later(long delay, Runnable task) {
        new Handler(Looper.getMainLooper()).postDelayed(task, delay);
    }

    /**
     * Asks the SDK server for the JSON object at the path and hands it to the module; an answer that
     * can't be read or used is logged.
     */
    protected static void getJson(String path, final JsonAnswer module) {
        APWSStringRequest request = new APWSStringRequest(APWSManager.HttpMethod.GET, path);
        request.setSdkRequest(true);
        request.setOnAPWSCallListener(new OnAPWSCallListener<String>() {
            @Override
            public void onResponse(APWSRequest request, String response) {
                try {
                    module.onAnswer(new JSONObject(response));
                } catch (Exception e) {
                    APLog.printError(module.getClass(), e);
                }
            }
        });
        APWSManager.doRequest(request);
    }

    /**
     * Drops what the module keeps; nothing here.
     */
    public void clearCache() {
    }

    /**
     * Stops the module; nothing here.
     */
    public void stop() {
    }
}
