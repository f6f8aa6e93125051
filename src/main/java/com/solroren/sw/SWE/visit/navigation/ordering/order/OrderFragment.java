/*
 * Shows the product list of one order during an outlet visit and lets the user enter ordered and
 * distribution quantities on a popup numpad. The list can be narrowed by toolbar filters, by
 * header-column toggles, by search and by sort. All of that state sits in one OrderListFilters
 * object, which is saved with the instance state and handed to OrderListDataProvider; each change
 * is followed by refreshList, which asks the provider to reload rows into OrderAdapter. Input for
 * a single row is written straight to the database, while multiselect input runs in an AbsSaveTask
 * held by a retained RetainFragment so it survives recreation. Each save ends in mRefreshListener,
 * which reloads the list and the summary; warnings from background saves reach the UI through the
 * static handler built in onCreate.
 */
package com.solroren.sw.SWE.visit.navigation.ordering.order;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.snackbar.Snackbar;
import com.solroren.dbProviders.mainDb.SWE.visit.navigation.filtres.UplFilterDao;
import com.solroren.dbProviders.mainDb.SWE.visit.navigation.filtres.UplFilterModel;
import com.solroren.dbProviders.mainDb.SWE.visit.navigation.ordering.order.OrderProductListModel;
import com.solroren.sw.SWE.visit.navigation.ordering.detail.db.OrderProductModel;
import com.solroren.dbProviders.mainDb.SWE.visit.navigation.ordering.order.VisitsDatesModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.SWE.biz.order.Order;
import com.solroren.sw.SWE.biz.ordering.OrderRecommendedEngine;
import com.solroren.sw.SWE.biz.ordering.OrderRecommendedParamHolder;
import com.solroren.sw.SWE.biz.ordering.OutletRecommendWorksetOperations;
import com.solroren.sw.SWE.biz.ordering.ProductCache;
import com.solroren.sw.SWE.db.units.Calculator.DBCalculator;
import com.solroren.sw.SWE.db.units.DbOrderTypes;
import com.solroren.sw.SWE.db.units.Order.DbOrders;
import com.solroren.sw.SWE.directory.debts.DebtsListActivity;
import com.solroren.sw.SWE.gamification.GamificationVisiter;
import com.solroren.sw.SWE.visit.navigation.biz.BizVisit;
import com.solroren.sw.SWE.visit.navigation.biz.DrawerUtil;
import com.solroren.sw.SWE.visit.navigation.biz.DrawerViewModel;
import com.solroren.sw.SWE.visit.navigation.biz.ViewModelFactory;
import com.solroren.sw.SWE.visit.navigation.distribution.db.DbDistribution;
import com.solroren.sw.SWE.visit.navigation.ordering.IRefreshListener;
import com.solroren.sw.SWE.visit.navigation.ordering.LastSoldDrawable;
import com.solroren.sw.SWE.visit.navigation.ordering.OrderingFragment;
import com.solroren.sw.SWE.visit.navigation.ordering.analogs.db.DbAnalogs;
import com.solroren.sw.SWE.visit.navigation.ordering.detail.db.DbOrderDetail;
import com.solroren.sw.SWE.visit.navigation.ordering.detail.db.UplLastSoldDetails;
import com.solroren.sw.SWE.visit.navigation.ordering.order.db.DbConsumerUnits;
import com.solroren.sw.SWE.visit.navigation.ordering.order.db.DbOrdering;
import com.solroren.sw.SWE.visit.navigation.ordering.order.db.DbVisitsDates;
import com.solroren.sw.SWE.visit.navigation.ordering.order.db.OrderListDataProvider;
import com.solroren.sw.SWE.visit.navigation.ordering.order.db.OrderListFilters;
import com.solroren.sw.SWE.visit.navigation.ordering.order.filtres.LastSoldProductFilter;
import com.solroren.sw.SWE.visit.navigation.ordering.order.filtres.UplFilter;
import com.solroren.sw.SWE.visit.navigation.ordering.pre_order.db.DbPreOrder;
import com.solroren.sw.SWE.visit.navigation.ordering.product_filter.ProductTreeListModel;
import com.solroren.sw.SWE.visit.navigation.ordering.real_time_pricing.RealTimePricingViewModel;
import com.solroren.sw.SWE.visit.navigation.target.TargetActivity;
import com.solroren.sw.SWE.visit.summary.SummaryData;
import com.solroren.sw.SWE.visit.summary.SummaryDialogFragment;
import com.solroren.sw.SWE.visit.summary.SummaryFragment;
import com.solroren.sw.SWE.visit.summary.db.DbSummaryInfo;
import com.solroren.sw.core.customization.FieldsNameMapping;
import com.solroren.sw.core.numpad.CalcButton;
import com.solroren.sw.core.numpad.InputFilter;
import com.solroren.sw.core.numpad.NumPad;
import com.solroren.sw.core.ordering.ConsumerUnitInfo;
import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.corelib.compat.filter.sort.eSortType;
import com.solroren.sw.corelib.customization.FieldsNameCustomizer;
import com.solroren.sw.corelib.db.FilterForms;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.firebase.FirebaseHelper;
import com.solroren.sw.corelib.gamification.ETransportActivity;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.outlets.MultiSelectValue;
import com.solroren.sw.corelib.tracking.TimingsActivities;
import com.solroren.sw.corelib.tracking.TimingsController;
import com.solroren.sw.corelib.ui.toolbar.filter.Filter;
import com.solroren.sw.corelib.ui.toolbar.filter.adapters.AltClassificationFiltersTreeAdapter;
import com.solroren.sw.corelib.ui.toolbar.filter.adapters.ProductFiltersTreeAdapter;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.CustomFilter;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.db.DbCustomFilters;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.model.IntegerHashSetValueModel;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.model.SqlExpressionValueModel;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.model.StringValueModel;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.view.CustomFilters;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListAdapter;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListItemValueModel;
import com.solroren.sw.corelib.ui.toolbar.filter.list.MultiSelectListAdapter;
import com.solroren.sw.corelib.ui.toolbar.filter.treelist.TreeListFilter;
import com.solroren.sw.corelib.ui.toolbar.search.ISearchStopperListener;
import com.solroren.sw.corelib.ui.toolbar.search.SearchStopperThread;
import com.solroren.sw.corelib.ui.toolbar.sort.SortHelper;
import com.solroren.sw.corelib.utils.AsyncTask;
import com.solroren.sw.corelib.utils.FormatterUtility;
import com.solroren.sw.corelib.utils.HashMapParcelable;
import com.solroren.sw.corelib.widget.ListViewEmpty;
import com.solroren.sw.general.order_promo.db.DbOrderPromo;
import com.solroren.sw.logback.Log;
import com.solroren.sw.module.global.enums.EReportActivity;
import com.solroren.sw.module.reports.ReportActivity;
import com.solroren.sw.module.reports.db.DbReport;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

/**
 * The fragment acts as its own listener for the adapter's row, details, numpad and filter-error
 * events, for the search debounce thread, for summary resizing, for the multiselect action mode
 * and for long clicks on the list.
 */
public class OrderFragment extends OrderingFragment implements SummaryFragment.IOnResizeListener,
        ISearchStopperListener, OrderAdapter.OnItemSelectedListener,
        OrderAdapter.OnDetailsClickListener, OrderAdapter.OnNumPadListener,
        ActionMode.Callback, OrderAdapter.OnFilterExpressionError,
        AdapterView.OnItemLongClickListener {
    private static final String TAG = OrderFragment.class.getSimpleName();
    private static final boolean DEBUG = false;
    /**
     * Bundle keys for state written in onSaveInstanceState; each is read back in onCreate,
     * onCreateView or onActivityCreated, so a key added here needs a matching read in one of
     * those.
     */
    private static final String KEY_FILTER_STATE = "KEY_FILTER_STATE";
    private static final String KEY_SELECTED_POSITION = "KEY_SELECTED_POSITION";
    private static final String KEY_PROMOTION_WAS_SHOW = "KEY_PROMOTION_WAS_SHOW";
    public static final String KEY_SELECTED_ALL = "KEY_SELECTED_ALL";
    public static final String KEY_IT_PRE_ORDER_FILLED = "KEY_IT_PRE_ORDER_FILLED";
    public static final String KEY_IS_TOOLTIP_CONTAINER_OPEN = "KEY_IS_TOOLTIP_CONTAINER_OPEN";
    public static final String KEY_IMAGE_DIALOG_PRODUCT_NAME = "KEY_IMAGE_DIALOG_PRODUCT_NAME";
    public static final String KEY_IMAGE_DIALOG_PRODUCT_ID = "KEY_IMAGE_DIALOG_PRODUCT_ID";
    private static final String KEY_UPDATE_FILTERS_NEEDED = "key_update_filters_Needed";
    private static final String BUNDLE_SHOW_OPERATION_DATA_REQUIRED_DIALOG = "BUNDLE_SHOW_OPERATION_DATA_REQUIRED_DIALOG";

    /**
     * Formatted into the snackbar text that onActionItemClicked shows when the adapter's
     * selectProducts reports result 1.
     */
    public static final int MAX_MULTI_SELECT_COUNT = 500;

    /**
     * Ids of the SortModel entries built in getSortList. setSortOrder maps each id onto one sort
     * field of mProductListFilters and getCurrentSortOrder maps the fields back, so a new sort
     * needs a case in both and an entry in getSortList; id 0 is the default order and resets every
     * sort.
     */
    private static final int SORT_NAME_ASC = 1;
    private static final int SORT_NAME_DESC = 2;
    private static final int SORT_UPL_ORDER_ASC = 3;
    private static final int SORT_RECOMMENDED_ORDER_DESC = 7;
    private static final int SORT_BALANCE_DESC = 9;
    private static final int SORT_BALANCE_ASC = 8;
    private static final int SORT_PRODUCT_CODE_DESC = 6;
    private static final int SORT_PRODUCT_CODE_ASC = 5;

    /**
     * Keys of mFiltersList and of the saved filtering-state SparseArray; onFilterSelected switches
     * on them. FILTER_RULES_ID and CustomFilter.FILTER_FAVORITE_ID share the same key space, so a
     * new id equal to either would overwrite that entry.
     */
    private static final int FILTER_CLASSIFICATION_ID = 0;
    private static final int FILTER_SUBCATEGORY_ID = 1;
    private static final int FILTER_ALT_CLASSIFICATION_ID = 2;
    private static final int FILTER_BRAND_ID = 3;
    private static final int FILTER_UNIT_ID = 4;
    private static final int FILTER_UPL_ID = 5;
    private static final int FILTER_STOCKS = 6;
    private static final int FILTER_NEGATIVE_STOCKS = 7;
    private static final int FILTER_ORDERED_PRODUCT = 8;
    private static final int FILTER_PROMOTION_OVERUSED_ID = 9;
    private static final int FILTER_UNMARKED_DISTRIBUTION_ID = 10;
    private static final int FILTER_LAST_SOLD = 11;
    private static final int FILTER_CUSTOM_FILTERS_ID = 12;
    /**
     * Tag passed to every FilterBuilder in this class.
     */
    private static final String FILTER_TAG = "OrderFragment.FILTER_TAG";
    /**
     * Returned by getFormUIID.
     */
    private static final String FORM_UUID = "{66238595-8DC9-497C-849B-76515461C545}";

    /**
     * Keys for the adapter's selected row and its set of changed row indexes, saved in
     * onSaveInstanceState and restored in onActivityCreated.
     */
    private static final String BUNDLE_EQUIPMENT_ADAPTER_CHANGED_LIST = "BUNDLE_EQUIPMENT_ADAPTER_CHANGED_LIST_ORDER";
    private static final String BUNDLE_EQUIPMENT_ADAPTER_POSITION = "BUNDLE_EQUIPMENT_ADAPTER_POSITION_ORDER";

    /**
     * Tag of the MessageDialog that lists products with minimum-quantity warnings after a
     * multiselect save.
     */
    private static final String DIALOG_TAG_MESSAGE = "DIALOG_TAG_MESSAGE";

    private OrderAdapter mAdapter;
    private ListViewEmpty mListView;
    private OrderListDataProvider mListDataProvider;
    /**
     * Being static, it can be reached from the static save-task classes, which post to it in
     * onPostExecute. Each onCreate replaces it, so messages always go to the handler of the most
     * recently created instance; the no-argument Handler constructor binds it to the looper of the
     * thread that runs onCreate.
     */
    private static Handler mHandlerAlertStock = null;
    /**
     * True when every row of the list is selected in multiselect mode; it picks the select-all
     * item's icon and title, is saved with the state and is reset in onDestroyActionMode.
     */
    private boolean mSelectedAll;
    /**
     * Whether multiselect may be started at all, read from user preferences in onCreateView;
     * whether it is running right now is asked of mAdapter.isMultiselectEnabled().
     */
    private boolean mIsMultiselectEnabled;
    /**
     * Set by initFilters when more than one saved filter state exists or a default custom filter
     * was applied; getFiltersList then reapplies search and sort to mProductListFilters.
     */
    private boolean mHasSelectedFilters;

    private TextView mStockColumnHeader;
    private ImageView mStockColumnHeaderIcon;

    private TextView mCountColumnHeader;
    private ImageView mCountColumnHeaderIcon;

    private TextView mRecommendedOrderColumnHeader;
    private ImageView mRecommendedOrderColumnHeaderIcon;

    private ImageView mImageSort;
    private View mHeader;
    /**
     * Set when startMultiSelect opens the action mode and cleared in onDestroyActionMode.
     */
    private ActionMode mActionMode;
    /**
     * Created in onCreateActionMode and nulled in onDestroyActionMode, so it only refers to a live
     * item while the action mode is shown.
     */
    private MenuItem mMultiSelectMenuItem;
    /**
     * Only created when the real-time pricing view model offers the button; setRtpEnabled returns
     * early while it is null.
     */
    private MenuItem mRtpMenuItem;

    /* Filters */
    private OrderListFilters mProductListFilters = new OrderListFilters();
    /**
     * Loader id handed to OrderListDataProvider.
     */
    private static final int LOADER_ID_LISTVIEW = 0;
    /**
     * Tag under which AbsSaveTask shows its progress dialog and later finds it again to update and
     * dismiss it.
     */
    private static final String DIALOG_TAG_MULTISELECT_PROGRESS = "DIALOG_TAG_MULTISELECT_PROGRESS";
    /**
     * Tag of the retained RetainFragment that holds the running save task.
     */
    private static final String TAG_RETAIN_ASYNC_TASK_FRAGMENT = "TAG_RETAIN_ASYNC_TASK_FRAGMENT";
    /**
     * Adapter index of the current row; used by showProductDetail, the refresh callbacks and the
     * numpad save paths, and kept across recreation.
     */
    private int mSelectedPosition = 0;
    /**
     * Set only when the promotion dialog is dismissed; onResume shows the dialog while it is
     * false, and the promotion menu action clears it to show the dialog again.
     */
    private boolean mPromotionWasShow = false;

    /**
     * Filled by initTooltipContainer with one TextView per UPL description and one per last-sold
     * type.
     */
    private LinearLayout mUplListContainer;
    private LinearLayout mLastSoldListContainer;
    private View mTooltipContainer;
    /**
     * True when both tooltip lists came back empty; it hides the priority-list button and is
     * passed to the adapter.
     */
    private boolean mIsTooltipContainerEmpty;
    /**
     * Toggled by the priority-list button together with the container's visibility and saved
     * across recreation.
     */
    private boolean mIsTooltipContainerOpen;

    /**
     * Debounce thread for search input, created lazily in onSearchChanged and cleared in
     * performSearch after the search runs.
     */
    private SearchStopperThread mThread;
    /**
     * Bottom sheet of the hosting activity, hidden while the multiselect action mode is shown and
     * shown again when it ends.
     */
    private View mNavContainer;

    /**
     * Compared with smallestScreenWidthDp in onCreateView; below it and in landscape, the tooltip
     * container and header get weighted layout params.
     */
    private static final int SMALL_SCREEN_DPI = 600;
    /**
     * Visit dates of the outlet, loaded in initDateSwitcherData before the adapter that receives
     * them is built.
     */
    private List<VisitsDatesModel> mVisitsDate;
    private View mDateSwitcher;
    /**
     * Fixed window of date cells taken from the switcher layout; mNavigatedDatePosition is the
     * index in mVisitsDate shown in the first cell.
     */
    private TextView[] mVisitsDateViews;
    private int mVisitsDateViewsCount;
    private int mNavigatedDatePosition;
    /**
     * Recommended quantity computed by setDistribution, or -1 when none is pending;
     * mRefreshListener writes it into the refreshed row once and resets it.
     */
    private double mRecQty = -1;
    /**
     * Makes refresh fill pre-ordered quantities at most once per fragment; it is saved so
     * recreation does not refill.
     */
    private boolean mIsPreOrderFilled = false;
    private LinearLayout mRootContainer;
    /**
     * When true, the next full refresh reloads with changed options and scrolls to the top, then
     * clears it; set after switching to another document and cleared when the order numpad opens.
     */
    private boolean mDocumentHasChanged = false;
    /**
     * Saved with the state so the operation-data dialog comes back after recreation until its
     * positive button is pressed.
     */
    private boolean mShowOperationDataRequiredDialog;
    /**
     * Blocks the long-click start of multiselect while the list is moving or not at its first row.
     */
    private boolean mListViewIsScrolling = false;

    private RealTimePricingViewModel mRtpViewModel;

    /**
     * One mNumPad instance serves both order and distribution input; these flags tell which kind
     * it is serving. They are set and cleared by the two lifecycle callbacks below.
     */
    private boolean mNumPadOrderLocked = false;
    private boolean mNumPadDistrLocked = false;
    private boolean mUpdateFiltersNeeded;
    private NumPad mNumPad;

    /**
     * Lifecycle hooks given to the order numpad; checkCalcLocked and onShowOrderCalc read the flag
     * they keep to decide whether to reuse the open pad or save its input first.
     */
    private NumPad.LifeCycleCallback mNumPadOrderCallback = new NumPad.LifeCycleCallback() {
        @Override
        public void onCreate() {
            mNumPadOrderLocked = true;
        }

        @Override
        public void onDismiss() {
            mNumPadOrderLocked = false;
        }
    };

    /**
     * Same hooks for the distribution numpad, kept separate so each kind can tell whether the open
     * pad belongs to the other kind.
     */
    private NumPad.LifeCycleCallback mNumPadDistrCallback = new NumPad.LifeCycleCallback() {
        @Override
        public void onCreate() {
            mNumPadDistrLocked = true;
        }

        @Override
        public void onDismiss() {
            mNumPadDistrLocked = false;
        }
    };

    /**
     * Called by the adapter and after every save. onRefreshList runs delayCheckRule, stores the
     * row position and calls refresh, which reloads the list and summary; onPositionChange only
     * stores the position without reloading.
     */
    IRefreshListener mRefreshListener = new IRefreshListener() {
        @Override
        public void onRefreshList(int mSelectedPosition) {
            delayCheckRule();
            OrderFragment.this.mSelectedPosition = mSelectedPosition;

            // Applies a recommended quantity left by setDistribution. Example: distribution entry
            // yields mRecQty 4.0; with the Ecobalt formula on and distribution mode 1, 4.0 is
            // written into the selected row's recommendedQty and mRecQty goes back to -1 so it is
            // applied once.
            if (mRecQty != -1  && OrderRecommendedParamHolder.isEcobaltFormula() && getBizModel().getVisit().getDistributionMode() == 1) {
                ((OrderProductListModel) mAdapter.getItem(OrderFragment.this.mSelectedPosition)).recommendedQty = mRecQty;
                mRecQty = -1;
                mAdapter.setRefreshRecommendedValue();
            }
            refresh();
        }
        @Override
        public void onPositionChange(int position) {
            mSelectedPosition = position;
        }
    };

    /**
     * Registered in onResume and unregistered in onPause, both only when distribution is enabled;
     * each broadcast reloads the list without scrolling.
     */
    private final BroadcastReceiver mResponsesReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshList(false, false);
        }
    };

    /**
     * While true, refresh only updates the summary and skips the list reload; set around
     * super.onActivityResult and inside refreshLite.
     */
    private boolean mLiteRefreshMode = false;

    /**
     * Restores or initialises the filter and sort state, creates the alert handler, builds the
     * toolbar filters and subscribes to real-time pricing redraw requests. It runs before
     * onCreateView, so the filter object restored here is the one the data provider later
     * receives.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Logger.log(Event.OrderProduct, Activity.Create);

        if (savedInstanceState != null) {
            // Replaces the whole filter object with the saved parcel, discarding the fresh one
            // built by the field initializer.
            mProductListFilters = savedInstanceState.getParcelable(KEY_FILTER_STATE);
            mSelectedPosition = savedInstanceState.getInt(KEY_SELECTED_POSITION, 0);
            mPromotionWasShow = savedInstanceState.getBoolean(KEY_PROMOTION_WAS_SHOW);
            mIsTooltipContainerOpen = savedInstanceState.getBoolean(KEY_IS_TOOLTIP_CONTAINER_OPEN);
            mUpdateFiltersNeeded = savedInstanceState.getBoolean(KEY_UPDATE_FILTERS_NEEDED, false);
            mShowOperationDataRequiredDialog = savedInstanceState.getBoolean(BUNDLE_SHOW_OPERATION_DATA_REQUIRED_DIALOG, false);
        } else {
            setDefaultFilters();
            // Passes false so no reload is asked for; the data provider is only built in
            // onCreateView.
            setSortOrder(getSelectedSortId(), false);
            mShowOperationDataRequiredDialog = validateOperationData();
        }

        // Handles the two codes sent by OrderValueSaveTask: MSG_ALER_STOCK shows the stock alert,
        // and MSG_ALER_MIN reads the product-to-message map stored under "warn" and lists it in a
        // dialog.
        mHandlerAlertStock = new Handler() {
            @Override
            public void handleMessage(final Message msg) {
                switch (msg.what) {
                    case AbsSaveTask.MSG_ALER_STOCK:
                        showAlertStock();
                        break;
                    case AbsSaveTask.MSG_ALER_MIN:
                        HashMap<OrderProductModel, String> arr = (HashMap<OrderProductModel, String>) msg.getData().getSerializable("warn");
                        showAlerMinOrderQty(arr);
                        break;
                }
            }
        };

        // Filters are built on first creation, or after recreation when the inherited mFiltersList
        // was lost; initFilters returns at once if filters already exist.
        if (savedInstanceState == null || mFiltersList == null) {
            initFilters();
        }
        setSortInTableHeader();

        // Scoped to the activity, so every fragment of the same activity asking with the same
        // factory gets this view model instance.
        mRtpViewModel = new ViewModelProvider(getBizActivity(), new ViewModelFactory()).get(RealTimePricingViewModel.class);
        mRtpViewModel.getToRefreshSet().observe(this, orderNos -> {
            if (orderNos.size() > 0) {
                // work on a copy, the observed set is changed by removeToRefresh
                HashSet<Long> toRedraw = new HashSet<>(orderNos);
                // Every order number in the snapshot is removed, not only this order's; a redraw
                // happens only when this order's number is among them.
                mRtpViewModel.removeToRefresh(toRedraw);

                if (toRedraw.contains(mOrder.getOrderNo())) mRefreshListener.onRefreshList(mSelectedPosition);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.log(Event.OrderProduct, Activity.Open);
    }

    /**
     * Also passed to the gamification visitor after each saved order row.
     */
    @Override
    protected String getCurrentActivityId() {
        return ETransportActivity.act_OrderingAssortment.getName();
    }

    /**
     * Builds the header, the list, the data provider and the adapter, in that order. Header
     * columns are shown or hidden from preferences, the tooltip lists and optional date switcher
     * are filled, and then the list is loaded either as a plain refresh after recreation or as a
     * full reload to the top on first creation.
     */
    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The product model argument may be null or carry an empty name; either way the default
        // order title is used.
        final ProductTreeListModel productFilter = getArguments().getParcelable("BUNDLE_PRODUCT_MODEL");
        setTitle(productFilter != null && !TextUtils.isEmpty(productFilter.name)
                ? productFilter.name
                : getString(R.string.label_order_title));
        // Must run before the adapter is built, which receives mVisitsDate and
        // mNavigatedDatePosition.
        initDateSwitcherData();
        mHeader = inflater.inflate(R.layout.frg_order_header, mScrollContainer);
        mNavContainer = getActivity().findViewById(R.id.bottom_sheet);

        mRootContainer = (LinearLayout) mHeader.findViewById(R.id.frg_order_root_container);
        // The discount column shows only when discounts are enabled and either distribution is off
        // or the order is a return; the distribution column shows exactly when distribution is on
        // and the order is not a return, so the two are never visible together.
        mHeader.findViewById(R.id.frg_order_header_column_discount).setVisibility((!mDistributionEnable || mOrder.getIsReturn())
                && mIsDiscountEnable ? View.VISIBLE : View.GONE);
        // The per-piece price column needs the preference to equal 1. The price column becomes
        // INVISIBLE rather than GONE under the promo preference, so it keeps its width in the row.
        mHeader.findViewById(R.id.frg_order_header_column_piece_price).setVisibility(Preferences.getObj().I_DISPLAY_THE_PRICE_PER_PIECE.get() == 1 ? View.VISIBLE : View.GONE);
        mHeader.findViewById(R.id.frg_order_header_column_price).setVisibility(Preferences.getObj().B_USE_INBEV_PROMO.get() ? View.INVISIBLE : View.VISIBLE);
        mHeader.findViewById(R.id.frg_order_header_column_recommended_order).setVisibility(Preferences.getObj().B_SHOW_RECOMMENDED_ORDER_HINT.get() ? View.VISIBLE : View.GONE);


        LinearLayout headerContainer = mHeader.findViewById(R.id.linear_layout_container_bottom_header);
        ScrollView uplSoldScrollView = mHeader.findViewById(R.id.scroll_view_upl_sold_lists);
        mTooltipContainer = mHeader.findViewById(R.id.frg_order_header_tooltip_container);

        int screenDp = getResources().getConfiguration().smallestScreenWidthDp;
        // Applies only to small-screen devices in landscape. Example: smallestScreenWidthDp 411
        // with width 800 and height 411 qualifies; a device with smallest width 720 does not. The
        // tooltip container then gets weight 9.0 and the header 1.0, and the tooltip lists fill
        // the full height.
        if (screenDp < SMALL_SCREEN_DPI && getResources().getConfiguration().screenWidthDp > getResources().getConfiguration().screenHeightDp) {
            mTooltipContainer.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 9.0f));
            headerContainer.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
            uplSoldScrollView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
            uplSoldScrollView.setFillViewport(true);
        }

        // Restores the tooltip container's open state saved before recreation.
        mTooltipContainer.setVisibility(mIsTooltipContainerOpen ? View.VISIBLE : View.GONE);
        mHeader.findViewById(R.id.frg_order_header_miniature_spacer).setVisibility(UserPrefs.getObj().DISPLAY_PRODUCT_MINIATURES.get() ? View.VISIBLE : View.GONE);
        mImageSort = mHeader.findViewById(R.id.frg_order_header_sort);
        // mutate() gives this ImageView its own drawable state, so the blue tint does not reach
        // other views using the same resource.
        mImageSort.getDrawable().mutate().setColorFilter(getContext().getResources().getColor(R.color._color_blue), PorterDuff.Mode.MULTIPLY);
        mImageSort.setOnClickListener(view -> sortItems());

        View priorityListView = mHeader.findViewById(R.id.frg_order_header_priority_list);
        priorityListView.setOnClickListener(view -> {
            // Visibility and mIsTooltipContainerOpen flip together, and setupAutoHide is rerun on
            // the root view because the header height changed.
            mTooltipContainer.setVisibility(mTooltipContainer.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            mIsTooltipContainerOpen = !mIsTooltipContainerOpen;
            setupAutoHide(getView());
        });
        mUplListContainer = mHeader.findViewById(R.id.frg_order_header_upl_list);
        mLastSoldListContainer = mHeader.findViewById(R.id.frg_order_header_last_sold_list);
        // Must run before the priority button's visibility is set and before the adapter is built,
        // since both read mIsTooltipContainerEmpty.
        initTooltipContainer();
        priorityListView.setVisibility(mIsTooltipContainerEmpty ? View.INVISIBLE : View.VISIBLE);

        // flag 2: the form is opened for distribution
        int multiSelectFlag = getFlag();
        // The two modes read different multiselect preferences.
        mIsMultiselectEnabled = multiSelectFlag == 2 ?
                UserPrefs.getObj().ORDER_SALE_DISTRIBUTION_MULTISELECT.get() : UserPrefs.getObj().ALLOW_MULTI_SELECTION_ON_ORDER_FORM.get();

        // Column setup needs mHeader; the stock column's fields stay null unless its preference is
        // on.
        initDistributionColumn();
        initStockColumn();
        initCountColumn();
        initRecommendedOrderColumn();
        // Without the preference the date switcher is not inflated and mVisitsDateViews stays
        // null.
        if (Preferences.getObj().B_SHOW_PREVIOUS_ORDER.get()) {
            mDateSwitcher = inflater.inflate(R.layout.frg_order_date_switcher, mScrollContainer);
            initDatesSwitcherView();
            populateDateSwitcherViewWithDates();
        }

        mListView = new ListViewEmpty(getToolbarActivity());

        // Both callbacks write the same flag and the later call wins: it is true while a scroll is
        // in progress (state other than idle) or while the first visible row is not row 0.
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                mListViewIsScrolling = firstVisibleItem != 0;
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                mListViewIsScrolling = scrollState != 0;
            }
        });

        // A transparent selector removes the default pressed highlight from list rows.
        mListView.getListView().setSelector(android.R.color.transparent);
        container.addView(mListView);

        BizVisit visit = getBizModel().getVisit();
        // The distribution flag passed here and to the adapter is "distribution enabled and not a
        // return", the same expression used for column visibility.
        mListDataProvider = new OrderListDataProvider(this, LOADER_ID_LISTVIEW, visit.getOutletId(),
                mProductListFilters, mOrder.getOrderNo(),
                mDistributionEnable && !mOrder.getIsReturn(), getBaseOrderNo());

        mAdapter = new OrderAdapter(visit.getOutletId(), mListView, mIsDiscountEnable,
                mDistributionEnable && !mOrder.getIsReturn(), visit.getDistributionMode(),
                mRefreshListener, mNavigatedDatePosition, mVisitsDate, mIsTooltipContainerEmpty, mListDataProvider, this, isEditDocumentEnabled(mOrder), getActivity());

        mListView.setAdapter(mAdapter);
        mAdapter.setSelectedPosition(mSelectedPosition);
        mAdapter.setOnItemSelectedListener(this);
        mAdapter.setOnDetailsClickListener(this);
        mAdapter.setOnNumPadListener(this);
        mListView.setOnItemLongClickListener(this);

        // The loader is started before the adapter's data-set listener is attached to the
        // provider.
        mListDataProvider.initLoader();
        mListDataProvider.setDataSetEventsListener(mAdapter.getOnDataSetEventsListener());

        if (savedInstanceState != null) {
            // After recreation the summary dialog is found again by tag and given fresh data and
            // this fragment as its listener.
            SummaryDialogFragment summary = (SummaryDialogFragment) getChildFragmentManager().
                    findFragmentByTag("SummaryDialogFragment");
            if (summary != null) {
                summary.setSummaryData(DbSummaryInfo.getOutletSummary(getBizModel().getVisit().getRouteId(),
                        getBizModel().getVisit().getOutletId(), mOrder));
                summary.setListener(this);
            }
            // The pre-order flag and the open product-image dialog are restored here, and the list
            // reloads without scrolling; a first creation instead reloads with changed options and
            // scrolls to the top.
            mIsPreOrderFilled = savedInstanceState.getBoolean(KEY_IT_PRE_ORDER_FILLED);
            mAdapter.setupVisibleImageDialog(requireContext(), savedInstanceState.getString(KEY_IMAGE_DIALOG_PRODUCT_NAME),
                    savedInstanceState.getInt(KEY_IMAGE_DIALOG_PRODUCT_ID));
            refreshList(false, false);
        } else {
            refreshList(true, true);
        }

        // Shown each time the view is built while the flag is set; the flag clears only from the
        // dialog's positive button.
        if (mShowOperationDataRequiredDialog)
            showOperationDataRequiredDialog(mOrder.getOrderNo());

        updateColumnStockTitle();
        if (!mIsTooltipContainerEmpty) {
            // When the priority button is shown, the first other visible header child is shrunk by
            // half the button's width. It runs in post() so both widths are measured: a 300 px
            // child next to a 48 px button becomes 276 px.
            for (int itemIndex = 0; itemIndex < headerContainer.getChildCount(); itemIndex++) {
                View childView = headerContainer.getChildAt(itemIndex);
                if (childView != priorityListView && childView.getVisibility() == View.VISIBLE) {
                    childView.post(() -> {
                        childView.setLayoutParams(
                                new LinearLayout.LayoutParams(childView.getWidth() - (priorityListView.getWidth()/2), childView.getHeight()));
                    });
                    break;
                }
            }
        }
    }

    @Override
    public View getSortView() {
        return mImageSort;
    }

    @Override
    protected int getFormId() {
        return FilterForms.Ordering.mFormId;
    }

    @Override
    public Integer getFragmentNameId() {
        return R.string.label_order_title;
    }

    /**
     * Fills the two tooltip lists and sets mIsTooltipContainerEmpty, which is true only when both
     * lists come back empty.
     */
    private void initTooltipContainer() {
        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        linearLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        long outletId = getBizModel().getVisit().getOutletId();
        List<UplLastSoldDetails.UPLDescription> uplDescriptionList = UplLastSoldDetails.getUplDescriptionList(-1, outletId, 1, false);
        for (int i = 0; i < uplDescriptionList.size(); i++) {
            UplLastSoldDetails.UPLDescription lastSoldDetailsDescription = uplDescriptionList.get(i);
            Drawable colorDrawable = LastSoldDrawable.uplDrawable(getContext(), R.drawable.icon_priority_lists, lastSoldDetailsDescription.uplHighlightColor);
            // The priority name is appended in parentheses only when there is more than one
            // priority and the name is not null: "Core" with count 2 and priority "A" gives "Core
            // (A)"; with count 1 it stays "Core".
            String uplOrPriorityName = lastSoldDetailsDescription.uplName + ((lastSoldDetailsDescription.uplPriorityCount > 1 && lastSoldDetailsDescription.uplPriorityName != null)
                    ? (" (" + lastSoldDetailsDescription.uplPriorityName + ")") : "");
            TextView tvUplOrPriorityName = LastSoldDrawable.uplLastSoldDetailsTextView(getContext(), linearLayoutParams, uplOrPriorityName, colorDrawable);
            mUplListContainer.addView(tvUplOrPriorityName);
        }

        List<UplLastSoldDetails.LastSoldModel> lastSoldProductList = UplLastSoldDetails.getLastSoldProductList(-1, getBizModel().getVisit().getOutletId());
        for (int i = 0; i < lastSoldProductList.size(); i++) {
            UplLastSoldDetails.LastSoldModel lastSoldProduct = lastSoldProductList.get(i);
            Drawable colorDrawable = LastSoldDrawable.lastSoldDrawable(getContext(), lastSoldProduct.mColorID, lastSoldProduct.mUseColorOfCountry);
            TextView lastSoldOrderName = LastSoldDrawable.uplLastSoldDetailsTextView(getContext(), linearLayoutParams, lastSoldProduct.mLastSoldTypeName, colorDrawable);
            mLastSoldListContainer.addView(lastSoldOrderName);
        }
        mIsTooltipContainerEmpty = !(uplDescriptionList.size() != 0 || lastSoldProductList.size() != 0);
    }

    /**
     * The recommended-order header cell toggles the recommended-products filter. Unlike the stock
     * and count cells, it has no toolbar checkbox to keep in step, so only the header look and the
     * filter list are refreshed.
     */
    private void initRecommendedOrderColumn() {
        mHeader.findViewById(R.id.frg_order_header_column_recommended_order_container).setVisibility(Preferences.getObj().B_SHOW_RECOMMENDED_ORDER_HINT.get() ? View.VISIBLE : View.GONE);
        mRecommendedOrderColumnHeader = mHeader.findViewById(R.id.frg_order_header_column_recommended_order);
        mRecommendedOrderColumnHeaderIcon = mHeader.findViewById(R.id.frg_order_header_column_recommended_order_icon);
        updatRecommendedOrderCountTitle();

        // Each header toggle closes any open numpad before the list is reloaded to the top.
        mHeader.findViewById(R.id.frg_order_header_column_recommended_order_container).setOnClickListener(view -> {
            closeCalc();
            mProductListFilters.setShowRecommendedProducts(!mProductListFilters.getShowRecommendedProducts());
            updatRecommendedOrderCountTitle();
            refreshFiltersList();
            refreshList(false, true);
        });
    }

    /**
     * Toggles the ordered-products filter and mirrors it in the FILTER_ORDERED_PRODUCT checkbox,
     * which initFilters always adds.
     */
    private void initCountColumn() {
        mCountColumnHeader = mHeader.findViewById(R.id.frg_order_header_column_order);
        mCountColumnHeaderIcon = mHeader.findViewById(R.id.frg_order_header_column_order_icon);
        updateColumnCountTitle();

        mHeader.findViewById(R.id.frg_order_header_column_order_container).setOnClickListener(view -> {
            closeCalc();
            mProductListFilters.setOrderedProducts(!mProductListFilters.getOrderedProducts());
            updateColumnCountTitle();
            getFilter(FILTER_ORDERED_PRODUCT)
                    .setSelected(mProductListFilters.getOrderedProducts());
            refreshFiltersList();
            refreshList(false, true);
        });
    }

    /**
     * Without the preference the stock header fields stay null, which is why
     * updateColumnStockTitle checks the same preference before using them.
     */
    private void initStockColumn() {
        final boolean isStockColumnAllowed = Preferences.getObj().B_STOCK_COLUMN_VIEW.get();
        if (isStockColumnAllowed) {
            mHeader.findViewById(R.id.frg_order_header_column_stock_container).setVisibility(View.VISIBLE);
            mStockColumnHeader = mHeader.findViewById(R.id.frg_order_header_column_stock);
            mStockColumnHeaderIcon = mHeader.findViewById(R.id.frg_order_header_column_stock_icon);

            mHeader.findViewById(R.id.frg_order_header_column_stock_container).setOnClickListener(view -> {
                closeCalc();
                // Toggles the non-zero-stock filter and mirrors it in the FILTER_STOCKS checkbox,
                // which initFilters always adds.
                mProductListFilters.setNonZeroStock(!mProductListFilters.getNonZeroStock());
                updateColumnStockTitle();
                getFilter(FILTER_STOCKS).setSelected(mProductListFilters.getNonZeroStock());
                refreshFiltersList();
                refreshList(false, true);
            });
        }
    }

    private void initDistributionColumn() {
        TextView tvDistribution = mHeader.findViewById(R.id.frg_order_header_column_distribution);
        boolean show = mDistributionEnable && !mOrder.getIsReturn();
        tvDistribution.setVisibility(show ? View.VISIBLE : View.GONE);
        // The column label comes from the customizable field-name mapping rather than straight
        // from the string resource.
        tvDistribution.setText(FieldsNameCustomizer.getCustomFieldNameById(
                R.string.label_order_column_header_distribution,
                SalesWorksApplication.getContext(), FieldsNameMapping.getResourceIdsMap()));
    }

    /**
     * Binds the date cells and the arrows that slide the window one date at a time; each move
     * refills the cells and tells the adapter the new first date.
     */
    private void initDatesSwitcherView() {
        LinearLayout mVisits_inner_container = (LinearLayout) mDateSwitcher.findViewById(R.id.frg_order_date_switcher_holder);

        ImageView  mMoveLeftView = (ImageView)  mDateSwitcher.findViewById(R.id.frg_order_date_switcher_move_left);
        ImageView  mMoveRightView = (ImageView)  mDateSwitcher.findViewById(R.id.frg_order_date_switcher_move_right);

        int count = getResources().getInteger(R.integer.visits_column_count);

        mVisitsDateViews = new TextView[count];
        // Children 1..count of the holder become cells 0..count-1; child 0 is not used as a date
        // cell.
        for (int i = 1; i <= mVisitsDateViews.length; i++) {
            mVisitsDateViews[i - 1] = (TextView) mVisits_inner_container.getChildAt(i);
        }
        mVisitsDateViewsCount = mVisitsDateViews.length;

        mMoveLeftView.setOnClickListener(v -> {
            if (mNavigatedDatePosition != 0){
                mNavigatedDatePosition--;
                populateDateSwitcherViewWithDates();
                mAdapter.moveVisits(mNavigatedDatePosition);
                FirebaseHelper.logSimpleEvent(getContext(), this.getClass().getSimpleName(), "client_card_prev");
            }
        });

        mMoveRightView.setOnClickListener(v -> {
            // Moves right only while the window end stays inside the list. Example: 5 dates and 3
            // cells allow positions 0, 1 and 2; at 2, 2 + 3 = 5 is not below 5, so it stops.
            if((mNavigatedDatePosition + mVisitsDateViewsCount) < mVisitsDate.size()){//check element index
                mNavigatedDatePosition++;
                populateDateSwitcherViewWithDates();
                mAdapter.moveVisits(mNavigatedDatePosition);
                FirebaseHelper.logSimpleEvent(getContext(), this.getClass().getSimpleName(), "client_card_next");
            }
        });
    }

    private void initDateSwitcherData(){
        // Always starts at the first visit date; the outlet id is passed as a string.
        mNavigatedDatePosition = 0;
        mVisitsDate = DbVisitsDates.getVisitsDates(String.valueOf(getBizModel().getVisit().getOutletId()));

    }

    private void populateDateSwitcherViewWithDates() {
        // Cells past the end of the list keep their previous text: with 2 dates and 3 cells, the
        // third cell is not set.
        for (int i = mNavigatedDatePosition, j = 0; i < mNavigatedDatePosition + mVisitsDateViewsCount; i++, j++) {
            if (i <= (mVisitsDate.size() - 1)) {
                String visitDate = mVisitsDate.get(i).cardDate;
                mVisitsDateViews[j].setText(visitDate);
            }
        }
    }

    /**
     * The icon and bold text of each header cell show whether its filter is on.
     */
    private void updateColumnStockTitle() {
        final boolean isStockColumnAllowed = Preferences.getObj().B_STOCK_COLUMN_VIEW.get();
        if (isStockColumnAllowed) {
            Drawable stockIcon = getContext().getResources()
                    .getDrawable(mProductListFilters.getNonZeroStock() ? R.drawable.c__ic_ab_filter_on_blue :
                            R.drawable.c__ic_ab_filter_blue);
            mStockColumnHeaderIcon.setImageDrawable(stockIcon);
            mStockColumnHeader.setTypeface(null, mProductListFilters.getNonZeroStock() ? Typeface.BOLD : Typeface.NORMAL);
        }
    }

    private void updateColumnCountTitle() {
        Drawable orderIcon = getContext().getResources()
                .getDrawable(mProductListFilters.getOrderedProducts() ? R.drawable.c__ic_ab_filter_on_blue :
                        R.drawable.c__ic_ab_filter_blue);
        mCountColumnHeaderIcon.setImageDrawable(orderIcon);
        mCountColumnHeader.setTypeface(null, mProductListFilters.getOrderedProducts() ? Typeface.BOLD : Typeface.NORMAL);
    }

    private void updatRecommendedOrderCountTitle() {
        Drawable recommendedOrderIcon = getContext().getResources()
                .getDrawable(mProductListFilters.getShowRecommendedProducts() ? R.drawable.c__ic_ab_filter_on_blue :
                        R.drawable.c__ic_ab_filter_blue);
        mRecommendedOrderColumnHeaderIcon.setImageDrawable(recommendedOrderIcon);
        mRecommendedOrderColumnHeader.setTypeface(null, mProductListFilters.getShowRecommendedProducts() ? Typeface.BOLD : Typeface.NORMAL);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The promotion dialog is shown on every resume until it has been dismissed once, and
        // never for return orders.
        if (mPromotionWasShow == false && mUsePromotions && !mOrder.getIsReturn()) {
            showPromotionDialog();
        }
        // Only on landscape tablets is the list scrolled back to the selected row.
        if (isLandscape() && isTablet())
            mListView.setSelection(mSelectedPosition);
        registerResponseReceiver();

    }

    private void registerResponseReceiver() {
        if (mDistributionEnable && getContext() != null) {
            // From Android 13 a context-registered receiver must state whether it is exported;
            // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                getContext().registerReceiver(mResponsesReceiver, new IntentFilter("UPDATE_IR_RESPONSES"), Context.RECEIVER_NOT_EXPORTED);
            } else {
                getContext().registerReceiver(mResponsesReceiver, new IntentFilter("UPDATE_IR_RESPONSES"));
            }
        }
    }

    private void unregisterResponseReceiver() {
        // Uses the same condition as registration, so the receiver is only unregistered when it
        // would have been registered.
        if (mDistributionEnable && getContext() != null) {
            getContext().unregisterReceiver(mResponsesReceiver);
        }

    }

    @Override
    protected String getFormUIID() {
        return FORM_UUID;
    }

    /**
     * Runs after onCreateView, so the adapter exists and can take back its saved selection state.
     * It then restarts the action mode if multiselect was active, rebinds any unfinished save task
     * to this instance and refreshes only the summary.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            mSelectedAll = savedInstanceState.getBoolean(KEY_SELECTED_ALL);
            mAdapter.onRestoreInstanceState(savedInstanceState);
            mAdapter.notifyDataSetChanged();
            mAdapter.setChangedItemIndexList(
                    (Set<Integer>) savedInstanceState.getSerializable(BUNDLE_EQUIPMENT_ADAPTER_CHANGED_LIST));
            mAdapter.setSelection(savedInstanceState.getInt(BUNDLE_EQUIPMENT_ADAPTER_POSITION));
        }
        if (mAdapter.isMultiselectEnabled())
            startMultiSelect();

        // Check to see if we have retained the worker fragment.
        final RetainFragment retainFragment = findOrCreateRetainFragment(getFragmentManager(), TAG_RETAIN_ASYNC_TASK_FRAGMENT);
        // A retained task still running keeps a weak reference to the old fragment; rebinding lets
        // its progress and completion reach this one.
        if (retainFragment.asyncTask != null && retainFragment.asyncTask.getStatus() != AsyncTask.Status.FINISHED)
            retainFragment.asyncTask.setParentFragment(this);

        refreshLite();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Lite mode stops any refresh triggered inside super.onActivityResult from reloading the
        // list; for request 10101 with RESULT_OK the list and summary are reloaded afterwards.
        mLiteRefreshMode = true;
        super.onActivityResult(requestCode, resultCode, data);
        mLiteRefreshMode = false;
        if (requestCode == 10101
                && resultCode == android.app.Activity.RESULT_OK) {
            refreshList(false, false);
            initSummary();
        }
    }

    @Override
    protected void onCreateToolbarMenu(Menu menu, MenuInflater inflater) {
        MenuItem menuItem;

        // The real-time pricing item is enabled only while this order's number is in the view
        // model's availability set.
        if (mRtpViewModel.hasRTPriceButton()) {
            mRtpMenuItem = menu.add(0, R.id.order_menu_action_bar_rt_pricing, 0, R.string.real_time_pricing_price_actualization_button)
                    .setIcon(R.drawable.ic_update_order_prices);
            mRtpMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            mRtpViewModel.getAvailabilitySet().observe(this, orderNos -> setRtpEnabled(orderNos.contains(mOrder.getOrderNo())));
        }

        // The save submenu holds two actions that differ only in whether the order is stored as a
        // draft.
        if (UserPrefs.getObj().SAVE_ORDER_BUTTON.get()) {
            SubMenu submenuSave = menu.addSubMenu(Menu.NONE, R.id.order_menu_action_bar_save_submenu, Menu.NONE, R.string.target_activity_menu_save_order).setIcon(R.drawable._ic_ab_done);
            menu.findItem(R.id.order_menu_action_bar_save_submenu).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            submenuSave.add(Menu.NONE, R.id.order_menu_action_bar_save, Menu.NONE, R.string.target_activity_menu_save_order)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
            submenuSave.add(Menu.NONE, R.id.order_menu_action_bar_save_as_draft, Menu.NONE, R.string.target_activity_menu_save_order_as_draft)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        }

        menuItem = menu.add(Menu.NONE, R.id.order_menu_action_bar_edit_summary, Menu.NONE, R.string.label_sw_actionbar_v5_total);
        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);

        if (mUsePromotions && !mOrder.getIsReturn()) {
            menu.add(Menu.NONE, R.id.order_menu_action_bar_promotion, Menu.NONE, R.string.promo_info)
                    .setIcon(R.drawable.ic_menu_promotion_discounts);
        }

        // show debts
        menu.add(Menu.NONE, R.id.order_menu_action_bar_debts, Menu.NONE, R.string.label_outlet_menu_debts);

        if (DbReport.hasReportForActivity(getReportActivity().getActValue())) {
            menu.add(Menu.NONE, R.id.order_menu_action_bar_report, Menu.NONE, R.string.label_reports);
            menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        }

        // Only offered when multiselect is allowed for this mode.
        if (mIsMultiselectEnabled) {
            menu.add(Menu.NONE, R.id.ab_menu_multiselect, Menu.NONE, R.string.ab_label_multi_select).
                    setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        }

        super.onCreateToolbarMenu(menu, inflater);
    }

    /**
     * A disabled item's icon is drawn at alpha 130 of 255.
     */
    private void setRtpEnabled(boolean isEnabled) {
        if (mRtpMenuItem == null) return; // if no such button

        mRtpMenuItem.setEnabled(isEnabled);
        mRtpMenuItem.getIcon().setAlpha(isEnabled ? 255 : 130);
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        // Handled actions return true; anything else goes to the parent, and opening the filter
        // menu is logged first.
        switch (menuItem.getItemId()) {
            case R.id.ab_menu_multiselect:
                startMultiSelect();
                break;
            case R.id.order_menu_action_bar_save:
                saveOrder(false);
                break;
            case R.id.order_menu_action_bar_save_as_draft:
                saveOrder(true);
                break;
            case R.id.order_menu_action_bar_edit_summary:
                final SummaryData sData = DbSummaryInfo.getOutletSummary(getBizModel().getVisit().getRouteId(),
                        getBizModel().getVisit().getOutletId(), mOrder);
                SummaryDialogFragment.getInstance(sData, true, this).show(getChildFragmentManager(), "SummaryDialogFragment");
                break;
            case R.id.order_menu_action_bar_debts:
                final Intent intent = new Intent(getActivity(), DebtsListActivity.class);
                intent.putExtra("ID_KEY", getBizModel().getVisit().getOutletId());
                intent.putExtra("CUST_ID_KEY", getBizModel().getVisit().getCustId());
                intent.putExtra("BUNDLE_STARTED_FROM_VISIT", true);
                intent.putExtra("BUNDLE_STARTED_OUTLET_FOR_TIMING", true);
                TimingsController.createActivity(String.valueOf(getBizModel().getVisit().getOlCardId()), TimingsActivities.DEBTS.getActivityCode());
                getActivity().startActivity(intent);
                break;
            case R.id.order_menu_action_bar_promotion:
                // The flag is cleared so onResume behaviour is reset; dismissing the dialog sets
                // it again.
                mPromotionWasShow = false;
                showPromotionDialog();
                break;
            case R.id.order_menu_action_bar_report:
                final Intent reportIntent = new Intent(getActivity(), ReportActivity.class);
                reportIntent.putExtra("ReportActivity.REPORT_ACTIVITY_VALUE", getReportActivity().getValue());

                final HashMapParcelable data = TargetActivity
                        .initDataForReportActivity(getBizModel().getVisit().getOutletId(), getBizModel().getVisit().getRouteId());
                reportIntent.putExtra("BUNDLE_ACTIVITY_ID", getReportActivity().getActValue());
                reportIntent.putExtra("ReportActivity.REPORT_VALUES", data);

                getActivity().startActivity(reportIntent);
                break;
            case R.id.order_menu_action_bar_rt_pricing:
                mRtpViewModel.clickRtpButton(mOrder.getOrderNo());
                break;

            default:
                if (menuItem.getItemId() == R.id.menu_filter) {
                    Logger.log(Event.OrderFormFilters, Activity.Open, "orderNo=" + mOrder.getOrderNo());
                }
                return super.onMenuItemClick(menuItem);
        }
        return true;
    }

    /**
     * After marking the order as draft or not, a CHANGED_ORDER_D broadcast is sent limited to this
     * app's package, and the drawer is switched to activity 0.
     */
    private void saveOrder(boolean asDraft) {
        if (asDraft)
            DbOrdering.saveOrderAsDraft(mOrder.getOrderNo());
        else
            DbOrdering.saveOrderAsNotDraft(mOrder.getOrderNo());

        Intent intent = new Intent("CHANGED_ORDER_D");
        intent.setPackage(CoreApplication.getContext().getPackageName());
        SalesWorksApplication.getContext().sendBroadcast(intent);
        DrawerViewModel model = new ViewModelProvider(getBizActivity(), new ViewModelFactory()).get(DrawerViewModel.class);
        DrawerUtil.onActivitySelected(getBizActivity(), 0L, model);
    }

    /**
     * The adapter is switched first so refreshList passes multiselect = true; the list reloads
     * only when the provider lacks multiselect data. startSupportActionMode runs
     * onCreateActionMode, which creates mMultiSelectMenuItem, so it must come before
     * onItemSelected uses that item.
     */
    private void startMultiSelect() {
        mAdapter.setMultiselectEnabled(true);
        if (!mListDataProvider.isMultiSelectDataReady())
            refreshList(false, false);
        mListView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
        mFragmentToolbar.setVisibility(View.INVISIBLE);
        mFragTollbarGroup.setVisibility(View.INVISIBLE);
        mActionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(this);
        onItemSelected();
    }

    @Override
    public void onItemSelected() {
        // All rows count as selected when the selected count equals the adapter count: 3 of 3
        // shows the unselect icon, 2 of 3 shows select-all. An empty list also counts as all
        // selected.
        refreshList(false, false);
        int selectedProductCount = mAdapter.getSelectedProductCount();
        boolean isAllSelected = selectedProductCount == mAdapter.getCount();
        mSelectedAll = isAllSelected;
        mMultiSelectMenuItem.setIcon(isAllSelected ? R.drawable._ic_ab_unselect : R.drawable._ic_ab_select_all);
        mMultiSelectMenuItem.setTitle(mSelectedAll ?
                R.string.ab_label_unselect_all : R.string.ab_label_select_all);
        if (mActionMode != null) {
            mActionMode.setTitle(String.format("%s %d", getString(R.string.ab_label_selected), selectedProductCount));
        }
    }

    /**
     * Each case copies the filter's value into mProductListFilters and logs it; then the list
     * reloads and scrolls to the top, including for ids with no case here.
     */
    @Override
    public void onFilterSelected(Filter filter) {
        super.onFilterSelected(filter);
        closeCalc();
        switch (filter.getFilterId()) {
            case FILTER_CLASSIFICATION_ID:
                // A cleared tree filter has a null value, which is stored as-is; the filter object
                // is only updated when the selection differs.
                ProductFiltersTreeAdapter.ProductInfoModel selectedPLIModel = filter.getFilterValue() != null ?
                        (ProductFiltersTreeAdapter.ProductInfoModel) filter.getFilterValue() : null;
                if (!mProductListFilters.getProductInfo().equals(selectedPLIModel))
                    mProductListFilters.setProductInfo(selectedPLIModel);
                Logger.log(Event.OrderProductFilter, Activity.Set, "orderNo=" + mOrder.getOrderNo());
                break;
            case FILTER_ALT_CLASSIFICATION_ID:
                AltClassificationFiltersTreeAdapter.AltClassificationInfoModel selectedAltCIModel = filter.getFilterValue() != null ?
                        (AltClassificationFiltersTreeAdapter.AltClassificationInfoModel) filter.getFilterValue() : null;
                if (!mProductListFilters.getAltClassificationInfo().equals(selectedAltCIModel))
                    mProductListFilters.setAltClassificationInfo(selectedAltCIModel);
                Logger.log(Event.OrderAltClassificationFilter, Activity.Set, "orderNo=" + mOrder.getOrderNo());
                break;
            case FILTER_SUBCATEGORY_ID:
                // List filters store -1 when nothing is selected, otherwise the chosen item's
                // integer id.
                mProductListFilters.setSubCategory(filter.isSelected() ? ((ListItemValueModel) filter.getFilterValue()).filterIntId : -1);
                Logger.log(Event.OrderSubCategoryFilter, Activity.Set, "orderNo=" + mOrder.getOrderNo());
                break;
            case FILTER_BRAND_ID:
                MultiSelectValue value = filter.getFilterValue() != null ?
                        (MultiSelectValue) filter.getFilterValue() : null;
                // A brand filter with zero selected brands is stored as null, the same as no brand
                // filter.
                MultiSelectValue selectedBrands = (value != null && value.getSelectedSize() != 0)
                        ? (MultiSelectValue) filter.getFilterValue() : null;

                mProductListFilters.setBrand(selectedBrands);
                Logger.log(Event.OrderBrandFilter, Activity.Set, "orderNo=" + mOrder.getOrderNo());
                break;
            case FILTER_UNIT_ID:
                mProductListFilters.setUnit(filter.isSelected() ? ((ListItemValueModel) filter.getFilterValue()).filterIntId : -1);
                Logger.log(Event.OrderUnitFilter, Activity.Set, "orderNo=" + mOrder.getOrderNo());
                break;
            case FILTER_UPL_ID:
                String selectedUplValues = filter.getFilterValue() != null ? ((CustomFilter) filter).getStringValue() : null;
                // Updates when the values differ, with null handled on either side: stored "1,2"
                // and new null gives true in the first clause; stored null and new "3" gives true
                // in the second.
                if ((mProductListFilters.getUpl(mOrder.getOrderNo()) != null &&
                        !(mProductListFilters.getUpl(mOrder.getOrderNo()).equals(selectedUplValues))) ||
                        (selectedUplValues != null && !selectedUplValues.equals(mProductListFilters.getUpl(mOrder.getOrderNo()))))
                    mProductListFilters.setUpl(mOrder.getOrderNo(), selectedUplValues);
                Logger.log(Event.OrderUPLFilters, Activity.Set, "orderNo=" + mOrder.getOrderNo());
                break;
            case FILTER_STOCKS:
                mProductListFilters.setNonZeroStock(filter.isSelected());
                updateColumnStockTitle();
                Logger.log(Event.OrderNonZeroStockFilter, Activity.Set, "orderNo=" + mOrder.getOrderNo());
                break;
            case FILTER_NEGATIVE_STOCKS:
                mProductListFilters.setNegativeStock(filter.isSelected());
                Logger.log(Event.OrderNegativeStockFilter, Activity.Set, "orderNo=" + mOrder.getOrderNo());
                break;
            case FILTER_ORDERED_PRODUCT:
                mProductListFilters.setOrderedProducts(filter.isSelected());
                updateColumnCountTitle();
                Logger.log(Event.OrderOrderedProductsFilter, Activity.Set, "orderNo=" + mOrder.getOrderNo());
                break;
            case FILTER_PROMOTION_OVERUSED_ID:
                mProductListFilters.setDiscountOverused(filter.isSelected());
                Logger.log(Event.OrderDiscountOverusedFilter, Activity.Set, "orderNo=" + mOrder.getOrderNo());
                break;
            case FILTER_UNMARKED_DISTRIBUTION_ID:
                mProductListFilters.setUnmarkedDistribution(filter.isSelected());
                Logger.log(Event.OrderUnmarkedDistributionFilter, Activity.Set, "orderNo=" + mOrder.getOrderNo());
                break;
            case FILTER_LAST_SOLD:
                mProductListFilters.setLastSoldFilter(((CustomFilter) filter).getStringValue());
                Logger.log(Event.OrderFocusProductsFilters, Activity.Set, "orderNo=" + mOrder.getOrderNo());
                break;
            case FILTER_CUSTOM_FILTERS_ID:
                mProductListFilters.setCustomFilter(((CustomFilter) filter).getPreparedSql());
                Logger.log(Event.OrderCustomFilterFilter, Activity.Set, "orderNo=" + mOrder.getOrderNo());
                break;
            case FILTER_RULES_ID: // check rule filter
                // Joins the filter expression of every chosen rule, each followed by a space,
                // after a leading space: positions holding "A" and "B" give " A B ", in the set's
                // iteration order. An empty or null choice also resets mSelectedRulePosition to
                // -1.
                HashSet<Integer> value2 = ((CustomFilter)filter).getIntegerSetValue();
                StringBuilder filterExpression = new StringBuilder(" ");
                if (value2 != null) {
                    for (Integer id : value2) {
                        filterExpression.append(mCheckRuleFilterList.get(id).filterExpression);
                        filterExpression.append(" ");
                    }
                }
                if (value2 == null || value2.isEmpty())
                    mSelectedRulePosition.set(-1);
                mProductListFilters.setRulesFilterExpression(filterExpression.toString());
                Logger.log(Event.OrderRulesFilter, Activity.Set, "orderNo=" + mOrder.getOrderNo());
                break;
            case CustomFilter.FILTER_FAVORITE_ID: // favorites filter
                mProductListFilters.setFavoritesFilter(((CustomFilter) filter).getPreparedSql());
                Logger.log(Event.OrderFavoritesFilter, Activity.Set, "orderNo=" + mOrder.getOrderNo());
                break;
        }

        //Prepare to filtering
        refreshList(false, true);

    }

    /**
     * Tries the expression by putting it into the filters, asking the database to validate the
     * full product query, and then restoring the previous value. A null or unchanged expression
     * counts as valid without a query.
     */
    @Override
    public boolean filterValidate(String filterExpression) {
        boolean valid = true;
        String prevCustomFilter = mProductListFilters.getCustomFilter();

        if (filterExpression != null && !TextUtils.equals(filterExpression, prevCustomFilter)) {
            mProductListFilters.setCustomFilter(filterExpression);
            valid = DbOrdering.validateProductListQuery(getBizModel().getVisit().getOutletId(), mOrder.getOrderNo(),
                    mProductListFilters, mDistributionEnable, false, getBaseOrderNo());

            mProductListFilters.setCustomFilter(prevCustomFilter);
        }

        return valid;
    }

    @Override
    public boolean filterValidate(String filterExpression, int filterId) {
        boolean valid = true;

        // Only filterId 1 is checked, against the rules expression; any other id is reported
        // valid.
        switch (filterId) {
            case 1: {
                String prevCheckRuleFilter = mProductListFilters.getRulesFilterExpression();
                if (filterExpression != null && !TextUtils.equals(filterExpression, prevCheckRuleFilter)) {
                    mProductListFilters.setRulesFilterExpression(filterExpression);
                    valid = DbOrdering.validateProductListQuery(getBizModel().getVisit().getOutletId(), mOrder.getOrderNo(),
                            mProductListFilters, mDistributionEnable, false, getBaseOrderNo());
                    mProductListFilters.setRulesFilterExpression(prevCheckRuleFilter);
                }
                break;
            }
        }

        return valid;
    }

    @Override
    public String getFilterSqlExpression() {
        // Builds the favorites SQL from the current filter state of this order and outlet.
        return DbOrdering.makeFavoriteFilterSQL(getBizModel().getVisit().getOutletId(), mOrder.getOrderNo(),
                mProductListFilters, mDistributionEnable, false, getBaseOrderNo());
    }

    @Override
    public void onFiltersReset() {
        super.onFiltersReset();
        mSelectedRulePosition.set(-1);
        // After everything is reset, the UPL filter is set again from its stored extra-data value
        // when that is not empty, so the UPL selection survives a reset.
        mProductListFilters.resetFilter(mOrder.getOrderNo());

        Filter classificationFilter = getFilter(FILTER_CLASSIFICATION_ID);
        if (classificationFilter != null)
            classificationFilter.resetFilter(false);

        Filter uplFilter = getFilter(FILTER_UPL_ID);
        if (uplFilter != null) {
            UplFilter extraData = (UplFilter) uplFilter.getFilterExtraData();
            String expressionValue = extraData.getValue();
            if (!TextUtils.isEmpty(expressionValue)) {
                uplFilter.setSelected(true);
                uplFilter.setTextValue(extraData.getFilterTextValue());
                ((CustomFilter) uplFilter).setFilterValueFromString(expressionValue);
                mProductListFilters.setUpl(mOrder.getOrderNo(), expressionValue);
            }
        }
        updateColumnStockTitle();
        updateColumnCountTitle();
        updatRecommendedOrderCountTitle();
        closeCalc();
        refreshList(false, true);

    }

    @Override
    public void onSearchChanged(String constraint) {
        super.onSearchChanged(constraint);
        closeCalc();
        String prevSearchString = mProductListFilters.getSearchText();
        // The new text is compared case-insensitively with the old, null counting as empty: "Milk"
        // followed by "milk" is ignored.
        if ((prevSearchString == null ? "" : prevSearchString).equalsIgnoreCase(constraint))
            return;

        mProductListFilters.setSearchText(constraint);
        // The 500 ms debounce thread is reused while it exists; performSearch clears it after
        // running, so the next change makes a new one.
        if (mThread == null)
            mThread = new SearchStopperThread(this, 500L);
        mThread.start();

    }

    @Override
    protected ArrayList<SortHelper.SortModel> getSortList() {
        ArrayList<SortHelper.SortModel> sortList = new ArrayList<>();

        // Id 0 is the default order with no direction; the other entries depend on preferences:
        // UPL sort only when the product cache uses it, product-code sorts only when codes are
        // shown, recommended sort only when its hint is shown.
        sortList.add(new SortHelper.SortModel(0, R.string.svm_sort_default, null));
        sortList.add(new SortHelper.SortModel(SORT_NAME_ASC, R.string.svm_sort_asc, "ASC"));
        sortList.add(new SortHelper.SortModel(SORT_NAME_DESC, R.string.svm_sort_desc, "DESC"));
        sortList.add(new SortHelper.SortModel(SORT_BALANCE_DESC, R.string.label_sort_balance_m_l, "DESC"));
        sortList.add(new SortHelper.SortModel(SORT_BALANCE_ASC, R.string.label_sort_balance_l_m, "ASC"));


        if (ProductCache.useUPLSortBySortOrder())
            sortList.add(new SortHelper.SortModel(SORT_UPL_ORDER_ASC, R.string.label_sort_upl_asc, "ASC"));

        if (Preferences.getObj().B_SHOW_PRODUCT_CODE.get()) {
            sortList.add(new SortHelper.SortModel(SORT_PRODUCT_CODE_ASC, R.string.label_sort_product_code_asc, "ASC"));
            sortList.add(new SortHelper.SortModel(SORT_PRODUCT_CODE_DESC, R.string.label_sort_product_code_desc, "DESC"));
        }
        if (Preferences.getObj().B_SHOW_RECOMMENDED_ORDER_HINT.get()) {
            sortList.add(new SortHelper.SortModel(SORT_RECOMMENDED_ORDER_DESC, R.string.label_sort_recommended_order_desc, "DESC"));
        }
        return sortList;
    }

    @Override
    protected int getSelectedSortId() {
        int defaultSortItem = super.getSelectedSortId();

        // 1000: no sort chosen yet
        if (defaultSortItem == 1000) {
            // The name preference wins over UPL sort; when neither applies the value stays 1000,
            // which matches no case in setSortOrder.
            if (Preferences.getObj().B_ORDER_DEFAULT_SORT_BY_NAME.get())
                defaultSortItem = SORT_NAME_ASC;
            else if (ProductCache.useUPLSortBySortOrder())
                defaultSortItem = SORT_UPL_ORDER_ASC;
        }

        return defaultSortItem;
    }

    @Override
    public void onSortChanged(SortHelper.SortModel model) {
        super.onSortChanged(model);
        closeCalc();
        setSortOrder(model.mId);
    }

    @Override
    protected SparseArray<Filter> getFiltersList() {
        // On the first call, before the parent holds filters, it adds the favorite filter with its
        // saved state, copies every entry of mFiltersList into the parent's list (same keys
        // overwrite) and, if any saved state, search text or sort exists, reapplies search and
        // sort to mProductListFilters.
        SparseArray<Filter> filterList = super.getFiltersList();
        if (!hasFilters()) {
            //filter favorite filter
            Filter favoriteFilter = filterList.get(CustomFilter.FILTER_FAVORITE_ID);
            if (favoriteFilter != null) {
                JSONObject model = getLastFilteringState().get(CustomFilter.FILTER_FAVORITE_ID);
                if (model != null) {
                    favoriteFilter.setFilterValue((new SqlExpressionValueModel()).parseModel(model));
                    mProductListFilters.setFavoritesFilter(((CustomFilter) favoriteFilter).getExpressionValue());
                }
                filterList.put(CustomFilter.FILTER_FAVORITE_ID, favoriteFilter);
            }

            //filter default filters
            for (int i = 0; i < mFiltersList.size(); i++) {
                int key = mFiltersList.keyAt(i);
                filterList.put(key, mFiltersList.get(key));
            }
            // restore last values on filters refresh
            if (mHasSelectedFilters || !TextUtils.isEmpty(getSearchQuery()) || getSelectedSortId() != 1000) {
                mProductListFilters.setSearchText(getSearchQuery());
                if (getSort() != null)
                    setSortOrder(getSort().mId);
                refreshFiltersList();
            }
        }
        return filterList;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Everything stored here is read back in onCreate, onCreateView or onActivityCreated. The
        // adapter is checked for null because the view may never have been created.
        super.onSaveInstanceState(outState);
        outState.putParcelable(KEY_FILTER_STATE, mProductListFilters);
        outState.putInt(KEY_SELECTED_POSITION, mSelectedPosition);
        outState.putBoolean(KEY_PROMOTION_WAS_SHOW, mPromotionWasShow);
        outState.putBoolean(KEY_SELECTED_ALL, mSelectedAll);
        outState.putBoolean(KEY_IT_PRE_ORDER_FILLED, mIsPreOrderFilled);
        outState.putBoolean(KEY_IS_TOOLTIP_CONTAINER_OPEN, mIsTooltipContainerOpen);
        outState.putBoolean(KEY_UPDATE_FILTERS_NEEDED, mUpdateFiltersNeeded);
        outState.putBoolean(BUNDLE_SHOW_OPERATION_DATA_REQUIRED_DIALOG, mShowOperationDataRequiredDialog);
        if (mAdapter != null) {
            outState.putInt(BUNDLE_EQUIPMENT_ADAPTER_POSITION, mAdapter.getSelection());
            outState.putSerializable(BUNDLE_EQUIPMENT_ADAPTER_CHANGED_LIST,
                    (Serializable) mAdapter.getChangedItemIndexList());
            outState.putString(KEY_IMAGE_DIALOG_PRODUCT_NAME, mAdapter.getImageDialogProductName());
            outState.putInt(KEY_IMAGE_DIALOG_PRODUCT_ID, mAdapter.getImageDialogProductId());
            mAdapter.onSaveInstanceState(outState);
        }
    }

    @Override
    public void refresh() {
        super.refresh();
        // Pre-order quantities are filled only while nothing is ordered, and the flag is set
        // before the check so it is never retried: a new empty order fills once, and later
        // refreshes skip. If something is already ordered the flag stays false and the check runs
        // again on each refresh.
        if (!mIsPreOrderFilled && !DbPreOrder.isSomethingOrdered(mOrder.getOrderNo())) {
            mIsPreOrderFilled = true;
            if (DbPreOrder.hasSomethingToPreOrder(mOrder.getOrderNo()))
                DbPreOrder.fillPreOrderedQuantities(mOrder.getOrderNo());
        }
        Log.d(TAG, "refresh OrderNo " + mOrder.getOrderNo() +
                ", mLiteRefreshMode " + mLiteRefreshMode + ", mDocumentHasChanged " + mDocumentHasChanged);
        // Outside lite mode a pending document change forces a reload with scroll to the top and
        // is then cleared; otherwise the list reloads in place. The summary is refreshed in both
        // modes.
        if (!mLiteRefreshMode)
            if (mDocumentHasChanged) {
                refreshList(true, true);
                mDocumentHasChanged = false;
            } else {
                refreshList(false, false);
            }
        initSummary();
        mNewDocument = false;
    }

    /**
     * Summary-only refresh: the flag makes refresh skip the list reload.
     */
    void refreshLite() {
        mLiteRefreshMode = true;
        refresh();
        mLiteRefreshMode = false;
    }

    public void refreshList(boolean isHasOptionsChanged, boolean scrollListTop) {
        // Does nothing until onCreateView has built the provider; passes the selected row, order,
        // distribution flag and multiselect state.
        if (mListDataProvider != null) {
            mListDataProvider.refresh(isHasOptionsChanged, scrollListTop, mSelectedPosition,
                    mOrder.getOrderNo(), mDistributionEnable && !mOrder.getIsReturn(),
                    mAdapter.isMultiselectEnabled());
            Logger.log(Event.OrderProduct, Activity.Refresh, "orderNo=" + mOrder.getOrderNo());
        }
    }

    @Override
    public void onResize() {
        setupAutoHide(getView());
    }

    @Override
    public void performSearch() {
        // Posted to the list view's queue so the reload runs on the UI thread whichever thread
        // calls this.
        mListView.post(() -> {
            refreshList(false, true);
            mThread = null;
        });
    }

    @Override
    public void onCantSaveAction() {
        // The promotion-overused filter exists only when discounts are enabled; when it does, all
        // filters are reset and only rows with overused discounts are shown.
        Filter promotionOverusedFilter = getFilter(FILTER_PROMOTION_OVERUSED_ID);
        if (promotionOverusedFilter != null) {
            resetFilters();
            promotionOverusedFilter.setSelected(true);
            onFilterSelected(promotionOverusedFilter);
            refreshFiltersList();
        }
    }

    @Override
    protected void onDocumentChanged(long orderNo) {
        // Called after switching to another document: the UPL filter is rebuilt for the new order,
        // columns and adapter are updated, the operation dialog is checked, and unless the
        // document is new the next refresh does a full reload.
        super.onDocumentChanged(orderNo);
        if (hasFilters()) {
            Filter uplFilter = getFilter(FILTER_UPL_ID);
            if (uplFilter != null) {
                ((UplFilter) uplFilter.getFilterExtraData()).resetUplValue(getUplValues());
                final String uplValues = ((CustomFilter) uplFilter).getStringValue();
                mProductListFilters.setUpl(orderNo, uplValues);
                updateMenuItemIcon();
                refreshFiltersList();
            }
        }

        refreshDistributionVisibility();
        updateAdapter();
        if (validateOperationData()) {
            mShowOperationDataRequiredDialog = true;
            showOperationDataRequiredDialog(orderNo);
        }
        if (!mNewDocument)
            mDocumentHasChanged = true;
        setRtpEnabled(mRtpViewModel.isButtonAvailable(orderNo));
    }

    private void updateProductsFilter() {
        // Rebuilds the classification filter's adapter for the current price-list products and
        // returns the filter UI to its top level.
        if (mFiltersList != null) {
            TreeListFilter classificationFilter = (TreeListFilter) mFiltersList.get(FILTER_CLASSIFICATION_ID);
            if (classificationFilter != null) {
                classificationFilter.resetFilter(true);
                classificationFilter.setFilterExtraData(initClassificationFilterAdapter());
                mFilterHelper.navigationBackViewClick();
                mFilterHelper.refreshFiltersList();
            }
        }
    }

    @Override
    public void updateAdapter() {
        // Pushes the current edit permission and discount flag into the adapter and clears its
        // selection data.
        if (mAdapter != null) {
            mAdapter.setEditDocumentEnabled(isEditDocumentEnabled(mOrder));
            mAdapter.setIsDiscountEnable(mIsDiscountEnable);
            mAdapter.clearSelectedData();
            mAdapter.notifyDataSetChanged();
        }
    }

    private void initSummary() {
        SummaryFragment summary;
        FragmentManager fragmentManager = getChildFragmentManager();
        // On the first call the summary fragment is created into the header; later calls update
        // the existing one in place.
        summary = (SummaryFragment) fragmentManager.findFragmentById(R.id.frg_order_header_summary);

        final SummaryData sData = DbSummaryInfo.getOutletSummary(getBizModel().getVisit().getRouteId(),
                getBizModel().getVisit().getOutletId(), mOrder);

        if (summary == null) {
            summary = SummaryFragment.getInstance(this, sData);

            fragmentManager.beginTransaction().replace(R.id.frg_order_header_summary, summary,
                    "SummaryFragment").commit();
        } else {
            summary.reSetSummary(sData);
            summary.reInitListener(this);
            summary.refreshViewAndData();
        }
    }

    private void setSortOrder(int sortId) {
        setSortOrder(sortId, true);
    }

    private void setSortOrder(int sortId, boolean refresh) {
        // Returns early when the sort is already active, so no reload happens. Each case sets one
        // sort field: id 8 sets stock sort ascending. An id with no case still reloads when
        // refresh is true.
        if (getCurrentSortOrder() == sortId)
            return;
        switch (sortId) {
            case 0:
                mProductListFilters.resetSort();
                break;
            case SORT_NAME_ASC:
                mProductListFilters.setProductSortType(eSortType.eAsc);
                break;
            case SORT_NAME_DESC:
                mProductListFilters.setProductSortType(eSortType.eDesc);
                break;
            case SORT_UPL_ORDER_ASC:
                mProductListFilters.setUplSortType(eSortType.eAsc);
                break;
            case SORT_PRODUCT_CODE_ASC:
                mProductListFilters.setProductCodeSortType(eSortType.eAsc);
                break;
            case SORT_PRODUCT_CODE_DESC:
                mProductListFilters.setProductCodeSortType(eSortType.eDesc);
                break;
            case SORT_RECOMMENDED_ORDER_DESC:
                mProductListFilters.setRecommededOrderSortType(eSortType.eDesc);
                break;
            case SORT_BALANCE_ASC:
                mProductListFilters.setStockOrderSortType(eSortType.eAsc);
                break;
            case SORT_BALANCE_DESC:
                mProductListFilters.setStockOrderSortType(eSortType.eDesc);
                break;
        }
        if (refresh)
            refreshList(true, true);
    }

    private int getCurrentSortOrder() {
        // The first set field wins, in the order name, product code, UPL, recommended, stock; 0
        // when none is set. A filter with only a descending stock sort gives 9.
        return mProductListFilters.getProductSortType() == eSortType.eAsc ?
                SORT_NAME_ASC :
                mProductListFilters.getProductSortType() == eSortType.eDesc ?
                        SORT_NAME_DESC :
                        mProductListFilters.getProductCodeSortType() == eSortType.eAsc ?
                                SORT_PRODUCT_CODE_ASC :
                                mProductListFilters.getProductCodeSortType() == eSortType.eDesc ?
                                        SORT_PRODUCT_CODE_DESC :
                                        mProductListFilters.getUplSortType() == eSortType.eAsc ?
                                                SORT_UPL_ORDER_ASC :
                                                mProductListFilters.getRecommededOrderSortType() == eSortType.eDesc ?
                                                        SORT_RECOMMENDED_ORDER_DESC :
                                                        mProductListFilters.getStockOrderSortType() == eSortType.eAsc ?
                                                                SORT_BALANCE_ASC :
                                                                mProductListFilters.getStockOrderSortType() == eSortType.eDesc
                                                                        ? SORT_BALANCE_DESC
                                                                        : 0;
    }

    private Filter initClassificationFilter() {
        // Tree filter over products available in the outlet's price lists, starting with an empty
        // ProductInfoModel as its value.
        Filter filter = new Filter.FilterBuilder(Filter.Type.TREE_LIST,
                FILTER_CLASSIFICATION_ID, FILTER_TAG).setFilterName(R.string.label_general_production).build();
        ((TreeListFilter) filter).setFilterExtraData(initClassificationFilterAdapter());
        filter.setFilterValue(new ProductFiltersTreeAdapter.ProductInfoModel());
        return filter;
    }

    private ProductFiltersTreeAdapter initClassificationFilterAdapter() {
        // Product ids come from the price lists available to this outlet and customer.
        String productIds = DbOrdering.getProductsForAvailablePriceLists(getOutletId(), getBizModel().getVisit().getCustId());
        return new ProductFiltersTreeAdapter(getToolbarActivity(), false, FILTER_CLASSIFICATION_ID, productIds);
    }

    private Filter initAltClassificationFilter() {
        Filter filter = new Filter.FilterBuilder(Filter.Type.TREE_LIST,
                FILTER_ALT_CLASSIFICATION_ID, FILTER_TAG).setFilterName(R.string.label_general_alt_classification).build();
        ((TreeListFilter) filter).setFilterExtraData(initAltClassificationFilterAdapter());
        filter.setFilterValue(new AltClassificationFiltersTreeAdapter.AltClassificationInfoModel());
        return filter;
    }

    private AltClassificationFiltersTreeAdapter initAltClassificationFilterAdapter() {
        return new AltClassificationFiltersTreeAdapter(getToolbarActivity());
    }

    private Filter initSubcategoryFilter() {
        // Single-choice list over subcategories; onFilterSelected stores -1 when it is cleared.
        ListAdapter adapter = new ListAdapter(getToolbarActivity(), DbOrdering.getSubcategoryListCursor());
        Filter filter = new Filter.FilterBuilder(Filter.Type.LIST,
                FILTER_SUBCATEGORY_ID, FILTER_TAG).setFilterExtraData(adapter).
                setFilterName(R.string.label_general_subcategory).build();
        return filter;
    }

    private Filter initBrandFilter() {
        // Multi-choice list over brands; initFilters adds it only when the brand list is not
        // empty.
        MultiSelectListAdapter adapter = new MultiSelectListAdapter(getToolbarActivity(),
                DbOrdering.getBrandListCursor());
        Filter filter = new Filter.FilterBuilder(Filter.Type.MULTISELECTLIST,
                FILTER_BRAND_ID, FILTER_TAG).setFilterExtraData(adapter).
                setFilterName(R.string.label_general_brand).build();
        return filter;
    }

    private Filter initUnitFilter() {
        // Single-choice list over units.
        ListAdapter adapter = new ListAdapter(getToolbarActivity(), DbOrdering.getUnitList());
        Filter filter = new Filter.FilterBuilder(Filter.Type.LIST,
                FILTER_UNIT_ID, FILTER_TAG).setFilterExtraData(adapter).
                setFilterName(R.string.label_general_units).build();
        return filter;
    }

    //region initUplFilter
    private List<UplFilterModel> getUplValues() {
        // Same query as initUplFilter, used to rebuild the UPL filter after a document switch.
        return UplFilterDao.get()
                .getUplFilter(getBizModel().getVisit().getOutletId(), mOrder.getIsReturn(), 1, mProductListFilters.getUpl(mOrder.getOrderNo()), 0);
    }

    private Filter initUplFilter() {
        // Returns null when there are no UPL rows. Otherwise checked rows give comma-joined ids
        // and newline-joined names: checked ids 4 and 7 named "X" and "Y" give "4,7" and "X\nY",
        // which mark the filter selected and go into mProductListFilters.
        List<UplFilterModel> uplList = UplFilterDao.get()
                .getUplFilter(getBizModel().getVisit().getOutletId(), mOrder.getIsReturn(), 1, mProductListFilters.getUpl(mOrder.getOrderNo()), 0);
        Filter filter = null;
        if (uplList != null && uplList.size() > 0) {
            Filter.FilterBuilder filterBuilder = new Filter.FilterBuilder(Filter.Type.CUSTOM_VIEW, FILTER_UPL_ID, FILTER_TAG).setFilterName(getString(R.string.label_upl_menu_button)).setFilterExtraData(UplFilter.getInstance(uplList));
            StringBuilder uplTextValues = new StringBuilder();
            String uplValues = "";
            for (int i = 0; i < uplList.size(); i++) {
                UplFilterModel uplModel = uplList.get(i);
                if (uplModel.mChecked) {
                    uplValues += TextUtils.isEmpty(uplValues) ? Integer.toString(uplModel.mFilterId) : ("," + uplModel.mFilterId);
                    uplTextValues.append(uplTextValues.length() == 0 ? uplModel.mFilterName : ("\n" + uplModel.mFilterName));
                }
            }

            filter = filterBuilder.build();
            if (!TextUtils.isEmpty(uplValues)) {
                filter.setSelected(true);
                filter.setTextValue(uplTextValues.toString());
                ((CustomFilter) filter).setFilterValueFromString(uplValues);

                mProductListFilters.setUpl(mOrder.getOrderNo(), uplValues);
            }
        }
        return filter;
    }
    //endregion

    //region initStocksFilter
    private Filter initStocksFilter() {
        Filter filter =  new Filter.FilterBuilder(Filter.Type.CHECKBOX,
                FILTER_STOCKS, FILTER_TAG).setFilterName(R.string.label_stock_filter_).build();
        // Starts with the current non-zero-stock setting, which setDefaultFilters may have taken
        // from preferences.
        filter.setSelected(mProductListFilters.getNonZeroStock());
        return filter;
    }
    //endregion

    private Filter intOrderedProductsFilter() {
        return new Filter.FilterBuilder(Filter.Type.CHECKBOX,
                FILTER_ORDERED_PRODUCT, FILTER_TAG).setFilterName(R.string.label_products_ordered).build();
    }

    private Filter initUnmarkedDistrFilter() {
        return new Filter.FilterBuilder(Filter.Type.CHECKBOX,
                FILTER_UNMARKED_DISTRIBUTION_ID, FILTER_TAG).setFilterName(R.string.label_distribution_unmarked).build();
    }

    private void setDefaultFilters() {
        // On first creation only, zero-stock rows are hidden when the preference says so.
        mProductListFilters.setNonZeroStock(Preferences.getObj().B_HIDE_ZERO_STOCK.get());
    }

    //region initLastSoldFilter
    private Filter initLastSoldFilter() {
        // Returns null when the preference is off or there is no last-sold data.
        if (Preferences.getObj().B_SELECT_GOODS_IN_ORDER.get()) {
            LastSoldProductFilter filterExtraData = LastSoldProductFilter.getInstance();
            if (filterExtraData.hasData()) {
                return new Filter.FilterBuilder(Filter.Type.CUSTOM_VIEW, FILTER_LAST_SOLD, FILTER_TAG)
                        .setFilterName(R.string.label_order_filter_last_sold).setFilterExtraData(filterExtraData).build();
            }
        }
        return null;
    }
    //endregion

    private Filter initCustomFilter() {
        // Returns null unless custom filters exist for "order".
        if (DbCustomFilters.haveCustomFilters("order"))
            return new Filter.FilterBuilder(Filter.Type.CUSTOM_VIEW, FILTER_CUSTOM_FILTERS_ID, FILTER_TAG)
                    .setFilterName(getString(R.string.label_outlet_custom_filter))
                    .setFilterExtraData(CustomFilters.getInstance("order")).build();
        return null;
    }

    private Filter initNegativeStocksFilter() {
        return new Filter.FilterBuilder(Filter.Type.CHECKBOX, FILTER_NEGATIVE_STOCKS, FILTER_TAG)
                .setFilterName(R.string.label_products_negative_stocks).build();
    }

    private void initFilters() {
        // Builds each filter, restores its saved JSON state when present and mirrors every
        // restored value into mProductListFilters, so list and toolbar start in agreement.
        // mHasSelectedFilters is true when more than one saved state exists.
        if (!hasFilters()) {
            mFiltersList = new SparseArray<>();
            SparseArray<JSONObject> filteringStates = getLastFilteringState();
            mHasSelectedFilters = filteringStates.size() > 1;

            // The classification filter is added when the open-classification preference is off or
            // the order has a base order.
            if (!Preferences.getObj().B_OPEN_PRODUCT_CLASSIFICATION_FILTERS.get() || hasBaseOrder()) {
                //init classification filter
                JSONObject model = filteringStates.get(FILTER_CLASSIFICATION_ID);
                Filter classificationFilter = initClassificationFilter();
                if (model != null) {
                    classificationFilter.setFilterValue((new ProductFiltersTreeAdapter.ProductInfoModel()).parseModel(model));
                    mProductListFilters.setProductInfo((ProductFiltersTreeAdapter.ProductInfoModel) classificationFilter.getFilterValue());
                }
                mFiltersList.put(FILTER_CLASSIFICATION_ID, classificationFilter);
            }

            //init subcategory filter
            JSONObject subCategoryModel = filteringStates.get(FILTER_SUBCATEGORY_ID);
            Filter subCategoryFilter = initSubcategoryFilter();
            if (subCategoryModel != null) {
                subCategoryFilter.setFilterValue((new ListItemValueModel()).parseModel(subCategoryModel));
                mProductListFilters.setSubCategory(((ListItemValueModel) subCategoryFilter.getFilterValue()).filterIntId);
            }
            mFiltersList.put(FILTER_SUBCATEGORY_ID, subCategoryFilter);

            //init Alt classification filter
            if (AltClassificationFiltersTreeAdapter.DataProvider.hasItems()) {
                JSONObject altClassificationModel = filteringStates.get(FILTER_ALT_CLASSIFICATION_ID);
                Filter altClassificationFilter = initAltClassificationFilter();
                if (altClassificationModel != null) {
                    altClassificationFilter.setFilterValue((new AltClassificationFiltersTreeAdapter.AltClassificationInfoModel()).parseModel(altClassificationModel));
                    mProductListFilters.setAltClassificationInfo((AltClassificationFiltersTreeAdapter.AltClassificationInfoModel) altClassificationFilter.getFilterValue());
                }
                mFiltersList.put(FILTER_ALT_CLASSIFICATION_ID, altClassificationFilter);
            }
            //init brand filter
            if (!DbOrdering.getBrandListCursor().isEmpty()) {
                JSONObject brandModel = filteringStates.get(FILTER_BRAND_ID);
                Filter brandFilter = initBrandFilter();
                if (brandModel != null) {
                    brandFilter.setFilterValue((new MultiSelectValue()).parseModel(brandModel));
                    mProductListFilters.setBrand((MultiSelectValue) brandFilter.getFilterValue());
                }
                mFiltersList.put(FILTER_BRAND_ID, brandFilter);
            }

            //init unit filter
            {
                JSONObject unitModel = filteringStates.get(FILTER_UNIT_ID);
                Filter unitFilter = initUnitFilter();
                if (unitModel != null) {
                    unitFilter.setFilterValue((new ListItemValueModel()).parseModel(unitModel));
                    mProductListFilters.setUnit(((ListItemValueModel) unitFilter.getFilterValue()).filterIntId);
                }
                mFiltersList.put(FILTER_UNIT_ID, unitFilter);
            }
            //init upl filter
            {
                Filter uplFilter = initUplFilter();
                if (uplFilter != null) {
                    JSONObject uplModel = filteringStates.get(FILTER_UPL_ID);
                    // When the argument says the document was changed, saved UPL state is ignored
                    // so the values initUplFilter chose stay; the flag also makes the next refresh
                    // a full reload.
                    mDocumentHasChanged = getArguments().getBoolean("BUNDLE_DOCUMENT_WAS_CHANGED", false);
                    if (uplModel != null && !mDocumentHasChanged) {
                        uplFilter.setFilterValue((new StringValueModel()).parseModel(uplModel));
                        final String uplValues = ((CustomFilter) uplFilter).getStringValue();
                        if ((mProductListFilters.getUpl(mOrder.getOrderNo()) != null &&
                                !(mProductListFilters.getUpl(mOrder.getOrderNo()).equals(uplValues))) ||
                                (uplValues != null && !uplValues.equals(mProductListFilters.getUpl(mOrder.getOrderNo()))))
                            mProductListFilters.setUpl(mOrder.getOrderNo(), uplValues);
                    }
                    mFiltersList.put(FILTER_UPL_ID, uplFilter);
                }
            }
            //init stocks filter
            {
                JSONObject stocksModel = filteringStates.get(FILTER_STOCKS);
                Filter stocksFilter = initStocksFilter();
                // The stock checkbox is on when saved state exists or the default already hides
                // zero stock, so missing saved state cannot turn the default off.
                stocksFilter.setSelected(stocksModel != null || mProductListFilters.getNonZeroStock());

                if (mProductListFilters.getNonZeroStock() != stocksFilter.isSelected())
                    mProductListFilters.setNonZeroStock(stocksFilter.isSelected());

                mFiltersList.put(FILTER_STOCKS, stocksFilter);
            }
            // init ordered products filter
            final JSONObject orderedProductsModel = filteringStates.get(FILTER_ORDERED_PRODUCT);
            final Filter orderedProductsFilter = intOrderedProductsFilter();
            if (orderedProductsModel != null) {
                orderedProductsFilter.setSelected(true);
                mProductListFilters.setOrderedProducts(true);
            }
            mFiltersList.put(FILTER_ORDERED_PRODUCT, orderedProductsFilter);

            // init Distribution unmarked products filter
            if (mDistributionEnable) {
                // Distribution and promotion filters are added only when those features are on;
                // their state is just whether saved JSON exists.
                final JSONObject distributionModel = filteringStates.get(FILTER_UNMARKED_DISTRIBUTION_ID);
                final Filter unmarkedDistributionFilter = initUnmarkedDistrFilter();
                unmarkedDistributionFilter.setSelected(distributionModel != null);
                mProductListFilters.setUnmarkedDistribution(distributionModel != null);
                mFiltersList.put(FILTER_UNMARKED_DISTRIBUTION_ID, unmarkedDistributionFilter);
            }

            //init promotion overused filter
            if (mIsDiscountEnable) {
                JSONObject promotionModel = filteringStates.get(FILTER_PROMOTION_OVERUSED_ID);
                Filter promotionFilter = new Filter.FilterBuilder(Filter.Type.CHECKBOX,
                        FILTER_PROMOTION_OVERUSED_ID, FILTER_TAG).setFilterName(R.string.msg_overused_promotion_discount).build();
                promotionFilter.setSelected(promotionModel != null);
                mProductListFilters.setDiscountOverused(promotionModel != null);
                mFiltersList.put(FILTER_PROMOTION_OVERUSED_ID, promotionFilter);
            }

            //init custom filter
            Filter customFilter = initCustomFilter();
            if (customFilter != null) {
                JSONObject customFilterModel = filteringStates.get(FILTER_CUSTOM_FILTERS_ID);
                if (customFilterModel != null) {
                    customFilter.setFilterValue((new SqlExpressionValueModel()).parseModel(customFilterModel));
                    mProductListFilters.setCustomFilter(((CustomFilter) customFilter).getExpressionValue());
                }
                // The default custom filter applies only when no saved filter state exists at all;
                // it is marked as not coming from a previous state and counts as a selected
                // filter.
                if (filteringStates.size() == 0 && CustomFilter.hasDefaultFilter("order", this, getToolbarActivity(), false)) {
                    CustomFilter defaultCustomFilter = (CustomFilter) customFilter;
                    defaultCustomFilter.initDefaultFilter("order");
                    mProductListFilters.setCustomFilter(defaultCustomFilter.getPreparedSql());
                    customFilter.setFromPreviousState(false);
                    mHasSelectedFilters = true;
                }
                mFiltersList.put(FILTER_CUSTOM_FILTERS_ID, customFilter);
            }

            if (Preferences.getObj().B_SELECT_GOODS_IN_ORDER.get()) {
                Filter lastSoldFilter = initLastSoldFilter();
                if (lastSoldFilter != null) {
                    JSONObject lastSoldModel = filteringStates.get(FILTER_LAST_SOLD);
                    if (lastSoldModel != null) {
                        lastSoldFilter.setFilterValue(new StringValueModel().parseModel(lastSoldModel));
                        mProductListFilters.setLastSoldFilter(((CustomFilter) lastSoldFilter).getStringValue());
                    }
                    mFiltersList.put(FILTER_LAST_SOLD, lastSoldFilter);
                }
            }
            //init check rule filter
            if (!mCheckRuleFilterList.isEmpty()) {
                // The rules expression is built the same way as in onFilterSelected.
                JSONObject ruleModel = filteringStates.get(FILTER_RULES_ID);
                Filter ruleFilter = new Filter.FilterBuilder(Filter.Type.CUSTOM_VIEW,
                        FILTER_RULES_ID, FILTER_TAG)
                        .setFilterExtraData(getCheckRuleFilter())
                        .setFilterName(R.string.activity_check_rule_filter_name).build();
                if (ruleModel != null) {
                    ruleFilter.setFilterValue((new IntegerHashSetValueModel()).parseModel(ruleModel));
                    HashSet<Integer> positions = ((CustomFilter)ruleFilter).getIntegerSetValue();
                    StringBuilder filterExpression = new StringBuilder(" ");
                    if (positions != null) {
                        for (Integer position : positions) {
                            filterExpression.append(mCheckRuleFilterList.get(position).filterExpression);
                            filterExpression.append(" ");
                        }
                    }
                    mProductListFilters.setRulesFilterExpression(filterExpression.toString());
                }

                mFiltersList.put(FILTER_RULES_ID, ruleFilter);
            }
            //init negative stocks filter
            {
                JSONObject negativeStockModel = filteringStates.get(FILTER_NEGATIVE_STOCKS);
                Filter negativestocksFilter = initNegativeStocksFilter();
                negativestocksFilter.setSelected(negativeStockModel != null);
                mProductListFilters.setNegativeStock(negativeStockModel != null);
                mFiltersList.put(FILTER_NEGATIVE_STOCKS, negativestocksFilter);
            }
            //set product model from args
            ProductTreeListModel productFilter = getArguments().getParcelable("BUNDLE_PRODUCT_MODEL");
            // The product model from the arguments may be null.
            mProductListFilters.setProductModel(productFilter);
        }
    }

    private void showPromotionDialog() {
        // Dismissing the dialog sets mPromotionWasShow, which keeps onResume from showing it
        // again.
        final AlertDialog alertDialog = new AlertDialog.Builder(getToolbarActivity(), R.style._AlertDialogThemeRounded)
                .setTitle(R.string.promo_info)
                .setMessage(Html.fromHtml(new PromotionsInfoProvider().getPromotionInfoMessage(getOutletId())))
                .setOnDismissListener(dialog -> mPromotionWasShow = true).create();
        alertDialog.show();
    }

    private void refreshDistributionVisibility() {
        // Same rule as onCreateView, so the distribution and discount columns are never shown
        // together; rerun after a document switch.
        mHeader.findViewById(R.id.frg_order_header_column_distribution)
                .setVisibility( mDistributionEnable && !mOrder.getIsReturn() ? View.VISIBLE : View.GONE );
        mHeader.findViewById(R.id.frg_order_header_column_discount).setVisibility(
                (!mDistributionEnable || mOrder.getIsReturn()) && mIsDiscountEnable ? View.VISIBLE : View.GONE );

        if (mListView.getAdapter() != null)
            ((OrderAdapter) mListView.getAdapter()).
                    changeDistributionVisibility(mDistributionEnable && !mOrder.getIsReturn());
    }

    private void showProductDetail() {
        OrderProductListModel product = (OrderProductListModel) mAdapter.getItem(mSelectedPosition);
        if (product != null) {
            // Passes 2 for distribution mode (distribution on, not a return) and 0 otherwise.
            int isDistribution = mDistributionEnable && !mOrder.getIsReturn() ? 2 : 0;
            showDetail(product.productId, isDistribution);
        }
    }

    /**
     * When the shared numpad is open for the other kind of input than the one requested, its
     * pending input is saved if it differs from the row's value, the saved value is copied into
     * the new model when both are the same product, and the pad is dismissed. An open pad of the
     * same kind is left for the caller.
     */
    private void checkCalcLocked(OrderProductListModel newModel, NumPad.LifeCycleCallback callback) {
        if (mNumPad != null && mNumPad.isShowing()) {
            OrderProductListModel oldModel = (OrderProductListModel) mNumPad.getModel();
            final String oldInput = mNumPad.getInput();
            boolean dismissNeeded = false;

            if (callback != mNumPadOrderCallback && mNumPadOrderLocked) {
                if (oldModel.orderedQty != Double.valueOf(oldInput)) {
                    saveCurrentOrderRow(oldInput, oldModel, false);
                    if (oldModel.productId == newModel.productId)
                        newModel.orderedQty = oldModel.orderedQty;
                }
                dismissNeeded = true;
            }

            if (callback != mNumPadDistrCallback && mNumPadDistrLocked) {
                // A null distribution counts as 0 in the comparison.
                if ((oldModel.distribution == null ? 0d : Double.valueOf(oldModel.distribution).doubleValue()) != Double.valueOf(oldInput).doubleValue()) {
                    setDistribution(oldInput, oldModel, mSelectedPosition);
                    if (oldModel.productId == newModel.productId)
                        newModel.distribution = oldModel.distribution;
                }
                dismissNeeded = true;
            }

            if (dismissNeeded)
                mNumPad.dismiss();
        }
    }

    @Override
    public void onShowOrderCalc(View anchor, OrderProductListModel model, int position) {
        // Cleared so the refreshes triggered by saving this input reload in place instead of
        // jumping to the top.
        mDocumentHasChanged = false;
        // the numpad may fire mNumPadOrderCallback.onDismiss() after the list is refreshed
        // and the list click is executed later than the refresh,
        // so mSelectedPosition is checked here as well
        if (anchor instanceof CalcButton && model != null &&
                (!mNumPadOrderLocked || mSelectedPosition != position)) {
            // Opens only for a CalcButton anchor with a model, and not for the same row while an
            // order pad is already open. If an order pad is open on another row, its input is
            // saved and the pad is retitled, cleared and reused; otherwise a new pad is built.
            checkCalcLocked(model, mNumPadOrderCallback);
            Logger.log(Event.OrderCalc, Activity.Open, "orderNo=" + mOrder.getOrderNo());

            // numpad input types: 2 in multiselect mode, 14 otherwise
            int inputType = mAdapter.isMultiselectEnabled() ? 2 : 14;
            if (mNumPadOrderLocked) {
                saveCurrentOrderRow(mNumPad.getInput(), (OrderProductListModel) mNumPad.getModel(), false);
                mNumPad.setTitle(model.productName);
                mNumPad.clearInput();
            } else {
                mNumPad = new NumPad.Builder()
                        .context(mListView.getContext(), getToolbarActivity())
                        .inputType(inputType)
                        .functionsEnabledState(true)
                        .title(model.productName)
                        .lifeCycleCallback(mNumPadOrderCallback)
                        .build();
            }
            final NumPad numPad = mNumPad;

            numPad.setModel(model);

            // In multiselect the input starts at "0" because it applies to every selected row;
            // otherwise it shows the current quantity in the current unit.
            String input = mAdapter.isMultiselectEnabled() ? "0" :
                    FormatterUtility.updateFormat(model.productIsWeight, model.orderedQty, model.basicUnitQtyCurr,
                            model.basicUnitQtyCurr == 1);
            numPad.setInput(input);
            numPad.setOnDoneListener(input1 -> saveCurrentOrderRow(input1, model, true));
            numPad.setOnPlusListener(input12 -> {
                double quantity = model.orderedQty;
                double pluse = FormatterUtility.fromPackagesToItems(input12, model.basicUnitQtyCurr, model.productIsWeight);
                // Adds the entered amount, converted to items, to the current ordered quantity.
                // BigDecimal.toPlainString keeps large values out of exponent form: 10000000.0
                // becomes "10000000", not "1.0E7".
                if (DbOrderDetail.saveOrderQty(mListView.getContext(), model.productId, mOrder.getOrderNo(), mOrder.getOlCardId(), BigDecimal.valueOf(quantity + pluse).toPlainString(), model.basicUnitQtyCurr, numPad.getPopupSelItemId()))
                    mRefreshListener.onRefreshList(mSelectedPosition);
            });

            if (!mAdapter.isMultiselectEnabled()) {
                // An empty recommendation becomes "0"; the value is stored in the model as well as
                // shown in the pad.
                numPad.setOnRecomendedListener(() -> {
                    String recomendedQty = OrderRecommendedEngine.manualRecommendedQty(model.productId, model.distribution, model.facing, model.basicUnitQtyCurr != 1, getBizActivity());
                    if (TextUtils.isEmpty(recomendedQty))
                        recomendedQty = "0";

                    model.recommendedQty = Double.valueOf(recomendedQty);
                    numPad.setInput(recomendedQty);
                });

                numPad.setOnReminderListener(() -> numPad.setInput(Double.toString(DBCalculator.getLastQty(model.productId))));

                numPad.setOnAvgListener(() -> numPad.setInput(Double.toString(DBCalculator.getAverageQty(model.productId))));
            }

            numPad.setFilters(new InputFilter[]{new InputFilter.Regx10dot3Filter()});

            final LinkedHashMap<Integer, ConsumerUnitInfo> cons = DbConsumerUnits.getConsumerUnits(model.productId);
            numPad.setDropdownItems(cons, model.consumerUnitId);
            numPad.setOnConsumerUnitListener(unitId -> {
                // The current input is converted to items with the old factor before the new
                // factor is stored, then shown again in the new unit; the dot stays enabled for
                // weight products or non-piece units.
                double newBasicUnitQty = cons.get(unitId).getBasicUnitQty();
                double value = FormatterUtility.fromPackagesToItems(numPad.getInput(), model.basicUnitQtyCurr, model.productIsWeight);
                numPad.setInput(FormatterUtility.updateFormat(model.productIsWeight, value, newBasicUnitQty, newBasicUnitQty == 1));
                model.basicUnitQtyCurr = newBasicUnitQty;
                numPad.setDotButtonEnabled(model.productIsWeight || model.basicUnitQtyCurr != 1);
            });

            // Multiselect always allows a decimal point.
            numPad.setDotButtonEnabled(mAdapter.isMultiselectEnabled() || model.productIsWeight || model.basicUnitQtyCurr != 1);

            numPad.showInParent(mRootContainer, anchor);
        }
    }

    private void setOrder(final NumPad numPad, String inputQty, final OrderProductListModel model,
                          int pos) {
        long olCardId = getBizModel().getVisit().getOlCardId();
        // Multiselect input is saved for every selected row by a background task held in the
        // retained fragment; the single-row path below runs on the UI thread.
        if (mAdapter.isMultiselectEnabled()) {
            final ArrayList<OrderProductListModel> products = mAdapter.getSelectedProductList();
            RetainFragment retainFragment = findOrCreateRetainFragment(getFragmentManager(), TAG_RETAIN_ASYNC_TASK_FRAGMENT);
            retainFragment.asyncTask = new OrderValueSaveTask(this, products.size(), mSelectedPosition, mOrder);
            retainFragment.asyncTask.execute(products, inputQty, olCardId, mOrder.getOrderNo(), mOrder.getPayform().getPayformId());
        } else {
            // check the stock before saving: for a base order always,
            // otherwise only for stock-accounted products without analogs
            if (hasBaseOrder() || (model.stockAccounting && !model.stockNegative && model.mAnalogState == -1)) {
                // Example: stock 10, ordered 4 and a new quantity of 15 give 14 - 15 = -1, so the
                // pad closes, the stock alert shows and nothing is saved.
                double checkQty = FormatterUtility
                        .fromPackagesToItems(inputQty, model.basicUnitQtyCurr, model.productIsWeight);
                // With quants in use the quantity is rounded to the product's quantum before the
                // check.
                if (DbOrderTypes.useQuants(mOrder.getPayform().getPayformId())) {
                    checkQty = FormatterUtility.recalculateToQuant(checkQty, model.quantumValue,
                            Preferences.getObj().I_QUANT_THRESHOLD.get());
                }
                double newQty = FormatterUtility.truncateToMaxPossible(String.valueOf(checkQty), model.productIsWeight, 1, true);
                double balanceResult = (model.productStockValue + model.orderedQty) - newQty;
                if (balanceResult < 0 && (hasBaseOrder() || !mOrder.getIsReturn())) {
                    numPad.dismiss();
                    showAlertStock();
                    return;
                }
            }
            double enteredValue = FormatterUtility
                    .fromPackagesToItems(inputQty, model.basicUnitQtyCurr, model.productIsWeight);

            // An entry below the quantity already ordered through analogs is rejected with a
            // message showing that minimum.
            double baseOrderReturnedQty = DbAnalogs.getProductAnalogOrderedQty(mOrder.getOrderNo(), model.productId);

            String qtyToSave = inputQty;
            // For analog-capable stock-accounted products, an entry above stock plus ordered moves
            // the overflow to analogs and caps this product's quantity, except in multiselect or
            // with quants.
            if (model.mAnalogState != -1 && model.stockAccounting) {
                boolean isExceedStock = enteredValue > (model.productStockValue + model.orderedQty);
                if (isExceedStock && !mAdapter.isMultiselectEnabled() &&
                        !DbOrderTypes.useQuants(mOrder.getPayform().getPayformId()))
                    qtyToSave = setAnalogs(inputQty, model, numPad);
            }

            if (Double.valueOf(qtyToSave) >= baseOrderReturnedQty) {
                // inputQty is qty in packages and it should be converted to items
                if (DbOrderDetail.saveOrderQty(mListView.getContext(), model.productId, mOrder.getOrderNo(),
                        mOrder.getOlCardId(), qtyToSave, model.basicUnitQtyCurr,
                        numPad.getPopupSelItemId())) {
                    mRefreshListener.onRefreshList(mSelectedPosition);
                }
            } else {
                showMinOrderAnalog(baseOrderReturnedQty);
            }
        }
    }

    /**
     * Sends the entered price, recomputes the manual recommendation, writes it to the recommend
     * workset and then saves the quantity through setOrder with the shared numpad.
     */
    private void saveCurrentOrderRow(String input, OrderProductListModel model, boolean sendNewPrice) {
        mAdapter.sendNewPriceValue(input, sendNewPrice);
        Logger.log(Event.OrderProdQty, Activity.Set, "orderNo=" + mOrder.getOrderNo());
        boolean availableOnlyPieces = model.basicUnitQtyCurr != 1;
        String recommendedQty = OrderRecommendedEngine.manualRecommendedQty(model.productId, model.distribution, model.facing, availableOnlyPieces, getBizActivity());
        if (TextUtils.isEmpty(recommendedQty))
            recommendedQty = "0";

        model.recommendedQty = Double.valueOf(recommendedQty);
        Double recommendedQtyDouble = FormatterUtility.truncateToMaxPossible(String.valueOf(model.recommendedQty), model.productIsWeight, model.basicUnitQtyCurr, model.basicUnitQtyCurr != 1);
        OutletRecommendWorksetOperations.setProductQty(mOrder.getOrderNo(), model.productId, recommendedQtyDouble);

        setOrder(mNumPad, input, model, mSelectedPosition);
        GamificationVisiter.getInstance().notifyOrderingChanges(getCurrentActivityId());
        Logger.log(Event.OrderCalc, Activity.Close, "orderNo=" + mOrder.getOrderNo());
    }

    /**
     * Spreads the overflow over the analogs in list order, each analog with stock taking the
     * lesser of the remaining overflow and its stock. Example: stock 5, ordered 0, entry 12 gives
     * overflow 7; analog A with stock 4 takes 4, analog B with stock 10 takes 3. The result is
     * "5.0", or, for negative-stock products, any overflow left unplaced plus stock and ordered.
     */
    private String setAnalogs(String inputQty, OrderProductListModel model, NumPad numPad) {
        String result;

        double value = FormatterUtility
                .fromPackagesToItems(inputQty, model.basicUnitQtyCurr, model.productIsWeight);

        double orderedQty = model.productStockValue + model.orderedQty;
        double diff = 0;
        if (value > orderedQty) {
            diff = value - (model.productStockValue + model.orderedQty);
            ArrayList<OrderProductModel.AnalogModel> analogsModels = DbAnalogs.getAnalogsList(mOrder.getOrderNo(), model.productId, getBizModel().getVisit().getOutletId(), 1);
            for (int i = 0; i < analogsModels.size(); i++) {
                OrderProductModel.AnalogModel m = analogsModels.get(i);
                if (m.mProductAnalogStock > 0) {
                    if (diff > m.mProductAnalogStock) {
                        diff = diff - m.mProductAnalogStock;
                        String analogTotalQuantity = String.valueOf(m.mAnalogQtyAsProduct + m.mProductAnalogStock);
                        saveProductAnalogOrderQty(getContext(), model.productId, m.mProductAnalog_Id, mOrder.getOrderNo(), mOrder.getOlCardId(), analogTotalQuantity, String.valueOf(m.mProductAnalogStock), m.mBasicUnitQtyCurr, numPad.getPopupSelItemId(), model.productStockValue + model.orderedQty);
                    } else {
                        String analogTotalQuantity = String.valueOf(m.mAnalogQtyAsProduct + diff);
                        saveProductAnalogOrderQty(getContext(), model.productId, m.mProductAnalog_Id, mOrder.getOrderNo(), mOrder.getOlCardId(), analogTotalQuantity, String.valueOf(diff), m.mBasicUnitQtyCurr, numPad.getPopupSelItemId(), model.productStockValue + model.orderedQty);
                        diff = 0;
                        break;
                    }
                }
            }
        }
        if (model.stockNegative) {
            result = String.valueOf(Math.abs(diff) + model.orderedQty + model.productStockValue);
        } else {
            result = String.valueOf(model.productStockValue + model.orderedQty);
        }
        return result;
    }

    private void showAlertStock() {
        final AlertDialog alertDialog = new AlertDialog.Builder(getBizActivity(), R.style._AlertDialogThemeRounded)
                .setTitle(R.string.c_msg_attention)
                .setMessage(R.string.label_order_stock_overload_alert_description)
                .setPositiveButton(R.string.button_ok, null).show();
    }

    private void showMinOrderAnalog(double value) {
        final AlertDialog alertDialog = new AlertDialog.Builder(getBizActivity(), R.style._AlertDialogThemeRounded)
                .setTitle(R.string.c_msg_attention)
                .setMessage(String.format(Locale.ENGLISH, getString(R.string.label_product_analog_min_qty), String.valueOf(value)))
                .setPositiveButton(R.string.button_ok, null).show();
    }

    /**
     * One "name - message" line per product, in map order; a DialogFragment is used so the list is
     * restored after recreation.
     */
    private void showAlerMinOrderQty(HashMap<OrderProductModel, String> arr) {
        StringBuilder sb = new StringBuilder();
        Iterator<OrderProductModel> iterator = arr.keySet().iterator();
        while (iterator.hasNext()) {
            OrderProductModel mapModel = iterator.next();
            sb.append(String.format("%s - %s\n", mapModel.mProductName, arr.get(mapModel)));
        }
        MessageDialog.newInstance(sb.toString()).show(getFragmentManager(), DIALOG_TAG_MESSAGE);
    }

    @Override
    public void onShowDistributionCalc(View anchor, OrderProductListModel model, int position) {
        // Same reuse rules as onShowOrderCalc, but with input type 2 and without the plus,
        // recommendation and history buttons.
        if (anchor instanceof CalcButton && model != null &&
                (!mNumPadDistrLocked || mSelectedPosition != position)) {
            checkCalcLocked(model, mNumPadDistrCallback);
            Logger.log(Event.OrderDistributionCalc, Activity.Open, "orderNo=" + mOrder.getOrderNo());
            if (mNumPadDistrLocked) {
                setDistribution(mNumPad.getInput(), (OrderProductListModel) mNumPad.getModel(), mSelectedPosition);
                mNumPad.setTitle(model.productName);
                mNumPad.clearInput();
            } else {
                mNumPad = new NumPad.Builder()
                        .context(mListView.getContext(), getToolbarActivity())
                        .inputType(2)
                        .lifeCycleCallback(mNumPadDistrCallback)
                        .title(model.productName)
                        .build();
            }
            mNumPad.setModel(model);
            String distValue;
            // A null distribution, "-1" or multiselect mode starts the pad at "0".
            if (model.distribution != null && !model.distribution.equals("-1") && !mAdapter.isMultiselectEnabled())
                distValue = FormatterUtility.updateFormat(model.productIsWeight,
                        Double.valueOf(model.distribution), model.basicUnitQtyCurr, model.basicUnitQtyCurr == 1);
            else
                distValue = "0";
            mNumPad.setInput(distValue);
            //Prevent input more then 10.3 digits
            mNumPad.setFilters(new InputFilter[]{new InputFilter.Regx10dot3Filter()});
            mNumPad.setOnDoneListener(input -> setDistribution(input, model, position));

            mNumPad.setDotButtonEnabled(mAdapter.isMultiselectEnabled() || model.productIsWeight || model.basicUnitQtyCurr != 1);

            mNumPad.showInParent(mRootContainer, anchor);
        }
    }

    private void setDistribution(String inputQty, OrderProductListModel model, int pos) {
        Logger.log(Event.OrderDistributionQty, Activity.Set, "orderNo=" + mOrder.getOrderNo());
        long olCardId = getBizModel().getVisit().getOlCardId();
        // Multiselect distribution is saved for every selected row by DistrValueSaveTask in the
        // retained fragment.
        if (mAdapter.isMultiselectEnabled()) {
            final ArrayList<OrderProductListModel> products = mAdapter.getSelectedProductList();
            RetainFragment retainFragment = findOrCreateRetainFragment(getFragmentManager(), TAG_RETAIN_ASYNC_TASK_FRAGMENT);
            retainFragment.asyncTask = new DistrValueSaveTask(this, products.size(), pos);
            retainFragment.asyncTask.execute(products, inputQty, olCardId, mOrder.getOrderNo());
        } else {
            String value = String.valueOf(FormatterUtility.fromPackagesToItems(inputQty, model.basicUnitQtyCurr, model.productIsWeight));

            //set recommended order
            if (!Preferences.getObj().B_IS_ORDER_RETURN.get() &&
                    !OrderRecommendedEngine.isAvgSalesFormula() &&
                    ((Preferences.getObj().B_DISTRIBUTION_NECESSARY.get()) ||
                            (Preferences.getObj().B_ORDER_RECOMMENDED_FOR_ALL_PRODUCTS.get() &&
                                    Preferences.getObj().B_NEED_RECOMMEND_ORDER.get()))) {
                // When recommendation is on for this entry, the auto recommendation is saved as
                // the ordered quantity first; if that save fails, the distribution is not saved
                // either.
                boolean availableOnlyPieces = model.basicUnitQtyCurr != 1;
                String recommendedQty = OrderRecommendedEngine.autoRecommendedQty(model.productId, value, model.facing, availableOnlyPieces, getBizActivity());
                Double recommendedQtyDouble = FormatterUtility.truncateToMaxPossible(recommendedQty, model.productIsWeight, model.basicUnitQtyCurr, availableOnlyPieces);
                // Left for mRefreshListener, which writes it into the refreshed row once.
                mRecQty = recommendedQtyDouble;
                OutletRecommendWorksetOperations.setProductQty(mOrder.getOrderNo(), model.productId, recommendedQtyDouble);
                if (!DbOrderDetail.saveOrderQty(mListView.getContext(), model.productId, mOrder.getOrderNo(),
                        mOrder.getOlCardId(), recommendedQty, model.basicUnitQtyCurr, model.consumerUnitId))
                    return;
            }

            DbDistribution.setDistribution(olCardId, Integer.toString(model.productId),
                    value, null);
            mRefreshListener.onRefreshList(pos);
            Logger.log(Event.OrderDistributionCalc, Activity.Close, "orderNo=" + mOrder.getOrderNo());
        }
    }

    @Override
    public void onChangeDistribution(OrderProductListModel model, final String dbValue, int position) {
        Logger.log(Event.OrderDistributionCheckbox, Activity.Set, "orderNo=" + mOrder.getOrderNo());
        long olCardId = getBizModel().getVisit().getOlCardId();
        // The checkbox path saves one database value; in multiselect it is written to every
        // selected product id by DistrChangeSaveTask.
        if (mAdapter.isMultiselectEnabled()) {
            RetainFragment retainFragment = findOrCreateRetainFragment(getFragmentManager(), TAG_RETAIN_ASYNC_TASK_FRAGMENT);
            retainFragment.asyncTask = new DistrChangeSaveTask(this, mAdapter.getSelectedProducts().size(), position);
            retainFragment.asyncTask.execute(mAdapter.getSelectedProducts(), dbValue, olCardId);
        } else {
            if (model != null) {
                DbDistribution.setDistribution(olCardId, Integer.toString(model.productId), dbValue, null);
                mRefreshListener.onRefreshList(position);
            }
        }
    }

    @Override
    public void onDetailsClick(int position) {
        // Acts only on rows already loaded; the detail view opens only when the list is not empty.
        if (mAdapter.isItemLoaded(position)) {
            mSelectedPosition = position;
            mAdapter.setSelectedPosition(position);
            if (mAdapter.getCount() > 0)
                showProductDetail();
            Logger.log(Event.OrderProduct, Activity.Set, "orderNo=" + mOrder.getOrderNo());
            closeCalc();
        }
    }

    private void closeCalc() {
        if (mNumPad != null && mNumPad.isShowing())
            mNumPad.dismiss();
    }

    @Override
    public void onPause() {
        // The open numpad is closed and the receiver unregistered before the fragment pauses.
        closeCalc();
        unregisterResponseReceiver();
        super.onPause();
    }

    /**
     * If promo mode is enabled, reapplies promotions to the opened orders.
     *
     * @return false if an opened numpad was closed, true otherwise
     */
    @Override
    public boolean onBackPress() {
        // Order numbers are collected first and the cursor is closed by try-with-resources before
        // promotions are reapplied to each order.
        if (DbOrderPromo.isPromoModeEnabled(mOrder)) {
            List<Long> openedOrders = new ArrayList<>();
            try (Cursor cursor = DbOrders.getItemCursor(1L)) {
                if (cursor.moveToFirst()) {
                    do {
                        long orderNo = cursor
                                .getLong(cursor.getColumnIndex("OrderNo"));
                        openedOrders.add(orderNo);
                    } while (cursor.moveToNext());
                }
            }

            StringBuilder products = new StringBuilder();
            for (Long order : openedOrders) {
                String appliedInPromo = DbOrderPromo.reapplyPromo(order);
                if (StringUtils.isNotEmpty(appliedInPromo)) {
                    products.append(appliedInPromo);
                }
            }

            // Products reported by any order are joined into one message shown as a long toast.
            if (StringUtils.isNotEmpty(products)) {
                String toastMessage = getActivity().getString(R.string.msg_order_promo_auto_checked, products);
                Toast.makeText(getActivity(), toastMessage, Toast.LENGTH_LONG).show();
                Toast.makeText(getActivity(), toastMessage, Toast.LENGTH_LONG).show();
                FirebaseHelper.logSimpleEvent(CoreApplication.getContext(), this.getClass().getSimpleName(), "order_promo_applied");
            }
        }

        // Closing an open numpad also refreshes the list at the selected row.
        if (mNumPad != null && mNumPad.isShowing()) {
            mNumPad.dismiss();
            mRefreshListener.onRefreshList(mSelectedPosition);
            return false;
        }

        return true;
    }

    @SuppressWarnings("unchecked")
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // The long click is always consumed; multiselect starts only when allowed, not already
        // running and the list is not moving.
        if (mIsMultiselectEnabled && !mAdapter.isMultiselectEnabled() && !mListViewIsScrolling)
            startMultiSelect();
        return true;
    }

    @Override
    public void onFilterExpressionError() {
        // The custom or favorites filter UI is reset when its expression has been cleared from
        // mProductListFilters, then a snackbar reports the error.
        if (TextUtils.isEmpty(mProductListFilters.getCustomFilter()) && mFiltersList.indexOfKey(FILTER_CUSTOM_FILTERS_ID) != -1)
            mFiltersList.get(FILTER_CUSTOM_FILTERS_ID).resetFilter(true);
        if (TextUtils.isEmpty(mProductListFilters.getFavoritesFilter()) && mFiltersList.indexOfKey(CustomFilter.FILTER_FAVORITE_ID) != -1)
            mFiltersList.get(CustomFilter.FILTER_FAVORITE_ID).resetFilter(true);
        updateMenuItemIcon();
        refreshFiltersList();
        Snackbar snackbar = Snackbar.make(getView(), R.string.drawer_message_filter_error, Snackbar.LENGTH_LONG);
        TextView snackbarText = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
        snackbarText.setTextColor(getResources().getColor(R.color._color_brand));
        snackbarText.setGravity(Gravity.CENTER);
        snackbar.show();
    }

    private boolean validateOperationData() {
        // True means an operation is required and missing: both preferences are on and the
        // operation id is empty or "-1".
        return UserPrefs.getObj().OPERATION_PRESENT.get()
                && Preferences.getObj().B_DEBT_TYPE_NECESSARY.get()
                && (TextUtils.isEmpty(mOrder.getOperationId()) || mOrder.getOperationId().equals("-1"));
    }

    private void showOperationDataRequiredDialog(long orderNo) {
        // The dialog cannot be cancelled; only its positive button opens the document parameters
        // and clears the flag.
        new AlertDialog.Builder(getActivity(), R.style._AlertDialogThemeRounded)
                .setTitle(getString(R.string.c_msg_attention))
                .setMessage(getString(R.string.msg_document_pref_operation))
                .setPositiveButton(getString(R.string.label_document_parameters), (dialog, which) -> {
                    startPrefDocument(orderNo, false, false);
                    dialog.dismiss();
                    mShowOperationDataRequiredDialog = false;
                })
                .setCancelable(false)
                .show();
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // The select-all item's title and icon follow mSelectedAll, so a restored all-selected
        // state shows the unselect choice.
        mMultiSelectMenuItem = menu.add(Menu.NONE, R.id.ab_menu_multiselect, Menu.NONE,
                mSelectedAll ? R.string.ab_label_unselect_all : R.string.ab_label_select_all)
                .setIcon(mSelectedAll ? R.drawable._ic_ab_unselect : R.drawable._ic_ab_select_all);
        MenuItemCompat.setShowAsAction(mMultiSelectMenuItem, MenuItem.SHOW_AS_ACTION_ALWAYS);
        mNavContainer.setVisibility(View.GONE);
        return true;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        if (item.getItemId() == R.id.ab_menu_multiselect) {
            // Result 0 toggles the select-all state; result 1 shows the limit snackbar; any other
            // result changes nothing.
            int selectResult = mAdapter.selectProducts(!mSelectedAll);
            if (selectResult == 0) {
                mSelectedAll = !mSelectedAll;
                item.setIcon(mSelectedAll ? R.drawable._ic_ab_unselect : R.drawable._ic_ab_select_all);
                item.setTitle(mSelectedAll ? R.string.ab_label_unselect_all : R.string.ab_label_select_all);
            } else if (selectResult == 1) {
                // too many products to select
                Snackbar snackbar = Snackbar.make(getView(),
                        String.format(getString(R.string.label_distribution_select_error), MAX_MULTI_SELECT_COUNT), Snackbar.LENGTH_LONG);
                ((TextView) snackbar.getView().findViewById(R.id.snackbar_text))
                        .setTextColor(getResources().getColor(R.color._color_brand));
                snackbar.show();
            }
            return true;
        }
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Undoes startMultiSelect: adapter, choice mode, toolbars, selection state and the bottom
        // sheet all go back.
        mActionMode = null;
        mMultiSelectMenuItem = null;
        mAdapter.setMultiselectEnabled(false);
        mListView.setChoiceMode(AbsListView.CHOICE_MODE_NONE);
        mFragmentToolbar.setVisibility(View.VISIBLE);
        updateInetToolbarFrGroupVisibility();
        mSelectedAll = false;
        mNavContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returning false tells the action mode the menu was not changed.
        return false;
    }

    private static RetainFragment findOrCreateRetainFragment(FragmentManager fragmentManager, String tag) {
        // The add is committed asynchronously and allowed after state save, so findFragmentByTag
        // only sees it once the transaction has run.
        RetainFragment retainFragment = (RetainFragment) fragmentManager.findFragmentByTag(tag);
        if (retainFragment == null) {
            retainFragment = new RetainFragment();
            fragmentManager.beginTransaction().add(retainFragment, tag).commitAllowingStateLoss();
        }
        return retainFragment;
    }

    private void saveProductAnalogOrderQty(Context context, int productId, int analogId, long orderNo, long olCardId,
                                           String analogTotalQty, String analogQty, int basicUnitQtyCurr,
                                           int popupSelItemId, double productQty) {
        // The analog link is recorded only when the analog's quantity was saved.
        if (DbOrderDetail.saveOrderQty(context, analogId, orderNo, olCardId, analogTotalQty, basicUnitQtyCurr, popupSelItemId)) {
            DbAnalogs.saveProductAnalog(orderNo, productId, analogId, analogQty, productQty);
        }
    }

    private EReportActivity getReportActivity() {
        // Flag 1 selects the ordering report; any other flag selects the distribution report.
        return getFlag() == 1 ? EReportActivity.act_Ordering : EReportActivity.act_OrderingDistribution;
    }

    /**
     * Saves one entered quantity to every selected product. Params are products, input, olCardId,
     * orderNo and payform id. Stock overruns are capped and flagged, and minimum-quantity warnings
     * are collected for onPostExecute.
     */
    private static class OrderValueSaveTask extends AbsSaveTask {
        private Order order;

        public OrderValueSaveTask(OrderFragment parentFragment, int count, int pos, Order order) {
            super(parentFragment, count, pos);
            this.order = order;
        }

        @Override
        protected Integer doInBackground(Object... params) {
            int result = MSG_NONE;
            final ArrayList<OrderProductListModel> products =
                    (ArrayList<OrderProductListModel>) params[0];
            String inputQty = (String) params[1];
            long olCardId = (long) params[2];
            long orderNo = (long) params[3];
            boolean useQuant = DbOrderTypes.useQuants((Integer) params[4]);
            boolean isRetTurnOrder = order.getBaseOrderNo() != null;
            warnMinimalOrderedQty = new HashMap<>();
            for (int i = 0, size = products.size(); i < size; i++) {
                OrderProductListModel orderProductModel = products.get(i);

                String modifyInputQty = inputQty;
                // Piece products drop the fractional part: "2.5" becomes "2".
                if (!orderProductModel.productIsWeight && orderProductModel.basicUnitQtyCurr == 1) {
                    final String[] split = inputQty.split("\\.");
                    modifyInputQty = split[0];
                }

                //check exceed stock
                if (isRetTurnOrder || (orderProductModel.stockAccounting && !orderProductModel.stockNegative)) {
                    double checkQty = FormatterUtility.fromPackagesToItems(modifyInputQty, orderProductModel.basicUnitQtyCurr,
                            orderProductModel.productIsWeight);
                    if (useQuant) {
                        checkQty = FormatterUtility.recalculateToQuant(checkQty, orderProductModel.quantumValue,
                                Preferences.getObj().I_QUANT_THRESHOLD.get());
                    }
                    double newQty = FormatterUtility.truncateToMaxPossible(String.valueOf(checkQty), orderProductModel.productIsWeight, 1, true);
                    double balanceResult = (orderProductModel.productStockValue + orderProductModel.orderedQty) - newQty;
                    // The capped value replaces the input for this product only; later products
                    // still start from the original input.
                    if (balanceResult < 0 &&
                            (isRetTurnOrder || !order.getIsReturn())) {
                        result = MSG_ALER_STOCK;
                        modifyInputQty = String.valueOf(orderProductModel.productStockValue + orderProductModel.orderedQty);
                    }
                }

                DbOrderDetail.saveOrderQty(orderProductModel.productId, orderNo, olCardId, modifyInputQty,
                        orderProductModel.basicUnitQtyCurr, orderProductModel.consumerUnitId, warnMinimalOrderedQty);
                publishProgress(i);
            }
            // Minimum-quantity warnings take precedence over the stock alert.
            return warnMinimalOrderedQty.size() > 0 ? MSG_ALER_MIN : result;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            OrderFragment fragment = mFragmentRef.get();
            if (fragment != null && fragment.getFragmentManager() != null) {
                switch (result) {
                    case MSG_ALER_STOCK:
                        mHandlerAlertStock.sendEmptyMessage(MSG_ALER_STOCK);
                        break;
                    case MSG_ALER_MIN:
                        Message msg = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("warn", warnMinimalOrderedQty);
                        msg.what = MSG_ALER_MIN;
                        msg.setData(bundle);
                        mHandlerAlertStock.sendMessage(msg);
                        break;
                }
            }
            if (fragment != null)
                fragment.mRtpViewModel.onOrderProduct(fragment.getOrderNo(), null);
        }

        private HashMap<OrderProductModel, String> warnMinimalOrderedQty;
    }

    /**
     * Multiselect counterpart of setDistribution, computing recommendations without an activity. A
     * product whose order quantity fails to save is skipped, with no progress published for it.
     */
    private static class DistrValueSaveTask extends AbsSaveTask {
        public DistrValueSaveTask(OrderFragment parentFragment, int count, int pos) {
            super(parentFragment, count, pos);
        }

        @Override
        protected Integer doInBackground(Object... params) {
            final ArrayList<OrderProductListModel>
                    products = (ArrayList<OrderProductListModel>) params[0];
            String inputQty = (String) params[1];
            long olCardId = (long) params[2];
            long orderNo = (long) params[3];
            for (int i = 0, size = products.size(); i < size; i++) {
                OrderProductListModel orderProductModel = products.get(i);
                String value = String.valueOf(FormatterUtility.fromPackagesToItems(inputQty, orderProductModel.basicUnitQtyCurr, orderProductModel.productIsWeight));

                final boolean isOrderReturn = Preferences.getObj().B_IS_ORDER_RETURN.get();
                if (!isOrderReturn && !OrderRecommendedEngine.isAvgSalesFormula() &&
                        ((Preferences.getObj().B_DISTRIBUTION_NECESSARY.get()) ||
                                (Preferences.getObj().B_ORDER_RECOMMENDED_FOR_ALL_PRODUCTS.get() &&
                                        Preferences.getObj().B_NEED_RECOMMEND_ORDER.get()))) {
                    boolean availableOnlyPieces = orderProductModel.basicUnitQtyCurr != 1;
                    String recommendedQty = OrderRecommendedEngine.autoRecommendedQty(orderProductModel.productId, value, orderProductModel.facing, availableOnlyPieces, null);
                    Double recommendedQtyDouble = FormatterUtility.truncateToMaxPossible(recommendedQty, orderProductModel.productIsWeight, orderProductModel.basicUnitQtyCurr, availableOnlyPieces);
                    OutletRecommendWorksetOperations.setProductQty(orderNo, orderProductModel.productId, recommendedQtyDouble);
                    if (!DbOrderDetail.saveOrderQty(null, orderProductModel.productId, orderNo, olCardId,
                            recommendedQty, orderProductModel.basicUnitQtyCurr, orderProductModel.consumerUnitId))
                        continue;
                }

                DbDistribution.setDistribution(olCardId, Integer.toString(orderProductModel.productId),
                        value, null);
                publishProgress(i);
            }
            return -1;
        }
    }

    /**
     * Writes one distribution value to each selected product id; the TreeSet gives ascending id
     * order.
     */
    private static class DistrChangeSaveTask extends AbsSaveTask {
        public DistrChangeSaveTask(OrderFragment parentFragment, int count, int pos) {
            super(parentFragment, count, pos);
        }

        @Override
        protected Integer doInBackground(Object... params) {
            int count = 0;
            final TreeSet<Integer> products = (TreeSet<Integer>) params[0];
            String dbValue = (String) params[1];
            long olCardId = (long) params[2];

            for (Integer productId : products) {
                DbDistribution.setDistribution(olCardId, Integer.toString(productId), dbValue, null);
                publishProgress(count++);
            }
            return -1;
        }
    }

    public static class MessageDialog extends DialogFragment {
        /**
         * The message travels in the arguments so the dialog can be rebuilt after recreation.
         */
        public static MessageDialog newInstance(final String msg) {
            MessageDialog dialog = new MessageDialog();
            final Bundle args = new Bundle();
            args.putString("msg", msg);
            dialog.setArguments(args);
            return dialog;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final String msg = getArguments().getString("msg");
            final AlertDialog dialog = new AlertDialog.Builder(getActivity(), R.style._AlertDialogThemeRounded)
                    .setTitle(String.format(getString(R.string.msg_incorrect_prod_qty), ""))
                    .setMessage(msg)
                    .setPositiveButton(R.string.button_ok, null).create();
            return dialog;
        }
    }

    public static class RetainFragment extends Fragment {
        /**
         * Retained across activity recreation, so asyncTask keeps pointing at a running save; the
         * fragment has no view.
         */
        public RetainFragment() {
            setRetainInstance(true);
        }

        public AbsSaveTask asyncTask;
    }

    /**
     * Shows a progress dialog sized to the product count, updates it with each index, then
     * dismisses it and refreshes the list at the saved position. The fragment is held weakly so a
     * task outliving it does not keep it alive; setParentFragment points the task at a recreated
     * one.
     */
    private static abstract class AbsSaveTask extends AsyncTask<Object, Integer, Integer> {
        protected static final int MSG_ALER_STOCK = 0;
        protected static final int MSG_ALER_MIN = 1;
        protected static final int MSG_NONE = -1;

        protected WeakReference<OrderFragment> mFragmentRef;

        private int mCount;
        private int mPos;

        public AbsSaveTask(OrderFragment parentFragment, int count, int pos) {
            mFragmentRef = new WeakReference<>(parentFragment);
            mCount = count;
            mPos = pos;
        }

        public void setParentFragment(OrderFragment parentFragment) {
            mFragmentRef = new WeakReference<>(parentFragment);
        }

        @Override
        protected void onPostExecute(Integer result) {
            OrderFragment parent = mFragmentRef.get();
            // Skips all UI work when the fragment is gone or no longer attached.
            if (parent == null || parent.getFragmentManager() == null) {
                return;
            }
            Fragment f = parent.getFragmentManager().findFragmentByTag(DIALOG_TAG_MULTISELECT_PROGRESS);
            if (f instanceof MultiSelectProgressDialog)
                ((MultiSelectProgressDialog) f).dismissAllowingStateLoss();
            parent.mRefreshListener.onRefreshList(mPos);
        }

        @Override
        protected void onPreExecute() {
            OrderFragment parent = mFragmentRef.get();
            if (parent != null)
                MultiSelectProgressDialog.newInstance(mCount).show(parent.getFragmentManager(), DIALOG_TAG_MULTISELECT_PROGRESS);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            OrderFragment parent = mFragmentRef.get();
            if (parent == null || parent.getFragmentManager() == null) {
                return;
            }
            Fragment f = parent.getFragmentManager().findFragmentByTag(DIALOG_TAG_MULTISELECT_PROGRESS);
            // values[0] is the index of the product just saved.
            if (f instanceof MultiSelectProgressDialog)
                ((MultiSelectProgressDialog) f).update(values[0]);
        }
    }
}
