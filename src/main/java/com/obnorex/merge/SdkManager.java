/*
 * Static entry points the host calls to show ads. Each show picks a source with a loaded ad from
 * SdkManager2's sources of that ad type, then hands it the mapped position name and the host's
 * callback. Rewarded, interstitial and full-screen video take the cached ad with the highest eCPM.
 * Message ads take the first cached one in config order. When nothing is cached,
 * AgentBridge.cacheAd starts the next waterfall load so a later call can succeed. The message ad's
 * container and adapter are kept in static fields so hideMessageAd can tear down what
 * showMessageAd put up.
 */
package com.obnorex.merge;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.obnorex.merge.agent.AgentBridge;
import com.obnorex.merge.agent.CacheAdUtil;
import com.obnorex.merge.entity.AdSource;
import com.obnorex.merge.manager.SdkManager2;
import com.obnorex.merge.util.LogInfo;
import com.obnorex.merge.util.SdkInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 宿主调用的 SDK 入口
 */
public final class SdkManager {

    private static String weixinUserId;
    /**
     * Full-screen overlay added to the activity's content; reused while the activity stays the
     * same.
     */
    private static FrameLayout messageLayout;
    /**
     * Adapter of the message ad on screen; null before any show and after hideMessageAd.
     */
    private static CacheAdUtil messageAdapter;

    /**
     * The signed-in WeChat user's id, handed in by the host.
     */
    public static void setWeixinUserId(String userId) {
        weixinUserId = userId;
    }

    public static String getWeixinUserId() {
        return weixinUserId;
    }

    public static String getAppId() {
        // Needs a projectId of at least five characters, else substring throws; with "9876543210"
        // this returns "98765".
        return SdkInfo.projectId.substring(0, 5);
    }

    /**
     * Shows the cached rewarded video with the highest eCPM. With none cached, a new cache round
     * starts and the callback gets onFail.
     */
    public static void showRewardVideo(String positionName, RewardVideoCallback callback) {
        CacheAdUtil best = null;
        for (AdSource source : SdkManager2.getInstance().getSources("rv")) {
            // Strict > keeps the earlier source on an eCPM tie, so config order breaks ties;
            // sources without a cached ad are never compared.
            if (source.adapter.hasRewardVideoCache() && (best == null || source.adapter.getRewardVideoEcpm() > best.getRewardVideoEcpm())) {
                best = source.adapter;
            }
        }
        if (best == null) {
            LogInfo.info("no reward video cached");
            // Starts the next waterfall load before failing, so a retry after that load finishes
            // can find an ad.
            AgentBridge.cacheAd("", "rewardedVideo");
            callback.onFail(-1, "no reward video cached");
            return;
        }
        // The position name goes through the burial point map first, so the adapter gets the
        // burialName when one matches.
        best.showRewardVideo(SdkManager2.getInstance().getPositionName(positionName), callback);
    }

    public static void showInterstitial(String positionName, InterstitialCallback callback) {
        showInterstitial("in", "interstitial", positionName, callback);
    }

    public static void showFullScreenVideo(String positionName, InterstitialCallback callback) {
        showInterstitial("fsv", "fullScreenVideo", positionName, callback);
    }

    private static void showInterstitial(String adTypeCode, String adType, String positionName, InterstitialCallback callback) {
        CacheAdUtil best = null;
        for (AdSource source : SdkManager2.getInstance().getSources(adTypeCode)) {
            if (source.adapter.hasInterstitialCache() && (best == null || source.adapter.getInterstitialEcpm() > best.getInterstitialEcpm())) {
                best = source.adapter;
            }
        }
        // Unlike the rewarded path, the callback hears nothing when no ad is cached; only the next
        // load starts.
        if (best == null) {
            LogInfo.info("no " + adType + " cached");
            AgentBridge.cacheAd("", adType);
            return;
        }
        best.showInterstitial(SdkManager2.getInstance().getPositionName(positionName), callback);
    }

    /**
     * Shows the first cached message ad over the activity's content, at the top (topOrBottom 0)
     * or the bottom. With none cached, a new cache round starts.
     */
    public static void showMessageAd(String positionName, int topOrBottom, MessageCallback callback) {
        for (AdSource source : SdkManager2.getInstance().getSources("na")) {
            if (source.adapter.hasMessageCache()) {
                Activity activity = SdkInfo.getActivity();
                // A layout left on an earlier activity can't be reused, so each new activity gets
                // its own overlay; SdkInfo's activity must be set beforehand.
                if (messageLayout == null || messageLayout.getContext() != activity) {
                    messageLayout = new FrameLayout(activity);
                    activity.addContentView(messageLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                }
                // getConfig builds a new object on each call, so the keys added here reach only
                // this show and not the source.
                JSONObject config = source.getConfig();
                try {
                    config.put("positionName", SdkManager2.getInstance().getPositionName(positionName));
                    config.put("topOrBottom", topOrBottom);
                } catch (JSONException e) {
                    LogInfo.error("message config:" + e);
                }
                // Kept so hideMessageAd can destroy this ad later.
                messageAdapter = source.adapter;
                messageAdapter.showMessageAd(config, messageLayout, callback);
                return;
            }
        }
        LogInfo.info("no message ad cached");
        AgentBridge.cacheAd("", "native");
    }

    public static void hideMessageAd() {
        if (messageAdapter != null) {
            messageAdapter.destroyMessageAd();
            messageAdapter = null;
        }
        if (messageLayout != null) {
            // The overlay stays attached and empty, ready for the next showMessageAd on the same
            // activity.
            messageLayout.removeAllViews();
        }
    }
}
