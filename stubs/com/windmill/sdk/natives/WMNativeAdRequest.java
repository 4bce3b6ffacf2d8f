package com.windmill.sdk.natives;

import com.windmill.sdk.models.BaseRequest;

import java.util.Map;

/**
 * Stand-in for the WindMill ad SDK (an ad service, not rebuilt here): a native ad request. The
 * stand-in gives one ad a load, whatever the count asked for.
 */
public class WMNativeAdRequest extends BaseRequest {

    public WMNativeAdRequest(String placementId, String userId, int adCount, Map<String, Object> options) {
        super(placementId, userId, options);
    }
}
