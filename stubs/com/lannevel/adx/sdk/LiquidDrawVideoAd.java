package com.lannevel.adx.sdk;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import stub.adnetwork.VideoPlayer;

/**
 * Stand-in (stubs/) for the adx SDK's draw video ad. render() builds its own view and reports it;
 * that view shown on screen is the exposure, a click on it is a click, and startVideo() (or the
 * view coming on screen) plays its video.
 */
public class LiquidDrawVideoAd {
    public interface InteractionListener {
        void onAdShow(View view, int type);

        void onAdClicked(View view, int type);

        void onRenderSuccess(View view, float width, float height);

        void onRenderFail(View view, String msg, int code);
    }

    private final Context context;
    private final String id;
    private final String title;
    private final double duration;
    private View view;
    private VideoPlayer player;
    private InteractionListener listener;

    public LiquidDrawVideoAd(Context context, String id, String title, double duration) {
        this.context = context;
        this.id = id;
        this.title = title;
        this.duration = duration;
    }

    public View getView() {
        return view;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    /** In seconds. */
    public double getDuration() {
        return duration;
    }

    public void setInteractionListener(InteractionListener listener) {
        this.listener = listener;
    }

    public void render() {
        final View adView = new FrameLayout(context);
        view = adView;
        VideoPlayer.whenShown(adView, () -> {
            if (listener != null) {
                listener.onAdShow(adView, 0);
            }
        });
        player = new VideoPlayer(adView, (long) (duration * 1000), new VideoPlayer.Listener() {
        });
        adView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onAdClicked(v, 0);
            }
        });
        if (listener != null) {
            listener.onRenderSuccess(adView, adView.getWidth(), adView.getHeight());
        }
    }

    public void startVideo() {
        if (player != null) {
            player.play();
        }
    }

    public void destroy() {
        if (player != null) {
            player.stop();
        }
        listener = null;
    }
}
