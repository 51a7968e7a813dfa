/*
 * Holds the library-wide per-slot state in static concurrent maps and runs background draw-ad
 * preloads. A preload takes the head layer of the slot's waterfallCache queue and asks that
 * layer's network for a draw ad. On failure it recurses to the next layer until one serves an ad
 * or the queue is empty. A served ad is wrapped with an AdInfo built from the ad and its layer and
 * appended to drawCache. Layers once taken are never put back.
 */
package com.lannevel.union.sdk.manager;

import com.bytedance.sdk.openadsdk.TTDrawFeedAd;
import com.kwad.sdk.api.KsDrawAd;
import com.lannevel.adx.sdk.LiquidDrawVideoAd;
import com.lannevel.adx.sdk.entity.AdSetting;
import com.lannevel.union.sdk.AdUnionTool;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionDrawVideoAd;
import com.lannevel.union.sdk.UnionFullScreenVideoAd;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.banner.AdInfo;
import com.lannevel.union.sdk.banner.DrawVideoAdImpl;
import com.lannevel.union.sdk.utils.NamedThreadFactory;
import com.qq.e.ads.nativ.NativeUnifiedADData;

import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import stub.adnetwork.AdNetworks;

/**
 * The per-slot queues of waterfall layers still to request, one per kind of request, and the ads
 * loaded from them. Each map is keyed by slot id and shared by every backup.
 */
public final class AdManager {
    public static final Map<String, Vector<AdSetting.Data.As.Wf.So>> retryCache = new ConcurrentHashMap<>();
    public static final Map<String, Vector<AdSetting.Data.As.Wf.So>> biddingCache = new ConcurrentHashMap<>();
    public static final Map<String, Vector<AdSetting.Data.As.Wf.So>> highCache = new ConcurrentHashMap<>();
    public static final Map<String, Vector<AdSetting.Data.As.Wf.So>> otherCache = new ConcurrentHashMap<>();
    public static final Map<String, Vector<AdSetting.Data.As.Wf.So>> waterfallCache = new ConcurrentHashMap<>();
    /** Loaded reward video ads. */
    public static final Map<String, List<UnionRewardVideoAd>> pendingCache = new ConcurrentHashMap<>();
    /** Loaded full-screen video ads. */
    public static final Map<String, List<UnionFullScreenVideoAd>> secondaryCache = new ConcurrentHashMap<>();
    /** Ads cached per slot in concurrent waterfall mode. */
    public static final Map<String, Integer> successCounts = new ConcurrentHashMap<>();
    /** Preloaded draw video ads. */
    public static final Map<String, List<UnionDrawVideoAd>> drawCache = new ConcurrentHashMap<>();

    private static final AdManager AD_MANAGER = new AdManager();

    /**
     * Preloads start one at a time on this one named thread, but retries run wherever the network
     * callback runs, hence the lock in loadDrawAd.
     */
    private final ExecutorService preloader = Executors.newSingleThreadExecutor(new NamedThreadFactory("draw_preload"));

    private AdManager() {
    }

    public static AdManager getInstance() {
        return AD_MANAGER;
    }

    /**
     * Loads the slot's next draw ad in the background: asks the network of the head layer of the
     * slot's waterfall, moving on to the next layer on failure, and caches the first ad served.
     */
    public void preloadDrawAdWf(final UnionAdSlot slot) {
        preloader.execute(() -> loadDrawAd(slot));
    }

    private void loadDrawAd(final UnionAdSlot slot) {
        final AdSetting.Data.As.Wf.So layer;
        Vector<AdSetting.Data.As.Wf.So> layers = waterfallCache.get(slot.getSlotId());
        // Checking and removing under one lock keeps two concurrent preloads from both seeing one
        // remaining layer and both trying to remove it; Vector alone makes each call atomic but
        // not the pair.
        synchronized (AdManager.class) {
            // No queue or an empty one ends the preload silently: nothing is cached and no error
            // is reported.
            if (layers == null || layers.isEmpty()) {
                return;
            }
            // Example: queue [A, B, C]; A fails, the retry takes B, B serves an ad; C is left for
            // the next preload.
            layer = layers.remove(0);
        }
        // The layer's id serves both as the network name and as the key for the app id set at
        // init.
        AdNetworks.requestDraw(AdUnionTool.getAdTool().getContext(), layer.getId(),
                AdUnionTool.getAdTool().getAppId(layer.getId()), layer.getSi(), new AdNetworks.Callback() {
                    @Override
                    public void onAd(AdNetworks.Ad ad) {
                        drawCache.computeIfAbsent(slot.getSlotId(), k -> new Vector<>()).add(wrap(ad, layer, slot));
                    }

                    @Override
                    public void onError(int code, String message) {
                        // Each retry removes one more layer, so the chain ends after at most as
                        // many requests as the queue held.
                        loadDrawAd(slot);
                    }
                });
    }

    private static DrawVideoAdImpl wrap(AdNetworks.Ad ad, AdSetting.Data.As.Wf.So layer, UnionAdSlot slot) {
        AdInfo info = new AdInfo();
        info.id = ad.id;
        info.title = ad.title;
        info.duration = ad.durationMs;
        info.source = layer.getId();
        info.slotId = slot.getSlotId();
        info.cpm = layer.getCpm();
        info.wfSort = layer.getPos() + "";
        info.validPeriod = layer.getVt();
        // The ad's runtime type picks the wrapper; the ks and gdt native forms also take the
        // slot's scene. Anything else, including null because instanceof is false for it, reaches
        // the LiquidDrawVideoAd cast, which throws ClassCastException for any other non-null type.
        if (ad.drawAd instanceof TTDrawFeedAd) {
            return new DrawVideoAdImpl((TTDrawFeedAd) ad.drawAd, info, slot);
        } else if (ad.drawAd instanceof KsDrawAd) {
            return new DrawVideoAdImpl((KsDrawAd) ad.drawAd, info, slot.getScene(), slot);
        } else if (ad.drawAd instanceof NativeUnifiedADData) {
            return new DrawVideoAdImpl((NativeUnifiedADData) ad.drawAd, info, slot.getScene(), slot);
        }
        return new DrawVideoAdImpl((LiquidDrawVideoAd) ad.drawAd, info, slot);
    }
}
