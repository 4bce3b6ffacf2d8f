package com.windmill.sdk.interstitial;

import android.app.Activity;

import com.windmill.sdk.WMFullScreenAd;
import com.windmill.sdk.WindMillError;
import com.windmill.sdk.models.AdInfo;

/**
 * Stand-in for the WindMill ad SDK (an ad service, not rebuilt here): an interstitial. A show plays
 * start, then the end and the close.
 */
public class WMInterstitialAd extends WMFullScreenAd {

    private WMInterstitialAdListener listener;

    public WMInterstitialAd(Activity activity, WMInterstitialAdRequest request) {
        super(request);
    }

    public void setInterstitialAdListener(WMInterstitialAdListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onLoadSuccess(String placementId) {
        listener.onInterstitialAdLoadSuccess(placementId);
    }

    @Override
    protected void onLoadError(WindMillError error, String placementId) {
        listener.onInterstitialAdLoadError(error, placementId);
    }

    @Override
    protected void onPlayStart(AdInfo adInfo) {
        listener.onInterstitialAdPlayStart(adInfo);
    }

    @Override
    protected void onPlayFinish(AdInfo adInfo) {
        listener.onInterstitialAdPlayEnd(adInfo);
        listener.onInterstitialAdClosed(adInfo);
    }

    @Override
    protected void onClick(AdInfo adInfo) {
        listener.onInterstitialAdClicked(adInfo);
    }
}
