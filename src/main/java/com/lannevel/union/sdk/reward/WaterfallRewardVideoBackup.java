/*
 * Loads reward video ads for one slot, one queued entry at a time, from per-slot lists kept in
 * AdManager. The list is chosen from the slot's flags in a fixed order: retry, bidding, high,
 * other, then waterfall. requestAd checks that list and submits a pool task, which may first wait
 * on the shared CyclicBarrier. Under the lock, the task takes the head entry, copies its fields
 * into the shared slot, removes it and calls the loader matching the entry's id, passing this
 * object as the callback. waitForWaterfallCache submits further tasks that trip the same barrier,
 * either until AdManager's success count for the slot reaches the slot's request count or for a
 * fixed number of extra rounds.
 */
package com.lannevel.union.sdk.reward;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.tracker.report.util.BLogger;
import com.lannevel.union.sdk.AdUnionTool;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.loader.AdxRewardAdapter;
import com.lannevel.union.sdk.loader.GdtFullScreenLoader;
import com.lannevel.union.sdk.loader.HwRewardAdapter;
import com.lannevel.union.sdk.loader.KsFullScreenLoader;
import com.lannevel.union.sdk.loader.OpRewardAdapter;
import com.lannevel.union.sdk.loader.PddRewardAdapter;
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
 * Handed to every loader as its callback argument, so one instance serves all loads started for
 * its slot.
 */
public final class WaterfallRewardVideoBackup implements FullScreenBackupCallback {
    /**
     * The barrier may be null, and then every task here skips all waiting and goes straight to its
     * work.
     */
    public WaterfallRewardVideoBackup(UnionAdSlot slot, UnionRewardVideoAd.UnionRewardVideoAdListener listener, boolean serialMode, CyclicBarrier cyclicBarrier) {
        try {
            this.serialMode = serialMode;
            this.listener = listener;
            // Bound to the main looper explicitly, so construction works from any thread.
            mainHandler = new Handler(Looper.getMainLooper());
            this.barrier = cyclicBarrier;
            this.slot = slot;
            // The pool has one thread per requested ad, so a req_count of 3 lets three queued
            // requests wait on the barrier together; a req_count below 1 still gets one thread.
            // Idle threads end after a minute, so a backup that is done keeps none.
            this.executor = Executors.newFixedThreadPool(Math.max(slot.getReq_count(), 1),
                    new NamedThreadFactory("reward_backup"));
            ((ThreadPoolExecutor) executor).setKeepAliveTime(60, TimeUnit.SECONDS);
            ((ThreadPoolExecutor) executor).allowCoreThreadTimeOut(true);
            // The hashCode in this and later log lines ties each line to one backup instance.
            BLogger.d("UAD_LOG", "WaterfullRewardVideoAdBackup obj:" + this.hashCode() + "size=" + slot.getReq_count());
        } catch (Exception e) {
        }
    }

    /**
     * Guards the take-and-remove of a queue head so that two workers never load the same entry,
     * and the slot's set-up and the loader call that follow, so that workers sharing the slot
     * never load with each other's values.
     */
    final Object lock = new Object();
    /**
     * Every task from requestAd and waitForWaterfallCache runs on this pool, so callers never
     * block on the barrier themselves.
     */
    private ExecutorService executor;
    /**
     * Passed unchanged to each loader; when null, requestAd submits nothing and isCacheEmpty
     * reports empty.
     */
    UnionRewardVideoAd.UnionRewardVideoAdListener listener;
    /**
     * Forwarded as is to every loader call.
     */
    boolean serialMode;
    /**
     * One mutable slot shared by all workers; each dequeue overwrites its fields before loading,
     * which is why set-up and load sit under the lock.
     */
    UnionAdSlot slot;
    /**
     * Raised once for each entry taken, whichever list it came from.
     */
    private int requestCount = 0;
    /**
     * Rebuilt under the lock if it is null when a load starts.
     */
    Handler mainHandler;
    /**
     * Shared with whoever built it; the waits in requestAd and waitForWaterfallCache all trip this
     * one barrier.
     */
    CyclicBarrier barrier;
    /**
     * Raised before each first wait and used only in log output.
     */
    int awaitCount;

    @Override
    public final void requestAd(final String posKey) {
        // Without a slot or a listener there is nothing to load or to report to, so no task is
        // submitted.
        if (slot == null || listener == null)
            return;

        // The order of these tests decides the list: a slot with rty_cn 2 that is also bidding
        // reads retryCache, and an other-ad slot skips retry even with rty_cn above 0. The task
        // below and isCacheEmpty use the same order, so the list checked is the list taken from. A
        // missing or empty list returns at once.
        if (slot.getRty_cn() > 0 && !slot.isOtherAD()) {
            if (AdManager.retryCache.get(slot.getSlotId()) == null || AdManager.retryCache.get(slot.getSlotId()).size() == 0)//说明无可制作的
                return;
        } else if (slot.isBidding()) {
            if (AdManager.biddingCache.get(slot.getSlotId()) == null || AdManager.biddingCache.get(slot.getSlotId()).size() == 0)//说明无可制作的
                return;
        } else if (this.slot.isHigh()) {
            if (AdManager.highCache.get(slot.getSlotId()) == null || AdManager.highCache.get(slot.getSlotId()).size() == 0)//说明无可制作的
                return;
        } else if (this.slot.isOtherAD()) {
            if (AdManager.otherCache.get(slot.getSlotId()) == null || AdManager.otherCache.get(slot.getSlotId()).size() == 0)//说明无可制作的
                return;
        } else {
            if (AdManager.waterfallCache.get(slot.getSlotId()) == null || AdManager.waterfallCache.get(slot.getSlotId()).size() == 0)//说明无可制作的
                return;
        }

        // Submitting instead of loading inline lets the barrier wait happen off the caller's
        // thread.
        executor.submit(new Runnable() {
            @Override
            public void run() {
                // The barrier wait comes before the lock, so waiting workers are released together
                // and then dequeue and start their loads one at a time. If await fails, for example
                // on a broken barrier or an interrupt, the error is only printed and the worker
                // still takes an entry.
                if (barrier != null) {
                    try {
                        BLogger.e("UAD_LOG", Thread.currentThread().getName() + "：" + slot.getSlotId() + " cyclicBarrier obj:" + WaterfallRewardVideoBackup.this.hashCode());
                        awaitCount++;
                        BLogger.e("UAD_LOG", "awaitCount=" + awaitCount);
                        barrier.await();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // These carry the head entry's source id, unit id and placement id out of
                // whichever branch ran and into the loader dispatch below.
                String oneId, oneUnitId, onePlacementId;

                // lock 串行逻辑
                synchronized (lock) {
                    // Another worker may have taken the last entry since requestAd checked.
                    if (isCacheEmpty()) {
                        return;
                    }
                    // Each branch follows the same steps: read the head entry, set adCount to 1
                    // and wf_switch to "1", copy its pos as a string (pos 3 becomes wf_sort "3"),
                    // its vt, cpm and placement into the slot, then remove it. Only the list and
                    // the log tag differ between branches.
                    if (slot.getRty_cn() > 0 && !slot.isOtherAD()) {//重试模式走重试逻辑 otherAd不走重试逻辑
                        oneId = AdManager.retryCache.get(slot.getSlotId()).get(0).getId();
                        oneUnitId = AdManager.retryCache.get(slot.getSlotId()).get(0).getSi();
                        onePlacementId = AdManager.retryCache.get(slot.getSlotId()).get(0).getPi();
                        BLogger.d("UAD_WF_RETRY_LOG", "瀑布流重试请求长度： " + AdManager.retryCache.get(slot.getSlotId()).size());
                        requestCount++;
                        BLogger.d("UAD_WF_RETRY_LOG", Thread.currentThread().getName() + "瀑布流激励视频广告位 " + slot.getSlotId() + " 下一层：" + oneId + " unitId:" + oneUnitId + " sort:" + AdManager.retryCache.get(slot.getSlotId()).get(0).getPos() + " obj:" + WaterfallRewardVideoBackup.this.hashCode());
                        slot.setAdCount(1);
                        slot.setWf_sort(AdManager.retryCache.get(slot.getSlotId()).get(0).getPos() + "");
                        slot.setWf_switch("1");
                        slot.setValid_time(AdManager.retryCache.get(slot.getSlotId()).get(0).getVt());
                        slot.setCpm(AdManager.retryCache.get(slot.getSlotId()).get(0).getCpm());
                        slot.setPlacementId(onePlacementId);

                        /***代码位有可能返回baseRpm=0的*/
                        if (("adx".equalsIgnoreCase(oneId) || "ctest".equalsIgnoreCase(oneId)) &&
                                !"0".equals(AdManager.retryCache.get(slot.getSlotId()).get(0).getRpm()) &&
                                !TextUtils.isEmpty(AdManager.retryCache.get(slot.getSlotId()).get(0).getRpm())) {
                            slot.setRpm(AdManager.retryCache.get(slot.getSlotId()).get(0).getRpm());
                        }
                        /***代码位有可能返回baseRpm=0的*/
                        AdManager.retryCache.get(slot.getSlotId()).remove(0);
                    } else if (slot.isBidding()) {//走bidding逻辑
                        oneId = AdManager.biddingCache.get(slot.getSlotId()).get(0).getId();
                        oneUnitId = AdManager.biddingCache.get(slot.getSlotId()).get(0).getSi();
                        onePlacementId = AdManager.biddingCache.get(slot.getSlotId()).get(0).getPi();
                        BLogger.d("UAD_FOUR", "瀑布流04场景请求列表长度： " + AdManager.biddingCache.get(slot.getSlotId()).size());
                        requestCount++;
                        BLogger.d("UAD_FOUR", Thread.currentThread().getName() + "瀑布流激励视频广告位 " + slot.getSlotId() + " 下一层：" + oneId + " unitId:" + oneUnitId + " sort:" + AdManager.biddingCache.get(slot.getSlotId()).get(0).getPos() + " obj:" + WaterfallRewardVideoBackup.this.hashCode());
                        slot.setAdCount(1);
                        slot.setWf_sort(AdManager.biddingCache.get(slot.getSlotId()).get(0).getPos() + "");
                        slot.setWf_switch("1");
                        slot.setValid_time(AdManager.biddingCache.get(slot.getSlotId()).get(0).getVt());
                        slot.setCpm(AdManager.biddingCache.get(slot.getSlotId()).get(0).getCpm());
                        slot.setPlacementId(onePlacementId);
                        /***代码位有可能返回baseRpm=0的*/
                        if (("adx".equalsIgnoreCase(oneId) || "ctest".equalsIgnoreCase(oneId)) &&
                                !"0".equals(AdManager.biddingCache.get(slot.getSlotId()).get(0).getRpm()) &&
                                !TextUtils.isEmpty(AdManager.biddingCache.get(slot.getSlotId()).get(0).getRpm())) {
                            slot.setRpm(AdManager.biddingCache.get(slot.getSlotId()).get(0).getRpm());
                        }
                        /***代码位有可能返回baseRpm=0的*/
                        AdManager.biddingCache.get(slot.getSlotId()).remove(0);
                    } else if (slot.isHigh()) {//走high逻辑
                        oneId = AdManager.highCache.get(slot.getSlotId()).get(0).getId();
                        oneUnitId = AdManager.highCache.get(slot.getSlotId()).get(0).getSi();
                        onePlacementId = AdManager.highCache.get(slot.getSlotId()).get(0).getPi();
                        BLogger.d("UAD_FIVE_RETRY", "瀑布流05场景请求列表长度： " + AdManager.highCache.get(slot.getSlotId()).size());
                        requestCount++;
                        BLogger.d("UAD_LOG", Thread.currentThread().getName() + "瀑布流激励视频广告位 " + slot.getSlotId() + " 下一层：" + oneId + " unitId:" + oneUnitId + " sort:" + AdManager.highCache.get(slot.getSlotId()).get(0).getPos() + " obj:" + WaterfallRewardVideoBackup.this.hashCode());
                        slot.setAdCount(1);
                        slot.setWf_sort(AdManager.highCache.get(slot.getSlotId()).get(0).getPos() + "");
                        slot.setWf_switch("1");
                        slot.setValid_time(AdManager.highCache.get(slot.getSlotId()).get(0).getVt());
                        slot.setCpm(AdManager.highCache.get(slot.getSlotId()).get(0).getCpm());
                        slot.setPlacementId(onePlacementId);
                        /***代码位有可能返回baseRpm=0的*/
                        if (("adx".equalsIgnoreCase(oneId) || "ctest".equalsIgnoreCase(oneId)) &&
                                !"0".equals(AdManager.highCache.get(slot.getSlotId()).get(0).getRpm()) &&
                                !TextUtils.isEmpty(AdManager.highCache.get(slot.getSlotId()).get(0).getRpm())) {
                            slot.setRpm(AdManager.highCache.get(slot.getSlotId()).get(0).getRpm());
                        }
                        /***代码位有可能返回baseRpm=0的*/
                        AdManager.highCache.get(slot.getSlotId()).remove(0);
                    } else if (slot.isOtherAD()) {
                        //此部分逻辑用于其他广告的请求
                        oneId = AdManager.otherCache.get(slot.getSlotId()).get(0).getId();
                        oneUnitId = AdManager.otherCache.get(slot.getSlotId()).get(0).getSi();
                        onePlacementId = AdManager.otherCache.get(slot.getSlotId()).get(0).getPi();
                        BLogger.d("UAD_THIRD", (slot.getRty_cn() > 0 ? "重试 " : "") + "06场景瀑布流请求列表长度： " + AdManager.otherCache.get(slot.getSlotId()).size());
                        requestCount++;
                        BLogger.d("UAD_THIRD", Thread.currentThread().getName() + " 06场景瀑布流激励视频广告位 " + slot.getSlotId() + " 下一层：" + oneId + " unitId:" + oneUnitId + " sort:" + AdManager.otherCache.get(slot.getSlotId()).get(0).getPos() + " obj:" + WaterfallRewardVideoBackup.this.hashCode());
                        slot.setAdCount(1);
                        slot.setWf_sort(AdManager.otherCache.get(slot.getSlotId()).get(0).getPos() + "");
                        slot.setWf_switch("1");
                        slot.setValid_time(AdManager.otherCache.get(slot.getSlotId()).get(0).getVt());
                        slot.setCpm(AdManager.otherCache.get(slot.getSlotId()).get(0).getCpm());
                        slot.setPlacementId(onePlacementId);
                        /***代码位有可能返回baseRpm=0的*/
                        if (("adx".equalsIgnoreCase(oneId) || "ctest".equalsIgnoreCase(oneId)) &&
                                !"0".equals(AdManager.otherCache.get(slot.getSlotId()).get(0).getRpm()) &&
                                !TextUtils.isEmpty(AdManager.otherCache.get(slot.getSlotId()).get(0).getRpm())) {
                            slot.setRpm(AdManager.otherCache.get(slot.getSlotId()).get(0).getRpm());
                        }
                        /***代码位有可能返回baseRpm=0的*/
                        AdManager.otherCache.get(slot.getSlotId()).remove(0);
                    } else {//走瀑布流串行逻辑
                        // Default list when no flag above applies; same steps, taken from
                        // waterfallCache.
                        oneId = AdManager.waterfallCache.get(slot.getSlotId()).get(0).getId();
                        oneUnitId = AdManager.waterfallCache.get(slot.getSlotId()).get(0).getSi();
                        onePlacementId = AdManager.waterfallCache.get(slot.getSlotId()).get(0).getPi();
                        BLogger.d("UAD_WF_LOG", "瀑布流串行请求列表长度： " + AdManager.waterfallCache.get(slot.getSlotId()).size());
                        requestCount++;
                        BLogger.d("UAD_WF_LOG", Thread.currentThread().getName() + " 瀑布流激励视频广告位 " + slot.getSlotId() + " 下一层：" + oneId + " unitId:" + oneUnitId + " sort:" + AdManager.waterfallCache.get(slot.getSlotId()).get(0).getPos() + " obj:" + WaterfallRewardVideoBackup.this.hashCode());
                        slot.setAdCount(1);
                        slot.setWf_sort(AdManager.waterfallCache.get(slot.getSlotId()).get(0).getPos() + "");
                        slot.setWf_switch("1");
                        slot.setValid_time(AdManager.waterfallCache.get(slot.getSlotId()).get(0).getVt());
                        slot.setCpm(AdManager.waterfallCache.get(slot.getSlotId()).get(0).getCpm());
                        slot.setPlacementId(onePlacementId);
                        /***代码位有可能返回baseRpm=0的*/
                        if (("adx".equalsIgnoreCase(oneId) || "ctest".equalsIgnoreCase(oneId)) &&
                                !"0".equals(AdManager.waterfallCache.get(slot.getSlotId()).get(0).getRpm()) &&
                                !TextUtils.isEmpty(AdManager.waterfallCache.get(slot.getSlotId()).get(0).getRpm())) {
                            slot.setRpm(AdManager.waterfallCache.get(slot.getSlotId()).get(0).getRpm());
                        }
                        /***代码位有可能返回baseRpm=0的*/
                        AdManager.waterfallCache.get(slot.getSlotId()).remove(0);
                    }

                    if (mainHandler == null)
                        mainHandler = new Handler(Looper.getMainLooper());
                    // Set under the lock, right before the loader receives the slot.
                    slot.setUnitId(oneUnitId);//将当前请求下广告的单元id设置进去
                    // The id is matched exactly and case-sensitively. Each branch first writes
                    // that source's app id from AdUnionTool into the slot, because the loader
                    // reads it from there. Each loader is called while the lock is held, so the
                    // call itself finishes before the next worker can overwrite the slot.
                    if ("tt".equals(oneId)) {
                        slot.setAppId(AdUnionTool.getAdTool().getAppId("tt"));
                        TtFullScreenLoader.load(slot, listener, WaterfallRewardVideoBackup.this, posKey, serialMode);
                    } else if ("gdt".equals(oneId)) {
                        slot.setAppId(AdUnionTool.getAdTool().getAppId("gdt"));
                        GdtFullScreenLoader.load(slot, listener, WaterfallRewardVideoBackup.this, posKey, serialMode);
                    } else if ("ssp".equals(oneId)) {
                        slot.setAppId(AdUnionTool.getAdTool().getAppId("ssp"));
                        SspFullScreenLoader.load(slot, listener, WaterfallRewardVideoBackup.this, posKey, serialMode);
                    } else if ("pdd".equals(oneId)) {
                        slot.setAppId(AdUnionTool.getAdTool().getAppId("pdd"));
                        PddRewardAdapter.load(slot, listener, WaterfallRewardVideoBackup.this, posKey, serialMode);
                    } else if ("ks".equals(oneId)) {
                        slot.setAppId(AdUnionTool.getAdTool().getAppId("ks"));
                        KsFullScreenLoader.load(slot, listener, WaterfallRewardVideoBackup.this, posKey, serialMode);
                    } else if ("vv".equals(oneId)) {
                        slot.setAppId(AdUnionTool.getAdTool().getAppId("vv"));
                        VvFullScreenLoader.load(slot, listener, WaterfallRewardVideoBackup.this, posKey, serialMode);
                    } else if ("op".equals(oneId)) {
                        slot.setAppId(AdUnionTool.getAdTool().getAppId("op"));
                        OpRewardAdapter.load(slot, listener, WaterfallRewardVideoBackup.this, posKey, serialMode);
                    } else if ("hw".equals(oneId)) {
                        slot.setAppId(AdUnionTool.getAdTool().getAppId("hw"));
                        HwRewardAdapter.load(slot, listener, WaterfallRewardVideoBackup.this, posKey, serialMode);
                    } else if ("pdd".equals(oneId)) {
                        slot.setAppId(AdUnionTool.getAdTool().getAppId("pdd"));
                        PddRewardAdapter.load(slot, listener, WaterfallRewardVideoBackup.this, posKey, serialMode);
                    } else if ("adx".equals(oneId) || "ctest".equals(oneId)) {
                        slot.setAppId(AdUnionTool.getAdTool().getAppId("adx"));
                        AdxRewardAdapter.load(slot, oneId, listener, WaterfallRewardVideoBackup.this, serialMode);
                    } else {
                        // 未知的广告源按tt处理
                        slot.setAppId(AdUnionTool.getAdTool().getAppId("tt"));
                        TtFullScreenLoader.load(slot, listener, WaterfallRewardVideoBackup.this, posKey, serialMode);
                    }
                }
            }
        });
    }

    @Override
    public final void requestAdForSlot(String slotId, String posKey) {
        // slotId is not used; the request always goes to the slot this backup was built with.
        requestAd(posKey);
    }

    @Override
    public final void onAdsCached(List<String> posKey, final UnionRewardVideoAd ad) {

    }

    @Override
    public final boolean isCacheEmpty() {
        // A missing slot or listener counts as empty, just as it stops requestAd.
        if (slot == null || listener == null)
            return true;

        // Same list order as requestAd; a list counts as empty when its key is absent or it holds
        // no entries. Otherwise this falls through to false.
        if (slot.getRty_cn() > 0 && !slot.isOtherAD()) {
            if (!AdManager.retryCache.containsKey(slot.getSlotId()) || AdManager.retryCache.get(slot.getSlotId()).size() == 0)//说明无可制作的
            {
                return true;
            }
        } else if (slot.isBidding()) {
            if (!AdManager.biddingCache.containsKey(slot.getSlotId()) || AdManager.biddingCache.get(slot.getSlotId()).size() == 0)//说明无可制作的
            {
                return true;
            }
        } else if (slot.isHigh()) {
            if (!AdManager.highCache.containsKey(slot.getSlotId()) || AdManager.highCache.get(slot.getSlotId()).size() == 0)//说明无可制作的
            {
                return true;
            }
        } else if (slot.isOtherAD()) {
            if (!AdManager.otherCache.containsKey(slot.getSlotId()) || AdManager.otherCache.get(slot.getSlotId()).size() == 0)//说明无可制作的
            {
                return true;
            }
        } else {
            if (!AdManager.waterfallCache.containsKey(slot.getSlotId()) || AdManager.waterfallCache.get(slot.getSlotId()).size() == 0)//说明无可制作的
            {
                return true;
            }
        }
        return false;
    }

    @Override
    public final void waitForWaterfallCache() {//等待缓存
        // AdxManager decides the mode for the slot: in one mode waits are bounded by a success
        // count, in the other by the state of pendingCache and secondaryCache.
        if (AdTool.getAdTool().getAdxManager().wfIsBf(slot.getSlotId())) {
            if (barrier != null) {
                // The slot's success count goes up by one on the calling thread before the task is
                // submitted, so the count the task reads already includes this call.
                Integer curCount = AdManager.successCounts.get(slot.getSlotId());
                AdManager.successCounts.put(slot.getSlotId(), curCount + 1);

                executor.submit(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            awaitCount++;
                            BLogger.d("UAD_LOG", "await2瀑布流缓存成功等待ing  slotId:" + slot.getSlotId() + "successCount=" + String.valueOf(AdManager.successCounts.get(slot.getSlotId())));
                            int wfCount = AdTool.getAdTool().getAdxManager().getWfReqCount(slot.getSlotId()); //获取广告位设置的请求广告次数
                            // In retry mode the target doubles, so a request count of 3 expects 6
                            // successes. This test uses rty_cn alone, without the other-ad check
                            // used when choosing a list.
                            if (slot.getRty_cn() > 0) {
                                wfCount = wfCount + wfCount;//重试模式下请求次数翻倍
                            }
                            // With wfCount 3, success counts 1 to 3 wait for one barrier trip and
                            // a count of 4 does not wait. Counts of 3 and 4 then return at the
                            // next test.
                            if (AdManager.successCounts.get(slot.getSlotId()) <= wfCount) {//若当前缓存成功数量不大于预想的缓存数量时进行等待
                                barrier.await();
                            }

                            // Read again after the wait, since other tasks may have raised the
                            // count meanwhile.
                            if (AdManager.successCounts.get(slot.getSlotId()) >= wfCount) {//若当前缓存成功数量不小于预想的缓存数量时无需再进行后续动作
                                return;
                            }
                            // waterfallCache is read first and must hold this slot even when
                            // another queue is chosen below, in requestAd's order.
                            int length = AdManager.waterfallCache.get(slot.getSlotId()).size();//瀑布流剩余广告的数量
                            if (slot.getRty_cn() > 0 && !slot.isOtherAD()) {
                                length = AdManager.retryCache.get(slot.getSlotId()).size();
                            } else if (slot.isBidding()) {
                                length = AdManager.biddingCache.get(slot.getSlotId()).size();
                            } else if (slot.isHigh()) {
                                length = AdManager.highCache.get(slot.getSlotId()).size();
                            } else if (slot.isOtherAD()) {
                                length = AdManager.otherCache.get(slot.getSlotId()).size();
                            }
                            BLogger.d("UAD_LOG", "等待length=" + length);
                            // length is read once, so entries taken by other workers during the
                            // loop don't shorten it. Each round trips the barrier once and stops
                            // as soon as the success count reaches wfCount.
                            for (int i = 0; i < length; i++) {
                                BLogger.d("UAD_LOG", "线程obj:" + WaterfallRewardVideoBackup.this.hashCode() + " 缓存成功等待第 " + i + "次");
                                barrier.await();
                                if (AdManager.successCounts.get(slot.getSlotId()) >= wfCount) {//若当前缓存成功数量不小于预想的缓存数量时无需再进行后续动作
                                    BLogger.d("UAD_LOG", "并发结束");
                                    return;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        } else {//此处为正常请求逻辑
            // Here the success count is not touched, and the task always waits for one barrier
            // trip first.
            if (barrier != null) {
                executor.submit(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            awaitCount++;
                            BLogger.d("UAD_LOG", "await1瀑布流缓存成功等待ing  slotId:" + slot.getSlotId() + "awaitCount=" + awaitCount);
                            barrier.await();

                            // The request count is read after the first wait, so it reflects
                            // AdxManager at that moment, not when the task was submitted.
                            int wfCount = AdTool.getAdTool().getAdxManager().getWfReqCount(slot.getSlotId()); //获取广告位设置的请求广告次数
                            BLogger.d("UAD_LOG", "瀑布流缓存成功等待ing--> after await " + wfCount);
                            // True only when the slot has a non-null pendingCache list holding
                            // fewer than wfCount entries. With wfCount 3, a list of 2 gives true,
                            // while a list of 3, a null list or an absent key gives false.
                            boolean isNeedToWaitRetry = AdManager.pendingCache.size() > 0 && AdManager.pendingCache.containsKey(slot.getSlotId())
                                    && AdManager.pendingCache.get(slot.getSlotId()) != null && AdManager.pendingCache.get(slot.getSlotId()).size() < wfCount;
                            // Same test against secondaryCache; either one being true is enough
                            // for the extra waits.
                            boolean isNeedToWaitRetry2 = AdManager.secondaryCache.size() > 0 && AdManager.secondaryCache.containsKey(slot.getSlotId())
                                    && AdManager.secondaryCache.get(slot.getSlotId()) != null && AdManager.secondaryCache.get(slot.getSlotId()).size() < wfCount;
                            if (isNeedToWaitRetry || isNeedToWaitRetry2) {
                                // Makes wfCount more waits; a count of 3 gives three more barrier
                                // trips, whatever the shortfall is.
                                for (int i = 0; i < wfCount; i++) {//循环任务已请求广告的个数
                                    BLogger.d("UAD_LOG", "瀑布流缓存成功等待ing " + i + " slotId:" + slot.getSlotId());
                                    barrier.await();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    }

    @Override
    public final void requestAdAsync(String posKey) {
        // Same as requestAd, which already runs its load on the pool.
        requestAd(posKey);
    }

}
