/*
 * Shows the stored photos of one visit in a list and lets the user take start or end photos with
 * the camera app, set a photo's type and comment in a dialog, and delete a photo by long press. On
 * creation it restores retained fields and loads the visit named by the olCardId extra. It then
 * builds a CursorOrder for the visit's photos and feeds it to the adapter; every database change
 * is followed by a requery of that cursor. The camera writes to a temp file on external storage.
 * onActivityResult reads that file, scales and rotates the image, stores it through the Visit, and
 * then deletes the file. Pressing back can require that photos without a type be deleted before
 * leaving.
 */
package com.solroren.sw.SWE.activity_model.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksTracker;
import com.solroren.sw.SWE.actionbarV5.BaseActionBarFrAct;
import com.solroren.sw.SWE.biz.visit.Visit;
import com.solroren.sw.SWE.db.units.DBVisitPhotosClassification;
import com.solroren.sw.SWE.db.units.DbMobileModuleUserOptions;
import com.solroren.sw.corelib.compat.dialog.MessageDialog;
import com.solroren.sw.SWE.dialogs.pure.PhotoTypeAndCommenDialogFragment;
import com.solroren.sw.SWE.utils.CameraImageUtils;
import com.solroren.sw.SWE.utils.Commons;
import com.solroren.sw.SWE.utils.GalleryCleaner;
import com.solroren.sw.SWE.visit.photo.VisitPhotoAdapter;
import com.solroren.sw.SWE.visit.photo.db.DbVisitPhoto;
import com.solroren.sw.core.db.collection.DbBase;

import java.io.File;

import org.apache.log4j.Logger;

import ra.dbengine.CursorOrder;
import ra.retainer.DataRetainer;
import ra.retainer.Retain;

/**
 * Activity for display and managing visit photos (camera)
 *
 */
public class VisitPhotoActivity extends BaseActionBarFrAct {
    /**
     * Appended to the external storage directory in getTempImageFile; the camera app writes the
     * shot here.
     */
    private static final String CAMERA_TEMP_FILE = "/camera_temp_image.jpg";

    private VisitPhotoAdapter   mAdapter;
    private ListView            mPhotosList;
    private View                mStartPhotoBtn;
    private View                mEndPhotoBtn;
    private CursorOrder         mCursorOrder;
    private PhotoTypeAndCommenDialogFragment mDialog;
    private Visit               mVisit;
    private File                mTempImageFile;

    /**
     * Loaded from user options; when true, onBackPressed checks for photos that have no type.
     */
    private boolean             mIsRequiredTypeForPhoto;
    /**
     * True when the StartedFromOlMenu extra is non-empty; it hides both add buttons, and its
     * negation is passed to every DbVisitPhoto query for this visit.
     */
    private boolean             mIsStartedFromOlMenu;
    /**
     * Written on the background camera-check thread, and saved and restored with the instance
     * state, so a recreated activity reuses it instead of checking again.
     */
    @Retain boolean             mIsCameraAvailable;
    /**
     * Set from the clicked button before the camera starts; retained so it survives if the
     * activity is recreated while the camera app is in front.
     */
    @Retain private boolean     mIsStartPhoto;
    private static final Logger LOG = Logger.getLogger(VisitPhotoActivity.class);
    /**
     * Request code matched in onActivityResult to recognise the camera result.
     */
    private static final int CAMERA_PIC_REQUEST = 7;

    @Override
    protected void onCreateAct(Bundle savedInstanceState) {
        // Must come first, because the code below reads the restored mIsCameraAvailable.
        DataRetainer.restore(this, savedInstanceState, null);

        if (savedInstanceState == null) {
            Thread checkingCamera = new Thread(mCheckingCamera);
            checkingCamera.start();
        }

        // getExtras() must not be null; a missing olCardId gives -1, which is passed on to
        // Visit.getVisit.
        long olCardId = getIntent().getExtras().getLong("olCardId", -1);
        mIsStartedFromOlMenu = !TextUtils.isEmpty(getIntent().getExtras().getString("StartedFromOlMenu"));
        mIsRequiredTypeForPhoto = DbMobileModuleUserOptions.getIsPhotoTypeRequired();
        mVisit = Visit.getVisit(olCardId);

        setContentView(R.layout.act_visit_photo);

        mStartPhotoBtn = findViewById(R.id.act_visit_photo_add_start_photo);
        mEndPhotoBtn = findViewById(R.id.act_visit_photo_add_end_photo);
        mPhotosList = (ListView)findViewById(R.id.act_visit_photo_list);
        mStartPhotoBtn.setOnClickListener(mOnAddPhotoClick);
        mEndPhotoBtn.setOnClickListener(mOnAddPhotoClick);

        // Needs the button fields found just above.
        hidePhotoButtons(mIsStartedFromOlMenu);

        // The second argument is true for the normal visit flow and false when opened from the
        // menu.
        mCursorOrder = DbVisitPhoto.createPhotoList(mVisit.getOlCardId(), !mIsStartedFromOlMenu);
        mAdapter = new VisitPhotoAdapter(this, DbBase.open(mCursorOrder));

        mPhotosList.setAdapter(mAdapter);
        mPhotosList.setEmptyView(findViewById(R.id.act_visit_photo_list_empty));
        mPhotosList.setOnItemClickListener(mOnItemClickListener);
        mPhotosList.setOnItemLongClickListener(mOnItemLongClickListener);
        // Pauses the adapter's work during a fling and resumes it in every other scroll state.
        mPhotosList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                    mAdapter.setPauseWork(true);
                } else {
                    mAdapter.setPauseWork(false);
                }
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reapplies the availability flag; the background check may finish before or after this
        // and also sets both buttons itself.
        mStartPhotoBtn.setEnabled(mIsCameraAvailable);
        mEndPhotoBtn.setEnabled(mIsCameraAvailable);
        // Undoes the setExitTasksEarly(true) made in onPause.
        mAdapter.setExitTasksEarly(false);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mAdapter.setPauseWork(false);
        mAdapter.setExitTasksEarly(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mAdapter.clearCache();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the @Retain fields that DataRetainer.restore reads back in onCreateAct.
        DataRetainer.retain(this, outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == CAMERA_PIC_REQUEST) {
            // A cancelled or failed capture does nothing, so the temp file stays for the next
            // attempt.
            if (resultCode == RESULT_OK) {
                saveVisitPhoto();
                // Runs after saveVisitPhoto because that method reads the temp file; the file is
                // removed even when no bitmap was saved.
                GalleryCleaner.clean(this, getTempImageFile());
                getTempImageFile().delete();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        SalesWorksTracker.getInstance().activityStart("VisitPhotoActivity");
    }

    @Override
    public void onBackPressed() {
        // The prompt appears only when the option is on, photo types exist, and at least one photo
        // of this visit has no type.
        if (mIsRequiredTypeForPhoto && DbVisitPhoto.isTypeAvailable() &&
                DbVisitPhoto.isTypeNotSet(mVisit.getOlCardId(), !mIsStartedFromOlMenu)) {
            DbVisitPhoto.updateList(mCursorOrder, true);
            // Hides the add buttons so no new photo can be added while the prompt is open.
            hidePhotoButtons(true);

            final MessageDialog dialog = new MessageDialog(this);
            dialog.setTitle(R.string.msg_visit_photo_type_required);
            dialog.setMessage(R.string.msg_visit_photo_remove_without_type);
            // Answering No only closes the dialog, and the user stays on this screen.
            dialog.setCancelButton(R.string.label_no, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.setOnButton(R.string.label_yes, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    DbVisitPhoto.deleteWithoutType(mVisit.getOlCardId(), !mIsStartedFromOlMenu);
                    // The qualified super call reaches the base implementation from inside the
                    // anonymous listener, skipping this override's check.
                    VisitPhotoActivity.super.onBackPressed();
                }
            });
            dialog.show();
        } else {
            super.onBackPressed();
        }
    }

    /**Callback for using photos and comments dialog update adapter with new data*/
    private final View.OnClickListener mOnSaveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Writes the chosen type and comment for the dialog's photo id, then requeries so the
            // list shows the change.
            DBVisitPhotosClassification.updateVisitPhotoTable(mDialog.getVisitPhotoType(), mDialog.getComment(), mDialog.getPhotoId());
            DbBase.requery(mCursorOrder);
            mDialog.dismiss();
        }
    };

    /**Taking photos from camera and saving in DB*/
    private void saveVisitPhoto() {
        // The rotation is read from the file before decoding, then applied by scaleAndRotateImage.
        int rotate = CameraImageUtils.getRotateOrientation(getTempImageFile().getAbsolutePath());
        try {
            Bitmap bitmap = CameraImageUtils.readBitmapFromFile(getTempImageFile().getPath());
            // A null bitmap saves nothing and leaves the list unchanged.
            if (bitmap != null) {
                mVisit.saveVisitPhoto(CameraImageUtils.scaleAndRotateImage(bitmap, rotate), mIsStartPhoto);
                // The source bitmap is recycled only when Commons.hasHoneycomb() returns false.
                if (!Commons.hasHoneycomb()) {
                    bitmap.recycle();
                }
                DbBase.requery(mCursorOrder);
            }
        } catch (OutOfMemoryError err) {
            new MessageDialog(this, 0, R.string.label_camera_cant_save_photo_insufficient_space_msg).show();
            LOG.warn(err.getMessage());
        }
    }

    /**Camera availability check*/
    private final Runnable mCheckingCamera = new Runnable() {
        @Override
        public void run() {
            checkCameraAvailability();
        }
    };

    /**
     * Runs on the background thread started in onCreateAct; the button updates are posted to the
     * UI thread, because views may only be touched there.
     */
    private void checkCameraAvailability() {
        mIsCameraAvailable = CameraImageUtils.isCameraAvailable(this);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mStartPhotoBtn.setEnabled(mIsCameraAvailable);
                mEndPhotoBtn.setEnabled(mIsCameraAvailable);
            }
        });
    }

    /**Callback for adding Start or End photo*/
    private final View.OnClickListener mOnAddPhotoClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Any click whose view is not the start button counts as an end photo.
            mIsStartPhoto = (view.getId() == R.id.act_visit_photo_add_start_photo);
            addPhoto();
        }
    };

    /**Starting camera for getting photo from it*/
    private void addPhoto() {
        // The temp file lives on external storage, so the camera is started only when that storage
        // is mounted; otherwise a message about the missing SD card is shown.
        Boolean isSDPresent = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (isSDPresent) {
            GalleryCleaner.prepare(this);
            Uri outputFileUri = Uri.fromFile(getTempImageFile());
            Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
            startActivityForResult(intent, CAMERA_PIC_REQUEST);
        } else {
            MessageDialog messageDialog = new MessageDialog(this, 3000, R.string.msg_no_sd_card);
            messageDialog.show();
        }
    }

    /**Get or create temp file for photos*/
    private File getTempImageFile() {
        // A new File object is made when none is cached or the file no longer exists; both
        // branches give the same path.
        if (mTempImageFile == null || !mTempImageFile.exists()) {
            mTempImageFile = new File(Environment.getExternalStorageDirectory() + CAMERA_TEMP_FILE);
        }
        return mTempImageFile;
    }

    /**Callback for Photo type dialog*/
    private final AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Only rows with itemType 0 open the type and comment dialog; other rows ignore the
            // click.
            if (mAdapter.getItem(position).itemType == 0) {
                mDialog = new PhotoTypeAndCommenDialogFragment(
                            mAdapter.getItem(position), mOnSaveClickListener, getApplicationContext());
                mDialog.show(getSupportFragmentManager(), PhotoTypeAndCommenDialogFragment.class.getName());
            }
        }
    };

    /**Delete photos*/
    private final AdapterView.OnItemLongClickListener mOnItemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // Rows whose view has no tag are skipped; returning true consumes the long press in
            // every case.
            if (view.getTag() != null) {
                VisitPhotoActivity.this.showDeleteDialog(mAdapter.getItem(position).imageId);
            }
            return true;
        }
    };

    /**showing deleting dialog and deleting photos*/
    private void showDeleteDialog(final String photoId) {
        final MessageDialog deleteDialog = new MessageDialog(this);
        deleteDialog.setTitle(R.string.msg_attention);
        deleteDialog.setMessage(R.string.label_visit_photo_delete_message);
        deleteDialog.setOnButton(R.string.label_yes, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletes the row, then requeries so the list drops it before the dialog closes.
                DbVisitPhoto.delete(photoId);
                DbBase.requery(mCursorOrder);
                deleteDialog.dismiss();
            }
        });
        deleteDialog.setCancelButton(R.string.label_no, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteDialog.dismiss();
            }
        });
        // Not cancelable, so the dialog closes only through Yes or No.
        deleteDialog.setCancelable(false);
        deleteDialog.show();
    }

    private void hidePhotoButtons(boolean isFromMenu) {
        // Only hides the buttons; passing false leaves their visibility as it is.
        if (isFromMenu) {
            mStartPhotoBtn.setVisibility(View.GONE);
            mEndPhotoBtn.setVisibility(View.GONE);
        }
    }
}
