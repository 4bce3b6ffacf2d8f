/*
 * Parses the reply logged under "31002" into public fields: transId, isMatch and three reward
 * amounts. A null or empty body leaves every field at its previous value, and so does a body that
 * fails to parse.
 */
package com.obnorex.merge.httpv2.self;

import android.text.TextUtils;

import com.obnorex.merge.http.HttpResponseHandler;
import com.obnorex.merge.util.LogInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求获取广告奖励
 */
public final class AdRewardResponseHandler extends HttpResponseHandler {

    String transId;
    public int isMatch;

    public int piggyGold;//小猪金币
    public int smallAmount;//小额现金
    public int bigAmount;//大额现金

    @Override
    public final void handleResponse(String biz) {
        LogInfo.info("31002 biz:" + biz);
        if (!TextUtils.isEmpty(biz)) {
            try {
                JSONObject data = new JSONObject(biz);
                transId = data.optString("transId");
                // opt getters never throw here: a missing or non-numeric key yields 0, and a
                // missing string yields "".
                isMatch = data.optInt("isMatch");
                piggyGold = data.optInt("piggyGold");
                smallAmount = data.optInt("smallAmount");
                bigAmount = data.optInt("bigAmount");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
