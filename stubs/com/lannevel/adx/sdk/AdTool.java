package com.lannevel.adx.sdk;

import android.content.Context;

/** Stand-in (stubs/) for the adx SDK's entry point: its context and its per-slot settings. */
public final class AdTool {
    private static final AdTool AD_TOOL = new AdTool();

    private final AdxManager adxManager = new AdxManager();
    private Context context;

    private AdTool() {
    }

    public static AdTool getAdTool() {
        return AD_TOOL;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }

    public AdxManager getAdxManager() {
        return adxManager;
    }
}
