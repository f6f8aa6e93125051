/*
 * Base fragment for camera screens: it supplies orientation math, EXIF-based metadata and optional
 * photo-analysis support. Analysis is turned on only when a visit is open in SalesWorks mode with
 * the PHOTO_ANALYSIS preference set. In that case onCreate reads the megapixel setting and gets
 * the accelerometer, onResume registers the listener and starts a timer that recomputes device
 * orientation every 16 ms, and onStop cancels both. Accelerometer readings are low-pass filtered
 * into mValuesAccel, which the timer thread reads. Subclasses call getAngle to turn a display
 * rotation into a photo rotation and fillMetaData to record a saved file's data in a MetaData
 * object.
 */
package com.solroren.sw.module.content.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.exifinterface.media.ExifInterface;
import androidx.fragment.app.Fragment;

import com.google.android.material.R;
import com.google.android.material.snackbar.Snackbar;
import com.solroren.sw.corelib.DeviceInfoHelper;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.module.content.FileSaveHelper;
import com.solroren.sw.module.content.MetaData;
import com.solroren.sw.module.content.manager.db.DbContentManager;
import com.solroren.sw.pluginApi.prefs.MobileModuleMode;

import java.io.IOException;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

public abstract class BaseCameraHolder extends Fragment implements SensorEventListener {

    private static final String SPLIT_FOR_SETTINGS = ";";

    /**
     * Weight of each new accelerometer sample in the low-pass filter: 15% comes from the new value
     * and 85% is kept from the previous one.
     */
    private static final float NORMALIZING_ALPHA = 0.15f;
    /**
     * Timer period in milliseconds, about 60 orientation updates per second; the first run starts
     * with no delay.
     */
    private static final int ANGLES_DEFINITION_PERIOD = 16;
    private static final int ANGLES_DEFINITION_DELAY = 0;

    private String mPhotoSettingsWarning;
    private String mSobelSettingsWarning;
    private Snackbar mWarningPhotoAnalysisSnackbar;
    private SensorManager mSensorManager;
    private Sensor mAccelerometerSensor;
    private double mSettingMegapixel;
    private int mRotation;
    private Timer mAnglesTimer;

    /**
     * Filled by fillMetaData and put into the activity result by subclasses.
     */
    public final MetaData mMetaData = new MetaData();
    /**
     * Rotation-matrix buffers reused on every timer tick: mInR holds the matrix built from sensor
     * values, and mOutR holds it remapped to the display rotation.
     */
    private float[] mInR = new float[9];
    private float[] mOutR = new float[9];
    private float[] mValuesAccel = new float[3];
    private float[] mValuesMagnet = new float[3];
    private float[] mValuesResult = new float[3];
    /**
     * Clockwise order of the four angles a camera can report; calcAngle steps through it by index,
     * so the order matters.
     */
    protected int[] mOrientation = new int[]{0, 90, 180, 270};
    /**
     * Index of the open camera; getAngle treats index 0 differently from the rest for 90 and 180
     * rotations.
     */
    protected int mCameraId;
    /**
     * Sensor orientation in degrees of the open camera, set by subclasses from Camera.CameraInfo.
     */
    protected int mAdditionalAngle;
    protected boolean mPhotoAnalysisEnabled;
    protected boolean mIsTablet;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mIsTablet = DeviceInfoHelper.isTablet();
        if (DbContentManager.isVisit()
                && Preferences.getObj().getMMMode().equals(MobileModuleMode.SalesWorks)
                && (boolean) UserPrefs.getObj().PHOTO_ANALYSIS.get()) {
            // requireNonNull throws if the fragment is not attached to an activity at this point.
            mSensorManager = (SensorManager) Objects.requireNonNull(getActivity()).getSystemService(Context.SENSOR_SERVICE);
            mAccelerometerSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            mPhotoAnalysisEnabled = true;
            // Parses the first PHOTO_MODE field as a number; a non-numeric value throws
            // NumberFormatException out of onCreate.
            prepareForAnalysisPhoto();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The snackbar needs the fragment's view, so it is built here and not in onCreate; unlike
        // onCreate, this check does not require an open visit.
        if (Preferences.getObj().getMMMode().equals(MobileModuleMode.SalesWorks)
                && (boolean) UserPrefs.getObj().PHOTO_ANALYSIS.get()) {
            mWarningPhotoAnalysisSnackbar = initSnackbar();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mPhotoAnalysisEnabled) {
            mSensorManager.registerListener(this, mAccelerometerSensor, SensorManager.SENSOR_DELAY_NORMAL);
            // The display rotation is read once per resume and decides the axis remap in
            // getActualDeviceOrientation.
            mRotation = Objects.requireNonNull(((WindowManager) Objects.requireNonNull(getActivity()).getSystemService(Context.WINDOW_SERVICE))).getDefaultDisplay().getRotation();
            // A cancelled Timer cannot take new tasks, so any old one is stopped and a fresh one
            // created; this keeps a single orientation task running.
            if (mAnglesTimer != null) {
                mAnglesTimer.cancel();
            }
            mAnglesTimer = new Timer();
            TimerTask updateAnglesTask = new TimerTask() {
                @Override
                public void run() {
                    getActualDeviceOrientation();
                }
            };
            // The task runs on the Timer's background thread, not the UI thread.
            mAnglesTimer.schedule(updateAnglesTask, ANGLES_DEFINITION_DELAY, ANGLES_DEFINITION_PERIOD);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(this);
        }
        if (mAnglesTimer != null) {
            mAnglesTimer.cancel();
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        switch (event.sensor.getType()) {
            case Sensor.TYPE_ACCELEROMETER:
                // The values are copied because the sensor framework may reuse the event's array
                // for later events.
                mValuesAccel = normalizeAngles(event.values.clone(), mValuesAccel);
                break;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // Not used
    }

    protected void checkPhotoOnSettings(byte[] data) {
    }

    /**
     * <p>Calculate and set correct orientation in degrees for photos.
     * <p> Camera can return only 0, 90, 180 or 270 degrees.
     */
    public int getAngle(int defAngle) {
        int angle;
        switch (defAngle) {
            case Surface.ROTATION_90:
                angle = calcAngle(mCameraId == 0 ? 270 : 90, mAdditionalAngle);
                break;
            case Surface.ROTATION_180:
                angle = calcAngle(mCameraId == 0 ? 90 : 270, mAdditionalAngle);
                break;
            case Surface.ROTATION_270:
                angle = calcAngle(180, mAdditionalAngle);
                break;
            default:
                angle = calcAngle(0, mAdditionalAngle);
                break;
        }
        return angle;
    }

    /**
     * Rotates defAngle clockwise by angle in whole quarter turns. It finds defAngle's index in
     * mOrientation, adds angle / 90 and wraps once past the end. Example: calcAngle(180, 270)
     * gives index 2 + 3 = 5, which wraps to 1, so the result is 90. A defAngle missing from the
     * table, or an angle below 90, returns defAngle unchanged.
     */
    public int calcAngle(int defAngle, int angle) {
        int found = -1;
        int count = angle / 90;
        for (int i = 0; i < mOrientation.length; i++) {
            if (mOrientation[i] == defAngle) {
                found = i;
                break;
            }
        }
        if (found != -1 && count > 0) {
            found += count;
            found = Math.abs(found >= mOrientation.length ? found - mOrientation.length : found);
            defAngle = mOrientation[found];
        }
        return defAngle;
    }

    /**
     * The text starts empty and is set when shown; the bar uses white text and is anchored to the
     * bottom right.
     */
    private Snackbar initSnackbar() {
        Snackbar warningPhotoAnalysisSnackbar = Snackbar.make(getView(), "", Snackbar.LENGTH_SHORT);
        View sbView = warningPhotoAnalysisSnackbar.getView();
        TextView textView = sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) sbView.getLayoutParams();
        params.gravity = Gravity.RIGHT | Gravity.BOTTOM;
        sbView.setLayoutParams(params);
        return warningPhotoAnalysisSnackbar;
    }

    private void showWarningMessageIfNeed() {
        StringBuilder message = new StringBuilder();
        if (mPhotoSettingsWarning != null) {
            message.append(mPhotoSettingsWarning);
            mPhotoSettingsWarning = null;
        }

        if (mSobelSettingsWarning != null) {
            createMessageByCondition(mSobelSettingsWarning, message);
            mSobelSettingsWarning = null;
        }
        if (message.length() > 0) {

            showWarningPhotoAnalysisDialog(String.valueOf(message));
        }
    }

    private void createMessageByCondition(String condition, StringBuilder message) {
        if (message.length() > 0) {
            message.append(", ").append(condition);
        } else {
            message.append(condition);
        }

    }

    private void checkPhotoSettings(Bitmap bitmap) {
        float widthAndHeight = bitmap.getWidth() * bitmap.getHeight();
        float resultPhotoMegapixels = widthAndHeight / 1000000;
        int resultPhotoMegapixelsRounded = Math.round(resultPhotoMegapixels);
        if (resultPhotoMegapixelsRounded < mSettingMegapixel) {
            mPhotoSettingsWarning = getString(com.solroren.sw.module.content.R.string.alert_dialog_problem_with_megapixels);
        }
    }

    private void prepareForAnalysisPhoto() {
        String megaPix = UserPrefs.getObj().PHOTO_MODE.get().split(SPLIT_FOR_SETTINGS)[0];
        mSettingMegapixel = Double.parseDouble(megaPix);
    }

    /**
     * Builds a rotation matrix from the filtered accelerometer and magnetic values and remaps it
     * to the current display rotation. It then stores azimuth, pitch and roll in mValuesResult.
     * When getRotationMatrix fails, for example in free fall, it leaves mInR unchanged, so the
     * previous matrix is remapped again.
     */
    private void getActualDeviceOrientation() {
        SensorManager.getRotationMatrix(mInR, null, mValuesAccel, mValuesMagnet);

        // Remap coordinate system
        int axisXNew = SensorManager.AXIS_X;
        int axisYNew = SensorManager.AXIS_Y;
        // Each case gives the axis pair that aligns the device frame with the screen for that
        // display rotation, so the angles follow what the user sees.
        switch (mRotation) {
            case Surface.ROTATION_0:
                axisXNew = SensorManager.AXIS_X;
                axisYNew = SensorManager.AXIS_Y;
                break;
            case Surface.ROTATION_90:
                axisXNew = SensorManager.AXIS_Y;
                axisYNew = SensorManager.AXIS_MINUS_X;
                break;
            case Surface.ROTATION_180:
                axisXNew = SensorManager.AXIS_X;
                axisYNew = SensorManager.AXIS_MINUS_Y;
                break;
            case Surface.ROTATION_270:
                axisXNew = SensorManager.AXIS_MINUS_Y;
                axisYNew = SensorManager.AXIS_X;
                break;
        }
        SensorManager.remapCoordinateSystem(mInR, axisXNew, axisYNew, mOutR);
        SensorManager.getOrientation(mOutR, mValuesResult);
    }

    private void showWarningPhotoAnalysisDialog(final String text) {
        getActivity().runOnUiThread(() -> {
            mWarningPhotoAnalysisSnackbar.setText(text);
            mWarningPhotoAnalysisSnackbar.show();
        });
    }

    /**
     * Exponential smoothing: each element becomes old + 0.15 × (new − old). For example, old 0 and
     * new 10 give 1.5. A new array is filled and returned, so the array already stored in
     * mValuesAccel is never written in place.
     */
    private float[] normalizeAngles(float[] input, float[] output) {
        float[] res = null == output ? input : new float[Math.min(input.length, output.length)];
        for (int i = 0; i < Math.min(input.length, output.length); i++) {
            res[i] = output[i] + NORMALIZING_ALPHA * (input[i] - output[i]);
        }
        return res;
    }

    /**
     * The setters chain on the same MetaData. The azimuth is set to the EXIF orientation value,
     * and the time is when this method runs, not when the shot was taken.
     */
    protected void fillMetaData(MetaData metaData, FileSaveHelper fileSaveHelper) {
        int exifOrientation = getExifOrientation(fileSaveHelper.getFileName());
        metaData.setExifOrientation(exifOrientation).setFocalLength(getExifFocalLength(fileSaveHelper.getFileName())).setMagnetic(mValuesMagnet[0], mValuesMagnet[1], mValuesMagnet[2]).setTime(System.currentTimeMillis()).setCameraModel(Build.MODEL).setAzimuth(exifOrientation);
    }

    /**
     * Returns 0 when the file cannot be read, and ExifInterface.ORIENTATION_NORMAL when the file
     * has no orientation tag.
     */
    protected int getExifOrientation(String fileName) {
        ExifInterface exif;
        int exifOrientation = 0;
        try {
            exif = new ExifInterface(fileName);
            exifOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return exifOrientation;
    }

    /**
     * Reads the focal-length tag as an int, falling back to ExifInterface.ORIENTATION_NORMAL when
     * the tag is missing and to 0 when the file cannot be read.
     */
    protected int getExifFocalLength(String fileName) {
        ExifInterface exif;
        int exifOrientation = 0;
        try {
            exif = new ExifInterface(fileName);
            exifOrientation = exif.getAttributeInt(ExifInterface.TAG_FOCAL_LENGTH, ExifInterface.ORIENTATION_NORMAL);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return exifOrientation;
    }
}
