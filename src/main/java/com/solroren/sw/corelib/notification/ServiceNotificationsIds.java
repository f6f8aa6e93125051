/*
 * Fixed integer ids for notifications posted by services. Android treats a second notification
 * posted with the same id as a replacement for the first, so each service has its own constant. No
 * constant here takes the value 9, and a new id must differ from every value listed.
 */
package com.solroren.sw.corelib.notification;

/**
 * Class stores all ids of notification that can be shown by services
 */
public class ServiceNotificationsIds {
    public static final int NOTIFICATION_ID_FILE_CONTENT_MANAGER_SERVICE = 1;
    public static final int NOTIFICATION_ID_COORDINATES_SERVICE = 2;
    public static final int NOTIFICATION_ID_VISIT_UPLOAD_SERVICE = 3;
    public static final int NOTIFICATION_ID_UPL_SERVICE = 4;
    public static final int NOTIFICATION_ID_REMINDER_SERVICE = 5;
    public static final int NOTIFICATION_ID_BLUETOOTH_SERVICE = 6;
    public static final int NOTIFICATION_ID_SYNCHRONIZATION_SERVICE = 7;
    public static final int NOTIFICATION_ID_DATABASE_SERVICE = 8;
    public static final int NOTIFICATION_ID_IMAGE_RECOGNITION = 10;
    public static final int NOTIFICATION_ID_IMAGE_RECOGNITION_MOBILE_APP = 11;
    public static final int NOTIFICATION_ID_INTERNET_CHECK_SERVISE = 12;
    public static final int NOTIFICATION_ID_STEP_COUNT_SERVICE = 13;
}
