package com.lannevel.union.sdk.report;

import com.lannevel.adx.sdk.tracker.report.ReportTracker;
import com.lannevel.union.sdk.banner.AdInfo;

/** Reports each ad event, with the ad's slot, source, id and cpm, to the adx report tracker. */
public final class AdEvents {
    private AdEvents() {
    }

    public static void reportShow(AdInfo info) {
        report("show", info, "");
    }

    public static void reportImpression(AdInfo info) {
        report("impression", info, "");
    }

    public static void reportClick(AdInfo info) {
        report("click", info, "");
    }

    public static void reportVideoComplete(AdInfo info) {
        report("video_complete", info, "");
    }

    /** {@code playedMs}: how long the video played before this pause. */
    public static void reportVideoPause(AdInfo info, long playedMs) {
        report("video_pause", info, String.valueOf(playedMs));
    }

    public static void reportDownloadStart(AdInfo info) {
        report("download_start", info, "");
    }

    public static void reportDownloadFinish(AdInfo info) {
        report("download_finish", info, "");
    }

    public static void reportError(String slotId, String source, int code, String message) {
        ReportTracker.track("error", slotId, source, "", "", code + ":" + message);
    }

    private static void report(String event, AdInfo info, String value) {
        ReportTracker.track(event, info.slotId, info.source, info.id, info.cpm, value);
    }
}
