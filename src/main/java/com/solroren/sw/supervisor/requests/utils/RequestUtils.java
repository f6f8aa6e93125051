/*
 * Posts notifications counting unconfirmed repair and relocation requests and reports whether they
 * still stand. Each notification carries a delete PendingIntent aimed at NotificationBroadcast,
 * keyed by an action and a request code. That same pair is used to show, to cancel in the
 * receiver, and to probe with FLAG_NO_CREATE, so all three must stay in step.
 */
package com.solroren.sw.supervisor.requests.utils;

import static com.solroren.sw.SWE.SalesWorksApplication.getContext;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.supervisor.requests.relocation.db.DbRequestRelocation;
import com.solroren.sw.supervisor.requests.repairs.confirmation.db.DbRepairsList;

public class RequestUtils {
    /**
     * Notification ids for NotificationManager, separate from the PendingIntent request codes;
     * posting again under the same id replaces the shown notification.
     */
    private static final int NOTIFICATION_REPAIR_ID = 199;
    private static final int NOTIFICATION_RELOCATION_ID = 200;

    public static void showNotification(String contentText, int notificationId, int requestCode, String action, int drawableId) {
        Context context = getContext();
        Intent notificationIntent = new Intent(getContext(), NotificationBroadcast.class);
        notificationIntent.setAction(action);

        // PendingIntent identity here depends on the action, the target component and requestCode;
        // this is the object that existsNotification later looks for.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification notification = new NotificationCompat.Builder(context, "OTHER_NOTIFICATIONS_CHANNEL_ID")
                .setSmallIcon(drawableId)
                .setAutoCancel(true)
                .setDeleteIntent(pendingIntent)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(contentText)
                .build();
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Repeated calls with the same notificationId update the count in place instead of
        // stacking notifications.
        notificationManager.notify(notificationId, notification);
    }

    public static void showRepairRequestNotification() {
        // Nothing is posted unless repair accounting is enabled and at least one repair is
        // unconfirmed; an already shown notification is left as it is.
        if (UserPrefs.getObj().ACCOUNTING_FOR_REPAIRS.get()) {
            int countOfUnconfirmedRepairs = DbRepairsList.getCountOfUnconfirmedRepairs(true);
            if (countOfUnconfirmedRepairs > 0) {
                // The whole resource template is lowercased before the count is formatted into it,
                // e.g. a count of 3 fills its placeholder.
                String contentText = String.format(getContext().getString(R.string.notification_content_request_repairs).toLowerCase(),
                        countOfUnconfirmedRepairs);
                showNotification(contentText,
                        NOTIFICATION_REPAIR_ID,
                        NotificationBroadcast.REPAIR_REQUEST_CODE,
                        NotificationBroadcast.REQUEST_CANCEL,
                        R.drawable._ic_btn_request_repair_gray);
            }
        }
    }

    public static void showRelocationRequestNotification() {
        if (UserPrefs.getObj().ACCOUNTING_FOR_RELOCATION.get()) {
            // Same gating as for repairs, using the relocation setting and the relocation count.
            int countOfUnconfirmedRequests = DbRequestRelocation.getCountOfUnconfirmedRequests();
            if (countOfUnconfirmedRequests > 0) {
                String contentText = String.format(getContext().getString(R.string.label_relocation_request_notification_content).toLowerCase(),
                        countOfUnconfirmedRequests);
                showNotification(contentText,
                        NOTIFICATION_RELOCATION_ID,
                        NotificationBroadcast.RELOCATION_REQUEST_CODE,
                        NotificationBroadcast.RELOCATION_CANCEL,
                        R.drawable.ic_equipment);
            }
        }
    }

    /**
     * With FLAG_NO_CREATE, getBroadcast returns null when no matching PendingIntent exists, so
     * this is true after showNotification and false once NotificationBroadcast has cancelled it.
     */
    public static boolean existsNotification(String action, int requestCode) {
        boolean exist = false;
        Intent notificationIntent = new Intent(getContext(), NotificationBroadcast.class);
        notificationIntent.setAction(action);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getContext(), requestCode, notificationIntent, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
        if (pendingIntent != null) {
            exist = true;
        }
        return exist;
    }

    public static boolean existsRepairNotification() {
        return existsNotification(NotificationBroadcast.REQUEST_CANCEL, NotificationBroadcast.REPAIR_REQUEST_CODE);
    }

    public static boolean existsRelocationNotification() {
        return existsNotification(NotificationBroadcast.RELOCATION_CANCEL, NotificationBroadcast.RELOCATION_REQUEST_CODE);
    }
}
