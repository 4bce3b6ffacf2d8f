/*
 * Host events of an interstitial or full-screen video show, with eCPM.
 */
package com.obnorex.merge;

/**
 * 插屏与全屏视频回调，由宿主实现
 */
public interface InterstitialCallback {

    void onAdShow(double ecpm);

    void onAdClicked();

    void onAdClosed();
}
