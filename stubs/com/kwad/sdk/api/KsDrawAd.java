package com.kwad.sdk.api;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import java.util.function.Consumer;

import stub.adnetwork.VideoPlayer;

/**
 * Stand-in (stubs/) for the ks SDK's draw ad. It draws its own view: that view shown on screen is
 * the exposure, a click on it is a click, and its video plays while it is on screen.
 */
public class KsDrawAd {
    public interface AdInteractionListener {
        void onAdClicked();

        void onAdShow();

        void onVideoPlayStart();

        void onVideoPlayPause();

        void onVideoPlayResume();

        void onVideoPlayEnd();

        void onVideoPlayError();
    }

    private final long videoDurationMs;
    private View drawView;
    private AdInteractionListener listener;

    public KsDrawAd(long videoDurationMs) {
        this.videoDurationMs = videoDurationMs;
    }

    /** The ad's view, built on the first call. */
    public View getDrawView(Context context) {
        if (drawView == null) {
            drawView = new FrameLayout(context);
            VideoPlayer.whenShown(drawView, () -> tell(AdInteractionListener::onAdShow));
            new VideoPlayer(drawView, videoDurationMs, new VideoPlayer.Listener() {
                @Override
                public void onStart(long durationMs) {
                    tell(AdInteractionListener::onVideoPlayStart);
                }

                @Override
                public void onPause() {
                    tell(AdInteractionListener::onVideoPlayPause);
                }

                @Override
                public void onResume() {
                    tell(AdInteractionListener::onVideoPlayResume);
                }

                @Override
                public void onComplete() {
                    tell(AdInteractionListener::onVideoPlayEnd);
                }

                @Override
                public void onError() {
                    tell(AdInteractionListener::onVideoPlayError);
                }
            });
            drawView.setOnClickListener(v -> tell(AdInteractionListener::onAdClicked));
        }
        return drawView;
    }

    public void setAdInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }

    private void tell(Consumer<AdInteractionListener> call) {
        if (listener != null) {
            call.accept(listener);
        }
    }
}
