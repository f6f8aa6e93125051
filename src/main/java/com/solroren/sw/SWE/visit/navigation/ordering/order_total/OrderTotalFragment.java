/*
 * Shows the products of the current order as a list, with a summary header, a legend of priority
 * lists and last-sold markers, and toolbar actions for saving, signing, templates, price
 * recalculation, real-time pricing and promotions. One OrderListFilters instance holds the search
 * text, sort, rules expression and overused-discount flag, and every list query reads it. initList
 * builds the query command and adapter on its first call and later only re-runs the query. refresh
 * reapplies promotions, reloads the order, then rebuilds the summary and the list. Search input is
 * debounced by a helper thread that rebuilds the list on the UI thread about a second after the
 * last keystroke.
 */
package com.solroren.sw.SWE.visit.navigation.ordering.order_total;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.view.MenuItemCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;

import com.solroren.dbProviders.mainDb.SWE.visit.navigation.ordering.order_total.ProductTotalListModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.SWE.biz.order.Order;
import com.solroren.sw.SWE.biz.ordering.ProductCache;
import com.solroren.sw.SWE.gamification.GamificationVisiter;
import com.solroren.sw.SWE.visit.journal.DocumentTemplatesActivity;
import com.solroren.sw.SWE.visit.journal.dialog.DocumentTemplatesSaveDialog;
import com.solroren.sw.SWE.visit.navigation.biz.DrawerUtil;
import com.solroren.sw.SWE.visit.navigation.biz.DrawerViewModel;
import com.solroren.sw.SWE.visit.navigation.biz.ViewModelFactory;
import com.solroren.sw.SWE.visit.navigation.ordering.IRefreshListener;
import com.solroren.sw.SWE.visit.navigation.ordering.LastSoldDrawable;
import com.solroren.sw.SWE.visit.navigation.ordering.OrderingFragment;
import com.solroren.sw.SWE.visit.navigation.ordering.detail.db.UplLastSoldDetails;
import com.solroren.sw.SWE.visit.navigation.ordering.order.db.DbOrdering;
import com.solroren.sw.SWE.visit.navigation.ordering.order.db.OrderListFilters;
import com.solroren.sw.SWE.visit.navigation.ordering.order_total.db.DbOrderTotal;
import com.solroren.sw.SWE.visit.navigation.ordering.order_total.signature.OrderSignatureActivity;
import com.solroren.sw.SWE.visit.navigation.ordering.order_total.signature.db.DBOrderSignature;
import com.solroren.sw.SWE.visit.navigation.ordering.real_time_pricing.RealTimePricingViewModel;
import com.solroren.sw.SWE.visit.navigation.promo.DbPromo;
import com.solroren.sw.SWE.visit.summary.SummaryData;
import com.solroren.sw.SWE.visit.summary.SummaryDialogFragment;
import com.solroren.sw.SWE.visit.summary.SummaryFragment;
import com.solroren.sw.SWE.visit.summary.db.DbSummaryInfo;
import com.solroren.sw.SWE.visit.transactions.eTransactions;
import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.corelib.compat.filter.sort.eSortType;
import com.solroren.sw.corelib.db.FilterForms;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.firebase.FirebaseHelper;
import com.solroren.sw.corelib.gamification.ETransportActivity;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.filter.Filter;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.CustomFilter;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.model.IntegerHashSetValueModel;
import com.solroren.sw.corelib.ui.toolbar.sort.SortHelper;
import com.solroren.sw.corelib.widget.ListViewEmpty;
import com.solroren.sw.general.order_promo.OrderPromoActivity;
import com.solroren.sw.general.order_promo.db.DbOrderPromo;
import com.solroren.sw.module.content.ContentUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

/**
 * Hosts the order total list and also acts as the summary's resize listener and the adapter's
 * details-click listener, so summary resizes and row clicks come back here.
 */
public class OrderTotalFragment extends OrderingFragment implements SummaryFragment.IOnResizeListener, OrderTotalAdapter.OnDetailsClickListener {
    /**
     * Bundle key for mSelectedPosition, written in onSaveInstanceState and read back in onCreate.
     */
    private static final String BUNDLE_SELECTED_POSITION = "BUNDLE_SELECTED_POSITION";
    public static final String KEY_IMAGE_DIALOG_PRODUCT_NAME = "KEY_IMAGE_DIALOG_PRODUCT_NAME";
    public static final String KEY_IMAGE_DIALOG_PRODUCT_ID = "KEY_IMAGE_DIALOG_PRODUCT_ID";
    /**
     * Index of the selected adapter row. Filter changes reset it to 0; the refresh listener and
     * onDetailsClick set it; showProductDetail reads it.
     */
    private int mSelectedPosition = 0;

    /**
     * Debounce thread for search. It is non-null only while a rebuild is pending and is cleared in
     * the posted callback, because a Thread can be started once only.
     */
    private SearchStopperThread mThread;
    /**
     * Shared query state for every DbOrderTotal call in this fragment. It is parcelled on save and
     * restored in onCreate, so filters, sort and search survive recreation.
     */
    private OrderListFilters mProductListFilters;
    private OrderTotalAdapter mAdapter;
    private ListViewEmpty mListView;
    private View mPromoButton;
    private View mHeader;
    private View mTooltipContainer;
    private LinearLayout mUplListContainer;
    private LinearLayout mLastSoldListContainer;
    private LinearLayout mRootContainer;
    /**
     * True only when both the priority-list legend and the last-sold legend came out empty; it
     * hides the legend button and is passed to the adapter.
     */
    private boolean mIsTooltipContainerEmpty;
    private boolean mIsTooltipContainerOpen;
    /**
     * Tracks whether the promo button is slid off screen, so each scroll state change animates
     * only on a real transition.
     */
    private boolean mPromoButtonMinimized;
    private MenuItem mRtpMenuItem;
    private RealTimePricingViewModel mRtpViewModel;
    /**
     * Created lazily by initList; while it is null the adapter has not been built yet.
     */
    private DbOrderTotal.DbProductOrderTotalListCmd mProductOrderTotalListCmd;
    public static final String KEY_IS_TOOLTIP_CONTAINER_OPEN = "KEY_IS_TOOLTIP_CONTAINER_OPEN";

    private static final String BUNDLE_FILTER_STATE = "BUNDLE_FILTER_STATE";
    private static final String FILTER_TAG = "OrderTotalFragment.FILTER_TAG";
    /**
     * Key of the overused-discount checkbox filter in the filter SparseArray and in the saved
     * filtering state.
     */
    private static final int FILTER_PROMOTION_OVERUSED_ID = 0;

    /**
     * Request code for the signature screen; onActivityResult matches it to reload the signature.
     */
    private static final int ORDER_SIGNATURE_ACTIVITY_CODE = 100;
    /**
     * Image dialog product name restored from saved state and held until initList reopens that
     * dialog once.
     */
    private String mImageDialogProductName = "";
    /**
     * Product id of the image dialog to reopen; initList reopens it only for values above 0, and
     * -1 means none pending.
     */
    private int mImageDialogProductId = -1;

    /**
     * Sort ids offered by getSortList and mapped onto the filter state by setSortOrder.
     */
    private static final int SORT_OFF = 0;
    private static final int SORT_NAME_ASC = 1;
    private static final int SORT_NAME_DESC = 2;
    private static final int SORT_UPL_ORDER_ASC = 3;
    private static final String DIALOG_TAG_DRAFT_ORDER_NAME = "DIALOG_TAG_DRAFT_ORDER_NAME";

    /**
     * Callback handed to the adapter; a row change either triggers a full refresh or only records
     * the new position.
     */
    private final IRefreshListener mRefreshListener = new IRefreshListener() {
        @Override
        public void onRefreshList(int selectedPosition) {
            // Stores the position before refresh, so the rebuilt list keeps the same row selected.
            mSelectedPosition = selectedPosition;
            ((OrderTotalAdapter) mListView.getAdapter()).setSelectedPosition(mSelectedPosition);
            OrderTotalFragment.this.refresh();
            // Tells gamification the ordering data changed, using this screen's activity id.
            GamificationVisiter.getInstance().notifyOrderingChanges(OrderTotalFragment.this.getCurrentActivityId());
        }

        @Override
        public void onPositionChange(int selectedPosition) {
            // Only records the position, with no query or redraw.
            mSelectedPosition = selectedPosition;
        }
    };

    @Override
    protected String getCurrentActivityId() {
        // Activity id under which this screen reports to gamification.
        return ETransportActivity.act_OrderingSummary.getName();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On first creation the filters start empty. After recreation, the filters, selected row
        // and legend open state come back from the bundle.
        if (savedInstanceState == null) {
            mProductListFilters = new OrderListFilters();
        } else {
            mProductListFilters = savedInstanceState.getParcelable(BUNDLE_FILTER_STATE);
            mSelectedPosition = savedInstanceState.getInt(BUNDLE_SELECTED_POSITION, 0);
            mIsTooltipContainerOpen = savedInstanceState.getBoolean(KEY_IS_TOOLTIP_CONTAINER_OPEN);
        }

        Logger.log(Event.OrderTotal, Activity.Create);
        // Rebuilt on each creation; getFiltersList later merges these entries into the toolbar
        // filter list.
        mFiltersList = new SparseArray<>();

        // Saved filter states keyed by filter id; used here for the rules filter and later for the
        // overused-discount filter.
        SparseArray<JSONObject> filtringState = getLastFilteringState();
        // Set rules filters
        if (!mCheckRuleFilterList.isEmpty()) {
            JSONObject restoreCheckBoxState = filtringState.get(FILTER_RULES_ID);
            Filter filter = new Filter
                    .FilterBuilder(Filter.Type.CUSTOM_VIEW, FILTER_RULES_ID, FILTER_TAG)
                    .setFilterExtraData(getCheckRuleFilter())
                    .setFilterName(R.string.activity_check_rule_filter_name)
                    .build();

            // Restores the ticked rules and rebuilds their combined expression right away, so the
            // first list query already applies them.
            if (restoreCheckBoxState != null) {
                ((CustomFilter) filter).setFilterValue(new IntegerHashSetValueModel().parseModel(restoreCheckBoxState));
                HashSet<Integer> selectedItems = ((CustomFilter) filter).getIntegerSetValue();
                // The selected keys index into mCheckRuleFilterList, and their expressions are
                // joined with spaces. For example, keys 2 and 5 give " expr2 expr5 " with a
                // leading and a trailing space.
                StringBuilder expressionBuilder = new StringBuilder(" ");
                if (selectedItems != null) {
                    for (Integer key : selectedItems) {
                        expressionBuilder.append(mCheckRuleFilterList.get(key).filterExpression);
                        expressionBuilder.append(" ");
                    }
                }
                mProductListFilters.setRulesFilterExpression(expressionBuilder.toString());
            }
            mFiltersList.put(FILTER_RULES_ID, filter);
        }

        // Scoped to the host activity through ViewModelProvider, so other fragments of the same
        // activity share this real-time pricing state.
        mRtpViewModel = new ViewModelProvider(getBizActivity(), new ViewModelFactory())
                .get(RealTimePricingViewModel.class);
        // Reacts to order numbers flagged for refresh after real-time pricing.
        mRtpViewModel.getToRefreshSet().observe(this, toRefresh -> {
            if (toRefresh.size() > 0) {
                // Copies the set, then removes those numbers from the view model, so each flagged
                // number is consumed once even if this order is not among them.
                Set<Long> toRefreshSet = new HashSet<>(toRefresh);
                mRtpViewModel.removeToRefresh(toRefreshSet);
                // Refreshes only when the current order is one of the flagged numbers.
                if (toRefreshSet.contains(mOrder.getOrderNo())) {
                    mRefreshListener.onRefreshList(mSelectedPosition);
                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.log(Event.OrderTotal, Activity.Open);
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout container, Bundle savedInstanceState) {
        // The header inflates into mScrollContainer and the list inflates into container. With a
        // non-null root, inflate attaches the layout and returns the root, so header lookups
        // search the whole scroll container.
        super.onCreateView(inflater, container, savedInstanceState);
        setTitle(R.string.label_order_total_title);

        mHeader = inflater.inflate(R.layout.frg_order_total_header, mScrollContainer);

        final TextView columnDiscount = (TextView) mHeader.findViewById(R.id.frg_order_total_header_column_discount);
        // The discount column is shown only when discounts are enabled for this document.
        columnDiscount.setVisibility(mIsDiscountEnable ? View.VISIBLE : View.GONE);

        initReturnReasonColumn();

        final TextView columnStock = (TextView) mHeader.findViewById(R.id.frg_order_total_header_column_stock);
        // The stock column follows a global preference.
        columnStock.setVisibility(Preferences.getObj().B_STOCK_COLUMN_VIEW.get() ? View.VISIBLE : View.GONE);

        mTooltipContainer = mHeader.findViewById(R.id.frg_order_header_tooltip_container);
        // Restores the legend's open or closed state saved across recreation.
        mTooltipContainer.setVisibility(mIsTooltipContainerOpen ? View.VISIBLE : View.GONE);

        View priorityList = mHeader.findViewById(R.id.frg_order_header_priority_list);
        // Toggles the legend and its saved flag together, then re-runs the auto-hide setup, as
        // onResize does.
        priorityList.setOnClickListener(v -> {
            mTooltipContainer.setVisibility(mTooltipContainer.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            mIsTooltipContainerOpen = !mIsTooltipContainerOpen;
            setupAutoHide(getView());
        });

        final View miniatureSpacer = mHeader.findViewById(R.id.frg_order_header_miniature_spacer);
        // Keeps the header aligned with rows when product miniatures are displayed.
        miniatureSpacer.setVisibility(UserPrefs.getObj().DISPLAY_PRODUCT_MINIATURES.get() ? View.VISIBLE : View.GONE);

        mRootContainer = mHeader.findViewById(R.id.frg_order_total_root_container);
        mUplListContainer = mHeader.findViewById(R.id.frg_order_header_upl_list);
        mLastSoldListContainer = mHeader.findViewById(R.id.frg_order_header_last_sold_list);

        ImageView sort = mHeader.findViewById(R.id.frg_order_header_sort);
        // mutate gives this view its own drawable state, so the blue tint does not spread to other
        // users of the same icon.
        sort.getDrawable().mutate().setColorFilter(getContext().getResources().getColor(R.color._color_blue), PorterDuff.Mode.MULTIPLY);
        // Sorting is opened from this header icon, which is why onCreateToolbarMenu removes the
        // toolbar sort item.
        sort.setOnClickListener(v -> sortItems());

        // Must run before the next line, because it sets mIsTooltipContainerEmpty. INVISIBLE keeps
        // the button's space in the header.
        initTooltipContainer();
        priorityList.setVisibility(mIsTooltipContainerEmpty ? View.INVISIBLE : View.VISIBLE);

        View mainView = inflater.inflate(R.layout.frg_order_total, container);
        mPromoButton = mainView.findViewById(R.id.frg_order_total_promo);
        mListView = mainView.findViewById(R.id.frg_order_total_listview);
        // A transparent selector leaves selection highlighting to the adapter, which tracks
        // mSelectedPosition itself.
        mListView.getListView().setSelector(android.R.color.transparent);
        // The promo button works only when promo mode is on for this order and promo data exists;
        // otherwise it is hidden.
        if (DbOrderPromo.isPromoModeEnabled(mOrder) && DbPromo.hasDataForActivity()) {
            mPromoButton.setOnClickListener(v -> {
                Intent intent = OrderPromoActivity.getActivityIntent(
                        getContext(),
                        getBizModel().getVisit().getOutletId(),
                        mOrder.getOrderNo());
                startActivity(intent);
            });

            // While the list scrolls, the promo button slides 44 dp to the side, and it slides
            // back once scrolling goes idle. Each animation takes 200 ms.
            mListView.getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView absListView, int newState) {
                    if (newState == SCROLL_STATE_IDLE && mPromoButtonMinimized) {
                        mPromoButtonMinimized = false;
                        ObjectAnimator.ofFloat(mPromoButton, "translationX", ContentUtils.dpToPx(44), 0)
                                .setDuration(200)
                                .start();
                    } else if (newState != SCROLL_STATE_IDLE && !mPromoButtonMinimized) {
                        mPromoButtonMinimized = true;
                        ObjectAnimator.ofFloat(mPromoButton, "translationX", 0, ContentUtils.dpToPx(44))
                                .setDuration(200)
                                .start();
                    }
                }

                @Override
                public void onScroll(AbsListView absListView, int i, int i1, int i2) {
                }
            });
        } else {
            mPromoButton.setVisibility(View.GONE);
        }

        // After recreation, a restored summary dialog gets fresh summary data and this fragment as
        // its listener again.
        if (savedInstanceState != null) {
            final SummaryDialogFragment dialogSummary = (SummaryDialogFragment) getChildFragmentManager().findFragmentByTag("SummaryDialogFragment");
            if (dialogSummary != null) {
                dialogSummary.setSummaryData(DbSummaryInfo.getOrderTotalSummary(mOrder, getBizModel().getVisit().getOutletId(), false));
                dialogSummary.setListener(this);
            }
            // Stashed for initList, which reopens the image dialog. A missing id reads as 0, which
            // initList ignores.
            mImageDialogProductName = savedInstanceState.getString(KEY_IMAGE_DIALOG_PRODUCT_NAME);
            mImageDialogProductId = savedInstanceState.getInt(KEY_IMAGE_DIALOG_PRODUCT_ID);
        }

        // Keeps the right drawer closed while this screen is shown.
        getToolbarActivity().getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.RIGHT);
    }

    /**
     * Called from onCreateView and again from onDocumentChanged, because the return-reason flag
     * can change with the document.
     */
    private void initReturnReasonColumn() {
        final TextView columnReturnReason = (TextView) mHeader.findViewById(R.id.frg_order_total_header_column_return_reason);
        columnReturnReason.setVisibility(mIsReturnReasonEnable ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // First list build. onResume also calls refresh.
        refresh();
    }

    @Override
    public boolean filterValidate(String testFilterExpression, int selFieldPosition) {
        // Only field position 1 is checked against the database; every other position is accepted.
        switch (selFieldPosition) {
            case 1:
                String oldRulesFilterExpression = mProductListFilters.getRulesFilterExpression();
                // A null expression, or one equal to the current expression, counts as valid
                // without a query.
                if (testFilterExpression != null && !TextUtils.equals(testFilterExpression, oldRulesFilterExpression)) {
                    // Swaps in the candidate expression only for the validation query, then
                    // restores the old one, so the shared filter state is left unchanged.
                    mProductListFilters.setRulesFilterExpression(testFilterExpression);
                    boolean res = DbOrderTotal.validateTotalProductListQuery(mOrder.getOrderNo(), true, mProductListFilters);
                    mProductListFilters.setRulesFilterExpression(oldRulesFilterExpression);
                    return res;
                } else {
                    return true;
                }
        }
        return true;
    }

    /**
     * Fills the legend with one row per priority list and one row per last-sold type for this
     * visit's outlet.
     */
    private void initTooltipContainer() {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;

        long outletId = getBizModel().getVisit().getOutletId();

        List<UplLastSoldDetails.UPLDescription> uplDetailsList =
                UplLastSoldDetails.getUplDescriptionList(-1, outletId, 1,
                        false);
        for (int i = 0; i != uplDetailsList.size(); ++i) {
            UplLastSoldDetails.UPLDescription model = uplDetailsList.get(i);
            Drawable drawable = LastSoldDrawable.uplDrawable(getContext(), R.drawable.icon_priority_lists,
                    model.uplHighlightColor);
            // The priority name is appended only when the count is above 1. For example, a count
            // of 1 shows just the list name, while a count of 3 shows "name (priority name)".
            String priorityCountLabel = model.uplPriorityCount <= 1 ? "" : " (" + model.uplPriorityName + ")";
            TextView tv = LastSoldDrawable.uplLastSoldDetailsTextView(getContext(), layoutParams,
                    model.uplName + priorityCountLabel, drawable);
            mUplListContainer.addView(tv);
        }

        List<UplLastSoldDetails.LastSoldModel> lastSoldModelList =
                UplLastSoldDetails.getLastSoldProductList(-1, outletId);
        for (int i = 0; i != lastSoldModelList.size(); ++i) {
            UplLastSoldDetails.LastSoldModel model = lastSoldModelList.get(i);
            Drawable drawable =
                    LastSoldDrawable.lastSoldDrawable(getContext(), model.mColorID, model.mUseColorOfCountry);
            TextView tv = LastSoldDrawable.uplLastSoldDetailsTextView(getContext(), layoutParams,
                    model.mLastSoldTypeName, drawable);
            mLastSoldListContainer.addView(tv);
        }

        // The legend counts as empty only when both lists returned no entries.
        mIsTooltipContainerEmpty = !(uplDetailsList.size() != 0 || lastSoldModelList.size() != 0);
    }

    @Override
    protected void onCreateToolbarMenu(Menu menu, MenuInflater inflater) {
        // The filter item is kept only when discounts are enabled or filters exist.
        if (!mIsDiscountEnable && !hasFilters()) {
            menu.removeItem(R.id.menu_filter);
        }

        // The real-time pricing item is added only when the view model offers the button. Its
        // enabled state then follows whether the availability set contains this order's number.
        if (mRtpViewModel.hasRTPriceButton()) {
            mRtpMenuItem = menu.add(0, R.id.order_menu_action_bar_rt_pricing, 0, R.string.real_time_pricing_price_actualization_button)
                    .setIcon(R.drawable.ic_update_order_prices);
            mRtpMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            mRtpViewModel.getAvailabilitySet().observe(this, set -> {
                setRtpEnabled(set.contains(mOrder.getOrderNo()));
            });
        }

        menu.removeItem(R.id.menu_sort);

        MenuItemCompat.setShowAsAction(
                menu.add(0, R.id.order_menu_action_bar_edit_summary, 0, R.string.label_sw_actionbar_v5_total),
                MenuItemCompat.SHOW_AS_ACTION_NEVER);

        // Recalculation is enabled only when price editing is allowed, and the discount dialog
        // only when discounts are enabled.
        menu.add(0, R.id.order_total_recalculate_using_last_price, 0, R.string.label_order_total_recalculate_prices)
                .setIcon(R.drawable.ic_recalculate_prices)
                .setEnabled(mIsPriceEditEnabled);
        menu.add(0, R.id.order_total_menu_action_bar_discount, 0, R.string.label_dialog_discount_title)
                .setIcon(R.drawable.ic_discount)
                .setEnabled(mIsDiscountEnable);

        final MenuItem signature = menu.add(0, R.id.order_total_menu_action_bar_signature, 0, R.string.label_order_signature_menu)
                .setIcon(R.drawable.ic_tasks);
        // The signature item is enabled only when the list has rows. Before the adapter exists it
        // keeps its default state, and onResume updates it later.
        if (mAdapter != null) {
            signature.setEnabled(mAdapter.getCount() > 0);
        }

        if (noBaseOrderLock()) {
            // Order values 100 and 101 place the template and draft-order items after the items
            // added with order 0.
            menu.add(0, R.id.order_total_menu_action_bar_template, 100, R.string.label_document_templates_save_template);
        }

        // When the preference is on, a save submenu offers saving as final or as draft; both go to
        // saveOrder.
        if (UserPrefs.getObj().SAVE_ORDER_BUTTON.get()) {
            SubMenu saveSubMenu = menu.addSubMenu(0, R.id.order_menu_action_bar_save_submenu, 0, R.string.target_activity_menu_save_order).setIcon(R.drawable._ic_ab_done);
            menu.findItem(R.id.order_menu_action_bar_save_submenu).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            saveSubMenu.add(0, R.id.order_menu_action_bar_save, 0, R.string.target_activity_menu_save_order).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
            saveSubMenu.add(0, R.id.order_menu_action_bar_save_as_draft, 0, R.string.target_activity_menu_save_order_as_draft).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        }

        if (Preferences.getObj().B_MARS_MODE.get() && noBaseOrderLock()) {
            MenuItem draft_order = menu.add(0, R.id.order_total_menu_action_bar_draft_order, 101, R.string.label_order_total_menu_draft_order);
            MenuItemCompat.setShowAsAction(draft_order, MenuItem.SHOW_AS_ACTION_NEVER);
        }

        if (DbOrderPromo.isPromoModeEnabled(mOrder)) {
            menu.add(0, R.id.order_menu_action_bar_promo, 0, R.string.promo_dictionary_title);
        }

        // The parent adds its own items after this fragment's items.
        super.onCreateToolbarMenu(menu, inflater);
    }

    /**
     * Does nothing when the real-time pricing item was not created. A disabled item's icon is
     * dimmed to alpha 130 out of 255.
     */
    private void setRtpEnabled(boolean enabled) {
        if (mRtpMenuItem != null) {
            mRtpMenuItem.setEnabled(enabled);
            mRtpMenuItem.getIcon().setAlpha(enabled ? 255 : 130);
        }
    }

    @Override
    protected ArrayList<SortHelper.SortModel> getSortList() {
        ArrayList<SortHelper.SortModel> list = new ArrayList<>();
        list.add(new SortHelper.SortModel(SORT_OFF, R.string.svm_sort_default, null));
        list.add(new SortHelper.SortModel(SORT_NAME_ASC, R.string.svm_sort_asc, "ASC"));
        list.add(new SortHelper.SortModel(SORT_NAME_DESC, R.string.svm_sort_desc, "DESC"));
        // Sorting by priority-list order is offered only when the product cache allows it and the
        // order is not a return.
        if (ProductCache.useUPLSortBySortOrder() && !mOrder.getIsReturn()) {
            list.add(new SortHelper.SortModel(SORT_UPL_ORDER_ASC, R.string.label_sort_upl_asc, "ASC"));
        }
        return list;
    }

    @Override
    public void onSortChanged(SortHelper.SortModel sortModel) {
        super.onSortChanged(sortModel);
        // The chosen sort goes into the shared filters before the list is queried again.
        setSortOrder(sortModel.mId);
        initList();
    }

    @Override
    public void onSearchChanged(final String searchText) {
        super.onSearchChanged(searchText);
        // The search text is stored immediately, but the list rebuild waits for the debounce
        // thread.
        mProductListFilters.setSearchText(searchText);

        // A new thread is made only when none is pending. Calling start again on a running thread
        // extends its deadline (see SearchStopperThread.start).
        if (mThread == null) {
            mThread = new SearchStopperThread(OrderTotalFragment.this);
        }
        mThread.start();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.order_menu_action_bar_edit_summary:
                final SummaryDialogFragment dialog = SummaryDialogFragment.getInstance(
                        DbSummaryInfo.getOrderTotalSummary(mOrder, getBizModel().getVisit().getOutletId(), false),
                        true, OrderTotalFragment.this);
                // Shown under a fixed tag, so onCreateView can find the dialog after recreation
                // and reattach its data and listener.
                dialog.show(getChildFragmentManager(), "SummaryDialogFragment");
                return true;
            case R.id.order_menu_action_bar_promo:
                final Intent intent = OrderPromoActivity.getActivityIntent(
                        getContext(),
                        getBizModel().getVisit().getOutletId(),
                        mOrder.getOrderNo());
                startActivity(intent);
                // Unlike the other cases, this one breaks and also passes the item on to the
                // parent handler.
                break;
            case R.id.order_menu_action_bar_rt_pricing:
                mRtpViewModel.clickRtpButton(mOrder.getOrderNo());
                return true;
            case R.id.order_menu_action_bar_save:
                saveOrder(false);
                return true;
            case R.id.order_menu_action_bar_save_as_draft:
                saveOrder(true);
                return true;
            case R.id.order_total_menu_action_bar_discount:
                showDiscountDialog();
                return true;
            case R.id.order_total_menu_action_bar_draft_order:
                DocumentTemplatesSaveDialog.getDialog(mOrder.getOrderNo(), null, null, true).show(getFragmentManager(), DIALOG_TAG_DRAFT_ORDER_NAME);
                return true;
            case R.id.order_total_menu_action_bar_signature:
                final Intent intentSign = new Intent(getToolbarActivity(), OrderSignatureActivity.class);
                intentSign.putExtra("orderNo", mOrder.getOrderNo());
                intentSign.putExtra("visitType", eTransactions.eOrdering.getId());
                // Started through the toolbar activity with ORDER_SIGNATURE_ACTIVITY_CODE, and
                // handled in onActivityResult.
                getToolbarActivity().startActivityForResult(intentSign, ORDER_SIGNATURE_ACTIVITY_CODE);
                return true;
            case R.id.order_total_menu_action_bar_template:
                final Intent iTemplate = new Intent(getBizActivity(), DocumentTemplatesActivity.class);
                iTemplate.putExtra("BUNDLE_ORDER_NO", mOrder.getOrderNo());
                iTemplate.putExtra("OUTLET_ID", getBizModel().getVisit().getOutletId());
                getBizActivity().startActivity(iTemplate);
                return true;
            case R.id.order_total_recalculate_using_last_price:
                // Prices are rewritten in the database first, then refresh reloads the summary and
                // the list from it.
                DbOrderTotal.recalculateUsingLastSaloutPrice(mOrder.getOrderNo(), getBizModel().getVisit().getOutletId());
                refresh();
                return true;
            default:
                break;
        }
        return super.onMenuItemClick(item);
    }

    /**
     * Stores the order's draft flag, announces the change by broadcast, and then selects drawer
     * entry 0L.
     */
    private void saveOrder(boolean asDraft) {
        if (asDraft) {
            DbOrdering.saveOrderAsDraft(mOrder.getOrderNo());
        } else {
            DbOrdering.saveOrderAsNotDraft(mOrder.getOrderNo());
        }
        Intent broadcast = new Intent("CHANGED_ORDER_D");
        // The broadcast is limited to this app's package.
        broadcast.setPackage(CoreApplication.getContext().getPackageName());
        SalesWorksApplication.getContext().sendBroadcast(broadcast);

        DrawerUtil.onActivitySelected(getBizActivity(), 0L,
                new ViewModelProvider(getBizActivity(), new ViewModelFactory()).get(DrawerViewModel.class));
    }

    @Override
    public void onFilterSelected(Filter filter) {
        super.onFilterSelected(filter);
        // Any filter change resets the selection to the first row, because the row set may change.
        mSelectedPosition = 0;
        switch (filter.getFilterId()) {
            case FILTER_RULES_ID: {
                final HashSet<Integer> selectedItems = ((CustomFilter) filter).getIntegerSetValue();
                StringBuilder expressionBuilder = new StringBuilder(" ");
                if (selectedItems != null) {
                    for (Integer key : selectedItems) {
                        expressionBuilder.append(mCheckRuleFilterList.get(key).filterExpression);
                        expressionBuilder.append(" ");
                    }
                }
                // With no rules ticked, the selected rule position is cleared to -1.
                if (selectedItems == null || (selectedItems.isEmpty())) {
                    mSelectedRulePosition.set(-1);
                }
                mProductListFilters.setRulesFilterExpression(expressionBuilder.toString());
                Logger.log(Event.OrderRulesFilter, Activity.Set, "orderNo=" + mOrder.getOrderNo());
                break;
            }
            // This case also rebuilds the list immediately, before the refresh that follows the
            // switch.
            case FILTER_PROMOTION_OVERUSED_ID:
                mProductListFilters.setDiscountOverused(filter.isSelected());
                mSelectedPosition = 0;
                initList();
                break;
        }
        refresh();
    }

    @Override
    public void onFiltersReset() {
        super.onFiltersReset();
        mSelectedPosition = 0;
        // Clears the filter state for this order and rebuilds the list with it.
        mProductListFilters.resetFilter(mOrder.getOrderNo());
        initList();
    }

    @Override
    protected SparseArray<Filter> getFiltersList() {
        SparseArray<Filter> list = super.getFiltersList();
        SparseArray<JSONObject> savedState = getLastFilteringState();
        // The overused-discount checkbox is added only when discounts are enabled and no other
        // filters exist. It is pre-selected when the saved state holds an entry for it.
        if (!hasFilters() && mIsDiscountEnable) {
            Filter promoOverused = initPromotionOverusedFilter();
            promoOverused.setSelected(savedState.get(FILTER_PROMOTION_OVERUSED_ID) != null);
            mProductListFilters.setDiscountOverused(promoOverused.isSelected());
            list.put(FILTER_PROMOTION_OVERUSED_ID, promoOverused);
        }
        // When the saved state has more than one filter, a search text is present or the sort id
        // differs from 1000, the sort and search are applied to the filters and the list is
        // rebuilt.
        if (savedState.size() > 1 || !TextUtils.isEmpty(getSearchQuery()) || getSelectedSortId() != 1000) {
            if (getSort() != null) {
                setSortOrder(getSort().mId);
            }
            mProductListFilters.setSearchText(getSearchQuery());
            initList();
        }
        // The rules filter built in onCreate is added last, so it replaces any entry with the same
        // key from the parent list.
        for (int i = 0; i < mFiltersList.size(); i++) {
            final int key = mFiltersList.keyAt(i);
            list.put(key, mFiltersList.get(key));
        }
        return list;
    }

    @Override
    public void refresh() {
        // The order number and promo mode are read before the parent refresh and used for the
        // promo step below.
        final long orderNo = mOrder.getOrderNo();
        final boolean isPromoModeEnabled = DbOrderPromo.isPromoModeEnabled(mOrder);
        super.refresh();

        if (isPromoModeEnabled) {
            // Reapplies promotions to the stored order. A non-empty result names the promotions
            // that were applied and is shown to the user and logged.
            final String appliedPromo = DbOrderPromo.reapplyPromo(orderNo);
            if (StringUtils.isNotEmpty(appliedPromo)) {
                String message = getActivity().getString(R.string.msg_order_promo_auto_checked, appliedPromo);
                Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                FirebaseHelper.logSimpleEvent(CoreApplication.getContext(), getClass().getSimpleName(), "order_promo_applied");
            }

            // Reloads the order, because promotion changes are made in the database and the old
            // mOrder would show stale values.
            mOrder = Order.getOrder(orderNo);
        }

        // The summary and list are rebuilt from the reloaded order.
        initSummary();
        initList();
    }

    @Override
    public void onResize() {
        // Called when the summary changes size, so the auto-hide setup is recomputed.
        setupAutoHide(getView());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == ORDER_SIGNATURE_ACTIVITY_CODE) {
            // here we refresh signature at Order object because when we came back from signature activity
            // all data of mOrder is old, so signature is old too.
            byte[] signature = DBOrderSignature.getSignature(mOrder.getOrderNo(), mOrder.getEdit());
            mOrder.setSignature(signature);
        } else if (requestCode == 10101 && resultCode == android.app.Activity.RESULT_OK) {
            initList();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSaveInstanceState(Bundle savedState) {
        savedState.putInt(BUNDLE_SELECTED_POSITION, mSelectedPosition);
        savedState.putParcelable(BUNDLE_FILTER_STATE, mProductListFilters);
        savedState.putBoolean(KEY_IS_TOOLTIP_CONTAINER_OPEN, mIsTooltipContainerOpen);
        // Image dialog state is saved only when an adapter exists to hold it.
        if (mAdapter != null) {
            savedState.putString(KEY_IMAGE_DIALOG_PRODUCT_NAME, mAdapter.getImageDialogProductName());
            savedState.putInt(KEY_IMAGE_DIALOG_PRODUCT_ID, mAdapter.getImageDialogProductId());
        }
        super.onSaveInstanceState(savedState);
    }

    @Override
    public void onCantSaveAction() {
        // Turns on the overused-discount filter and applies it through the normal selection path.
        // Nothing happens when that filter was not added by getFiltersList.
        Filter promoOverused = getFilter(FILTER_PROMOTION_OVERUSED_ID);
        if (promoOverused != null) {
            promoOverused.setSelected(true);
            onFilterSelected(promoOverused);
            refreshFiltersList();
        }
    }

    @Override
    public void onResume() {
        // The signature item is looked up as a toolbar view, so its enabled state matches the
        // current row count.
        View signature = mFragmentToolbar.findViewById(R.id.order_total_menu_action_bar_signature);
        if (signature != null && mAdapter != null) {
            signature.setEnabled(mAdapter.getCount() > 0);
        }
        // Reloads the list before the parent's onResume runs.
        refresh();
        super.onResume();
    }

    /**
     * Does not call {@link #refresh()}
     */
    @Override
    protected void onDocumentChanged(long orderNumber) {
        // Pushes the new document's edit, price, return-reason and real-time pricing flags to the
        // header and adapter without querying the list again.
        super.onDocumentChanged(orderNumber);
        initReturnReasonColumn();
        updateAdapter();
        setRtpEnabled(mRtpViewModel.isButtonAvailable(orderNumber));
    }

    @Override
    public void updateAdapter() {
        // Applies the current edit flags and redraws the existing rows; does nothing before the
        // adapter exists.
        if (mAdapter != null) {
            mAdapter.setEditDocumentEnabled(mIsEditDocumentEnabled);
            mAdapter.setAllowEditPrice(mIsPriceEditEnabled);
            mAdapter.setIsReturnReasonEnable(mIsReturnReasonEnable);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPause() {
        if (mAdapter != null) {
            // Closes any open calculator before the fragment pauses.
            mAdapter.closeCalc();
        }
        super.onPause();
    }

    @Override
    public boolean onBackPress() {
        // Returns the negation of closeCalc's result, which the caller uses to decide whether the
        // back press continues.
        return !mAdapter.closeCalc();
    }

    @Override
    public Integer getFragmentNameId() {
        return R.string.label_order_total_title;
    }

    private void setSortOrder(int id) {
        // Ids not listed leave the filter sort unchanged. SORT_OFF resets the sort, and the name
        // sorts and priority-list sort set separate sort types.
        switch (id) {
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
                break;
            default:
                break;
        }
    }

    /**
     * The first call adds the summary child fragment; later calls feed fresh data to the existing
     * one and rebind this fragment as its listener.
     */
    private void initSummary() {
        final FragmentManager fm = getChildFragmentManager();
        SummaryFragment summaryFragment = (SummaryFragment) fm.findFragmentById(R.id.frg_order_total_header_summary);
        final SummaryData data = DbSummaryInfo.getOrderTotalSummary(mOrder, getBizModel().getVisit().getOutletId(), false);
        if (summaryFragment == null) {
            final SummaryFragment fragment = SummaryFragment.getInstance(this, data);
            fm.beginTransaction()
                    .replace(R.id.frg_order_total_header_summary, fragment, "SummaryFragment")
                    .commit();
        } else {
            summaryFragment.reSetSummary(data);
            summaryFragment.reInitListener(this);
            summaryFragment.refreshViewAndData();
        }
    }

    /**
     * The first call runs the query, creates the adapter and attaches it. Later calls re-run the
     * same command with the current filters and order and keep the adapter.
     */
    private void initList() {
        if (mProductOrderTotalListCmd == null) {
            mProductOrderTotalListCmd = DbOrderTotal.getProductList(mOrder.getOrderNo(), true, mProductListFilters);
            mAdapter = new OrderTotalAdapter(getToolbarActivity(), mProductOrderTotalListCmd.getItems(), getBizModel().getVisit().getOutletId(), mOrder,
                    mRefreshListener, mIsDiscountEnable, mIsReturnReasonEnable, false, mIsTooltipContainerEmpty, mRootContainer);
            mAdapter.setSelectedPosition(mSelectedPosition);
            mAdapter.setOnDetailsClickListener(this);
            mListView.setAdapter(mAdapter);

            // Reopen the image dialog that was visible before recreation
            if (mImageDialogProductId > 0) {
                mAdapter.setupVisibleImageDialog(requireContext(), mImageDialogProductName, mImageDialogProductId);
                // Cleared after reopening, so the dialog is restored only once.
                mImageDialogProductName = "";
                mImageDialogProductId = -1;
            }
        } else {
            mAdapter.setSelectedPosition(mSelectedPosition);
            mAdapter.setOrder(mOrder);
            updateList();
        }
    }

    private void updateList() {
        // Re-runs the query with the current filters and hands the new rows to the adapter.
        mProductOrderTotalListCmd.update(mOrder.getOrderNo(), true, mProductListFilters);
        mAdapter.setItems(mProductOrderTotalListCmd.getItems());
    }

    private void showProductDetail() {
        ProductTotalListModel model = mAdapter.getItem(mSelectedPosition);
        // Picks the detail tab. A non-return order whose payment form uses product discounts opens
        // tab 5, while a return or any other payment form opens tab 1.
        int tabPosition = !mOrder.getIsReturn() && mOrder.getPayform().getIsProductDiscount()
                ? 5
                : 1;
        showDetail(model.mProductId, tabPosition);
    }

    @Override
    public void onDetailsClick(int position) {
        Logger.log(Event.OrderTotal, Activity.Click);
        mAdapter.closeCalc();
        mSelectedPosition = position;
        // The selection is set before the detail opens, because showProductDetail reads
        // mSelectedPosition. An empty list opens no detail.
        mAdapter.setSelectedPosition(position);
        if (mAdapter.getCount() > 0) {
            showProductDetail();
        }
    }

    @Override
    protected int getFormId() {
        // Id of the form under which filter states are stored.
        return FilterForms.OrderTotal.mFormId;
    }

    private Filter initPromotionOverusedFilter() {
        // A plain checkbox filter; its state goes to the filters through onFilterSelected.
        return new Filter.FilterBuilder(Filter.Type.CHECKBOX, FILTER_PROMOTION_OVERUSED_ID, FILTER_TAG)
                .setFilterName(R.string.msg_overused_promotion_discount)
                .build();
    }

    /**
     * Debounces search by waiting until a deadline that each start call moves one second ahead,
     * then rebuilding the list on the UI thread.
     */
    private class SearchStopperThread extends Thread {

        private long startTime;
        /**
         * Weak reference, so a destroyed fragment is not kept just to finish a pending search.
         */
        private WeakReference<OrderTotalFragment> mObject;

        public SearchStopperThread(OrderTotalFragment instance) {
            mObject = new WeakReference<>(instance);
        }

        @Override
        public void run() {
            OrderTotalFragment instance = mObject.get();
            // If the fragment was already collected, no rebuild happens.
            if (instance == null) {
                return;
            }
            // Polls every 500 ms until the deadline passes. For example, starting at t=0 sets the
            // deadline to 1000; a keystroke at t=700 moves it to 1700, so the rebuild runs between
            // 1700 and about 2200.
            while (startTime > System.currentTimeMillis()) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // Posting to the list view moves the rebuild onto the UI thread. Clearing mThread
            // there lets the next search create a new thread.
            instance.mListView.post(() -> {
                instance.initList();
                mThread = null;
            });
        }

        @Override
        public synchronized void start() {
            // The deadline is set before super.start, so calling start on a thread that is already
            // running still extends the wait, even though the start itself fails and the exception
            // is caught.
            startTime = System.currentTimeMillis() + 1000;
            try {
                super.start();
            } catch (IllegalThreadStateException e) {
                e.printStackTrace();
            }
        }
    }
}
