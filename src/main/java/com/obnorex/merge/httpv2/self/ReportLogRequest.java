/*
 * Builds the statistics upload for code 51000. The body holds the SDK identity, device fields from
 * SdkInfo, and two arrays built from the caller-set placementLogs and positionLogs. Each entry's
 * key is split on underscores to recover its platform type, ad type and ad id. A null list gives
 * an empty array.
 */
package com.obnorex.merge.httpv2.self;

import com.obnorex.merge.entity.AdSourceStat;
import com.obnorex.merge.entity.PlacementStat;
import com.obnorex.merge.http.HttpRequest;
import com.obnorex.merge.util.SdkInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求上报SDK统计调用日志
 */
public final class ReportLogRequest extends HttpRequest {

    /**
     * These lists are read only by buildBody(), so set them before calling it.
     */
    public ArrayList<PlacementStat> placementLogs;
    public ArrayList<AdSourceStat> positionLogs;

    public ReportLogRequest() {
        requestCode = 51000;
    }

    /**
     * Maps each PlacementStat to an object with its request, fill, impression and click counts. A
     * key such as "p_t_id" gives platformType p, adType t and adId id. Keys need at least three
     * parts: a shorter one throws ArrayIndexOutOfBoundsException, which the per-item JSONException
     * catch does not handle, so it ends buildBody's try before body is assigned.
     */
    private JSONArray buildPlacementLogs() {
        JSONArray array = new JSONArray();
        if (placementLogs != null) {
            for (int i = 0; i < placementLogs.size(); i++) {
                try {
                    JSONObject data = new JSONObject();
                    // key 格式: platformType_adType_adId
                    String[] splits = placementLogs.get(i).key.split("_");
                    data.put("adId", splits[2]);
                    data.put("platformType", splits[0]);
                    data.put("adType", splits[1]);
                    data.put("reqs", placementLogs.get(i).reqs);
                    data.put("matcheds", placementLogs.get(i).matcheds);
                    data.put("impressions", placementLogs.get(i).impressions);
                    data.put("clicks", placementLogs.get(i).clicks);
                    array.put(data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return array;
    }

    /**
     * Only the ad-type part splits[1] is used, along with name and the counts, so keys need at
     * least two parts; "p_t_id" gives adType t.
     */
    private JSONArray buildPositionLogs() {
        JSONArray array = new JSONArray();
        if (positionLogs != null) {
            for (int i = 0; i < positionLogs.size(); i++) {
                try {
                    JSONObject data = new JSONObject();
                    String[] splits = positionLogs.get(i).key.split("_");
                    data.put("adType", splits[1]);
                    data.put("name", positionLogs.get(i).name);
                    data.put("impressions", positionLogs.get(i).impressions);
                    data.put("clicks", positionLogs.get(i).clicks);
                    array.put(data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return array;
    }

    @Override
    public final String buildBody() {
        JSONObject data = new JSONObject();
        try {
            data.put("projectId", SdkInfo.projectId);
            data.put("userId", SdkInfo.userId);
            data.put("qmhdId", SdkInfo.qmhdId);

            // appid is the first five characters of projectId. A shorter projectId makes substring
            // throw, which skips the assignment to body.
            data.put("appid", SdkInfo.projectId.substring(0, 5));
            data.put("channel", SdkInfo.channel);
            data.put("imei", SdkInfo.imei);
            data.put("imsi", SdkInfo.imsi);
            data.put("androidId", SdkInfo.androidId);

            // Both arrays are rebuilt on every call from the lists' current contents.
            data.put("plaLogs", buildPlacementLogs());
            data.put("posLogs", buildPositionLogs());
            body = data;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.buildBody();
    }
}
