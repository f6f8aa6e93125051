/*
 * Renders a cursor-backed list of PosEquipmentModel rows for one outlet and card and routes taps
 * on each row to a calculator or to dialogs. newView inflates a row and caches its child views in
 * a ViewHolder stored as the view's tag; bindView fills that holder and attaches fresh listeners
 * that capture the row's position and model. Which columns appear depends on mIsOldPosEnhanced and
 * on the POS-type filter state from PosFilterStateHolder. The adapter owns one CalculatorHelper
 * that shares its outlet, card and refresh callback, so calculator edits and the
 * unconfirmed-reason dialog both end by asking the caller to refresh the list.
 */
package com.solroren.sw.SWE.visit.equipment;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.binders.UPL;
import com.solroren.sw.SWE.calculator.CalculatorConsts;
import com.solroren.sw.SWE.calculator.GT_SWCalculator;
import com.solroren.sw.SWE.db.units.RefBooks.UPLInfo.DbUPLOutletMap;
import com.solroren.sw.SWE.dialogs.BaseDialog;
import com.solroren.sw.corelib.compat.dialog.MessageDialog;
import com.solroren.sw.SWE.pos.dialog.UnconfirmedReasonDialog;
import com.solroren.sw.SWE.visit.equipment.db.PosEquipmentModel;
import com.solroren.sw.SWE.visit.equipment.dialogs.EquipmentReviewDialog;
import com.solroren.sw.SWE.visit.equipment.dialogs.POSRequestMenuDialog;
import com.solroren.sw.SWE.visit.navigation.pos.db.DbPosEquipment;
import com.solroren.sw.SWE.visit.navigation.pos.db.PosFilterStateHolder;
import com.solroren.sw.SWE.widgets.CheckBoxWidget;
import com.solroren.sw.core.db.collection.DbCollectionAdapter;

import java.util.HashSet;

public class EquipmentAdapter extends DbCollectionAdapter<PosEquipmentModel> {

    /**
     * Text colour for the names of concurrent rows; other rows use black.
     */
    private final static int COLOR_BLUE = 0xFF00C8FF;

    private boolean mIsOldPosEnhanced;
    /**
     * Set once in the constructor, whereas bindView reads the filter state on every bind. A later
     * filter change therefore moves the installed and ordered columns, but not these three.
     */
    private boolean mShowExistingRemovedConfirmed;
    private CalculatorHelper mCalculatorHelper;
    /**
     * Filled once at construction from the outlet's map and passed to the UPL highlight lookup for
     * every row.
     */
    private HashSet<Integer> mUplOLIdFilter = new HashSet<>();

    PosFilterStateHolder mFilterStateHolder;
    /**
     * Kept so a second long press does not open another review dialog over an open one.
     */
    private BaseDialog mPosReviewDialog;
    private long mOutletId;
    private long mOlCardId;
    private int mOutletEditMode;
    private GT_SWCalculator.IRefreshListCallback mRefreshListCallback;

    /**
     * Field order matters here: mOutletId must be set before the map lookup, and the filter holder
     * and enhanced flag before mShowExistingRemovedConfirmed. filterStateHolder must not be null.
     * The helper is built last, with the inherited mContext and this adapter.
     */
    protected EquipmentAdapter(Context context, Cursor cursor, long outletId,
                               long olCardId, PosFilterStateHolder filterStateHolder,
                               boolean isOldPosEnhanced, int outletEditMode,
                               GT_SWCalculator.IRefreshListCallback refreshListCallback) {
        super(context, cursor);
        mOutletId = outletId;
        mOlCardId = olCardId;
        mOutletEditMode = outletEditMode;
        mUplOLIdFilter.addAll(DbUPLOutletMap.getUplOutletMap(mOutletId));
        mFilterStateHolder = filterStateHolder;
        mIsOldPosEnhanced = isOldPosEnhanced;
        mShowExistingRemovedConfirmed = mIsOldPosEnhanced && !mFilterStateHolder.getPosTypeFilterOn();
        mRefreshListCallback = refreshListCallback;
        mCalculatorHelper = new CalculatorHelper(mContext, this, mOutletId,
                mOlCardId, mIsOldPosEnhanced, mRefreshListCallback);
    }

    /**
     * Holds child views looked up once in newView, so bindView does no findViewById calls on
     * recycled rows.
     */
    private class ViewHolder {
        CheckBoxWidget mCbConfirmedQTY;

        TextView mCurrentQTY;
        TextView mRemovedQTY;
        TextView mInstalledQTY;
        TextView mOrderedQty;
        TextView mConfirmedQTY;
        TextView mUnconfirmedReasonValue;

        TextView mPosName;

        ImageView mUplImage;
        ImageView mBLEIndicator;

        LinearLayout mNewPosDetail;
        LinearLayout mHolderSerialNo;
        TextView mSerialNo;
        LinearLayout mHolderWOrderNo;
        TextView mWOrderNo;
        LinearLayout mHolderInstalledDate;
        TextView mInstalledDate;
        LinearLayout mHolderPosType;
        TextView mPosType;
        LinearLayout mHolderPosBrandName;
        TextView mPosBrandName;
        LinearLayout mHolderIssueDate;
        TextView mIssueDate;
        LinearLayout mHolderTechnicalCondition;
        TextView mTechnicalCondition;
        LinearLayout mHolderContract;
        TextView mContractNo;
        TextView mContractDateFrom;
        TextView mContractDateTo;
    }

    @Override
    protected View newView(ViewGroup parent, int position) {
        ViewHolder holder = new ViewHolder();
        // With a null parent, the layout parameters on the row XML's root are not applied.
        View view = LayoutInflater.from(mContext).inflate(
                R.layout.item_equipment_row, null);
        holder.mCurrentQTY = (TextView) view
                .findViewById(R.id.item_equipment_current_qty);
        holder.mRemovedQTY = (TextView) view.findViewById(R.id.item_equipment_removed_qty);
        holder.mInstalledQTY = (TextView) view.findViewById(R.id.item_equipment_installed_qty);
        holder.mOrderedQty = (TextView) view.findViewById(R.id.item_equipment_ordered_qty);
        holder.mConfirmedQTY = (TextView) view.findViewById(R.id.item_equipment_confirmed_qty);
        holder.mCbConfirmedQTY = (CheckBoxWidget) view.findViewById(R.id.item_equipment_cb_confirmed_qty);
        holder.mUnconfirmedReasonValue = (TextView) view.findViewById(R.id.item_equipment_unconfirmed_reason_value);

        holder.mPosName = (TextView) view.findViewById(R.id.item_equipment_pos_name);
        holder.mUplImage = (ImageView) view.findViewById(R.id.item_equipment_upl_image);
        holder.mNewPosDetail = (LinearLayout) view.findViewById(R.id.item_equipment_new_pos_details);

        holder.mHolderSerialNo = (LinearLayout) view.findViewById(R.id.item_equipment_holder_serial_no);
        holder.mSerialNo = (TextView) view.findViewById(R.id.item_equipment_serial_no);
        holder.mHolderWOrderNo = (LinearLayout) view.findViewById(R.id.item_equipment_holder_worder_no);
        holder.mWOrderNo = (TextView) view.findViewById(R.id.item_equipment_worder_no);
        holder.mHolderInstalledDate = (LinearLayout) view.findViewById(R.id.item_equipment_holder_install_date);
        holder.mInstalledDate = (TextView) view.findViewById(R.id.item_equipment_install_date);
        holder.mHolderPosType = (LinearLayout) view.findViewById(R.id.item_equipment_holder_pos_type);
        holder.mPosType = (TextView) view.findViewById(R.id.item_equipment_pos_type);
        holder.mHolderPosBrandName = (LinearLayout) view.findViewById(R.id.item_equipment_holder_pos_brand_name);
        holder.mPosBrandName = (TextView) view.findViewById(R.id.item_equipment_pos_brand_name);
        holder.mHolderIssueDate = (LinearLayout) view.findViewById(R.id.item_equipment_holder_issue_date);
        holder.mIssueDate = (TextView) view.findViewById(R.id.item_equipment_issue_date);
        holder.mHolderTechnicalCondition = (LinearLayout) view.findViewById(R.id.item_equipment_holder_technical_condition);
        holder.mTechnicalCondition = (TextView) view.findViewById(R.id.item_equipment_technical_condition);
        holder.mHolderContract = (LinearLayout) view.findViewById(R.id.item_equipment_holder_contract);
        holder.mContractNo = (TextView) view.findViewById(R.id.item_equipment_contract_no);
        holder.mContractDateFrom = (TextView) view.findViewById(R.id.item_equipment_contract_date_from);
        holder.mContractDateTo = (TextView) view.findViewById(R.id.item_equipment_contract_date_to);

        holder.mBLEIndicator = (ImageView) view.findViewById(R.id.item_equipment_pos_ble_indicator);

        // bindView casts the tag back to ViewHolder, so every view it receives must come from
        // newView.
        view.setTag(holder);
        return view;
    }

    @Override
    protected void bindView(final View view, final int position) {
        final ViewHolder holder = (ViewHolder) view.getTag();
        final PosEquipmentModel model = mCollection.getItem(
                position);
        // Even and odd positions alternate between two selector backgrounds.
        view.setBackgroundResource(position % 2 == 0 ? R.drawable.list_selector_white : R.drawable.list_selector_2_white);
        View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showEquipmentDialog(model);
                // Returning true consumes the long press, so no click follows.
                return true;
            }
        };

        // A single listener serves every clickable view in the row and dispatches on view id.
        // Because it captures this bind's position and model, it is attached again on each bind to
        // avoid acting on a recycled row's old data.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.item_equipment_current_qty:
                        mCalculatorHelper.showCalculator(CalculatorConsts.CALC_ELEMENT_EXISTING_INFO, position, null);
                        break;
                    case R.id.item_equipment_installed_qty:
                        // New rows have no quantity elements in the calculator, so taps on
                        // installed and ordered are ignored for them.
                        if (!model.mIsNew)
                            mCalculatorHelper.showCalculator(CalculatorConsts.CALC_ELEMENT_INSTALLED, position, null);
                        break;
                    case R.id.item_equipment_removed_qty:
                        mCalculatorHelper.showCalculator(CalculatorConsts.CALC_ELEMENT_REMOVED, position, null);
                        break;
                    case R.id.item_equipment_ordered_qty:
                        if (!model.mIsNew)
                            mCalculatorHelper.showCalculator(CalculatorConsts.CALC_ELEMENT_ORDERED, position, null);
                        break;
                    case R.id.item_equipment_confirmed_qty:
                        mCalculatorHelper.showCalculator(CalculatorConsts.CALC_ELEMENT_CONFIRMED, position, null);
                        break;
                    case R.id.item_equipment_unconfirmed_reason_value:
                        // The reason dialog opens only when the confirmed quantity is exactly "0";
                        // a tap on any other value does nothing.
                        if (model.mConfirmedQTY.equals("0")) {
                            // With no unconfirmed reasons in storage, a message replaces the
                            // dialog, because there would be nothing to choose.
                            if (!DbPosEquipment.isUnconfirmedReasonExists()) {
                                showNotExistReasonDialog();
                                break;
                            }
                            UnconfirmedReasonDialog unconfirmedReasonDialog = new UnconfirmedReasonDialog(mContext);
                            unconfirmedReasonDialog.show(mOutletId, mOlCardId, model.mPosId,
                                    model.mUnconfirmedReasonId, mRefreshListCallback);
                        }
                        break;
                    case R.id.item_equipment_new_pos_details:
                        // New inventory rows open the request menu, existing rows open the
                        // calculator on existing, and new non-inventory rows ignore the tap.
                        if (model.mIsNew && model.mIsInventory) {
                            POSRequestMenuDialog posRequestDialog = new POSRequestMenuDialog(mContext,
                                    model, mOutletId, mOutletEditMode);
                            posRequestDialog.show();
                        } else if (!model.mIsNew) {
                            mCalculatorHelper.showCalculator(CalculatorConsts.CALC_ELEMENT_EXISTING_INFO, position, null);
                        }
                        break;
                }
            }
        };

        holder.mPosName.setText(model.mPosName);
        holder.mPosName.setTextColor(model.mIsConcurrent ? COLOR_BLUE : Color.BLACK);
        Drawable drawable = UPL.getUPLPOSHilight(model.mPosId, mUplOLIdFilter);
        holder.mUplImage.setImageDrawable(drawable);

        // A null flag hides the icon but keeps its space (INVISIBLE); true and false pick the
        // active or inactive icon.
        if (model.mIsBLERecognized == null) {
            holder.mBLEIndicator.setVisibility(View.INVISIBLE);
        } else {
            holder.mBLEIndicator.setImageResource(model.mIsBLERecognized ? R.drawable._ic_bluetooth_active_header
                    : R.drawable._ic_bluetooth_nonactive_header);
            holder.mBLEIndicator.setVisibility(View.VISIBLE);
        }

        // The resulting layouts are: enhanced with the filter off shows existing, removed,
        // confirmed, installed and ordered; enhanced with the filter on shows only the checkbox
        // and reason. Not enhanced shows the detail panel, plus installed and ordered when the
        // filter is off.
        int visibleMode = getVisible(mShowExistingRemovedConfirmed);
        holder.mCurrentQTY.setVisibility(visibleMode);
        holder.mRemovedQTY.setVisibility(visibleMode);
        holder.mConfirmedQTY.setVisibility(visibleMode);
        // Text and listeners are set only for visible views; hidden views keep whatever a previous
        // bind gave them but stay GONE.
        if (mShowExistingRemovedConfirmed) {
            holder.mCurrentQTY.setText(model.mCurrentQTY);
            holder.mCurrentQTY.setOnClickListener(onClickListener);
            holder.mCurrentQTY.setOnLongClickListener(longClickListener);
            holder.mRemovedQTY.setText(model.mRemovedQTY);
            holder.mRemovedQTY.setOnClickListener(onClickListener);
            holder.mRemovedQTY.setOnLongClickListener(longClickListener);
            holder.mConfirmedQTY.setText(model.mConfirmedQTY);
            holder.mConfirmedQTY.setOnClickListener(onClickListener);
            holder.mConfirmedQTY.setOnLongClickListener(longClickListener);
        }

        visibleMode = getVisible(!mFilterStateHolder.getPosTypeFilterOn());
        holder.mInstalledQTY.setVisibility(visibleMode);
        holder.mOrderedQty.setVisibility(visibleMode);
        if (!mFilterStateHolder.getPosTypeFilterOn()) {
            holder.mInstalledQTY.setText(model.mInstalledQTY);
            holder.mInstalledQTY.setOnClickListener(onClickListener);
            holder.mInstalledQTY.setOnLongClickListener(longClickListener);
            holder.mOrderedQty.setText(model.mOrderedQTY);
            holder.mOrderedQty.setOnClickListener(onClickListener);
            holder.mOrderedQty.setOnLongClickListener(longClickListener);
        }

        boolean needToShowConfirmedComment = mIsOldPosEnhanced
                && mFilterStateHolder.getPosTypeFilterOn();
        visibleMode = getVisible(needToShowConfirmedComment);
        holder.mCbConfirmedQTY.setVisibility(visibleMode);
        holder.mUnconfirmedReasonValue.setVisibility(visibleMode);
        if (needToShowConfirmedComment) {
            holder.mUnconfirmedReasonValue.setOnLongClickListener(longClickListener);
            holder.mUnconfirmedReasonValue.setOnClickListener(onClickListener);
            // The checkbox state is set directly from the confirmed quantity string.
            holder.mCbConfirmedQTY.setState(model.mConfirmedQTY);
            holder.mUnconfirmedReasonValue.setText(model.mUnconfirmedReasonValue);
        }

        // The detail panel appears only outside enhanced mode and acts as the tap target for the
        // request menu or calculator.
        visibleMode = getVisible(!mIsOldPosEnhanced);
        holder.mNewPosDetail.setVisibility(visibleMode);
        if (!mIsOldPosEnhanced) {
            holder.mNewPosDetail.setOnClickListener(onClickListener);
            holder.mNewPosDetail.setOnLongClickListener(longClickListener);

            // Serial number, work order, POS type, issue date and technical condition appear only
            // for new rows with a non-empty value. Installed date and brand name need only a
            // non-empty value.
            boolean isSerialNo = model.mIsNew && !TextUtils.isEmpty(model.mSerialNo);
            holder.mHolderSerialNo.setVisibility(getVisible(isSerialNo));
            if (isSerialNo) {
                holder.mSerialNo.setText(model.mSerialNo);
            }

            boolean isWOrderNo = model.mIsNew && !TextUtils.isEmpty(model.mWOrderNo);
            holder.mHolderWOrderNo.setVisibility(getVisible(isWOrderNo));
            if (isWOrderNo) {
                holder.mWOrderNo.setText(model.mWOrderNo);
            }

            boolean isInstaledDate = !TextUtils.isEmpty(model.mInstalledDate);
            holder.mHolderInstalledDate.setVisibility(getVisible(isInstaledDate));
            if (isInstaledDate) {
                holder.mInstalledDate.setText(model.mInstalledDate);
            }

            boolean isPosType = model.mIsNew && !TextUtils.isEmpty(model.mPosType);
            holder.mHolderPosType.setVisibility(getVisible(isPosType));
            if (isPosType) {
                holder.mPosType.setText(model.mPosType);
            }

            boolean isBrandName = !TextUtils.isEmpty(model.mPosBrandName);
            holder.mHolderPosBrandName.setVisibility(getVisible(isBrandName));
            if (isBrandName) {
                holder.mPosBrandName.setText(model.mPosBrandName);
            }

            boolean isIssuedate = model.mIsNew && !TextUtils.isEmpty(model.mIssueDate);
            holder.mHolderIssueDate.setVisibility(getVisible(isIssuedate));
            if (isIssuedate) {
                holder.mIssueDate.setText(model.mIssueDate);
            }

            boolean isTechnicalCondition = model.mIsNew && !TextUtils.isEmpty(model.mTechnicalCondition);
            holder.mHolderTechnicalCondition.setVisibility(getVisible(isTechnicalCondition));
            if (isTechnicalCondition) {
                holder.mTechnicalCondition.setText(model.mTechnicalCondition);
            }

            // The contract block appears when either the number or the end date is non-empty; the
            // start date is filled in but never decides visibility.
            boolean isContract = !TextUtils.isEmpty(model.mContractNo) || !TextUtils.isEmpty(model.mContractDateTo);
            holder.mHolderContract.setVisibility(getVisible(isContract));
            if (isContract) {
                holder.mContractNo.setText(model.mContractNo);
                holder.mContractDateFrom.setText(model.mContractDateFrom);
                holder.mContractDateTo.setText(model.mContractDateTo);
            }
        }
    }

    /**
     * GONE frees the space, unlike the INVISIBLE used for the Bluetooth icon.
     */
    private int getVisible(boolean isVisible) {
        return isVisible ? View.VISIBLE : View.GONE;
    }

    /**
     * A new message dialog is created on every call, with no check for one already open.
     */
    private void showNotExistReasonDialog() {
        MessageDialog messageDialog = new MessageDialog(mContext);
        messageDialog.setTitle(R.string.msg_pos_no_unconfirmed_reason);
        messageDialog.show();
    }

    /**
     * While a review dialog is showing, further long presses are ignored, even on a different row.
     */
    private void showEquipmentDialog(PosEquipmentModel rowModel) {
        if (mPosReviewDialog == null || !mPosReviewDialog.isShowing()) {
            mPosReviewDialog = new EquipmentReviewDialog(mContext, rowModel);
            mPosReviewDialog.show();
        }
    }
}
