/*
 * Shows one product's details within a visit's distribution screen: onCreate restores the ids,
 * loads an OrderProductModel and collects the outlet's UPL filter, and onCreateView binds that
 * model to views through initDataViews and then initValues. User actions write straight to
 * database helpers: choosing or clearing a manufacture date, entering an estimate on a NumPad, and
 * picking an out-of-stock reason. The date and estimate paths then call refresh, which reloads the
 * model and rebinds every view. A visit id equal to FAKE_VISIT_ID hides the manufacture date, PLU
 * code, out-of-stock reason and estimate controls. The ids, the supervisor flag and the expanded
 * state of the information area survive recreation through the saved-instance bundle.
 */
package com.solroren.sw.SWE.visit.navigation.distribution;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.datepicker.MaterialDatePicker;
import com.solroren.sw.SWE.visit.navigation.ordering.detail.db.OrderProductModel;
import com.solroren.dbProviders.mainDb.converters.JulianDay;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.SWE.biz.ordering.ProductCache;
import com.solroren.sw.SWE.db.units.RefBooks.UPLInfo.DbUPLOutletMap;
import com.solroren.sw.SWE.visit.navigation.distribution.db.DbDistribution;
import com.solroren.sw.SWE.visit.navigation.ordering.detail.db.DbOrderDetail;
import com.solroren.sw.SWE.visit.navigation.ordering.detail.db.UplLastSoldDetails;
import com.solroren.sw.SWE.visit.navigation.ordering.order.db.DbConsumerUnits;
import com.solroren.sw.SWE.visit.navigation.ordering.order.db.DbEstimateOrder;
import com.solroren.sw.SWE.visit.navigation.ordering.order_total.db.DBProductsOrdered;
import com.solroren.sw.core.customization.FieldsNameMapping;
import com.solroren.sw.core.numpad.CalcButton;
import com.solroren.sw.core.numpad.InputFilter;
import com.solroren.sw.core.numpad.NumPad;
import com.solroren.sw.core.numpad.TouchDelegateComposite;
import com.solroren.sw.core.ordering.ConsumerUnitInfo;
import com.solroren.sw.corelib.customization.FieldsNameCustomizer;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;
import com.solroren.sw.corelib.upl.UPL;
import com.solroren.sw.corelib.utils.FormatterUtility;
import com.solroren.sw.corelib.utils.Utils;
import com.solroren.sw.module.content.ContentActivity;
import com.solroren.sw.module.content.ContentTypes;
import com.solroren.sw.supervisor.distribution.DistributionReasonOOSAdapter;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

/**
 * Handles the clicks of the chevron, the two manufacture date controls and the content button in a
 * single onClick. The estimate button and the spinner get their own listeners.
 */
public class ProductDetailsFragment extends ToolbarFragment implements View.OnClickListener {
    public static final String ARG_STARTED_FROM_SUPERVISORS_DISTRIBUTION = "ARG_STARTED_FROM_SUPERVISORS_DISTRIBUTION";
    public static final String ARG_PRODUCT_ID = "ARG_PRODUCT_ID";
    public static final String ARG_VISIT_ID = "ARG_VISIT_ID";
    public static final String ARG_OUTLET_ID = "ARG_OUTLET_ID";
    public static final String ARG_STATE = "ARG_STATE";
    public static final String ARG_FACING_MODE_ID = "ARG_FACING_MODE_ID";
    /**
     * Sentinel visit id. Every check against it hides the visit-bound controls, and loadModel
     * always passes it as the second query argument.
     */
    public static final long FAKE_VISIT_ID = -1;
    public static final String DIALOG_TAG_DATE_PICKER = "dialog_tag_date_picker";
    /**
     * Parcelable UI state, currently whether the information area is expanded. onCreate replaces
     * it with the saved copy, and the chevron handler updates it.
     */
    private DetailState mDetailState = new DetailState();
    private TextView mTextViewProductName;
    private LinearLayout mOppositeProductNameLayout;
    private TextView mOppositeProductNameLabel;
    private TextView mOppositeProductNameValue;
    private TextView mTextViewProductCode;
    private TextView mTextViewBarcode;
    private TextView mTextViewProductCategory;
    private TextView mTextViewProductGroup;
    private TextView mTextViewProductType;
    private TextView mTextViewProductBrand;
    private TextView mTextViewProductWeight;
    private TextView mTextViewProductVolume;
    private TextView mTextViewPackageQty;
    private TextView mTextViewRecommendedPrice;
    private TextView mTextViewWholesalePrice;
    private TextView mTextViewQuantQty;
    private TextView mTextViewProductPackageQty;
    private TextView mTextViewLocalMix;
    private TextView mTextViewPLUCode;
    private Button mButtonManufactureDate;
    private MaterialDatePicker<Long> mDatePickerDialog;
    private OrderProductModel mModel;
    private ImageView mImageViewUPL;
    private LinearLayout mUplList, mUplContainer;
    /**
     * Read once in onCreate. onCreateView and initValues test the same condition together with the
     * visit id, so mButtonManufactureDate is looked up exactly in the case where initValues writes
     * to it.
     */
    private boolean mUseResidueLimit;
    private View mInfoDataArea, mEstimateArea, mPrevEstimateArea;
    private View mEmptyView;
    private View mDetailsContainer;
    private CalcButton mCalcButtonEstimate;
    private TextView mTextViewPrevEstimate;
    private Button mButtonContent;
    private long mVisitId;
    private int mProductId;
    private long mOutletId;
    private boolean mStartedFromSupervisorsDistribution;
    private Spinner mOutOfStockReasonSpinner;
    /**
     * Reason id currently shown in the spinner. It stays null until initOutOfStockReasonSpinner
     * loads a stored value or the user picks one.
     */
    private Integer mOutOfStockReason;
    /**
     * Distribution value compared with DbDistribution.getDistribution. The reason-for-out-of-stock
     * block appears only when they are equal.
     */
    private final static Integer ABSENT = 2;
    /**
     * Filled once in onCreate from the outlet's UPL mapping and handed to the pentagon lookup in
     * initValues. Being a set, repeated ids collapse.
     */
    private final HashSet<Integer> mUplOLIdFilter = new HashSet<>();
    private NumPad mNumPad;
    /**
     * True while a NumPad is open. The callback below sets and clears it, and showEstimateCalc
     * refuses to open a second pad while it is true.
     */
    private boolean mNumPadLocked = false;
    private NumPad.LifeCycleCallback mNumPadCallback = new NumPad.LifeCycleCallback() {
        @Override
        public void onCreate() {
            mNumPadLocked = true;
        }

        @Override
        public void onDismiss() {
            mNumPadLocked = false;
        }
    };
    private LinearLayout mRootContainer;

    /**
     * The ids go into fields through init rather than into an arguments bundle. After recreation
     * they therefore come only from the bundle written in onSaveInstanceState.
     */
    public static ProductDetailsFragment getInstance(int productId, long visitId, long outletId, boolean startedFromSupervisorsDistribution) {

        ProductDetailsFragment fragment = new ProductDetailsFragment();
        fragment.init(productId, visitId, outletId, startedFromSupervisorsDistribution);
        return fragment;
    }

    public void init(int productId, long visitId, long outletId, boolean startedFromSupervisorsDistribution) {
        mProductId = productId;
        mVisitId = visitId;
        mOutletId = outletId;
        mStartedFromSupervisorsDistribution = startedFromSupervisorsDistribution;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mShowNavigationBack = true;
        // Read before any view exists, because both onCreateView and initValues branch on it.
        mUseResidueLimit = UserPrefs.getObj().USE_RESIDUE_LIMIT.get();
        mShowCommonMenuToolbar = false;
        // On recreation the saved values overwrite whatever init set, so the outlet id used by the
        // next line is the restored one.
        if (savedInstanceState != null) {
            mProductId = savedInstanceState.getInt(ARG_PRODUCT_ID);
            mVisitId = savedInstanceState.getLong(ARG_VISIT_ID);
            mOutletId = savedInstanceState.getLong(ARG_OUTLET_ID);
            mDetailState = savedInstanceState.getParcelable(ARG_STATE);
            mStartedFromSupervisorsDistribution = savedInstanceState.getBoolean(ARG_STARTED_FROM_SUPERVISORS_DISTRIBUTION);
        }
        // Must run after the ids are restored, since the UPL filter is keyed by the outlet.
        mUplOLIdFilter.addAll(DbUPLOutletMap.getUplOutletMap(mOutletId));
        // Loaded before the view is built. initValues shows the empty view when this returns null.
        mModel = loadModel();
        Logger.log(Event.DistributionDetails, Activity.Create);
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.log(Event.DistributionDetails, Activity.Open);
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout parent, Bundle savedInstanceState) {
        mFragmentToolbar.setTitle(R.string.label_order_destribution_detail_title);
        // Inflated without a parent and attached manually at the end of this method, once every
        // field has been bound and filled.
        View v = inflater.inflate(R.layout.frg_distribution_datail, null);
        mInfoDataArea = v.findViewById(R.id.frg_distribution_detail_information_data_area);
        mImageViewUPL = v.findViewById(R.id.frg_distribution_detail_upl_indicator);
        mUplList = v.findViewById(R.id.frg_distribution_detail_upl_list);
        mUplContainer = v.findViewById(R.id.frg_distribution_detail_upl_container);

        // Manufacture date controls are wired only for a real visit with the residue limit
        // enabled. Otherwise their whole container is hidden and the button field stays null.
        if (mUseResidueLimit && mVisitId != FAKE_VISIT_ID) {
            mButtonManufactureDate = v.findViewById(R.id.frg_distribution_detail_manufacture_date);
            mButtonManufactureDate.setOnClickListener(this);
            View clearBtn = v.findViewById(R.id.frg_distribution_detail_manufacture_date_clear);
            clearBtn.setOnClickListener(this);
        } else {
            LinearLayout manufactureDateContainer = v.findViewById(R.id.frg_distribution_detail_manufacture_date_container);
            manufactureDateContainer.setVisibility(View.GONE);
        }


        View information = v.findViewById(R.id.frg_distribution_detail_information_chevron);
        information.setOnClickListener(this);
        // Chevron icon and area visibility start from the saved state, so an expanded area stays
        // expanded after rotation.
        information.setBackgroundResource(mDetailState.getInformationAreaVisible() ? R.drawable._chevron_up : R.drawable._chevron_down);
        mInfoDataArea.setVisibility(mDetailState.getInformationAreaVisible() ? View.VISIBLE : View.GONE);
        // Must precede initValues, which writes into the view fields this call assigns.
        initDataViews(v);
        initValues();
        parent.addView(v);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstState) {
        super.onViewCreated(view, savedInstState);

        // A date picker still in the fragment manager after recreation would otherwise have no
        // listener pointing at this instance. Re-adding it lets a later selection reach onDateSet
        // here.
        MaterialDatePicker<Long> picker = (MaterialDatePicker<Long>) getParentFragmentManager().findFragmentByTag(DIALOG_TAG_DATE_PICKER);
        if (picker != null) {
            picker.addOnPositiveButtonClickListener(selection -> onDateSet(selection));
        }
    }

    @Override
    public Integer getFragmentNameId() {
        return R.string.label_order_destribution_detail_title;
    }

    /**
     * Builds one HTML line per consumer unit as name, colon, basic unit quantity, joined with
     * <br>, in the map's iteration order. For example, units box 12 and pack 6 give "box:
     * 12<br>pack: 6". An empty map leaves the text empty.
     */
    private void fillPackageQtyDetails(TextView aTextView) {
        Map<Integer, ConsumerUnitInfo> consumerUnits =
                DbConsumerUnits.getConsumerUnits(mModel.mProductId, false);
        String packages = "";

        Set<Map.Entry<Integer, ConsumerUnitInfo>> entries = consumerUnits.entrySet();
        for (Map.Entry entry : entries) {
            String consumerUnitPackage =
                    (((ConsumerUnitInfo) entry.getValue()).getName()
                            + ": "
                            + ((ConsumerUnitInfo) entry.getValue()).getBasicUnitQty())
                            + "<br>";
            packages += consumerUnitPackage;
        }
        if (packages.length() > 0) {
            // Drops the four characters of the trailing "<br>" that the loop appends after the
            // last unit.
            packages = packages.substring(0, packages.length() - 4);
        }
        aTextView.setText(Html.fromHtml(packages));
    }

    private void initDataViews(View view) {
        if (view == null) {
            return;
        }
        mTextViewProductName = view.findViewById(R.id.frg_distribution_detail_product_name);
        mOppositeProductNameLayout = view.findViewById(R.id.frg_distribution_full_or_short_product_name_layout);
        mOppositeProductNameLabel = view.findViewById(R.id.frg_distribution_full_or_short_product_name_label);
        mOppositeProductNameValue = view.findViewById(R.id.frg_distribution_full_or_short_product_name_value);
        mTextViewProductCode = view.findViewById(R.id.frg_distribution_detail_product_code);
        mTextViewBarcode = view.findViewById(R.id.frg_distribution_detail_barcode);
        mTextViewProductCategory = view.findViewById(R.id.frg_distribution_detail_product_category);
        mTextViewProductGroup = view.findViewById(R.id.frg_distribution_detail_product_group);
        mTextViewProductType = view.findViewById(R.id.frg_distribution_detail_product_type);
        mTextViewProductBrand = view.findViewById(R.id.frg_distribution_detail_product_brand);
        mTextViewProductWeight = view.findViewById(R.id.frg_distribution_detail_product_weight);
        mTextViewProductVolume = view.findViewById(R.id.frg_distribution_detail_product_volume);
        mTextViewPackageQty = view.findViewById(R.id.frg_distribution_detail_package_qty);
        mTextViewRecommendedPrice = view.findViewById(R.id.frg_distribution_detail_recommended_price);
        mTextViewWholesalePrice = view.findViewById(R.id.frg_distribution_detail_wholesale_price);
        mTextViewQuantQty = view.findViewById(R.id.frg_distribution_detail_quant_qty);
        mTextViewProductPackageQty = view.findViewById(R.id.frg_distribution_detail_product_package_qty);
        mTextViewLocalMix = view.findViewById(R.id.frg_distribution_detail_local_mix);
        mTextViewPLUCode = view.findViewById(R.id.frg_order_detail_product_plu_code);

        final View pluContainer = view.findViewById(R.id.frg_order_detail_product_plu_code_container);
        // The PLU row needs both this preference and a real visit. The value itself is set later
        // in initValues.
        final boolean isPlanPlannedVisit = UserPrefs.getObj().B_SHOW_PRODUCT_CODE_PLU.get();
        pluContainer.setVisibility(isPlanPlannedVisit && mVisitId != FAKE_VISIT_ID ? View.VISIBLE : View.GONE);
        mEmptyView = view.findViewById(R.id.frg_distribution_detail_empty);
        mDetailsContainer = view.findViewById(R.id.frg_distribution_detail_data);
        mButtonContent = view.findViewById(R.id.btn_visit_details_copy);
        mEstimateArea = view.findViewById(R.id.frg_distribution_detail_estimate_area);
        mCalcButtonEstimate = view.findViewById(R.id.frg_distribution_detail_estimate);

        mOutOfStockReasonSpinner = view.findViewById(R.id.frg_distribution_detail_reason_oos);

        // The reason block needs a real visit, a stored distribution equal to ABSENT and the
        // REASON_OOS preference. Calling equals on the constant also keeps a null distribution
        // from throwing.
        boolean isOosSupervisor = mVisitId != FAKE_VISIT_ID && ABSENT.equals(DbDistribution.getDistribution(mVisitId, mProductId)) && UserPrefs.getObj().REASON_OOS.get();
        LinearLayout outOfStockLayout = view.findViewById(R.id.frg_distribution_detail_reason_oos_container);
        TextView labelOOSReason = view.findViewById(R.id.frg_distribution_detail_reason_oos_label);
        // Label text goes through the field-name customizer, so a configured custom caption
        // replaces the default string.
        labelOOSReason.setText(FieldsNameCustomizer.getCustomFieldNameById(R.string.label_full_info_reason_oos,
                SalesWorksApplication.getContext(), FieldsNameMapping.getResourceIdsMap()));
        outOfStockLayout.setVisibility(isOosSupervisor ? View.VISIBLE : View.GONE);
        // Mirrors isOosSupervisor through the visibility just set, so the spinner is populated
        // only when its block is shown.
        boolean isOosShow = outOfStockLayout.getVisibility() == View.VISIBLE;
        initOutOfStockReasonSpinner(isOosShow);
        // Posted so it runs after the view is attached and laid out, when the parent has real
        // bounds for the composite touch delegate to use.
        mCalcButtonEstimate.post(() -> {
            View parent = (View) mCalcButtonEstimate.getParent(); // button: the view you want to enlarge hit area
            TouchDelegateComposite touchDelegateComposite = new TouchDelegateComposite(parent);
            touchDelegateComposite.setTouchDelegate(mCalcButtonEstimate, parent);
            parent.setTouchDelegate(touchDelegateComposite);
        });
        mPrevEstimateArea = view.findViewById(R.id.frg_distribution_detail_previous_estimate_area);
        mTextViewPrevEstimate = view.findViewById(R.id.frg_distribution_detail_previous_estimate);
    }

    /**
     * Does nothing when the block is hidden, which leaves the spinner without an adapter or
     * listener.
     */
    private void initOutOfStockReasonSpinner(boolean isOos) {
        if (!isOos) {
            return;
        }
        // The listener is cleared first and reattached only in a posted task. Installing the
        // adapter and the stored selection therefore does not pass through the listener that
        // writes to the database.
        mOutOfStockReasonSpinner.setOnItemSelectedListener(null);

        DistributionReasonOOSAdapter adapter = new DistributionReasonOOSAdapter(getContext(),
                com.solroren.sw.supervisor.distribution.db.DbDistribution.getReasonsOOS());
        mOutOfStockReasonSpinner.setAdapter(adapter);

        // With no stored reason the selection is left alone, so the spinner shows its default
        // position.
        mOutOfStockReason = DbDistribution.getOOSReasonByDistribution(mVisitId, mProductId);
        if (mOutOfStockReason != null) {
            mOutOfStockReasonSpinner.setSelection(adapter.getItemPosition(mOutOfStockReason));
        }

        mOutOfStockReasonSpinner.post(() -> mOutOfStockReasonSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View aView,
                                       int position, long id) {
                // Each reported selection is persisted immediately. There is no separate save
                // step, and the model is not reloaded.
                mOutOfStockReason = adapter.getItem(position).mReasonId;
                DbDistribution.setOOSReason(mVisitId, mProductId, mOutOfStockReason);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        }));
    }

    /**
     * Called from onCreateView and refresh and requires initDataViews to have run. A null model
     * only swaps the data container for the empty view.
     */
    public void initValues() {
        if (mModel != null) {
            mDetailsContainer.setVisibility(View.VISIBLE);
            mEmptyView.setVisibility(View.GONE);
            // The extra row shows the other form of the name, labeled short when the preference
            // selects full names and full otherwise.
            if (mStartedFromSupervisorsDistribution) {
                mOppositeProductNameLayout.setVisibility(View.VISIBLE);
                mOppositeProductNameLabel.setText(UserPrefs.getObj().SHOW_FULL_NAME_ACTIVITY_DISTRIBUTION.get()
                        ? R.string.label_order_detail_short_product_name
                        : R.string.label_order_detail_full_product_name);
                mOppositeProductNameValue.setText(mModel.mOppositeProductName);
            }
            mTextViewProductName.setText(mModel.mProductName);

            // English symbols fix the decimal separator to a dot whatever the device locale. A
            // weight of 1.5 shows as "1.500" and a price of 12.3 as "12.30".
            DecimalFormat intFormat = new DecimalFormat("0", new DecimalFormatSymbols(Locale.ENGLISH));
            DecimalFormat floatFormat3 = new DecimalFormat("0.000", new DecimalFormatSymbols(Locale.ENGLISH));
            DecimalFormat floatFormat2 = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.ENGLISH));

            mTextViewProductCode.setText(mModel.mProductCode);
            mTextViewBarcode.setText(mModel.mBarcode);
            mTextViewProductCategory.setText(mModel.mCategoryName);
            mTextViewProductGroup.setText(mModel.mGroupName);
            mTextViewProductType.setText(mModel.mTypeName);
            mTextViewProductBrand.setText(mModel.mBrandName);
            mTextViewProductWeight.setText(floatFormat3.format(mModel.mUnitWeight) + getString(R.string.label_sale_plans_full_info_weight_unit));
            mTextViewProductVolume.setText(floatFormat3.format(mModel.mProductVolume) + getString(R.string.label_volume_dal));
            mTextViewPLUCode.setText(mModel.mCodePLU);

            fillPackageQtyDetails(mTextViewPackageQty);

            mTextViewRecommendedPrice.setText(floatFormat2.format(mModel.mRecommendedProductPrice));
            mTextViewWholesalePrice.setText(floatFormat2.format(mModel.mWholesalePrice));
            mTextViewQuantQty.setText(mModel.mQuant);
            // Weight products show three decimals, for example 2.25 as "2.250". Others are
            // formatted with no decimals.
            mTextViewProductPackageQty.setText(mModel.mProductIsWeight ?
                    floatFormat3.format(mModel.mProductPackageQty) :
                    intFormat.format(mModel.mProductPackageQty));
            mTextViewLocalMix.setText(Html.fromHtml(mModel.mMixContent));
            mButtonContent.setOnClickListener(this);

            // A null pentagon means the product has no UPL highlight for this outlet's filter. It
            // hides the indicator and skips the description list.
            Drawable drawable = UPL.getUPLProdsHilightPentagon(mProductId,
                    Preferences.getObj().B_SHOW_UPL_ORDER_COLUMN.get(), mUplOLIdFilter);
            mImageViewUPL.setImageDrawable(drawable);
            // Do not show indicator when pentagon is absent
            mImageViewUPL.setVisibility(drawable == null ? View.GONE : View.VISIBLE);

            // Cleared first so that calling initValues again through refresh does not append
            // duplicate rows.
            mUplList.removeAllViews();
            if (drawable != null) {
                List<UplLastSoldDetails.UPLDescription> uplDescriptionLst = UplLastSoldDetails.getUplDescriptionList(mProductId, mOutletId, 1, false);
                LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                lParams.gravity = Gravity.CENTER_VERTICAL;

                for (int i = 0; i < uplDescriptionLst.size(); i++) {
                    UplLastSoldDetails.UPLDescription uplDescription = uplDescriptionLst.get(i);
                    mUplList.addView(uplLastSoldDetailsTextView(
                            lParams,
                            uplDescription.uplName,
                            R.drawable.icon_priority_lists,
                            uplDescription.uplHighlightColor));
                }
            }

            // The container is hidden whenever no rows were added, whether because the pentagon is
            // null or because the description list is empty.
            mUplContainer.setVisibility(mUplList.getChildCount() == 0 ? View.GONE : View.VISIBLE);

            // The manufacture date button exists only for a real visit
            if (mUseResidueLimit && mVisitId != FAKE_VISIT_ID) {
                // The model stores the date as a Julian day number, converted to a Date for
                // display. A null value shows an empty button.
                if (mModel.mManufactureDate == null) {
                    mButtonManufactureDate.setText("");
                } else {
                    Date manufactureDate = JulianDay.julianDayToDate(mModel.mManufactureDate);
                    int flags = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_YEAR
                            | DateUtils.FORMAT_ABBREV_WEEKDAY | DateUtils.FORMAT_ABBREV_MONTH;
                    mButtonManufactureDate.setText(DateUtils.formatDateTime(getActivity(), manufactureDate.getTime(), flags));
                }
            }
            mButtonContent.setVisibility(mModel.mHasContent ? View.VISIBLE : View.GONE);

            // The estimate area requires a real visit plus both the estimate and previous-order
            // preferences. The previous estimate row additionally needs SHOW_ESTIMATE_ORDER_CALC.
            if (mVisitId != FAKE_VISIT_ID && UserPrefs.getObj().ENABLE_ESTIMATE_ORDER.get() && Preferences.getObj().B_SHOW_PREVIOUS_ORDER.get()) {
                mEstimateArea.setVisibility(View.VISIBLE);

                // The last argument is true when the current unit holds more than one basic unit.
                // The same flag goes to truncateToMaxPossible in showEstimateCalc.
                String estimateFormatted = FormatterUtility.updateFormat(mModel.mProductIsWeight, mModel.mEstimateQty, mModel.mBasicUnitQtyCurr, mModel.mBasicUnitQtyCurr != 1);
                mCalcButtonEstimate.setText(estimateFormatted);
                mCalcButtonEstimate.setOnClickListener(this::showEstimateCalc);
                if (UserPrefs.getObj().SHOW_ESTIMATE_ORDER_CALC.get()) {
                    mPrevEstimateArea.setVisibility(View.VISIBLE);

                    // The previous estimate comes from ProductCache by product id, not from the
                    // loaded model.
                    String recentEstimateFormatted = FormatterUtility.updateFormat(mModel.mProductIsWeight, Double.valueOf(ProductCache.getRecentEstimate(mModel.mProductId)), mModel.mBasicUnitQtyCurr, mModel.mBasicUnitQtyCurr != 1);
                    mTextViewPrevEstimate.setText(recentEstimateFormatted);
                }
            } else {
                mEstimateArea.setVisibility(View.GONE);
                mPrevEstimateArea.setVisibility(View.GONE);
            }
        } else { //not selected
            mDetailsContainer.setVisibility(View.GONE);
            mEmptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds one UPL row with the icon tinted by the list's color. mutate gives this drawable its
     * own state, so the multiply filter does not tint other users of the same resource.
     */
    private TextView uplLastSoldDetailsTextView(LinearLayout.LayoutParams lParams, String aText, int aDrawableId, int aIconColor) {
        TextView textView = new TextView(getContext());
        textView.setLayoutParams(lParams);
        textView.setText(aText);
        Drawable drawable = getResources().getDrawable(aDrawableId);
        if (drawable != null) {
            drawable.mutate().setColorFilter(aIconColor, PorterDuff.Mode.MULTIPLY);
        }

        textView.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen._base_padding_lr3));
        textView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        return textView;
    }

    /**
     * Writes the same five keys that onCreate reads back, so both methods must change together.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(ARG_PRODUCT_ID, mProductId);
        outState.putLong(ARG_VISIT_ID, mVisitId);
        outState.putLong(ARG_OUTLET_ID, mOutletId);
        outState.putParcelable(ARG_STATE, mDetailState);
        outState.putBoolean(ARG_STARTED_FROM_SUPERVISORS_DISTRIBUTION, mStartedFromSupervisorsDistribution);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(View v) {
        // Ids not listed fall through without effect.
        switch (v.getId()) {
            case R.id.frg_distribution_detail_information_chevron:
                boolean isVisible = toggleVisibility(v, mInfoDataArea);
                // Stored so that onCreateView restores the same expanded or collapsed state after
                // recreation.
                mDetailState.setInformationAreaVisible(isVisible);
                break;

            case R.id.frg_distribution_detail_manufacture_date:
                // Today is the initial selection, but only when the picker is first built, because
                // showDatePickerDialog reuses the cached dialog.
                showDatePickerDialog(Calendar.getInstance());
                break;

            case R.id.frg_distribution_detail_manufacture_date_clear:
                // Removes the stored date for this visit and product, then reloads so the button
                // text becomes empty.
                DBProductsOrdered.removeManufactureDate(mVisitId, Integer.toString(mProductId));
                refresh();
                break;
            case R.id.btn_visit_details_copy:
                openContent();
                break;
        }
    }

    /**
     * Opens the content screen for this product, passing its id as a string and the Products
     * content type value.
     */
    private void openContent() {
        Intent intent = new Intent(getActivity(), ContentActivity.class);
        intent.putExtra("ContentActivity.EXTRAS_KEY_CDB_ENTITY_ID", Integer.toString(mProductId));
        intent.putExtra("ContentActivity.EXTRAS_KEY_CDB_ENTITY_TYPE_ID", ContentTypes.Products.getValue());
        startActivity(intent);
    }

    /**
     * The selection is a UTC midnight instant, so its year, month and day are read in UTC and then
     * rebuilt as local midnight before the Julian conversion. For example, picking 10 March at
     * UTC-5 gives 9 March 19:00 local time, and reading it locally would save 9 March instead.
     */
    public void onDateSet(Long selected) {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        c.setTimeInMillis(selected);
        Calendar dayPicked = Calendar.getInstance();
        dayPicked.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        DBProductsOrdered.saveManufactureDate(mVisitId, Integer.toString(mProductId), JulianDay.dateToJulianDay(dayPicked));
        refresh();
    }

    /**
     * Common tail of every write path that rebinds the view: it reloads the model from the
     * database and reruns initValues.
     */
    private void refresh() {
        mModel = loadModel();
        initValues();
    }

    /**
     * The supervisor flag picks the query. Both variants receive FAKE_VISIT_ID followed by the
     * real visit id.
     */
    private OrderProductModel loadModel() {
        return mStartedFromSupervisorsDistribution
                ? DbOrderDetail.getProductFromDistributionSupervisor(mProductId, FAKE_VISIT_ID, mVisitId, mStartedFromSupervisorsDistribution)
                : DbOrderDetail.getProduct(mProductId, FAKE_VISIT_ID, mVisitId);
    }

    /**
     * The dialog is built once and cached, so its initial selection comes from the first call
     * only.
     */
    private void showDatePickerDialog(Calendar initCal) {
        if (mDatePickerDialog == null) {
            mDatePickerDialog = MaterialDatePicker.Builder.datePicker()
                    .setTitleText(R.string.select_date)
                    .setSelection(Utils.getTimeForSelection(initCal))
                    .build();
        }
        mDatePickerDialog.addOnPositiveButtonClickListener(selection -> ProductDetailsFragment.this.onDateSet(selection));
        mDatePickerDialog.show(getParentFragmentManager(), DIALOG_TAG_DATE_PICKER);
    }

    /**
     * Flips the container between visible and gone, sets the matching chevron and returns the new
     * visibility.
     */
    private boolean toggleVisibility(View collapseControl, View container) {
        boolean isVisible;
        if (container.getVisibility() == View.VISIBLE) {
            collapseControl.setBackgroundResource(R.drawable._chevron_down);
            container.setVisibility(View.GONE);
            isVisible = false;
        } else {
            collapseControl.setBackgroundResource(R.drawable._chevron_up);
            container.setVisibility(View.VISIBLE);
            isVisible = true;
        }
        return isVisible;
    }

    /**
     * Opens a number pad seeded with the displayed estimate. On done it truncates the input with
     * FormatterUtility, stores it per product through DbEstimateOrder and rebinds through refresh.
     */
    private void showEstimateCalc(View v) {
        // Guards against a second pad while the callback reports one is open, for example on a
        // quick double tap.
        if (mNumPadLocked) return;
        mNumPad = new NumPad.Builder()
                .context(getToolbarActivity())
                .inputType(InputType.TYPE_CLASS_NUMBER)
                .title(mModel.mProductName)
                .lifeCycleCallback(mNumPadCallback)
                .build();
        mNumPad.setInput(mCalcButtonEstimate.getText().toString());
        mNumPad.setFilters(new InputFilter[]{new InputFilter.Regx10dot3Filter()});
        mNumPad.setOnDoneListener(s -> {
            double estimate = FormatterUtility.truncateToMaxPossible(s, mModel.mProductIsWeight, mModel.mBasicUnitQtyCurr, mModel.mBasicUnitQtyCurr != 1);
            DbEstimateOrder.set(String.valueOf(mModel.mProductId), String.valueOf(estimate));
            refresh();
        });
        mNumPad.showInParent(mEstimateArea, v);
    }

    /**
     * Returns the live state object rather than a copy, so the caller sees later toggles.
     */
    public DetailState getListState() {
        return mDetailState;
    }

    @Override
    public void onDestroy() {
        // Dismisses an open pad so it does not outlive the fragment.
        if (mNumPad != null)
            mNumPad.dismiss();
        super.onDestroy();
    }
}
