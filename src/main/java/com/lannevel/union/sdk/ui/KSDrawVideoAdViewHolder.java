package com.lannevel.union.sdk.ui;

import android.widget.TextView;

/** The countdown of a ks draw video ad; the ks SDK draws the rest of its view. */
public class KSDrawVideoAdViewHolder {
    public TextView ad_video_time;
}
