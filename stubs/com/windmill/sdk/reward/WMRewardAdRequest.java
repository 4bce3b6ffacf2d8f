package com.windmill.sdk.reward;

import com.windmill.sdk.models.BaseRequest;

import java.util.Map;

/**
 * Stand-in for the WindMill ad SDK (an ad service, not rebuilt here): a reward ad request.
 */
public class WMRewardAdRequest extends BaseRequest {

    public WMRewardAdRequest(String placementId, String userId, Map<String, Object> options) {
        super(placementId, userId, options);
    }
}
