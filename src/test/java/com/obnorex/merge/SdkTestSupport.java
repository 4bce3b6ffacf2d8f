/*
 * Base class for Robolectric tests of the SDK. Before each test it builds a fresh activity, fills
 * SdkInfo, and empties the singletons' lists, so no test sees another's sources or counts. Helpers
 * build server config JSON from source objects, feed it through ConfigResponseHandler, and look up
 * sources and counters. Others drive the main looper by idling, by a tap plus play time, or by
 * polling until a condition holds. Events records every host callback as a short string, in order.
 */
package com.obnorex.merge;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.obnorex.merge.entity.AdSource;
import com.obnorex.merge.entity.PlacementStat;
import com.obnorex.merge.httpv2.self.ConfigResponseHandler;
import com.obnorex.merge.manager.AdOperateManager;
import com.obnorex.merge.manager.SdkManager2;
import com.obnorex.merge.util.DeviceUtil;
import com.obnorex.merge.util.SdkInfo;
import com.windmill.sdk.WMFullScreenAd;
import com.windmill.sdk.models.AdInfo;
import com.windmill.sdk.natives.WMNativeAd;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The host's part for the tests: a new activity and ids, the SDK's shared state emptied (one
 * Robolectric sandbox serves many tests), and the stand-ins' settings at their defaults.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestSupport {

    protected Activity activity;

    @Before
    public void startHost() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        SdkInfo.setActivity(activity);
        // Ten characters, so SdkManager.getAppId returns "98765".
        SdkInfo.projectId = "9876543210";
        SdkInfo.userId = "user-1";
        SdkInfo.qmhdId = "qm-1";
        SdkInfo.channel = "store";
        SdkInfo.imei = "imei-1";
        SdkInfo.imsi = "imsi-1";
        SdkInfo.androidId = "android-1";
        // Taken from the activity, so the configured and current app names match.
        SdkInfo.appName = DeviceUtil.getCurrentName(activity);
        SdkManager.setWeixinUserId("wx-1");
        SdkManager2 sdk = SdkManager2.getInstance();
        sdk.adSources.clear();
        sdk.burialPoints.clear();
        // Clearing the list alone would leave old keys in the lookup map; applyBurialPoints
        // empties it too.
        sdk.applyBurialPoints();
        sdk.transIds.clear();
        AdOperateManager.getInstance().placementLogs.clear();
        AdOperateManager.getInstance().positionLogs.clear();
        // The WindMill classes' static settings are reset, as statics outlive a single test.
        AdInfo.reportedECPM = "";
        WMNativeAd.expressAds = false;
    }

    /** A Sigmob source; content holds the network's keys beside the app id and key. */
    protected static JSONObject source(String adTypeCode, String adId, double sortPrice, String adapter, String content) throws JSONException {
        // These two keys overwrite any of the same name in content; the result goes in as text, as
        // AdSource.content expects.
        JSONObject network = new JSONObject(content).put("platformAppId", "30001").put("sgAppKey", "key-1");
        // adapter is a simple class name, resolved inside the com.smart.show.network.sigmob
        // package.
        return new JSONObject().put("adTypeCode", adTypeCode).put("platformCode", "sigmob").put("adId", adId)
                .put("sortPrice", sortPrice).put("content", network.toString())
                .put("adapterClass", "com.smart.show.network.sigmob." + adapter);
    }

    /** The server's config text with these sources, each in its type's position list. */
    protected static JSONObject config(JSONObject... sources) throws JSONException {
        JSONObject config = new JSONObject();
        for (JSONObject source : sources) {
            // Two rv sources give one rvPositionList array holding both, in argument order.
            String list = source.getString("adTypeCode") + "PositionList";
            config.put(list, (config.has(list) ? config.getJSONArray(list) : new JSONArray()).put(source));
        }
        return config;
    }

    protected static void load(JSONObject config) {
        new ConfigResponseHandler().handleResponse(config.toString());
    }

    protected static AdSource sourceOf(String adId) {
        for (AdSource source : SdkManager2.getInstance().adSources) {
            if (source.adId.equals(adId)) {
                return source;
            }
        }
        // A failed lookup fails the test and names the missing id.
        throw new AssertionError("no source " + adId);
    }

    protected static PlacementStat placement(String key) {
        for (PlacementStat stat : AdOperateManager.getInstance().placementLogs) {
            if (stat.key.equals(key)) {
                return stat;
            }
        }
        throw new AssertionError("no counters for " + key);
    }

    protected static void idle() {
        // Runs every task queued on the main looper, including results already posted from other
        // threads.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The full-screen ad starts, the user taps it, and it plays to its close. */
    protected static void playWithTap() {
        // Pending show work runs before the tap.
        idle();
        WMFullScreenAd.tapShownAd();
        // Advancing the clock by PLAY_MILLIS runs the delayed tasks up to the end of play.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(WMFullScreenAd.PLAY_MILLIS));
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    protected static void runUntil(BooleanSupplier condition) throws InterruptedException {
        // Returns quietly after ten seconds, leaving the test's own assertion to report the
        // failure; the sleep gives background threads such as the bidding executor time to post
        // results.
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean() && System.currentTimeMillis() < end; ) {
            idle();
            Thread.sleep(10);
        }
    }

    /** What the host's callbacks receive, in order. */
    public static final class Events implements RewardVideoCallback, InterstitialCallback, MessageCallback {
        public final List<String> list = new ArrayList<>();

        public void onAdShow(double ecpm) { list.add("show " + ecpm); }
        public void onAdShow() { list.add("show"); }
        /**
         * onAdClick and onAdClicked both record "click", and both close methods record "close", so
         * lists read the same across ad kinds.
         */
        public void onAdClick() { list.add("click"); }
        public void onAdClicked() { list.add("click"); }
        public void onVideoComplete() { list.add("complete"); }
        /**
         * The trans id is left out of the entry.
         */
        public void onReward(String positionName, String transId, double ecpm) { list.add("reward " + positionName + " " + ecpm); }
        public void onAdClose() { list.add("close"); }
        public void onAdClosed() { list.add("close"); }
        /**
         * Only the code is kept, e.g. "fail -1" when no rewarded video is cached.
         */
        public void onFail(int code, String msg) { list.add("fail " + code); }
    }
}
