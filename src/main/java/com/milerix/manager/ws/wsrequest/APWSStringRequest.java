package com.milerix.manager.ws.wsrequest;

import com.milerix.manager.ws.APWSManager;

/**
 * A call whose answer is handed over as its text.
 */
public class APWSStringRequest extends APWSRequest<String> {

    public APWSStringRequest(APWSManager.HttpMethod method, String action) {
        super(method, action, String.class);
    }
}
