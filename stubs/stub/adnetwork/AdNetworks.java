package stub.adnetwork;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTDrawFeedAd;
import com.kwad.sdk.api.KsDrawAd;
import com.lannevel.adx.sdk.LiquidDrawVideoAd;
import com.lannevel.adx.sdk.tracker.report.util.BLogger;
import com.qq.e.ads.nativ.NativeUnifiedADData;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the ad networks' servers (tt, gdt, ks, ssp, vv, op, hw, pdd, adx, ctest). A request
 * asks one network for one ad of a unit id with an app id, and is answered at once: it fills unless
 * the unit id is empty. A draw request fills with the network's own draw ad object (tt, ks, gdt,
 * adx); the other networks have no draw ads.
 */
public final class AdNetworks {
    public static final int NO_UNIT = 40001;
    public static final int NO_DRAW_ADS = 40002;
    /** Length of the video each stand-in ad carries. */
    public static final long VIDEO_MS = 15000;

    private static final AtomicInteger served = new AtomicInteger();

    public interface Callback {
        void onAd(Ad ad);

        void onError(int code, String message);
    }

    /** One ad as a network serves it; {@code drawAd} is the network's own object for draw ads. */
    public static final class Ad {
        public final String network;
        public final String unitId;
        public final String id;
        public final String title;
        public final long durationMs;
        public final Object drawAd;

        Ad(String network, String unitId, Object drawAd, String id, String title) {
            this.network = network;
            this.unitId = unitId;
            this.id = id;
            this.title = title;
            this.durationMs = VIDEO_MS;
            this.drawAd = drawAd;
        }

        @Override
        public String toString() {
            return network + " ad " + id + " \"" + title + "\" of unit " + unitId;
        }
    }

    private AdNetworks() {
    }

    public static void requestVideo(String network, String appId, String unitId, Callback callback) {
        if (hasUnit(network, appId, unitId, callback)) {
            callback.onAd(new Ad(network, unitId, null, nextId(network), network + " video " + unitId));
        }
    }

    public static void requestDraw(Context context, String network, String appId, String unitId, Callback callback) {
        if (!hasUnit(network, appId, unitId, callback)) {
            return;
        }
        String id = nextId(network);
        String title = network + " draw " + unitId;
        double seconds = VIDEO_MS / 1000.0;
        Object ad;
        if ("tt".equals(network)) {
            ad = new TTDrawFeedAd(context, title, "", "", 3, null, null, seconds);
        } else if ("ks".equals(network)) {
            ad = new KsDrawAd(VIDEO_MS);
        } else if ("gdt".equals(network)) {
            ad = new NativeUnifiedADData(title, null, "", false, 2, 0, VIDEO_MS);
        } else if ("adx".equals(network)) {
            ad = new LiquidDrawVideoAd(context, id, title, seconds);
        } else {
            callback.onError(NO_DRAW_ADS, network + " serves no draw ads");
            return;
        }
        callback.onAd(new Ad(network, unitId, ad, id, title));
    }

    private static boolean hasUnit(String network, String appId, String unitId, Callback callback) {
        BLogger.d("AD_NETWORK", network + " request, app " + appId + ", unit " + unitId);
        if (unitId == null || unitId.isEmpty()) {
            callback.onError(NO_UNIT, network + ": empty unit id");
            return false;
        }
        return true;
    }

    private static String nextId(String network) {
        return network + "-" + served.incrementAndGet();
    }
}
