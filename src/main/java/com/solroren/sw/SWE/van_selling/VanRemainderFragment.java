/*
 * Shows the remaining stock of a van warehouse as a list that can be searched, sorted and
 * filtered. All criteria live in one RemainProductsFiltersParams object. The zero-stock header
 * toggle and each toolbar callback (search, sort, filter selection, reset) change that object and
 * then call updateList, which re-runs the remainder query command and hands its items to the
 * adapter. The params are parcelled in onSaveInstanceState and restored in onActivityCreated. The
 * raw search text is also copied into the fragment arguments so getLastSearchQuery can return it.
 * onCreateView has to run before onActivityCreated, because the latter attaches the adapter to
 * listView.
 */
package com.solroren.sw.SWE.van_selling;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.directory.warehouse.db.DbWarehouses;
import com.solroren.sw.SWE.van_selling.db.DbRemainderProducts;
import com.solroren.sw.SWE.visit.navigation.ordering.order.db.DbOrdering;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.outlets.MultiSelectValue;
import com.solroren.sw.corelib.ui.toolbar.filter.Filter;
import com.solroren.sw.corelib.ui.toolbar.filter.adapters.AltClassificationFiltersTreeAdapter;
import com.solroren.sw.corelib.ui.toolbar.filter.adapters.ProductFiltersTreeAdapter;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListAdapter;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListItemValueModel;
import com.solroren.sw.corelib.ui.toolbar.filter.list.MultiSelectListAdapter;
import com.solroren.sw.corelib.ui.toolbar.filter.treelist.TreeListFilter;
import com.solroren.sw.corelib.ui.toolbar.sort.SortHelper;
import com.solroren.sw.corelib.utils.Utils;
import com.solroren.sw.corelib.widget.ListViewEmpty;

public class VanRemainderFragment extends VanSellingFragment
{
    private static final String BUNDLE_FILTER_STATE_HOLDER_KEY = "FILTER_STATE_HOLDER_KEY";
    private static final String BUNDLE_KEY_SEARCH_STRING = "BUNDLE_KEY_SEARCH_STRING";
    /**
     * Read once at construction; it seeds the params on a fresh start and is the fallback van id
     * when the van filter is deselected.
     */
    private final String mDefaultVANId;

    /**
     * These ids are the SparseArray keys in getFiltersList and are matched again in
     * onFilterSelected, so each must differ from the others.
     */
    private final int FILTER_ID_VAN = 1;
    private final int FILTER_ID_PRODUCTS = 2;
    private final int FILTER_ID_ALT_CLASSIFICATION = 3;
    private final int FILTER_ID_BRAND = 4;

    private static final String FILTER_TAG = "VanRemainderFragment.FILTER_TAG";

    private ListViewEmpty listView;
    private RemainProductsAdapter mAdapter;

    private TextView remainColumn;
    private ImageView remainColumnIcon;

    private DbRemainderProducts.RemainProductsFiltersParams mFiltersParams;
    private DbRemainderProducts.DbRemainderProductsListCmd mRemainderProductsListCmd;

    public VanRemainderFragment()
    {
        mDefaultVANId = DbWarehouses.getDefaultVANId();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @SuppressLint("InflateParams")
    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout frameLayout, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, frameLayout, savedInstanceState);
        // Inflated with a null parent, which is why InflateParams is suppressed; the view is then
        // added to frameLayout by hand.
        View v = inflater.inflate(R.layout.frg_van_remain, null);
        listView = v.findViewById(R.id.frg_van_remainder_list_view);
        frameLayout.addView(v);

        remainColumnIcon = v.findViewById(R.id.frg_van_remainder_quantity_icon);
        remainColumn = v.findViewById(R.id.frg_van_remainder_quantity);

        LinearLayout remainColumnContainer = v.findViewById(R.id.frg_van_remainder_quantity_container);
        // Tapping the quantity header flips the zero-stock flag, restyles the header to match and
        // reloads the list. It uses mFiltersParams, which is created in onActivityCreated.
        remainColumnContainer.setOnClickListener(view1 -> {
            mFiltersParams.mRemoveZeroStock = !mFiltersParams.mRemoveZeroStock;
            updateFilteredColumn();
            updateList();
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // On a fresh start the params begin with the default van and sort selection id 1000 is
        // passed to the base class. The list query below then starts scoped to that van.
        if (savedInstanceState == null)
        {
            mFiltersParams = new DbRemainderProducts.RemainProductsFiltersParams();
            setCurrentSortSelectionId(1000);
            mFiltersParams.setVANdefaultId(mDefaultVANId);
        }
        else
        {
            // Restored params may have the zero-stock flag set, so the header is restyled. The
            // search text is copied back into the arguments so getLastSearchQuery returns it.
            mFiltersParams = savedInstanceState.getParcelable(BUNDLE_FILTER_STATE_HOLDER_KEY);
            if (mFiltersParams != null)
            {
                updateFilteredColumn();
                getArguments().putString(BUNDLE_KEY_SEARCH_STRING, mFiltersParams.mSearchString);
            }
        }

        // The command is built once here and kept. Later changes reach it through
        // update(mFiltersParams) in updateList rather than through a new command.
        mRemainderProductsListCmd = DbRemainderProducts.createRemainderProductsList(mFiltersParams);
        mAdapter = new RemainProductsAdapter(getContext(), mRemainderProductsListCmd.getItems());
        listView.setAdapter(mAdapter);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // The whole filter state, including sort, search and the zero-stock flag, travels in the
        // bundle as one parcelable.
        outState.putParcelable(BUNDLE_FILTER_STATE_HOLDER_KEY, mFiltersParams);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        Logger.log(Event.VanSellingRemainder, Activity.Open);
    }

    @Override
    public void onPause()
    {
        if (mFiltersParams != null)
        {
            // Mirrors the current search text into the arguments so it can be read back through
            // getLastSearchQuery when the fragment returns.
            getArguments().putString(BUNDLE_KEY_SEARCH_STRING, mFiltersParams.mSearchString);
        }
        super.onPause();
    }

    @Override
    protected String getLastSearchQuery()
    {
        // Returns null when the fragment has no arguments.
        return getArguments() == null? null : getArguments().getString(BUNDLE_KEY_SEARCH_STRING);
    }

    @Override
    public void onFiltersReset()
    {
        super.onFiltersReset();
        // The params are reset in place through clear, so the command and adapter keep the same
        // object, and the list is reloaded.
        mFiltersParams.clear();
        updateList();
    }

    @Override
    public void onSearchChanged(String newText)
    {
        super.onSearchChanged(newText);

        // Ignores null text, text equal to the stored search, and calls made while the fragment is
        // not resumed. For example, sending "milk" twice runs the query only once.
        if (newText != null && !newText.equals(mFiltersParams.mSearchString) && isResumed())
        {
            // mSearchQuery holds the clause built over the search projection, which is what the
            // query uses. mSearchString keeps the raw text for the equality check above and for
            // restoring it.
            mFiltersParams.mSearchQuery = Utils.genSearchStr(DbRemainderProducts.getSearchProjection(), newText);
            mFiltersParams.mSearchString = newText;
            // store search query
            getArguments().putString(BUNDLE_KEY_SEARCH_STRING, mFiltersParams.mSearchString);
            updateList();
        }
    }

    @Override
    public void onSortChanged(SortHelper.SortModel sortModel)
    {
        super.onSortChanged(sortModel);

        // Only the sort string is taken from the model; the list is reloaded with it at once.
        mFiltersParams.mSortOrder = sortModel.mSortStr;
        updateList();
    }

    private void updateList()
    {
        // The command must be refreshed with the current params before its items are read, or the
        // adapter would show the previous result.
        mRemainderProductsListCmd.update(mFiltersParams);
        mAdapter.setItems(mRemainderProductsListCmd.getItems());
    }

    private void updateFilteredColumn()
    {
        // Icon and bold text show whether zero-stock rows are currently hidden.
        remainColumnIcon.setImageResource(mFiltersParams.mRemoveZeroStock ? R.drawable._ic_filter_on : R.drawable._ic_filter_off);
        remainColumn.setTypeface(null, mFiltersParams.mRemoveZeroStock ? Typeface.BOLD : Typeface.NORMAL);
    }

    //region Filters
    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override
    public SparseArray<Filter> getFiltersList()
    {
        SparseArray<Filter> filters = super.getFiltersList();

        // Filters are built only when the base set is empty; later calls return the existing set
        // unchanged, keeping the user's selections.
        if (!hasFilters())
        {
            ListAdapter filterAdapter;
            Filter filter;
            // The van filter is offered only when there is more than one van. Its first entry is
            // preselected and also made the filter's default value.
            if (DbRemainderProducts.getVanNumber() > 1)
            {
                filterAdapter = new ListAdapter<>(getActivity(), DbWarehouses.getVANFilter());
                filterAdapter.setSelection(0);
                ListItemValueModel filterValue = filterAdapter.getItem(0);
                filter = new Filter.FilterBuilder(Filter.Type.LIST, FILTER_ID_VAN, FILTER_TAG)
                        .setFilterExtraData(filterAdapter)
                        .setFilterName(getString(R.string.label_general_van_warehouse))
                        .build();

                filter.changeDefaultValue(filterValue);
                filters.put(FILTER_ID_VAN, filter);
            }

            // The product tree filter is always added and starts a new group in the filter UI. Its
            // value starts as an empty ProductInfoModel.
            ProductFiltersTreeAdapter productFiltersAdapter = new ProductFiltersTreeAdapter(getToolbarActivity(), false);
            filter = new Filter.FilterBuilder(Filter.Type.TREE_LIST, FILTER_ID_PRODUCTS, FILTER_TAG)
                    .setFilterName(R.string.label_general_production)
                    .setIsStartOfNewGroup(true)
                    .build();
            ((TreeListFilter) filter).setFilterExtraData(productFiltersAdapter);
            filter.setFilterValue(new ProductFiltersTreeAdapter.ProductInfoModel());
            filters.put(FILTER_ID_PRODUCTS, filter);

            // The alternative classification filter is added only when its data provider reports
            // items.
            if (AltClassificationFiltersTreeAdapter.DataProvider.hasItems())
            {
                AltClassificationFiltersTreeAdapter altClassificationFiltersTreeAdapter = new AltClassificationFiltersTreeAdapter(getActivity());
                filter = new Filter.FilterBuilder(Filter.Type.TREE_LIST, FILTER_ID_ALT_CLASSIFICATION, FILTER_TAG)
                        .setFilterName(R.string.label_general_alt_classification)
                        .build();
                ((TreeListFilter) filter).setFilterExtraData(altClassificationFiltersTreeAdapter);
                filter.setFilterValue(new AltClassificationFiltersTreeAdapter.AltClassificationInfoModel());
                filters.put(FILTER_ID_ALT_CLASSIFICATION, filter);
            }

            // The brand filter is added only when the brand list is not empty; the list is fetched
            // again to build the adapter.
            if (!DbOrdering.getBrandListCursor().isEmpty())
            {
                MultiSelectListAdapter multiSelectListAdapter = new MultiSelectListAdapter(getActivity(), DbOrdering.getBrandListCursor());
                filter = new Filter.FilterBuilder(Filter.Type.MULTISELECTLIST, FILTER_ID_BRAND, FILTER_TAG)
                        .setFilterExtraData(multiSelectListAdapter)
                        .setFilterName(getString(R.string.label_general_brand))
                        .build();
                filter.setFilterValue(new MultiSelectValue());
                filters.put(FILTER_ID_BRAND, filter);
            }
        }

        return filters;
    }

    @Override
    public void onFilterSelected(Filter filter)
    {
        super.onFilterSelected(filter);

        // Each branch copies the filter's selection into the params, or clears that criterion when
        // the filter is deselected, and then reloads the list. Ids not listed here change nothing.
        if (FILTER_ID_PRODUCTS == filter.getFilterId())
        {
            if (filter.isSelected())
            {
                ProductFiltersTreeAdapter.ProductInfoModel productInfo = (ProductFiltersTreeAdapter.ProductInfoModel) filter.getFilterValue();
                mFiltersParams.mGroups = productInfo.groups;
                mFiltersParams.mCategories = productInfo.categories;
                mFiltersParams.mTypes = productInfo.types;
            }
            else
            {
                mFiltersParams.mGroups = null;
                mFiltersParams.mCategories = null;
                mFiltersParams.mTypes = null;
            }

            updateList();
        }	
        else if (FILTER_ID_VAN == filter.getFilterId())
        {
            // A deselected van filter falls back to the default van id rather than to null.
            mFiltersParams.mVANId = filter.isSelected() ? ((ListItemValueModel) filter.getFilterValue()).filterStringId : mDefaultVANId;

            updateList();
        }	
        else if (FILTER_ID_ALT_CLASSIFICATION == filter.getFilterId())
        {
            if (filter.isSelected())
            {
                AltClassificationFiltersTreeAdapter.AltClassificationInfoModel altClassificationInfoModel = null;
                // A selected filter with no value still stores null, the same as deselecting it.
                if (filter.getFilterValue() != null)
                {
                    altClassificationInfoModel = (AltClassificationFiltersTreeAdapter.AltClassificationInfoModel) filter.getFilterValue();
                }
                mFiltersParams.mAltClassificationInfo = altClassificationInfoModel;
            }
            else
            {
                mFiltersParams.mAltClassificationInfo = null;
            }

            updateList();
        }
        else if (FILTER_ID_BRAND == filter.getFilterId())
        {
            if (filter.isSelected())
            {
                MultiSelectValue selectionValue = null;
                // A brand selection with zero chosen items is stored as null, so the query treats
                // it the same as no brand filter.
                if (((MultiSelectValue) filter.getFilterValue()).getSelectedSize() != 0)
                {
                    selectionValue = (MultiSelectValue) filter.getFilterValue();
                }
                mFiltersParams.mBrandId = selectionValue;
            }
            else
            {
                mFiltersParams.mBrandId = null;
            }

            updateList();
        }
    }

    //endregion
}
