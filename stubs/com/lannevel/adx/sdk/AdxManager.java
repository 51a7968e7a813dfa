package com.lannevel.adx.sdk;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in (stubs/) for the adx SDK's settings of each slot's waterfall: whether its layers are
 * requested concurrently, and how many ads a request asks for. The caller sets them.
 */
public final class AdxManager {
    private final Map<String, Boolean> concurrent = new ConcurrentHashMap<>();
    private final Map<String, Integer> requestCounts = new ConcurrentHashMap<>();

    public void setWfSetting(String slotId, boolean isConcurrent, int requestCount) {
        concurrent.put(slotId, isConcurrent);
        requestCounts.put(slotId, requestCount);
    }

    public boolean wfIsBf(String slotId) {
        return Boolean.TRUE.equals(concurrent.get(slotId));
    }

    public int getWfReqCount(String slotId) {
        Integer count = requestCounts.get(slotId);
        return count == null ? 0 : count;
    }
}
