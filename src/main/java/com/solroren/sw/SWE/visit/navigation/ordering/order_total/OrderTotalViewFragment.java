/*
 * Shows the product lines of one order as a list under a header that holds the order summary,
 * optional discount, stock and return-reason columns, and a fold-out legend of priority lists and
 * last-sold markers. onCreate resolves the order and the column flags from saved state or
 * arguments, and onCreateView then builds the header and the list from them. Sort, filter and
 * search changes all write into one shared OrderListFilters and then call initList. initList
 * builds the database command and adapter once, and on later calls re-queries through them. Search
 * input is debounced by a helper thread that posts the reload back to the list view.
 */
package com.solroren.sw.SWE.visit.navigation.ordering.order_total;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.solroren.dbProviders.mainDb.order.Payform;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.biz.order.Order;
import com.solroren.sw.SWE.biz.ordering.ProductCache;
import com.solroren.sw.SWE.visit.navigation.ordering.IRefreshListener;
import com.solroren.sw.SWE.visit.navigation.ordering.LastSoldDrawable;
import com.solroren.sw.SWE.visit.navigation.ordering.detail.db.UplLastSoldDetails;
import com.solroren.sw.SWE.visit.navigation.ordering.order.db.OrderListFilters;
import com.solroren.sw.SWE.visit.navigation.ordering.order_total.db.DbOrderTotal;
import com.solroren.sw.SWE.visit.summary.SummaryData;
import com.solroren.sw.SWE.visit.summary.SummaryDialogFragment;
import com.solroren.sw.SWE.visit.summary.SummaryFragment;
import com.solroren.sw.SWE.visit.summary.db.DbSummaryInfo;
import com.solroren.sw.core.singel_view.SingleViewOwnerFragment;
import com.solroren.sw.corelib.compat.filter.sort.eSortType;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.filter.Filter;
import com.solroren.sw.corelib.ui.toolbar.sort.SortHelper;
import com.solroren.sw.corelib.widget.ListViewEmpty;
import com.solroren.sw.general.order_promo.db.DbOrderPromo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class OrderTotalViewFragment extends SingleViewOwnerFragment
        implements SummaryFragment.IOnResizeListener, OrderTotalAdapter.OnDetailsClickListener {
    // KEY
    private static final String BUNDLE_FILTER_STATE = "BUNDLE_FILTER_STATE";
    /**
     * These keys, and the literal outlet and order keys, are written in onSaveInstanceState and
     * read back in onCreate's restore branch, so the names must match on both sides.
     */
    private static final String BUNDLE_SELECTED_POSITION = "BUNDLE_SELECTED_POSITION";
    private static final String KEY_IS_TOOLTIP_CONTAINER_OPEN = "KEY_IS_TOOLTIP_CONTAINER_OPEN";
    public static final String KEY_IMAGE_DIALOG_PRODUCT_NAME = "KEY_IMAGE_DIALOG_PRODUCT_NAME";
    public static final String KEY_IMAGE_DIALOG_PRODUCT_ID = "KEY_IMAGE_DIALOG_PRODUCT_ID";

    // Sort
    private static final int SORT_OFF = 0;
    /**
     * These ids must match the cases handled in onSortChanged; getSortList offers the UPL option
     * only when ProductCache allows it.
     */
    private static final int SORT_NAME_ASC = 1;
    private static final int SORT_NAME_DESC = 2;
    private static final int SORT_UPL_ORDER_ASC = 3;

    // Filter
    private static final String FILTER_TAG = "OrderTotalFragment.FILTER_TAG";
    /**
     * Checkbox filter id that getFiltersList registers and that onFilterSelected compares against.
     */
    private static final int FILTER_PROMOTION_OVERUSED_ID = 0;

    private long mOutletId;
    private Order mOrder;
    private ListViewEmpty mListView;
    private OrderTotalAdapter mAdapter;
    private DbOrderTotal.DbProductOrderTotalListCmd mProductOrderTotalListCmd;
    private OrderListFilters mProductListFilters;
    /**
     * Index of the highlighted row; reset to 0 whenever filters change so the highlight does not
     * point past a shorter result list.
     */
    private int mSelectedPosition = 0;
    private boolean mIsDiscountEnable, mIsPriceEditEnabled, mIsReturnReasonEnable, mUsePromotions;
    /**
     * Pending debounce thread for search; null once a reload has been posted, so the next
     * keystroke creates a fresh one.
     */
    private SearchStopperThread mThread;
    private View mTooltipContainer;
    private LinearLayout mRootContainer;
    private LinearLayout mUplListContainer;
    private LinearLayout mLastSoldListContainer;
    /**
     * Set by initTooltipContainer and passed to the adapter, so initTooltipContainer has to run
     * before the first initList.
     */
    private boolean mIsTooltipContainerEmpty;
    private boolean mIsTooltipContainerOpen;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        long orderNo;
        if (savedInstanceState == null) {
            mOutletId = getArguments().getLong("KEY_OUTLET_ID");
            orderNo = getArguments().getLong("KEY_ORDER_NO");
            mProductListFilters = new OrderListFilters();
            // On first creation the promo engine is initialised for this order; after recreation
            // this call is skipped.
            DbOrderPromo.initEngine(orderNo);
        } else {
            mOutletId = savedInstanceState.getLong("KEY_OUTLET_ID");
            orderNo = savedInstanceState.getLong("KEY_ORDER_NO");
            mProductListFilters = savedInstanceState.getParcelable(BUNDLE_FILTER_STATE);
            mSelectedPosition = savedInstanceState.getInt(BUNDLE_SELECTED_POSITION, 0);
            mIsTooltipContainerOpen = savedInstanceState.getBoolean(KEY_IS_TOOLTIP_CONTAINER_OPEN);
        }
        mOrder = Order.getOrder(orderNo);
        // Promotions count as in use only when the discount usage mode preference equals 2.
        mUsePromotions = Preferences.getObj().I_DISCOUNT_USAGE_MODE.get() == 2;

        mIsPriceEditEnabled = DbOrderTotal.priceEditEnabled(mOrder.getIsReturn());

        Payform payForm = mOrder.getPayform();
        // && binds tighter than ||, so the value is ((display type is 0 and the payform allows
        // predefined or product discounts) or promotions are used), then masked by the last two
        // terms. For example, any return order, or any order with price editing enabled, gets
        // false whatever the preferences say.
        mIsDiscountEnable = ((Preferences.getObj().I_DISPLAY_DISCOUNT_TYPE_IN_ORDER.get() == 0)
                && (payForm.getAllowPredefinedDiscount() || payForm.getIsProductDiscount())
                || mUsePromotions)
                && !mOrder.getIsReturn() && !mIsPriceEditEnabled;


        mIsReturnReasonEnable = Preferences.getObj().B_SAVE_PRODUCT_RETURN_REASON.get()
                && mOrder.getIsReturn();

        // The drawer is locked only on first creation, and only when there is neither a discount
        // filter nor any other filter for it to show.
        if (savedInstanceState == null)
            if (!mIsDiscountEnable && !hasFilters())
                getToolbarActivity().setDrawerLocked(true);

        Logger.log(Event.OrderTotal, Activity.Create);
    }


    @Override
    public Integer getFragmentNameId() {
        return R.string.label_order_total_title;
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.log(Event.OrderTotal, Activity.Open);
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        mFragmentToolbar.setTitle(R.string.label_order_total_title);

        // The header goes into the inherited scroll container, while the list is added to the
        // container passed in, so the two are laid out separately.
        View header = inflater.inflate(R.layout.frg_order_total_header, mScrollContainer);
        View discountHeader = header.findViewById(R.id.frg_order_total_header_column_discount);
        discountHeader.setVisibility(mIsDiscountEnable ? View.VISIBLE : View.GONE);
        boolean isStockShown = Preferences.getObj().B_STOCK_COLUMN_VIEW.get();
        header.findViewById(R.id.frg_order_total_header_column_stock).setVisibility(isStockShown ? View.VISIBLE : View.GONE);

        header.findViewById(R.id.frg_order_total_header_column_return_reason).setVisibility(mIsReturnReasonEnable ? View.VISIBLE : View.GONE);

        mListView = new ListViewEmpty(getToolbarActivity());


        mTooltipContainer = header.findViewById(R.id.frg_order_header_tooltip_container);
        // The open or closed state of the legend survives recreation through
        // mIsTooltipContainerOpen.
        mTooltipContainer.setVisibility(mIsTooltipContainerOpen ? View.VISIBLE : View.GONE);


        View tooltipView = header.findViewById(R.id.frg_order_header_priority_list);
        tooltipView.setOnClickListener(view -> {
            mTooltipContainer.setVisibility(mTooltipContainer.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            mIsTooltipContainerOpen = !mIsTooltipContainerOpen;
            // The header height changes when the legend is toggled, so the auto-hide setup is run
            // again on the root view; onResize does the same for summary size changes.
            setupAutoHide(getView());
        });

        mRootContainer = header.findViewById(R.id.frg_order_total_root_container);
        mUplListContainer = header.findViewById(R.id.frg_order_header_upl_list);
        mLastSoldListContainer = header.findViewById(R.id.frg_order_header_last_sold_list);

        initTooltipContainer();

        // INVISIBLE rather than GONE keeps the toggle's space in the header row when there is
        // nothing to show.
        tooltipView.setVisibility(mIsTooltipContainerEmpty ? View.INVISIBLE : View.VISIBLE);


        View productListMiniatureSpacer = header.findViewById(R.id.frg_order_header_miniature_spacer);
        productListMiniatureSpacer.setVisibility(UserPrefs.getObj().DISPLAY_PRODUCT_MINIATURES.get() ? View.VISIBLE : View.GONE);


        container.addView(mListView);

        ProductCache.init(mOrder.getOrderNo(), true);
        // Both calls use mIsTooltipContainerEmpty and mRootContainer, which were set above, so
        // this order of steps has to stay.
        initSummary();
        initList();
        if (savedInstanceState!=null){
            // A restored dialog keeps its fragment but not its data or listener, so both are
            // supplied again here. The tag must match the one used in onMenuItemClick.
            SummaryDialogFragment summaryDialoDialogFragment = (SummaryDialogFragment) getChildFragmentManager().findFragmentByTag("SummaryDialogFragment");
            if (summaryDialoDialogFragment != null) {
                summaryDialoDialogFragment.setSummaryData(DbSummaryInfo.getOrderTotalSummary(mOrder, mOutletId, true));
                summaryDialoDialogFragment.setListener(this);
            }
            if (mAdapter != null){
                // Reopens the product image dialog from the name and id saved in
                // onSaveInstanceState.
                mAdapter.setupVisibleImageDialog(requireContext(), savedInstanceState.getString(KEY_IMAGE_DIALOG_PRODUCT_NAME) , savedInstanceState.getInt(KEY_IMAGE_DIALOG_PRODUCT_ID));
            }
        }
    }

    @Override
    protected void onCreateToolbarMenu(Menu menu, MenuInflater inflater) {
        super.onCreateToolbarMenu(menu, inflater);
        // Matches the drawer lock rule in onCreate: with no discount and no filters, the filter
        // action is removed.
        if (!mIsDiscountEnable && !hasFilters())
            menu.removeItem(R.id.menu_filter);
        menu.add(0, R.id.order_menu_action_bar_edit_summary, 0, R.string.label_sw_actionbar_v5_total);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.order_menu_action_bar_edit_summary:
                // Builds a fresh summary each time, passing this fragment as the resize listener,
                // and shows it under the tag that onCreateView looks up.
                SummaryDialogFragment editDialogFragment = SummaryDialogFragment.getInstance(DbSummaryInfo.getOrderTotalSummary(mOrder, mOutletId, true), true, this);
                editDialogFragment.show(getChildFragmentManager(), "SummaryDialogFragment");
                return true;
            default:
                return super.onMenuItemClick(item);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("KEY_OUTLET_ID", mOutletId);
        outState.putLong("KEY_ORDER_NO", mOrder.getOrderNo());
        outState.putInt(BUNDLE_SELECTED_POSITION, mSelectedPosition);
        outState.putBoolean(KEY_IS_TOOLTIP_CONTAINER_OPEN, mIsTooltipContainerOpen);
        outState.putParcelable(BUNDLE_FILTER_STATE, mProductListFilters);
        // The adapter exists only after onCreateView, so the image dialog state is saved only when
        // a list was built.
        if (mAdapter!= null){
            outState.putString(KEY_IMAGE_DIALOG_PRODUCT_NAME, mAdapter.getImageDialogProductName());
            outState.putInt(KEY_IMAGE_DIALOG_PRODUCT_ID, mAdapter.getImageDialogProductId());
        }
    }

    //-------------SWSort --------------------
    @Override
    protected ArrayList<SortHelper.SortModel> getSortList() {
        ArrayList<SortHelper.SortModel> sortItems = new ArrayList<>();
        sortItems.add(new SortHelper.SortModel(SORT_OFF, R.string.svm_sort_default, null));
        sortItems.add(new SortHelper.SortModel(SORT_NAME_ASC, R.string.svm_sort_asc, "ASC"));
        sortItems.add(new SortHelper.SortModel(SORT_NAME_DESC, R.string.svm_sort_desc, "DESC"));
        // The UPL sort-order option is offered only when ProductCache allows it; otherwise the
        // menu holds just the three name-based entries.
        if (ProductCache.useUPLSortBySortOrder()) {
            sortItems.add(new SortHelper.SortModel(SORT_UPL_ORDER_ASC, R.string.label_sort_upl_asc, "ASC"));
        }
        return sortItems;
    }

    @Override
    public void onSortChanged(SortHelper.SortModel sortInfo) {
        super.onSortChanged(sortInfo);

        // Each case writes into the shared filter object, and initList then re-queries with it.
        // The UPL case is the last one, so it needs no break.
        switch (sortInfo.mId) {
            case SORT_OFF:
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
        }
        initList();
    }
    //-------------SWSort --------------------

    //-------------SWFilter --------------------
    @Override
    protected SparseArray<Filter> getFiltersList() {
        SparseArray<Filter> filters = super.getFiltersList();
        // The overused-promotion checkbox is added only when hasFilters() is false and discounts
        // are enabled.
        if (!hasFilters() && mIsDiscountEnable)
            filters.put(FILTER_PROMOTION_OVERUSED_ID, initPromotionOverusedFilter());

        return filters;
    }

    @Override
    public void onSearchChanged(String searchText) {
        super.onSearchChanged(searchText);

        // The text is stored right away, but the reload runs only after the debounce thread's
        // deadline passes.
        mProductListFilters.setSearchText(searchText);
        // While a thread is still pending, start() is called on it again; the thread uses that
        // call to push its deadline forward instead of starting twice.
        if (mThread == null)
            mThread = new SearchStopperThread(this);
        mThread.start();
    }

    @Override
    public void onFilterSelected(Filter filter) {
        super.onFilterSelected(filter);
        mSelectedPosition = 0;
        // Only the overused-promotion checkbox triggers a reload here; other filter ids fall
        // through to the superclass alone.
        if (filter.getFilterId() == FILTER_PROMOTION_OVERUSED_ID) {
            mProductListFilters.setDiscountOverused(filter.isSelected());
            mSelectedPosition = 0;
            initList();
        }
    }

    @Override
    public void onFiltersReset() {
        super.onFiltersReset();

        mSelectedPosition = 0;
        // resetFilter takes the order number, then the list is re-queried with the cleared
        // filters.
        mProductListFilters.resetFilter(mOrder.getOrderNo());
        initList();
    }//-------------SWFilter --------------------

    @Override
    public void onResize() {
        setupAutoHide(getView());
    }

    @Override
    public void onDetailsClick(int position) {
        Logger.log(Event.OrderTotal, Activity.Click);
        mSelectedPosition = position;
        // The highlight is moved before the details open, and the detail opens only when the
        // adapter has rows, for the product at that row.
        mAdapter.setSelectedPosition(position);
        if (mAdapter.getCount() > 0)
            showDetail(createArgsForDetail(mAdapter.getItem(mSelectedPosition).mProductId));
    }

    //---------------PRIVATE-------------------------------
    private void initSummary() {
        // After recreation the child manager still holds the summary fragment, so it is reused. It
        // gets fresh data and is re-bound to this fragment instance as its listener.
        FragmentManager fragmentManager = getChildFragmentManager();
        SummaryFragment summaryFragment = (SummaryFragment) fragmentManager
                .findFragmentById(R.id.frg_order_total_header_summary);
        SummaryData summaryData = DbSummaryInfo.getOrderTotalSummary(mOrder, mOutletId, true);

        // On first creation a new summary fragment is created and placed into the header slot.
        if (summaryFragment == null) {
            summaryFragment = SummaryFragment.getInstance(this, summaryData);
            fragmentManager.beginTransaction()
                    .replace(R.id.frg_order_total_header_summary, summaryFragment, "SummaryFragment")
                    .commit();
        } else {
            summaryFragment.reSetSummary(summaryData);
            summaryFragment.reInitListener(this);
            summaryFragment.refreshViewAndData();
        }
    }

    /**
     * The first call creates the command and adapter; every later call reuses them and only
     * re-queries through updateList.
     */
    private void initList() {
        // The order's edit counter is passed as a boolean, greater than zero, both here and in
        // updateList.
        if (mProductOrderTotalListCmd == null) {
            mProductOrderTotalListCmd = DbOrderTotal.getProductList(mOrder.getOrderNo(), mOrder.getEdit() > 0, mProductListFilters);
            mAdapter = new OrderTotalAdapter(getToolbarActivity(), mProductOrderTotalListCmd.getItems(), mOutletId, mOrder, new IRefreshListener() {
                @Override
                public void onRefreshList(int position) {
                    // The adapter asks for a refresh with a row position. It is stored,
                    // highlighted, and initList is called again, which now takes the update
                    // branch.
                    mSelectedPosition = position;
                    ((OrderTotalAdapter) mListView.getAdapter()).setSelectedPosition(mSelectedPosition);
                    initList();
                }

                @Override
                public void onPositionChange(int position) {
                    // Only stored here, so it is saved on rotation and used by later reloads;
                    // nothing is re-queried.
                    mSelectedPosition = position;

                }
            }, mIsDiscountEnable, mIsReturnReasonEnable, true, mIsTooltipContainerEmpty, mRootContainer);
            mAdapter.setSelectedPosition(mSelectedPosition);
            mAdapter.setOnDetailsClickListener(this);
            mListView.setAdapter(mAdapter);
        } else {
            // The order is set again before updateList re-queries and replaces the adapter's
            // items.
            mAdapter.setSelectedPosition(mSelectedPosition);
            mAdapter.setOrder(mOrder);
            mListView.setAdapter(mAdapter);
            updateList();
        }
    }

    private void updateList() {
        mProductOrderTotalListCmd.update(mOrder.getOrderNo(), mOrder.getEdit() > 0, mProductListFilters);
        mAdapter.setItems(mProductOrderTotalListCmd.getItems());
    }


    private Filter initPromotionOverusedFilter() {
        // A checkbox filter under FILTER_TAG whose id matches FILTER_PROMOTION_OVERUSED_ID, which
        // onFilterSelected checks.
        return new Filter.FilterBuilder(Filter.Type.CHECKBOX, FILTER_PROMOTION_OVERUSED_ID, FILTER_TAG)
                .setFilterName(R.string.msg_overused_promotion_discount)
                .build();
    }

    private Bundle createArgsForDetail(int productId) {
        Bundle args = new Bundle();
        args.putInt("ARG_PRODUCT_ID", productId);
        args.putLong("ARG_ORDER_NO", mOrder.getOrderNo());
        args.putLong("ARG_VISIT_ID", mOrder.getOlCardId());
        args.putInt("ARG_DETAIL_SETTINGS", 17);
        // The order counts as saved when its edit counter is 0.
        args.putBoolean("ARG_IS_ORDER_SAVED", mOrder.getEdit() == 0);
        args.putInt("ARG_FACING_MODE_ID", Preferences.getObj().I_FACING_MODE.get());

        return args;
    }

    private void initTooltipContainer() {
        // One layout is shared by every legend row built below, centred vertically.
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        linearParams.gravity = Gravity.CENTER_VERTICAL;

        List<UplLastSoldDetails.UPLDescription> uplDescriptions = UplLastSoldDetails.getUplDescriptionList(-1, mOutletId, 1, false);
        for (int i = 0; i < uplDescriptions.size(); i++) {
            UplLastSoldDetails.UPLDescription uplDescription = uplDescriptions.get(i);
            Drawable drawable = LastSoldDrawable.uplDrawable(getContext(), R.drawable.icon_priority_lists, uplDescription.uplHighlightColor);
            String priority = "";
            // The priority name is shown only when more than one priority exists. For example, a
            // count of 3 with name "High" gives " (High)", while a count of 1 leaves the text
            // empty.
            if (uplDescription.uplPriorityCount > 1)
                priority = " (" + uplDescription.uplPriorityName + ")";
            TextView uplLastSoldDetailsTextView = LastSoldDrawable.uplLastSoldDetailsTextView(getContext(), linearParams, priority, drawable);
            mUplListContainer.addView(uplLastSoldDetailsTextView);
        }

        // Each last-sold type adds one row with its own coloured marker and type name to the
        // second legend list.
        List<UplLastSoldDetails.LastSoldModel> lastSoldProductDescriptionList = UplLastSoldDetails.getLastSoldProductList(-1, mOutletId);
        for (int i = 0; i < lastSoldProductDescriptionList.size(); i++) {
            UplLastSoldDetails.LastSoldModel uplLastSoldDescription = lastSoldProductDescriptionList.get(i);
            Drawable drawable = LastSoldDrawable.lastSoldDrawable(getContext(), uplLastSoldDescription.mColorID, uplLastSoldDescription.mUseColorOfCountry);
            TextView uplLastSoldDetailsTextView = LastSoldDrawable.uplLastSoldDetailsTextView(getContext(), linearParams, uplLastSoldDescription.mLastSoldTypeName, drawable);
            mLastSoldListContainer.addView(uplLastSoldDetailsTextView);
        }
        // Empty only when both lists are empty; this hides the toggle and is passed on to the
        // adapter.
        mIsTooltipContainerEmpty = uplDescriptions.size() == 0 && lastSoldProductDescriptionList.size() == 0;
    }

    /**
     * Debounces search: each start() pushes the deadline to 1000 ms from now, and run() waits
     * until the deadline has passed with no further typing before reloading the list once.
     */
    private class SearchStopperThread extends Thread {

        private WeakReference<OrderTotalViewFragment> mObject;
        private long startTime;

        public SearchStopperThread(OrderTotalViewFragment object) {
            mObject = new WeakReference<>(object);
        }

        @Override
        public void run() {
            // Returns without reloading when the weak reference has already been cleared.
            OrderTotalViewFragment object = mObject.get();
            if (object == null)
                return;
            // The deadline is checked every 500 ms, so a reload comes 1000 to 1500 ms after the
            // last keystroke. Typing at t=0 sets 1000 and again at t=300 sets 1300; the checks at
            // 500 and 1000 keep waiting, and the one at 1500 exits.
            while (startTime > System.currentTimeMillis()) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // The reload runs on the UI thread through the list view's queue, and mThread is
            // cleared there so the next search builds a new thread, since a Thread can run only
            // once.
            object.mListView.post(() -> {
                object.initList();
                mThread = null;
            });
        }

        @Override
        public synchronized void start() {
            // The deadline is set before super.start(). When the thread is already running,
            // super.start() throws and the exception is caught, but the new deadline still
            // applies, which is what extends the wait.
            startTime = System.currentTimeMillis() + 1000;
            try {
                super.start();
            } catch (IllegalThreadStateException ex) {
                ex.printStackTrace();
            }
        }
    }
}
