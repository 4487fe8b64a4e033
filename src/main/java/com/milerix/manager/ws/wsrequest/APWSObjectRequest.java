package com.milerix.manager.ws.wsrequest;

import com.milerix.manager.ws.APWSManager;

/**
 * A call whose answer is parsed into the given class (org.json for JSONObject/JSONArray, else
 * Jackson).
 */
public class APWSObjectRequest<T> extends APWSRequest<T> {

    public APWSObjectRequest(APWSManager.HttpMethod method, String action, Class responseObjectClass) {
        super(method, action, responseObjectClass);
    }
}
