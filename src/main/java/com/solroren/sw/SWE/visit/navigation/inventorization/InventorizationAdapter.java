/*
 * Binds InventorizationModel rows into list rows showing a POS's name, group, type, brand, serial,
 * production date and indicator icons for the result, Bluetooth, QR and content. One shared click
 * listener handles two icons: the info icon opens PosInfoDialogFragment, and the result icon opens
 * a popup list of results that is built on the first tap and then reused. The tapped row's model
 * reaches the listener through the view tag set in bindView. The two updatePosResult methods build
 * temporary inventory data for rows whose QR is recognized and save it through DbInventorization
 * for the current visit's OL card and outlet. The owning fragment supplies the inventory type, the
 * visit and the outlet id.
 */
package com.solroren.sw.SWE.visit.navigation.inventorization;

import android.content.Context;
import android.database.Cursor;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.pos.inventorization.DbInventorization;
import com.solroren.sw.SWE.pos.inventorization.InventorizationModel;
import com.solroren.sw.SWE.visit.navigation.scan_codes.db.DbScannedCodes;
import com.solroren.sw.SWE.visit.transactions.eTransactions;
import com.solroren.sw.core.db.collection.DbCollectionAdapter;
import com.solroren.sw.core.toolbar.ToolbarActivity;
import com.solroren.sw.corelib.db.collection.DbCollection;
import com.solroren.sw.corelib.db.utils.JulianDay;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;


public class InventorizationAdapter extends DbCollectionAdapter<InventorizationModel> {
    /**
     * The fragment supplies the current inventory type, the business model holding the visit, and
     * the outlet id, and is also handed to the result popup's adapter.
     */
    private InventorizationFragment mFragment;
    private Context mContext;

    /**
     * One shared formatter prints production dates as day-month-year.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
    /**
     * Created on the first tap of any result icon and reused for every row after that.
     */
    private PopupWindow mInventorizationResultPopup;
    /**
     * Replaced on each bind of a row that has a QR code, and read only within that same bind.
     */
    private DbScannedCodes.DbScannedCodesListCmd scannedCodesList;

    protected InventorizationAdapter(InventorizationFragment fragment, Cursor cursor) {
        // The model class is passed so that the collection maps cursor rows into
        // InventorizationModel objects.
        super(fragment.getActivity(), cursor, InventorizationModel.class);
        mContext = fragment.getActivity();
        mFragment = fragment;
    }

    @Override
    protected View newView(ViewGroup parent, int position) {
        final View view = LayoutInflater.from(mContext).inflate(
                R.layout.item_inventorization_row, null);
        final ViewHolder holder = new ViewHolder();
        holder.mNameTextView = (TextView) view.findViewById(R.id.item_pos_inventorization_row_name);
        holder.mGroupTextView = (TextView) view.findViewById(R.id.item_pos_inventorization_row_group);
        holder.mTypeTextView = (TextView) view.findViewById(R.id.item_pos_inventorization_row_type);
        holder.mBrandTextView = (TextView) view.findViewById(R.id.item_pos_inventorization_row_brand);
        holder.mLabelTextView = (TextView) view.findViewById(R.id.item_pos_inventorization_row_label);
        holder.mSerialTextView = (TextView) view.findViewById(R.id.item_pos_inventorization_row_serial_no);
        holder.mYearProductionTextView = (TextView) view.findViewById(R.id.item_pos_inventorization_row_date_production);
        holder.mBluetoothImageView = (ImageView) view.findViewById(R.id.item_pos_inventorization_row_ble_indicator);
        holder.mQRImageView = (ImageView) view.findViewById(R.id.item_pos_inventorization_row_qr_indicator);
        holder.mContentImageView = (ImageView) view.findViewById(R.id.item_pos_inventorization_row_content);
        holder.mResultImageView = (ImageView) view.findViewById(R.id.item_pos_inventorization_row_result);
        holder.mInfoImageView = (ImageView) view.findViewById(R.id.item_pos_inventorization_row_info);
        // The result icon gets a minimum width equal to the unknown-result drawable, so the column
        // keeps one width whichever icon is shown.
        int width = mContext.getResources().getDrawable(R.drawable._ic_inventory_unknown).
                getIntrinsicWidth();
        holder.mResultImageView.setMinimumWidth(width);
        view.setTag(holder);
        return view;
    }

    @Override
    protected void bindView(View view, int position) {
        InventorizationModel entity = getCollection().getItem(position);
        final ViewHolder holder = (ViewHolder) view.getTag();
        holder.mNameTextView.setText(entity.posName);
        holder.mGroupTextView.setText(entity.posGroupName);
        holder.mTypeTextView.setText(entity.posTypeName);
        holder.mBrandTextView.setText(entity.posBrandName);
        // The label shows yes only when both the serial and the production date are present;
        // otherwise it shows no.
        holder.mLabelTextView.setText(entity.serial != null && entity.yearProduction != null
                ? R.string.label_yes
                : R.string.label_no);
        holder.mSerialTextView.setText(entity.serial != null
                ? entity.serial
                : "-");
        holder.mYearProductionTextView.setText(entity.yearProduction != null
                ? DATE_FORMAT.format(JulianDay.julianDayToDate(entity.yearProduction))
                : "-");
        // The shared listener tells the icons apart by view id, and the tag hands it this row's
        // model.
        holder.mResultImageView.setOnClickListener(onClickListener);
        holder.mResultImageView.setTag(entity);
        // Result codes 0 to 3 each have their own icon; -1 and any other value show the unknown
        // icon.
        switch (entity.result) {
            case 0:
                holder.mResultImageView.setImageResource(R.drawable._ic_inventory_absent);
                break;
            case 1:
                holder.mResultImageView.setImageResource(R.drawable._ic_task_done);
                break;
            case 2:
                holder.mResultImageView.setImageResource(R.drawable._ic_edit_header);
                break;
            case 3:
                holder.mResultImageView.setImageResource(R.drawable._ic_inventory_new);
                break;
            case -1:
                holder.mResultImageView.setImageResource(R.drawable._ic_inventory_unknown);
                break;
            default:
                holder.mResultImageView.setImageResource(R.drawable._ic_inventory_unknown);
                break;
        }

        // INVISIBLE rather than GONE keeps the icon's space, so the columns stay aligned across
        // rows.
        holder.mContentImageView.setVisibility(entity.isContentExisting ? View.VISIBLE : View.INVISIBLE);

        // A null recognition state hides the Bluetooth icon; true or false picks the active or
        // nonactive icon.
        if (entity.mIsBLERecognized == null) {
            holder.mBluetoothImageView.setVisibility(View.INVISIBLE);
        } else {
            holder.mBluetoothImageView.setImageResource(entity.mIsBLERecognized ?
                    R.drawable._ic_bluetooth_active_header : R.drawable._ic_bluetooth_nonactive_header);
            holder.mBluetoothImageView.setVisibility(View.VISIBLE);
        }

        if (entity.mIsQRAvailable) {
            // For each row with a QR code, this queries the scanned codes for the local POS
            // transaction. If any exist, the icon shows whether this POS's QR was recognized;
            // otherwise the generic QR icon is shown.
            scannedCodesList = DbScannedCodes.createScannedCodesList(eTransactions.eLocalPOS.getName(), null, 0, false, false, -1L, null);
            if (scannedCodesList.hasRows()) {
                holder.mQRImageView.setImageResource(entity.mIsQRRecognized?
                        R.drawable._ic_qr_scan_header : R.drawable._ic_qr_not_scan_header);
            } else
                holder.mQRImageView.setImageResource(R.drawable._ic_qr_header);
        } else {
            holder.mQRImageView.setImageResource(R.drawable._ic_no_qr_header);
        }

        // For inventory type 2 the QR icon is removed from the layout, as the info icon is below.
        holder.mQRImageView.setVisibility(
                mFragment.getCurrentInventoryType() != 2
                        ? View.VISIBLE : View.GONE);
        holder.mInfoImageView.setTag(entity);

        holder.mInfoImageView.setOnClickListener(onClickListener);
        holder.mInfoImageView.setVisibility(mFragment.getCurrentInventoryType()
                == 2 ?
                View.GONE : View.VISIBLE);
    }

    public DbCollection<InventorizationModel> getCollection() {
        return mCollection;
    }

    private class ViewHolder {
        TextView mNameTextView;
        TextView mGroupTextView;
        TextView mTypeTextView;
        TextView mBrandTextView;
        TextView mLabelTextView;
        TextView mSerialTextView;
        TextView mYearProductionTextView;
        ImageView mBluetoothImageView;
        ImageView mQRImageView;
        ImageView mContentImageView;
        ImageView mResultImageView;
        ImageView mInfoImageView;
    }

    /**
     * One listener serves both the info and result icons of every row, dispatching on the clicked
     * view's id.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.item_pos_inventorization_row_info:
                    PosInfoDialogFragment posInfo = PosInfoDialogFragment.newInstance(((InventorizationModel) v.getTag()).posId);
                    // This cast requires the adapter's context to be a ToolbarActivity.
                    posInfo.show(((ToolbarActivity)mContext).getSupportFragmentManager(), null);
                    break;
                case R.id.item_pos_inventorization_row_result:
                    // The popup and its list are built only on the first tap; later taps retarget
                    // the existing adapter and show the popup again.
                    if (mInventorizationResultPopup == null) {
                        ListView listView = new ListView(mContext) {
                            @Override
                            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                                // The list is forced to exactly the widest row plus the horizontal
                                // base padding on both sides, so the popup created with
                                // WRAP_CONTENT matches its content.
                                int width = measureWidthByChilds()
                                        + getResources().getDimensionPixelSize(R.dimen._base_padding_lr) * 2;
                                super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
                            }

                            // Each adapter row must be a ViewGroup with at least two children.
                            // Both are measured unconstrained and their widths added: for example,
                            // 48 px and 120 px give 168 px, and the widest row wins.
                            public int measureWidthByChilds() {
                                int maxWidth = 0;
                                for (int i = 0; i < getAdapter().getCount(); i++) {
                                    ViewGroup view = (ViewGroup) getAdapter().getView(i, null, this);
                                    view.getChildAt(0).measure(0, 0);
                                    int tmp = view.getChildAt(0).getMeasuredWidth();
                                    view.getChildAt(1).measure(0, 0);
                                    tmp += view.getChildAt(1).getMeasuredWidth();
                                    if (tmp > maxWidth) {
                                        maxWidth = tmp;
                                    }
                                }
                                return maxWidth;
                            }
                        };

                        // The final true argument makes the popup focusable.
                        mInventorizationResultPopup = new PopupWindow(listView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                        mInventorizationResultPopup.setBackgroundDrawable(mContext.getResources()
                                .getDrawable(R.drawable.c__dialog_full));
                        // The adapter starts with the first tapped row's model, and the update
                        // call after this block retargets it on every tap.
                        listView.setAdapter(new InventorizationResultAdapter(mFragment, mInventorizationResultPopup, (InventorizationModel) v.getTag()));
                        listView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT));
                    }

                    ((InventorizationResultAdapter) ((ListView) mInventorizationResultPopup.getContentView())
                            .getAdapter()).update((InventorizationModel) v.getTag());

                    // The popup is placed at the tapped icon's on-screen coordinates.
                    int[] location = {0, 0};
                    v.getLocationOnScreen(location);
                    mInventorizationResultPopup.showAtLocation(v, Gravity.TOP, location[0], location[1]);
                    break;
            }
        }
    };

    /**
     * First refreshes the fragment, then collects initial data for each row whose QR is both
     * available and recognized. For example, with five rows of which two are recognized, one batch
     * of two entries is saved.
     */
    public void updatePosResult() {
        mFragment.update();
        ArrayList<InventorizationModel> dataToSave = new ArrayList<>();

        for (int i = 0; i < getCollection().getCount(); i++) {
            if ((getCollection().getItem(i)).mIsQRAvailable &&
                    (getCollection().getItem(i)).mIsQRRecognized) {
                dataToSave.add(DbInventorization.getInitialDataForPOS(getCollection().getItem(i).invId,
                        (short) 1,
                        -1,
                        getCollection().getItem(i).posId,
                        true));
            }
        }

        // When no row qualifies, no save is made at all.
        if(dataToSave.size()>0){
            DbInventorization.saveMultiTempData(dataToSave,
                    mFragment.getBizModel().getVisit().getOlCardId(),mFragment.getOutletId());
        }
    }

    /**
     * Saves data for a single POS, and only when that POS is in the list and the database reports
     * its QR recognized for the current visit's card.
     */
    public void updatePosResult(int posId) {
        int currentPosPosition = -1;
        for (int i = 0; i < getCollection().getCount(); i++) {
            // The loop does not stop at a match, so if a posId appears twice the last matching row
            // is used.
            if (getCollection().getItem(i).posId == posId) {
                currentPosPosition = i;
            }
        }

        if (currentPosPosition > -1 && DbInventorization.isPOSQRRecognized(posId, mFragment.getBizModel().getVisit().getOlCardId())){
            InventorizationModel entity = DbInventorization.getInitialDataForPOS(getCollection().
                            getItem(currentPosPosition).invId,
                    (short) 1,
                    -1,
                    getCollection().getItem(currentPosPosition).posId,
                    true);
            DbInventorization.saveTempData(entity,
                    mFragment.getBizModel().getVisit().getOlCardId(),mFragment.getOutletId());
        }
    }
}
