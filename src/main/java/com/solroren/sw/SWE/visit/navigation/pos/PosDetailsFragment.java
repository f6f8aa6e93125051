/*
 * Shows the details of one equipment item at an outlet in a toolbar fragment, including UPL
 * markers and a photo. The item and outlet ids come from the arguments set by newInstance, or from
 * reInit, which switches the fragment to another item in place. One SQL query, with the ids pasted
 * into its placeholders, yields a single EquipmentInfoModel row. initFields binds that row to
 * views that onCreateView must have found first, so reInit only works once the view exists. The
 * outlet's UPL id set is loaded before each initFields call and decides whether the UPL icon and
 * list appear.
 */
package com.solroren.sw.SWE.visit.navigation.pos;

import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.binders.UPL;
import com.solroren.sw.SWE.db.units.POS.DbPosImages;
import com.solroren.sw.SWE.db.units.RefBooks.UPLInfo.DbUPLOutletMap;
import com.solroren.sw.SWE.enums.EUplObjectType;
import com.solroren.sw.SWE.visit.navigation.ordering.detail.db.UplLastSoldDetails;
import com.solroren.sw.core.db.collection.DbBase;
import com.solroren.sw.core.toolbar.ToolbarFragment;
import com.solroren.sw.corelib.db.collection.Column;
import com.solroren.sw.corelib.db.collection.DbCollection;

import java.util.HashSet;
import java.util.List;

public class PosDetailsFragment extends ToolbarFragment {
    private static final String POS_ID_KEY = "pos_id_key";
    private static final String OUTLET_ID_KEY = "outlet_id_key";
    private int mPosId;
    private long mOutletId;

    private TextView mPosNameTextView;
    private TextView mPosBrandTextView;
    private TextView mPosModelTextView;
    private TextView mPosSerialNumberTextView;
    private TextView mPosInventoryTextView;
    private TextView mSetupDateTextView;
    private TextView mOrderDateTextView;
    private TextView mContractTextView;
    private TextView mContractStartTextView;
    private TextView mContractEndTextView;
    private TextView mTechConditionTextView;
    private ImageView mPosImageView, mImageViewUPL;
    private LinearLayout mEmptyViewLayout;
    private LinearLayout mDataLayout;
    private LinearLayout mInfoLayout, mUplList;

    private EquipmentInfoModel mModel;

    /**
     * Returns at most one row because of the WHERE on pos.POS_Id. The [pos_id] and [outlet_id]
     * placeholders are replaced as text, so posId 15 and outletId 300 give pos.POS_Id = 15 and
     * ope.Ol_id = 300. Dates come out as dd.mm.yyyy or as an empty string, and the setup date
     * prefers the location record's date over the outlet POS record. The contract join keeps only
     * contracts whose range covers today. The UPL subquery yields one UPL name per item id for the
     * outlet, limited to the customer of the card being edited when one exists.
     */
    private static final String GET_POS_INFO = "SELECT pos.POS_ID POS_ID, POS_Name, POSBrand_Name, POSType_Name, " +
            "Serial_No, pos.IsInvent, Invent_No, ifnull(strftime('%d.%m.%Y', ifnull(c.Date, " +
            "ope.LastSetupDate)), '')LastSetupDate, ifnull(strftime('%d.%m.%Y', ope.LastOrderDate), '')LastOrderDate, " +
            "ifnull(OlContractNo, '')OlContractNo, ifnull(strftime('%d.%m.%Y', StartDate), '')StartDate, " +
            "ifnull(strftime('%d.%m.%Y', EndDate), '')EndDate, tgl.LValue TechnicalCondition, pos.IsConcurrent IsConcurrent, u.UPLName UPLName " +
            "FROM tblPOS pos " +
            "INNER JOIN tblPOSBrands pb ON pos.POSBrand_Id = pb.POSBrand_Id " +
            "LEFT JOIN tblPOSTypes t ON pos.POSType_Id = t.POSType_Id " +
            "LEFT JOIN tblGlobalLookup tgl ON tgl.TableName = 'pos.tblPOS' AND tgl.FieldName = 'TechnicalCondition' AND tgl.LKey = pos.TechnicalCondition " +
            "LEFT JOIN tblOutletPOS_E ope ON ope.Ol_id = [outlet_id] AND ope.Pos_id = pos.Pos_id " +
            "LEFT JOIN tblPOSLocation c ON c.Pos_id = pos.Pos_id AND c.Ol_id = [outlet_id] " +
            "LEFT JOIN tblPOSOutletContracts pc ON pc.Ol_id=[outlet_id] AND julianday('now','localtime','start of day') BETWEEN StartDate AND EndDate " +
            "LEFT JOIN (SELECT CAST(i.item_id AS int) item_id, u.UPLName UPLName FROM tblOutletUPLMap m " +
            "INNER JOIN tblUPLProperties u ON m.UPL_Id = u.UPL_Id " +
            "INNER JOIN tblUplPropertiesByItem i ON i.UPL_id = u.UPL_Id " +
            "LEFT JOIN tblUplPropertiesByCustomer c ON c.upl_id=u.upl_id AND c.cust_id=(SELECT Cust_id FROM tblOutletCardH WHERE Edit=1 LIMIT 1) " +
            "WHERE m.Ol_id = [outlet_id] AND m.UPL_id=u.UPL_id AND u.type IN(0,2,3,7) AND u.ObjectType=2 AND " +
            "julianday('now', 'localtime', 'start of day') BETWEEN u.Begin_time AND u.End_time AND (c.upl_id IS NOT NULL OR NOT EXISTS(SELECT 1 FROM tblOutletCardH WHERE Edit=1)) AND i.upl_id=u.upl_id GROUP BY i.item_id)"
            + " u ON u.item_id = pos.POS_ID " +
            "WHERE pos.POS_Id = [pos_id]";
    /**
     * UPL ids mapped to the outlet, filled in onCreate and refilled in reInit, and used to filter
     * the UPL highlight icon.
     */
    private HashSet<Integer> mUplOLIdFilter = new HashSet<>();

    public static class EquipmentInfoModel {

        @Column(name = "POS_ID")
        public int mPosId;

        @Column(name = "POS_Name")
        public String mPosName;

        @Column(name = "POSBrand_Name")
        public String mPosBrandName;

        @Column(name = "UPLName")
        public String mUplName;

        @Column(name = "POSType_Name")
        public String mPosTypeName;

        @Column(name = "Serial_No")
        public String mSerialNo;

        @Column(name = "IsInvent")
        public boolean mIsInventory;

        @Column(name = "IsConcurrent")
        public boolean isConcurrent;

        @Column(name = "Invent_No")
        public String mInventNo;

        @Column(name = "LastSetupDate")
        public String mInstalledDate;

        @Column(name = "LastOrderDate")
        public String mOrderedDate;

        @Column(name = "OlContractNo")
        public String mContractNo;

        @Column(name = "StartDate")
        public String mContractDateFrom;

        @Column(name = "EndDate")
        public String mContractDateTo;

        @Column(name = "TechnicalCondition")
        public String mTechnicalCondition;
    }

    /**
     * The ids travel in the arguments Bundle, which onCreate reads, so they are restored when the
     * system recreates the fragment.
     */
    public static PosDetailsFragment newInstance(int posId, long outletId) {
        PosDetailsFragment frg = new PosDetailsFragment();
        Bundle args = new Bundle();
        args.putInt(POS_ID_KEY, posId);
        args.putLong(OUTLET_ID_KEY, outletId);
        frg.setArguments(args);
        return frg;
    }

    /**
     * Rebinds the already created views to another item. The UPL filter is cleared before it is
     * refilled, so ids from the previous outlet do not linger. Calling this before onCreateView
     * would reach initFields while the view fields are still null.
     */
    public void reInit(int posId, long outletId) {
        mPosId = posId;
        mOutletId = outletId;
        mUplOLIdFilter.clear();
        mUplOLIdFilter.addAll(DbUPLOutletMap.getUplOutletMap(mOutletId));
        initFields();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mShowCommonMenuToolbar = false;
        mShowNavigationBack = true;
        mPosId = getArguments().getInt(POS_ID_KEY);
        mOutletId = getArguments().getLong(OUTLET_ID_KEY);
        // Fills the filter once per fragment creation; reInit handles later outlet changes.
        mUplOLIdFilter.addAll(DbUPLOutletMap.getUplOutletMap(mOutletId));
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frg_pos_equipment_details, null);
        mFragmentToolbar.setTitle(R.string.label_pos_details_title);

        // The toolbar is hidden on a large or extra-large screen in landscape.
        // SCREENLAYOUT_SIZE_MASK isolates the size bits, so the >= test accepts xlarge as well as
        // large.
        boolean isLargeLand = false;
        Configuration conf = getResources().getConfiguration();
        if (conf.orientation == Configuration.ORIENTATION_LANDSCAPE && (conf.screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE)
            isLargeLand = true;
        mFragmentToolbar.setVisibility(isLargeLand ? View.GONE : View.VISIBLE);

        mPosNameTextView = (TextView) view.findViewById(R.id.frg_pos_details_pos_name);
        mImageViewUPL = (ImageView) view.findViewById(R.id.frg_pos_details_upl_image);
        mPosBrandTextView = (TextView) view.findViewById(R.id.frg_pos_details_brand_name);
        mPosModelTextView = (TextView) view.findViewById(R.id.frg_pos_details_type_name);
        mPosSerialNumberTextView = (TextView) view.findViewById(R.id.frg_pos_details_serial_no);
        mPosInventoryTextView = (TextView) view.findViewById(R.id.frg_pos_details_invent_no);
        mSetupDateTextView = (TextView) view.findViewById(R.id.frg_pos_details_installed_date);
        mOrderDateTextView = (TextView) view.findViewById(R.id.frg_pos_details_ordered_date);
        mContractTextView = (TextView) view.findViewById(R.id.frg_pos_details_contract_info);
        mContractStartTextView = (TextView) view.findViewById(R.id.frg_pos_details_contract_date_from);
        mContractEndTextView = (TextView) view.findViewById(R.id.frg_pos_details_contract_date_to);
        mTechConditionTextView = (TextView) view.findViewById(R.id.frg_pos_details_technical_condition);
        mPosImageView = (ImageView) view.findViewById(R.id.frg_pos_details_image);
        mEmptyViewLayout = (LinearLayout) view.findViewById(R.id.frg_pos_details_empty_view);
        mDataLayout = (LinearLayout) view.findViewById(R.id.frg_pos_details_data);
        mInfoLayout = (LinearLayout) view.findViewById(R.id.frg_pos_details_info_area);
        mUplList = (LinearLayout) view.findViewById(R.id.frg_pos_detail_upl_list);

        View chevron = view.findViewById(R.id.frg_pos_details_info_chevron);
        chevron.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon follows the state: a down chevron while the info area is hidden, and an
                // up chevron while it is shown.
                if (mInfoLayout.getVisibility() == View.VISIBLE) {
                    v.setBackgroundResource(R.drawable._chevron_down);
                    mInfoLayout.setVisibility(View.GONE);
                } else {
                    v.setBackgroundResource(R.drawable._chevron_up);
                    mInfoLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        // The view is attached and every field is bound before initFields, which writes to those
        // fields.
        container.addView(view);
        initFields();
    }

    private void initFields() {
        // Only the first row is used; a null result switches to the empty view and returns before
        // any data view is touched.
        mModel = (EquipmentInfoModel) new DbCollection<>(EquipmentInfoModel.class,
                DbBase.open(GET_POS_INFO
                        .replace("[pos_id]", String.valueOf(mPosId))
                        .replace("[outlet_id]", String.valueOf(mOutletId)))).getItem(0);

        if (mModel == null) {
            mEmptyViewLayout.setVisibility(View.VISIBLE);
            mDataLayout.setVisibility(View.GONE);
            return;
        }
        mEmptyViewLayout.setVisibility(View.GONE);
        mDataLayout.setVisibility(View.VISIBLE);

        mPosNameTextView.setText(TextUtils.isEmpty(mModel.mPosName) ? "" : mModel.mPosName);


        // A null drawable means no UPL highlight for this item under the outlet filter; it hides
        // the icon and skips building the UPL list.
        Drawable drawable = UPL.getUPLHilightPentagon(EUplObjectType.eUplObjectTypePos, mModel.mPosId + "", mUplOLIdFilter);

        mImageViewUPL.setImageDrawable(drawable);
        mImageViewUPL.setVisibility(drawable == null ? View.GONE : View.VISIBLE);

        // Cleared on every call, so a reInit does not append rows to those of the previous item.
        mUplList.removeAllViews();
        List<UplLastSoldDetails.UPLDescription> uplDescriptionList = null;

        if (drawable != null) {
            uplDescriptionList = UplLastSoldDetails.getUplDescriptionList(
                    mModel.mPosId,
                    mOutletId,
                    EUplObjectType.eUplObjectTypePos.getValue(),
                    false
            );

            LinearLayout.LayoutParams layoutParamsWrap = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            layoutParamsWrap.gravity = Gravity.CENTER_VERTICAL;
            // One text row per UPL description, each with the priority-list icon tinted in that
            // UPL's highlight colour.
            for (int i = 0; i < uplDescriptionList.size(); i++) {
                UplLastSoldDetails.UPLDescription uplDescription = uplDescriptionList.get(i);
                mUplList.addView(uplLastSoldDetailsTextView(layoutParamsWrap, uplDescription.uplName, R.drawable.icon_priority_lists, uplDescription.uplHighlightColor));
            }
        }
        // Name, brand and setup date always show when present. Type, serial and inventory numbers,
        // order date, contract number and dates, and technical condition are blanked when the item
        // is concurrent or not in inventory, even if the query returned a value.
        mPosBrandTextView.setText(TextUtils.isEmpty(mModel.mPosBrandName) ? "" : mModel.mPosBrandName);
        mPosModelTextView.setText(TextUtils.isEmpty(mModel.mPosTypeName) || mModel.isConcurrent || !mModel.mIsInventory
                ? "" : mModel.mPosTypeName);
        mPosSerialNumberTextView.setText(TextUtils.isEmpty((mModel.mSerialNo)) || mModel.isConcurrent || !mModel.mIsInventory
                ? "" : mModel.mSerialNo);
        mPosInventoryTextView.setText(TextUtils.isEmpty(mModel.mInventNo) || mModel.isConcurrent || !mModel.mIsInventory
                ? "" : mModel.mInventNo);
        mSetupDateTextView.setText(TextUtils.isEmpty(mModel.mInstalledDate) ? "" : mModel.mInstalledDate);
        mOrderDateTextView.setText(TextUtils.isEmpty(mModel.mOrderedDate) || mModel.isConcurrent
                || !mModel.mIsInventory ? "" : mModel.mOrderedDate);
        mContractTextView.setText(TextUtils.isEmpty(mModel.mContractNo) || mModel.isConcurrent ||
                !mModel.mIsInventory ? "" : mModel.mContractNo);
        mContractStartTextView.setText(TextUtils.isEmpty(mModel.mContractDateFrom) || mModel.isConcurrent
                || !mModel.mIsInventory ? "" : mModel.mContractDateFrom);
        mContractEndTextView.setText(TextUtils.isEmpty(mModel.mContractDateTo) || mModel.isConcurrent ||
                !mModel.mIsInventory ? "" : mModel.mContractDateTo);
        mTechConditionTextView.setText(TextUtils.isEmpty(mModel.mTechnicalCondition) || mModel.isConcurrent ||
                !mModel.mIsInventory ? "" : mModel.mTechnicalCondition);

        // When the lookup returns null, the image view is hidden instead of keeping the previous
        // item's picture.
        Drawable d = DbPosImages.getPosImage(getResources(), mModel.mPosId);
        if (d != null) {
            mPosImageView.setImageDrawable(d);
            mPosImageView.setVisibility(View.VISIBLE);
        } else {
            mPosImageView.setVisibility(View.GONE);
        }
    }

    private TextView uplLastSoldDetailsTextView(LinearLayout.LayoutParams layoutParamsWrap,
                                                String text,
                                                int id,
                                                int highlightColor) {
        TextView textView = new TextView(getContext());
        textView.setLayoutParams(layoutParamsWrap);
        textView.setText(text);

        // mutate gives this drawable its own state, so the MULTIPLY tint does not change the same
        // icon used by other rows or screens.
        Drawable drawable = getResources().getDrawable(id);
        if (drawable != null) {
            drawable.mutate().setColorFilter(highlightColor, PorterDuff.Mode.MULTIPLY);
        }

        textView.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen._base_padding_lr3));

        // Placing the drawable at the start with intrinsic bounds keeps the icon at its natural
        // size, to the left of the text in left-to-right layouts.
        textView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);

        return textView;
    }

}
