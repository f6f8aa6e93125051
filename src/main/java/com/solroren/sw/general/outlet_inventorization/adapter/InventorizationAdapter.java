/*
 * Binds a list of outlet equipment inventory records into rows and lets the user change each
 * record's status. The loader base class supplies the collection; newView builds a row holder
 * once, and bindView fills it from the model at that position. Each row shows a result icon and
 * BLE and QR indicators, and for inventory type 3 it also shows three exclusive attribute
 * checkboxes whose changes are saved at once through DbInventorization.saveTempData. Outlet, card
 * and session ids come from setters and are passed with every save made by instance code, and
 * scanned QR codes are kept in a list that existsScannedCodes reloads and the QR icon depends on.
 * Tapping the result icon opens a popup of result choices, and tapping a missing-QR icon
 * broadcasts a scan request.
 */
package com.solroren.sw.general.outlet_inventorization.adapter;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.solroren.dbProviders.mainDb.converters.JulianDay;
import com.solroren.dbProviders.mainDb.outlets.inventorization.InventorizationModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.utils.Commons;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.db.collection.Column;
import com.solroren.sw.corelib.general.adapters.EntityLoaderAdapter;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.general.outlet_inventorization.InventorizationActionListener;
import com.solroren.sw.general.outlet_inventorization.db.DbInventorization;
import com.solroren.sw.general.pos.PosEquipmentAdapter;
import com.solroren.sw.module.global.enums.EReportActivity;
import com.solroren.sw.pluginApi.prefs.MobileModuleMode;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Adapter showing equipment for selected category for outlet
 */
public abstract class InventorizationAdapter extends EntityLoaderAdapter<InventorizationModel> {

    /**
     * Selection value meaning no row is selected; update treats it as a reason to reload both data
     * sets.
     */
    public static final int NOT_SELECTED = -1;
    private static final int NEW_INVENTORY = 0;


    private long mOutletId;
    private long mOlCardId;
    private String mSessionId;
    private boolean mIsReviewMode;

    /**
     * When true, a QR-capable row whose code is not in the scanned list shows the plain QR icon
     * instead of the not-scanned icon.
     */
    private boolean updateOnlyScannedQRImages; // use true to mark ONLY scanned QR images

    /**
     * Codes reported as scanned, replaced each time existsScannedCodes runs; bindView checks each
     * row's scanCode against this list.
     */
    private List<String> mScannedItems;
    /**
     * Cached result of whether mScannedItems was non-empty when last loaded; it chooses between
     * the plain icon and the scanned/not-scanned QR icons.
     */
    private boolean mExistsScannedCodes;

    private boolean mIsSaleWoksModule;
    /**
     * Formats the production date after its Julian day number is converted; the fixed pattern and
     * English locale keep the output independent of the device locale.
     */
    private final SimpleDateFormat mDateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);

    private PopupWindow mInventorizationResultPopup;
    private InventorizationActionListener mInventorizationActionListener;
    /**
     * Inventory type chosen at construction: type 3 enables the attribute checkboxes, types 1 and
     * 3 hide the scan code, and type 2 can hide the QR icon.
     */
    private short mCurrentInventoryType;

    public InventorizationAdapter(InventorizationActionListener inventorizationActionListener,
                                  short inventoryType, Fragment fragment, View view,
                                  boolean existsScannedCodes, Bundle savedInstanceState) {
        super(fragment, view, savedInstanceState);
        mInventorizationActionListener = inventorizationActionListener;
        mCurrentInventoryType = inventoryType;

        // Module mode is read once; it picks which report activity codes existsScannedCodes
        // queries and makes the attribute checkboxes read-only in SalesWorks mode.
        mIsSaleWoksModule = Preferences.getObj().getMMMode() == MobileModuleMode.SalesWorks;

        //Load scanned codes
        mScannedItems = new ArrayList<>();
        mExistsScannedCodes = existsScannedCodes;
        // With force false this loads the scanned codes only when the caller said none exist; if
        // true was passed, mScannedItems stays empty until notifyDataSetChanged or a forced update
        // reloads it.
        updateExistsScannedCodes(false);
    }

    @Override
    protected View newView(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mFragment.getContext()).inflate(R.layout.item_inventorization_row, null);
        final ViewHolder viewHolder = new ViewHolder();
        viewHolder.mNameTextView = (TextView) view.findViewById(R.id.item_pos_inventorization_row_name);
        viewHolder.mGroupTextView = (TextView) view.findViewById(R.id.item_pos_inventorization_row_group);
        viewHolder.mTypeTextView = (TextView) view.findViewById(R.id.item_pos_inventorization_row_type);
        viewHolder.mBrandTextView = (TextView) view.findViewById(R.id.item_pos_inventorization_row_brand);
        viewHolder.mSerialTextView = (TextView) view.findViewById(R.id.item_pos_inventorization_row_serial_no);
        viewHolder.mScanCodeTextViewGroup = view.findViewById(R.id.item_pos_inventorization_row_scan_code_group);
        viewHolder.mScanCodeTextView = (TextView) view.findViewById(R.id.item_pos_inventorization_row_scan_code);
        viewHolder.mNfcCodeTextView = (TextView) view.findViewById(R.id.item_pos_inventorization_row_nfc_code);
        viewHolder.mYearProductionTextView = (TextView) view.findViewById(R.id.item_pos_inventorization_row_date_production);
        viewHolder.mTechnicalCondition = (TextView) view.findViewById(R.id.item_pos_inventorization_row_technical_condition);
        viewHolder.mBluetoothImageView = (ImageView) view.findViewById(R.id.item_pos_inventorization_row_ble_indicator);
        viewHolder.mQRImageView = (ImageView) view.findViewById(R.id.item_pos_inventorization_row_qr_indicator);
        viewHolder.mContentImageView = (ImageView) view.findViewById(R.id.item_pos_inventorization_row_content);
        viewHolder.mResultImageView = (ImageView) view.findViewById(R.id.item_pos_inventorization_row_result);
        viewHolder.mDiamondCheckBox = (CheckBox) view.findViewById(R.id.checkbox_diamond);
        viewHolder.mCategoryCheckBox = (CheckBox) view.findViewById(R.id.checkbox_category_xo);
        viewHolder.mNeedTTCheckBox = (CheckBox) view.findViewById(R.id.checkbox_need_tt);
        // The three attribute checkboxes are shown only for inventory type 3 with the
        // SHOW_CUSTOM_FIELDS_RE preference on; bindView also touches them only for type 3.
        if (mCurrentInventoryType != 3
                || (boolean) UserPrefs.getObj().SHOW_CUSTOM_FIELDS_RE.get() == false) {

            viewHolder.mDiamondCheckBox.setVisibility(View.GONE);
            viewHolder.mCategoryCheckBox.setVisibility(View.GONE);
            viewHolder.mNeedTTCheckBox.setVisibility(View.GONE);
        }
        // The unknown-result icon's intrinsic width sets a minimum for the result view, so the
        // column keeps at least that width whatever icon is shown.
        int drawableWidth = mFragment.getResources().getDrawable(R.drawable._ic_inventory_unknown).getIntrinsicWidth();
        viewHolder.mResultImageView.setMinimumWidth(drawableWidth);

        // The holder rides on the view's tag so bindView can reuse the looked-up children without
        // repeated findViewById calls.
        view.setTag(viewHolder);
        return view;
    }

    public void setOutletId(long outletId) {
        mOutletId = outletId;
    }

    public void setOlCardId(long olCardId) {
        mOlCardId = olCardId;
    }

    public void setSessionId(String sessionId) {
        mSessionId = sessionId;
    }

    public void setReviewMode(boolean isReviewMode) {
        mIsReviewMode = isReviewMode;
    }

    public void updateOnlyScannedQRImages(boolean updateOnlyScannedQRImages) {
        this.updateOnlyScannedQRImages = updateOnlyScannedQRImages;
    }

    public boolean isUpdateOnlyScannedQRImages() {
        return updateOnlyScannedQRImages;
    }

    @Override
    protected void bindView(View view, final int position) {
        // Rows are bound straight from the loaded collection by position; each listener below
        // captures this model, so edits go to the object shown in the row.
        final InventorizationModel inventorizationItem = getCollection().get(position);
        final ViewHolder viewHolder = (ViewHolder) view.getTag();
        viewHolder.mNameTextView.setText(inventorizationItem.posName);
        viewHolder.mGroupTextView.setText(inventorizationItem.posGroupName);
        viewHolder.mTypeTextView.setText(inventorizationItem.posTypeName);
        viewHolder.mBrandTextView.setText(inventorizationItem.posBrandName);
        viewHolder.mSerialTextView.setText(inventorizationItem.serial != null ? inventorizationItem.serial : "-");
        viewHolder.mTechnicalCondition.setText(inventorizationItem.technicalCondition);
        // yearProduction holds a Julian day number; a null value shows a dash, just as a null
        // serial does.
        viewHolder.mYearProductionTextView.setText(inventorizationItem.yearProduction != null ?
                mDateFormat.format(JulianDay.julianDayToDate(inventorizationItem.yearProduction.doubleValue())) : "-");

        // In review mode the result icon is not clickable; the model goes on its tag so the shared
        // click handler knows which record to open.
        viewHolder.mResultImageView.setOnClickListener(mIsReviewMode ? null : onClickListener);
        viewHolder.mResultImageView.setTag(inventorizationItem);

        if (mCurrentInventoryType == 3) {
            // Listeners are removed before setChecked so that restoring state on a recycled row
            // does not fire the previous row's listener and save that model with these values.
            viewHolder.mDiamondCheckBox.setOnCheckedChangeListener(null);
            viewHolder.mCategoryCheckBox.setOnCheckedChangeListener(null);
            viewHolder.mNeedTTCheckBox.setOnCheckedChangeListener(null);

            viewHolder.mDiamondCheckBox.setChecked(inventorizationItem.mIsDiamond == 1);
            viewHolder.mCategoryCheckBox.setChecked(inventorizationItem.mIsCategoryXX == 1);
            viewHolder.mNeedTTCheckBox.setChecked(inventorizationItem.mIsForNeeds == 1);

            // Editing is allowed only outside SalesWorks mode and when posCategoryId is 2;
            // otherwise the boxes show the stored state read-only.
            boolean isAvailable = !mIsSaleWoksModule && inventorizationItem.posCategoryId == 2;
            viewHolder.mDiamondCheckBox.setEnabled(isAvailable);
            viewHolder.mCategoryCheckBox.setEnabled(isAvailable);
            viewHolder.mNeedTTCheckBox.setEnabled(isAvailable);

            // The three attributes are exclusive: checking one clears the other two, while
            // unchecking clears only itself. For example, checking Diamond on a row with Needs=1
            // gives Diamond=1, Category=0, Needs=0.
            viewHolder.mDiamondCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                inventorizationItem.mIsDiamond = isChecked ? 1 : 0;
                if (isChecked) {
                    inventorizationItem.mIsCategoryXX = 0;
                    inventorizationItem.mIsForNeeds = 0;
                }

                // A record without an id gets a new GUID before saving so the temp row has a key,
                // and later saves reuse it.
                if (inventorizationItem.invId == null) {
                    inventorizationItem.invId = Commons.makeNewGuidForDB();
                }
                DbInventorization.saveTempData(inventorizationItem, mOlCardId, mOutletId, mSessionId);

                // Inside a lambda, super refers to the base adapter, so this refresh skips the
                // override below and does not reload the scanned codes.
                super.notifyDataSetChanged();
            });

            viewHolder.mCategoryCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                inventorizationItem.mIsCategoryXX = isChecked ? 1 : 0;
                if (isChecked) {
                    inventorizationItem.mIsDiamond = 0;
                    inventorizationItem.mIsForNeeds = 0;
                }

                if (inventorizationItem.invId == null) {
                    inventorizationItem.invId = Commons.makeNewGuidForDB();
                }
                DbInventorization.saveTempData(inventorizationItem, mOlCardId, mOutletId, mSessionId);

                super.notifyDataSetChanged();
            });

            viewHolder.mNeedTTCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                inventorizationItem.mIsForNeeds = isChecked ? 1 : 0;
                if (isChecked) {
                    inventorizationItem.mIsDiamond = 0;
                    inventorizationItem.mIsCategoryXX = 0;
                }

                if (inventorizationItem.invId == null) {
                    inventorizationItem.invId = Commons.makeNewGuidForDB();
                }
                DbInventorization.saveTempData(inventorizationItem, mOlCardId, mOutletId, mSessionId);

                super.notifyDataSetChanged();
            });
        }

        // Result codes map to icons as labelled; any other value shows the unknown icon, the same
        // as -1.
        switch (inventorizationItem.result) {
            case 0: // absent
                viewHolder.mResultImageView.setImageResource(R.drawable._ic_inventory_absent);
                break;
            case 1: // present
                viewHolder.mResultImageView.setImageResource(R.drawable._ic_task_done);
                break;
            case 3: // new
                viewHolder.mResultImageView.setImageResource(R.drawable._ic_inventory_new);
                break;
            case -1: // unknown
                viewHolder.mResultImageView.setImageResource(R.drawable._ic_inventory_unknown);
                break;
            case 2: // edited
                viewHolder.mResultImageView.setImageResource(R.drawable._ic_edit_header);
                break;
            case 4: // unable to scan
                viewHolder.mResultImageView.setImageResource(R.drawable._ic_unable_to_scan);
                break;

            default:
                viewHolder.mResultImageView.setImageResource(R.drawable._ic_inventory_unknown);
                break;
        }

        // INVISIBLE rather than GONE keeps the icon's space, so the row layout does not shift
        // between rows.
        viewHolder.mContentImageView.setVisibility(inventorizationItem.isContentExisting ? View.VISIBLE : View.INVISIBLE);

        // mIsBLERecognized has three states: null hides the indicator, while true and false pick
        // the active and inactive icons.
        if (inventorizationItem.mIsBLERecognized == null) {
            viewHolder.mBluetoothImageView.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.mBluetoothImageView.setImageResource(inventorizationItem.mIsBLERecognized ?
                    R.drawable._ic_bluetooth_active_header : R.drawable._ic_bluetooth_nonactive_header);
            viewHolder.mBluetoothImageView.setVisibility(View.VISIBLE);
        }

        // QR-capable rows get no scan listener; only rows without a QR code are clickable for
        // scanning.
        if (inventorizationItem.mIsQRAvailable) {
            viewHolder.mQRImageView.setOnClickListener(null);

            // When scanned codes exist, the scanned icon needs both the recognized flag and the
            // row's code in mScannedItems. For example, a recognized row missing from the list
            // shows the plain icon when updateOnlyScannedQRImages is true, and otherwise the
            // not-scanned icon.
            if (mExistsScannedCodes) {
                viewHolder.mQRImageView.setImageResource(
                        inventorizationItem.mIsQRRecognized && mScannedItems.contains(inventorizationItem.scanCode)
                                ? R.drawable._ic_qr_scan_header :
                                (updateOnlyScannedQRImages ? R.drawable._ic_qr_header : R.drawable._ic_qr_not_scan_header));
            } else {
                viewHolder.mQRImageView.setImageResource(R.drawable._ic_qr_header);
            }
        } else {
            viewHolder.mQRImageView.setImageResource(R.drawable._ic_no_qr_header);
            // Outside review mode, tapping here broadcasts a scan request for this record; the tag
            // carries the model for the handler.
            viewHolder.mQRImageView.setOnClickListener((mIsReviewMode ? null : onClickListener));
            viewHolder.mQRImageView.setTag(inventorizationItem);
        }
        // For type 2 the QR indicator is shown only when ANNUAL_INVENTORY_QR_SCANNING is on; for
        // the other types it is always visible.
        viewHolder.mQRImageView.setVisibility((mCurrentInventoryType == 2 &&
                !UserPrefs.getObj().ANNUAL_INVENTORY_QR_SCANNING.get()) ?
                View.GONE : View.VISIBLE);

        if (mCurrentInventoryType == 3 ||
                mCurrentInventoryType == 1) {
            viewHolder.mScanCodeTextViewGroup.setVisibility(View.GONE);
        } else {
            viewHolder.mScanCodeTextView.setText(!TextUtils.isEmpty(inventorizationItem.scanCode) ? inventorizationItem.scanCode : "");
        }

        viewHolder.mNfcCodeTextView.setText(!TextUtils.isEmpty(inventorizationItem.nfcCode) ? inventorizationItem.nfcCode : "");
    }

    @Override
    public long getItemId(int position) {
        // Rows have no stable id; every position reports -1.
        return -1;
    }

    /**
     * refresh data in adapter
     *
     * @param reloadData       refresh main dataset
     * @param reloadDataDetail refresh additional data if needed
     */
    public void update(boolean reloadData, boolean reloadDataDetail) {
        // When nothing is selected, both reload flags are forced on: update(false, false) with no
        // selection calls refresh(-1, true, true). With a selection, the flags pass through
        // unchanged.
        int currPosition = getSelectedPosition();
        refresh(currPosition, (currPosition == NOT_SELECTED ? true : reloadData),
                (currPosition == NOT_SELECTED ? true : reloadDataDetail));
    }

    @Override
    public void notifyDataSetChanged() {
        // Each data change reloads the scanned-code list before rows rebind, so the QR icons
        // reflect the latest scans.
        mExistsScannedCodes = existsScannedCodes();
        super.notifyDataSetChanged();
    }

    public void updateExistsScannedCodes(boolean force) {
        // Without force, the list is loaded only while no scanned codes are known, so repeated
        // calls after codes exist do no query; force reloads it after a save.
        if (!mExistsScannedCodes || force)
            mExistsScannedCodes = existsScannedCodes();
    }

    /**
     * Finds InventorizationModel by equipmentId (POS Id)
     *
     * @param equipmentId - id of equipment
     * @return - InventorizationModel or NULL if it's not found
     */
    public InventorizationModel getItemByPosId(int equipmentId) {
        // Linear search that returns the first match; the null check on posId comes first because
        // comparing a null Integer with an int would unbox it and throw.
        if (getCollection() != null) {
            for (InventorizationModel model : getCollection()) {
                if (model.posId != null && model.posId == equipmentId) {
                    return model;
                }
            }
        }
        return null;
    }

    public List<InventorizationModel> getCollection() {
        return mCollection;
    }

    /**
     * Updates the result status for POS that must be inventoried by QR codes and scanned into the system
     *
     * @return true if no item had to be updated, false otherwise
     */
    public boolean updatePosResult() {
        // Collects fresh initial data with result 1 for every QR-capable, recognized item with a
        // positive posId, then saves them all in one batch.
        List<InventorizationModel> result = new ArrayList<>();

        if (getCollection() != null) {
            for (int i = 0; i < getCollection().size(); i++) {
                InventorizationModel posItem = getCollection().get(i);
                if (posItem.mIsQRAvailable && posItem.mIsQRRecognized && posItem.posId != null && posItem.posId > 0) {
                    final InventorizationModel cv = DbInventorization.getInitialDataForPOS(
                            posItem.invId, (short) 1, -1, posItem.posId, true);
                    result.add(cv);
                }
            }
        }

        if (result.size() > 0) {
            DbInventorization.saveMultiTempData(
                    result, mOlCardId, mOutletId, mSessionId);
            // Forced reload so the scanned-code state reflects the new results before the next
            // bind.
            updateExistsScannedCodes(true);
        }

        // True means no item qualified and nothing was written; for example, a collection with no
        // recognized QR items returns true.
        return (result.size() == 0);
    }

    /**
     * Updates the result status for one POS that must be inventoried by QR codes and scanned into the system
     */
    public void updatePosResult(int posId) {
        InventorizationModel posItem = null;
        int idx = -1;

        // Finds the first row with this posId; idx stays -1 when none matches, and then nothing is
        // saved.
        for (int i = 0; i < getCollection().size(); i++) {
            posItem = getCollection().get(i);
            if (posItem.posId != null && posItem.posId == posId) {
                idx = i;
                break;
            }
        }

        if (idx > -1) {
            // The stored QR-recognition state decides the save, not the row's own flags; only then
            // is result 1 written for this POS.
            if (DbInventorization.isPOSQRRecognized(posId, mOlCardId, mSessionId)) { //scanned before
                final InventorizationModel cv = DbInventorization.getInitialDataForPOS(
                        posItem.invId, (short) 1, -1, posItem.posId, true);
                DbInventorization.saveTempData(
                        cv, mOlCardId, mOutletId, mSessionId);
                updateExistsScannedCodes(true);
            }
        }
    }

    /**
     * Checks if there are any scanned codes for subtype
     *
     * @return - true if exist, false otherwise
     */
    private boolean existsScannedCodes() {
        // Module mode picks the activity and subtype codes, and single quotes are stripped from
        // their act values before the lookup; the list is replaced, not appended to.
        mScannedItems = PosEquipmentAdapter.getScannedCodes(
                (mIsSaleWoksModule ? EReportActivity.act_LocalPOS :
                        EReportActivity.svm_POSOutletInventory)
                        .getActValue().replace("'", ""),
                (mIsSaleWoksModule ? EReportActivity.act_POS :
                        EReportActivity.svm_POSEquipment)
                        .getActValue().replace("'", ""));

        return !mScannedItems.isEmpty();
    }

    public static boolean updateInventoryResultStatus(InventorizationModel model, long olCardId, long outletId, String mSessionId) {
        // Defaults the result to 1, which bindView shows as present.
        return updateInventoryResultStatus(model, olCardId, outletId, mSessionId, (short) 1);
    }

    /**
     * Updates the result status for a model
     *
     * @return true if updated or false if not
     */
    public static boolean updateInventoryResultStatus(InventorizationModel model, long mOlCardId, long mOutletId, String mSessionId, short result) {
        // Only a null model yields false; otherwise the result is set, an id is assigned if
        // missing, and true is returned once the save call has been made.
        boolean success = false;

        if (model != null) {
            model.result = result;
            if (model.invId == null) {
                model.invId = Commons.makeNewGuidForDB();
            }

            DbInventorization.saveTempData(
                    model, mOlCardId, mOutletId, mSessionId);
            success = true;
        }

        return success;
    }

    /**
     * Caches a row's child views; it is created in newView and stored on the row's tag.
     */
    private class ViewHolder {
        TextView mNameTextView;
        TextView mGroupTextView;
        TextView mTypeTextView;
        TextView mBrandTextView;
        TextView mSerialTextView;
        TextView mScanCodeTextView;
        TextView mNfcCodeTextView;
        LinearLayout mScanCodeTextViewGroup;
        TextView mYearProductionTextView;
        TextView mTechnicalCondition;
        ImageView mQRImageView;
        ImageView mBluetoothImageView;
        ImageView mContentImageView;
        ImageView mResultImageView;
        CheckBox mDiamondCheckBox;
        CheckBox mCategoryCheckBox;
        CheckBox mNeedTTCheckBox;
    }

    /**
     * One listener is shared by every row; it reads the record from the clicked view's tag and
     * branches on the view id.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.item_pos_inventorization_row_qr_indicator:
                    Logger.log(Event.InventorizationScan, Activity.Click);
                    // The scan request goes out as a local broadcast carrying the POS id and
                    // inventory id, for whichever receiver is registered for this action.
                    Intent intent = new Intent("Scan_Qr_Inventorization");
                    intent.putExtra("QR_ID", ((InventorizationModel) view.getTag()).posId);
                    intent.putExtra("INVENTORY_ID", ((InventorizationModel) view.getTag()).invId);
                    LocalBroadcastManager.getInstance(mFragment.getContext()).sendBroadcast(intent);

                    break;
                case R.id.item_pos_inventorization_row_result:

                    // The popup list sets an exact width from its widest row plus the base padding
                    // on both sides, while the height spec passes through unchanged.
                    final ListView popupListView = new ListView(mFragment.getContext()) {
                        @Override
                        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                            int maxWidth = measureWidthByChilds() + getResources().getDimensionPixelSize(R.dimen._base_padding_lr) * 2;
                            super.onMeasure(MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.EXACTLY), heightMeasureSpec);
                        }

                        // Inflates every row and sums the unspecified-measure widths of its first
                        // two children, keeping the largest; rows of 40+100 and 40+120 pixels give
                        // 160. Each row must have at least two children.
                        public int measureWidthByChilds() {
                            int maxWidth = 0;
                            ViewGroup view = null;
                            for (int i = 0; i < getAdapter().getCount(); i++) {
                                view = (ViewGroup) getAdapter().getView(i, null, this);
                                view.getChildAt(0).measure(0, 0);
                                int width = view.getChildAt(0).getMeasuredWidth();
                                view.getChildAt(1).measure(0, 0);
                                width += view.getChildAt(1).getMeasuredWidth();
                                if (width > maxWidth) {
                                    maxWidth = width;
                                }
                            }
                            return maxWidth;
                        }
                    };
                    // The popup is focusable; the result adapter receives the popup, the tapped
                    // record, the inventory type and the outlet, card and session ids.
                    mInventorizationResultPopup = new PopupWindow(popupListView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                    mInventorizationResultPopup.setBackgroundDrawable(mFragment.getResources().getDrawable(R.drawable.c__dialog_full));
                    InventorizationResultAdapter inventorizationResultAdapter = new InventorizationResultAdapter(mFragment.getContext(),
                            mInventorizationActionListener, mInventorizationResultPopup, (InventorizationModel) view.getTag(), mCurrentInventoryType,
                            mOutletId, mOlCardId, mSessionId);
                    popupListView.setAdapter(inventorizationResultAdapter);

                    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    popupListView.setLayoutParams(params);

                    int[] points = new int[2];
                    points[0] = 0;
                    points[1] = 0;
                    // The popup opens at the tapped icon's screen coordinates with TOP gravity.
                    view.getLocationOnScreen(points);
                    mInventorizationResultPopup.showAtLocation(view, Gravity.TOP, points[0], points[1]);
                    break;
            }
        }
    };

    /**
     * Reads the three attribute flags from a cursor row by column name; each getter falls back to
     * 0 when its field is null.
     */
    public static class AttributeCheck {
        @Column(name = "Diamond")
        private Integer mDiamond;

        @Column(name = "CategoryRE")
        private Integer mCategory;

        @Column(name = "NeedForOutlets")
        private Integer mForNeeds;

        public AttributeCheck(Cursor cursor) {
            mDiamond = cursor.getInt(cursor.getColumnIndex("Diamond"));
            mCategory = cursor.getInt(cursor.getColumnIndex("CategoryRE"));
            mForNeeds = cursor.getInt(cursor.getColumnIndex("NeedForOutlets"));
        }

        public int getDiamond() {
            return mDiamond == null ? 0 : mDiamond;
        }

        public int getCategory() {
            return mCategory == null ? 0 : mCategory;
        }

        public int getForNeeds() {
            return mForNeeds == null ? 0 : mForNeeds;
        }
    }
}
