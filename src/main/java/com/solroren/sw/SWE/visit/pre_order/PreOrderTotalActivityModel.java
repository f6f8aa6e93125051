/*
 * Runs the visit screen that lists pre-ordered products and their totals. refresh is the hub: the
 * first call builds a cursor from DbPreOrder using the current sort and search strings and
 * attaches a new adapter, and later calls rewrite and requery that same cursor; each call then
 * pushes order count, unit discrepancy and amount into the action bar notifications. The sort and
 * search adapters only change mSortOrder or mSearch and then call refresh. The menu opens a
 * comment dialog or a document choice dialog whose dismissal either moves the visit to the order
 * page or refreshes this list. postInflatingInit must run before refresh, which uses mList.
 */
package com.solroren.sw.SWE.visit.pre_order;

import android.util.SparseArray;
import android.view.View;
import android.widget.ListView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksTracker;
import com.solroren.sw.SWE.actionbarV5.AbsActionBarAdapter;
import com.solroren.sw.SWE.actionbarV5.menu.AbsMenuAdapter;
import com.solroren.sw.SWE.actionbarV5.menu.IMenuAdapter;
import com.solroren.sw.SWE.actionbarV5.menu.IMenuItemView;
import com.solroren.sw.SWE.actionbarV5.menu.IOnMenuClickListener;
import com.solroren.sw.SWE.actionbarV5.menu.MenuItem;
import com.solroren.sw.SWE.actionbarV5.notification.AbsNotificationAdapter;
import com.solroren.sw.SWE.actionbarV5.notification.FavoriteItemIDs;
import com.solroren.sw.SWE.actionbarV5.notification.INotificationAdapter;
import com.solroren.sw.SWE.actionbarV5.notification.NotificationItem;
import com.solroren.sw.SWE.actionbarV5.pages.main.sort.AbsSortAdapter;
import com.solroren.sw.SWE.actionbarV5.pages.main.sort.ISortAdapter;
import com.solroren.sw.SWE.actionbarV5.pages.main.sort.SortColumnData;
import com.solroren.sw.corelib.compat.filter.sort.eSortType;
import com.solroren.sw.SWE.actionbarV5.pages.search.AbsSearchAdapter;
import com.solroren.sw.SWE.actionbarV5.pages.search.ISearchAdapter;
import com.solroren.sw.SWE.activity_model.VisitFlipperActivityModel;
import com.solroren.sw.SWE.activity_model.activities.VisitFlipperActivity;
import com.solroren.sw.SWE.binders.Preferences;
import com.solroren.sw.SWE.biz.order.Order;
import com.solroren.sw.SWE.core.AbsVisitModel;
import com.solroren.sw.SWE.db.units.RefBooks.UPLInfo.DbUplFiltering;
import com.solroren.sw.SWE.visit.documents_choice.DocumentChoiceDialog;
import com.solroren.sw.SWE.visit.pre_order.db.DbPreOrder;
import com.solroren.sw.SWE.visit.transactions.eTransactions;
import com.solroren.sw.core.db.collection.DbBase;

import java.util.ArrayList;
import java.util.Locale;

import ra.dbengine.CursorOrder;

/**
 * model for activity_model which showing list of precreated orders
 */
@Deprecated
public class PreOrderTotalActivityModel extends AbsVisitModel {

    /**
     * Keys of the three notification items; getNotifications, the default favourites and
     * refreshNotification all use these same keys, so they must stay in step.
     */
    private static final int ITEM_TOTAL_ORDERS  = 0;
    private static final int ITEM_DIVERGENCE    = 1;
    private static final int ITEM_AMOUNT        = 2;

    private ListView mList;
    private PreOrderListAdapter mAdapter;

    /**
     * Replaced on each refresh; the documents menu item reads its order number, so that item
     * relies on refresh having run first.
     */
    private Order mOrder = null;
    /**
     * Stays null until the first refresh, and that null check is what picks between building a new
     * adapter and requerying the existing cursor.
     */
    private CursorOrder mCursorOrder;
    /**
     * SQL ordering fragment written by the sort adapter; it is an empty string when sorting is off
     * and null before any sort or search event.
     */
    private String mSortOrder;
    private String mSearch;

    @Override
    public int getLayoutId() {
        return R.layout.act_pre_order_total;
    }

    @Override
    public void onInitActionBar() {
        getActionBar().initActionBar(new AbsActionBarAdapter() {
            @Override
            public IMenuAdapter getMenuAdapter() {
                return mMenuAdapter;
            }

            @Override
            public ISearchAdapter getSearchAdapter() {
                return mSearchAdapter;
            }

            @Override
            public ISortAdapter getSortAdapter() {
                return mSortAdapter;
            }

            @Override
            public INotificationAdapter getNotificationAdapter() {
                return mNotifications;
            }
        });
    }

    @Override
    public void postInflatingInit(View v) {
        mList = (ListView) v.findViewById(R.id.act_pre_order_summary_list);
    }

    @Override
    public void onViewShow() {
        super.onViewShow();
        mIsViewShow = true;
    }

    @Override
    public void refresh() {
        super.refresh();
        mOrder = getOrderInstance();
        if (mCursorOrder == null) {
            // First refresh: the query gets the current sort and search, and the cursor is opened
            // once and handed to a new adapter.
            mCursorOrder = DbPreOrder.getPreOrderListTotal(mSortOrder, mSearch);
            mAdapter = new PreOrderListAdapter(getHostActivity(), DbBase.open(mCursorOrder));
            mList.setAdapter(mAdapter);
        } else {
            // Later refreshes reuse the same cursor object, rebuild its query with the current
            // sort and search, and requery it, so the existing adapter shows the new rows.
            DbPreOrder.refreshPreOrderListTotal(mCursorOrder, mSortOrder, mSearch);
            DbBase.requery(mCursorOrder);
            // While the view is hidden the adapter is attached to the list again; while it is
            // shown the requery alone updates the rows.
            if (!mIsViewShow) {
                mList.setAdapter(mAdapter);
            }
        }
        refreshNotification();

    }

    @Override
    public boolean useBinding() {
        return false;
    }

    @Override
    public boolean onViewShow(int gestDir) {
        // 17 is the key under which the menu adapter adds the documents item. The item is absent
        // when pricing is enabled, hence the null check, and it is enabled only when the list has
        // rows.
        final IMenuItemView item = getActionBar().getMenuItemView(17);
        if (item != null) {
            item.setEnabled(mList.getCount() > 0);
        }
        SalesWorksTracker.getInstance().activityStart("Visit:PreOrderTotalActivityModel");
        return super.onViewShow(gestDir);
    }

    @Override
    public void onViewHide() {
        super.onViewHide();
        mIsViewShow = false;
    }

    /**
     * Key of the comment menu item; the documents item uses the literal key 17 instead.
     */
    private static final int MENU_PRE_ORDER_COMMENT = 0;

    private AbsMenuAdapter mMenuAdapter = new AbsMenuAdapter() {
        @Override
        public SparseArray<MenuItem> getMenuItems() {
            SparseArray<MenuItem> menuData = new SparseArray<MenuItem>();

            menuData.put(MENU_PRE_ORDER_COMMENT, new MenuItem(R.string.label_pre_order_menu_comment, R.drawable.ic_menu_documents));

            // The documents item is offered only when pricing is disabled.
            if (!Preferences.getObj().B_PRICING_ENABLED.get()) {
                menuData.put(17, new MenuItem(R.string.label_outlet_menu_documents, R.drawable.ic_menu_documents));
            }

            return menuData;
        }

        @Override
        public IOnMenuClickListener getMenuItemClickListener() {
            return new IOnMenuClickListener() {
                @Override
                public boolean onMenuItemClick(View v) {
                    // No case changes this flag, so the click handler returns true for every item.
                    boolean leaveMenuOpen = true;
                    // The clicked view's tag holds the menu key as an Integer, matching the keys
                    // put into the SparseArray above.
                    switch ((Integer) v.getTag()) {
                        case MENU_PRE_ORDER_COMMENT:
                            showCommentDialog();
                            break;

                        case 17:
                            DocumentChoiceDialog choiceDialog = new DocumentChoiceDialog();
                            // Uses the order taken in the last refresh together with the visit's
                            // outlet card id.
                            choiceDialog.initDialog(mVisit.getOlCardId(), mOrder.getOrderNo(), mDismissCallback);
                            choiceDialog.show(getHostActivity().getSupportFragmentManager(),
                                    DocumentChoiceDialog.class.getName());
                            break;
                    }
                    return leaveMenuOpen;
                }
            };
        }
    };

    private static final int SORT_PRODUCT_NAME_COLUMN = 0;
    private static final int SORT_PRODUCT_CODE_COLUMN = 1;

    /**
     * Sort columns are keyed by the constants above; the product code column is offered only when
     * product codes are shown.
     */
    private final ISortAdapter mSortAdapter = new AbsSortAdapter() {
        @Override
        public SparseArray<SortColumnData> getColumnsList() {
            SparseArray<SortColumnData> data = new SparseArray<SortColumnData>();
            data.put(SORT_PRODUCT_NAME_COLUMN, new SortColumnData(R.string.label_sort_name));

            if (Preferences.getObj().B_SHOW_PRODUCT_CODE.get()) {
                SortColumnData sort_ProductCodeColumn = new SortColumnData(R.string.label_sort_product_code, true);
                data.put(SORT_PRODUCT_CODE_COLUMN, sort_ProductCodeColumn);
            }

            return data;
        }

        @Override
        public void onToggleColumn(int id, eSortType type) {
            // Only one column sorts at a time, because each toggle overwrites mSortOrder. For
            // example, toggling the code column gives "p.ProductCode " followed by the type's SQL
            // operator, and eOff gives an empty string.
            switch (id) {
                case SORT_PRODUCT_NAME_COLUMN:
                    mSortOrder = type != eSortType.eOff ?
                            "p.ProductShortName COLLATE LOCALIZED " + type.getSqlOperator() : "";
                    break;
                case SORT_PRODUCT_CODE_COLUMN:
                    mSortOrder = type != eSortType.eOff ? "p.ProductCode " + type.getSqlOperator() : "";
                    break;
                default:
                    break;
            }
            // The list is refreshed even for an unknown column id, which leaves the sort
            // unchanged.
            PreOrderTotalActivityModel.this.refresh();
        }

        @Override
        public void cleanSort() {
            mSortOrder = "";
            PreOrderTotalActivityModel.this.refresh();
        }

    };

    private final ISearchAdapter mSearchAdapter = new AbsSearchAdapter() {
        @Override
        public void onSearchTextChanged(String newSearchText) {
            // Every change of search text reruns the query at once with the new text.
            mSearch = newSearchText;
            PreOrderTotalActivityModel.this.refresh();
        }
    };

    private final AbsNotificationAdapter mNotifications = new AbsNotificationAdapter() {

        @Override
        public SparseArray<NotificationItem> getNotifications() {
            SparseArray<NotificationItem> data = new SparseArray<NotificationItem>();
            // These values are placeholders shown until refreshNotification writes the real
            // totals.
            data.put(ITEM_TOTAL_ORDERS, new NotificationItem(R.string.label_pre_order_total_orders, "0"));
            data.put(ITEM_DIVERGENCE, new NotificationItem(R.string.label_pre_order_discrepancy_in_units, "0.0"));
            data.put(ITEM_AMOUNT, new NotificationItem(R.string.label_pre_order_amount, "0.00"));
            return data;
        }

        @Override
        public int getFavoriteItemsIdPos() {
            // Slot under which this screen's chosen notification items are stored in
            // FavoriteItemIDs; setFavoriteItemsId writes its list to this same slot.
            return 3;
        }

        @Override
        public ArrayList<Integer> getFavoriteItemsIdDefault() {
            ArrayList<Integer> items = new ArrayList<Integer>();
            items.add(ITEM_TOTAL_ORDERS);
            items.add(ITEM_DIVERGENCE);
            items.add(ITEM_AMOUNT);
            return items;
        }

        @Override
        public void setFavoriteItemsId(ArrayList<Integer> items) {
            FavoriteItemIDs.setTotalInfoItemIds(getFavoriteItemsIdPos(), items);
            super.setFavoriteItemsId(items);
        }
    };

    private CommentDialog mCommentDialog;

    private void refreshNotification() {

        DbPreOrder.PreOrderTotals orderTotals = DbPreOrder.getPreOrderTotals();

        // Totals come from one query. Quantity gets one decimal and amount two, with US locale for
        // a dot separator, e.g. an amount of 120.5 shows as "120.50".
        getActionBar().updateNotification(ITEM_TOTAL_ORDERS, Integer.toString(orderTotals.orderCount));
        getActionBar().updateNotification(ITEM_DIVERGENCE, String.format(Locale.US, "%.1f", orderTotals.unorderedQty));
        getActionBar().updateNotification(ITEM_AMOUNT, String.format(Locale.US, "%.2f", orderTotals.unorderedSum));
    }

    /**
     * Set true in onViewShow() and false in onViewHide(); refresh reads it to decide whether the
     * adapter must be attached again.
     */
    private boolean mIsViewShow = false;

    private void showCommentDialog() {
        // The dialog is created on first use and then reused for later clicks.
        if (mCommentDialog == null) {
            mCommentDialog = new CommentDialog(getHostActivity());
        }
        mCommentDialog.show();
    }

    private final DocumentChoiceDialog.DismissCallback mDismissCallback = new DocumentChoiceDialog.DismissCallback() {

        @Override
        public void onDialogDismiss(DocumentChoiceDialog dialog, boolean isAuto) {
            // Auto dismissal switches the visit flipper to the order page; the cast needs the host
            // activity to be a VisitFlipperActivity. Otherwise the product filter is set up for
            // this outlet with ordering as the transaction, and the list is refreshed.
            if (isAuto) {
                VisitFlipperActivityModel visitParent =
                        ((VisitFlipperActivity) getHostActivity()).getModel();
                visitParent.moveToOrder();
            } else {
                DbUplFiltering.initUplFilter(mVisit.getOutletId(), 1, eTransactions.eOrdering);
                PreOrderTotalActivityModel.this.refresh();
            }
        }
    };
}
