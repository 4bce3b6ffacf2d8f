/*
 * Singleton counters for ad requests, fills, shows and clicks. It keeps one record per source key
 * and one per position name and source key, found by linear search or created on first use.
 * countShow and countClick update both records; countRequest and countFill update only the source
 * record. The public lists are the report's data, and emptying them restarts every count.
 */
package com.obnorex.merge.manager;

import android.text.TextUtils;

import com.obnorex.merge.entity.AdSourceStat;
import com.obnorex.merge.entity.PlacementStat;

import java.util.ArrayList;

/**
 * 广告统计：请求、填充、展示、点击，供 ReportLogRequest 上报
 */
public final class AdOperateManager {

    private static final AdOperateManager INSTANCE = new AdOperateManager();

    public final ArrayList<PlacementStat> placementLogs = new ArrayList<>();
    public final ArrayList<AdSourceStat> positionLogs = new ArrayList<>();

    private AdOperateManager() {
    }

    public static AdOperateManager getInstance() {
        return INSTANCE;
    }

    private PlacementStat placement(String adSid) {
        for (PlacementStat stat : placementLogs) {
            if (stat.key.equals(adSid)) {
                return stat;
            }
        }
        PlacementStat stat = new PlacementStat();
        stat.key = adSid;
        placementLogs.add(stat);
        return stat;
    }

    private AdSourceStat position(String positionName, String adSid) {
        for (AdSourceStat stat : positionLogs) {
            // TextUtils.equals lets a null position name match a record with a null name.
            if (stat.key.equals(adSid) && TextUtils.equals(stat.name, positionName)) {
                return stat;
            }
        }
        AdSourceStat stat = new AdSourceStat();
        stat.key = adSid;
        stat.name = positionName;
        positionLogs.add(stat);
        return stat;
    }

    public void countRequest(String adSid) {
        // The first count creates the record, so reqs goes from 0 to 1.
        placement(adSid).reqs++;
    }

    public void countFill(String adSid) {
        placement(adSid).matcheds++;
    }

    public void countShow(String positionName, String adSid) {
        placement(adSid).impressions++;
        position(positionName, adSid).impressions++;
    }

    public void countClick(String positionName, String adSid) {
        placement(adSid).clicks++;
        position(positionName, adSid).clicks++;
    }
}
