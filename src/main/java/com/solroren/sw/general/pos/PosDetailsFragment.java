/*
 * Shows the stored details of one piece of equipment at one outlet. The equipment id and outlet id
 * come from the arguments set by newInstance, or later from reInit. onCreate also loads the UPL
 * ids mapped to the outlet into a filter set that decides whether a highlight pentagon appears.
 * onCreateView binds the views and calls initFields. initFields puts both ids into GET_POS_INFO,
 * loads one model through PosDao, and either shows the empty view or fills the fields, UPL rows
 * and picture. When the model is marked concurrent, most identification and contract values are
 * left blank.
 */
package com.solroren.sw.general.pos;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solroren.dbProviders.mainDb.pos.EquipmentInfoModel;
import com.solroren.dbProviders.mainDb.pos.PosDao;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.db.units.RefBooks.UPLInfo.DbUPLOutletMap;
import com.solroren.sw.SWE.visit.navigation.ordering.detail.db.UplLastSoldDetails;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;
import com.solroren.sw.corelib.upl.UPL;
import com.solroren.sw.corelib.upl.enums.EUplObjectType;
import com.solroren.sw.general.pos.db.DbPosImages;

import java.util.HashSet;
import java.util.List;

public class PosDetailsFragment extends ToolbarFragment {

    /**
     * Read once in the constructor, so a later change to the preference is not seen by this
     * instance; when true, onCreateView swaps the label above the model field for the bat type
     * label.
     */
    private final boolean mBatMode;

    private int mPosId;
    private long mOutletId;
    /**
     * Filled in onCreate for the outlet given in the arguments and refilled in reInit.
     */
    private HashSet<Integer> mUplOLIdFilter = new HashSet<>();

    private TextView mPosNameTextView;
    private ImageView mImageViewUPL;
    private TextView mPosBrandTextView;
    private TextView mPosModelTextView;
    private TextView mPosSerialNumberTextView;
    private LinearLayout mPosScanCodeContainer;
    private TextView mPosScanCodeTextView;
    private TextView mPosNfcCodeTextView;
    private TextView mPosInventoryTextView;
    private TextView mSetupDateTextView;
    private TextView mOrderDateTextView;
    private TextView mContractTextView;
    private TextView mContractStartTextView;
    private TextView mContractEndTextView;
    private TextView mTechConditionTextView;
    private LinearLayout mUplList;
    private LinearLayout mUplContainer;

    private ImageView mPosImageView;
    private LinearLayout mEmptyViewLayout;
    private LinearLayout mDataLayout;
    private LinearLayout mInfoLayout;

    /**
     * Result of the last initFields query; null when the query returned no row, which is the case
     * that shows the empty view.
     */
    private EquipmentInfoModel mModel;

    private static final String POS_ID_KEY = "pos_id_key";
    private static final String OUTLET_ID_KEY = "outlet_id_key";

    /**
     * The preference is read here rather than in onCreate, so it is fixed for the life of the
     * instance.
     */
    public PosDetailsFragment() {
        mBatMode = Preferences.getObj().B_BAT_MODE.get();
    }

    /**
     * The ids go into the arguments bundle so they survive the fragment being recreated; onCreate
     * reads them back under the same keys.
     */
    public static PosDetailsFragment newInstance(int posId, long outletId) {
        PosDetailsFragment instance = new PosDetailsFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(POS_ID_KEY, posId);
        bundle.putLong(OUTLET_ID_KEY, outletId);
        instance.setArguments(bundle);
        return instance;
    }

    /**
     * Points an existing fragment at another equipment item or outlet without creating a new one.
     * The filter is cleared before it is refilled so UPL ids of the previous outlet do not leak
     * into the pentagon check. Because initFields writes straight into the views, call this only
     * after onCreateView has bound them.
     */
    public void reInit(int posId, long outletId){
        mPosId = posId;
        mOutletId = outletId;
        mUplOLIdFilter.clear();
        mUplOLIdFilter.addAll(DbUPLOutletMap.getUplOutletMap(mOutletId));
        initFields();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mShowCommonMenuToolbar = false;
        mShowNavigationBack = true;
        // Assumes the fragment was built by newInstance; a missing key makes getInt and getLong
        // return 0.
        mPosId = getArguments().getInt(POS_ID_KEY);
        mOutletId = getArguments().getLong(OUTLET_ID_KEY);
        mUplOLIdFilter.addAll(DbUPLOutletMap.getUplOutletMap(mOutletId));

        Logger.log(Event.PosDetails, Activity.Create);
    }

    @Override
    public void onStart() {
        super.onStart();

        Logger.log(Event.PosDetails, Activity.Open);
    }

    /**
     * Toolbar hook rather than the framework callback: the inflated layout is added to the
     * container supplied by ToolbarFragment, and the fields are filled only after the view
     * references below are bound.
     */
    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout toolbarContainer, Bundle savedInstanceState) {
        View content = inflater.inflate(R.layout.frg_pos_equipment_details, null);
        mFragmentToolbar.setTitle(R.string.label_pos_details_title);

        mPosNameTextView = (TextView) content.findViewById(R.id.frg_pos_details_pos_name);
        mImageViewUPL = (ImageView) content.findViewById(R.id.frg_pos_details_upl_image);
        mPosBrandTextView = (TextView) content.findViewById(R.id.frg_pos_details_brand_name);
        mPosModelTextView = (TextView) content.findViewById(R.id.frg_pos_details_type_name);
        mPosSerialNumberTextView = (TextView) content.findViewById(R.id.frg_pos_details_serial_no);
        mPosScanCodeContainer = (LinearLayout) content.findViewById(R.id.frg_pos_details_scan_code_container);
        mPosScanCodeTextView = (TextView) content.findViewById(R.id.frg_pos_details_scan_code);
        mPosNfcCodeTextView = (TextView) content.findViewById(R.id.frg_pos_details_nfc_code);
        mPosInventoryTextView = (TextView) content.findViewById(R.id.frg_pos_details_invent_no);
        mSetupDateTextView = (TextView) content.findViewById(R.id.frg_pos_details_installed_date);
        mOrderDateTextView = (TextView) content.findViewById(R.id.frg_pos_details_ordered_date);
        mContractTextView = (TextView) content.findViewById(R.id.frg_pos_details_contract_info);
        mContractStartTextView = (TextView) content.findViewById(R.id.frg_pos_details_contract_date_from);
        mContractEndTextView = (TextView) content.findViewById(R.id.frg_pos_details_contract_date_to);
        mTechConditionTextView = (TextView) content.findViewById(R.id.frg_pos_details_technical_condition);

        mPosImageView = (ImageView) content.findViewById(R.id.frg_pos_details_image);
        mEmptyViewLayout = (LinearLayout) content.findViewById(R.id.frg_pos_details_empty_view);
        mDataLayout = (LinearLayout) content.findViewById(R.id.frg_pos_details_data);
        mInfoLayout = (LinearLayout) content.findViewById(R.id.frg_pos_details_info_area);
        mUplList = (LinearLayout) content.findViewById(R.id.frg_pos_detail_upl_list);
        mUplContainer = (LinearLayout) content.findViewById(R.id.frg_pos_detail_upl_container);

        final View chevron = content.findViewById(R.id.frg_pos_details_info_chevron);
        // Toggles the info area; the chevron points down while the area is collapsed and up while
        // it is shown.
        chevron.setOnClickListener(view -> {
                if (mInfoLayout.getVisibility() == View.VISIBLE) {
                    chevron.setBackgroundResource(R.drawable._chevron_down);
                    mInfoLayout.setVisibility(View.GONE);
                } else {
                    chevron.setBackgroundResource(R.drawable._chevron_up);
                    mInfoLayout.setVisibility(View.VISIBLE);
                }
        });

        if(mBatMode){
            final TextView posTitle = (TextView) content.findViewById(R.id.frg_pos_details_type_name_label);
            posTitle.setText(R.string.label_pos_type_bat);
        }

        toolbarContainer.addView(content);
        initFields();
    }

    @Override
    public Integer getFragmentNameId() {
        return R.string.label_pos_details_title;
    }

    /**
     * The ids are spliced into the SQL text by plain replacement; both are numbers, so
     * String.valueOf yields digits only. For example, pos 15 at outlet 9001 gives "WHERE
     * pos.POS_Id = 15" and "ope.Ol_id = 9001" in every outlet join.
     */
    private void initFields() {
        String query = GET_POS_INFO
                .replace("[pos_id]", String.valueOf(mPosId))
                .replace("[outlet_id]", String.valueOf(mOutletId));

        mModel = PosDao.get().getEquipmentInfoModel(query);

        if (mModel == null) {
            mEmptyViewLayout.setVisibility(View.VISIBLE);
            mDataLayout.setVisibility(View.GONE);
        } else {
            mEmptyViewLayout.setVisibility(View.GONE);
            mDataLayout.setVisibility(View.VISIBLE);

            mPosNameTextView.setText(TextUtils.isEmpty(mModel.mPosName) ? "" : mModel.mPosName);
            // The pentagon is null when the filter holds no highlight for this equipment id, and
            // the UPL image is hidden in that case.
            Drawable pentagon = UPL.getUPLHilightPentagon(EUplObjectType.eUplObjectTypePos, mModel.mPosId+"", mUplOLIdFilter);
            mImageViewUPL.setImageDrawable(pentagon);
            mImageViewUPL.setVisibility(pentagon == null ? View.GONE : View.VISIBLE);

            // Rows are cleared first so that a repeated call from reInit does not append
            // duplicates.
            mUplList.removeAllViews();
            // Descriptions are fetched only when a pentagon exists, so no pentagon always means an
            // empty list and a hidden container.
            if (pentagon != null) {
                List<UplLastSoldDetails.UPLDescription> uplDescription = UplLastSoldDetails.getUplDescriptionList(mModel.mPosId, mOutletId, EUplObjectType.eUplObjectTypePos.getValue(), false);

                // One params object is shared by every row; all rows fill the width and are
                // vertically centred.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.CENTER_VERTICAL;

                for (int i = 0; i < uplDescription.size(); i++) {
                    UplLastSoldDetails.UPLDescription description = uplDescription.get(i);
                    mUplList.addView(uplLastSoldDetailsTextView(params, description.uplName, R.drawable.icon_priority_lists, description.uplHighlightColor));
                }
            }

            mUplContainer.setVisibility(mUplList.getChildCount() == 0 ? View.GONE : View.VISIBLE);

            mPosBrandTextView.setText(TextUtils.isEmpty(mModel.mPosBrandName) ? "" : mModel.mPosBrandName);
            // For concurrent equipment, the model, serial, inventory number, order date, contract
            // number, contract dates and technical condition show as empty. Name, brand, NFC code,
            // scan code and installed date still show.
            mPosModelTextView.setText((!TextUtils.isEmpty(mModel.mPosTypeName) && !mModel.isConcurrent) ? mModel.mPosTypeName : "");
            mPosSerialNumberTextView.setText((!TextUtils.isEmpty(mModel.mSerialNo) && !mModel.isConcurrent) ? mModel.mSerialNo : "");
            // The scan code row is shown only when the user preference allows it; otherwise its
            // whole container is hidden rather than left blank.
            if (UserPrefs.getObj().SHOW_SCANCODE_IN_POS.get()) {
                mPosScanCodeTextView.setText(TextUtils.isEmpty(mModel.mScanCode) ? "" : mModel.mScanCode);
            } else {
                mPosScanCodeContainer.setVisibility(View.GONE);
            }
            mPosNfcCodeTextView.setText(TextUtils.isEmpty(mModel.mNfcCode) ? "" : mModel.mNfcCode);
            mPosInventoryTextView.setText((!TextUtils.isEmpty(mModel.mInventNo) && !mModel.isConcurrent) ? mModel.mInventNo : "");
            mSetupDateTextView.setText(TextUtils.isEmpty(mModel.mInstalledDate) ? "" : mModel.mInstalledDate);
            mOrderDateTextView.setText((!TextUtils.isEmpty(mModel.mOrderedDate) && !mModel.isConcurrent) ? mModel.mOrderedDate : "");
            mContractTextView.setText((!TextUtils.isEmpty(mModel.mContractNo) && !mModel.isConcurrent) ? mModel.mContractNo : "");
            mContractStartTextView.setText((!TextUtils.isEmpty(mModel.mContractDateFrom) && !mModel.isConcurrent) ? mModel.mContractDateFrom : "");
            mContractEndTextView.setText((!TextUtils.isEmpty(mModel.mContractDateTo) && !mModel.isConcurrent) ? mModel.mContractDateTo : "");
            mTechConditionTextView.setText((!TextUtils.isEmpty(mModel.mTechnicalCondition) && !mModel.isConcurrent) ? mModel.mTechnicalCondition : "");

            // The picture is looked up by equipment id; when none is stored, the image view is
            // hidden instead of keeping an older picture.
            final Drawable posImage = DbPosImages.getPosImage(getResources(), mModel.mPosId);
            if (posImage != null) {
                mPosImageView.setImageDrawable(posImage);
                mPosImageView.setVisibility(View.VISIBLE);
            } else {
                mPosImageView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds one UPL row: the name with the icon drawn to its left, separated by the base padding.
     * mutate gives this drawable its own state, so the colour filter does not tint other uses of
     * the same icon resource. MULTIPLY scales each icon pixel by the highlight colour.
     */
    private TextView uplLastSoldDetailsTextView(LinearLayout.LayoutParams params, String name, int icon, int uplHighlightColor) {
        final TextView textView = new TextView(getContext());
        textView.setLayoutParams(params);
        textView.setText(name);
        Drawable drawable = getResources().getDrawable(icon);
        if(drawable != null){
            drawable.mutate().setColorFilter(uplHighlightColor, PorterDuff.Mode.MULTIPLY);
        }
        textView.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen._base_padding_lr3));
        textView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        return textView;
    }

    /**
     * Template with [pos_id] and [outlet_id] placeholders filled by initFields. Dates come out as
     * dd.mm.yyyy, or as an empty string when null. The setup date prefers the location date over
     * the outlet record's last setup date. The contract join keeps only contracts whose range
     * covers today. The inner join on brands means equipment without a matching brand yields no
     * row, and so the empty view. The subquery gives one UPL name per item: mapped to the outlet,
     * active today, of listed types, and limited to the customer of the card being edited when one
     * exists.
     */
    private static final String GET_POS_INFO =
        "SELECT pos.POS_ID POS_ID, " +
                "POS_Name, " +
                "POSBrand_Name, " +
                "POSType_Name, " +
                "Serial_No, " +
                "ifnull(pos.ScanCode, '') ScanCode, " +
                "ifnull(pos.NFC_Code, '') NFC_Code, " +
                "pos.IsInvent, " +
                "Invent_No, " +
                "ifnull(strftime('%d.%m.%Y', ifnull(c.Date, ope.LastSetupDate)), '')LastSetupDate, " +
                "ifnull(strftime('%d.%m.%Y', ope.LastOrderDate), '')LastOrderDate, " +
                "ifnull(OlContractNo, '')OlContractNo, " +
                "ifnull(strftime('%d.%m.%Y', StartDate), '')StartDate, " +
                "ifnull(strftime('%d.%m.%Y', EndDate), '')EndDate, " +
                "tgl.LValue TechnicalCondition, " +
                "pos.IsConcurrent IsConcurrent, " +
                "u.UPLName UPLName " +
            "FROM vwPOS pos " +
                "INNER JOIN tblPOSBrands pb ON pos.POSBrand_Id = pb.POSBrand_Id " +
                "LEFT JOIN tblPOSTypes t ON pos.POSType_Id = t.POSType_Id " +
                "LEFT JOIN tblGlobalLookup tgl ON tgl.TableName = 'pos.tblPOS' AND tgl.FieldName = 'TechnicalCondition' AND tgl.LKey = pos.TechnicalCondition " +
                "LEFT JOIN tblOutletPOS_E ope ON ope.Ol_id = [outlet_id] AND ope.Pos_id = pos.Pos_id " +
                "LEFT JOIN tblPOSLocation c ON c.Pos_id = pos.Pos_id AND c.Ol_id = [outlet_id] " +
                "LEFT JOIN tblPOSOutletContracts pc ON pc.Ol_id=[outlet_id] AND julianday('now','localtime','start of day') BETWEEN StartDate AND EndDate " +
                "LEFT JOIN (" +
                    "SELECT CAST(i.item_id AS int) item_id, u.UPLName UPLName " +
                    "FROM tblOutletUPLMap m " +
                        "INNER JOIN tblUPLProperties u ON m.UPL_Id = u.UPL_Id " +
                        "INNER JOIN tblUplPropertiesByItem i ON i.UPL_id = u.UPL_Id " +
                        "LEFT JOIN tblUplPropertiesByCustomer c ON c.upl_id=u.upl_id AND c.cust_id=(SELECT Cust_id FROM tblOutletCardH WHERE Edit=1 LIMIT 1) " +
                    "WHERE m.Ol_id = [outlet_id] " +
                        "AND m.UPL_id=u.UPL_id " +
                        "AND u.type IN(0,2,3,7) " +
                        "AND u.ObjectType=2 " +
                        "AND julianday('now', 'localtime', 'start of day') BETWEEN u.Begin_time AND u.End_time " +
                        "AND (c.upl_id IS NOT NULL OR NOT EXISTS(SELECT 1 FROM tblOutletCardH WHERE Edit=1)) " +
                        "AND i.upl_id=u.upl_id " +
                    "GROUP BY i.item_id" +
                ") u ON u.item_id = pos.POS_ID " +
            "WHERE pos.POS_Id = [pos_id]";
}
