/*
 * Requests a pdd reward ad with the slot's app id and unit id through LayerLoader; after a served
 * ad is cached and delivered, the backup's waitForWaterfallCache is called.
 */
package com.lannevel.union.sdk.loader;

import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.reward.FullScreenBackupCallback;

/** Loads pdd reward video ads for one waterfall layer. */
public final class PddRewardAdapter {
    private PddRewardAdapter() {
    }

    public static void load(UnionAdSlot slot, UnionRewardVideoAd.UnionRewardVideoAdListener listener,
                            FullScreenBackupCallback backup, String posKey, boolean serialMode) {
        LayerLoader.loadReward("pdd", slot, listener, backup, posKey);
    }
}
