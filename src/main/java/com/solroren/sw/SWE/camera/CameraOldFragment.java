/*
 * Keeps a Camera1 device open only while the fragment is resumed and shows its preview on a
 * SurfaceView added in code. The preview needs both an open camera (mCamera) and a live surface
 * (mHolder), so whichever of openCamera and surfaceCreated comes second starts it. A capture sets
 * the JPEG rotation, and its callback saves the bytes through the save helper and reports the file
 * to the host listener. Open, preview and save failures all go to onCameraFailed.
 */
package com.solroren.sw.SWE.camera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.content.ContentFragment;

import java.io.File;
import java.io.IOException;

/**
 * Camera1 fragment of CameraScreen for devices below API 21: the chosen camera is held from
 * onResume to onPause, previewed on a surface view, and each JPEG is saved through the save helper
 * of the arguments; the saved files go back in the result intent.
 */
public class CameraOldFragment extends BaseCameraHolder implements ICameraControl, SurfaceHolder.Callback {

    private OnInternalEventListener mEventListener;
    private FileSaveHelper mSaveHelper;
    /**
     * Non-null only between a successful openCamera and releaseCamera; capturePhoto and
     * releaseCamera check it for null.
     */
    private Camera mCamera;
    /**
     * Set while the preview surface exists and cleared when it is destroyed.
     */
    private SurfaceHolder mHolder;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity implements OnInternalEventListener.
        mEventListener = (OnInternalEventListener) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The save helper is the Parcelable that CameraScreen puts under BUNDLE_SAVE_HELPER.
        if (getArguments() != null)
            mSaveHelper = getArguments().getParcelable(CameraScreen.BUNDLE_SAVE_HELPER);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        FrameLayout root = (FrameLayout) inflater.inflate(R.layout.fragment_camera_old, container, false);
        SurfaceView preview = new SurfaceView(getActivity());
        root.addView(preview);
        // Registering this fragment as the callback is what delivers the holder to surfaceCreated.
        preview.getHolder().addCallback(this);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Opening here and releasing in onPause keeps the device held only while the fragment is
        // resumed, so other apps can use it meanwhile.
        openCamera();
    }

    @Override
    public void onPause() {
        releaseCamera();
        super.onPause();
    }

    private void openCamera() {
        try {
            // Camera.open throws a RuntimeException when the camera is busy or the id is invalid;
            // the catch below handles it.
            mCamera = Camera.open(mCameraId);
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(mCameraId, info);
            mAdditionalAngle = info.orientation;
            // A front camera's preview is mirrored, so it gets the complement of the sensor angle:
            // front at 270 gives (360-270)%360 = 90, while a back camera at 90 keeps 90.
            mCamera.setDisplayOrientation(info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? (360 - info.orientation) % 360 : info.orientation);
            // When the surface already exists, as on a restart, the preview starts now; otherwise
            // surfaceCreated starts it.
            if (mHolder != null)
                startPreview();
        } catch (RuntimeException e) {
            // Cleared so that capturePhoto and releaseCamera skip the failed device.
            mCamera = null;
            mEventListener.onCameraFailed();
        }
    }

    private void startPreview() {
        try {
            mCamera.setPreviewDisplay(mHolder);
            mCamera.startPreview();
        } catch (IOException | RuntimeException e) {
            mEventListener.onCameraFailed();
        }
    }

    private void releaseCamera() {
        if (mCamera != null) {
            // The preview is stopped before release, and the field is nulled so a second call does
            // nothing.
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mHolder = holder;
        // The camera may not be open yet, or its open may have failed.
        if (mCamera != null)
            startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mHolder = null;
    }

    @Override
    public void capturePhoto() {
        if (mCamera == null)
            return;
        Camera.Parameters parameters = mCamera.getParameters();
        // The JPEG rotation is set for each shot from the device's current angle.
        parameters.setRotation(getAngle(mEventListener.getRotateAngle()));
        mCamera.setParameters(parameters);
        mCamera.takePicture(null, null, (data, camera) -> {
            // The preview stops after a shot; it is started again for the next one.
            camera.startPreview();
            // After the fragment is detached nothing is saved or reported.
            if (!isAdded())
                return;
            File saved = mSaveHelper.saveImageFile(data, "jpg");
            if (saved == null) {
                mEventListener.onCameraFailed();
                return;
            }
            // Each successful shot replaces the activity result with the helper's current list of
            // recently saved files.
            Intent result = new Intent();
            result.putParcelableArrayListExtra(ContentFragment.BUNDLE_RECENTLY_SAVED_FILES, mSaveHelper.getRecentlySavedFiles());
            getActivity().setResult(Activity.RESULT_OK, result);
            mEventListener.onMadePhoto();
            mEventListener.onGetPhoto(saved);
        });
    }

    @Override
    public void restartCamera() {
        releaseCamera();
        openCamera();
    }

    @Override
    public void switchCamera() {
        // The id wraps around, for example 0, 1, 0 with two cameras; Math.max avoids a modulo by
        // zero, so with no cameras reported the id stays 0.
        mCameraId = (mCameraId + 1) % Math.max(1, getTotalCameras());
        restartCamera();
    }

    @Override
    public int getTotalCameras() {
        return Camera.getNumberOfCameras();
    }
}
