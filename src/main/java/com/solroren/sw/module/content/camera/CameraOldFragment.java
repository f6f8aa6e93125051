/*
 * Camera screen built on the legacy android.hardware.Camera API. The camera is opened in onResume
 * and shown through a CameraPreview added to the inflated layout; onPause stops the preview and
 * onDetach releases the camera. The host activity must implement OnInternalEventListener, which
 * supplies the rotation angle and receives each photo. A capture first runs an autofocus pass when
 * the camera supports it, then sets the photo rotation and takes a picture. The bytes are saved by
 * the argument's FileSaveHelper or into a directory, the activity result is set with metadata, the
 * listener is notified and the preview restarts.
 */
package com.solroren.sw.module.content.camera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.solroren.sw.module.content.FileSaveHelper;
import com.solroren.sw.module.content.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.UUID;

public class CameraOldFragment extends BaseCameraHolder implements ICameraControl, Camera.AutoFocusCallback {
    /**
     * Preference file and key holding the camera id to open on start; this class only reads them.
     */
    protected static final String PREF_CAMERA = "PREF_CAMERA";
    protected static final String PREF_CAMERA_PREV_CAMERA_ID = "PREF_CAMERA_PREV_CAMERA_ID";

    private SharedPreferences mSharedPreferences;
    private CameraPreview mPreview;
    private Camera mCamera;
    private Camera.Parameters mParameters;
    private Camera.CameraInfo mInfo;
    private boolean mHasAutoFocus;
    private String mDirPath;
    private ViewGroup mScreen;
    private OnInternalEventListener mEventListener;
    private FileSaveHelper mSaveHelper;
    private int mCameraType;
    private Handler mHandler;

    /**
     * Capture states. CAPTURING means the pending autofocus should end in a picture. onAutoFocus
     * then moves to PRE_CAPTURE, so later focus callbacks, such as the one from mTryFocus, do not
     * take another shot.
     */
    private static final int CAPTURE_MODE_WAIT = 0;
    private static final int CAPTURE_MODE_PRE_CAPTURE = 1;
    private static final int CAPTURE_MODE_CAPTURING = 2;
    private int mState = CAPTURE_MODE_WAIT;

    /**
     * One autofocus pass, posted a second after the camera opens; it does nothing if the camera
     * was released or has no autofocus.
     */
    private Runnable mTryFocus = new Runnable() {
        @Override
        public void run() {
            if (mCamera != null) {
                if (mHasAutoFocus) {
                    mCamera.autoFocus(CameraOldFragment.this);
                }
            }
        }
    };

    private Camera.PictureCallback mPicture = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            if (mPhotoAnalysisEnabled) {
                checkPhotoOnSettings(data);
            }
            // The file extension comes from the camera's configured picture format, so it matches
            // the bytes received.
            String format = getExtensionForImage(mCamera.getParameters().getPictureFormat());
            File lastSaved = null;
            ResizeManager.FileSpec fileSpec = null;
            // With a save helper, the saved file's id and path become a FileSpec for resizing.
            // Without one, the bytes go to mDirPath under a random name and fileSpec stays null
            // for pushToResize.
            if (mSaveHelper != null) {
                lastSaved = mSaveHelper.saveImageFile(data, format, "");
                fileSpec = new ResizeManager.FileSpec(mSaveHelper.getLastFileId(), lastSaved.getAbsolutePath());
            } else {
                String fileName = getFileName(format);
                lastSaved = writeFile(data, fileName);
            }
            // The result is reset after every shot, so the activity returns the latest saved list
            // and metadata whenever it closes.
            setResultIntent();

            if (mEventListener != null) {
                mEventListener.onMadePhoto();
                mEventListener.onGetPhoto(lastSaved);
                mEventListener.pushToResize(fileSpec);
            }
            // The legacy API stops the preview after takePicture, so it is restarted here before
            // the next shot.
            restartCamera();
        }
    };

    /**
     * Creates the directory if needed and writes the bytes; returns null when creating or writing
     * the file throws.
     */
    private File writeFile(byte[] data, String fileName) {
        File dir = new File(mDirPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        FileOutputStream fos = null;
        File uri = new File(dir, fileName);
        try {
            uri.createNewFile();
            fos = new FileOutputStream(uri);
            fos.write(data, 0, data.length);
        } catch (FileNotFoundException ignored) {
            uri = null;
        } catch (IOException ignored) {
            uri = null;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ignored) {

                }
            }
        }
        return uri;
    }

    private String getFileName(String format) {
        // A random UUID name keeps successive shots from overwriting each other.
        return UUID.randomUUID().toString() + "." + format;
    }

    private String getExtensionForImage(int pictureFormat) {
        // Any format other than JPEG gets the generic "img" extension.
        if (pictureFormat != ImageFormat.JPEG) {
            return "img";
        }
        return "jpg";
    }

    private void checkAutoFocusSupport() {
        // mHasAutoFocus is true only if FOCUS_MODE_AUTO is listed, and it decides whether capture
        // and mTryFocus use autofocus.
        List<String> focusModes = mCamera.getParameters().getSupportedFocusModes();
        if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            mHasAutoFocus = true;
            mCamera.getParameters().setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        } else {
            mHasAutoFocus = false;
        }
    }

    @Override
    public int getTotalCameras() {
        return Camera.getNumberOfCameras();
    }

    @Override
    public void capturePhoto() {
        lockFocus();
    }

    /**
     * With autofocus, any running focus is cancelled and a new pass starts; onAutoFocus takes the
     * picture whether focus succeeded or not. Without autofocus, the picture is taken at once.
     */
    private void lockFocus() {
        if (mHasAutoFocus) {
            mState = CAPTURE_MODE_CAPTURING;
            mCamera.cancelAutoFocus();
            mCamera.getParameters().setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            mCamera.autoFocus(this);
        } else {
            performCapture();
        }
    }

    private void performCapture() {
        Camera.Parameters parameters = mCamera.getParameters();
        // The rotation comes from the listener via getAngle, so mEventListener must be attached,
        // as it is between onAttach and onDetach.
        parameters.setRotation(getAngle(mEventListener.getRotateAngle()));
        mCamera.setParameters(parameters);
        mCamera.takePicture(null, null, mPicture);
    }

    private void setResultIntent() {
        Intent it = new Intent();
        // Metadata is filled only when a save helper exists, but the metadata extra is always
        // sent.
        if (mSaveHelper != null) {
            fillMetaData(mMetaData, mSaveHelper);
            it.putParcelableArrayListExtra("ContentFragment.BUNDLE_RECENTLY_SAVED_FILES", mSaveHelper.getRecentlySavedFiles());
        }
        it.putExtra("ContentFragment.BUNDLE_META_DATA", mMetaData);
        getActivity().setResult(Activity.RESULT_OK, it);
    }

    @Override
    public void restartCamera() {
        if (mCamera != null) {
            if (mHasAutoFocus) {
                mCamera.cancelAutoFocus();
            }
            List<String> focusModes = mCamera.getParameters().getSupportedFocusModes();
            if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                mCamera.getParameters().setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }
            mCamera.stopPreview();
            mCamera.startPreview();
        }
    }

    @Override
    public void switchCamera() {
        int numberOfCamera = Camera.getNumberOfCameras();
        mCamera.startPreview();
        mCamera.release();

        // Cycles to the next camera and wraps to 0: with two cameras, id 1 becomes 0.
        mCameraId = (mCameraId + 1 >= numberOfCamera ? 0 : mCameraId + 1);
        Camera.CameraInfo tempInfo = new Camera.CameraInfo();
        Camera.getCameraInfo(mCameraId, tempInfo);
        // mAdditionalAngle follows the new camera's sensor orientation, so getAngle uses the right
        // base for later shots.
        mAdditionalAngle = tempInfo.orientation;
        mCamera = Camera.open(mCameraId);
        mParameters = mCamera.getParameters();
        checkAutoFocusSupport();
        fetchCameraSpec();

        // The old preview holds the released camera, so it is removed and a new one is built for
        // the new camera.
        mScreen.removeAllViews();
        prepareCameraPreview();
    }

    @Override
    public void rotationChanged(int rotation) {
        if (rotation == OrientationEventListener.ORIENTATION_UNKNOWN) return;

        // Rounds to the nearest quarter turn: 50 gives 95 / 90 × 90 = 90, and 359 gives 360.
        rotation = (rotation + 45) / 90 * 90;
        int resultRotation;
        if (mInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // Front cameras are mirrored, so the angle is subtracted. With orientation 270 and
            // rotation 90, the front result is 180; a back camera with orientation 90 gives (90 +
            // 90) % 360 = 180.
            resultRotation = (mInfo.orientation - rotation + 360) % 360;
        } else {
            resultRotation = (mInfo.orientation + rotation) % 360;
        }
        mParameters.setRotation(resultRotation);
    }

    private void prepareCameraPreview() {
        mPreview = new CameraPreview(getActivity(), mCamera, mCameraType, mInfo, CameraOldFragment.this);
        mScreen.addView(mPreview);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSharedPreferences = getActivity().getSharedPreferences(PREF_CAMERA, Context.MODE_PRIVATE);
        // Defaults to the current mCameraId, which is 0 unless set earlier.
        mCameraId = mSharedPreferences.getInt(PREF_CAMERA_PREV_CAMERA_ID, mCameraId);
        // The save directory comes from the "BUNDLE_MODE" argument and defaults to the public
        // Downloads folder; the fragment needs an arguments bundle.
        mDirPath = getArguments().getString(
                "BUNDLE_MODE",
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath());
        mSaveHelper = getArguments().getParcelable("BUNDLE_SAVE_HELPER");
        Camera.CameraInfo tempInfo = new Camera.CameraInfo();
        Camera.getCameraInfo(mCameraId, tempInfo);
        mAdditionalAngle = tempInfo.orientation;
        // mInfo is set here because rotationChanged reads it before the camera is opened in
        // onResume.
        mInfo = tempInfo;
        mHandler = new Handler();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host activity does not implement
        // OnInternalEventListener.
        mEventListener = (OnInternalEventListener) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mScreen = (ViewGroup) inflater.inflate(R.layout.fragment_camera_old, container, false);
        return mScreen;
    }

    @Override
    public void onResume() {
        super.onResume();
        // On the first resume there is no preview yet, so the camera is opened, checked, scheduled
        // for a focus pass, locked and given a preview. A RuntimeException from opening, such as
        // the camera being in use, is reported through onCameraFailed.
        if (mPreview == null) {
            try {
                mCamera = Camera.open(mCameraId);
                mParameters = mCamera.getParameters();
                fetchCameraSpec();
                checkAutoFocusSupport();
                tryAutofocus();
                mCamera.lock();
                prepareCameraPreview();
            } catch (RuntimeException e) {
                mEventListener.onCameraFailed();
            }
        } else {
            // If the camera was released but the preview view still exists, the camera is reopened
            // and its preview restarted.
            if (mCamera == null) {
                mCamera = Camera.open(mCameraId);
                mParameters = mCamera.getParameters();
                checkAutoFocusSupport();
                tryAutofocus();
                mCamera.startPreview();
            } else if (mPreview.isDestroy()) {
                mScreen.removeAllViews();
                prepareCameraPreview();
            } else mCamera.startPreview();
        }
    }

    private void tryAutofocus() {
        // Delays the first focus pass by 1000 ms after opening.
        mHandler.postDelayed(mTryFocus, 1000);
    }

    /**
     * Refreshes mInfo and the facing for mCameraId; it must run after mCameraId changes and before
     * prepareCameraPreview, which passes both on.
     */
    private void fetchCameraSpec() {
        mInfo = new Camera.CameraInfo();
        Camera.getCameraInfo(mCameraId, mInfo);
        mCameraType = mInfo.facing;
    }

    @Override
    public void onPause() {
        // Only the preview stops here; the camera stays open until onDetach, so a resume can
        // restart it without reopening.
        if (mCamera != null) {
            mCamera.stopPreview();
        }
        super.onPause();
    }

    @Override
    public void onDetach() {
        if (mCamera != null) {
            mCamera.release();
        }
        // Cleared so that a later onResume reopens the camera, and the listener is dropped with
        // the host activity.
        mCamera = null;
        mEventListener = null;
        super.onDetach();
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        // Only an autofocus started by capturePhoto leads to a picture; the success flag is not
        // checked.
        if (mState == CAPTURE_MODE_CAPTURING) {
            mState = CAPTURE_MODE_PRE_CAPTURE;
            performCapture();
        }
    }
}
