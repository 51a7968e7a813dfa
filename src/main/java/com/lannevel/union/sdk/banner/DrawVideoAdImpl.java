/*
 * Adapts one draw-style video ad from one of several ad SDKs to the UnionDrawVideoAd interface.
 * Each constructor stores exactly one network ad object and a source tag, and the getters and
 * lifecycle methods switch on that tag and on which ad object is non-null. setInteractionListener
 * is the main entry point: it builds or requests the ad view, wires the network's click, show,
 * video and download callbacks into the caller's InteractionListener and VideoListener, and
 * reports each event through AdEvents. For the self-rendered "tt" ad it must run before render()
 * and getDrawView(), since it creates the view holder and drawView those use. One static
 * CountDownTimer, shared by every instance, drives the seconds-left label in scene 1, and
 * release() clears views, listeners and that timer.
 */
package com.lannevel.union.sdk.banner;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTDrawFeedAd;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.kwad.sdk.api.KsDrawAd;
import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.LiquidDrawVideoAd;
import com.lannevel.adx.sdk.tracker.report.util.BLogger;
import com.lannevel.union.sdk.AdUnionTool;
import com.lannevel.union.sdk.R;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionDrawVideoAd;
import com.lannevel.union.sdk.apk.ApkInstaller;
import com.lannevel.union.sdk.manager.AdManager;
import com.lannevel.union.sdk.report.AdEvents;
import com.lannevel.union.sdk.ui.DrawVideoAdViewHolder;
import com.lannevel.union.sdk.ui.GDTDrawVideoAdViewHolder;
import com.lannevel.union.sdk.ui.KSDrawVideoAdViewHolder;
import com.lannevel.union.sdk.ui.TTDrawVideoAdViewHolder;
import com.lannevel.union.sdk.ui.UnionSDKDialog;
import com.lannevel.union.sdk.utils.UIUtils;
import com.lannevel.union.sdk.utils.UnionActivityUtils;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.NativeADEventListener;
import com.qq.e.ads.nativ.NativeADMediaListener;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

public final class DrawVideoAdImpl implements UnionDrawVideoAd {
    /**
     * Layout mode, read from the slot or passed in. In the code below, 1 shows the seconds-left
     * label and the reward text, and 3 hides the info block and slides it in after the show event.
     * For gdt, 0 gives the detail card. For the self-rendered tt ad, 1 to 3 use the compact layout
     * and any other value uses the full layout animated by render(). The express and adx
     * constructors leave it at 0.
     */
    int scene;
    private TTDrawFeedAd ttDrawFeedAd;
    private View drawView;
    //头条draw模版
    private TTNativeExpressAd ttExpressAd;
    private KsDrawAd ksDrawAd;
    //广点通
    private NativeUnifiedADData gdtAdData;
    AdInfo adInfo;
    /**
     * Branch key for almost every method: "tt", "ks", "gdt" or "adx". Because "tt" covers both the
     * self-rendered feed ad and the express ad, methods also test which of those two fields is
     * non-null.
     */
    private String source = "tt";
    /**
     * Wall-clock milliseconds at construction; getCacheTime() and isValid() measure the ad's age
     * from it.
     */
    private long createTime = 0;
    private LiquidDrawVideoAd adxDrawAd;

    //滑动详情
    private Animator detailAnimator;

    KSDrawVideoAdViewHolder ksViewHolder;
    /**
     * Holder for the compact tt layout used in scenes 1 to 3; the countdown label and the delayed
     * slide-in write into it.
     */
    TTDrawVideoAdViewHolder ttViewHolder;
    /**
     * Holder for the full tt layout. render() animates its detail card and action button, and
     * release() sets it to null, which the animation end handlers check before touching it.
     */
    DrawVideoAdViewHolder drawViewHolder;
    /**
     * Filled by createGdtView and read later by the gdt player, exposure and status callbacks,
     * which update its labels.
     */
    private GDTDrawVideoAdViewHolder gdtViewHolder;
    /**
     * Static, so there is one countdown for all instances. Starting a countdown in any ad cancels
     * the one another ad started, and release() on any ad stops it. Pause handlers cancel it but
     * keep the reference, while start and resume handlers cancel and replace it.
     */
    static CountDownTimer adVideoTimer;
    // Runs the detail animation's delayed steps; release() removes those still pending.
    private final Handler detailHandler = new Handler(Looper.getMainLooper());
    /**
     * Milliseconds left on the countdown. Start handlers set it to adInfo.duration, each tick
     * overwrites it with the time left, and resume handlers restart from it. A pause at 9,400 ms
     * left therefore resumes with a 9,400 ms timer.
     */
    long remainingTime;
    /**
     * Passed to AdManager.preloadDrawAdWf on the show event of every source except adx.
     */
    UnionAdSlot adSlot;

    /**
     * Self-rendered tt ad. Unlike the express and adx constructors, it copies the scene from the
     * slot, so slot is dereferenced here and must not be null.
     */
    public DrawVideoAdImpl(TTDrawFeedAd ad, AdInfo inf, UnionAdSlot slot) {
        source = "tt";
        this.ttDrawFeedAd = ad;
        this.adInfo = inf;
        this.createTime = System.currentTimeMillis();
        adSlot = slot;
        scene = slot.getScene();
    }

    /**
     * Express tt ad. Scene stays at its default 0, and the SDK builds the view itself when
     * setInteractionListener calls render() on it.
     */
    public DrawVideoAdImpl(TTNativeExpressAd ad, AdInfo inf, UnionAdSlot slot) {
        source = "tt";
        this.ttExpressAd = ad;
        this.adInfo = inf;
        this.createTime = System.currentTimeMillis();
        adSlot = slot;
    }

    /**
     * ks ad; the scene comes from the caller rather than from the slot.
     */
    public DrawVideoAdImpl(KsDrawAd ad, AdInfo inf, int mScene, UnionAdSlot slot) {
        source = "ks";
        this.ksDrawAd = ad;
        this.adInfo = inf;
        this.scene = mScene;
        this.createTime = System.currentTimeMillis();
        adSlot = slot;
    }

    /**
     * adx ad. Its view, id, title and duration are read from the ad object itself rather than from
     * adInfo.
     */
    public DrawVideoAdImpl(LiquidDrawVideoAd ad, AdInfo inf, UnionAdSlot slot) {
        source = "adx";
        this.adxDrawAd = ad;
        this.adInfo = inf;
        this.createTime = System.currentTimeMillis();
        adSlot = slot;
    }

    /**
     * gdt ad; the scene comes from the caller, and the view is built later by createGdtView.
     */
    public DrawVideoAdImpl(NativeUnifiedADData adData, AdInfo inf, int mScene, UnionAdSlot slot) {
        source = "gdt";
        this.gdtAdData = adData;
        this.adInfo = inf;
        scene = mScene;
        adSlot = slot;
        this.createTime = System.currentTimeMillis();
    }

    /**
     * dp2px
     */
    private static int dpToPx(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel by adding 0.5 before truncating. For example, 28 dp at
        // density 2.75 gives 77.0 + 0.5 = 77.5, stored as 77.
        return (int) (dp * scale + 0.5f);
    }
    /**
     * Inflates the gdt layout, fills it according to scene, and binds it to the ad for clicks and
     * exposure. For video ads it also attaches the player. It returns null only when no ad data is
     * given, and it keeps the holder in gdtViewHolder so later callbacks can reach its views.
     */
    private View createGdtView(NativeUnifiedADData gdtAdData){
        if(gdtAdData == null){
            return null;
        }
        // This context inflates the layout and is also handed to Glide, the download dialog and
        // bindAdToView.
        Context context = AdUnionTool.getAdTool().getContext();
        View gdtDrawView = LayoutInflater.from(context).inflate(R.layout.listitem_gdt_ad_draw_video , null);
        gdtViewHolder = new GDTDrawVideoAdViewHolder(gdtDrawView);
        // Filling the layout is wrapped so that an exception is only logged, and the method still
        // goes on to attach the player and the event listener.
        try{
            // Scene 3 starts with the info block hidden; the exposure handler below slides it in
            // later.
            if (scene == 3) {
                gdtViewHolder.adInfoContainer.setVisibility(View.GONE);
            }
            if (scene == 1) {
                gdtViewHolder.adInfoContainer.setVisibility(View.VISIBLE);
                // The seconds-left label is shown only when a positive duration is known, since
                // the countdown started in onVideoStart counts down from it.
                if (this.adInfo != null && adInfo.duration > 0) {
                    gdtViewHolder.ad_video_time.setVisibility(View.VISIBLE);
                } else {
                    gdtViewHolder.ad_video_time.setVisibility(View.GONE);
                }
                gdtViewHolder.tv_ad_desc.setText(context.getResources().getString(R.string.ad_draw_reward_desc));
            }else{
                gdtViewHolder.ad_video_time.setVisibility(View.GONE);
                gdtViewHolder.tv_ad_desc.setText(gdtAdData.getTitle());
            }
            List<View> clickableViews = new ArrayList<>();
            List<View> creativeViews = new ArrayList<>();
            // Scene 0 shows the detail card instead of the info block. The app name comes from the
            // ad's app info and falls back to adInfo.appName when that is absent or empty.
            if (scene == 0) {
                gdtViewHolder.adInfoContainer.setVisibility(View.GONE);
                gdtViewHolder.rl_ad_detail_card.setVisibility(View.VISIBLE);
                String appName = "";
                if(gdtAdData.getAppMiitInfo()!=null){
                    appName = gdtAdData.getAppMiitInfo().getAppName();
                }
                if(TextUtils.isEmpty(appName)&&adInfo!=null){
                    appName = adInfo.appName;
                }
                gdtViewHolder.tv_app_name.setText(appName);
                gdtViewHolder.tv_app_desc.setText(gdtAdData.getTitle());
                gdtViewHolder.tv_video_ad_action.setText(gdtAdData.isAppAd()
                        ? R.string.feed_ad_action_download : R.string.feed_ad_action_landing);
                // The icon is registered as a creative view and the action text as a clickable
                // view, while the close button only hides the card locally.
                creativeViews.add(gdtViewHolder.iv_app_icon);
                clickableViews.add(gdtViewHolder.tv_video_ad_action);
                Glide.with(context).load(gdtAdData.getIconUrl()).into(gdtViewHolder.iv_app_icon);
                gdtViewHolder.iv_close.setOnClickListener(v -> gdtViewHolder.rl_ad_detail_card.setVisibility(View.GONE));
            } else {
                gdtViewHolder.ad_title.setText(gdtAdData.getTitle());
                gdtViewHolder.ad_action.setText(gdtAdData.isAppAd()
                        ? R.string.feed_ad_action_download : R.string.feed_ad_action_landing);
                adInfo.iconUrl = gdtAdData.getIconUrl();
                // Non-app ads hand the title to the SDK as a creative view. App ads instead get a
                // local click handler that asks for confirmation, so a title tap does not go
                // straight to the SDK.
                if(!gdtAdData.isAppAd()){
                    creativeViews.add(gdtViewHolder.layoutTitle);
                }else {
                    gdtViewHolder.layoutTitle.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The dialog's download choice forwards by clicking layoutAction,
                                // which is in the clickable list bound to the SDK, so the SDK
                                // handles it as a tap on the action view.
                                Dialog dialog = UnionSDKDialog.showDownloadSureDialog(context,
                                        new UnionSDKDialog.OnDownloadDialogBtnClickListener() {
                                            @Override
                                            public void onCancel() {
                                                if (null != customItemClickListener){
                                                    customItemClickListener.onCancel();
                                                }
                                            }

                                            @Override
                                            public void onDownload() {
                                                gdtViewHolder.layoutAction.performClick();
                                                if (null != customItemClickListener){
                                                    customItemClickListener.onDownload();
                                                }
                                            }
                                        }, adInfo);
                                // The title-click callback receives the ad pattern type and runs
                                // whether or not the dialog ends up shown.
                                if (null != customItemClickListener){
                                    customItemClickListener.onTitleClick(gdtAdData.getAdPatternType());
                                }
                                // The dialog is shown only while the tracked current activity
                                // exists and is neither destroyed nor finishing; otherwise the tap
                                // only triggers the callback above.
                                if (UnionActivityUtils.getInstance().getCurrentActivity() != null && !UnionActivityUtils
                                        .getInstance().getCurrentActivity().isDestroyed()
                                        && !UnionActivityUtils.getInstance().getCurrentActivity().isFinishing()) {
                                    dialog.show();
                                }
                            }
                        }
                       );
                }
                clickableViews.add(gdtViewHolder.layoutAction);
            }
            // Binds the container and both view lists to the ad, so the SDK handles their clicks
            // and the exposure of the block.
            gdtAdData.bindAdToView(context, gdtViewHolder.layout_container_ad, null, clickableViews, creativeViews);
        }catch (Exception e){
            Log.d("uad","gdtAdViewHolder.exception="+e.getMessage());
        }
        // 2：视频广告
        if(gdtAdData.getAdPatternType()==2) {
            // Player options: sound on in the feed, muted on the detail page, and no progress bar.
            // The auto-play policy value is passed as is.
            VideoOption.Builder builder = new VideoOption.Builder();
            builder.setAutoPlayPolicy(1);
            builder.setAutoPlayMuted(false);
            builder.setDetailPageMuted(true);
            builder.setNeedProgressBar(false);
            gdtAdData.bindMediaView(gdtViewHolder.video_layout, builder.build(), new NativeADMediaListener() {
                @Override
                public void onVideoLoaded(int videoDuration) {
                    if(null != videoListener){
                        videoListener.onVideoLoad();
                    }
                }
                @Override
                public void onVideoClicked() {
                }
                @Override
                public void onVideoInit() {
                }
                @Override
                public void onVideoLoading() {
                }
                @Override
                public void onVideoReady() {
                }
                @Override
                public void onVideoStart() {
                    // The start time is kept so that onVideoPause can report how long this stretch
                    // played.
                    playStartTime = System.currentTimeMillis();
                    if(null != videoListener){
                        videoListener.onVideoAdStartPlay();
                    }
                    // Only scene 1 with a known positive duration runs the countdown. Any timer
                    // from this or another instance is cancelled first, and then a new one counts
                    // down from the full duration in 1000 ms steps.
                    if(scene==1&& adInfo!=null&& adInfo.duration>0) {
                        //处理计时
                        if(adVideoTimer!=null){
                            adVideoTimer.cancel();
                            adVideoTimer = null;
                        }
                        remainingTime = (long) adInfo.duration;
                        BLogger.d("UAD_LOG", "onVideoStart");
                        adVideoTimer = new CountDownTimer(remainingTime, 1000) {
                            @Override
                            public void onTick(long l) {
                                try {
                                    // remainingTime follows the time left that the timer passes
                                    // in. It is the value used to restart the countdown after a
                                    // pause.
                                    remainingTime = l;
                                    if (l < 0) {
                                        gdtViewHolder.ad_video_time.setText("0s");
                                    } else {
                                        // Shows whole seconds by integer division, so 14,980 ms
                                        // left is shown as 14s.
                                        gdtViewHolder.ad_video_time.setText(l / 1000 + "s");
                                    }
                                }catch(Exception e){
                                }
                                BLogger.d("UAD_LOG", "downTime=" + l);
                            }

                            @Override
                            public void onFinish() {
                            }
                        };
                        adVideoTimer.start();
                    }
                }

                @Override
                public void onVideoPause() {
                    // Reports the play time since the last start: started at 10,000 ms and paused
                    // at 13,500 ms gives 3,500. The start time is then reset to 0.
                    AdEvents.reportVideoPause(adInfo,System.currentTimeMillis()-playStartTime);
                    playStartTime = 0;
                    if(null != videoListener){
                        videoListener.onVideoAdPaused();
                    }
                    BLogger.d("UAD_LOG", "onVideoPause");
                    // Cancels without clearing the reference; onVideoResume replaces the timer
                    // using remainingTime.
                    if(adVideoTimer!=null){
                        adVideoTimer.cancel();
                    }
                }
                @Override
                public void onVideoResume() {
                    if(null != videoListener){
                        videoListener.onVideoAdContinuePlay();
                    }
                    BLogger.d("UAD_LOG", "onVideoResume");
                    // Resume restarts from the last tick's remainingTime rather than the full
                    // duration, and only if time is left. If no countdown ran before,
                    // remainingTime is still 0 and nothing restarts.
                    if(adVideoTimer!=null){
                        adVideoTimer.cancel();
                        adVideoTimer = null;
                    }
                    if(remainingTime>0) {
                        adVideoTimer = new CountDownTimer(remainingTime, 1000) {
                            @Override
                            public void onTick(long l) {
                                try {
                                    remainingTime = l;
                                    if (l < 0) {
                                        gdtViewHolder.ad_video_time.setText("0s");
                                    } else {
                                        gdtViewHolder.ad_video_time.setText(l / 1000 + "s");
                                    }
                                }catch(Exception e){
                                }
                                BLogger.d("UAD_LOG", "downTime=" + l);
                            }

                            @Override
                            public void onFinish() {
                            }
                        };
                        adVideoTimer.start();
                    }
                }
                @Override
                public void onVideoError(AdError error) {
                    if(null != videoListener){
                        videoListener.onVideoError(error.getErrorCode(),error.getErrorCode());
                    }
                    // Besides forwarding, the error is reported under this ad's slot with the gdt
                    // tag and the SDK's code and message.
                    AdEvents.reportError(adInfo.slotId,"gdt",60009,error.getErrorCode()+":"+error.getErrorMsg());
                }
                @Override
                public void onVideoCompleted() {
                    AdEvents.reportVideoComplete(adInfo);
                    if(null != videoListener){
                        videoListener.onVideoAdComplete();
                    }
                    // Sets the label to 0s at completion, because the countdown's onFinish does
                    // nothing.
                    if(gdtViewHolder.ad_video_time!=null){
                        gdtViewHolder.ad_video_time.setText("0s");
                    }
                }
            });
        }
        // Exposure, click, error and app-status events from the SDK arrive here. This listener is
        // set for every pattern type, not only for video ads.
        gdtAdData.setNativeAdEventListener(new NativeADEventListener() {
            @Override
            public void onADExposed() {
                if(null != interactionListener) {
                    interactionListener.onAdShow(null, 0);
                }
                AdEvents.reportShow(adInfo);
                AdEvents.reportImpression(adInfo);
                // Each show event triggers AdManager.preloadDrawAdWf for the same slot.
                AdManager.getInstance().preloadDrawAdWf(adSlot);
                RelativeLayout target = null;
                if(gdtViewHolder!=null){
                    target = gdtViewHolder.adInfoContainer;
                }
                RelativeLayout finalTarget = target;
                try {
                    // In scene 3 the hidden info block appears about 3.5 s after exposure (3000
                    // ms, then 500 ms). It then slides up over 400 ms from one own height below
                    // its place, as the Y offset runs from 1.0 to 0.0 of its own size.
                    if (target != null && scene == 3) {
                        target.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                //滑入动画
                                if (finalTarget != null) {
                                    TranslateAnimation animation = new TranslateAnimation(
                                            Animation.RELATIVE_TO_SELF, 0.0F,
                                            Animation.RELATIVE_TO_SELF, 0.0F,
                                            Animation.RELATIVE_TO_SELF, 1.0F,
                                            Animation.RELATIVE_TO_SELF, 0.0F);
                                    animation.setDuration(400);
                                    finalTarget.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            finalTarget.setVisibility(View.VISIBLE);
                                            finalTarget.startAnimation(animation);
                                        }
                                    }, 500);
                                }
                            }
                        }, 3000);
                    }
                }catch (Exception e){

                }
            }

            @Override
            public void onADClicked() {
                if(null != interactionListener) {
                    // The caller gets no view or type here, only null and 0, and the click is
                    // reported through AdEvents.
                    interactionListener.onAdClick(null, 0);
                }
                AdEvents.reportClick(adInfo);

            }

            @Override
            public void onADError(AdError error) {
                if(null != interactionListener) {
                    interactionListener.onRenderFail(null, error.getErrorMsg(), error.getErrorCode());
                }
            }

            // Keeps both action labels in step with the app's download state. Non-app ads show the
            // landing label on the action row. For app ads, each status code from getAppStatus
            // picks a label, status 4 shows the current percentage, and unknown codes fall back to
            // the landing label.
            @Override
            public void onADStatusChanged() {
                try{
                    if(!gdtAdData.isAppAd()) {
                        gdtViewHolder.ad_action.setText(R.string.feed_ad_action_landing);
                    }else{
                        switch (gdtAdData.getAppStatus()) {
                            case 4:
                                gdtViewHolder.ad_action.setText("下载" + gdtAdData.getProgress() + "%");
                                gdtViewHolder.tv_video_ad_action.setText("下载" + gdtAdData.getProgress() + "%");
                                break;
                            case 0:
                            case 32:
                                gdtViewHolder.ad_action.setText(R.string.feed_ad_action_download);
                                gdtViewHolder.tv_video_ad_action.setText(R.string.feed_ad_action_download);
                                break;
                            case 8:
                                gdtViewHolder.ad_action.setText("安装");
                                gdtViewHolder.tv_video_ad_action.setText("安装");
                                break;
                            case 16:
                                gdtViewHolder.ad_action.setText("下载失败，重新下载");
                                gdtViewHolder.tv_video_ad_action.setText("下载失败，重新下载");
                                break;
                            case 1:
                                gdtViewHolder.ad_action.setText(R.string.draw_ad_action_open);
                                gdtViewHolder.tv_video_ad_action.setText(R.string.draw_ad_action_open);
                                break;
                            default:
                                gdtViewHolder.ad_action.setText(R.string.feed_ad_action_landing);
                                gdtViewHolder.tv_video_ad_action.setText(R.string.feed_ad_action_landing);
                                break;
                        }
                    }
                }catch (Exception e){

                }
            }
        });
        return gdtDrawView;
    }

    @Override
    public void destroy() {
        if(this.gdtAdData != null){
            gdtAdData.destroy();
        }
        if(this.ttDrawFeedAd != null){
            ttDrawFeedAd.destroy();
        }
    }

    @Override
    public AdInfo getAdInfo() {
        return adInfo;
    }

    @Override
    public String getCacheTime() {
        // Whole seconds since construction, truncated: 2,999 ms gives "2".
        return (System.currentTimeMillis()-this.createTime)/1000+"";
    }

    @Override
    public String getCpm() {
        // Falls back to "0" when there is no adInfo.
        if(adInfo!=null){
            return adInfo.cpm;
        }else{
            return "0";
        }
    }

    @Override
    public View getDrawView() {
        if("adx".equalsIgnoreCase(source) && adxDrawAd!=null){
            return adxDrawAd.getView();
        }if("tt".equalsIgnoreCase(source) && ttDrawFeedAd!=null){
            return drawView;
        }else if("tt".equalsIgnoreCase(source) && ttExpressAd!=null){
            return ttExpressAd.getExpressAdView();
        }else if("ks".equalsIgnoreCase(source) && ksDrawAd!=null){
            return ksDrawAd.getDrawView(UnionActivityUtils.getInstance().getCurrentActivity());
        }else if("gdt".equalsIgnoreCase(source) && gdtAdData!=null){
            return drawView;
        }else{
            return null;
        }
    }

    @Override
    public String getId() {
        // adx reads the id from the ad, and the other sources take adInfo.id. An empty string is
        // returned when no branch matches.
        String id = "";
        if("adx".equalsIgnoreCase(source) && adxDrawAd!=null){
            id = adxDrawAd.getId();
        }else if(("tt".equalsIgnoreCase(source))&&adInfo!=null){
            id = adInfo.id;
        }else if(("ks".equalsIgnoreCase(source))&&adInfo!=null){
            id = adInfo.id;
        }else if(("gdt".equalsIgnoreCase(source))&&adInfo!=null){
            id = adInfo.id;
        }
        return id;
    }

    @Override
    public int getProType() {
        return adInfo==null?-1:adInfo.proType;
    }

    @Override
    public String getSource() {
        return source;
    }

    @Override
    public String getTitle() {
        // Same lookup as getId(): adx asks the ad, the other sources read adInfo.title, and the
        // fallback is empty.
        String title = "";
        if("adx".equalsIgnoreCase(source) && adxDrawAd!=null){
            title = adxDrawAd.getTitle();
        }else if(("tt".equalsIgnoreCase(source))&&adInfo!=null){
            title = adInfo.title;
        }else if(("ks".equalsIgnoreCase(source))&&adInfo!=null){
            title = adInfo.title;
        }else if(("gdt".equalsIgnoreCase(source))&&adInfo!=null){
            title = adInfo.title;
        }
        return title;
    }

    @Override
    public double getVideoDuration() {
        if("adx".equalsIgnoreCase(source) && adxDrawAd!=null){
            return adxDrawAd.getDuration();
        }else if(("tt".equalsIgnoreCase(source))&&adInfo!=null){
            return adInfo.duration/1000;
        }else if(("ks".equalsIgnoreCase(source))&&adInfo!=null){
            return adInfo.duration/1000;
        }else if(("gdt".equalsIgnoreCase(source))&&adInfo!=null){
            return adInfo.duration/1000;
        }
        return 0;
    }

    @Override
    public String getWfSort() {
        return adInfo==null?"":adInfo.wfSort;
    }

    @Override
    public boolean isValid() {
        // The ad is valid while younger than adInfo.validPeriod milliseconds, or 1,200,000 ms (20
        // minutes) when that period is missing or not positive. An ad created 19 minutes ago with
        // no period set is still valid.
        long validPeriod;
        if(adInfo!=null&&adInfo.validPeriod>0){
            validPeriod = adInfo.validPeriod;
        }else{
            validPeriod = 1200000L;
        }
        return (System.currentTimeMillis()-this.createTime)<validPeriod;
    }

    /**
     * Drops views, holders, the animator, its pending steps and listeners so they no longer hold
     * the ad. It also cancels the shared static timer, which stops any countdown another instance
     * started.
     */
    @Override
    public void release() {
        if(adxDrawAd!=null){
            adxDrawAd.destroy();
            adxDrawAd = null;
        }
        if(ttDrawFeedAd!=null){
            // The feed ad is only dropped here, not destroyed; destroy() does that and must come
            // first to reach it.
            ttDrawFeedAd = null;
        }
        if(ttExpressAd!=null){
            ttExpressAd.destroy();
        }
        if(ksDrawAd!=null){
            ksDrawAd = null;
        }
        drawViewHolder = null;
        gdtViewHolder = null;
        drawView = null;
        if(detailAnimator!=null){
            detailAnimator.cancel();
            detailAnimator = null;
        }
        detailHandler.removeCallbacksAndMessages(null);
        if(adVideoTimer!=null){
            adVideoTimer.cancel();
            adVideoTimer = null;
        }
        interactionListener = null;
        videoListener = null;
        customItemClickListener = null;
    }

    @Override
    public void render() {
        if("adx".equalsIgnoreCase(source) && adxDrawAd!=null){
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    adxDrawAd.startVideo();
                }
            });
        }else if("tt".equalsIgnoreCase(source) && ttDrawFeedAd!=null){
            if(scene!=1
                    &&scene!=2
                    &&scene!=3){
                // A rerun cancels any earlier animator and resets the start state: button hidden
                // and not selected, card hidden and parked 1000 px to the left, and detail block
                // back at 0.
                if (null != detailAnimator) {
                    detailAnimator.cancel();
                    detailAnimator = null;
                }
                drawViewHolder.btn_video_ad_action.setVisibility(View.GONE);
                drawViewHolder.rl_ad_detail_card.setVisibility(View.GONE);
                drawViewHolder.rl_ad_detail_card.setTranslationX(-1000);
                drawViewHolder.rl_ad_detail_card.clearAnimation();
                drawViewHolder.ll_ad_detail.setTranslationX(0);
                drawViewHolder.ll_ad_detail.clearAnimation();
                drawViewHolder.btn_video_ad_action.setSelected(false);
                // The animator is loaded from an XML resource and targets the detail block, not
                // the card.
                detailAnimator = AnimatorInflater.loadAnimator(AdTool.getAdTool().getContext(), R.animator.draw_video_detail_anim);
                detailAnimator.setTarget(drawViewHolder.ll_ad_detail);
                detailAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                        // Timed from the animation's start, the action button appears at 3000 ms
                        // and is marked selected at 5000 ms. Both steps go through detailHandler
                        // so that release() can drop them.
                        detailHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                drawViewHolder.btn_video_ad_action.setVisibility(View.VISIBLE);
                            }
                        }, 3000);
                        detailHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                drawViewHolder.btn_video_ad_action.setSelected(true);
                            }
                        }, 5000);
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        // Once the detail animation ends, the card becomes visible and slides from
                        // -1000 px to 0 over 300 ms. release() ends it by cancelling it after
                        // dropping the holder, and then there is no card to show.
                        if (drawViewHolder == null) {
                            return;
                        }
                        drawViewHolder.rl_ad_detail_card.setVisibility(View.VISIBLE);
                        drawViewHolder.rl_ad_detail_card.animate().translationX(0).setDuration(300).start();
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });
                detailAnimator.start();

            }

        }
    }

    @Override
    public void resume() {
        // Only gdt has a resume call here; the other sources ignore it.
        if(gdtAdData!=null){
            gdtAdData.resume();
        }
    }

    @Override
    public void setAdInfo(AdInfo adInfo) {
        // Replaces the info used by reports, getters and isValid(). Callbacks read the field when
        // they fire, so they pick up the new object.
        this.adInfo = adInfo;
    }

    @Override
    public void setCustomItemClickListener(CustomItemClickListener listener) {
        // Receives title taps and the dialog's cancel or download choice for download ads. It is
        // read when those events fire, so it can be set after the view is built.
        customItemClickListener = listener;
    }

    /**
     * Set by setInteractionListener and cleared by release(). Most SDK callbacks null-check it
     * before forwarding.
     */
    InteractionListener interactionListener;
    /**
     * Start of the current play stretch in milliseconds, set by start callbacks and reset to 0
     * after a pause.
     */
    long playStartTime = 0;
    CustomItemClickListener customItemClickListener;
    /**
     * Only the first non-null listener is kept, and later calls return at once, so the view is
     * built and callbacks wired a single time. adx renders through its SDK and self-rendered tt
     * and gdt build drawView and report success at once with size 0 by 0. Express tt renders
     * asynchronously, and ks reports success at once and then wires its callbacks.
     */
    @Override
    public void setInteractionListener(InteractionListener listener) {
        if(interactionListener!=null){
            return ;
        }
        interactionListener = listener;
        if("adx".equalsIgnoreCase(source) && adxDrawAd!=null){
            // Of the adx callbacks only render success is forwarded, to the listener passed in;
            // show and click are not reported from here.
            adxDrawAd.setInteractionListener(new LiquidDrawVideoAd.InteractionListener() {
                @Override
                public void onAdShow(View view, int type) {
                }

                @Override
                public void onAdClicked(View view, int type) {
                }

                @Override
                public void onRenderSuccess(View view, float width,
                                            float height) {
                    listener.onRenderSuccess(view,width,height);
                }

                @Override
                public void onRenderFail(View view, String msg, int code) {
                }
            });
            // The adx ad renders after its listener is set, so its success callback can reach the
            // caller.
            adxDrawAd.render();
            return ;
        }
        if("tt".equalsIgnoreCase(source) && ttDrawFeedAd!=null){
            View view = null;
            // Scenes 1 to 3 use the compact layout; any other scene uses the full layout that
            // render() animates.
            if(scene==1
                    || scene == 2
                    || scene == 3){
                if(ttDrawFeedAd!=null){
                    Context context = AdUnionTool.getAdTool().getContext();
                    ttDrawFeedAd.setCanInterruptVideoPlay(true);
                    view = LayoutInflater.from(context).inflate(R.layout.listitem_tt_ad_draw_video , null);
                    ttViewHolder = new TTDrawVideoAdViewHolder(view);
                    if (scene == 3) {
                        ttViewHolder.adInfoContainer.setVisibility(View.GONE);
                    }else{
                        ttViewHolder.adInfoContainer.setVisibility(View.VISIBLE);
                    }
                    ttViewHolder.video_layout.setVisibility(View.VISIBLE);
                    // The SDK's own video view is added into video_layout at the end of this
                    // branch, after all listeners are set.
                    View videoView = ttDrawFeedAd.getAdView();
                    ttDrawFeedAd.setCanInterruptVideoPlay(true);
                    if (ttDrawFeedAd.getVideoCoverImage() != null && ttDrawFeedAd.getVideoCoverImage().getImageUrl() != null) {
                        Glide.with(context).load(ttDrawFeedAd.getVideoCoverImage().getImageUrl()).into(ttViewHolder.img_thumb);
                    }
                    ttViewHolder.ad_title.setText(ttDrawFeedAd.getTitle());
                    // Interaction type 4 gets the download label, and below it also gets the
                    // confirmation dialog and the download listener. Any other type gets the
                    // landing label.
                    ttViewHolder.ad_action.setText(ttDrawFeedAd.getInteractionType() == 4 ? R.string.feed_ad_action_download : R.string.feed_ad_action_landing);
                    if(scene==1) {
                        if (this.adInfo != null && adInfo.duration > 0) {
                            ttViewHolder.ad_video_time.setVisibility(View.VISIBLE);
                        } else {
                            ttViewHolder.ad_video_time.setVisibility(View.GONE);
                        }
                        ttViewHolder.tv_ad_desc.setText(context.getResources().getString(R.string.ad_draw_reward_desc));
                    }else{
                        ttViewHolder.ad_video_time.setVisibility(View.GONE);
                        ttViewHolder.tv_ad_desc.setText(ttDrawFeedAd.getTitle());
                    }
                    // The container and layoutAction are always clickable. The title is added only
                    // for non-download ads, since download ads handle title taps locally through
                    // the dialog.
                    List<View> clickViewList = new ArrayList<>();
                    clickViewList.add(ttViewHolder.layout_container_ad);
                    List<View> creativeViewList = new ArrayList<>();
                    if(ttDrawFeedAd.getInteractionType()!=4){
                        clickViewList.add(ttViewHolder.layoutTitle);
                    }else{
                        ttViewHolder.layoutTitle.setOnClickListener(
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        BLogger.d("UAD_LOG", "gdtAdViewHolder.layoutTitle click");
                                        Dialog dialog = UnionSDKDialog.showDownloadSureDialog(context,
                                                new UnionSDKDialog.OnDownloadDialogBtnClickListener() {
                                                    @Override
                                                    public void onCancel() {
                                                        if (null != customItemClickListener){
                                                            customItemClickListener.onCancel();
                                                        }
                                                    }

                                                    @Override
                                                    public void onDownload() {
                                                        ttViewHolder.layoutAction.performClick();
                                                        if (null != customItemClickListener){
                                                            customItemClickListener.onDownload();
                                                        }
                                                    }
                                                }, adInfo);
                                        if (null != customItemClickListener){
                                            customItemClickListener.onTitleClick(ttDrawFeedAd.getInteractionType());
                                        }
                                        if (UnionActivityUtils.getInstance().getCurrentActivity() != null && !UnionActivityUtils
                                                .getInstance().getCurrentActivity().isDestroyed()
                                                && !UnionActivityUtils.getInstance().getCurrentActivity().isFinishing()) {
                                            dialog.show();
                                        }
                                    }
                                }
                        );
                    }
                    clickViewList.add(ttViewHolder.layoutAction);
                    // Only creative clicks are reported and forwarded to the caller; onAdClicked
                    // is left empty.
                    ttDrawFeedAd.registerViewForInteraction(ttViewHolder.layout_container_ad, clickViewList, creativeViewList, new TTNativeAd.AdInteractionListener() {
                        @Override
                        public void onAdClicked(View view, TTNativeAd ad) {
                        }

                        @Override
                        public void onAdCreativeClick(View view, TTNativeAd ad) {
                            AdEvents.reportClick(adInfo);
                            if(null != interactionListener){
                                interactionListener.onAdClick(view, 0);
                            }
                            //点击统计
                        }

                        @Override
                        public void onAdShow(TTNativeAd ad) {
                            if(null != interactionListener) {
                                interactionListener.onAdShow(null, 0);
                            }
                            AdEvents.reportShow(adInfo);
                            AdEvents.reportImpression(adInfo);
                            AdManager.getInstance().preloadDrawAdWf(adSlot);
                            RelativeLayout target = null;
                            if(ttViewHolder!=null){
                                target = ttViewHolder.adInfoContainer;
                            }
                            RelativeLayout finalTarget = target;
                            try {
                                // Same delayed slide-in as the gdt exposure handler: in scene 3
                                // the info block shows about 3.5 s after the show event.
                                if (target != null && scene == 3) {
                                    target.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            //滑入动画
                                            if (finalTarget != null) {
                                                TranslateAnimation animation = new TranslateAnimation(
                                                        Animation.RELATIVE_TO_SELF, 0.0F,
                                                        Animation.RELATIVE_TO_SELF, 0.0F,
                                                        Animation.RELATIVE_TO_SELF, 1.0F,
                                                        Animation.RELATIVE_TO_SELF, 0.0F);
                                                animation.setDuration(400);
                                                finalTarget.postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        finalTarget.setVisibility(View.VISIBLE);
                                                        finalTarget.startAnimation(animation);
                                                    }
                                                }, 500);
                                            }
                                        }
                                    }, 3000);
                                }
                            }catch (Exception e){

                            }
                        }
                    });
                    ttDrawFeedAd.setVideoAdListener(new TTFeedAd.VideoAdListener() {
                        @Override
                        public void onVideoLoad(TTFeedAd ad) {
                            //视频加载完成
                            if(null != videoListener){
                                videoListener.onVideoLoad();
                            }
                        }

                        @Override
                        public void onVideoError(int i, int i1) {
                            //视频播放失败
                            if(null != videoListener){
                                videoListener.onVideoError(i,i1);
                            }
                            AdEvents.reportError(adInfo.slotId,"tt",60009,i+":"+i1);
                        }

                        @Override
                        public void onVideoAdStartPlay(TTFeedAd ad) {
                            playStartTime = System.currentTimeMillis();
                            //视频开始播放
                            if(null != videoListener){
                                videoListener.onVideoAdStartPlay();
                            }
                            // Same countdown as the gdt player, here started by the SDK's start
                            // callback. A pause below cancels it, and onVideoAdContinuePlay does
                            // not restart it.
                            if(scene==1&& adInfo!=null&& adInfo.duration>0) {
                                //处理计时
                                if(adVideoTimer!=null){
                                    adVideoTimer.cancel();
                                    adVideoTimer = null;
                                }
                                remainingTime = (long) adInfo.duration;
                                adVideoTimer = new CountDownTimer(remainingTime, 1000) {
                                    @Override
                                    public void onTick(long l) {
                                        try {
                                            remainingTime = l;
                                            if (l < 0) {
                                                ttViewHolder.ad_video_time.setText("0s");
                                            } else {
                                                ttViewHolder.ad_video_time.setText(l / 1000 + "s");
                                            }
                                        }catch(Exception e){
                                        }
                                        BLogger.d("UAD_LOG", "downTime=" + l);
                                    }

                                    @Override
                                    public void onFinish() {

                                    }
                                };
                                adVideoTimer.start();
                            }

                        }

                        @Override
                        public void onVideoAdContinuePlay(TTFeedAd ad) {
                            //视频继续播放
                            if(null != videoListener){
                                videoListener.onVideoAdContinuePlay();
                            }

                        }

                        @Override
                        public void onProgressUpdate(long current, long duration) {
                            //播放进度
                            if(null != videoListener){
                                videoListener.onProgressUpdate(current,duration);
                            }

                        }

                        @Override
                        public void onVideoAdComplete(TTFeedAd ad) {
                            //视频播放完成
                            AdEvents.reportVideoComplete(adInfo);
                            if(null != videoListener){
                                videoListener.onVideoAdComplete();
                            }
                        }

                        @Override
                        public void onVideoAdPaused(TTFeedAd ad) {
                            //视频暂停
                            AdEvents.reportVideoPause(adInfo,System.currentTimeMillis()-playStartTime);
                            playStartTime = 0;
                            if(null != videoListener){
                                videoListener.onVideoAdPaused();
                            }
                            if(adVideoTimer!=null){
                                adVideoTimer.cancel();
                            }
                        }
                    });
                    if (ttDrawFeedAd.getInteractionType() == 4) {
                        ttDrawFeedAd.setDownloadListener(new TTAppDownloadListener() {
                            // The flags make the start and finish reports fire once per listener,
                            // however many times the SDK calls back.
                            private boolean activeReported = false;
                            private boolean finishedReported = false;
                            @Override
                            public void onIdle() {
                            }
                            @Override
                            public void onDownloadActive(long l, long l1, String s, String s1) {
                                if(!activeReported) {
                                    Log.d("UAD_LOG", "头条Draw视频流广告(自渲染)下载开始");
                                    AdEvents.reportDownloadStart(adInfo);
                                    activeReported = true;
                                }
                            }
                            @Override
                            public void onDownloadPaused(long l, long l1, String s, String s1) {

                            }
                            @Override
                            public void onDownloadFailed(long l, long l1, String s, String s1) {
                                Log.d("UAD_LOG", "头条Draw视频流广告(自渲染)下载出错");
                            }
                            @Override
                            public void onDownloadFinished(long l, String s, String s1) {
                                if(!finishedReported) {
                                    Log.d("UAD_LOG", "头条Draw视频流广告(自渲染)下载完成");
                                    AdEvents.reportDownloadFinish(adInfo);
                                    if (adInfo != null) {
                                        // After the first finish, the APK is installed through
                                        // ApkInstaller from adInfo.downloadUrl rather than from
                                        // any callback argument.
                                        String apkPath = adInfo.downloadUrl;
                                        Log.d("UAD_LOG", "准备安装头条Draw视频流广告(自渲染) "+apkPath);
                                        ApkInstaller.install(apkPath, adInfo);
                                    }
                                    finishedReported = true;
                                }
                            }
                            @Override
                            public void onInstalled(String s, String s1) {
                            }
                        });
                    }
                    // Replaces whatever the container held with the SDK's video view.
                    ttViewHolder.video_layout.removeAllViews();
                    ttViewHolder.video_layout.addView(videoView);
                }
            }else{
                if(ttDrawFeedAd!=null){
                    Context context = AdUnionTool.getAdTool().getContext();
                    ttDrawFeedAd.setCanInterruptVideoPlay(true);
                    // Full layout: head and app icons, name and description, a detail card, and an
                    // action button that render() reveals.
                    view = LayoutInflater.from(context).inflate(R.layout.listitem_ad_draw_video, null);
                    drawViewHolder = new DrawVideoAdViewHolder(view);
                    drawViewHolder.video_layout.setVisibility(View.VISIBLE);
                    View videoView = ttDrawFeedAd.getAdView();
                    ttDrawFeedAd.setCanInterruptVideoPlay(true);
                    // Both icons load the ad's icon URL through Glide, or show the ad logo bitmap
                    // when there is no icon URL.
                    if (ttDrawFeedAd.getIcon() != null && ttDrawFeedAd.getIcon().getImageUrl() != null) {
                        Glide.with(context).load(ttDrawFeedAd.getIcon().getImageUrl()).into(drawViewHolder.iv_head_icon);
                        Glide.with(context).load(ttDrawFeedAd.getIcon().getImageUrl()).into(drawViewHolder.iv_app_icon);
                    }else {
                        drawViewHolder.iv_head_icon.setImageBitmap(ttDrawFeedAd.getAdLogo());
                        drawViewHolder.iv_app_icon.setImageBitmap(ttDrawFeedAd.getAdLogo());
                    }
                    if (ttDrawFeedAd.getVideoCoverImage() != null && ttDrawFeedAd.getVideoCoverImage().getImageUrl() != null) {
                        Glide.with(context).load(ttDrawFeedAd.getVideoCoverImage().getImageUrl()).into(drawViewHolder.img_thumb);
                    }
                    drawViewHolder.user_nick_name.setText(ttDrawFeedAd.getTitle());
                    drawViewHolder.tv_app_name.setText(ttDrawFeedAd.getTitle());
                    drawViewHolder.tv_desc.setText(ttDrawFeedAd.getDescription());
                    drawViewHolder.tv_app_desc.setText(ttDrawFeedAd.getDescription());


                    // Appends an inline logo after the description. The text " ad" gets an
                    // ImageSpan over its characters 1 to 3, so "ad" is drawn as the 28 by 16 dp
                    // drawable and the leading space separates it from the text.
                    Drawable drawable = context.getResources().getDrawable(R.mipmap.draw_video_ad_logo_icon);
                    drawable.setBounds(0, 0, dpToPx(context, 28f), dpToPx(context, 16f));//前两个0是距左、距上的距离，后两个是宽高
                    ImageSpan span = new ImageSpan(drawable);
                    SpannableString spannableString = new SpannableString(" ad");
                    spannableString.setSpan(span, 1, 3, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    drawViewHolder.tv_desc.append(spannableString);
                    drawViewHolder.video_layout.removeAllViews();
                    drawViewHolder.video_layout.addView(videoView);
                    // The progress bar's maximum is in milliseconds, so a 15.2 s video gives
                    // 15200.
                    int duration = (int) (ttDrawFeedAd.getVideoDuration() * 1000);
                    drawViewHolder.pb_ad.setMax(duration);
                    // Closing slides the card out to -1000 px over 300 ms, and the end handler
                    // below brings the detail block back.
                    drawViewHolder.iv_close.setOnClickListener(v -> drawViewHolder.rl_ad_detail_card.animate().translationX(-1000).setDuration(300).setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            // The detail block slides back only if the card really reached -1000
                            // px. This keeps both panels from showing at once if the close
                            // animation was cut short, and not once release() has dropped the holder.
                            if (drawViewHolder != null && drawViewHolder.rl_ad_detail_card.getTranslationX() == -1000) {
                                drawViewHolder.ll_ad_detail.animate().translationX(0).setDuration(300).start();
                            }
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {
                        }
                    }).start());
                    // The text action is selected from the start, while the button waits for the
                    // 5000 ms step in render().
                    drawViewHolder.tv_video_ad_action.setSelected(true);
                    // When the SDK's button text equals the view_detail resource, " >" is appended
                    // to both labels; otherwise the text is used as given.
                    if (context.getResources().getString(R.string.view_detail).equals(ttDrawFeedAd.getButtonText())) {
                        drawViewHolder.btn_video_ad_action.setText(ttDrawFeedAd.getButtonText() + " >");
                        drawViewHolder.tv_video_ad_action.setText(ttDrawFeedAd.getButtonText() + " >");
                    } else {
                        drawViewHolder.btn_video_ad_action.setText(ttDrawFeedAd.getButtonText());
                        drawViewHolder.tv_video_ad_action.setText(ttDrawFeedAd.getButtonText());
                    }
                    // The container, the button and the text action are all clickable, and no
                    // creative views are registered.
                    List<View> clickViewList = new ArrayList<>();
                    clickViewList.add(drawViewHolder.layout_container_ad);
                    List<View> creativeViewList = new ArrayList<>();
                    clickViewList.add(drawViewHolder.btn_video_ad_action);
                    clickViewList.add(drawViewHolder.tv_video_ad_action);
                    ttDrawFeedAd.registerViewForInteraction(drawViewHolder.layout_container_ad, clickViewList, creativeViewList, new TTNativeAd.AdInteractionListener() {
                        @Override
                        public void onAdClicked(View view, TTNativeAd ad) {
                        }

                        @Override
                        public void onAdCreativeClick(View view, TTNativeAd ad) {
                            AdEvents.reportClick(adInfo);
                            if(null != interactionListener){
                                interactionListener.onAdClick(view, 0);
                            }
                            //点击统计
                        }

                        @Override
                        public void onAdShow(TTNativeAd ad) {
                            if(null != interactionListener) {
                                interactionListener.onAdShow(null, 0);
                            }
                            AdEvents.reportShow(adInfo);
                            AdEvents.reportImpression(adInfo);
                            // Unlike the compact layout, the full layout has no delayed slide-in
                            // here and no countdown in its video listener.
                            AdManager.getInstance().preloadDrawAdWf(adSlot);
                        }
                    });
                    ttDrawFeedAd.setVideoAdListener(new TTFeedAd.VideoAdListener() {
                        @Override
                        public void onVideoLoad(TTFeedAd ad) {
                            //视频加载完成
                            if(null != videoListener){
                                videoListener.onVideoLoad();
                            }
                        }

                        @Override
                        public void onVideoError(int i, int i1) {
                            //视频播放失败
                            if(null != videoListener){
                                videoListener.onVideoError(i,i1);
                            }
                            AdEvents.reportError(adInfo.slotId,"tt",60009,i+":"+i1);
                        }

                        @Override
                        public void onVideoAdStartPlay(TTFeedAd ad) {
                            playStartTime = System.currentTimeMillis();
                            //视频开始播放
                            if(null != videoListener){
                                videoListener.onVideoAdStartPlay();
                            }
                        }

                        @Override
                        public void onVideoAdContinuePlay(TTFeedAd ad) {
                            //视频继续播放
                            if(null != videoListener){
                                videoListener.onVideoAdContinuePlay();
                            }

                        }

                        @Override
                        public void onProgressUpdate(long current, long duration) {
                            //播放进度
                            if(null != videoListener){
                                videoListener.onProgressUpdate(current,duration);
                            }

                        }

                        @Override
                        public void onVideoAdComplete(TTFeedAd ad) {
                            //视频播放完成
                            AdEvents.reportVideoComplete(adInfo);
                            if(null != videoListener){
                                videoListener.onVideoAdComplete();
                            }
                        }

                        @Override
                        public void onVideoAdPaused(TTFeedAd ad) {
                            //视频暂停
                            AdEvents.reportVideoPause(adInfo,System.currentTimeMillis()-playStartTime);
                            playStartTime = 0;
                            if(null != videoListener){
                                videoListener.onVideoAdPaused();
                            }
                        }

                    });
                    if (ttDrawFeedAd.getInteractionType() == 4) {
                        ttDrawFeedAd.setDownloadListener(new TTAppDownloadListener() {
                            private boolean activeReported = false;
                            private boolean finishedReported = false;
                            @Override
                            public void onIdle() {
                            }
                            @Override
                            public void onDownloadActive(long l, long l1, String s, String s1) {
                                if(!activeReported) {
                                    Log.d("UAD_LOG", "头条Draw视频流广告(自渲染)下载开始");
                                    AdEvents.reportDownloadStart(adInfo);
                                    activeReported = true;
                                }
                            }
                            @Override
                            public void onDownloadPaused(long l, long l1, String s, String s1) {
                            }
                            @Override
                            public void onDownloadFailed(long l, long l1, String s, String s1) {
                                Log.d("UAD_LOG", "头条Draw视频流广告(自渲染)下载出错");
                            }
                            @Override
                            public void onDownloadFinished(long l, String s, String s1) {
                                if(!finishedReported) {
                                    Log.d("UAD_LOG", "头条Draw视频流广告(自渲染)下载完成");
                                    AdEvents.reportDownloadFinish(adInfo);
                                    if (adInfo != null) {
                                        String apkPath = adInfo.downloadUrl;
                                        Log.d("UAD_LOG", "准备安装头条Draw视频流广告(自渲染) "+apkPath);
                                        ApkInstaller.install(apkPath, adInfo);
                                    }
                                    finishedReported = true;
                                }
                            }
                            @Override
                            public void onInstalled(String s, String s1) {
                            }
                        });
                    }
                }
            }
            // Both tt layouts end here. drawView keeps the built view for getDrawView(), and
            // success is reported right away without a measured size.
            drawView = view;
            interactionListener.onRenderSuccess(drawView,0,0);
            return ;
        }
        if("gdt".equalsIgnoreCase(source) && gdtAdData!=null){
            // gdt builds its view synchronously as well. createGdtView returns null only without
            // ad data, which this branch already excludes.
            drawView = createGdtView(gdtAdData);
            interactionListener.onRenderSuccess(drawView,0,0);
            return ;
        }

        // The express ad renders itself: listeners are attached first, then render() starts it.
        // The caller learns of success or failure through onRenderSuccess or onRenderFail below.
        if("tt".equalsIgnoreCase(source) && ttExpressAd!=null){
            ttExpressAd.setCanInterruptVideoPlay(true);
            // Express callbacks carry the real view and type, and these are passed on unchanged.
            ttExpressAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                @Override
                public void onAdClicked(View view, int i) {
                    if(null != interactionListener){
                        interactionListener.onAdClick(view, i);
                    }
                    AdEvents.reportClick(adInfo);
                }

                @Override
                public void onAdShow(View view, int i) {
                    if(null != interactionListener){
                        interactionListener.onAdShow(view, i);
                    }
                    AdEvents.reportShow(adInfo);
                    AdEvents.reportImpression(adInfo);
                    AdManager.getInstance().preloadDrawAdWf(adSlot);
                }

                @Override
                public void onRenderFail(View view, String s, int i) {
                    if(null != interactionListener){
                        interactionListener.onRenderFail(view, s, i);
                    }
                }

                @Override
                public void onRenderSuccess(View view, float v, float v1) {
                    if(null != interactionListener){
                        interactionListener.onRenderSuccess(view, v, v1);
                    }

                }
            });
            ttExpressAd.setVideoAdListener(new TTNativeExpressAd.ExpressVideoAdListener() {
                @Override
                public void onVideoLoad() {
                    if(null != videoListener){
                        videoListener.onVideoLoad();
                    }
                }

                @Override
                public void onVideoError(int i, int i1) {
                    if(null != videoListener){
                        videoListener.onVideoError(i,i1);
                    }
                    // Besides forwarding, the error is reported under this ad's slot with the tt
                    // tag and both SDK codes joined by a colon.
                    AdEvents.reportError(adInfo.slotId,"tt",60009,i+":"+i1);
                }

                @Override
                public void onVideoAdStartPlay() {
                    playStartTime = System.currentTimeMillis();
                    if(null != videoListener){
                        videoListener.onVideoAdStartPlay();
                    }
                }

                @Override
                public void onVideoAdContinuePlay() {
                    if(null != videoListener){
                        videoListener.onVideoAdContinuePlay();
                    }
                }

                @Override
                public void onProgressUpdate(long l, long l1) {
                    if(null != videoListener){
                        videoListener.onProgressUpdate(l,l1);
                    }
                }

                @Override
                public void onVideoAdComplete() {
                    AdEvents.reportVideoComplete(adInfo);
                    if(null != videoListener){
                        videoListener.onVideoAdComplete();
                    }
                }

                @Override
                public void onVideoAdPaused() {
                    // Same pause report as the other sources: the stretch since the last start,
                    // then the start time is reset to 0.
                    AdEvents.reportVideoPause(adInfo,System.currentTimeMillis()-playStartTime);
                    playStartTime = 0;
                    if(null != videoListener){
                        videoListener.onVideoAdPaused();
                    }
                }

                @Override
                public void onClickRetry() {
                }
            });
            // Download reporting works as in the self-rendered tt ad: each report fires at most
            // once, and the install uses adInfo.downloadUrl.
            if (ttExpressAd.getInteractionType() == 4) {
                ttExpressAd.setDownloadListener(new TTAppDownloadListener() {
                    private boolean activeReported = false;
                    private boolean finishedReported = false;
                    @Override
                    public void onIdle() {
                    }
                    @Override
                    public void onDownloadActive(long l, long l1, String s, String s1) {
                        if(!activeReported) {
                            Log.d("UAD_LOG", "头条Draw视频流广告(模版)下载开始");
                            AdEvents.reportDownloadStart(adInfo);
                            activeReported = true;
                        }
                    }
                    @Override
                    public void onDownloadPaused(long l, long l1, String s, String s1) {

                    }
                    @Override
                    public void onDownloadFailed(long l, long l1, String s, String s1) {
                        Log.d("UAD_LOG", "头条Draw视频流广告(模版)下载出错");
                    }
                    @Override
                    public void onDownloadFinished(long l, String s, String s1) {
                        if(!finishedReported) {
                            Log.d("UAD_LOG", "头条Draw视频流广告(模版)下载完成");
                            AdEvents.reportDownloadFinish(adInfo);
                            if (adInfo != null) {
                                String apkPath = adInfo.downloadUrl;
                                Log.d("UAD_LOG", "准备安装头条Draw视频流广告(模版) "+apkPath);
                                ApkInstaller.install(apkPath, adInfo);
                            }
                            finishedReported = true;
                        }
                    }
                    @Override
                    public void onInstalled(String s, String s1) {
                    }
                });
            }
            ttExpressAd.render();
            return ;
        }

        // What remains is ks; any other unmatched source or missing ad ends here without a render
        // callback.
        if(!"ks".equalsIgnoreCase(source) || ksDrawAd==null){
            return ;
        }
        // ks reports success before its callbacks are set. It passes the screen width in dp, the
        // height from UIUtils.getHeight, and a view made for the current activity.
        if(listener!=null) {
            float width = UIUtils.getScreenWidthDp(UnionActivityUtils.getInstance().getCurrentActivity());
            float height = UIUtils.getHeight(UnionActivityUtils.getInstance().getCurrentActivity());
            listener.onRenderSuccess(ksDrawAd.getDrawView(UnionActivityUtils.getInstance().getCurrentActivity()), width, height);
        }
        ksDrawAd.setAdInteractionListener(new KsDrawAd.AdInteractionListener() {
            @Override
            public void onAdClicked() {
                if(null != interactionListener){
                    interactionListener.onAdClick(null, 0);
                }
                AdEvents.reportClick(adInfo);
            }

            @Override
            public void onAdShow() {
                if(null != interactionListener) {
                    interactionListener.onAdShow(null, 0);
                }
                AdEvents.reportShow(adInfo);
                AdEvents.reportImpression(adInfo);
                AdManager.getInstance().preloadDrawAdWf(adSlot);
            }

            @Override
            public void onVideoPlayPause() {
                BLogger.d("UAD_LOG", "onVideoPlayPause");
                // Pause reports the play time like the other sources and stops the shared
                // countdown without clearing the reference.
                AdEvents.reportVideoPause(adInfo,System.currentTimeMillis()-playStartTime);
                playStartTime = 0;
                if(null != videoListener){
                    videoListener.onVideoAdPaused();
                }
                if(adVideoTimer!=null){
                    adVideoTimer.cancel();
                }
            }

            @Override
            public void onVideoPlayResume() {
                BLogger.d("UAD_LOG", "onVideoPlayResume");
                if(null != videoListener){
                    videoListener.onVideoAdContinuePlay();
                }
                // Resume restarts the countdown only in scene 1, only with time left, and from
                // remainingTime rather than the full duration.
                if(scene==1&& adInfo!=null) {
                    //处理计时
                    if(remainingTime>0) {
                        if(adVideoTimer!=null){
                            adVideoTimer.cancel();
                            adVideoTimer = null;
                        }
                        adVideoTimer = new CountDownTimer(remainingTime, 1000) {
                            @Override
                            public void onTick(long l) {
                                try {
                                    remainingTime = l;
                                    if (l < 0) {
                                        ksViewHolder.ad_video_time.setText("0s");
                                    } else {
                                        ksViewHolder.ad_video_time.setText(l / 1000 + "s");
                                    }
                                }catch(Exception e){
                                }
                                BLogger.d("UAD_LOG", "downTime=" + l);
                            }

                            @Override
                            public void onFinish() {
                            }
                        };
                        adVideoTimer.start();
                    }
                }
            }

            @Override
            public void onVideoPlayStart() {
                playStartTime = System.currentTimeMillis();
                //视频开始播放
                if(null != videoListener){
                    videoListener.onVideoAdStartPlay();
                }
                BLogger.d("UAD_LOG", "onVideoPlayStart");
                // Start runs the scene 1 countdown from the full duration, after cancelling any
                // timer from this or another instance.
                if(scene==1&& adInfo!=null&&adInfo.duration>0) {
                    //处理计时
                    if(adVideoTimer!=null){
                        adVideoTimer.cancel();
                        adVideoTimer = null;
                    }
                    remainingTime = (long) adInfo.duration;
                    adVideoTimer = new CountDownTimer(remainingTime, 1000) {
                        @Override
                        public void onTick(long l) {
                            try {
                                remainingTime = l;
                                if (l < 0) {
                                    ksViewHolder.ad_video_time.setText("0s");
                                } else {
                                    ksViewHolder.ad_video_time.setText(l / 1000 + "s");
                                }
                            }catch(Exception e){
                            }
                            BLogger.d("UAD_LOG", "downTime=" + l);
                        }

                        @Override
                        public void onFinish() {
                        }
                    };
                    adVideoTimer.start();
                }
            }

            @Override
            public void onVideoPlayError() {
                //视频播放失败
                if(null != videoListener){
                    // This callback carries no error detail, so one fixed code fills both
                    // arguments and the report.
                    videoListener.onVideoError(403,403);
                }
                AdEvents.reportError(adInfo.slotId,"ks",60009,403+":"+403);
            }

            @Override
            public void onVideoPlayEnd() {
                //视频播放完成
                AdEvents.reportVideoComplete(adInfo);
                if(null != videoListener){
                    videoListener.onVideoAdComplete();
                }
            }
        });

    }

    @Override
    public void setVideoListener(VideoListener listener) {
        // Can be set at any time. Callbacks read the field when they fire, so a listener set after
        // setInteractionListener still gets later events.
        videoListener = listener;
    }

    /**
     * Receives video events from every source. It may be null, so each forward checks it first.
     */
    VideoListener videoListener;

    @Override
    public String source() {
        // Returns adInfo's own source value, not the source field that getSource() returns, and
        // null when there is no adInfo.
        return adInfo==null?null:adInfo.source;
    }
}
