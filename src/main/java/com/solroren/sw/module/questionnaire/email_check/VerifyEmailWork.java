/*
 * Background job that checks one email answer against the verification service, records the result
 * through DbEmailCheck and tells the user with a notification. startWork copies the ids, step and
 * address from the input data into fields, then wraps the asynchronous EmailCheckApiCall in a
 * future that completes once a callback has saved the outcome. Every path ends in Result.success
 * or Result.failure, never a retry, and shows one notification keyed by response, item and step.
 */
package com.solroren.sw.module.questionnaire.email_check;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.core.app.NotificationCompat;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import com.google.common.util.concurrent.ListenableFuture;
import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.logback.Log;
import com.solroren.sw.module.questionnaire.R;
import com.solroren.sw.module.questionnaire.email_check.model.EmailModel;
import com.solroren.sw.module.questionnaire.email_check.model.ResponseRoot;

public class VerifyEmailWork extends ListenableWorker {

    /**
     * Input data keys; all four values are read as strings, the step number included.
     */
    public static final String RESPONSE_ID_PARAM = "RESPONSE_ID_PARAM";
    public static final String ITEM_ID_PARAM = "ITEM_ID_PARAM";
    public static final String STEP_NUMBER_PARAM = "STEP_NUMBER_PARAM";
    public static final String EMAIL_ADDRESS_PARAM = "EMAIL_ADDRESS_PARAM";
    public static final String VERIFY_EMAIL_WORK_TAG = "VERIFY_EMAIL_WORK_TAG";

    private static final String TAG = "VerifyEmailWork";

    private String responseId;
    private String itemId;
    private String stepNumber;
    private String emailAddress;

    private final Context context;

    public VerifyEmailWork(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);

        this.context = context;
    }

    @NonNull
    @Override
    public ListenableFuture<Result> startWork() {
        // Fields are filled before the request starts because the callbacks and the save methods
        // read them later; a missing key yields null.
        responseId = getInputData().getString(RESPONSE_ID_PARAM);
        itemId = getInputData().getString(ITEM_ID_PARAM);
        stepNumber = getInputData().getString(STEP_NUMBER_PARAM);
        emailAddress = getInputData().getString(EMAIL_ADDRESS_PARAM);

        //run verification
        return CallbackToFutureAdapter.getFuture(completer -> {
            // Each callback path sets the completer once, and the work counts as running until
            // then.
            new EmailCheckApiCall().checkEmail(new EmailModel(emailAddress), new EmailCheckApiCall.RequestCallback() {
                @Override
                public void onSuccess(ResponseRoot responseRoot) {
                    Log.d(TAG, "onSuccess response " + responseRoot);
                    // The database may have closed before the response arrived. The outcome is
                    // then recorded as an error, saveError skips its own write for the same
                    // reason, and the work fails.
                    if (MainDbProvider.isOpened()) {
                        saveSuccess(responseRoot);
                        completer.set(Result.success());
                    } else {
                        saveError("MainDbProvider is closed ");
                        Log.d(TAG, "MainDbProvider is closed ");
                        completer.set(Result.failure());
                    }
                }

                @Override
                public void onFail(EmailModel emailModel, String message) {
                    saveError(message);
                    completer.set(Result.failure());
                    Log.d(TAG, "onFail " + emailModel.getEmail() + " " + message);
                }
            });

            // The returned string only labels the future in its debug text.
            return "EmailCheckApiCall";
        });
    }

    /**
     * The database write needs an open database, but the notification is shown either way, using
     * the error text with the address filled in.
     */
    private void saveError(String errorMessage) {
        if (MainDbProvider.isOpened()) {
            DbEmailCheck.updateResponseStatusError(responseId, itemId, stepNumber, errorMessage);
        }
        String text = String.format(context.getString(R.string.email_notification_error), emailAddress);
        showNotification(text);
    }

    private void saveSuccess(ResponseRoot responseRoot) {
        // One status string drives both the stored value and the text shown, through the same
        // invalid() check. For example, "Accept All" is stored as 3 and announced with the valid
        // text.
        String status = responseRoot.getResponseEmail().getStatus();
        DbEmailCheck.updateResponseStatus(responseId, itemId, stepNumber, status);
        String text;
        if (DbEmailCheck.invalid(status)) {
            text = String.format(context.getString(R.string.email_notification_invalid), emailAddress);
        } else {
            text = String.format(context.getString(R.string.email_notification_valid), emailAddress);
        }
        showNotification(text);
    }

    private void showNotification(String text) {
        // An empty Intent with no target; a mutability flag is required for PendingIntents from
        // Android 12 on.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                new Intent(), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // setDefaults(~0) sets every bit, requesting all default sound, vibration and light
        // behaviour.
        Notification notification = new NotificationCompat.Builder(CoreApplication.getContext(), "REMINDER_NOTIFICATIONS_CHANNEL_ID")
                .setSmallIcon(com.solroren.sw.corelib.R.drawable.ic_salesworks_notification)
                .setColor(context.getResources().getColor(com.solroren.sw.corelib.R.color._color_notification))
                .setContentTitle(context.getString(com.solroren.sw.module.content.R.string.app_name)).
                        setContentText(text).
                        setAutoCancel(true).
                        setOngoing(true).
                        setDefaults(~0).setContentIntent(contentIntent).build();
        // The same response, item and step always give the same id, so a later check of that
        // answer replaces its earlier notification. For example, "r1", "i2" and "3" hash the text
        // "r1i23".
        int notificationId = (responseId + itemId + stepNumber).hashCode();
        android.util.Log.d(TAG, "showNotification: " + notificationId);
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(notificationId, notification);
    }
}
