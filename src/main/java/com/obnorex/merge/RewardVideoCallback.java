/*
 * Host events of a rewarded video, from show through reward to close, or failure.
 */
package com.obnorex.merge;

/**
 * 激励视频回调，由宿主实现
 */
public interface RewardVideoCallback {

    void onAdShow(double ecpm);

    void onAdClick();

    void onVideoComplete();

    void onReward(String positionName, String transId, double ecpm);

    void onAdClose();

    void onFail(int code, String msg);
}
