package com.lannevel.union.sdk.loader;

import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionFullScreenVideoAd;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.manager.AdManager;
import com.lannevel.union.sdk.report.AdEvents;
import com.lannevel.union.sdk.reward.FullScreenBackupCallback;

import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;

import stub.adnetwork.AdNetworks;

/**
 * The steps every loader shares: ask the network for one ad of the slot's unit with the slot's app
 * id; on success cache it for the slot, hand it to the listener and tell the backup; on failure
 * report the error, then request the backup's next layer, or give the listener the error when no
 * layer is left.
 */
final class LayerLoader {
    private LayerLoader() {
    }

    static void loadReward(String network, UnionAdSlot slot, UnionRewardVideoAd.UnionRewardVideoAdListener listener,
                           FullScreenBackupCallback backup, String key) {
        load(network, slot, backup, key, AdManager.pendingCache, UnionRewardVideoAd::new,
                listener::onRewardVideoAdLoad, listener::onError);
    }

    static void loadFullScreen(String network, UnionAdSlot slot,
                               UnionFullScreenVideoAd.UnionFullScreenVideoAdListener listener,
                               FullScreenBackupCallback backup, String key) {
        load(network, slot, backup, key, AdManager.secondaryCache, UnionFullScreenVideoAd::new,
                listener::onFullScreenVideoAdLoad, listener::onError);
    }

    private static <A> void load(final String network, final UnionAdSlot slot, final FullScreenBackupCallback backup,
                                 final String key, final Map<String, List<A>> cache,
                                 final Function<AdNetworks.Ad, A> wrap, final Consumer<A> loaded,
                                 final BiConsumer<Integer, String> failed) {
        AdNetworks.requestVideo(network, slot.getAppId(), slot.getUnitId(), new AdNetworks.Callback() {
            @Override
            public void onAd(AdNetworks.Ad ad) {
                A unionAd = wrap.apply(ad);
                cache.computeIfAbsent(slot.getSlotId(), k -> new Vector<>()).add(unionAd);
                loaded.accept(unionAd);
                backup.waitForWaterfallCache();
            }

            @Override
            public void onError(int code, String message) {
                AdEvents.reportError(slot.getSlotId(), network, code, message);
                if (backup.isCacheEmpty()) {
                    failed.accept(code, message);
                } else {
                    backup.requestAd(key);
                }
            }
        });
    }
}
