/*
 * Serves native (feed) message ads from the WindMill SDK through the CacheAdUtil interface; every
 * other ad type is a no-op that reports 0 or false. cacheMessageAd reads the slot from the config
 * and starts a load, and the load listener keeps the returned item list that hasMessageCache and
 * showMessageAd read. showMessageAd shows the first item, either as an express view placed at the
 * top or bottom or through a custom renderer in a new container, after bindListener has attached
 * listeners that report shows, clicks and dislike closes to AdOperateManager, AgentBridge and the
 * caller's MessageCallback. destroyMessageAd frees the items and every loader. The expected order
 * is init, cacheMessageAd, a successful load, showMessageAd, then destroyMessageAd.
 */
package com.smart.show.network.sigmob;

import android.view.Gravity;
import android.view.View;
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
import com.windmill.sdk.models.AdInfo;
import com.windmill.sdk.natives.WMNativeAd;
import com.windmill.sdk.natives.WMNativeAdContainer;
import com.windmill.sdk.natives.WMNativeAdData;
import com.windmill.sdk.natives.WMNativeAdRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SibmobToBidNativeExpress implements CacheAdUtil {

    private boolean mHasShowDownloadActive = false;
    /**
     * The container from the latest showMessageAd; onADRenderSuccess also writes into it,
     * replacing its contents with the rendered view.
     */
    FrameLayout mMessageContainer;
    private WMNativeAd nativeAd;
    // The loaders that later cacheMessageAd calls replaced, kept for destroyMessageAd.
    private final List<WMNativeAd> earlierNativeAds = new ArrayList<>();
    /**
     * Items from the most recent load that returned a non-empty list; an empty or failed load
     * leaves the earlier list in place, so that list stays showable.
     */
    private List<WMNativeAdData> nativeAdDataList;
    /**
     * Set on each showMessageAd; the listener callbacks read this field when an event fires, so
     * they always report to the most recent caller.
     */
    MessageCallback messageCallback;
    String mPositionName;
    String adId;
    String platformCode;
    String adTypeCode;
    String mAdSid;
    double sortPrice;
    long startTime;
    /**
     * 0 puts an express view at the top of the container; any other value puts it at the bottom.
     */
    int topOrBottom;
    /**
     * Only stored and returned through setTryCache and getTryCache; nothing in this class changes
     * it.
     */
    boolean mTryCache = false;

    @Override
    public void init(JSONObject config) {
        // optString returns an empty string for a missing key; both values go to SigmobInitManager
        // together with the current activity.
        String sgAppId = config.optString("platformAppId");
        String sgAppKey = config.optString("sgAppKey");
        SigmobInitManager.init(SdkInfo.getActivity(), sgAppId, sgAppKey);
    }

    /**
     * The reward, interstitial, banner and splash methods are empty or return 0 or false, so the
     * caller never gets a cache or an eCPM from this adapter for those types.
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

    @Override
    public void showBanner(JSONObject config, ViewGroup mFrameLayout, FrameLayout mBannerContainer) {

    }

    @Override
    public void destroyBanner() {

    }

    @Override
    public boolean hasBannerCache() {
        return false;
    }

    @Override
    public void showSplash(JSONObject config) {

    }

    /**
     * Each call builds a new WMNativeAd and replaces nativeAd. The previous instance is destroyed
     * in destroyMessageAd.
     */
    @Override
    public void cacheMessageAd(JSONObject config) {
        LogInfo.info("na config" + config);
        // mAdSid joins three config values, for example "sg", "native" and "123" give
        // "sg_native_123"; it keys the request, fill, show and click counters.
        adId = config.optString("adId");
        platformCode = config.optString("platformCode");
        adTypeCode = config.optString("adTypeCode");
        // JSONObject.optDouble gives NaN when the key is missing; the value is passed to
        // AgentBridge.showAdMessage on exposure.
        sortPrice = config.optDouble("sortPrice");
        mAdSid = platformCode + "_" + adTypeCode + "_" + adId;
        WMNativeAdRequest wmAdRequest = new WMNativeAdRequest(adId, SdkManager.getWeixinUserId(), 1, null);
        // The loader being replaced goes into earlierNativeAds, so destroyMessageAd can still
        // destroy it and its items.
        if (nativeAd != null) {
            earlierNativeAds.add(nativeAd);
        }
        nativeAd = new WMNativeAd(SdkInfo.getActivity(), wmAdRequest);
        nativeAd.loadAd(new WMNativeAd.NativeAdLoadListener() {

            @Override
            public void onError(WindMillError error, String placementId) {
                // A failed load leaves nativeAdDataList untouched and hands control back to
                // AgentBridge.cacheAd.
                LogInfo.info("onError:" + error.toString() + ":" + placementId);
                AgentBridge.cacheAd("", "native");
            }

            @Override
            public void onFeedAdLoad(String placementId) {
                // This reads the nativeAd field when the callback runs, not the loader the
                // listener was attached to; if another cacheMessageAd has run in the meantime, the
                // list comes from the newer loader.
                List<WMNativeAdData> nativeADDataList = nativeAd.getNativeADDataList();
                if (nativeADDataList != null && nativeADDataList.size() > 0) {
                    nativeAdDataList = nativeADDataList;
                }
                // AgentBridge is notified and a fill is counted on every load callback, even when
                // the returned list was null or empty.
                AgentBridge.resetTryCache("CSJNative", "native");
                AdOperateManager.getInstance().countFill(mAdSid);
            }
        });
        // One request is counted per call, whatever the outcome of the load.
        AdOperateManager.getInstance().countRequest(mAdSid);
    }

    /**
     * True only after at least one load returned a non-empty list, until destroyMessageAd.
     */
    @Override
    public boolean hasMessageCache() {
        if (nativeAdDataList != null && nativeAdDataList.size() > 0) {
            return true;
        }
        return false;
    }

    @Override
    public void showMessageAd(JSONObject config, FrameLayout mMessageContainer, MessageCallback messageCallback) {
        // These fields are overwritten on every show, and the listeners read them at event time.
        this.messageCallback = messageCallback;
        mPositionName = config.optString("positionName");
        topOrBottom = config.optInt("topOrBottom");
        this.mMessageContainer = mMessageContainer;
        // The container is cleared before the cache check, so when there are no items it ends up
        // empty and the callback gets nothing.
        this.mMessageContainer.removeAllViews();
        // The kept list, which hasMessageCache reads: a load that is still running has none yet.
        if (nativeAdDataList != null && nativeAdDataList.size() > 0) {
            // Only the first item is shown; any other items stay in the list until
            // destroyMessageAd.
            WMNativeAdData wmNativeAdData = nativeAdDataList.get(0);
            // The listeners are bound before render or connectAdToView, so the interaction
            // listener is in place while the view is built.
            bindListener(wmNativeAdData);
            if (wmNativeAdData.isExpressAd()) {
                // render() produces the express view; a later onADRenderSuccess may replace the
                // view added below with the one the SDK passes in.
                wmNativeAdData.render();
                View expressAdView = wmNativeAdData.getExpressAdView();
                FrameLayout.LayoutParams adParams = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                if (topOrBottom == 0) {
                    adParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
                } else {
                    adParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
                }
                this.mMessageContainer.addView(expressAdView, adParams);
            } else {
                // Non-express items are laid out by NativeAdDemoRender inside a fresh
                // WMNativeAdContainer and added with default layout params, so topOrBottom has no
                // effect in this branch.
                WMNativeAdContainer nativeAdContainer = new WMNativeAdContainer(SdkInfo.getActivity());
                NativeAdDemoRender render = new NativeAdDemoRender();
                wmNativeAdData.connectAdToView(SdkInfo.getActivity(), nativeAdContainer, render);
                if (mMessageContainer != null) {
                    mMessageContainer.addView(nativeAdContainer);
                }
            }
        }
    }

    /**
     * Destroys every loaded item first, then the earlier loaders with their items, then the latest
     * loader. Null entries are skipped.
     */
    @Override
    public void destroyMessageAd() {
        if (nativeAdDataList != null && nativeAdDataList.size() > 0) {
            for (WMNativeAdData wmNativeAdData : nativeAdDataList) {
                if (wmNativeAdData != null) {
                    wmNativeAdData.destroy();
                }
            }
        }
        for (WMNativeAd earlierNativeAd : earlierNativeAds) {
            List<WMNativeAdData> earlierList = earlierNativeAd.getNativeADDataList();
            // The identity check skips a list the first loop already destroyed. For example, if
            // load A fills and load B then fails, nativeAdDataList is still A's list while A sits
            // in earlierNativeAds.
            if (earlierList != null && earlierList != nativeAdDataList) {
                for (WMNativeAdData wmNativeAdData : earlierList) {
                    wmNativeAdData.destroy();
                }
            }
            earlierNativeAd.destroy();
        }
        // Clearing the list makes the loader history start over with the next cacheMessageAd.
        earlierNativeAds.clear();
        nativeAdDataList = null;
        // The field is not cleared, so the next cacheMessageAd moves this loader into
        // earlierNativeAds.
        if (nativeAd != null) {
            nativeAd.destroy();
        }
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
        return false;
    }

    @Override
    public void setTryShow(boolean tryShow) {

    }

    @Override
    public boolean getTryCache() {
        return mTryCache;
    }

    @Override
    public void setTryCache(boolean tryCache) {
        this.mTryCache = tryCache;
    }

    /**
     * Attaches the SDK listeners to one item. Every handler reads the messageCallback,
     * mPositionName and mAdSid fields when its event fires, not the values current at bind time.
     */
    private void bindListener(final WMNativeAdData data) {
        data.setInteractionListener(new WMNativeAdData.NativeAdInteractionListener() {
            @Override
            public void onADExposed(AdInfo adInfo) {
                LogInfo.info("----------onADExposed----------");
                if (messageCallback != null) {
                    messageCallback.onAdShow();
                }
                // On exposure the show is counted by position and mAdSid, then AgentBridge is
                // called through cacheAd and showAdMessage, the latter with sortPrice.
                AdOperateManager.getInstance().countShow(mPositionName, mAdSid);
                AgentBridge.cacheAd( "CSJNative", "native");
                AgentBridge.showAdMessage(sortPrice);
            }

            @Override
            public void onADClicked(AdInfo adInfo) {
                LogInfo.info("----------onADClicked----------");
                if (messageCallback != null) {
                    messageCallback.onAdClicked();
                }
                AdOperateManager.getInstance().countClick(mPositionName, mAdSid);
            }

            @Override
            public void onADRenderSuccess(AdInfo adInfo, View view, float width, float height) {
                LogInfo.info("----------onADRenderSuccess----------:" + width + ":" + height);
                // The container's contents are replaced by the view the SDK supplies on render
                // success.
                if (mMessageContainer != null) {
                    mMessageContainer.removeAllViews();
                    mMessageContainer.addView(view);
                }
            }

            @Override
            public void onADError(AdInfo adInfo, WindMillError windMillError) {
                LogInfo.info("----------onADError----------:" + windMillError.toString());
            }
        });
        // The media and download listeners only log; they are attached only when the item's
        // pattern type is 4 or its interaction type is 1, respectively.
        if (data.getAdPatternType() == 4) {
            data.setMediaListener(new WMNativeAdData.NativeADMediaListener() {
                @Override
                public void onVideoLoad() {
                    LogInfo.info("----------onVideoLoad----------");
                }

                @Override
                public void onVideoError(WindMillError windMillError) {
                    LogInfo.error("----------onVideoError----------:" + windMillError.toString());
                }

                @Override
                public void onVideoStart() {
                    LogInfo.info("----------onVideoStart----------");
                }

                @Override
                public void onVideoPause() {
                    LogInfo.info("----------onVideoPause----------");
                }

                @Override
                public void onVideoResume() {
                    LogInfo.info("----------onVideoResume----------");
                }

                @Override
                public void onVideoCompleted() {
                    LogInfo.info("----------onVideoCompleted----------");
                }
            });
        }
        if (data.getInteractionType() == 1) {
            data.setDownloadListener(new WMNativeAdData.AppDownloadListener() {
                @Override
                public void onIdle() {
                    LogInfo.info("----------onIdle----------");
                }

                @Override
                public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                    LogInfo.info("----------onDownloadActive----------");
                }

                @Override
                public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                    LogInfo.info("----------onDownloadPaused----------");
                }

                @Override
                public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                    LogInfo.info("----------onDownloadFailed----------");
                }

                @Override
                public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                    LogInfo.info("----------onDownloadFinished----------");
                }

                @Override
                public void onInstalled(String fileName, String appName) {
                    LogInfo.info("----------onInstalled----------");
                }
            });
        }
        data.setDislikeInteractionCallback(SdkInfo.getActivity(), new WMNativeAdData.DislikeInteractionCallback() {
            @Override
            public void onShow() {
                LogInfo.info("----------onShow----------");
            }

            @Override
            public void onSelected(int position, String value, boolean enforce) {
                LogInfo.info("----------onSelected----------:" + position + ":" + value + ":" + enforce);
                // Picking a dislike option hides the message ad through SdkManager and reports a
                // close; showing or cancelling the dislike panel only logs.
                SdkManager.hideMessageAd();
                if (messageCallback != null) {
                    messageCallback.onAdClosed();
                }
            }

            @Override
            public void onCancel() {
                LogInfo.info("----------onCancel----------");
            }
        });
    }
}
