package com.solroren.sw.module.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.ImageReader;
import android.os.Looper;
import android.view.TextureView;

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
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowImageReader;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.lang.reflect.Array;
import java.nio.ByteBuffer;

import java.time.Duration;

/**
 * An outlet's photos screen opened as the outlet card opens it; a photo taken with the camera screen's camera2
 * fragment (the host gives it a back camera, the preview's surface and the captured Camera.JPEG) is saved, comes back and
 * is listed with the outlet.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = LoginTestApp.class, shadows = PhotoTakenAndListedTest.CapturedImage.class)
public class PhotoTakenAndListedTest {
    /** The host's part of a capture: the camera fills the Camera.JPEG image's one plane with the picture it took. */
    @Implements(className = "android.media.ImageReader$SurfaceImage", isInAndroidSdk = false)
    public static class CapturedImage extends ShadowImageReader.ShadowSurfaceImage {
        @RealObject
        private Object image;

        @Implementation
        protected Object nativeCreatePlanes(int numPlanes, int hardwareBufferFormat, long usage) throws ClassNotFoundException {
            Class<?> planeClass = Class.forName("android.media.ImageReader$SurfaceImage$SurfacePlane");
            Object plane = ReflectionHelpers.callConstructor(planeClass, ClassParameter.from(image.getClass(), image),
                    ClassParameter.from(int.class, 0), ClassParameter.from(int.class, 0),
                    ClassParameter.from(ByteBuffer.class, ByteBuffer.wrap(Camera.JPEG)));
            Object planes = Array.newInstance(planeClass, 1);
            Array.set(planes, 0, plane);
            return planes;
        }
    }

    private static final int OUTLET_IMAGES = 16;

    @Before
    public void setUp() {
        Camera.allowed();
        Robolectric.setupContentProvider(SecureStorageProvider.class, "com.solroren.swe.securestorage");
        MainDbProvider.setActive(LoginTestApp.createMainDb("content"));
    }

    @Test
    public void photoFromTheCameraIsListedWithItsOutlet() throws Exception {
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
        // The host's part: the device has a back camera.
        CameraManager cameras = (CameraManager) RuntimeEnvironment.getApplication().getSystemService(Context.CAMERA_SERVICE);
        CameraCharacteristics back = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(back).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        shadowOf(cameras).addCamera("0", back);
        CameraScreen camera = start(CameraScreen.class, toCamera);
        idle();
        // The preview's surface becomes available, as the display system makes it.
        TextureView preview = camera.findViewById(R.id.camera_preview);
        SurfaceTexture texture = new SurfaceTexture(false);
        preview.setSurfaceTexture(texture);
        preview.getSurfaceTextureListener().onSurfaceTextureAvailable(texture, 1280, 960);
        idleCamera();

        // The shutter; the camera delivers the captured picture to the screen's image reader (its surface is posted).
        camera.findViewById(R.id.camera_make_photo).performClick();
        Fragment cameraFragment = camera.getSupportFragmentManager().findFragmentById(R.id.fullscreen_content);
        ImageReader reader = ReflectionHelpers.getField(cameraFragment, "mImageReader");
        Canvas picture = reader.getSurface().lockCanvas(null);
        picture.drawColor(Color.GREEN);
        reader.getSurface().unlockCanvasAndPost(picture);
        idleCamera();

        Intent result = shadowOf(camera).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        camera.finish();

        shadowOf(content).receiveResult(toCamera, Activity.RESULT_OK, result);
        idle();
        assertEquals(1, DbContentFiles.getContentCountByEntity(OUTLET_IMAGES, "OL1"));
    }

    /** Lets the camera's background thread and the main thread run. */
    private static void idleCamera() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            idle();
        }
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
