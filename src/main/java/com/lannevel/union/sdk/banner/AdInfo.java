package com.lannevel.union.sdk.banner;

/** What is known of one loaded ad. */
public class AdInfo {
    public String id;
    public String title;
    public String source;
    public String slotId;
    public String cpm;
    public String wfSort;
    public String appName;
    public String iconUrl;
    public String downloadUrl;
    public int proType;
    /** In ms. */
    public double duration;
    /** How long the ad stays valid after it is loaded, in ms. */
    public long validPeriod;
}
