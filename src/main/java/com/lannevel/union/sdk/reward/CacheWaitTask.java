/*
 * Waits on one of the backup's pool threads at its shared CyclicBarrier. It is the task that
 * waitForWaterfallCache submits when wfIsBf is false for the slot. After the first trip, it reads
 * the slot's waterfall request count and may wait more times if a cache looks short. Any
 * exception, such as a broken barrier or an interrupt, is printed and ends the task.
 */
package com.lannevel.union.sdk.reward;

import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.tracker.report.util.BLogger;
import com.lannevel.union.sdk.manager.AdManager;

import java.util.concurrent.BrokenBarrierException;

final class CacheWaitTask implements Runnable {
    private final WaterFullScreenVideoAdBackup backup;

    CacheWaitTask(WaterFullScreenVideoAdBackup backup) {
        this.backup = backup;
    }

    @Override
    public final void run() {
        try {
            backup.awaitCount++;
            BLogger.d("UAD_LOG", "瀑布流缓存成功等待ing " + " slotId:" + backup.adSlot.getSlotId() + "awaitCount=" + backup.awaitCount );
            backup.barrier.await();
            int length = AdTool.getAdTool().getAdxManager().getWfReqCount(backup.adSlot.getSlotId());
            BLogger.d("UAD_LOG", "瀑布流缓存成功等待ing--> after await " + length);
            awaitMoreIfCacheShort(length);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A cache counts as short only when its map holds a non-null list for the slot that is smaller
     * than length. For example, length 3 with a pending list of 2 adds three more waits, while a
     * slot missing from both maps adds none.
     */
    private void awaitMoreIfCacheShort(int length) throws BrokenBarrierException, InterruptedException {
        if ((AdManager.pendingCache.size() > 0 && AdManager.pendingCache.containsKey(backup.adSlot.getSlotId()) && AdManager.pendingCache.get(backup.adSlot.getSlotId()) != null && AdManager.pendingCache.get(backup.adSlot.getSlotId()).size() < length) ||
                (AdManager.secondaryCache.size() > 0 && AdManager.secondaryCache.containsKey(backup.adSlot.getSlotId()) && AdManager.secondaryCache.get(backup.adSlot.getSlotId()) != null && AdManager.secondaryCache.get(backup.adSlot.getSlotId()).size() < length)) {
            for (int i = 0; i < length; i++) {
                BLogger.d("UAD_LOG", "瀑布流缓存成功等待ing " + i + " slotId:" + backup.adSlot.getSlotId());
                backup.barrier.await();
            }
        }
    }
}
