/*
 * Builds the body for request code 32002 from the SDK identity (projectId, userId, qmhdId) and the
 * caller-set qmTransId, adId and platformType. Unlike the reward requests, it sends no amounts,
 * ecpm or timestamp.
 */
package com.obnorex.merge.httpv2.self;

import com.obnorex.merge.http.HttpRequest;
import com.obnorex.merge.util.SdkInfo;

import org.json.JSONObject;

/**
 * 请求广告转化
 */
public final class AdTransRequest extends HttpRequest {

    public String qmTransId;

    public String adId;
    public String platformType;

    public AdTransRequest() {
        requestCode = 32002;
    }

    @Override
    public final String buildBody() {
        JSONObject data = new JSONObject();
        try {
            data.put("projectId", SdkInfo.projectId);
            data.put("userId", SdkInfo.userId);
            data.put("qmhdId", SdkInfo.qmhdId);

            data.put("qmTransId", qmTransId);
            data.put("adId", adId);
            data.put("platformType", platformType);
            // body is set only after all puts succeed, so any exception leaves the previous body
            // in place.
            body = data;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.buildBody();
    }
}
