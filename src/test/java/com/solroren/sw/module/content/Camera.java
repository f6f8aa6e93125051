package com.solroren.sw.module.content;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import com.solroren.sw.module.content.camera.CameraScreen;
import com.solroren.sw.module.content.camera.CameraService;
import com.solroren.sw.visit.Outlets;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The camera screen that a photo page opens, with the host's part done: its shots stored through its own save helper. */
public final class Camera {
    public static final byte[] JPEG = {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9};

    private Camera() {
    }

    /** The user lets the app use the camera and the storage. */
    public static void allowed() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Taps the page's "add photo" tile, takes the shots on the camera it opens, and hands them back to the screen. */
    public static void shoot(Activity screen, ContentFragment page, int shots) throws Exception {
        page.getView().findViewById(R.id.content_file_add_photo).performClick();
        Intent toCamera = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(CameraScreen.class.getName(), toCamera.getComponent().getClassName());
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), CameraService.class),
                Robolectric.setupService(CameraService.class).onBind(null));
        CameraScreen camera = Outlets.start(toCamera);
        FileSaveHelper<?> saveHelper = toCamera.getParcelableExtra(CameraScreen.BUNDLE_SAVE_HELPER);
        for (int i = 0; i < shots; i++)
            saveHelper.saveImageFile(JPEG, "jpg", "");
        Intent taken = new Intent().putParcelableArrayListExtra("ContentFragment.BUNDLE_RECENTLY_SAVED_FILES", saveHelper.getRecentlySavedFiles());
        camera.setResult(Activity.RESULT_OK, taken);
        camera.finish();
        shadowOf(screen).receiveResult(toCamera, Activity.RESULT_OK, taken);
        Outlets.idle();
    }
}
