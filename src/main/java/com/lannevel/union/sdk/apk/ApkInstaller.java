package com.lannevel.union.sdk.apk;

import android.content.Intent;
import android.net.Uri;

import com.lannevel.adx.sdk.tracker.report.util.BLogger;
import com.lannevel.union.sdk.AdUnionTool;
import com.lannevel.union.sdk.banner.AdInfo;

/** Installs a downloaded ad's APK. */
public final class ApkInstaller {
    private ApkInstaller() {
    }

    /** Opens the system installer for the APK at {@code path}, in a new task. */
    public static void install(String path, AdInfo info) {
        BLogger.d("UAD_LOG", "install " + info.title + " from " + path);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(path), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AdUnionTool.getAdTool().getContext().startActivity(intent);
    }
}
