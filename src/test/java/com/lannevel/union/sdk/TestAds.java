/*
 * Gives the Robolectric tests one way to start the library, build and show screens, advance the
 * main looper, and make ad slots, ad infos and waterfall layers with fixed values. Reports go
 * through ReportTracker's static list, which setUp clears and reports() flattens into strings that
 * tests compare. Recorder turns listener callbacks into ordered lines, except render success and
 * progress ticks, which it keeps out of the list.
 */
package com.lannevel.union.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.lannevel.adx.sdk.entity.AdSetting;
import com.lannevel.adx.sdk.tracker.report.ReportTracker;
import com.lannevel.union.sdk.banner.AdInfo;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/** What the tests share: the app's set-up, a screen, layers, and a listener that records. */
public final class TestAds {
    /**
     * setUp derives the app ids from this list, so a network added here gets an app id too.
     */
    public static final String[] NETWORKS = {"tt", "gdt", "ks", "ssp", "vv", "op", "hw", "pdd", "adx"};

    private TestAds() {
    }

    /** Sets the library up as an app does, with app id "app-NETWORK" for each network. */
    public static void setUp() {
        Map<String, String> appIds = new HashMap<>();
        for (String network : NETWORKS) {
            appIds.put(network, "app-" + network);
        }
        AdUnionTool.init(RuntimeEnvironment.getApplication(), appIds);
        // The report list outlives a test, so clearing it here makes index 0 of reports() the
        // first report of the current test.
        ReportTracker.getReports().clear();
    }

    public static Activity screen() {
        // setup() takes the activity through create, start and resume, so it is the resumed one
        // when a test uses it.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Puts the view on the screen. */
    public static void show(Activity activity, View view) {
        activity.setContentView(view);
        // idle(0) runs the tasks already due on the main looper before the caller asserts
        // anything.
        idle(0);
    }

    public static void idle(long ms) {
        // Robolectric's paused main looper moves on only when told to, so this advances its clock
        // by ms and runs each task that falls due; tests drive countdowns and delays this way.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    public static UnionAdSlot slot(String slotId, int scene) {
        UnionAdSlot slot = new UnionAdSlot();
        slot.setSlotId(slotId);
        slot.setScene(scene);
        slot.setReq_count(1);
        return slot;
    }

    public static AdInfo info(String source, String slotId, double durationMs) {
        AdInfo info = new AdInfo();
        // Each field is fixed so that tests can assert it back; for example, source gdt gives id
        // gdt-ad and cpm 8.
        info.id = source + "-ad";
        info.title = "Title";
        info.source = source;
        info.slotId = slotId;
        info.cpm = "8";
        info.duration = durationMs;
        info.downloadUrl = "file:///sdcard/app.apk";
        return info;
    }

    public static AdSetting.Data.As.Wf.So layer(String network, String unitId, String cpm, int pos) {
        // The placement id is the unit id with a pi- prefix, so unit u1 gets pi-u1.
        return new AdSetting.Data.As.Wf.So(network, unitId, "pi-" + unitId, pos, 0, cpm, "");
    }

    public static Vector<AdSetting.Data.As.Wf.So> layers(AdSetting.Data.As.Wf.So... layers) {
        return new Vector<>(Arrays.asList(layers));
    }

    /** The reports handed to the tracker, as "event source value". */
    public static List<String> reports() {
        List<String> reports = new ArrayList<>();
        for (ReportTracker.Report report : ReportTracker.getReports()) {
            // trim drops the space that an empty value leaves, turning "show gdt " into "show
            // gdt".
            reports.add((report.event + " " + report.source + " " + report.value).trim());
        }
        return reports;
    }

    /** Records each callback of a draw ad's listeners as a line. */
    public static final class Recorder implements UnionDrawVideoAd.InteractionListener,
            UnionDrawVideoAd.VideoListener, UnionDrawVideoAd.CustomItemClickListener {
        public final List<String> calls = new ArrayList<>();
        public View rendered;
        public float width;
        public float height;

        @Override
        public void onAdShow(View view, int type) {
            calls.add("show " + type);
        }

        @Override
        public void onAdClick(View view, int type) {
            calls.add("click " + type);
        }

        @Override
        public void onRenderFail(View view, String msg, int code) {
            calls.add("fail " + code);
        }

        @Override
        public void onRenderSuccess(View view, float width, float height) {
            // Render success is stored rather than logged, so the call lists in tests start with
            // show.
            rendered = view;
            this.width = width;
            this.height = height;
        }

        @Override
        public void onVideoLoad() {
            calls.add("load");
        }

        @Override
        public void onVideoError(int errorCode, int extraCode) {
            calls.add("error " + errorCode + " " + extraCode);
        }

        @Override
        public void onVideoAdStartPlay() {
            calls.add("start");
        }

        @Override
        public void onVideoAdPaused() {
            calls.add("pause");
        }

        @Override
        public void onVideoAdContinuePlay() {
            calls.add("resume");
        }

        /**
         * Progress ticks are not recorded, so the call lists do not depend on how often the timer
         * fires.
         */
        @Override
        public void onProgressUpdate(long current, long duration) {
        }

        @Override
        public void onVideoAdComplete() {
            calls.add("complete");
        }

        @Override
        public void onTitleClick(int type) {
            calls.add("title " + type);
        }

        @Override
        public void onCancel() {
            calls.add("cancel");
        }

        @Override
        public void onDownload() {
            calls.add("download");
        }
    }
}
