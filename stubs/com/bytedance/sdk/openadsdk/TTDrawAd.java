package com.bytedance.sdk.openadsdk;

import android.view.View;

import stub.adnetwork.VideoPlayer;

/**
 * Stand-in (stubs/): what the tt feed and express draw ads share. A click on a download ad
 * (interaction type 4) downloads its app at once: download active, then finished.
 */
abstract class TTDrawAd {
    private static final long APK_BYTES = 1 << 20;

    private final int interactionType;
    private final String appName;
    private TTAppDownloadListener downloadListener;
    private boolean canInterruptVideoPlay;
    VideoPlayer player;

    TTDrawAd(int interactionType, String appName) {
        this.interactionType = interactionType;
        this.appName = appName;
    }

    public int getInteractionType() {
        return interactionType;
    }

    public void setDownloadListener(TTAppDownloadListener listener) {
        downloadListener = listener;
    }

    /** Whether hiding the ad may pause its video. */
    public void setCanInterruptVideoPlay(boolean can) {
        canInterruptVideoPlay = can;
        if (player != null) {
            player.setInterruptible(can);
        }
    }

    void newPlayer(View view, double seconds, VideoPlayer.Listener listener) {
        player = new VideoPlayer(view, (long) (seconds * 1000), listener);
        player.setInterruptible(canInterruptVideoPlay);
    }

    void clicked() {
        if (interactionType != 4 || downloadListener == null) {
            return;
        }
        String fileName = appName + ".apk";
        downloadListener.onDownloadActive(APK_BYTES, 0, fileName, appName);
        downloadListener.onDownloadActive(APK_BYTES, APK_BYTES, fileName, appName);
        downloadListener.onDownloadFinished(APK_BYTES, fileName, appName);
    }

    public void destroy() {
        if (player != null) {
            player.stop();
        }
    }
}
