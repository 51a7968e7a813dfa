/*
 * Robolectric tests of the waterfall reward and full-screen backups. Each test fills AdManager's
 * static per-slot queues (waterfall, retry, bidding, high and other) with layers from TestAds,
 * calls requestAd, and reads the strings a shared Listener puts on a blocking queue. Each load
 * event records the ad's network and the slot's fields at that moment, so the assertions show
 * which queue and layer served a request and how that layer rewrote the slot. reports() holds the
 * per-layer failures. The barrier tests start the app and the requests together and check the wait
 * task, the success counts and the pending or secondary cache.
 */
package com.lannevel.union.sdk.reward;

import static com.lannevel.union.sdk.TestAds.layer;
import static com.lannevel.union.sdk.TestAds.layers;
import static com.lannevel.union.sdk.TestAds.reports;
import static com.lannevel.union.sdk.TestAds.slot;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.entity.AdSetting;
import com.lannevel.union.sdk.TestAds;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionFullScreenVideoAd;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.manager.AdManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import stub.adnetwork.AdNetworks;

@RunWith(RobolectricTestRunner.class)
public class WaterfallBackupTest {
    /** What each load or error gave the app's listener, with the slot as the layer set it up. */
    private final BlockingQueue<String> events = new LinkedBlockingQueue<>();
    /**
     * Every ad object given to a load callback, in load order. It is added before the listener's
     * sleep, so it is complete by the time the matching event appears, and tests can then compare
     * it with AdManager's pending or secondary cache.
     */
    private final List<Object> loaded = new ArrayList<>();
    /** How long the app's listener takes over each loaded ad. */
    private volatile long loadMs;

    /**
     * One listener type serves both backups. It keeps the slot it was built with, so each event
     * shows that slot's fields as they stood when the ad loaded.
     */
    private final class Listener implements UnionRewardVideoAd.UnionRewardVideoAdListener,
            UnionFullScreenVideoAd.UnionFullScreenVideoAdListener {
        private final UnionAdSlot slot;

        Listener(UnionAdSlot slot) {
            this.slot = slot;
        }

        @Override
        public void onRewardVideoAdLoad(UnionRewardVideoAd ad) {
            loaded(ad, ad.getAd());
        }

        @Override
        public void onFullScreenVideoAdLoad(UnionFullScreenVideoAd ad) {
            loaded(ad, ad.getAd());
        }

        private void loaded(Object unionAd, AdNetworks.Ad ad) {
            loaded.add(unionAd);
            try {
                // Holding the callback keeps a load in flight, so with loadMs at 300 two requests
                // overlap.
                Thread.sleep(loadMs);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            // Seven words: network, unit id, app id, cpm, waterfall sort, placement id and rpm.
            // For example, "ks k1 app-ks 12 2 pi-k1 null" is a load where the rpm was never set.
            events.add(ad.network + " " + slot.getUnitId() + " " + slot.getAppId() + " " + slot.getCpm() + " "
                    + slot.getWf_sort() + " " + slot.getPlacementId() + " " + slot.getRpm());
        }

        @Override
        public void onError(int code, String message) {
            // An error event is two words, so next(2) can read it.
            events.add("error " + code);
        }
    }

    @Before
    public void setUp() {
        TestAds.setUp();
    }

    private WaterfallRewardVideoBackup reward(UnionAdSlot slot, CyclicBarrier barrier) {
        // Each backup gets a fresh Listener bound to the same slot the backup serves. Tests pass a
        // null barrier unless they start requests together.
        return new WaterfallRewardVideoBackup(slot, new Listener(slot), false, barrier);
    }

    private WaterFullScreenVideoAdBackup fullScreen(UnionAdSlot slot, CyclicBarrier barrier) {
        return new WaterFullScreenVideoAdBackup(slot, new Listener(slot), false, barrier);
    }

    /** The next event's first words. */
    private String next(int words) throws InterruptedException {
        String event = events.poll(10, TimeUnit.SECONDS);
        // Gives null when no event arrives within 10 s. An event with fewer words than asked
        // throws, because the sublist would run past its end.
        return event == null ? null : String.join(" ", Arrays.asList(event.split(" ")).subList(0, words));
    }

    private static AdSetting.Data.As.Wf.So priced(String network, String unitId, String rpm) {
        // The placement id is "pi-" plus the unit id, and the last argument is the rpm that adx
        // and ctest layers may copy into the slot.
        return new AdSetting.Data.As.Wf.So(network, unitId, "pi-" + unitId, 1, 0, "5", rpm);
    }

    @Test
    public void rewardWaterfallLoadsTheFirstLayerThatFills() throws InterruptedException {
        UnionAdSlot slot = slot("s1", 0);
        AdManager.waterfallCache.put("s1", layers(layer("gdt", "", "3", 1), layer("ks", "k1", "12", 2),
                layer("tt", "t1", "1", 3)));
        reward(slot, null).requestAd("p");
        // gdt has an empty unit id, so it fails and is reported, and the same request moves on to
        // ks. The slot now carries ks's unit, app id, cpm 12, sort 2 and placement, with the rpm
        // still null.
        assertEquals("ks k1 app-ks 12 2 pi-k1 null", events.poll(10, TimeUnit.SECONDS));
        assertEquals(Arrays.asList("error gdt 40001:gdt: empty unit id"), reports());
        // The loaded ad sits in the reward pending cache, and the unused tt layer is left at the
        // head of the queue.
        assertEquals(loaded, AdManager.pendingCache.get("s1"));
        assertEquals("tt", AdManager.waterfallCache.get("s1").get(0).getId());
    }

    @Test
    public void failedLayersLeadToOneFinalError() throws InterruptedException {
        AdManager.waterfallCache.put("s-fail", layers(layer("gdt", "", "1", 1), layer("ks", "", "1", 2)));
        // The two slots fail on every layer and their requests run at the same time, which is why
        // the reports are compared as a set.
        reward(slot("s-fail", 0), null).requestAd("p");
        AdManager.waterfallCache.put("f-fail", layers(layer("vv", "", "1", 1), layer("ssp", "", "1", 2)));
        fullScreen(slot("f-fail", 0), null).requestAd("m");
        // Each slot gives exactly one error, 40001, after all its layers fail, and nothing else
        // arrives within 200 ms.
        assertEquals("error 40001", next(2));
        assertEquals("error 40001", next(2));
        assertNull(events.poll(200, TimeUnit.MILLISECONDS));
        assertEquals(new HashSet<>(Arrays.asList("error gdt 40001:gdt: empty unit id", "error ks 40001:ks: empty unit id",
                "error vv 40001:vv: empty unit id", "error ssp 40001:ssp: empty unit id")), new HashSet<>(reports()));
    }

    @Test
    public void rewardRoutesEachNetworkWithItsAppId() throws InterruptedException {
        // Each request takes the next layer, so the eleven requests walk the list in order. ctest
        // loads with the adx app id, and the zz layer loads as tt with unit u-zz and the tt app
        // id.
        String[] networks = {"tt", "gdt", "ssp", "pdd", "ks", "vv", "op", "hw", "adx", "ctest", "zz"};
        String[] expected = {"tt u-tt app-tt", "gdt u-gdt app-gdt", "ssp u-ssp app-ssp", "pdd u-pdd app-pdd",
                "ks u-ks app-ks", "vv u-vv app-vv", "op u-op app-op", "hw u-hw app-hw", "adx u-adx app-adx",
                "ctest u-ctest app-adx", "tt u-zz app-tt"};
        AdManager.waterfallCache.put("s-route", new java.util.Vector<>());
        for (String network : networks) {
            AdManager.waterfallCache.get("s-route").add(layer(network, "u-" + network, "1", 1));
        }
        WaterfallRewardVideoBackup backup = reward(slot("s-route", 0), null);
        for (String line : expected) {
            backup.requestAd("p");
            assertEquals(line, next(3));
        }
    }

    @Test
    public void rewardTakesOneOfFiveQueues() throws InterruptedException {
        UnionAdSlot slot = slot("s-queues", 0);
        AdManager.retryCache.put("s-queues", layers(layer("ks", "k", "1", 1)));
        AdManager.biddingCache.put("s-queues", layers(layer("gdt", "g", "1", 1)));
        AdManager.highCache.put("s-queues", layers(layer("vv", "v", "1", 1)));
        AdManager.otherCache.put("s-queues", layers(layer("op", "o", "1", 1)));
        AdManager.waterfallCache.put("s-queues", layers(layer("hw", "h", "1", 1)));
        WaterfallRewardVideoBackup backup = reward(slot, null);
        // With rty_cn 1 the retry queue wins even though bidding is on and all five queues hold a
        // layer. Afterwards isCacheEmpty reports empty although the other four queues still hold
        // layers.
        slot.setRty_cn(1);
        slot.setBidding(true);
        backup.requestAd("p");
        assertEquals("ks", next(1));
        assertTrue(backup.isCacheEmpty());
        // A request on an empty queue sends no event; if it did, the next assertion would read
        // that event first.
        backup.requestAd("p");
        // With otherAD set, the other queue serves and reports not empty, even with rty_cn still
        // 1.
        slot.setOtherAD(true);
        slot.setBidding(false);
        assertFalse(backup.isCacheEmpty());
        backup.requestAd("p");
        assertEquals("op", next(1));
        slot.setOtherAD(false);
        // Bidding without retry takes the bidding queue, high without bidding takes the high
        // queue, and with every flag off the waterfall queue serves.
        slot.setRty_cn(0);
        slot.setBidding(true);
        backup.requestAd("p");
        assertEquals("gdt", next(1));
        slot.setBidding(false);
        slot.setHigh(true);
        backup.requestAd("p");
        assertEquals("vv", next(1));
        slot.setHigh(false);
        backup.requestAd("p");
        assertEquals("hw", next(1));
        assertTrue(backup.isCacheEmpty());
        backup.requestAd("p");
        // A slot with no waterfall entry at all reads as empty, and its request sends nothing, not
        // even an error. A backup built with a null listener also reports empty.
        AdManager.waterfallCache.remove("s-queues");
        assertTrue(backup.isCacheEmpty());
        backup.requestAd("p");
        assertNull(events.poll(200, TimeUnit.MILLISECONDS));
        assertTrue(new WaterfallRewardVideoBackup(slot, null, false, null).isCacheEmpty());
    }

    @Test
    public void adxAndCtestLayersSetTheSlotsRpmUnlessItIsZeroOrEmpty() throws InterruptedException {
        // Trace: adx sets the rpm to 30. ctest with "0" and ctest with "" both keep 30, as does
        // gdt's 50. "ADX" then sets 40, so the network match ignores case. The placement id
        // follows every layer.
        AdManager.waterfallCache.put("s-rpm", layers(priced("adx", "a1", "30"), priced("ctest", "c1", "0"),
                priced("gdt", "g1", "50"), priced("ctest", "c2", ""), priced("ADX", "a2", "40")));
        WaterfallRewardVideoBackup backup = reward(slot("s-rpm", 0), null);
        List<String> rpms = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            backup.requestAd("p");
            String[] event = events.poll(10, TimeUnit.SECONDS).split(" ");
            rpms.add(event[5] + " " + event[6]);
        }
        assertEquals(Arrays.asList("pi-a1 30", "pi-c1 30", "pi-g1 30", "pi-c2 30", "pi-a2 40"), rpms);
    }

    @Test
    public void fullScreenRoutesAndTakesRetryOverBiddingOverSerial() throws InterruptedException {
        UnionAdSlot slot = slot("f-route", 0);
        AdManager.waterfallCache.put("f-route", layers(layer("gdt", "g1", "5", 1), layer("ssp", "s1", "6", 2),
                layer("ks", "k1", "7", 3), layer("vv", "v1", "8", 4), layer("tt", "t1", "9", 5), layer("zz", "z1", "9", 6)));
        WaterFullScreenVideoAdBackup backup = fullScreen(slot, null);
        // The first four layers load under their own networks, with their own unit, app id, cpm
        // and sort.
        for (String line : new String[]{"gdt g1 app-gdt 5 1", "ssp s1 app-ssp 6 2", "ks k1 app-ks 7 3", "vv v1 app-vv 8 4"}) {
            backup.requestAd("m");
            assertEquals(line, next(5));
        }
        backup.requestAd("m");
        // tt loads with unit t1, and the zz layer then loads as tt with unit z1. Full-screen ads
        // go to the secondary cache.
        assertEquals("tt t1", next(2));
        backup.requestAd("m");
        assertEquals("tt z1", next(2));
        assertEquals(loaded, AdManager.secondaryCache.get("f-route"));
        assertTrue(backup.isCacheEmpty());

        AdManager.retryCache.put("f-route", layers(layer("ks", "k2", "1", 1)));
        AdManager.biddingCache.put("f-route", layers(layer("gdt", "g2", "1", 1)));
        AdManager.waterfallCache.get("f-route").add(layer("vv", "v2", "1", 1));
        // With rty_cn 1 the retry queue serves first, and afterwards isCacheEmpty reports empty,
        // so the request that follows sends nothing. Dropping rty_cn turns to the bidding queue,
        // and clearing bidding turns to the waterfall queue.
        slot.setRty_cn(1);
        slot.setBidding(true);
        backup.requestAd("m");
        assertEquals("ks k2", next(2));
        assertTrue(backup.isCacheEmpty());
        backup.requestAd("m");
        slot.setRty_cn(0);
        assertFalse(backup.isCacheEmpty());
        backup.requestAd("m");
        assertEquals("gdt g2", next(2));
        slot.setBidding(false);
        backup.requestAd("m");
        assertEquals("vv v2", next(2));
        // As with the reward backup, a missing entry and a null listener both read as empty.
        AdManager.waterfallCache.remove("f-route");
        assertTrue(backup.isCacheEmpty());
        backup.requestAd("m");
        assertNull(events.poll(200, TimeUnit.MILLISECONDS));
        assertTrue(new WaterFullScreenVideoAdBackup(slot, null, false, null).isCacheEmpty());
    }

    @Test
    public void layersStartedTogetherEachLoadWithTheirOwnUnitAndPrice() throws InterruptedException {
        // Each load holds the listener 300 ms, so both requests are in flight together. The events
        // must still pair each network with its own layer's unit, cpm and sort, and their order is
        // not fixed, hence the set.
        loadMs = 300;
        for (boolean rewardBackup : new boolean[]{true, false}) {
            String slotId = (rewardBackup ? "s" : "f") + "-together";
            UnionAdSlot slot = slot(slotId, 0);
            slot.setReq_count(2);
            AdManager.waterfallCache.put(slotId, layers(layer("ks", "k1", "7", 1), layer("gdt", "g1", "8", 2)));
            CyclicBarrier barrier = new CyclicBarrier(2);
            FullScreenBackupCallback backup = rewardBackup ? reward(slot, barrier) : fullScreen(slot, barrier);
            backup.requestAd("p");
            backup.requestAd("p");
            assertEquals(new HashSet<>(Arrays.asList("ks k1 app-ks 7 1", "gdt g1 app-gdt 8 2")),
                    new HashSet<>(Arrays.asList(next(5), next(5))));
        }
    }

    /**
     * The app and one request start a barrier of two; the layer's ad is cached and its wait task
     * waits on the barrier, which releases the next request; that layer fails, and the wait task
     * releases the request for the layer after it too.
     */
    private void waitTaskReleasesTheWaitingRequests(boolean rewardBackup, boolean concurrent, boolean otherAD) throws Exception {
        // Each flag combination gets its own slot id, so runs inside one test share no cache
        // entries or success counts.
        String slotId = (rewardBackup ? "s" : "f") + "-wait-" + concurrent + "-" + otherAD;
        UnionAdSlot slot = slot(slotId, 0);
        slot.setReq_count(2);
        // An other-AD slot takes its layers from its own queue, and skips the retry queue.
        slot.setOtherAD(otherAD);
        slot.setRty_cn(otherAD ? 1 : 0);
        // Only when the second argument here is true does the slot's success count reach 2;
        // otherwise it must stay at the 0 put below.
        AdTool.getAdTool().getAdxManager().setWfSetting(slotId, concurrent, 2);
        AdManager.successCounts.put(slotId, 0);
        // The waterfall entry is first set empty, so an other-AD slot has an empty waterfall queue
        // beside its filled other queue. For the remaining slots the next put replaces it.
        AdManager.waterfallCache.put(slotId, layers());
        (otherAD ? AdManager.otherCache : AdManager.waterfallCache).put(slotId,
                layers(layer("ks", "k1", "1", 1), layer("gdt", "", "1", 2), layer("tt", "t1", "1", 3)));
        CyclicBarrier barrier = new CyclicBarrier(2);
        loaded.clear();
        FullScreenBackupCallback backup = rewardBackup ? reward(slot, barrier) : fullScreen(slot, barrier);
        backup.requestAd("p");
        // The await has a 10 s limit, so a barrier that never trips fails the test instead of
        // hanging it.
        barrier.await(10, TimeUnit.SECONDS);
        assertEquals("ks k1", next(2));
        // The second request meets the gdt layer with an empty unit id, which fails, and goes on
        // to tt.
        backup.requestAd("p");
        assertEquals("tt t1", next(2));
        // When concurrent is true, the count is polled for up to 2 s (100 × 20 ms). Otherwise the
        // loop body never runs.
        for (int i = 0; i < 100 && concurrent && AdManager.successCounts.get(slotId) < 2; i++) {
            Thread.sleep(20);
        }
        assertEquals(concurrent ? 2 : 0, (int) AdManager.successCounts.get(slotId));
        // Both loaded ads, in load order, end up in the reward pending cache or in the full-screen
        // secondary cache.
        assertEquals(loaded, (rewardBackup ? AdManager.pendingCache : AdManager.secondaryCache).get(slotId));
    }

    @Test
    public void fullScreenWaitTaskAfterACachedAd() throws Exception {
        waitTaskReleasesTheWaitingRequests(false, false, false);
        waitTaskReleasesTheWaitingRequests(false, true, false);
    }

    @Test
    public void rewardWaitTaskAfterACachedAd() throws Exception {
        waitTaskReleasesTheWaitingRequests(true, false, false);
        waitTaskReleasesTheWaitingRequests(true, true, false);
        waitTaskReleasesTheWaitingRequests(true, true, true);
    }
}
