/*
 * Contract for the adapter of one ad source. AgentBridge calls the cache methods and reads the try
 * flags as its waterfall cursor. SdkManager compares the has and eCPM methods to pick what to
 * show. Bidders join fetchBidResponse's auction instead of the waterfall.
 */
package com.obnorex.merge.agent;

import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.obnorex.merge.InterstitialCallback;
import com.obnorex.merge.MessageCallback;
import com.obnorex.merge.RewardVideoCallback;

import org.json.JSONObject;

/**
 * 广告平台适配器：每个广告源一个实例，由 SdkManager2 按 adapterClass 创建
 */
public interface CacheAdUtil {

    void init(JSONObject config);

    /**
     * tryCache marks a source already loaded in this waterfall round; tryShow does the same for
     * banners.
     */
    boolean getTryCache();

    void setTryCache(boolean tryCache);

    boolean getTryShow();

    void setTryShow(boolean tryShow);

    void cacheRewardVideo(JSONObject config);

    double getRewardVideoEcpm();

    boolean hasRewardVideoCache();

    void showRewardVideo(String positionName, RewardVideoCallback callback);

    void cacheInterstitialAd(JSONObject config);

    double getInterstitialEcpm();

    boolean hasInterstitialCache();

    void showInterstitial(String positionName, InterstitialCallback callback);

    void cacheMessageAd(JSONObject config);

    boolean hasMessageCache();

    void showMessageAd(JSONObject config, FrameLayout adContainer, MessageCallback callback);

    void destroyMessageAd();

    void cacheBanner(JSONObject config);

    boolean hasBannerCache();

    void showBanner(JSONObject config, ViewGroup adContainer, FrameLayout adLayout);

    void destroyBanner();

    void showSplash(JSONObject config);

    boolean isBidding();

    boolean needBidding();

    void startBidding();

    /**
     * Read as cents and compared with sortPrice × 100; a value ≤ 0 skips the auction.
     */
    double getFetchEcpm();

    double getBidEcpm();

    /**
     * Called with the floor, or with the bid itself when there is no floor, and then the winning
     * bid.
     */
    void biddingSuccess(double secPrice, double secPriceHigh);

    /**
     * Called with the floor, this adapter's bid and the winning source's platformCode.
     */
    void biddingFail(double winPrice, double losePrice, String winAdn);
}
