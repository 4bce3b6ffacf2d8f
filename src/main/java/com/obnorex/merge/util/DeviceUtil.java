/*
 * Reads the running app's label from the package manager, and the name the host set in SdkInfo.
 */
package com.obnorex.merge.util;

import android.app.Activity;

/**
 * 设备与应用信息
 */
public final class DeviceUtil {

    /**
     * The label of the running app.
     */
    public static String getCurrentName(Activity activity) {
        return activity.getApplicationInfo().loadLabel(activity.getPackageManager()).toString();
    }

    /**
     * The app name the host configured the SDK with.
     */
    public static String getConfiguredName() {
        return SdkInfo.appName;
    }
}
