package com.milerix.manager.feedback.home;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Figures on the web-service calls of this run: number of calls by HTTP code and response times.
 */
public class APAPIData {

    private static APAPIData instance;

    private final Map<Integer, Integer> callsByHttpCode = new LinkedHashMap<Integer, Integer>();
    private long totalTimeResponseWS;
    private int countTimeResponseWS;

    public static synchronized APAPIData getInstance() {
        if (instance == null) {
            instance = new APAPIData();
        }
        return instance;
    }

    /**
     * Adds the duration (ms) of one call.
     */
    public synchronized void setTimeResponseWS(long time) {
        totalTimeResponseWS += time;
        countTimeResponseWS++;
    }

    /**
     * Counts one finished call under its HTTP code.
     */
    public synchronized void countCallWS(int httpCode) {
        Integer count = callsByHttpCode.get(httpCode);
        callsByHttpCode.put(httpCode, count == null ? 1 : count + 1);
    }
}
