package com.lannevel.union.sdk;

import stub.adnetwork.AdNetworks;

/** A reward video ad loaded from one waterfall layer. */
public final class UnionRewardVideoAd {
    public interface UnionRewardVideoAdListener {
        void onRewardVideoAdLoad(UnionRewardVideoAd ad);

        void onError(int code, String message);
    }

    private final AdNetworks.Ad ad;

    public UnionRewardVideoAd(AdNetworks.Ad ad) {
        this.ad = ad;
    }

    /** The ad as its network served it. */
    public AdNetworks.Ad getAd() {
        return ad;
    }
}
