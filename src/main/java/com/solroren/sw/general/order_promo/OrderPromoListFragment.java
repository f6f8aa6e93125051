/*
 * Shows the promo activities for one outlet and order in a list inside a toolbar screen, with
 * search, four sort orders and two list filters (client and brand). The outlet id, order number,
 * selected promo and a PromoFilterStateHolder come from the arguments on first creation and from
 * saved state after that. onCreate builds the DbPromo list command from these values, and
 * onCreateView passes that command's items to the adapter. Each search, sort or filter callback
 * writes into the shared filter holder and then calls updateList, which reruns the command and
 * gives the new items to the adapter. Picking a promo in the adapter is passed on to the parent
 * fragment and its child fragments that listen for promo selection.
 */
package com.solroren.sw.general.order_promo;

import android.content.res.Configuration;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.visit.navigation.promo.DbPromo;
import com.solroren.sw.SWE.visit.navigation.promo.PromoFilterStateHolder;
import com.solroren.sw.corelib.DeviceInfoHelper;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;
import com.solroren.sw.corelib.ui.toolbar.filter.Filter;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListAdapter;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListItemValueModel;
import com.solroren.sw.corelib.ui.toolbar.sort.SortHelper;
import com.solroren.sw.general.promo.details.PromoDetailsActivity;

import java.util.ArrayList;
import java.util.List;

public class OrderPromoListFragment extends ToolbarFragment
{
    /**
     * The arguments bundle and the saved-state bundle share these keys, so the outlet id and order
     * number are stored under the same key in both.
     */
    private static final String BUNDLE_OUTLET_ID = "OrderPromoListFragment.BUNDLE_OUTLET_ID";
    private static final String BUNDLE_ORDER_NO = "OrderPromoListFragment.BUNDLE_ORDER_NO";
    private static final String BUNDLE_SELECTED_PROMO = "OrderPromoListFragment.BUNDLE_SELECTED_PROMO";
    private static final String BUNDLE_FILTER_STATE_HOLDER_KEY =
            "OrderPromoListFragment.FILTER_STATE_HOLDER_KEY";

    /**
     * These ids are the keys that getFiltersList stores the filters under, and onFilterSelected
     * switches on them.
     */
    private static final int FILTER_ID_PROMO_CLIENT = 0;
    private static final int FILTER_ID_PROMO_BRAND = 1;
    private static final String FILTER_TAG = "OrderPromoListFragment.FILTER_TAG";

    private PromoFilterStateHolder mFilterStateHolder;
    private DbPromo.DbPromoActivitiesListCmd mPromoActivitiesListCmd;
    private OrderPromoListAdapter mAdapter;
    private long mOutletId;
    private long mOrderNo;
    /**
     * The value -1 means nothing is selected on first creation. After recreation it holds the
     * saved selection.
     */
    private long mSelectedItem;
    /**
     * Holds the flag so that enableSelected can be called before the adapter exists. onCreateView
     * applies it to the new adapter.
     */
    private boolean mSelectedEnable = false;

    /**
     * getSortList pairs each of these ids with one ordering string.
     */
    private static final int SORT_DATE_ASC_ID = 1005;
    private static final int SORT_DATE_DESC_ID = 1006;
    private static final int SORT_NAME_ASC_ID = 1007;
    private static final int SORT_NAME_DESC_ID = 1008;

    /**
     * Only stores the arguments here; onCreate reads them when there is no saved state.
     */
    public static OrderPromoListFragment getInstance(long outletID, long orderNo)
    {
        OrderPromoListFragment fragment = new OrderPromoListFragment();

        Bundle bundle = new Bundle();
        bundle.putLong(BUNDLE_OUTLET_ID, outletID);
        bundle.putLong(BUNDLE_ORDER_NO, orderNo);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Configuration configuration = getResources().getConfiguration();
        boolean portrait = (configuration.orientation == Configuration.ORIENTATION_PORTRAIT);

        // проверка используется из меню(осн. кнопки) или является дочерним фрагментом (не отображаем кнопку back)
        if (getActivity() instanceof OrderPromoActivity ||
                portrait ||
                !DeviceInfoHelper.isTablet())
        {
            mShowNavigationBack = true;
            mToolbarUseMode = 2;
        } else
        {
            mShowNavigationBack = false;
            mToolbarUseMode = 1;
        }


        // On first creation the values come from the arguments, so this path relies on the
        // fragment having been made by getInstance.
        if (savedInstanceState == null)
        {
            Bundle args = getArguments();
            mOutletId = args.getLong(BUNDLE_OUTLET_ID);
            mOrderNo = args.getLong(BUNDLE_ORDER_NO);
            mSelectedItem = -1;
            mFilterStateHolder = new PromoFilterStateHolder(true);
        } else
        {
            mOutletId = savedInstanceState.getLong(BUNDLE_OUTLET_ID);
            mOrderNo = savedInstanceState.getLong(BUNDLE_ORDER_NO);
            mSelectedItem = savedInstanceState.getLong(BUNDLE_SELECTED_PROMO);
            // The restored holder brings back the search text, sort order and filter choices, so
            // the reloaded list matches what the user had before.
            mFilterStateHolder = savedInstanceState.getParcelable(BUNDLE_FILTER_STATE_HOLDER_KEY);
        }

        // The command is created once per fragment instance; updateList reuses it through update
        // instead of building a new one.
        mPromoActivitiesListCmd = DbPromo.createPromoList(mOutletId, mFilterStateHolder, mOrderNo);
    }

    @SuppressWarnings("Convert2MethodRef")
    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout parent, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, parent, savedInstanceState);
        getToolbarActivity().setTitle(R.string.label_promo_activity);

        // The list view is built in code and added to the FrameLayout that ToolbarFragment
        // supplies.
        RecyclerView recyclerView = new RecyclerView(requireActivity());
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // The adapter receives the current items, the order number, a callback that forwards a
        // chosen promo id, the starting selection, and a callback that reloads the list through
        // updateList.
        mAdapter = new OrderPromoListAdapter(
                getActivity(),
                mPromoActivitiesListCmd.getItems(),
                mOrderNo,
                promoId -> performSelection(promoId),
                mSelectedItem,
                () -> updateList(),
                parent
        );
        // Applies a flag that may have been set by enableSelected before this view existed.
        mAdapter.setSelectedEnable(mSelectedEnable);
        mAdapter.setRecyclerView(recyclerView);
        recyclerView.setAdapter(mAdapter);
        parent.addView(recyclerView);
    }

    @Override
    protected void onCreateToolbarMenu(Menu menu, MenuInflater menuInflater)
    {
        super.onCreateToolbarMenu(menu, menuInflater);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState)
    {
        outState.putLong(BUNDLE_OUTLET_ID, mOutletId);
        outState.putLong(BUNDLE_ORDER_NO, mOrderNo);
        // The selection is read from the adapter when it exists, because the adapter holds the
        // user's current choice; otherwise mSelectedItem is kept.
        outState.putLong(BUNDLE_SELECTED_PROMO,
                mAdapter != null ? mAdapter.getSelectedItem() : mSelectedItem);
        // The filter holder is saved as a Parcelable so onCreate can restore it unchanged.
        outState.putParcelable(BUNDLE_FILTER_STATE_HOLDER_KEY, mFilterStateHolder);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onSearchChanged(String query)
    {
        super.onSearchChanged(query);
        // A null query, or one equal to the stored search text, changes nothing and causes no
        // reload.
        if (query != null && !query.equals(mFilterStateHolder.getSearchFilter()))
        {
            mFilterStateHolder.setSearchFilter(query);
            updateList();
        }
    }

    @Override
    public void onSortChanged(SortHelper.SortModel sortModel)
    {
        super.onSortChanged(sortModel);
        // Only the ordering string is kept; the list command applies it when updateList reruns.
        mFilterStateHolder.setSortOrder(sortModel.mSortStr);
        updateList();
    }

    @Override
    public void onFilterSelected(Filter filter)
    {
        super.onFilterSelected(filter);
        // A selected filter stores the filterIntId of its chosen list item, and a deselected one
        // stores 0. For example, clearing the brand filter sets the brand to 0. An unknown id
        // changes nothing, but the list is still reloaded.
        int id = filter.getFilterId();
        switch (id)
        {
            case FILTER_ID_PROMO_BRAND:
                mFilterStateHolder.setPromoBrand(
                        filter.isSelected()
                                ? ((ListItemValueModel) filter.getFilterValue()).filterIntId
                                : 0
                );
                break;
            case FILTER_ID_PROMO_CLIENT:
                mFilterStateHolder.setPromoClient(
                        filter.isSelected()
                                ? ((ListItemValueModel) filter.getFilterValue()).filterIntId
                                : 0
                );
                break;
        }

        updateList();
    }

    @Override
    public void onFiltersReset()
    {
        super.onFiltersReset();
        // Clears the holder's filtering back to its defaults before reloading, so the query no
        // longer uses the old filters.
        mFilterStateHolder.resetDefaultFiltering();
        updateList();
    }

    @Override
    public void onPause()
    {
        //Если редактируем значение в поле,то при переходе на другое Активити попытаемся закрыть окно редактирования
        if (mAdapter != null)
            mAdapter.closeCalc();
        super.onPause();
    }

    @Override
    public boolean onBackPress()
    {
        // Unlike onPause, this does not check mAdapter for null, so it relies on onCreateView
        // having already run. The result is the inverse of whatever closeCalc reports.
        return !mAdapter.closeCalc();
    }

    @Override
    protected ArrayList<SortHelper.SortModel> getSortList()
    {
        ArrayList<SortHelper.SortModel> sortingArray = new ArrayList<>();
        // Each string is an ordering clause that onSortChanged stores in the filter holder. Both
        // date sorts break ties by promoTypeSort and then by PromoName, compared with the
        // LOCALIZED collation.
        sortingArray.add(new SortHelper.SortModel(SORT_DATE_ASC_ID, getString(R.string.label_promo_sort_date_asc),
                " DateFrom4Sort ASC , promoTypeSort ASC , PromoName COLLATE LOCALIZED ASC "));
        sortingArray.add(new SortHelper.SortModel(SORT_DATE_DESC_ID, getString(R.string.label_promo_sort_date_desc),
                " DateFrom4Sort DESC , promoTypeSort ASC , PromoName COLLATE LOCALIZED ASC "));
        sortingArray.add(new SortHelper.SortModel(SORT_NAME_ASC_ID, getString(R.string.label_promo_sort_name_asc),
                " PromoName COLLATE LOCALIZED ASC "));
        sortingArray.add(new SortHelper.SortModel(SORT_NAME_DESC_ID, getString(R.string.label_promo_sort_name_desc),
                " PromoName COLLATE LOCALIZED DESC "));

        return sortingArray;
    }

    @Override
    protected SparseArray<Filter> getFiltersList()
    {
        SparseArray<Filter> initialFiltersList = super.getFiltersList();
        // The two filters are added only when hasFilters reports that none exist, so calling this
        // again does not build them a second time.
        if (!hasFilters())
        {
            initialFiltersList.put(FILTER_ID_PROMO_CLIENT, initPromoClientFilter());
            initialFiltersList.put(FILTER_ID_PROMO_BRAND, initPromoBrandFilter());
        }

        return initialFiltersList;
    }

    /**
     * Does nothing without a parent fragment. Otherwise it notifies the parent and each of its
     * child fragments that implement OnPromoSelectionListener, which can include this fragment's
     * siblings. The promo id is passed as a string.
     */
    private void performSelection(long promoId)
    {
        Fragment parentFragment = getParentFragment();
        if (parentFragment != null)
        {
            List<Fragment> fragments = parentFragment.getChildFragmentManager().getFragments();
            // The parent is added to the list so that it is notified along with its children.
            fragments.add(parentFragment);
            for (Fragment fragment : fragments)
            {
                if (fragment instanceof PromoDetailsActivity.OnPromoSelectionListener)
                {
                    ((PromoDetailsActivity.OnPromoSelectionListener) fragment)
                            .onPromoSelection(String.valueOf(promoId));
                }
            }
        }
    }

    /**
     * Works both before and after the view exists. Before, the flag is stored for onCreateView;
     * after, the adapter is updated at once.
     */
    public void enableSelected(boolean isSelectedEnable)
    {
        mSelectedEnable = isSelectedEnable;
        if (mAdapter != null)
            mAdapter.setSelectedEnable(isSelectedEnable);
    }

    @Override
    public Integer getFragmentNameId()
    {
        return R.string.label_promo_activity;
    }

    private Filter initPromoClientFilter()
    {
        // The filter's values are loaded from DbPromo for the current outlet. Both filters share
        // FILTER_TAG and differ only by id.
        ListAdapter promoClientFilterAdapter =
                new ListAdapter(getActivity(), DbPromo.getClientFilter(mOutletId));
        return new Filter.FilterBuilder(Filter.Type.LIST, FILTER_ID_PROMO_CLIENT, FILTER_TAG)
                .setFilterExtraData(promoClientFilterAdapter)
                .setFilterName(getString(R.string.label_promo_client_filter))
                .build();
    }

    private Filter initPromoBrandFilter()
    {
        ListAdapter promoBrandFilterAdapter =
                new ListAdapter(getActivity(), DbPromo.getBrandFilter(mOutletId));
        return new Filter.FilterBuilder(Filter.Type.LIST, FILTER_ID_PROMO_BRAND, FILTER_TAG)
                .setFilterExtraData(promoBrandFilterAdapter)
                .setFilterName(getString(R.string.label_promo_brand_filter))
                .build();
    }


    /**
     * Reruns the list command with the current holder and replaces the adapter's items. It needs
     * mAdapter, so it must only run after onCreateView.
     */
    private void updateList()
    {
        mPromoActivitiesListCmd.update(mFilterStateHolder);
        mAdapter.setItems(mPromoActivitiesListCmd.getItems());
    }
}
