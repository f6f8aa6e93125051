/*
 * Lists the items of the UPL passed in the host activity's ITEM extra, loading them through
 * DbUplList.UplListCmd and showing them with UplListAdapter. A product-type list filter is offered
 * for product UPLs. Selecting or resetting that filter reruns the command with a product type id,
 * or 0 for none, and swaps the adapter's items. Tapping a row of a product UPL opens a product
 * info dialog for that item.
 */
package com.solroren.sw.SWE.directory.upl;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import com.solroren.dbProviders.mainDb.SWE.directory.upl.UplListModel;
import com.solroren.dbProviders.mainDb.SWE.directory.upl.UplModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.directory.price_lists.ProductInfoFragment;
import com.solroren.sw.SWE.directory.upl.db.DbProductTypes;
import com.solroren.sw.SWE.directory.upl.db.DbUplList;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;
import com.solroren.sw.corelib.ui.toolbar.filter.Filter;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListAdapter;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListItemValueModel;
import com.solroren.sw.corelib.upl.enums.EUplObjectType;
import com.solroren.sw.corelib.upl.enums.EUplType;
import com.solroren.sw.corelib.widget.ListViewEmpty;

public class UplListFragment extends ToolbarFragment implements AdapterView.OnItemClickListener {
    private static final String FILTER_TAG = "UplListFragment.FILTER_TAG";
    /**
     * Extra key for the UplModel, which UplFragment writes and both UplListActivity and this
     * fragment read.
     */
    public static final String ITEM = "UplListFragment.TITLE";

    /**
     * Id of the only filter, which onFilterSelected matches on.
     */
    private static final int FILTER_PRODUCT_GROUP = 0;

    private UplModel mUpl;
    private UplListAdapter mAdapter;
    private DbUplList.UplListCmd mUplListCmd;

    public Integer getFragmentNameId() {
        return R.string.label_directory_upl_list;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mShowNavigationBack = true;
        Intent intent = getActivity().getIntent();

        // mUpl must be set here, because every later callback reads it without a null check.
        mUpl = (UplModel) intent.getSerializableExtra(ITEM);

        // The command is kept so that filter changes can call update on it and read fresh items,
        // rather than building a new command.
        mUplListCmd = DbUplList.createUplList(mUpl.uplObjectType, mUpl.uplId);
        mAdapter = new UplListAdapter(getActivity(), mUplListCmd.getItems(), mUpl);
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout frameLayout, Bundle savedInstanceState) {
        mFragmentToolbar.setTitle(mUpl.uplName);
        View view = inflater.inflate(R.layout.frg_upl_list, null);
        ListViewEmpty listView = view.findViewById(R.id.frg_upl_list_holder);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);
        initColumnVisibility(view);
        frameLayout.addView(view);
    }

    @Override
    protected void onCreateToolbarMenu(Menu menu, MenuInflater inflater) {
        // Search and sort are always removed. The filter stays only for product UPLs, which are
        // also the only UPLs where row taps do anything.
        mFragmentToolbar.getMenu().removeItem(R.id.menu_search);
        mFragmentToolbar.getMenu().removeItem(R.id.menu_sort);
        if (EUplObjectType.fromInt(mUpl.uplObjectType) != EUplObjectType.eUplObjectTypeProducts) {
            mFragmentToolbar.getMenu().removeItem(R.id.menu_filter);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected SparseArray<Filter> getFiltersList() {
        SparseArray<Filter> filters = super.getFiltersList();
        // The product-type filter is added only when hasFilters reports none, so repeated calls do
        // not replace it.
        if (!hasFilters()) {
            filters.put(FILTER_PRODUCT_GROUP, initFilter());
        }
        return filters;
    }

    @Override
    public void onFilterSelected(Filter filter) {
        super.onFilterSelected(filter);
        if (filter.getFilterId() == FILTER_PRODUCT_GROUP) {
            // A selected filter passes the chosen item's filterIntId, and deselecting passes 0,
            // the same value onFiltersReset uses.
            mUplListCmd.update(filter.isSelected() ? ((ListItemValueModel) filter.getFilterValue()).filterIntId : 0);
            mAdapter.setItems(mUplListCmd.getItems());
        }
    }

    @Override
    public void onFiltersReset() {
        super.onFiltersReset();
        mUplListCmd.update(0);
        mAdapter.setItems(mUplListCmd.getItems());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (EUplObjectType.fromInt(mUpl.uplObjectType) == EUplObjectType.eUplObjectTypeProducts) {
            // Adapter row ids are all -1, so the item is found by position. Its id string must
            // parse as an integer, or parseInt throws NumberFormatException.
            ProductInfoFragment.getInstance(Integer.parseInt(mAdapter.getItem(position).id), -1, null).show(getActivity().getSupportFragmentManager(), "ProductInfoFragment");
        }
    }

    private void initColumnVisibility(View view) {
        View quantity = view.findViewById(R.id.frg_upl_list_column_quantity);
        View min = view.findViewById(R.id.frg_upl_list_column_min);
        View max = view.findViewById(R.id.frg_upl_list_column_max);
        // Applies the same rule as UplListAdapter.initColumnVisibility to the header columns.
        // Example: a must list of products hides min and max and shows quantity, while a must list
        // of POS or unknown objects hides all three.
        if (mUpl.typeId == EUplType.eUplMustList.getValue() ||
                mUpl.typeId == EUplType.eUplContractList.getValue() ||
                mUpl.typeId == EUplType.eUplTargetList.getValue() ||
                mUpl.typeId == EUplType.eUplPlan.getValue() ||
                mUpl.typeId == EUplType.eUplSorting.getValue()) {
            min.setVisibility(View.GONE);
            max.setVisibility(View.GONE);

            if (mUpl.typeId == EUplType.eUplMustList.getValue()) {
                EUplObjectType objectType = EUplObjectType.fromInt(mUpl.uplObjectType);
                quantity.setVisibility(objectType != EUplObjectType.eUplObjectTypeUnknown && objectType != EUplObjectType.eUplObjectTypePos ?
                        View.VISIBLE : View.GONE
                );
            }
        }
    }

    private Filter initFilter() {
        // Product UPLs query product types, and every other object type queries with the unknown
        // type's value.
        EUplObjectType objectType = EUplObjectType.fromInt(mUpl.uplObjectType) == EUplObjectType.eUplObjectTypeProducts ? EUplObjectType.eUplObjectTypeProductType :
                EUplObjectType.eUplObjectTypeUnknown;
        ListAdapter adapter = new ListAdapter<>(getActivity(), DbProductTypes.createProductTypesList(objectType.getValue()));

        return new Filter.FilterBuilder(Filter.Type.LIST, FILTER_PRODUCT_GROUP, FILTER_TAG)
                .setFilterExtraData(adapter)
                .setFilterName(getResources().getString(R.string.label_upl_object_type_product_type))
                .build();
    }
}
