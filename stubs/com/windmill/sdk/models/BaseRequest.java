package com.windmill.sdk.models;

import java.util.Map;

/**
 * Stand-in for the WindMill ad SDK (an ad service, not rebuilt here): what an ad request is built
 * with.
 */
public class BaseRequest {

    public final String placementId;
    public final String userId;
    public final Map<String, ?> options;

    protected BaseRequest(String placementId, String userId, Map<String, ?> options) {
        this.placementId = placementId;
        this.userId = userId;
        this.options = options;
    }
}
