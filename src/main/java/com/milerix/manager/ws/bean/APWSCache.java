package com.milerix.manager.ws.bean;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The server's "nothing changed" answer to a request that sent the MD5 of its cached answer
 * (header X-AP-CurrentCache): {"md5": "<that MD5>"}. Only a JSON object with exactly this key maps
 * onto it, so ordinary answers are never taken for it.
 */
public class APWSCache {

    private final String md5;

    @JsonCreator
    public APWSCache(@JsonProperty(value = "md5", required = true) String md5) {
        this.md5 = md5;
    }
}
