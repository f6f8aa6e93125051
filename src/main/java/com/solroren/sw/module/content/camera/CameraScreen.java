/*
 * Runs a full-screen camera activity that hosts a capture fragment, enforces an optional photo
 * limit per entity, and tracks device tilt from the accelerometer. onCreate reads the intent
 * extras, adds the fragment on first creation, locks the orientation and wires the capture button.
 * A capture disables the button and back navigation until onGetPhoto re-allows back and posts a
 * delayed re-enable. onSensorChanged turns accelerometer axes into degree-like roll and pitch,
 * writes them to the fragment's metadata, updates the rotation that getRotateAngle reports, and
 * feeds an optional CanvasView overlay. Files reach the CameraService bound in onStart through
 * pushToResize, but only while the connection is live.
 */
package com.solroren.sw.module.content.camera;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.module.content.ContentTypes;
import com.solroren.sw.module.content.R;
import com.solroren.sw.module.content.db.DbContentFiles;
import com.solroren.sw.pluginApi.prefs.MobileModuleMode;

import java.io.File;
import java.util.Objects;

/**
 * Main activity which holding camera fragments
 */
public class CameraScreen extends AppCompatActivity implements OnInternalEventListener, SensorEventListener {

    private static final long DELAY_ROTATE_ICONS = 1000;

    /**
     * Keys for the launching intent's extras; onCreate reads the limit, entity type, entity id and
     * image-recognition flag from them.
     */
    public static final String BUNDLE_PHOTOS_LIMIT = "BUNDLE_PHOTOS_LIMIT";
    public static final String BUNDLE_ENTITY_ID = "BUNDLE_ENTITY_ID";
    public static final String BUNDLE_ENTITY_TYPE = "BUNDLE_ENTITY_TYPE";
    public static final String BUNDLE_IMAGE_RECOGNITION_ENABLE = "BUNDLE_IMAGE_RECOGNITION_ENABLE";
    public static final String BUNDLE_SAVE_HELPER = "BUNDLE_SAVE_HELPER";
    public static final String BUNDLE_PHOTO_FILE_SUFFIX = "bundlePhotoFileSufix";
    public static final String BUNDLE_LOCATION = "BUNDLE_MODE";

    private Toast mToastMessage;
    /**
     * Zero means unlimited; any other value is compared with the count of stored content before
     * each capture.
     */
    private int mPhotosLimit;
    /** The entity type id */
    private int mEntityTypeId;
    /** The entity id */
    private String mEntityId;

    /**
     * Restored by the fragment manager on recreation or created in onCreate; onSensorChanged
     * writes its mMetaData on every accelerometer event.
     */
    private BaseCameraHolder mCameraControlFragment;

    private CameraService mService;
    /**
     * True only between onServiceConnected and onServiceDisconnected; it guards both pushToResize
     * and the unbind in onDestroy.
     */
    private boolean mBound;

    /**
     * onSensorChanged only ever assigns ROTATE_0 or ROTATE_90_LEFT here, so the metadata
     * orientation (this value times 90) is 0 or 90.
     */
    private int mOrientation;
    /**
     * Rotation codes stored in mImageRotated and returned from getRotateAngle.
     */
    public static final int ROTATE_0 = 0;
    public static final int ROTATE_90_LEFT = 1;
    public static final int ROTATE_90_RIGHT = 2;
    public static final int ROTATE_180 = 3;

    private SensorManager mSensorManager;
    private Sensor mSensor;

    /**
     * Set by freezeOrientation to 2 for the landscape lock on large screens and 1 for the portrait
     * lock otherwise.
     */
    private int mCurrentOrient;

    private FrameLayout mCameraScreenContainer;
    private CanvasView mCanvasView;

    /**
     * 1 or 2 as computed by getDefaultOrientation.
     */
    private int mDefOrientation;
    private static final int ANGLES_HANDLER_MESSAGE = 2;

    private boolean mImageRecognitionEnable;
    private boolean mIsSalesWorksMode;
    private boolean mIsPhotoAnalisysEnable;
    /**
     * onPostResume runs on every resume, so this flag keeps the missing-sensor dialog to at most
     * one showing per activity instance.
     */
    private boolean mIsShowSensorError;
    /**
     * Starts at ROTATE_0, becomes ROTATE_90_LEFT on large screens in freezeOrientation, then
     * follows the sensor classification and keeps its previous value when no class matches.
     */
    private int mImageRotated = ROTATE_0;
    private Configuration mConfig;
    private boolean mIsTablet;
    /**
     * Acquired in onResume and released in onPause, so acquire and release calls stay paired
     * across the visible lifetime.
     */
    private PowerManager.WakeLock mLockScreenLight;

    private static final int ORIENTATION_HANDEL_MESSAGE = 1;
    /**
     * Disabled when a capture starts; re-enabled by mCameraBtnEnable after DELAY_BTN_DISABLE or
     * directly in onResume.
     */
    private ImageButton mMakePhoto;

    /**
     * Must run in onCreate before onResume registers the listener. getDefaultSensor returns null
     * on devices without an accelerometer; onPostResume warns about that case in photo-analysis
     * mode.
     */
    private void prepareAccelerometer() {
        // get the SensorManager
        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);

        // get Sensor for orientation
        mSensor = mSensorManager.getDefaultSensor(
                Sensor.TYPE_ACCELEROMETER);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    /**
     * True from onResume to onPause; onCameraFailed shows its dialog only while this holds.
     */
    private boolean mIsForeground;

    @Override
    protected void onResume() {
        mIsForeground = true;
        super.onResume();
        // reconnect sensor on resume
        mSensorManager.registerListener(this, mSensor,
                SensorManager.SENSOR_DELAY_NORMAL);

        mLockScreenLight.acquire();
        // Any re-enable dropped in onPause is made up for here.
        mMakePhoto.setEnabled(true);
    }

    @Override
    protected void onPause() {
        mIsForeground = false;
        super.onPause();
        // Stops accelerometer delivery while paused; onResume registers again.
        mSensorManager.unregisterListener(this);
        mLockScreenLight.release();
        // Drops a pending re-enable so it cannot fire while paused; onResume enables the button
        // itself instead.
        mHandler.removeCallbacks(mCameraBtnEnable);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mBound) {
            unbindService(mConnection);
        }
    }

    /**
     * Posted from onGetPhoto after DELAY_BTN_DISABLE to end the capture lockout.
     */
    private Runnable mCameraBtnEnable = new Runnable() {
        @Override
        public void run() {
            mMakePhoto.setEnabled(true);
        }
    };

    /**
     * Returns 2 when the display's natural orientation is landscape and 1 otherwise. Example: a
     * phone held upright reports ROTATION_0 with a portrait configuration, which matches neither
     * branch and gives 1; a tablet at ROTATION_0 in landscape gives 2.
     */
    private int getDefaultOrientation() {
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int rotation = display.getRotation();
        int def_Orientation = 1;

        if ((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) &&
                mConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            def_Orientation = 2;
        } else {
            if ((rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) &&
                    mConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                def_Orientation = 2;
            }
        }
        return def_Orientation;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Bind to CameraService
        Intent intent = new Intent(this, CameraService.class);
        // BIND_AUTO_CREATE starts the service if needed, but the connection arrives asynchronously
        // through mConnection, so mBound stays false until then.
        bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        Logger.log(Event.CameraScreen, Activity.Open);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mConfig = getResources().getConfiguration();

        // Large and xlarge screen layouts count as tablets; this chooses both the layout and the
        // orientation lock.
        mIsTablet = ((mConfig.screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE);

        if (mIsTablet) {
            setContentView(R.layout.activity_camera_screen);
        } else {
            setContentView(R.layout.activity_camera_screen_phone);
        }
        // The result stays cancelled unless other code changes it.
        setResult(RESULT_CANCELED);

        // A single toast is created once and reused for every saved photo.
        mToastMessage = Toast.makeText(this, R.string.camera_file_saved, Toast.LENGTH_LONG);

        // After recreation the fragment manager has already restored the fragment, so it is looked
        // up before the savedInstanceState check.
        mCameraControlFragment =
                (BaseCameraHolder) getSupportFragmentManager().findFragmentById(R.id.fullscreen_content);
        //load camera control container
        // Missing extras become an empty bundle so the fragment still gets arguments.
        Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();

        // The fragment is added only on first creation; adding it again after recreation would
        // stack a second one in the container.
        if (savedInstanceState == null) {
            mCameraControlFragment = getCameraControl();
            mCameraControlFragment.setArguments(extras);
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.fullscreen_content, mCameraControlFragment)
                    .commit();
        }

        //take fragment arguments.
        mImageRecognitionEnable = extras.getBoolean(BUNDLE_IMAGE_RECOGNITION_ENABLE);

        mIsSalesWorksMode = Preferences.getObj().getMMMode().equals(MobileModuleMode.SalesWorks);
        mIsPhotoAnalisysEnable = UserPrefs.getObj().PHOTO_ANALYSIS.get();

        // The hosted fragment must implement ICameraControl, or this cast throws
        // ClassCastException.
        mCameraControl = (ICameraControl) mCameraControlFragment;
        // A missing limit defaults to 0, meaning unlimited.
        mPhotosLimit = extras.getInt(BUNDLE_PHOTOS_LIMIT, 0);
        mEntityTypeId = extras.getInt(BUNDLE_ENTITY_TYPE);
        mEntityId = extras.getString(BUNDLE_ENTITY_ID);

        mDefOrientation = getDefaultOrientation();

        mCameraScreenContainer = findViewById(R.id.camera_screen_container);
        // The overlay exists only when all three flags are true; in every other case mCanvasView
        // stays null.
        if (mImageRecognitionEnable && mIsSalesWorksMode && mIsPhotoAnalisysEnable) {
            mCanvasView = new CanvasView(this);
            mCameraScreenContainer.addView(mCanvasView);
        }

        prepareAccelerometer();
        freezeOrientation(); //freezes screen orientation
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
            actionBar.hide();

        mMakePhoto = findViewById(R.id.camera_make_photo);
        mMakePhoto.setOnClickListener(v -> {
            Logger.log(Event.CameraScreen, Activity.Click);
            // Short-circuit evaluation reaches isGoodAngles only when all three flags are true,
            // which is exactly when mCanvasView exists. If the angles are not good, the click does
            // nothing.
            if (!mImageRecognitionEnable
                    || !mIsPhotoAnalisysEnable
                    || !mIsSalesWorksMode
                    || mCanvasView.isGoodAngles()) {
                // Back navigation is blocked until onGetPhoto or the over-limit branch sets this
                // again.
                mCanBackPress = false;
                if (mPhotosLimit == 0) {
                    mMakePhoto.setEnabled(false);
                    mCameraControl.capturePhoto();
                    runClickAnimation();
                } else {
                    // Counts photos for the specific entity when the type is MdbContent, and for
                    // the whole type otherwise.
                    final int photosMade = (mEntityTypeId == ContentTypes.MdbContent.getValue())
                            ? DbContentFiles.getContentCountByEntity(mEntityTypeId, mEntityId)
                            : DbContentFiles.getContentCountByType(mEntityTypeId);

                    // Example: with a limit of 5, a count of 4 allows the capture, while a count
                    // of 5 shows the limit dialog instead.
                    if (photosMade < mPhotosLimit) {
                        mMakePhoto.setEnabled(false);

                        mCameraControl.capturePhoto();

                        runClickAnimation();
                    } else {
                        showPhotoOverlimitDialog(CameraScreen.this,
                                getResources().getString(R.string.msg_photo_visit_limit, String.valueOf(mPhotosLimit)));
                        // No capture started, so back navigation is allowed again.
                        mCanBackPress = true;
                    }
                }
            }
        });

        // The switch button is always hidden, so the user cannot change cameras from this screen.
        ImageButton changeCamera = findViewById(R.id.camera_switch);
        //Hide change camera button.
        changeCamera.setVisibility(View.GONE);

        findViewById(R.id.camera_close).setOnClickListener(v -> onBackPressed());

        // FULL_WAKE_LOCK keeps the screen at full brightness while the activity is resumed.
        mLockScreenLight = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(
                PowerManager.FULL_WAKE_LOCK, "sw:test");

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

        Logger.log(Event.CameraScreen, Activity.Create);
    }

    private void runClickAnimation() {
        // Gives a capture flash: the container background fades from opaque black to fully
        // transparent over the animator's default duration.
        final ObjectAnimator animator = ObjectAnimator.ofObject(mCameraScreenContainer,
                "backgroundColor",
                new ArgbEvaluator(),
                0xFF000000, 0x00000000);

        animator.start();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // The sensor check runs only when both photo analysis and SalesWorks mode are on;
        // requireNonNull throws if the sensor service is unavailable.
        if (mIsPhotoAnalisysEnable && mIsSalesWorksMode) {
            SensorManager sensorManager = (SensorManager) Objects.requireNonNull(this.getSystemService(SENSOR_SERVICE));
            if (sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) == null && !mIsShowSensorError) {
                showWarningSensorDialog(getString(R.string.alert_dialog_problem_with_sensor));
                mIsShowSensorError = true;
            }
        }
    }

    @Override
    public void onBackPressed() {
        Logger.log(Event.CameraScreen, Activity.Back);
        // While a capture is pending, the back press is logged but has no other effect.
        if (mCanBackPress) super.onBackPressed();
    }

    private boolean mCanBackPress = true;

    /**
     * The camera holder is always a CameraNewFragment.
     */
    private BaseCameraHolder getCameraControl() {
        return new CameraNewFragment();
    }

    /**
     * Freezes screen rotation to current orientation.
     */
    private void freezeOrientation() {
        // Tablets lock to landscape and start with a ROTATE_90_LEFT image rotation; phones lock to
        // portrait and keep ROTATE_0.
        if (mIsTablet) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            mCurrentOrient = 2;
            mImageRotated = ROTATE_90_LEFT;
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            mCurrentOrient = 1;
        }
    }

    /**
     * Show sensor availability warning dialog
     */
    private void showWarningSensorDialog(String message) {
        // The dialog cannot be cancelled by back or an outside touch, so it closes only through
        // its OK button.
        AlertDialog alertDialog = new AlertDialog.Builder(CameraScreen.this,
                com.solroren.sw.corelib.R.style._AlertDialogThemeRounded).create();

        alertDialog.setTitle(com.solroren.sw.corelib.R.string.c_msg_attention);
        alertDialog.setMessage(message);
        alertDialog.setCancelable(false);
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(com.solroren.sw.corelib.R.string.label_ok),
                (dialog, which) -> alertDialog.cancel());

        alertDialog.show();
    }

    /**
     * Defines callbacks for service binding, passed to bindService()
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        // The cast works because the binder is CameraService's local CameraServiceBinder, and the
        // client runs in the same process.
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // We've bound to CameraService, cast the IBinder and get CameraService instance
            CameraService.CameraServiceBinder serviceBinder = (CameraService.CameraServiceBinder) service;
            mService = serviceBinder.getService();
            mBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            mBound = false;
            mService = null;
        }
    };
    /**
     * Milliseconds between a photo arriving and the capture button becoming usable again.
     */
    private static final long DELAY_BTN_DISABLE = 1000;

    /**
     * Handle callback from Camera
     *
     * @param photoFile the image file name
     */
    @Override
    public void onGetPhoto(File photoFile) {
        // Also restores back navigation, which was disabled when the capture started.
        mToastMessage.show();
        mCanBackPress = true;
        //re-enable the capture button after a delay
        mHandler.removeCallbacks(mCameraBtnEnable);
        mHandler.postDelayed(mCameraBtnEnable, DELAY_BTN_DISABLE);
    }

    /**
     * Push file to resize manager
     *
     * @param fileSpec the file for resize
     */
    @Override
    public void pushToResize(ResizeManager.FileSpec fileSpec) {
        // If the service has not connected yet or has disconnected, the file spec is not passed
        // on.
        if (mBound) {
            mService.appendFileToBatch(fileSpec);
        }
    }

    /**
     * Handle camera failure
     */
    @Override
    public void onCameraFailed() {
        // The dialog appears only while the activity is in the foreground, and its OK button
        // finishes the activity.
        if (mIsForeground) {
            new AlertDialog.Builder(CameraScreen.this, com.solroren.sw.corelib.R.style._AlertDialogThemeRounded)
                    .setTitle(com.solroren.sw.corelib.R.string.c_msg_attention)
                    .setCancelable(false)
                    .setPositiveButton(com.solroren.sw.corelib.R.string.label_ok, (dialog, which) -> finish())
                    .setMessage(R.string.camera_warning_camera_access_failed).create().show();
        }
    }

    /** {@inheritDoc} */
    @Override
    public int getRotateAngle() {
        // Holds the most recent sensor classification, or the value set by freezeOrientation if no
        // classification has matched yet.
        return mImageRotated;
    }

    /**
     * Show warning dialog which contains message on the photo limit
     *
     * @param context context
     * @param message message
     */
    private static void showPhotoOverlimitDialog(final Context context, final String message) {
        // Both listeners are empty, so OK only dismisses the dialog through the builder's default
        // behaviour.
        new AlertDialog.Builder(context, com.solroren.sw.corelib.R.style._AlertDialogThemeRounded)
                .setTitle(com.solroren.sw.corelib.R.string.c_msg_attention)
                .setMessage(message)
                .setPositiveButton(context.getResources().getString(com.solroren.sw.corelib.R.string.button_ok), (dialog, which) -> {

                })
                .setOnDismissListener(dialog -> {

                })
                .show();
    }

    /**
     * Handler used to re-enable the capture button.
     */
    private final Handler mHandler = new Handler();

    /**
     * Callback that is invoked when the sensor's orientation changes
     *
     * @param event SensorEvent
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        // check sensor type
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            // assign accelerometric values for the axes
            float ax = event.values[0]; //also interpreted as azimuth -> roll
            float ay = event.values[1]; //also interpreted as pitch
            float az = event.values[2];
            // scale acceleration so that 9.8 m/s^2 maps to 90 degrees
            double roll = ax * 9.183673469387754;
            // Example of the scaling: ax = 4.9 gives a roll of 45.0; values above 9.8 exceed 90.
            double pitch = ay * 9.183673469387754;
            double yaw = az * 9.183673469387754;

            // Hysteresis: from ROTATE_0 the state switches only when |roll| exceeds 70; from
            // ROTATE_90_LEFT it stays while |roll| is between 10 and 90. Example: a roll of 50
            // keeps whichever state is current, and a roll of 95 always yields ROTATE_0.
            if (mOrientation == ROTATE_0) {
                mOrientation = (roll <= 70.0 && roll >= -70.0) ? ROTATE_0 : ROTATE_90_LEFT;
            } else {
                mOrientation = ((roll >= 10.0 && roll <= 90.0) || (roll <= -10.0 && roll >= -90.0)) ? ROTATE_90_LEFT : ROTATE_0;
            }

            // The cast truncates toward zero, so 59.9 becomes 59 and passes a "<= 60" test.
            final int roll_i = (int) roll;
            final int pitch_i = (int) pitch;

            // Nothing changes while both |roll| and |pitch| are at most 40. Otherwise the first
            // matching test wins, so order matters. Example: roll 20 and pitch 80 match isPort,
            // giving ROTATE_0; roll 70 and pitch 30 fail isPort and match isRotate90Left.
            if (!isNotRotated(roll_i, pitch_i) && isPort(roll_i, pitch_i)) {
                mImageRotated = ROTATE_0;
            } else if (!isNotRotated(roll_i, pitch_i) && isRotate90Left(roll_i, pitch_i)) {
                mImageRotated = ROTATE_90_LEFT;
            } else if (!isNotRotated(roll_i, pitch_i) && isRotate90Right(roll_i, pitch_i)) {
                mImageRotated = ROTATE_90_RIGHT;
            } else if (!isNotRotated(roll_i, pitch_i) && isRotate180(roll_i, pitch_i)) {
                mImageRotated = ROTATE_180;
            }

            // Written on every event; the z term passed to setXYZ is always 0.0.
            mCameraControlFragment.mMetaData
                    .setOrientation(mOrientation * 90)
                    .setAccel(roll, pitch, yaw)
                    .setRoll(roll)
                    .setRollReal(roll)
                    .setPitch(pitch)
                    .setPitchReal(pitch)
                    .setXYZ(roll, pitch, 0.0);
            // handleMessage is called directly, so the overlay processes each message
            // synchronously inside this callback rather than through its message queue; arg1
            // carries mImageRotated, and the angles message carries the raw values array.
            if (mCanvasView != null) {
                mCanvasView.getOrientationHandler().handleMessage(mCanvasView.
                        getOrientationHandler().obtainMessage(ORIENTATION_HANDEL_MESSAGE, mImageRotated, 0));
                mCanvasView.getAnglesHandler().handleMessage(mCanvasView.
                        getAnglesHandler().obtainMessage(ANGLES_HANDLER_MESSAGE, event.values));
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * True when the device is near flat, with both angles within ±40; the rotation classification
     * is skipped in that case.
     */
    private boolean isNotRotated(final int roll, final int picth) {
        return roll <= 40 && roll >= -40 && picth <= 40 && picth >= -40;
    }

    /**
     * Upright portrait: pitch at least 60 with roll within ±60.
     */
    private boolean isPort(final int roll, final int picth) {
        return roll <= 60 && roll >= -60 && picth >= 60;
    }

    /**
     * True when pitch is -50 or lower and roll is either between 0 and 60 or at most -50; a roll
     * between -49 and -1 never matches.
     */
    private boolean isRotate180(final int roll, final int picth) {
        return (roll >= 0 && roll <= 60 && picth <= 0 && picth <= -50)
                || (roll <= 0 && roll <= -50 && picth <= 0 && picth <= -50);
    }

    /**
     * Pitch from 0 to 90 and roll from 50 to 90.
     */
    private boolean isRotate90Left(final int roll, final int picth) {
        return picth <= 90 && picth >= 0 && roll <= 90 && roll >= 0 && roll >= 50;
    }

    /**
     * Pitch from 0 to 90 and roll from -90 to 0; a roll of 0 is already taken by isPort or
     * isRotate90Left when pitch is high enough.
     */
    private boolean isRotate90Right(final int roll, final int picth) {
        return picth <= 90 && picth >= 0 && roll >= -90 && roll <= 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onMadePhoto() {
    }

    /**
     * Camera control instance used to manipulate with camera fragment.
     */
    private ICameraControl mCameraControl;
}
