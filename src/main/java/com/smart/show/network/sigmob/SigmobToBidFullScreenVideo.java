/*
 * Wraps a WindMill interstitial ad object as a full-screen video source behind the CacheAdUtil
 * interface. init starts the shared SDK setup, and cacheInterstitialAd reads the slot settings,
 * builds the ad object once and requests a load. showInterstitial plays the ad when it is loaded
 * and ready, and otherwise asks for another load. The listener attached at creation sets
 * hasLoadAd, updates sortPrice from the played ad, and forwards fill, show, click and close events
 * to AdOperateManager, AgentBridge and the caller's callback. Only the interstitial members do
 * work; the other ad kinds report no cache and zero prices.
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

public class SigmobToBidFullScreenVideo implements CacheAdUtil {
    String adTypeCode;
    String platformCode;
    String adId;
    /**
     * Key used for the fill, request, show and click counts, built as
     * platformCode_adTypeCode_adId, so codes "7" and "3" with adId "a1" give "7_3_a1".
     */
    String mAdSid;

    WMInterstitialAd interstitialAd;
    /**
     * Set by the load-success callback and cleared by a successful show; read by
     * hasInterstitialCache and showInterstitial.
     */
    boolean hasLoadAd;
    InterstitialCallback interstitialCallback;
    /**
     * Position from the latest showInterstitial call, attached to the show and click counts.
     */
    String mPositionName;
    boolean mTryCache = false;
    /**
     * Slot price, read from config on each cache call and replaced by the played ad's eCPM when
     * the SDK supplies one.
     */
    double sortPrice;

    @Override
    public void init(JSONObject config) {
        // optString gives an empty string for a missing key, and that value is passed on unchanged
        // with the current activity.
        String sgAppId = config.optString("platformAppId");
        String sgAppKey = config.optString("sgAppKey");
        SigmobInitManager.init(SdkInfo.getActivity(), sgAppId, sgAppKey);
    }

    @Override
    public void cacheInterstitialAd(JSONObject config) {
        LogInfo.info("sigmob full config" + config);
        adId = config.optString("adId");
        platformCode = config.optString("platformCode");
        adTypeCode = config.optString("adTypeCode");
        // optDouble yields NaN when sortPrice is absent or not numeric, and getInterstitialEcpm
        // returns that NaN until a playback start supplies an eCPM.
        sortPrice = config.optDouble("sortPrice");

        mAdSid = platformCode + "_" + adTypeCode + "_" + adId;

        // The ad object and listener are made only on the first call; later calls keep the object
        // built with the first adId and only refresh the fields above before loading again.
        if (interstitialAd == null) {
            Map<String, String> options = new HashMap<>();
            // The request carries the placement adId, the user id from SdkManager and an empty
            // options map.
            WMInterstitialAdRequest wmInterstitialAdRequest = new WMInterstitialAdRequest(adId, SdkManager.getWeixinUserId(), options);
            interstitialAd = new WMInterstitialAd(SdkInfo.getActivity(), wmInterstitialAdRequest);

            interstitialAd.setInterstitialAdListener(new WMInterstitialAdListener() {
                @Override
                public void onInterstitialAdLoadSuccess(String placementId) {
                    LogInfo.info("sigmob full video load success");
                    hasLoadAd = true;
                    AdOperateManager.getInstance().countFill(mAdSid);
                    // After a fill, the agent's topOn full-screen video retry state is reset.
                    AgentBridge.resetTryCache("topOn", "fullScreenVideo");
                }

                @Override
                public void onInterstitialAdLoadError(WindMillError windMillError, String placementId) {
                    LogInfo.error("sigmob full video load fail:" + windMillError.getErrorCode() + ", " + windMillError.getMessage() + ", " + placementId);
                    // On failure hasLoadAd is left unchanged and a topOn full-screen video cache
                    // request is handed to AgentBridge instead.
                    AgentBridge.cacheAd("topOn", "fullScreenVideo");
                }

                @Override
                public void onInterstitialAdPlayStart(AdInfo adInfo) {
                    String sgEcpm = adInfo.geteCPM();
                    if (!TextUtils.isEmpty(sgEcpm)) {
                        // The eCPM string is divided by 100 before use, so "1500" becomes 15.0; an
                        // empty or null string keeps the configured price.
                        sortPrice = Double.parseDouble(sgEcpm) / 100;
                    }
                    // The callback is null until showInterstitial stores one, or if that call
                    // passed null.
                    if (interstitialCallback != null) {
                        interstitialCallback.onAdShow(sortPrice);
                    }

                    AdOperateManager.getInstance().countShow(mPositionName, mAdSid);
                    // AgentBridge receives the same price that was passed to the caller's
                    // onAdShow.
                    AgentBridge.showAdInterstitial(sortPrice);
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
                    // The agent is notified with cacheAd(false) and adClose before the caller's
                    // onAdClosed runs.
                    AgentBridge.cacheAd(false);
                    AgentBridge.adClose("fullScreenVideo");
                    if (interstitialCallback != null) {
                        interstitialCallback.onAdClosed();
                    }
                }
            });
        }

        if (interstitialAd != null) {
            interstitialAd.loadAd();
        }
        // Counted once per call, after loadAd is issued and regardless of the load's outcome.
        AdOperateManager.getInstance().countRequest(mAdSid);
    }

    @Override
    public boolean hasInterstitialCache() {
        // Unlike showInterstitial, this skips the isReady check, so it can report true for an ad
        // the SDK will not show yet.
        return interstitialAd != null && hasLoadAd;
    }

    @Override
    public void showInterstitial(String position, InterstitialCallback interstitialCallback) {
        // Position and callback are stored before the ready check, so they also apply to events
        // from an ad loaded later.
        mPositionName = position;
        this.interstitialCallback = interstitialCallback;
        if (interstitialAd != null && hasLoadAd && interstitialAd.isReady()) {
            Map<String, String> options = new HashMap<>();
            interstitialAd.show(SdkInfo.getActivity(), options);
            // With the flag cleared, a second call before the next load success goes to the reload
            // branch.
            hasLoadAd = false;
        } else {
            if (interstitialAd != null) {
                // When the ad is not loaded or not ready, a new load is requested and nothing is
                // shown this time; before any cacheInterstitialAd call the object is null and
                // nothing happens.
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
        // Reward video, splash, message and banner members are empty or report no cache.
        return false;
    }

    @Override
    public void showRewardVideo(String position, RewardVideoCallback rewardVideoCallback) {

    }

    @Override
    public boolean needBidding() {
        // Takes no part in bidding: needBidding and isBidding return false and both bid eCPM
        // getters return 0.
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
        // mTryCache is only stored and returned; no other code in this class reads it.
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
        // Returns the configured sortPrice, or the playback eCPM divided by 100 once an ad has
        // started.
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
