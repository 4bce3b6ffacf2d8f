/*
 * Builds a vertical layout of two empty text views, then fills the first with the ad's title and
 * the second with its description.
 */
package com.smart.show.network.sigmob;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.windmill.sdk.natives.WMNativeAdData;
import com.windmill.sdk.natives.WMNativeAdRender;

/**
 * Draws a self-rendered native ad: its title and description as text, built in code.
 */
public class NativeAdDemoRender implements WMNativeAdRender {

    @Override
    public View createView(Context context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // Child order matters: index 0 holds the title, 1 the description.
        layout.addView(new TextView(context));
        layout.addView(new TextView(context));
        return layout;
    }

    @Override
    public void renderAdView(View view, WMNativeAdData adData) {
        // The view must be the one createView built; another view type throws ClassCastException.
        LinearLayout layout = (LinearLayout) view;
        ((TextView) layout.getChildAt(0)).setText(adData.getTitle());
        ((TextView) layout.getChildAt(1)).setText(adData.getDesc());
    }
}
