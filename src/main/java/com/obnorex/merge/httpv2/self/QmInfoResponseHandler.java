/*
 * Reads the reply logged under "32004" and calls removeTrans on the shared SdkManager2 for each
 * non-empty id in its qmTransIds array. A missing or empty array removes nothing, and so does an
 * empty or unparsable body.
 */
package com.obnorex.merge.httpv2.self;

import android.text.TextUtils;

import com.obnorex.merge.http.HttpResponseHandler;
import com.obnorex.merge.manager.SdkManager2;
import com.obnorex.merge.util.LogInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求基础信息
 */
public final class QmInfoResponseHandler extends HttpResponseHandler {

    @Override
    public final void handleResponse(String biz) {
        LogInfo.info("32004 biz:" + biz);
        if (!TextUtils.isEmpty(biz)) {
            try {
                JSONObject data = new JSONObject(biz);
                JSONArray infos = data.optJSONArray("qmTransIds");
                if (infos != null && infos.length() > 0) {
                    for (int i = 0; i < infos.length(); i++) {
                        String qmTransId = infos.getString(i);
                        // Blank ids are skipped, so removeTrans never receives an empty string.
                        if (!TextUtils.isEmpty(qmTransId)) {
                            SdkManager2.getInstance().removeTrans(qmTransId);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
