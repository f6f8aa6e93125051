/*
 * Shows warehouse POS equipment rows in a list, with items loaded by a DbPosListCmd and reloaded
 * through update using the warehouse id and the current ListStateHolder. Each row's child views
 * are found once in ViewHolder, which is kept in the row's tag and filled again by bindView. One
 * row position is marked as selected, and setSelection rebinds the rows to move that mark. Tapping
 * a row's result icon opens an EquipmentRequestMenu popup at the icon's screen position, and
 * findPositionByScanCode maps a scanned code to a row index.
 */
package com.solroren.sw.supervisor.warehouse.repairs;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.solroren.dbProviders.mainDb.supervisor.warehouse.WarehousePosEquipmentModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.general.adapters.EntityListAdapter;
import com.solroren.sw.general.pos.EquipmentRequestMenu;
import com.solroren.sw.logback.Log;
import com.solroren.sw.supervisor.inventorization.utils.ListStateHolder;
import com.solroren.sw.supervisor.warehouse.repairs.db.DbWarehousePosEquipment;

import java.util.List;

public class WarehousePosAdapter extends EntityListAdapter<WarehousePosEquipmentModel> {

    public static final String TAG = "warehouseAdapter";

    /**
     * Defaults to 0, so the first row shows as selected until setSelection is called.
     */
    private int mSelectedPosition;

    private boolean mIsReviewMode;
    private EquipmentRequestMenu mNewInventoryMenuPopup;
    private ListStateHolder mListStateHolder;

    /**
     * Returns the adapter for chaining; update passes whichever holder is set here, or null if
     * this was never called.
     */
    public WarehousePosAdapter setListStateHolder(ListStateHolder listStateHolder) {
        mListStateHolder = listStateHolder;
        return this;
    }

    private DbWarehousePosEquipment.DbPosListCmd dbPosListCmd;
    private final String mWarehouseId;

    protected WarehousePosAdapter(Context context, DbWarehousePosEquipment.DbPosListCmd dbPosListCmd,
                                  String warehouseId, boolean isReviewMode) {
        // The first item list comes straight from the command, so dbPosListCmd must not be null at
        // construction.
        super(context, dbPosListCmd.getItems());
        this.dbPosListCmd = dbPosListCmd;
        mWarehouseId = warehouseId;
        mIsReviewMode = isReviewMode;
    }

    @Override
    protected View newView(ViewGroup parent, int itemViewType) {
        final View view = LayoutInflater.from(mContext).inflate(R.layout.item_pos_list_warehouse_repairs, null);
        // Keeping the holder in the tag lets bindView reuse the found child views instead of
        // searching the layout on every bind.
        view.setTag(new ViewHolder(view));
        return view;
    }

    @Override
    protected void bindView(final View view, final int position) {
        final WarehousePosEquipmentModel entity = getCollection().get(position);

        final ViewHolder holder = (ViewHolder) view.getTag();
        
        holder.mNameTextView.setText(entity.posName);
        holder.mGroupTextView.setText(entity.posGroupName);
        holder.mTypeTextView.setText(entity.posTypeName);
        holder.mBrandTextView.setText(entity.posBrandName);
        // A null serial shows as "-"; the other text fields are set as they are.
        holder.mSerialTextView.setText(entity.serialNum != null ? entity.serialNum : "-");     
        holder.QRCodeTextView.setText(entity.scanCode);
        holder.mNfcCodeTextView.setText(entity.nfcCode);
        holder.mInventoryNo.setText(entity.inventNum);

        holder.mTechnicalCondition.setText(entity.tCondition);
        holder.mRestorationDate.setText(entity.getRestorationDate());
        holder.mYearProductionTextView.setText(entity.getYearProduction());

        // GONE removes the indicator's space on unselected rows.
        holder.selectionView.setVisibility(position == mSelectedPosition ? View.VISIBLE : View.GONE);
        // INVISIBLE rather than GONE keeps the row layout the same width whether or not a scan
        // code exists.
        holder.mQRImageView.setVisibility(TextUtils.isEmpty(entity.scanCode) ? View.INVISIBLE : View.VISIBLE);
        
        // Called on every bind so that a recycled row's click listener refers to the entity now
        // shown in it.
        initInfoIndicator(holder.mPopupImageView, entity);
    }

    private class ViewHolder {
        ImageView mBluetoothImageView;
        ImageView mQRImageView;
        ImageView mContentImageView;
        ImageView mPopupImageView;
        TextView QRCodeTextView;
        TextView mNfcCodeTextView;
        View selectionView;

        TextView mTechnicalCondition;
        View mClickableZone;

        TextView mYearProductionTextView;
        TextView mNameTextView;
        TextView mGroupTextView;
        TextView mRestorationDate;
        TextView mTypeTextView;
        TextView mBrandTextView;
        TextView mSerialTextView;

        TextView mInventoryNo;

        public ViewHolder(final View view) {
            mClickableZone = view.findViewById(R.id.clickableZoneContainer);
            mNameTextView = (TextView) view.findViewById(R.id.item_pos_list_repairs_name);
            mGroupTextView = (TextView) view.findViewById(R.id.item_pos_list_repairs_group);
            mTypeTextView = (TextView) view.findViewById(R.id.item_pos_list_repairs_type);
            mBrandTextView = (TextView) view.findViewById(R.id.item_pos_list_repairs_brand);
            mSerialTextView = (TextView) view.findViewById(R.id.item_pos_list_repairs_serial_no);
            QRCodeTextView = (TextView) view.findViewById(R.id.item_pos_list_repairs_qr_code);
            mNfcCodeTextView = (TextView) view.findViewById(R.id.item_pos_list_repairs_nfc_code);
            mInventoryNo = (TextView) view.findViewById(R.id.item_pos_list_repairs_invent_no);

            mTechnicalCondition = (TextView) view.findViewById(R.id.item_pos_list_repairs_tech_condition);
            mRestorationDate = (TextView) view.findViewById(R.id.item_pos_list_repairs_restore);
            mYearProductionTextView = (TextView) view.findViewById(R.id.item_pos_list_repairs_date_production);

            mBluetoothImageView = (ImageView) view.findViewById(R.id.item_pos_list_repairs_ble_indicator);
            mQRImageView = (ImageView) view.findViewById(R.id.item_pos_list_repairs_qr_indicator);
            mContentImageView = (ImageView) view.findViewById(R.id.item_pos_list_repairs_content);
            mPopupImageView = (ImageView) view.findViewById(R.id.item_pos_list_repairs_result);
            selectionView = view.findViewById(R.id.item_equipment_selection_indicator);
        }
    }

    private void initInfoIndicator(ImageView imageView, final WarehousePosEquipmentModel posEquipment) {
        imageView.setOnClickListener((v) -> {
            // A new popup is built on each tap for this item; the field only keeps the most recent
            // one.
            mNewInventoryMenuPopup = new EquipmentRequestMenu(mContext,
                    posEquipment, mWarehouseId, mIsReviewMode);
            mNewInventoryMenuPopup.setBackgroundDrawable(ContextCompat.getDrawable(mContext,
                    R.drawable.c__dialog_full));
            // getLocationOnScreen fills x and y, and showAtLocation with gravity 0 uses them as
            // offsets from the screen's top-left, so the popup opens at the icon.
            int[] point = {0, 0};
            v.getLocationOnScreen(point);
            mNewInventoryMenuPopup.showAtLocation(v, 0, point[0], point[1]);

        });
    }

    /**
     * notifyDataSetChanged rebinds all rows so the old row loses its mark and the new one gains
     * it; a position matching no row leaves no row marked.
     */
    public WarehousePosAdapter setSelection(int position) {
        mSelectedPosition = position;
        notifyDataSetChanged();
        return this;
    }

    /**
     * Does nothing without a command; otherwise the command reloads for this warehouse, the given
     * group position and the list state, and the adapter takes its new items.
     */
    public void update(int groupPosition) {
        if (dbPosListCmd == null) {
            return;
        }
        dbPosListCmd.update(mWarehouseId, groupPosition, mListStateHolder);
        setItems(dbPosListCmd.getItems());
    }
    
    public List<WarehousePosEquipmentModel> getCollection() {
        return mCollection;
    }

    /**
     * Linear scan that returns the index of the first row whose scanCode equals the argument, or
     * -1 if none does. For instance, with codes "A", null and "B", the call for "B" returns 2, and
     * the null entry is compared without error through TextUtils.equals.
     */
    public int findPositionByScanCode(String scanCode) throws IllegalArgumentException
    {
        if (scanCode == null){
            throw new IllegalArgumentException("ScanCode can't be null");
        }
        for (int i = 0; i < getCollection().size(); i++)
        {
            String tempScanCode = getCollection().get(i).scanCode;
            // Logs each code compared at debug level, so a long list gives one log line per row.
            Log.d(TAG, "i = " + i + " scanCode=\"" + tempScanCode+"\"");
            if (TextUtils.equals(tempScanCode, scanCode))
                return i;
        }
        Log.w(TAG,"findPositionByScanCode = -1, scanCode= " + scanCode);
        return -1;
    }

    @Override
    public long getItemId(int position) {
        // Uses the equipment's posId as the row id instead of the position.
        return getItem(position).posId;
    }
}
