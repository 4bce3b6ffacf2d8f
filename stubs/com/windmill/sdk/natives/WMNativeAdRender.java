package com.windmill.sdk.natives;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for the WindMill ad SDK (an ad service, not rebuilt here): draws a self-rendered native
 * ad for connectAdToView.
 */
public interface WMNativeAdRender {

    View createView(Context context);

    void renderAdView(View view, WMNativeAdData adData);
}
