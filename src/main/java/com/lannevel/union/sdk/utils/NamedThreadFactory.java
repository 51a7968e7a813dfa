/*
 * Supplies threads to an executor, naming each from one shared counter.
 */
package com.lannevel.union.sdk.utils;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/** Makes daemon threads named after a prefix and a number: prefix-1, prefix-2, ... */
public final class NamedThreadFactory implements ThreadFactory {
    private final String prefix;
    /**
     * Starts at 0, and incrementAndGet hands out 1, 2, ... atomically, so threads made at the same
     * time get distinct names.
     */
    private final AtomicInteger number = new AtomicInteger();

    public NamedThreadFactory(String prefix) {
        this.prefix = prefix;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        Thread thread = new Thread(runnable, prefix + "-" + number.incrementAndGet());
        thread.setDaemon(true);
        return thread;
    }
}
