/*
 * Shows equipment rows for an outlet as list rows, each with a name, status and QR/BLE indicators,
 * detail text and up to four quantity fields (installed, removed, ordered and confirmed), and lets
 * the user edit those quantities through one shared NumPad. A tap on a quantity field goes through
 * onClickListener to showCalc. showCalc first calls checkCalcLocked to commit what a pad of
 * another field holds, then reuses or builds the pad and wires its done listener to one of the
 * four quantity setters. The setters write to DbPosEquipment, mark the row in
 * mChangedItemIndexList and call mRefreshListener.onRefreshList to reload the list. Four Locked
 * flags, toggled by the pads' lifecycle callbacks, record which field's pad is open, while
 * mCurrentModel and mPreviousModel hold copies of the last two clicked items for change detection.
 * Concrete subclasses must implement getSqlFilterExpression.
 */
package com.solroren.sw.general.pos;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.solroren.dbProviders.mainDb.pos.PosEquipmentModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.SWE.db.units.RefBooks.UPLInfo.DbUPLOutletMap;
import com.solroren.sw.SWE.visit.navigation.scan_codes.db.DbScannedCodes;
import com.solroren.sw.SWE.visit.transactions.eTransactions;
import com.solroren.sw.core.customization.FieldsNameMapping;
import com.solroren.sw.core.numpad.CalcButton;
import com.solroren.sw.core.numpad.IRefreshListener;
import com.solroren.sw.core.numpad.InputFilter;
import com.solroren.sw.core.numpad.NumPad;
import com.solroren.sw.core.numpad.NumPad.NumPadSelectedData;
import com.solroren.sw.core.numpad.TouchDelegateComposite;
import com.solroren.sw.corelib.customization.FieldsNameCustomizer;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.general.adapters.EntityLoaderAdapter;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;
import com.solroren.sw.corelib.upl.UPL;
import com.solroren.sw.corelib.upl.enums.EUplObjectType;
import com.solroren.sw.general.pos.db.DbPosEquipment;
import com.solroren.sw.general.pos.db.PosFilterStateHolder;
import com.solroren.sw.module.global.enums.EReportActivity;
import com.solroren.sw.pluginApi.prefs.MobileModuleMode;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

/**
 * Rows are matched by mPosId rather than by list position: the selection highlight, the
 * changed-row marks, the pad's model checks and mSelectedViewWithId all compare mPosId values.
 */
public abstract class PosEquipmentAdapter extends EntityLoaderAdapter<PosEquipmentModel> {

    /**
     * Sentinel for no selection. getSelectedPosId also returns it when no item is found, and
     * update treats it as a reason to reload both items and fields.
     */
    public static final int NOT_SELECTED = -1;

    private long mOlCardId; // outlet card id, used when not in MK mode
    private String mSessionId; // MK session id, used in MK mode

    private boolean isMKmode; // true when the adapter was created with an MK session id

    /**
     * Outlet ids taken from the UPL outlet map of the current outlet. They are filled once in the
     * constructor and handed to UPL.getUPLHilightPentagon for each bound row.
     */
    private HashSet<Integer> mUplOLIdFilter = new HashSet<>();

    /**
     * List position of the last clicked row, set through setSelection. getSelectedPosition returns
     * it, and update uses it to decide how much to refresh.
     */
    private int mSelection = NOT_SELECTED;
    /**
     * mPosId of the last clicked row. bindView paints the row with this id in the selected colour,
     * so the highlight stays with the item even if its list position changes.
     */
    private int mSelectionCurrentId = NOT_SELECTED;
    /**
     * Holds mPosIds, not positions, of rows whose quantities changed. bindView paints these rows
     * with the changed colour unless they are selected, and addChangedModelToList keeps duplicates
     * out.
     */
    private ArrayList<Integer> mChangedItemIndexList = new ArrayList<>();

    /**
     * One pad serves all rows and all four fields. Its model is the row item it is editing. Which
     * field it edits is known only from which of the four Locked flags is set.
     */
    private NumPad mNumPad;

    /**
     * Copies made in onClickListener. mCurrentModel is the item just clicked and mPreviousModel
     * the one clicked before it. Done clicks compare against the first, and commits forced by a
     * later click compare against the second.
     */
    private PosEquipmentModel mCurrentModel;
    private PosEquipmentModel mPreviousModel;

    /**
     * Each flag is true from onCreate to onDismiss of a pad built with the matching callback.
     * showCalc uses them to reuse an open pad instead of building another, and checkCalcLocked
     * uses them to find which field's pad must be committed.
     */
    private boolean mNumPadInstalledLocked = false;
    private boolean mNumPadRemovedLocked = false;
    private boolean mNumPadOrderedLocked = false;
    private boolean mNumPadConfirmedLocked = false;
    /**
     * True in landscape on a large or bigger screen. It is recomputed in each newView and read in
     * bindView to decide whether inventory rows stay clickable.
     */
    private boolean mIsLandOnTablet;

    /**
     * Tag key under which a row position is stored on the row and on its clickable children.
     * onClickListener reads it to move the selection.
     */
    private static final int POS_POSITION = -1 ;

    /**
     * Read once per adapter. It swaps the pos type label in newView and hides the repair status
     * indicator in bindView.
     */
    private final boolean mBatMode = Preferences.getObj().B_BAT_MODE.get();

    /**
     * Records which field of which mPosId is the pad target. It is set after showCalc succeeds and
     * read at the end of bindView to mark one CalcButton selected and reset the rest.
     */
    private NumPadSelectedData<Integer> mSelectedViewWithId = new NumPadSelectedData<>();

    /**
     * Callback for the installed-quantity pad. Its identity also tells checkCalcLocked which field
     * the new click targets, so each of the four fields needs its own instance.
     */
    private NumPad.LifeCycleCallback mNumPadInstalledCallback = new NumPad.LifeCycleCallback() {

        @Override
        public void onCreate() {
            mNumPadInstalledLocked = true;
        }

        @Override
        public void onDismiss() {
            mNumPadInstalledLocked = false;
        }
    };

    /**
     * Same pattern as the installed callback, for the removed-quantity pad.
     */
    private NumPad.LifeCycleCallback mNumPadRemovedCallback = new NumPad.LifeCycleCallback() {

        @Override
        public void onCreate() {
            mNumPadRemovedLocked = true;
        }

        @Override
        public void onDismiss() {
            mNumPadRemovedLocked = false;
        }
    };

    /**
     * Same pattern, for the ordered-quantity pad.
     */
    private NumPad.LifeCycleCallback mNumPadOrderedCallback = new NumPad.LifeCycleCallback() {

        @Override
        public void onCreate() {
            mNumPadOrderedLocked = true;
        }

        @Override
        public void onDismiss() {
            mNumPadOrderedLocked = false;
        }
    };

    /**
     * Same pattern, for the confirmed-quantity pad.
     */
    private NumPad.LifeCycleCallback mNumPadConfirmedCallback = new NumPad.LifeCycleCallback() {

        @Override
        public void onCreate() {
            mNumPadConfirmedLocked = true;
        }

        @Override
        public void onDismiss() {
            mNumPadConfirmedLocked = false;
        }
    };
    /**
     * Outlet template id given to the constructor. It is passed to each DbPosEquipment.setItemData
     * call and to the dialogs and popup opened from a row.
     */
    private long mOutletId;
    private IRefreshListener mRefreshListener;
    private int mOutletEditMode;
    /**
     * When true, bindView marks items with a non-zero current or ordered quantity as changed, and
     * the QR indicator reflects scan state instead of mere availability.
     */
    private boolean mIsVisit;
    /**
     * Its getPosTypeFilterOn flag switches rows between the quantity columns and the confirmed
     * check with the unconfirmed reason, and it also hides both details layouts.
     */
    private PosFilterStateHolder mFilterStateHolder;
    private boolean mIsReviewMode;
    private boolean mIsOldPosEnhanced;
    /**
     * Either 1 or 0 and used as a number. With 1, the term (1 - mPosAsInventory) drops the already
     * removed quantity from the removal limit, and setInstalledQty saves the input without
     * recomputing current or ordered.
     */
    private final int mPosAsInventory;
    /**
     * Parent view passed to NumPad.showInParent when a pad is shown.
     */
    private ViewGroup mListRootContainer;
    private EquipmentRequestMenu mNewInventoryMenuPopup;
    private OnDetailsClickListener mOnDetailsClickListener;
    private ToolbarActivity mToolbarActivity;
    /**
     * Cached result of existsScannedCodes. Once it is true, updateExistsScannedCodes never queries
     * again.
     */
    private boolean mExistsScannedCodes;
    /**
     * When true, during a visit an available but unrecognized QR shows the plain QR icon instead
     * of the not-scanned icon.
     */
    private boolean updateOnlyScannedQRImages;

    /**
     * Shared handler for the four quantity buttons, the QR and info indicators and the unconfirmed
     * reason value. Each of these views carries its row item in the default tag, set in bindView.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            PosEquipmentModel item = (PosEquipmentModel) v.getTag();

            // Shift the previous click into mPreviousModel before replacing mCurrentModel. A
            // commit of the pad that was open then compares against that row's state from before
            // this click.
            if (mCurrentModel != null) {
                mPreviousModel = mCurrentModel.copy();
            }
            mCurrentModel = item.copy();

            // Only views that bindView gave a POS_POSITION tag move the selection: the quantity
            // buttons, the current quantity text and the info indicator. The QR indicator and the
            // reason value leave it unchanged.
            Integer pos = (Integer) v.getTag(POS_POSITION);
            if (pos != null) {
                setSelection(pos);
                setSelectionCurrentId(item.mPosId);
            }

            switch (v.getId()) {
                case R.id.holder_item_equipment_installed_qty:
                    // The highlight and re-render happen only when showCalc actually opened or
                    // retargeted a pad. A click that was ignored or blocked by a rejected commit
                    // leaves mSelectedViewWithId as it was.
                    if (showCalc(v)) {
                        mSelectedViewWithId.setSelection(NumPadSelectedData.SelectedField.POS_INSTALLED_SELECTED, item.mPosId);
                        v.setTag(R.id.calculator_selected_view_tag, mSelectedViewWithId);
                        notifyDataSetChanged();
                    }
                    break;
                case R.id.holder_item_equipment_removed_qty:
                    if (showCalc(v)) {
                        mSelectedViewWithId.setSelection(NumPadSelectedData.SelectedField.POS_REMOVED_SELECTED, item.mPosId);
                        v.setTag(R.id.calculator_selected_view_tag, mSelectedViewWithId);
                        notifyDataSetChanged();
                    }
                    break;
                case R.id.holder_item_equipment_ordered_qty:
                    if (showCalc(v)) {
                        mSelectedViewWithId.setSelection(NumPadSelectedData.SelectedField.POS_ORDERED_SELECTED, item.mPosId);
                        v.setTag(R.id.calculator_selected_view_tag, mSelectedViewWithId);
                        notifyDataSetChanged();
                    }
                    break;
                case R.id.holder_item_equipment_confirmed_qty:
                    if (showCalc(v)) {
                        mSelectedViewWithId.setSelection(NumPadSelectedData.SelectedField.POS_CONFIRMED_SELECTED, item.mPosId);
                        v.setTag(R.id.calculator_selected_view_tag, mSelectedViewWithId);
                        notifyDataSetChanged();
                    }
                    break;
                case R.id.item_equipment_pos_qr_indicator:
                    // The scan request is sent as a local broadcast with action
                    // Scan_Qr_Pos_Equipment and the item's mPosId under QR_ID. Whoever registered
                    // for that action performs the scan.
                    Intent scanIntent = new Intent("Scan_Qr_Pos_Equipment");
                    scanIntent.putExtra("QR_ID", item.mPosId);
                    LocalBroadcastManager.getInstance(mFragment.getContext()).sendBroadcast(scanIntent);
                    break;
                case R.id.item_equipment_pos_info_indicator:
                    // The request menu opens only for inventory items that are new or have no QR.
                    // It is placed at the indicator's screen position, moved left by one base
                    // padding.
                    if ((item.mIsNew && item.mIsInventory)
                            || (!item.mIsQRAvailable && item.mIsInventory)) {
                        mNewInventoryMenuPopup = new EquipmentRequestMenu(mFragment.getContext(), item, mOutletId, mOutletEditMode, mIsReviewMode);
                        mNewInventoryMenuPopup.setBackgroundDrawable(mFragment.getResources().getDrawable(R.drawable.c__dialog_full));
                        int[] loc = new int[]{0, 0};
                        v.getLocationOnScreen(loc);

                        mNewInventoryMenuPopup.showAtLocation(v, Gravity.NO_GRAVITY, loc[0] - (int) mFragment.getResources().getDimension(R.dimen._base_padding_lr2), loc[1]);
                    }
                    break;
                case R.id.item_equipment_unconfirmed_reason_value:
                    if (item.mConfirmedQTY.equals("0")) { // a reason can be chosen only for unconfirmed equipment

                        // With no unconfirmed reasons in the database, an information dialog
                        // appears instead of the picker.
                        if (!DbPosEquipment.isUnconfirmedReasonExists()) {
                            showNotExistReasonDialog();
                        } else {
                            UnconfirmedReasonDialog unconfirmedListDialog;
                            // The picker is keyed by session id in MK mode and by outlet card id
                            // otherwise. This matches where setConfirmedQty stores confirmed
                            // quantities in each mode.
                            if (isMKmode) {
                                unconfirmedListDialog = UnconfirmedReasonDialog.newInstance(mOutletId, mSessionId, item.mPosId, item.mNfcCode, item.mUnconfirmedReasonId);
                            } else {
                                unconfirmedListDialog = UnconfirmedReasonDialog.newInstance(mOutletId, mOlCardId, item.mPosId, item.mNfcCode, item.mUnconfirmedReasonId);
                            }
                            // mRefreshListener is cast to Fragment for the target fragment, so the
                            // listener passed to the constructor must be a Fragment whenever this
                            // branch can run.
                            unconfirmedListDialog.setTargetFragment((Fragment) mRefreshListener, 0);
                            unconfirmedListDialog.show(mFragment.getActivity().getSupportFragmentManager(), null);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Opens details for the row position stored in the clicked view's default tag. bindView puts
     * that tag on the row container for inventory items and on the info details image for other
     * items.
     */
    private View.OnClickListener onDetailsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mOnDetailsClickListener.onDetailsClick((Integer) v.getTag());
        }
    };
    /**
     * Compares the module mode with MobileModuleMode.SalesWorks. The result picks the scanned-code
     * keys in existsScannedCodes and is one input to mPosAsInventory.
     */
    private boolean mIsSaleWoksModule = Preferences.getObj().getMMMode() == MobileModuleMode.SalesWorks;

    /**
     * Setup shared by both public constructors. Each of them then sets its mode fields, so
     * isMKmode is not yet final while this body runs.
     */
    private PosEquipmentAdapter(IRefreshListener refreshListener, long currentOutletTemplateID,
                                PosFilterStateHolder filterStateHolder, boolean isOldPosEnhanced,
                                int outletEditMode, boolean isVisit, ViewGroup listRootContainer,
                                ToolbarActivity toolbarActivity, OnDetailsClickListener onDetailsClickListener,
                                Fragment fragment, View root, boolean existsScannedCodes, Bundle savedInstanceState) {
        super(fragment, root, savedInstanceState);
        mRefreshListener = refreshListener;
        mOutletId = currentOutletTemplateID;
        mOutletEditMode = outletEditMode;
        mIsVisit = isVisit;
        // Filled once from the outlet map. Later bindView calls reuse this set and do not query
        // the map again.
        mUplOLIdFilter.addAll(DbUPLOutletMap.getUplOutletMap(currentOutletTemplateID));
        mFilterStateHolder = filterStateHolder;
        mIsOldPosEnhanced = isOldPosEnhanced;
        // Example: with enhanced mode on, the module check true and the rule preference on, the
        // value is 1. If any one of them is false, the value is 0.
        mPosAsInventory = isOldPosEnhanced && mIsSaleWoksModule && Preferences.getObj().B_POS_AS_INVENTORY_RULE.get() ? 1 : 0;
        mListRootContainer = listRootContainer;
        mOnDetailsClickListener = onDetailsClickListener;
        mToolbarActivity = toolbarActivity;
        mExistsScannedCodes = existsScannedCodes;
        // Runs the scanned-codes query now only when the caller passed false for
        // existsScannedCodes.
        updateExistsScannedCodes();

    }

    /**
     * Creates an adapter that stores quantities for an outlet card.
     */
    public PosEquipmentAdapter(IRefreshListener refreshListener, long currentOutletTemplateID, long olCardId,
                               PosFilterStateHolder filterStateHolder, boolean isOldPosEnhanced, int outletEditMode, boolean isVisit,
                               ViewGroup listRootContainer, ToolbarActivity toolbarActivity,
                               OnDetailsClickListener onDetailsClickListener, Fragment fragment,
                               View root, boolean existsScannedCodes,
                               Bundle savedInstanceState) {
        this(refreshListener, currentOutletTemplateID, filterStateHolder, isOldPosEnhanced, outletEditMode, isVisit, listRootContainer, toolbarActivity,
                onDetailsClickListener, fragment, root, existsScannedCodes, savedInstanceState);
        mOlCardId = olCardId;
        // With isMKmode false, setConfirmedQty writes confirmed values into the card row through
        // setItemData.
        isMKmode = false;
    }

    /**
     * Creates an adapter that works in MK mode with a stored session.
     */
    public PosEquipmentAdapter(IRefreshListener refreshListener, long currentOutletTemplateID, String sessionId,
                               PosFilterStateHolder filterStateHolder, boolean isOldPosEnhanced, int outletEditMode, boolean isVisit,
                               ViewGroup listRootContainer, ToolbarActivity toolbarActivity,
                               OnDetailsClickListener onDetailsClickListener, boolean isReviewMode, Fragment fragment,
                               View root, boolean existsScannedCodes,
                               Bundle savedInstanceState) {
        this(refreshListener, currentOutletTemplateID, filterStateHolder, isOldPosEnhanced, outletEditMode, isVisit, listRootContainer, toolbarActivity,
                onDetailsClickListener, fragment, root, existsScannedCodes, savedInstanceState);
        mSessionId = sessionId;
        isMKmode = true;
        mIsOldPosEnhanced = isOldPosEnhanced;
        // Only this constructor sets review mode; the card constructor leaves it false. Review
        // mode disables every CalcButton in bindView and is passed on to the request menu.
        mIsReviewMode = isReviewMode;
    }



    public abstract String getSqlFilterExpression();


    public int getSelectionCurrentId() {
        return mSelectionCurrentId;
    }

    public void setSelectionCurrentId(int selectionCurrentId) {
        mSelectionCurrentId = selectionCurrentId;
    }

    /**
     * Read by bindView at the next render, so callers need to refresh the list for the icons to
     * change.
     */
    public void updateOnlyScannedQRImages(boolean updateOnlyScannedQRImages) {
        this.updateOnlyScannedQRImages = updateOnlyScannedQRImages;
    }


    /**
     * Returns the base adapter's list itself, not a copy. bindView reads each row from it by
     * position.
     */
    public List<PosEquipmentModel> getCollection() {
        return mCollection;
    }

    /**
     * Returns the list itself, so callers see later additions. setChangedItemIndexList replaces it
     * as a whole.
     */
    public ArrayList<Integer> getChangedItemIndexList() {
        return mChangedItemIndexList;
    }

    @Override
    public int getSelectedPosition() {
        return mSelection;
    }

    /**
     * Rows report no stable id: every position returns NOT_SELECTED.
     */
    @Override
    public long getItemId(int position) {
        return NOT_SELECTED;
    }

    /**
     * Looks up the item at mSelection and returns its mPosId. If getItem yields null, for example
     * for NOT_SELECTED, it returns NOT_SELECTED.
     */
    public int getSelectedPosId() {
        if (getItem(mSelection) != null) {
            return getItem(mSelection).mPosId;
        } else {
            return NOT_SELECTED;
        }
    }

    /**
     * Changing the selection re-renders every visible row, because the row backgrounds depend on
     * it.
     */
    public void setSelection(int position) {
        mSelection = position;
        notifyDataSetChanged();
    }

    /**
     * Returns true only if a pad was showing and was dismissed, so the caller can treat the event
     * as handled. The re-render then clears the pad highlight.
     */
    public boolean closeCalc() {
        if (mNumPad != null && mNumPad.isShowing()) {
            mNumPad.dismiss();
            notifyDataSetChanged();
            return true;
        }
        return false;
    }

    public boolean isExistsScannedCodes() {
        return mExistsScannedCodes;
    }

    public void setChangedItemIndexList(ArrayList<Integer> changedItemIndexList) {
        mChangedItemIndexList = changedItemIndexList;
    }

    @Override
    protected View newView(ViewGroup parent, int position) {
        final ViewHolder viewHolder = new ViewHolder();
        // Inflated with a null root, so the layout_ attributes of the row's root element are not
        // applied at this point.
        final View view = LayoutInflater.from(mFragment.getContext()).inflate(
                R.layout.item_pos_equipment_row, null);

        viewHolder.mFullListItem = view.findViewById(R.id.list_full_item);
        viewHolder.mCurrentQTY = view.findViewById(R.id.item_equipment_current_qty);
        viewHolder.mCalcInstalledQTY = view.findViewById(R.id.holder_item_equipment_installed_qty);
        viewHolder.mCalcRemoved = view.findViewById(R.id.holder_item_equipment_removed_qty);
        viewHolder.mCalcOrderedQTY = view.findViewById(R.id.holder_item_equipment_ordered_qty);
        viewHolder.mCalcConfirmed = view.findViewById(R.id.holder_item_equipment_confirmed_qty);
        viewHolder.mUnconfirmedReasonLayout = view.findViewById(R.id.item_equipment_unconfirmed_reason_layout);
        viewHolder.mPosDetailsLayout = view.findViewById(R.id.item_equipment_pos_details);
        viewHolder.mPosBrandLayout = view.findViewById(R.id.item_equipment_pos_brand_name_layout);
        viewHolder.mBrandName = view.findViewById(R.id.item_equipment_pos_brand_name);
        viewHolder.mSetupDate = view.findViewById(R.id.item_equipment_install_date);
        viewHolder.mSetupDateLayout = view.findViewById(R.id.item_equipment_install_date_layout);
        viewHolder.mCbConfirmedQTY = view.findViewById(R.id.item_equipment_cb_confirmed_qty);
        viewHolder.mUnconfirmedReasonValue = view.findViewById(R.id.item_equipment_unconfirmed_reason_value);
        viewHolder.mPosName = view.findViewById(R.id.item_equipment_pos_name);
        viewHolder.mUplImage = view.findViewById(R.id.item_equipment_upl_image);

        viewHolder.mNewPosDetail = view.findViewById(R.id.item_equipment_new_pos_details);
        viewHolder.mNewPosSerialNo = view.findViewById(R.id.item_equipment_new_serial_no);
        viewHolder.mNewPosBarCodeLabel = view.findViewById(R.id.tv_bar_code);
        viewHolder.mNewPosBarCode = view.findViewById(R.id.item_equipment_new_bar_code);
        viewHolder.mNewPosNfcCode = view.findViewById(R.id.item_equipment_new_nfc_code);
        viewHolder.mNewPosWOrderNo = view.findViewById(R.id.item_equipment_new_order_no);
        viewHolder.mNewPosInstalledDate = view.findViewById(R.id.item_equipment_new_install_date);
        viewHolder.mNewPosType = view.findViewById(R.id.item_equipment_new_pos_type);
        viewHolder.mNewPosBrandName = view.findViewById(R.id.item_equipment_new_pos_brand_name);
        viewHolder.mnewPosIssueDate = view.findViewById(R.id.item_equipment_new_issue_date);
        viewHolder.mNewPosTechnicalCondition = view.findViewById(R.id.item_equipment_new_technical_condition);
        viewHolder.mNewPosContractInfo = view.findViewById(R.id.item_equipment_new_contract_info);
        viewHolder.mNewContractDateFrom = view.findViewById(R.id.item_equipment_new_contract_date_from);
        viewHolder.mNewPosContractDateTo = view.findViewById(R.id.item_equipment_new_contract_date_to);
        viewHolder.mRepairStatusIndicator = view.findViewById(R.id.item_equipment_pos_repair_status_indicator);
        viewHolder.mBLEIndicator = view.findViewById(R.id.item_equipment_pos_ble_indicator);
        viewHolder.mQRIndicator = view.findViewById(R.id.item_equipment_pos_qr_indicator);
        viewHolder.mInfoIndicator = view.findViewById(R.id.item_equipment_pos_info_indicator);
        viewHolder.mInfoDetails = view.findViewById(R.id.holder_item_equipment_info);

        // In BAT mode the pos type column header shows the BAT label text instead.
        if (mBatMode) {
            TextView tvPosType = view.findViewById(R.id.tv_pos_type);
            tvPosType.setText(R.string.label_pos_type_bat);
        }
        view.setTag(viewHolder);
        // This position reflects when the row was created. bindView refreshes positions on the
        // clickable children, not on the row view.
        view.setTag(POS_POSITION, position);

        Configuration configuration = mFragment.getResources().getConfiguration();
        // Example: a large tablet in landscape gives true; the same tablet in portrait, or a
        // normal-size phone in landscape, gives false.
        mIsLandOnTablet = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE &&
                (configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;

        // Posted so it runs after layout, when the child bounds that a touch delegate works from
        // are known.
        view.post(() -> {
            TouchDelegateComposite touchDelegateComposite = new TouchDelegateComposite(view);
            touchDelegateComposite.setTouchDelegate(viewHolder.mCalcInstalledQTY, view);
            touchDelegateComposite.setTouchDelegate(viewHolder.mCalcRemoved, view);
            touchDelegateComposite.setTouchDelegate(viewHolder.mCalcOrderedQTY, view);
            touchDelegateComposite.setTouchDelegate(viewHolder.mCalcConfirmed, view);
            view.setTouchDelegate(touchDelegateComposite);
        });

        return view;
    }

    @Override
    protected void bindView(View v, int position) {
        final ViewHolder viewHolder = (ViewHolder) v.getTag();
        PosEquipmentModel item = getCollection().get(position);

        // during a visit, items with a current or ordered quantity are marked as changed
        if (mIsVisit && (!item.mCurrentQTY.equals("0") || !item.mOrderedQTY.equals("0"))) {
            addChangedModelToList(item.mPosId);
        }

        // Selection wins over the changed mark: a selected row that also changed shows the
        // selected colour.
        if (mSelectionCurrentId == item.mPosId) {
            viewHolder.mFullListItem.setBackgroundColor(mFragment.getResources().getColor(R.color._color_selected_item));
        } else {
            if (mChangedItemIndexList.contains(item.mPosId)) {
                viewHolder.mFullListItem.setBackgroundColor(mFragment.getResources().getColor(R.color._color_changed_item));
            } else {
                viewHolder.mFullListItem.setBackgroundColor(mFragment.getResources().getColor(R.color._color_white));
            }
        }

        viewHolder.mPosName.setText(item.mPosName);
        // Concurrent items show their name in blue and all other items in the normal text colour.
        viewHolder.mPosName.setTextColor(item.mIsConcurrent
                ? mFragment.getResources().getColor(R.color._color_blue)
                : mFragment.getResources().getColor(R.color.c__text_color_950));

        // Pentagon drawable for this mPosId among the outlet's UPL ids. When it is null, the image
        // is hidden and its right padding set to 0.
        Drawable drwUpl = UPL.getUPLHilightPentagon(EUplObjectType.eUplObjectTypePos,
                String.valueOf(item.mPosId), mUplOLIdFilter);
        viewHolder.mUplImage.setImageDrawable(drwUpl);
        viewHolder.mUplImage.setVisibility(drwUpl == null ? View.GONE : View.VISIBLE);
        viewHolder.mUplImage.setPadding(0, 0, drwUpl == null ? 0 :
                mFragment.getResources().getDimensionPixelSize(R.dimen._base_padding_lr2), 0);

        // Outside a visit, the icon only shows whether the item has a QR.
        if(!mIsVisit){
            viewHolder.mQRIndicator.setImageResource(item.mIsQRAvailable ? R.drawable._ic_qr_header : R.drawable._ic_no_qr_header);
        }
        else
        if (item.mIsQRAvailable) {
            // During a visit, an item that has a QR is not clickable. Its icon shows recognized,
            // plain or not-scanned, depending on mExistsScannedCodes and
            // updateOnlyScannedQRImages.
            viewHolder.mQRIndicator.setOnClickListener(null);

            if(mExistsScannedCodes){
                // Example: codes exist, the item is not recognized and the flag is false, so the
                // not-scanned icon is shown. With the flag true, the plain QR icon is shown
                // instead.
                viewHolder.mQRIndicator.setImageResource(item.mIsQRRecognized ? R.drawable._ic_qr_scan_header : updateOnlyScannedQRImages ? R.drawable._ic_qr_header : R.drawable._ic_qr_not_scan_header);
            }
            else {
                viewHolder.mQRIndicator.setImageResource(R.drawable._ic_qr_header);
            }
        } else {
            // An item without a QR becomes clickable, and a tap broadcasts a scan request through
            // onClickListener.
            viewHolder.mQRIndicator.setImageResource(R.drawable._ic_no_qr_header);
            viewHolder.mQRIndicator.setOnClickListener(onClickListener);
            viewHolder.mQRIndicator.setTag(item);
        }
        viewHolder.mQRIndicator.setVisibility(item.mIsInventory ? View.VISIBLE : View.GONE);
        // mIsBLERecognized is a nullable Boolean. Null hides the indicator, true selects the
        // active icon and false the inactive one.
        viewHolder.mBLEIndicator.setVisibility(item.mIsBLERecognized == null ? View.GONE : View.VISIBLE);
        if (item.mIsBLERecognized != null) {
            viewHolder.mBLEIndicator.setImageResource(item.mIsBLERecognized ? R.drawable._ic_bluetooth_active_header : R.drawable._ic_bluetooth_nonactive_header);
        }

        viewHolder.mRepairStatusIndicator.setVisibility(item.mIsInventory && !mBatMode ? View.VISIBLE : View.GONE);
        if (item.mIsInventory) {
            // Status values select one of three icons: 4 gets the edit icon, 5, 15 and -1 get the
            // normal icon, and any other value gets the view icon.
            if (item.mPosStatus == 4) {
                viewHolder.mRepairStatusIndicator.setImageResource(R.drawable._ic_application_edit_header);
            } else if (item.mPosStatus == 5 || item.mPosStatus == 15 || item.mPosStatus == -1) {
                viewHolder.mRepairStatusIndicator.setImageResource(R.drawable._ic_equipment_normal_header);
            } else {
                viewHolder.mRepairStatusIndicator.setImageResource(R.drawable._ic_application_view_header);
            }
        }

        // Shown only for inventory items that are not in another outlet and that either lack a QR
        // or are new while the pos type filter is off. These are close to the items for which
        // onClickListener opens the request menu.
        viewHolder.mInfoIndicator.setVisibility(
                item.mPosInAnotherOutlet
                        || ((mFilterStateHolder.getPosTypeFilterOn() || !item.mIsNew || !item.mIsInventory) && item.mIsQRAvailable)
                        || !item.mIsInventory
                        ? View.GONE : View.VISIBLE);
        viewHolder.mInfoIndicator.setOnClickListener(onClickListener);
        viewHolder.mInfoIndicator.setTag(item);
        viewHolder.mInfoIndicator.setTag(POS_POSITION, position);

        // The current, removed and confirmed columns appear only in enhanced mode with the pos
        // type filter off. Removed is also hidden in MK mode or when the hide preference is on.
        final boolean showCurrentQTY = mIsOldPosEnhanced && !mFilterStateHolder.getPosTypeFilterOn();
        final boolean hideRemovedByPreferences = Preferences.getObj().B_POS_HIDE_FIELD_REMOVED.get();
        viewHolder.mCurrentQTY.setVisibility(showCurrentQTY ? View.VISIBLE : View.GONE);
        viewHolder.mCalcRemoved.setVisibility(showCurrentQTY && !isMKmode && !hideRemovedByPreferences ? View.VISIBLE : View.GONE);
        viewHolder.mCalcConfirmed.setVisibility(showCurrentQTY ? View.VISIBLE : View.GONE);
        if (showCurrentQTY) {
            viewHolder.mCurrentQTY.setText(item.mCurrentQTY);
            viewHolder.mCurrentQTY.setOnClickListener(onClickListener);
            viewHolder.mCurrentQTY.setTag(item);
            viewHolder.mCurrentQTY.setTag(POS_POSITION, position);

            viewHolder.mCalcRemoved.setText(item.mRemovedQTY);
            viewHolder.mCalcRemoved.setOnClickListener(onClickListener);
            viewHolder.mCalcRemoved.setTag(item);
            viewHolder.mCalcRemoved.setTag(POS_POSITION, position);
            // The enabled state and the background follow the same condition, so a field that
            // cannot be edited also looks disabled.
            viewHolder.mCalcRemoved.setEnabled(item.mRemovedEnabled && !mIsReviewMode);
            viewHolder.mCalcRemoved.setBackgroundResource(
                    item.mRemovedEnabled && !mIsReviewMode ? R.drawable._ic_edit_calc_o : R.drawable._ic_edit_calc_disabled);

            viewHolder.mCalcConfirmed.setText(item.mConfirmedQTY);
            viewHolder.mCalcConfirmed.setOnClickListener(onClickListener);
            viewHolder.mCalcConfirmed.setTag(item);
            viewHolder.mCalcConfirmed.setTag(POS_POSITION, position);
            viewHolder.mCalcConfirmed.setEnabled(item.mConfirmedEnabled && !mIsReviewMode);
            viewHolder.mCalcConfirmed.setBackgroundResource(
                    item.mConfirmedEnabled && !mIsReviewMode ? R.drawable._ic_edit_calc_o : R.drawable._ic_edit_calc_disabled);
        }
        // Posted after newView's own post, so for a new row the composite delegate exists by the
        // time this runs. A recycled row already has it, and the null check covers a row without
        // one.
        v.post(() -> updateTouchDelegates(v, viewHolder, item, showCurrentQTY));

        // Installed and ordered show when the pos type filter is off, unless the adapter is in
        // enhanced MK mode. Example: enhanced and MK hides both; enhanced with a card shows both.
        viewHolder.mCalcInstalledQTY.setVisibility(!mFilterStateHolder.getPosTypeFilterOn()
                && (!mIsOldPosEnhanced || !isMKmode) ? View.VISIBLE : View.GONE);
        viewHolder.mCalcOrderedQTY.setVisibility(!mFilterStateHolder.getPosTypeFilterOn()
                && (!mIsOldPosEnhanced || !isMKmode) ? View.VISIBLE : View.GONE);

        if (!mFilterStateHolder.getPosTypeFilterOn()
                && (!mIsOldPosEnhanced || !isMKmode)) {
            viewHolder.mCalcInstalledQTY.setText(item.mInstalledQTY);
            viewHolder.mCalcInstalledQTY.setOnClickListener(onClickListener);
            viewHolder.mCalcInstalledQTY.setTag(item);
            viewHolder.mCalcInstalledQTY.setTag(POS_POSITION, position);
            // New items show installed as plain text, disabled and with a transparent background.
            viewHolder.mCalcInstalledQTY.setEnabled(!item.mIsNew && item.mInstalledEnabled && !mIsReviewMode);
            viewHolder.mCalcInstalledQTY.setBackgroundResource(item.mIsNew ?
                    R.color.transparent : item.mInstalledEnabled && !mIsReviewMode ? R.drawable._ic_edit_calc_o : R.drawable._ic_edit_calc_disabled);

            viewHolder.mCalcOrderedQTY.setText(item.mOrderedQTY);
            viewHolder.mCalcOrderedQTY.setOnClickListener(onClickListener);
            viewHolder.mCalcOrderedQTY.setTag(item);
            viewHolder.mCalcOrderedQTY.setTag(POS_POSITION, position);
            // Ordered is also read-only for concurrent items, in addition to new ones.
            viewHolder.mCalcOrderedQTY.setEnabled(!item.mIsNew && !item.mIsConcurrent && item.mOrderedEnabled && !mIsReviewMode);
            viewHolder.mCalcOrderedQTY.setBackgroundResource((item.mIsNew || item.mIsConcurrent) ?
                    R.color.transparent : item.mOrderedEnabled && !mIsReviewMode ? R.drawable._ic_edit_calc_o : R.drawable._ic_edit_calc_disabled);
        }

        // In enhanced mode, the pos type filter swaps the quantity columns for a confirmed check
        // and an unconfirmed reason.
        boolean showUnconfirmedReason = mIsOldPosEnhanced && mFilterStateHolder.getPosTypeFilterOn();
        viewHolder.mCbConfirmedQTY.setVisibility(showUnconfirmedReason ? View.VISIBLE : View.GONE);
        viewHolder.mUnconfirmedReasonLayout.setVisibility(showUnconfirmedReason ? View.VISIBLE : View.GONE);

        if (showUnconfirmedReason) {
            // Checked only when the confirmed quantity parses to exactly 1. For example, "1" or
            // "1.0" is checked and "0" or "2" is not. A non-numeric value makes Double.valueOf
            // throw NumberFormatException.
            viewHolder.mCbConfirmedQTY.setChecked(Double.valueOf(item.mConfirmedQTY) == 1);
            viewHolder.mUnconfirmedReasonValue.setOnClickListener(onClickListener);
            viewHolder.mUnconfirmedReasonValue.setTag(item);
            viewHolder.mUnconfirmedReasonValue.setText(item.mUnconfirmedReasonValue);
        }

        // New-pos details appear only for new items outside enhanced mode, and the general details
        // appear otherwise. The pos type filter hides both.
        boolean isVisibleNewPosDetails = item.mIsNew && !mIsOldPosEnhanced;
        viewHolder.mNewPosDetail.setVisibility(isVisibleNewPosDetails ? !mFilterStateHolder.getPosTypeFilterOn() ? View.VISIBLE : View.GONE : View.GONE);
        viewHolder.mPosDetailsLayout.setVisibility(isVisibleNewPosDetails ? View.GONE : !mFilterStateHolder.getPosTypeFilterOn() ? View.VISIBLE : View.GONE);

        if (isVisibleNewPosDetails) {
            // TextUtils.isEmpty treats null as empty, so missing values show as blank text instead
            // of "null".
            viewHolder.mNewPosSerialNo.setText(!TextUtils.isEmpty(item.mSerialNo) ? item.mSerialNo : "");
            viewHolder.mNewPosWOrderNo.setText(!TextUtils.isEmpty(item.mWOrderNo) ? item.mWOrderNo : "");
            viewHolder.mNewPosInstalledDate.setText(!TextUtils.isEmpty(item.mInstalledDate) ? item.mInstalledDate : "");
            viewHolder.mNewPosType.setText(!TextUtils.isEmpty(item.mPosType) ? item.mPosType : "");
            viewHolder.mNewPosBrandName.setText(!TextUtils.isEmpty(item.mPosBrandName) ? item.mPosBrandName : "");
            viewHolder.mnewPosIssueDate.setText(!TextUtils.isEmpty(item.mIssueDate) ? item.mIssueDate : "");
            viewHolder.mNewPosTechnicalCondition.setText(!TextUtils.isEmpty(item.mTechnicalCondition) ? item.mTechnicalCondition : "");
            viewHolder.mNewPosContractInfo.setText(!TextUtils.isEmpty(item.mContractNo) ? item.mContractNo : "");
            viewHolder.mNewContractDateFrom.setText(!TextUtils.isEmpty(item.mContractDateFrom) ? item.mContractDateFrom : "");
            viewHolder.mNewPosContractDateTo.setText(!TextUtils.isEmpty(item.mContractDateTo) ? item.mContractDateTo : "");
            viewHolder.mNewPosNfcCode.setText(!TextUtils.isEmpty(item.mNfcCode) ? item.mNfcCode : "");
            // When the user preference is off, both the barcode label and its value are hidden.
            boolean showScanCode = UserPrefs.getObj().SHOW_SCANCODE_IN_POS.get();

            if (showScanCode) {
                viewHolder.mNewPosBarCode.setText(!TextUtils.isEmpty(item.mScanCode) ? item.mScanCode : "");
            } else {
                viewHolder.mNewPosBarCodeLabel.setVisibility(View.GONE);
                viewHolder.mNewPosBarCode.setVisibility(View.GONE);
            }

            // Long press copies the shown barcode text as plain text to the clipboard and confirms
            // with a toast. The listeners are set again on each bind, so they use this row's
            // holder.
            viewHolder.mNewPosBarCode.setOnLongClickListener(v1 -> {
                ClipboardManager clipboard = (ClipboardManager) v1.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("label", viewHolder.mNewPosBarCode.getText());
                clipboard.setPrimaryClip(clip);

                Toast.makeText(v1.getContext(), R.string.label_text_copied_to_clipboard, Toast.LENGTH_LONG).show();

                return true;
            });
            viewHolder.mNewPosSerialNo.setOnLongClickListener(v1 -> {
                ClipboardManager clipboard = (ClipboardManager) v1.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("label", viewHolder.mNewPosSerialNo.getText());
                clipboard.setPrimaryClip(clip);

                Toast.makeText(v1.getContext(), R.string.label_text_copied_to_clipboard, Toast.LENGTH_LONG).show();

                return true;
            });
        } else {
            // The setup date and brand lines collapse when their value is empty or null.
            boolean hasSetupDate = !TextUtils.isEmpty(item.mInstalledDate);
            viewHolder.mSetupDateLayout.setVisibility(hasSetupDate ? View.VISIBLE : View.GONE);
            viewHolder.mSetupDate.setText(hasSetupDate ? item.mInstalledDate : "");

            boolean hasPosBrand = !TextUtils.isEmpty(item.mPosBrandName);
            viewHolder.mPosBrandLayout.setVisibility(hasPosBrand ? View.VISIBLE : View.GONE);
            viewHolder.mBrandName.setText(hasPosBrand ? item.mPosBrandName : "");

        }

        // Inventory rows let the quantity buttons wrap their height and send row clicks to
        // details. Other rows fill the row height and use the info details image for details. All
        // four get weight 1 with bottom gravity, so the visible columns share the width.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);

        if (item.mIsInventory) {
            params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
            viewHolder.mInfoDetails.setVisibility(View.GONE);
            viewHolder.mFullListItem.setOnClickListener(onDetailsClickListener);
            viewHolder.mFullListItem.setTag(position);
            // Outside landscape on a tablet, the container is made non-clickable after the
            // listener is set. setOnClickListener makes a view clickable, so this order is what
            // disables the click.
            if (!mIsLandOnTablet) {
                viewHolder.mFullListItem.setClickable(false);
            }
        } else {
            viewHolder.mInfoDetails.setVisibility(View.VISIBLE);
            viewHolder.mInfoDetails.setOnClickListener(onDetailsClickListener);
            viewHolder.mInfoDetails.setTag(position);
        }
        params.weight = 1;
        params.gravity = Gravity.BOTTOM;

        viewHolder.mCalcInstalledQTY.setLayoutParams(params);
        viewHolder.mCalcRemoved.setLayoutParams(params);
        viewHolder.mCalcOrderedQTY.setLayoutParams(params);
        viewHolder.mCalcConfirmed.setLayoutParams(params);

        // On the pad's target row, exactly one field is marked selected. Every other row resets
        // all four, which also clears a highlight left on a recycled view.
        if (mSelectedViewWithId.checkId(item.mPosId)) {
            if (mSelectedViewWithId.checkField(NumPadSelectedData.SelectedField.POS_INSTALLED_SELECTED)) {
                viewHolder.mCalcInstalledQTY.setSelected();
                viewHolder.mCalcRemoved.resetSelection();
                viewHolder.mCalcConfirmed.resetSelection();
                viewHolder.mCalcOrderedQTY.resetSelection();
            } else if (mSelectedViewWithId.checkField(NumPadSelectedData.SelectedField.POS_REMOVED_SELECTED)) {
                viewHolder.mCalcRemoved.setSelected();
                viewHolder.mCalcInstalledQTY.resetSelection();
                viewHolder.mCalcConfirmed.resetSelection();
                viewHolder.mCalcOrderedQTY.resetSelection();
            } else if (mSelectedViewWithId.checkField(NumPadSelectedData.SelectedField.POS_ORDERED_SELECTED)) {
                viewHolder.mCalcOrderedQTY.setSelected();
                viewHolder.mCalcInstalledQTY.resetSelection();
                viewHolder.mCalcRemoved.resetSelection();
                viewHolder.mCalcConfirmed.resetSelection();
            } else if (mSelectedViewWithId.checkField(NumPadSelectedData.SelectedField.POS_CONFIRMED_SELECTED)) {
                viewHolder.mCalcConfirmed.setSelected();
                viewHolder.mCalcInstalledQTY.resetSelection();
                viewHolder.mCalcRemoved.resetSelection();
                viewHolder.mCalcOrderedQTY.resetSelection();
            }
        } else {
            viewHolder.mCalcInstalledQTY.resetSelection();
            viewHolder.mCalcRemoved.resetSelection();
            viewHolder.mCalcConfirmed.resetSelection();
            viewHolder.mCalcOrderedQTY.resetSelection();
        }
    }

    /**
     * Switches each button's touch delegate on or off using the item flags, showCurrentQTY and the
     * pos type filter. New and concurrent checks mirror the enabled state set in bindView.
     */
    private void updateTouchDelegates(View tv, ViewHolder viewHolder, PosEquipmentModel item, boolean showCurrentQTY) {
        TouchDelegateComposite composite = (TouchDelegateComposite) tv.getTouchDelegate();
        if (composite != null) {
            composite.setEnabled(viewHolder.mCalcRemoved,item.mRemovedEnabled && showCurrentQTY);
            composite.setEnabled(viewHolder.mCalcConfirmed,item.mConfirmedEnabled && showCurrentQTY);
            composite.setEnabled(viewHolder.mCalcInstalledQTY, !item.mIsNew && item.mInstalledEnabled && !mFilterStateHolder.getPosTypeFilterOn());
            composite.setEnabled(viewHolder.mCalcOrderedQTY, !item.mIsNew && !item.mIsConcurrent && item.mOrderedEnabled && !mFilterStateHolder.getPosTypeFilterOn());
        }
    }

    /**
     * Refreshes at the selected position. With nothing selected, both flags are passed as true
     * whatever the arguments. Example: position 3 with (false, true) passes (false, true);
     * position -1 with (false, false) passes (true, true).
     */
    public void update(boolean needItemsUpdate, boolean needFieldsUpdate) {
        int position = getSelectedPosition();
        refresh(position, position == NOT_SELECTED || needItemsUpdate, position == NOT_SELECTED || needFieldsUpdate);
    }

    /**
     * Child views looked up once in newView and reused on every bindView of the same row.
     */
    private class ViewHolder {
        LinearLayout mFullListItem;
        TextView mCurrentQTY;
        CalcButton mCalcInstalledQTY;
        CalcButton mCalcRemoved;
        CalcButton mCalcOrderedQTY;
        CalcButton mCalcConfirmed;
        LinearLayout mUnconfirmedReasonLayout;
        LinearLayout mPosDetailsLayout;
        LinearLayout mPosBrandLayout;
        LinearLayout mSetupDateLayout;
        TextView mSetupDate;
        TextView mBrandName;
        TextView mPosName;
        CheckedTextView mCbConfirmedQTY;
        ImageView mUplImage;

        TextView mNewContractDateFrom;
        TextView mNewPosContractDateTo;
        TextView mNewPosInstalledDate;
        TextView mnewPosIssueDate;
        TextView mNewPosSerialNo;
        TextView mNewPosWOrderNo;
        TextView mNewPosType;
        TextView mNewPosBrandName;
        TextView mNewPosBarCode;
        TextView mNewPosBarCodeLabel;
        TextView mNewPosTechnicalCondition;
        TextView mNewPosContractInfo;
        LinearLayout mNewPosDetail;

        ImageView mRepairStatusIndicator;
        ImageView mBLEIndicator;
        ImageView mQRIndicator;
        ImageView mInfoIndicator;

        TextView mUnconfirmedReasonValue;
        TextView mNewPosNfcCode;
        ImageView mInfoDetails;
    }

    /**
     * Opens or retargets the shared pad for the clicked quantity field and returns true when a pad
     * is shown. A click on the field whose pad is already open on this row is ignored.
     * checkCalcLocked then commits a pad of another field. An open pad of this field commits its
     * value to its old row and is reused; otherwise a new pad is built. Installed on a new item
     * prepares no pad and returns false.
     */
    private boolean showCalc(View v) {
        PosEquipmentModel item = (PosEquipmentModel) v.getTag();
        NumPad np = null;

        switch (v.getId()) {
            case R.id.holder_item_equipment_installed_qty:

                // Same row and same field with its pad already open: nothing to do.
                if (mNumPad != null
                        && ((PosEquipmentModel) mNumPad.getModel()).mPosId == item.mPosId
                        && mNumPadInstalledLocked) {
                    return false;
                }

                // A rejected commit of another field's pad keeps that pad open, and this click
                // does nothing.
                if (!checkCalcLocked(item, mNumPadInstalledCallback)) {
                    return false;
                }

                // New items keep installed read-only, so no pad is prepared for them.
                if (!item.mIsNew) {
                    // The flag is false when no installed pad is showing, so a new pad is built.
                    // Its callback sets the flag once the pad is created.
                    if (!mNumPadInstalledLocked) {
                        mNumPad = new NumPad.Builder()
                                .context(mFragment.getContext(), mToolbarActivity)
                                .title(item.mPosName)
                                .inputType(InputType.TYPE_CLASS_NUMBER)
                                .lifeCycleCallback(mNumPadInstalledCallback)
                                .build();
                        np = mNumPad;
                    } else {
                        // Save the pending value to the row the pad was editing. fromDoneClick is
                        // false, so it is compared against mPreviousModel. The pad is then
                        // retitled and cleared for this row.
                        setInstalledQty((PosEquipmentModel) mNumPad.getModel(), mNumPad.getInput(), false);
                        np = mNumPad;
                        np.setTitle(item.mPosName);
                        np.clearInput();
                    }
                    // The model is set before the input, so the pad now belongs to this row. The
                    // done listener captures this item, not the pad's model.
                    mNumPad.setModel(item);
                    // An empty installed quantity starts the pad at "0".
                    np.setInput(TextUtils.isEmpty(item.mInstalledQTY) ? "0" : item.mInstalledQTY);
                    np.setOnDoneListener(value -> {
                        setInstalledQty(item, value, true);
                        notifyDataSetChanged();
                    });
                }
                break;
            case R.id.holder_item_equipment_removed_qty:

                if (mNumPad != null
                        && ((PosEquipmentModel) mNumPad.getModel()).mPosId == item.mPosId
                        && mNumPadRemovedLocked) {
                    return false;
                }

                if (!checkCalcLocked(item, mNumPadRemovedCallback)) {
                    return false;
                }

                if (!mNumPadRemovedLocked) {
                    mNumPad = new NumPad.Builder()
                            .context(mFragment.getContext(), mToolbarActivity)
                            .title(item.mPosName)
                            .inputType(InputType.TYPE_CLASS_NUMBER)
                            .lifeCycleCallback(mNumPadRemovedCallback)
                            .build();
                    np = mNumPad;
                } else {
                    // The removed pad is about to move to another row. Its pending value is saved
                    // only if it does not exceed the same upper limit used by the done listener.
                    // Otherwise a warning is shown, and the value is dropped when the input is
                    // cleared below.
                    if (Double.valueOf(mNumPad.getInput()) <= Double.valueOf(((PosEquipmentModel) mNumPad.getModel()).mCurrentQTY)
                            + Double.valueOf(((PosEquipmentModel) mNumPad.getModel()).mRemovedQTY) * (1 - mPosAsInventory)) {
                        setRemovedQty((PosEquipmentModel) mNumPad.getModel(), mNumPad.getInput(), false);
                    } else {
                        showCantRemoveDialog();
                    }
                    np = mNumPad;
                    np.setTitle(item.mPosName);
                    np.clearInput();
                }
                mNumPad.setModel(item);
                // The removed quantity is copied into the pad as it is, without a "0" default for
                // empty.
                np.setInput(item.mRemovedQTY);

                // The limit is current plus already removed when mPosAsInventory is 0, and just
                // current when it is 1. Example: current 3, removed 2 and mode 0 give a limit of
                // 5, so 5 is saved and 6 shows the warning; with mode 1 the limit is 3.
                np.setOnDoneListener(value -> {
                    if (Double.valueOf(value) <= Double.valueOf(item.mCurrentQTY) + Double.valueOf(item.mRemovedQTY) * (1 - mPosAsInventory)) {
                        setRemovedQty(item, value, true);
                    } else {
                        showCantRemoveDialog();
                    }
                    notifyDataSetChanged();
                });
                break;
            case R.id.holder_item_equipment_ordered_qty:

                if (mNumPad != null
                        && ((PosEquipmentModel) mNumPad.getModel()).mPosId == item.mPosId
                        && mNumPadOrderedLocked) {
                    return false;
                }

                if (!checkCalcLocked(item, mNumPadOrderedCallback)) {
                    return false;
                }

                if (!mNumPadOrderedLocked) {
                    mNumPad = new NumPad.Builder()
                            .context(mFragment.getContext(), mToolbarActivity)
                            .title(item.mPosName)
                            .inputType(InputType.TYPE_CLASS_NUMBER)
                            .lifeCycleCallback(mNumPadOrderedCallback)
                            .build();
                    np = mNumPad;
                } else {
                    // Ordered has no limit, so the pending value of a reused pad is always
                    // committed.
                    setOrderedQty((PosEquipmentModel) mNumPad.getModel(), mNumPad.getInput(), false);
                    np = mNumPad;
                    np.setTitle(item.mPosName);
                    np.clearInput();
                }
                mNumPad.setModel(item);
                // Input and a done listener are set only for items that are neither new nor
                // concurrent.
                if (!item.mIsNew && !item.mIsConcurrent) {
                    np.setInput(item.mOrderedQTY);

                    np.setOnDoneListener(value -> {
                        setOrderedQty(item, value, true);
                        notifyDataSetChanged();
                    });
                }
                break;
            case R.id.holder_item_equipment_confirmed_qty:

                if (mNumPad != null
                        && ((PosEquipmentModel) mNumPad.getModel()).mPosId == item.mPosId
                        && mNumPadConfirmedLocked) {
                    return false;
                }

                if (!checkCalcLocked(item, mNumPadConfirmedCallback)) {
                    return false;
                }

                if (!mNumPadConfirmedLocked) {
                    mNumPad = new NumPad.Builder()
                            .context(mFragment.getContext(), mToolbarActivity)
                            .title(item.mPosName)
                            .inputType(InputType.TYPE_CLASS_NUMBER)
                            .lifeCycleCallback(mNumPadConfirmedCallback)
                            .build();
                    np = mNumPad;
                } else {
                    // With the deny preference on, confirmed may not exceed current. Example: with
                    // current 2, a pending 2 is committed, while 3 shows the warning and is
                    // dropped when the input is cleared.
                    if (Preferences.getObj().B_DENY_CONFIRM_POS_MORE_THAN_EXISTS.get()) {
                        if (Double.valueOf(mNumPad.getInput()) <= Double.valueOf(((PosEquipmentModel) mNumPad.getModel()).mCurrentQTY)) {
                            setConfirmedQty((PosEquipmentModel) mNumPad.getModel(), mNumPad.getInput(), false);
                        } else {
                            showCantConfirmDialog();
                        }
                    } else {
                        setConfirmedQty((PosEquipmentModel) mNumPad.getModel(), mNumPad.getInput(), false);
                    }
                    np = mNumPad;
                    np.setTitle(item.mPosName);
                    np.clearInput();
                }
                mNumPad.setModel(item);
                np.setInput(item.mConfirmedQTY);

                // The done listener applies the same rule to the value entered for this item.
                np.setOnDoneListener(value -> {
                    if (Preferences.getObj().B_DENY_CONFIRM_POS_MORE_THAN_EXISTS.get()) {
                        if (Double.valueOf(value) <= Double.valueOf(item.mCurrentQTY)) {
                            setConfirmedQty(item, value, true);
                        } else {
                            showCantConfirmDialog();
                        }
                    } else {
                        setConfirmedQty(item, value, true);
                    }
                    notifyDataSetChanged();
                });
                break;
        }
        if (np != null) {
            // Each pad gets the Regx10dot2Filter before it is shown, anchored to the clicked view
            // inside mListRootContainer.
            np.setFilters(new InputFilter[]{new InputFilter.Regx10dot2Filter()});
            np.showInParent(mListRootContainer, v);
            return true;
        } else
            return false;
    }

    /**
     * Adds a mPosId only if it is absent, so each row appears once however often it changes.
     */
    private void addChangedModelToList(int positionId) {
        if (!mChangedItemIndexList.contains(positionId)) {
            mChangedItemIndexList.add(positionId);
        }
    }

    /**
     * Queries again only while no codes have been found. Once the result is true, it is returned
     * without touching the database.
     */
    public boolean updateExistsScannedCodes() {
        if(!mExistsScannedCodes){
            mExistsScannedCodes = existsScannedCodes();
        }
        return mExistsScannedCodes;
    }

    /**
     * Picks the act and type keys by module mode and strips single quotes from the act value.
     * Returns true when the query returns any row.
     */
    private boolean existsScannedCodes() {
        String actCode = mIsSaleWoksModule ? EReportActivity.act_LocalPOS.getActValue() : EReportActivity.svm_POSOutletInventory.getActValue();
        actCode = actCode.replace("'", "");

        String typeCode = mIsSaleWoksModule ? eTransactions.ePOS.getName() : EReportActivity.svm_POSEquipment.getEnvValue();
        return DbScannedCodes.createScannedCodesList(typeCode, actCode, 0, true, false, -1L, null).hasRows();
    }

    /**
     * Joins the codes of two queries that differ only in the third argument, 0 and then 3. The
     * first query's codes come first, and duplicates are kept.
     */
    public static List<String> getScannedCodes(String type, String act) {
        List<String> scannedCodes = new LinkedList<>();
        for (DbScannedCodes.ScannedCodesModel item : DbScannedCodes.createScannedCodesList(type, act, 0, false, true, -1L, null).getItems()) {
            scannedCodes.add(item.scanCode);
        }

        for (DbScannedCodes.ScannedCodesModel item : DbScannedCodes.createScannedCodesList(type, act, 3, false, true, -1L, null).getItems()) {
            scannedCodes.add(item.scanCode);
        }
        return scannedCodes;
    }

    /**
     * Runs before a pad for the field named by callback opens. If a pad of a different field is
     * showing, its input is committed to the pad's row. When that row is also the clicked row, the
     * value is copied into item, and the pad is dismissed. Removed and confirmed values over their
     * limit show a warning, make the result false and leave the pad open. Returns true when no pad
     * is showing.
     */
    private boolean checkCalcLocked(PosEquipmentModel item, NumPad.LifeCycleCallback callback) {
        boolean result = true;
        boolean dismiss = false;
        if (mNumPad != null && mNumPad.isShowing()) {
            PosEquipmentModel npItem = ((PosEquipmentModel) mNumPad.getModel());
            String input = mNumPad.getInput();

            if (callback != mNumPadInstalledCallback
                    && mNumPadInstalledLocked) {
                dismiss = true;
                setInstalledQty(npItem, input, false);
                // Same row: copy the committed value into the clicked item. Outside inventory
                // mode, current grows by the input. Example: current 3 with input 2 gives 5.
                if (npItem.mPosId == item.mPosId) {
                    item.mInstalledQTY = input;
                    if (mPosAsInventory < 1)
                        item.mCurrentQTY = String.valueOf(Double.valueOf(item.mCurrentQTY) + Double.valueOf(input));
                }
            }

            if (callback != mNumPadRemovedCallback
                    && mNumPadRemovedLocked) {
                // The same removal limit as in showCalc, current plus removed times (1 -
                // mPosAsInventory), is checked against the pad's own row.
                if (Double.valueOf(mNumPad.getInput()) <= Double.valueOf(npItem.mCurrentQTY) + Double.valueOf(npItem.mRemovedQTY) * (1 - mPosAsInventory)) {
                    dismiss = true;
                    setRemovedQty(npItem, mNumPad.getInput(), false);
                    // Same row: outside inventory mode, current gets npItem's removed quantity
                    // added and the input subtracted.
                    if (npItem.mPosId == item.mPosId) {
                        item.mRemovedQTY = input;
                        if (mPosAsInventory < 1)
                            item.mCurrentQTY = String.valueOf(Double.valueOf(item.mCurrentQTY) + Double.valueOf(npItem.mRemovedQTY) - Double.valueOf(input));
                    }
                } else {
                    result = false;
                    showCantRemoveDialog();
                }
            }

            if (callback != mNumPadOrderedCallback
                    && mNumPadOrderedLocked) {
                dismiss = true;
                setOrderedQty(npItem, input, false);
                if (npItem.mPosId == item.mPosId) {
                    item.mOrderedQTY = input;
                }
            }

            // Confirmed follows the deny preference. A value over current is refused only while
            // the preference is on.
            if (callback != mNumPadConfirmedCallback && mNumPadConfirmedLocked) {
                if (Preferences.getObj().B_DENY_CONFIRM_POS_MORE_THAN_EXISTS.get()) {
                    if (Double.valueOf(mNumPad.getInput()) <= Double.valueOf(npItem.mCurrentQTY)) {
                        dismiss = true;
                        setConfirmedQty(npItem, input, false);
                        if (npItem.mPosId == item.mPosId) {
                            item.mConfirmedQTY = input;
                        }
                    } else {
                        result = false;
                        showCantConfirmDialog();
                    }
                } else {
                    dismiss = true;
                    setConfirmedQty(npItem, input, false);
                    if (npItem.mPosId == item.mPosId) {
                        item.mConfirmedQTY = input;
                    }
                }
            }
            // The pad is dismissed only when at least one commit happened. After a rejected value
            // it stays open with its input.
            if (dismiss) {
                mNumPad.dismiss();
            }
        }
        return result;
    }


    /**
     * Saves a changed installed quantity, marks a row changed if needed, then asks the listener to
     * reload. fromDoneClick chooses whether the input is compared with mCurrentModel or
     * mPreviousModel, and so which row gets marked.
     */
    private void setInstalledQty(PosEquipmentModel item, String input, boolean fromDoneClick) {
        if (!item.mInstalledQTY.equals(input)) {
            if (fromDoneClick) {
                qtyVerifyChangesFromDoneClick(input, mCurrentModel.mInstalledQTY);
            } else {
                qtyVerifyChangesFromOtherClick(input, mPreviousModel.mInstalledQTY);
            }
            // In inventory mode the input is saved as it is, with the other quantities taken from
            // the item.
            if (mPosAsInventory == 1) {
                DbPosEquipment.setItemData(mOutletId, mOlCardId, item.mPosId, null, input, item.mRemovedQTY, item.mOrderedQTY, item.mConfirmedQTY, null);
            } else {
                // Outside inventory mode a new current quantity is derived before saving. Formula:
                // (current - old installed) + new installed; current already has removed taken
                // off. Example: installed 2, current 5, input 4 gives (5 - 2) + 4 = 7, so removed
                // is kept as is.
                double newCurrent = (Double.parseDouble(item.mCurrentQTY) - Double.parseDouble(item.mInstalledQTY)) + Double.parseDouble(input);
                // A zero input keeps ordered as it is. Otherwise a zero order stays zero, and a
                // non-zero order becomes old installed plus ordered minus input. Example:
                // installed 1, ordered 3 and input 2 give 2. Negative results are saved as 0.
                double newOrdered;
                if (Double.valueOf(input).equals(0.0)) {
                    newOrdered = Double.parseDouble(item.mOrderedQTY);
                } else {
                    if (Double.valueOf(item.mOrderedQTY).equals(0.0)) {
                        newOrdered = 0.0;
                    } else {
                        newOrdered = Double.parseDouble(item.mInstalledQTY) + Double.parseDouble(item.mOrderedQTY) - Double.parseDouble(input);
                    }
                }
                // When the new current would be negative, removed absorbs the shortfall, floored
                // at 0. Example: current 1, installed 3, removed 4 and input 0 give newCurrent -2,
                // so removed becomes 2.
                if (newCurrent >= 0) {
                    DbPosEquipment.setItemData(mOutletId, mOlCardId, item.mPosId, null,
                            input, item.mRemovedQTY, String.valueOf(newOrdered < 0 ? 0 : newOrdered), item.mConfirmedQTY, null);
                } else {
                    double newRemoved = (Double.parseDouble(item.mRemovedQTY) + newCurrent > 0) ? (Double.parseDouble(item.mRemovedQTY) + newCurrent) : 0;
                    DbPosEquipment.setItemData(mOutletId, mOlCardId, item.mPosId, null,
                            input, String.valueOf(newRemoved), String.valueOf(newOrdered < 0 ? 0 : newOrdered), item.mConfirmedQTY, null);
                }
            }
            mRefreshListener.onRefreshList();
        }
    }

    /**
     * Saves a changed removed quantity as it is, with the other quantities taken from the item.
     * Callers check the removal limit before calling.
     */
    private void setRemovedQty(PosEquipmentModel item, String input, boolean fromDoneClick) {
        if (!item.mRemovedQTY.equals(input)) {
            if (fromDoneClick) {
                qtyVerifyChangesFromDoneClick(input, mCurrentModel.mRemovedQTY);
            } else {
                qtyVerifyChangesFromOtherClick(input, mPreviousModel.mRemovedQTY);
            }
            DbPosEquipment.setItemData(mOutletId, mOlCardId, item.mPosId, null, item.mInstalledQTY, input, item.mOrderedQTY, item.mConfirmedQTY, null);
            mRefreshListener.onRefreshList();
        }
    }

    /**
     * Saves a changed ordered quantity as it is, with the other quantities taken from the item.
     */
    private void setOrderedQty(PosEquipmentModel item, String input, boolean fromDoneClick) {
        if (!item.mOrderedQTY.equals(input)) {
            if (fromDoneClick) {
                qtyVerifyChangesFromDoneClick(input, mCurrentModel.mOrderedQTY);
            } else {
                qtyVerifyChangesFromOtherClick(input, mPreviousModel.mOrderedQTY);
            }
            DbPosEquipment.setItemData(mOutletId, mOlCardId, item.mPosId, null,
                    item.mInstalledQTY, item.mRemovedQTY, input, item.mConfirmedQTY, null);
            mRefreshListener.onRefreshList();
        }
    }

    /**
     * An input of "0" is saved even when unchanged, so confirming zero always reaches storage and
     * the reload. In enhanced MK mode the value goes to the session store; otherwise it goes into
     * the card row with the other quantities.
     */
    private void setConfirmedQty(PosEquipmentModel item, String input, boolean fromDoneClick) {
        if (!item.mConfirmedQTY.equals(input) || input.equals("0")) {
            if (fromDoneClick) {
                qtyVerifyChangesFromDoneClick(input, mCurrentModel.mConfirmedQTY);
            } else {
                qtyVerifyChangesFromOtherClick(input, mPreviousModel.mConfirmedQTY);
            }
            if (mIsOldPosEnhanced && isMKmode) {

                DbPosEquipment.saveSessionPOSConfirmedQty(mSessionId, item.mPosId, input, null);
            } else {

                DbPosEquipment.setItemData(mOutletId, mOlCardId, item.mPosId, null,
                        item.mInstalledQTY, item.mRemovedQTY, item.mOrderedQTY, input, null);
            }
            mRefreshListener.onRefreshList();
        }
    }

    /**
     * Marks mCurrentModel's row when the value differs from its snapshot. It is used after a done
     * click on the row that was tapped last.
     */
    private void qtyVerifyChangesFromDoneClick(String value, String preValue) {
        if (!preValue.equals(value)) {
            addChangedModelToList(mCurrentModel.mPosId);
        }
    }

    /**
     * Marks mPreviousModel's row when the value differs from its snapshot. It is used when a pad's
     * value is committed because another row or field was clicked, since that pad normally belongs
     * to the row clicked before.
     */
    private void qtyVerifyChangesFromOtherClick(String value, String preValue) {
        if (!preValue.equals(value)) {
            addChangedModelToList(mPreviousModel.mPosId);
        }
    }

    /**
     * Shown when an unconfirmed item's reason is tapped but no reasons exist. OK only closes the
     * dialog.
     */
    private void showNotExistReasonDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mFragment.getContext(), R.style._AlertDialogThemeRounded);
        alertDialogBuilder.setTitle(R.string.c_msg_attention);
        alertDialogBuilder.setMessage(R.string.msg_pos_no_unconfirmed_reason);
        alertDialogBuilder.setPositiveButton(R.string.label_ok,
                (arg0, arg1) -> arg0.dismiss());

        alertDialogBuilder.show();
    }

    /**
     * Shown when a removed value exceeds the removal limit. The value is not saved.
     */
    private void showCantRemoveDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mFragment.getContext(), R.style._AlertDialogThemeRounded);
        alertDialogBuilder.setTitle(R.string.c_msg_attention);
        alertDialogBuilder.setMessage(R.string.msg_cant_remove_equipment);
        alertDialogBuilder.setPositiveButton(R.string.label_ok,
                (arg0, arg1) -> arg0.dismiss());
        alertDialogBuilder.show();
    }

    /**
     * The message is formatted with the customized display names of the confirmed and existing
     * fields, in that order.
     */
    private void showCantConfirmDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mFragment.getContext(), R.style._AlertDialogThemeRounded);
        final String confirmed = FieldsNameCustomizer.getCustomFieldNameById(
                R.string.label_pos_confirmed,
                SalesWorksApplication.getContext(), FieldsNameMapping.getResourceIdsMap());
        final String installed = FieldsNameCustomizer.getCustomFieldNameById(
                R.string.label_pos_existing,
                SalesWorksApplication.getContext(), FieldsNameMapping.getResourceIdsMap());
        Object[] params = new Object[]{confirmed, installed};
        alertDialogBuilder.setTitle(R.string.c_msg_attention);
        alertDialogBuilder.setMessage(String.format(
                mFragment.getContext().getString(R.string.msg_cant_confirm_equipment), params));
        alertDialogBuilder.setPositiveButton(R.string.label_ok,
                (arg0, arg1) -> arg0.dismiss());
        alertDialogBuilder.show();
    }

    /**
     * Receives the row position taken from the tag of the clicked container or info image.
     */
    public interface OnDetailsClickListener {
        void onDetailsClick(int position);
    }
}
