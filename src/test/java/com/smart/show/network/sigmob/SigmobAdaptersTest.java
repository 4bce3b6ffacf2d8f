/*
 * Drives each Sigmob adapter end to end: a config is loaded, an ad is shown through SdkManager or
 * AgentBridge, the shown ad is played or tapped, and the test checks the callback events, the
 * counters for each key and the adapter's cache afterwards. It also covers the waterfall moving
 * past sources that fail to load, and the pool of transaction ids, which keeps a failed load's id
 * until a server response lists it.
 */
package com.smart.show.network.sigmob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obnorex.merge.InterstitialCallback;
import com.obnorex.merge.SdkManager;
import com.obnorex.merge.SdkTestSupport;
import com.obnorex.merge.agent.AgentBridge;
import com.obnorex.merge.entity.AdSource;
import com.obnorex.merge.entity.PlacementStat;
import com.obnorex.merge.httpv2.self.QmInfoResponseHandler;
import com.obnorex.merge.manager.AdOperateManager;
import com.obnorex.merge.manager.SdkManager2;
import com.windmill.sdk.models.AdInfo;
import com.windmill.sdk.natives.WMNativeAd;
import com.windmill.sdk.natives.WMNativeAdContainer;

import java.util.Arrays;
import java.util.List;
import java.util.function.BiConsumer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class SigmobAdaptersTest extends SdkTestSupport {

    /**
     * Compares the four counters as one list so that a failure shows all of them; the key has the
     * form sigmob_adType_adId.
     */
    private static void assertCounts(String key, int reqs, int matcheds, int impressions, int clicks) {
        PlacementStat stat = placement(key);
        assertEquals(Arrays.asList(reqs, matcheds, impressions, clicks), Arrays.asList(stat.reqs, stat.matcheds, stat.impressions, stat.clicks));
    }

    @Test
    public void rewardedVideoPlaysRewardsAndReloadsAfterClose() throws Exception {
        JSONObject config = config(source("rv", "rv-1", 12, "SigmobToBidRewardedVideo", "{}"));
        config.put("rvBurialList", new JSONArray().put(new JSONObject().put("adTypeCode", "rv")
                .put("burialKey", "level_end").put("burialName", "Level end")));
        load(config);
        idle();
        // The events are expected to report 1500 as 15.0, so the shown eCPM is the network's
        // reported value divided by 100, not the source's sortPrice of 12.
        AdInfo.reportedECPM = "1500";
        Events events = new Events();

        SdkManager.showRewardVideo("level_end", events);
        playWithTap();

        assertEquals(Arrays.asList("show 15.0", "click", "reward Level end 15.0", "complete", "close"), events.list);
        // Two requests and two fills: one load from the config and one reload after the close.
        assertCounts("sigmob_rv_rv-1", 2, 2, 1, 1);
        SigmobToBidRewardedVideo adapter = (SigmobToBidRewardedVideo) sourceOf("rv-1").adapter;
        assertTrue(adapter.hasRewardVideoCache());
        // The reload took a new transId: its request carries the one the next reward reports.
        assertEquals(adapter.mTransId, adapter.rewardVideoAd.request.options.get("qmTransId"));
    }

    /**
     * show is one of SdkManager's show methods, taking a position and a callback, so the
     * interstitial and full-screen video tests share one script.
     */
    private void assertInterstitialJob(String type, String adapter, BiConsumer<String, InterstitialCallback> show) throws Exception {
        load(config(source(type, type + "-1", 6, adapter, "{}")));
        idle();
        Events events = new Events();

        show.accept("pause", events);
        playWithTap();

        // The reported 6.0 matches the source's sortPrice of 6.
        assertEquals(Arrays.asList("show 6.0", "click", "close"), events.list);
        assertTrue(sourceOf(type + "-1").adapter.hasInterstitialCache());
        // Loaded for the first round, and again after the close.
        assertCounts("sigmob_" + type + "_" + type + "-1", 2, 2, 1, 1);
    }

    @Test
    public void interstitialShowsAndReloadsAfterClose() throws Exception {
        assertInterstitialJob("in", "SigmobToBidInterstitial", SdkManager::showInterstitial);
    }

    @Test
    public void fullScreenVideoShowsAndReloadsAfterClose() throws Exception {
        assertInterstitialJob("fsv", "SigmobToBidFullScreenVideo", SdkManager::showFullScreenVideo);
    }

    @Test
    public void bannerShowsAtTheBottomOfTheLayoutAndCountsTheTap() throws Exception {
        load(config(source("ba", "ba-1", 2, "SigmobToBidBanner", "{}")));
        FrameLayout layout = new FrameLayout(activity);
        activity.setContentView(layout);

        AgentBridge.showBanner("home", layout);
        idle();
        // The SDK adds one wrapper view to the layout and puts the banner inside it, hence the two
        // getChildAt(0) calls.
        View banner = ((ViewGroup) layout.getChildAt(0)).getChildAt(0);
        banner.performClick();

        assertEquals(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);
        assertCounts("sigmob_ba_ba-1", 1, 1, 1, 1);
        // The tap is also counted under the position name that was passed to showBanner.
        assertEquals("home", AdOperateManager.getInstance().positionLogs.get(0).name);
    }

    @Test
    public void nativeMessageAdShowsSelfRenderedAndExpressAds() throws Exception {
        load(config(source("na", "na-1", 4, "SigmobToBidNative", "{}")));
        idle();
        SigmobToBidNative adapter = (SigmobToBidNative) sourceOf("na-1").adapter;
        Events events = new Events();

        SdkManager.showMessageAd("home", 1, events);
        idle();
        View selfRendered = adapter.mMessageContainer.getChildAt(0);
        selfRendered.performClick();
        assertTrue(selfRendered instanceof WMNativeAdContainer);
        assertEquals("Ad na-1", ((TextView) ((ViewGroup) ((ViewGroup) selfRendered).getChildAt(0)).getChildAt(0)).getText().toString());
        assertEquals(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, ((FrameLayout.LayoutParams) selfRendered.getLayoutParams()).gravity);
        // The cache is empty after this show, which is why the next show has to start a new round.
        assertFalse(adapter.hasMessageCache());

        // Nothing cached: the show starts a new round, whose ad the network renders.
        WMNativeAd.expressAds = true;
        SdkManager.showMessageAd("home", 0, events);
        idle();
        // The second call shows the ad that the first call's round loaded; the container still
        // holds only one child, so the express view has replaced the self-rendered one.
        SdkManager.showMessageAd("home", 0, events);
        idle();
        View express = adapter.mMessageContainer.getChildAt(0);
        assertEquals(1, adapter.mMessageContainer.getChildCount());
        assertFalse(express instanceof WMNativeAdContainer);
        assertEquals(Gravity.CENTER_HORIZONTAL | Gravity.TOP, ((FrameLayout.LayoutParams) express.getLayoutParams()).gravity);
        // The first express call shows nothing, so the list holds only two shows and the one
        // click.
        assertEquals(Arrays.asList("show", "click", "show"), events.list);
        // Two requests and two fills come from the config's load and from the round the first
        // express call started; the two shows give two impressions.
        assertCounts("sigmob_na_na-1", 2, 2, 2, 1);
    }

    @Test
    public void nativeExpressMessageAdClosesOnDislike() throws Exception {
        WMNativeAd.expressAds = true;
        load(config(source("na", "na-2", 3, "SibmobToBidNativeExpress", "{}")));
        idle();
        SibmobToBidNativeExpress adapter = (SibmobToBidNativeExpress) sourceOf("na-2").adapter;
        Events events = new Events();

        SdkManager.showMessageAd("home", 0, events);
        // Runs one task at a time so the test stops right after the show event, before the load
        // that the exposure started can finish.
        while (events.list.isEmpty()) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // Shown again while the load that the exposure started runs: the loaded ad shows again.
        SdkManager.showMessageAd("home", 0, events);
        ViewGroup express = (ViewGroup) adapter.mMessageContainer.getChildAt(0);
        express.performClick();
        // The express view's second child is tapped as the dislike control; this closes the ad and
        // empties the container.
        express.getChildAt(1).performClick();

        assertEquals(Arrays.asList("show", "click", "close"), events.list);
        assertEquals(0, adapter.mMessageContainer.getChildCount());
        // The dislike destroyed the shown ad; the next one is not loaded yet.
        assertFalse(adapter.hasMessageCache());
        // Two requests but only one fill, because the load the exposure started is still pending.
        assertCounts("sigmob_na_na-2", 2, 1, 1, 1);
    }

    @Test
    public void waterfallMovesOnAfterALoadErrorAndStopsAtTheEndOfARound() throws Exception {
        // Sources with an empty adId are expected to fail their load, so both the in and the fsv
        // type have a failing source to move past; the two empty fsv sources share the key
        // sigmob_fsv_.
        load(config(source("in", "", 9, "SigmobToBidInterstitial", "{}"), source("in", "in-2", 6, "SigmobToBidInterstitial", "{}"),
                source("fsv", "", 9, "SigmobToBidFullScreenVideo", "{}"), source("fsv", "", 8, "SigmobToBidFullScreenVideo", "{}")));
        idle();

        // The failing in source is tried once, and then the waterfall moves on to in-2, which
        // fills.
        assertCounts("sigmob_in_", 1, 0, 0, 0);
        assertCounts("sigmob_in_in-2", 1, 1, 0, 0);
        assertTrue(sourceOf("in-2").adapter.hasInterstitialCache());
        // Both full-screen sources failed once each; the round ended with the flags cleared.
        assertCounts("sigmob_fsv_", 2, 0, 0, 0);
        for (AdSource source : SdkManager2.getInstance().getSources("fsv")) {
            assertFalse(source.adapter.getTryCache());
        }
    }

    @Test
    public void transIdOfAFailedLoadIsReusedUntilTheServerListsIt() throws Exception {
        load(config(source("rv", "", 12, "SigmobToBidRewardedVideo", "{}")));
        idle();
        SigmobToBidRewardedVideo adapter = (SigmobToBidRewardedVideo) sourceOf("").adapter;
        List<String> pool = SdkManager2.getInstance().transIds;
        String transId = adapter.mTransId;
        // The load took a transId into the pool, and the pool keeps it while no load has
        // succeeded.
        assertEquals(Arrays.asList(transId), pool);

        Events events = new Events();
        SdkManager.showRewardVideo("level_end", events);
        idle();
        // The show finds nothing cached and reports failure with code -1; the round it starts
        // fails again, which makes two requests, and it reuses the same transId.
        assertEquals(Arrays.asList("fail -1"), events.list);
        assertCounts("sigmob_rv_", 2, 0, 0, 0);
        assertEquals(transId, adapter.mTransId);
        assertEquals(Arrays.asList(transId), pool);

        // Only a server list that names the id removes it from the pool, after which a new id is
        // handed out.
        new QmInfoResponseHandler().handleResponse("{\"qmTransIds\":[\"" + transId + "\"]}");
        assertTrue(pool.isEmpty());
        assertNotEquals(transId, AgentBridge.getTransId());
    }
}
