/*
 * Shows the point-of-sale equipment of one outlet as a list built from a database collection. Each
 * row's quantity cells open a shared numeric pad, and the edits are written back through
 * DbPosEquipment. newView inflates a row and caches its child views in a ViewHolder kept as the
 * row's tag. bindView then reads the model at that position and shows or hides the quantity,
 * confirmation and detail blocks based on the filter holder, the enhanced-mode flag and the item's
 * own flags. Each clickable view carries its model as its tag, and one shared listener routes
 * clicks by view id to the numeric pad, the unconfirmed-reason dialog or a request popup. After
 * each saved edit the refresh listener is notified; the adapter never assigns to model fields
 * itself.
 */
package com.solroren.sw.SWE.visit.navigation.pos;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.binders.UPL;
import com.solroren.sw.SWE.db.units.RefBooks.UPLInfo.DbUPLOutletMap;
import com.solroren.sw.SWE.enums.EUplObjectType;
import com.solroren.sw.SWE.visit.equipment.db.PosEquipmentModel;
import com.solroren.sw.SWE.visit.navigation.pos.db.DbPosEquipment;
import com.solroren.sw.SWE.visit.navigation.pos.db.PosFilterStateHolder;
import com.solroren.sw.SWE.visit.navigation.scan_codes.db.DbScannedCodes;
import com.solroren.sw.SWE.visit.transactions.eTransactions;
import com.solroren.sw.core.db.collection.DbCollectionAdapter;
import com.solroren.sw.core.numpad.IRefreshListener;
import com.solroren.sw.core.numpad.InputFilter;
import com.solroren.sw.core.numpad.NumPad;
import com.solroren.sw.core.toolbar.ToolbarActivity;
import com.solroren.sw.corelib.db.collection.DbCollection;

import java.util.HashSet;


public class PosEquipmentAdapter extends DbCollectionAdapter<PosEquipmentModel> {

    /**
     * Created on the first click and then reused for every row. Each showCalc call replaces its
     * input, done listener and filters before showing it.
     */
    private NumPad mNumPad;
    private long mOutletId;
    private long mOlCardId;
    /**
     * Notified after every saved edit. The reason-dialog branch also casts it to Fragment to use
     * it as the dialog's target, so that click only works if a Fragment was passed in.
     */
    private IRefreshListener mRefreshListener;
    /**
     * Only passed on to EquipmentRequestMenu when the info indicator is clicked.
     */
    private int mOutletEditMode;
    /**
     * Read on every bind. When its pos type filter is on, the installed and ordered containers and
     * both detail blocks are hidden, and enhanced mode shows the confirmation checkbox instead of
     * the editable quantities.
     */
    PosFilterStateHolder mFilterStateHolder;
    /**
     * Chooses how the QR indicator icon is picked in bindView.
     */
    private boolean mIsVisit;

    /**
     * Filled once in the constructor from the outlet map. Later changes to that map are not seen
     * by this adapter. It is passed to every UPL highlight lookup.
     */
    private HashSet<Integer> mUplOLIdFilter = new HashSet<>();
    /**
     * Holds only the most recent popup; each qualifying info click replaces it with a new one.
     */
    private EquipmentRequestMenu mNewInventoryMenuPopup;
    /**
     * Switches rows between the expanded new-item details and the current, removed and confirmed
     * quantity cells.
     */
    private boolean mIsOldPosEnhanced;
    /**
     * Overwritten each time a visit row with QR is bound. The query arguments do not depend on the
     * row, so every such row sees the same result.
     */
    private DbScannedCodes.DbScannedCodesListCmd scannedCodesList;

    /**
     * When true, the UPL image place is hidden in every row.
     */
    private boolean mIsUplTooltipContainerEmpty;
    /**
     * -1 means no row is selected, because adapter positions start at 0.
     */
    private int mSelection = -1;

    /**
     * The value is compared with the adapter position in bindView, not with an item id.
     * notifyDataSetChanged rebinds all rows, which also clears the indicator on the previously
     * selected row.
     */
    public void setSelection(int itemId) {
        mSelection = itemId;
        notifyDataSetChanged();
    }

    /**
     * The UPL outlet map is queried here once, with the outlet id, before any row is bound.
     */
    public PosEquipmentAdapter(Context context, DbCollection collection, IRefreshListener refreshListener, long outletId, long olCardId,
                               PosFilterStateHolder holder, boolean oldPosEnhanced, int outletEditMode, boolean isVisit, boolean isUplTooltipContainerEmpty) {
        super(context, collection);
        mRefreshListener = refreshListener;
        mOutletId = outletId;
        mOlCardId = olCardId;
        mOutletEditMode = outletEditMode;
        mIsVisit = isVisit;
        mUplOLIdFilter.addAll(DbUPLOutletMap.getUplOutletMap(mOutletId));
        mFilterStateHolder = holder;
        mIsOldPosEnhanced = oldPosEnhanced;
        mIsUplTooltipContainerEmpty = isUplTooltipContainerEmpty;

    }

    /**
     * The row is inflated with a null parent. The image place is hidden only here, at creation,
     * and bindView never makes it visible again; this works because the flag is set only in the
     * constructor.
     */
    @Override
    protected View newView(ViewGroup parent, int position) {
        ViewHolder vh = new ViewHolder();
        View v = LayoutInflater.from(mContext).inflate(R.layout.item_pos_equipment_row, null);
        if (mIsUplTooltipContainerEmpty)
            v.findViewById(R.id.item_equipment_image_place).setVisibility(View.GONE);
        vh.mCurrentQTY = (TextView) v.findViewById(R.id.item_equipment_current_qty);
        vh.mRemovedQTY = (TextView) v.findViewById(R.id.item_equipment_removed_qty);
        vh.mContainerInstalledQTY = (LinearLayout) v.findViewById(R.id.container_item_equipment_installed_qty);
        vh.mContainerRemoved = (LinearLayout) v.findViewById(R.id.container_item_equipment_removed_qty);
        vh.mContainerConfirmed = (LinearLayout) v.findViewById(R.id.container_item_equipment_confirmed_qty);
        vh.mInstalledQTY = (TextView) v.findViewById(R.id.item_equipment_installed_qty);
        vh.mContainerOrderedQTY = (LinearLayout) v.findViewById(R.id.container_item_equipment_ordered_qty);
        vh.mOrderedQty = (TextView) v.findViewById(R.id.item_equipment_ordered_qty);
        vh.mConfirmedQTY = (TextView) v.findViewById(R.id.item_equipment_confirmed_qty);
        vh.mUnconfirmedReasonLayout = (LinearLayout) v.findViewById(R.id.item_equipment_unconfirmed_reason_layout);
        vh.mPosDetailsLayout = (LinearLayout) v.findViewById(R.id.item_equipment_pos_details);
        vh.mPosBrandLayout = (LinearLayout) v.findViewById(R.id.item_equipment_pos_brand_name_layout);
        vh.mBrandName = (TextView) v.findViewById(R.id.item_equipment_pos_brand_name);
        vh.mSetupDate = (TextView) v.findViewById(R.id.item_equipment_install_date);
        vh.mSetupDateLayout = (LinearLayout) v.findViewById(R.id.item_equipment_install_date_layout);
        vh.mCbConfirmedQTY = (CheckedTextView) v.findViewById(R.id.item_equipment_cb_confirmed_qty);
        vh.mUnconfirmedReasonValue = (TextView) v.findViewById(R.id.item_equipment_unconfirmed_reason_value);
        vh.mPosName = (TextView) v.findViewById(R.id.item_equipment_pos_name);
        vh.mUplImage = (ImageView) v.findViewById(R.id.item_equipment_upl_image);
        vh.mNewPosDetail = (LinearLayout) v.findViewById(R.id.item_equipment_new_pos_details);
        vh.mNewPosSerialNoLayout = (LinearLayout) v.findViewById(R.id.item_equipment_holder_serial_no);
        vh.mNewPosSerialNo = (TextView) v.findViewById(R.id.item_equipment_new_serial_no);
        vh.mNewPosWOrderNoLayout = (LinearLayout) v.findViewById(R.id.item_equipment_holder_order_no);
        vh.mNewPosWOrderNo = (TextView) v.findViewById(R.id.item_equipment_new_order_no);
        vh.mNewPosInstalledDateLayout = (LinearLayout) v.findViewById(R.id.item_equipment_holder_install_date);
        vh.mNewPosInstalledDate = (TextView) v.findViewById(R.id.item_equipment_new_install_date);
        vh.mNewPosTypeLayout = (LinearLayout) v.findViewById(R.id.item_equipment_holder_pos_type);
        vh.mNewPosType = (TextView) v.findViewById(R.id.item_equipment_new_pos_type);
        vh.mNewPosBrandNameLayout = (LinearLayout) v.findViewById(R.id.item_equipment_holder_pos_brand_name);
        vh.mNewPosBrandName = (TextView) v.findViewById(R.id.item_equipment_new_pos_brand_name);
        vh.mNewPosIssueDateLayout = (LinearLayout) v.findViewById(R.id.item_equipment_holder_issue_date);
        vh.mnewPosIssueDate = (TextView) v.findViewById(R.id.item_equipment_new_issue_date);
        vh.mNewTechnicalConditionLayout = (LinearLayout) v.findViewById(R.id.item_equipment_holder_technical_condition);
        vh.mNewPosTechnicalCondition = (TextView) v.findViewById(R.id.item_equipment_new_technical_condition);
        vh.mNewPosContractLayout = (LinearLayout) v.findViewById(R.id.item_equipment_holder_contract);
        vh.mNewPosContractInfo = (TextView) v.findViewById(R.id.item_equipment_new_contract_info);
        vh.mNewPosContractFromLayout = (LinearLayout) v.findViewById(R.id.item_equipment_holder_contract_date_from);
        vh.mNewContractDateFrom = (TextView) v.findViewById(R.id.item_equipment_new_contract_date_from);
        vh.mNewPosContractToLayout = (LinearLayout) v.findViewById(R.id.item_equipment_holder_contract_date_to);
        vh.mNewPosContractDateTo = (TextView) v.findViewById(R.id.item_equipment_new_contract_date_to);

        vh.mRepairStatusIndicator = (ImageView) v.findViewById(R.id.item_equipment_pos_repair_status_indicator);
        vh.mBLEIndicator = (ImageView) v.findViewById(R.id.item_equipment_pos_ble_indicator);
        vh.mQRIndicator = (ImageView) v.findViewById(R.id.item_equipment_pos_qr_indicator);
        vh.mInfoIndicator = (ImageView) v.findViewById(R.id.item_equipment_pos_info_indicator);
        vh.mSelectionIndicator = v.findViewById(R.id.item_equipment_selection_indicator);
        // bindView casts this tag back, so every row view must pass through here before it is
        // bound.
        v.setTag(vh);
        return v;
    }

    /**
     * Every block's visibility is set on each bind because row views are recycled; a value left
     * from an earlier row would otherwise stay on screen. Texts, listeners and tags are written
     * only inside the branches where their views are visible.
     */
    @Override
    protected void bindView(View view, int position) {
        ViewHolder vh = (ViewHolder) view.getTag();
        PosEquipmentModel posEquipmentModel = mCollection.getItem(position);

        // Only the row whose position equals mSelection shows the indicator.
        vh.mSelectionIndicator.setVisibility(position == mSelection ? View.VISIBLE : View.GONE);
        vh.mPosName.setText(posEquipmentModel.mPosName);
        // Concurrent items get the blue name colour; all others get the standard text colour.
        vh.mPosName.setTextColor(posEquipmentModel.mIsConcurrent
                ? mContext.getResources().getColor(R.color._color_blue)
                : mContext.getResources().getColor(R.color.c__text_color_950));

        // The pos id is passed to the lookup as a string. A null drawable hides the image and
        // removes its end padding, so the name is not pushed aside by an empty gap.
        final Drawable drawable = UPL.getUPLHilightPentagon(EUplObjectType.eUplObjectTypePos, "" + posEquipmentModel.mPosId, mUplOLIdFilter);
        vh.mUplImage.setImageDrawable(drawable);
        vh.mUplImage.setVisibility(drawable == null ? View.GONE : View.VISIBLE);
        vh.mUplImage.setPadding(0, 0, drawable == null ? 0 : mContext.getResources().getDimensionPixelSize(R.dimen._base_padding_lr2), 0);

        // Outside a visit, the icon only reflects whether QR is available. During a visit with QR
        // available, the scanned or not-scanned icon is used only when any scanned-code row
        // exists. For example, with mIsVisit true, mIsQRAvailable true and no scanned rows, the
        // plain _ic_qr_header icon is shown.
        if (!mIsVisit) {
            vh.mQRIndicator.setImageResource(posEquipmentModel.mIsQRAvailable ? R.drawable._ic_qr_header : R.drawable._ic_no_qr_header);
        } else if (posEquipmentModel.mIsQRAvailable) {
            // Runs a database query every time a visit row with QR is bound.
            scannedCodesList = DbScannedCodes.createScannedCodesList(eTransactions.eLocalPOS.getName(), null, 0, false, false, -1L, null);
            if (scannedCodesList.hasRows()) {
                vh.mQRIndicator.setImageResource(posEquipmentModel.mIsQRRecognized
                        ? R.drawable._ic_qr_scan_header
                        : R.drawable._ic_qr_not_scan_header);
            } else {
                vh.mQRIndicator.setImageResource(R.drawable._ic_qr_header);
            }
        } else {
            vh.mQRIndicator.setImageResource(R.drawable._ic_no_qr_header);
        }
        // The icon is set for every row, but only inventory items show it.
        vh.mQRIndicator.setVisibility(posEquipmentModel.mIsInventory ? View.VISIBLE : View.GONE);

        // mIsBLERecognized is a Boolean with three states: null hides the indicator, and true or
        // false pick the icon. The unboxing below happens only after the null check.
        vh.mBLEIndicator.setVisibility(posEquipmentModel.mIsBLERecognized == null ? View.GONE : View.VISIBLE);

        if (posEquipmentModel.mIsBLERecognized != null) {
            vh.mBLEIndicator.setImageResource(posEquipmentModel.mIsBLERecognized
                    ? R.drawable._ic_bluetooth_active_header
                    : R.drawable._ic_bluetooth_nonactive_header);
        }

        vh.mRepairStatusIndicator.setVisibility(posEquipmentModel.mIsInventory ? View.VISIBLE : View.GONE);

        if (posEquipmentModel.mIsInventory) {

            // Status 4 shows the edit icon; 5, 15 and -1 show the normal icon; any other value
            // shows the view icon. The icon is only set for inventory items, and only they show
            // it.
            if (posEquipmentModel.mPosStatus == 4) {
                vh.mRepairStatusIndicator.setImageResource(R.drawable._ic_application_edit_header);
            } else if (posEquipmentModel.mPosStatus == 5 || posEquipmentModel.mPosStatus == 15 || posEquipmentModel.mPosStatus == -1) {
                vh.mRepairStatusIndicator.setImageResource(R.drawable._ic_equipment_normal_header);
            } else {
                vh.mRepairStatusIndicator.setImageResource(R.drawable._ic_application_view_header);
            }
        }
        // && binds tighter than ||, so this reads ((filter off && new && inventory) || no QR) &&
        // inventory. An inventory item without QR shows the icon even when the filter is on. A new
        // inventory item with QR shows it only when the filter is off.
        vh.mInfoIndicator.setVisibility((!mFilterStateHolder.getPosTypeFilterOn() && posEquipmentModel.mIsNew && posEquipmentModel.mIsInventory || !posEquipmentModel.mIsQRAvailable)
                && posEquipmentModel.mIsInventory ? View.VISIBLE : View.GONE);
        vh.mInfoIndicator.setOnClickListener(onClickListener);
        vh.mInfoIndicator.setTag(posEquipmentModel);

        // Current, removed and confirmed are shown only in enhanced mode with the filter off. This
        // is the opposite filter state from the confirmation checkbox at 232, so a row never shows
        // both.
        boolean mIsExisting_Removed_ConfirmedVisible = (mIsOldPosEnhanced && !mFilterStateHolder.getPosTypeFilterOn());

        vh.mCurrentQTY.setVisibility(mIsExisting_Removed_ConfirmedVisible ? View.VISIBLE : View.GONE);
        vh.mContainerRemoved.setVisibility(mIsExisting_Removed_ConfirmedVisible ? View.VISIBLE : View.GONE);
        vh.mContainerConfirmed.setVisibility(mIsExisting_Removed_ConfirmedVisible ? View.VISIBLE : View.GONE);

        if (mIsExisting_Removed_ConfirmedVisible) {
            vh.mCurrentQTY.setText(posEquipmentModel.mCurrentQTY);
            vh.mCurrentQTY.setOnClickListener(onClickListener);
            vh.mCurrentQTY.setTag(posEquipmentModel);

            vh.mRemovedQTY.setText(posEquipmentModel.mRemovedQTY);
            vh.mContainerRemoved.setOnClickListener(onClickListener);
            vh.mContainerRemoved.setTag(posEquipmentModel);

            vh.mConfirmedQTY.setText(posEquipmentModel.mConfirmedQTY);
            vh.mContainerConfirmed.setOnClickListener(onClickListener);
            vh.mContainerConfirmed.setTag(posEquipmentModel);
        }

        // Installed and ordered depend only on the filter, not on enhanced mode, so they appear in
        // both modes whenever the filter is off.
        vh.mContainerInstalledQTY.setVisibility(!mFilterStateHolder.getPosTypeFilterOn() ? View.VISIBLE : View.GONE);
        vh.mContainerOrderedQTY.setVisibility(!mFilterStateHolder.getPosTypeFilterOn() ? View.VISIBLE : View.GONE);

        if (!mFilterStateHolder.getPosTypeFilterOn()) {
            vh.mInstalledQTY.setText(posEquipmentModel.mInstalledQTY);
            vh.mContainerInstalledQTY.setOnClickListener(onClickListener);
            vh.mContainerInstalledQTY.setTag(posEquipmentModel);
            // New items get a transparent background and are disabled. Android does not deliver
            // clicks to a disabled view, and showCalc also checks mIsNew again before opening the
            // pad.
            vh.mContainerInstalledQTY.setBackgroundResource(!posEquipmentModel.mIsNew ? R.drawable._ic_edit_calc_o : R.color.transparent);
            vh.mContainerInstalledQTY.setEnabled(!posEquipmentModel.mIsNew);
            vh.mInstalledQTY.setEnabled(!posEquipmentModel.mIsNew);

            vh.mOrderedQty.setText(posEquipmentModel.mOrderedQTY);
            vh.mContainerOrderedQTY.setOnClickListener(onClickListener);
            vh.mContainerOrderedQTY.setTag(posEquipmentModel);
            // Ordered is also locked for concurrent items. showCalc repeats the same two checks
            // before it sets up the pad for this cell.
            vh.mContainerOrderedQTY.setBackgroundResource(!posEquipmentModel.mIsNew && !posEquipmentModel.mIsConcurrent ? R.drawable._ic_edit_calc_o : R.color.transparent);
            vh.mContainerOrderedQTY.setEnabled(!posEquipmentModel.mIsNew && !posEquipmentModel.mIsConcurrent);
            vh.mOrderedQty.setEnabled(!posEquipmentModel.mIsNew && !posEquipmentModel.mIsConcurrent);
        }

        boolean mIsConfirmedCommentVisible = (mIsOldPosEnhanced && mFilterStateHolder.getPosTypeFilterOn());
        vh.mCbConfirmedQTY.setVisibility(mIsConfirmedCommentVisible ? View.VISIBLE : View.GONE);
        vh.mUnconfirmedReasonLayout.setVisibility(mIsConfirmedCommentVisible ? View.VISIBLE : View.GONE);

        if (mIsConfirmedCommentVisible) {
            // The box is checked only when the confirmed string parses to exactly 1.
            // Double.valueOf accepts text such as "1.00" but throws NumberFormatException on an
            // empty string.
            vh.mCbConfirmedQTY.setChecked(Double.valueOf(posEquipmentModel.mConfirmedQTY) == 1);
            // Tapping the reason only does something when the confirmed string is exactly "0". The
            // comparison is on the text, so a stored "0.00" does not open the dialog.
            vh.mUnconfirmedReasonValue.setOnClickListener(onClickListener);
            vh.mUnconfirmedReasonValue.setTag(posEquipmentModel);
            vh.mUnconfirmedReasonValue.setText(posEquipmentModel.mUnconfirmedReasonValue);
        }

        // New items outside enhanced mode get the expanded details block, and all other items get
        // the short one. When the filter is on, both blocks are hidden but the texts below are
        // still filled.
        boolean mIsNewPosPart1 = posEquipmentModel.mIsNew && !mIsOldPosEnhanced;
        vh.mNewPosDetail.setVisibility(mIsNewPosPart1 && !mFilterStateHolder.getPosTypeFilterOn() ? View.VISIBLE : View.GONE);
        vh.mPosDetailsLayout.setVisibility(!mIsNewPosPart1 && !mFilterStateHolder.getPosTypeFilterOn() ? View.VISIBLE : View.GONE);

        if (mIsNewPosPart1) {
            // Each optional field hides its layout when empty and sets its text to "", so a
            // recycled row never keeps the previous row's value.
            boolean mIsSerialNo = !TextUtils.isEmpty(posEquipmentModel.mSerialNo);
            vh.mNewPosSerialNoLayout.setVisibility(mIsSerialNo ? View.VISIBLE : View.GONE);
            vh.mNewPosSerialNo.setText(mIsSerialNo ? posEquipmentModel.mSerialNo : "");

            boolean mIsNewPosWorderNo = !TextUtils.isEmpty(posEquipmentModel.mWOrderNo);
            vh.mNewPosWOrderNoLayout.setVisibility(mIsNewPosWorderNo ? View.VISIBLE : View.GONE);
            vh.mNewPosWOrderNo.setText(mIsNewPosWorderNo ? posEquipmentModel.mWOrderNo : "");

            boolean mIsNewPosInstalledDate = !TextUtils.isEmpty(posEquipmentModel.mInstalledDate);
            vh.mNewPosInstalledDateLayout.setVisibility(mIsNewPosInstalledDate ? View.VISIBLE : View.GONE);
            vh.mNewPosInstalledDate.setText(mIsNewPosInstalledDate ? posEquipmentModel.mInstalledDate : "");

            boolean mIsNewPosType = !TextUtils.isEmpty(posEquipmentModel.mPosType);
            vh.mNewPosTypeLayout.setVisibility(mIsNewPosType ? View.VISIBLE : View.GONE);
            vh.mNewPosType.setText(mIsNewPosType ? posEquipmentModel.mPosType : "");

            boolean mIsNew_Pos_Brand_Name = !TextUtils.isEmpty(posEquipmentModel.mPosBrandName);
            vh.mNewPosBrandNameLayout.setVisibility(mIsNew_Pos_Brand_Name ? View.VISIBLE : View.GONE);
            vh.mNewPosBrandName.setText(mIsNew_Pos_Brand_Name ? posEquipmentModel.mPosBrandName : "");

            boolean mIsNewPosIssueDate = !TextUtils.isEmpty(posEquipmentModel.mIssueDate);
            vh.mNewPosIssueDateLayout.setVisibility(mIsNewPosIssueDate ? View.VISIBLE : View.GONE);
            vh.mnewPosIssueDate.setText(mIsNewPosIssueDate ? posEquipmentModel.mIssueDate : "");

            boolean mIsNewTechnicalCondition = !TextUtils.isEmpty(posEquipmentModel.mTechnicalCondition);
            vh.mNewTechnicalConditionLayout.setVisibility(mIsNewTechnicalCondition ? View.VISIBLE : View.GONE);
            vh.mNewPosTechnicalCondition.setText(mIsNewTechnicalCondition ? posEquipmentModel.mTechnicalCondition : "");

            // All three contract rows appear if any one of the number, from date or to date is
            // non-empty. The other rows may then show an empty value.
            boolean mIsNewPosContract = !TextUtils.isEmpty(posEquipmentModel.mContractNo) ||
                    !TextUtils.isEmpty(posEquipmentModel.mContractDateTo) ||
                    !TextUtils.isEmpty(posEquipmentModel.mContractDateFrom);
            vh.mNewPosContractLayout.setVisibility(mIsNewPosContract ? View.VISIBLE : View.GONE);
            vh.mNewPosContractFromLayout.setVisibility(mIsNewPosContract ? View.VISIBLE : View.GONE);
            vh.mNewPosContractToLayout.setVisibility(mIsNewPosContract ? View.VISIBLE : View.GONE);
            vh.mNewPosContractInfo.setText(mIsNewPosContract ? posEquipmentModel.mContractNo : "");
            vh.mNewContractDateFrom.setText(mIsNewPosContract ? posEquipmentModel.mContractDateFrom : "");
            vh.mNewPosContractDateTo.setText(mIsNewPosContract ? posEquipmentModel.mContractDateTo : "");
        } else {
            // The short block shows only the setup date and the brand, each hidden when empty.
            boolean mIsPosDetailsSetUpDate = !TextUtils.isEmpty(posEquipmentModel.mInstalledDate);
            vh.mSetupDateLayout.setVisibility(mIsPosDetailsSetUpDate ? View.VISIBLE : View.GONE);
            vh.mSetupDate.setText(mIsPosDetailsSetUpDate ? posEquipmentModel.mInstalledDate : "");

            boolean mIsNew_Pos_Brand_Name = !TextUtils.isEmpty(posEquipmentModel.mPosBrandName);
            vh.mPosBrandLayout.setVisibility(mIsNew_Pos_Brand_Name ? View.VISIBLE : View.GONE);
            vh.mBrandName.setText(mIsNew_Pos_Brand_Name ? posEquipmentModel.mPosBrandName : "");
        }
    }

    /**
     * One listener instance is shared by every row and every clickable view. It finds the model
     * through the tag that bindView set just before.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Makes sure the pad exists before routing the click, the same lazy creation that
            // showCalc does.
            if (mNumPad == null) {
                mNumPad = new NumPad(mContext, 2);
            }

            // Each view this listener is set on has a PosEquipmentModel as its tag, so the cast
            // holds for all of them.
            final PosEquipmentModel posEquipmentModel = (PosEquipmentModel) v.getTag();

            switch (v.getId()) {
                case R.id.container_item_equipment_ordered_qty:
                case R.id.container_item_equipment_confirmed_qty:
                case R.id.container_item_equipment_removed_qty:
                case R.id.container_item_equipment_installed_qty: {
                    showCalc(v);
                    break;
                }
                case R.id.item_equipment_unconfirmed_reason_value: {
                    if (posEquipmentModel.mConfirmedQTY.equals("0")) {
                        // If no unconfirmed reasons are stored, an information dialog is shown in
                        // place of the picker.
                        if (!DbPosEquipment.isUnconfirmedReasonExists()) {
                            showNotExistReasonDialog();
                        } else {
                            UnconfirmedReasonDialog dialog = UnconfirmedReasonDialog.newInstance(mOutletId, mOlCardId, posEquipmentModel.mPosId, posEquipmentModel.mUnconfirmedReasonId);
                            // The dialog reports back to the refresh listener, cast to Fragment.
                            // It is shown through the support fragment manager of the context,
                            // which must be a ToolbarActivity.
                            dialog.setTargetFragment((Fragment) mRefreshListener, 0);
                            dialog.show(((ToolbarActivity) mContext).getSupportFragmentManager(), null);
                        }
                    }
                    break;
                }
                case R.id.item_equipment_pos_info_indicator: {

                    // This is the same as the indicator's visibility rule without the filter term:
                    // inventory and (new or no QR).
                    if ((posEquipmentModel.mIsNew && posEquipmentModel.mIsInventory) || (!posEquipmentModel.mIsQRAvailable && posEquipmentModel.mIsInventory)) {
                        mNewInventoryMenuPopup = new EquipmentRequestMenu(mContext, posEquipmentModel, mOutletId, mOutletEditMode);
                        mNewInventoryMenuPopup.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.c__dialog_full));

                        int[] location = new int[2];
                        v.getLocationOnScreen(location);

                        // The popup keeps the view's screen y and moves left by a third of its x.
                        // For example, a view at x=300 puts the popup at x=200.
                        mNewInventoryMenuPopup.showAtLocation(v, Gravity.NO_GRAVITY, location[0] - (location[0] / 3), location[1]);
                    }
                    break;
                }
            }
        }
    };

    /**
     * Scans the whole collection in order and returns the first item whose mPosId matches, or null
     * when none does.
     */
    @Nullable
    public PosEquipmentModel getPosEquipmentModelByPosId(int posId) {

        for (PosEquipmentModel pos : mCollection.asList()) {
            if (pos.mPosId == posId) return pos;
        }
        return null;
    }


    /**
     * Each case loads the cell's current string into the pad and sets a done listener that saves
     * only when the entered text differs from the stored text. The input filter and show calls run
     * after the switch.
     */
    private void showCalc(View view) {

        if (mNumPad == null) {
            mNumPad = new NumPad(mContext, 2);
        }
        final PosEquipmentModel posEquipmentModel = (PosEquipmentModel) view.getTag();

        switch (view.getId()) {
            case R.id.container_item_equipment_installed_qty: {
                if (!posEquipmentModel.mIsNew) {
                    mNumPad.setInput(posEquipmentModel.mInstalledQTY);
                    mNumPad.allowNegativeValues(false);
                    mNumPad.setOnDoneListener(new NumPad.OnDoneListener() {
                        @Override
                        public void onDone(String inputData) {

                            if (!posEquipmentModel.mInstalledQTY.equals(inputData)) {

                                // Changing installed moves the difference into ordered, so
                                // installed plus ordered stays the same. For example, installed 3
                                // and ordered 2 edited to installed 4 gives ordered 3+2-4=1,
                                // stored as "1.0" by String.valueOf.
                                double result = Double.valueOf(posEquipmentModel.mInstalledQTY) + Double.valueOf(posEquipmentModel.mOrderedQTY) - (Double.valueOf(inputData));

                                // Positions five to eight carry installed, removed, ordered and
                                // confirmed, as the four edit cases show. This case also replaces
                                // the ordered slot with the recomputed result.
                                DbPosEquipment.setItemData(mOutletId, mOlCardId, posEquipmentModel.mPosId, null, inputData, posEquipmentModel.mRemovedQTY, String.valueOf(result), posEquipmentModel.mConfirmedQTY, null);
                                mRefreshListener.onRefreshList();
                            }

                        }
                    });
                }
                break;
            }
            case R.id.container_item_equipment_ordered_qty: {
                // The same guard that bindView uses to disable this cell for new or concurrent
                // items.
                if (!posEquipmentModel.mIsNew && !posEquipmentModel.mIsConcurrent) {
                    mNumPad.setInput(posEquipmentModel.mOrderedQTY);
                    mNumPad.allowNegativeValues(false);
                    mNumPad.setOnDoneListener(new NumPad.OnDoneListener() {
                        @Override
                        public void onDone(String inputData) {

                            if (!posEquipmentModel.mOrderedQTY.equals(inputData)) {

                                // Only the ordered slot changes; installed, removed and confirmed
                                // are passed through from the model.
                                DbPosEquipment.setItemData(mOutletId, mOlCardId, posEquipmentModel.mPosId, null, posEquipmentModel.mInstalledQTY, posEquipmentModel.mRemovedQTY, inputData, posEquipmentModel.mConfirmedQTY, null);
                                mRefreshListener.onRefreshList();
                            }

                        }
                    });
                }
                break;
            }
            case R.id.container_item_equipment_removed_qty: {
                mNumPad.setInput(posEquipmentModel.mRemovedQTY);
                mNumPad.allowNegativeValues(false);
                mNumPad.setOnDoneListener(new NumPad.OnDoneListener() {
                    @Override
                    public void onDone(String inputData) {

                        if (!posEquipmentModel.mRemovedQTY.equals(inputData)) {
                            // Removed may equal but not exceed current. For example, with current
                            // 3, entering 3 saves, while entering 4 shows the warning and saves
                            // nothing.
                            if (Double.valueOf(inputData) <= (Double.valueOf(posEquipmentModel.mCurrentQTY))) {
                                DbPosEquipment.setItemData(mOutletId, mOlCardId, posEquipmentModel.mPosId, null, posEquipmentModel.mInstalledQTY, inputData, posEquipmentModel.mOrderedQTY, posEquipmentModel.mConfirmedQTY, null);
                                mRefreshListener.onRefreshList();
                            } else {
                                showCantRemoveDialog();
                            }
                        }
                    }
                });

                break;
            }
            case R.id.container_item_equipment_confirmed_qty: {
                mNumPad.setInput(posEquipmentModel.mConfirmedQTY);
                mNumPad.allowNegativeValues(false);
                mNumPad.setOnDoneListener(new NumPad.OnDoneListener() {
                    @Override
                    public void onDone(String inputData) {

                        // Any value the input filter lets through is saved as confirmed; the other
                        // three quantities are passed through unchanged.
                        if (!posEquipmentModel.mConfirmedQTY.equals(inputData)) {
                            DbPosEquipment.setItemData(mOutletId, mOlCardId, posEquipmentModel.mPosId, null, posEquipmentModel.mInstalledQTY, posEquipmentModel.mRemovedQTY, posEquipmentModel.mOrderedQTY, inputData, null);
                            mRefreshListener.onRefreshList();
                        }
                    }
                });
                break;
            }
        }
        // Replaces the pad's previous filters with this one before showing the pad anchored to the
        // tapped view.
        mNumPad.setFilters(new InputFilter[]{new InputFilter.Regx10dot2Filter()});
        mNumPad.show(view);
    }

    /**
     * A title-only message with a single OK button, shown when no unconfirmed reasons exist.
     */
    private void showNotExistReasonDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
        dialog.setTitle(R.string.msg_pos_no_unconfirmed_reason);
        dialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Shown when the entered removed quantity is larger than the current quantity; nothing is
     * saved in that case.
     */
    private void showCantRemoveDialog() {
        AlertDialog.Builder warningDialog = new AlertDialog.Builder(mContext);
        warningDialog.setMessage(R.string.msg_cant_remove_equipment);
        warningDialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        warningDialog.show();
    }


    /**
     * One instance per inflated row. Its fields are filled once in newView and reused on every
     * later bind of that view.
     */
    private class ViewHolder {
        TextView mCurrentQTY;
        TextView mRemovedQTY;
        LinearLayout mContainerInstalledQTY;
        LinearLayout mContainerRemoved;
        LinearLayout mContainerConfirmed;
        TextView mInstalledQTY;
        LinearLayout mContainerOrderedQTY;
        TextView mOrderedQty;
        TextView mConfirmedQTY;
        LinearLayout mUnconfirmedReasonLayout;
        LinearLayout mPosDetailsLayout;
        LinearLayout mPosBrandLayout;
        TextView mBrandName;
        TextView mSetupDate;
        LinearLayout mSetupDateLayout;
        CheckedTextView mCbConfirmedQTY;
        TextView mUnconfirmedReasonValue;
        TextView mPosName;
        ImageView mUplImage;
        LinearLayout mNewPosDetail;
        LinearLayout mNewPosSerialNoLayout;
        TextView mNewPosSerialNo;
        LinearLayout mNewPosWOrderNoLayout;
        TextView mNewPosWOrderNo;
        LinearLayout mNewPosInstalledDateLayout;
        TextView mNewPosInstalledDate;
        LinearLayout mNewPosTypeLayout;
        TextView mNewPosType;
        LinearLayout mNewPosBrandNameLayout;
        TextView mNewPosBrandName;
        LinearLayout mNewPosIssueDateLayout;
        TextView mnewPosIssueDate;
        LinearLayout mNewTechnicalConditionLayout;
        TextView mNewPosTechnicalCondition;
        LinearLayout mNewPosContractLayout;
        TextView mNewPosContractInfo;
        LinearLayout mNewPosContractFromLayout;
        TextView mNewContractDateFrom;
        LinearLayout mNewPosContractToLayout;
        TextView mNewPosContractDateTo;
        ImageView mRepairStatusIndicator;
        ImageView mBLEIndicator;
        ImageView mQRIndicator;
        ImageView mInfoIndicator;
        View mSelectionIndicator;
    }
}
