/*
 * Robolectric tests of AdManager's draw-ad preloading. Each test fills the static waterfall queue
 * for one slot, then starts preloads, either by showing a tt draw ad or by calling preloadDrawAdWf
 * directly. It then polls AdManager.drawCache until the expected ads arrive. The assertions check
 * which network's layer filled each ad, its cpm and sort, and that the used layers leave the
 * queue.
 */
package com.lannevel.union.sdk.manager;

import static com.lannevel.union.sdk.TestAds.info;
import static com.lannevel.union.sdk.TestAds.layer;
import static com.lannevel.union.sdk.TestAds.layers;
import static com.lannevel.union.sdk.TestAds.screen;
import static com.lannevel.union.sdk.TestAds.show;
import static com.lannevel.union.sdk.TestAds.slot;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bytedance.sdk.openadsdk.TTDrawFeedAd;
import com.lannevel.union.sdk.TestAds;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionDrawVideoAd;
import com.lannevel.union.sdk.banner.DrawVideoAdImpl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {
    @Before
    public void setUp() {
        TestAds.setUp();
    }

    /** The slot's draw cache once it holds {@code size} ads, or as it is after 5 s. */
    private static List<UnionDrawVideoAd> drawCache(String slotId, int size) throws InterruptedException {
        // Polls every 20 ms for at most 250 rounds, 5 s in all. It returns whatever list is there
        // when the wait ends, which is null if no list was ever created for the slot, so a size
        // check after a timeout still sees the real count.
        for (int i = 0; i < 250 && (AdManager.drawCache.get(slotId) == null || AdManager.drawCache.get(slotId).size() < size); i++) {
            Thread.sleep(20);
        }
        return AdManager.drawCache.get(slotId);
    }

    @Test
    public void shownDrawAdPreloadsTheNextDrawAd() throws InterruptedException {
        // The tt layer has an empty unit id, and the ad that reaches the cache comes from the ks
        // layer at cpm 30.
        AdManager.waterfallCache.put("d1", layers(layer("tt", "", "10", 1), layer("ks", "k2", "30", 2)));
        UnionAdSlot slot = slot("d1", 1);
        // A tt feed draw ad with interaction type 3, so a click starts no download, and a 15 s
        // video. Showing its draw view is the only step before the cache fills.
        TTDrawFeedAd ad = new TTDrawFeedAd(RuntimeEnvironment.getApplication(), "Game", "", "", 3, null, null, 15);
        DrawVideoAdImpl draw = new DrawVideoAdImpl(ad, info("tt", "d1", 15000), slot);
        draw.setInteractionListener(new TestAds.Recorder());
        show(screen(), draw.getDrawView());
        List<UnionDrawVideoAd> cache = drawCache("d1", 1);
        assertEquals(1, cache.size());
        assertEquals("ks", cache.get(0).getSource());
        assertEquals("30", cache.get(0).getCpm());
        assertTrue(cache.get(0).isValid());

        // A second preload adds nothing: waiting for two ads runs the full 5 s and still finds
        // one.
        AdManager.getInstance().preloadDrawAdWf(slot);
        assertEquals(1, drawCache("d1", 2).size());
    }

    @Test
    public void preloadSkipsNetworksWithoutDrawAdsAndWrapsEachNetworksAd() throws InterruptedException {
        AdManager.waterfallCache.put("d2", layers(layer("op", "o1", "1", 1), layer("gdt", "g1", "2", 2),
                layer("adx", "a1", "3", 3)));
        UnionAdSlot slot = slot("d2", 0);
        // Two preloads give two ads. op is passed over, gdt fills the first and adx the second,
        // each keeping its layer's cpm and sort, and every layer leaves the queue.
        AdManager.getInstance().preloadDrawAdWf(slot);
        AdManager.getInstance().preloadDrawAdWf(slot);
        List<UnionDrawVideoAd> cache = drawCache("d2", 2);
        assertEquals("gdt 2 2", cache.get(0).getSource() + " " + cache.get(0).getCpm() + " " + cache.get(0).getWfSort());
        assertEquals("adx 3 3", cache.get(1).getSource() + " " + cache.get(1).getCpm() + " " + cache.get(1).getWfSort());
        assertTrue(AdManager.waterfallCache.get("d2").isEmpty());
    }
}
