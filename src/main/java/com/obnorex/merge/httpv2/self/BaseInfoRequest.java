/*
 * Builds a request with code 32004 whose body holds only the SDK identity: projectId, userId and
 * qmhdId. QmInfoResponseHandler logs its replies under the same code.
 */
package com.obnorex.merge.httpv2.self;

import com.obnorex.merge.http.HttpRequest;
import com.obnorex.merge.util.SdkInfo;

import org.json.JSONObject;

/**
 * 请求基础信息
 */
public final class BaseInfoRequest extends HttpRequest {

    public BaseInfoRequest() {
        requestCode = 32004;
    }

    @Override
    public final String buildBody() {
        JSONObject data = new JSONObject();
        try {
            data.put("projectId", SdkInfo.projectId);
            data.put("userId", SdkInfo.userId);
            data.put("qmhdId", SdkInfo.qmhdId);
            body = data;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.buildBody();
    }
}
