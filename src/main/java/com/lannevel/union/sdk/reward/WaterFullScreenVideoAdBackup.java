/*
 * Loads full-screen video ads for one slot, one layer at a time. requestAd checks the slot's
 * chosen source queue, then submits a task to a fixed thread pool. That task may wait at the
 * shared CyclicBarrier, then under a class-wide lock takes and removes the queue head, copies its
 * fields into the slot, and calls the matching network loader with this object as callback.
 * waitForWaterfallCache submits a ConcurrentWaitTask or a CacheWaitTask to the same pool, and
 * these await the same barrier, so load and wait tasks pace each other. Queues and success counts
 * are static AdManager maps keyed by slot id.
 */
package com.lannevel.union.sdk.reward;

import android.os.Handler;
import android.os.Looper;

import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.tracker.report.util.BLogger;
import com.lannevel.union.sdk.AdUnionTool;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionFullScreenVideoAd;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.loader.GdtFullScreenLoader;
import com.lannevel.union.sdk.loader.KsFullScreenLoader;
import com.lannevel.union.sdk.loader.SspFullScreenLoader;
import com.lannevel.union.sdk.loader.TtFullScreenLoader;
import com.lannevel.union.sdk.loader.VvFullScreenLoader;
import com.lannevel.union.sdk.manager.AdManager;
import com.lannevel.union.sdk.utils.NamedThreadFactory;

import java.util.List;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Full-screen video waterfall backup. Each requestAd call takes the head entry of one per-slot source
 * queue in AdManager and passes it to a network loader. Retry count is checked first, then
 * bidding, then serial. This object is handed to each loader as its callback.
 */
public class WaterFullScreenVideoAdBackup implements FullScreenBackupCallback {

    /**
     * Raised by one for each layer this instance takes from a queue, always under the class-wide
     * lock.
     */
    private int requestCount = 0;

    /**
     * Package-private so the wait tasks can read the slot id. A single object whose unit id, app
     * id, sort, validity and CPM are overwritten for each layer loaded.
     */
    UnionAdSlot adSlot;
    private UnionFullScreenVideoAd.UnionFullScreenVideoAdListener adListener;
    private ExecutorService executor;
    private Handler mainHandler;
    /**
     * Handed unchanged to every loader call.
     */
    private boolean preloadFlag;
    /**
     * May be null. In that case load tasks start without waiting, and waitForWaterfallCache
     * submits no wait task. Load tasks and both kinds of wait task await this same barrier.
     */
    CyclicBarrier barrier;
    /**
     * Raised before each await by load tasks and by both kinds of wait task, from several threads,
     * and read only in log lines.
     */
    int awaitCount;

    public WaterFullScreenVideoAdBackup(UnionAdSlot slot, UnionFullScreenVideoAd.UnionFullScreenVideoAdListener listener, boolean isPreload, CyclicBarrier cyclicBarrier) {
        // A null slot is caught here after adSlot and adListener are assigned, so requestAd and
        // isCacheEmpty see a null adSlot and do nothing.
        try {
            this.preloadFlag = isPreload;
            adSlot = slot;
            adListener = listener;
            barrier = cyclicBarrier;
            // The pool size equals the slot's request count, at least one, so that many load or
            // wait tasks run at once. Idle threads end after a minute, so a backup that is done
            // keeps none.
            executor = Executors.newFixedThreadPool(Math.max(slot.getReq_count(), 1), new NamedThreadFactory("full_backup"));
            ((ThreadPoolExecutor) executor).setKeepAliveTime(60, TimeUnit.SECONDS);
            ((ThreadPoolExecutor) executor).allowCoreThreadTimeOut(true);
            mainHandler = new Handler(Looper.getMainLooper());
            BLogger.d("UAD_LOG", "WaterFullScreenVideoAdBackup obj:"+this.hashCode()+"size="+slot.getReq_count());
        } catch (Exception ignored) {

        }

    }

    @Override
    public final void requestAd(final String msgId) {
        // A missing slot or listener means nothing is loaded and no task is queued.
        if (adSlot == null || adListener == null) {
            return;
        }
        // A positive retry count picks retryCache even for a bidding slot. An absent or empty
        // queue returns without submitting a task.
        if (adSlot.getRty_cn() > 0) {
            if (AdManager.retryCache.get(adSlot.getSlotId()) == null || AdManager.retryCache.get(adSlot.getSlotId()).size() == 0) {
                return;
            }
        } else if (adSlot.isBidding()) {
            if (AdManager.biddingCache.get(adSlot.getSlotId()) == null || AdManager.biddingCache.get(adSlot.getSlotId()).size() == 0) {
                return;
            }
        } else {
            if (AdManager.waterfallCache.get(adSlot.getSlotId()) == null || AdManager.waterfallCache.get(adSlot.getSlotId()).size() == 0) {
                return;
            }
        }
        // requestAd returns at once, and the layer is taken later on a pool thread. The queue
        // check above may therefore be stale by the time the task runs, which is why the task
        // checks again.
        executor.submit(new Runnable() {
            @Override
            public void run() {
                String type;
                String unitId;
                // With a barrier, each load task waits until enough parties arrive. If await
                // throws, for example on a broken barrier, the error is printed and the task still
                // goes on to load.
                if (barrier != null) {
                    try {
                        BLogger.e("UAD_LOG", Thread.currentThread().getName() + "：" + adSlot.getSlotId() + " cyclicBarrier obj:" + WaterFullScreenVideoAdBackup.this.hashCode());
                        awaitCount++;
                        BLogger.e("UAD_LOG", "awaitCount=" + awaitCount);
                        barrier.await();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The lock is on the class, not the instance, because the source queues are static
                // and shared by every instance. Reading the head entry, copying its fields and
                // removing it must be one step so that two tasks never take the same layer, and
                // the slot's set-up and the loader call stay in it so that tasks sharing the slot
                // never load with each other's values.
                synchronized (WaterFullScreenVideoAdBackup.class) {
                    // Another task may have taken the last layer since requestAd checked.
                    if (isCacheEmpty()) {
                        return;
                    }
                    // 如果需要重试，加载重试集合，否则加载一瀑布流数据
                    if (adSlot.getRty_cn() > 0) {
                        // The head entry supplies the network type and unit id. It is read several
                        // times but removed only at the end of the branch.
                        type = AdManager.retryCache.get(adSlot.getSlotId()).get(0).getId();
                        unitId = AdManager.retryCache.get(adSlot.getSlotId()).get(0).getSi();
                        BLogger.d("UAD_LOG", "瀑布流重试请求长度： " + AdManager.retryCache.get(adSlot.getSlotId()).size());
                        requestCount++;
                        BLogger.d("UAD_LOG", Thread.currentThread().getName() + "瀑布流激励视频广告位 " + adSlot.getSlotId() + " 下一层：" + type + " unitId:" + unitId + " sort:" + AdManager.retryCache.get(adSlot.getSlotId()).get(0).getPos() + " obj:" + WaterFullScreenVideoAdBackup.this.hashCode());
                        // One ad per layer. The slot takes the layer's position as a string, its
                        // validity time and its CPM, replacing the previous layer's values.
                        adSlot.setAdCount(1);
                        adSlot.setWf_sort(AdManager.retryCache.get(adSlot.getSlotId()).get(0).getPos() + "");
                        adSlot.setWf_switch("1");
                        adSlot.setValid_time(AdManager.retryCache.get(adSlot.getSlotId()).get(0).getVt());
                        adSlot.setCpm(AdManager.retryCache.get(adSlot.getSlotId()).get(0).getCpm());
                        // Removing the head lets the next task get the following layer; for
                        // example, a queue of A then B gives A to this task and B to the next.
                        AdManager.retryCache.get(adSlot.getSlotId()).remove(0);
                    } else if (adSlot.isBidding()) {
                        // Same steps as the retry branch, applied to the slot's bidding queue.
                        type = AdManager.biddingCache.get(adSlot.getSlotId()).get(0).getId();
                        unitId = AdManager.biddingCache.get(adSlot.getSlotId()).get(0).getSi();
                        BLogger.d("UAD_LOG", "瀑布流竞价请求列表长度： " + AdManager.biddingCache.get(adSlot.getSlotId()).size());
                        requestCount++;
                        BLogger.d("UAD_LOG", Thread.currentThread().getName() + "瀑布流激励视频广告位 " + adSlot.getSlotId() + " 下一层：" + type + " unitId:" + unitId + " sort:" + AdManager.biddingCache.get(adSlot.getSlotId()).get(0).getPos() + " obj:" + WaterFullScreenVideoAdBackup.this.hashCode());
                        adSlot.setAdCount(1);
                        adSlot.setWf_sort(AdManager.biddingCache.get(adSlot.getSlotId()).get(0).getPos() + "");
                        adSlot.setWf_switch("1");
                        adSlot.setValid_time(AdManager.biddingCache.get(adSlot.getSlotId()).get(0).getVt());
                        adSlot.setCpm(AdManager.biddingCache.get(adSlot.getSlotId()).get(0).getCpm());
                        AdManager.biddingCache.get(adSlot.getSlotId()).remove(0);
                    } else {
                        // Same steps again, applied to the plain waterfall queue.
                        type = AdManager.waterfallCache.get(adSlot.getSlotId()).get(0).getId();
                        unitId = AdManager.waterfallCache.get(adSlot.getSlotId()).get(0).getSi();
                        BLogger.d("UAD_LOG", "瀑布流串行请求列表长度： " + AdManager.waterfallCache.get(adSlot.getSlotId()).size());
                        requestCount++;
                        BLogger.d("UAD_LOG", Thread.currentThread().getName() + "瀑布流激励视频广告位 " + adSlot.getSlotId() + " 下一层：" + type + " unitId:" + unitId + " sort:" + AdManager.waterfallCache.get(adSlot.getSlotId()).get(0).getPos() + " obj:" + WaterFullScreenVideoAdBackup.this.hashCode());
                        adSlot.setAdCount(1);
                        adSlot.setWf_sort(AdManager.waterfallCache.get(adSlot.getSlotId()).get(0).getPos() + "");
                        adSlot.setWf_switch("1");
                        adSlot.setValid_time(AdManager.waterfallCache.get(adSlot.getSlotId()).get(0).getVt());
                        adSlot.setCpm(AdManager.waterfallCache.get(adSlot.getSlotId()).get(0).getCpm());
                        AdManager.waterfallCache.get(adSlot.getSlotId()).remove(0);
                    }

                    if (mainHandler == null) {
                        mainHandler = new Handler(Looper.getMainLooper());
                    }
                    // The unit id and app id must be set before the loader call, because the
                    // loader receives the slot object itself.
                    adSlot.setUnitId(unitId);
                    // "tt" and any unrecognised type fall through to the default loader
                    if ("gdt".equals(type)) {
                        // Each named network sets its own app id. The default branch sets none, so
                        // the slot keeps whatever app id it already had.
                        adSlot.setAppId(AdUnionTool.getAdTool().getAppId("gdt"));
                        GdtFullScreenLoader.load(adSlot, adListener, WaterFullScreenVideoAdBackup.this, msgId, preloadFlag);
                    } else if ("ssp".equals(type)) {
                        adSlot.setAppId(AdUnionTool.getAdTool().getAppId("ssp"));
                        SspFullScreenLoader.load(adSlot, adListener, WaterFullScreenVideoAdBackup.this, msgId, preloadFlag);
                    } else if ("ks".equals(type)) {
                        adSlot.setAppId(AdUnionTool.getAdTool().getAppId("ks"));
                        KsFullScreenLoader.load(adSlot, adListener, WaterFullScreenVideoAdBackup.this, msgId, preloadFlag);
                    } else if ("vv".equals(type)) {
                        adSlot.setAppId(AdUnionTool.getAdTool().getAppId("vv"));
                        VvFullScreenLoader.load(adSlot, adListener, WaterFullScreenVideoAdBackup.this, msgId, preloadFlag);
                    } else {
                        TtFullScreenLoader.load(adSlot, adListener, WaterFullScreenVideoAdBackup.this, msgId, preloadFlag);
                    }
                }
            }
        });
    }


    /**
     * Does nothing here; a cached-ad notification changes no state of this backup.
     */
    @Override
    public final void onAdsCached(List<String> waitedMsg, UnionRewardVideoAd unionRewardVideoAd) {

    }

    /**
     * This returns true in exactly the cases where requestAd would return without queueing a task,
     * using the same queue precedence.
     */
    @Override
    public final boolean isCacheEmpty() {
        if (adSlot == null || adListener == null) {
            return true;
        }
        if (adSlot.getRty_cn() > 0) {
            // A slot absent from the map counts as empty, as does one whose list has size zero.
            if (!AdManager.retryCache.containsKey(adSlot.getSlotId()) || AdManager.retryCache.get(adSlot.getSlotId()).size() == 0) {
                return true;
            }
        } else if (adSlot.isBidding()) {
            if (!AdManager.biddingCache.containsKey(adSlot.getSlotId()) || AdManager.biddingCache.get(adSlot.getSlotId()).size() == 0) {
                return true;
            }
        } else {
            if (!AdManager.waterfallCache.containsKey(adSlot.getSlotId()) || AdManager.waterfallCache.get(adSlot.getSlotId()).size() == 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final void waitForWaterfallCache() {
        // 并发
        if (AdTool.getAdTool().getAdxManager().wfIsBf(adSlot.getSlotId())) {
            if (barrier != null) {
                // The slot must already have an entry, because the Integer is unboxed when one is
                // added. The increment runs on the caller's thread before submit, so the new task
                // sees the raised count.
                Integer successCount = AdManager.successCounts.get(adSlot.getSlotId());
                AdManager.successCounts.put(adSlot.getSlotId(), successCount + 1);
                // Wait tasks share the fixed pool with load tasks, so each waiting task holds one
                // of its threads until the barrier releases it.
                executor.submit(new ConcurrentWaitTask(this));
            }
        } else {
            if (barrier != null) {
                // The serial path leaves the success count unchanged.
                executor.submit(new CacheWaitTask(this));
            }
        }
    }


    /**
     * Does nothing here; this backup loads only through requestAd.
     */
    @Override
    public final void requestAdForSlot(String id, String unitId) {

    }

    /**
     * Also does nothing; this class has no asynchronous request path.
     */
    @Override
    public final void requestAdAsync(String msg_id) {

    }
}
