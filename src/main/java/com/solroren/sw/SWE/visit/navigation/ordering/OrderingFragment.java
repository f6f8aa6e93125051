/*
 * Drives an abstract ordering screen bound to one order. It loads the order from the arguments or
 * the saved state, then works out from preferences and the order which editing features apply. It
 * keeps the order's discount within the bounds a database query returns. It also blocks saving
 * while promotion discounts are overused, showing a warning or error dialog. changeDocument, also
 * reached through setOrderNo, swaps the order, recomputes the flags, prepares temporary ordering
 * data and recalculates the discount, in that order.
 */
package com.solroren.sw.SWE.visit.navigation.ordering;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Html;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.SWE.visit.OrderTotalSummaryModel;
import com.solroren.dbProviders.mainDb.order.Payform;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.biz.order.Order;
import com.solroren.sw.SWE.biz.ordering.OrderDiscountSC;
import com.solroren.sw.SWE.biz.promotion.DbPromotionDiscounts;
import com.solroren.sw.SWE.visit.document_pref.db.DbDocument;
import com.solroren.sw.SWE.visit.navigation.biz.ActivityCheckRuleFilter;
import com.solroren.sw.SWE.visit.navigation.ordering.detail.OrderDetailActivity;
import com.solroren.sw.SWE.visit.navigation.ordering.order.PromotionsInfoProvider;
import com.solroren.sw.SWE.visit.navigation.ordering.order.db.DbOrdering;
import com.solroren.sw.SWE.visit.navigation.ordering.order_total.DiscountDialog;
import com.solroren.sw.SWE.visit.navigation.ordering.order_total.db.DbOrderTotal;
import com.solroren.sw.SWE.visit.summary.db.DbSummaryInfo;
import com.solroren.sw.corelib.db.DbActivityCheckRule;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.ui.toolbar.filter.Filter;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.CustomFilter;
import com.solroren.sw.logback.Log;
import com.solroren.sw.supervisor.distribution.CaptureModeEnum;

import java.util.HashSet;
import java.util.List;

/**
 * Subclasses provide the filters, the filter callbacks and the page content; this class holds the
 * order-wide flags they read.
 */
public abstract class OrderingFragment extends Ordering {

    // =======================BUNDLES ===========================================================================
    private final static String BUNDLE_CANT_SAVE_DIALOG_VISIBLE_ID = "BUNDLE_CANT_SAVE_DIALOG_VISIBLE_ID";
    /**
     * Bundle keys: the values saved under them in onSaveInstanceState are read back in onCreate
     * when the fragment is recreated.
     */
    private static final String BUNDLE_ENABLE_DISTRIBUTION_ID = "BUNDLE_ENABLE_DISTRIBUTION_ID";
    private static final String BUNDLE_READ_IS_NEW_DOCUMENT = "BUNDLE_READ_IS_NEW_DOCUMENT";
    private static final String BUNDLE_READ_ONLY_MODE = "BUNDLE_READ_ONLY_MODE";
    private static final String BUNDLE_SELECTED_PRODUCT_ID = "BUNDLE_SELECTED_PRODUCT_ID";
    private static final String SAVED_ORDER_NO = "SAVED_ORDER_NO";
    private static final String BUNDLE_SHOW_FACING_ID = "BUNDLE_SHOW_FACING_ID";


    /**
     * Request code passed to startActivityForResult when a product detail screen is opened from
     * showDetail.
     */
    protected static final int DETAIL_RESULT = 10101;
    /**
     * Key of the check-rule filter in the filter list; onCheckRuleSelected looks it up and writes
     * it back under this key.
     */
    public static final int FILTER_RULES_ID = 77;

    // выставляем текущий режим работы, по умолчанию
    public static final int FLAG_ORDERING = 1;
    /**
     * When getFlag() returns this mode, onCreate derives distribution and facing capture from the
     * visit's capture modes.
     */
    public static final int FLAG_ORDERING_DISTRIBUTION = 2;

    // ====================================================================================================
    private static final String TAG = "OrderingFragment";
    /**
     * Filters keyed by id; resetFilters walks every entry by key.
     */
    protected SparseArray<Filter> mFiltersList;

    /**
     * The five flags below are recomputed from the order in onCreate and in onDocumentChanged
     * rather than saved in the bundle.
     */
    protected boolean mIsEditDocumentEnabled;
    protected boolean mIsPriceEditEnabled;
    protected boolean mIsDiscountEnable = true;
    protected boolean mIsReturnReasonEnable = false;
    protected boolean mUsePromotions = false;

    /**
     * Product whose detail was last opened through showDetail; -1 until one is chosen, kept across
     * recreation.
     */
    protected int mSelectedProductId = -1;
    protected boolean mDistributionEnable = false;
    protected boolean mNewDocument = true;
    protected boolean mShowFacing;

    /**
     * Set only by refreshDiscount from the discount query, and passed to DiscountDialog as whether
     * the user may change the discount.
     */
    private boolean mDiscountChangeEnabled = false;
    /**
     * True while a can't-save dialog is showing; it is saved so onActivityCreated can show the
     * dialog again after recreation.
     */
    private boolean mIsCantSaveDialogVisible = false;
    /**
     * Allowed discount range from the last discount query; after refreshDiscount, mDiscountMin is
     * never greater than mDiscountMax when both are non-positive.
     */
    private double mDiscountMin = 0;
    private double mDiscountMax = 0;

    protected void updateAdapter() { }

    /**
     * resetFilter(false) is called on each filter before onFiltersReset runs once at the end.
     */
    protected void resetFilters() {
        SparseArray<Filter> array = getFiltersList();
        for (int i = 0; i < array.size(); ++i) {
            Filter filter = array.get(array.keyAt(i));
            filter.resetFilter(false);
        }
        onFiltersReset();
    }

    /**
     * Has no effect when the requested order equals the current one, so the temporary data and
     * discount are not rebuilt.
     */
    public void changeDocument(long orderno) {
        Order order = Order.getOrder(orderno);
        if (!order.equals(mOrder)) {
            mOrder = order;
            // Flags are recomputed before the temporary data is built and before refresh, so the
            // discount pass sees the new order's return and price-edit state.
            onDocumentChanged(mOrder.getOrderNo());
            DbOrdering.initTempDataForOrdering(mOrder.getOrderNo());
            refresh();
        }
    }

    public void refresh() {
        refreshDiscount();
    }

    // ================================ FRAGMENT CALLBACKS ========================================================
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Arguments are read only on first creation; after recreation every value comes from the
        // saved bundle instead.
        super.onCreate(savedInstanceState);
        long orderNo;
        if (savedInstanceState == null) {
            orderNo = getArguments().getLong("BUNDLE_ORDER_NO");
            // Distribution is on only in distribution mode and when the visit's distribution
            // capture mode is not NOT_FIX; facing follows the same rule with the facing mode.
            mDistributionEnable = (getFlag() == FLAG_ORDERING_DISTRIBUTION) && (getBizModel().getVisit().getDistributionMode() != CaptureModeEnum.NOT_FIX.getId());
            mShowFacing = (getFlag() == FLAG_ORDERING_DISTRIBUTION) && (getBizModel().getVisit().getFacingMode() != CaptureModeEnum.NOT_FIX.getId());
        } else {
            orderNo = savedInstanceState.getLong(SAVED_ORDER_NO);
            mSelectedProductId = savedInstanceState.getInt(BUNDLE_SELECTED_PRODUCT_ID);
            mDistributionEnable = savedInstanceState.getBoolean(BUNDLE_ENABLE_DISTRIBUTION_ID);
            mIsCantSaveDialogVisible = savedInstanceState.getBoolean(BUNDLE_CANT_SAVE_DIALOG_VISIBLE_ID);
            mShowFacing = savedInstanceState.getBoolean(BUNDLE_SHOW_FACING_ID);
            mNewDocument = savedInstanceState.getBoolean(BUNDLE_READ_IS_NEW_DOCUMENT);
        }
        // When the order number resolves to no order, the document currently being edited is used
        // instead.
        mOrder = Order.getOrder(orderNo);
        if (mOrder == null) {
            mOrder = Order.getOrder(DbDocument.getCurrentEditDocument());
        }
        mIsEditDocumentEnabled = isEditDocumentEnabled(mOrder);
        // Must run before isDiscountEnable, which reads mUsePromotions.
        mUsePromotions = (Preferences.getObj().I_DISCOUNT_USAGE_MODE.get() == 2);
        mIsPriceEditEnabled = isPriceEditEnabled(mOrder);
        mIsDiscountEnable = isDiscountEnable(mOrder, mIsPriceEditEnabled);
        mIsReturnReasonEnable = isReturnReasonEnable(mOrder);
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        getToolbarActivity().getSupportActionBar().hide();
        // hide InetAvailabilityView
        getToolbarActivity().hideInetAvailabilityView();
        // Unlocks the navigation drawer after the action bar and the internet availability view
        // are hidden.
        getToolbarActivity().getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initCheckRuleFilter();
    }

    /**
     * Init Check Rule Filter from the fragment arguments
     */
    protected final void initCheckRuleFilter() {
        // The rule is removed from the arguments after it is read, so later calls on the same
        // arguments do not apply it a second time.
        if (getArguments() != null) {
            int pos = getArguments().getInt("pos");
            DbActivityCheckRule.CheckRuleModel rule = (DbActivityCheckRule.CheckRuleModel) getArguments().getSerializable("rul");
            getArguments().putSerializable("rul", null);

            if (rule != null) {
                onCheckRuleSelected(pos, rule);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Listeners are not part of the saved state, so a DiscountDialog restored by the fragment
        // manager is given the refresh callback again here.
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            Fragment fragment = getFragmentManager().findFragmentByTag(DiscountDialog.TAG);
            if (fragment != null) {
                ((DiscountDialog) fragment).setDiscountChangeCallback(mOnDiscountChangeListener);
            }

            if (mIsCantSaveDialogVisible) {
                // Calling canSave again re-queries the overused discounts; if none remain, no
                // dialog is shown and the flag stays as restored.
                canSave();
            }
        }
    }

    /**
     * Listens for discount change event on discount dialog and calls refresh().
     */
    private final DiscountDialog.IDiscountChangeCallbackNew mOnDiscountChangeListener = this::refresh;

    @Override
    public void onCheckRuleSelected(int pos, DbActivityCheckRule.CheckRuleModel rule) {
        // When the rule's expression passes validation, every filter is reset and the rule filter
        // is set to the single position pos; otherwise a filter error is shown.
        if (filterValidate(rule.filterExpression, 1)) {
            resetFilters();

            Filter filter = getFilter(FILTER_RULES_ID);
            HashSet<Integer> result = new HashSet<>();
            result.add(pos);

            ((ActivityCheckRuleFilter) filter.getFilterExtraData()).resetValue(result);
            ((CustomFilter) filter).setFilterValueFromIntegerSet(result);

            getFiltersList().put(FILTER_RULES_ID, filter);
            refreshFiltersList();
            onFilterSelected(filter);
        } else
            showFilterError();
    }

    @Override
    public void onCantSaveAction() { }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Order number and selection state are saved; the edit, price and discount flags are
        // rebuilt from the order in onCreate.
        outState.putLong(SAVED_ORDER_NO, mOrder.getOrderNo());
        outState.putInt(BUNDLE_SELECTED_PRODUCT_ID, mSelectedProductId);
        outState.putBoolean(BUNDLE_ENABLE_DISTRIBUTION_ID, mDistributionEnable);
        outState.putBoolean(BUNDLE_CANT_SAVE_DIALOG_VISIBLE_ID, mIsCantSaveDialogVisible);
        outState.putBoolean(BUNDLE_SHOW_FACING_ID, mShowFacing);
        outState.putBoolean(BUNDLE_READ_IS_NEW_DOCUMENT, mNewDocument);
        super.onSaveInstanceState(outState);
    }

    //=======================================================================================

    @Override
    public Integer getFragmentNameId() {
        return R.string.label_order_title;
    }

    protected void startPrefDocument(long orderno, boolean isTaxFormPrinted, boolean readOnly) {
        startPrefDocument(orderno, mDistributionEnable, isTaxFormPrinted, readOnly);
    }

    /**
     * Remembers the product and opens OrderDetailActivity with the order, visit, outlet, capture
     * modes and edit permission; the result returns with DETAIL_RESULT.
     */
    protected void showDetail(int prid, int settings) {
        mSelectedProductId = prid;
        Bundle bundle = new Bundle();
        bundle.putInt("ARG_PRODUCT_ID", prid);
        bundle.putLong("ARG_ORDER_NO", mOrder.getOrderNo());
        bundle.putLong("ARG_VISIT_ID", getBizModel().getVisit().getOlCardId());
        bundle.putLong("ARG_OUTLET_ID", getBizModel().getVisit().getOutletId());
        bundle.putInt("ARG_DETAIL_SETTINGS", settings);
        bundle.putInt("ARG_DISTRIBUTION_MODE_ID", getBizModel().getVisit().getDistributionMode());
        bundle.putInt("ARG_FACING_MODE_ID", Preferences.getObj().I_FACING_MODE.get());
        bundle.putBoolean("ARG_IS_EDIT_DOCUMENT_ENABLED", mIsEditDocumentEnabled);
        Intent intent = new Intent(getActivity(), OrderDetailActivity.class);
        intent.putExtras(bundle);
        startActivityForResult(intent, DETAIL_RESULT);
    }

    protected boolean isEditDocumentEnabled(Order order) {
        // Editable when read-only-after-printing is off or the tax form is not printed, and in
        // both cases only while the order has no payment id.
        return (!Preferences.getObj().B_READ_ONLY_DOCUMENTS_MODE_AFTER_PRINTING.get() || (order.getIsTaxFormPrinted() == 0)) && (order.getPaymentId() == null);
    }

    private boolean isPriceEditEnabled(Order order) {
        return DbOrderTotal.priceEditEnabled(order.getIsReturn());
    }

    private boolean isDiscountEnable(Order order, boolean priceEditEnabled) {
        Payform payform = order.getPayform();
        // Needs a non-negative discount usage mode, a payform allowing predefined or product
        // discounts or promotions in use, a non-return order, and no price editing.
        return Preferences.getObj().I_DISCOUNT_USAGE_MODE.get() >= 0
                && (payform.getAllowPredefinedDiscount()|| payform.getIsProductDiscount() || mUsePromotions)
                && !order.getIsReturn()
                && !priceEditEnabled;
    }

    private boolean isReturnReasonEnable(Order order) {
        return  Preferences.getObj().B_SAVE_PRODUCT_RETURN_REASON.get() && order.getIsReturn();
    }

    protected void setTitle(int id) {
        mFragmentToolbar.setTitle(id);
    }

    protected void setTitle(String title) {
        mFragmentToolbar.setTitle(title);
    }
    // ================================================================================================

    protected void onDocumentChanged(long orderno) {
        mIsEditDocumentEnabled = isEditDocumentEnabled(mOrder);
        mIsPriceEditEnabled = isPriceEditEnabled(mOrder);
        mIsDiscountEnable = isDiscountEnable(mOrder, mIsPriceEditEnabled);
        mIsReturnReasonEnable = isReturnReasonEnable(mOrder);
    }

    // ============================= DISCOUNT PART ====================================================
    protected void showDiscountDialog() {
        // The dialog opens only when the order already has lines, using the bounds and change
        // permission from the last refreshDiscount.
        if (DbOrdering.hasOrders(mOrder.getOrderNo())) {
            DiscountDialog dialog = DiscountDialog.getInstance(mDiscountMax, mDiscountMin, mOrder.getOrderNo(), mDiscountChangeEnabled);
            dialog.setDiscountChangeCallback(mOnDiscountChangeListener);
            dialog.show(getFragmentManager(), DiscountDialog.TAG);
        }
    }

    /**
     * Обновление скидки на заказ
     */
    private void refreshDiscount() {
        // Only discount usage mode 0 is handled here; in any other mode the order's discount and
        // bounds are left unchanged.
        if (Preferences.getObj().I_DISCOUNT_USAGE_MODE.get() == 0) {
            // Orders using promotions and return orders get a zero discount that cannot be
            // changed.
            if (mUsePromotions || mOrder.getIsReturn()) {
                mOrder.setDiscount(0);
                mDiscountChangeEnabled = false;
                return;
            }

            Log.d(TAG, "refreshDiscount " + mOrder.getOrderNo());
            OrderTotalSummaryModel orderTotalSummaryModel = DbSummaryInfo.getOrderTotalSummaryModel(
                    mOrder, getBizModel().getVisit().getOutletId(), false);
            if (orderTotalSummaryModel == null) {
                mOrder.setDiscount(0);
                mDiscountChangeEnabled = false;
                return;
            }
            // The query is given the order total including VAT without discount, minus the VAT
            // without discount.
            double amount = orderTotalSummaryModel.mTotalInclVatNoDiscount - orderTotalSummaryModel.mVatNoDiscount;

            try (Cursor cursor = MainDbProvider.query(new OrderDiscountSC().init(mOrder.getOrderNo(), amount))) {

                if (cursor.moveToFirst()) {
                    // Columns used: 1 is the stored discount, 2 and 3 the minimum and maximum, 4 a
                    // non-zero flag allowing changes.
                    mDiscountChangeEnabled = cursor.getInt(4) != 0;

                    double orderDiscount = mOrder.getDiscount();
                    double dbDiscount = cursor.getDouble(1);
                    mDiscountMin = cursor.getDouble(2);
                    mDiscountMax = cursor.getDouble(3);

                    // both bounds non-positive: swap min and max
                    if (mDiscountMax <= 0 && mDiscountMin <= 0) {
                        double sum = mDiscountMax + mDiscountMin;
                        mDiscountMin = sum - mDiscountMin;
                        mDiscountMax = sum - mDiscountMin;
                    }

                    // Example: order discount 7, stored 5, range 0 to 5 with changes allowed: 7 is
                    // above the maximum, so with price editing off the discount becomes 5.
                    if (Math.abs(orderDiscount - dbDiscount) > 0.001) {
                        if ((!mDiscountChangeEnabled || orderDiscount > mDiscountMax || orderDiscount < mDiscountMin)
                                && !mIsPriceEditEnabled) {
                            mOrder.setDiscount(dbDiscount);
                        }
                    }
                }
            }
        }
    }

    /**
     * Alert dialog for we have some discount promotion exceed limit when user try to save document.
     * Confirming it closes the screen.
     */
    private void showPromotionWarningDialog(List<DbPromotionDiscounts.OverusedPromotionDiscount> discountList) {
        // Shown when no overused discount is a strong overlimit; OK finishes the activity without
        // reverting anything.
        new AlertDialog.Builder(requireActivity(), R.style._AlertDialogThemeRounded)
            .setTitle(R.string.msg_overused_promotion_discount)
            .setMessage(Html.fromHtml(PromotionsInfoProvider.getPromotionListMessage(discountList, false)))
            .setPositiveButton(R.string.label_ok, (dialog, which) -> {
                dialog.dismiss();
                requireActivity().finish();
            }).setOnDismissListener(dialog -> mIsCantSaveDialogVisible = false).create().show();
    }

    /**
     * Alert dialog for we have some discount promotion exceed limit when user try to save document.
     * Saving without discount reverts the overused discounts and closes the screen,
     * cancelling calls onCantSaveAction().
     */
    private void showPromotionErrorDialog(List<DbPromotionDiscounts.OverusedPromotionDiscount> discountList) {
        new AlertDialog.Builder(requireActivity(), R.style._AlertDialogThemeRounded)
            .setTitle(R.string.msg_overused_promotion_discount)
            .setMessage(Html.fromHtml(PromotionsInfoProvider.getPromotionListMessage(discountList, true)))
            .setPositiveButton(R.string.btn_promo_save_without_discount, (dialog, which) -> {
                // Reverting comes before finishing the activity; the negative button leaves the
                // screen open and hands control to onCantSaveAction.
                DbPromotionDiscounts.revertOverusedDiscounts();

                dialog.dismiss();
                requireActivity().finish();
            }).setNegativeButton(R.string.btn_promo_cancel_save, (dialog, which) -> {
                onCantSaveAction();
                dialog.dismiss();
            }).setOnDismissListener(dialog -> mIsCantSaveDialogVisible = false).create().show();
    }

    /**
     * Switches the fragment to the given order
     */
    @Override
    public void setOrderNo(long orderno) {
        // Called by OrderingPagerAdapter when an existing page fragment is attached again.
        changeDocument(orderno);
    }

    protected boolean hasBaseOrder() {
        return getBaseOrderNo() != null;
    }

    /**
     * Запрет сохранения документа при нарушении скидок
     *
     * @return допустимо ли сохранение документа
     */
    @Override
    public boolean canSave() {
        // Any strong overlimit entry selects the error dialog, which offers reverting; otherwise
        // only the warning dialog is shown. An empty list allows saving.
        List<DbPromotionDiscounts.OverusedPromotionDiscount> discountList = DbPromotionDiscounts.getOverusedDiscounts();
        if (!discountList.isEmpty()) {
            boolean canSave = false;
            for (DbPromotionDiscounts.OverusedPromotionDiscount discount : discountList) {
                if (discount.isStrongOverlimit()) {
                    canSave = true;
                }
            }

            if (canSave) {
                showPromotionErrorDialog(discountList);
            } else {
                showPromotionWarningDialog(discountList);
            }
            // Marked visible so the dialog is shown again after recreation; each dialog's dismiss
            // listener clears the mark.
            mIsCantSaveDialogVisible = true;
            return false;
        } else {
            return true;
        }
    }
}
