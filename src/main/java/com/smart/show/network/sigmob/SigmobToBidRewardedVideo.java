/*
 * Loads and shows rewarded video ads from the WindMill SDK through CacheAdUtil, with optional
 * server-to-server header bidding; the message, banner, splash and interstitial methods are empty
 * or return false or 0. init stores the bidding flag, app id and adId and starts the SDK.
 * startBidding fetches a bid token, price and win/loss URLs, and biddingSuccess stores the price
 * that cacheRewardVideo divides by 100 when bidding is on. cacheRewardVideo builds a new ad object
 * with a fresh transId only when no loaded ad is waiting. showRewardVideo plays a ready ad and
 * clears hasLoadAd, so the next cache call loads afresh.
 */
package com.smart.show.network.sigmob;

import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.obnorex.merge.InterstitialCallback;
import com.obnorex.merge.MessageCallback;
import com.obnorex.merge.RewardVideoCallback;
import com.obnorex.merge.SdkManager;
import com.obnorex.merge.agent.AgentBridge;
import com.obnorex.merge.agent.CacheAdUtil;
import com.obnorex.merge.manager.AdOperateManager;
import com.obnorex.merge.util.LogInfo;
import com.obnorex.merge.util.SdkInfo;
import com.sigmob.windad.WindAds;
import com.smart.show.network.sigmob.bidding.SigmobS2SBiddingUtils;
import com.smart.show.network.sigmob.config.SigmobInitManager;
import com.windmill.sdk.WindMillError;
import com.windmill.sdk.models.AdInfo;
import com.windmill.sdk.reward.WMRewardAd;
import com.windmill.sdk.reward.WMRewardAdListener;
import com.windmill.sdk.reward.WMRewardAdRequest;
import com.windmill.sdk.reward.WMRewardInfo;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 激励视频
 */
public class SigmobToBidRewardedVideo implements CacheAdUtil {
    String mPositionName;
    String adId;
    String platformCode;
    String adTypeCode;
    double sortPrice;

    /**
     * A value of 1 turns bidding on through isBidding; any other value makes cacheRewardVideo use
     * the configured sortPrice.
     */
    int sgHeadBidding;
    String platformAppId;
    String mAdSid;
    /**
     * transId of the current ad object; it goes into the request options as qmTransId, is reported
     * with the show and reward, and is handed back through addTransId when a load fails.
     */
    String mTransId;
    /**
     * Set by a successful load and cleared by a show; while it is true, cacheRewardVideo keeps the
     * existing ad object.
     */
    boolean hasLoadAd;
    boolean mTryCache = false;
    WMRewardAd rewardVideoAd;
    RewardVideoCallback rewardCallback;
    /**
     * Null or empty means a new bid is needed. It is set from the response's bidid and cleared by
     * startBidding and biddingFail.
     */
    String mBidToken;
    /**
     * mFetchEcpm is the int price from the bid response; mBidEcpm is the second price passed to
     * biddingSuccess.
     */
    double mFetchEcpm, mBidEcpm;

    /**
     * Win and loss notice URLs from the bid; their placeholders are filled in biddingSuccess and
     * biddingFail.
     */
    String nurl, lurl;


    @Override
    public void init(JSONObject config) {
        // optInt returns 0 for a missing key, so bidding is off unless the config sets it to 1.
        sgHeadBidding = config.optInt("sgHeadBidding");
        platformAppId = config.optString("platformAppId");
        String sgAppKey = config.optString("sgAppKey");
        adId = config.optString("adId");
        SigmobInitManager.init(SdkInfo.getActivity(), platformAppId, sgAppKey);
    }

    @Override
    public void cacheMessageAd(JSONObject config) {

    }

    @Override
    public boolean hasMessageCache() {
        return false;
    }

    @Override
    public void showMessageAd(JSONObject config, FrameLayout adContainer, MessageCallback callback) {

    }

    @Override
    public void destroyMessageAd() {

    }

    @Override
    public boolean getTryCache() {
        return mTryCache;
    }

    @Override
    public void setTryCache(boolean tryCache) {
        mTryCache = tryCache;
    }

    @Override
    public boolean getTryShow() {
        return false;
    }

    @Override
    public void setTryShow(boolean tryShow) {

    }

    @Override
    public void cacheBanner(JSONObject config) {

    }

    @Override
    public boolean hasBannerCache() {
        return false;
    }

    @Override
    public void showBanner(JSONObject config, ViewGroup adContainer, FrameLayout adLayout) {

    }

    @Override
    public void destroyBanner() {

    }

    @Override
    public void showSplash(JSONObject config) {

    }

    @Override
    public void cacheInterstitialAd(JSONObject config) {

    }

    @Override
    public boolean hasInterstitialCache() {
        return false;
    }

    @Override
    public void showInterstitial(String positionName, InterstitialCallback callback) {

    }

    @Override
    public double getInterstitialEcpm() {
        return 0;
    }

    @Override
    public void cacheRewardVideo(JSONObject config) {
        LogInfo.info("sibmob rv config" + config);
        adId = config.optString("adId");
        platformCode = config.optString("platformCode");
        adTypeCode = config.optString("adTypeCode");
        // With bidding on and mBidEcpm 1500, sortPrice is 15.0. With bidding off, a missing
        // sortPrice gives NaN from optDouble.
        if (isBidding()) {
            sortPrice = mBidEcpm / 100d;
        } else {
            sortPrice = config.optDouble("sortPrice");
        }

        mAdSid = platformCode + "_" + adTypeCode + "_" + adId;
        // A loaded, unshown ad is kept as is, with the transId that its request carries. An ad
        // object keeps the request it was made with, so each new load gets a new ad object whose
        // request carries a new transId.
        if (!hasLoadAd) {
            mTransId = AgentBridge.getTransId();
            HashMap<String, Object> optionsMap = new HashMap<>();
            optionsMap.put("adId", adId);
            optionsMap.put("qmTransId", mTransId);
            // The user id sent with the request is SdkManager's appId and user id joined by "_".
            // The options map carries adId and the transId.
            WMRewardAdRequest request = new WMRewardAdRequest(adId, SdkManager.getAppId() + "_" + SdkManager.getWeixinUserId(), optionsMap);
            rewardVideoAd = new WMRewardAd(SdkInfo.getActivity(), request);
            // The listener is registered together with each ad object, and serves its load and
            // show.
            rewardVideoAd.setRewardedAdListener(new WMRewardAdListener() {
                @Override
                public void onVideoAdLoadSuccess(String placementId) {
                    LogInfo.info("sigmob reward load success");
                    // Both hasRewardVideoCache and showRewardVideo require this flag before an ad
                    // counts as ready.
                    hasLoadAd = true;
                    AdOperateManager.getInstance().countFill(mAdSid);
                    AgentBridge.resetTryCache("", "rewardedVideo");
                }

                @Override
                public void onVideoAdLoadError(WindMillError error, String placementId) {
                    LogInfo.error("sigmob reward load fail:" + error.getErrorCode() + ", " + error.getMessage() + ", " + placementId);
                    // The transId goes back to the bridge on failure; hasLoadAd is not changed
                    // here.
                    AgentBridge.cacheAd("", "rewardedVideo");
                    AgentBridge.addTransId(mTransId);
                }

                @Override
                public void onVideoAdPlayStart(AdInfo adInfo) {
                    // The price is recomputed from the play's own eCPM, so "2000" gives 20.0 for
                    // the callback and the bridge.
                    String sortPriceStr = adInfo.geteCPM();
                    LogInfo.info("1reward ecpm:" + sortPriceStr);
                    if (!TextUtils.isEmpty(sortPriceStr)) {
                        sortPrice = Double.parseDouble(sortPriceStr) / 100d;
                    }
                    if (rewardCallback != null) {
                        rewardCallback.onAdShow(sortPrice);
                    }
                    AdOperateManager.getInstance().countShow(mPositionName, mAdSid);
                    AgentBridge.showAdRewardVideo(sortPrice, adId, platformCode, mTransId);
                }

                @Override
                public void onVideoAdPlayError(WindMillError error, String placementId) {
                    LogInfo.error("error:" + error.getMessage() + ",code:" + error.getErrorCode() + ",msg:" + placementId);
                    if (rewardCallback != null) {
                        rewardCallback.onFail(-5, "sigmob tobid video error");
                    }
                }

                @Override
                public void onVideoAdPlayEnd(AdInfo adInfo) {
                    if (rewardCallback != null) {
                        rewardCallback.onVideoComplete();
                    }
                }

                @Override
                public void onVideoAdClicked(AdInfo adInfo) {
                    if (rewardCallback != null) {
                        rewardCallback.onAdClick();
                    }
                    AdOperateManager.getInstance().countClick(mPositionName, mAdSid);
                    AgentBridge.clickAdRewardVideo();
                }

                @Override
                public void onVideoAdClosed(AdInfo adInfo) {
                    // On close, the bridge is told first, then the caller's callback.
                    AgentBridge.cacheAd(true);
                    AgentBridge.adClose("rewardedVideo");
                    if (rewardCallback != null) {
                        rewardCallback.onAdClose();
                    }
                }

                @Override
                public void onVideoRewarded(AdInfo adInfo, WMRewardInfo wmRewardInfo) {
                    // The reward event recomputes the price from its own AdInfo before it is
                    // passed with the position name and transId.
                    String sortPriceStr = adInfo.geteCPM();
                    LogInfo.info("2reward ecpm:" + sortPriceStr);
                    if (!TextUtils.isEmpty(sortPriceStr)) {
                        sortPrice = Double.parseDouble(sortPriceStr) / 100d;
                    }
                    if (rewardCallback != null) {
                        rewardCallback.onReward(mPositionName, mTransId, sortPrice);
                    }
                    AgentBridge.showAdRewardVideoEnd(sortPrice);
                }
            });
            rewardVideoAd.loadAd();
        }
        // This is counted on every call, including calls that keep an already loaded ad.
        AdOperateManager.getInstance().countRequest(mAdSid);
    }

    @Override
    public double getRewardVideoEcpm() {
        return sortPrice;
    }

    @Override
    public boolean hasRewardVideoCache() {
        // The object must exist and its load must have succeeded; SDK readiness is checked only in
        // showRewardVideo.
        return rewardVideoAd != null && hasLoadAd;
    }

    @Override
    public void showRewardVideo(String positionName, RewardVideoCallback callback) {
        mPositionName = positionName;
        rewardCallback = callback;
        LogInfo.info("rewardVideoAd:" + rewardVideoAd);
        LogInfo.info("mha:" + hasLoadAd + ", ");
        if (rewardVideoAd != null) {
            LogInfo.info("mir:" + rewardVideoAd.isReady());
        }
        // The ad plays only when the load callback fired and the SDK also reports it ready.
        // Clearing hasLoadAd makes the next cacheRewardVideo build a new object with a new
        // transId.
        if (rewardVideoAd != null && hasLoadAd && rewardVideoAd.isReady()) {
            HashMap<String, String> options = new HashMap<>();
            rewardVideoAd.show(SdkInfo.getActivity(), options);
            hasLoadAd = false;
        } else if (rewardVideoAd != null) {
            rewardVideoAd.loadAd();
        }
    }

    @Override
    public boolean isBidding() {
        return sgHeadBidding == 1;
    }

    @Override
    public boolean needBidding() {
        // True when the token is null or empty, as before the first fetch, after startBidding
        // resets it, or after biddingFail.
        return TextUtils.isEmpty(mBidToken);
    }

    @Override
    public void startBidding() {
        LogInfo.info("sigmob start bidding...");
        // Earlier bid state is reset first, so a failed or empty response leaves no old token,
        // price or URLs behind.
        mBidToken = null;
        mFetchEcpm = 0;
        nurl = null;
        lurl = null;
        String sdkToken = WindAds.sharedAds().getSDKToken();
        SigmobS2SBiddingUtils.requestBiddingToken(platformAppId, adId, sdkToken, new SigmobS2SBiddingUtils.RequestTokenCallBack() {
            @Override
            public void onSuccess(String content) {
                try {
                    JSONObject result = new JSONObject(content);
                    // A missing bidid gives "", which needBidding treats as no token.
                    mBidToken = result.optString("bidid");
                    JSONArray seatbid = result.optJSONArray("seatbid");
                    if (seatbid != null && seatbid.length() > 0) {
                        // Only the first bid of the first seat is read. Without one, mFetchEcpm
                        // stays 0, and nurl and lurl stay empty.
                        JSONArray bids = seatbid.getJSONObject(0).optJSONArray("bid");
                        if (bids != null && bids.length() > 0) {
                            JSONObject bid = bids.getJSONObject(0);
                            // optInt truncates: a price of 12.7 gives 12, and a missing price
                            // gives 0.
                            mFetchEcpm = bid.optInt("price");
                            LogInfo.info("sigmob fetch ecpm:" + mFetchEcpm);
                            nurl = bid.optString("nurl");
                            lurl = bid.optString("lurl");
                        }
                    }
                } catch (JSONException e) {
                    // On a parse error, values read before it are kept, and the fetch is reported
                    // as failed.
                    e.printStackTrace();
                    AgentBridge.fetchBidResponse("sigmob", false);
                    return;
                }
                // The success path is reported even when no bid was found.
                AgentBridge.fetchBidResponse("sigmob", true);
            }

            @Override
            public void onFail(String msg) {
                // A failed request keeps the cleared state from startBidding.
                AgentBridge.fetchBidResponse("sigmob", false);
            }
        });
    }

    @Override
    public double getFetchEcpm() {
        return mFetchEcpm;
    }

    @Override
    public double getBidEcpm() {
        return mBidEcpm;
    }

    @Override
    public void biddingSuccess(double secPrice, double secPriceHigh) {
        // The win notice gets __AUCTION_PRICE__ replaced by the second price as a double string,
        // so 1200 becomes "1200.0".
        mBidEcpm = secPrice;
        if (!TextUtils.isEmpty(nurl)) {
            SigmobS2SBiddingUtils.biddingSuccess(nurl.replace("__AUCTION_PRICE__", "" + secPrice));
        }
    }

    @Override
    public void biddingFail(double winPrice, double losePrice, String winAdn) {
        // Maps the winning network name to a code for the loss URL, and unknown names keep 10001;
        // for example, "ks" gives 4.
        int winner = 10001;
        if ("sigmob".equals(winAdn)) {
            winner = 1;
        } else if ("csj".equals(winAdn)) {
            winner = 2;
        } else if ("ylh".equals(winAdn)) {
            winner = 3;
        } else if ("ks".equals(winAdn)) {
            winner = 4;
        } else if ("baidu".equals(winAdn)) {
            winner = 5;
        } else if ("mtg".equals(winAdn)) {
            winner = 6;
        }
        if (!TextUtils.isEmpty(lurl)) {
            // winPrice fills __AUCTION_PRICE__, "2" fills _BIDLOSSCODE_ and the winner code fills
            // _WINADNID_.
            SigmobS2SBiddingUtils.biddingLoss(lurl.replace("__AUCTION_PRICE__", "" + winPrice).replace("_BIDLOSSCODE_", "2").replace("_WINADNID_", "" + winner));
        }
        // Clearing the token and both prices makes needBidding true again for the next round.
        mBidToken = null;
        mFetchEcpm = 0;
        mBidEcpm = 0;
    }
}
