/*
 * Shows the photo stored for one destination id read from the activity intent. The user can
 * replace it with a camera shot, or remove it after a confirmation dialog. Subclasses own the
 * storage through savePhoto, loadPhoto and removePhoto, while this class runs the UI and the
 * capture flow. The new-photo button sends the camera app a temp file on external storage.
 * onActivityResult reads that file back, rotates and scales it into bytes for savePhoto, then
 * cleans up the file.
 */
package com.solroren.sw.builders.ui.photo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.compat.dialog.MessageDialog;
import com.solroren.sw.SWE.dialogs.WarningDialog;
import com.solroren.sw.SWE.utils.CameraImageUtils;
import com.solroren.sw.SWE.utils.GalleryCleaner;
import com.solroren.sw.module.content.widget.TouchImageView;
import com.solroren.sw.builders.base.XFragment;

import java.io.File;

public abstract class AbsPhotoFragment extends XFragment implements View.OnClickListener {

    /**
     * Appended to the external storage directory path as a string, so it must keep its leading
     * slash.
     */
    private static final String CAMERA_TEMP_FILE = "/camera_temp_image.jpg";
    /**
     * Request code sent with the capture intent and matched again in onActivityResult.
     */
    private static final int CAMERA_PIC_REQUEST = 1;

    public static final String DESTINATION_ID_KEY = "DESTINATION_ID_KEY";

    protected String mDestinationId;
    private Button mRemoveButton;
    private TouchImageView mImageView;
    private WarningDialog mWarningRemoveDialog;

    private File mTempImageFile;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == CAMERA_PIC_REQUEST) {
                // Rotation is read from the file before decoding, then applied together with
                // scaling by scaleAndRotateImage; savePhoto receives the resulting bytes, not a
                // bitmap.
                int rotate = CameraImageUtils.getRotateOrientation(getTempImageFile().getAbsolutePath());
                try {
                    Bitmap bitmap = CameraImageUtils.readBitmapFromFile(getTempImageFile().getPath());
                    if (bitmap != null) {
                        savePhoto(CameraImageUtils.scaleAndRotateImage(bitmap, rotate));
                        // The decoded bitmap is only needed to build the bytes, so it is released
                        // right after savePhoto.
                        bitmap.recycle();
                    }
                } catch (OutOfMemoryError e) {
                    // A decode or scale that runs out of memory is reported to the user instead of
                    // crashing; the cleanup below still runs because it sits outside the try.
                    MessageDialog saveDialog = new MessageDialog(getActivity(), 0, R.string.label_camera_cant_save_photo_insufficient_space_msg);
                    saveDialog.show();
                    Log.e("Task Image", e.getMessage());
                }
                // Cleanup runs for every successful camera result, whether or not a photo was
                // saved; a cancelled capture does not reach it.
                GalleryCleaner.clean(getActivity(), getTempImageFile());
                getTempImageFile().delete();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.bld_frg_photo, null);
        mImageView = (TouchImageView) root.findViewById(R.id.bld_frg_photo_image);
        mRemoveButton = (Button) root.findViewById(R.id.bld_frg_photo_remove);
        mRemoveButton.setOnClickListener(this);
        root.findViewById(R.id.bld_frg_photo_new).setOnClickListener(this);
        return root;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate so the id is ready for any storage call; the hosting intent
        // must carry extras, because getExtras() returns null when it has none.
        mDestinationId = getActivity().getIntent().getExtras().getString(DESTINATION_ID_KEY);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        refreshImageView();
        super.onStart();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bld_frg_photo_new) {
            // The camera writes its output to external storage, so capture is offered only while
            // that storage is mounted; otherwise a message about the missing card is shown.
            Boolean isSDPresent = Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
            if (isSDPresent) {
                // Paired with GalleryCleaner.clean in onActivityResult, around the capture.
                GalleryCleaner.prepare(getActivity());

                Uri outputFileUri = Uri.fromFile(getTempImageFile());
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
                startActivityForResult(intent, CAMERA_PIC_REQUEST);
            } else {
                MessageDialog saveDialog = new MessageDialog(getActivity(), 3000, R.string.msg_no_sd_card);
                saveDialog.show();
            }
        } else if (v.getId() == R.id.bld_frg_photo_remove) {
            // Kept in a field so onOK can dismiss it. The photo is removed first, then the refresh
            // shows the placeholder and disables the remove button.
            mWarningRemoveDialog = new WarningDialog(getActivity(), R.string.msg_remove_photo_confirmation) {
                @Override
                public void onOK() {
                    removePhoto();
                    refreshImageView();
                    mWarningRemoveDialog.dismiss();
                }
            };

            mWarningRemoveDialog.show();
        }
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    protected abstract void savePhoto(byte[] photo);

    protected abstract Bitmap loadPhoto();

    protected abstract void removePhoto();

    protected File getTempImageFile() {
        // A cached File is reused only while the file exists on disk; otherwise a new File for the
        // same path is built, so the path itself never changes.
        if (mTempImageFile == null || !mTempImageFile.exists()) {
            mTempImageFile = new File(Environment.getExternalStorageDirectory() + CAMERA_TEMP_FILE);
        }
        return mTempImageFile;
    }

    private void refreshImageView() {
        Bitmap photo = loadPhoto();

        // No stored photo: show the placeholder and disable removal, since there is nothing to
        // remove.
        if (photo == null) {
            mImageView.setImageResource(R.drawable.ic_no_image);
            mRemoveButton.setEnabled(false);
        } else {
            mImageView.setImageBitmap(photo);
            mRemoveButton.setEnabled(true);
        }
    }
}
