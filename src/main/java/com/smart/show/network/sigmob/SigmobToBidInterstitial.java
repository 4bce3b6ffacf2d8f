/*
 * Wraps a WindMill interstitial ad object as a half-screen interstitial source behind the
 * CacheAdUtil interface. init runs the shared SDK setup, and cacheInterstitialAd stores the slot
 * settings, creates the ad object on first use and starts a load. showInterstitial shows the ad
 * only when it is loaded and ready, and otherwise requests a reload. The listener attached at
 * creation tracks the loaded flag, refreshes sortPrice at playback, and reports events to
 * AdOperateManager, AgentBridge under the "interstitial" category, and the caller's callback. The
 * reward, splash, message, banner and bidding members are empty or return false or 0.
 */
package com.smart.show.network.sigmob;

import android.text.TextUtils;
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
import com.windmill.sdk.interstitial.WMInterstitialAd;
import com.windmill.sdk.interstitial.WMInterstitialAdListener;
import com.windmill.sdk.interstitial.WMInterstitialAdRequest;
import com.windmill.sdk.models.AdInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SigmobToBidInterstitial implements CacheAdUtil {
    String adTypeCode;
    String platformCode;
    String adId;
    /**
     * Counting key, platformCode_adTypeCode_adId; for example codes "7" and "2" with adId "b9"
     * give "7_2_b9".
     */
    String mAdSid;

    WMInterstitialAd interstitialAd;
    /**
     * True from a load success until the next successful show; the listener and the show and
     * cache-check methods all share it.
     */
    boolean hasLoadAd;
    InterstitialCallback interstitialCallback;
    /**
     * Latest show position, passed along with the show and click counts.
     */
    String mPositionName;
    boolean mTryCache = false;
    /**
     * Price for this slot: the config value from the last cache call, overwritten by the played
     * ad's eCPM when one is present.
     */
    double sortPrice;

    @Override
    public void init(JSONObject config) {
        // Missing keys come back from optString as empty strings and are forwarded unchanged with
        // the current activity.
        String sgAppId = config.optString("platformAppId");
        String sgAppKey = config.optString("sgAppKey");
        SigmobInitManager.init(SdkInfo.getActivity(), sgAppId, sgAppKey);
    }

    @Override
    public void cacheInterstitialAd(JSONObject config) {
        LogInfo.info("in config" + config);
        adId = config.optString("adId");
        platformCode = config.optString("platformCode");
        adTypeCode = config.optString("adTypeCode");
        // A missing or non-numeric sortPrice becomes NaN via optDouble, and getInterstitialEcpm
        // returns it until a playback eCPM arrives.
        sortPrice = config.optDouble("sortPrice");

        mAdSid = platformCode + "_" + adTypeCode + "_" + adId;

        // Only the first call builds the ad object and listener; afterwards the object keeps the
        // first adId while the fields above are refreshed and a new load is issued.
        if (interstitialAd == null) {
            Map<String, String> options = new HashMap<>();
            // Built from the placement adId, the user id from SdkManager and an empty options map.
            WMInterstitialAdRequest wmInterstitialAdRequest = new WMInterstitialAdRequest(adId, SdkManager.getWeixinUserId(), options);
            interstitialAd = new WMInterstitialAd(SdkInfo.getActivity(), wmInterstitialAdRequest);

            interstitialAd.setInterstitialAdListener(new WMInterstitialAdListener() {
                @Override
                public void onInterstitialAdLoadSuccess(String placementId) {
                    LogInfo.info("sigmob interstitial load success");
                    hasLoadAd = true;
                    AdOperateManager.getInstance().countFill(mAdSid);
                    // A fill resets the agent's topOn interstitial retry state.
                    AgentBridge.resetTryCache("topOn", "interstitial");
                }

                @Override
                public void onInterstitialAdLoadError(WindMillError windMillError, String placementId) {
                    LogInfo.error("sigmob interstitial load fail:" + windMillError.getErrorCode() + ", " + windMillError.getMessage() + ", " + placementId);
                    // A failed load leaves hasLoadAd as it was and asks AgentBridge to cache a
                    // topOn interstitial instead.
                    AgentBridge.cacheAd("topOn", "interstitial");
                }

                @Override
                public void onInterstitialAdPlayStart(AdInfo adInfo) {
                    String sgEcpm = adInfo.geteCPM();
                    if (!TextUtils.isEmpty(sgEcpm)) {
                        // Dividing by 100 turns an eCPM of "800" into 8.0; an empty or null string
                        // keeps the configured sortPrice.
                        sortPrice = Double.parseDouble(sgEcpm) / 100;
                    }
                    // Null until showInterstitial stores a callback, or if that call passed null.
                    if (interstitialCallback != null) {
                        interstitialCallback.onAdShow(sortPrice);
                    }

                    AdOperateManager.getInstance().countShow(mPositionName, mAdSid);
                    // Reported as a half interstitial show, with the price given to onAdShow.
                    AgentBridge.showAdHalfInterstitial(sortPrice);
                }

                @Override
                public void onInterstitialAdPlayEnd(AdInfo adInfo) {
                }

                @Override
                public void onInterstitialAdPlayError(WindMillError windMillError, String placementId) {
                }

                @Override
                public void onInterstitialAdClicked(AdInfo adInfo) {
                    if (interstitialCallback != null) {
                        interstitialCallback.onAdClicked();
                    }

                    AdOperateManager.getInstance().countClick(mPositionName, mAdSid);
                    AgentBridge.clickAdInterstitial();
                }

                @Override
                public void onInterstitialAdClosed(AdInfo adInfo) {
                    // The agent hears cacheAd(false) and adClose first, then the caller's
                    // onAdClosed runs.
                    AgentBridge.cacheAd(false);
                    AgentBridge.adClose("interstitial");
                    if (interstitialCallback != null) {
                        interstitialCallback.onAdClosed();
                    }
                }
            });
        }

        if (interstitialAd != null) {
            interstitialAd.loadAd();
        }
        // Runs once per call after loadAd, whatever the load's result.
        AdOperateManager.getInstance().countRequest(mAdSid);
    }

    @Override
    public boolean hasInterstitialCache() {
        // No isReady check here, unlike showInterstitial, so true does not guarantee the ad will
        // show.
        return interstitialAd != null && hasLoadAd;
    }

    @Override
    public void showInterstitial(String position, InterstitialCallback interstitialCallback) {
        // Stored before the ready check, so a later load and play still report to this position
        // and callback.
        mPositionName = position;
        this.interstitialCallback = interstitialCallback;
        if (interstitialAd != null && hasLoadAd && interstitialAd.isReady()) {
            Map<String, String> options = new HashMap<>();
            interstitialAd.show(SdkInfo.getActivity(), options);
            // Clearing the flag sends any further show call to the reload branch until a new load
            // succeeds.
            hasLoadAd = false;
        } else {
            if (interstitialAd != null) {
                // A not-ready ad triggers a fresh load and no display in this call; with no ad
                // object yet nothing happens.
                interstitialAd.loadAd();
            }
        }
    }

    @Override
    public void showSplash(JSONObject jsonObject) {

    }

    @Override
    public void cacheRewardVideo(JSONObject jsonObject) {

    }

    @Override
    public boolean hasRewardVideoCache() {
        // Other ad kinds and bidding are not supported here; these members are empty or return
        // false or 0.
        return false;
    }

    @Override
    public void showRewardVideo(String position, RewardVideoCallback rewardVideoCallback) {

    }

    @Override
    public boolean needBidding() {
        return false;
    }


    @Override
    public void biddingSuccess(double secPrice, double secPriceHigh) {

    }

    @Override
    public void biddingFail(double winPrice, double losePrice, String winAdn) {

    }

    @Override
    public double getBidEcpm() {
        return 0;
    }

    @Override
    public double getFetchEcpm() {
        return 0;
    }

    @Override
    public void startBidding() {

    }

    @Override
    public boolean isBidding() {
        return false;
    }

    @Override
    public boolean getTryShow() {
        return false;
    }

    @Override
    public void setTryShow(boolean tryShow) {

    }

    @Override
    public boolean getTryCache() {
        // Only stored and returned; nothing else in this class reads mTryCache.
        return mTryCache;
    }

    @Override
    public void setTryCache(boolean tryCache) {
        mTryCache = tryCache;
    }

    @Override
    public double getRewardVideoEcpm() {
        return 0;
    }

    @Override
    public double getInterstitialEcpm() {
        // The config price, or the played ad's eCPM divided by 100 once playback has started.
        return sortPrice;
    }

    @Override
    public void cacheMessageAd(JSONObject jsonObject) {

    }

    @Override
    public void showMessageAd(JSONObject jsonObject, FrameLayout frameLayout, MessageCallback messageCallback) {

    }

    @Override
    public boolean hasMessageCache() {
        return false;
    }

    @Override
    public void destroyMessageAd() {

    }

    @Override
    public void cacheBanner(JSONObject jsonObject) {

    }

    @Override
    public void showBanner(JSONObject jsonObject, ViewGroup viewGroup, FrameLayout frameLayout) {

    }

    @Override
    public boolean hasBannerCache() {
        return false;
    }

    @Override
    public void destroyBanner() {

    }

}
