/*
 * Shows a selectable list of attendees in a toolbar screen and returns the chosen ones to the
 * calling activity as a result. On first creation, state comes from the launching intent's extras.
 * On recreation it comes from the saved bundle, which onSaveInstanceState writes back.
 * onCreateView builds a DbAttendees command that loads the list. Each search, sort, filter-select
 * or filter-reset callback changes one field and then reruns that command through
 * updateAttendeesList. Taps add or remove entries in an id-to-short-name map, and the done menu
 * item returns that map with RESULT_OK.
 */
package com.solroren.sw.supervisor.attendees;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.core.view.MenuItemCompat;

import com.solroren.dbProviders.mainDb.supervisor.attendees.AttendeeModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;
import com.solroren.sw.corelib.ui.toolbar.filter.Filter;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.CustomFilter;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.db.DbCustomFilters;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.view.CustomFilters;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListAdapter;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListItemValueModel;
import com.solroren.sw.corelib.ui.toolbar.sort.SortHelper;
import com.solroren.sw.corelib.utils.Utils;
import com.solroren.sw.supervisor.attendees.db.DbAttendees;

import java.util.Calendar;
import java.util.HashMap;

public class AttendeesListFragment extends ToolbarFragment
{
    public static final String EXTRAS_SELECTED_ATTENDEES = "AttendeesListFragment.EXTRAS_SELECTED_ATTENDEES";
    public static final String BUNDLE_KEY_SELECTED_ATTENDEES = "AttendeesListFragment.BUNDLE_KEY_SELECTED_ATTENDEES";
    public static final String EXTRAS_MULTI_SELECT = "AttendeesListFragment.EXTRAS_MULTI_SELECT";
    public static final String EXTRAS_SELECTED_OUTLET = "AttendeesListFragment.EXTRAS_SELECTED_OUTLET";
    public static final String BUNDLE_KEY_MULTI_SELECT = "AttendeesListFragment.BUNDLE_KEY_MULTI_SELECT";
    /**
     * When false, a tap replaces the whole selection with one attendee; when true, each tap adds
     * or removes that attendee.
     */
    public boolean mIsMultiSelect;

    public static final String BUNDLE_SELECTED_OUTLET = "AttendeesListFragment.BUNDLE_SELECTED_OUTLET";
    private static final String BUNDLE_DEFAULT_FILTER_BY_OUTLET = "AttendeesListFragment.BUNDLE_DEFAULT_FILTER_BY_OUTLET";
    /**
     * Default filter is "By Outlet" - chosen on a starting
     */
    private boolean mIsDefaultFilterByOutlet;
    /**
     * A value of -1 means no outlet restriction; any other value is passed to DbAttendees as the
     * outlet to filter by.
     */
    private long mFilterOutletId = -1;

    public static final String BUNDLE_SELECTED_DATE = "AttendeesListFragment.BUNDLE_SELECTED_DATE";

    public static final String BUNDLE_CUSTOM_FILTER = "AttendeesListFragment.BUNDLE_CUSTOM_FILTER";

    public static final String BUNDLE_FAVORITES_FILTER = "AttendeesListFragment.BUNDLE_FAVORITES_FILTER";

    private static final String FILTER_TAG = "AttendeesListFragment.FILTER_TAG";
    private static final int FILTER_DATE_ID = 0;
    private static final int FILTER_OUTLET_ID = 1;
    private static final int FILTER_CUSTOM_FILTER_ID = 2;
    // Id of the basic "favorites" filter
    private static final int FILTER_FAVORITES_ID = -777;
    /**
     * Key under which DbCustomFilters, CustomFilters and CustomFilter look up the saved custom
     * filters for this list.
     */
    private static final String CUSTOM_FILTER_CODE = "svmAttendeesLst";

    public static final String BUNDLE_SEARCH_KEY = "AttendeesListFragment.BUNDLE_SEARCH_KEY";
    private static final String FORM_UUID = "{ABF717F4-94A0-4558-87B3-B76232C5D262}";
    public static final String BUNDLE_SORT_KEY = "AttendeesListFragment.BUNDLE_SORT_KEY";

    private AttendeesListAdapter mAdapter;
    private HashMap<String, String> mSelectedAttendees;
    private DbAttendees.AttendeesCmd attendeesCmd;
    /**
     * Null means no date filter; otherwise it holds the calendar array taken from the date
     * filter's CustomFilter.
     */
    private Calendar[] mBirthdayFilter;
    /**
     * Prepared SQL from the custom filter, passed unchanged to the attendees command on each
     * reload.
     */
    private String mCustomFilter;
    private String mFavoritesFilter;
    private String mSearchString;
    private String mSortString;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mShowNavigationBack = true;

        if (savedInstanceState != null) {
            //noinspection unchecked
            mSelectedAttendees = (HashMap<String, String>) savedInstanceState.getSerializable(BUNDLE_KEY_SELECTED_ATTENDEES);
            mIsMultiSelect = savedInstanceState.getBoolean(BUNDLE_KEY_MULTI_SELECT);
            mFilterOutletId = savedInstanceState.getLong(BUNDLE_SELECTED_OUTLET);
            mIsDefaultFilterByOutlet = savedInstanceState.getBoolean(BUNDLE_DEFAULT_FILTER_BY_OUTLET);
            mBirthdayFilter = (Calendar[]) savedInstanceState.getSerializable(BUNDLE_SELECTED_DATE);
            mCustomFilter = savedInstanceState.getString(BUNDLE_CUSTOM_FILTER);
            mFavoritesFilter = savedInstanceState.getString(BUNDLE_FAVORITES_FILTER);
            mSearchString = savedInstanceState.getString(BUNDLE_SEARCH_KEY);
            mSortString = savedInstanceState.getString(BUNDLE_SORT_KEY);
        } else {
            // Assumes the launching intent carries extras, including a map under
            // EXTRAS_SELECTED_ATTENDEES. The tap handler and clearSelectedAttendees use that map
            // without a null check.
            Bundle bundle = getActivity().getIntent().getExtras();
            //noinspection unchecked
            mSelectedAttendees = (HashMap<String, String>) bundle.getSerializable(EXTRAS_SELECTED_ATTENDEES);
            mIsMultiSelect = bundle.getBoolean(EXTRAS_MULTI_SELECT);
            // Only the presence of the key matters here. For example, an outlet extra of 42 gives
            // mIsDefaultFilterByOutlet true and mFilterOutletId 42. Without the key, the id is -1.
            mIsDefaultFilterByOutlet = bundle.containsKey(EXTRAS_SELECTED_OUTLET);
            mFilterOutletId = mIsDefaultFilterByOutlet
                    ? bundle.getLong(EXTRAS_SELECTED_OUTLET)
                    : -1;
        }
        Logger.log(Event.EditEventItemsAttendeesList, Activity.Create);
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout containerForContentView, Bundle savedInstanceState)
    {
        mFragmentToolbar.setTitle(R.string.svm_select_attendee);

        ListView list = new ListView(getActivity());
        list.setId(R.id.add_attendees_list_view);
        // The first query uses only search, sort, outlet and date. The custom and favorites SQL
        // are applied later through update. The command is kept for reloads and for
        // getFilterSqlExpression.
        attendeesCmd = DbAttendees.getAttendeesList(mSearchString, mSortString, mFilterOutletId, mBirthdayFilter);
        mAdapter = new AttendeesListAdapter(this, attendeesCmd.getItems());
        mAdapter.setOnItemClick((view, position) -> {
            AttendeeModel model = mAdapter.getItem(position);
            // Trace: in multi-select mode, tapping an id already in the map removes it. In
            // single-select mode, the map is cleared and the tapped id is put back. So the map
            // ends with exactly that one entry, even when it was already selected.
            if (getSelectedAttendees().containsKey(model.mId) && mIsMultiSelect) {
                getSelectedAttendees().remove(model.mId);
            } else {
                if (!mIsMultiSelect) {
                    clearSelectedAttendees();
                }
                getSelectedAttendees().put(model.mId, model.mShortName);
            }

            // Redraws the rows so their selected state follows the map.
            mAdapter.notifyDataSetChanged();
        });

        mAdapter.setOnMoreItemClick((view, position) -> {
            // The more button opens AttendeesActivity for that attendee's id, passed under
            // "ATTENDEES_ID". It is started without waiting for a result, so this list is not
            // reloaded afterwards.
            Intent intent = new Intent(getActivity(), AttendeesActivity.class);
            String attendeeId = mAdapter.getItem(position).mId;
            intent.putExtra("ATTENDEES_ID", attendeeId);
            getActivity().startActivity(intent);
        });
        list.setAdapter(mAdapter);
        containerForContentView.addView(list);
    }

    @Override
    public void onStart()
    {
        super.onStart();
        Logger.log(Event.EditEventItemsAttendeesList, Activity.Open);
    }

    @Override
    protected void onCreateToolbarMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateToolbarMenu(menu, inflater);

        // The done item is always shown in the toolbar; onMenuItemClick recognises it by this id.
        MenuItem itemSet = menu.add(Menu.NONE, R.id.attendees_menu_action_bar_done, Menu.NONE, R.string.svm_done_label);
        itemSet.setIcon(R.drawable._ic_ab_done);
        MenuItemCompat.setShowAsAction(itemSet, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    protected String getFormUIID() {
        return FORM_UUID;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item)
    {
        if (item.getItemId() == R.id.attendees_menu_action_bar_done) {
            Logger.log(Event.EditEventItemsAttendeesList, Activity.Set);
            Intent intent = new Intent();
            // The map object itself is put in the result, under the same key the caller used to
            // pass the initial selection.
            intent.putExtra(AttendeesListFragment.EXTRAS_SELECTED_ATTENDEES, mSelectedAttendees);
            getActivity().setResult(android.app.Activity.RESULT_OK, intent);
            getActivity().finish();
            return true;
        }
        else
        {
            return super.onMenuItemClick(item);
        }
    }

    @Override
    protected SparseArray<Filter> getFiltersList() {
        SparseArray<Filter> filters = super.getFiltersList();
        // When hasFilters() is true, the base class's list is returned unchanged. None of the
        // setup below runs, including applying a default custom filter.
        if (hasFilters())
            return filters;

        Filter dataFilter = initDataFilter();
        boolean needFilter = false;
        filters.put(FILTER_DATE_ID, dataFilter);

        // The outlet filter is offered only when the caller did not fix an outlet. Building it
        // also resets mFilterOutletId to -1.
        if(!mIsDefaultFilterByOutlet)
            filters.put(FILTER_OUTLET_ID, initOutletFilter());
        if (DbCustomFilters.haveCustomFilters(CUSTOM_FILTER_CODE)) {
            Filter filter = new Filter.FilterBuilder(Filter.Type.CUSTOM_VIEW, FILTER_CUSTOM_FILTER_ID, FILTER_TAG)
                    .setFilterName(getString(R.string.label_outlet_custom_filter))
                    .setFilterExtraData(CustomFilters.getInstance(CUSTOM_FILTER_CODE))
                    .build();

            // If a default custom filter exists, it is initialised and its SQL is stored in
            // mCustomFilter. The list is then reloaded below, so the first screen already reflects
            // it.
            needFilter = CustomFilter.hasDefaultFilter(CUSTOM_FILTER_CODE, this, getToolbarActivity(), true);
            if (needFilter) {
                ((CustomFilter) filter).initDefaultFilter(CUSTOM_FILTER_CODE);
                mCustomFilter = ((CustomFilter) filter).getPreparedSql();
            }
            filters.put(FILTER_CUSTOM_FILTER_ID, filter);
        }
        if(needFilter)
            updateAttendeesList();

        return filters;
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putSerializable(BUNDLE_KEY_SELECTED_ATTENDEES, mSelectedAttendees);
        outState.putBoolean(BUNDLE_KEY_MULTI_SELECT, mIsMultiSelect);
        outState.putLong(BUNDLE_SELECTED_OUTLET, mFilterOutletId);
        outState.putBoolean(BUNDLE_DEFAULT_FILTER_BY_OUTLET, mIsDefaultFilterByOutlet);
        outState.putSerializable(BUNDLE_SELECTED_DATE, mBirthdayFilter);
        outState.putString(BUNDLE_CUSTOM_FILTER, mCustomFilter);
        outState.putString(BUNDLE_FAVORITES_FILTER, mFavoritesFilter);
        outState.putString(BUNDLE_SEARCH_KEY, mSearchString);
        outState.putString(BUNDLE_SORT_KEY, mSortString);
    }

    @Override
    public void onFilterSelected(Filter filter) {
        super.onFilterSelected(filter);

        switch (filter.getFilterId()) {
            case FILTER_DATE_ID:
                // A null filter value clears the date restriction; otherwise the calendar array
                // from the CustomFilter is used.
                mBirthdayFilter = (filter.getFilterValue() != null)
                        ? ((CustomFilter) filter).getCalendarArrayValue()
                        : null;
                break;

            case FILTER_OUTLET_ID:
                // The selected list item's filterStringId is parsed as the outlet id, so an item
                // "15" gives 15. Deselecting gives -1. A non-numeric id would throw
                // NumberFormatException.
                mFilterOutletId =
                        filter.isSelected()
                        ? Long.parseLong(((ListItemValueModel) filter.getFilterValue()).filterStringId)
                        : -1;
                break;
            case FILTER_CUSTOM_FILTER_ID:
                //noinspection ConstantConditions
                mCustomFilter = ((CustomFilter) filter).getPreparedSql();
                break;
            // Favorites SQL is kept separately from the custom filter. onFiltersReset does not
            // change it.
            case FILTER_FAVORITES_ID:
                mFavoritesFilter = ((CustomFilter) filter).getPreparedSql();
        }
        // Every filter change, including ids not matched above, ends in a reload with all current
        // criteria.
        updateAttendeesList();
    }

    @Override
    public void onFiltersReset() {
        super.onFiltersReset();
        // A caller-fixed outlet survives a reset; only an outlet chosen in the toolbar is cleared.
        if(!mIsDefaultFilterByOutlet)
            mFilterOutletId = -1;
        mBirthdayFilter = null;
        mCustomFilter = null;

        updateAttendeesList();
    }

    @Override
    public boolean filterValidate(String preparedSql) {
        // Null SQL is accepted, and so is SQL equal to the custom filter already in use; only
        // other SQL is checked by DbAttendees.validateProductListQuery.
        return (preparedSql == null)
                || TextUtils.equals(preparedSql, mCustomFilter)
                || DbAttendees.validateProductListQuery(preparedSql) ;
    }

    @Override
    public String getFilterSqlExpression() {
        // Before onCreateView has built the command, this returns null.
        if (attendeesCmd != null)
            return attendeesCmd.getFilter();
        return null;
    }

    @Override
    public void onSearchChanged(String text) {
        super.onSearchChanged(text);
        // The typed text is combined with the columns from DbAttendees.getSearchProjection into a
        // search expression. That expression, not the raw text, is what gets saved and passed to
        // the query.
        mSearchString = Utils.genSearchStr(DbAttendees.getSearchProjection(), text);
        updateAttendeesList();
    }

    @Override
    public void onSortChanged(SortHelper.SortModel newSort) {
        super.onSortChanged(newSort);
        // The sort model's prepared string is stored as is, so it survives recreation through the
        // saved bundle.
        mSortString = newSort.mSortStr;
        updateAttendeesList();
    }

    @Override
    public Integer getFragmentNameId() {
        return R.string.svm_select_attendee;
    }

    /**
     * Returns the field itself, so changes made through it alter the selection returned on done.
     */
    public HashMap<String, String> getSelectedAttendees()
    {
        return mSelectedAttendees;
    }

    public void clearSelectedAttendees() {
        mSelectedAttendees.clear();
    }


    /**
     * Reloads the list with the current search, sort and filters.
     */
    private void updateAttendeesList() {
        // Passes all six criteria, so a change to one keeps the others in effect. Requires
        // onCreateView to have run, since both attendeesCmd and mAdapter are created there.
        attendeesCmd.update(mSearchString, mSortString, mFilterOutletId, mBirthdayFilter, mCustomFilter, mFavoritesFilter);
        mAdapter.setItems(attendeesCmd.getItems());
    }

    private Filter initOutletFilter() {
        ListAdapter adapter = new ListAdapter(getActivity(), DbAttendees.getFilterOutletList());
        // Starts with no outlet chosen, even if a value was restored from the saved bundle.
        mFilterOutletId = -1;
        return new Filter.FilterBuilder(Filter.Type.LIST, FILTER_OUTLET_ID, FILTER_TAG)
                .setFilterExtraData(adapter)
                .setFilterName(getResources().getString(R.string.svm_attendee_filter_outlets)).
                        build();
    }

    private Filter initDataFilter() {
        // Selections made in the AttendeesDataFilter view arrive in onFilterSelected under
        // FILTER_DATE_ID and set mBirthdayFilter.
        return new Filter.FilterBuilder(Filter.Type.CUSTOM_VIEW, FILTER_DATE_ID, FILTER_TAG)
                .setFilterExtraData(new AttendeesDataFilter())
                .setFilterName(getResources().getString(R.string.svm_attendee_filter_date_name))
                .build();
    }

}
