/*
 * Static holder of the host's ids, app name and current activity. The activity must be set before
 * showMessageAd or AdSource.save, which use it without a null check.
 */
package com.obnorex.merge.util;

import android.app.Activity;

/**
 * 宿主（游戏）交给 SDK 的信息
 */
public final class SdkInfo {

    public static String projectId;
    public static String userId;
    public static String qmhdId;
    public static String channel;
    public static String imei;
    public static String imsi;
    public static String androidId;

    /**
     * The app name the host configured the SDK with.
     */
    public static String appName;

    private static Activity activity;

    public static Activity getActivity() {
        return activity;
    }

    public static void setActivity(Activity activity) {
        SdkInfo.activity = activity;
    }
}
