/*
 * Counts steps during a visit with the step-counter sensor and keeps the running total in the
 * StepCountPreferences file, which StepCountService also writes. startStepCountListener registers
 * the listener and sets the starting total, either zero or the stored count. Each sensor event
 * then recomputes the total from a baseline and stores it. startStepCountService starts the
 * accelerometer-based service instead.
 */
package com.solroren.sw.SWE.visit.navigation.target;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.logback.Log;

public class StepCountOnVisit implements SensorEventListener {
    private static final String TAG = "StepCountOnVisit: ";

    private final Context mContext;

    public static final String STEP_PREFERENCES = "StepCountPreferences";
    public static final String STEP_COUNT = "StepCount";
    public static final String STEP_TIME_STAMP = "TimeStamp";

    private SensorManager sensorManager;
    private Sensor sensorStepCount;
    private int mCounterSteps = 0;
    private int mSteps;
    private int mRestoredSteps = 0;
    private boolean mIsSavedInstanceState = false;
    private SharedPreferences mCountSharedPreferences;

    /**
     * The sensor manager comes from the application context rather than the passed one, which is
     * used only to open the preferences.
     */
    public StepCountOnVisit(Context context) {
        this.mContext = CoreApplication.getContext();
        sensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
        sensorStepCount = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
        mCountSharedPreferences = context.getSharedPreferences(STEP_PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * Resetting mCounterSteps to 0 makes the next sensor event the new baseline. When restoring
     * and no stored count exists, mSteps keeps its current value.
     */
    public void startStepCountListener(boolean isSavedInstanceState) {
        mIsSavedInstanceState = isSavedInstanceState;
        sensorManager.registerListener(this, sensorStepCount, SensorManager.SENSOR_DELAY_NORMAL);
        if (!mIsSavedInstanceState) {
            mSteps = 0;
        } else if (mCountSharedPreferences.contains(STEP_COUNT)) {
            mSteps = mCountSharedPreferences.getInt(STEP_COUNT, 0);
        }
        mRestoredSteps = mSteps;
        mCounterSteps = 0;
    }

    public void stopStepCountListenerOnVisit() {
        unregisterStepCount();
    }

    private void unregisterStepCount() {
        Log.d(TAG, "unregisterStepCount: ");
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // The sensor reports steps since boot, so the first reading becomes the baseline, and any
        // restored count is added on top. For example, without a restored count, a first event of
        // 1520 gives 0 steps, and a later 1545 gives 25.
        if (mCounterSteps < 1) {
            // A first reading of 0 leaves the baseline unset, so the next reading is taken as the
            // baseline again.
            mCounterSteps = (int) event.values[0];
        }
        int eventValue = (int) event.values[0];
        mSteps = eventValue - mCounterSteps + mRestoredSteps;
        Log.d(TAG, "onSensorChanged: Steps - " + mSteps + " | eventValue - " + event.values[0]);

        // Every event rewrites the stored count, so it is ready for a later restore.
        SharedPreferences.Editor editor = mCountSharedPreferences.edit();
        editor.putInt(STEP_COUNT, mSteps);
        editor.apply();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public void startStepCountService(boolean isFirstStart) {
        Intent intent = new Intent(mContext, StepCountService.class);
        // The extra carries isFirstStart. The service resets its count only when the extra is
        // true.
        intent.putExtra("StepCountFirstStart", isFirstStart);
        mContext.startService(intent);
    }
}
