/*
 * Exercises DrawVideoAdImpl under Robolectric with gdt, ks, adx and tt ads built from fake network
 * objects. Each test builds an ad from TestAds.info and slot, hooks the Recorder up as its
 * listeners, shows the draw view on a screen and advances the main looper. It then compares the
 * recorded callbacks and the tracker's reports in order. Other tests read the ad-info getters
 * right after construction, check that each layout binds every holder field, and check that
 * destroy and release stop further callbacks.
 */
package com.lannevel.union.sdk.banner;

import static com.lannevel.union.sdk.TestAds.idle;
import static com.lannevel.union.sdk.TestAds.info;
import static com.lannevel.union.sdk.TestAds.reports;
import static com.lannevel.union.sdk.TestAds.screen;
import static com.lannevel.union.sdk.TestAds.show;
import static com.lannevel.union.sdk.TestAds.slot;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;

import com.bytedance.sdk.openadsdk.TTDrawFeedAd;
import com.kwad.sdk.api.KsDrawAd;
import com.lannevel.adx.sdk.LiquidDrawVideoAd;
import com.lannevel.union.sdk.R;
import com.lannevel.union.sdk.TestAds;
import com.lannevel.union.sdk.ui.DrawVideoAdViewHolder;
import com.lannevel.union.sdk.ui.GDTDrawVideoAdViewHolder;
import com.lannevel.union.sdk.ui.TTDrawVideoAdViewHolder;
import com.qq.e.ads.nativ.NativeUnifiedADData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class DrawVideoAdImplTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * JUnit builds a new test instance for each test method, so each test starts with an empty
     * recorder.
     */
    private final TestAds.Recorder recorder = new TestAds.Recorder();

    @Before
    public void setUp() {
        TestAds.setUp();
    }

    /**
     * Wraps a fake gdt ad with description Shop, app name ShopApp, and the given app flag, status
     * and duration, in the given scene, with slot id gdt- plus the scene. The listeners are set
     * after construction, yet tests find the rendered view already recorded, so the render result
     * reaches listeners that are set later.
     */
    private DrawVideoAdImpl gdtAd(int scene, boolean appAd, int status, long durationMs) {
        NativeUnifiedADData ad = new NativeUnifiedADData("Shop", null, "ShopApp", appAd, 2, status, durationMs);
        DrawVideoAdImpl draw = new DrawVideoAdImpl(ad, info("gdt", "gdt-" + scene, durationMs), scene, slot("gdt-" + scene, scene));
        draw.setVideoListener(recorder);
        draw.setCustomItemClickListener(recorder);
        draw.setInteractionListener(recorder);
        return draw;
    }

    private String label(int id) {
        return app.getString(id);
    }

    @Test
    public void eachLayoutBindsEveryFieldOfItsHolder() throws IllegalAccessException {
        LayoutInflater inflater = LayoutInflater.from(app);
        Object[] holders = {new TTDrawVideoAdViewHolder(inflater.inflate(R.layout.listitem_tt_ad_draw_video, null)),
                new GDTDrawVideoAdViewHolder(inflater.inflate(R.layout.listitem_gdt_ad_draw_video, null)),
                new DrawVideoAdViewHolder(inflater.inflate(R.layout.listitem_ad_draw_video, null))};
        for (Object holder : holders) {
            // getFields also returns public fields of superclasses, so the gdt holder is checked
            // for every field it inherits from the tt holder as well.
            for (Field field : holder.getClass().getFields()) {
                assertNotNull(field.getName(), field.get(holder));
            }
        }
    }

    @Test
    public void gdtAdPlaysWithCountdownInSceneOne() {
        DrawVideoAdImpl draw = gdtAd(1, false, 0, 3000);
        GDTDrawVideoAdViewHolder holder = new GDTDrawVideoAdViewHolder(draw.getDrawView());
        assertSame(draw.getDrawView(), recorder.rendered);
        assertEquals(label(R.string.ad_draw_reward_desc), holder.tv_ad_desc.getText().toString());
        assertEquals(label(R.string.feed_ad_action_landing), holder.ad_action.getText().toString());
        show(screen(), draw.getDrawView());
        // With a 3000 ms video, the countdown may read 2s or 1s after one second, depending on
        // rounding, so both pass; two more seconds bring it to 0s and completion.
        idle(1000);
        assertTrue(holder.ad_video_time.getText().toString().matches("[12]s"));
        holder.layoutTitle.performClick();
        idle(2000);
        assertEquals(Arrays.asList("show 0", "load", "start", "click 0", "complete"), recorder.calls);
        assertEquals("0s", holder.ad_video_time.getText().toString());
        assertEquals(Arrays.asList("show gdt", "impression gdt", "click gdt", "video_complete gdt"), reports());
    }

    @Test
    public void gdtAppAdConfirmsItsDownloadInSceneThree() {
        DrawVideoAdImpl draw = gdtAd(3, true, 0, 10000);
        GDTDrawVideoAdViewHolder holder = new GDTDrawVideoAdViewHolder(draw.getDrawView());
        // In scene 3 the info block starts hidden and appears by 3.5 s. An app ad's title tap then
        // opens a confirmation dialog and records title 2 through the item click listener, and the
        // action tap changes the button label.
        assertEquals(View.GONE, holder.adInfoContainer.getVisibility());
        show(screen(), draw.getDrawView());
        idle(3500);
        assertEquals(View.VISIBLE, holder.adInfoContainer.getVisibility());
        holder.layoutTitle.performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        holder.layoutAction.performClick();
        assertEquals("安装", holder.ad_action.getText().toString());
        assertEquals(Arrays.asList("show 0", "load", "start", "title 2", "click 0"), recorder.calls.subList(0, 5));
    }

    @Test
    public void gdtAdShowsItsDetailCardInSceneZero() {
        DrawVideoAdImpl draw = gdtAd(0, true, 0, 3000);
        GDTDrawVideoAdViewHolder holder = new GDTDrawVideoAdViewHolder(draw.getDrawView());
        // Scene 0 hides the info block and shows the detail card, filled from the ad's app name
        // and description; its action and close controls work on the card itself.
        assertEquals(View.GONE, holder.adInfoContainer.getVisibility());
        assertEquals(View.VISIBLE, holder.rl_ad_detail_card.getVisibility());
        assertEquals("ShopApp", holder.tv_app_name.getText().toString());
        assertEquals("Shop", holder.tv_app_desc.getText().toString());
        assertEquals(label(R.string.feed_ad_action_download), holder.tv_video_ad_action.getText().toString());
        holder.tv_video_ad_action.performClick();
        assertEquals("安装", holder.tv_video_ad_action.getText().toString());
        holder.iv_close.performClick();
        assertEquals(View.GONE, holder.rl_ad_detail_card.getVisibility());
    }

    @Test
    public void gdtStatusLabels() {
        // Each row pairs a status given to the fake ad with the label it must produce; 0 and 32
        // share the download label.
        Object[][] cases = {{4, "下载0%"}, {0, label(R.string.feed_ad_action_download)},
                {32, label(R.string.feed_ad_action_download)}, {8, "安装"}, {16, "下载失败，重新下载"},
                {1, label(R.string.draw_ad_action_open)}, {64, label(R.string.feed_ad_action_landing)}};
        for (Object[] status : cases) {
            // A fresh scene-1 app ad is built for each row, because both the info button and the
            // card's action text must show the same label.
            GDTDrawVideoAdViewHolder holder = new GDTDrawVideoAdViewHolder(gdtAd(1, true, (int) status[0], 3000).getDrawView());
            assertEquals(status[1], holder.ad_action.getText().toString());
            assertEquals(status[1], holder.tv_video_ad_action.getText().toString());
        }
    }

    @Test
    public void gdtVideoErrorIsReportedWithCodeAndMessage() {
        // A duration of 0 makes the fake video fail. Listeners get 5001 as both errorCode and
        // extraCode, and the third report carries 60009, the code and the message.
        show(screen(), gdtAd(2, false, 0, 0).getDrawView());
        assertEquals(Arrays.asList("show 0", "error 5001 5001"), recorder.calls);
        assertEquals("error gdt 60009:5001:video has no duration", reports().get(2));
    }

    @Test
    public void ksAdRendersOnTheCurrentScreen() {
        Activity activity = screen();
        KsDrawAd ad = new KsDrawAd(2000);
        // The ks ad is built after the screen exists, and its rendered view is the one the ad
        // draws for that activity; width arrives in dp and height in pixels, matching the UIUtils
        // conversions.
        DrawVideoAdImpl draw = new DrawVideoAdImpl(ad, info("ks", "ks-1", 2000), 1, slot("ks-1", 1));
        draw.setVideoListener(recorder);
        draw.setInteractionListener(recorder);
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        assertSame(ad.getDrawView(activity), recorder.rendered);
        assertEquals(metrics.widthPixels / metrics.density, recorder.width, 0.01);
        assertEquals(metrics.heightPixels, recorder.height, 0.01);

        show(activity, draw.getDrawView());
        // Click, then swap the content so that the view leaves the window, then show it again:
        // this gives pause and then resume, and two idle seconds finish the 2000 ms video.
        draw.getDrawView().performClick();
        activity.setContentView(new View(activity));
        show(activity, draw.getDrawView());
        idle(2000);
        assertEquals(Arrays.asList("show 0", "start", "click 0", "pause", "resume", "complete"), recorder.calls);
        assertTrue(reports().get(3).matches("video_pause ks \\d+"));

        recorder.calls.clear();
        // A zero-length ks ad reports error 403 instead of playing, with 403 as both codes in the
        // error report.
        DrawVideoAdImpl broken = new DrawVideoAdImpl(new KsDrawAd(0), info("ks", "ks-1", 0), 1, slot("ks-1", 1));
        broken.setVideoListener(recorder);
        broken.setInteractionListener(recorder);
        show(activity, broken.getDrawView());
        assertEquals(Arrays.asList("show 0", "error 403 403"), recorder.calls);
        assertEquals("error ks 60009:403:403", reports().get(reports().size() - 1));
    }

    @Test
    public void adxAdRendersAndStartsItsVideoOnTheMainLooper() {
        LiquidDrawVideoAd ad = new LiquidDrawVideoAd(app, "adx-7", "Adx", 10);
        // The adx constructor takes no scene, and the id, title and duration come from the adx
        // object, not from info, which holds adx-ad, Title and 0.
        DrawVideoAdImpl draw = new DrawVideoAdImpl(ad, info("adx", "adx-1", 0), slot("adx-1", 0));
        draw.setInteractionListener(recorder);
        assertNotNull(recorder.rendered);
        assertSame(ad.getView(), draw.getDrawView());
        assertEquals("adx-7", draw.getId());
        assertEquals("Adx", draw.getTitle());
        assertEquals(10.0, draw.getVideoDuration(), 0);
        // render() only posts its work: keep-screen-on stays off until idle(0) runs the main
        // looper.
        draw.render();
        assertFalse(ad.getView().getKeepScreenOn());
        idle(0);
        assertTrue(ad.getView().getKeepScreenOn());
    }

    @Test
    public void adInfoRules() throws InterruptedException {
        TTDrawFeedAd ad = new TTDrawFeedAd(app, "Game", "", "", 3, null, null, 15);
        AdInfo info = info("ks", "i-1", 15600);
        info.wfSort = "3";
        info.proType = 2;
        DrawVideoAdImpl draw = new DrawVideoAdImpl(ad, info, slot("i-1", 0));
        // getSource names the network of the ad object, tt here, while source() returns info's
        // source, ks; the duration converts 15600 ms to 15.6.
        assertEquals("tt", draw.getSource());
        assertEquals("ks", draw.source());
        assertEquals("ks-ad", draw.getId());
        assertEquals("Title", draw.getTitle());
        assertEquals("8", draw.getCpm());
        assertEquals(15.6, draw.getVideoDuration(), 0.001);
        assertEquals("3", draw.getWfSort());
        assertEquals(2, draw.getProType());
        assertEquals("0", draw.getCacheTime());
        assertTrue(draw.isValid());
        // A validity period of 1 lapses within the 5 ms sleep, so the same ad becomes invalid.
        info.validPeriod = 1;
        Thread.sleep(5);
        assertFalse(draw.isValid());

        // With no info, every getter falls back to a default and the ad counts as valid.
        DrawVideoAdImpl bare = new DrawVideoAdImpl(ad, null, slot("i-1", 0));
        assertEquals("0", bare.getCpm());
        assertEquals(-1, bare.getProType());
        assertEquals("", bare.getWfSort());
        assertEquals("", bare.getId());
        assertEquals(0, bare.getVideoDuration(), 0);
        assertTrue(bare.isValid());
    }

    @Test
    public void releaseAndDestroyDropListenersVideoAndTimer() {
        TTDrawFeedAd ad = new TTDrawFeedAd(app, "Game", "", "", 3, null, null, 3);
        DrawVideoAdImpl draw = new DrawVideoAdImpl(ad, info("tt", "r-1", 3000), slot("r-1", 1));
        draw.setVideoListener(recorder);
        draw.setInteractionListener(recorder);
        View view = draw.getDrawView();
        show(screen(), view);
        idle(1000);
        // A playing tt video starts the static countdown timer, and destroy followed by release
        // must clear it and drop the view.
        assertNotNull(DrawVideoAdImpl.adVideoTimer);
        draw.destroy();
        draw.release();
        assertNull(DrawVideoAdImpl.adVideoTimer);
        assertNull(draw.getDrawView());
        // Clicking the old view and running five more seconds adds nothing after show, load and
        // start.
        view.findViewById(R.id.layout_container_ad).performClick();
        idle(5000);
        assertEquals(Arrays.asList("show 0", "load", "start"), recorder.calls);

        DrawVideoAdImpl gdt = gdtAd(1, false, 0, 3000);
        View gdtView = gdt.getDrawView();
        // Destroying the gdt ad before it is shown leaves it silent: the recorder, shared with the
        // tt part above, gains nothing after its first three entries.
        gdt.destroy();
        show(screen(), gdtView);
        new GDTDrawVideoAdViewHolder(gdtView).layoutAction.performClick();
        idle(5000);
        assertEquals(Collections.emptyList(), recorder.calls.subList(3, recorder.calls.size()));
    }
}
