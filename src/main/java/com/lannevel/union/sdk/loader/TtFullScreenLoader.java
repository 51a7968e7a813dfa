package com.lannevel.union.sdk.loader;

import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionFullScreenVideoAd;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.reward.FullScreenBackupCallback;

/**
 * Loads tt full-screen and reward video ads for one waterfall layer; the backups also send layers of
 * unknown networks here.
 */
public final class TtFullScreenLoader {
    private TtFullScreenLoader() {
    }

    public static void load(UnionAdSlot slot, UnionFullScreenVideoAd.UnionFullScreenVideoAdListener listener,
                            FullScreenBackupCallback backup, String msgId, boolean isPreload) {
        LayerLoader.loadFullScreen("tt", slot, listener, backup, msgId);
    }

    public static void load(UnionAdSlot slot, UnionRewardVideoAd.UnionRewardVideoAdListener listener,
                            FullScreenBackupCallback backup, String posKey, boolean serialMode) {
        LayerLoader.loadReward("tt", slot, listener, backup, posKey);
    }
}
