/*
 * Waits on a pool thread at the backup's barrier until the slot's success count in AdManager
 * reaches a target built from the waterfall request count. The count lives in a static map, so
 * increments made by waitForWaterfallCache on any backup for the slot can end the wait. Exceptions
 * are printed and end the task.
 */
package com.lannevel.union.sdk.reward;

import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.tracker.report.util.BLogger;
import com.lannevel.union.sdk.manager.AdManager;

/**
 * This is the concurrent-mode wait task. It runs after waitForWaterfallCache has added one to the
 * slot's success count.
 */
final class ConcurrentWaitTask implements Runnable {
    private final WaterFullScreenVideoAdBackup backup;

    ConcurrentWaitTask(WaterFullScreenVideoAdBackup backup) {
        this.backup = backup;
    }

    @Override
    public final void run() {
        try {
            backup.awaitCount++;
            BLogger.d("UAD_LOG", "await2瀑布流缓存成功等待ing " + " slotId:" + backup.adSlot.getSlotId() + "successCount=" + AdManager.successCounts.get(backup.adSlot.getSlotId()));
            int requestLength = AdTool.getAdTool().getAdxManager().getWfReqCount(backup.adSlot.getSlotId());
            if (backup.adSlot.getRty_cn() > 0) {
                // A positive retry count doubles the target; for example, a request count of 3
                // gives a target of 6.
                requestLength += requestLength;
            }
            // At or below the target it waits once. If the count has then reached the target (for
            // example, 6 of 6), it returns without further waits.
            if (AdManager.successCounts.get(backup.adSlot.getSlotId()) <= requestLength) {
                backup.barrier.await();
            }
            if (AdManager.successCounts.get(backup.adSlot.getSlotId()) >= requestLength) {
                return;
            }

            // The number of extra waits is the size of the queue that requestAd would use: retry
            // first, then bidding, then waterfall.
            int length = AdManager.waterfallCache.get(backup.adSlot.getSlotId()).size();
            if (backup.adSlot.getRty_cn() > 0) {
                length = AdManager.retryCache.get(backup.adSlot.getSlotId()).size();
            } else if (backup.adSlot.isBidding()) {
                length = AdManager.biddingCache.get(backup.adSlot.getSlotId()).size();
            }
            BLogger.d("UAD_LOG", "等待length=" + length);
            for (int i = 0; i < length; i++) {
                BLogger.d("UAD_LOG", "线程obj:" + backup.hashCode() + " 缓存成功等待第 " + i + "次");
                backup.barrier.await();
                // The count is checked again after each trip, so the loop can stop before length
                // waits.
                if(AdManager.successCounts.get(backup.adSlot.getSlotId()) >= requestLength){
                    BLogger.d("UAD_LOG", "并发结束" );
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
