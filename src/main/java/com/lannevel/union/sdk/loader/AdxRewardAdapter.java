package com.lannevel.union.sdk.loader;

import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.reward.FullScreenBackupCallback;

/** Loads adx reward video ads for one waterfall layer; {@code source} is "adx" or "ctest". */
public final class AdxRewardAdapter {
    private AdxRewardAdapter() {
    }

    public static void load(UnionAdSlot slot, String source, UnionRewardVideoAd.UnionRewardVideoAdListener listener,
                            FullScreenBackupCallback backup, boolean serialMode) {
        LayerLoader.loadReward(source, slot, listener, backup, null);
    }
}
