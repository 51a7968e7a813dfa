package com.lannevel.union.sdk.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lannevel.union.sdk.banner.AdInfo;
import com.lannevel.union.sdk.utils.UnionActivityUtils;

/** The library's dialogs. */
public final class UnionSDKDialog {
    public interface OnDownloadDialogBtnClickListener {
        void onCancel();

        void onDownload();
    }

    private UnionSDKDialog() {
    }

    /**
     * Builds, without showing it, a dialog that asks to confirm the download of the ad's app, with
     * the app's icon and name. Either button closes it. It belongs to the current activity, where
     * there is one, so that it can be shown over it.
     */
    public static Dialog showDownloadSureDialog(Context context, final OnDownloadDialogBtnClickListener listener,
                                                AdInfo info) {
        Activity activity = UnionActivityUtils.getInstance().getCurrentActivity();
        Context host = activity != null ? activity : context;
        final Dialog dialog = new Dialog(host);
        int padding = (int) (16 * host.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(host);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        ImageView icon = new ImageView(host);
        layout.addView(icon, new LinearLayout.LayoutParams(padding * 3, padding * 3));
        Glide.with(context).load(info.iconUrl).into(icon);
        TextView name = new TextView(host);
        name.setText(info.appName);
        layout.addView(name);
        TextView question = new TextView(host);
        question.setText("确认下载该应用？");
        layout.addView(question);
        Button cancel = new Button(host);
        cancel.setText("取消");
        cancel.setOnClickListener(v -> {
            dialog.dismiss();
            listener.onCancel();
        });
        layout.addView(cancel);
        Button download = new Button(host);
        download.setText("下载");
        download.setOnClickListener(v -> {
            dialog.dismiss();
            listener.onDownload();
        });
        layout.addView(download);
        dialog.setContentView(layout);
        return dialog;
    }
}
