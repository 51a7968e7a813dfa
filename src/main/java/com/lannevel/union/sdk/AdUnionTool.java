package com.lannevel.union.sdk;

import android.app.Application;
import android.content.Context;

import com.lannevel.adx.sdk.AdTool;
import com.lannevel.union.sdk.utils.UnionActivityUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The library's entry point. The app sets it up once with its context and its app id per network
 * (tt, gdt, ks, ssp, vv, op, hw, pdd, adx); that also sets up the adx SDK and the activity tracking.
 */
public final class AdUnionTool {
    private static final AdUnionTool AD_TOOL = new AdUnionTool();

    private final Map<String, String> appIds = new ConcurrentHashMap<>();
    private Context context;

    private AdUnionTool() {
    }

    public static void init(Context context, Map<String, String> networkAppIds) {
        AD_TOOL.context = context.getApplicationContext();
        AD_TOOL.appIds.clear();
        AD_TOOL.appIds.putAll(networkAppIds);
        AdTool.getAdTool().init(context);
        UnionActivityUtils.getInstance().init((Application) AD_TOOL.context);
    }

    public static AdUnionTool getAdTool() {
        return AD_TOOL;
    }

    public Context getContext() {
        return context;
    }

    public String getAppId(String network) {
        return appIds.get(network);
    }
}
