/*
 * Shows a prompt, as its own activity, telling the user that location is off, and sends the user's
 * answer to MerchTrackingService. showDialog launches it from the application context. Each button
 * sends the choice to the service with a foreground-service start intent and then closes the
 * activity. The positive button also opens the system location settings. The dialog cannot be
 * cancelled, so the buttons are the only way out.
 */
package com.solroren.sw.SWE.services.gps.merch_tracking;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;

public class GpsDisabledActivityDialog extends Activity {
    public static void showDialog() {
        Intent intent = new Intent(SalesWorksApplication.getContext(), GpsDisabledActivityDialog.class);
        // NEW_TASK is required because the launch comes from the application context, not from an
        // activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        SalesWorksApplication.getContext().startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated instance, for example after a configuration change, finishes at once instead
        // of showing a second dialog.
        if (savedInstanceState != null) {
            finish();
        } else {
            new AlertDialog.Builder(this, R.style._AlertDialogThemeRounded)
                    .setTitle(R.string.label_location_service_info_title)
                    .setMessage(R.string.label_location_service_disabled_message)
                    .setPositiveButton(R.string.label_ok, (dialog, which) -> {
                        // The answer is sent before settings open. The service stores it in
                        // mIsGpsDialogClicked, and a true value keeps the next ON_MBOARD_ENTER
                        // from reopening this dialog.
                        sendResult(true);
                        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                        onBackPressed();
                    })
                    .setNegativeButton(R.string.label_cancel, (dialog, which) -> {
                        sendResult(false);
                        onBackPressed();
                    })
                    .setCancelable(false)
                    .create()
                    .show();
        }
    }

    private void sendResult(boolean isClicked) {
        final Intent intent = new Intent(this, MerchTrackingService.class);
        intent.putExtra(MerchTrackingService.KEY_EXTRAS_GPS_DIALOG_CLICKED, isClicked);
        // The service reads the extra in onStartCommand, which also calls startForeground as this
        // start method requires.
        ContextCompat.startForegroundService(this, intent);
    }
}
