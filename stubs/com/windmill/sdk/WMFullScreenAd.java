package com.windmill.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.windmill.sdk.models.AdInfo;
import com.windmill.sdk.models.BaseRequest;

import java.util.Map;

/**
 * Stand-in for the WindMill ad SDK (an ad service, not rebuilt here): a full-screen ad. Its events
 * come later on the main thread, as the SDK's do: a load succeeds for a placement id and fails
 * without one; a show plays the ad for PLAY_MILLIS, then finishes and closes it.
 */
public abstract class WMFullScreenAd {

    public static final int ERROR_NO_PLACEMENT = 600100;
    public static final long PLAY_MILLIS = 15000;

    private static WMFullScreenAd shownAd;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String placementId;
    private boolean ready;

    /**
     * The request the ad was made with: the network's reward notice to the app's server carries
     * its options.
     */
    public final BaseRequest request;

    protected WMFullScreenAd(BaseRequest request) {
        this.request = request;
        placementId = request.placementId;
    }

    /**
     * No network request: any non-empty placement id loads, unlike the SDK, which fetches the ad
     * from its servers and may find none.
     */
    public void loadAd() {
        handler.post(() -> {
            if (TextUtils.isEmpty(placementId)) {
                onLoadError(new WindMillError(ERROR_NO_PLACEMENT, "placement id is empty"), placementId);
            } else {
                ready = true;
                onLoadSuccess(placementId);
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Draws nothing and ignores the activity, over which the SDK shows its ad.
     */
    public void show(Activity activity, Map<String, String> options) {
        ready = false;
        AdInfo adInfo = new AdInfo();
        handler.post(() -> {
            shownAd = this;
            onPlayStart(adInfo);
        });
        handler.postDelayed(() -> {
            shownAd = null;
            onPlayFinish(adInfo);
        }, PLAY_MILLIS);
    }

    /**
     * The user's tap on the full-screen ad that is playing, if one is.
     */
    public static void tapShownAd() {
        if (shownAd != null) {
            shownAd.onClick(new AdInfo());
        }
    }

    protected abstract void onLoadSuccess(String placementId);

    protected abstract void onLoadError(WindMillError error, String placementId);

    protected abstract void onPlayStart(AdInfo adInfo);

    /**
     * The ad played to its end and closed.
     */
    protected abstract void onPlayFinish(AdInfo adInfo);

    protected abstract void onClick(AdInfo adInfo);
}
