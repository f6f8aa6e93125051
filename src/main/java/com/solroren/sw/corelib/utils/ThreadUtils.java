package com.solroren.sw.corelib.utils;

public final class ThreadUtils {

    private ThreadUtils() {
    }

    /**
     * Runs the action on a new background thread after the given delay.
     */
    public static void sleep(long millis, Runnable action) {
        new Thread(() -> {
            try {
                Thread.sleep(millis);
            } catch (InterruptedException e) {
                return;
            }
            action.run();
        }).start();
    }
}
