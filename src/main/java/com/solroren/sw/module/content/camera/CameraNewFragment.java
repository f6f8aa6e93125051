/*
 * Runs the camera2 cycle for the host camera screen. onResume starts a background handler thread
 * and opens the camera once the texture is available. openCamera picks the camera and the sizes,
 * the state callback starts a repeating preview session, and capturePhoto sends a still request
 * whose JPEG arrives in the ImageReader. Camera callbacks run on the background thread, while
 * saving and host calls are posted to the main thread. The host drives the fragment through
 * ICameraControl and gets results through OnInternalEventListener.
 */
package com.solroren.sw.module.content.camera;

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
import android.util.Size;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.solroren.sw.module.content.FileSaveHelper;
import com.solroren.sw.module.content.databinding.FragmentCameraNewBinding;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

/**
 * Camera screen fragment on the camera2 API: back camera preview on the texture view, a JPEG of the
 * largest size per capture, saved through the save helper of the arguments like the legacy camera
 * fragment does.
 */
public class CameraNewFragment extends BaseCameraHolder implements ICameraControl {

    private FragmentCameraNewBinding mBinding;
    private OnInternalEventListener mEventListener;
    private FileSaveHelper mSaveHelper;
    private CameraDevice mCameraDevice;
    private CameraCaptureSession mSession;
    private ImageReader mImageReader;
    private Size mPreviewSize;
    private HandlerThread mBackgroundThread;
    private Handler mBackgroundHandler;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Id of the camera being opened. onOpened closes any device whose id differs, and closeCamera
     * clears the id, so a device that finishes opening after a pause is closed at once. It is
     * volatile because it is written on the main thread and read on the background thread.
     */
    private volatile String mOpeningId;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host activity must implement OnInternalEventListener.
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
        mBinding = FragmentCameraNewBinding.inflate(inflater, container, false);
        // The capture button of the host screen is used.
        mBinding.cameraMakePhoto.setVisibility(View.GONE);
        return mBinding.getRoot();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new thread is made on each resume, since onPause quits the old one. Camera callbacks
        // and image delivery run on this handler.
        mBackgroundThread = new HandlerThread("CameraBackground");
        mBackgroundThread.start();
        mBackgroundHandler = new Handler(mBackgroundThread.getLooper());
        // On first display the texture may not exist yet, so opening waits for
        // onSurfaceTextureAvailable.
        if (mBinding.cameraPreview.isAvailable())
            openCamera();
        else
            mBinding.cameraPreview.setSurfaceTextureListener(mSurfaceListener);
    }

    @Override
    public void onPause() {
        // Closes the session, device and reader first, while their handler thread is still
        // running; the fields are then cleared for the next resume.
        closeCamera();
        mBackgroundThread.quitSafely();
        mBackgroundThread = null;
        mBackgroundHandler = null;
        super.onPause();
    }

    private final TextureView.SurfaceTextureListener mSurfaceListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(@NonNull SurfaceTexture surface, int width, int height) {
            openCamera();
        }

        @Override
        public void onSurfaceTextureSizeChanged(@NonNull SurfaceTexture surface, int width, int height) {
            configureTransform(width, height);
        }

        @Override
        public boolean onSurfaceTextureDestroyed(@NonNull SurfaceTexture surface) {
            // Returning true lets the TextureView release the SurfaceTexture itself.
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(@NonNull SurfaceTexture surface) {
        }
    };

    @SuppressLint("MissingPermission")
    private void openCamera() {
        CameraManager manager = (CameraManager) requireActivity().getSystemService(Context.CAMERA_SERVICE);
        try {
            String cameraId = null;
            for (String id : manager.getCameraIdList()) {
                Integer facing = manager.getCameraCharacteristics(id).get(CameraCharacteristics.LENS_FACING);
                // The first id is kept as a fallback and is replaced by any back-facing camera. So
                // the last back camera listed wins, and with no back camera the first listed is
                // used.
                if (cameraId == null || (facing != null && facing == CameraCharacteristics.LENS_FACING_BACK))
                    cameraId = id;
            }
            if (cameraId == null) {
                mEventListener.onCameraFailed();
                return;
            }
            CameraCharacteristics characteristics = manager.getCameraCharacteristics(cameraId);
            Integer sensorOrientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
            // The sensor orientation is stored in the inherited mAdditionalAngle, or 0 when it is
            // not reported.
            mAdditionalAngle = sensorOrientation == null ? 0 : sensorOrientation;
            StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            // The photo size is the largest JPEG output by area. Without a stream map, a fixed
            // 1280x960 is used for both the photo and the preview.
            Size largest = map == null ? new Size(1280, 960)
                    : Collections.max(Arrays.asList(map.getOutputSizes(ImageFormat.JPEG)), BY_AREA);
            mPreviewSize = map == null ? largest : previewSize(map.getOutputSizes(SurfaceTexture.class), largest);
            // The ratio is swapped outside landscape so the view is taller than it is wide; for
            // example, a 1440x1080 preview gives 1080:1440 in portrait.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                mBinding.cameraPreview.setAspectRatio(mPreviewSize.getWidth(), mPreviewSize.getHeight());
            else
                mBinding.cameraPreview.setAspectRatio(mPreviewSize.getHeight(), mPreviewSize.getWidth());
            // The view may still measure 0 here, in which case configureTransform leaves the
            // identity matrix.
            configureTransform(mBinding.cameraPreview.getWidth(), mBinding.cameraPreview.getHeight());
            // The reader uses the photo size and holds up to two images, so a new shot can queue
            // while another is being copied.
            mImageReader = ImageReader.newInstance(largest.getWidth(), largest.getHeight(), ImageFormat.JPEG, 2);
            mImageReader.setOnImageAvailableListener(reader -> {
                // try-with-resources closes the Image after its bytes are copied, which frees the
                // reader slot. The copy is needed because the plane buffer is no longer valid once
                // the image closes.
                try (Image image = reader.acquireNextImage()) {
                    ByteBuffer buffer = image.getPlanes()[0].getBuffer();
                    byte[] data = new byte[buffer.remaining()];
                    buffer.get(data);
                    // Saving and host calls belong on the main thread, so only the copied bytes
                    // are handed over.
                    mMainHandler.post(() -> onPictureTaken(data));
                }
            }, mBackgroundHandler);
            // Set just before openCamera so that onOpened can tell this request apart from one
            // made before a close.
            mOpeningId = cameraId;
            manager.openCamera(cameraId, mStateCallback, mBackgroundHandler);
        } catch (CameraAccessException | SecurityException | IllegalArgumentException e) {
            mEventListener.onCameraFailed();
        }
    }

    /** The largest preview size up to 1920x1080 with the photo's aspect ratio, else the smallest offered. */
    private static Size previewSize(Size[] choices, Size photo) {
        Size best = null;
        for (Size s : choices) {
            // The ratio check is an exact cross-multiplication in long. For example, a 1440x1080
            // preview matches a 4032x3024 photo, since 1440*3024 = 1080*4032 = 4354560, with no
            // rounding.
            if (s.getWidth() <= 1920 && s.getHeight() <= 1080
                    && (long) s.getWidth() * photo.getHeight() == (long) s.getHeight() * photo.getWidth()
                    && (best == null || BY_AREA.compare(s, best) > 0))
                best = s;
        }
        return best != null ? best : Collections.min(Arrays.asList(choices), BY_AREA);
    }

    /** Turns the preview picture for a landscape display, where the texture is not turned by itself. */
    private void configureTransform(int viewWidth, int viewHeight) {
        int rotation = requireActivity().getWindowManager().getDefaultDisplay().getRotation();
        Matrix matrix = new Matrix();
        // At ROTATION_0 and ROTATION_180, or while the size is unknown, the identity matrix is
        // applied.
        if (mPreviewSize != null && viewWidth > 0 && viewHeight > 0
                && (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270)) {
            RectF viewRect = new RectF(0, 0, viewWidth, viewHeight);
            // The buffer rectangle has its width and height swapped and is centred on the view, so
            // setRectToRect maps the view onto the turned buffer.
            RectF bufferRect = new RectF(0, 0, mPreviewSize.getHeight(), mPreviewSize.getWidth());
            bufferRect.offset(viewRect.centerX() - bufferRect.centerX(), viewRect.centerY() - bufferRect.centerY());
            matrix.setRectToRect(viewRect, bufferRect, Matrix.ScaleToFit.FILL);
            // Scales to cover: the larger of the two ratios makes the preview fill the view in
            // both directions.
            float scale = Math.max((float) viewHeight / mPreviewSize.getHeight(), (float) viewWidth / mPreviewSize.getWidth());
            matrix.postScale(scale, scale, viewRect.centerX(), viewRect.centerY());
            // ROTATION_90 is 1 and ROTATION_270 is 3, giving -90 and +90 degrees about the view
            // centre.
            matrix.postRotate(90 * (rotation - 2), viewRect.centerX(), viewRect.centerY());
        }
        mBinding.cameraPreview.setTransform(matrix);
    }

    /**
     * Compares pixel areas in long so large sizes cannot overflow int; signum brings the
     * difference back into int range.
     */
    private static final Comparator<Size> BY_AREA = (a, b) ->
            Long.signum((long) a.getWidth() * a.getHeight() - (long) b.getWidth() * b.getHeight());

    private final CameraDevice.StateCallback mStateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(@NonNull CameraDevice camera) {
            // A device that opens after closeCamera, or for an older request, is closed at once
            // instead of being kept.
            if (!camera.getId().equals(mOpeningId)) {
                camera.close();
                return;
            }
            mCameraDevice = camera;
            startPreview();
        }

        @Override
        public void onDisconnected(@NonNull CameraDevice camera) {
            // Only releases the device; unlike onError, the host is not told.
            camera.close();
            mCameraDevice = null;
        }

        @Override
        public void onError(@NonNull CameraDevice camera, int error) {
            camera.close();
            mCameraDevice = null;
            // Runs on the background thread, so the host callback is posted to the main thread.
            mMainHandler.post(() -> mEventListener.onCameraFailed());
        }
    };

    private void startPreview() {
        try {
            SurfaceTexture texture = mBinding.cameraPreview.getSurfaceTexture();
            // The texture buffer is set to the chosen preview size; the texture exists here
            // because opening starts only once it is available.
            texture.setDefaultBufferSize(mPreviewSize.getWidth(), mPreviewSize.getHeight());
            Surface surface = new Surface(texture);
            CaptureRequest.Builder builder = mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            builder.addTarget(surface);
            builder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
            // Both the preview surface and the reader surface are declared when the session is
            // created; a later still capture can target only surfaces listed here.
            mCameraDevice.createCaptureSession(Arrays.asList(surface, mImageReader.getSurface()),
                    new CameraCaptureSession.StateCallback() {
                        @Override
                        public void onConfigured(@NonNull CameraCaptureSession session) {
                            mSession = session;
                            try {
                                // The repeating preview request uses continuous-picture autofocus;
                                // preview frames need no capture callback.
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
        // Cleared first so that an onOpened still in flight closes its device instead of storing
        // it.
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
        // Ignored until the session is configured, so a tap while the camera is opening does
        // nothing.
        if (mCameraDevice == null || mSession == null)
            return;
        try {
            CaptureRequest.Builder builder = mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
            builder.addTarget(mImageReader.getSurface());
            builder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
            // The JPEG orientation is worked out at each capture from the host's current rotation
            // through the inherited getAngle.
            builder.set(CaptureRequest.JPEG_ORIENTATION, getAngle(mEventListener.getRotateAngle()));
            mSession.capture(builder.build(), null, mBackgroundHandler);
        } catch (CameraAccessException | IllegalStateException e) {
            mEventListener.onCameraFailed();
        }
    }

    /** Stores the JPEG of one shot and tells the host screen, as the legacy camera fragment does. */
    private void onPictureTaken(byte[] data) {
        // A JPEG posted after the fragment was detached is dropped.
        if (!isAdded())
            return;
        if (mPhotoAnalysisEnabled)
            checkPhotoOnSettings(data);
        // A null file from the save helper counts as a camera failure and ends this shot without
        // setting a result.
        File saved = mSaveHelper.saveImageFile(data, "jpg", "");
        if (saved == null) {
            mEventListener.onCameraFailed();
            return;
        }
        ResizeManager.FileSpec fileSpec = new ResizeManager.FileSpec(mSaveHelper.getLastFileId(), saved.getAbsolutePath());
        fillMetaData(mMetaData, mSaveHelper);
        Intent result = new Intent();
        // The result intent is rebuilt on every shot, carrying the helper's recently saved files
        // and the metadata filled just above.
        result.putParcelableArrayListExtra("ContentFragment.BUNDLE_RECENTLY_SAVED_FILES", mSaveHelper.getRecentlySavedFiles());
        result.putExtra("ContentFragment.BUNDLE_META_DATA", mMetaData);
        requireActivity().setResult(Activity.RESULT_OK, result);
        mEventListener.onMadePhoto();
        mEventListener.onGetPhoto(saved);
        // The host is told in this order: photo made, then the saved file, then the resize request
        // with the new file id.
        mEventListener.pushToResize(fileSpec);
    }

    @Override
    public void restartCamera() {
        // Reopens only when the view and its texture exist.
        closeCamera();
        if (mBinding != null && mBinding.cameraPreview.isAvailable())
            openCamera();
    }

    @Override
    public void switchCamera() {
        // The camera screen hides its switch button; this fragment keeps the back camera.
    }

    @Override
    public void rotationChanged(int value) {
        // The JPEG orientation is taken at capture time from the host's rotation.
    }

    @Override
    public int getTotalCameras() {
        // Counts every camera the system lists, front and back, although this fragment opens only
        // one; an access error reports zero.
        try {
            return ((CameraManager) requireActivity().getSystemService(Context.CAMERA_SERVICE)).getCameraIdList().length;
        } catch (CameraAccessException e) {
            return 0;
        }
    }
}
