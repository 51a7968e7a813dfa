package com.qq.e.ads.nativ;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.comm.util.AdError;

import java.util.List;

import stub.adnetwork.VideoPlayer;

/**
 * Stand-in (stubs/) for the gdt SDK's self-rendered ad, built with its content. The bound container
 * shown on screen is its exposure, a click on a bound view is a click, and its video plays in the
 * media view while that is on screen. An app ad reports its status when its listener is set, and a
 * click downloads the app at once: status 4 (downloading, with progress), then 8 (downloaded).
 */
public class NativeUnifiedADData {
    public static final class AppMiitInfo {
        private final String appName;

        AppMiitInfo(String appName) {
            this.appName = appName;
        }

        public String getAppName() {
            return appName;
        }
    }

    private final String title;
    private final String iconUrl;
    private final AppMiitInfo appMiitInfo;
    private final boolean appAd;
    private final int adPatternType;
    private final long videoDurationMs;
    private int appStatus;
    private int progress;
    private NativeADEventListener eventListener;
    private View videoView;
    private VideoPlayer player;

    public NativeUnifiedADData(String title, String iconUrl, String appName, boolean appAd, int adPatternType,
                               int appStatus, long videoDurationMs) {
        this.title = title;
        this.iconUrl = iconUrl;
        this.appMiitInfo = new AppMiitInfo(appName);
        this.appAd = appAd;
        this.adPatternType = adPatternType;
        this.appStatus = appStatus;
        this.videoDurationMs = videoDurationMs;
    }

    public String getTitle() {
        return title;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public AppMiitInfo getAppMiitInfo() {
        return appMiitInfo;
    }

    public boolean isAppAd() {
        return appAd;
    }

    /** 2 is a video ad. */
    public int getAdPatternType() {
        return adPatternType;
    }

    public int getAppStatus() {
        return appStatus;
    }

    public int getProgress() {
        return progress;
    }

    public void bindAdToView(Context context, ViewGroup container, FrameLayout.LayoutParams params,
                             List<View> clickableViews, List<View> customClickableViews) {
        VideoPlayer.whenShown(container, () -> {
            if (eventListener != null) {
                eventListener.onADExposed();
            }
        });
        View.OnClickListener click = v -> clicked();
        for (View view : clickableViews) {
            view.setOnClickListener(click);
        }
        for (View view : customClickableViews) {
            view.setOnClickListener(click);
        }
    }

    /**
     * The option argument is ignored here, so auto-play policy and muting have no effect, unlike
     * the gdt SDK, which applies them to the media view.
     */
    public void bindMediaView(ViewGroup mediaView, VideoOption option, final NativeADMediaListener listener) {
        videoView = new FrameLayout(mediaView.getContext());
        mediaView.addView(videoView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        player = new VideoPlayer(videoView, videoDurationMs, new VideoPlayer.Listener() {
            @Override
            public void onStart(long durationMs) {
                // All five setup callbacks fire together when playback starts, whereas the gdt SDK
                // spreads init, loading, ready and loaded over the actual video load.
                listener.onVideoInit();
                listener.onVideoLoading();
                listener.onVideoReady();
                listener.onVideoLoaded((int) durationMs);
                listener.onVideoStart();
            }

            @Override
            public void onPause() {
                listener.onVideoPause();
            }

            @Override
            public void onResume() {
                listener.onVideoResume();
            }

            @Override
            public void onComplete() {
                listener.onVideoCompleted();
            }

            @Override
            public void onError() {
                listener.onVideoError(new AdError(VideoPlayer.NO_DURATION, "video has no duration"));
            }
        });
    }

    public void setNativeAdEventListener(NativeADEventListener listener) {
        eventListener = listener;
        if (appAd) {
            listener.onADStatusChanged();
        }
    }

    /** Resumes a paused video that is on screen. */
    public void resume() {
        if (player != null && videoView.isAttachedToWindow()) {
            player.play();
        }
    }

    public void destroy() {
        if (player != null) {
            player.stop();
        }
        eventListener = null;
    }

    private void clicked() {
        if (eventListener == null) {
            return;
        }
        eventListener.onADClicked();
        if (appAd) {
            // The download finishes within the click, status 4 with progress 100 and then 8, while
            // the gdt SDK downloads over time and reports each status as it goes.
            appStatus = 4;
            progress = 100;
            eventListener.onADStatusChanged();
            appStatus = 8;
            eventListener.onADStatusChanged();
        }
    }
}
