/*
 * Binds inventory equipment rows, showing names, codes, dates and status icons from
 * InventorizationModel, into views cached in a per-row ViewHolder. Tapping a row's result icon
 * records that row as selected and opens a popup list backed by InventorizationSpinnerAdapter. The
 * popup's callbacks fill in missing ids on the model, then save it or pass it to actions the owner
 * injects through setters. update and updateModel then refresh the selected row through the base
 * adapter. mSelectedPosition is shared by the popup click handler and onSelectedPositionChanged,
 * and the summary listener is called after each refresh.
 */
package com.solroren.sw.supervisor.inventorization;

import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.solroren.dbProviders.mainDb.converters.JulianDay;
import com.solroren.dbProviders.mainDb.supervisor.inventorization.InventorizationModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.utils.Commons;
import com.solroren.sw.corelib.function.java.Consumer;
import com.solroren.sw.corelib.general.adapters.EntityLoaderAdapter;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.supervisor.inventorization.db.DbInventorization;
import com.solroren.sw.supervisor.inventorization.utils.ListStateHolder;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * mCollection, mFragment, getItem, refresh and refreshItem come from EntityLoaderAdapter; the
 * class is abstract, so a subclass is what gets instantiated.
 */
abstract class InventorizationAdapter extends EntityLoaderAdapter<InventorizationModel> {

    /**
     * Sentinel compared in update; updateModel checks the same value as a literal -1.
     */
    public static final int NOT_SELECTED = -1;
    /**
     * Formats dates as day-month-year with dashes; one formatter per adapter, used while binding
     * rows.
     */
    private final SimpleDateFormat mDateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
    /**
     * Assigned to any model whose posWarehouseId is still null when a result is chosen in the
     * popup.
     */
    private String mWarehouseId;
    private ListStateHolder mListStateHolder;
    /**
     * In review mode the result icon is dimmed and disabled, so the popup cannot open.
     */
    private boolean mIsReviewMode;
    private IRefreshSummaryListener mRefreshSummaryListener;
    private int mSelectedPosition;
    private OnItemClickListener onItemClickListener;
    /**
     * Receives the model's invId string rather than the model.
     */
    private Consumer<String> deleteAction;
    private Consumer<InventorizationModel> startDetailsAction;
    private Consumer<InventorizationModel> editAction;
    private Consumer<InventorizationModel> scanQRCodeAction;
    /**
     * Replaced with a new window on every result-icon tap and handed to the spinner adapter for
     * that tap.
     */
    private PopupWindow mInventorizationResultPopup;

    /**
     * Caches the row's view lookups; newView stores it as the view's tag and bindView reads it
     * back, so findViewById runs once per inflated row.
     */
    private class ViewHolder {
        View mClickableZone;
        TextView mNameTextView;
        TextView mGroupTextView;
        TextView mTypeTextView;
        TextView mBrandTextView;
        TextView mSerialTextView;
        TextView QRCodeTextView;
        TextView mNfcCodeTextView;
        ImageView mBluetoothImageView;
        ImageView mQRImageView;
        ImageView mContentImageView;
        ImageView mResultImageView;
        TextView mTechnicalCondition;
        TextView mRecoveryDate;
        TextView mYearProductionTextView;

        public ViewHolder(View view) {
            mClickableZone = view.findViewById(R.id.clickableZoneContainer);
            mNameTextView = (TextView) view.findViewById(R.id.item_inventorization_mk_row_name);
            mGroupTextView = (TextView) view.findViewById(R.id.item_inventorization_mk_row_group);
            mTypeTextView = (TextView) view.findViewById(R.id.item_inventorization_mk_row_type);
            mBrandTextView = (TextView) view.findViewById(R.id.item_inventorization_mk_row_brand);
            mSerialTextView = (TextView) view.findViewById(R.id.item_inventorization_mk_row_serial_no);
            QRCodeTextView = (TextView) view.findViewById(R.id.item_inventorization_mk_row_qr_code);
            mNfcCodeTextView = (TextView) view.findViewById(R.id.item_inventorization_mk_row_nfc_code);
            mYearProductionTextView = (TextView) view.findViewById(R.id.item_inventorization_mk_row_date_production);
            mBluetoothImageView = (ImageView) view.findViewById(R.id.item_inventorization_mk_row_ble_indicator);
            mQRImageView = (ImageView) view.findViewById(R.id.item_inventorization_mk_row_qr_indicator);
            mContentImageView = (ImageView) view.findViewById(R.id.item_inventorization_mk_row_content);
            mResultImageView = (ImageView) view.findViewById(R.id.item_inventorization_mk_row_result);
            mTechnicalCondition = (TextView) view.findViewById(R.id.item_inventorization_mk_row_technical_condition);
            mRecoveryDate = (TextView) view.findViewById(R.id.item_inventorization_mk_row_recovery_date);
        }
    }

    /**
     * The view passed is the whole row, not the clickable zone that was tapped.
     */
    public interface OnItemClickListener {
        void onItemClick(View v, InventorizationModel model, int position);
    }

    /**
     * The refresh listener is called without a null check in update and in the popup callbacks, so
     * it must be supplied; the actions are optional and set later.
     */
    InventorizationAdapter(Fragment fragment, String warehouseId, View selectedItemsBar,
                           boolean isReviewMode, IRefreshSummaryListener refreshSummaryListener) {
        super(fragment, selectedItemsBar);
        mWarehouseId = warehouseId;
        mIsReviewMode = isReviewMode;
        mRefreshSummaryListener = refreshSummaryListener;
    }

    /**
     * Returns this so the call can be chained after construction.
     */
    public InventorizationAdapter setListStateHolder(ListStateHolder listStateHolder) {
        mListStateHolder = listStateHolder;
        return this;
    }

    public void setEditAction(Consumer<InventorizationModel> action) {
        editAction = action;
    }

    public void setScanQRAction(Consumer<InventorizationModel> scanQRCodeAction) {
        this.scanQRCodeAction = scanQRCodeAction;
    }

    @Override
    protected View newView(ViewGroup viewGroup, int position) {
        LayoutInflater inflater = LayoutInflater.from(mFragment.getContext());
        View view = inflater.inflate(R.layout.item_inventorization_mk_row, null);
        // The holder travels with the view, so recycled views skip the lookups.
        view.setTag(new ViewHolder(view));

        return view;
    }

    /**
     * Maps mQRIconMode values 0 to 3 to icons, for example 2 gives the scanned QR icon; any other
     * value returns -1.
     */
    private int getQRImageResource(InventorizationModel inventorizationModel) {
        switch (inventorizationModel.mQRIconMode) {
            case 0:
                return R.drawable._ic_no_qr_header;
            case 1:
                return R.drawable._ic_qr_header;
            case 2:
                return R.drawable._ic_qr_scan_header;
            case 3:
                return R.drawable._ic_qr_not_scan_header;
            default:
                return -1;
        }
    }

    /**
     * RESULT_NEW and RESULT_NEW_NEED_CHECK share one icon; unlisted result codes fall back to the
     * unknown icon.
     */
    private int getResultImageResource(InventorizationModel inventorizationModel) {
        switch (inventorizationModel.result) {
            case DbInventorization.RESULT_ABSENT:
                return R.drawable._ic_inventory_absent;
            case DbInventorization.RESULT_PRESENT:
                return R.drawable._ic_task_done;
            case DbInventorization.RESULT_EDIT:
                return R.drawable._ic_edit_header;
            case DbInventorization.RESULT_NEW:
            case DbInventorization.RESULT_NEW_NEED_CHECK:
                return R.drawable._ic_inventory_new;
            case DbInventorization.RESULT_UNABLE_TO_SCAN:
                return R.drawable._ic_unable_to_scan;
            default:
                return R.drawable._ic_inventory_unknown;
        }
    }

    @Override
    protected void bindView(final View view, final int position) {
        final InventorizationModel model = getItem(position);

        final ViewHolder holder = (ViewHolder) view.getTag();

        holder.mNameTextView.setText(model.posName);
        holder.mGroupTextView.setText(model.posGroupName);
        holder.mTypeTextView.setText(model.posTypeName);
        holder.mBrandTextView.setText(model.posBrandName);
        // A null serial shows "-".
        holder.mSerialTextView.setText(model.serial != null ? model.serial : "-");
        holder.QRCodeTextView.setText(model.posScanCode);
        holder.mNfcCodeTextView.setText(model.nfcCode);

        // recoveryDate holds a Julian day that is converted to a Date before formatting; null
        // shows "-".
        holder.mRecoveryDate.setText(model.recoveryDate != null ? mDateFormat.format(JulianDay.julianDayToDate(model.recoveryDate)) : "-");
        holder.mTechnicalCondition.setText(model.techCondValue);

        holder.mYearProductionTextView.setText(model.yearProduction != null ? mDateFormat.format(JulianDay.julianDayToDate(model.yearProduction)) : "-");

        // The model and its position are stored on the icon itself, and the click listener reads
        // them back from the clicked view.
        holder.mResultImageView.setTag(model);
        holder.mResultImageView.setTag(R.id.selected_position, position);
        holder.mResultImageView.setImageResource(getResultImageResource(model));
        // Alpha 170 of 255, about two thirds opacity, marks the icon as read-only in review mode.
        holder.mResultImageView.setImageAlpha(mIsReviewMode ? 170 : 255);
        holder.mResultImageView.setEnabled(!mIsReviewMode);
        holder.mQRImageView.setImageResource(getQRImageResource(model));
        // INVISIBLE rather than GONE keeps the icon's space, so row layout does not shift.
        holder.mContentImageView.setVisibility(model.mHasContent == 1 ? View.VISIBLE : View.INVISIBLE);

        // Mode 0 hides the icon, mode 2 shows the active icon, and any other value, for example 1,
        // shows the inactive one.
        if (model.mBTIconMode == 0) {
            holder.mBluetoothImageView.setVisibility(View.INVISIBLE);
        } else {
            holder.mBluetoothImageView.setVisibility(View.VISIBLE);
            holder.mBluetoothImageView.setImageResource(model.mBTIconMode == 2 ?
                    R.drawable._ic_bluetooth_active_header : R.drawable._ic_bluetooth_nonactive_header);
        }

        holder.mResultImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Recorded before the popup opens so that update and updateModel, run from the
                // callbacks, target this row.
                mSelectedPosition = (int) v.getTag(R.id.selected_position);

                // List width is fitted to its widest row
                final ListView outListView = new ListView(mFragment.getContext()) {
                    @Override
                    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                        // The width is forced to EXACTLY the widest row plus padding on both
                        // sides; for a 200 px row and 16 px padding that is 232 px.
                        int newWidthMeasureSpec = MeasureSpec.makeMeasureSpec(measureWidthByChilds() + getResources().getDimensionPixelSize(R.dimen._base_padding_lr) * 2, MeasureSpec.EXACTLY);
                        super.onMeasure(newWidthMeasureSpec, heightMeasureSpec);
                    }

                    // Builds each popup row with a null convertView and measures its first two
                    // children unconstrained, summing their widths; each row must be a ViewGroup
                    // with at least two children.
                    public int measureWidthByChilds() {
                        int maxWidth = 0;
                        for (int index = 0; index < getAdapter().getCount(); index++) {
                            ViewGroup listItem = (ViewGroup) getAdapter().getView(index, null, this);
                            listItem.getChildAt(0).measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
                            int totalWidth = listItem.getChildAt(0).getMeasuredWidth();
                            listItem.getChildAt(1).measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
                            totalWidth += listItem.getChildAt(1).getMeasuredWidth();

                            if (totalWidth > maxWidth) {
                                maxWidth = totalWidth;
                            }
                        }
                        return maxWidth;
                    }
                };

                // Created focusable, so the popup takes input focus while shown.
                mInventorizationResultPopup = new PopupWindow(outListView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                mInventorizationResultPopup.setBackgroundDrawable(mFragment.getResources().getDrawable(R.drawable.c__dialog_full));
                // The model comes from the icon's tag set in bindView.
                InventorizationSpinnerAdapter adapter = new InventorizationSpinnerAdapter(mFragment.getContext(), mInventorizationResultPopup, (InventorizationModel) v.getTag());
                adapter.setScanQRVisible(true)
                        .setCallback(new InventorizationSpinnerAdapter.ResultSpinnerCallback() {
                            @Override
                            public void onResultChanged(InventorizationModel model) {
                                // The warehouse and GUID are filled in before any result-specific
                                // handling, so the saved or forwarded model always carries both.
                                if (model.posWarehouseId == null) {
                                    model.posWarehouseId = mWarehouseId;
                                }

                                if (model.invId == null) {
                                    model.invId = Commons.makeNewGuidForDB();
                                }

                                // For unable-to-scan, brand and production year go back to their
                                // initial values and the model goes to the details action; nothing
                                // is saved here.
                                if (model.result == DbInventorization.RESULT_UNABLE_TO_SCAN) {
                                    revertBrandAndYearProduction(model);
                                    if (startDetailsAction != null) {
                                        startDetailsAction.accept(model);
                                    }
                                    mRefreshSummaryListener.onRefreshSummary();
                                }

                                // For absent, the model is reverted and saved as temp data, then
                                // update(false, false) refreshes only the selected row.
                                if (model.result == DbInventorization.RESULT_ABSENT) {
                                    revertBrandAndYearProduction(model);
                                    DbInventorization.saveTempData(model);
                                    update(false, false);
                                    mRefreshSummaryListener.onRefreshSummary();
                                }
                            }

                            @Override
                            public void onEditSelected(InventorizationModel model) {
                                if (editAction != null) {
                                    editAction.accept(model);
                                }
                            }

                            @Override
                            public void onDeleteSelected(InventorizationModel model) {
                                // The delete action gets only the invId; afterwards the list
                                // refreshes fully when a model was given.
                                if (deleteAction != null) {
                                    deleteAction.accept(model.invId);
                                }
                                update(model != null, false);
                            }

                            @Override
                            public void onQRScanSelected(InventorizationModel model) {
                                if (scanQRCodeAction != null) {
                                    scanQRCodeAction.accept(model);
                                }
                            }
                        });
                outListView.setAdapter(adapter);

                outListView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                int[] location = new int[]{0, 0};
                v.getLocationOnScreen(location);
                // The popup is placed at the icon's screen coordinates, so it opens over the
                // tapped row.
                mInventorizationResultPopup.showAtLocation(v, Gravity.TOP, location[0], location[1]);
            }
        });

        // A click is logged only when a listener is set, and the whole row view is forwarded.
        holder.mClickableZone.setOnClickListener(v -> {
            if (onItemClickListener == null) {
                return;
            }

            Logger.log(Event.InventorizationWarehouse, Activity.Click);
            onItemClickListener.onItemClick(view, model, position);
        });
    }

    /**
     * Replaces the selected row's item only when the list is loaded, non-empty and a position is
     * selected; otherwise the call does nothing.
     */
    public void updateModel(InventorizationModel inventorizationModel) {
        if (mCollection != null && getSelectedPosition() != -1) {
            if (!mCollection.isEmpty()) {
                refreshItem(getSelectedPosition(), inventorizationModel);
            }
        }
    }

    /**
     * With no selection, both flags are forced true for a full refresh; otherwise the caller's
     * flags apply to the selected row. The summary is refreshed either way.
     */
    public void update(boolean refreshAll, boolean isRefreshDetails) {
        int selectedPosition = getSelectedPosition();
        if (selectedPosition == NOT_SELECTED) {
            refresh(selectedPosition, true, true);
        } else {
            refresh(selectedPosition, refreshAll, isRefreshDetails);
        }
        mRefreshSummaryListener.onRefreshSummary();
    }

    /**
     * Discards edits to the production year and brand by restoring the values the model was loaded
     * with.
     */
    private void revertBrandAndYearProduction(InventorizationModel model) {
        model.yearProduction = model.initYearProduction;
        model.posBrandId = model.initPosBrandId;
    }

    /**
     * Returns the adapter's own list, so changes to it affect the displayed data.
     */
    public List<InventorizationModel> getCollection() {
        return mCollection;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports the same id, so item ids cannot tell rows apart.
        return -1;
    }

    @Override
    public Drawable getSelectedPositionBackground() {
        return null;
    }

    public void setStartDetailsAction(Consumer<InventorizationModel> startDetailsAction) {
        this.startDetailsAction = startDetailsAction;
    }

    @Override
    public void onSelectedPositionChanged(int position) {
        // Shares mSelectedPosition with the result-icon click, so whichever ran last decides which
        // row update refreshes.
        mSelectedPosition = position;
    }

    @Override
    public int getSelectedPosition() {
        return mSelectedPosition;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setDeleteAction(Consumer<String> deleteAction) {
        this.deleteAction = deleteAction;
    }
}
