/*
 * Wraps a request code and a JSON body into one JSON text.
 */
package com.obnorex.merge.http;

import com.obnorex.merge.util.LogInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求：requestCode 与 biz
 */
public class HttpRequest {

    public int requestCode;
    public JSONObject body;

    /**
     * The text that goes on the wire: the request code and the body under "biz".
     */
    public String buildBody() {
        JSONObject data = new JSONObject();
        try {
            data.put("requestCode", requestCode);
            // requestCode 3 with body {"a":1} gives {"requestCode":3,"biz":{"a":1}}; a null body
            // leaves biz out.
            data.put("biz", body);
        } catch (JSONException e) {
            LogInfo.error("build body:" + e);
        }
        return data.toString();
    }
}
