/*
 * Runs a whole host session in one test. A local bidding server and a fixed network eCPM are set
 * up, the host's activity and ids go into SdkInfo, a config string is fed to
 * ConfigResponseHandler, and each ad type is shown and tapped in turn while the main looper is
 * driven by hand. The callbacks print what happens, and at the end the placement and position
 * counters and the report-log request body are printed. Nothing is asserted; the printed lines are
 * the output.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.obnorex.merge.InterstitialCallback;
import com.obnorex.merge.MessageCallback;
import com.obnorex.merge.RewardVideoCallback;
import com.obnorex.merge.SdkManager;
import com.obnorex.merge.agent.AgentBridge;
import com.obnorex.merge.entity.AdSourceStat;
import com.obnorex.merge.entity.PlacementStat;
import com.obnorex.merge.httpv2.self.ConfigResponseHandler;
import com.obnorex.merge.httpv2.self.ReportLogRequest;
import com.obnorex.merge.manager.AdOperateManager;
import com.obnorex.merge.util.SdkInfo;
import com.sigmob.bidding.BiddingServer;
import com.smart.show.network.sigmob.bidding.SigmobS2SBiddingUtils;
import com.windmill.sdk.WMFullScreenAd;
import com.windmill.sdk.models.AdInfo;
import com.windmill.sdk.natives.WMNativeAd;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's example: a host (a game's activity) that hands the SDK its ids and the server's
 * config, then shows each kind of ad. Robolectric is the Android host; the main looper is run where
 * a real app would simply go on. Run it with: mvn -B test -Dtest=Example
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    /**
     * The content field is itself a JSON string inside the config, so its quotes are escaped once
     * more; %s lets a source append extra fields such as sgHeadBidding, and the bidding argument
     * must then begin with a comma.
     */
    private static final String SIGMOB_CONTENT = "{\\\"platformAppId\\\":\\\"30001\\\",\\\"sgAppKey\\\":\\\"demo-key\\\"%s}";

    /**
     * Builds one source entry; adapterClass is the adapter's simple name under the sigmob package,
     * and the SDK loads the adapter by that name.
     */
    private static String source(String adTypeCode, String adId, double sortPrice, String adapter, String bidding) {
        return "{\"adTypeCode\":\"" + adTypeCode + "\",\"platformCode\":\"sigmob\",\"adId\":\"" + adId
                + "\",\"adSourceName\":\"Sigmob " + adTypeCode + "\",\"sortPrice\":" + sortPrice
                + ",\"content\":\"" + String.format(SIGMOB_CONTENT, bidding)
                + "\",\"adapterClass\":\"com.smart.show.network.sigmob." + adapter + "\"}";
    }

    /** Lets the app's main thread run until the condition holds, for at most ten seconds. */
    private static void runUntil(BooleanSupplier condition) throws InterruptedException {
        // If time runs out the loop simply ends, and the caller goes on without learning that the
        // condition never held.
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            // Sleeping between passes gives work off the main thread time to post its results.
            Thread.sleep(20);
        }
    }

    /**
     * Idles so that the show is posted, taps the ad, then moves the clock past the play length so
     * that the completion and close callbacks run.
     */
    private static void play() {
        shadowOf(Looper.getMainLooper()).idle();
        WMFullScreenAd.tapShownAd();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(WMFullScreenAd.PLAY_MILLIS));
    }

    @Test
    public void run() throws Exception {
        // The stand-ins' settings: the bidding server bids 18 yuan (1800 cents); the network reports
        // an eCPM of 15 yuan for what it shows.
        BiddingServer biddingServer = new BiddingServer(1800);
        SigmobS2SBiddingUtils.setBiddingUrl(biddingServer.getBidUrl());
        AdInfo.reportedECPM = "1500";

        // The host's part: its activity, ids, configured app name and signed-in WeChat user.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SdkInfo.setActivity(activity);
        SdkInfo.projectId = "1000200030004";
        SdkInfo.userId = "u-42";
        SdkInfo.qmhdId = "qm-42";
        SdkInfo.channel = "official";
        SdkInfo.imei = "";
        SdkInfo.imsi = "";
        SdkInfo.androidId = "a1b2c3";
        // The app's label: under Robolectric, with no label given, its package name.
        SdkInfo.appName = "org.robolectric.default";
        SdkManager.setWeixinUserId("wx-7");

        // Each ad type has its own list named after its type code followed by PositionList; the
        // native list holds na-1 and na-2 at prices 4 and 3, and only the rewarded source bids.
        String config = "{\"gameClose\":0,\"advertControlCount\":20,"
                + "\"rvBurialList\":[{\"adTypeCode\":\"rv\",\"burialKey\":\"level_end\",\"burialName\":\"Level end bonus\"}],"
                + "\"rvPositionList\":[" + source("rv", "rv-1", 12, "SigmobToBidRewardedVideo", ",\\\"sgHeadBidding\\\":1") + "],"
                + "\"fsvPositionList\":[" + source("fsv", "fsv-1", 9, "SigmobToBidFullScreenVideo", "") + "],"
                + "\"inPositionList\":[" + source("in", "in-1", 6, "SigmobToBidInterstitial", "") + "],"
                + "\"naPositionList\":[" + source("na", "na-1", 4, "SigmobToBidNative", "") + ","
                + source("na", "na-2", 3, "SibmobToBidNativeExpress", "") + "],"
                + "\"baPositionList\":[" + source("ba", "ba-1", 2, "SigmobToBidBanner", "") + "]}";
        new ConfigResponseHandler().handleResponse(config);

        // Asked before anything has loaded: nothing shows, and the native waterfall tries its next
        // source meanwhile, whose ads the network renders (express ads).
        WMNativeAd.expressAds = true;
        // A null callback is enough here: the call is made only for the round it starts.
        SdkManager.showMessageAd("home", 0, null);
        // The rewarded source bids against the bidding server: wait for its win notice.
        runUntil(() -> !biddingServer.getNotices().isEmpty());
        // One more idle lets what followed the notice reach the caches before the rewarded video
        // is shown.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("bidding notices: " + biddingServer.getNotices());

        SdkManager.showRewardVideo("level_end", new RewardVideoCallback() {
            public void onAdShow(double ecpm) { System.out.println("reward video shown, ecpm " + ecpm); }
            public void onAdClick() { System.out.println("reward video clicked"); }
            public void onVideoComplete() { System.out.println("reward video complete"); }
            public void onReward(String positionName, String transId, double ecpm) {
                System.out.println("reward at " + positionName + ", transId " + transId + ", ecpm " + ecpm);
            }
            public void onAdClose() { System.out.println("reward video closed"); }
            public void onFail(int code, String msg) { System.out.println("reward video failed: " + code + " " + msg); }
        });
        play();

        SdkManager.showInterstitial("pause", printing("interstitial"));
        play();
        SdkManager.showFullScreenVideo("revive", printing("full-screen video"));
        play();

        FrameLayout bannerParent = new FrameLayout(activity);
        // -1 in both dimensions is MATCH_PARENT, so the banner parent covers the activity.
        activity.addContentView(bannerParent, new FrameLayout.LayoutParams(-1, -1));
        AgentBridge.showBanner("home_banner", bannerParent);
        shadowOf(Looper.getMainLooper()).idle();
        // The user taps the banner.
        ((ViewGroup) bannerParent.getChildAt(0)).getChildAt(0).performClick();

        // The SDK lays its message ads over the activity's content; the user taps each.
        ViewGroup content = activity.findViewById(android.R.id.content);
        SdkManager.showMessageAd("home", 0, printingMessage("native message ad"));
        shadowOf(Looper.getMainLooper()).idle();
        ((ViewGroup) content.getChildAt(content.getChildCount() - 1)).getChildAt(0).performClick();
        // This call passes 1 as the second argument, where the first message call passed 0.
        SdkManager.showMessageAd("shop", 1, printingMessage("native-express message ad"));
        shadowOf(Looper.getMainLooper()).idle();
        ((ViewGroup) content.getChildAt(content.getChildCount() - 1)).getChildAt(0).performClick();
        SdkManager.hideMessageAd();

        System.out.println("placement counters (key: reqs/matcheds/impressions/clicks):");
        for (PlacementStat stat : AdOperateManager.getInstance().placementLogs) {
            System.out.println("  " + stat.key + ": " + stat.reqs + "/" + stat.matcheds + "/" + stat.impressions + "/" + stat.clicks);
        }
        System.out.println("position counters (name, key: impressions/clicks):");
        for (AdSourceStat stat : AdOperateManager.getInstance().positionLogs) {
            System.out.println("  " + stat.name + ", " + stat.key + ": " + stat.impressions + "/" + stat.clicks);
        }
        // The report is built from the same counter lists that the manager keeps.
        ReportLogRequest report = new ReportLogRequest();
        report.placementLogs = AdOperateManager.getInstance().placementLogs;
        report.positionLogs = AdOperateManager.getInstance().positionLogs;
        System.out.println("report log request: " + report.buildBody());
        // The server is stopped only if every step before it returns normally; an exception leaves
        // it running.
        biddingServer.stop();
    }

    /**
     * Callbacks that only print, shared by the interstitial and full-screen video calls.
     */
    private static InterstitialCallback printing(String name) {
        return new InterstitialCallback() {
            public void onAdShow(double ecpm) { System.out.println(name + " shown, ecpm " + ecpm); }
            public void onAdClicked() { System.out.println(name + " clicked"); }
            public void onAdClosed() { System.out.println(name + " closed"); }
        };
    }

    private static MessageCallback printingMessage(String name) {
        return new MessageCallback() {
            public void onAdShow() { System.out.println(name + " shown"); }
            public void onAdClicked() { System.out.println(name + " clicked"); }
            public void onAdClosed() { System.out.println(name + " closed"); }
        };
    }
}
