/*
 * Shows a legacy Camera's live picture on this SurfaceView. The surface callbacks registered in
 * the constructor attach the camera to the surface, turn it to match the display, and start,
 * restart or stop the preview as the surface is created, resized and destroyed. mDestroy records
 * whether the surface is gone, and callers read it through isDestroy. A finger lifted from the
 * view asks for autofocus with the callback given at construction. Camera RuntimeExceptions are
 * swallowed in every callback, so a camera that is no longer usable leaves the view blank instead
 * of crashing it.
 */
package com.solroren.sw.module.content.camera;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.hardware.Camera;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * Preview surface of the legacy camera: shows the camera picture turned to the display, and a tap
 * asks the camera to focus.
 */
@SuppressLint("ViewConstructor")
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
    private final Activity mActivity;
    private final Camera mCamera;
    private final int mCameraType;
    /**
     * mInfo.orientation is the sensor angle that displayOrientation combines with the display
     * rotation.
     */
    private final Camera.CameraInfo mInfo;
    private final Camera.AutoFocusCallback mFocusCallback;
    private boolean mDestroy;

    public CameraPreview(Activity activity, Camera camera, int cameraType, Camera.CameraInfo info, Camera.AutoFocusCallback focusCallback) {
        super(activity);
        mActivity = activity;
        mCamera = camera;
        mCameraType = cameraType;
        mInfo = info;
        mFocusCallback = focusCallback;
        // Without this registration none of the surface callbacks arrive and the preview never
        // starts.
        getHolder().addCallback(this);
    }

    public boolean isDestroy() {
        return mDestroy;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Cleared again so that a surface recreated after surfaceDestroyed reports itself as live
        // through isDestroy.
        mDestroy = false;
        try {
            mCamera.setPreviewDisplay(holder);
            // The turn is computed only when the surface is created; surfaceChanged does not
            // compute it again.
            mCamera.setDisplayOrientation(displayOrientation());
            mCamera.startPreview();
        } catch (IOException | RuntimeException ignored) {
            // The camera was released meanwhile; the fragment reopens it on resume.
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (holder.getSurface() == null)
            return;
        try {
            // The preview is stopped and restarted around re-attaching the holder, so the camera
            // takes up the surface's new format and size.
            mCamera.stopPreview();
            mCamera.setPreviewDisplay(holder);
            mCamera.startPreview();
        } catch (IOException | RuntimeException ignored) {
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Set before stopPreview, so isDestroy is true even when stopPreview throws.
        mDestroy = true;
        try {
            mCamera.stopPreview();
        } catch (RuntimeException ignored) {
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            try {
                mCamera.autoFocus(mFocusCallback);
            } catch (RuntimeException ignored) {
            }
        }
        // Returning true for every event, ACTION_DOWN included, keeps the gesture coming to this
        // view so that its ACTION_UP arrives.
        return true;
    }

    private int displayOrientation() {
        int degrees;
        switch (mActivity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90: degrees = 90; break;
            case Surface.ROTATION_180: degrees = 180; break;
            case Surface.ROTATION_270: degrees = 270; break;
            // Unknown rotation values count as 0. Front camera with sensor 270 at display 0: (360
            // − 270) % 360 = 90. The outer % 360 turns 360 into 0 when the sum is a multiple of
            // 360.
            default: degrees = 0;
        }
        // The front camera's picture is mirrored, so its turn runs the other way.
        if (mCameraType == Camera.CameraInfo.CAMERA_FACING_FRONT)
            return (360 - (mInfo.orientation + degrees) % 360) % 360;
        // Back camera with sensor 90 at display 90: (90 − 90 + 360) % 360 = 0. Adding 360 keeps
        // the result non-negative, e.g. sensor 90 at display 270 gives 180.
        return (mInfo.orientation - degrees + 360) % 360;
    }
}
