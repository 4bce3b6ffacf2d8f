/*
 * Host events of a message ad show; no eCPM is passed.
 */
package com.obnorex.merge;

/**
 * 信息流广告回调，由宿主实现
 */
public interface MessageCallback {

    void onAdShow();

    void onAdClicked();

    void onAdClosed();
}
