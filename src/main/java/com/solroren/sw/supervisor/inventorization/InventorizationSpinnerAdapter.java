/*
 * Builds the action menu for one inventory record and turns a tap into a result change or a
 * callback event. The constructor and update() both call initData(), which rebuilds the
 * ResultModel list from the record's result code and the two visibility flags. getView() binds
 * each entry to a row and tags the row with it. The shared click listener reads that tag and acts
 * on the caption id. It may write the new result into the shared model before notifying the
 * callback, then dismisses the popup if there is one.
 */
package com.solroren.sw.supervisor.inventorization;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solroren.dbProviders.mainDb.supervisor.inventorization.InventorizationModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.supervisor.inventorization.db.DbInventorization;

import java.util.ArrayList;
import java.util.List;

public class InventorizationSpinnerAdapter extends BaseAdapter {
    public static final String SCAN_QR = "Scan Qr";
    public static final String QR_ID = "QR_ID";
    private InventorizationModel mInventoryModel;
    private Context mContext;
    private List<ResultModel> mItemslist;
    private ResultSpinnerCallback callback;
    /**
     * Read only inside initData(), so changes made through the setters show only after the next
     * update() call; the constructor has already built the list with the defaults set below.
     */
    private boolean scanQrVisible;
    private boolean editVisible;
    /**
     * May be null; it chooses the row layout in getView() and is dismissed after every handled
     * tap.
     */
    private PopupWindow mPopup;

    /**
     * Returns this so it can be chained after the constructor; the callback may stay null, and
     * every use in the click listener checks for that.
     */
    public InventorizationSpinnerAdapter setCallback(ResultSpinnerCallback callback) {
        this.callback = callback;
        return this;
    }

    /**
     * The model must not be null, because initData() reads its result field at once.
     */
    public InventorizationSpinnerAdapter(Context context, PopupWindow popupWindow, InventorizationModel inventoryModel) {
        this.mContext = context;
        this.mInventoryModel = inventoryModel;
        this.mPopup = popupWindow;
        scanQrVisible = true;
        editVisible = false;
        initData();
    }

    @Override
    public int getCount() {
        // Never null once the constructor has run, since initData() creates the list before
        // anything can call this.
        return mItemslist.size();
    }

    @Override
    public ResultModel getItem(int position) {
        return mItemslist.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they change whenever initData() reorders or drops entries.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflation and icon sizing happen only for a fresh row; recycled rows keep that setup and
        // only get rebound below.
        if (convertView == null) {
            int layoutId = mPopup != null ? R.layout.frg_task_action_spinner_item : R.layout.frg_task_action_spinner_item_wrap;
            convertView = LayoutInflater.from(mContext).inflate(layoutId, parent, false);
            // The width of the done icon is used for both sides, so every row icon is a square of
            // that size whatever its own drawable size.
            int iWidth = mContext.getResources().getDrawable(R.drawable._ic_task_done_normal).getIntrinsicWidth();
            int iHeight = iWidth;
            ((RelativeLayout) convertView).getChildAt(0).setLayoutParams(new RelativeLayout.LayoutParams(iWidth, iHeight));
            convertView.setBackgroundResource(R.drawable.c__row_selector_without_check_state);
        }
        ResultModel item = getItem(position);
        TextView textView = (TextView) convertView.findViewById(R.id.frg_task_action_name);
        textView.setText(item.getCaptionId());
        ImageView imageView = (ImageView) convertView.findViewById(R.id.frg_task_action_image);
        imageView.setImageResource(item.getIconId());

        convertView.setEnabled(item.isEnabled());
        convertView.setClickable(item.hasAction());
        convertView.setOnClickListener(onClickListener);

        textView.setEnabled(item.isEnabled());
        // mutate() gives this row its own drawable state, so the alpha change does not spread to
        // other users of the same icon resource; 127 is about half of the full 255.
        imageView.getDrawable().mutate().setAlpha(item.isEnabled() ? 255 : 127);
        // The click listener relies on this tag to know which entry was tapped.
        convertView.setTag(item);
        return convertView;
    }


    public void update(InventorizationModel newPOS) {
        mInventoryModel = newPOS;
        initData();
        notifyDataSetChanged();
    }

    /**
     * Reuses the same list instance, clearing it first, so the adapter keeps one backing list
     * across updates. Worked example: a result outside the two new values and other than
     * RESULT_PRESENT, with the default flags, gives unable-to-scan, absent, a disabled delete,
     * then scan QR.
     */
    private void initData() {
        if (mItemslist == null) {
            mItemslist = new ArrayList<>();
        }
        mItemslist.clear();
        ResultModel itemUnableToScan = new ResultModel(R.drawable._ic_unable_to_scan, R.string.label_pos_unable_to_scan);
        ResultModel itemAbsent = new ResultModel(R.drawable._ic_inventory_absent, R.string.label_pos_absent);
        ResultModel itemEdit = new ResultModel(R.drawable._ic_edit_header, R.string.label_pos_edit);
        ResultModel itemDelete = new ResultModel(R.drawable._ic_delete_header, R.string.label_pos_delete);
        ResultModel itemScanQr = new ResultModel(R.drawable._ic_qr_header, R.string.label_local_pos_add_scan_code);

        // Results 3 and 5 allow only deletion; any other result disables deletion
        if (mInventoryModel.result != DbInventorization.RESULT_NEW && mInventoryModel.result != DbInventorization.RESULT_NEW_NEED_CHECK) {
            itemDelete.setEnabled(false);
        } else {
            itemUnableToScan.setEnabled(false);
            itemAbsent.setEnabled(false);
            itemEdit.setEnabled(false);
            itemScanQr.setEnabled(false);
        }

        if (mInventoryModel.result == DbInventorization.RESULT_ABSENT) {
            itemEdit.setEnabled(false);
            itemScanQr.setEnabled(false);
        }

        // For a present record the unable-to-scan and absent entries are left out; otherwise they
        // always come first.
        if (mInventoryModel.result != DbInventorization.RESULT_PRESENT) {
            mItemslist.add(itemUnableToScan);
            mItemslist.add(itemAbsent);
        }

        if (editVisible) {
            mItemslist.add(itemEdit);
        }

        // Delete is added in every case; only its enabled state varies.
        mItemslist.add(itemDelete);

        // When shown, scan QR is always the last entry.
        if (scanQrVisible) {
            itemScanQr.setEnabled(mInventoryModel.mQRIconMode == 0);
            mItemslist.add(itemScanQr);
        }

    }

    /**
     * One listener is shared by all rows. It keys on the caption resource id because ResultModel
     * carries no separate action code.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ResultModel model = (ResultModel) v.getTag();
            switch (model.getCaptionId()) {
                case R.string.label_pos_unable_to_scan:
                    // The result is written into the shared model before the callback runs, so the
                    // callback sees the new value. The list is not rebuilt here; the host must
                    // call update() to refresh the enabled states.
                    mInventoryModel.result = DbInventorization.RESULT_UNABLE_TO_SCAN;
                    if (callback != null)
                        callback.onResultChanged(mInventoryModel);
                    break;
                case R.string.label_pos_absent:
                    mInventoryModel.result = DbInventorization.RESULT_ABSENT;
                    if (callback != null)
                        callback.onResultChanged(mInventoryModel);
                    break;
                case R.string.label_pos_edit:
                    if (callback != null)
                        callback.onEditSelected(mInventoryModel);
                    break;
                case R.string.label_pos_delete:
                    if (callback != null)
                        callback.onDeleteSelected(mInventoryModel);
                    break;
                case R.string.label_pos_present:
                    mInventoryModel.result = DbInventorization.RESULT_PRESENT;
                    if (callback != null)
                        callback.onResultChanged(mInventoryModel);
                    break;
                case R.string.label_local_pos_add_scan_code:
                    if (callback != null)
                        callback.onQRScanSelected(mInventoryModel);
                    break;
            }

            // Runs after any handled caption, closing the popup once the choice has been passed
            // on.
            if (mPopup != null)
                mPopup.dismiss();
        }
    };

    /**
     * Takes effect only at the next update(), since the list is built in initData().
     */
    public InventorizationSpinnerAdapter setScanQRVisible(boolean visible) {
        this.scanQrVisible = visible;
        return this;
    }

    public InventorizationSpinnerAdapter setEditButtonVisible(boolean visible) {
        this.editVisible = visible;
        return this;
    }

    /**
     * Pairs an icon and a caption resource id. The caption id also works as the action key in the
     * click listener, so two entries must not share one. New entries start enabled.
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

    /**
     * onResultChanged receives the model with its result already changed; the other three receive
     * it unchanged.
     */
    public interface ResultSpinnerCallback {
        void onResultChanged(InventorizationModel model);

        void onEditSelected(InventorizationModel model);

        void onDeleteSelected(InventorizationModel model);

        void onQRScanSelected(InventorizationModel model);
    }
}
