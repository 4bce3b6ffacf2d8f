/*
 * One configured ad placement: its network, type, id, floor price and limits, plus the adapter
 * built for it. getConfig merges the source's JSON content with its identity fields into the
 * object every adapter call receives. save writes that same object to the activity's preferences
 * under getKey.
 */
package com.obnorex.merge.entity;

import android.app.Activity;
import android.text.TextUtils;

import com.obnorex.merge.agent.CacheAdUtil;
import com.obnorex.merge.util.LogInfo;
import com.obnorex.merge.util.SdkInfo;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告源：配置中的一条，持有它自己的适配器
 */
public final class AdSource {
    public String adTypeCode;
    public String platformCode;
    public String adId;
    public String adSourceName;
    /**
     * Floor in yuan; fetchBidResponse multiplies it by 100 to compare with bids in cents.
     */
    public double sortPrice;
    /**
     * A JSON object text with the network's keys (platformAppId, sgAppKey, sgHeadBidding).
     */
    public String content;
    public int earsAds;
    public int showLimitHour;
    public int showLimitDay;
    public int showIntervalSec;
    public String adapterClass;

    /**
     * Created by SdkManager2.applyAdSources; null when adapterClass could not be loaded.
     */
    public CacheAdUtil adapter;

    /**
     * platformCode_adTypeCode_adId, the key the adapters count under.
     */
    public String getKey() {
        // For sigmob, rv and adId 123 this is "sigmob_rv_123".
        return platformCode + "_" + adTypeCode + "_" + adId;
    }

    /**
     * The adapter config: the keys of content, plus adId, platformCode, adTypeCode and sortPrice.
     */
    public JSONObject getConfig() {
        // Built new on each call, so callers may add keys without changing the source.
        JSONObject config = new JSONObject();
        try {
            if (!TextUtils.isEmpty(content)) {
                JSONObject values = new JSONObject(content);
                for (Iterator<String> keys = values.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    config.put(key, values.get(key));
                }
            }
        } catch (JSONException e) {
            // Broken content is logged and skipped; the config still gets the identity fields
            // below.
            LogInfo.error("ad source content:" + content + ", " + e);
        }
        try {
            // Written after content, so these fields win over same-named keys in content.
            config.put("adId", adId);
            config.put("platformCode", platformCode);
            config.put("adTypeCode", adTypeCode);
            // JSON has no NaN: a source without a sortPrice leaves the key out, and the adapters'
            // optDouble reads NaN again.
            if (!Double.isNaN(sortPrice)) {
                config.put("sortPrice", sortPrice);
            }
        } catch (JSONException e) {
            LogInfo.error("ad source config:" + e);
        }
        return config;
    }

    /**
     * Keeps the config on the device, in the preferences of the host's activity.
     */
    public void save() {
        Activity activity = SdkInfo.getActivity();
        // Needs SdkInfo's activity set. getPreferences is per activity, and a later save of the
        // same key replaces the earlier one.
        activity.getPreferences(Activity.MODE_PRIVATE).edit().putString(getKey(), getConfig().toString()).apply();
    }
}
