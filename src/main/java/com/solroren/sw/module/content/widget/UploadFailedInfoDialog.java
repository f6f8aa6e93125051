/*
 * Activity whose only job is to show an alert with the count of content items still waiting to
 * upload, then finish when the alert is dismissed. getRunAction builds the timed action that
 * counts those items and launches this activity when the count is not zero.
 */
package com.solroren.sw.module.content.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.corelib.R;
import com.solroren.sw.corelib.db.binders.SharedPrefsHlpr;
import com.solroren.sw.module.content.manager.db.DbContentManager;

public class UploadFailedInfoDialog extends Activity {
    public static long UNDEFINED = -1;

    /**
     * Set to true by the run action. ContentManagerTrackerEx.update reads it to drop its tracker,
     * then clears it.
     */
    public static final String SP_WAS_DIALOG_SHOWED = "spWasDialogShowed";
    /**
     * Delays handed to ContentManagerTracker by ContentManagerTrackerEx: this one for a new
     * tracker, the next one when an existing tracker is restarted.
     */
    public static long TIME_TO_SHOW_DIALOG = 300000L;
    public static long TIME_TO_WAIT_NEXT_TASK_TO_SHOW_DIALOG = 15000L;


    public static String ARGS_PARAM_AMOUNT_NOT_UPLOADED = "UploadFailedInfoDialog.ARGS_PARAM_AMOUNT_NOT_UPLOADED";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        int amountNotUploaded = intent.getExtras().getInt(ARGS_PARAM_AMOUNT_NOT_UPLOADED);
        showInfoDialog(amountNotUploaded);
    }

    private void showInfoDialog(int amountNotUploaded) {
        final AlertDialog alertDiallog = new AlertDialog.Builder(this, R.style._AlertDialogThemeRounded)
                .setPositiveButton(R.string.button_ok, null)
                .create();
        alertDiallog.setTitle(R.string.c_msg_attention);
        alertDiallog.setMessage(String.format(getString(com.solroren.sw.module.content.R.string.alert_dialog_info_not_uploaded_amount), amountNotUploaded));
        // Finishing on dismiss stops the empty host activity from staying on screen after the
        // alert closes.
        alertDiallog.setOnDismissListener(dialog -> finish());
        alertDiallog.show();
    }

    public static Runnable getRunAction(Context context) {
        return () -> {
            // The flag is set before the database check, so it is marked even when the database is
            // closed or nothing is pending and no dialog appears.
            SharedPrefsHlpr.putBoolean(SP_WAS_DIALOG_SHOWED, true);
            if (MainDbProvider.isOpened()) {
                int amountNotUploaded = MainDbProvider.rowCount(DbContentManager.createListToUploadSql());

                // A zero count launches nothing.
                if (amountNotUploaded != 0) {
                    Intent intent = new Intent(context, UploadFailedInfoDialog.class);
                    // Required by Android to start an activity from a context that may not be an
                    // activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra(ARGS_PARAM_AMOUNT_NOT_UPLOADED, amountNotUploaded);
                    context.startActivity(intent);
                }
            }
        };
    }
}
