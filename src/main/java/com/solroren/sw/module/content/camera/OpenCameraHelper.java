/*
 * Shared flow for launching photo capture. startCameraWithPermission first checks camera and
 * storage permissions through the subclass. Unless the photo limit is reached, it then opens
 * either the system camera app or the in-app camera, depending on a user preference. Subclasses
 * supply the permission check, the limit check, the context and both launch methods.
 */
package com.solroren.sw.module.content.camera;

import android.content.Context;

import com.solroren.sw.corelib.Permissions;
import com.solroren.sw.corelib.R;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.module.content.ContentFragment;
import com.solroren.sw.module.content.ContentUtils;

import java.io.File;
import java.io.FileNotFoundException;

abstract public class OpenCameraHelper implements OpenCamInterface {

    ContentFragment.ContentFileSaveHelper fileSaveHelper;
    int photosLimit;
    protected int entityTypeId;

    OpenCameraHelper(ContentFragment.ContentFileSaveHelper fileSaveHelper, int photosLimit, int entityTypeId) {
        this.fileSaveHelper = fileSaveHelper;
        this.photosLimit = photosLimit;
        this.entityTypeId = entityTypeId;
    }

    private void startCamera() throws FileNotFoundException {
        // When the limit is reached, nothing is launched.
        if (isPhotosLimit()) {
            return;
        }
        if (UserPrefs.getObj().USE_STANDARD_CAMERA_APP.get()) {
            startDefaultCamera();
        } else {
            startOurCamera();
        }
    }

    public void startCameraWithPermission() {
        final Permissions permissions = Permissions.getPermissionsToCameraAndSDCard();
        // Permission messages are anchored to the toolbar view.
        permissions.setToSnackBarView(R.id.activity_toolbar);
        // If permission is not yet granted, nothing starts here.
        if (checkPermission(permissions, ContentFragment.CODE_PERMISSION_CAMERA_SD_CARD)) {
            try {
                startCamera();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                ContentUtils.showFileNotCreatedAlertDialog(getContext());
            }
        }
    }

    File getFileWithExtension(String extension) throws FileNotFoundException {
        return fileSaveHelper.getOutputFile(extension);
    }

    abstract boolean checkPermission(Permissions permissions, int flagRequestSave);

    abstract boolean isPhotosLimit();

    abstract Context getContext();

}
