package com.lannevel.union.sdk.reward;

import com.lannevel.union.sdk.UnionRewardVideoAd;

import java.util.List;

/** A waterfall backup as its loaders see it: they report back through it after each layer. */
public interface FullScreenBackupCallback {
    /** Requests the next layer. */
    void requestAd(String posKey);

    void requestAdForSlot(String slotId, String posKey);

    void onAdsCached(List<String> posKey, UnionRewardVideoAd ad);

    /** Whether no layer is left to request. */
    boolean isCacheEmpty();

    /** Called after a layer's ad is cached. */
    void waitForWaterfallCache();

    void requestAdAsync(String posKey);
}
