/*
 * Drives loading and bidding for all adapters. The waterfall walk loads one untried non-bidding
 * source per call, with each adapter's tryCache flag as the cursor; banners walk the same way with
 * tryShow. fetchBidResponse auctions each bidder's fetched price against the best waterfall
 * sortPrice and loads the winners. Trans ids come from a shared pool in SdkManager2, and the show,
 * click and close reports below only write to the log. All state lives in the adapters and
 * SdkManager2; this class holds only the banner container.
 */
package com.obnorex.merge.agent;

import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.obnorex.merge.entity.AdSource;
import com.obnorex.merge.manager.SdkManager2;
import com.obnorex.merge.util.LogInfo;

import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 适配器与聚合核心之间的桥：瀑布流缓存、竞价、trans id 与事件上报
 */
public final class AgentBridge {

    /**
     * Banner container inside the host's layout; recreated when showBanner gets a different
     * layout.
     */
    private static FrameLayout bannerLayout;

    /**
     * The config's adTypeCode of an ad type as the adapters name it.
     */
    private static String typeCode(String adType) {
        // Takes the adapters' long names; anything else passes through unchanged, so "rv" maps to
        // itself.
        switch (adType) {
            case "rewardedVideo":
                return "rv";
            case "fullScreenVideo":
                return "fsv";
            case "interstitial":
                return "in";
            case "native":
                return "na";
            case "banner":
                return "ba";
            default:
                return adType;
        }
    }

    private static void cache(AdSource source) {
        JSONObject config = source.getConfig();
        // Full-screen video and interstitial share one adapter call; the config's adTypeCode is
        // the only difference between them.
        switch (source.adTypeCode) {
            case "rv":
                source.adapter.cacheRewardVideo(config);
                break;
            case "fsv":
            case "in":
                source.adapter.cacheInterstitialAd(config);
                break;
            case "na":
                source.adapter.cacheMessageAd(config);
                break;
            case "ba":
                source.adapter.cacheBanner(config);
                break;
            default:
                // An unknown code loads nothing and only logs.
                LogInfo.error("no cache for ad type " + source.adTypeCode);
        }
    }

    /**
     * The waterfall sources of an adTypeCode: those whose adapter does not bid, in config order.
     */
    private static ArrayList<AdSource> waterfall(String adTypeCode) {
        ArrayList<AdSource> sources = SdkManager2.getInstance().getSources(adTypeCode);
        ArrayList<AdSource> waterfall = new ArrayList<>();
        for (AdSource source : sources) {
            // Bidders are left out: they are loaded only after winning in fetchBidResponse.
            if (!source.adapter.isBidding()) {
                waterfall.add(source);
            }
        }
        return waterfall;
    }

    /**
     * Caches the next untried source of the ad type. When all were tried, the round ends: the
     * flags are cleared and nothing is loaded until the next call.
     */
    public static void cacheAd(String platform, String adType) {
        LogInfo.info("cacheAd " + platform + " " + adType);
        ArrayList<AdSource> waterfall = waterfall(typeCode(adType));
        // Flags persist across calls. With sources A and B, the first call loads A and the second
        // loads B. The third clears both flags and loads nothing, and the fourth loads A again.
        for (AdSource source : waterfall) {
            if (!source.adapter.getTryCache()) {
                source.adapter.setTryCache(true);
                cache(source);
                return;
            }
        }
        // Only waterfall sources are cleared here; bidders' flags stay as they were.
        for (AdSource source : waterfall) {
            source.adapter.setTryCache(false);
        }
    }

    public static void resetTryCache(String platform, String adType) {
        // Covers every source of the type, bidders included, unlike the waterfall walk.
        for (AdSource source : SdkManager2.getInstance().getSources(typeCode(adType))) {
            source.adapter.setTryCache(false);
        }
    }

    public static void resetTryShow(String platform, String adType) {
        for (AdSource source : SdkManager2.getInstance().getSources(typeCode(adType))) {
            source.adapter.setTryShow(false);
        }
    }

    /**
     * After a close: the next rewarded video, or the next interstitial and full-screen video.
     */
    public static void cacheAd(boolean isReward) {
        if (isReward) {
            cacheAd("", "rewardedVideo");
        } else {
            // Both types load their next source, since each has its own waterfall.
            cacheAd("", "interstitial");
            cacheAd("", "fullScreenVideo");
        }
    }

    /**
     * Shows a banner at the bottom of layout from the next untried banner source.
     */
    public static void showBanner(String positionName, ViewGroup layout) {
        // getParent is compared with the layout passed now; a new layout gets a new container, and
        // the old one stays where it was.
        if (bannerLayout == null || bannerLayout.getParent() != layout) {
            bannerLayout = new FrameLayout(layout.getContext());
            layout.addView(bannerLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        ArrayList<AdSource> sources = waterfall("ba");
        // Same cursor walk as cacheAd, with tryShow: each call shows through the next untried
        // source, and the call after the last one only clears the flags and shows nothing.
        for (AdSource source : sources) {
            if (!source.adapter.getTryShow()) {
                source.adapter.setTryShow(true);
                JSONObject config = source.getConfig();
                try {
                    config.put("positionName", SdkManager2.getInstance().getPositionName(positionName));
                } catch (JSONException e) {
                    LogInfo.error("banner config:" + e);
                }
                // Each call moves on to the next source, whatever the previous one did.
                source.adapter.showBanner(config, layout, bannerLayout);
                return;
            }
        }
        for (AdSource source : sources) {
            source.adapter.setTryShow(false);
        }
    }

    /**
     * The auction, once a bidder has its bid: each bid against the best waterfall price of its
     * type. sortPrice is in yuan, the bids in cents.
     */
    public static void fetchBidResponse(String platform, boolean success) {
        LogInfo.info("bid response " + platform + ":" + success);
        // A failed bid response ends here without running any auction.
        if (!success) {
            return;
        }
        // Every bidder with a positive fetched price is auctioned on each response, not only the
        // one from platform, so a bidder may be settled again when another responds.
        for (AdSource bidder : SdkManager2.getInstance().adSources) {
            if (bidder.adapter == null || !bidder.adapter.isBidding() || bidder.adapter.getFetchEcpm() <= 0) {
                continue;
            }
            double bid = bidder.adapter.getFetchEcpm();
            AdSource best = null;
            for (AdSource source : waterfall(bidder.adTypeCode)) {
                // Strict > keeps the first of equal prices; the highest sortPrice becomes the
                // floor.
                if (best == null || source.sortPrice > best.sortPrice) {
                    best = source;
                }
            }
            // Yuan to cents: a sortPrice of 12.5 gives 1250. With no waterfall source the floor is
            // 0.
            double bestPrice = best == null ? 0 : best.sortPrice * 100;
            // A bid of 1300 against 1250 wins, giving biddingSuccess(1250, 1300), and the bidder
            // loads. A bid of 1200 loses, giving biddingFail(1250, 1200, the winner's
            // platformCode). An equal bid loses.
            if (bid > bestPrice) {
                // With no waterfall source the bidder's own bid is passed as both prices; the
                // earlier check makes the bid positive, so it always wins against a floor of 0.
                bidder.adapter.biddingSuccess(best == null ? bid : bestPrice, bid);
                cache(bidder);
            } else {
                // best is never null here: a null best gives a floor of 0, and any bid past the
                // first check exceeds it.
                bidder.adapter.biddingFail(bestPrice, bid, best.platformCode);
            }
        }
    }

    public static String getTransId() {
        ArrayList<String> pool = SdkManager2.getInstance().transIds;
        // Pooled ids are reused oldest first; a new random UUID is made only when the pool is
        // empty.
        return pool.isEmpty() ? UUID.randomUUID().toString() : pool.remove(0);
    }

    public static void addTransId(String transId) {
        ArrayList<String> pool = SdkManager2.getInstance().transIds;
        // Duplicates are dropped, so a returned id sits in the pool only once.
        if (!pool.contains(transId)) {
            pool.add(transId);
        }
    }

    public static void showAdRewardVideo(double ecpm, String adId, String platformCode, String transId) {
        LogInfo.info("show reward video ecpm:" + ecpm + ", adId:" + adId + ", platform:" + platformCode + ", transId:" + transId);
    }

    public static void showAdRewardVideoEnd(double ecpm) {
        LogInfo.info("reward video end ecpm:" + ecpm);
    }

    public static void showAdInterstitial(double ecpm) {
        LogInfo.info("show interstitial ecpm:" + ecpm);
    }

    public static void showAdHalfInterstitial(double ecpm) {
        LogInfo.info("show half interstitial ecpm:" + ecpm);
    }

    public static void showAdMessage(double ecpm) {
        LogInfo.info("show message ecpm:" + ecpm);
    }

    public static void clickAdInterstitial() {
        LogInfo.info("click interstitial");
    }

    public static void clickAdRewardVideo() {
        LogInfo.info("click reward video");
    }

    public static void adClose(String adType) {
        LogInfo.info("ad close:" + adType);
    }
}
