/*
 * Shows the merchandising photos of an outlet as a filmstrip `Gallery` of photo ids backed by
 * `GalleryImageAdapter`, with a large zoomable view of the selected photo. Two spinners filter the
 * list: a facing-place spinner and a date (DLM) spinner whose cursor is re-pointed whenever the
 * place changes. Taking a photo goes through the camera app into a temp file on external storage;
 * `onActivityResult` reads its EXIF orientation, stores the scaled and rotated image through
 * `DataProxy` and reloads the list. `onCreateAct` must build the views and spinners before
 * `setDefaultFilters`, because the cursor readers it uses are created in `initSpinners`.
 */
package com.solroren.sw.SWE.pure.merchandising.facing_places_photo;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.actionbarV5.AbsActionBarAdapter;
import com.solroren.sw.SWE.actionbarV5.BaseActionBarFrAct;
import com.solroren.sw.SWE.actionbarV5.menu.IMenuAdapter;
import com.solroren.sw.SWE.actionbarV5.pages.main.filter.AbsSmartFilterAdapter;
import com.solroren.sw.SWE.actionbarV5.pages.main.filter.IFilterAdapter;
import com.solroren.sw.corelib.compat.dialog.MessageDialog;
import com.solroren.sw.SWE.pure.merchandising.facing_places_photo.controller.GalleryImageAdapter;
import com.solroren.sw.SWE.pure.merchandising.facing_places_photo.model.DataProxy;
import com.solroren.sw.SWE.pure.merchandising.general.MerchandisingConstants;
import com.solroren.sw.SWE.utils.CameraImageUtils;
import com.solroren.sw.SWE.utils.Commons;
import com.solroren.sw.SWE.utils.GalleryCleaner;
import com.solroren.sw.corelib.utils.cursorhelper.CursorReader;
import com.solroren.sw.SWE.widget.OnDataChangeListener;
import com.solroren.sw.SWE.widget.SpinnerWidget;
import com.solroren.sw.module.content.widget.TouchImageView;
import com.solroren.sw.SWE.widget.adapters.SpinnerSimpleCursorAdapter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.log4j.Logger;

public class MerchPhotosGaleryActivity extends BaseActionBarFrAct {
    private static final Logger LOG = Logger.getLogger(MerchPhotosGaleryActivity.class);
    /**
     * Appended directly to the external storage directory path, so the leading slash is what
     * separates the two.
     */
    private static final String CAMERA_TEMP_FILE = "/camera_temp_image.jpg";
    /**
     * Request code sent with the capture intent and checked again in onActivityResult.
     */
    protected static final int CAMERA_PIC_REQUEST = 0;

    private File mTempImageFile;
    private IMenuAdapter mMenuAdapter;

    private TouchImageView selectedImageView;

    private SpinnerSimpleCursorAdapter mPlacingAdapter;
    private SpinnerSimpleCursorAdapter mDateAdapter;
    private CursorReader mPlacingFilterReader;
    private CursorReader mDateFilterReader;
    private SpinnerWidget mPlacingFilter;
    private SpinnerWidget mPlacingDateFilter;

    private GalleryImageAdapter mGalImageAdapter;
    /**
     * Created at field initialisation so it already exists when intViews and initSpinners query
     * it.
     */
    private DataProxy mDataProxy = new DataProxy();
    private String mFacingPlace;
    private long mOlCardId;
    private long mOutletId;

    /**
     * Last gallery position reported by the filmstrip listener.
     */
    private int mSelectedImagePosition = 0;
    /**
     * When false, gallery selection only records the position and leaves the large image
     * unchanged.
     */
    private boolean mAllowSetImage = true;

    @Override
    protected void onCreateAct(final Bundle savedInstanceState) {
        setContentView(R.layout.std_merch_photos_gallery);
        Bundle bundle = getIntent().getExtras();
        // getExtras returns null for an intent without extras, so this activity must be started
        // with these three keys present.
        mFacingPlace = bundle.getString(MerchandisingConstants.Keys.KEY_MERCH_PLACING);
        mOlCardId = bundle.getLong("olCardId");
        mOutletId = bundle.getLong("visitOutletId");

        // Must run before setDefaultFilters, which reads mPlacingFilterReader and
        // mDateFilterReader created at the end of this call.
        intViews();
        setDefaultFilters();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful capture is stored; the requery and filter reset at the end run for
        // every result, including a cancel.
        if (resultCode == RESULT_OK) {
            LOG.debug("Camera. Result ok");
            if (requestCode == CAMERA_PIC_REQUEST) {
                // Fallthrough accumulates the angle: ROTATE_270 adds 90 three times for 270,
                // ROTATE_180 twice for 180, ROTATE_90 once for 90, and any other orientation
                // leaves 0.
                int rotate = 0;
                try {
                    ExifInterface exif = new ExifInterface(getTempImageFile().getAbsolutePath());
                    int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                    switch (orientation) {
                        case ExifInterface.ORIENTATION_ROTATE_270:
                            rotate += 90;
                        case ExifInterface.ORIENTATION_ROTATE_180:
                            rotate += 90;
                        case ExifInterface.ORIENTATION_ROTATE_90:
                            rotate += 90;
                            break;
                        default:
                            break;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }


                try {
                    // A null bitmap skips the insert, but the temp file is still cleaned up below.
                    Bitmap bitmap = CameraImageUtils.readBitmapFromFile(getTempImageFile().getPath());
                    if (bitmap != null) {
                        ContentValues values = new ContentValues();
                        // The row links the photo to the facing place and card given in the
                        // launching intent, not to the spinner selection.
                        values.put("Photo", CameraImageUtils.scaleAndRotateImage(bitmap, rotate));
                        values.put("FP_Id", mFacingPlace);
                        values.put("OLCard_Id", mOlCardId);

                        mDataProxy.insertImage(values);
                        // Bitmaps are recycled explicitly only on platforms before Honeycomb.
                        if (!Commons.hasHoneycomb()) {
                            bitmap.recycle();
                        }

                        // Reload with no date filter and the launching facing place, so the new
                        // photo shows up immediately.
                        final ArrayList<String> photoList = getPhotoList(null, mFacingPlace, String.valueOf(mOutletId));
                        mGalImageAdapter.resetList(photoList);
                    }
                } catch (OutOfMemoryError e) {
                    new MessageDialog(this, 0, R.string.label_camera_cant_save_photo_insufficient_space_msg).show();
                    e.printStackTrace();
                }
                // Counterpart of GalleryCleaner.prepare, which startCamera calls before launching
                // the capture intent.
                GalleryCleaner.clean(this, getTempImageFile());
                getTempImageFile().delete();

                // Below Jelly Bean MR2 the camera is relaunched straight away for the next shot;
                // on newer versions the user taps the add button again.
                if (!Commons.hasJellyBeanMR2()) {
                    startCamera();
                }
            }
        }
        // Requery the places cursor, then reapply the defaults, which rebuilds the gallery list
        // through updateFilters when matches are found.
        mPlacingFilterReader.getCursor().requery();
        setDefaultFilters();
    }

    @Override
    public void onInitActionBar() {
        getSWActionBar().initActionBar(new AbsActionBarAdapter() {
            @Override
            public IMenuAdapter getMenuAdapter() {
                return mMenuAdapter;
            }

            @Override
            public IFilterAdapter getFilterAdapter() {
                // A new filter adapter is built on every call.
                return new AbsSmartFilterAdapter(getSWActionBar());
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refresh the filmstrip whenever the activity comes back to the foreground.
        mGalImageAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Release the adapter's cached images together with the activity.
        mGalImageAdapter.clearCache();
    }

    private File getTempImageFile() {
        // The path is fixed, so this only rebuilds the File object when it is missing or the file
        // no longer exists.
        if (mTempImageFile == null || !mTempImageFile.exists())
            mTempImageFile = new File(Environment.getExternalStorageDirectory() + CAMERA_TEMP_FILE);

        return mTempImageFile;
    }

    private void initSpinners() {
        // Facing places are restricted to the current outlet.
        Cursor cursor = mDataProxy.getFacingFilterCursor(mOutletId);

        // The observer only logs cursor changes.
        DataSetObserver dataSetObserver = new DataSetObserver() {
            @Override
            public void onChanged() {
                LOG.debug("facing cursor DSO. on change");
            }
        };

        cursor.registerDataSetObserver(dataSetObserver);

        // FP_ShortName is shown and FP_Id becomes the entry id that setDefaultFilters compares
        // with mFacingPlace.
        mPlacingAdapter = new SpinnerSimpleCursorAdapter(this,
                cursor,
                "FP_ShortName", null, "FP_Id");
        mPlacingFilter.setAdapter(mPlacingAdapter);
        mPlacingFilter.setOnDataChangeListener(changeListener);

        // The date cursor starts with the launching facing place; updateFilters later re-points it
        // through changeFacingDataFilterCursor and requeries.
        mDateAdapter = new SpinnerSimpleCursorAdapter(this,
                mDataProxy.getFacingDataFilterCursor(mFacingPlace),
                "DLM", null, null);
        mPlacingDateFilter.setAdapter(mDateAdapter);
        mPlacingDateFilter.setOnDataChangeListener(changeListener);

        // Readers come from the adapters, so they read the same cursors the spinners display.
        mDateFilterReader = mDateAdapter.getCursorReader();
        mPlacingFilterReader = mPlacingAdapter.getCursorReader();
    }

    private void intViews() {
        selectedImageView = (TouchImageView) findViewById(R.id.merch_placing_photos_selected_image);

        Gallery filmstrip = (Gallery) findViewById(R.id.merch_placing_photos_gallery);
        filmstrip.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                mSelectedImagePosition = pos;
                if (mAllowSetImage) {
                    setSelectedImage(mSelectedImagePosition);
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Initial list uses the launching facing place with no date filter.
        mGalImageAdapter = new GalleryImageAdapter(this, getPhotoList(null, mFacingPlace, String.valueOf(mOutletId)));
        filmstrip.setAdapter(mGalImageAdapter);
        filmstrip.setSelection(mSelectedImagePosition, false);
        // Selection callbacks fire only after a fling stops, so the large image is not reloaded
        // for every item that scrolls past.
        filmstrip.setCallbackDuringFling(false);

        selectedImageView.setMaxZoom(3f);

        mPlacingFilter = (SpinnerWidget) findViewById(R.id.merch_placing_photos_placing_filter);
        mPlacingDateFilter = (SpinnerWidget) findViewById(R.id.merch_placing_photos_date_filter);

        findViewById(R.id.merch_placing_photos_add_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startCamera();
            }
        });

        // Runs last because it needs both spinner widgets looked up above.
        initSpinners();
    }

    /**
     * Hides the arrow that has nothing beyond it: with 5 photos, position 0 hides the left arrow
     * and position 4 hides the right one (4 <= 4); an empty list hides the right arrow at any
     * position.
     */
    private void changeBorderForSelectedImage(int selectedItemPos) {
        if (selectedItemPos == 0) {
            findViewById(R.id.gallery_arrow_left).setVisibility(View.INVISIBLE);
        } else {
            findViewById(R.id.gallery_arrow_left).setVisibility(View.VISIBLE);
        }

        if (mGalImageAdapter.getCount() - 1 <= selectedItemPos) {
            findViewById(R.id.gallery_arrow_right).setVisibility(View.INVISIBLE);
        } else {
            findViewById(R.id.gallery_arrow_right).setVisibility(View.VISIBLE);
        }
    }

    private void startCamera() {
        // The camera writes to external storage, so capture starts only when the storage is
        // mounted.
        Boolean isSDPresent = Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED);

        if (isSDPresent) {
            GalleryCleaner.prepare(this);
            final Uri outputFileUri = Uri.fromFile(getTempImageFile());
            final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
            // The result comes back in onActivityResult under CAMERA_PIC_REQUEST.
            startActivityForResult(intent, CAMERA_PIC_REQUEST);
        } else {
            MessageDialog saveDialog = new MessageDialog(this, 3000,
                    R.string.msg_no_sd_card);
            saveDialog.show();
        }
    }

    private void setSelectedImage(int selectedImagePosition) {
        selectedImageView.setImageDrawable((mGalImageAdapter.getImage(selectedImagePosition)));
        // Reset the zoom so the new image does not inherit the previous one's scale.
        selectedImageView.resetScale();

        changeBorderForSelectedImage(selectedImagePosition);
    }

    private void setDefaultFilters() {
        // Linear search for the spinner entry whose id equals the launching facing place; if none
        // matches, the placing spinner keeps its current selection.
        for (int i = 0; i < mPlacingFilterReader.recordsCount(); i++) {
            SpinnerSimpleCursorAdapter.SpinnerCursorEntry entry
                    = (SpinnerSimpleCursorAdapter.SpinnerCursorEntry) mPlacingFilterReader.create(i);
            if (entry.getId().equals(mFacingPlace)) {
                mPlacingFilter.setSelectedItemPosition((i));
                updateFilters(mPlacingFilter);
                break;
            }
        }


        // Position 1 is chosen whenever the date cursor has any records.
        if (mDateFilterReader.recordsCount() > 0) {
            mPlacingDateFilter.setSelectedItemPosition(1);
            updateFilters(mPlacingDateFilter);
        }
    }

    /**
     * Both spinners share this listener; the issuer tells updateFilters which one changed.
     */
    private OnDataChangeListener changeListener = new OnDataChangeListener() {
        @Override
        public void onDataChange(Object issuer, final Object info) {
            LOG.info("on data change filters change listener");

            updateFilters(issuer);
        }
    };

    /**
     * Reads the current place, re-points the date list if the place changed, reads the current
     * date, and reloads the gallery with both plus the outlet id.
     */
    private void updateFilters(final Object issuer) {
        String selectedDlm = null;
        String selectedFacingPlacing = null;
        // If the place entry cannot be read, selectedFacingPlacing stays null and the photos are
        // queried without a place filter.
        try {
            selectedFacingPlacing = ((SpinnerSimpleCursorAdapter.SpinnerCursorEntry) mPlacingFilterReader
                    .create(mPlacingFilter.getSelectedItemPosition())).getId();
        } catch (NullPointerException e) {
            // Do nothing;
        }


        // Changing the place changes which dates exist, so the date cursor is re-pointed, its
        // spinner reset to position 0, and requeried before it is read below.
        if (issuer == mPlacingFilter) {
            mDataProxy.changeFacingDataFilterCursor(selectedFacingPlacing);
            mPlacingDateFilter.setSelectedItemPosition(0);

            mDateFilterReader.getCursor().requery();
        }

        // Position -1 means no date is selected, so selectedDlm stays null.
        if (mPlacingDateFilter.getSelectedItemPosition() != -1) {
            selectedDlm = ((SpinnerSimpleCursorAdapter.SpinnerCursorEntry) mDateFilterReader
                    .create(mPlacingDateFilter.getSelectedItemPosition())).getValue();
        }

        mGalImageAdapter.resetList(getPhotoList(selectedDlm, selectedFacingPlacing, String.valueOf(mOutletId)));
    }

    /**
     * Collects the Photo_id column of each matching row in cursor order; a null or empty cursor
     * yields an empty list, and the cursor is closed here.
     */
    private ArrayList<String> getPhotoList(String dlm, String facingType, String outletID) {
        ArrayList<String> result = new ArrayList<String>();
        Cursor cursor = mDataProxy.getPhotosListCursor(dlm, facingType, outletID);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    result.add(cursor.getString(cursor.getColumnIndex("Photo_id")));
                } while (cursor.moveToNext());
            }

            if (!cursor.isClosed()) {
                cursor.close();
            }
        }
        return result;
    }
}
