/*
 * Serves native message ads from the WindMill SDK through the CacheAdUtil contract. Only init, the
 * tryCache flag and the message-ad methods do work; the interstitial, reward, banner, splash and
 * bidding methods are empty or return false or 0. cacheMessageAd loads the ad and sets hasLoad
 * once the SDK holds at least one ad data item, counting the request and fill under mAdSid.
 * showMessageAd then takes the first item, binds listeners to it, places its view at the top or
 * bottom of the caller's container, and clears hasLoad. The listener callbacks read the fields
 * that showMessageAd stored to report exposure, clicks and dislike closes.
 */
package com.smart.show.network.sigmob;

import android.text.TextUtils;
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

import java.util.List;

import org.json.JSONObject;

/**
 * 原生广告
 */
public class SigmobToBidNative implements CacheAdUtil {
    /**
     * Created by the first cacheMessageAd call and reused by every later load, so the request
     * built then, with its adId, stays fixed for this instance.
     */
    private WMNativeAd nativeAd;
    String platformCode;
    String adTypeCode;
    String adId;
    private boolean mHasShowDownloadActive = false;
    boolean mTryCache = false;
    boolean hasLoad;
    long startTime;
    /**
     * 0 pins the ad view to the top center of the container, and any other value pins it to the
     * bottom center; it is set by showMessageAd.
     */
    int topOrBottom;
    /**
     * Key for the request, fill, show and click counts, built as platformCode_adTypeCode_adId, for
     * example "p_t_42".
     */
    String mAdSid;
    String mPositionName;
    /**
     * Container from the last showMessageAd call; onADRenderSuccess replaces its content with the
     * rendered view.
     */
    FrameLayout mMessageContainer;
    /**
     * Callback from the last showMessageAd call; every listener checks it for null before using
     * it.
     */
    MessageCallback messageCallback;
    /**
     * Holds the configured price until an exposure reports an eCPM, which then replaces it after
     * dividing by 100.
     */
    double sortPrice;

    @Override
    public void init(JSONObject config) {
        // optString returns "" for a missing key, so a config without these keys starts the SDK
        // with empty ids.
        String sgAppId = config.optString("platformAppId");
        String sgAppKey = config.optString("sgAppKey");
        SigmobInitManager.init(SdkInfo.getActivity(), sgAppId, sgAppKey);
    }

    @Override
    public boolean getTryCache() {
        return mTryCache;
    }

    @Override
    public void setTryCache(boolean tryCache) {
        mTryCache = tryCache;
    }

    @Override
    public boolean getTryShow() {
        // Show retries are not tracked for native ads: this always returns false, and setTryShow
        // ignores its argument.
        return false;
    }

    @Override
    public void setTryShow(boolean tryShow) {

    }

    @Override
    public boolean isBidding() {
        // Native ads take no part in header bidding, so the bidding methods below do nothing and
        // report an eCPM of 0.
        return false;
    }

    @Override
    public boolean needBidding() {
        return false;
    }

    @Override
    public void startBidding() {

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
    public void biddingSuccess(double secPrice, double secPriceHigh) {

    }

    @Override
    public void biddingFail(double winPrice, double losePrice, String winAdn) {

    }

    @Override
    public void cacheInterstitialAd(JSONObject config) {

    }

    @Override
    public double getInterstitialEcpm() {
        return 0;
    }

    @Override
    public boolean hasInterstitialCache() {
        return false;
    }

    @Override
    public void showInterstitial(String positionId, InterstitialCallback callback) {

    }

    @Override
    public void cacheRewardVideo(JSONObject config) {

    }

    @Override
    public double getRewardVideoEcpm() {
        return 0;
    }

    @Override
    public boolean hasRewardVideoCache() {
        return false;
    }

    @Override
    public void showRewardVideo(String positionName, RewardVideoCallback callback) {

    }

    @Override
    public void showSplash(JSONObject config) {

    }

    @Override
    public void cacheBanner(JSONObject config) {

    }

    @Override
    public boolean hasBannerCache() {
        return false;
    }

    @Override
    public void showBanner(JSONObject config, final ViewGroup adContainer, FrameLayout adLayout) {

    }

    @Override
    public void destroyBanner() {

    }


    @Override
    public void cacheMessageAd(JSONObject config) {
        LogInfo.info("na config" + config);
        // optString gives "" for missing keys, and optDouble gives NaN when sortPrice is missing
        // or not a number.
        adId = config.optString("adId");
        platformCode = config.optString("platformCode");
        adTypeCode = config.optString("adTypeCode");
        sortPrice = config.optDouble("sortPrice");
        // For example, platformCode "p", adTypeCode "t" and adId "42" give "p_t_42".
        mAdSid = platformCode + "_" + adTypeCode + "_" + adId;
        // The ad object is built only once, so a later call reloads the same object under the
        // first adId even if this config names another.
        if (nativeAd == null) {
            WMNativeAdRequest wmNativeAdRequest = new WMNativeAdRequest(
                    adId, SdkManager.getWeixinUserId(), 1, null);
            nativeAd = new WMNativeAd(SdkInfo.getActivity(), wmNativeAdRequest);
        }
        // The load outcome arrives through this listener, while the request count is taken right
        // after loadAd is called.
        nativeAd.loadAd(new WMNativeAd.NativeAdLoadListener() {
            @Override
            public void onError(WindMillError error, String placementId) {
                LogInfo.info("onError:" + error.toString() + ":" + placementId);
                // A failed load is reported to the bridge with an empty name and the "native"
                // type; hasLoad is not changed.
                AgentBridge.cacheAd("", "native");
            }

            @Override
            public void onFeedAdLoad(String placementId) {
                LogInfo.info("sibmob tobid native load success:" + placementId);
                List<WMNativeAdData> wmNativeAdDatas = nativeAd.getNativeADDataList();
                // hasLoad becomes true only when the SDK returned at least one ad data item, but
                // the fill is counted in either case.
                if (wmNativeAdDatas != null && wmNativeAdDatas.size() > 0) {
                    hasLoad = true;
                }
                AgentBridge.resetTryCache("CSJNative", "native");
                AdOperateManager.getInstance().countFill(mAdSid);
            }
        });
        // This runs on every call, whether the load later succeeds or fails.
        AdOperateManager.getInstance().countRequest(mAdSid);
    }

    @Override
    public boolean hasMessageCache() {
        return hasLoad;
    }

    @Override
    public void showMessageAd(JSONObject config, FrameLayout adContainer, MessageCallback callback) {
        // These fields are stored first because the listeners bound below read them whenever their
        // events fire.
        messageCallback = callback;
        mPositionName = config.optString("positionName");
        topOrBottom = config.optInt("topOrBottom");
        mMessageContainer = adContainer;
        // Old views are removed even when no ad data is available, which leaves the container
        // empty.
        mMessageContainer.removeAllViews();
        // This reads the object built by cacheMessageAd, so cacheMessageAd has to run before the
        // first show.
        List<WMNativeAdData> wmNativeAdDatas = nativeAd.getNativeADDataList();
        if (wmNativeAdDatas != null && wmNativeAdDatas.size() > 0) {
            // Only the first ad data item is shown, even when the list holds more.
            WMNativeAdData nativeAdData = wmNativeAdDatas.get(0);
            LogInfo.info("赋值nativeAdData:" + nativeAdData);
            // Listeners are bound before the view is rendered or connected, so render, exposure
            // and click events reach this class.
            bindListener(nativeAdData);
            boolean isExpress = nativeAdData.isExpressAd();
            LogInfo.info("sigmob tobid isExpress:" + isExpress);
            // Express ads provide an SDK-rendered view. The others are drawn by NativeAdDemoRender
            // into a new WMNativeAdContainer.
            if (isExpress) {
                nativeAdData.render();
                View expressView = nativeAdData.getExpressAdView();
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                // With topOrBottom 0, gravity is CENTER_HORIZONTAL|TOP. With 1 or any other value,
                // it is CENTER_HORIZONTAL|BOTTOM.
                if (topOrBottom == 0) {
                    params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
                } else {
                    params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
                }
                mMessageContainer.addView(expressView, params);
            } else {
                WMNativeAdContainer nativeAdContainer = new WMNativeAdContainer(SdkInfo.getActivity());
                NativeAdDemoRender nativeAdRender = new NativeAdDemoRender();
                nativeAdData.connectAdToView(SdkInfo.getActivity(), nativeAdContainer, nativeAdRender);
                if (mMessageContainer != null) {
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    if (topOrBottom == 0) {
                        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
                    } else {
                        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
                    }
                    mMessageContainer.addView(nativeAdContainer, params);
                }
            }
            // The loaded ad counts as used, so hasMessageCache reports false until a later load
            // sets hasLoad again.
            hasLoad = false;
        }
    }

    @Override
    public void destroyMessageAd() {
        // Only logs; the ad object, its listeners and the container's views are left as they are.
        LogInfo.info("sigmob tobid destroyMessage");
    }


    /**
     * Binds interaction, dislike and, depending on the ad's type, video and download listeners to
     * one ad data item. The callbacks read messageCallback, mPositionName, mAdSid and
     * mMessageContainer as they stand when each event fires.
     */
    private void bindListener(WMNativeAdData nativeADData) {
        nativeADData.setInteractionListener(new WMNativeAdData.NativeAdInteractionListener() {
            @Override
            public void onADExposed(AdInfo info) {
                LogInfo.info("----------onADExposed----------");
                if (messageCallback != null) {
                    messageCallback.onAdShow();
                }
                AdOperateManager.getInstance().countShow(mPositionName, mAdSid);
                // A reported eCPM of "1500" gives a sortPrice of 15.0; an empty value keeps the
                // earlier price.
                String sortPriceStr = info.geteCPM();
                if (!TextUtils.isEmpty(sortPriceStr)) {
                    sortPrice = Double.parseDouble(sortPriceStr) / 100d;
                }
                // The bridge receives the price as it stands after the update above.
                AgentBridge.showAdMessage(sortPrice);
            }

            @Override
            public void onADRenderSuccess(AdInfo info, final View view, float width, float height) {
                LogInfo.info("----------onADRenderSuccess----------:" + width + ":" + height);
                // The rendered view replaces everything in the container and is placed by the same
                // top or bottom rule as in showMessageAd.
                if (mMessageContainer != null) {
                    mMessageContainer.removeAllViews();
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    if (topOrBottom == 0) {
                        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
                    } else {
                        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
                    }
                    mMessageContainer.addView(view, params);
                }
            }

            @Override
            public void onADError(AdInfo info, WindMillError error) {
                // Ad errors are only logged; the caller's callback is not told.
                LogInfo.info("----------onADError----------:" + error.toString());
            }


            @Override
            public void onADClicked(AdInfo info) {
                LogInfo.info("----------onADClicked----------");
                if (messageCallback != null) {
                    messageCallback.onAdClicked();
                }
                AdOperateManager.getInstance().countClick(mPositionName, mAdSid);
            }

        });
        // pattern type 4: video ad
        if (nativeADData.getAdPatternType() == 4) {
            // Every video callback only logs, and none of them touches the caller's callback or
            // the counts.
            nativeADData.setMediaListener(new WMNativeAdData.NativeADMediaListener() {
                //视频资源加载回调接口，视频广告有效
                @Override
                public void onVideoLoad() {
                    LogInfo.info("----------onVideoLoad----------");

                }

                @Override
                public void onVideoError(WindMillError error) {
                    LogInfo.error("----------onVideoError----------:" + error.toString());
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
        // interaction type 1: download ad
        if (nativeADData.getInteractionType() == 1) {

            // Every download callback only logs the download or install step.
            nativeADData.setDownloadListener(new WMNativeAdData.AppDownloadListener() {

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

        // The dislike callbacks are bound to the current activity from SdkInfo.
        nativeADData.setDislikeInteractionCallback(SdkInfo.getActivity(), new WMNativeAdData.DislikeInteractionCallback() {
            @Override
            public void onShow() {
                LogInfo.info("----------onShow----------");
            }

            @Override
            public void onSelected(int position, String value, boolean enforce) {
                LogInfo.info("----------onSelected----------:" + position + ":" + value + ":" + enforce);
                // Choosing a dislike option hides the message ad through SdkManager and then
                // reports a close; onShow and onCancel only log.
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
