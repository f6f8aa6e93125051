/*
 * Shows an outlet's facing-place photos in a horizontal gallery, with a zoomable large view of the
 * selected image. Toolbar filters choose the facing place and the photo date. Photo ids come from
 * DataProxy for the current place, date and outlet, and GalleryImageAdapter turns them into
 * images. The add button sends the camera to a temp file. On return, the image is rotated by its
 * EXIF orientation, scaled, and stored with the default facing place and the visit card id. The
 * filters then return to that place and the last photo is selected. GalleryState holds the choices
 * and the position across recreation.
 */
package com.solroren.sw.SWE.visit.navigation.merchendising.photo;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.Toast;

import com.solroren.dbProviders.mainDb.MerchandisingConstants;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.utils.Commons;
import com.solroren.sw.SWE.visit.navigation.merchendising.photo.db.DbPhotoFilter;
import com.solroren.sw.SWE.visit.navigation.merchendising.photo.facing_places_photo.controller.GalleryImageAdapter;
import com.solroren.sw.SWE.visit.navigation.merchendising.photo.facing_places_photo.model.DataProxy;
import com.solroren.sw.module.content.widget.TouchImageView;
import com.solroren.sw.corelib.content.FileProviderUtils;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;
import com.solroren.sw.corelib.ui.toolbar.filter.Filter;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListAdapter;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListItemValueModel;
import com.solroren.sw.corelib.utils.CameraImageUtils;
import com.solroren.sw.corelib.utils.GalleryCleaner;
import com.solroren.sw.corelib.utils.StorageHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class MerchPhotoFragment extends ToolbarFragment implements Gallery.OnItemSelectedListener {
    public static final int FILTER_ID_FACING_PLACE = 0;
    public static final int FILTER_ID_FACING_DATE = 1;
    public static final String BUNDLE_GALERY_STATE = "MerchPhotoFragment.BUNDLE_GALERY_STATE";

    //region [FILTER ]
    private static final String FILTER_TAG = "MerchPhotoFragment.FILTER_TAG";
    //endregion [FILTER ]

    private DataProxy mDataProxy = new DataProxy();

    /**
     * Restored from the saved bundle in onCreate, written back in onSaveInstanceState, and read by
     * every gallery reload.
     */
    private GalleryState mState;
    private GalleryImageAdapter mGalImageAdapter;
    private TouchImageView mSelectedImageView;
    private Gallery mGallery;
    /**
     * Holds the date list for one facing place. update() reloads it whenever the place changes,
     * before the date filter's adapter gets new items.
     */
    private DbPhotoFilter.MerchFacingDateSC merchFacingDateSC;
    /**
     * Cached by getTempImageFile and rebuilt whenever the file no longer exists.
     */
    private File mTempImageFile;

    protected static final int CAMERA_PIC_REQUEST = 0;
    private static final String CAMERA_TEMP_FILE = "/camera_temp_image.jpg";

    private long mOlCardId;
    private long mOutletId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mShowNavigationBack = true;

        // The launching intent must carry extras, because both ids and the default facing place
        // are read from them.
        Bundle bundle = getActivity().getIntent().getExtras();
        mOlCardId = bundle.getLong("KEY_OLCARD_ID");
        mOutletId = bundle.getLong("KEY_OUTLET_ID");

        mState = savedInstanceState != null ? (GalleryState) savedInstanceState.getSerializable(BUNDLE_GALERY_STATE) : new GalleryState();
        // The default place is always taken from the intent, even after a restore. The selected
        // place below survives recreation unless it is empty.
        mState.mDefaultFacingPlaceId = bundle.getString(MerchandisingConstants.Keys.KEY_MERCH_PLACING);
        mState.mSelectedFacingPlaceId = TextUtils.isEmpty(mState.mSelectedFacingPlaceId) ? bundle.getString(MerchandisingConstants.Keys.KEY_MERCH_PLACING) : mState.mSelectedFacingPlaceId;
        merchFacingDateSC = DbPhotoFilter.getFacingDate(mState.mSelectedFacingPlaceId);
    }

    @Override
    protected void onCreateView(LayoutInflater layoutInflater, FrameLayout contentFrame, Bundle savedInstanceState) {
        mFragmentToolbar.setTitle(R.string.label_merchandising_facing_places_photos_title);

        View view = layoutInflater.inflate(R.layout.merch_photos_frg, null);

        mSelectedImageView = (TouchImageView) view.findViewById(R.id.merch_placing_photos_selected_image);

        mGallery = (Gallery) view.findViewById(R.id.merch_placing_photos_gallery);
        mGallery.setOnItemSelectedListener(this);
        // The first list is requested with a null date, while refreshGallery passes
        // mState.mFacingDate.
        mGalImageAdapter = new GalleryImageAdapter(getActivity(), getPhotoList(null, mState.mSelectedFacingPlaceId, String.valueOf(mOutletId)));
        mGallery.setAdapter(mGalImageAdapter);
        // Restores the saved position without animation.
        mGallery.setSelection(mState.mSelectedImagePosition, false);

        // Selection callbacks wait until a fling stops, so the large image is not reloaded for
        // each item passing by.
        mGallery.setCallbackDuringFling(false);

        mSelectedImageView.setMaxZoom(3);

        View addImgBtn = view.findViewById(R.id.merch_placing_photos_add_photo);
        addImgBtn.setOnClickListener(v -> {
            startCamera();
        });

        contentFrame.addView(view);
    }

    @Override
    public void onResume() {
        super.onResume();

        mGalImageAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        mGalImageAdapter.clearCache();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == CAMERA_PIC_REQUEST) {
                // The fall-through adds 90 per step. ROTATE_270 passes all three cases and gives
                // 270, ROTATE_90 gives 90, and any other orientation stays 0.
                int rotation = 0;

                try {
                    ExifInterface ei = new ExifInterface(getTempImageFile().getAbsolutePath());
                    int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

                    // each case falls through to add the next 90 degrees
                    switch (orientation) {
                        case ExifInterface.ORIENTATION_ROTATE_270:
                            rotation += 90;
                        case ExifInterface.ORIENTATION_ROTATE_180:
                            rotation += 90;
                        case ExifInterface.ORIENTATION_ROTATE_90:
                            rotation += 90;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

                try {
                    Bitmap bitmap = CameraImageUtils.readBitmapFromFile(getTempImageFile().getPath());
                    if (bitmap != null) {
                        ContentValues cv = new ContentValues();
                        // The stored photo is tied to the default facing place, not the one chosen
                        // in the filter.
                        cv.put("Photo", CameraImageUtils.scaleAndRotateImage(bitmap, rotation));
                        cv.put("FP_Id", mState.mDefaultFacingPlaceId);
                        cv.put("OLCard_Id", mOlCardId);
                        mDataProxy.insertImage(cv);

                        if (!Commons.hasHoneycomb())
                            bitmap.recycle();
                    }
                } catch (OutOfMemoryError e) {
                    Toast.makeText(getActivity(), R.string.label_camera_cant_save_photo_insufficient_space_msg, Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }

                // The temp capture is removed from the media gallery and deleted whether or not it
                // was saved.
                GalleryCleaner.clean(getActivity(), getTempImageFile());
                getTempImageFile().delete();
                if (!Commons.hasJellyBeanMR2()) startCamera(); // Open camera again.

                // The facing-place filter goes back to the default, and the date list is reloaded
                // for that place. setDefaultValueFilterValue then picks its first date and stores
                // it in mState.mFacingDate, which the reload below uses.
                setDefaultValueFilterValue(getFilter(FILTER_ID_FACING_PLACE));
                Filter facingDateFilter = getFilter(FILTER_ID_FACING_DATE);
                merchFacingDateSC.update(mState.mDefaultFacingPlaceId);
                ((ListAdapter) facingDateFilter.getFilterExtraData()).setItems(merchFacingDateSC.getItems());
                setDefaultValueFilterValue(facingDateFilter);
                mGalImageAdapter.resetList(getPhotoList(mState.mFacingDate, mState.mDefaultFacingPlaceId, String.valueOf(mOutletId)));
                // Selects the last photo in the reloaded list.
                setSelectedImage(mGalImageAdapter.getCount() - 1);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the filter choices and the position, so onCreate can restore them after
        // recreation.
        outState.putSerializable(BUNDLE_GALERY_STATE, mState);

        super.onSaveInstanceState(outState);
    }


    @Override
    protected void onCreateToolbarMenu(Menu menu, MenuInflater inflater) {
        super.onCreateToolbarMenu(menu, inflater);

        // Search and sort don't apply to this screen, so the toolbar removes them.
        menu.removeItem(R.id.menu_search);
        menu.removeItem(R.id.menu_sort);
    }

    @Override
    protected SparseArray<Filter> getFiltersList() {
        SparseArray<Filter> filterCollection = super.getFiltersList();
        // The filters are built only on the first call. Later calls reuse the existing ones but
        // still reload the gallery.
        if (!hasFilters()) {
            filterCollection.put(FILTER_ID_FACING_PLACE, initFacingPlaceFilter());
            filterCollection.put(FILTER_ID_FACING_DATE, initFacingDateFilter());
        }

        refreshGallery();

        return filterCollection;
    }

    @Override
    public void onFilterSelected(Filter filter) {
        super.onFilterSelected(filter);

        switch (filter.getFilterId()) {
            case FILTER_ID_FACING_PLACE:
                // A cleared place filter falls back to the default place. Any place change reloads
                // the date list and selects its first date, which also resets mState.mFacingDate.
                mState.mSelectedFacingPlaceId = filter.getFilterValue() == null ? mState.mDefaultFacingPlaceId : ((ListItemValueModel) filter.getFilterValue()).filterStringId;
                Filter facingDateFilter = getFilter(FILTER_ID_FACING_DATE);
                merchFacingDateSC.update(mState.mSelectedFacingPlaceId);
                ((ListAdapter) facingDateFilter.getFilterExtraData()).setItems(merchFacingDateSC.getItems());
                setDefaultValueFilterValue(facingDateFilter);
                break;
            case FILTER_ID_FACING_DATE:
                // Clearing the date filter stores null as the date.
                mState.mFacingDate = filter.getFilterValue() == null ? null : ((ListItemValueModel) filter.getFilterValue()).filterStringId;
                break;
        }

        refreshGallery();
    }

    @Override
    public void onFiltersReset() {
        super.onFiltersReset();
        // Reset returns to the default place and its first date, then reloads the gallery.
        mState.mSelectedFacingPlaceId = mState.mDefaultFacingPlaceId;
        Filter facingDateFilter = getFilter(FILTER_ID_FACING_DATE);
        merchFacingDateSC.update(mState.mSelectedFacingPlaceId);
        ((ListAdapter) facingDateFilter.getFilterExtraData()).setItems(merchFacingDateSC.getItems());
        setDefaultValueFilterValue(facingDateFilter);
        refreshGallery();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, final View view, int position, long id) {
        setSelectedImage(position);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public Integer getFragmentNameId() {
        return R.string.label_merchandising_facing_places_photos_title;
    }

    /**
     * Records the position, shows that image, resets zoom, and updates the edge arrows.
     */
    private void setSelectedImage(int position) {
        mState.mSelectedImagePosition = position;

        mSelectedImageView.setImageDrawable(mGalImageAdapter.getImage(mState.mSelectedImagePosition));
        mSelectedImageView.resetScale();
        changeBorderForSelectedImage(mState.mSelectedImagePosition);
    }

    private void refreshGallery() {
        mGalImageAdapter.resetList(getPhotoList(mState.mFacingDate, mState.mSelectedFacingPlaceId, String.valueOf(mOutletId)));

        // Selects the first photo when there are any. Otherwise it clears the large view, and the
        // null check covers a call made before onCreateView has assigned that view.
        if (mGalImageAdapter.getCount() > 0) {
            setSelectedImage(0);
        } else {
            if (mSelectedImageView != null) {
                mSelectedImageView.setImageDrawable(null);
            }
        }
    }

    //region [FILTER ]
    private Filter initFacingPlaceFilter() {
        // Lists the outlet's facing places. When nothing is chosen, the filter shows the "not
        // selected" label.
        ListAdapter<ListItemValueModel> adapter = new ListAdapter<>(getActivity(), DbPhotoFilter.getFacingPlace(mOutletId));
        Filter filter = new Filter.FilterBuilder(Filter.Type.LIST, FILTER_ID_FACING_PLACE, FILTER_TAG).setFilterName(getString(R.string.label_merchandising_facing_place)).setFilterExtraData(adapter)
                .setFilterDefaultLabel(getString(R.string.label_merchandising_not_selected)).build();
        setDefaultValueFilterValue(filter);

        return filter;
    }

    private Filter initFacingDateFilter() {
        ListAdapter<ListItemValueModel> adapter = new ListAdapter<>(getActivity(), merchFacingDateSC.getItems());
        Filter filter = new Filter.FilterBuilder(Filter.Type.LIST, FILTER_ID_FACING_DATE, FILTER_TAG).setFilterName(getString(R.string.label_merchandising_facing_places_photos_date_filter))
                .setFilterExtraData(adapter).build();

        setDefaultValueFilterValue(filter);

        return filter;
    }

    /**
     * Gives a filter its default choice. For the place filter, the entry matching the default
     * place is relabelled "not selected" and made the filter default. For the date filter, the
     * first date is selected and stored in mState.mFacingDate. A null filter is ignored.
     */
    private void setDefaultValueFilterValue(Filter filter) {
        if (filter != null) {
            ListAdapter<ListItemValueModel> adapter = (ListAdapter) filter.getFilterExtraData();

            switch (filter.getFilterId()) {
                case FILTER_ID_FACING_PLACE:
                    // Rebuilds the adapter if the filter has lost it.
                    if (filter.getFilterExtraData() == null) {
                        adapter = new ListAdapter<>(getActivity(), DbPhotoFilter.getFacingPlace(mOutletId));
                        getFilter(FILTER_ID_FACING_PLACE).resetFilterExtraData(adapter);
                    }
                    for (int i = 0; i < adapter.getCount(); i++) {
                        ListItemValueModel item = adapter.getItem(i);

                        // Only the first matching entry is changed. If none matches, the filter's
                        // default is left as it was.
                        if (item.filterStringId.equals(mState.mDefaultFacingPlaceId)) {
                            item.filterValue = getString(R.string.label_merchandising_not_selected);
                            filter.changeDefaultValue(item);
                            break;
                        }
                    }
                    break;
                case FILTER_ID_FACING_DATE:
                    if (filter.getFilterExtraData() == null) {
                        adapter = new ListAdapter<>(getActivity(), merchFacingDateSC.getItems());
                        getFilter(FILTER_ID_FACING_DATE).resetFilterExtraData(adapter);
                    }
                    // With no dates, the filter value and mState.mFacingDate stay unchanged.
                    if (adapter.getCount() > 0) {
                        adapter.setSelection(0);
                        ListItemValueModel item = adapter.getItem(0);
                        filter.setFilterValue(adapter.getItem(0));
                        mState.mFacingDate = item.filterStringId;
                    }
                    break;
            }
        }
    }
    //endregion [FILTER ]

    private void changeBorderForSelectedImage(int position) {
        // The left arrow hides on the first item and the right arrow on the last. Example: with 3
        // photos, position 2 hides the right arrow (2 > 2 is false), and position 1 shows both.
        getView().findViewById(R.id.gallery_arrow_left).setVisibility(position == 0 ? View.INVISIBLE : View.VISIBLE);
        getView().findViewById(R.id.gallery_arrow_right).setVisibility(mGalImageAdapter.getCount() - 1 > position ? View.VISIBLE : View.INVISIBLE);
    }

    private void startCamera() {
        // The camera is started only when external storage is mounted; otherwise a toast is shown.
        Boolean isSDPresent = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (isSDPresent) {
            // Prepares GalleryCleaner before capture, paired with GalleryCleaner.clean in
            // onActivityResult.
            GalleryCleaner.prepare(getActivity());

            // The camera app writes to this content URI for the temp file. The flag grants it
            // access.
            Uri uri = FileProviderUtils.getFileProviderUri(getContext(), getTempImageFile());

            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivityForResult(intent, CAMERA_PIC_REQUEST);
        } else {
            Toast.makeText(getActivity(), R.string.msg_no_sd_card, Toast.LENGTH_LONG).show();
        }
    }

    private File getTempImageFile() {
        // A new File object with the same fixed path is made when none is cached or the old file
        // was deleted, so every capture uses the same location.
        if (mTempImageFile == null || !mTempImageFile.exists()) {
            mTempImageFile = new File(StorageHelper.getParentFile(getContext()) + CAMERA_TEMP_FILE);
        }

        return mTempImageFile;
    }

    /**
     * Collects the Photo_id column as strings in cursor order; an empty cursor gives an empty
     * list. Callers pass the outlet id as olCardId.
     */
    private ArrayList<String> getPhotoList(String facingDate, String facingPlaceId, String olCardId) {
        ArrayList<String> photo_ids = new ArrayList<>();
        try (Cursor c = mDataProxy.getPhotosListCursor(facingDate, facingPlaceId, olCardId)) {
            if (c.moveToFirst()) {
                do {
                    int photo_idColumnIdx = c.getColumnIndex("Photo_id");
                    photo_ids.add(c.getString(photo_idColumnIdx));
                } while (c.moveToNext());
            }
        }
        return photo_ids;
    }
}
