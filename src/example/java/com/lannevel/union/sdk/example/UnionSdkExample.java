/*
 * Runs the library the way a host app would, under Robolectric, and prints what each step
 * produced. It seeds app ids and a three-layer reward waterfall, then starts a
 * WaterfallRewardVideoBackup for that slot. It blocks until the listener reports a load or an
 * error, then prints the AD_NETWORK log lines and the tracker reports. Next it wraps a tt draw ad
 * in DrawVideoAdImpl, shows its view in an activity, clicks it and advances the main looper five
 * seconds. Finally it waits for AdManager's background preloader to fill drawCache for the draw
 * slot.
 */
package com.lannevel.union.sdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;

import com.bytedance.sdk.openadsdk.TTDrawFeedAd;
import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.entity.AdSetting.Data.As.Wf.So;
import com.lannevel.adx.sdk.tracker.report.ReportTracker;
import com.lannevel.union.sdk.AdUnionTool;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionDrawVideoAd;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.banner.AdInfo;
import com.lannevel.union.sdk.banner.DrawVideoAdImpl;
import com.lannevel.union.sdk.manager.AdManager;
import com.lannevel.union.sdk.reward.WaterfallRewardVideoBackup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The app's part, run under Robolectric as the host: sets the library up, loads a reward ad through
 * its waterfall, then shows a draw ad. It prints what each step returned.
 */
@RunWith(RobolectricTestRunner.class)
public class UnionSdkExample {
    /**
     * Every line the example writes carries this prefix so it can be picked out of the Robolectric
     * and library output.
     */
    private static void print(String line) {
        System.out.println("[example] " + line);
    }

    @Test
    public void run() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Map<String, String> appIds = new HashMap<>();
        // Only these five networks get an app id; AdUnionTool.getAppId returns null for any other
        // name, such as vv or hw.
        for (String network : new String[]{"tt", "gdt", "ks", "ssp", "adx"}) {
            appIds.put(network, "demo-" + network);
        }
        // Must run before any load: AdManager reads the context and app ids back from AdUnionTool,
        // and init casts the application context to Application.
        AdUnionTool.init(context, appIds);
        AdTool.getAdTool().getAdxManager().setWfSetting("reward-1", false, 1);
        print("set up with app ids " + appIds);

        UnionAdSlot rewardSlot = new UnionAdSlot();
        rewardSlot.setSlotId("reward-1");
        rewardSlot.setReq_count(1);
        // The reward waterfall goes straight into the shared per-slot queue before requestAd. It
        // is copied into a Vector because AdManager removes layers from these queues, and the
        // fixed-size list from Arrays.asList would reject that.
        AdManager.waterfallCache.put("reward-1", new Vector<>(Arrays.asList(new So("gdt", "", "p1", 1, 0, "20", ""),
                new So("ks", "k-100", "p2", 2, 0, "15", ""), new So("tt", "t-100", "p3", 3, 0, "10", ""))));
        // Both listener callbacks count down, so whichever comes first releases the wait below.
        final CountDownLatch rewardDone = new CountDownLatch(1);
        new WaterfallRewardVideoBackup(rewardSlot, new UnionRewardVideoAd.UnionRewardVideoAdListener() {
            @Override
            public void onRewardVideoAdLoad(UnionRewardVideoAd ad) {
                print("reward ad loaded: " + ad.getAd() + ", slot unit " + rewardSlot.getUnitId()
                        + ", cpm " + rewardSlot.getCpm());
                rewardDone.countDown();
            }

            @Override
            public void onError(int code, String message) {
                print("reward ad failed: " + code + " " + message);
                rewardDone.countDown();
            }
        }, false, null).requestAd("pos-1");
        // The boolean from await is ignored, so after ten seconds without a callback the run
        // simply continues.
        rewardDone.await(10, TimeUnit.SECONDS);
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AD_NETWORK")) {
            print("layer tried: " + item.msg);
        }
        for (ReportTracker.Report report : ReportTracker.getReports()) {
            print("report: " + report);
        }
        // Clearing the list returned by getReports keeps the reward step's reports out of the
        // later print.
        ReportTracker.getReports().clear();

        UnionAdSlot drawSlot = new UnionAdSlot();
        drawSlot.setSlotId("draw-1");
        drawSlot.setScene(1);
        // A single layer: if its request fails, AdManager's preloader finds the queue empty and
        // stops without caching anything.
        AdManager.waterfallCache.put("draw-1", new Vector<>(Arrays.asList(new So("ks", "k-200", "p4", 1, 0, "25", ""))));
        AdInfo info = new AdInfo();
        info.id = "tt-draw-1";
        info.title = "Summer game";
        info.source = "tt";
        info.slotId = "draw-1";
        info.cpm = "30";
        // 5000 ms, the same five seconds the main looper is advanced by after the click.
        info.duration = 5000;
        DrawVideoAdImpl drawAd = new DrawVideoAdImpl(new TTDrawFeedAd(context, "Summer game", "Play it now", "Open",
                3, null, null, 5), info, drawSlot);
        drawAd.setVideoListener(new UnionDrawVideoAd.VideoListener() {
            @Override
            public void onVideoLoad() {
            }

            @Override
            public void onVideoError(int errorCode, int extraCode) {
                print("onVideoError " + errorCode);
            }

            @Override
            public void onVideoAdStartPlay() {
                print("onVideoAdStartPlay");
            }

            @Override
            public void onVideoAdPaused() {
            }

            @Override
            public void onVideoAdContinuePlay() {
            }

            @Override
            public void onProgressUpdate(long current, long duration) {
            }

            @Override
            public void onVideoAdComplete() {
                print("onVideoAdComplete");
            }
        });
        drawAd.setInteractionListener(new UnionDrawVideoAd.InteractionListener() {
            @Override
            public void onAdShow(View view, int type) {
                print("onAdShow");
            }

            @Override
            public void onAdClick(View view, int type) {
                print("onAdClick");
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                print("onRenderFail " + code + " " + msg);
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                print("onRenderSuccess with " + view.getClass().getSimpleName());
            }
        });
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(drawAd.getDrawView());
        // Runs the tasks posted to the paused main looper, so whatever the view posts on attach
        // happens before the click.
        shadowOf(Looper.getMainLooper()).idle();
        drawAd.getDrawView().performClick();
        // Moves the main looper's clock forward five seconds and runs everything due in that time,
        // matching info.duration.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        for (ReportTracker.Report report : ReportTracker.getReports()) {
            print("report: " + report);
        }
        // The draw preload runs on AdManager's own executor thread, not the main looper, so the
        // cache is polled: at most 100 checks 20 ms apart, about two seconds.
        for (int i = 0; i < 100 && !AdManager.drawCache.containsKey("draw-1"); i++) {
            Thread.sleep(20);
        }
        for (UnionDrawVideoAd next : AdManager.drawCache.get("draw-1")) {
            print("preloaded next draw ad: " + next.getSource() + " " + next.getId() + " \"" + next.getTitle()
                    + "\", cpm " + next.getCpm() + ", valid " + next.isValid());
        }
    }
}
