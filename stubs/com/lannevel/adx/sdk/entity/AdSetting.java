package com.lannevel.adx.sdk.entity;

/** Stand-in (stubs/) for the adx SDK's ad settings; only a waterfall layer is read. */
public class AdSetting {
    public static class Data {
        public static class As {
            public static class Wf {
                /** One waterfall layer: a network's unit with its sort, valid time and prices. */
                public static class So {
                    private final String id;
                    private final String si;
                    private final String pi;
                    private final int pos;
                    private final long vt;
                    private final String cpm;
                    private final String rpm;

                    public So(String id, String si, String pi, int pos, long vt, String cpm, String rpm) {
                        this.id = id;
                        this.si = si;
                        this.pi = pi;
                        this.pos = pos;
                        this.vt = vt;
                        this.cpm = cpm;
                        this.rpm = rpm;
                    }

                    /** The network: tt, gdt, ks, ssp, pdd, vv, op, hw, adx or ctest. */
                    public String getId() {
                        return id;
                    }

                    /** The network's unit id. */
                    public String getSi() {
                        return si;
                    }

                    /** The placement id. */
                    public String getPi() {
                        return pi;
                    }

                    /** The layer's sort. */
                    public int getPos() {
                        return pos;
                    }

                    /** How long a loaded ad stays valid, in ms. */
                    public long getVt() {
                        return vt;
                    }

                    public String getCpm() {
                        return cpm;
                    }

                    public String getRpm() {
                        return rpm;
                    }
                }
            }
        }
    }
}
