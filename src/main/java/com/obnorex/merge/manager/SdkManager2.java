/*
 * Singleton holding the loaded server config: sources, burial points, switches and the trans id
 * pool. After adSources is filled, applyAdSources builds each adapter by reflection.
 * onConfigLoaded then starts one waterfall load per ad type, followed by every bidder that needs a
 * bid. Changes to burialPoints need applyBurialPoints before getPositionName sees them, since
 * lookups use the map.
 */
package com.obnorex.merge.manager;

import com.obnorex.merge.agent.AgentBridge;
import com.obnorex.merge.agent.CacheAdUtil;
import com.obnorex.merge.entity.AdSource;
import com.obnorex.merge.entity.BurialPoint;
import com.obnorex.merge.util.LogInfo;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 聚合核心：服务器配置、广告源与它们的适配器
 */
public final class SdkManager2 {

    private static final SdkManager2 INSTANCE = new SdkManager2();

    public static int gameClose;

    public int naturalRealNameSwitch;
    public int naturalRealNameFail;
    public int notNaturalRealNameSwitch;
    public int notNaturalRealNameFail;
    public int riskControlChannel;
    public int advertControlCount;

    public final ArrayList<AdSource> adSources = new ArrayList<>();
    public final ArrayList<BurialPoint> burialPoints = new ArrayList<>();
    /**
     * Trans ids handed back unused, for the next rewarded load.
     */
    public final ArrayList<String> transIds = new ArrayList<>();

    /**
     * Lookup copy of burialPoints by burialKey; rebuilt only by applyBurialPoints.
     */
    private final HashMap<String, BurialPoint> burialPointMap = new HashMap<>();

    private SdkManager2() {
    }

    public static SdkManager2 getInstance() {
        return INSTANCE;
    }

    public static void setGameClose(int gameClose) {
        SdkManager2.gameClose = gameClose;
    }

    public void applyBurialPoints() {
        burialPointMap.clear();
        for (BurialPoint point : burialPoints) {
            // A repeated burialKey keeps the last point.
            burialPointMap.put(point.burialKey, point);
        }
    }

    /**
     * The name a show is counted under: a burial key's burialName, else the position as given.
     */
    public String getPositionName(String position) {
        BurialPoint point = burialPointMap.get(position);
        // A key "p1" with burialName "home" gives "home"; an unknown "p2" comes back as "p2".
        return point != null ? point.burialName : position;
    }

    /**
     * Creates the adapter of each source that has none yet and starts it with the source's config.
     */
    public void applyAdSources() {
        for (AdSource source : adSources) {
            // Sources with an adapter are skipped, so calling again after adding sources starts
            // only the new ones.
            if (source.adapter != null) {
                continue;
            }
            try {
                // Needs a no-argument constructor; a class that isn't a CacheAdUtil fails the cast
                // and is skipped like a missing one.
                source.adapter = (CacheAdUtil) Class.forName(source.adapterClass).getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException | ClassCastException e) {
                LogInfo.error("ad source " + source.getKey() + " skipped, adapter " + source.adapterClass + ":" + e);
                // The adapter stays null, and getSources leaves such sources out everywhere.
                continue;
            }
            source.adapter.init(source.getConfig());
        }
    }

    /**
     * The sources of one adTypeCode that have an adapter, in config order.
     */
    public ArrayList<AdSource> getSources(String adTypeCode) {
        ArrayList<AdSource> sources = new ArrayList<>();
        for (AdSource source : adSources) {
            if (source.adapter != null && source.adTypeCode.equals(adTypeCode)) {
                sources.add(source);
            }
        }
        return sources;
    }

    public void onConfigLoaded(boolean success) {
        LogInfo.info("config loaded:" + success);
        if (!success) {
            return;
        }
        // One load per type starts each waterfall; later loads follow only when
        // AgentBridge.cacheAd is called again.
        for (String adType : new String[]{"rewardedVideo", "fullScreenVideo", "interstitial", "native", "banner"}) {
            AgentBridge.cacheAd("", adType);
        }
        for (AdSource source : adSources) {
            // Bidders start after the waterfall loads, and only those whose needBidding returns
            // true.
            if (source.adapter != null && source.adapter.isBidding() && source.adapter.needBidding()) {
                source.adapter.startBidding();
            }
        }
    }

    public void removeTrans(String qmTransId) {
        transIds.remove(qmTransId);
    }
}
