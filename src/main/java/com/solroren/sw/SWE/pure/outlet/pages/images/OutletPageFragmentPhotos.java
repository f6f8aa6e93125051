/*
 * Shows an outlet's photos in a grid and lets the user add new ones by taking a picture with the
 * camera app. findControls wires the views and starts a background check for a camera. That
 * check's result and the edit permission computed in setOutletId together decide whether the add
 * button is enabled. Clicking add asks the camera to write into a temp file on external storage.
 * onActivityResult reads that file back, stores a scaled and rotated copy through DbOutletImage,
 * deletes the temp file and reloads the adapter. onResume builds the adapter from the outlet id
 * and edit flag, so setOutletId is expected to have run first.
 */
package com.solroren.sw.SWE.pure.outlet.pages.images;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.text.format.Time;
import android.util.Log;
import android.view.View;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.binders.Preferences;
import com.solroren.sw.SWE.db.units.Outlets.DbOutlet;
import com.solroren.sw.SWE.db.units.Outlets.DbOutletCoordinates;
import com.solroren.sw.corelib.compat.dialog.MessageDialog;
import com.solroren.sw.SWE.outlet.photo.OutletPhotoAdapter;
import com.solroren.sw.SWE.outlet.photo.db.DbOutletImage;
import com.solroren.sw.SWE.pure.outlet.pages.page_base.view.OutletPageFragment;
import com.solroren.sw.SWE.utils.CameraImageUtils;
import com.solroren.sw.SWE.utils.GalleryCleaner;
import com.solroren.sw.module.content.widget.TouchImageView;

import java.io.File;

public class OutletPageFragmentPhotos extends OutletPageFragment
{
    /**
     * Request code passed to startActivityForResult and matched again in onActivityResult to
     * recognise the camera's reply.
     */
    private final static int CAMERA_PIC_REQUEST = 1;

    /**
     * Appended directly to the external storage directory path, so it must begin with a separator.
     */
    private final static String CAMERA_TEMP_FILE = "/camera_temp_image.jpg";

    public GridView mPhotoList;
    public ImageView mImageView;
    public TouchImageView mTouchImageView;
    public Button mAddButton;
    private FragmentActivity mContext;

    private OutletPhotoAdapter mAdapter;
    /**
     * Cached handle to the capture file; getTempImageFile rebuilds it whenever it is null or the
     * file no longer exists.
     */
    private File mTempImageFile;
    private String mOutletId;
    private boolean mCanEdit;
    /**
     * Written on the background thread started in findControls and read by enableButtons on the UI
     * thread.
     */
    private boolean mIsCameraAvailable;

    public void setOutletId(String outletId) {
        mOutletId = outletId;
        // Long.decode also accepts hex or octal forms and throws NumberFormatException for a
        // non-numeric id. Apart from modes 0 and 3, any other edit mode allows editing.
        long lOl_Id = Long.decode(mOutletId);
        int outletEditMode = DbOutlet.getOutletEditMode(lOl_Id);
        // Edit mode 0 forbids editing; mode 3 allows it only when GPS is used and the outlet has no coordinates yet
        mCanEdit = outletEditMode != 0 &&
                (outletEditMode != 3
                        || Preferences.getObj().getUseGPS() && !DbOutletCoordinates.hasCoordinates(lOl_Id));
    }

    @Override
    public void onResume()
    {
        // A new adapter is built on every resume so it picks up the current edit flag; resetList
        // is also called after a new photo is stored so the grid shows it.
        mAdapter = new OutletPhotoAdapter(mContext, mOutletId, mTouchImageView);
        mAdapter.setCanEdit(mCanEdit);
        mPhotoList.setAdapter(mAdapter);
        mAdapter.resetList();
        super.onResume();
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK together with CAMERA_PIC_REQUEST is handled; a cancelled capture or any
        // other request does nothing here.
        switch (resultCode)
        {
            case Activity.RESULT_OK:
                switch (requestCode)
                {
                    case CAMERA_PIC_REQUEST:
                        // The rotation is read from the file before decoding and applied when the
                        // image is scaled for storage.
                        int rotate = CameraImageUtils.getRotateOrientation(getTempImageFile().getAbsolutePath());
                        try
                        {
                            Bitmap bitmap = CameraImageUtils.readBitmapFromFile(getTempImageFile().getPath());
                            if(bitmap != null)
                            {
                                Time now = new Time();
                                now.setToNow();
                                // The stored name is the current time in RFC 2445 form
                                // (yyyyMMddTHHmmss) followed by .jpg.
                                DbOutletImage.setOutletImage(mOutletId, now.format2445() + ".jpg", CameraImageUtils
                                        .scaleAndRotateImage(bitmap, rotate));
                                // The decoded original is recycled once the scaled copy is stored,
                                // freeing its pixel memory early.
                                bitmap.recycle();
                            }
                        } catch (OutOfMemoryError oom)
                        {
                            // An OutOfMemoryError while decoding or scaling is reported in a
                            // dialog, and the cleanup below still runs.
                            new MessageDialog(getActivity(), 0,
                                    R.string.label_camera_cant_save_photo_insufficient_space_msg).show();
                            Log.e("Outlet Image", oom.getMessage());
                            oom.printStackTrace();
                        }
                        // Cleanup and reload run whether or not a bitmap was decoded.
                        GalleryCleaner.clean(mContext, getTempImageFile());
                        getTempImageFile().delete();
                        mAdapter.resetList();
                        return;
                }
                break;
        }
    }

    public boolean isTouchImageShown() {
        return mTouchImageView.isShown();
    }

    /**
     * Shrinks the full-size view toward its top-left corner over 150 ms, hides it, and resets its
     * zoom so the next opening starts unscaled.
     */
    public void closeTouchImage() {
        ScaleAnimation scaleAnimation = new ScaleAnimation(1, 0, 1, 0, 0, 0);
        scaleAnimation.setDuration(150);
        mTouchImageView.startAnimation(scaleAnimation);
        mTouchImageView.setVisibility(View.GONE);
        mTouchImageView.resetScale();
    }

    @Override
    protected int getViewId()
    {
        return R.layout.act_outlet_photo_pure;
    }

    @Override
    protected int getPageNameId()
    {
        return R.string.label_outlet_menu_outlet_photos;
    }

    @Override
    protected void findControls()
    {
        View view = getView();
        mAddButton = (Button) view.findViewById(R.id.act_outlet_photo_add_pure);
        mAddButton.setOnClickListener(mOnClickListener);
        mPhotoList = (GridView) view.findViewById(R.id.act_outlet_photo_list_pure);
        mImageView = (ImageView) view.findViewById(R.id.act_outlet_photo_list_empty_pure);
        mTouchImageView = (TouchImageView) view.findViewById(R.id.act_outlet_photo_large_pure);
        // mContext must be set before the camera thread starts, because checkCameraAvialability
        // uses it.
        mContext = getActivity();
        // Camera detection runs off the UI thread; the add button is updated when it finishes.
        new Thread(mCheckingCamera).start();
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            onAddImageClick();
        }
    };

    private void enableButtons()
    {
        // Adding is possible only when a camera exists and the outlet may be edited.
        mAddButton.setEnabled(mIsCameraAvailable && mCanEdit);
    }

    private void checkCameraAvialability()
    {
        mIsCameraAvailable = CameraImageUtils.isCameraAvailable(mContext);
        // enableButtons touches a view, so it is posted back to the UI thread from the worker
        // thread.
        mContext.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                enableButtons();
            }
        });
    }

    private final Runnable mCheckingCamera = new Runnable()
    {

        @Override
        public void run()
        {
            checkCameraAvialability();
        }
    };

    private File getTempImageFile()
    {
        // After the delete in onActivityResult the file is gone, so the next call rebuilds the
        // object for the same path.
        if (mTempImageFile == null || !mTempImageFile.exists())
        {
            mTempImageFile = new File(Environment.getExternalStorageDirectory()
                    + CAMERA_TEMP_FILE);
        }

        return mTempImageFile;
    }

    private void onAddImageClick()
    {
        // The camera writes to external storage, so capture requires it to be mounted; otherwise
        // only a message dialog is shown.
        Boolean isSDPresent = android.os.Environment.getExternalStorageState()
                .equals(android.os.Environment.MEDIA_MOUNTED);
        if (isSDPresent) {
            // prepare runs before each capture, and clean runs on the temp file after a successful
            // result.
            GalleryCleaner.prepare(mContext);
            Uri outputFileUri = Uri.fromFile(getTempImageFile());
            Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
            // EXTRA_OUTPUT makes the camera app save the full picture into the temp file rather
            // than returning it in the intent, which is why onActivityResult reads the file.
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
            startActivityForResult(cameraIntent, CAMERA_PIC_REQUEST);
        } else {
            MessageDialog saveDialog = new MessageDialog(mContext, 3000,
                    R.string.msg_no_sd_card);
            saveDialog.show();
        }
    }

}
