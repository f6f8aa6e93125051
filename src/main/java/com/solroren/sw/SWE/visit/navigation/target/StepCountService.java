/*
 * Runs as a foreground service that estimates steps from the accelerometer and stores the count in
 * the same preferences as StepCountOnVisit. onStartCommand picks the starting count, zero or the
 * stored value, and registers the listener. Each reading whose magnitude rises by more than 6 over
 * the previous reading adds a step and saves the count with the event time. onDestroy unregisters
 * the listener.
 */
package com.solroren.sw.SWE.visit.navigation.target;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.IBinder;

import androidx.annotation.Nullable;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.logback.Log;

public class StepCountService extends Service {

    private static final String TAG = "StepCountService: ";

    private SharedPreferences mCountPreferences;
    private SensorManager mSensorManager;
    private Sensor mSensor;
    /**
     * Magnitude of the previous reading. It starts at 0, so the first reading's delta is its full
     * magnitude.
     */
    private double MagnitudePrevious = 0;
    private int mSteps = 0;
    /**
     * Set from the StepCountFirstStart extra. True means counting starts again from zero.
     */
    private boolean isSavedInstanceState = false;

    @Override
    public void onCreate() {
        mCountPreferences = getSharedPreferences(StepCountOnVisit.STEP_PREFERENCES, Context.MODE_PRIVATE);

        int mId = 13;
        startForeground(mId, CoreApplication.getApplication().
                getServiceNotification(getString(R.string.label_notification_countstep_service_is_running)));

        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(100,
                CoreApplication.getApplication().getSummaryNotificationInstance());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // An intent without the extra counts as false, so the stored count is resumed.
        isSavedInstanceState = intent.getBooleanExtra("StepCountFirstStart", false);
        if (isSavedInstanceState) {
            mSteps = 0;
        } else
            mSteps = mCountPreferences.getInt(StepCountOnVisit.STEP_COUNT, 0);

        registerCountStepListener();

        // START_NOT_STICKY means the system does not restart the service after killing it, so
        // counting stops until the service is started again.
        return START_NOT_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported. The service is only started.
        return null;
    }

    private void registerCountStepListener() {
        Log.d(TAG, " - registerListener");
        mSensorManager = (SensorManager) CoreApplication.getContext().getSystemService(Context.SENSOR_SERVICE);
        mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        mSensorManager.registerListener(mEventListener, mSensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    private final SensorEventListener mEventListener = new SensorEventListener() {

        public void onSensorChanged(SensorEvent event) {
            float x;
            float y;
            float z;

            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                x = event.values[0];
                y = event.values[1];
                z = event.values[2];

                // Example: a previous magnitude of 9.8 and a new one of 16.2 give a delta of 6.4,
                // so one step is counted. The next reading is compared with 16.2, so the rise must
                // happen again to count another step.
                double Magnitude = Math.sqrt(x * x + y * y + z * z);
                double MagnitudeDelta = Magnitude - MagnitudePrevious;
                MagnitudePrevious = Magnitude;

                if (MagnitudeDelta > 6) {
                    mSteps++;
                    saveStepCountResult(event.timestamp);
                }
            }
        }

        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    @Override
    public void onDestroy() {
        Log.d(TAG, " - unregisterListener");
        mSensorManager.unregisterListener(mEventListener);
        super.onDestroy();
    }

    private void saveStepCountResult(long time) {
        Log.d(TAG, "saveStepCountResult time: " + time + " | steps: " + mSteps);
        SharedPreferences.Editor editor = mCountPreferences.edit();
        // This is the sensor event timestamp in nanoseconds, not wall-clock time.
        editor.putLong(StepCountOnVisit.STEP_TIME_STAMP, time);
        editor.putInt(StepCountOnVisit.STEP_COUNT, mSteps);
        editor.apply();
    }
}
