/*
 * Sends an hw reward layer through LayerLoader, which caches a served ad in AdManager.pendingCache
 * under the slot id and on failure moves to the backup's next layer with posKey.
 */
package com.lannevel.union.sdk.loader;

import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.reward.FullScreenBackupCallback;

/** Loads hw reward video ads for one waterfall layer. */
public final class HwRewardAdapter {
    private HwRewardAdapter() {
    }

    public static void load(UnionAdSlot slot, UnionRewardVideoAd.UnionRewardVideoAdListener listener,
                            FullScreenBackupCallback backup, String posKey, boolean serialMode) {
        LayerLoader.loadReward("hw", slot, listener, backup, posKey);
    }
}
