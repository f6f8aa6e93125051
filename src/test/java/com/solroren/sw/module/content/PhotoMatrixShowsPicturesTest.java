package com.solroren.sw.module.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.camera2.CameraCharacteristics;
import android.view.MotionEvent;
import android.widget.ImageView;

import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.module.content.camera.PhotoCameraActivity;
import com.solroren.sw.module.content.photo_puzzle_content.photo_matrix.MatrixActivity;
import com.solroren.sw.module.content.photo_puzzle_content.widgets.HelperModel;
import com.solroren.sw.module.content.photo_puzzle_content.widgets.ui.DeletePhotoDialog;
import com.solroren.sw.ordering.Visit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

/**
 * A photo report's matrix opened with the extras its content list gives it, on an image-recognition session as the
 * sync delivers it: the cells show the downloaded photos (plain file paths), a file not yet downloaded none.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoMatrixShowsPicturesTest {
    /** CameraX's start-up, held and never run: held, so that it doesn't fail later, in another test, when it is collected. */
    private static final java.util.List<Runnable> CAMERA_STARTING = new java.util.ArrayList<>();


    /** CameraX's provider let go, so that the next test that opens the camera starts it anew. */
    @After
    public void releaseCamera() {
        ProcessCameraProvider.shutdown();
    }

    @Test
    public void cellsShowTheirPhotos() throws Exception {
        Visit.open("matrix");
        session();
        OutletContentShownTest.photo("F1", "left.jpg");
        OutletContentShownTest.photo("F2", "right.jpg");
        MainDbProvider.execSQL("insert into tblContentFiles(ContentFileID, ContentID, ContentFileName, ContentFileUniqueName, Status, ReadyToUse, ContentType, State, TransferDirection)"
                + " values('F3', 'C1', 'top.jpg', '20260101/top.jpg', 2, '0', 'image/jpeg', 0, '1')");

        MatrixActivity matrix = Visit.start(matrix());
        Visit.idle(); // the pictures load on Glide's threads

        // two per row: the downloaded photos in the first row, the one not downloaded yet in the second
        RecyclerView rows = matrix.findViewById(R.id.rvParent);
        ImageView left = cell(rows, 0, 0), right = cell(rows, 0, 1), pending = cell(rows, 1, 0);
        assertTrue(left.getDrawable() instanceof BitmapDrawable);
        assertTrue(right.getDrawable() instanceof BitmapDrawable);
        assertNull(pending.getDrawable());
    }

    @Test
    public void shutterPressedBeforeTheCameraIsReadyCanBePressedAgain() throws Exception {
        Visit.open("matrixcamera");
        session(); // no photo yet: the matrix opens the camera at once
        MatrixActivity matrix = Visit.start(matrix());
        Intent toCamera = shadowOf(matrix).getNextStartedActivityForResult().intent;
        assertEquals(PhotoCameraActivity.class.getName(), toCamera.getComponent().getClassName());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        // the host's part: the device's camera is still starting (CameraX's start-up waits), so the screen has no capture bound yet
        androidx.camera.lifecycle.ProcessCameraProvider.configureInstance(androidx.camera.core.CameraXConfig.Builder
                .fromConfig(androidx.camera.camera2.Camera2Config.defaultConfig()).setCameraExecutor(CAMERA_STARTING::add).build());
        PhotoCameraActivity camera = Visit.start(toCamera);

        android.view.View shutter = camera.findViewById(R.id.capture_button);
        shutter.performClick(); // no photo is taken
        Visit.idle();

        assertTrue(shutter.isEnabled());
    }

    /**
     * The camera opened from the matrix, on a back camera that zooms 1x to 4x: two fingers on the preview spread from
     * 400 to 600 px apart once the pinch is under way, so the camera zooms 1.5x. The zoom bar follows the pinch and
     * does not zoom the camera back.
     */
    @Test
    public void pinchKeepsItsZoom() throws Exception {
        Visit.open("matrixpinch");
        session(); // no photo yet: the matrix opens the camera at once
        MatrixActivity matrix = Visit.start(matrix());
        Intent toCamera = shadowOf(matrix).getNextStartedActivityForResult().intent;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        // the host's part: a back camera, and CameraX started on it anew
        CameraCharacteristics back = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(back).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        shadowOf(back).set(CameraCharacteristics.SENSOR_ORIENTATION, 90);
        shadowOf(back).set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL,
                CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED);
        shadowOf(back).set(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE, new android.graphics.Rect(0, 0, 4000, 3000));
        shadowOf(back).set(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM, 4f);
        shadowOf(back).set(CameraCharacteristics.CONTROL_ZOOM_RATIO_RANGE, new android.util.Range<>(1f, 4f));
        shadowOf(back).set(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE, new android.util.Range<>(-6, 6));
        shadowOf(back).set(CameraCharacteristics.CONTROL_AE_COMPENSATION_STEP, new android.util.Rational(1, 3));
        shadowOf(back).set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP,
                StreamConfigurationMapBuilder.newBuilder()
                        .addOutputSize(android.graphics.ImageFormat.PRIVATE, new android.util.Size(1440, 1080))
                        .addOutputSize(android.graphics.ImageFormat.PRIVATE, new android.util.Size(320, 240)) // a preview within the screen
                        .addOutputSize(android.graphics.ImageFormat.YUV_420_888, new android.util.Size(1440, 1080))
                        .addOutputSize(0x21, new android.util.Size(4000, 3000)) // the photo's JPEG, listed as the HAL's BLOB
                        .build());
        shadowOf((android.hardware.camera2.CameraManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.CAMERA_SERVICE))
                .addCamera("0", back);
        ProcessCameraProvider.configureInstance(androidx.camera.camera2.Camera2Config.defaultConfig());
        PhotoCameraActivity camera = Visit.start(toCamera);
        android.view.View preview = camera.findViewById(R.id.view_finder);
        Visit.idleUntil(() -> shadowOf(preview).getOnTouchListener() != null); // the camera is bound

        long t = android.os.SystemClock.uptimeMillis();
        preview.dispatchTouchEvent(fingers(t, MotionEvent.ACTION_DOWN, 300));
        preview.dispatchTouchEvent(fingers(t, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 300, 600));
        preview.dispatchTouchEvent(fingers(t += 20, MotionEvent.ACTION_MOVE, 250, 650)); // 400 px apart: the pinch begins
        preview.dispatchTouchEvent(fingers(t += 20, MotionEvent.ACTION_MOVE, 200, 700));
        preview.dispatchTouchEvent(fingers(t += 20, MotionEvent.ACTION_MOVE, 150, 750)); // 600 px apart
        preview.dispatchTouchEvent(fingers(t += 20, MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 150, 750));
        preview.dispatchTouchEvent(fingers(t + 20, MotionEvent.ACTION_UP, 150));
        Visit.idle();

        androidx.camera.core.ZoomState zoom = ProcessCameraProvider.getInstance(camera).get()
                .getCameraInfo(androidx.camera.core.CameraSelector.DEFAULT_BACK_CAMERA).getZoomState().getValue();
        assertEquals(1.5f, zoom.getZoomRatio(), 0.01f);
    }

    /** A touch screen's event with a finger at each of the x positions, on one line. */
    private static MotionEvent fingers(long time, int action, float... x) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[x.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[x.length];
        for (int i = 0; i < x.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = x[i];
            coords[i].y = 300;
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        return MotionEvent.obtain(time, time, action, x.length, properties, coords, 0, 0, 1, 1, 0, 0,
                android.view.InputDevice.SOURCE_TOUCHSCREEN, 0);
    }

    /**
     * A photo picked (long press) and Delete chosen: the process is restored from the screen's saved state while the
     * delete question is open. The re-created question, which has not its screen's pick, closes; the matrix shows.
     */
    @Test
    public void deleteQuestionClosesWhenRestored() throws Exception {
        Visit.open("matrixdelete");
        session();
        OutletContentShownTest.photo("F1", "left.jpg");
        ActivityController<MatrixActivity> screen = Robolectric.buildActivity(MatrixActivity.class, matrix()).setup();
        Visit.idle();
        RecyclerView rows = screen.get().findViewById(R.id.rvParent);
        ((android.view.View) cell(rows, 0, 0).getParent()).performLongClick();
        Visit.idle();
        shadowOf(screen.get()).clickMenuItem(R.id.action_delete);
        Visit.idle();
        assertNotNull(deleteQuestion(screen.get()));

        android.os.Bundle saved = new android.os.Bundle();
        screen.saveInstanceState(saved).pause().stop().destroy();
        ActivityController<MatrixActivity> restored = Robolectric.buildActivity(MatrixActivity.class, matrix()).setup(saved);
        Visit.idle();
        assertNull(deleteQuestion(restored.get()));
        assertTrue(cell(restored.get().findViewById(R.id.rvParent), 0, 0).getDrawable() instanceof BitmapDrawable);
    }

    private static DeletePhotoDialog deleteQuestion(MatrixActivity screen) {
        for (androidx.fragment.app.Fragment f : screen.getSupportFragmentManager().getFragments())
            if (f instanceof DeletePhotoDialog) return (DeletePhotoDialog) f;
        return null;
    }

    /** The visit's image-recognition session C1 (response R1, section S1, step 1), as the sync delivers it, with no photo. */
    private static void session() {
        MainDbProvider.execSQL("insert into tblContent(ContentID, ContentName, Status, ReadyToUse, SyncStatus) values('C1', ?, 2, '1', 0)", "Shelf scene 1");
        MainDbProvider.execSQL("insert into tblContentByEntity(ContentID, EntityTypeId, EntityId, Status) values('C1', ?, ?, 2)",
                ContentTypes.ImageRecognition.getValue(), String.valueOf(Visit.OLCARD_ID));
        MainDbProvider.execSQL("insert into tblImgRecognitionSessions(SessionId, Response_Id, Section_Id, StepNumber, ProcessState) values('C1', 'R1', 'S1', 1, 4)");
    }

    /** The session's matrix, opened with the extras its content list gives it. */
    private static Intent matrix() {
        String visit = String.valueOf(Visit.OLCARD_ID);
        EntityArg arg = new EntityArg(visit, ContentTypes.ImageRecognition.getValue());
        arg.setPhotoReportInfo(new com.solroren.sw.module.content.photo_report.PhotoReportInfo("R1", "S1", 1)); // the questionnaire step it reports
        return new Intent(RuntimeEnvironment.getApplication(), MatrixActivity.class)
                .putExtra("content_id", "C1")
                .putExtra("BUNDLE_SAVE_HELPER", new ContentFragment.ContentFileSaveHelper(ContentTypes.ImageRecognition.getValue(), visit, Visit.OL_ID))
                .putExtra("report_helper", new HelperModel(arg, false, true, Visit.OL_ID, true));
    }

    private static ImageView cell(RecyclerView rows, int row, int column) {
        RecyclerView cells = rows.getChildAt(row).findViewById(R.id.rvChild);
        return cells.getChildAt(column).findViewById(R.id.placeholder);
    }
}
