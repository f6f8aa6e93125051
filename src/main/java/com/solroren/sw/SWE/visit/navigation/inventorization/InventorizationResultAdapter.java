/*
 * Builds the list of actions offered in a popup for one inventory item and carries out the chosen
 * action. The constructor and update both rebuild the rows from the current model, the inventory
 * type and whether the item belongs to the current visit. getView stores each row's ResultModel as
 * the view tag, and the single click listener reads that tag to pick the action. Actions write the
 * model through DbInventorization, dismiss the popup and then refresh the fragment, open a dialog,
 * start editing or send a local broadcast.
 */
package com.solroren.sw.SWE.visit.navigation.inventorization;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.pos.inventorization.AbsentAdapter;
import com.solroren.sw.SWE.pos.inventorization.DbInventorization;
import com.solroren.sw.SWE.pos.inventorization.InventorizationModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Use for POS action list
 */

public class InventorizationResultAdapter extends BaseAdapter {

    /**
     * Extra key for the item's posId in the broadcast sent by the scan-code action.
     */
    public static final String QR_ID = "QR_ID";
    /**
     * Action string of that local broadcast.
     */
    public static final String SCAN_QR = "Scan Qr";
    private InventorizationFragment mFragment;
    private Context mContext;
    private List<ResultModel> mItemslist;
    /**
     * Replaced by a reloaded model after the present and absent actions, so later clicks act on
     * the saved data.
     */
    private InventorizationModel mInventoryModel;
    private long mOutletId, mOlCardId;
    private PopupWindow mPopup;
    /**
     * Shared by every row; the row's tag, set in getView, tells which action was tapped.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final ResultModel item = (ResultModel) v.getTag();
            switch (item.getCaptionId()) {
                case R.string.label_pos_present:
                    // Present stores result 1 and reloads with no absent reason (-1) and the flag
                    // true, then saves the result as temporary data for this visit before
                    // refreshing.
                    mInventoryModel.result = (short) 1;
                    mInventoryModel = DbInventorization.getInitialDataForPOS(mInventoryModel.invId, mInventoryModel.result, -1,
                            mInventoryModel.posId, true);
                    DbInventorization.saveTempData(mInventoryModel, mOlCardId, mOutletId);
                    mPopup.dismiss();
                    mFragment.update();
                    break;
                case R.string.label_pos_absent:
                    // The popup is closed first because the absent-reason dialog replaces it.
                    mPopup.dismiss();
                    final AbsentAdapter absentAdapter = new AbsentAdapter(mContext);
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    // Preselects the row matching the stored absent reason, so reopening shows the
                    // earlier choice.
                    builder.setSingleChoiceItems(absentAdapter, absentAdapter.getItemPositionById(mInventoryModel.mAbsentReason), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Picking a reason stores result 0 with the reason id, reloads with
                            // the flag false, saves temporarily and refreshes the fragment.
                            mInventoryModel.result = (short) 0;
                            mInventoryModel.mAbsentReason = (int) absentAdapter.getItemId(which);
                            mInventoryModel = DbInventorization.getInitialDataForPOS(mInventoryModel.invId, mInventoryModel.result, mInventoryModel.mAbsentReason,
                                    mInventoryModel.posId, false);
                            DbInventorization.saveTempData(mInventoryModel, mOlCardId, mOutletId);
                            mFragment.update();
                            dialog.dismiss();
                        }
                    });
                    // The dialog cannot be cancelled, so it closes only once a reason is picked.
                    builder.setCancelable(false);
                    builder.create().show();
                    break;
                case R.string.label_pos_edit:
                    mPopup.dismiss();
                    // Edit only marks result 2 on the model it hands to the edit screen; nothing
                    // is saved here.
                    mInventoryModel.result = (short) 2;
                    mFragment.startEditOrAddInventoryActivity(mInventoryModel);
                    break;
                case R.string.label_pos_delete:
                    mPopup.dismiss();
                    // Visit ownership is checked again at click time before the delete dialog is
                    // offered.
                    if (DbInventorization.isSameVisit(mInventoryModel.invId, mOlCardId))
                        mFragment.showDeleteDialog(mInventoryModel.invId);
                    break;
                case R.string.label_local_pos_add_scan_code:
                    mPopup.dismiss();
                    // Broadcast with action SCAN_QR carrying the item's posId under QR_ID.
                    Intent scanQrIntent = new Intent(SCAN_QR);
                    scanQrIntent.putExtra(QR_ID, mInventoryModel.posId);
                    LocalBroadcastManager.getInstance(mContext).
                            sendBroadcast(scanQrIntent);
                    break;
            }
        }
    };

    /**
     * The fragment must already be attached, since its activity becomes the context. Both ids are
     * read before initData, because initData uses the card id for the visit check.
     */
    public InventorizationResultAdapter(InventorizationFragment fragment, PopupWindow popup, InventorizationModel model) {
        mContext = fragment.getActivity();
        mInventoryModel = model;
        mFragment = fragment;
        mPopup = popup;
        mOutletId = mFragment.getBizModel().getVisit().getOutletId();
        mOlCardId = mFragment.getBizModel().getVisit().getOlCardId();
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
        // Positions double as ids; rows have no stable id of their own.
        return position;
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {

        // Recycled rows keep the layout, size and background set below, so only text, icon and
        // state are rebound.
        if (row == null) {
            row = LayoutInflater.from(mContext).inflate(R.layout.frg_task_action_spinner_item, parent, false);
            // The first child is sized as a square whose side is the icon drawable's intrinsic
            // width.
            int itemHeight = mContext.getResources().getDrawable
                    (R.drawable._ic_task_done_normal).getIntrinsicWidth();
            ((RelativeLayout) row).getChildAt(0).setLayoutParams
                    (new RelativeLayout.LayoutParams(itemHeight, itemHeight));
            row.setBackgroundResource(R.drawable.c__row_selector_without_check_state);
        }
        ResultModel item = getItem(position);

        TextView txt = row.findViewById(R.id.frg_task_action_name);
        txt.setText(item.getCaptionId());

        ImageView icon = row.findViewById(R.id.frg_task_action_image);
        icon.setImageResource(item.getIconId());

        row.setEnabled(item.isEnabled());
        row.setClickable(item.hasAction());
        row.setOnClickListener(onClickListener);
        txt.setEnabled(item.isEnabled());
        // mutate() keeps the alpha change on this row's drawable instead of the shared one from
        // the same resource; disabled rows show their icon at alpha 127 of 255.
        icon.getDrawable().mutate().setAlpha(item.isEnabled() ? 0xFF : 127);
        // ---------- IMPORTANT ---------- // save to view
        row.setTag(item);

        return row;
    }

    /**
     * Swaps in a new model, rebuilds the actions and redraws the popup list.
     */
    public void update(InventorizationModel model) {
        mInventoryModel = model;
        initData();
        notifyDataSetChanged();
    }

    /**
     * Reuses one list, cleared on each call, so update does not leave old rows behind.
     */
    private void initData() {
        if (mItemslist == null)
            mItemslist = new ArrayList<>();
        mItemslist.clear();

        boolean isYearlyInventory = mFragment.getCurrentInventoryType() == 2;
        ResultModel present = new ResultModel(R.drawable._ic_task_done_normal, R.string.label_pos_present);
        ResultModel absent = new ResultModel(R.drawable._ic_inventory_absent, R.string.label_pos_absent);
        ResultModel edit = new ResultModel(R.drawable._ic_edit_header, R.string.label_pos_edit);
        ResultModel delete = new ResultModel(R.drawable._ic_delete_header, R.string.label_pos_delete);
        ResultModel scanQR = new ResultModel(R.drawable._ic_qr_header, R.string.label_local_pos_add_scan_code);

        // Result 3 outside the yearly type disables every action but delete. Example: same visit
        // with no QR available gives present, absent, edit, delete and scan, where only delete is
        // enabled with an action.
        if (mInventoryModel.result == 3) {
            if (!isYearlyInventory) {
                present.setEnabled(false);
                absent.setEnabled(false);
                edit.setEnabled(false);
                scanQR.setEnabled(false);
            }
            if (DbInventorization.isSameVisit(mInventoryModel.invId, mOlCardId))
                delete.setHasAction(true);
            else {
                delete.setEnabled(false);
            }
        } else {
            // Any other result in the non-yearly type lets present, absent and edit act, while
            // delete stays disabled.
            if (!isYearlyInventory) {
                present.setHasAction(true);
                absent.setHasAction(true);
                edit.setHasAction(true);
            }
            delete.setEnabled(false);
        }
        // The yearly type shows only the delete row.
        if (isYearlyInventory) {
            mItemslist.add(delete);
        } else {
            mItemslist.add(present);
            mItemslist.add(absent);
            mItemslist.add(edit);
            mItemslist.add(delete);
            // The scan row appears only when the item has no QR yet.
            if (!mInventoryModel.mIsQRAvailable)
                mItemslist.add(scanQR);
        }
    }

    /**
     * One popup row: icon and caption resource ids plus flags; the caption id also selects the
     * click action.
     */
    public static class ResultModel {

        private int mIconId, mCaptionId;
        private boolean isEnabled, hasAction;

        /**
         * Rows start enabled but with no action until initData sets one.
         */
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
