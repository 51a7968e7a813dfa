package com.lannevel.union.sdk;

import stub.adnetwork.AdNetworks;

/** A full-screen video ad loaded from one waterfall layer. */
public final class UnionFullScreenVideoAd {
    public interface UnionFullScreenVideoAdListener {
        void onFullScreenVideoAdLoad(UnionFullScreenVideoAd ad);

        void onError(int code, String message);
    }

    private final AdNetworks.Ad ad;

    public UnionFullScreenVideoAd(AdNetworks.Ad ad) {
        this.ad = ad;
    }

    /** The ad as its network served it. */
    public AdNetworks.Ad getAd() {
        return ad;
    }
}
