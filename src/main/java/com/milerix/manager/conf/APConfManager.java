/*
 * Fetches the online configuration from the SDK server, parses it with Jackson and saves it in the
 * SDK preferences, then tells the caller how it went. A reply that parses and saves leads to
 * onConfigurationLoaded. A parse or save failure, an HTTP error or no connection leads to
 * onConfigurationFailed, and the configuration saved by an earlier start stays as it was.
 */
package com.milerix.manager.conf;

import com.milerix.manager.conf.bean.APOnlineConfiguration;
import com.milerix.manager.log.APLog;
import com.milerix.manager.ws.APWSManager;
import com.milerix.manager.ws.OnAPWSCallListener;
import com.milerix.manager.ws.wsrequest.APWSRequest;
import com.milerix.manager.ws.wsrequest.APWSStringRequest;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * The online configuration: fetched from the SDK server at each start, saved (APOnlineConfiguration.load()
 * then reads it) and reported to the caller.
 */
public class APConfManager {

    private static final String TAG = "CONFIGURATION";
    public static final String CONFIGURATION_ACTION = "/v4/sdk/configuration/";

    public interface OnConfigurationLoaded {
        void onConfigurationLoaded();

        void onConfigurationFailed();
    }

    public static void start(final OnConfigurationLoaded listener) {
        APWSStringRequest request = new APWSStringRequest(APWSManager.HttpMethod.GET, CONFIGURATION_ACTION);
        request.setSdkRequest(true);
        request.setOnAPWSCallListener(new OnAPWSCallListener<String>() {
            @Override
            public void onResponse(APWSRequest request, String response) {
                try {
                    // Fields the server sends that the bean does not know are skipped instead of
                    // failing the parse. Fields it leaves out keep the bean's defaults, so a
                    // missing module counts as off.
                    APOnlineConfiguration configuration = new ObjectMapper()
                            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
                            .readValue(response, APOnlineConfiguration.class);
                    // save() wraps a serialisation failure in IllegalStateException, which the
                    // catch below turns into a failure report.
                    configuration.save();
                } catch (Exception e) {
                    APLog.printError(TAG, e);
                    listener.onConfigurationFailed();
                    // The return keeps onConfigurationLoaded from following onConfigurationFailed.
                    return;
                }
                // Outside the try, so an exception thrown by the caller's own callback is not
                // reported as a configuration failure.
                listener.onConfigurationLoaded();
            }

            @Override
            public void onError(APWSRequest request, int httpCode, String responseContent) {
                listener.onConfigurationFailed();
            }

            @Override
            public void onNoConnection(APWSRequest request, String cacheContent, long cacheTimestamp) {
                // The cached content is not used; only the configuration saved by an earlier start
                // remains.
                listener.onConfigurationFailed();
            }
        });
        APWSManager.doRequest(request);
    }
}
