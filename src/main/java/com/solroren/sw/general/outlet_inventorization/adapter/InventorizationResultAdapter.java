/*
 * Builds the action rows shown in a popup for one inventory record and carries out the action the
 * user taps. initData turns the record's result code, the inventory type, the module mode and the
 * annual QR scanning preference into up to four ResultModel rows: unable to scan, absent, edit and
 * delete. Each row is marked enabled or disabled and may be marked as having an action. getView
 * draws each row and attaches one shared click listener, which picks the action by the row's
 * caption id. Each action dismisses the popup first. It then either saves the changed record and
 * asks the InventorizationActionListener to refresh, or hands the record to that listener to open
 * the edit screen or the delete dialog. update swaps in a new model and rebuilds the rows.
 */
package com.solroren.sw.general.outlet_inventorization.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.solroren.dbProviders.mainDb.outlets.inventorization.InventorizationModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.general.outlet_inventorization.InventorizationActionListener;
import com.solroren.sw.general.outlet_inventorization.db.DbInventorization;
import com.solroren.sw.pluginApi.prefs.MobileModuleMode;

import java.util.ArrayList;
import java.util.List;

public class InventorizationResultAdapter extends BaseAdapter {

    /* extras */
    public static final String INVENTORY_ID = "INVENTORY_ID";
    public static final String QR_ID = "QR_ID";
    public static final String SCAN_QR = "Scan_Qr_Inventorization";

    private Context mContext;
    private InventorizationModel mInventoryModel;
    private InventorizationActionListener mInventorizationActionListener;
    private PopupWindow mPopup;
    private List<ResultModel> mItemslist;

    private short mCurrentInventoryType;
    private long mOutletId;
    private long mOlCardId;
    private String mSessionId;

    private boolean mIsSaleWoksModule;


    public InventorizationResultAdapter(Context context,
                                        InventorizationActionListener listener,
                                        PopupWindow popup,
                                        InventorizationModel model,
                                        short currentInventoryType,
                                        long outletId,
                                        long olCardId,
                                        String sessionId) {
        mContext = context;
        mInventoryModel = model;
        mInventorizationActionListener = listener;
        mPopup = popup;
        mCurrentInventoryType = currentInventoryType;
        mOutletId = outletId;
        mOlCardId = olCardId;
        mSessionId = sessionId;
        mIsSaleWoksModule = Preferences.getObj().getMMMode() == MobileModuleMode.SalesWorks;

        initData();
    }

    @Override
    public int getCount() {
        return mItemslist.size();
    }

    @Override
    public ResultModel getItem(int position) {
        return mItemslist.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View contentView, ViewGroup viewGroup) {
        View rowView = contentView;
        if (rowView == null) {
            rowView = LayoutInflater.from(mContext).inflate(R.layout.frg_task_action_spinner_item, viewGroup, false);
            // The first child of the root is made a square the width of the done icon, so every
            // row's icon area has the same size. The cast assumes the inflated layout's root is a
            // RelativeLayout.
            int indentSize = mContext.getResources().getDrawable(R.drawable._ic_task_done_normal).getIntrinsicWidth();
            ((RelativeLayout) rowView).getChildAt(0)
                    .setLayoutParams(new RelativeLayout.LayoutParams(indentSize, indentSize));

            rowView.setBackgroundResource(R.drawable.c__row_selector_without_check_state);
        }

        ResultModel item = getItem(position);

        TextView name = rowView.findViewById(R.id.frg_task_action_name);
        name.setText(item.getCaptionId());

        ImageView image = rowView.findViewById(R.id.frg_task_action_image);
        image.setImageResource(item.getIconId());

        rowView.setEnabled(item.isEnabled());
        rowView.setClickable(item.hasAction());
        rowView.setOnClickListener(onClickListener);
        boolean isEnabled = item.isEnabled();
        name.setEnabled(isEnabled);
        // mutate() gives this row its own drawable state, so the 127 alpha used for disabled rows
        // does not change other views that share the same icon resource.
        image.getDrawable().mutate().setAlpha(isEnabled ? 255 : 127);

        // The row's model is stored as the tag so onClickListener can read which action was
        // tapped.
        rowView.setTag(item);
        return rowView;
    }

    public void update(InventorizationModel model) {
        mInventoryModel = model;
        initData();
        notifyDataSetChanged();
    }

    private void initData() {
        // The list is created once and then cleared and refilled, so the adapter keeps the same
        // backing list across update calls.
        if (mItemslist == null) {
            mItemslist = new ArrayList<>();
        }
        mItemslist.clear();

        final ResultModel scanQR = new ResultModel(R.drawable._ic_unable_to_scan, R.string.label_pos_unable_to_scan);
        final ResultModel position = new ResultModel(R.drawable._ic_inventory_absent, R.string.label_pos_absent);
        final ResultModel edit = new ResultModel(R.drawable._ic_edit_header, R.string.label_pos_edit);
        final ResultModel delete = new ResultModel(R.drawable._ic_delete_header, R.string.label_pos_delete);
        final boolean isYearInventory = mCurrentInventoryType == 2;

        // The ternary covers the whole condition. In SalesWorks mode delete is actionable when the
        // record belongs to the same visit, or when this is a year inventory with annual QR
        // scanning on. In any other mode it depends only on isSameSession. For example, in
        // SalesWorks mode with a different visit, a year inventory and scanning on, delete still
        // gets an action.
        if (mInventoryModel.result.shortValue() == 3) {
            if (!isYearInventory) {
                scanQR.setEnabled(false);
                position.setEnabled(false);
                edit.setEnabled(false);
            }
            if (mIsSaleWoksModule ?
                    DbInventorization.isSameVisit(mInventoryModel.invId, mOlCardId) || isYearInventory && UserPrefs.getObj().ANNUAL_INVENTORY_QR_SCANNING.get()
                    : DbInventorization.isSameSession(mInventoryModel.invId, mSessionId)) {
                delete.setHasAction(true);
            } else {
                delete.setEnabled(false);
            }
        } else {
            // For a year inventory, only edit can get an action here, and only while annual QR
            // scanning is on. Delete stays enabled only in that same case, but this branch never
            // gives delete an action.
            if (isYearInventory) {
                if (UserPrefs.getObj().ANNUAL_INVENTORY_QR_SCANNING.get()) {
                    edit.setHasAction(true);
                }
            } else {
                scanQR.setHasAction(true);
                position.setHasAction(true);
                edit.setHasAction(true);
            }
            if (!(isYearInventory && UserPrefs.getObj().ANNUAL_INVENTORY_QR_SCANNING.get())) {
                delete.setEnabled(false);
            }
        }

        // Sets which rows appear and in what order. For a year inventory the list is edit (only
        // with scanning on) and then delete. Otherwise it is unable to scan and absent (left out
        // when result is 1), then edit and delete. For example, a non-year record with result 1
        // shows just edit and delete.
        if (isYearInventory) {
            if (UserPrefs.getObj().ANNUAL_INVENTORY_QR_SCANNING.get()) {
                mItemslist.add(edit);
            }
            mItemslist.add(delete);
        } else {
            if (mInventoryModel.result.shortValue() != 1) {
                mItemslist.add(scanQR);
                mItemslist.add(position);
            }
            mItemslist.add(edit);
            mItemslist.add(delete);
        }
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The caption string id tells which of the four actions the tapped row stands for.
            int id = ((ResultModel) v.getTag()).getCaptionId();

            switch (id) {
                case R.string.label_pos_absent:
                    mPopup.dismiss();

                    final AbsentAdapter adapter = new AbsentAdapter(mContext);
                    // The record's current absent reason is preselected in the dialog.
                    int selectedId = adapter.getItemPositionById(mInventoryModel.mAbsentReason);
                    adapter.setSelection(selectedId);

                    AlertDialog.Builder dialog = new AlertDialog.Builder(mContext, R.style._AlertDialogThemeRounded);

                    // Choosing a reason sets result to 0 and stores the reason id. mInventoryModel
                    // is then replaced with the data that getInitialDataForPOS returns for that
                    // position, and that new model is what gets saved and refreshed.
                    dialog.setSingleChoiceItems(adapter, selectedId, (dialog1, which) -> {
                        mInventoryModel.result = (short) 0;
                        mInventoryModel.mAbsentReason = (int) adapter.getItemId(which);
                        mInventoryModel = DbInventorization.getInitialDataForPOS(mInventoryModel.invId, mInventoryModel.result,
                                mInventoryModel.mAbsentReason, mInventoryModel.posId, false);
                        DbInventorization.saveTempData(mInventoryModel, mOlCardId, mOutletId, mSessionId);

                        Logger.log(Event.Inventorization, Activity.Set);

                        mInventorizationActionListener.update();
                        dialog1.dismiss();
                    });

                    // The dialog has no buttons and cannot be cancelled, so it closes only when a
                    // reason is chosen.
                    dialog.setCancelable(false);

                    dialog.create().show();
                    break;

                case R.string.label_pos_unable_to_scan:
                    // The absent reason is cleared before the status is set to 4, so the saved
                    // record does not keep a reason from an earlier absent choice.
                    mInventoryModel.clearAbsentReason();
                    InventorizationAdapter.updateInventoryResultStatus(mInventoryModel, mOlCardId, mOutletId, mSessionId, (short) 4);
                    Logger.log(Event.Inventorization, Activity.Set);

                    mPopup.dismiss();
                    mInventorizationActionListener.update();
                    break;

                case R.string.label_pos_edit:
                    mPopup.dismiss();
                    // Result 2 is set only on the in-memory model that goes to the edit screen.
                    // Nothing is saved here.
                    mInventoryModel.result = (short) 2;
                    mInventorizationActionListener.startEditOrAddInventoryActivity(mInventoryModel, mInventoryModel.scanCodeType);
                    break;
                case R.string.label_pos_delete:
                    mPopup.dismiss();
                    // This repeats the condition initData used for delete, checked again at click
                    // time. showDeleteDialog is called only when that condition still holds.
                    boolean isYearInventory = mCurrentInventoryType == 2;
                    if (mIsSaleWoksModule ?
                            DbInventorization.isSameVisit(mInventoryModel.invId, mOlCardId)
                            || isYearInventory && UserPrefs.getObj().ANNUAL_INVENTORY_QR_SCANNING.get()
                            : DbInventorization.isSameSession(mInventoryModel.invId, mSessionId)) {
                        mInventorizationActionListener.showDeleteDialog(mInventoryModel.invId);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Describes one popup row: its icon, its caption and two flags. A new row starts enabled and
     * with no action.
     */
    public static class ResultModel {
        private int mIconId;
        private int mCaptionId;
        private boolean isEnabled;
        private boolean hasAction;

        public ResultModel(int iconId, int captionId) {
            mIconId = iconId;
            mCaptionId = captionId;
            isEnabled = true;
            hasAction = false;
        }

        public int getIconId() {
            return mIconId;
        }

        public int getCaptionId() {
            return mCaptionId;
        }

        public boolean isEnabled() {
            return isEnabled;
        }

        public void setEnabled(boolean enabled) {
            isEnabled = enabled;
        }

        public boolean hasAction() {
            return hasAction;
        }

        public void setHasAction(boolean hasAction) {
            this.hasAction = hasAction;
        }
    }
}
