/*
 * Shows the promo list for one mOlId as a full-screen list, with rows from a DbPromo list command
 * that is rerun when search text, sort order, the client or brand filter, or a CHANGE_PROMO_STATUS
 * broadcast changes what should be shown. PromoFilterStateHolder carries all query state: each
 * toolbar callback writes into it, then updateList passes it to the command and hands the new
 * items to PromoListAdapter. The holder, mOlId and the selected promo id are saved in the
 * instance-state Bundle and restored when the fragment is recreated. A row click records the
 * selection in the adapter and forwards the promo id to each fragment in the same manager that
 * implements PromoDetailsActivity.OnPromoSelectionListener.
 */
package com.solroren.sw.SWE.visit.navigation.promo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;
import com.solroren.sw.corelib.ui.toolbar.filter.Filter;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListAdapter;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListItemValueModel;
import com.solroren.sw.corelib.ui.toolbar.sort.SortHelper;
import com.solroren.sw.corelib.widget.ListViewEmpty;
import com.solroren.sw.general.promo.details.PromoDetailsActivity;

import java.util.ArrayList;
import java.util.List;

public class PromoListActivityFragment extends ToolbarFragment implements AdapterView.OnItemClickListener {

    private final static String FILTER_TAG = "PromoListActivityFragment.FILTER_TAG";
    private final static String FORM_UUID = "{ECA2FBAC-845E-4795-B137-C2FF13346ADB}";

    private final static String BUNDLE_OUTLET_ID = "PromoListActivityFragment.BUNDLE_OUTLET_ID";
    private final static String BUNDLE_SELECTED_PROMO = "PromoListActivityFragment.BUNDLE_SELECTED_PROMO";
    private static final String BUNDLE_FILTER_STATE_HOLDER_KEY = "FILTER_STATE_HOLDER_KEY";

    private DbPromo.DbPromoActivitiesListCmd mPromoActivitiesListCmd;
    private PromoListAdapter mAdapter;
    private PromoFilterStateHolder mFilterStateHolder;

    private long mOlId;

    private final static int SORT_DATE_ASC_ID = 1005;
    private final static int SORT_DATE_DESC_ID = 1006;
    private final static int SORT_NAME_ASC_ID = 1007;
    private final static int SORT_NAME_DESC_ID = 1008;

    private final static int FILTER_ID_PROMO_CLIENT = 0;
    private final static int FILTER_ID_PROMO_BRAND = 1;

    private long mSelectedPromo;
    private boolean mSelectedEnable = false;

    /**
     * Reruns the current query when the app broadcasts CHANGE_PROMO_STATUS, so changed statuses
     * show without leaving the screen; it is registered only between onResume and onPause.
     */
    private BroadcastReceiver mOnChangePromoStatus = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateList();
        }
    };

    /**
     * Passes mOlId through the arguments Bundle; onCreate reads it from there only on a fresh
     * start, and from the saved state after recreation.
     */
    public static PromoListActivityFragment getInstance(long olId) {
        PromoListActivityFragment fragment = new PromoListActivityFragment();
        Bundle args = new Bundle();
        args.putLong(BUNDLE_OUTLET_ID, olId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mToolbarUseMode = 1;

        // A fresh start takes mOlId from the arguments and uses -1 for no selected promo; a
        // recreated fragment restores the holder, id and selection written by onSaveInstanceState,
        // so search, sort and filters persist.
        if (savedInstanceState == null) {
            Bundle args = getArguments();

            mFilterStateHolder = new PromoFilterStateHolder(false);

            mOlId = args.getLong(BUNDLE_OUTLET_ID);
            mSelectedPromo = -1;
        } else {
            mFilterStateHolder = savedInstanceState.getParcelable(BUNDLE_FILTER_STATE_HOLDER_KEY);

            mOlId = savedInstanceState.getLong(BUNDLE_OUTLET_ID);
            mSelectedPromo = savedInstanceState.getLong(BUNDLE_SELECTED_PROMO);
        }

        // The command is built here with the restored filter state so onCreateView can read its
        // items at once; later changes go through update() in updateList.
        mPromoActivitiesListCmd = DbPromo.createPromoList(mOlId, mFilterStateHolder, null);

        Logger.log(Event.PromoActivityList, Activity.Create);
    }

    @Override
    public void onCreateView(LayoutInflater inflater, FrameLayout container, Bundle savedInstanceState) {
        // The action bar, the fragment toolbar and the connectivity views are hidden here and
        // again in onResume, so they stay hidden when the fragment comes back to the foreground.
        getToolbarActivity().getSupportActionBar().hide();
        getToolbarActivity().hideInetAvailabilityView();
        mFragmentToolbar.setVisibility(View.GONE);
        hideInetAvailabilityView();

        ListViewEmpty view = new ListViewEmpty(getActivity());
        // The adapter gets the stored selection and the enable flag, which enableSelected may have
        // set before this view existed.
        mAdapter = new PromoListAdapter(getActivity(), mPromoActivitiesListCmd.getItems(), mSelectedPromo);
        mAdapter.setSelectedEnable(mSelectedEnable);
        view.setAdapter(mAdapter);
        view.setOnItemClickListener(this);
        container.addView(view);
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.log(Event.PromoActivityList, Activity.Open);

    }

    @Override
    public void onResume() {
        super.onResume();
        getToolbarActivity().getSupportActionBar().hide();
        getToolbarActivity().hideInetAvailabilityView();
        mFragmentToolbar.setVisibility(View.GONE);
        hideInetAvailabilityView();

        // From API 33 the flag overload registers the receiver as not exported, so broadcasts from
        // other apps do not reach it; older versions use the plain overload.
        if (Build.VERSION.SDK_INT >= 33)
            getToolbarActivity().registerReceiver(mOnChangePromoStatus, new IntentFilter("CHANGE_PROMO_STATUS"), Context.RECEIVER_NOT_EXPORTED);
        else
            getToolbarActivity().registerReceiver(mOnChangePromoStatus, new IntentFilter("CHANGE_PROMO_STATUS"));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Balances the registration in onResume; unregistering a receiver that is not registered
        // throws, so the two calls must stay paired.
        getToolbarActivity().unregisterReceiver(mOnChangePromoStatus);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong(BUNDLE_OUTLET_ID, mOlId);
        // The selection is read from the adapter rather than mSelectedPromo, because row clicks
        // update only the adapter.
        outState.putLong(BUNDLE_SELECTED_PROMO, mAdapter.getSelectedPromo());
        outState.putParcelable(BUNDLE_FILTER_STATE_HOLDER_KEY, mFilterStateHolder);
    }

    @Override
    public Integer getFragmentNameId() {
        return R.string.label_promo_activity;
    }

    @Override
    public void onSearchChanged(String text) {
        super.onSearchChanged(text);

        // Null or unchanged text skips the query, so repeated callbacks with the same text do not
        // rerun it.
        if (text != null && !text.equals(mFilterStateHolder.getSearchFilter())) {
            mFilterStateHolder.setSearchFilter(text);
            updateList();
        }
    }
    @Override
    public void onSortChanged(SortHelper.SortModel sortModel) {
        super.onSortChanged(sortModel);
        // mSortStr is one of the ORDER BY fragments built in getSortList; the command applies it
        // on the update that follows.
        mFilterStateHolder.setSortOrder(sortModel.mSortStr);
        updateList();
    }

    @Override
    public void onFilterSelected(Filter filter) {
        super.onFilterSelected(filter);
        // Each filter writes its chosen value's filterIntId into the holder, or 0 when deselected;
        // clearing the brand filter, for example, calls setPromoBrand(0). An unknown filter id
        // changes nothing but still requeries.
        switch (filter.getFilterId()) {
            case FILTER_ID_PROMO_CLIENT:
                mFilterStateHolder.setPromoClient(filter.isSelected() ? ((ListItemValueModel) filter.getFilterValue()).filterIntId : 0);
                break;
            case FILTER_ID_PROMO_BRAND:
                mFilterStateHolder.setPromoBrand(filter.isSelected() ? ((ListItemValueModel) filter.getFilterValue()).filterIntId : 0);
                break;
        }
        updateList();
    }

    @Override
    public void onFiltersReset() {
        super.onFiltersReset();
        mFilterStateHolder.resetDefaultFiltering();
        updateList();
    }

    @Override
    protected ArrayList<SortHelper.SortModel> getSortList() {
        // Each entry pairs a menu id with an SQL ordering clause; both date sorts break ties by
        // promoTypeSort and then by name, and names use the LOCALIZED collation so they follow the
        // device locale.
        ArrayList<SortHelper.SortModel> list = new ArrayList<>();
        list.add(new SortHelper.SortModel(SORT_DATE_ASC_ID,
                getString(R.string.label_promo_sort_date_asc),
                " DateFrom4Sort ASC , promoTypeSort ASC , PromoName COLLATE LOCALIZED ASC "));
        list.add(new SortHelper.SortModel(SORT_DATE_DESC_ID,
                getString(R.string.label_promo_sort_date_desc),
                " DateFrom4Sort DESC , promoTypeSort ASC , PromoName COLLATE LOCALIZED ASC "));
        list.add(new SortHelper.SortModel(SORT_NAME_ASC_ID,
                getString(R.string.label_promo_sort_name_asc),
                " PromoName COLLATE LOCALIZED ASC "));
        list.add(new SortHelper.SortModel(SORT_NAME_DESC_ID,
                getString(R.string.label_promo_sort_name_desc),
                " PromoName COLLATE LOCALIZED DESC "));
        return list;
    }

    @Override
    protected int getSelectedSortId() {
        // With the special promo display mode on the list starts in ascending date order,
        // otherwise in ascending name order.
        return Preferences.getObj().B_USE_SPECIAL_PROMO_DISPLAY_MODE.get() ? SORT_DATE_ASC_ID : SORT_NAME_ASC_ID;
    }

    @Override
    protected SparseArray<Filter> getFiltersList() {
        SparseArray<Filter> filtersList = super.getFiltersList();

        // Filters are added only while hasFilters() reports none, so repeated calls do not add
        // them twice; keys 0 and 1 match FILTER_ID_PROMO_CLIENT and FILTER_ID_PROMO_BRAND, the ids
        // onFilterSelected switches on.
        if (!hasFilters()) {
            filtersList.put(0, initPromoClientFilter());
            filtersList.put(1, initPromoBrandFilter());
        }
        return filtersList;
    }

    @Override
    protected void onCreateToolbarMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateToolbarMenu(menu, menuInflater);

        menu.add(0, R.id.ab_promo_dictionary_switch_mode, 0, R.string.label_promo_dictionary_mode)
                .setIcon(R.drawable._ic_ab_change)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Logger.log(Event.PromoActivityList, Activity.Click);
        // The promo id is read from the row's model by position, because the adapter's getItemId
        // returns -1 for every row.
        long promoId = mAdapter.getItem(position).mPromoId;
        mAdapter.setSelectedPromo(promoId);
        // The selector is drawn only when isLandscape() is true; in portrait the id is still
        // stored but the marker stays hidden.
        mAdapter.setSelectedEnable(isLandscape());

        // Notify fragments that show promo details about the new selection
        List<Fragment> lstFr = getFragmentManager().getFragments();
        // The fragment list is checked for null before the loop; the listener takes the id as a
        // String.
        if (lstFr != null) {
            for (Fragment fr : lstFr) {
                if (fr instanceof PromoDetailsActivity.OnPromoSelectionListener) {
                    ((PromoDetailsActivity.OnPromoSelectionListener) fr).onPromoSelection(String.valueOf(promoId));
                }
            }
        }
    }

    /**
     * Stores the flag for an adapter created later in onCreateView, and applies it at once if the
     * adapter already exists.
     */
    public void enableSelected(boolean enable) {
        mSelectedEnable = enable;
        if (mAdapter != null)
            mAdapter.setSelectedEnable(enable);
    }

    @Override
    protected String getFormUIID() {
        return FORM_UUID;
    }

    /**
     * The choices come from DbPromo.getClientFilter for the same mOlId, wrapped in a ListAdapter;
     * both filters share FILTER_TAG and differ only by id.
     */
    private Filter initPromoClientFilter() {
        ListAdapter<ListItemValueModel> listAdapter =
                new ListAdapter<>(getActivity(), DbPromo.getClientFilter(mOlId));

        return (new Filter.FilterBuilder(Filter.Type.LIST, FILTER_ID_PROMO_CLIENT, FILTER_TAG))
                .setFilterExtraData(listAdapter)
                .setFilterName(getString(R.string.label_promo_client_filter))
                .build();
    }

    private Filter initPromoBrandFilter() {
        ListAdapter<ListItemValueModel> listAdapter =
                new ListAdapter<>(getActivity(), DbPromo.getBrandFilter(mOlId));

        return (new Filter.FilterBuilder(Filter.Type.LIST, FILTER_ID_PROMO_BRAND, FILTER_TAG))
                .setFilterExtraData(listAdapter)
                .setFilterName(getString(R.string.label_promo_brand_filter))
                .build();
    }

    /**
     * Refreshes the list from outside the fragment, and does nothing until onCreate has built the
     * command and onCreateView the adapter.
     */
    public void updateStatus() {
        if (mPromoActivitiesListCmd != null && mAdapter != null)
            updateList();
    }

    /**
     * Requeries with the holder's current state and replaces the adapter's items; the command and
     * the adapter must both exist before this runs.
     */
    private void updateList() {
        mPromoActivitiesListCmd.update(mFilterStateHolder);
        mAdapter.setItems(mPromoActivitiesListCmd.getItems());
    }
}
