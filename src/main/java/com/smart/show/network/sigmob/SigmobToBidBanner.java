/*
 * Loads and displays WindMill banner ads through the CacheAdUtil interface; every other ad type is
 * a no-op. showBanner with a config stores the slot fields and both layouts, replaces any previous
 * WMBannerView, and starts a load. On load success the fill is counted and the private showBanner
 * attaches the view, bottom-centered, to mBannerContainer. On load error the position and outer
 * layout are handed back to AgentBridge.showBanner. Shows and clicks are counted through
 * AdOperateManager, keyed by position and mAdSid, and destroyBanner empties the container and
 * destroys the view.
 */
package com.smart.show.network.sigmob;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.obnorex.merge.InterstitialCallback;
import com.obnorex.merge.MessageCallback;
import com.obnorex.merge.RewardVideoCallback;
import com.obnorex.merge.SdkManager;
import com.obnorex.merge.agent.AgentBridge;
import com.obnorex.merge.agent.CacheAdUtil;
import com.obnorex.merge.manager.AdOperateManager;
import com.obnorex.merge.util.LogInfo;
import com.obnorex.merge.util.SdkInfo;
import com.smart.show.network.sigmob.config.SigmobInitManager;
import com.windmill.sdk.WindMillError;
import com.windmill.sdk.banner.WMBannerAdListener;
import com.windmill.sdk.banner.WMBannerAdRequest;
import com.windmill.sdk.banner.WMBannerView;
import com.windmill.sdk.models.AdInfo;

import java.util.HashMap;

import org.json.JSONObject;

public class SigmobToBidBanner implements CacheAdUtil {

    /**
     * The outer layout, which is only handed back to AgentBridge when a load fails; the banner
     * itself goes into mBannerContainer.
     */
    ViewGroup mFrameLayout;
    FrameLayout mBannerContainer;
    String mPositionName;
    String adId;
    String platformCode;
    String adTypeCode;
    /**
     * Built as platformCode_adTypeCode_adId, for example "sg_banner_7"; it keys the request, fill,
     * show and click counters.
     */
    String mAdSid;
    double sortPrice;
    private WMBannerView bannerView;
    /**
     * Only stored and returned through setTryShow and getTryShow.
     */
    private boolean mTryShow;
    private boolean mHasShowDownloadActive = false;

    @Override
    public void init(JSONObject config) {
        String sgAppId = config.optString("platformAppId");
        String sgAppKey = config.optString("sgAppKey");
        SigmobInitManager.init(SdkInfo.getActivity(), sgAppId, sgAppKey);
    }

    /**
     * The reward, interstitial, splash, message and bidding methods are empty or return 0 or
     * false; banners are loaded at show time, so cacheBanner does nothing.
     */
    @Override
    public void cacheRewardVideo(JSONObject config) {

    }

    @Override
    public void showRewardVideo(String placementCode, RewardVideoCallback rewardVideoCallback) {

    }

    @Override
    public double getRewardVideoEcpm() {
        return 0;
    }

    @Override
    public double getInterstitialEcpm() {
        return 0;
    }

    @Override
    public double getFetchEcpm() {
        return 0;
    }

    @Override
    public double getBidEcpm() {
        return 0;
    }

    @Override
    public boolean hasRewardVideoCache() {
        return false;
    }

    @Override
    public void cacheInterstitialAd(JSONObject config) {

    }

    @Override
    public void showInterstitial(String positionName, InterstitialCallback callback) {

    }

    @Override
    public boolean hasInterstitialCache() {
        return false;
    }

    @Override
    public void cacheBanner(JSONObject config) {

    }

    /**
     * Loads a new WMBannerView on every call, and destroys the one it replaces. The view is
     * attached to mBannerContainer only after onAdLoadSuccess, never directly here.
     */
    @Override
    public void showBanner(JSONObject config, ViewGroup mFrameLayout, FrameLayout mBannerContainer) {
        LogInfo.info("ba config" + config);
        mPositionName = config.optString("positionName");
        adId = config.optString("adId");
        platformCode = config.optString("platformCode");
        adTypeCode = config.optString("adTypeCode");
        sortPrice = config.optDouble("sortPrice");
        mAdSid = platformCode + "_" + adTypeCode + "_" + adId;
        this.mFrameLayout = mFrameLayout;
        this.mBannerContainer = mBannerContainer;

        // The old view is destroyed before the new one is created, so only one banner view is ever
        // loading or shown.
        if (bannerView != null) {
            bannerView.destroy();
        }
        bannerView = new WMBannerView(SdkInfo.getActivity());
        bannerView.setAutoAnimation(true);
        bannerView.setAdListener(new WMBannerAdListener() {

            @Override
            public void onAdClosed(AdInfo adInfo) {

            }

            @Override
            public void onAdShown(AdInfo adInfo) {
                AdOperateManager.getInstance().countShow(mPositionName, mAdSid);
            }

            @Override
            public void onAdClicked(AdInfo adInfo) {
                AdOperateManager.getInstance().countClick(mPositionName, mAdSid);
            }

            @Override
            public void onAdLoadSuccess(String placementId) {
                LogInfo.info("sigmob banner load success");
                AdOperateManager.getInstance().countFill(mAdSid);
                AgentBridge.resetTryShow("topOn", "banner");
                // This calls the private no-argument showBanner, which attaches the view, not the
                // public method that loads it.
                showBanner();
            }

            @Override
            public void onAdLoadError(WindMillError windMillError, String placementId) {
                LogInfo.error("sigmob banner error:" + windMillError.getErrorCode() + ", " + windMillError.getMessage());
                // The qualified name reads the field, which a later showBanner call may have
                // replaced, rather than the parameter that was passed for this load.
                AgentBridge.showBanner(mPositionName, SigmobToBidBanner.this.mFrameLayout);
            }

            @Override
            public void onAdAutoRefreshed(AdInfo adInfo) {

            }

            @Override
            public void onAdAutoRefreshFail(WindMillError windMillError, String placementId) {

            }
        });
        WMBannerAdRequest adRequest = new WMBannerAdRequest(adId, SdkManager.getWeixinUserId(), new HashMap<String, String>());
        if (bannerView != null) {
            bannerView.loadAd(adRequest);
        }
        // One request is counted per call, whether or not the load later succeeds.
        AdOperateManager.getInstance().countRequest(mAdSid);
    }

    private void showBanner() {
        // Nothing is attached unless the view reports ready and a container has been set; the
        // container is cleared first, so it holds at most the banner.
        if (bannerView != null && bannerView.isReady() && mBannerContainer != null) {
            mBannerContainer.removeAllViews();
            FrameLayout.LayoutParams adParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            adParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
            mBannerContainer.addView(bannerView, adParams);
        }
    }

    /**
     * Detaches views from the container and destroys bannerView.
     */
    @Override
    public void destroyBanner() {
        if (mBannerContainer != null) {
            mBannerContainer.removeAllViews();
        }
        if (bannerView != null) {
            bannerView.destroy();
        }
    }

    @Override
    public boolean hasBannerCache() {
        // Always returns true: loading happens inside showBanner, so there is no separate cache to
        // check.
        return true;
    }

    @Override
    public void showSplash(JSONObject config) {

    }

    @Override
    public void cacheMessageAd(JSONObject config) {

    }

    @Override
    public boolean hasMessageCache() {
        return false;
    }

    @Override
    public void showMessageAd(JSONObject config, FrameLayout messageContainer, MessageCallback messageCallback) {

    }

    @Override
    public void destroyMessageAd() {

    }

    @Override
    public boolean needBidding() {
        return false;
    }

    @Override
    public void startBidding() {

    }

    @Override
    public boolean isBidding() {
        return false;
    }

    @Override
    public void biddingSuccess(double secPrice, double secPriceHigh) {

    }

    @Override
    public void biddingFail(double winPrice, double losePrice, String winAdn) {

    }

    @Override
    public boolean getTryShow() {
        return mTryShow;
    }

    @Override
    public void setTryShow(boolean mTryShow) {
        this.mTryShow = mTryShow;
    }

    @Override
    public boolean getTryCache() {
        return false;
    }

    @Override
    public void setTryCache(boolean tryCache) {

    }
}
