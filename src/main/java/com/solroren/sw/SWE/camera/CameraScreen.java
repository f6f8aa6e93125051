/*
 * Hosts a full-screen camera fragment, locks the screen to portrait on phones or landscape on
 * tablets, and keeps the display awake while in the foreground. A fragment chosen by API level
 * does the capturing through ICameraControl. The activity implements OnInternalEventListener, so
 * it can be told of saved photos and camera failures and can be asked for the current rotation
 * code. The accelerometer listener turns gravity into rough degrees and classifies how the device
 * is held into one of four ROTATE_ codes. After a one-second debounce it rotates the switch-camera
 * icon to match. The shutter is disabled for each shot and re-enabled a second after a saved
 * photo, with an optional cap on saved photos per entity type.
 */
package com.solroren.sw.SWE.camera;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.Toast;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.content.db.DbContentFiles;

import java.io.File;

public class CameraScreen extends AppCompatActivity implements View.OnClickListener, OnInternalEventListener, SensorEventListener {

    private ImageButton mCameraSwitch;
    private FrameLayout mContentView;
    private PowerManager.WakeLock mLockScreenLight;
    private Configuration mConfig;
    /**
     * Natural orientation of the display, as computed by getDefaultOrientation in onCreate.
     */
    private int mDefOrientation;
    private boolean mIsTablet;
    private ICameraControl mCameraControl;
    private SensorManager mSensorManager;
    /**
     * A 0 or 1 flag with hysteresis, set in onSensorChanged; it becomes 1 once the sideways
     * reading passes 70.
     */
    private int mOrientation;
    private FileSaveHelper mSaveHelper;
    private int mPhotosLimit,mEntityTypeId;
    private ImageButton mMakePhoto;
    /**
     * Both delays are in milliseconds, for Handler.postDelayed.
     */
    private final long DELAY_BTN_DISABLE = 1000;
    private final long DELAY_ROTATE_ICONS = 1000;
    /**
     * Created during activity construction on the main thread, so the posted runnables run there
     * and may touch views.
     */
    private final Handler mHandler = new Handler();
    private Sensor mSensor;
    /**
     * Holds one of the ROTATE_ codes, not degrees, and starts at ROTATE_0.
     */
    private int mImageRotated = 0;
    /**
     * Orientation the activity is locked to by freezeOrientation; updateIcon compares it with
     * mDefOrientation.
     */
    private int mCurrentOrient;

    /**
     * Posted by onGetPhoto and removed in onPause.
     */
    private Runnable mCameraBtnEnable = new Runnable() {
        @Override
        public void run() {
            mMakePhoto.setEnabled(true);
        }
    };

    /**
     * Debounced icon refresh posted from onSensorChanged; it reads mImageRotated when it runs, not
     * when it was posted.
     */
    private Runnable mSwitchIcon = new Runnable() {
        @Override
        public void run() {
            updateIcon();
        }
    };

    /**
     * When the locked orientation equals the natural one, each rotation code maps straight to its
     * icon. Otherwise the mapping shifts a quarter turn, so ROTATE_0 gets the 90-right icon and
     * ROTATE_90_LEFT gets the upright one.
     */
    private void updateIcon() {
        int res = 0;
        if (mDefOrientation == mCurrentOrient){
            switch (mImageRotated){
                case ROTATE_0:
                    res = R.drawable.btn_camera_switch_camera_selector;
                    break;
                case ROTATE_90_LEFT:
                    res = R.drawable.btn_camera_switch_camera_rotate_90left_selector;
                    break;
                case ROTATE_90_RIGHT:
                    res = R.drawable.btn_camera_switch_camera_rotate_90right_selector;
                    break;
                case ROTATE_180:
                    res = R.drawable.btn_camera_switch_camera_rotate_180_selector;
                    break;
            }
        } else {
            switch (mImageRotated){
                case ROTATE_0:
                    res = R.drawable.btn_camera_switch_camera_rotate_90right_selector;
                    break;
                case ROTATE_90_LEFT:
                    res = R.drawable.btn_camera_switch_camera_selector;
                    break;
                case ROTATE_90_RIGHT:
                    res = R.drawable.btn_camera_switch_camera_rotate_180_selector;
                    break;
                case ROTATE_180:
                    res = R.drawable.btn_camera_switch_camera_rotate_90left_selector;
                    break;
            }
        }
        // res stays 0 for a code outside 0..3, which leaves the current icon in place.
        if (res != 0) {
            mCameraSwitch.setImageResource(res);
        }
    }

    /**
     * An unrotated (0 or 180) display that reports landscape is naturally landscape, and so is a
     * quarter-turned display that reports portrait. For example, a phone at ROTATION_90 reporting
     * landscape yields PORTRAIT. mConfig must be set first.
     */
    private int getDefaultOrientation() {
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        int rotation = windowManager.getDefaultDisplay().getRotation();

        if (((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) && mConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) ||
                ((rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) && mConfig.orientation == Configuration.ORIENTATION_PORTRAIT)) {
            return Configuration.ORIENTATION_LANDSCAPE;
        } else {
            return Configuration.ORIENTATION_PORTRAIT;
        }
    }

////////////////////////////////////////////////////////////////////////////////////////////////////
//    Life cycle
////////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_screen);

        // Default result, so finishing without another setResult reports cancellation to the
        // caller.
        setResult(Activity.RESULT_CANCELED);

        // After recreation the fragment manager has already restored the fragment into the
        // container, so it is looked up here rather than created; the value found is used only in
        // the else branch.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fullscreen_content);
        if (savedInstanceState == null) {
            // On a fresh start the launch extras, or an empty bundle, become the fragment's
            // arguments.
            fragment = getCameraControl();
            Bundle args = getIntent().getExtras();

            if (args == null) {
                args = new Bundle();
            }

            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(R.id.fullscreen_content, fragment).commit();
            // The chosen fragment must implement ICameraControl, or this cast throws
            // ClassCastException.
            mCameraControl = (ICameraControl) fragment;

        } else {
            mCameraControl = (ICameraControl) fragment;
        }

        // Null when the extra is absent.
        mSaveHelper = getIntent().getParcelableExtra(CameraScreen.BUNDLE_SAVE_HELPER);

        // if there is 0 limit, let's make as many photos as you like.
        mPhotosLimit = getIntent().getIntExtra(CameraScreen.BUNDLE_PHOTOS_LIMIT,0);
        // Entity type whose saved-content count is checked against mPhotosLimit.
        mEntityTypeId = getIntent().getIntExtra(CameraScreen.BUNDLE_ENTITY_TYPE, 0);
        // mConfig must be set before getDefaultOrientation runs, and mIsTablet before
        // freezeOrientation, which fixes the order of these steps.
        mConfig = getResources().getConfiguration();
        mDefOrientation = getDefaultOrientation();

        // The large and xlarge screen-size buckets both count as tablets.
        mIsTablet = (mConfig.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;

        mContentView = (FrameLayout) findViewById(R.id.fullscreen_content);
        mCameraSwitch = (ImageButton) findViewById(R.id.camera_switch);
        // Only looks up the accelerometer; listening starts in onResume.
        prepareAccelerometer();
        freezeOrientation();
        // Hide UI first
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        mMakePhoto = (ImageButton) findViewById(R.id.camera_make_photo);
        mMakePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPhotosLimit ==0) {
                    mMakePhoto.setEnabled(false); // disable for waiting result to save
                    mCameraControl.capturePhoto();
                } else {
                    // With a limit set, a photo is taken only while the count for mEntityTypeId is
                    // below it. With a limit of 5, a count of 4 captures and a count of 5 shows
                    // the limit toast.
                    int contentCountByType = DbContentFiles.getContentCountByType(mEntityTypeId);
                    if(contentCountByType <mPhotosLimit) {
                        mMakePhoto.setEnabled(false); // disable for waiting result to save
                        mCameraControl.capturePhoto();
                    }
                    else
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.msg_photo_visit_limit, String.valueOf(mPhotosLimit)), Toast.LENGTH_SHORT).show();
                }
            }
        });

        mCameraSwitch.setOnClickListener(this);

        // The switch button is hidden when the fragment reports at most one camera.
        mCameraSwitch.setVisibility(mCameraControl.getTotalCameras() <= 1 ? View.GONE : View.VISIBLE);

        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        // Acquired in onResume and released in onPause, so the screen stays lit only while the
        // camera is in the foreground.
        mLockScreenLight = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "test");
    }

    /**
     * h[-60,60],v[60,...]
     */
    private boolean isPort (int xDegree, int yDegree){
        // For example, (0, 90) while standing upright in portrait.
        return xDegree <= 60 && xDegree >= -60 && yDegree >= 60;
    }

    /**
     * h[50,90],v[0,90]
     */
    private boolean isRotate90Left (int xDegree, int yDegree){
        // A device on its side with gravity along +x reads about (90, 0), which lands here.
        return yDegree <= 90 && yDegree >= 0 && (yDegree <= 50 || yDegree > -50) &&
                        xDegree <= 90 && xDegree >= 0 && xDegree >= 50;
    }

    /**
     * h[-90,0],v[0,90]
     */
    private boolean isRotate90Right (int xDegree, int yDegree){
        // Mirror case for negative x. It also catches readings like (-30, 50), which fail isPort
        // because y is under 60.
        return yDegree <= 90 && yDegree >= 0 &&
                xDegree >= -90 && xDegree <= 0;
    }

    /**
     * h[0,60],v[...,-50]; h[...,-50],v[...,-50]
     */
    private boolean isRotate180 (int xDegree, int yDegree){
        // Upside-down holds, for example (0, -90).
        return (xDegree >= 0 && xDegree <= 60 &&
                yDegree <=0  && yDegree <= -50) ||
                (xDegree <= 0 && xDegree <= -50 &&
                        yDegree <= 0 && yDegree<= -50);
    }

    /**
     * Below Lollipop (API 21) this returns CameraOldFragment, otherwise CameraNewFragment; the
     * caller casts either one to ICameraControl.
     */
    private Fragment getCameraControl() {
        Fragment fragment;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            fragment = new CameraOldFragment();
        } else {
            fragment = new CameraNewFragment();
        }
        return fragment;
    }

    /**
     * Fixes the activity orientation so that rotation is followed only through the accelerometer;
     * mCurrentOrient records the locked value for updateIcon.
     */
    private void freezeOrientation() {
        if (mIsTablet) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            mCurrentOrient = Configuration.ORIENTATION_LANDSCAPE;
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            mCurrentOrient = Configuration.ORIENTATION_PORTRAIT;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Pairs with unregisterListener in onPause, so no sensor events arrive while paused.
        mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_NORMAL);
        mLockScreenLight.acquire();
        // Any re-enable dropped in onPause is made up for here.
        mMakePhoto.setEnabled(true);
    }

    private void prepareAccelerometer() {
        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        // getDefaultSensor returns null on a device without an accelerometer.
        mSensor =  mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if(event.sensor.getType() == Sensor.TYPE_ACCELEROMETER){
            double xA,yA;
            float x = event.values[0];
            float y = event.values[1];
            // Scales m/s² so that full gravity, 9.8, becomes 90: x = 4.9 gives xA = 45, roughly
            // degrees of tilt.
            double coefficient = 90.0/9.8;

            xA = x*coefficient;
            yA = y*coefficient;
            boolean currentOrientation = false;

            // Hysteresis: from 0 the flag flips only past ±70, but once it is 1 it holds for any
            // |xA| from 10 to 90. So xA = 50 keeps whichever value it had.
            if(mOrientation == 0){//isPortrait
                if (xA > 70 || xA < -70){
                    currentOrientation = true;
                } else {
                    currentOrientation = false;
                }
            } else {//isLandscape
                if (xA <= 90 && xA >= 10 || xA >= -90 && xA <= -10){
                    currentOrientation = true;
                } else {
                    currentOrientation = false;
                }
            }
            mOrientation= currentOrientation?1:0;
            // The casts truncate toward zero, so 45.9 becomes 45.
            int rx = (int)xA;
            int ry = (int)yA;
            
            int oldDeg = mImageRotated;

            // The tests run in order and the first match wins, so overlapping ranges go to the
            // earlier test. Flat on a table, about (0, 0), counts as not rotated. When no test
            // matches, e.g. (-60, -30), mImageRotated keeps its previous value.
            if (isNotRotated(rx,ry)) {
                mImageRotated = ROTATE_0;
            }
            else
                if (isPort(rx,ry)){
                    mImageRotated = ROTATE_0;
                } else
                    if (isRotate90Left(rx,ry)) {
                        mImageRotated = ROTATE_90_LEFT;
                    } else
                        if (isRotate90Right(rx,ry)) {
                            mImageRotated = ROTATE_90_RIGHT;
                        } else
                            if(isRotate180(rx,ry)){
                                mImageRotated = ROTATE_180;
                            }

            // Each change cancels the pending icon update and restarts the one-second delay, so
            // the icon turns only after the reading settles.
            if (mImageRotated != oldDeg){
                mHandler.removeCallbacks(mSwitchIcon);
                mHandler.postDelayed(mSwitchIcon,DELAY_ROTATE_ICONS);
            }
        }
    }

    /**
     * True when both axes are within ±40, i.e. the device lies near flat.
     */
    private boolean isNotRotated(int rx, int ry) {
        return rx<=40 && rx>=-40 && ry<=40 && ry>=-40;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {
    }

    @Override
    protected void onPause() {
        super.onPause();
        mSensorManager.unregisterListener(this);
        mLockScreenLight.release();
        // Drops any pending shutter re-enable; onResume enables the button directly.
        mHandler.removeCallbacks(mCameraBtnEnable);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

////////////////////////////////////////////////////////////////////////////////////////////////////
//    View.OnClickListener
////////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onClick(View v) {
        // Only the switch button routes here; the shutter has its own listener, set in onCreate.
        switch (v.getId()) {
            case R.id.camera_switch:
                mCameraControl.switchCamera();
                break;
        }
    }

////////////////////////////////////////////////////////////////////////////////////////////////////
//    OnInternalEventListener
////////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onGetPhoto(File outFile) {
        Toast.makeText(CameraScreen.this, R.string.camera_file_saved, Toast.LENGTH_LONG).show();
        // Removing first keeps a single pending re-enable, so the shutter returns 1000 ms after
        // the latest saved photo.
        mHandler.removeCallbacks(mCameraBtnEnable);
        mHandler.postDelayed(mCameraBtnEnable, DELAY_BTN_DISABLE);
    }

    @Override
    public void onMadePhoto() {
    }

////////////////////////////////////////////////////////////////////////////////////////////////////
//  Orientation from rotation vector
////////////////////////////////////////////////////////////////////////////////////////////////////

    private void update(float[] vectors) {
        float[] rotationMatrix = new float[9];
        SensorManager.getRotationMatrixFromVector(rotationMatrix, vectors);        
        int worldAxisX = SensorManager.AXIS_X;
        int worldAxisZ = SensorManager.AXIS_Z;
        float[] adjustedRotationMatrix = new float[9];
        SensorManager.remapCoordinateSystem(rotationMatrix, worldAxisX, worldAxisZ, adjustedRotationMatrix);
        float[] orientation = new float[3];
        SensorManager.getOrientation(adjustedRotationMatrix, orientation);
    }

////////////////////////////////////////////////////////////////////////////////////////////////////
//  Fail Camera detection
////////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onCameraFailed() {
        // The dialog cannot be cancelled, so the only way out is the yes button. It finishes the
        // activity with the RESULT_CANCELED set in onCreate.
        new AlertDialog.Builder(this)
                .setTitle(R.string.camera_title_warning)
                .setCancelable(false)
                .setPositiveButton(R.string.label_yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setMessage(R.string.camera_warning_camera_access_failed)
                .create()
                .show();
    }

    @Override
    public int getRotateAngle() {
        // Returns a ROTATE_ code from 0 to 3, not an angle in degrees.
        return mImageRotated;
    }

    // Constants
    public static final String BUNDLE_LOCATION = "BUNDLE_MODE";
    /**
     * Intent extra keys read in onCreate.
     */
    public static final String BUNDLE_SAVE_HELPER = "BUNDLE_SAVE_HELPER";
    public static final String BUNDLE_PHOTOS_LIMIT = "BUNDLE_PHOTOS_LIMIT";
    public static final String BUNDLE_ENTITY_TYPE = "BUNDLE_ENTITY_TYPE";

    /**
     * Codes stored in mImageRotated and handed out by getRotateAngle.
     */
    public static final int ROTATE_0 = 0;
    public static final int ROTATE_90_LEFT  = 1;
    public static final int ROTATE_90_RIGHT = 2;
    public static final int ROTATE_180 = 3;

}
