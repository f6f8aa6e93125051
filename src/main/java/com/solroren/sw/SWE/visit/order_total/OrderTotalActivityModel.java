/*
 * Drives the summary page of a visit order. It lists the ordered products, reads the order totals
 * from the database into action-bar notifications, and either restores or recomputes the
 * order-level discount. initVisitModel sets up the order and its flags, and postInflatingInit
 * binds the views. refresh runs refreshData and then refreshSummatyDocumetsData, while refreshPage
 * re-queries the list after each sort, search, filter or calculator change. mOrder and three maps
 * keyed by order number (lastAmount, currentAmount, lastDiscount) are shared across these methods.
 * On hide in directions 1, 0 or -2, overused promotion discounts can block leaving; a dialog then
 * resumes the move through checkDirection.
 */
package com.solroren.sw.SWE.visit.order_total;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.app.FragmentActivity;
import android.support.v4.util.LongSparseArray;
import android.text.Html;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.SWE.SalesWorksTracker;
import com.solroren.sw.SWE.actionbarV5.AbsActionBarAdapter;
import com.solroren.sw.SWE.actionbarV5.menu.AbsMenuAdapter;
import com.solroren.sw.SWE.actionbarV5.menu.IMenuAdapter;
import com.solroren.sw.SWE.actionbarV5.menu.IOnMenuClickListener;
import com.solroren.sw.SWE.actionbarV5.menu.MenuItem;
import com.solroren.sw.SWE.actionbarV5.notification.AbsNotificationAdapter;
import com.solroren.sw.SWE.actionbarV5.notification.FavoriteItemIDs;
import com.solroren.sw.SWE.actionbarV5.notification.INotificationAdapter;
import com.solroren.sw.SWE.actionbarV5.notification.NotificationItem;
import com.solroren.sw.SWE.actionbarV5.pages.main.filter.AbsFilterAdapter;
import com.solroren.sw.SWE.actionbarV5.pages.main.filter.IFilterAdapter;
import com.solroren.sw.SWE.actionbarV5.pages.main.sort.AbsSortAdapter;
import com.solroren.sw.SWE.actionbarV5.pages.main.sort.ISortAdapter;
import com.solroren.sw.SWE.actionbarV5.pages.main.sort.SortColumnData;
import com.solroren.sw.corelib.compat.filter.sort.eSortType;
import com.solroren.sw.SWE.actionbarV5.pages.search.AbsSearchAdapter;
import com.solroren.sw.SWE.actionbarV5.pages.search.ISearchAdapter;
import com.solroren.sw.SWE.activity_model.activities.NewVisitPhotoActivity;
import com.solroren.sw.SWE.activity_model.activities.OrderSignatureActivityOld;
import com.solroren.sw.SWE.activity_model.activities.OutletTasksActivity;
import com.solroren.sw.SWE.activity_model.activities.VisitFlipperActivity;
import com.solroren.sw.SWE.binders.Preferences;
import com.solroren.sw.SWE.biz.order.Order;
import com.solroren.sw.SWE.biz.ordering.OrderDiscountSC;
import com.solroren.sw.SWE.biz.ordering.ProductCache;
import com.solroren.sw.SWE.biz.promotion.DbPromotionDiscounts;
import com.solroren.sw.SWE.calculator.GT_SWCalculator;
import com.solroren.sw.SWE.core.AbsVisitModel;
import com.solroren.sw.SWE.db.units.DbCountryInfo;
import com.solroren.sw.SWE.db.units.DbOperations;
import com.solroren.sw.SWE.db.units.RefBooks.UPLInfo.DbUPLOutletMap;
import com.solroren.sw.corelib.compat.dialog.MessageDialog;
import com.solroren.sw.SWE.utils.Commons;
import com.solroren.sw.SWE.visit.OrderingTime;
import com.solroren.sw.SWE.visit.base.db.DbOrderBase;
import com.solroren.sw.SWE.visit.documents_choice.DocumentChoiceDialog;
import com.solroren.sw.SWE.visit.documents_choice.db.DbDocument;
import com.solroren.sw.SWE.visit.order.OrderListState;
import com.solroren.sw.SWE.visit.order.PromotionsInfoProvider;
import com.solroren.sw.SWE.visit.order_total.db.DBOrderSignature;
import com.solroren.sw.SWE.visit.order_total.db.DBOrderTotalInfo;
import com.solroren.sw.SWE.visit.order_total.db.DBProductsOrdered;
import com.solroren.sw.SWE.visit.transactions.eTransactions;
import com.solroren.sw.SWE.widget.FilterBar_GOODBYE_TCUI;
import com.solroren.sw.SWE.widget.OnDataChangeListener;
import com.solroren.sw.SWE.widget.SpinnerWidget;
import com.solroren.sw.SWE.widget.adapters.ISpinnerWidgetAdapter;
import com.solroren.sw.SWE.widget.adapters.SpinnerSimpleCursorAdapter;
import com.solroren.sw.core.db.collection.DbBase;
import com.solroren.sw.core.widget.CheckBoxWidget;
import com.solroren.sw.core.widget.ListViewEmpty;
import com.solroren.sw.corelib.db.collection.DbCollection;
import com.solroren.sw.db.DbEngineProvider;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import ra.dbengine.CursorOrder;
import ra.dbengine.SqlCommand;

/**
 * Activity model, that manage all visit full order
 */
@Deprecated
public class OrderTotalActivityModel extends AbsVisitModel {

    /**
     * Request code for the signature screen; onActivityResult matches on it to reload the stored
     * signature blob into mOrder.
     */
    private static final int ORDER_SIGNATURE_ACTIVITY_CODE = 100;

    private static final double MAX_PRODUCT_DISCOUNT = 99.99;
    private static final double MIN_PRODUCT_PRICE = 0.01;
    private static final double MAX_PRODUCT_PRICE = 9999999.99;

    /**
     * Keys of the action-bar notification items. getNotifications, updateCurrentInfo and
     * updateHeaderInfoAreaVisibility all use these same ints, so each id must stay unique and mean
     * the same item in all three places.
     */
    private static final int LABEL_ORDER_TOTAL_PRODUCT_ID = 0;
    private static final int LABEL_ORDER_TOTAL_WITHOUT_VAT_ID = 1;
    private static final int LABEL_ORDER_TOTAL_VAT_ID = 2;
    private static final int LABEL_ORDER_TOTAL_TARE_ID = 3;
    private static final int LABEL_ORDER_TOTAL_DISCOUNT_ID = 4;
    private static final int LABEL_ORDER_TOTAL_PAY_ID = 5;

    /**
     * Ids 6 and 7 are registered only when mShowCoveredQuantity is set, the order is not a return
     * and the transaction is not view-only; id 8, the row count, is always registered.
     */
    private static final int LABEL_ORDER_QUANTITY_COVERED_SUM = 6;
    private static final int LABEL_ORDER_QUANTITY_COVERED = 7;
    private static final int LABEL_ORDER_QUANTITY_ROWS_ID = 8;

    /**
     * Ids 9 to 11 exist only while promotions mode applies to a non-return order with pricing off;
     * updateHeaderInfoAreaVisibility adds or removes them on each refreshData.
     */
    private static final int LABEL_ORDER_PROMOTION_LIMIT_ID = 9;
    private static final int LABEL_ORDER_PROMOTION_DISCOUNT_VALUE_ID = 10;
    private static final int LABEL_ORDER_TOTAL_SUM_WITHOUT_DISCOUNT_ID = 11;

    //Filter bar id's
    private static final int ID_FILTER_SUM = 0;
    /**
     * Filter bar item ids passed to ItemModel in getFilterBarList; refreshData looks up
     * ID_FILTER_DISCOUNT by this id to change its visibility.
     */
    private static final int ID_FILTER_COUNT = 1;
    private static final int ID_FILTER_DISCOUNT = 2;
    private static final int ID_FILTER_STOCK = 3;
    //End Filter bar id's

    public static boolean HasOrderedProducts = false;

    private ListViewEmpty mListView;
    /**
     * Created lazily in the filter popup's initFilterView, so it stays null until the popup
     * content is first requested; the error dialog's cancel path builds the popup first for that
     * reason.
     */
    private CheckBoxWidget mCheckBoxPromotionOverused;

    /**
     * Search text, sort types and the overused-discount flag for the list query; it is passed to
     * both the create and update calls of the product list, so a change only shows after
     * refreshPage.
     */
    private OrderListState mListState;
    /**
     * Filled once in initVisitModel with the UPL ids mapped to this outlet.
     */
    private HashSet<Integer> mUplOLIdFilter;

    /**
     * Copy of mOrder.getDiscount() taken after a successful totals read, set to 0 when the current
     * totals cursor is empty; it feeds the discount notification.
     */
    public double mDiscountValue = 0.0d;

    private Order mOrder = null;
    /**
     * Total including VAT and discount from the last current totals read; also shown as the pay
     * total.
     */
    private double mOrderSum = 0.0d;

    /**
     * True only in the view-only transaction; it disables the discount dialog and template
     * showing.
     */
    private boolean mIsReadOnly = false;
    private boolean mIsDiscountShowing = false;
    private boolean mIsPriceEditEnabled = false;
    private boolean mIsPricingEnable = false;
    private boolean mIsOrderReturn = false;
    /**
     * Read once when the model is constructed: bit 0x80 of the summary display flags enables the
     * covered-with-stocks items, e.g. flags 0x81 give true and 0x01 give false.
     */
    private boolean mShowCoveredQuantity = (Preferences.getObj().I_SUMMARY_DISPLAY_FLAGS.get() & 0x80) != 0;
    /**
     * Discount bounds and the allowed flag come from the OrderDiscountSC row in refreshDiscount
     * and are handed to DiscountDialogOld; refreshSummatyDocumetsData saves and restores them so
     * other documents' bounds do not stay behind.
     */
    private boolean mDiscountChangeEnabled = false;
    private double mDiscountMin = 0.0;
    private double mDiscountMax = 0.0;
    /**
     * True when I_DISCOUNT_USAGE_MODE is 2; it is read again in each refreshData.
     */
    private boolean mUsePromotions = false;
    /**
     * Set true on every show and cleared when the warning dialog is cancelled, so the next hide
     * lets a soft overlimit through without asking again.
     */
    private boolean mShowWarningDialog;
    /**
     * Direction blocked in onViewHide; checkDirection replays it once a promotion dialog is
     * resolved.
     */
    private int moveTo;
    /**
     * Stays null unless operations are present; getMenuView assigns it.
     */
    private SpinnerWidget mOperationSpinner;
    private FilterBar_GOODBYE_TCUI mFilterBar;
    /**
     * Query behind the list adapter's cursor; refreshPage rewrites it in place and requeries
     * instead of building a new adapter.
     */
    private CursorOrder mListCursorOrder;
    private CursorOrder mInfoCursorOrder;

    @Override
    public int getLayoutId() {
        return R.layout.act_order_total;
    }

    @Override
    public void postInflatingInit(View modelView) {
        Log.i("postInflatingInit", "postInflatingInit");
        mFilterBar = (FilterBar_GOODBYE_TCUI) modelView.findViewById(R.id.act_order_total_filterbar);
        // getFilterBarList reads mOrder and mIsDiscountShowing, so initVisitModel must have run
        // before this.
        mFilterBar.initFilterBar(getFilterBarList(), null);
        mListView = (ListViewEmpty) modelView.findViewById(R.id.act_order_total_list);
    }

    @Override
    public void initVisitModel(FragmentActivity context) {
        super.initVisitModel(context);

        mUplOLIdFilter = new HashSet<>();
        mListState = new OrderListState(mVisit.getOutletId());
        mOrder = getOrderInstance();
        // Only the view-only transaction initialises the product cache for this order number here.
        if (getCurrentTransaction() == eTransactions.eOrderingView) {
            ProductCache.init(mOrder.getOrderNo(), true);
        }

        // Usage mode 2 is what the rest of the class treats as promotions mode.
        mUsePromotions = Preferences.getObj().I_DISCOUNT_USAGE_MODE.get() == 2;
        mIsReadOnly = getCurrentTransaction() == eTransactions.eOrderingView;
        mIsPriceEditEnabled = DBProductsOrdered.priceEditEnabled();
        mIsPricingEnable = Preferences.getObj().B_PRICING_ENABLED.get();
        mIsOrderReturn = mOrder.getIsReturn();
        // Discount is shown only when prices are not editable, the order is not a return, and the
        // payform allows either a predefined or a per-product discount.
        mIsDiscountShowing = !mIsPriceEditEnabled && !mOrder.getIsReturn()
                && (mOrder.getPayform().getAllowPredefinedDiscount() || mOrder.getPayform().getIsProductDiscount());
        mUplOLIdFilter.addAll(DbUPLOutletMap.getUplOutletMap(mVisit.getOutletId()));
        // Per-order maps keyed by order number; they are created here, so updateCurrentInfo,
        // refreshDiscount and onViewHide all depend on initVisitModel having run.
        lastAmount = new LongSparseArray<>();
        currentAmount = new LongSparseArray<>();
        lastDiscount = new LongSparseArray<>();
    }

    @Override
    public void onInitActionBar() {
        String title = "";
        // Title gets an "[edit] " prefix only when the outlet card has more than one document,
        // e.g. edit 2 among two documents gives "[2] " before the title.
        if (DbDocument.getDocumentsCount(mVisit.getOlCardId()) > 1) {
            title = "[" + mOrder.getEdit() + "] ";
        }
        getActionBar().setCapture(title + getHostActivity().getString(R.string.label_order_total_title));
        getActionBar().initActionBar(new AbsActionBarAdapter() {

            @Override
            public INotificationAdapter getNotificationAdapter() {
                return mGeneralPageAdapter;
            }

            @Override
            public IMenuAdapter getMenuAdapter() {
                return mMenuAdapter;
            }

            @Override
            public IFilterAdapter getFilterAdapter() {
                // Filter popup is offered only in promotions mode for a non-return order with
                // pricing off outside view-only; returning null hides it.
                return mUsePromotions && !mIsOrderReturn && !mIsPricingEnable
                        && getCurrentTransaction() != eTransactions.eOrderingView ? mFilterAdapter : null;
            }

            @Override
            public ISortAdapter getSortAdapter() {
                return mSortAdapter;
            }

            @Override
            public ISearchAdapter getSearchAdapter() {
                return mSearchAdapter;
            }

            @Override
            public boolean showSaveTemplate() {
                return true;
            }

            @Override
            public boolean isEnableShowTemplate() {
                return !mIsReadOnly;
            }
        });
        // Filled after initActionBar so the notification items from mGeneralPageAdapter exist when
        // values are written to them.
        initInfoArea();
    }

    @Override
    public void refresh() {
        // refreshData reloads mOrder and the list first; refreshSummatyDocumetsData then walks the
        // other documents and finally restores this one.
        super.refresh();
        refreshData();
        refreshSummatyDocumetsData();
    }

    @Override
    public boolean onViewShow(int flipDirection) {
        // Starts ordering time for this order; onOrderingOut is called on an unblocked hide in
        // directions 1, 0 or -2 and in onPause.
        OrderingTime.onOrderingIn(getHostActivity(), mOrder.getOrderNo());
        mShowWarningDialog = true;
        getActionBar().setSaveTemplateEnabled(!mOrder.getIsReturn() && !mIsReadOnly);
        SalesWorksTracker.getInstance().activityStart("Visit:OrderTotalActivityModel");
        // Menu item 19 is the signature entry: it is enabled only for a non-zero amount and, in
        // view-only mode, only when a signature is stored. getMenuItems uses the same rule.
        getActionBar().getMenuItemView(19).setEnabled(
                mOrder.getOLOrderAmount() != 0
                        && (getCurrentTransaction() != eTransactions.eOrderingView
                        || DBOrderSignature.hasSignature(mOrder.getOrderNo())));
        return super.onViewShow(flipDirection);
    }

    @Override
    public boolean onViewHide(int flipDirection) {
        // Set before the promotion checks, so it is updated even when the hide is then blocked.
        HasOrderedProducts = mOrder.getOLOrderAmount() != 0;
        // Moving next, saving or saving and sending: check overused promotion discounts first
        if (flipDirection == 1 || flipDirection == 0 || flipDirection == -2) {
            if (mUsePromotions && !mIsOrderReturn && !mIsPricingEnable) {
                List<DbPromotionDiscounts.OverusedPromotionDiscount> overusedDiscount = DbPromotionDiscounts.getOverusedDiscounts();
                if (overusedDiscount.size() > 0) {
                    // One strong overlimit among the list is enough to force the blocking error
                    // dialog; otherwise the warning is shown only while mShowWarningDialog is
                    // still true.
                    boolean isStrongOverlimit = false;
                    for (DbPromotionDiscounts.OverusedPromotionDiscount promo : overusedDiscount) {
                        if (promo.isStrongOverlimit()) {
                            isStrongOverlimit = true;
                        }
                    }
                    if (isStrongOverlimit) {
                        showPromotionErrorDialog(overusedDiscount);
                        moveTo = flipDirection;
                        // Returning false keeps the page shown; the direction kept in moveTo lets
                        // a dialog button finish the move later.
                        return false;
                    } else if (mShowWarningDialog) {
                        showPromotionWarningDialog(overusedDiscount);
                        moveTo = flipDirection;
                        return false;
                    }
                }
            }
            // Reached only when nothing blocked the move, or when promotions do not apply.
            OrderingTime.onOrderingOut(getHostActivity(), mOrder.getOrderNo());
        }

        if (flipDirection == -1) {
            // lastAmount keeps a copy of currentAmount as it stands now, so later puts into
            // currentAmount do not show up in lastAmount.
            lastAmount = currentAmount.clone();
            // The discount is kept against the order number; refreshDiscount restores it only if
            // the amount is unchanged, e.g. 150.00 at hide and 150.00 later restores it, while
            // 160.00 makes it recompute.
            lastDiscount.put(mOrder.getOrderNo(), mOrder.getDiscount());
        }

        return super.onViewHide(flipDirection);
    }

    @Override
    protected void onPause() {
        // Stops ordering time whenever the host pauses, whatever the flip state.
        OrderingTime.onOrderingOut(getHostActivity(), mOrder.getOrderNo());
        super.onPause();
    }

    @Override
    public boolean useBinding() {
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Runs on the request code alone, without checking resultCode: it reads column 0 of the
        // first row for the current order and edit, and leaves the signature as it was when there
        // is no row.
        if (requestCode == ORDER_SIGNATURE_ACTIVITY_CODE) {
            Cursor cursor = DBOrderSignature.getSignature(mOrder.getOrderNo(), mOrder.getEdit());
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    mOrder.setSignature(cursor.getBlob(0));
                }
                cursor.close();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void initList() {
        // The flag is true except in the view-only transaction; the same flag goes to
        // updateProductOrderedList in refreshPage.
        mListCursorOrder = DBProductsOrdered.createProductOrderedList(mOrder.getOrderNo(),
                getCurrentTransaction() != eTransactions.eOrderingView, mListState);
        // The adapter gets mRefreshListCallback, so a calculator change in a row runs
        // refreshDiscount and then refreshPage.
        OrderTotalListAdapter mListAdapter = new OrderTotalListAdapter(getHostActivity(),
                DbBase.open(mListCursorOrder), mVisit, mOrder, isShowStock(), getCurrentTransaction(),
                mRefreshListCallback);
        mListView.setAdapter(mListAdapter);

        // Sets the list's velocity scale to 0.75 through reflection; any exception, such as a
        // missing method, is only logged and scrolling keeps its default speed.
        if (Commons.hasHoneycomb()) {
            try {
                Method mFastScroller = Class.forName("android.widget.ListView").getMethod("setVelocityScale", float.class);
                if (mFastScroller != null) {
                    mFastScroller.invoke(mListView.getListView(), 0.75f);
                    Log.d(OrderTotalActivityModel.class.getSimpleName(), "setVelocityScale(0.75)");
                }
            } catch (Exception e) {
                Log.d(OrderTotalActivityModel.class.getSimpleName(), "setVelocityScale unavailable");
            }
        }
    }

    private void refreshPage() {
        // Empty order rows are deleted before the query is rebuilt, so products left at zero drop
        // out of the list.
        DbOrderBase.deleteEmptyOrdrerD();
        // Updates the existing CursorOrder so the adapter set in initList keeps working; the
        // requery below reloads its cursor.
        DBProductsOrdered.updateProductOrderedList(mListCursorOrder, mOrder.getOrderNo(),
                getCurrentTransaction() != eTransactions.eOrderingView, mListState);
        DbBase.requery(mListCursorOrder);
        initInfoArea();
        updateFilterIndicator();
        // Here only the amount decides the signature entry, and a zero amount also clears the
        // signature held in mOrder.
        getActionBar().getMenuItemView(19).setEnabled(mOrder.getOLOrderAmount() != 0);
        if (mOrder.getOLOrderAmount() == 0) {
            mOrder.setSignature(null);
        }
    }

    private void updateFilterIndicator() {
        // Filter indicator is lit exactly while the overused-discount filter is on.
        getActionBar().setFilterIndicatorState(mListState.discountOverused);
    }

    //Refresh all data from list and infoarea
    private void refreshData() {
        // getOrderInstance follows the intent's orderNo and I_CURRENT_EDIT_DOCUMENT, which
        // refreshSummatyDocumetsData relies on when it switches documents.
        mOrder = getOrderInstance();

        mUsePromotions = Preferences.getObj().I_DISCOUNT_USAGE_MODE.get() == 2;
        String title = "";
        if (DbDocument.getDocumentsCount(mVisit.getOlCardId()) > 1) {
            title = "[" + mOrder.getEdit() + "] ";
        }
        getActionBar().setCapture(title + getHostActivity().getString(R.string.label_order_total_title));
        // Discount is settled before initList and initInfoArea so that the list and the
        // notifications show the result.
        refreshDiscount();
        initList();
        initInfoArea();
        // Reselects the spinner row matching the freshly loaded order's operation id.
        setOperationSpinnerSelection();
        if (mOrder.getIsReturn() != mIsOrderReturn) {
            mIsOrderReturn = mOrder.getIsReturn();
        }
        // calculate is discount showing and enabled if needed
        mIsDiscountShowing = !mIsPriceEditEnabled && !mOrder.getIsReturn()
                && (mOrder.getPayform().getAllowPredefinedDiscount() || mOrder.getPayform().getIsProductDiscount());
        // Discount filter item is visible when the order is not a return and either the discount
        // is shown or the usage mode is non-zero; getFilterBarList uses the same rule at
        // inflation.
        boolean isDiscountDlgEnabled = !mOrder.getIsReturn()
                && (mIsDiscountShowing || Preferences.getObj().I_DISCOUNT_USAGE_MODE.get() != 0);

        mFilterBar.getItemModel(ID_FILTER_DISCOUNT).setVisible(isDiscountDlgEnabled);
        mFilterBar.updateIndicators();
        updateHeaderInfoAreaVisibility();
    }

    //refresh Info Area for all orders of the same documenrt
    private void refreshSummatyDocumetsData() {
        // Snapshot of the current order identity and discount state, since the loop swaps mOrder
        // and refreshDiscount overwrites the bounds and the allowed flag.
        long currentOrderNo = mOrder.getOrderNo();
        int currentDocumentEditId = mOrder.getEdit();
        double currentDiscountMin = mDiscountMin;
        double currentDiscountMax = mDiscountMax;
        boolean currentDiscountChangeEnabled = mDiscountChangeEnabled;
        DbCollection<DbDocument.DocumentModel> documetsColection = new DbCollection<>(
                DbDocument.DocumentModel.class,
                DbBase.open(DbDocument.getDocumentList(mVisit.getOlCardId())));
        // For each other document that has orders, the intent and edit preference are pointed at
        // it and its order is loaded, so its totals and discount are recomputed without touching
        // the notifications; currentAmount gains an entry for each of those orders.
        for (int i = 0; i < documetsColection.getCount(); i++) {
            DbDocument.DocumentModel model = documetsColection.getItem(i);
            if (currentOrderNo != model.mOrderNo) {
                if (model.mHaveOrders) {
                    getHostActivity().getIntent().putExtra("orderNo", model.mOrderNo);
                    Preferences.getObj().I_CURRENT_EDIT_DOCUMENT.set(model.mEdit);
                    mOrder = getOrderInstance();
                    // Kept apart from the read refreshDiscount starts with: when the amount
                    // changes, the save made here also rewrites the header Discount that the
                    // totals query reads.
                    mInfoCursorOrder = loadCurrentInfo(false);
                    refreshDiscount();
                }
            }
        }

        // The intent and preference are restored before getOrderInstance; without this the page
        // would keep the last document visited by the loop.
        getHostActivity().getIntent().putExtra("orderNo", currentOrderNo);
        Preferences.getObj().I_CURRENT_EDIT_DOCUMENT.set(currentDocumentEditId);
        mOrder = getOrderInstance();
        mDiscountMin = currentDiscountMin;
        mDiscountMax = currentDiscountMax;
        mDiscountChangeEnabled = currentDiscountChangeEnabled;
    }

    private void initInfoArea() {
        // isCurrent true means every notification is written, not only the order fields.
        mInfoCursorOrder = loadCurrentInfo(true);
    }

    /**
     * Reads the totals of mOrder and passes them to updateCurrentInfo, then closes the cursor.
     * @return the cursor order the totals were read with
     */
    private CursorOrder loadCurrentInfo(boolean isCurrent) {
        // Built from the current mOrder, so callers must set mOrder to the wanted order first.
        CursorOrder infoCursorOrder = DBOrderTotalInfo.getOrderTotalInfo(mOrder.getOrderNo(), getOutletId(), mIsReadOnly);
        Cursor infoCursor = DbEngineProvider.getDbEngine().openCursor(infoCursorOrder);
        updateCurrentInfo(infoCursor, isCurrent);
        // A null cursor is still passed to updateCurrentInfo above, which treats it like an empty
        // result.
        if (infoCursor != null) {
            infoCursor.close();
        }
        return infoCursorOrder;
    }

    private List<FilterBar_GOODBYE_TCUI.ItemModel> getFilterBarList() {

        List<FilterBar_GOODBYE_TCUI.ItemModel> itemList = new ArrayList<FilterBar_GOODBYE_TCUI.ItemModel>();

        // Same rule as in refreshData; this value only holds until the first refreshData updates
        // the item.
        boolean isDiscountDlgEnabled = !mOrder.getIsReturn()
                && (mIsDiscountShowing || Preferences.getObj().I_DISCOUNT_USAGE_MODE.get() != 0);
        boolean isShowStock = isShowStock();

        // Sum and count items are always visible; the discount item follows isDiscountDlgEnabled
        // and the stock item follows B_STOCK_COLUMN_VIEW.
        itemList.add(new FilterBar_GOODBYE_TCUI.ItemModel(ID_FILTER_SUM, false, false, R.string.calc_info_sum, true, Gravity.CENTER));
        itemList.add(new FilterBar_GOODBYE_TCUI.ItemModel(ID_FILTER_COUNT, false, false, R.string.label_numbers_filter, true, Gravity.CENTER));
        itemList.add(new FilterBar_GOODBYE_TCUI.ItemModel(ID_FILTER_DISCOUNT, false, false, R.string.label_discount_filter, isDiscountDlgEnabled, Gravity.CENTER));
        itemList.add(new FilterBar_GOODBYE_TCUI.ItemModel(ID_FILTER_STOCK, false, false, R.string.label_stock_filter, isShowStock, Gravity.CENTER));

        return itemList;
    }

    private void handleOrderChanged() {
    }

    private void showDiscountDialog() {
        // Opens only when editable and the flipper reports ordered products for this order; the
        // bounds and allowed flag come from the last refreshDiscount, and closing with changes
        // calls refreshPage.
        if (!mIsReadOnly && getFlipperModel().hasOrderedProducts(mOrder.getOrderNo())) {
            new DiscountDialogOld(getHostActivity(), mOrder, mDiscountMin,
                    mDiscountMax, mDiscountChangeEnabled, new DiscountDialogOld.IDiscountChangeCallback() {
                @Override
                public void refreshList() {
                    refreshPage();
                }
            }).show();
        }
    }

    /**
     * Reads the first totals row. With isCurrent it writes every notification; in both modes it
     * updates the order's amount, VAT, currentAmount and mDiscountValue. A null or empty cursor
     * zero-fills the notifications only when isCurrent and leaves the order's amount as it was.
     */
    private void updateCurrentInfo(Cursor cursorOrderedTotal, boolean isCurrent) {
        if (cursorOrderedTotal != null && cursorOrderedTotal.moveToFirst()) {
            final double xXVatInclDiscount =
                    cursorOrderedTotal.getDouble(cursorOrderedTotal.getColumnIndex("TotalInclVatInclDiscount"));
            final double v_VatInclDiscount =
                    cursorOrderedTotal.getDouble(cursorOrderedTotal.getColumnIndex("VatInclDiscount"));
            // Net value is the total minus VAT, e.g. 120.00 including VAT and discount with 20.00
            // VAT gives 100.00, which becomes OLOrderAmount and the currentAmount entry.
            final double eXVatInclDiscount = xXVatInclDiscount - v_VatInclDiscount;
            if (isCurrent) {
                final double xXVatNoDiscount =
                        cursorOrderedTotal.getDouble(cursorOrderedTotal.getColumnIndex("TotalInclVatNoDiscount"));
                final double v_VatNoDiscount =
                        cursorOrderedTotal.getDouble(cursorOrderedTotal.getColumnIndex("VatNoDiscount"));
                final double eXVatNoDiscount = xXVatNoDiscount - v_VatNoDiscount;
                final double xXVatInclDiscount_Tare =
                        cursorOrderedTotal.getDouble(cursorOrderedTotal.getColumnIndex("TareTotalInclVatInclDiscount"));


                final double v_VatInclDiscount_Tare =
                        cursorOrderedTotal.getDouble(cursorOrderedTotal.getColumnIndex("TareVatInclDiscount"));
                final double eXVatInclDiscount_Tare = xXVatInclDiscount_Tare - v_VatInclDiscount_Tare;
                final double xXVatInclDiscount_Covered =
                        cursorOrderedTotal.getDouble(cursorOrderedTotal.getColumnIndex("TotalInclVatInclDiscountCoveredWithStocks"));

                final double totalQtyCoveredStocks = cursorOrderedTotal.getDouble(cursorOrderedTotal.getColumnIndex("TotalQtyCoveredWithStocks"));
                final int rowsQuantity = cursorOrderedTotal.getInt(cursorOrderedTotal.getColumnIndex("TotalQtyRows"));
                final double promotionLimit = cursorOrderedTotal.getDouble(cursorOrderedTotal.getColumnIndex("PromotionsCurrentLimit"));
                // Discount value is the gross total without discount minus the gross total with
                // it, e.g. 130.00 - 120.00 = 10.00.
                final double discount = xXVatNoDiscount - xXVatInclDiscount;

                // Product line is the net total minus the net tare, e.g. 100.00 - 5.00 = 95.00;
                // Locale.ENGLISH keeps a dot as the decimal separator.
                getActionBar().updateNotification(LABEL_ORDER_TOTAL_PRODUCT_ID, String.format(Locale.ENGLISH, "%.2f", (eXVatInclDiscount - eXVatInclDiscount_Tare)));
                getActionBar().updateNotification(LABEL_ORDER_TOTAL_TARE_ID, String.format(Locale.ENGLISH, "%.2f", eXVatInclDiscount_Tare));
                getActionBar().updateNotification(LABEL_ORDER_TOTAL_WITHOUT_VAT_ID, String.format(Locale.ENGLISH, "%.2f", eXVatInclDiscount));
                getActionBar().updateNotification(LABEL_ORDER_TOTAL_VAT_ID, String.format(Locale.ENGLISH, "%.2f", v_VatInclDiscount));
                mOrderSum = xXVatInclDiscount;
                getActionBar().updateNotification(LABEL_ORDER_TOTAL_PAY_ID, String.format(Locale.ENGLISH, "%.2f", mOrderSum));
                getActionBar().updateNotification(LABEL_ORDER_QUANTITY_COVERED_SUM, String.format(Locale.ENGLISH, "%.2f", xXVatInclDiscount_Covered));
                getActionBar().updateNotification(LABEL_ORDER_QUANTITY_COVERED, String.format(Locale.ENGLISH, "%.2f", totalQtyCoveredStocks));
                getActionBar().updateNotification(LABEL_ORDER_QUANTITY_ROWS_ID, String.format(Locale.ENGLISH, "%d", rowsQuantity));
                getActionBar().updateNotification(LABEL_ORDER_PROMOTION_LIMIT_ID, String.format(Locale.ENGLISH, "%.2f", promotionLimit));
                getActionBar().updateNotification(LABEL_ORDER_PROMOTION_DISCOUNT_VALUE_ID, String.format(Locale.ENGLISH, "%.2f", discount));
                getActionBar().updateNotification(LABEL_ORDER_TOTAL_SUM_WITHOUT_DISCOUNT_ID, String.format(Locale.ENGLISH, "%.2f", xXVatNoDiscount));
            }
            // Amount is kept net of VAT; this currentAmount entry is what refreshDiscount compares
            // against the snapshot in lastAmount.
            mOrder.setOLOrderAmount(eXVatInclDiscount);
            currentAmount.put(mOrder.getOrderNo(), eXVatInclDiscount);
            mOrder.setVatSum(v_VatInclDiscount);
            mDiscountValue = mOrder.getDiscount();
        } else {
            if (isCurrent) {
                getActionBar().updateNotification(LABEL_ORDER_TOTAL_PRODUCT_ID, "0.00");
                getActionBar().updateNotification(LABEL_ORDER_TOTAL_TARE_ID, "0.00");
                getActionBar().updateNotification(LABEL_ORDER_TOTAL_WITHOUT_VAT_ID, "0.00");
                mDiscountValue = 0.0d;
                mDiscountChangeEnabled = false;
                getActionBar().updateNotification(LABEL_ORDER_TOTAL_VAT_ID, "0.00");
                getActionBar().updateNotification(LABEL_ORDER_TOTAL_PAY_ID, "0.00");
                getActionBar().updateNotification(LABEL_ORDER_QUANTITY_COVERED_SUM, "0.00");
                getActionBar().updateNotification(LABEL_ORDER_QUANTITY_COVERED, "0.00");
                getActionBar().updateNotification(LABEL_ORDER_QUANTITY_ROWS_ID, "0");
                getActionBar().updateNotification(LABEL_ORDER_PROMOTION_LIMIT_ID, "0.00");
                getActionBar().updateNotification(LABEL_ORDER_PROMOTION_DISCOUNT_VALUE_ID, "0.00");
                getActionBar().updateNotification(LABEL_ORDER_TOTAL_SUM_WITHOUT_DISCOUNT_ID, "0.00");
            }
        }
        if (isCurrent) {
            getActionBar().updateNotification(LABEL_ORDER_TOTAL_DISCOUNT_ID, String.format(Locale.ENGLISH, "%.2f", mDiscountValue));
        }
        // Static flag follows the order amount after each read, including reads made for other
        // documents.
        HasOrderedProducts = mOrder.getOLOrderAmount() != 0;
    }

    private void refreshDiscount() {
        // The stored discount is restored only when the order's amount, read again now, equals
        // the one kept on the -1 flip and a discount was saved then. Otherwise the discount is
        // worked out again from the database.
        loadCurrentInfo(false);
        // Double.equals compares exact values: 100.0 against 100.0 restores the stored discount,
        // while 100.0 against 100.01 goes on to recompute.
        Double lastOrderAmount = lastAmount.get(mOrder.getOrderNo());
        if (lastOrderAmount != null && lastOrderAmount.equals(currentAmount.get(mOrder.getOrderNo()))
                && lastDiscount.indexOfKey(mOrder.getOrderNo()) >= 0) {
            mOrder.setDiscount(lastDiscount.get(mOrder.getOrderNo()));
        } else {
            // Recompute happens only for an editable order that is not a return, without price
            // editing and outside promotions mode; in every other case the discount is left
            // untouched.
            if (!mIsPriceEditEnabled && !mOrder.getIsReturn()
                    && getCurrentTransaction() != eTransactions.eOrderingView && !mUsePromotions) {
                Cursor cursorOrderedTotal = DbEngineProvider.getDbEngine().openCursor(DBOrderTotalInfo.getOrderTotalInfo(mOrder.getOrderNo(), getOutletId(), mIsReadOnly));
                cursorOrderedTotal.moveToFirst();
                final double xXVatNoDiscount =
                        cursorOrderedTotal.getDouble(cursorOrderedTotal.getColumnIndex("TotalInclVatNoDiscount"));
                final double v_VatNoDiscount =
                        cursorOrderedTotal.getDouble(cursorOrderedTotal.getColumnIndex("VatNoDiscount"));
                // Net amount without discount is the base handed to OrderDiscountSC, e.g. 130.00
                // gross with 22.00 VAT gives 108.00.
                final double eXVatNoDiscount = xXVatNoDiscount - v_VatNoDiscount;
                cursorOrderedTotal.close();
                Cursor c = DbEngineProvider.getDbEngine().openCursor(
                        new CursorOrder(new SqlCommand(new OrderDiscountSC().init(mOrder.getOrderNo(), eXVatNoDiscount))));

                if (c.moveToFirst()) {
                    // Result columns as read here: 1 is the default discount, 2 the minimum, 3 the
                    // maximum, and 4 the allowed flag, where any non-zero value means allowed.
                    boolean allowed = c.getInt(4) != 0;

                    if (mDiscountChangeEnabled != allowed) {
                        mDiscountChangeEnabled = allowed;
                    }

                    double discountCur = mOrder.getDiscount();
                    double discountDef = c.getDouble(1);
                    mDiscountMin = c.getDouble(2);
                    mDiscountMax = c.getDouble(3);
                    // Reset to the default only when the current discount differs from it by more
                    // than 0.001 and is either not allowed or outside [min, max], e.g. current 7
                    // with default 5 and range 0 to 5 becomes 5, while an allowed 4 is kept.
                    if (Math.abs(discountCur - discountDef) > 1e-3
                            && (!allowed || discountCur > mDiscountMax || discountCur < mDiscountMin)) {
                        mOrder.setDiscount(discountDef);
                        handleOrderChanged();
                    }
                } else {
                    mOrder.setDiscount(0);
                    handleOrderChanged();
                    mDiscountChangeEnabled = false;
                }
                c.close();
            }
        }
    }

    /**
     * Menu ids: 12 recalculate prices, 8 discount, 1 photo, 14 tasks, 17 documents, 19 signature;
     * the click listener switches on the same ids through the view tag, so both must stay aligned.
     */
    private IMenuAdapter mMenuAdapter = new AbsMenuAdapter() {

        @Override
        public SparseArray<MenuItem> getMenuItems() {
            SparseArray<MenuItem> items = new SparseArray<>();
            // Discount entry is enabled only when the order is not a return, not view-only, and
            // the usage mode is not 2.
            boolean enabledDiscount = (!mOrder.getIsReturn() && getCurrentTransaction() != eTransactions.eOrderingView &&
                    Preferences.getObj().I_DISCOUNT_USAGE_MODE.get() != 2);
            // Price-edit mode shows the recalculate entry in place of the discount entry, so only
            // one of ids 12 and 8 is present.
            if (mIsPriceEditEnabled) {
                items.put(12, new MenuItem(R.string.label_order_total_recalculate_prices,
                        R.drawable.ic_recalculate_prices,
                        getCurrentTransaction() != eTransactions.eOrderingView));
            } else {
                items.put(8, new MenuItem(R.string.label_dialog_discount_title,
                        R.drawable.ic_discount,
                        enabledDiscount));
            }
            // Photo, tasks and documents appear only outside the view and edit transactions.
            if (getCurrentTransaction() != eTransactions.eOrderingView &&
                    getCurrentTransaction() != eTransactions.eOrderingEdit) {
                items.put(1, new MenuItem(R.string.label_visit_photo,
                        R.drawable.ic_add_photos));
                items.put(14, new MenuItem(R.string.label_outlet_menu_tasks,
                        R.drawable.ic_tasks));
                // Documents menu is shown only when pricing is disabled
                if (!Preferences.getObj().B_PRICING_ENABLED.get()) {
                    items.put(17,
                            new MenuItem(R.string.label_outlet_menu_documents,
                                    R.drawable.ic_menu_documents));
                }
            }

            // Same enabling rule for the signature as in onViewShow.
            boolean isOrderSelected = mOrder.getOLOrderAmount() != 0 && (getCurrentTransaction() != eTransactions.eOrderingView ||
                    DBOrderSignature.hasSignature(mOrder.getOrderNo()));
            items.put(19,
                    new MenuItem(R.string.label_order_signature_menu,
                            R.drawable.ic_tasks, isOrderSelected));
            return items;
        }

        @Override
        public IOnMenuClickListener getMenuItemClickListener() {
            return new IOnMenuClickListener() {
                @Override
                public boolean onMenuItemClick(View view) {
                    // The tag holds the SparseArray key of the tapped item.
                    switch ((Integer) view.getTag()) {
                        case 1:
                            Intent intent = new Intent(getHostActivity(), NewVisitPhotoActivity.class);
                            intent.putExtra("olCardId", mVisit.getOlCardId());
                            getHostActivity().startActivity(intent);
                            break;
                        case 12:
                            // Prices are recalculated in the database for this order and outlet,
                            // then refreshPage reloads the list and the totals.
                            DBProductsOrdered.recalculateUsingLastSaloutPrice(mOrder.getOrderNo(), mVisit.getOutletId());
                            refreshPage();
                            break;
                        case 8:
                            showDiscountDialog();
                            break;
                        case 14:
                            intent = new Intent(getHostActivity(), OutletTasksActivity.class);
                            intent.putExtra("visitOutletId", mVisit.getOutletId());
                            getHostActivity().startActivity(intent);
                            break;
                        case 17:
                            DocumentChoiceDialog documentsDialog = new DocumentChoiceDialog();
                            // mDismissCallback either moves the flipper to the order or reloads
                            // this page, depending on whether the dialog reported changes.
                            documentsDialog.initDialog(mVisit.getOlCardId(), mOrder.getOrderNo(), mDismissCallback);
                            documentsDialog.show(getHostActivity().getSupportFragmentManager(),
                                    DocumentChoiceDialog.class.getName());
                            break;
                        case 19:
                            intent = new Intent(getHostActivity(), OrderSignatureActivityOld.class);
                            intent.putExtra("orderNo", mOrder.getOrderNo());
                            intent.putExtra("visitType", getCurrentTransaction().getId());
                            getHostActivity().startActivityForResult(intent, ORDER_SIGNATURE_ACTIVITY_CODE);
                            break;
                    }
                    return true;
                }
            };
        }

        @Override
        public View getMenuView() {
            // Reset on every call, so the method returns null when no operations are configured.
            mOperationSpinner = null;
            if (Preferences.getObj().getIsOperationPresent()) {
                mOperationSpinner = (SpinnerWidget) getActionBar().getParentView().findViewById(R.id.action_bar_widget_menu_items);

                final Cursor cursorOperation;
                // When B_DEBT_TYPE_NECESSARY is set, the selection drops rows with an empty
                // Operation_Name.
                if (Preferences.getObj().B_DEBT_TYPE_NECESSARY.get())
                    cursorOperation = getHostActivity().getContentResolver().query(
                            DbOperations.getUriOperations(mVisit.getOlCardId()),
                            new String[]{"_id", "Operation_Name"}, "Operation_Name!= ''", null, null);
                else
                    cursorOperation = getHostActivity().getContentResolver().query(
                            DbOperations.getUriOperations(mVisit.getOlCardId()),
                            new String[]{"_id", "Operation_Name"}, null, null, null);

                final SpinnerSimpleCursorAdapter adapter =
                        new SpinnerSimpleCursorAdapter(getHostActivity(), cursorOperation,
                                "Operation_Name", null, "_id");
                mOperationSpinner.setAdapter(adapter);
                mOperationSpinner.setOnDataChangeListener(new OnDataChangeListener() {

                    @Override
                    public void onDataChange(Object issuer, Object info) {
                        // The selected row's _id becomes the order's operation id.
                        mOrder.setOperationId(((SpinnerSimpleCursorAdapter.SpinnerCursorEntry) adapter
                                .getItem(mOperationSpinner.getSelectedItemPosition()))
                                .getId());
                    }
                });
                setOperationSpinnerSelection();

                if (getCurrentTransaction() == eTransactions.eOrderingView)
                    mOperationSpinner.setEnabled(false);
            }

            return mOperationSpinner;
        }
    };

    /**
     * Filter Adapter
     */
    private AbsFilterAdapter mFilterAdapter = new AbsFilterAdapter() {

        // Built once on the first request and reused afterwards.
        private View rootView;

        @Override
        public View getPopupWindowContentView() {
            if (rootView == null) {
                initFilterView();
            }
            return rootView;
        }

        @Override
        public void cleanFilter() {
            mCheckBoxPromotionOverused.setChecked(false);
            mListState.resetFilter();
            refreshPage();
        }

        // Inflates the filter view and listens to the overused promotion checkbox
        private void initFilterView() {
            rootView = LayoutInflater.from(getHostActivity())
                    .inflate(R.layout.act_order_total_filter, null, false);

            mCheckBoxPromotionOverused = (CheckBoxWidget) rootView.findViewById(R.id.act_order_total_promotion_overused);
            mCheckBoxPromotionOverused.setOnCheckedCheckListener(new CheckBoxWidget.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(android.view.View v, boolean isChecked) {
                    // Acts only on a real change, so a check that already matches the list state
                    // does not refresh the page again.
                    if (mListState.discountOverused != isChecked) {
                        mListState.discountOverused = isChecked;
                        refreshPage();
                    }
                }
            });
        }
    };


    /**
     * Informational Adapter
     */
    private INotificationAdapter mGeneralPageAdapter = new AbsNotificationAdapter(R.string.label_sw_actionbar_v5_total) {
        @Override
        public SparseArray<NotificationItem> getNotifications() {
            // Built on each call: the discount item is left out in promotions mode, and the
            // covered and promotion items follow the same conditions used elsewhere.
            SparseArray<NotificationItem> data = new SparseArray<>();

            String currency = DbCountryInfo.getCurrencyName();

            data.put(LABEL_ORDER_TOTAL_PRODUCT_ID, new NotificationItem(R.string.label_order_total_product, "0.00"));
            data.put(LABEL_ORDER_TOTAL_WITHOUT_VAT_ID, new NotificationItem(R.string.label_order_total_without_vat, "0.00"));
            data.put(LABEL_ORDER_TOTAL_VAT_ID, new NotificationItem(R.string.label_order_total_vat, "0.00"));
            data.put(LABEL_ORDER_TOTAL_TARE_ID, new NotificationItem(R.string.label_order_total_tare, "0.00"));
            if (!mUsePromotions) {
                data.put(LABEL_ORDER_TOTAL_DISCOUNT_ID, new NotificationItem(R.string.label_order_total_discount, "0.00"));
            }
            data.put(LABEL_ORDER_TOTAL_PAY_ID, new NotificationItem(R.string.label_order_total_pay, "0.00"));

            if (mShowCoveredQuantity && !mOrder.getIsReturn() && getCurrentTransaction() != eTransactions.eOrderingView) {
                data.put(LABEL_ORDER_QUANTITY_COVERED_SUM, new NotificationItem(String.format(
                        SalesWorksApplication.getContext().getString(R.string.label_outlet_summary_sum_covered_with_stocks), currency),
                        "0.00"));
                data.put(LABEL_ORDER_QUANTITY_COVERED, new NotificationItem(R.string.label_outlet_summary_qty_covered_with_stocks, "0.00"));
            }
            data.put(LABEL_ORDER_QUANTITY_ROWS_ID, new NotificationItem(R.string.label_order_total_rows, "0"));

            if (mUsePromotions && !mIsOrderReturn && !mIsPricingEnable) {
                data.put(LABEL_ORDER_PROMOTION_LIMIT_ID, new NotificationItem(String.format(SalesWorksApplication.getContext().getString(R.string.label_outlet_summary_promotions_limit),
                        currency), "0.00"));
                data.put(LABEL_ORDER_PROMOTION_DISCOUNT_VALUE_ID, new NotificationItem(String.format(SalesWorksApplication.getContext().getString(R.string.label_outlet_discount_value),
                        currency), "0.00"));
                data.put(LABEL_ORDER_TOTAL_SUM_WITHOUT_DISCOUNT_ID, new NotificationItem(String.format(SalesWorksApplication.getContext().getString(R.string.label_outlet_summary_currency_sum_without_discound),
                        currency), "0.00"));
            }
            return data;
        }

        @Override
        public int getFavoriteItemsIdPos() {
            // Favourites are stored in slot 1, the same slot setFavoriteItemsId writes; by default
            // only the pay total is a favourite.
            return 1;
        }

        @Override
        public ArrayList<Integer> getFavoriteItemsIdDefault() {
            ArrayList<Integer> defaultItems = new ArrayList<>();
            defaultItems.add(LABEL_ORDER_TOTAL_PAY_ID);
            return defaultItems;
        }

        @Override
        public void setFavoriteItemsId(ArrayList<Integer> favoriteIds) {
            FavoriteItemIDs.setTotalInfoItemIds(1, favoriteIds);
            super.setFavoriteItemsId(favoriteIds);
        }
    };

    /**
     * Document choice dismiss callback
     */
    private DocumentChoiceDialog.DismissCallback mDismissCallback = new DocumentChoiceDialog.DismissCallback() {

        @Override
        public void onDialogDismiss(DocumentChoiceDialog dialog, boolean haveChanges) {
            // With changes the flipper moves to the order page; otherwise only this page is
            // reloaded.
            if (haveChanges) {
                ((VisitFlipperActivity) getHostActivity()).getModel().moveToOrder();
            } else {
                refreshData();
            }
        }
    };

    /**
     * Sort Adapter
     */
    private ISortAdapter mSortAdapter = new AbsSortAdapter() {

        @Override
        public SparseArray<SortColumnData> getColumnsList() {
            SparseArray<SortColumnData> data = new SparseArray<>();

            // Column 0 (product name) is always present; column 1 (UPL) appears only when
            // useUPLSortBySortOrder is set and starts toggled once. These keys match the cases in
            // onToggleColumn.
            data.put(0, new SortColumnData(R.string.label_sort_product_name));

            if (ProductCache.useUPLSortBySortOrder()) {
                SortColumnData data_UPL = new SortColumnData(R.string.label_sort_upl, false);
                data_UPL.toggle();
                data.put(1, data_UPL);
            }

            return data;
        }

        @Override
        public void onToggleColumn(int column, eSortType sortType) {
            switch (column) {
                case 0:
                    // The sort type is stored in the list state and takes effect through
                    // refreshPage.
                    mListState.productSortType = sortType;
                    refreshPage();
                    break;
                case 1:
                    mListState.uplSortType = sortType;
                    refreshPage();
                    break;
            }
        }


    };

    /**
     * Search Adapter
     */

    private ISearchAdapter mSearchAdapter = new AbsSearchAdapter() {

        @Override
        public void onSearchTextChanged(String newSearchText) {
            // Every text change rebuilds and requeries the list.
            mListState.searchText = newSearchText;
            refreshPage();
        }
    };

    /**
     * Refresh List Callback
     */
    private GT_SWCalculator.IRefreshListCallback mRefreshListCallback = new GT_SWCalculator.IRefreshListCallback() {
        @Override
        public void refreshList() {
            // Discount is settled first so that refreshPage's info area shows the result.
            refreshDiscount();
            refreshPage();
        }
    };

    /**
     * Maps keyed by order number: lastAmount is the snapshot of currentAmount taken on a -1 hide,
     * lastDiscount the discount saved at that time, and currentAmount the net amount from the
     * latest totals read.
     */
    private LongSparseArray<Double> lastAmount;
    private LongSparseArray<Double> lastDiscount;
    private LongSparseArray<Double> currentAmount;

    public boolean isShowStock() {
        return Preferences.getObj().B_STOCK_COLUMN_VIEW.get();
    }

    /**
     * Selects the first spinner row whose id equals the order's operation id; when no row matches,
     * the selection is left unchanged.
     */
    private void setOperationSpinnerSelection() {
        if (Preferences.getObj().getIsOperationPresent() && mOperationSpinner != null) {
            ISpinnerWidgetAdapter adapter = mOperationSpinner.getAdapter();
            for (int i = 0; i < adapter.getCount(); i++) {
                if (((SpinnerSimpleCursorAdapter.SpinnerCursorEntry) adapter.getItem(i))
                        .getId().equals(mOrder.getOperationId())) {
                    mOperationSpinner.setSelectedItemPosition(i);
                    return;
                }
            }
        }
    }

    private void showPromotionWarningDialog(List<DbPromotionDiscounts.OverusedPromotionDiscount> overusedDiscount) {
        // Warning dialog can be cancelled: cancelling clears mShowWarningDialog and replays the
        // blocked move, so the next onViewHide skips the warning, while strong overlimits still
        // block.
        MessageDialog wd = new MessageDialog(getHostActivity(), 0);
        wd.setTitle(R.string.msg_overused_promotion_discount);
        wd.setMessage(Html.fromHtml(PromotionsInfoProvider.getPromotionListMessage(overusedDiscount, false)));
        wd.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mShowWarningDialog = false;
                checkDirection();
            }
        });

        wd.show();
    }

    private void showPromotionErrorDialog(List<DbPromotionDiscounts.OverusedPromotionDiscount> overusedDiscount) {
        final MessageDialog ed = new MessageDialog(getHostActivity(), 0);
        ed.setTitle(R.string.msg_overused_promotion_discount);
        ed.setMessage(Html.fromHtml(PromotionsInfoProvider.getPromotionListMessage(overusedDiscount, true)));
        // Cannot be cancelled: the user must either save without the overused discounts, which
        // reverts them and replays the move, or cancel saving, which turns on the overused filter.
        ed.setCancelable(false);

        ed.setOnButton(R.string.btn_promo_save_without_discount, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DbPromotionDiscounts.revertOverusedDiscounts();
                ed.dismiss();
                checkDirection();
            }
        });

        ed.setCancelButton(R.string.btn_promo_cancel_save, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ed.dismiss();
                // Builds the filter view if the popup was never opened, so that the checkbox
                // exists before it is checked.
                if (mCheckBoxPromotionOverused == null) {
                    mFilterAdapter.getPopupWindowContentView();
                }
                mCheckBoxPromotionOverused.setChecked(true);
            }
        });

        ed.show();
    }

    private void checkDirection() {
        // 1 moves next, 0 saves, -2 saves and sends; any other value does nothing.
        if (moveTo == 1) {
            getFlipperModel().moveNext();
        } else if (moveTo == 0) {
            getFlipperModel().onSaveClick();
        } else if (moveTo == -2) {
            getFlipperModel().onSaveAndSendClick();
        }
    }

    private void updateHeaderInfoAreaVisibility() {
        // Same condition as in getNotifications: the three promotion items are put back with zero
        // values, or removed, so a mode change seen in refreshData also reaches the action bar.
        if (mUsePromotions && !mIsOrderReturn && !mIsPricingEnable) {
            String currency = DbCountryInfo.getCurrencyName();
            getActionBar().putNotification(LABEL_ORDER_PROMOTION_LIMIT_ID, new NotificationItem(String.format(
                    SalesWorksApplication.getContext().getString(R.string.label_outlet_summary_promotions_limit), currency),
                    "0.00"));
            getActionBar().putNotification(LABEL_ORDER_PROMOTION_DISCOUNT_VALUE_ID, new NotificationItem(String.format(
                    SalesWorksApplication.getContext().getString(R.string.label_outlet_discount_value), currency),
                    "0.00"));
            getActionBar().putNotification(LABEL_ORDER_TOTAL_SUM_WITHOUT_DISCOUNT_ID, new NotificationItem(String.format(
                    SalesWorksApplication.getContext().getString(R.string.label_outlet_summary_currency_sum_without_discound),
                    currency), "0.00"));
        } else {
            getActionBar().removeNotification(LABEL_ORDER_PROMOTION_LIMIT_ID);
            getActionBar().removeNotification(LABEL_ORDER_PROMOTION_DISCOUNT_VALUE_ID);
            getActionBar().removeNotification(LABEL_ORDER_TOTAL_SUM_WITHOUT_DISCOUNT_ID);
        }
    }

}
