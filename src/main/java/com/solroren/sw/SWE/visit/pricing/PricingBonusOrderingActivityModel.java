/*
 * Hosts the bonus-ordering screen of a visit: a list of the outlet's bonuses, a filter bar of
 * three column labels and an action-bar menu for visit photos and outlet tasks. initVisitModel
 * fetches the order and passes its number to ProductCache.init, and postInflatingInit binds the
 * views. refresh sets the quantity mode and rebuilds the list from a fresh cursor. The same
 * rebuild runs through mRefreshListCallback, which the adapter hands to CalculatorHelper so the
 * list reloads after a calculator session changes a quantity. onViewShow and onPause mark ordering
 * time in and out for the order.
 */
package com.solroren.sw.SWE.visit.pricing;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksTracker;
import com.solroren.sw.SWE.actionbarV5.AbsActionBarAdapter;
import com.solroren.sw.SWE.actionbarV5.menu.AbsMenuAdapter;
import com.solroren.sw.SWE.actionbarV5.menu.IMenuAdapter;
import com.solroren.sw.SWE.actionbarV5.menu.IOnMenuClickListener;
import com.solroren.sw.SWE.actionbarV5.menu.MenuItem;
import com.solroren.sw.SWE.activity_model.activities.NewVisitPhotoActivity;
import com.solroren.sw.SWE.activity_model.activities.OutletTasksActivity;
import com.solroren.sw.SWE.binders.observables.FilterItemDataModel;
import com.solroren.sw.SWE.biz.order.Order;
import com.solroren.sw.SWE.biz.ordering.ProductCache;
import com.solroren.sw.SWE.calculator.GT_SWCalculator;
import com.solroren.sw.SWE.core.AbsVisitModel;
import com.solroren.sw.SWE.db.units.DbOrderTypes;
import com.solroren.sw.SWE.visit.OrderingTime;
import com.solroren.sw.SWE.visit.pricing.db.DbOutletBonuses;
import com.solroren.sw.SWE.visit.pricing.db.PricingBonusOrderingRowModel;
import com.solroren.sw.SWE.widgets.FilterBar;
import com.solroren.sw.core.db.collection.DbBase;

import ra.dbengine.CursorOrder;

/**
 * Visit model for the bonus ordering
 */
public class PricingBonusOrderingActivityModel extends AbsVisitModel {

    /**
     * Set in initVisitModel and cleared in releaseCursorCollections; the lifecycle methods and
     * refresh use its order number and payform.
     */
    private Order mOrder = null;
    private ListView mListView = null;
    private CursorOrder mPricingBonusCursorOrder = null;
    private FilterBar mFilterBar = null;
    /**
     * Builds a whole new adapter instead of notifying the old one, so the rows re-read the
     * quantities and stock the calculator just wrote.
     */
    private GT_SWCalculator.IRefreshListCallback mRefreshListCallback = new GT_SWCalculator.IRefreshListCallback() {
        @Override
        public void refreshList() {
            initList();
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.act_pricing_order_bonus;
    }

    @Override
    public boolean onViewShow(int activityAction) {
        // Pairs with onOrderingOut in onPause, and both are keyed by the current order number.
        OrderingTime.onOrderingIn(getHostActivity(), mOrder.getOrderNo());
        SalesWorksTracker.getInstance().activityStart("Visit:PricingBonusOrderingActivityModel");
        return super.onViewShow(activityAction);
    }

    @Override
    protected void onPause() {
        OrderingTime.onOrderingOut(getHostActivity(), mOrder.getOrderNo());
        super.onPause();
    }

    @Override
    public void postInflatingInit(View modelView) {
        mListView = (ListView) modelView.findViewById(R.id.act_pricing_bonus_ordering_list_view);
        mFilterBar = (FilterBar) modelView.findViewById(R.id.act_pricing_bonus_ordering_filter_bar);
        populateFilterBar();
    }

    @Override
    public void initVisitModel(FragmentActivity host) {
        super.initVisitModel(host);
        mOrder = getOrderInstance();
        ProductCache.init(mOrder.getOrderNo(), true);
    }

    @Override
    public void onInitActionBar() {
        getActionBar().initActionBar(new AbsActionBarAdapter() {
            @Override
            public IMenuAdapter getMenuAdapter() {
                return mMenuAdapter;
            }
        });
    }

    @Override
    public boolean useBinding() {
        return false;
    }

    @Override
    public void refresh() {
        super.refresh();
        // IS_QUANT is a static field shared by all row models, so it is set from the order's
        // payform before initList builds the list.
        PricingBonusOrderingRowModel.IS_QUANT = DbOrderTypes.useQuants(mOrder.getPayform().getPayformId());
        initList();
    }

    @Override
    protected void releaseCursorCollections() {
        super.releaseCursorCollections();
        mOrder = null;
        // Detaching the adapter lets go of the list's link to the cursor-backed rows once the
        // collections are released.
        mListView.setAdapter(null);
    }
    
    private void initList() {

        // Each call queries a new cursor for the visit's outlet and wraps it in a new adapter,
        // which in turn creates its own CalculatorHelper.
        mPricingBonusCursorOrder = DbOutletBonuses.getOutletBonusesListCursorOrder(mVisit.getOutletId());

        PricingBonusOrderingAdapter outletBonusesAdapter = new PricingBonusOrderingAdapter(
                getHostActivity(), mOrder, mVisit, DbBase.open(mPricingBonusCursorOrder), mRefreshListCallback);

        mListView.setAdapter(outletBonusesAdapter);
    }

    private void populateFilterBar() {
        // Adds three centred indicators, labelled for the ordered, bonus stock and stock columns,
        // in that order.
        FilterItemDataModel item = new FilterItemDataModel(108, false, false, R.string.label_pricing_order_bonus_order, true,
                        Gravity.CENTER);
        mFilterBar.addIndicator(item);
        FilterItemDataModel itemForBonusStock = new FilterItemDataModel(119, false, false, R.string.label_pricing_order_bonus_bonus_stock, true,
                Gravity.CENTER);
        mFilterBar.addIndicator(itemForBonusStock);
        FilterItemDataModel itemForStock = new FilterItemDataModel(117, false, false, R.string.label_pricing_order_bonus_stock, true,
                Gravity.CENTER);
        mFilterBar.addIndicator(itemForStock);
        
    }

    private final IMenuAdapter mMenuAdapter = new AbsMenuAdapter() {
        @Override
        public SparseArray<MenuItem> getMenuItems() {
            // The keys 1 and 14 are the same values the click listener below switches on.
            SparseArray<MenuItem> menuItems = new SparseArray<>();
            menuItems.put(1, new MenuItem(R.string.label_visit_photo, R.drawable.ic_add_photos));
            menuItems.put(14, new MenuItem(R.string.label_outlet_menu_tasks, R.drawable.ic_tasks));
            return menuItems;
        }

        @Override
        public IOnMenuClickListener getMenuItemClickListener() {
            return new IOnMenuClickListener() {
                @Override
                public boolean onMenuItemClick(View view) {
                    // Tag 1 opens NewVisitPhotoActivity with the visit's card id, and tag 14 opens
                    // OutletTasksActivity with the outlet id. Any other tag starts nothing, but
                    // the click is still reported as handled.
                    switch ((int) view.getTag()) {
                        case 1:
                            Intent intent = new Intent(getHostActivity(), NewVisitPhotoActivity.class);
                            intent.putExtra("olCardId", mVisit.getOlCardId());
                            getHostActivity().startActivity(intent);
                            break;
                        case 14:
                            Intent i = new Intent(getHostActivity(), OutletTasksActivity.class);
                            i.putExtra("visitOutletId", mVisit.getOutletId());
                            getHostActivity().startActivity(i);
                            break;
                    }
                    return true;
                }
            };
        }
    };
}
