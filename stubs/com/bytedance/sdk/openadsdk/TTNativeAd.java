package com.bytedance.sdk.openadsdk;

import android.view.View;

/** Stand-in (stubs/) for the tt SDK's native ad type: its interaction callbacks. */
public interface TTNativeAd {
    interface AdInteractionListener {
        void onAdClicked(View view, TTNativeAd ad);

        void onAdCreativeClick(View view, TTNativeAd ad);

        void onAdShow(TTNativeAd ad);
    }
}
