package com.sigmob.windad;

import android.content.Context;

/**
 * Stand-in for the WindMill ad SDK (an ad service, not rebuilt here): the SDK's start and the
 * token that server-to-server bidding sends.
 */
public class WindAds {

    private static final WindAds INSTANCE = new WindAds();

    private String appId;

    public static WindAds sharedAds() {
        return INSTANCE;
    }

    public void start(Context context, String appId, String appKey) {
        this.appId = appId;
    }

    /**
     * A token derived from the app id the SDK was started with; null before the start.
     */
    public String getSDKToken() {
        return appId == null ? null : "wm-" + Integer.toHexString(appId.hashCode());
    }
}
