package com.solroren.sw.SWE.activity_model.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.SWE.SalesWorksTracker;

/**
 * Activity to use as Toast.<br/><br/>
 * 
 * Show alert behavior:<br/><br/>
 * 
 * {@link #showAlert(int)} or {@link #showAlert(String)} - to show alert activity with default duration 3 seconds.<br/>
 * {@link #showAlert(int, int)} or {@link #showAlert(String, int)} - to show alert activity with specified duration.<br/><br/>
 * 
 * Duration parameters:<br/>
 * FOREVER - a flag to show alert activity until user decision.<br/>
 * THREE_SECOND - a flag to show alert activity during 3 seconds.<br/>
 * TEN_SECOND - a flag to show alert activity during 10 seconds.<br/>
 * Any other value in milliseconds is ok.
 */
@Deprecated
public class AlertActivity extends Activity {
    /**
     * A duration of 0 posts no auto-close timer, so the alert stays until the user leaves it.
     */
    public static final int FOREVER = 0;

    public static final int THREE_SECOND = 3000;

    public static final int TEN_SECOND = 10000;

    /**
     * Extra keys shared by showAlert when it writes the extras and by onCreate when it reads them.
     */
    private static String ALERT_TEXT = "alert_text";

    private static String ALERT_DURATION = "alert_duration";

    private static int DEFAULT_DURATION = THREE_SECOND;

    public static void showAlert(int resourceId) {
        showAlert(resourceId, DEFAULT_DURATION);
    }

    public static void showAlert(String text) {
        showAlert(text, DEFAULT_DURATION);
    }

    public static void showAlert(int resourceId, int duration) {
        String text = SalesWorksApplication.getContext().getString(resourceId);

        showAlert(text, duration);
    }

    /**
     * A null text is ignored silently. Because only the application context is used, this can be
     * called without an activity at hand.
     */
    public static void showAlert(String text, int duration) {
        if (text != null) {
            Intent alertIntent = new Intent(SalesWorksApplication.getContext(), AlertActivity.class);
            // starting an activity from the application context requires FLAG_ACTIVITY_NEW_TASK
            alertIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            alertIntent.putExtra(ALERT_TEXT, text);
            alertIntent.putExtra(ALERT_DURATION, duration);

            SalesWorksApplication.getContext().startActivity(alertIntent);
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        setContentView(R.layout.act_alert);
        getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.dialog_background_color)));

        // Extras are assumed to exist, so the activity must be started through showAlert. A
        // missing duration reads as 0, which means FOREVER.
        Bundle b = getIntent().getExtras();
        String text = b.getString(ALERT_TEXT);
        int duration = b.getInt(ALERT_DURATION);

        final TextView textView = (TextView) findViewById(R.id.alert_activity_message);
        textView.setText(text);

        // The Handler is created in onCreate on the main thread, so finish() also runs on the main
        // thread after the delay in milliseconds.
        if (duration != FOREVER) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    AlertActivity.this.finish();
                }
            }, duration);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        SalesWorksTracker.getInstance().activityStart(this);
    }

}
