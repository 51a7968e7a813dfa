/*
 * Forwards vv full-screen and reward layers to LayerLoader, which makes the network request with
 * the slot's current app id and unit id.
 */
package com.lannevel.union.sdk.loader;

import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionFullScreenVideoAd;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.reward.FullScreenBackupCallback;

/** Loads vv full-screen and reward video ads for one waterfall layer. */
public final class VvFullScreenLoader {
    private VvFullScreenLoader() {
    }

    public static void load(UnionAdSlot slot, UnionFullScreenVideoAd.UnionFullScreenVideoAdListener listener,
                            FullScreenBackupCallback backup, String msgId, boolean isPreload) {
        LayerLoader.loadFullScreen("vv", slot, listener, backup, msgId);
    }

    /**
     * The reward path: a served ad is wrapped as UnionRewardVideoAd and appended to pendingCache
     * for the slot before the listener sees it.
     */
    public static void load(UnionAdSlot slot, UnionRewardVideoAd.UnionRewardVideoAdListener listener,
                            FullScreenBackupCallback backup, String posKey, boolean serialMode) {
        LayerLoader.loadReward("vv", slot, listener, backup, posKey);
    }
}
