/*
 * Checks the JSON bodies the HTTP requests build and the fields the response handlers read. Each
 * request is built with buildBody, parsed, and passed through biz, which asserts its request code
 * and the three host ids and then hands back the biz object for field checks. The tests cover the
 * reward, transaction, base-info and report-log requests, the cap on rewards that applies once
 * SdkInfo.appName is changed, and four handlers fed the same biz text.
 */
package com.obnorex.merge.httpv2.self;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obnorex.merge.SdkTestSupport;
import com.obnorex.merge.http.HttpRequest;
import com.obnorex.merge.manager.AdOperateManager;
import com.obnorex.merge.util.SdkInfo;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;

public class ServerMessagesTest extends SdkTestSupport {

    /** The request's wire text: its code, and the host's ids in its biz, which is returned. */
    private static JSONObject biz(HttpRequest request, int requestCode) throws JSONException {
        // Every request shares this envelope, a top-level requestCode next to a biz object, so a
        // wrong code fails here before any field is read.
        JSONObject wire = new JSONObject(request.buildBody());
        assertEquals(requestCode, wire.getInt("requestCode"));
        JSONObject biz = wire.getJSONObject("biz");
        assertEquals("9876543210|user-1|qm-1", biz.getString("projectId") + "|" + biz.getString("userId") + "|" + biz.getString("qmhdId"));
        return biz;
    }

    /**
     * Fixes every reward field except the two amounts, so the cap test can vary only those.
     */
    private static AdRewardRequest adReward(int piggyGold, int smallMoney) {
        AdRewardRequest request = new AdRewardRequest();
        request.transId = "t-1";
        request.ecpm = 15.5;
        request.piggyGold = piggyGold;
        request.smallMoney = smallMoney;
        request.adId = "rv-1";
        request.platformCode = "sigmob";
        return request;
    }

    /**
     * Same as adReward but for the QM request, whose id field is qmTransId and whose platform
     * field is platformType rather than platformCode.
     */
    private static QmRewardRequest qmReward(int piggyGold, int smallMoney) {
        QmRewardRequest request = new QmRewardRequest();
        request.qmTransId = "q-1";
        request.ecpm = 15.5;
        request.piggyGold = piggyGold;
        request.smallMoney = smallMoney;
        request.adId = "rv-1";
        request.platformType = "sigmob";
        return request;
    }

    @Test
    public void rewardTransAndBaseInfoBodies() throws Exception {
        // Taken in seconds before the body is built; the timestamp check allows five seconds
        // either way so that a slow run still passes.
        long now = System.currentTimeMillis() / 1000;
        JSONObject adReward = biz(adReward(30, 8), 31002);
        assertEquals("t-1 15.5 30 8 rv-1 sigmob", adReward.getString("transId") + " " + adReward.getDouble("ecpm") + " "
                + adReward.getInt("piggyGold") + " " + adReward.getInt("smallMoney") + " " + adReward.getString("adId") + " " + adReward.getString("platformCode"));
        assertTrue(Math.abs(adReward.getLong("timestamp") - now) <= 5);
        JSONObject qmReward = biz(qmReward(30, 8), 32000);
        assertEquals("q-1 15.5 30 8 rv-1 sigmob", qmReward.getString("qmTransId") + " " + qmReward.getDouble("ecpm") + " "
                + qmReward.getInt("piggyGold") + " " + qmReward.getInt("smallMoney") + " " + qmReward.getString("adId") + " " + qmReward.getString("platformType"));

        AdTransRequest trans = new AdTransRequest();
        trans.qmTransId = "q-2";
        trans.adId = "in-1";
        trans.platformType = "sigmob";
        JSONObject transBiz = biz(trans, 32002);
        assertEquals("q-2 in-1 sigmob", transBiz.getString("qmTransId") + " " + transBiz.getString("adId") + " " + transBiz.getString("platformType"));
        // BaseInfoRequest adds nothing of its own: its biz holds only the three ids that biz
        // already checked.
        assertEquals(3, biz(new BaseInfoRequest(), 32004).length());
    }

    @Test
    public void rewardIsCappedAtTenOnlyWhenTheAppNamesDiffer() throws Exception {
        // With SdkInfo.appName left as it is, 30 and 50 go out unchanged.
        assertEquals(30, biz(adReward(30, 50), 31002).getInt("piggyGold"));
        assertEquals(50, biz(qmReward(30, 50), 32000).getInt("smallMoney"));

        // Changing the app name turns the cap on: any amount above 10 is sent as 10, so 30 and 50
        // become 10 and 10, while 8 stays 8.
        SdkInfo.appName = "Another app";
        JSONObject adReward = biz(adReward(30, 50), 31002);
        JSONObject qmReward = biz(qmReward(8, 50), 32000);
        assertEquals("10 10 8 10", adReward.getInt("piggyGold") + " " + adReward.getInt("smallMoney") + " "
                + qmReward.getInt("piggyGold") + " " + qmReward.getInt("smallMoney"));
    }

    @Test
    public void reportLogCarriesTheCounters() throws Exception {
        AdOperateManager counters = AdOperateManager.getInstance();
        // The counter key has the form platform_adType_adId, and the body splits it back into
        // platformType, adType and adId, as the expected plaLogs show.
        counters.countRequest("sigmob_rv_rv-1");
        counters.countFill("sigmob_rv_rv-1");
        // Shows and clicks also take a position name, which feeds posLogs; requests and fills feed
        // only the placement counters.
        counters.countShow("level", "sigmob_rv_rv-1");
        counters.countClick("level", "sigmob_rv_rv-1");
        // A second key adds a second plaLogs entry with zero fills, shows and clicks, listed after
        // the first key in the order the keys were first counted.
        counters.countRequest("sigmob_in_in-1");
        ReportLogRequest report = new ReportLogRequest();
        report.placementLogs = counters.placementLogs;
        report.positionLogs = counters.positionLogs;

        JSONObject biz = biz(report, 51000);

        // Besides the three ids, the report carries the device fields appid, channel, imei, imsi
        // and androidId.
        assertEquals("98765 store imei-1 imsi-1 android-1", biz.getString("appid") + " " + biz.getString("channel") + " "
                + biz.getString("imei") + " " + biz.getString("imsi") + " " + biz.getString("androidId"));
        assertEquals("[{\"adId\":\"rv-1\",\"platformType\":\"sigmob\",\"adType\":\"rv\",\"reqs\":1,\"matcheds\":1,\"impressions\":1,\"clicks\":1},"
                + "{\"adId\":\"in-1\",\"platformType\":\"sigmob\",\"adType\":\"in\",\"reqs\":1,\"matcheds\":0,\"impressions\":0,\"clicks\":0}]",
                biz.getJSONArray("plaLogs").toString());
        assertEquals("[{\"adType\":\"rv\",\"name\":\"level\",\"impressions\":1,\"clicks\":1}]", biz.getJSONArray("posLogs").toString());
    }

    @Test
    public void handlersTakeTheirValuesFromTheBiz() {
        // One biz string holds every field any handler reads, so each handler must pick out its
        // own fields and ignore the rest.
        String biz = "{\"transId\":\"t-1\",\"qmTransId\":\"q-1\",\"isMatch\":1,\"piggyGold\":10,\"smallAmount\":20,\"bigAmount\":300}";
        AdRewardResponseHandler adReward = new AdRewardResponseHandler();
        adReward.handleResponse(biz);
        AdTransResponseHandler adTrans = new AdTransResponseHandler();
        adTrans.handleResponse(biz);
        QmRewardResponseHandler qmReward = new QmRewardResponseHandler();
        qmReward.handleResponse(biz);
        RewardResponseHandler reward = new RewardResponseHandler();
        reward.handleResponse(biz);

        assertEquals("t-1 1 10 20 300", adReward.transId + " " + adReward.isMatch + " " + adReward.piggyGold + " " + adReward.smallAmount + " " + adReward.bigAmount);
        assertEquals("q-1 1 10 20 300", adTrans.qmTransId + " " + adTrans.isMatch + " " + adTrans.piggyGold + " " + adTrans.smallAmount + " " + adTrans.bigAmount);
        assertEquals("q-1 1 10 20 300", qmReward.qmTransId + " " + qmReward.isMatch + " " + qmReward.piggyGold + " " + qmReward.smallAmount + " " + qmReward.bigAmount);
        assertEquals("t-1", reward.transId);
    }
}
