package com.lannevel.adx.sdk.tracker.report;

import com.lannevel.adx.sdk.tracker.report.util.BLogger;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in (stubs/) for the adx SDK's report tracker and its server: keeps each report it is
 * handed, in order, and logs it.
 */
public final class ReportTracker {
    /** One report: an event of one ad, with the event's value. */
    public static final class Report {
        public final String event;
        public final String slotId;
        public final String source;
        public final String adId;
        public final String cpm;
        public final String value;

        Report(String event, String slotId, String source, String adId, String cpm, String value) {
            this.event = event;
            this.slotId = slotId;
            this.source = source;
            this.adId = adId;
            this.cpm = cpm;
            this.value = value;
        }

        @Override
        public String toString() {
            return event + " slot=" + slotId + " source=" + source + " ad=" + adId + " cpm=" + cpm + " value=" + value;
        }
    }

    private static final List<Report> REPORTS = new CopyOnWriteArrayList<>();

    private ReportTracker() {
    }

    public static void track(String event, String slotId, String source, String adId, String cpm, String value) {
        Report report = new Report(event, slotId, source, adId, cpm, value);
        REPORTS.add(report);
        BLogger.d("UAD_REPORT", report.toString());
    }

    /** Every report handed so far, oldest first. */
    public static List<Report> getReports() {
        return REPORTS;
    }
}
