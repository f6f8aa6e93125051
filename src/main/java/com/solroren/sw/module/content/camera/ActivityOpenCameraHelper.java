/*
 * Connects the camera-opening flow of OpenCameraHelper to an Activity. The context, the
 * photo-limit check and the permission check all go through the held Activity. Each camera launch
 * is started for a result on that Activity, so its onActivityResult receives the outcome. The
 * system-camera path passes the capture app a FileProvider URI for a new jpg file. The in-app path
 * starts CameraScreen with the save helper and the photo limit as extras.
 */
package com.solroren.sw.module.content.camera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;

import com.solroren.sw.corelib.Permissions;
import com.solroren.sw.corelib.content.FileProviderUtils;
import com.solroren.sw.module.content.ContentFragment;
import com.solroren.sw.module.content.ContentUtils;

import java.io.File;
import java.io.FileNotFoundException;

public class ActivityOpenCameraHelper extends OpenCameraHelper {
    private Activity mActivity;

    public ActivityOpenCameraHelper(Activity activity, ContentFragment.ContentFileSaveHelper fileSaveHelper, int photosLimit, int entityTypeId) {
        super(fileSaveHelper, photosLimit, entityTypeId);
        mActivity = activity;
    }

    @Override
    protected Context getContext() {
        return mActivity;
    }

    @Override
    protected boolean isPhotosLimit() {
        return ContentUtils.isPhotosLimit(photosLimit, entityTypeId, null, mActivity);
    }

    @Override
    protected boolean checkPermission(Permissions permissition, int requestCode) {
        return Permissions.checkPermission(mActivity, permissition, ContentFragment.CODE_PERMISSION_CAMERA_SD_CARD);
    }

    @Override
    public void startDefaultCamera() throws FileNotFoundException {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        File photoFile = getFileWithExtension("jpg");
        // The capture app writes the photo to this content URI, so the file from
        // getFileWithExtension must exist before the intent is sent.
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProviderUtils.getFileProviderUri(mActivity, photoFile));
        cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Two request codes keep the system camera result apart from the CameraScreen result, so
        // the receiver can tell which path produced it.
        mActivity.startActivityForResult(cameraIntent, ContentFragment.REQ_CODE_PICK_IMAGE_FILE);
    }

    @Override
    public void startOurCamera() {
        Intent cameraIntent = new Intent(mActivity, CameraScreen.class);
        cameraIntent.putExtra("BUNDLE_SAVE_HELPER", fileSaveHelper);
        cameraIntent.putExtra("BUNDLE_PHOTOS_LIMIT", photosLimit);
        mActivity.startActivityForResult(cameraIntent, ContentFragment.REQ_CODE_PICK_IMAGE_SEQ_FILE);
    }
}
