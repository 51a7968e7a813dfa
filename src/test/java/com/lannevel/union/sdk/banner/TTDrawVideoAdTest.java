/*
 * Drives DrawVideoAdImpl with fake tt feed and express ads through each scene's layout under
 * Robolectric. feedAd builds a 15 s feed ad whose interaction type and button text vary by test.
 * Tests show its view, advance the main looper, tap views and dialog buttons, and compare recorder
 * calls and tracker reports in order. Scene 0 uses the detail layout with its card; scenes 1 to 3
 * use the tt layout.
 */
package com.lannevel.union.sdk.banner;

import static com.lannevel.union.sdk.TestAds.idle;
import static com.lannevel.union.sdk.TestAds.info;
import static com.lannevel.union.sdk.TestAds.reports;
import static com.lannevel.union.sdk.TestAds.screen;
import static com.lannevel.union.sdk.TestAds.show;
import static com.lannevel.union.sdk.TestAds.slot;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.TTDrawFeedAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.lannevel.adx.sdk.tracker.report.ReportTracker;
import com.lannevel.union.sdk.R;
import com.lannevel.union.sdk.TestAds;
import com.lannevel.union.sdk.ui.DrawVideoAdViewHolder;
import com.lannevel.union.sdk.ui.TTDrawVideoAdViewHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class TTDrawVideoAdTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final TestAds.Recorder recorder = new TestAds.Recorder();

    @Before
    public void setUp() {
        TestAds.setUp();
    }

    /**
     * The fake ad has title Game, description Play now and a cover, and runs 15 s; info gives
     * 15000 ms to match.
     */
    private DrawVideoAdImpl feedAd(int scene, int interactionType, String buttonText) {
        TTDrawFeedAd ad = new TTDrawFeedAd(app, "Game", "Play now", buttonText, interactionType, null, "file:///cover.png", 15);
        DrawVideoAdImpl draw = new DrawVideoAdImpl(ad, info("tt", "tt-" + scene, 15000), slot("tt-" + scene, scene));
        draw.setVideoListener(recorder);
        draw.setCustomItemClickListener(recorder);
        draw.setInteractionListener(recorder);
        return draw;
    }

    private static void tap(Dialog dialog, String text) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches case-insensitive substrings, so the equality check keeps a tap
        // on 下载 from also hitting text that merely contains it, such as the dialog's question.
        dialog.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (((TextView) view).getText().toString().equals(text)) {
                view.performClick();
            }
        }
    }

    @Test
    public void feedAdInScenesOneToThreeRendersPlaysAndDownloads() {
        DrawVideoAdImpl draw = feedAd(1, 4, "");
        View view = draw.getDrawView();
        assertSame(view, recorder.rendered);
        TTDrawVideoAdViewHolder holder = new TTDrawVideoAdViewHolder(view);
        assertEquals("Game", holder.ad_title.getText().toString());
        assertEquals(app.getString(R.string.feed_ad_action_download), holder.ad_action.getText().toString());
        assertEquals(app.getString(R.string.ad_draw_reward_desc), holder.tv_ad_desc.getText().toString());

        Activity activity = screen();
        show(activity, view);
        // Attaching the view alone gives show, load and start, and the show and impression reports
        // carry slot tt-1, ad tt-ad and cpm 8.
        assertEquals(Arrays.asList("show 0", "load", "start"), recorder.calls);
        assertEquals(Arrays.asList("show tt", "impression tt"), reports());
        ReportTracker.Report shown = ReportTracker.getReports().get(0);
        assertEquals("tt-1 tt-ad 8", shown.slotId + " " + shown.adId + " " + shown.cpm);
        idle(2000);
        // Two seconds into 15 s the countdown reads 13s or 12s, depending on rounding.
        assertTrue(holder.ad_video_time.getText().toString().matches("1[23]s"));

        // With interaction type 4, each title tap opens the confirm dialog. Cancel records only
        // cancel, while download records click and download, then starts an install view intent
        // for the apk at info's download url.
        holder.layoutTitle.performClick();
        tap(ShadowDialog.getLatestDialog(), "取消");
        holder.layoutTitle.performClick();
        tap(ShadowDialog.getLatestDialog(), "下载");
        assertEquals(Arrays.asList("title 4", "cancel", "title 4", "click 0", "download"),
                recorder.calls.subList(3, 8));
        assertEquals(Arrays.asList("click tt", "download_start tt", "download_finish tt"), reports().subList(2, 5));
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("file:///sdcard/app.apk", install.getDataString());
        assertEquals("application/vnd.android.package-archive", install.getType());

        // Replacing the content detaches the view and pauses the video; reattaching resumes it,
        // and 15 s later it completes.
        activity.setContentView(new View(activity));
        idle(0);
        assertEquals("pause", recorder.calls.get(8));
        assertTrue(reports().get(5).matches("video_pause tt \\d+"));
        show(activity, view);
        idle(15000);
        assertEquals(Arrays.asList("resume", "complete"), recorder.calls.subList(9, 11));
        assertEquals("video_complete tt", reports().get(6));
    }

    @Test
    public void feedAdInSceneThreeSlidesItsInfoIn() {
        DrawVideoAdImpl draw = feedAd(3, 3, "");
        TTDrawVideoAdViewHolder holder = new TTDrawVideoAdViewHolder(draw.getDrawView());
        // With type 3 the description shows the title, and the info block stays hidden at 3.4 s
        // and appears by 3.6 s. The title tap is then a plain click with no dialog.
        assertEquals(View.GONE, holder.adInfoContainer.getVisibility());
        assertEquals("Game", holder.tv_ad_desc.getText().toString());
        show(screen(), draw.getDrawView());
        idle(3400);
        assertEquals(View.GONE, holder.adInfoContainer.getVisibility());
        idle(200);
        assertEquals(View.VISIBLE, holder.adInfoContainer.getVisibility());
        holder.layoutTitle.performClick();
        assertEquals("click 0", recorder.calls.get(3));
    }

    @Test
    public void feedAdInOtherScenesShowsItsDetailThenItsCard() {
        String viewDetail = app.getString(R.string.view_detail);
        DrawVideoAdImpl draw = feedAd(0, 3, viewDetail);
        DrawVideoAdViewHolder holder = new DrawVideoAdViewHolder(draw.getDrawView());
        assertEquals("Game", holder.user_nick_name.getText().toString());
        assertEquals("Play now ad", holder.tv_desc.getText().toString());
        // The word ad at the end of the description, characters 9 to 11, carries an ImageSpan.
        assertEquals(1, ((Spanned) holder.tv_desc.getText()).getSpans(9, 11, ImageSpan.class).length);
        assertEquals(viewDetail + " >", holder.btn_video_ad_action.getText().toString());
        // The progress bar's maximum is the video length in milliseconds.
        assertEquals(15000, holder.pb_ad.getMax());

        show(screen(), draw.getDrawView());
        draw.render();
        // Right after render the card is hidden; one second later the detail has slid to -1000 and
        // the card in to 0, and by four seconds the action button shows.
        assertEquals(View.GONE, holder.rl_ad_detail_card.getVisibility());
        idle(1000);
        assertEquals(-1000f, holder.ll_ad_detail.getTranslationX(), 0);
        assertEquals(View.VISIBLE, holder.rl_ad_detail_card.getVisibility());
        assertEquals(0f, holder.rl_ad_detail_card.getTranslationX(), 0);
        idle(3000);
        assertEquals(View.VISIBLE, holder.btn_video_ad_action.getVisibility());

        // Closing the card reverses the slide, and the detail's action button then counts as a
        // click.
        holder.iv_close.performClick();
        idle(1000);
        assertEquals(-1000f, holder.rl_ad_detail_card.getTranslationX(), 0);
        assertEquals(0f, holder.ll_ad_detail.getTranslationX(), 0);
        holder.btn_video_ad_action.performClick();
        assertEquals(Arrays.asList("show 0", "load", "start", "click 0"), recorder.calls);

        // Scrolled away while the card closes and the detail plays again.
        holder.iv_close.performClick();
        draw.render();
        draw.release();
        // Nothing is asserted here: the test fails only if closing, rendering and releasing
        // mid-animation, then running the queued five seconds, throws.
        idle(5000);
    }

    @Test
    public void expressAdForwardsItsViewAndType() {
        // The 4 given to the express ad comes back as the type in show and click, and its click
        // also starts and finishes a download.
        TTNativeExpressAd ad = new TTNativeExpressAd(app, "Game", 4, 2);
        DrawVideoAdImpl draw = new DrawVideoAdImpl(ad, info("tt", "tt-e", 2000), slot("tt-e", 0));
        draw.setVideoListener(recorder);
        draw.setInteractionListener(recorder);
        assertNotNull(recorder.rendered);
        assertSame(recorder.rendered, draw.getDrawView());
        show(screen(), draw.getDrawView());
        draw.getDrawView().performClick();
        idle(2000);
        assertEquals(Arrays.asList("show 4", "load", "start", "click 4", "complete"), recorder.calls);
        assertEquals(Arrays.asList("show tt", "impression tt", "click tt", "download_start tt", "download_finish tt",
                "video_complete tt"), reports());
    }

    @Test
    public void downloadListenerReportsStartAndFinishOnce() {
        DrawVideoAdImpl draw = feedAd(2, 4, "");
        TTDrawVideoAdViewHolder holder = new TTDrawVideoAdViewHolder(draw.getDrawView());
        // Two taps give two click reports but only one download start and finish, and only one
        // install activity is launched.
        holder.layoutAction.performClick();
        holder.layoutAction.performClick();
        assertEquals(Arrays.asList("click tt", "download_start tt", "download_finish tt", "click tt"), reports());
        assertNotNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
