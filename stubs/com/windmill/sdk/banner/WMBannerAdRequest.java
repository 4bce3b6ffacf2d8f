package com.windmill.sdk.banner;

import com.windmill.sdk.models.BaseRequest;

import java.util.Map;

/**
 * Stand-in for the WindMill ad SDK (an ad service, not rebuilt here): a banner ad request.
 */
public class WMBannerAdRequest extends BaseRequest {

    public WMBannerAdRequest(String placementId, String userId, Map<String, String> options) {
        super(placementId, userId, options);
    }
}
