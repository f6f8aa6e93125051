/*
 * Camera2 capture for the host camera screen. onResume starts a background thread and opens the
 * camera once the preview texture exists. openCamera picks the device, the photo and preview sizes
 * and a JPEG ImageReader. When the device opens, startPreview builds one session with both the
 * preview surface and the reader surface. capturePhoto sends a still request on that session; the
 * reader copies the bytes on the background thread and posts onPictureTaken to the main thread,
 * which saves the file and reports to the host. onPause closes the session, device and reader
 * before stopping the thread.
 */
package com.solroren.sw.SWE.camera;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.content.ContentFragment;
import com.solroren.sw.module.content.camera.AutoFitTextureView;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

/**
 * Camera2 fragment of CameraScreen: back (or, switched, front) camera preview on a texture view, one JPEG of the largest
 * size per capture, saved through the save helper of the arguments; the saved files go back in the
 * result intent.
 */
public class CameraNewFragment extends BaseCameraHolder implements ICameraControl {

    private AutoFitTextureView mPreview;
    private OnInternalEventListener mEventListener;
    private FileSaveHelper mSaveHelper;
    private CameraDevice mCameraDevice;
    private CameraCaptureSession mSession;
    private ImageReader mImageReader;
    private Size mPreviewSize;
    private HandlerThread mBackgroundThread;
    private Handler mBackgroundHandler;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private boolean mUseFront;
    /**
     * Written on the main thread and read in onOpened on the background thread; closeCamera clears
     * it, so a device that finishes opening after a close or switch is closed on arrival.
     */
    private volatile String mOpeningId;

    /**
     * Compares by pixel count in long, so a large width times height cannot overflow int; signum
     * turns the difference into -1, 0 or 1.
     */
    private static final Comparator<Size> BY_AREA = (a, b) ->
            Long.signum((long) a.getWidth() * a.getHeight() - (long) b.getWidth() * b.getHeight());

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity implements OnInternalEventListener.
        mEventListener = (OnInternalEventListener) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null)
            mSaveHelper = getArguments().getParcelable(CameraScreen.BUNDLE_SAVE_HELPER);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_camera_new, container, false);
        // The capture button of the host screen is used.
        root.findViewById(R.id.camera_make_photo).setVisibility(View.GONE);
        mPreview = root.findViewById(R.id.camera_preview);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A fresh thread is started on every resume; device callbacks, session setup, image
        // delivery and captures all run on its handler.
        mBackgroundThread = new HandlerThread("CameraBackground");
        mBackgroundThread.start();
        mBackgroundHandler = new Handler(mBackgroundThread.getLooper());
        // If the texture survived the pause it is already available and the camera opens at once;
        // otherwise opening waits for onSurfaceTextureAvailable.
        if (mPreview.isAvailable())
            openCamera();
        else
            mPreview.setSurfaceTextureListener(mSurfaceListener);
    }

    @Override
    public void onPause() {
        // The camera is closed before the thread quits, because its callbacks are delivered on
        // that thread's handler.
        closeCamera();
        mBackgroundThread.quitSafely();
        mBackgroundThread = null;
        mBackgroundHandler = null;
        super.onPause();
    }

    private final TextureView.SurfaceTextureListener mSurfaceListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            openCamera();
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            configureTransform(width, height);
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            // Returning true lets the TextureView release the SurfaceTexture itself.
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        }
    };

    /** The first camera facing the chosen way (back unless switched), else the first one. */
    private String findCameraId(CameraManager manager) throws CameraAccessException {
        // With ids "0" (back) and "1" (front) and mUseFront false, "0" is returned; if no camera
        // faces the wanted way, the first id is used, and null only when the list is empty.
        int wanted = mUseFront ? CameraCharacteristics.LENS_FACING_FRONT : CameraCharacteristics.LENS_FACING_BACK;
        String cameraId = null;
        for (String id : manager.getCameraIdList()) {
            Integer facing = manager.getCameraCharacteristics(id).get(CameraCharacteristics.LENS_FACING);
            if (facing != null && facing == wanted)
                return id;
            if (cameraId == null)
                cameraId = id;
        }
        return cameraId;
    }

    @SuppressLint("MissingPermission")
    private void openCamera() {
        CameraManager manager = (CameraManager) getActivity().getSystemService(Context.CAMERA_SERVICE);
        try {
            String cameraId = findCameraId(manager);
            if (cameraId == null) {
                mEventListener.onCameraFailed();
                return;
            }
            CameraCharacteristics characteristics = manager.getCameraCharacteristics(cameraId);
            Integer facing = characteristics.get(CameraCharacteristics.LENS_FACING);
            // Sets the inherited camera index (1 for a front lens, 0 otherwise) and the sensor
            // orientation, for example 90, as the extra angle.
            mCameraId = facing != null && facing == CameraCharacteristics.LENS_FACING_FRONT ? 1 : 0;
            Integer sensorOrientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
            mAdditionalAngle = sensorOrientation == null ? 0 : sensorOrientation;
            StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            // Without a stream map, 1280x960 serves as both photo and preview size.
            Size largest = map == null ? new Size(1280, 960)
                    : Collections.max(Arrays.asList(map.getOutputSizes(ImageFormat.JPEG)), BY_AREA);
            mPreviewSize = map == null ? largest : previewSize(map.getOutputSizes(SurfaceTexture.class), largest);
            // Preview sizes are landscape, so in portrait the view gets height by width; a
            // 1440x1080 preview gives a 1080:1440 view.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                mPreview.setAspectRatio(mPreviewSize.getWidth(), mPreviewSize.getHeight());
            else
                mPreview.setAspectRatio(mPreviewSize.getHeight(), mPreviewSize.getWidth());
            configureTransform(mPreview.getWidth(), mPreview.getHeight());
            // The reader has the full photo size; maxImages 2 lets a second image be queued while
            // the first is still being copied.
            mImageReader = ImageReader.newInstance(largest.getWidth(), largest.getHeight(), ImageFormat.JPEG, 2);
            mImageReader.setOnImageAvailableListener(reader -> {
                // The bytes are copied out because the buffer belongs to the image, which
                // try-with-resources closes right after; saving then happens on the main thread.
                try (Image image = reader.acquireNextImage()) {
                    ByteBuffer buffer = image.getPlanes()[0].getBuffer();
                    byte[] data = new byte[buffer.remaining()];
                    buffer.get(data);
                    mMainHandler.post(() -> onPictureTaken(data));
                }
            }, mBackgroundHandler);
            // Set before the asynchronous open, so onOpened can tell whether this is still the
            // device being waited for.
            mOpeningId = cameraId;
            manager.openCamera(cameraId, mStateCallback, mBackgroundHandler);
        } catch (CameraAccessException | SecurityException | IllegalArgumentException e) {
            mEventListener.onCameraFailed();
        }
    }

    /** The largest preview size up to 1920x1080 with the photo's aspect ratio, else the smallest offered. */
    private static Size previewSize(Size[] choices, Size photo) {
        // Ratios are compared by cross-multiplication, not division. For a 4000x3000 photo,
        // 1920x1080 fails (5,760,000 vs 4,320,000), 1440x1080 matches (4,320,000 both) and beats
        // 640x480 by area.
        Size best = null;
        for (Size s : choices) {
            if (s.getWidth() <= 1920 && s.getHeight() <= 1080
                    && (long) s.getWidth() * photo.getHeight() == (long) s.getHeight() * photo.getWidth()
                    && (best == null || BY_AREA.compare(s, best) > 0))
                best = s;
        }
        return best != null ? best : Collections.min(Arrays.asList(choices), BY_AREA);
    }

    /** Turns the preview picture for a landscape display, where the texture is not turned by itself. */
    private void configureTransform(int viewWidth, int viewHeight) {
        int rotation = getActivity().getWindowManager().getDefaultDisplay().getRotation();
        Matrix matrix = new Matrix();
        // Only a display turned 90 or 270 degrees, with a known preview size and a measured view,
        // gets a transform; otherwise the identity matrix resets any earlier one.
        if (mPreviewSize != null && viewWidth > 0 && viewHeight > 0
                && (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270)) {
            RectF viewRect = new RectF(0, 0, viewWidth, viewHeight);
            RectF bufferRect = new RectF(0, 0, mPreviewSize.getHeight(), mPreviewSize.getWidth());
            bufferRect.offset(viewRect.centerX() - bufferRect.centerX(), viewRect.centerY() - bufferRect.centerY());
            matrix.setRectToRect(viewRect, bufferRect, Matrix.ScaleToFit.FILL);
            // Scales to fill the view on the tighter side, cropping rather than leaving bars.
            float scale = Math.max((float) viewHeight / mPreviewSize.getHeight(), (float) viewWidth / mPreviewSize.getWidth());
            matrix.postScale(scale, scale, viewRect.centerX(), viewRect.centerY());
            // ROTATION_90 is 1 and ROTATION_270 is 3, giving -90 and +90 degrees.
            matrix.postRotate(90 * (rotation - 2), viewRect.centerX(), viewRect.centerY());
        }
        mPreview.setTransform(matrix);
    }

    private final CameraDevice.StateCallback mStateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(@NonNull CameraDevice camera) {
            if (!camera.getId().equals(mOpeningId)) {
                camera.close();
                return;
            }
            mCameraDevice = camera;
            startPreview();
        }

        @Override
        public void onDisconnected(@NonNull CameraDevice camera) {
            // A disconnect only drops the device and reports nothing, unlike onError, which posts
            // the failure to the main thread because these callbacks run on the background thread.
            camera.close();
            mCameraDevice = null;
        }

        @Override
        public void onError(@NonNull CameraDevice camera, int error) {
            camera.close();
            mCameraDevice = null;
            mMainHandler.post(() -> mEventListener.onCameraFailed());
        }
    };

    private void startPreview() {
        try {
            // Runs on the background thread from onOpened; the texture buffer is sized to the
            // chosen preview size so the view's aspect ratio matches it.
            SurfaceTexture texture = mPreview.getSurfaceTexture();
            texture.setDefaultBufferSize(mPreviewSize.getWidth(), mPreviewSize.getHeight());
            Surface surface = new Surface(texture);
            CaptureRequest.Builder builder = mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            builder.addTarget(surface);
            builder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
            // The reader surface is part of the session from the start, so stills can be captured
            // later without reconfiguring it.
            mCameraDevice.createCaptureSession(Arrays.asList(surface, mImageReader.getSurface()),
                    new CameraCaptureSession.StateCallback() {
                        @Override
                        public void onConfigured(@NonNull CameraCaptureSession session) {
                            // Assigned on the background thread; capturePhoto reads it on the main
                            // thread and does nothing while it is still null.
                            mSession = session;
                            try {
                                session.setRepeatingRequest(builder.build(), null, mBackgroundHandler);
                            } catch (CameraAccessException | IllegalStateException e) {
                                mMainHandler.post(() -> mEventListener.onCameraFailed());
                            }
                        }

                        @Override
                        public void onConfigureFailed(@NonNull CameraCaptureSession session) {
                            mMainHandler.post(() -> mEventListener.onCameraFailed());
                        }
                    }, mBackgroundHandler);
        } catch (CameraAccessException | IllegalStateException e) {
            mMainHandler.post(() -> mEventListener.onCameraFailed());
        }
    }

    private void closeCamera() {
        mOpeningId = null;
        if (mSession != null) {
            mSession.close();
            mSession = null;
        }
        if (mCameraDevice != null) {
            mCameraDevice.close();
            mCameraDevice = null;
        }
        if (mImageReader != null) {
            mImageReader.close();
            mImageReader = null;
        }
    }

    @Override
    public void capturePhoto() {
        // Until the device is open and the session is configured, a capture request is silently
        // ignored.
        if (mCameraDevice == null || mSession == null)
            return;
        try {
            CaptureRequest.Builder builder = mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
            builder.addTarget(mImageReader.getSurface());
            builder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
            // The JPEG orientation comes from the inherited getAngle applied to the host's current
            // rotation angle.
            builder.set(CaptureRequest.JPEG_ORIENTATION, getAngle(mEventListener.getRotateAngle()));
            mSession.capture(builder.build(), null, mBackgroundHandler);
        } catch (CameraAccessException | IllegalStateException e) {
            mEventListener.onCameraFailed();
        }
    }

    /** Stores the JPEG of one shot, puts the saved files into the result and tells the host screen. */
    private void onPictureTaken(byte[] data) {
        // The image may arrive after the fragment has been detached; it is then dropped unsaved.
        if (!isAdded())
            return;
        // A null result from the save helper is reported to the host as a camera failure.
        File saved = mSaveHelper.saveImageFile(data, "jpg");
        if (saved == null) {
            mEventListener.onCameraFailed();
            return;
        }
        Intent result = new Intent();
        // The result carries the helper's whole recently-saved list, not only this shot, and is
        // set again after each photo.
        result.putParcelableArrayListExtra(ContentFragment.BUNDLE_RECENTLY_SAVED_FILES, mSaveHelper.getRecentlySavedFiles());
        getActivity().setResult(Activity.RESULT_OK, result);
        mEventListener.onMadePhoto();
        mEventListener.onGetPhoto(saved);
    }

    @Override
    public void restartCamera() {
        closeCamera();
        // If the texture is not ready, reopening is left to the surface listener or the next
        // onResume.
        if (mPreview != null && mPreview.isAvailable())
            openCamera();
    }

    @Override
    public void switchCamera() {
        // Flips the wanted facing; findCameraId falls back to the first camera when none faces
        // that way.
        mUseFront = !mUseFront;
        restartCamera();
    }

    /**
     * The count comes from the older android.hardware.Camera API, not from CameraManager.
     */
    @Override
    public int getTotalCameras() {
        // Asked by the host right after adding this fragment, before it is attached, so no
        // context is needed here.
        return android.hardware.Camera.getNumberOfCameras();
    }
}
