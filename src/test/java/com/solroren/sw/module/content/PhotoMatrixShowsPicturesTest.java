package com.solroren.sw.module.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.module.content.camera.PhotoCameraActivity;
import com.solroren.sw.module.content.photo_puzzle_content.photo_matrix.MatrixActivity;
import com.solroren.sw.module.content.photo_puzzle_content.widgets.HelperModel;
import com.solroren.sw.module.content.photo_puzzle_content.widgets.ui.DeletePhotoDialog;
import com.solroren.sw.ordering.Visit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * A photo report's matrix opened with the extras its content list gives it, on an image-recognition session as the
 * sync delivers it: the cells show the downloaded photos (plain file paths), a file not yet downloaded none.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoMatrixShowsPicturesTest {
    /** CameraX's start-up, held and never run: held, so that it doesn't fail later, in another test, when it is collected. */
    private static final java.util.List<Runnable> CAMERA_STARTING = new java.util.ArrayList<>();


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
