/*
 * Shows a product price list that can be searched, sorted and filtered. dbProductPricesListCmd,
 * created in onCreate, supplies the rows. updateList re-runs that command with the current payform
 * id, sort string, search condition and product type/group/category selection, then pushes the
 * results into the adapter. Three toolbar filters (product tree, order type, payform) set these
 * fields. Choosing an order type reloads the payforms through dbPayformCmd and makes the first one
 * current, so the payform depends on the order type. Clicking a row opens a ProductInfoFragment
 * dialog for that product, payform and customer.
 */
package com.solroren.sw.SWE.directory.price_lists;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import com.solroren.dbProviders.mainDb.SWE.directory.PriceListModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.general.db.DbPriceList;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;
import com.solroren.sw.corelib.ui.toolbar.filter.Filter;
import com.solroren.sw.corelib.ui.toolbar.filter.IFilterListener;
import com.solroren.sw.corelib.ui.toolbar.filter.adapters.ProductFiltersTreeAdapter;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListAdapter;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListItemValueModel;
import com.solroren.sw.corelib.ui.toolbar.filter.treelist.TreeListFilter;
import com.solroren.sw.corelib.ui.toolbar.sort.SortHelper;
import com.solroren.sw.corelib.widget.ListViewEmpty;
import com.solroren.sw.module.global.utils.filter.ActionBarSearchQueryFilter;

public class PriceListFragment extends ToolbarFragment implements AdapterView.OnItemClickListener, IFilterListener {

    private static final String FILTER_TAG = "PriceListFragment.FILTER_TAG";

    private ListViewEmpty mListView;
    private DbPriceList.DbProductPricesListCmd dbProductPricesListCmd;
    /**
     * Created by initPayformsFilter the first time filters are built and refreshed with update
     * after that.
     */
    private DbPriceList.DbPayformCmd dbPayformCmd = null;
    private ProductFiltersTreeAdapter.ProductInfoModel mProductInfo;
    private ActionBarSearchQueryFilter mSearchFilter;
    /**
     * -1 means no order type is chosen, and it is passed to the payform query as-is.
     */
    private int mOrderType = -1; //Order type id
    /**
     * -1 means no payform; it becomes the first available payform whenever the payform list is
     * (re)loaded with entries.
     */
    private int mPayformId = -1; //Payform id

    /**
     * These ids are the SparseArray keys in getFiltersList and the cases switched on in
     * onFilterSelected.
     */
    private final static int FILTER_ID_PRODUCTS = 0;
    private final static int FILTER_ID_ORDER_TYPE = 1;
    private final static int FILTER_ID_PAYFORM = 2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mShowNavigationBack = true;
        mSearchFilter = new ActionBarSearchQueryFilter();
        // The projection sets which columns the typed search text is matched against when
        // getCondition builds the query condition.
        mSearchFilter.setSearchProjection(DbPriceList.ProductsFilter.getFilterProjection());

        mProductInfo = new ProductFiltersTreeAdapter.ProductInfoModel();
        // The first query runs with payform -1 and the fields of a fresh ProductInfoModel; its SQL
        // also feeds the product tree filter's adapter.
        dbProductPricesListCmd = DbPriceList.getProductPrices(mPayformId, mProductInfo.types, mProductInfo.groups, mProductInfo.categories);

        Logger.log(Event.PriceList, Activity.Create);
    }

    @Override
    public void onCreateView(LayoutInflater inflater, FrameLayout container, Bundle savedInstanceState) {
        mListView = new ListViewEmpty(getActivity());
        // The adapter starts with the command's current items; updateList later swaps in new items
        // through setItems instead of creating another adapter.
        mListView.setAdapter(new PriceListAdapter(getActivity(),
                dbProductPricesListCmd.getItems()));
        mListView.setOnItemClickListener(this);

        container.addView(mListView);
        mFragmentToolbar.setTitle(R.string.label_price_lists_title);
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.log(Event.PriceList, Activity.Open);
    }

    @Override
    public void onSearchChanged(String text) {
        super.onSearchChanged(text);

        // get query string for search
        mSearchFilter.setSearchString(text);

        updateList();
    }

    @Override
    public void onSortChanged(SortHelper.SortModel sortModel) {
        super.onSortChanged(sortModel);
        updateList();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row is fetched by position because PriceListAdapter reports -1 as every item id.
        PriceListModel data = (PriceListModel) parent.getAdapter().getItem(position);
        ProductInfoFragment itemFragment = ProductInfoFragment.getInstance(data.mId, mPayformId, data.mCustomer);
        itemFragment.show(getChildFragmentManager(), "ProductInfoFragment");
    }

    @Override
    protected SparseArray<Filter> getFiltersList() {
        SparseArray<Filter> filtersList = super.getFiltersList();

        // The filters are built only on the first call; later calls return the parent's list
        // unchanged. Order matters: initOrderTypeFilter resets mOrderType to -1 before
        // initPayformsFilter loads payforms for it.
        if (!hasFilters()) {
            filtersList.put(FILTER_ID_PRODUCTS, initProductsMultiLevelFilter());
            filtersList.put(FILTER_ID_ORDER_TYPE, initOrderTypeFilter());
            Filter payformsFilter = initPayformsFilter();
            // No payform filter is added when no payforms exist for the current order type.
            if (payformsFilter != null) {
                filtersList.put(FILTER_ID_PAYFORM, payformsFilter);
            }
        }

        return filtersList;
    }

    @Override
    public void onFilterSelected(Filter filter) {
        super.onFilterSelected(filter);

        switch (filter.getFilterId()) {
            case FILTER_ID_PRODUCTS:
                // Deselecting clears the type, group and category on the existing model object
                // rather than replacing it.
                if (filter.isSelected()) {
                    mProductInfo = (ProductFiltersTreeAdapter.ProductInfoModel) filter.getFilterValue();
                } else {
                    mProductInfo.categories = null;
                    mProductInfo.groups = null;
                    mProductInfo.types = null;
                }
                updateList();
                break;

            case FILTER_ID_ORDER_TYPE:
                // For example, choosing an order type with filterIntId 5 sets mOrderType to 5 and
                // reloads payforms for 5; clearing the filter uses -1.
                mOrderType = filter.isSelected() ? ((ListItemValueModel) filter.getFilterValue()).filterIntId : -1;
                dbPayformCmd.update(mOrderType);
                //Update payform filter adapter according to order type
                Filter orderPayformsFilter = getFilter(FILTER_ID_PAYFORM);
                // This is null when no payform filter was created at startup; mPayformId then
                // keeps its previous value.
                if (orderPayformsFilter != null) {
                    ListAdapter payformsAdapter = (ListAdapter) orderPayformsFilter.getFilterExtraData();
                    payformsAdapter.setItems(dbPayformCmd.getItems());

                    // When the new list has entries, its first entry becomes both the filter's
                    // default and the current payform; when it is empty, the payform resets to -1.
                    if (payformsAdapter.getCount() > 0) {
                        ListItemValueModel defaultValue = payformsAdapter.getItem(0);
                        orderPayformsFilter.changeDefaultValue(defaultValue);
                        mPayformId = defaultValue.filterIntId;
                    } else {
                        mPayformId = -1;
                    }
                }

                updateList();
                break;
            case FILTER_ID_PAYFORM:
                // Deselecting the payform filter falls back to -1.
                mPayformId = filter.isSelected() ? ((ListItemValueModel) filter.getFilterValue()).filterIntId : -1;
                updateList();
                break;
        }
    }

    @Override
    public void onFiltersReset() {
        super.onFiltersReset();
        Filter payformsFilter = getFilter(FILTER_ID_PAYFORM);
        // Without a payform filter only the payform part is skipped; the order type and product
        // fields are still cleared.
        mOrderType = -1;
        if (payformsFilter != null) {
            // Payforms are reloaded for "no order type", and the first one is made the default and
            // current payform, as initPayformsFilter does.
            dbPayformCmd.update(mOrderType);
            ListAdapter payformsAdapter = (ListAdapter) payformsFilter.getFilterExtraData();
            payformsAdapter.setItems(dbPayformCmd.getItems());
            ListItemValueModel defaultValue = payformsAdapter.getItem(0);
            payformsFilter.changeDefaultValue(defaultValue);
            mPayformId = defaultValue.filterIntId;
        }
        mProductInfo.categories = null;
        mProductInfo.groups = null;
        mProductInfo.types = null;
        updateList();
    }

    @Override
    protected void onCreateToolbarMenu(Menu menu, MenuInflater menuInflater) {
        // The list is re-queried once the toolbar menu exists, so the initial sort and search
        // settings take effect.
        updateList();
    }

    @Override
    public Integer getFragmentNameId() {
        return R.string.label_price_lists_title;
    }

    private Filter initProductsMultiLevelFilter() {
        // The shared product selection is cleared whenever the filter is rebuilt, so the list
        // query and the tree start from no selection.
        mProductInfo.categories = null;
        mProductInfo.groups = null;
        mProductInfo.types = null;
        Filter productsFilter;
        // The tree adapter is given the price query's SQL, so its choices come from the same
        // product set the list shows.
        ProductFiltersTreeAdapter productFilterAdapter = new ProductFiltersTreeAdapter(getToolbarActivity(), false, 3, dbProductPricesListCmd.getSqlCmd());
        productsFilter = new Filter.FilterBuilder(Filter.Type.TREE_LIST, FILTER_ID_PRODUCTS, FILTER_TAG)
                .setFilterName(R.string.label_general_production)
                .build();
        ((TreeListFilter) productsFilter).setFilterExtraData(productFilterAdapter);
        // The initial filter value is a separate fresh model; mProductInfo is replaced by the
        // selected value only when the user picks one.
        ProductFiltersTreeAdapter.ProductInfoModel model = new ProductFiltersTreeAdapter.ProductInfoModel();
        productsFilter.setFilterValue(model);
        return productsFilter;
    }

    private Filter initOrderTypeFilter() {
        Filter typesFilter;
        ListAdapter typesFilterAdapter = new ListAdapter<>(getActivity(), DbPriceList.getOrderTypes());
        // Reset here because getFiltersList builds the payform filter right after this one, using
        // mOrderType.
        mOrderType = -1;
        typesFilter = new Filter.FilterBuilder(Filter.Type.LIST, FILTER_ID_ORDER_TYPE, FILTER_TAG)
                .setFilterExtraData(typesFilterAdapter)
                .setFilterName(getString(R.string.label_general_documenttype))
                .build();
        return typesFilter;
    }

    private Filter initPayformsFilter() {
        Filter payformFilter;
        if (dbPayformCmd == null) {
            dbPayformCmd = DbPriceList.createCOPayformsByOrderType(mOrderType);
        } else {
            dbPayformCmd.update(mOrderType);
        }
        ListAdapter payformsFilterAdapter = new ListAdapter<>(getActivity(), dbPayformCmd.getItems());
        // With an empty payform list no filter is returned and mPayformId keeps its current value.
        if (payformsFilterAdapter.getCount() > 0) {
            mPayformId = payformsFilterAdapter.getItem(0).filterIntId;
            payformFilter = new Filter.FilterBuilder(Filter.Type.LIST, FILTER_ID_PAYFORM, FILTER_TAG)
                    .setFilterExtraData(payformsFilterAdapter)
                    .setFilterName(getString(R.string.label_price_list_title))
                    .build();
            payformFilter.changeDefaultValue(payformsFilterAdapter.getItem(0));
        } else {
            payformFilter = null;
        }

        return payformFilter;
    }

    private void updateList() {
        // This reads the adapter from mListView, so it works only after onCreateView has set the
        // list up; getSort comes from the toolbar base class.
        dbProductPricesListCmd.update(mPayformId, getSort().mSortStr, mSearchFilter.getCondition(), mProductInfo.types, mProductInfo.groups, mProductInfo.categories);
        ((PriceListAdapter) mListView.getAdapter()).setItems(dbProductPricesListCmd.getItems());
    }
}
