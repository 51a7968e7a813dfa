package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import stub.adnetwork.VideoPlayer;

/**
 * Stand-in (stubs/) for the tt SDK's express (template) draw ad. render() builds its own view and
 * reports it; that view shown on screen is the exposure, a click on it is a click, and its video
 * plays while it is on screen.
 */
public class TTNativeExpressAd extends TTDrawAd {
    public interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String msg, int code);

        void onRenderSuccess(View view, float width, float height);
    }

    public interface ExpressVideoAdListener {
        void onVideoLoad();

        void onVideoError(int errorCode, int extraCode);

        void onVideoAdStartPlay();

        void onVideoAdPaused();

        void onVideoAdContinuePlay();

        void onProgressUpdate(long current, long duration);

        void onVideoAdComplete();

        void onClickRetry();
    }

    private final Context context;
    private final double videoDuration;
    private View expressAdView;
    private ExpressAdInteractionListener interactionListener;
    private ExpressVideoAdListener videoAdListener;

    public TTNativeExpressAd(Context context, String appName, int interactionType, double videoDuration) {
        super(interactionType, appName);
        this.context = context;
        this.videoDuration = videoDuration;
    }

    public View getExpressAdView() {
        return expressAdView;
    }

    public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        interactionListener = listener;
    }

    public void setVideoAdListener(ExpressVideoAdListener listener) {
        videoAdListener = listener;
    }

    public void render() {
        final View view = new FrameLayout(context);
        final int type = getInteractionType();
        expressAdView = view;
        VideoPlayer.whenShown(view, () -> {
            if (interactionListener != null) {
                interactionListener.onAdShow(view, type);
            }
        });
        newPlayer(view, videoDuration, new VideoPlayer.Listener() {
            @Override
            public void onStart(long durationMs) {
                if (videoAdListener != null) {
                    videoAdListener.onVideoLoad();
                    videoAdListener.onVideoAdStartPlay();
                }
            }

            @Override
            public void onPause() {
                if (videoAdListener != null) {
                    videoAdListener.onVideoAdPaused();
                }
            }

            @Override
            public void onResume() {
                if (videoAdListener != null) {
                    videoAdListener.onVideoAdContinuePlay();
                }
            }

            @Override
            public void onProgress(long currentMs, long durationMs) {
                if (videoAdListener != null) {
                    videoAdListener.onProgressUpdate(currentMs, durationMs);
                }
            }

            @Override
            public void onComplete() {
                if (videoAdListener != null) {
                    videoAdListener.onVideoAdComplete();
                }
            }

            @Override
            public void onError() {
                if (videoAdListener != null) {
                    videoAdListener.onVideoError(VideoPlayer.NO_DURATION, 0);
                }
            }
        });
        view.setOnClickListener(v -> {
            if (interactionListener != null) {
                interactionListener.onAdClicked(v, type);
            }
            clicked();
        });
        // This stub reports render success at once, on the calling thread, with the size of a view
        // not yet laid out (0 by 0), and never calls onRenderFail. The SDK renders asynchronously
        // and reports the rendered size.
        if (interactionListener != null) {
            interactionListener.onRenderSuccess(view, view.getWidth(), view.getHeight());
        }
    }
}
