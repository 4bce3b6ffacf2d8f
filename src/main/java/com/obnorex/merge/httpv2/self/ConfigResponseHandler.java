/*
 * Applies a configuration reply to the shared SdkManager2 instance. handleResponse first logs the
 * raw body in chunks. It then copies switch and limit values, using defaults for missing keys, and
 * rebuilds the burial points from six lists before calling applyBurialPoints(). Next it appends ad
 * sources from six position lists and calls applyAdSources(). Finally it signals
 * onConfigLoaded(true), so each apply step and the final signal see fully parsed data.
 */
package com.obnorex.merge.httpv2.self;

import android.text.TextUtils;

import com.obnorex.merge.entity.AdSource;
import com.obnorex.merge.entity.BurialPoint;
import com.obnorex.merge.http.HttpResponseHandler;
import com.obnorex.merge.manager.SdkManager2;
import com.obnorex.merge.util.LogInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求配置信息
 */
public final class ConfigResponseHandler extends HttpResponseHandler {

    /**
     * Turns each element of the array under key into an AdSource, saves it and appends it to the
     * manager's adSources; a missing key does nothing. Missing fields become "", 0, or NaN for
     * sortPrice (from optDouble). A non-object element makes getJSONObject throw, and that
     * JSONException ends the rest of handleResponse.
     */
    private static void parseAdSources(JSONObject data, String key) throws JSONException {
        JSONArray infos = data.optJSONArray(key);
        LogInfo.info("set ad source2:"+infos);
        if (infos != null) {
            for (int i = 0; i < infos.length(); i++) {
                JSONObject obj = infos.getJSONObject(i);
                AdSource info = new AdSource();
                info.adTypeCode = obj.optString("adTypeCode");
                info.platformCode = obj.optString("platformCode");
                info.adId = obj.optString("adId");
                info.adSourceName = obj.optString("adSourceName");
                info.sortPrice = obj.optDouble("sortPrice");
                info.content = obj.optString("content");
                info.earsAds = obj.optInt("earsAds");
                info.showLimitHour = obj.optInt("showLimitHour");
                info.showLimitDay = obj.optInt("showLimitDay");
                info.showIntervalSec = obj.optInt("showIntervalSec");
                info.adapterClass = obj.optString("adapterClass");
                info.save();
                SdkManager2.getInstance().adSources.add(info);
            }
            LogInfo.info("c1");
        }
    }

    /**
     * Follows the same pattern for BurialPoint entries: it reads four string fields and appends
     * each entry to burialPoints without saving it.
     */
    private static void parseBurialPoints(JSONObject data, String key) throws JSONException {
        JSONArray infos = data.optJSONArray(key);
        if (infos != null) {
            for (int i = 0; i < infos.length(); i++) {
                JSONObject obj = infos.getJSONObject(i);
                BurialPoint info = new BurialPoint();
                info.adTypeCode = obj.optString("adTypeCode");
                info.burialKey = obj.optString("burialKey");
                info.burialName = obj.optString("burialName");
                info.controlParam = obj.optString("controlParam");
                SdkManager2.getInstance().burialPoints.add(info);
            }
        }
    }

    @Override
    public final void handleResponse(String biz) {
        LogInfo.info("printdown2 length:" + biz.length());
        // 分段打印，避免日志被截断
        int maxLength = 3800;
        int printCount = biz.length() / maxLength;
        LogInfo.info("sp count:" + printCount);
        int lastIndex = 0;
        for (int j = 0; j < printCount; j++) {
            lastIndex = j + 1;
            LogInfo.info(j + " print:" + biz.substring(j * maxLength, lastIndex * maxLength));
        }
        LogInfo.info("last print:" + biz.substring(lastIndex * maxLength));
        if (!TextUtils.isEmpty(biz)) {
            try {
                JSONObject data = new JSONObject(biz);
                // Missing keys fall back to these defaults, for example riskControlChannel 4 and
                // advertControlCount -1, so even {} sets every value.
                SdkManager2.getInstance().naturalRealNameSwitch = data.optInt("naturalRealNameSwitch", 1);
                SdkManager2.getInstance().naturalRealNameFail = data.optInt("naturalRealNameFail", 1);
                SdkManager2.getInstance().notNaturalRealNameSwitch = data.optInt("notNaturalRealNameSwitch", 1);
                SdkManager2.getInstance().notNaturalRealNameFail = data.optInt("notNaturalRealNameFail", 1);
                SdkManager2.getInstance().riskControlChannel = data.optInt("riskControlChannel", 4);
                SdkManager2.getInstance().advertControlCount = data.optInt("advertControlCount", -1);
                SdkManager2.setGameClose(data.optInt("gameClose", 1));
                // Burial points are cleared first so the six lists replace the old set. adSources
                // is not cleared here, so parsed sources are added to what it already holds.
                SdkManager2.getInstance().burialPoints.clear();
                parseBurialPoints(data, "rvBurialList");
                parseBurialPoints(data, "fsvBurialList");
                parseBurialPoints(data, "inBurialList");
                parseBurialPoints(data, "naBurialList");
                parseBurialPoints(data, "spBurialList");
                parseBurialPoints(data, "baBurialList");
                SdkManager2.getInstance().applyBurialPoints();
                parseAdSources(data, "rvPositionList");
                parseAdSources(data, "fsvPositionList");
                parseAdSources(data, "inPositionList");
                parseAdSources(data, "naPositionList");
                parseAdSources(data, "spPositionList");
                parseAdSources(data, "baPositionList");
                SdkManager2.getInstance().applyAdSources();
                // This runs only when every step above succeeded. A JSONException skips it but
                // keeps the values already set.
                SdkManager2.getInstance().onConfigLoaded(true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
