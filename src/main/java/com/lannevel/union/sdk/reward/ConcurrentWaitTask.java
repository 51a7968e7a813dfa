package com.lannevel.union.sdk.reward;

import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.entity.AdSetting;
import com.lannevel.adx.sdk.tracker.report.util.BLogger;
import com.lannevel.union.sdk.manager.AdManager;

import java.util.Vector;

/**
 * This is the concurrent-mode wait task. It runs after waitForWaterfallCache has added one to the
 * slot's success count.
 */
final class ConcurrentWaitTask implements Runnable {
    private final WaterFullScreenVideoAdBackup outer;

    ConcurrentWaitTask(WaterFullScreenVideoAdBackup wfv) {
        outer = wfv;
    }

    @Override
    public final void run() {
        try {
            outer.awaitCount++;
            BLogger.d("UAD_LOG", "await2瀑布流缓存成功等待ing " + " slotId:" + outer.adSlot.getSlotId() + "successCount=" + String.valueOf(AdManager.successCounts.get(outer.adSlot.getSlotId())));
            int requestLength = AdTool.getAdTool().getAdxManager().getWfReqCount(outer.adSlot.getSlotId());
            if (outer.adSlot.getRty_cn() > 0) {
                // With retries the target doubles: a request count of 3 becomes 6.
                requestLength += requestLength;
            }
            // This waits once unless successes already exceed the target, then stops once the
            // target is reached. Example: target 6, count 6 → one await, then return.
            if (AdManager.successCounts.get(outer.adSlot.getSlotId()) <= requestLength) {
                outer.barrier.await();
            }
            if (AdManager.successCounts.get(outer.adSlot.getSlotId()) >= requestLength) {
                return;
            }

            // The serial entry must exist even in retry or bidding mode, because its size is read
            // first.
            int length = AdManager.waterfallCache.get(outer.adSlot.getSlotId()).size();
            if (outer.adSlot.getRty_cn() > 0) {
                Vector<AdSetting.Data.As.Wf.So> adsReq = AdManager.retryCache.get(outer.adSlot.getSlotId());
                length = adsReq.size();
            } else if (outer.adSlot.isBidding()) {
                Vector<AdSetting.Data.As.Wf.So> adsReq = AdManager.biddingCache.get(outer.adSlot.getSlotId());
                length = adsReq.size();
            }
            BLogger.d("UAD_LOG", "等待length=" + String.valueOf(length));
            // This waits once per source still queued, and stops early once successes reach the
            // target.
            for (int i = 0; i < length; i++) {
                BLogger.d("UAD_LOG", "线程obj:" + outer.hashCode() + " 缓存成功等待第 " + i + "次");
                outer.barrier.await();
                if(AdManager.successCounts.get(outer.adSlot.getSlotId()) >= requestLength){
                    BLogger.d("UAD_LOG", "并发结束" );
                    break;
                }
            }
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

}
