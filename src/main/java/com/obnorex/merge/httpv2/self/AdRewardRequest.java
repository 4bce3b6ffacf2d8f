/*
 * Builds the JSON body for request code 31002. The body carries the SDK identity (projectId,
 * userId, qmhdId), the caller-set transId, ecpm, reward amounts, adId and platformCode, and a
 * timestamp. Callers fill the public fields first and then call buildBody(). When the device's
 * current name differs from the configured name, both amounts are capped at 10.
 */
package com.obnorex.merge.httpv2.self;

import com.obnorex.merge.http.HttpRequest;
import com.obnorex.merge.util.DeviceUtil;
import com.obnorex.merge.util.SdkInfo;

import org.json.JSONObject;

/**
 * 请求广告奖励
 */
public final class AdRewardRequest extends HttpRequest {

    public String transId;
    public double ecpm;

    public int piggyGold;//小猪金币
    public int smallMoney;//小额现金

    public String adId;
    public String platformCode;

    /**
     * The constructor sets only the request code; every other field stays null or 0 until the
     * caller assigns it.
     */
    public AdRewardRequest() {
        requestCode = 31002;
    }

    @Override
    public final String buildBody() {
        JSONObject data = new JSONObject();
        try {
            data.put("projectId", SdkInfo.projectId);
            data.put("userId", SdkInfo.userId);
            data.put("qmhdId", SdkInfo.qmhdId);

            data.put("transId", transId);
            data.put("ecpm", ecpm);
            // 名称不一致时限制奖励数量
            if (!DeviceUtil.getCurrentName(SdkInfo.getActivity()).equals(DeviceUtil.getConfiguredName())) {
                // The cap changes the fields themselves, so a later buildBody() call also sends
                // the capped values. For example, piggyGold 25 becomes 10, while 7 stays 7.
                if (piggyGold > 10) {
                    piggyGold = 10;
                }
                if (smallMoney > 10) {
                    smallMoney = 10;
                }
            }
            data.put("piggyGold", piggyGold);
            data.put("smallMoney", smallMoney);
            // Epoch seconds, narrowed to int.
            data.put("timestamp", (int) (System.currentTimeMillis()/1000));
            data.put("adId", adId);
            data.put("platformCode", platformCode);
            // body is assigned only after every put succeeds, so an exception in the try leaves
            // body unchanged before super.buildBody() runs.
            body = data;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.buildBody();
    }
}
