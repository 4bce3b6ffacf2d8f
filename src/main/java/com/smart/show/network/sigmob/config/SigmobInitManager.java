/*
 * Starts the ad SDK once per app id: a repeated id is skipped, and a different one starts it
 * again.
 */
package com.smart.show.network.sigmob.config;

import android.app.Activity;

import com.obnorex.merge.util.LogInfo;
import com.sigmob.windad.WindAds;

/**
 * Starts the WindMill SDK once for an app id.
 */
public final class SigmobInitManager {

    private static String startedAppId;

    public static void init(Activity activity, String appId, String appKey) {
        // appId must not be null; comparing this way lets a first call with any id through.
        if (appId.equals(startedAppId)) {
            return;
        }
        WindAds.sharedAds().start(activity, appId, appKey);
        startedAppId = appId;
        LogInfo.info("sigmob started:" + appId);
    }
}
