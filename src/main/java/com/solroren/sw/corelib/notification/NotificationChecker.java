package com.solroren.sw.corelib.notification;

/**
 * Implementations both decide and display in this single call.
 */
public interface NotificationChecker {
    /**
     * Checks whether a notification should be shown and shows it
     */
    void checkNotification();
}
