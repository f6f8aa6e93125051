/*
 * Keeps a status-bar notification, and in one mode a blocking dialog, in step with whether an
 * unseen personal task exists. It also forwards push notifications when task content finishes
 * uploading. onCreate receives the service context, checks the state once and registers two
 * receivers. From then on, any refreshNotification broadcast re-runs refresh(), which shows or
 * cancels the notification. onDestroy cancels the notification and unregisters both receivers, and
 * mContext is the shared state that tells whether teardown is still due.
 */
package com.solroren.sw.general.personal_task.notification;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.NotificationCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.XBinder;
import com.solroren.sw.general.personal_task.db.DbPersonalTasks;
import com.solroren.sw.general.personal_task.db.DbPersonalTasksFastSync;
import com.solroren.sw.general.personal_task.tasks_list.PersonalTaskDetailsActivity;
import com.solroren.sw.module.content.ContentTypes;
import com.solroren.sw.module.content.manager.ContentFile;
import com.solroren.sw.pluginApi.prefs.MobileModuleMode;

import java.util.List;

public class PersonalTaskNotifications extends XBinder {

    /**
     * The Class object's hash stays the same for the whole process, so notify and cancel always
     * address the same notification.
     */
    private static final int PERSONAL_TASK_NOTIFICATION_ID = PersonalTaskNotifications.class.hashCode();
    public static final String PERSONAL_TASK_BROADCAST_ACTION = "com.solroren.sw.general.personal_task.notification.PersonalTaskNotifications";

    private Context mContext = null;
    private NotificationManager mNotificationManager;

    /**
     * Static and usable from anywhere. It sends the broadcast that makes a running instance call
     * refresh(), and setPackage limits delivery to this app.
     */
    public static void refreshNotification() {
        Intent broadcastIntent = new Intent(PERSONAL_TASK_BROADCAST_ACTION);
        broadcastIntent.setPackage(CoreApplication.getContext().getPackageName());
        CoreApplication.getContext().sendBroadcast(broadcastIntent);
    }

    /**
     * The order matters: mContext and the manager have to be set before refresh() uses them.
     */
    @Override
    public void onCreate(Service context) {
        mContext = context;
        mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        refresh();
        initBroadcastReceivers();
    }

    /**
     * Clearing mContext after unregistering makes a second call skip unregistering, which would
     * otherwise throw for receivers that are no longer registered.
     */
    @Override
    public void onDestroy() {
        if (mNotificationManager == null && mContext != null)
            mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if (mNotificationManager != null) mNotificationManager.cancel(PERSONAL_TASK_NOTIFICATION_ID);
        if (mContext != null) {
            mContext.unregisterReceiver(notificationBroadcastReceiver);
            mContext.unregisterReceiver(contentBroadcastReceiver);
            mContext = null;
        }
    }

    private void initBroadcastReceivers() {
        final IntentFilter notificationFilter = new IntentFilter();
        final IntentFilter contentFilter = new IntentFilter();
        notificationFilter.addAction(PERSONAL_TASK_BROADCAST_ACTION);
        contentFilter.addAction("com.solroren.sw.SWE.content.content_task.BROADCAST_ACTION_TASK_COMPLETE");

        // From Android 13 the export flag goes straight to registerReceiver. Older versions have
        // no such flag (androidx.core 1.5 has no ContextCompat variant for it); refreshNotification
        // addresses its broadcast to this package.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mContext.registerReceiver(notificationBroadcastReceiver, notificationFilter, Context.RECEIVER_NOT_EXPORTED);
            mContext.registerReceiver(contentBroadcastReceiver, contentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(notificationBroadcastReceiver, notificationFilter);
            mContext.registerReceiver(contentBroadcastReceiver, contentFilter);
        }
    }

    /**
     * Every refresh broadcast re-checks the database from scratch, so repeated broadcasts simply
     * repeat the same check.
     */
    private final BroadcastReceiver notificationBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refresh();
        }
    };

    /**
     * Reacts to the content module's task-complete broadcast. It only acts on finished chunked
     * uploads of personal-task or task-completion content.
     */
    private final BroadcastReceiver contentBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ContentFile contentFile = intent.getParcelableExtra("contentFile");
            if (contentFile != null
                    && (contentFile.entityTypeId == ContentTypes.PersonalTaskContent.getValue()
                    || contentFile.entityTypeId == ContentTypes.PersonalTaskCompletionContent.getValue())
                    && contentFile.method.equals("/UploadChunkedContent"))
            {
                long personalTaskRequestId = DbPersonalTasksFastSync.getContentReadyRequestByContent(contentFile.contentId);
                // An id of zero or below means no request was waiting on this content, so nothing
                // is sent.
                if (personalTaskRequestId > 0) {
                    List<String> tokenList = DbPersonalTasksFastSync.getTokenToNotifyList(personalTaskRequestId);
                    // With no tokens to notify, the request is marked notified straight away.
                    // Otherwise the sender is handed the tokens and the request id.
                    if (tokenList.isEmpty()) {
                        DbPersonalTasksFastSync.markRequestAsNotified(personalTaskRequestId);
                    } else {
                        PersonalTaskPushNotificationSender.sendPushNotification(tokenList, personalTaskRequestId);
                    }
                }
            }
        }
    };

    /**
     * Does nothing once onDestroy has cleared mContext. The notification is fetched lazily in case
     * onCreate did not obtain one.
     */
    private void showNotificationMessage() {
        if (mContext != null) {
            String tickerText = mContext.getResources().getString(R.string.msg_new_personal_task_message_short);
            Intent intent = new Intent();
            PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            // Ongoing and not auto-cancelled, the notification stays in place until refresh() or
            // onDestroy cancels it by id. On Android 8 and later it appears only if a channel with
            // this id exists.
            Notification notification = new NotificationCompat.Builder(mContext, "PERSONAL_TASK_NOTIFICATIONS_CHANNEL_ID")
                    .setContentIntent(contentIntent)
                    .setSmallIcon(R.drawable._ic_notification_info)
                    .setTicker(tickerText)
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(false)
                    .setOngoing(true)
                    .setContentTitle(mContext.getResources().getString(R.string.app_name))
                    .setContentText(tickerText)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .build();

            if (mNotificationManager == null)
                mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

            if (mNotificationManager != null)
                mNotificationManager.notify(PERSONAL_TASK_NOTIFICATION_ID, notification);
        }
    }

    /**
     * The dialog is shown over whatever activity is in front, but only if that activity is a
     * FragmentActivity and not the task details, login or content screen. The main database must
     * also be open.
     */
    private void showNotificationDialog() {
        Activity activeActivity = CoreApplication.currentActivity();
        if (activeActivity != null) {
            String currentClassName = activeActivity.getClass().getSimpleName();
            if (activeActivity instanceof FragmentActivity
                    && !currentClassName.equals(PersonalTaskDetailsActivity.class.getSimpleName())
                    && !currentClassName.equals("LoginActivity")
                    && !currentClassName.equals("ContentActivity")
                    && MainDbProvider.isOpened()) {

                final FragmentManager fm = ((FragmentActivity) activeActivity).getSupportFragmentManager();
                // On the main board, the dialog is suppressed while the task-detail fragment is
                // visible.
                if (currentClassName.equals("MainBoardActivity")) {
                    final Fragment f = fm.findFragmentByTag("AllTasksActivity.FM_FRG_DETAIL_TAG");
                    if (f != null && f.isVisible())
                        return;
                }

                DbPersonalTasksFastSync.PersonalTask task = DbPersonalTasksFastSync.getUnseenTask(true);
                if (task != null) {
                    // The tag lookup stops repeated refresh broadcasts from stacking a second copy
                    // of the dialog.
                    DialogFragment personalTaskAlertDialog = (DialogFragment) fm.findFragmentByTag(NewPersonalTaskAlertDialog.TAG);
                    if (personalTaskAlertDialog == null)
                        NewPersonalTaskAlertDialog.getInstance(task).show(fm, NewPersonalTaskAlertDialog.TAG);
                }
            }
        }
    }

    /**
     * Decides between showing and cancelling. The dialog is only added in the SalesWorks module
     * mode, while the notification is shown in every mode.
     */
    private void refresh() {
        if (DbPersonalTasksFastSync.getUnseenTask(false) != null) {
            showNotificationMessage();
            if (Preferences.getObj().getMMMode() == MobileModuleMode.SalesWorks)
                showNotificationDialog();
        } else {
            if (mNotificationManager == null && mContext != null)
                mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            if (mNotificationManager != null)
                mNotificationManager.cancel(PERSONAL_TASK_NOTIFICATION_ID);
        }
    }

    /**
     * A dialog announcing a new personal task. It carries the task id and the required flag in its
     * arguments, so both survive the fragment being recreated.
     */
    public static class NewPersonalTaskAlertDialog extends DialogFragment {

        private static final String PERSONAL_TASK_REQUIRED = "PERSONAL_TASK_REQUIRED";
        static final String TAG = "NewPersonalTaskAlertDialog";

        public static NewPersonalTaskAlertDialog getInstance(DbPersonalTasksFastSync.PersonalTask task) {
            NewPersonalTaskAlertDialog newTaskAlertDialog = new NewPersonalTaskAlertDialog();

            Bundle arg = new Bundle();
            arg.putString("OutletTaskDetailsActivity.EXTRAS_PERSONAL_TASK_ID_TAG", task.getPersonalTaskId());
            arg.putBoolean(PERSONAL_TASK_REQUIRED, task.isRequired());
            newTaskAlertDialog.setArguments(arg);
            // Setting it non-cancelable means Back cannot dismiss it. setCanceledOnTouchOutside
            // below blocks outside taps as well, so only a button closes it.
            newTaskAlertDialog.setCancelable(false);

            return newTaskAlertDialog;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            Bundle arg = getArguments();

            String taskId = arg.getString("OutletTaskDetailsActivity.EXTRAS_PERSONAL_TASK_ID_TAG");
            boolean isRequired = arg.getBoolean(PERSONAL_TASK_REQUIRED, false);

            AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity(), R.style._AlertDialogThemeRounded)
                    .setTitle(R.string.c_msg_attention)
                    .setMessage(R.string.msg_new_personal_task_message)
                    .setPositiveButton(R.string.label_ok, (dialog, which) -> {
                        Intent detailIntent = new Intent(requireActivity(), PersonalTaskDetailsActivity.class);
                        detailIntent.putExtra("OutletTaskDetailsActivity.EXTRAS_PERSONAL_TASK_ID_TAG", taskId);
                        startActivity(detailIntent);
                        dismiss();
                    });
            // A required task gets only the OK button, which opens its details. Optional tasks can
            // also be dismissed.
            if (!isRequired)
                builder.setNegativeButton(R.string.label_cancel, (dialog, which) -> {
                    DbPersonalTasks.markAsViewed(taskId);
                    // Marks the task as viewed first, then broadcasts. The refresh then sees the
                    // updated state and either shows the next unseen task or cancels the
                    // notification.
                    PersonalTaskNotifications.refreshNotification();
                    dismiss();
                });
            Dialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(false);

            return dialog;
        }
    }
}
