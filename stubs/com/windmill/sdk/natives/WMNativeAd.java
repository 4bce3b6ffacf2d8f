package com.windmill.sdk.natives;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.windmill.sdk.WMFullScreenAd;
import com.windmill.sdk.WindMillError;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the WindMill ad SDK (an ad service, not rebuilt here): loads native ads. A load
 * gives one ad for a placement id and fails without one; its result comes later on the main thread.
 */
public class WMNativeAd {

    public interface NativeAdLoadListener {
        void onError(WindMillError error, String placementId);

        void onFeedAdLoad(String placementId);
    }

    /**
     * Whether the stand-in's ads are express ads, rendered by the SDK, or self-rendered.
     */
    public static boolean expressAds;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Context context;
    private final String placementId;
    private final List<WMNativeAdData> adDataList = new ArrayList<>();

    public WMNativeAd(Context context, WMNativeAdRequest request) {
        this.context = context;
        placementId = request.placementId;
    }

    /**
     * Asks no server and always gives one ad for a non-empty id, where the SDK fetches ads over
     * the network and may get none.
     */
    public void loadAd(NativeAdLoadListener listener) {
        boolean express = expressAds;
        handler.post(() -> {
            if (TextUtils.isEmpty(placementId)) {
                listener.onError(new WindMillError(WMFullScreenAd.ERROR_NO_PLACEMENT, "placement id is empty"), placementId);
            } else {
                adDataList.clear();
                adDataList.add(new WMNativeAdData(context, placementId, express));
                listener.onFeedAdLoad(placementId);
            }
        });
    }

    public List<WMNativeAdData> getNativeADDataList() {
        return adDataList;
    }

    public void destroy() {
        adDataList.clear();
    }
}
