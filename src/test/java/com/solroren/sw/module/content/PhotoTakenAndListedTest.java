package com.solroren.sw.module.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.corelib.secure.SecureStorageProvider;
import com.solroren.sw.module.content.camera.CameraScreen;
import com.solroren.sw.module.content.camera.CameraService;
import com.solroren.sw.module.content.db.DbContentFiles;
import com.solroren.sw.module.login.LoginTestApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

/**
 * An outlet's photos screen opened as the outlet card opens it; a photo taken through the camera
 * screen's own save path comes back and is listed with the outlet.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = LoginTestApp.class)
public class PhotoTakenAndListedTest {
    private static final int OUTLET_IMAGES = 16;
    private static final byte[] JPEG = {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9};

    @Before
    public void setUp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.setupContentProvider(SecureStorageProvider.class, "com.solroren.swe.securestorage");
        MainDbProvider.setActive(LoginTestApp.createMainDb("content"));
    }

    @Test
    public void photoFromTheCameraIsListedWithItsOutlet() {
        Intent open = new Intent(LoginTestApp.getContext(), ContentActivity.class)
                .putExtra(ContentActivity.EXTRAS_KEY_MDB_ENTITY_ID, "OL1")
                .putExtra(ContentActivity.EXTRAS_KEY_MDB_ENTITY_TYPE_ID, OUTLET_IMAGES)
                .putExtra(ContentActivity.EXTRAS_KEY_SHOW_EMPTY_TABS, true);
        ContentActivity content = start(ContentActivity.class, open);
        idle();
        ContentFragment list = null;
        for (Fragment f : content.getSupportFragmentManager().getFragments())
            if (f instanceof ContentFragment)
                list = (ContentFragment) f;
        assertNotNull(list);

        // The list's "add photo" row.
        list.onAddNewContentFile(0, ContentFragment.TYPE_NEW_IMAGE_FILE_ID);
        Intent toCamera = shadowOf(content).getNextStartedActivityForResult().intent;
        assertEquals(CameraScreen.class.getName(), toCamera.getComponent().getClassName());

        // The camera screen binds its resize service, as the system would start it.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), CameraService.class),
                Robolectric.setupService(CameraService.class).onBind(null));
        // The camera screen stores each shot through the save helper it was given.
        CameraScreen camera = start(CameraScreen.class, toCamera);
        idle();
        FileSaveHelper<?> saveHelper = toCamera.getParcelableExtra(CameraScreen.BUNDLE_SAVE_HELPER);
        saveHelper.saveImageFile(JPEG, "jpg", "");
        Intent result = new Intent().putParcelableArrayListExtra("ContentFragment.BUNDLE_RECENTLY_SAVED_FILES",
                saveHelper.getRecentlySavedFiles());
        camera.setResult(Activity.RESULT_OK, result);
        camera.finish();

        shadowOf(content).receiveResult(toCamera, Activity.RESULT_OK, result);
        idle();
        assertEquals(1, DbContentFiles.getContentCountByEntity(OUTLET_IMAGES, "OL1"));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Starts the screen with the app's AppCompat theme, as the login screen tests do. */
    private static <T extends android.app.Activity> T start(Class<T> cls, Intent intent) {
        org.robolectric.android.controller.ActivityController<T> c = Robolectric.buildActivity(cls, intent);
        c.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
        return c.setup().get();
    }
}
