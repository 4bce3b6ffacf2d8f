package com.windmill.sdk.reward;

import android.app.Activity;

import com.windmill.sdk.WMFullScreenAd;
import com.windmill.sdk.WindMillError;
import com.windmill.sdk.models.AdInfo;

/**
 * Stand-in for the WindMill ad SDK (an ad service, not rebuilt here): a rewarded video. A show
 * plays start, then the reward, the end and the close.
 */
public class WMRewardAd extends WMFullScreenAd {

    private WMRewardAdListener listener;

    public WMRewardAd(Activity activity, WMRewardAdRequest request) {
        super(request);
    }

    public void setRewardedAdListener(WMRewardAdListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onLoadSuccess(String placementId) {
        listener.onVideoAdLoadSuccess(placementId);
    }

    @Override
    protected void onLoadError(WindMillError error, String placementId) {
        listener.onVideoAdLoadError(error, placementId);
    }

    @Override
    protected void onPlayStart(AdInfo adInfo) {
        listener.onVideoAdPlayStart(adInfo);
    }

    @Override
    protected void onPlayFinish(AdInfo adInfo) {
        listener.onVideoRewarded(adInfo, new WMRewardInfo());
        listener.onVideoAdPlayEnd(adInfo);
        listener.onVideoAdClosed(adInfo);
    }

    @Override
    protected void onClick(AdInfo adInfo) {
        listener.onVideoAdClicked(adInfo);
    }
}
