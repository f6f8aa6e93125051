/*
 * Shows and edits one product line of an order inside a visit: the product's data, its quantity,
 * discount, returnable packaging, facing, estimate, promo, analogs and customer history. onCreate
 * reads the identifiers from the arguments or the saved state, loads the product model through
 * DbOrderDetail.getProduct and loads the promo list. onCreateView finds the views and sets up the
 * collapsible areas from mDetailState. onViewCreated sets mIsCreated and fills every value through
 * initValues. Each edit opens a NumPad popup whose done listener writes to the database and calls
 * refresh, which reloads mModel and runs initValues again. mNumPadLocked, set by the shared NumPad
 * life-cycle callback, allows only one popup at a time.
 */
package com.solroren.sw.SWE.visit.navigation.ordering.detail;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.datepicker.MaterialDatePicker;
import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.visit.navigation.ordering.detail.db.OrderProductModel;
import com.solroren.dbProviders.mainDb.SWE.visit.navigation.promo.PromoModel;
import com.solroren.dbProviders.mainDb.converters.JulianDay;
import com.solroren.dbProviders.mainDb.order.Payform;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.biz.order.Order;
import com.solroren.sw.SWE.biz.ordering.OrderRecommendedEngine;
import com.solroren.sw.SWE.biz.ordering.OrderRecommendedParamHolder;
import com.solroren.sw.SWE.biz.ordering.ProductCache;
import com.solroren.sw.SWE.db.units.Calculator.DBCalculator;
import com.solroren.sw.SWE.db.units.RefBooks.UPLInfo.DbUPLOutletMap;
import com.solroren.sw.SWE.gamification.GamificationVisiter;
import com.solroren.sw.SWE.visit.navigation.biz.ViewModelFactory;
import com.solroren.sw.SWE.visit.navigation.distribution.db.DbDistribution;
import com.solroren.sw.SWE.visit.navigation.ordering.LastSoldDrawable;
import com.solroren.sw.SWE.visit.navigation.ordering.analogs.db.DbAnalogs;
import com.solroren.sw.SWE.visit.navigation.ordering.detail.db.DbOrderDetail;
import com.solroren.sw.SWE.visit.navigation.ordering.detail.db.UplLastSoldDetails;
import com.solroren.sw.SWE.visit.navigation.ordering.order.ItemHolder;
import com.solroren.sw.SWE.visit.navigation.ordering.order.db.DbConsumerUnits;
import com.solroren.sw.SWE.visit.navigation.ordering.order.db.DbEstimateOrder;
import com.solroren.sw.SWE.visit.navigation.ordering.order_total.db.DBProductsOrdered;
import com.solroren.sw.SWE.visit.navigation.ordering.order_total.db.DbOrderTotal;
import com.solroren.sw.SWE.visit.navigation.ordering.real_time_pricing.RealTimePricingViewModel;
import com.solroren.sw.SWE.visit.navigation.promo.DbPromo;
import com.solroren.sw.SWE.visit.navigation.promo.PromoFilterStateHolder;
import com.solroren.sw.SWE.visit.navigation.promo.PromoIdListAdapter;
import com.solroren.sw.core.numpad.CalcButton;
import com.solroren.sw.core.numpad.InputFilter;
import com.solroren.sw.core.numpad.NumPad;
import com.solroren.sw.core.ordering.ConsumerUnitInfo;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.gamification.ETransportActivity;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;
import com.solroren.sw.corelib.upl.UPL;
import com.solroren.sw.corelib.utils.FormatterUtility;
import com.solroren.sw.corelib.utils.Utils;
import com.solroren.sw.general.order_promo.db.DbOrderPromo;
import com.solroren.sw.general.promo.ExpandableWebView;
import com.solroren.sw.module.content.ContentActivity;
import com.solroren.sw.module.content.ContentTypes;
import com.solroren.sw.supervisor.distribution.CaptureModeEnum;
import com.solroren.sw.supervisor.distribution.widget.CaptureModeWidget;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.apache.commons.lang3.StringUtils;

/**
 * The fragment also acts as the click listener for the chevrons, the facing holder, the analog
 * rows and the returnable and manufacture-date buttons, and onClick dispatches on view id. As a
 * NumPad.Calculatable it lets the host close an open calculator through onCalcClose.
 */
@SuppressWarnings("all")
public class OrderDetailFragment extends ToolbarFragment implements View.OnClickListener, NumPad.Calculatable {

    /**
     * The same keys name the values in the newInstance arguments and in the saved instance state,
     * so onCreate reads identical keys whichever path it takes.
     */
    public static final String ARG_PRODUCT_ID = "ARG_PRODUCT_ID";
    public static final String ARG_ORDER_NO = "ARG_ORDER_NO";
    public static final String ARG_VISIT_ID = "ARG_VISIT_ID";
    public static final String ARG_OUTLET_ID = "ARG_OUTLET_ID";
    public static final String ARG_STATE = "ARG_STATE";
    public static final String ARG_DETAIL_SETTINGS = "ARG_DETAIL_SETTINGS";

    public static final String ARG_FACING_MODE_ID = "ARG_FACING_MODE_ID";
    public static final String ARG_DISTRIBUTION_MODE_ID = "ARG_DISTRIBUTION_MODE_ID";

    /**
     * These bit flags are ORed into the ARG_DETAIL_SETTINGS int and tested with &. For example,
     * SETTINGS_ORDER_TOTAL | SETTINGS_ALLOW_EDIT_DISCOUNT is 0x05, and 0x05 & 0x10 is 0, so that
     * screen is not read-only. SETTINGS_DEFAULT sets no bits.
     */
    public static final int SETTINGS_DEFAULT = 0x00;
    public static final int SETTINGS_ORDER_TOTAL = 0x01;
    public static final int SETTINGS_SHOW_FACING = 0x02;
    public static final int SETTINGS_READ_ONLY_MODE = 0x10;
    public static final int SETTINGS_ALLOW_EDIT_DISCOUNT = 0x04;


    /**
     * The date picker is shown under this tag so that onViewCreated can find a picker the fragment
     * manager restored and give it a listener again.
     */
    public static final String DIALOG_TAG_DATE_PICKER = "dialog_tag_date_picker";
    /**
     * This key is used only in the saved state. On the arguments path init derives read-only mode
     * from the SETTINGS_READ_ONLY_MODE bit.
     */
    public static final String ARG_READ_ONLY_MODE = "ARG_READ_ONLY_MODE";
    public static final String ARG_IS_ORDER_SAVED = "ARG_IS_ORDER_SAVED";
    public static final String ARG_IS_EDIT_DOCUMENT_ENABLED = "ARG_IS_EDIT_DOCUMENT_ENABLED";


    private TextView mTextViewProductName;
    private CalcButton mOrderCalcBtn;
    private CalcButton mCalcButtonReturnable;
    private CalcButton mCalcBtnDiscount;
    private CalcButton mCalcBtnEstimate;
    private ImageView mImageViewUPL;

    private TextView mTextViewOrderPrice;
    private TextView mTextViewOrderStock;
    private TextView mTextViewProductCode;
    private TextView mTextViewArticleCode;
    private LinearLayout mTextViewLocalProductCodeContainer;
    private TextView mTextViewLocalProductCode;
    private TextView mTextViewBarcode;
    private TextView mTextViewPLUCode;
    private TextView mTextViewProductType;
    private TextView mTextViewProductCategory;
    private TextView mTextViewProductGroup;
    private TextView mTextViewProductBrand;
    private TextView mTextViewProductVolume;
    private TextView mTextViewProductWeight;
    private TextView mTextViewPackageQty;
    private TextView mTextViewRecommendedPrice;
    private TextView mTextViewWholesalePrice;
    private TextView mTextViewQuantQty;
    private TextView mTextViewProductPackageQty;
    private TextView mTextViewLocalMix;
    private Button mButtonManufactureDate;

    private View mReturnableArea;
    private ItemHolder mFacingArea;

    private LinearLayout mLayoutPromoIdArea;
    private Spinner mSpinnerPromoId;

    private View mOrderDataArea;
    private View mInfoDataArea;
    private View mCustomerCardDataArea;
    private LinearLayout mRootContainer;
    private LinearLayout mCustomerCardContainer;

    private View mFullAnalogsListArea;
    private View mPartialAnalogsListArea;
    private LinearLayout mFullAnalogsContainer;
    private LinearLayout mPartialAnalogsContainer;
    private LinearLayout mUplList;
    private LinearLayout mLastSoldList;
    private LinearLayout mUplContainer;
    private View mRecommendedDataArea;
    private View mMixContainer;
    private View mEstimateArea;
    private View mPrevEstimateArea;
    private TextView mTextViewPrevEstimate;
    private LinearLayout mPromoInfoContainer;

    private TextView mOTextView;
    private TextView mSTextView;
    private TextView mLTextView;
    private TextView mLastUpdateDateTextView;

    private NumPad mNumPad;

    private ArrayList<OrderProductModel.AnalogModel> mProductFullAnalogsList;
    private ArrayList<OrderProductModel.AnalogModel> mProductPartialAnalogsList;
    private List<DbOrderPromo.PromoInfoModel> mPromoInfoList;

    /**
     * Filled once in onCreate from the outlet's UPL map and passed to
     * UPL.getUPLProdsHilightPentagon on each initValues. Because it is a set, duplicate ids from
     * the map collapse.
     */
    private final HashSet<Integer> mUplOLIdFilter = new HashSet<>();

    /**
     * Makes initCustomerCard build the card rows only once per fragment instance, whether the
     * first call comes from onCreateView or from the chevron click.
     */
    private boolean mIsCustomerCardInit = false;

    private int mProductId;
    private long mOrderNo;
    private long mVisitId;
    private long mOutletId;
    private int mDistributionModeId;
    private int mFacingModeId;
    private int mDetailSetting;
    private boolean mReadOnlyMode;
    private boolean mIsSavedDocument;
    private boolean isEditDocumentEnabled;

    /**
     * Holds the expanded or collapsed state of the order, promo, information and customer card
     * areas. It is parcelled in onSaveInstanceState and replaced in init when the arguments carry
     * one.
     */
    private DetailState mDetailState = new DetailState(); //contains current expand/collapse states
    /**
     * Replaced by a fresh database read on every refresh, so any field changed on it in a popup
     * only lasts until the next reload. initValues does nothing while it is null.
     */
    private OrderProductModel mModel;

    private CaptureModeEnum mFacingCaptureMode;
    private boolean mUseResidueLimit;
    private MaterialDatePicker<Long> mDatePickerDialog;

    /**
     * Set only in onViewCreated. refresh and init check it so that initValues never runs before
     * initDataViews has assigned the view fields it writes.
     */
    private boolean mIsCreated = false;
    private boolean mIsDiscountEnable;
    private boolean mUseQuants = false;
    /**
     * Both are recomputed from the Order on each initValues and read later by the done listeners
     * to decide on quant rounding and on the stock check.
     */
    private boolean mHasBaseOrder = false;

    /**
     * True between a NumPad's onCreate and onDismiss callbacks. Each show method returns at once
     * while it is set.
     */
    private boolean mNumPadLocked = false;

    /**
     * Wraps the given arguments; init reads them in onCreate when there is no saved state.
     */
    public static OrderDetailFragment newInstance(Bundle args) {
        OrderDetailFragment f = new OrderDetailFragment();
        f.setArguments(args);
        return f;
    }


    /**
     * Restores the identifiers from saved state after recreation, otherwise runs init on the
     * arguments. In both branches mModel is loaded before the promo query below, which reads
     * mModel.mProductId, so the product lookup is expected to return a model here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUseResidueLimit = UserPrefs.getObj().USE_RESIDUE_LIMIT.get();
        //disable the common menu
        mShowCommonMenuToolbar = false;

        if (savedInstanceState != null) {
            mProductId = savedInstanceState.getInt(ARG_PRODUCT_ID);
            mOrderNo = savedInstanceState.getLong(ARG_ORDER_NO);
            mVisitId = savedInstanceState.getLong(ARG_VISIT_ID);
            mOutletId = savedInstanceState.getLong(ARG_OUTLET_ID);
            mDetailSetting = savedInstanceState.getInt(ARG_DETAIL_SETTINGS);
            // The saved-state path restores the parcelled DetailState directly;
            // onSaveInstanceState always writes it.
            mDetailState = savedInstanceState.getParcelable(ARG_STATE);
            mFacingModeId = savedInstanceState.getInt(ARG_FACING_MODE_ID);
            mDistributionModeId = savedInstanceState.getInt(ARG_DISTRIBUTION_MODE_ID);
            // Only the mode id is stored; the CaptureModeEnum is rebuilt from it on either path.
            mFacingCaptureMode = CaptureModeEnum.getModeById(mFacingModeId);
            mReadOnlyMode = savedInstanceState.getBoolean(ARG_READ_ONLY_MODE);
            mIsSavedDocument = savedInstanceState.getBoolean(ARG_IS_ORDER_SAVED);
            isEditDocumentEnabled = savedInstanceState.getBoolean(ARG_IS_EDIT_DOCUMENT_ENABLED);
            // The model itself is not parcelled. It is read again from the database, so a
            // recreated screen shows the quantities as currently stored.
            mModel = DbOrderDetail.getProduct(mProductId, mOrderNo, mVisitId, mIsSavedDocument, false);
        } else {
            Bundle args = getArguments();
            init(args);
        }
        // Placed after both branches because it needs mOutletId, which either branch may set.
        mUplOLIdFilter.addAll(DbUPLOutletMap.getUplOutletMap(mOutletId));

        // Loaded here rather than in initValues because initPromoInfoArea, called from
        // onCreateView, reads its size to decide whether the promo area exists at all.
        mPromoInfoList = DbOrderPromo.getPromoListForProduct(mOrderNo, mModel.mProductId);

        // The view model is obtained from the activity's ViewModelProvider, so the refresh set it
        // holds is shared with whatever else uses the same activity. The observer receives the
        // order numbers that need reloading.
        RealTimePricingViewModel model = new ViewModelProvider(getToolbarActivity(), new ViewModelFactory()).get(RealTimePricingViewModel.class);
        model.getToRefreshSet().observe(this, ids -> {
            if (ids.size() > 0) {
                // The ids are copied into a new HashSet. The removal and the test for mOrderNo
                // then use this copy and not the observed value. The screen reloads only when its
                // own order is in the set.
                Set<Long> ordersToRefresh = new HashSet<>(ids);
                model.removeToRefresh(ordersToRefresh);
                if (ordersToRefresh.contains(mOrderNo)) refresh();
            }
        });

        mShowNavigationBack = true;

        Logger.log(Event.OrderProductDetails, Activity.Create);
    }

    /**
     * Inflates the layout into the frame given by ToolbarFragment and caches the area views. Each
     * collapsible area's chevron icon and visibility are set from mDetailState. It ends with
     * initDataViews, so all field views exist before onViewCreated calls initValues.
     */
    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout container, Bundle savedInstanceState) {
        // Inflated with no parent and then added explicitly to the container supplied by the
        // toolbar fragment.
        final View view = inflater.inflate(R.layout.frg_order_detail, null);
        container.addView(view);

        mRootContainer = view.findViewById(R.id.frg_order_detail_root_container);
        mOrderDataArea = view.findViewById(R.id.frg_order_detail_order_data_area);
        mInfoDataArea = view.findViewById(R.id.frg_order_detail_information_data_area);
        mCustomerCardDataArea = view.findViewById(R.id.frg_order_detail_customer_card_data_area);
        mImageViewUPL = view.findViewById(R.id.frg_order_detail_upl_indicator);
        mUplList = view.findViewById(R.id.frg_order_detail_upl_list);
        mLastSoldList = view.findViewById(R.id.frg_order_detail_last_sold_list);
        mUplContainer = view.findViewById(R.id.frg_order_detail_upl_container);

        mFragmentToolbar.setVisibility(View.VISIBLE);
        mFragmentToolbar.setTitle(R.string.label_order_detail_title);

        // Runs before the order area is set up. It depends on mPromoInfoList, which onCreate
        // loaded.
        initPromoInfoArea(view);

        //init ORDER data area
        View orderChevron = view.findViewById(R.id.frg_order_detail_order_chevron);
        orderChevron.setOnClickListener(this);
        // The chevron drawable and the area visibility are both taken from the same stored flag,
        // so they start in step. toggleVisibility later flips them together.
        orderChevron.setBackgroundResource(mDetailState.getOrderAreaVisible() ? R.drawable._chevron_up : R.drawable._chevron_down);
        mOrderDataArea.setVisibility(mDetailState.getOrderAreaVisible() ? View.VISIBLE : View.GONE);
        // The facing holder receives the capture mode, so its widget matches STOCK, PRESENCE or
        // ABSENCE. Its clicks reach onClick through the three facing ids.
        mFacingArea = new ItemHolder(view, mFacingCaptureMode, R.id.item_frg_order_row_facing_holder, R.id.item_frg_order_row_facing_value, R.id.item_frg_order_row_facing);
        mFacingArea.setOnClickListener(this);
        mFacingArea.setEnabled(isEditDocumentEnabled);

        View infoChevron = view.findViewById(R.id.frg_order_detail_information_chevron);
        //init INFORMATION data area
        infoChevron.setOnClickListener(this);
        infoChevron.setBackgroundResource(mDetailState.getInformationAreaVisible() ? R.drawable._chevron_up : R.drawable._chevron_down);
        mInfoDataArea.setVisibility(mDetailState.getInformationAreaVisible() ? View.VISIBLE : View.GONE);

        // mButtonManufactureDate is assigned only when the residue limit preference is on.
        // initValues guards its use with the same mUseResidueLimit flag, so the field is never
        // touched while null.
        if (mUseResidueLimit) {
            mButtonManufactureDate = view.findViewById(R.id.frg_order_detail_manufacture_date);
            mButtonManufactureDate.setOnClickListener(this);
            mButtonManufactureDate.setEnabled(isEditDocumentEnabled);
            view.findViewById(R.id.frg_order_detail_manufacture_date_clear).setOnClickListener(this);
        } else {
            view.findViewById(R.id.frg_order_detail_manufacture_date_container).setVisibility(View.GONE);
        }

        //Show button for viewing product content
        Button htmlButton = view.findViewById(R.id.btn_visit_details_copy);
        // The content button appears only when the model says content exists. It starts
        // ContentActivity with the product id as a string and the Products content type value.
        if (mModel.mHasContent) {
            htmlButton.setVisibility(View.VISIBLE);
            htmlButton.setOnClickListener(v -> {
                Intent intent = new Intent(getActivity(), ContentActivity.class);
                intent.putExtra("ContentActivity.EXTRAS_KEY_CDB_ENTITY_ID", Integer.toString(mProductId));
                intent.putExtra("ContentActivity.EXTRAS_KEY_CDB_ENTITY_TYPE_ID", ContentTypes.Products.getValue());
                startActivity(intent);
            });
        } else
            htmlButton.setVisibility(View.GONE);

        // These five flags choose which history columns the customer card shows. They also decide
        // together whether the card is shown at all.
        boolean showLastDistribution = Preferences.getObj().B_SHOW_LAST_DISTRIBUTION.get();
        boolean showLastOrderingQty = Preferences.getObj().B_SHOW_LAST_ORDERING.get();
        boolean showLastShipmentQty = Preferences.getObj().B_SHOW_LAST_SAL_OUT.get();
        boolean enableEstimateOrder = UserPrefs.getObj().ENABLE_ESTIMATE_ORDER.get();
        boolean showLastSoldQty = Preferences.getObj().B_SHOW_LAST_SOLD_QUANTITY.get();

        // The card is hidden when the previous-order preference is off, or when all five column
        // flags are false. With previous order on and only the estimate flag true, the card shows
        // one column.
        if (!Preferences.getObj().B_SHOW_PREVIOUS_ORDER.get() ||
                (!showLastDistribution && !showLastOrderingQty && !showLastShipmentQty && !enableEstimateOrder && !showLastSoldQty)) {
            view.findViewById(R.id.frg_order_detail_customer_card).setVisibility(View.GONE);
        } else {
            //init CUSTOMER CARD data area
            View customerCardChevron = view.findViewById(R.id.frg_order_detail_customer_card_chevron);
            customerCardChevron.setOnClickListener(this);
            customerCardChevron.setBackgroundResource(mDetailState.getCustomerCardAreaVisible() ? R.drawable._chevron_up : R.drawable._chevron_down);

            mCustomerCardContainer = view.findViewById(R.id.frg_order_detail_customer_card_container);
            // Rows are built only if the area starts expanded. Otherwise the first chevron click
            // builds them through initCustomerCard.
            if (mDetailState.getCustomerCardAreaVisible()) {
                mCustomerCardDataArea.setVisibility(View.VISIBLE);
                initCustomerCard();
            } else {
                mCustomerCardDataArea.setVisibility(View.GONE);
            }

            view.findViewById(R.id.frg_order_detail_customer_card_header_column_distribution).setVisibility(showLastDistribution ? View.VISIBLE : View.GONE);
            view.findViewById(R.id.frg_order_detail_customer_card_header_column_ordered).setVisibility(showLastOrderingQty ? View.VISIBLE : View.GONE);
            view.findViewById(R.id.frg_order_detail_customer_card_header_column_shipment).setVisibility(showLastShipmentQty ? View.VISIBLE : View.GONE);
            view.findViewById(R.id.frg_order_detail_customer_card_header_column_estimate).setVisibility(enableEstimateOrder ? View.VISIBLE : View.GONE);
            view.findViewById(R.id.frg_order_detail_customer_card_header_column_sale).setVisibility(showLastSoldQty ? View.VISIBLE : View.GONE);

            // When the sold-quantity column is hidden but the shipment column is shown, the
            // shipment header takes the sale label instead.
            if (!showLastSoldQty && showLastShipmentQty) {
                ((TextView) view.findViewById(R.id.frg_order_detail_customer_card_header_column_shipment)).setText(R.string.label_order_detail_customer_card_sale);
            }
        }

        initDataViews(view);
    }


    /**
     * Sets mIsCreated before initValues so that later refresh and init calls are allowed. If a
     * date picker was restored under DIALOG_TAG_DATE_PICKER, it gets a positive-button listener
     * bound to this fragment instance, so a picked date still reaches onDateSet.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mIsCreated = true;
        initValues();

        MaterialDatePicker<Long> datePicker = (MaterialDatePicker<Long>) getParentFragmentManager().findFragmentByTag(DIALOG_TAG_DATE_PICKER);
        if (datePicker != null) {
            datePicker.addOnPositiveButtonClickListener(selection -> onDateSet(selection));
        }
    }

    /**
     * Saves every identifier and mode flag onCreate needs to rebuild the screen. The product model
     * is not saved, because onCreate reads it again from the database.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt(ARG_PRODUCT_ID, mProductId);
        outState.putLong(ARG_ORDER_NO, mOrderNo);
        outState.putLong(ARG_VISIT_ID, mVisitId);
        outState.putLong(ARG_OUTLET_ID, mOutletId);
        outState.putParcelable(ARG_STATE, mDetailState);
        outState.putInt(ARG_DETAIL_SETTINGS, mDetailSetting);
        outState.putInt(ARG_DISTRIBUTION_MODE_ID, mDistributionModeId);
        outState.putInt(ARG_FACING_MODE_ID, mFacingModeId);
        outState.putBoolean(ARG_READ_ONLY_MODE, mReadOnlyMode);
        outState.putBoolean(ARG_IS_ORDER_SAVED, mIsSavedDocument);
        outState.putBoolean(ARG_IS_EDIT_DOCUMENT_ENABLED, isEditDocumentEnabled);
    }

    /**
     * Dismisses an open NumPad before pausing. Its onDismiss callback then clears mNumPadLocked.
     */
    @Override
    public void onPause() {
        closeCalc();
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.log(Event.OrderProductDetails, Activity.Open);
    }

    @Override
    protected String getCurrentActivityId() {
        return ETransportActivity.act_OrderingDetail.getName();
    }

    @Override
    protected int getGamificationNotifyMode() {
        return 1;
    }


    /**
     * Routes every click registered with this listener. The chevrons toggle an area and record the
     * new state in mDetailState; the analog rows open the analog calculator using the index stored
     * as the view tag; the remaining ids open the returnable calculator or handle the manufacture
     * date.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.item_frg_order_row_facing:
            case R.id.item_frg_order_row_facing_holder:
            case R.id.item_frg_order_row_facing_value:
                facingClick(v, mModel);
                break;
            case R.id.frg_order_detail_order_chevron: {
                boolean visible = toggleVisibility(v, mOrderDataArea);
                mDetailState.setOrderAreaVisible(visible);
                break;
            }
            case R.id.frg_order_detail_promo_chevron: {
                boolean visible = toggleVisibility(v, mPromoInfoContainer);
                mDetailState.setPromoAreaVisible(visible);
                break;
            }
            case R.id.frg_order_detail_information_chevron: {
                boolean visible = toggleVisibility(v, mInfoDataArea);
                mDetailState.setInformationAreaVisible(visible);
                break;
            }
            case R.id.frg_order_detail_customer_card_chevron: {
                boolean visible = toggleVisibility(v, mCustomerCardDataArea);
                //update the current state
                mDetailState.setCustomerCardAreaVisible(visible);
                initCustomerCard();
                break;
            }
            case R.id.frg_order_detail_full_analog_qty_holder: {
                // The tag is the row index set in fillFullAnalogProductsList, so it indexes
                // mProductFullAnalogsList. For example, ordered 5 plus stock 20 passes 25 as
                // orderedWithStocks, and saveProductAnalog receives the same 25.
                int analogIndex = (int) v.getTag();
                double orderedWithStocks = mModel.mOrderedQty + mModel.mProductStockValue;
                showOrderCalc(mModel.mProductId, orderedWithStocks, true, analogIndex, v);
                break;
            }
            case R.id.frg_order_detail_partial_analog_qty_holder: {
                // Same as the full-analog case, but the index refers to mProductPartialAnalogsList
                // and isFull is false.
                int analogIndex = (int) v.getTag();
                double orderedWithStocks = mModel.mOrderedQty + mModel.mProductStockValue;
                showOrderCalc(mModel.mProductId, orderedWithStocks, false, analogIndex, v);
                break;
            }
            case R.id.frg_order_detail_returnable_value:
                // Opens the calculator only when the clicked view is a CalcButton.
                if (v instanceof CalcButton)
                    showReturnableCalc(v);
                break;
            case R.id.frg_order_detail_manufacture_date:
                // The picker opens on today's date, not on the stored manufacture date.
                showDatePickerDialog(Calendar.getInstance());
                break;
            case R.id.frg_order_detail_manufacture_date_clear:
                // Deletes the stored date for this visit and product and reloads, and initValues
                // then shows empty text for the null date.
                DBProductsOrdered.removeManufactureDate(mVisitId, Integer.toString(mProductId));
                refresh();
            default:
                break;
        }
    }

    /**
     * MaterialDatePicker reports the chosen day as UTC midnight in milliseconds, so year, month
     * and day are read in UTC and then set on a local calendar at 00:00:00. Reading the value in
     * local time could give the wrong day: at UTC-5 the same instant is 19:00 on the day before.
     * The date is stored as a Julian day for this visit and product, and refresh redraws the
     * button text.
     */
    public void onDateSet(Long selection) {
        Calendar selectedDate = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        selectedDate.setTimeInMillis(selection);
        Calendar calendar = Calendar.getInstance();
        calendar.set(selectedDate.get(Calendar.YEAR), selectedDate.get(Calendar.MONTH), selectedDate.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        DBProductsOrdered.saveManufactureDate(mVisitId, Integer.toString(mProductId), JulianDay.dateToJulianDay(calendar));
        refresh();
    }

    @Override
    public Integer getFragmentNameId() {
        return R.string.label_order_detail_title;
    }

    /**
     * Returns the live DetailState object, not a copy, so the caller sees later chevron toggles.
     */
    public DetailState getListState() {
        return mDetailState;
    }

    /**
     * Reloads the model with the same arguments onCreate used and refills every view. Before
     * onViewCreated it does nothing, because the view fields are still null.
     */
    public void refresh() {
        if (mIsCreated) {
            mModel = DbOrderDetail.getProduct(mProductId, mOrderNo, mVisitId, mIsSavedDocument, false);
            initValues();
        }
    }

    /**
     * Changes only the field. Nothing reloads until the next refresh, which then reads the new
     * order.
     */
    public void setOrderNo(long orderNo) {
        mOrderNo = orderNo;
    }

    /**
     * Reads the identifiers and flags from an arguments Bundle. Read-only mode comes from the
     * settings bit: mDetailSetting 0x13 & 0x10 gives 0x10, so it is read-only. A missing
     * DetailState keeps the current one. The model is loaded here, and the views are refilled only
     * if they already exist.
     */
    public void init(Bundle args) {
        mProductId = args.getInt(ARG_PRODUCT_ID);
        mOrderNo = args.getLong(ARG_ORDER_NO);
        mVisitId = args.getLong(ARG_VISIT_ID);
        mOutletId = args.getLong(ARG_OUTLET_ID);
        mDetailSetting = args.getInt(ARG_DETAIL_SETTINGS);
        mDistributionModeId = args.getInt(ARG_DISTRIBUTION_MODE_ID);
        mFacingModeId = args.getInt(ARG_FACING_MODE_ID);
        mReadOnlyMode = (mDetailSetting & SETTINGS_READ_ONLY_MODE) != 0;

        DetailState detailState = args.getParcelable(ARG_STATE);
        if (detailState != null) {
            mDetailState = detailState;
        }

        mFacingCaptureMode = CaptureModeEnum.getModeById(mFacingModeId);
        mIsSavedDocument = args.getBoolean(ARG_IS_ORDER_SAVED);
        mModel = DbOrderDetail.getProduct(mProductId, mOrderNo, mVisitId, mIsSavedDocument, false);
        if (mIsCreated) {
            initValues();
        }
        isEditDocumentEnabled = args.getBoolean(ARG_IS_EDIT_DOCUMENT_ENABLED);
    }

    /**
     * Looks up and caches every field view that initValues fills, and attaches the
     * copy-to-clipboard long-press handlers. A null view leaves all of them unassigned.
     */
    private void initDataViews(View view) {
        if (view == null) {
            return;
        }

        // When PLU codes are on, the PLU row is shown and the barcode row is always shown as well,
        // whatever the other barcode settings say.
        boolean useProductCodePLU = UserPrefs.getObj().B_SHOW_PRODUCT_CODE_PLU.get();

        //Product name
        mTextViewProductName = view.findViewById(R.id.frg_order_detail_product_name);

        //Order qty
        mOrderCalcBtn = view.findViewById(R.id.holder_frg_order_detail_order_value);
        mOrderCalcBtn.setTittleGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

        //Returnable
        mReturnableArea = view.findViewById(R.id.frg_order_detail_returnable_area);
        mCalcButtonReturnable = view.findViewById(R.id.frg_order_detail_returnable_value);
        mCalcButtonReturnable.setTittleGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

        //Discount
        mCalcBtnDiscount = view.findViewById(R.id.frg_order_detail_order_discount);
        mCalcBtnDiscount.setTittleGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

        //Promo Id
        mLayoutPromoIdArea = view.findViewById(R.id.frg_order_detail_order_promo_id_area);
        mSpinnerPromoId = view.findViewById(R.id.frg_order_detail_order_promo_id);

        //Price
        mTextViewOrderPrice = view.findViewById(R.id.frg_order_detail_order_price);

        //Stock
        mTextViewOrderStock = view.findViewById(R.id.frg_order_detail_order_stock);

        //Product Code
        mTextViewProductCode = view.findViewById(R.id.frg_order_detail_product_code);
        // A long press copies the displayed product code to the clipboard as plain text and
        // confirms with a toast. Returning true consumes the event, so no normal click follows.
        mTextViewProductCode.setOnLongClickListener(v -> {
            ClipboardManager clipboard = (ClipboardManager) requireContext().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("label", mTextViewProductCode.getText());
            clipboard.setPrimaryClip(clip);
            Toast.makeText(requireContext(), R.string.label_text_copied_to_clipboard, Toast.LENGTH_LONG).show();
            return true;
        });

        //Article Code
        mTextViewArticleCode = view.findViewById(R.id.frg_order_detail_hlcode);

        //Local product code
        mTextViewLocalProductCodeContainer = view.findViewById(R.id.frg_order_detail_local_product_code_container);
        mTextViewLocalProductCode = view.findViewById(R.id.frg_order_detail_local_product_code);

        //Barcode
        mTextViewBarcode = view.findViewById(R.id.frg_order_detail_barcode);
        mTextViewBarcode.setOnLongClickListener(v -> {
            ClipboardManager clipboard = (ClipboardManager) requireContext().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("label", mTextViewBarcode.getText());
            clipboard.setPrimaryClip(clip);
            Toast.makeText(requireContext(), R.string.label_text_copied_to_clipboard, Toast.LENGTH_LONG).show();
            return true;
        });
        // With PLU off, the barcode row is hidden when SHOW_BARCODE is off or the assortment-list
        // setting equals 1. With PLU off, SHOW_BARCODE on and that setting at 2, the row is
        // visible.
        view.findViewById(R.id.frg_order_detail_barcode_container)
                .setVisibility(!useProductCodePLU &&
                        (!Preferences.getObj().SHOW_BARCODE.get() || Preferences.getObj().I_SHOW_VALUE_ON_ASSORTMENT_LIST.get() == 1)
                        ? View.GONE : View.VISIBLE);

        //PLU
        mTextViewPLUCode = view.findViewById(R.id.frg_order_detail_product_plu_code);
        view.findViewById(R.id.frg_order_detail_product_plu_code_container).setVisibility(useProductCodePLU ? View.VISIBLE : View.GONE);

        //Product Category
        mTextViewProductCategory = view.findViewById(R.id.frg_order_detail_product_category);

        //Product Group
        mTextViewProductGroup = view.findViewById(R.id.frg_order_detail_product_group);

        //Product Type
        mTextViewProductType = view.findViewById(R.id.frg_order_detail_product_type);

        //Product Brand
        mTextViewProductBrand = view.findViewById(R.id.frg_order_detail_product_brand);

        //Product Weight
        mTextViewProductWeight = view.findViewById(R.id.frg_order_detail_product_weight);

        //Product Volume
        mTextViewProductVolume = view.findViewById(R.id.frg_order_detail_product_volume);

        //Package qty
        mTextViewPackageQty = view.findViewById(R.id.frg_order_detail_package_qty);

        //Recommended price
        mTextViewRecommendedPrice = view.findViewById(R.id.frg_order_detail_recommended_price);

        //Wholesale price
        mTextViewWholesalePrice = view.findViewById(R.id.frg_order_detail_wholesale_price);

        //Quant qty
        mTextViewQuantQty = view.findViewById(R.id.frg_order_detail_quant_qty);

        //Packing qty
        mTextViewProductPackageQty = view.findViewById(R.id.frg_order_detail_product_package_qty);

        //Local Mix
        mTextViewLocalMix = view.findViewById(R.id.frg_order_detail_local_mix);
        mMixContainer = view.findViewById(R.id.frg_order_detail_local_mix_container);

        //Estimate
        mEstimateArea = view.findViewById(R.id.frg_order_detail_estimate_area);
        mCalcBtnEstimate = view.findViewById(R.id.frg_order_detail_estimate);
        mCalcBtnEstimate.setTittleGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

        //Previous Estimate
        mPrevEstimateArea = view.findViewById(R.id.frg_order_detail_previous_estimate_area);
        mTextViewPrevEstimate = view.findViewById(R.id.frg_order_detail_previous_estimate);

        //Full Analogs
        mFullAnalogsListArea = view.findViewById(R.id.frg_order_detail_full_analogs_list_area);

        //Partial Analogs
        mPartialAnalogsListArea = view.findViewById(R.id.frg_order_detail_partial_analogs_list_area);

        //Full Analogs container
        mFullAnalogsContainer = view.findViewById(R.id.frg_order_detail_full_analogs_list);

        //Partial Analogs container
        mPartialAnalogsContainer = view.findViewById(R.id.frg_order_detail_partial_analogs_list);

        //Recommended Data Area
        mRecommendedDataArea = view.findViewById(R.id.frg_order_detail_order_recommended_data_area);

        //OTextView
        mOTextView = view.findViewById(R.id.frg_order_detail_recommended_o_value);

        //STextView
        mSTextView = view.findViewById(R.id.frg_order_detail_recommended_s_value);

        //LTextView
        mLTextView = view.findViewById(R.id.frg_order_detail_recommended_l_value);

        //Last update
        mLastUpdateDateTextView = view.findViewById(R.id.frg_order_detail_recommended_last_modified_date_value);
    }

    /**
     * Writes every value from mModel and the Order into the views. It runs after creation and on
     * each refresh, so the values it derives here (mUseQuants, mHasBaseOrder, mIsDiscountEnable,
     * the analog lists) also refresh each time.
     */
    private void initValues() {
        if (mModel == null) {
            return;
        }

        mTextViewProductName.setText(mModel.mProductName);
        // Facing is shown only with the SHOW_FACING bit set, for a non-return line, when the
        // installed-column preference is on. In STOCK mode a numeric value is formatted as a
        // quantity; a null or "-1" value, or any other mode, is passed to the holder unchanged.
        if ((mDetailSetting & SETTINGS_SHOW_FACING) != 0 && !mModel.mIsReturn && Preferences.getObj().I_INSTALLED_COL_SHOW.get()) {
            String facingQty = mFacingCaptureMode == CaptureModeEnum.STOCK && mModel.mFacing != null && !mModel.mFacing.equals("-1")
                    ? FormatterUtility.updateFormat(mModel.mProductIsWeight, Double.valueOf(mModel.mFacing), mModel.mBasicUnitQtyCurr, mModel.mBasicUnitQtyCurr == 1, Preferences.getObj().B_SHOW_CONSUMER_UNIT_BRACKETS.get())
                    : mModel.mFacing;
            mFacingArea.update(facingQty);
        } else {
            mFacingArea.setVisibility(View.GONE);
        }

        Order mOrder = Order.getOrder(mOrderNo);
        boolean isDiscountInParameter = Preferences.getObj().I_DISCOUNT_USAGE_MODE.get() == 2;
        Payform payform = mOrder.getPayform();
        boolean mIsEditEnabled = DbOrderTotal.priceEditEnabled(mOrder.getIsReturn());

        mUseQuants = mOrder.useQuants();
        mHasBaseOrder = mOrder.getBaseOrderNo() != null;
        // Discount is enabled when the payform allows predefined or product discounts or the usage
        // mode is 2, and the order is not a return, price editing is off and the usage mode is not
        // negative. With mode 2 on a return order the result is still false. The analog rows use
        // this flag to choose the discounted price.
        mIsDiscountEnable = (payform.getAllowPredefinedDiscount() || payform.getIsProductDiscount() || isDiscountInParameter)
                && !mOrder.getIsReturn() && !mIsEditEnabled && Preferences.getObj().I_DISCOUNT_USAGE_MODE.get() >= 0;

        // The last argument picks the list: 1 loads full analogs, 0 loads partial ones.
        mProductFullAnalogsList = DbAnalogs.getAnalogsList(mOrderNo, mModel.mProductId, mOutletId, 1);
        mProductPartialAnalogsList = DbAnalogs.getAnalogsList(mOrderNo, mModel.mProductId, mOutletId, 0);

        //Full Analogs
        mFullAnalogsListArea.setVisibility(!mProductFullAnalogsList.isEmpty() && ((mDetailSetting & SETTINGS_ORDER_TOTAL) == 0) ? View.VISIBLE : View.GONE);

        //Partial Analogs
        mPartialAnalogsListArea.setVisibility(!mProductPartialAnalogsList.isEmpty() && ((mDetailSetting & SETTINGS_ORDER_TOTAL) == 0) ? View.VISIBLE : View.GONE);

        // Rows are rebuilt only for a visible, non-empty list. Each fill method clears its
        // container first, so repeated refreshes do not duplicate rows.
        if ((!mProductFullAnalogsList.isEmpty()) && (mFullAnalogsListArea.getVisibility() == View.VISIBLE)) {
            fillFullAnalogProductsList();
        }

        if ((!mProductPartialAnalogsList.isEmpty()) && (mPartialAnalogsListArea.getVisibility() == View.VISIBLE)) {
            fillPartialAnalogProductList();
        }

        fillProductQtyDetails(mOrderCalcBtn);
        // A packaging product is not edited through the order quantity when packaging is counted
        // in the order. The returnable area below uses the opposite packaging condition.
        boolean isValueDisabledByPackaging = Preferences.getObj().B_INCLUDE_PACKAGING_IN_ORDER.get() && mModel.mIsTare;

        //Order Quantity
        mOrderCalcBtn.setEnabled(isEditDocumentEnabled && !mReadOnlyMode && !mModel.mIsBonus && !isValueDisabledByPackaging);
        mOrderCalcBtn.resetSelection();
        // The lambda reads the mModel field at click time, so after a refresh it uses the reloaded
        // model and not the one present when the listener was set.
        mOrderCalcBtn.setOnClickListener(v -> showOrderEditCalc(mModel, v));

        //Discount
        String discountText = StringUtils.isEmpty(mModel.mDiscountWithoutPromo) || mModel.mDiscount.equals(mModel.mDiscountWithoutPromo)
                ? mModel.mDiscount
                : String.format(Locale.US, "%s (%s Promo)", mModel.mDiscountWithoutPromo, mModel.mDiscount);
        mCalcBtnDiscount.setText(discountText);
        // The discount calculator is attached only outside read-only mode, in order-total mode,
        // with discount usage mode 0 and the edit-discount bit set. Otherwise the button is styled
        // as plain text. The next line then sets its enabled state from the edit flag and the
        // bonus flag in both cases.
        if (!mReadOnlyMode && (mDetailSetting & SETTINGS_ORDER_TOTAL) != 0 && Preferences.getObj().I_DISCOUNT_USAGE_MODE.get() == 0 && (mDetailSetting & SETTINGS_ALLOW_EDIT_DISCOUNT) != 0) {
            mCalcBtnDiscount.setEnabled(true);
            mCalcBtnDiscount.resetSelection();
            mCalcBtnDiscount.setOnClickListener(this::showDiscountCalc);
        } else {
            mCalcBtnDiscount.applyTextViewAppearance();
        }
        mCalcBtnDiscount.setEnabled(isEditDocumentEnabled && !mModel.mIsBonus);

        //Promo id
        initPromoId();

        //Order Price
        mTextViewOrderPrice.setText(mModel.mProductPrice);

        //Order Stock
        mTextViewOrderStock.setText(FormatterUtility.updateFormat(mModel.mProductIsWeight, mModel.mProductStockValue, mModel.mBasicUnitQtyCurr, mModel.mBasicUnitQtyCurr == 1));

        ///Returnable
        if ((mDetailSetting & SETTINGS_ORDER_TOTAL) != 0 && mModel.mIsTare && !Preferences.getObj().B_INCLUDE_PACKAGING_IN_ORDER.get()) {
            mReturnableArea.setVisibility(View.VISIBLE);
            mCalcButtonReturnable.setEnabled(isEditDocumentEnabled);
            mCalcButtonReturnable.setText(FormatterUtility.updateFormat(mModel.mProductIsWeight, mModel.mReturnable, mModel.mBasicUnitQtyCurr, mModel.mBasicUnitQtyCurr == 1, Preferences.getObj().B_SHOW_CONSUMER_UNIT_BRACKETS.get()));
            if (!mReadOnlyMode) {
                mReturnableArea.setOnClickListener(this);
                mCalcButtonReturnable.setOnClickListener(this);
            }
        } else {
            mReturnableArea.setVisibility(View.GONE);
        }

        // English symbols force a dot as the decimal separator whatever the device locale. The
        // "0.000" pattern turns 1.5 into "1.500" and "0.00" turns 12.3 into "12.30". The "0"
        // pattern uses DecimalFormat's default half-even rounding, so 2.5 becomes "2".
        final DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.ENGLISH);
        final DecimalFormat decimalFormatForQty = new DecimalFormat("0", symbols);
        final DecimalFormat decimalFormatForWeightAndVolume = new DecimalFormat("0.000", symbols);
        final DecimalFormat decimalFormatForPrice = new DecimalFormat("0.00", symbols);

        mTextViewProductCode.setText(mModel.mProductCode);
        mTextViewArticleCode.setText(mModel.mHLCode);

        // The local code row appears whenever the local coding preference is non-zero.
        if (Preferences.getObj().I_USE_LOCAL_PRODUCT_CODING.get() != 0) {
            mTextViewLocalProductCodeContainer.setVisibility(View.VISIBLE);
            mTextViewLocalProductCode.setText(mModel.mLocalProductCode);
        } else {
            mTextViewLocalProductCodeContainer.setVisibility(View.GONE);
        }

        mTextViewBarcode.setText(mModel.mBarcode);
        mTextViewProductCategory.setText(mModel.mCategoryName);
        mTextViewProductGroup.setText(mModel.mGroupName);
        mTextViewProductType.setText(mModel.mTypeName);
        mTextViewProductBrand.setText(mModel.mBrandName);
        mTextViewProductWeight.setText(decimalFormatForWeightAndVolume.format(mModel.mUnitWeight) + getString(R.string.label_sale_plans_full_info_weight_unit));
        mTextViewProductVolume.setText(decimalFormatForWeightAndVolume.format(mModel.mProductVolume) + getString(R.string.label_volume_dal));
        mTextViewPLUCode.setText(mModel.mCodePLU);
        fillPackageQtyDetails(mTextViewPackageQty);
        mTextViewRecommendedPrice.setText(decimalFormatForPrice.format(mModel.mRecommendedProductPrice));
        mTextViewWholesalePrice.setText(decimalFormatForPrice.format(mModel.mWholesalePrice));
        mTextViewQuantQty.setText(mModel.mQuant);
        // Package quantity keeps three decimals for weight products and is rounded to a whole
        // number otherwise.
        mTextViewProductPackageQty.setText(mModel.mProductIsWeight ? decimalFormatForWeightAndVolume.format(mModel.mProductPackageQty)
                : decimalFormatForQty.format(mModel.mProductPackageQty));
        // The mix row is hidden for empty content. The content is rendered as HTML.
        mMixContainer.setVisibility(TextUtils.isEmpty(mModel.mMixContent) ? View.GONE : View.VISIBLE);
        mTextViewLocalMix.setText(Html.fromHtml(mModel.mMixContent));

        // A null drawable hides the UPL indicator and also means no UPL name rows are added below.
        Drawable drawableUPL = UPL.getUPLProdsHilightPentagon(mProductId, Preferences.getObj().B_SHOW_UPL_ORDER_COLUMN.get(), mUplOLIdFilter);
        mImageViewUPL.setImageDrawable(drawableUPL);
        mImageViewUPL.setVisibility(drawableUPL == null ? View.GONE : View.VISIBLE);

        // Both lists are built only while the UPL list is empty, so a refresh does not add rows
        // again. The last-sold list is built inside this same check.
        if (mUplList.getChildCount() == 0) {
            LinearLayout.LayoutParams lapra = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            if (drawableUPL != null) {
                List<UplLastSoldDetails.UPLDescription> dataUPL = UplLastSoldDetails.getUplDescriptionList(mProductId, mOutletId, 1, false);
                lapra.gravity = Gravity.CENTER_VERTICAL;
                // One text row per UPL entry for the product and outlet, with the list icon tinted
                // in that entry's highlight colour.
                for (int i = 0; i < dataUPL.size(); i++) {
                    UplLastSoldDetails.UPLDescription row = dataUPL.get(i);
                    Drawable lastSoldDrawable = LastSoldDrawable.uplDrawable(getContext(), R.drawable.icon_priority_lists, row.uplHighlightColor);
                    String text = row.uplName;
                    TextView tvLastSolds = LastSoldDrawable.uplLastSoldDetailsTextView(getContext(), lapra, text, lastSoldDrawable);
                    mUplList.addView(tvLastSolds);
                }
            }
            if (mLastSoldList.getChildCount() == 0) {
                List<UplLastSoldDetails.LastSoldModel> dataLastSold = UplLastSoldDetails.getLastSoldProductList(mProductId, mOutletId);
                for (int i1 = 0; i1 < dataLastSold.size(); i1++) {
                    UplLastSoldDetails.LastSoldModel row = dataLastSold.get(i1);
                    Drawable lastSoldDrawable = LastSoldDrawable.lastSoldDrawable(getContext(), row.mColorID, row.mUseColorOfCountry);
                    String text = row.mLastSoldTypeName;
                    TextView tvLastSolds = LastSoldDrawable.uplLastSoldDetailsTextView(getContext(), lapra, text, lastSoldDrawable);
                    mLastSoldList.addView(tvLastSolds);
                }
            }
        }
        // The surrounding container is hidden only when neither list gained any rows.
        mUplContainer.setVisibility(mUplList.getChildCount() == 0 && mLastSoldList.getChildCount() == 0 ? View.GONE : View.VISIBLE);

        // A null manufacture date shows empty text. Otherwise the Julian day is turned back into a
        // Date and shown with an abbreviated weekday and month and the year.
        if (mUseResidueLimit) {
            if (mModel.mManufactureDate == null) {
                mButtonManufactureDate.setText("");
            } else {
                Date date = JulianDay.julianDayToDate(mModel.mManufactureDate);
                mButtonManufactureDate.setText(DateUtils.formatDateTime(getActivity(), date.getTime(),
                        DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR
                                | DateUtils.FORMAT_ABBREV_WEEKDAY | DateUtils.FORMAT_ABBREV_MONTH));
            }
        }

        // The estimate area needs the estimate-order preference, a non-return line and the
        // previous-order preference. The estimate button takes a click listener only outside
        // read-only mode.
        if (UserPrefs.getObj().ENABLE_ESTIMATE_ORDER.get() && !mModel.mIsReturn && Preferences.getObj().B_SHOW_PREVIOUS_ORDER.get()) {
            mEstimateArea.setVisibility(View.VISIBLE);
            String qty = FormatterUtility.updateFormat(mModel.mProductIsWeight, mModel.mEstimateQty, mModel.mBasicUnitQtyCurr, mModel.mBasicUnitQtyCurr != 1);
            mCalcBtnEstimate.setEnabled(isEditDocumentEnabled);
            mCalcBtnEstimate.setText(qty);
            if (!mReadOnlyMode)
                mCalcBtnEstimate.setOnClickListener(this::showEstimateCalc);
            // The previous estimate is read from ProductCache and shown only when the
            // estimate-calculation preference is on; otherwise that row is hidden.
            if (UserPrefs.getObj().SHOW_ESTIMATE_ORDER_CALC.get()) {
                mPrevEstimateArea.setVisibility(View.VISIBLE);
                String prevEstimateQty = FormatterUtility.updateFormat(mModel.mProductIsWeight, Double.valueOf(ProductCache.getRecentEstimate(mModel.mProductId)), mModel.mBasicUnitQtyCurr, mModel.mBasicUnitQtyCurr != 1);
                mTextViewPrevEstimate.setText(prevEstimateQty);
            } else {
                mPrevEstimateArea.setVisibility(View.GONE);
            }
        } else {
            mEstimateArea.setVisibility(View.GONE);
            mPrevEstimateArea.setVisibility(View.GONE);
        }

        // The recommended area's visibility follows the formula check. Its four values are written
        // whether the area is visible or not.
        mRecommendedDataArea.setVisibility(OrderRecommendedParamHolder.isEcobaltFormula() ? View.VISIBLE : View.GONE);
        mOTextView.setText(Double.toString(mModel.mO));
        mSTextView.setText(Double.toString(mModel.mS));
        mLTextView.setText(Double.toString(mModel.mL));
        mLastUpdateDateTextView.setText(mModel.mLastUpdateDate);
    }

    /**
     * Builds the promo spinner for this product. The list starts with one empty PromoModel; each
     * outlet promo whose items resolve to this product is added after it. The area becomes visible
     * only when at least one real promo was added, and it is enabled only when the ordered
     * quantity is above zero.
     */
    private void initPromoId() {
        boolean isVisible = false;
        boolean isEnable = mModel.mOrderedQty > 0;

        if (UserPrefs.getObj().DISPLAY_PROMO_EXTERNAL_CODE.get()) {
            List<PromoModel> promoList = new ArrayList<>();
            PromoModel emptyItem = new PromoModel();
            promoList.add(emptyItem);

            for (PromoModel promo : DbPromo.createPromoList(mOutletId, new PromoFilterStateHolder(false), null).getItems()) {
                // The five UNION ALL branches resolve a promo's items to product ids by ObjectType
                // 0 to 4: directly by product, through tblProductCombine by HLCode, and by product
                // type, product group and brand. The [promo_id] placeholder is replaced on the
                // next line.
                String query = "SELECT p.Product_Id FROM tblProducts p INNER JOIN tblPromoActivitiesByItem pabi ON p.Product_Id = pabi.Item_id INNER JOIN tblPromoActivities pa ON pa.PromoActivities_ID = pabi.PromoActivities_ID WHERE pa.PromoActivities_ID = '[promo_id]' AND pa.ObjectType = 0 UNION ALL SELECT p.Product_Id FROM tblProductCombine pc INNER JOIN tblProducts p ON pc.HLCode = p.HLCode INNER JOIN tblPromoActivitiesByItem pabi ON pc.HLCode = pabi.Item_id INNER JOIN tblPromoActivities pa ON pa.PromoActivities_ID = pabi.PromoActivities_ID WHERE pa.PromoActivities_ID = '[promo_id]' AND pa.ObjectType = 1 UNION ALL SELECT p.Product_Id FROM tblProductTypes pt INNER JOIN tblProducts p ON pt.ProductType_Id = p.ProductType_Id INNER JOIN tblPromoActivitiesByItem pabi ON pt.ProductType_Id = pabi.Item_id INNER JOIN tblPromoActivities pa ON pa.PromoActivities_ID = pabi.PromoActivities_ID WHERE pa.PromoActivities_ID = '[promo_id]' AND pa.ObjectType = 2 UNION ALL SELECT p.Product_Id FROM tblProductGroups pd INNER JOIN tblProducts p ON pd.ProdGroup_Id = p.ProdGroup_Id INNER JOIN tblPromoActivitiesByItem pabi ON pd.ProdGroup_Id = pabi.Item_id INNER JOIN tblPromoActivities pa ON pa.PromoActivities_ID = pabi.PromoActivities_ID WHERE pa.PromoActivities_ID = '[promo_id]' AND pa.ObjectType = 3 UNION ALL SELECT p.Product_Id FROM tblProductBrands pb INNER JOIN tblProducts p ON pb.ProductBrand_Id = p.ProductBrand_Id INNER JOIN tblPromoActivitiesByItem pabi ON pb.ProductBrand_ID = pabi.Item_id INNER JOIN tblPromoActivities pa ON pa.PromoActivities_ID = pabi.PromoActivities_ID WHERE pa.PromoActivities_ID = '[promo_id]' AND pa.ObjectType = 4 ";
                query = query.replace("[promo_id]", String.valueOf(promo.mPromoId));
                // The cursor is closed by try-with-resources. The loop stops at the first row
                // matching this product, so each promo is added at most once.
                try (Cursor cursor = MainDbProvider.query(query)) {
                    while (cursor.moveToNext()) {
                        int product_Id = cursor.getInt(0);
                        if (product_Id == mProductId) {
                            promoList.add(promo);
                            break;
                        }
                    }
                }
            }
            // A size above 1 means at least one promo besides the empty first entry.
            if (promoList.size() > 1) {
                isVisible = true;
                PromoIdListAdapter promoIdAdapter = new PromoIdListAdapter(getActivity(), promoList);
                mSpinnerPromoId.setAdapter(promoIdAdapter);

                // Reads the promo currently stored on this product's order line and selects the
                // matching adapter position before the listener is attached.
                String query2 = "SELECT PromoActivities_ID FROM tblOutletOrderD " +
                        "WHERE Product_Id=[Product_Id] AND Edit=1 AND OrderNo=(SELECT OrderNo FROM tblOutletOrderH WHERE Edit=(SELECT PrefValue FROM tblPreferences WHERE Pref_Id=-1000))";
                query2 = query2.replace("[Product_Id]", String.valueOf(mModel.mProductId));
                long promoId = MainDbProvider.queryForLong(query2);
                mSpinnerPromoId.setSelection(promoIdAdapter.getItemPositionByID(promoId));

                // Each selection is written straight to the order line. Position 0 is the empty
                // entry and stores SQL null; any other position stores that promo's id.
                mSpinnerPromoId.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        String query = "UPDATE tblOutletOrderD SET PromoActivities_ID=[PromoActivities_ID] " +
                                "WHERE Product_Id=[Product_Id] AND Edit=1 AND OrderNo=(SELECT OrderNo FROM tblOutletOrderH WHERE Edit=(SELECT PrefValue FROM tblPreferences WHERE Pref_Id=-1000))";
                        query = query.replace("[PromoActivities_ID]", position == 0 ? "null" : String.valueOf(((PromoModel) mSpinnerPromoId.getAdapter().getItem(position)).mPromoId));
                        query = query.replace("[Product_Id]", String.valueOf(mModel.mProductId));
                        MainDbProvider.execSQL(query);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
            }
        }
        mLayoutPromoIdArea.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        mLayoutPromoIdArea.setEnabled(isEnable);
        mSpinnerPromoId.setEnabled(isEnable);
    }

    /**
     * Shows the ordered quantity formatted for the model's consumer unit, followed by that unit's
     * name. mModel.mConsumerUnitId must be a key in the map, because each get is dereferenced
     * without a check.
     */
    private void fillProductQtyDetails(CalcButton calcBtn) {
        LinkedHashMap<Integer, ConsumerUnitInfo> consumerUnits = DbConsumerUnits.getConsumerUnits(mModel.mProductId, false);

        calcBtn.setText(FormatterUtility.updateFormat(mModel.mProductIsWeight, mModel.mOrderedQty, consumerUnits.get(mModel.mConsumerUnitId).getBasicUnitQty(), consumerUnits.get(mModel.mConsumerUnitId).getBasicUnitQty() == 1)
                + " " + consumerUnits.get(mModel.mConsumerUnitId).getName());
    }

    /**
     * Lists each consumer unit as "name: qty", with the entries separated by <br> in map order.
     * The last four characters, a trailing "<br>", are cut off. With two units the text is "Pack:
     * 6<br>Box: 24", rendered as two lines; with none the text stays empty.
     */
    private void fillPackageQtyDetails(TextView txtQty) {
        LinkedHashMap<Integer, ConsumerUnitInfo> consumerUnits = DbConsumerUnits.getConsumerUnits(mModel.mProductId, false);

        String text = "";
        for (Map.Entry<Integer, ConsumerUnitInfo> entry : consumerUnits.entrySet()) {
            text += entry.getValue().getName() + ": " + entry.getValue().getBasicUnitQty() + "<br>";
        }
        if (!TextUtils.isEmpty(text)) {
            text = text.substring(0, text.length() - 4);
        }
        txtQty.setText(Html.fromHtml(text));
    }

    /**
     * Adds one inflated row per promo that applies to this product. The top divider is hidden on
     * the first row only. The type row is hidden when the type name is empty. With an empty promo
     * list the whole promo holder is hidden and no chevron listener is set.
     */
    private void initPromoInfoArea(View view) {
        if (view == null) {
            return;
        }

        mPromoInfoContainer = view.findViewById(R.id.frg_order_detail_promo_data_area);

        if (mPromoInfoList.size() > 0) {
            //Show area
            View chevron = view.findViewById(R.id.frg_order_detail_promo_chevron);
            chevron.setOnClickListener(this);
            chevron.setBackgroundResource(mDetailState.getPromoAreaVisible() ? R.drawable._chevron_up : R.drawable._chevron_down);
            mPromoInfoContainer.setVisibility(mDetailState.getPromoAreaVisible() ? View.VISIBLE : View.GONE);

            LayoutInflater inflater = LayoutInflater.from(requireContext());
            for (int i = 0; i < mPromoInfoList.size(); i++) {
                DbOrderPromo.PromoInfoModel model = mPromoInfoList.get(i);
                View textView = inflater.inflate(R.layout.frg_order_detail_promo_info_row, mPromoInfoContainer, false);

                View typeHolder = textView.findViewById(R.id.frg_promo_type_holder);
                View dividerTop = textView.findViewById(R.id.frg_promo_top_divider);
                TextView activityName = textView.findViewById(R.id.frg_promo_activity_name_value);
                TextView promoPeriod = textView.findViewById(R.id.frg_promo_activity_period_value);
                TextView promoType = textView.findViewById(R.id.frg_promo_type_value);
                ExpandableWebView promoDescription = textView.findViewById(R.id.frg_promo_description);

                dividerTop.setVisibility(i == 0 ? View.GONE : View.VISIBLE);
                activityName.setText(model.promoName);
                // The period is shown as start and end joined by a figure dash (U+2012) with
                // spaces around it.
                promoPeriod.setText(model.dateFrom + " \u2012 " + model.dateTo);
                if (TextUtils.isEmpty(model.promoTypeName)) {
                    typeHolder.setVisibility(View.GONE);
                } else {
                    typeHolder.setVisibility(View.VISIBLE);
                    promoType.setText(model.promoTypeName);
                }
                promoDescription.setText(model.comment);

                mPromoInfoContainer.addView(textView);
            }
        } else {
            //Hide area
            view.findViewById(R.id.frg_order_detail_promo_holder).setVisibility(View.GONE);
        }
    }

    /**
     * Clears the container and inflates one row per full analog. Each quantity holder gets this
     * fragment as click listener and its list index as tag, so onClick can find the analog again.
     * The stock line reads stock, unit and then the discounted or regular price according to
     * mIsDiscountEnable. The quantity line shows the amount ordered as this analog.
     */
    private void fillFullAnalogProductsList() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        mFullAnalogsContainer.removeAllViews();
        for (int i = 0; i < mProductFullAnalogsList.size(); i++) {
            OrderProductModel.AnalogModel analog = mProductFullAnalogsList.get(i);
            View textView;
            textView = inflater.inflate(R.layout.frg_order_detail_full_analogs_list_row, mFullAnalogsContainer, false);
            TextView txtProductName = (TextView) textView.findViewById(R.id.frg_order_detail_full_analog_name);
            TextView txtStockPrice = (TextView) textView.findViewById(R.id.frg_order_detail_full_analog_stock_and_price);
            LinearLayout linearLayout = (LinearLayout) textView.findViewById(R.id.frg_order_detail_full_analog_qty_holder);
            TextView txtQty = (TextView) textView.findViewById(R.id.frg_order_detail_full_analog_qty_value);

            linearLayout.setOnClickListener(this);
            linearLayout.setTag(i);

            final StringBuilder fTextOfProductName = new StringBuilder();
            final StringBuilder fTextOfStockPrice = new StringBuilder();
            final StringBuilder fTextOfQty = new StringBuilder();

            //Product name append
            fTextOfProductName.append(analog.mProductAnalogName);

            //Stock and Price append
            fTextOfStockPrice.append(FormatterUtility.updateFormat(analog.mProductAnalogIsWeight, analog.mProductAnalogStock, analog.mBasicUnitQtyCurr, analog.mBasicUnitQtyCurr == 1, Preferences.getObj().B_SHOW_CONSUMER_UNIT_BRACKETS.get()))
                    .append(" ")
                    .append(analog.mConsumerUnitShortName)
                    .append(" x ")
                    .append(mIsDiscountEnable ? analog.mProductAnalogPriceDiscount : analog.mProductAnalogPrice);

            //Qty append
            fTextOfQty.append(FormatterUtility.updateFormat(analog.mProductAnalogIsWeight, analog.mAnalogQtyAsAnalog, analog.mBasicUnitQtyCurr, analog.mBasicUnitQtyCurr == 1, Preferences.getObj().B_SHOW_CONSUMER_UNIT_BRACKETS.get()))
                    .append(" ")
                    .append(analog.mConsumerUnitShortName);

            //Set text in the textView
            txtProductName.setText(fTextOfProductName.toString());
            txtStockPrice.setText(fTextOfStockPrice.toString());
            txtQty.setText(fTextOfQty.toString());
            mFullAnalogsContainer.addView(textView);
        }
    }

    /**
     * Builds the partial analog rows in the same way as the full ones, with its own layout and
     * ids. The holder tag indexes mProductPartialAnalogsList.
     */
    private void fillPartialAnalogProductList() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        mPartialAnalogsContainer.removeAllViews();
        for (int i = 0; i < mProductPartialAnalogsList.size(); i++) {
            OrderProductModel.AnalogModel analog = mProductPartialAnalogsList.get(i);
            View textView;
            textView = inflater.inflate(R.layout.frg_order_detail_partial_analogs_list_row, mPartialAnalogsContainer, false);
            TextView txtProductName = (TextView) textView.findViewById(R.id.frg_order_detail_partial_analog_name);
            TextView txtStockPrice = (TextView) textView.findViewById(R.id.frg_order_detail_partial_analog_stock_and_price);
            LinearLayout linearLayout = (LinearLayout) textView.findViewById(R.id.frg_order_detail_partial_analog_qty_holder);
            TextView txtQty = (TextView) textView.findViewById(R.id.frg_order_detail_partial_analog_qty_value);

            linearLayout.setOnClickListener(this);
            linearLayout.setTag(i);

            final StringBuilder fTextOfProductName = new StringBuilder();
            final StringBuilder fTextOfStockPrice = new StringBuilder();
            final StringBuilder fTextOfQty = new StringBuilder();

            //Product name append
            fTextOfProductName.append(analog.mProductAnalogName);

            //Stock and Price append
            fTextOfStockPrice.append(FormatterUtility.updateFormat(analog.mProductAnalogIsWeight, analog.mProductAnalogStock, analog.mBasicUnitQtyCurr, analog.mBasicUnitQtyCurr == 1, Preferences.getObj().B_SHOW_CONSUMER_UNIT_BRACKETS.get()))
                    .append(" ")
                    .append(analog.mConsumerUnitShortName)
                    .append(" x ")
                    .append(mIsDiscountEnable ? analog.mProductAnalogPriceDiscount : analog.mProductAnalogPrice);

            //Qty append
            fTextOfQty.append(FormatterUtility.updateFormat(analog.mProductAnalogIsWeight, analog.mAnalogQtyAsAnalog, analog.mBasicUnitQtyCurr, analog.mBasicUnitQtyCurr == 1, Preferences.getObj().B_SHOW_CONSUMER_UNIT_BRACKETS.get()))
                    .append(" ")
                    .append(analog.mConsumerUnitShortName);

            //Set text in the textView
            txtProductName.setText(fTextOfProductName.toString());
            txtStockPrice.setText(fTextOfStockPrice.toString());
            txtQty.setText(fTextOfQty.toString());
            mPartialAnalogsContainer.addView(textView);
        }
    }

    /**
     * Fills the customer card once per fragment instance. The adapter's views are added straight
     * to a LinearLayout and not through a list view. The model's distribution string is parsed
     * with Double.parseDouble, so it has to be numeric text.
     */
    private void initCustomerCard() {
        if (!mIsCustomerCardInit) { // init only once
            mIsCustomerCardInit = true;
        } else return;

        CustomerCardAdapter customerCardAdapter = new CustomerCardAdapter(getToolbarActivity(), mModel.mProductId, Double.parseDouble(mModel.mDistribution), mDistributionModeId);
        if (customerCardAdapter.getCount() < 1) {
            mCustomerCardContainer.setVisibility(View.VISIBLE);
        } else {
            mCustomerCardContainer.setVisibility(View.VISIBLE);
            mCustomerCardContainer.removeAllViews();
            for (int i = 0; i < customerCardAdapter.getCount(); i++) {
                View item = customerCardAdapter.getView(i, null, null);
                mCustomerCardContainer.addView(item);
            }
        }
    }

    /**
     * Builds a single-date picker preset from the given calendar and opens it under
     * DIALOG_TAG_DATE_PICKER. A positive click goes to onDateSet.
     */
    private void showDatePickerDialog(Calendar calendar) {

        mDatePickerDialog = MaterialDatePicker.Builder.datePicker()
                .setTitleText(R.string.select_date)
                .setSelection(Utils.getTimeForSelection(calendar))
                .build();

        mDatePickerDialog.addOnPositiveButtonClickListener(selection -> OrderDetailFragment.this.onDateSet(selection));

        mDatePickerDialog.show(getParentFragmentManager(), DIALOG_TAG_DATE_PICKER);
    }

    /**
     * Flips the area between VISIBLE and GONE and switches the chevron icon to match. It returns
     * the new visibility, which the caller stores in mDetailState.
     */
    private boolean toggleVisibility(View chevron, View dataArea) {
        boolean newState;
        if (dataArea.getVisibility() == View.VISIBLE) {
            chevron.setBackgroundResource(R.drawable._chevron_down);
            dataArea.setVisibility(View.GONE);
            newState = false;
        } else {
            chevron.setBackgroundResource(R.drawable._chevron_up);
            dataArea.setVisibility(View.VISIBLE);
            newState = true;
        }
        return newState;
    }

    /**
     * Opens the order-quantity pad. The parameters shadow the fields of the same names. The input
     * starts at the ordered quantity in the current unit. Done notifies gamification, hands the
     * result to setOrder and clears the button's selection. The recommended, reminder and average
     * buttons replace the input with the engine's suggestion, the last quantity or the average
     * quantity.
     */
    private void showOrderEditCalc(OrderProductModel mModel, View mOrderCalcBtn) {
        if (mNumPadLocked) return;

        ((CalcButton) mOrderCalcBtn).setSelected();

        if (mNumPad != null && mNumPad.isShowing()) {
            mNumPad.dismiss();
        }

        NumPad numPad = new NumPad.Builder().context(getContext()).inputType(14)
                .functionsEnabledState(true)
                .title(mModel.mProductName)
                .lifeCycleCallback(mNumPadCallback)
                .build();

        mNumPad = numPad;
        mNumPad.setInput(FormatterUtility.updateFormat(mModel.mProductIsWeight, mModel.mOrderedQty, mModel.mBasicUnitQtyCurr, mModel.mBasicUnitQtyCurr == 1));
        numPad.setOnDoneListener(result -> {
            GamificationVisiter.getInstance().notifyOrderingChanges(GamificationVisiter.getInstance().getCurrentLocation().getActivity());
            setOrder(numPad, result, mModel);
            ((CalcButton) mOrderCalcBtn).resetSelection();
        });
        numPad.setOnRecomendedListener(() -> {
            String recommendedQty = OrderRecommendedEngine.manualRecommendedQty(mModel.mProductId, mModel.mDistribution, mModel.mFacing, mModel.mBasicUnitQtyCurr != 1.0, getActivity());
            // An empty recommendation is shown as "0".
            numPad.setInput(TextUtils.isEmpty(recommendedQty) ? "0" : recommendedQty);
        });
        numPad.setOnReminderListener(() -> {
                    double lastQty = DBCalculator.getLastQty(mModel.mProductId);
                    numPad.setInput(Double.toString(lastQty));
                }
        );
        numPad.setOnAvgListener(() -> {
                    double averageQty = DBCalculator.getAverageQty(mModel.mProductId);
                    numPad.setInput(Double.toString(averageQty));
                }
        );
        numPad.setFilters(new InputFilter[]{new InputFilter.Regx10dot3Filter()});
        LinkedHashMap<Integer, ConsumerUnitInfo> consumerUnits = DbConsumerUnits.getConsumerUnits(mModel.mProductId);
        numPad.setDropdownItems(DbConsumerUnits.getConsumerUnits(mModel.mProductId), mModel.mConsumerUnitId);
        // On a unit change, the input is converted with fromPackagesToItems using the old
        // basic-unit quantity and then reformatted with the new one. mModel.mBasicUnitQtyCurr is
        // updated, so setOrder and the dot button use the new unit. This change lasts only until
        // the next refresh reloads the model.
        numPad.setOnConsumerUnitListener(unitId -> {
            double basicUnitQty = consumerUnits.get(unitId).getBasicUnitQty();
            double currentQty = FormatterUtility.fromPackagesToItems(numPad.getInput(), mModel.mBasicUnitQtyCurr, mModel.mProductIsWeight);
            String currentQtyFormatted = FormatterUtility.updateFormat(mModel.mProductIsWeight, currentQty, basicUnitQty, basicUnitQty == 1);
            numPad.setInput(currentQtyFormatted);
            mModel.mBasicUnitQtyCurr = basicUnitQty;
            numPad.setDotButtonEnabled(mModel.mProductIsWeight || mModel.mBasicUnitQtyCurr != 1);
        });
        // Decimal input is allowed for weight products or for any unit that is not a single item.
        numPad.setDotButtonEnabled(mModel.mProductIsWeight || mModel.mBasicUnitQtyCurr != 1);
        numPad.showInParent(mRootContainer, mOrderCalcBtn);
    }

    /**
     * Edits the quantity ordered as one analog of the current product. The analog's own model is
     * loaded, while the pad title shows the main product's name. The input starts at the quantity
     * already ordered as this analog. A successful save also records the analog link through
     * saveProductAnalog and then refreshes.
     */
    private void showOrderCalc(int productId, double orderedWithStocks, boolean isFull, int index, View v) {
        if (mNumPadLocked) return;

        OrderProductModel model = isFull ? DbOrderDetail.getProduct(mProductFullAnalogsList.get(index).mProductAnalog_Id, mOrderNo, mVisitId) :
                DbOrderDetail.getProduct(mProductPartialAnalogsList.get(index).mProductAnalog_Id, mOrderNo, mVisitId);
        OrderProductModel.AnalogModel analog = isFull ? mProductFullAnalogsList.get(index) : mProductPartialAnalogsList.get(index);

        if (mNumPad != null && mNumPad.isShowing()) {
            mNumPad.dismiss();
        }
        NumPad numPad = new NumPad.Builder().context(getContext()).inputType(14)
                .lifeCycleCallback(mNumPadCallback)
                .title(mModel.mProductName)
                .functionsEnabledState(true)
                .build();

        mNumPad = numPad;
        mNumPad.setInput(FormatterUtility.updateFormat(analog.mProductAnalogIsWeight, analog.mAnalogQtyAsAnalog, analog.mBasicUnitQtyCurr, analog.mBasicUnitQtyCurr == 1));
        numPad.setFilters(new InputFilter[]{new InputFilter.Regx10dot2Filter()});
        numPad.setOnRecomendedListener(() -> {
            String recommendedQty = OrderRecommendedEngine.manualRecommendedQty(model.mProductId, model.mDistribution, model.mFacing, model.mBasicUnitQtyCurr != 1.0, getActivity());
            numPad.setInput(TextUtils.isEmpty(recommendedQty) ? "0" : recommendedQty);
        });
        numPad.setOnReminderListener(() -> {
                    double lastQty = DBCalculator.getLastQty(model.mProductId);
                    numPad.setInput(Double.toString(lastQty));
                }
        );
        numPad.setOnAvgListener(() -> {
                    double averageQty = DBCalculator.getAverageQty(model.mProductId);
                    numPad.setInput(Double.toString(averageQty));
                }
        );
        numPad.setOnDoneListener(result -> {
            boolean stockCalculationEnabled = true;
            // The stock check runs when the order has a base order, or when the analog keeps stock
            // accounting without allowing negative stock. The entry is converted to items, rounded
            // to quants when enabled and truncated. With stock 3, ordered 2 and an entry of 7, the
            // difference is -2: the pad closes, the alert shows and nothing is saved.
            if (mHasBaseOrder || (model.mStockAccounting && !model.mStockNegative)) {
                double qty = FormatterUtility.fromPackagesToItems(result, model.mBasicUnitQtyCurr, model.mProductIsWeight);
                if (mUseQuants) {
                    qty = FormatterUtility.recalculateToQuant(qty, model.mQuantQty, Preferences.getObj().I_QUANT_THRESHOLD.get());
                }
                double truncatedQty = FormatterUtility.truncateToMaxPossible(String.valueOf(qty), model.mProductIsWeight, 1, stockCalculationEnabled);
                double dist = (model.mProductStockValue + model.mOrderedQty) - truncatedQty;
                if (dist < 0) {
                    numPad.dismiss();
                    showAlertStock();
                    return;
                }
            }
            String analogQtyItems = FormatterUtility.updateFormat(analog.mProductAnalogIsWeight, analog.mAnalogQtyAsAnalog, analog.mBasicUnitQtyCurr, analog.mBasicUnitQtyCurr == 1);
            // The analog's new total replaces its old analog share with the new one. Ordered 10,
            // with 4 of them as this analog, and an entry of 6 gives 6 - 4 + 10 = 12.
            double updQty = Double.valueOf(result) - Double.valueOf(analogQtyItems) + model.mOrderedQty;
            if (DbOrderDetail.saveOrderQty(getContext(), model.mProductId, mOrderNo, mVisitId, String.valueOf(updQty), model.mBasicUnitQtyCurr, numPad.getPopupSelItemId())) {
                GamificationVisiter.getInstance().notifyOrderingChanges(GamificationVisiter.getInstance().getCurrentLocation().getActivity());
                // The analog link is saved only after saveOrderQty reports success, so a failed
                // save leaves both records unchanged.
                DbAnalogs.saveProductAnalog(mOrderNo, productId, model.mProductId, result, orderedWithStocks);
                refresh();
            }
        });
        numPad.setDropdownItems(DbConsumerUnits.getConsumerUnits(model.mProductId), model.mConsumerUnitId);
        numPad.showInParent(mRootContainer);
    }

    /**
     * Edits the returnable packaging quantity, starting from the model's current value. The save
     * goes through saveOrderReturnQty with the current unit, and the screen refreshes only when it
     * reports success.
     */
    private void showReturnableCalc(View v) {
        if (mNumPadLocked) return;

        if (mNumPad != null && mNumPad.isShowing()) {
            mNumPad.dismiss();
        }
        NumPad numPad = new NumPad.Builder().context(getToolbarActivity()).inputType(2)
                .lifeCycleCallback(mNumPadCallback)
                .title(mModel.mProductName)
                .build();

        mNumPad = numPad;
        mNumPad.setInput(FormatterUtility.updateFormat(mModel.mProductIsWeight, mModel.mReturnable, mModel.mBasicUnitQtyCurr, mModel.mBasicUnitQtyCurr == 1));
        numPad.setFilters(new InputFilter[]{new InputFilter.Regx10dot2Filter()});
        numPad.setOnDoneListener(result -> {
            if (DbOrderDetail.saveOrderReturnQty(getToolbarActivity(), mModel, mOrderNo, result, mModel.mBasicUnitQtyCurr, mModel.mConsumerUnitId)) {
                GamificationVisiter.getInstance().notifyOrderingChanges(GamificationVisiter.getInstance().getCurrentLocation().getActivity());
                refresh();
            }
        });
        numPad.showInParent(mRootContainer, v);
    }

    /**
     * In STOCK mode a CalcButton opens the facing calculator. PRESENCE and ABSENCE toggle the
     * widget and store its standard value straight away without a refresh. Any other mode does
     * nothing.
     */
    private void facingClick(View v, OrderProductModel mModel) {
        switch (this.mFacingCaptureMode) {
            case STOCK:
                if (v instanceof CalcButton)
                    showFacingCalc(mModel, v);
                break;
            case PRESENCE:
            case ABSENCE:
                CaptureModeWidget widget = v.findViewById(R.id.item_frg_order_row_facing);
                String facingValue = widget.toggle(mFacingCaptureMode).getStandardValue();
                DbDistribution.setFacing(mVisitId, Integer.toString(mModel.mProductId), facingValue, null);
                break;
        }
    }

    /**
     * Edits the facing quantity. A null or "-1" facing starts the input at "0". Done converts the
     * entry to items, saves it for this visit and product, notifies gamification, clears the
     * selection and refreshes.
     */
    private void showFacingCalc(OrderProductModel mModel, View v) {
        if (mNumPadLocked) return;

        if (mNumPad != null && mNumPad.isShowing()) {
            mNumPad.dismiss();
        }
        ((CalcButton) v).setSelected();

        NumPad numPad = new NumPad.Builder().context(getToolbarActivity()).inputType(2)
                .lifeCycleCallback(mNumPadCallback)
                .title(mModel.mProductName)
                .build();

        mNumPad = numPad;
        mNumPad.setInput(mModel.mFacing == null || mModel.mFacing.equals("-1") ?
                "0" : FormatterUtility.updateFormat(mModel.mProductIsWeight, Double.valueOf(mModel.mFacing), mModel.mBasicUnitQtyCurr, mModel.mBasicUnitQtyCurr == 1));
        numPad.setFilters(new InputFilter[]{new InputFilter.Regx10dot3Filter()});
        numPad.setOnDoneListener(result -> {
            String qty = String.valueOf(FormatterUtility.fromPackagesToItems(result, mModel.mBasicUnitQtyCurr, mModel.mProductIsWeight));
            DbDistribution.setFacing(mVisitId, Integer.toString(mModel.mProductId), qty, null);
            GamificationVisiter.getInstance().notifyOrderingChanges(GamificationVisiter.getInstance().getCurrentLocation().getActivity());
            ((CalcButton) v).resetSelection();
            refresh();
        });
        numPad.setDotButtonEnabled(mModel.mProductIsWeight || mModel.mBasicUnitQtyCurr != 1);
        numPad.showInParent(mRootContainer, v);
    }

    /**
     * Edits the discount and allows negative values. The input starts with the same base value the
     * button text leads with: the promo-free discount when it differs, otherwise the plain one.
     * Typing goes through the negative-aware input filter, and the result is checked by a result
     * filter built with "99.99" before saveOrderDiscount.
     */
    private void showDiscountCalc(View v) {
        if (mNumPadLocked) return;

        if (mNumPad != null && mNumPad.isShowing()) {
            mNumPad.dismiss();
        }
        NumPad numPad = new NumPad.Builder().context(getToolbarActivity()).inputType(2)
                .lifeCycleCallback(mNumPadCallback)
                .setCanBeNegative(true)
                .title(mModel.mProductName)
                .build();

        mNumPad = numPad;
        mNumPad.setInput(StringUtils.isEmpty(mModel.mDiscountWithoutPromo) || mModel.mDiscount.equals(mModel.mDiscountWithoutPromo)
                ? mModel.mDiscount : mModel.mDiscountWithoutPromo);
        numPad.setFilters(new InputFilter[]{new InputFilter.Regx4dot2NegFilter()});
        numPad.setResultFilters(new InputFilter.ResultFilter[]{new InputFilter.Regx2dot2PosOr2dot2NegFilter("99.99")});
        numPad.setOnDoneListener(result -> {
            if (DbOrderDetail.saveOrderDiscount(getToolbarActivity(), mModel, mOrderNo, result)) {
                GamificationVisiter.getInstance().notifyOrderingChanges(GamificationVisiter.getInstance().getCurrentLocation().getActivity());
                refresh();
            }
        });
        numPad.showInParent(mRootContainer, v);
    }

    /**
     * Edits the estimate, starting from the button's current text. Done converts the entry to
     * items, rounds it to quants when enabled, truncates it, stores it through DbEstimateOrder and
     * refreshes.
     */
    private void showEstimateCalc(View v) {
        if (mNumPadLocked) return;

        if (mNumPad != null && mNumPad.isShowing()) {
            mNumPad.dismiss();
        }
        NumPad numPad = new NumPad.Builder().context(getToolbarActivity()).inputType(2)
                .lifeCycleCallback(mNumPadCallback)
                .title(mModel.mProductName)
                .build();

        mNumPad = numPad;
        mNumPad.setInput(mCalcBtnEstimate.getText().toString());
        numPad.setFilters(new InputFilter[]{new InputFilter.Regx10dot3Filter()});
        numPad.setOnDoneListener(result -> {
            double qty = FormatterUtility.fromPackagesToItems(result, mModel.mBasicUnitQtyCurr, mModel.mProductIsWeight);
            if (mUseQuants) {
                qty = FormatterUtility.recalculateToQuant(qty, mModel.mQuantQty, Preferences.getObj().I_QUANT_THRESHOLD.get());
            }
            double truncatedQty = FormatterUtility.truncateToMaxPossible(String.valueOf(qty), mModel.mProductIsWeight, 1, true);
            DbEstimateOrder.set(String.valueOf(mModel.mProductId), String.valueOf(truncatedQty));
            GamificationVisiter.getInstance().notifyOrderingChanges(GamificationVisiter.getInstance().getCurrentLocation().getActivity());
            refresh();
        });
        numPad.setDotButtonEnabled(mModel.mProductIsWeight || mModel.mBasicUnitQtyCurr != 1);
        numPad.showInParent(mRootContainer, v);
    }

    /**
     * The stock check runs when there is a base order, or for stock-accounted items without
     * negative stock that have no full analogs. A shortfall blocks the save unless the line is a
     * return without a base order. The entry must then not be lower than the quantity DbAnalogs
     * reports for this product, or the minimum dialog shows that number and nothing is saved.
     */
    private void setOrder(NumPad numPad, String result, OrderProductModel mModel) {
        if (mHasBaseOrder || (mModel.mStockAccounting && !mModel.mStockNegative && mProductFullAnalogsList.size() <= 0)) {
            double qty = FormatterUtility.fromPackagesToItems(result, mModel.mBasicUnitQtyCurr, mModel.mProductIsWeight);
            if (mUseQuants) {
                qty = FormatterUtility.recalculateToQuant(qty, mModel.mQuantQty, Preferences.getObj().I_QUANT_THRESHOLD.get());
            }

            double truncatedQty = FormatterUtility.truncateToMaxPossible(String.valueOf(qty), mModel.mProductIsWeight, 1, true);

            // With stock 10, ordered 4 and an entry of 15, the difference is -1, so the pad is
            // dismissed and the stock alert shown.
            double dist = (mModel.mProductStockValue + mModel.mOrderedQty) - truncatedQty;
            if (dist < 0 && (mHasBaseOrder || !this.mModel.mIsReturn)) {
                numPad.dismiss();
                showAlertStock();
                return;
            }
        }
        double qty = DbAnalogs.getProductAnalogOrderedQty(mOrderNo, mModel.mProductId);
        // The raw entry is compared with the analog quantity: with 4 reported, an entry of 3 shows
        // the minimum dialog, while 4 or more goes on to save.
        if (Double.valueOf(result) >= qty) {
            if (DbOrderDetail.saveOrderQty(getContext(), mModel.mProductId, mOrderNo, mVisitId, result, mModel.mBasicUnitQtyCurr, numPad.getPopupSelItemId())) {
                refresh();
            }

        } else {
            showMinOrderAnalog(qty);
        }
    }

    /**
     * Shows a dialog with only an OK button and no action attached to it.
     */
    private void showAlertStock() {
        AlertDialog.Builder idXdialog = new AlertDialog.Builder(requireActivity(), R.style._AlertDialogThemeRounded);
        idXdialog.setTitle(R.string.c_msg_attention);
        idXdialog.setMessage(R.string.label_order_stock_overload_alert_description);
        idXdialog.setPositiveButton(R.string.button_ok, null);
        idXdialog.show();
    }

    private void showMinOrderAnalog(double qty) {
        // The analog quantity is put into the localized message as its Double string, so 4 appears
        // as "4.0".
        String msgText = String.format(Locale.ENGLISH, getString(R.string.label_product_analog_min_qty), String.valueOf(qty));
        AlertDialog.Builder idXdialog = new AlertDialog.Builder(requireActivity(), R.style._AlertDialogThemeRounded);
        idXdialog.setTitle(R.string.c_msg_attention);
        idXdialog.setMessage(msgText);
        idXdialog.setPositiveButton(R.string.button_ok, null);
        idXdialog.show();
    }


    /**
     * Returns true only if a pad was showing and was dismissed by this call.
     */
    private boolean closeCalc() {
        if (mNumPad != null && mNumPad.isShowing()) {
            mNumPad.dismiss();
            return true;
        }
        return false;
    }

    /**
     * Lets the host close this fragment's calculator. The result says whether one was open.
     */
    @Override
    public boolean onCalcClose() {
        return closeCalc();
    }

    /**
     * Shared by all six pads built in this class. Because every show method returns while the lock
     * is set, a second pad cannot open from another field until the current one is dismissed.
     */
    private final NumPad.LifeCycleCallback mNumPadCallback = new NumPad.LifeCycleCallback() {
        @Override
        public void onCreate() {
            mNumPadLocked = true;
        }

        @Override
        public void onDismiss() {
            mNumPadLocked = false;
        }
    };
}
