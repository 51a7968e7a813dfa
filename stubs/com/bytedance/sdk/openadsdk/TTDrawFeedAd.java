package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.List;

import stub.adnetwork.VideoPlayer;

/**
 * Stand-in (stubs/) for the tt SDK's self-rendered draw feed ad, built with its content. The
 * registered container shown on screen is its exposure; a click on a registered view is a click on
 * the ad; its video plays in {@link #getAdView()} while that view is on screen.
 */
public class TTDrawFeedAd extends TTDrawAd implements TTFeedAd {
    private final Context context;
    private final String title;
    private final String description;
    private final String buttonText;
    private final TTImage icon;
    private final TTImage videoCoverImage;
    private final double videoDuration;
    private View adView;
    private VideoAdListener videoAdListener;

    public TTDrawFeedAd(Context context, String title, String description, String buttonText,
                        int interactionType, String iconUrl, String coverUrl, double videoDuration) {
        super(interactionType, title);
        this.context = context;
        this.title = title;
        this.description = description;
        this.buttonText = buttonText;
        this.icon = iconUrl == null ? null : new TTImage(iconUrl);
        this.videoCoverImage = coverUrl == null ? null : new TTImage(coverUrl);
        this.videoDuration = videoDuration;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getButtonText() {
        return buttonText;
    }

    public TTImage getIcon() {
        return icon;
    }

    public TTImage getVideoCoverImage() {
        return videoCoverImage;
    }

    /** In seconds. */
    public double getVideoDuration() {
        return videoDuration;
    }

    /**
     * This stub returns a fixed 28×16 gray bitmap, while the SDK returns the network's own ad
     * logo.
     */
    public Bitmap getAdLogo() {
        Bitmap logo = Bitmap.createBitmap(28, 16, Bitmap.Config.ARGB_8888);
        logo.eraseColor(Color.GRAY);
        return logo;
    }

    /** The view the video plays in. */
    public View getAdView() {
        if (adView == null) {
            adView = new FrameLayout(context);
            newPlayer(adView, videoDuration, new VideoPlayer.Listener() {
                @Override
                public void onStart(long durationMs) {
                    if (videoAdListener != null) {
                        videoAdListener.onVideoLoad(TTDrawFeedAd.this);
                        videoAdListener.onVideoAdStartPlay(TTDrawFeedAd.this);
                    }
                }

                @Override
                public void onPause() {
                    if (videoAdListener != null) {
                        videoAdListener.onVideoAdPaused(TTDrawFeedAd.this);
                    }
                }

                @Override
                public void onResume() {
                    if (videoAdListener != null) {
                        videoAdListener.onVideoAdContinuePlay(TTDrawFeedAd.this);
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
                        videoAdListener.onVideoAdComplete(TTDrawFeedAd.this);
                    }
                }

                @Override
                public void onError() {
                    if (videoAdListener != null) {
                        videoAdListener.onVideoError(VideoPlayer.NO_DURATION, 0);
                    }
                }
            });
        }
        return adView;
    }

    public void setVideoAdListener(VideoAdListener listener) {
        videoAdListener = listener;
    }

    public void registerViewForInteraction(ViewGroup container, List<View> clickViews, List<View> creativeViews,
                                           final AdInteractionListener listener) {
        VideoPlayer.whenShown(container, () -> listener.onAdShow(this));
        View.OnClickListener click = v -> {
            listener.onAdCreativeClick(v, this);
            clicked();
        };
        // Here clicks on clickViews and on creativeViews both go to onAdCreativeClick, and
        // onAdClicked is never called, whereas the SDK reports clicks on clickViews through
        // onAdClicked.
        for (View view : clickViews) {
            view.setOnClickListener(click);
        }
        for (View view : creativeViews) {
            view.setOnClickListener(click);
        }
    }
}
