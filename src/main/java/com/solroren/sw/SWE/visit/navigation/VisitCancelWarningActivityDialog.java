/*
 * Shows a warning that the visit will be deleted automatically. showDialog can start it from
 * application code that has no Activity, and it displays one alert that cannot be cancelled.
 */
package com.solroren.sw.SWE.visit.navigation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;

public class VisitCancelWarningActivityDialog extends Activity {


    public static void showDialog() {
        Context context = SalesWorksApplication.getContext();
        Intent intent = new Intent(context, VisitCancelWarningActivityDialog.class);
        // NEW_TASK is required because the application context is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated instance, for example after rotation, finishes at once, so the warning is
        // not shown a second time.
        if (savedInstanceState != null) {
            finish();
        } else {
            AlertDialog dialog = new AlertDialog.Builder(this, R.style._AlertDialogThemeRounded)
                    .setTitle(R.string.c_msg_attention)
                    .setMessage(R.string.visit_will_deleted_automatically)
                    .setPositiveButton(R.string.label_ok, (dialog1, which) -> onBackPressed())
                    .setCancelable(false)
                    .create();
            dialog.show();
        }
    }
}
