/*
 * Routes gdt requests to LayerLoader: the full-screen overload caches into
 * AdManager.secondaryCache, the reward one into pendingCache. The key each passes on is handed to
 * the backup's requestAd when this layer fails and layers remain.
 */
package com.lannevel.union.sdk.loader;

import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionFullScreenVideoAd;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.reward.FullScreenBackupCallback;

/** Loads gdt full-screen and reward video ads for one waterfall layer. */
public final class GdtFullScreenLoader {
    private GdtFullScreenLoader() {
    }

    /**
     * msgId becomes the key for the next layer's request.
     */
    public static void load(UnionAdSlot slot, UnionFullScreenVideoAd.UnionFullScreenVideoAdListener listener,
                            FullScreenBackupCallback backup, String msgId, boolean isPreload) {
        LayerLoader.loadFullScreen("gdt", slot, listener, backup, msgId);
    }

    public static void load(UnionAdSlot slot, UnionRewardVideoAd.UnionRewardVideoAdListener listener,
                            FullScreenBackupCallback backup, String posKey, boolean serialMode) {
        LayerLoader.loadReward("gdt", slot, listener, backup, posKey);
    }
}
