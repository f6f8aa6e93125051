/*
 * Shows the stored photos of one outlet in a grid and lets the user add new ones with the device
 * camera. The camera writes to a fixed temp file on external storage, and onActivityResult
 * decodes, rotates, scales and stores the image through DbOutletImage before the grid reloads.
 * DbOutletImage keeps a working set that is prepared in onCreateAct and saved only when back is
 * pressed with no enlarged photo showing. A background thread checks for a camera, and the add
 * button is enabled from that result.
 */
package com.solroren.sw.SWE.activity_model.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.format.Time;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.ScaleAnimation;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.actionbarV5.BaseActionBarFrAct;
import com.solroren.sw.corelib.compat.dialog.MessageDialog;
import com.solroren.sw.SWE.outlet.photo.OutletPhotoAdapter;
import com.solroren.sw.SWE.outlet.photo.db.DbOutletImage;
import com.solroren.sw.SWE.utils.CameraImageUtils;
import com.solroren.sw.SWE.utils.GalleryCleaner;
import com.solroren.sw.module.content.widget.TouchImageView;

import java.io.File;

import ra.retainer.DataRetainer;
import ra.retainer.Retain;

public class OutletPhotoActivity extends BaseActionBarFrAct implements OnClickListener {

    public static final String INTENT_TAG_OUTLET_ID = "INTENT_TAG_OUTLET_ID";

    public static final String INTENT_TAG_OUTLET_NAME = "INTENT_TAG_OUTLET_NAME";

    private static final int CAMERA_PIC_REQUEST = 1;

    private static final String CAMERA_TEMP_FILE = "/camera_temp_image.jpg";

    @Retain
    private String mOlName;

    @Retain
    private String mOutletId;

    @Retain
    private boolean mHasDrawable;

    private OutletPhotoAdapter mAdapter;

    private TextView mOutletName;

    private Button mAddButton;

    private GridView mGridView;

    private TouchImageView mLargeImage;

    private File mTempImageFile;

    @Override
    protected void onCreateAct(Bundle savedInstanceState) {
        // Restores the @Retain fields first, so the intent lookups below can fall back to the
        // saved outlet id and name.
        DataRetainer.restore(this, savedInstanceState, null);

        // The camera check runs off the UI thread and only on first creation, because after
        // recreation mIsCameraAvailable comes back through @Retain.
        if (savedInstanceState == null) {
            new Thread(mCheckingCamera).start();
        }

        // An intent extra wins over the retained value, and the retained value is used only when
        // the extra is null; getExtras() itself must not be null.
        mOutletId = getIntent().getExtras().getString(INTENT_TAG_OUTLET_ID) != null ? getIntent()
                .getExtras().getString(INTENT_TAG_OUTLET_ID) : mOutletId;

        mOlName = getIntent().getExtras().getString(INTENT_TAG_OUTLET_NAME) != null ? getIntent()
                .getExtras().getString(INTENT_TAG_OUTLET_NAME) : mOlName;

        setContentView(R.layout.act_outlet_photo);

        mOutletName = (TextView) findViewById(R.id.act_outlet_photo_outlet_name);
        mOutletName.setText(mOlName);
        mAddButton = (Button) findViewById(R.id.act_outlet_photo_add);
        mGridView = (GridView) findViewById(R.id.act_outlet_photo_list);
        mLargeImage = (TouchImageView) findViewById(R.id.act_outlet_photo_large);

        mAddButton.setOnClickListener(this);

        // Prepare OutletImage function
        DbOutletImage.prepareWorkingSet(mOutletId);
        // The adapter is given the large image view, the same view that onBackPressed hides and
        // resets.
        mAdapter = new OutletPhotoAdapter(this, mOutletId, mLargeImage);
        mGridView.setAdapter(mAdapter);
        mAdapter.resetList();
        mGridView.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Pause fetching images when the user scrolls so that scrolling is smoother
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                    mAdapter.setPauseWork(true);
                }
                else {
                    mAdapter.setPauseWork(false);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {
            }
        });
    }

    @Override
    public void onBackPressed() {
        if (mLargeImage.isShown()) {
            // Shrinks the view from full size to zero around its top-left corner (pivot 0,0) over
            // 150 ms.
            ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, 0, 0);
            scaleAnimation.setDuration(150);
            mLargeImage.startAnimation(scaleAnimation);
            mLargeImage.setVisibility(View.GONE);
            // Clears any zoom so the next photo opened starts unscaled.
            mLargeImage.resetScale();
        }
        else {
            // The working set is saved only on this path, so closing the enlarged photo does not
            // save it.
            DbOutletImage.saveWorkingSet();
            super.onBackPressed();
            finishActivity(0);
        }
    }

    @Override
    protected void onPause() {
        // Unpausing before the early exit is set lets pending loads see the exit flag and stop;
        // onResume clears that flag again.
        mAdapter.setPauseWork(false);
        mAdapter.setExitTasksEarly(true);
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        DataRetainer.retain(this, outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mAdapter.clearCache();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mAdapter.setExitTasksEarly(false);
        mAdapter.notifyDataSetChanged();
        // Reapplies the current camera flag, which stays false until the background check finishes
        // and posts its own update.
        enableButtons();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.act_outlet_photo_add:
                onAddImageClick();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Cancelled or failed captures are ignored, and the temp file is left as it is.
        if (resultCode == RESULT_OK && requestCode == CAMERA_PIC_REQUEST) {
            // The rotation is read from the captured file before decoding and applied later by
            // scaleAndRotateImage.
            int rotate = CameraImageUtils.getRotateOrientation(getTempImageFile()
                    .getAbsolutePath());

            Bitmap bm = null;
            try {
                bm = CameraImageUtils.readBitmapFromFile(getTempImageFile().getPath());

                if (bm != null) {
                    Time time = new Time();
                    time.setToNow();
                    // The stored name is the current time in RFC 2445 form plus ".jpg", so two
                    // photos taken within the same second get the same name.
                    DbOutletImage.setOutletImage(mOutletId, time.format2445() + ".jpg",
                            CameraImageUtils.scaleAndRotateImage(bm, rotate));
                    bm.recycle();
                }
            } catch (OutOfMemoryError informOomError) {

                MessageDialog saveDialog = new MessageDialog(this, 0,
                        R.string.label_camera_cant_save_photo_insufficient_space_msg);
                saveDialog.show();

                Log.e("Outlet Image", informOomError.getMessage());
                informOomError.printStackTrace();
            }

            // Runs after both success and out-of-memory, pairing the GalleryCleaner.prepare call
            // made before the camera was launched.
            GalleryCleaner.clean(this, getTempImageFile());
            getTempImageFile().delete();
            mAdapter.resetList();
        }
    }

    private void enableButtons() {
        mAddButton.setEnabled(mIsCameraAvailable);
    }

    @Retain
    boolean mIsCameraAvailable;

    private final Runnable mCheckingCamera = new Runnable() {

        @Override
        public void run() {
            checkCameraAvialability();
        }
    };

    private void checkCameraAvialability() {

        // Runs on the worker thread, so the button update is posted back to the UI thread.
        mIsCameraAvailable = CameraImageUtils.isCameraAvailable(this);

        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                enableButtons();
            }
        });
    }

    private File getTempImageFile() {
        // A new File object is made when none exists yet or the file is gone, but it always points
        // at the same path under external storage.
        if (mTempImageFile == null || !mTempImageFile.exists()) {
            mTempImageFile = new File(Environment.getExternalStorageDirectory() + CAMERA_TEMP_FILE);
        }
        return mTempImageFile;
    }

    private void onAddImageClick() {
        // The camera is launched only when external storage is mounted, because the output file
        // lives there.
        Boolean isSDPresent = Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED);
        if (isSDPresent) {
            GalleryCleaner.prepare(this);
            final Uri outputFileUri = Uri.fromFile(getTempImageFile());
            Intent cameraintent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
            cameraintent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, outputFileUri);
            startActivityForResult(cameraintent, CAMERA_PIC_REQUEST);
        }
        else {
            MessageDialog saveDialog = new MessageDialog(this, 3000,
                    R.string.msg_no_sd_card);
            saveDialog.show();
        }
    }

}
