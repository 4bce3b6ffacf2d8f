package com.windmill.sdk.natives;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.windmill.sdk.WindMillError;
import com.windmill.sdk.models.AdInfo;

/**
 * Stand-in for the WindMill ad SDK (an ad service, not rebuilt here): one native ad. It reports
 * onADExposed once its view is attached on screen, and onADClicked on the user's tap on that view
 * (performClick). An express ad's view holds a dislike button: the user's tap on it is the pick of
 * its one reason. The stand-in's ads are images that open a page: no video, no download.
 */
public class WMNativeAdData {

    public interface NativeAdInteractionListener {
        void onADExposed(AdInfo adInfo);

        void onADClicked(AdInfo adInfo);

        void onADRenderSuccess(AdInfo adInfo, View view, float width, float height);

        void onADError(AdInfo adInfo, WindMillError error);
    }

    public interface NativeADMediaListener {
        void onVideoLoad();

        void onVideoError(WindMillError error);

        void onVideoStart();

        void onVideoPause();

        void onVideoResume();

        void onVideoCompleted();
    }

    public interface AppDownloadListener {
        void onIdle();

        void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName);

        void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName);

        void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName);

        void onDownloadFinished(long totalBytes, String fileName, String appName);

        void onInstalled(String fileName, String appName);
    }

    public interface DislikeInteractionCallback {
        void onShow();

        void onSelected(int position, String value, boolean enforce);

        void onCancel();
    }

    public static final int PATTERN_IMAGE = 2;
    public static final int INTERACTION_PAGE = 0;
    public static final String DISLIKE_REASON = "Not interested";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Context context;
    private final boolean express;
    private final String title;
    private final String desc;
    private NativeAdInteractionListener interactionListener;
    private DislikeInteractionCallback dislikeCallback;
    private View expressView;
    private boolean exposed;
    private boolean destroyed;

    WMNativeAdData(Context context, String placementId, boolean express) {
        this.context = context;
        this.express = express;
        title = "Ad " + placementId;
        desc = "A stand-in native ad of placement " + placementId;
    }

    public boolean isExpressAd() {
        return express;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public int getAdPatternType() {
        return PATTERN_IMAGE;
    }

    public int getInteractionType() {
        return INTERACTION_PAGE;
    }

    public void setInteractionListener(NativeAdInteractionListener listener) {
        interactionListener = listener;
    }

    /**
     * The stand-in's ads have no video, so this listener hears nothing.
     */
    public void setMediaListener(NativeADMediaListener listener) {
    }

    /**
     * The stand-in's ads download nothing, so this listener hears nothing.
     */
    public void setDownloadListener(AppDownloadListener listener) {
    }

    public void setDislikeInteractionCallback(Activity activity, DislikeInteractionCallback callback) {
        dislikeCallback = callback;
    }

    /**
     * The express ad's view: its title and a dislike button.
     */
    public View getExpressAdView() {
        if (expressView == null) {
            LinearLayout layout = new LinearLayout(context);
            TextView titleView = new TextView(context);
            titleView.setText(title);
            layout.addView(titleView);
            Button dislike = new Button(context);
            dislike.setText(DISLIKE_REASON);
            dislike.setOnClickListener(view -> {
                if (!destroyed && dislikeCallback != null) {
                    dislikeCallback.onShow();
                    dislikeCallback.onSelected(0, DISLIKE_REASON, false);
                }
            });
            layout.addView(dislike);
            watch(layout);
            expressView = layout;
        }
        return expressView;
    }

    public void render() {
        View view = getExpressAdView();
        handler.post(() -> {
            view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            interactionListener.onADRenderSuccess(new AdInfo(), view, view.getMeasuredWidth(), view.getMeasuredHeight());
        });
    }

    /**
     * Has the render build and fill its view, and puts it in the container.
     */
    public void connectAdToView(Activity activity, WMNativeAdContainer container, WMNativeAdRender render) {
        View view = render.createView(activity);
        render.renderAdView(view, this);
        container.removeAllViews();
        container.addView(view);
        watch(container);
    }

    private void watch(View view) {
        view.setOnClickListener(clicked -> {
            if (!destroyed) {
                interactionListener.onADClicked(new AdInfo());
            }
        });
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View attached) {
                if (!exposed && !destroyed) {
                    exposed = true;
                    handler.post(() -> interactionListener.onADExposed(new AdInfo()));
                }
            }

            @Override
            public void onViewDetachedFromWindow(View detached) {
            }
        });
    }

    public void destroy() {
        destroyed = true;
    }
}
