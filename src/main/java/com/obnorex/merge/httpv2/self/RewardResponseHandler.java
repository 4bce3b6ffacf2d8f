/*
 * Parses the reply logged under "31000" and keeps only transId. An empty or unparsable body leaves
 * transId unchanged, and a missing key sets it to "".
 */
package com.obnorex.merge.httpv2.self;

import android.text.TextUtils;

import com.obnorex.merge.http.HttpResponseHandler;
import com.obnorex.merge.util.LogInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求获取激励奖励
 */
public final class RewardResponseHandler extends HttpResponseHandler {

    public String transId;

    @Override
    public final void handleResponse(String biz) {
        LogInfo.info("31000 biz:" + biz);
        if (!TextUtils.isEmpty(biz)) {
            try {
                JSONObject data = new JSONObject(biz);
                transId = data.optString("transId");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
