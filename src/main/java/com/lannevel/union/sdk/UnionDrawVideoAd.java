/*
 * Defines the network-neutral face of a draw video ad. AdManager.wrap builds DrawVideoAdImpl
 * instances of it from tt, ks, gdt native or adx liquid ads and keeps them in drawCache. The app
 * attaches its listeners before putting getDrawView() on screen, as the example does.
 */
package com.lannevel.union.sdk;

import android.view.View;

import com.lannevel.union.sdk.banner.AdInfo;

/** One draw video ad, whatever network it came from. */
public interface UnionDrawVideoAd {
    /**
     * Receives display, tap and render outcomes for the ad's view.
     */
    interface InteractionListener {
        void onAdShow(View view, int type);

        void onAdClick(View view, int type);

        void onRenderFail(View view, String msg, int code);

        void onRenderSuccess(View view, float width, float height);
    }

    /**
     * Receives playback state changes and progress, with current and total positions.
     */
    interface VideoListener {
        void onVideoLoad();

        void onVideoError(int errorCode, int extraCode);

        void onVideoAdStartPlay();

        void onVideoAdPaused();

        void onVideoAdContinuePlay();

        void onProgressUpdate(long current, long duration);

        void onVideoAdComplete();
    }

    /** The download confirmation shown for a tap on the title of a download ad. */
    interface CustomItemClickListener {
        void onTitleClick(int type);

        void onCancel();

        void onDownload();
    }

    void destroy();

    AdInfo getAdInfo();

    String getCacheTime();

    String getCpm();

    View getDrawView();

    String getId();

    int getProType();

    String getSource();

    String getTitle();

    double getVideoDuration();

    String getWfSort();

    boolean isValid();

    void release();

    void render();

    void resume();

    void setAdInfo(AdInfo adInfo);

    void setCustomItemClickListener(CustomItemClickListener listener);

    void setInteractionListener(InteractionListener listener);

    void setVideoListener(VideoListener listener);

    String source();
}
