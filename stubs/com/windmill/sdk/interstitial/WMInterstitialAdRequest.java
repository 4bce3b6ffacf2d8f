package com.windmill.sdk.interstitial;

import com.windmill.sdk.models.BaseRequest;

import java.util.Map;

/**
 * Stand-in for the WindMill ad SDK (an ad service, not rebuilt here): a interstitial ad request.
 */
public class WMInterstitialAdRequest extends BaseRequest {

    public WMInterstitialAdRequest(String placementId, String userId, Map<String, String> options) {
        super(placementId, userId, options);
    }
}
