package com.windmill.sdk.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.windmill.sdk.WMFullScreenAd;
import com.windmill.sdk.WindMillError;
import com.windmill.sdk.models.AdInfo;

/**
 * Stand-in for the WindMill ad SDK (an ad service, not rebuilt here): a banner view. A load
 * succeeds for a placement id and fails without one; the loaded banner reports onAdShown once it
 * is attached on screen, and the user's tap on it (performClick) reports onAdClicked. A destroyed
 * banner reports nothing more.
 */
public class WMBannerView extends FrameLayout {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private WMBannerAdListener listener;
    private boolean ready;
    private boolean shown;
    private boolean destroyed;

    public WMBannerView(Context context) {
        super(context);
        setOnClickListener(view -> {
            if (!destroyed) {
                listener.onAdClicked(new AdInfo());
            }
        });
    }

    /**
     * The stand-in draws no animation.
     */
    public void setAutoAnimation(boolean autoAnimation) {
    }

    public void setAdListener(WMBannerAdListener listener) {
        this.listener = listener;
    }

    /**
     * Asks no server: any non-empty placement id loads, where the SDK fetches the banner over the
     * network and may get none.
     */
    public void loadAd(WMBannerAdRequest request) {
        String placementId = request.placementId;
        handler.post(() -> {
            if (destroyed) {
                return;
            }
            if (TextUtils.isEmpty(placementId)) {
                listener.onAdLoadError(new WindMillError(WMFullScreenAd.ERROR_NO_PLACEMENT, "placement id is empty"), placementId);
            } else {
                ready = true;
                listener.onAdLoadSuccess(placementId);
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (ready && !shown && !destroyed) {
            shown = true;
            handler.post(() -> listener.onAdShown(new AdInfo()));
        }
    }

    public void destroy() {
        destroyed = true;
        ready = false;
    }
}
