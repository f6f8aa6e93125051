/*
 * Launches photo capture from a Fragment, either through the system image-capture intent or the
 * in-app CameraScreen, and routes permission and photo-limit checks through that fragment.
 */
package com.solroren.sw.module.content.camera;

import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;

import androidx.fragment.app.Fragment;

import com.solroren.sw.corelib.Permissions;
import com.solroren.sw.corelib.content.FileProviderUtils;
import com.solroren.sw.module.content.ContentFragment;
import com.solroren.sw.module.content.ContentUtils;

import java.io.FileNotFoundException;

public class FragmentOpenCameraHelper extends OpenCameraHelper {

    private Fragment mFragment;

    public FragmentOpenCameraHelper(Fragment fragment, ContentFragment.ContentFileSaveHelper fileSaveHelper, int photosLimit, int entityTypeId) {
        super(fileSaveHelper, photosLimit, entityTypeId);
        mFragment = fragment;
    }

    @Override
    public void startDefaultCamera() throws FileNotFoundException {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The output file comes from the save helper and is shared through a FileProvider URI; a
        // FileNotFoundException from getOutputFile propagates to startCameraWithPermission, which
        // shows an alert.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProviderUtils.getFileProviderUri(getContext(), getFileWithExtension("jpg")));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The two launch paths use different request codes, so the fragment's result handling can
        // tell them apart.
        mFragment.startActivityForResult(intent, ContentFragment.REQ_CODE_PICK_IMAGE_FILE);
    }

    @Override
    public void startOurCamera() {
        Intent intent = new Intent(getContext(), CameraScreen.class);
        intent.putExtra("BUNDLE_SAVE_HELPER", fileSaveHelper);
        intent.putExtra("BUNDLE_PHOTOS_LIMIT", photosLimit);
        mFragment.startActivityForResult(intent, ContentFragment.REQ_CODE_PICK_IMAGE_SEQ_FILE);
    }

    @Override
    protected boolean isPhotosLimit() {
        return ContentUtils.isPhotosLimit(photosLimit, entityTypeId, null, mFragment.getActivity());
    }

    @Override
    protected boolean checkPermission(Permissions permissions, int flagRequestSave) {
        // The request code used here is CODE_PERMISSION_CAMERA_SD_CARD, the same value the base
        // class passes in.
        return Permissions.checkPermission(mFragment, permissions, ContentFragment.CODE_PERMISSION_CAMERA_SD_CARD);
    }

    @Override
    protected Context getContext() {
        return mFragment.getContext();
    }
}
