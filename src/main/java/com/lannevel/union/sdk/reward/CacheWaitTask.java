package com.lannevel.union.sdk.reward;

import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.tracker.report.util.BLogger;
import com.lannevel.union.sdk.manager.AdManager;

import java.util.concurrent.BrokenBarrierException;

/**
 * This task fills barrier parties after a cache success in serial waterfall mode, so the remaining
 * load tasks can still trip the barrier.
 */
final class CacheWaitTask implements Runnable {
    private final WaterFullScreenVideoAdBackup outer;

    CacheWaitTask(WaterFullScreenVideoAdBackup wfv) {
        outer = wfv;
    }

    @Override
    public final void run() {
        try {
            outer.awaitCount++;
            BLogger.d("UAD_LOG", "瀑布流缓存成功等待ing " + " slotId:" + outer.adSlot.getSlotId() + "awaitCount=" + outer.awaitCount );
            outer.barrier.await();
            // The request count is read only after the first await returns.
            int length = AdTool.getAdTool().getAdxManager().getWfReqCount(outer.adSlot.getSlotId());
            BLogger.d("UAD_LOG", "瀑布流缓存成功等待ing--> after await " + length);
            to1PlusIfCaseFailItsA2ToLength(length);
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

    /**
     * This applies only when the slot's cached or extra-cached list exists and is shorter than
     * length. For example, with length 3 and 1 cached ad, it waits 3 more times.
     */
    private void to1PlusIfCaseFailItsA2ToLength(int length) throws BrokenBarrierException, InterruptedException {
        if ((AdManager.pendingCache.size() > 0 && AdManager.pendingCache.containsKey(outer.adSlot.getSlotId()) && AdManager.pendingCache.get(outer.adSlot.getSlotId()) != null && AdManager.pendingCache.get(outer.adSlot.getSlotId()).size() < length) ||
                (AdManager.secondaryCache.size() > 0 && AdManager.secondaryCache.containsKey(outer.adSlot.getSlotId()) && AdManager.secondaryCache.get(outer.adSlot.getSlotId()) != null && AdManager.secondaryCache.get(outer.adSlot.getSlotId()).size() < length)) {
            for (int i = 0; i < length; i++) {
                BLogger.d("UAD_LOG", "瀑布流缓存成功等待ing " + i + " slotId:" + outer.adSlot.getSlotId());
                outer.barrier.await();
            }
        }
    }
}
