/*
 * Lets the user pick outlets as task subjects from a filterable multi-select list and writes the
 * choice back through DbSubjects. onCreate restores or creates the filter state, and onCreateView
 * builds the list once via initOutletList. Each later filter, search or map change edits
 * mFiltersParams and calls refreshSubjectsList, which reruns the shared dbOutletsListCmd and
 * updates the adapter. The adapter reads the selection map through getSelectedItems. The done
 * action saves here or, in tab mode, defers to OutletTaskFragment, and the map filter runs in a
 * separate activity whose result returns through onActivityResult.
 */
package com.solroren.sw.general.outlets_task.edit.subjects;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.solroren.dbProviders.mainDb.supervisor.outlets.OutletModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.outlets.MultiSelectValue;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;
import com.solroren.sw.corelib.ui.toolbar.filter.Filter;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.CustomFilter;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.db.DbCustomFilters;
import com.solroren.sw.corelib.utils.Utils;
import com.solroren.sw.corelib.widget.ListViewEmpty;
import com.solroren.sw.general.outlets.IOutletListHelper;
import com.solroren.sw.general.outlets.OutletsListAdapter;
import com.solroren.sw.general.outlets_task.edit.OutletTaskFragment;
import com.solroren.sw.general.territory.db.DbTerritory;
import com.solroren.sw.general.territory.db.DbTerritoryFilters;
import com.solroren.sw.pluginApi.prefs.MobileModuleMode;
import com.solroren.sw.supervisor.outlets.OutletFilters;
import com.solroren.sw.supervisor.outlets.db.DbOutlets;
import com.solroren.sw.supervisor.territory.TerritoryMapFilterActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Serves as its own list helper: selection is always multi-select, and there are no event,
 * highlighted or initial outlets.
 */
public class OutletsFragment extends ToolbarFragment implements IOutletListHelper {
    /**
     * The three map-filter keys below are written to the state bundle only while a map filter is
     * active.
     */
    private static final String BUNDLE_FILTERS_VALUE = "SubjectsFragmentNew.BUNDLE_FILTERS_VALUE";
    private static final String BUNDLE_FILTER_TYPE = "SubjectsFragmentNew.FILTER_TYPE";
    private static final String BUNDLE_FILTER_DATA = "SubjectsFragmentNew.FILTER_DATA";
    private static final String BUNDLE_FILTER_PARCELABLE_DATA = "SubjectsFragmentNew.FILTER_EXTRA_DATA";
    private static final String KEY_SELECTED_OUTLETS = "KEY_SELECTED_OUTLETS";
    private static final String KEY_SELECTED_POSITION = "KEY_SELECTED_POSITION";
    private static final String KEY_COLLAPSED_STATE = "KEY_COLLAPSED_STATE";
    /**
     * Matches the map screen's result in onActivityResult to the request sent by showMapFilter.
     */
    private static final int REQUEST_CODE_MAP_FILTER = 102;
    private static final int LOADER_ID = 7;

    /**
     * Maps outlet id to outlet name for the chosen outlets. It is null until initOutletList fills
     * it from DbSubjects or from saved state, and it is the same map the adapter reads and
     * clearSelectedItems empties.
     */
    private HashMap<Long, String> mSelectedOutlets = null;
    /**
     * -1 means no stored position; it is handed to the adapter before its first update.
     */
    private int mSelectedPosition = -1;
    /**
     * True while last-visit info is shown expanded; it picks the toggle's icon and title and is
     * saved across recreation.
     */
    private boolean mCollapsedButtonState;

    private int mSubjectTypeId;

    /**
     * Never reassigned in this class, so each DbOutlets query here receives null for it.
     */
    private String mAttendeesId = null;

    private OutletsListAdapter mAdapter;

    private boolean mShowOutletsTab;
    /**
     * Created once per fragment instance; the adapter's queryForItems and getFilterSqlExpression
     * both read from it.
     */
    private DbOutlets.DbOutletsListCmd dbOutletsListCmd;

    /**
     * mFiltersParams is the live filter state fed to every query; newFilterParams is the snapshot
     * filter 14 restores from when it is switched off.
     */
    private OutletFilters mFiltersParams;
    private OutletFilters newFilterParams;
    /**
     * Set to null in onCreate and never reassigned.
     */
    private ArrayList<String> mOutletsFilter;
    /**
     * Filters keyed by fixed ids (1 to 20) assigned in getFiltersList; other methods fetch ids 5,
     * 6, 8 and 16 directly.
     */
    private SparseArray<Filter> mFiltersList;

    /**
     * -1 means no map filter. The data array and parcelable are sent back to the map screen so it
     * reopens with its earlier state.
     */
    private int mMapFilterType;
    private double[] mMapFilterData;
    private Parcelable mMapFilterParcelableData;

    /**
     * Set in onCreateView; it decides whether territory filter 4 is added and is passed inverted
     * to the responsible-person filter.
     */
    private boolean mIsTerritoryFilterVisible;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mShowCommonMenuToolbar = true;
        mShowNavigationBack = true;
        newFilterParams = new OutletFilters();
        mOutletsFilter = null;
        Bundle arg = getActivity().getIntent().getExtras();
        mShowOutletsTab = arg.getBoolean("BUNDLE_KEY_SHOW_OUTLETS_TAB", false);
        // Tab mode picks a different toolbar mode and also hides the count title and changes what
        // the done action does.
        mToolbarUseMode = mShowOutletsTab ? 2 : 0;
        // Falls back to DbSubjects.KEY_OUTLETS when the extra is missing.
        mSubjectTypeId = arg.getInt(SubjectsActivity.BUNDLE_KEY_SUBJECT_TYPE, DbSubjects.KEY_OUTLETS);
        if (savedInstanceState != null) {
            mFiltersParams = savedInstanceState.getParcelable(OutletsFragment.BUNDLE_FILTERS_VALUE);
            // The -1 default matches the case where onSaveInstanceState skipped the map keys
            // because no map filter was active.
            mMapFilterType = savedInstanceState.getInt(BUNDLE_FILTER_TYPE, -1);
            mMapFilterData = savedInstanceState.getDoubleArray(BUNDLE_FILTER_DATA);
            mMapFilterParcelableData = savedInstanceState.getParcelable(BUNDLE_FILTER_PARCELABLE_DATA);
        } else {
            mFiltersParams = new OutletFilters();
            mMapFilterType = -1;
            // Fresh start: the outlet scope is initialised with the null attendee id and null
            // outlet filter held here.
            DbOutlets.initOutletIdsScope(mAttendeesId, mFiltersParams, mOutletsFilter);
        }
        Logger.log(Event.TaskCreateEditViewPageSubjectsTypesSubjects, Activity.Create);
    }

    @Override
    protected void onCreateView(LayoutInflater layoutInflater, FrameLayout container, Bundle savedInstanceState) {
        // The title is the subject label plus the selected count, for example label X with 3
        // outlets gives "X (3)". On first creation mSelectedOutlets is still null here because
        // initOutletList runs below, so only the label shows until the count listener fires.
        if (!mShowOutletsTab) {
            String title = String.format(Locale.getDefault(), "%s%s",
                    DbSubjects.getSubjectLabel(mSubjectTypeId),
                    (mSelectedOutlets == null || mSelectedOutlets.size() <= 0)
                            ? ""
                            : (" (" + String.valueOf(mSelectedOutlets.size()) + ")"));
            mFragmentToolbar.setTitle(title);
        }

        ListViewEmpty mListView = new ListViewEmpty(getActivity());
        initOutletList(mListView, savedInstanceState);

        // Привязываем адаптер
        mListView.setAdapter(mAdapter);

        //определяем видимость фильтра Territory
        mIsTerritoryFilterVisible = DbTerritoryFilters.hasMultipleTerritory(mFiltersParams.isLimitedOutlets);

        container.addView(mListView);
    }

    private void initOutletList(ListViewEmpty listView, Bundle savedInstanceState) {
        // The first view creation builds the command and the adapter. If the view is rebuilt while
        // this instance lives on, both already exist, so only a refresh runs and the selection is
        // kept.
        if (null == dbOutletsListCmd) {
            dbOutletsListCmd = DbOutlets.getOutletsWithExtendedLastVisitInfo(mAttendeesId, mFiltersParams, mOutletsFilter);

            // The adapter pulls rows from the shared command on each update, so a command rerun in
            // refreshSubjectsList shows on the next update.
            mAdapter = new OutletsListAdapter(this, listView, this, savedInstanceState) {
                @Override
                protected List<OutletModel> queryForItems() {
                    return dbOutletsListCmd.getList();
                }

            };
            if (!mShowOutletsTab) {
                // The adapter's total count replaces the title, for example 12 gives "X (12)" and
                // 0 gives the label alone.
                mAdapter.setOnCountChangeListener(totalCount ->
                {
                    String title = String.format(Locale.getDefault(), "%s%s",
                            DbSubjects.getSubjectLabel(mSubjectTypeId),
                            (totalCount > 0)
                                    ? (" (" + String.valueOf(totalCount) + ")")
                                    : "");
                    mFragmentToolbar.setTitle(title);
                });
            }
            // First creation loads the stored selection from DbSubjects. After recreation the
            // selection, position and toggle come back from the bundle written by
            // onSaveInstanceState.
            if (savedInstanceState == null) {
                mSelectedOutlets = DbSubjects.getSelectedOutlets();
            } else {
                mSelectedPosition = savedInstanceState.getInt(OutletsFragment.KEY_SELECTED_POSITION);
                mCollapsedButtonState = savedInstanceState.getBoolean(OutletsFragment.KEY_COLLAPSED_STATE);
                mSelectedOutlets = (HashMap<Long, String>) savedInstanceState.getSerializable(KEY_SELECTED_OUTLETS);
            }

            // The stored position must reach the adapter before the first update renders the rows.
            mAdapter.onSelectedPositionChanged(mSelectedPosition);
            mAdapter.update();
        } else {
            refreshSubjectsList();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.log(Event.TaskCreateEditViewPageSubjectsTypesSubjects, Activity.Open);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // A HashMap is Serializable, so it is stored as is; the cast in initOutletList reverses
        // this.
        outState.putSerializable(KEY_SELECTED_OUTLETS, mSelectedOutlets);
        outState.putInt(KEY_SELECTED_POSITION, mSelectedPosition);
        outState.putBoolean(KEY_COLLAPSED_STATE, mCollapsedButtonState);
        outState.putParcelable(BUNDLE_FILTERS_VALUE, mFiltersParams);
        if (mMapFilterType != -1) {
            outState.putInt(BUNDLE_FILTER_TYPE, mMapFilterType);
            outState.putDoubleArray(BUNDLE_FILTER_DATA, mMapFilterData);
            outState.putParcelable(BUNDLE_FILTER_PARCELABLE_DATA, mMapFilterParcelableData);
        }
    }

    @Override
    protected void onCreateToolbarMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateToolbarMenu(menu, menuInflater);

        // The filter item is pinned when there is room, sort is removed, and the done action is
        // always shown.
        menu.findItem(R.id.menu_filter).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

        menu.removeItem(R.id.menu_sort);
        MenuItem menuItem = menu.add(Menu.NONE, R.id.outlets_list_fragment_action_bar_expand_last_visit, 0,
                mCollapsedButtonState ? R.string.label_hide_last_visit_info : R.string.label_show_last_visit_info);

        menuItem.setIcon(mCollapsedButtonState ? R.drawable.ic_add_list : R.drawable.ic_add_full)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

        menu.add(Menu.NONE, R.id.outlet_task_subjects_menu_action_bar_done, 0, R.string.svm_done_label)
                .setIcon(R.drawable._ic_ab_done)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        int itemId = item.getItemId();
        // Only logs; control falls through to the base handler, whose result is returned.
        if (itemId == R.id.menu_filter) {
            Logger.log(Event.MainboardOutletListFormFilters, Activity.Open);
        } else if (itemId == R.id.outlet_task_subjects_menu_action_bar_done) {
            // In tab mode the frame holds the task editor, which is asked to save; if it is not an
            // OutletTaskFragment, nothing happens. Outside tab mode, saveOutletSubject also closes
            // the activity.
            if (mShowOutletsTab && (getActivity() != null)) {
                FragmentManager fm = getActivity().getSupportFragmentManager();
                Fragment fragmentNew = fm.findFragmentById(R.id.activity_frame_layout);
                if (fragmentNew instanceof OutletTaskFragment)
                    ((OutletTaskFragment) fragmentNew).canSaveTask();
            } else
                saveOutletSubject();
            return true;
        } else if (itemId == R.id.outlets_list_fragment_action_bar_expand_last_visit) {
            // XOR with true flips the flag; the icon, title and adapter then follow the new value.
            mCollapsedButtonState ^= true;
            item.setIcon(mCollapsedButtonState ? R.drawable.ic_add_list : R.drawable.ic_add_full);
            item.setTitle(mCollapsedButtonState ? R.string.label_hide_last_visit_info : R.string.label_show_last_visit_info);
            mAdapter.setLastVisitAllExpanded(mCollapsedButtonState);
            return true;
        }
        return super.onMenuItemClick(item);
    }

    public boolean saveOutletSubject() {
        //save
        Logger.log(Event.TaskCreateEditViewPageSubjectsTypesSubjects, Activity.Save);
        // Ids become decimal strings, for example 42 becomes "42", in HashMap iteration order.
        ArrayList<String> list = new ArrayList<String>();
        for (Long key : mSelectedOutlets.keySet()) {
            list.add(Long.toString(key));
        }
        // An empty selection calls addOrgstucture and any selection calls clearOrgstucture; both
        // run before the subject list is updated.
        if (mSelectedOutlets.size() == 0) {
            DbSubjects.addOrgstucture();
        } else {
            DbSubjects.clearOrgstucture();
        }
        DbSubjects.updateSubject(mSubjectTypeId, list);
        DbSubjects.refreshTaskOutletsMap();
        // Returns DbSubjects.canSave only in tab mode; otherwise it finishes the host activity and
        // returns false.
        boolean canSave = false;
        if (mShowOutletsTab) {
            canSave = DbSubjects.canSave();
        } else {
            getActivity().finish();
        }
        return canSave;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Stays 0 unless the result is OK, so a cancel resets the map label and deselects filter
        // 16.
        int selOutletsCount = 0;
        if (requestCode == REQUEST_CODE_MAP_FILTER) {
            if (resultCode == android.app.Activity.RESULT_OK) {
                mMapFilterType = data.getIntExtra("FILTER_TYPE", -1);
                mMapFilterData = data.getDoubleArrayExtra("FILTER_DATA");
                mMapFilterParcelableData = data.getParcelableExtra("FILTER_EXTRA_DATA");
                selOutletsCount = data.getIntExtra("SELECTED_OUTLETS_COUNT", 0);
                // For example, 5 selected outlets turn the map filter on, while 0 leaves it off
                // even though the type and data are kept.
                mFiltersParams.useMapFilter = selOutletsCount > 0;
            } else {
                // Any result other than OK drops the stored map-filtered outlets along with the
                // map state.
                clearMapFilter();
            }
            // The label, list, filter list and menu icon are refreshed in that order so they all
            // reflect the new map state.
            updateMapFilterTextValue(selOutletsCount);
            refreshSubjectsList();
            refreshFiltersList();
            updateMenuItemIcon();
        }
    }

    @Override
    public HashMap<Long, String> getSelectedItems() {
        return mSelectedOutlets;
    }

    @Override
    public HashMap<Long, String> getInitialOutletsForEvent() {
        // Always a new empty map: this screen starts with no preset outlets.
        return new HashMap<Long, String>();
    }

    @Override
    public void clearSelectedItems() {
        // Clears in place, so the adapter, which holds the same map, sees the empty selection.
        mSelectedOutlets.clear();
    }

    @Override
    public void updateMenu() {

    }

    @Override
    public String getEventId() {
        return null;
    }

    @Override
    public ArrayList<String> getHighlightedItems() {
        return null;
    }

    @Override
    public boolean isMultiSelect() {
        return true;
    }

    @Override
    public boolean isAllowedMultiSelect() {
        return true;
    }

    @Override
    public Integer getFragmentNameId() {
        return null;
    }

    @Override
    public void onSearchChanged(String searchText) {
        super.onSearchChanged(searchText);
        // The search string is built from the outlet filter projection and the typed text, then
        // the list reruns with it.
        mFiltersParams.search = Utils.genSearchStr(DbOutlets.getFilterProjection(), searchText);
        refreshSubjectsList();
    }

    /**
     * Removes the stored map-filtered outlets in the database, then resets the in-memory map
     * state.
     */
    private void clearMapFilter() {
        DbTerritory.deleteMapFilteredOutlets();
        clearMapFilterData();
    }

    @Override
    protected SparseArray<Filter> getFiltersList() {
        // The filters are built only when the base list is empty, so repeated calls keep existing
        // filters and their selections.
        mFiltersList = super.getFiltersList();
        if (!hasFilters()) {
            // Outside supervisor mode only filters 1, 2, 3, 5 and 8 are added.
            boolean isSupervisorMode = Preferences.getObj().getMMMode() == MobileModuleMode.Supervisor;

            if (isSupervisorMode) {
                Filter geographyFilter = mFiltersParams.initGeographyMultiLevelFilter(getActivity());
                mFiltersList.put(0, geographyFilter);
            }
            mFiltersList.put(1, mFiltersParams.initClassificationFilter(getActivity()));
            mFiltersList.put(2, mFiltersParams.initAltClassificationFilter(getActivity()));
            mFiltersList.put(3, mFiltersParams.initCustFilter(getActivity()));

            if(mIsTerritoryFilterVisible && isSupervisorMode) {
                mFiltersList.put(4, mFiltersParams.initTerritoriesFilter(getActivity()));
            }
            Filter responsiblePersonFilter = mFiltersParams.initResponsiblePersonFilter(getActivity(), !mIsTerritoryFilterVisible);
            mFiltersList.put(5, responsiblePersonFilter);
            if (isSupervisorMode) {
                // The route filter is linked to the responsible-person filter; onFiltersReset
                // refreshes the two together.
                mFiltersList.put(6, mFiltersParams.initRouteFilter(getActivity(), responsiblePersonFilter));
            }

            Filter networkTypeFilter = null;
            if (isSupervisorMode) {
                networkTypeFilter = mFiltersParams.initNetworkTypeFilter(getActivity());
                mFiltersList.put(7, networkTypeFilter);
            }
            
            // Receives the network-type filter, which is null outside supervisor mode, plus a flag
            // that is true outside supervisor mode.
            mFiltersList.put(8, mFiltersParams.initNetworkFilter(getActivity(), networkTypeFilter, !isSupervisorMode));

            if (isSupervisorMode) {
                mFiltersList.put(9, mFiltersParams.initFormatFilter(getActivity()));
                mFiltersList.put(10, mFiltersParams.initStatusFilter(getActivity()));
                // Filter 14 narrows to the chosen outlets; onFilterSelected handles it specially.
                mFiltersList.put(14, mFiltersParams.initChoosedTTFilter(getActivity()));

                //for supervisor outlet list segment filter is added only for MARS scheme
                if (Preferences.getObj().B_MARS_MODE.get()) {
                    mFiltersList.put(11, mFiltersParams.initSegmentsFilter(getActivity()));
                }

                if (Preferences.getObj().getMMMode() == MobileModuleMode.Supervisor) {
                    if (DbCustomFilters.haveCustomFilters("route")) {
                        mFiltersList.put(15, mFiltersParams.initCustomFilterRoute());
                    }

                    // Filter 16 opens the map screen from onFilterSelected;
                    // updateMapFilterTextValue sets its label.
                    mFiltersList.put(16, mFiltersParams.initMapFilter(getActivity()));
                    mFiltersList.put(17, mFiltersParams.initOutletCustFieldsFilter());
                }

                mFiltersList.put(12, mFiltersParams.initNetworkExtFormatsFilter(getActivity()));

                // When a default custom filter applies, its SQL goes straight into mFiltersParams,
                // and the refresh at the end makes the first list match it.
                boolean isBuiltInFilterRequestFocused = false;
                if (DbCustomFilters.haveCustomFilters("svmOutletsList")) {
                    Filter customFilterOutletsList = mFiltersParams.initCustomFilterOutletsList();
                    isBuiltInFilterRequestFocused = CustomFilter.hasDefaultFilter("svmOutletsList", this, getToolbarActivity(), true);
                    if (isBuiltInFilterRequestFocused)
                    {
                        CustomFilter cf = (CustomFilter) customFilterOutletsList;
                        cf.initDefaultFilter("svmOutletsList");
                        mFiltersParams.customFilterSQL = cf.getPreparedSql();
                    }
                    mFiltersList.put(13, customFilterOutletsList);
                }

                mFiltersList.put(18, mFiltersParams.initPromoFilter(getActivity()));
                mFiltersList.put(19, mFiltersParams.initFilterMerchWithVisits(getActivity()));

                Filter lastSoldFilter = mFiltersParams.initLastSoldFilter(getActivity());
                // The last-sold filter is added only when its init returns a filter.
                if (null != lastSoldFilter) {
                    mFiltersList.put(20, lastSoldFilter);
                }

                if(isBuiltInFilterRequestFocused)
                    refreshSubjectsList();
            }
        }
        return mFiltersList;
    }

    @Override
    public void onFilterSelected(Filter item) {
        super.onFilterSelected(item);

        int filterId = item.getFilterId();

        switch (filterId) {
            case 14:
                // Selecting 14 stores the chosen value and the selected ids as the key set's
                // string, for example ids 5 and 9 give "[5, 9]" in HashMap order, then snapshots
                // the params. Deselecting clears the value and copies the snapshot back over the
                // live params.
                if(item.isSelected())
                {
                    mFiltersParams.choosed = (MultiSelectValue) item.getFilterValue();
                    mFiltersParams.mSelectedOutlets = mSelectedOutlets.keySet().toString();
                    copyParams(mFiltersParams,newFilterParams);
                }else
                {
                    mFiltersParams.choosed = null;
                    copyParams(newFilterParams,mFiltersParams);
                }
                break;
            case 16:
                // The filter UI is closed first, then the map opens; the refresh below runs before
                // the map result arrives.
                onFilteringDone();
                showMapFilter();
                break;
            default:
                // Other filters are handed the whole list so dependent filters can update with
                // them.
                mFiltersParams.onFilterSelected(item, mFiltersList, getContext());
                break;
        }
        refreshSubjectsList();
    }

    /**
     * Copies 17 filter fields; search, choosed, useMapFilter and the selected-outlet string keep
     * the target's own values.
     */
    private void copyParams(OutletFilters currentFilter, OutletFilters target)
    {
        target.status = currentFilter.status;
        target.geographyGuid = currentFilter.geographyGuid;
        target.orgStructureId = currentFilter.orgStructureId;
        target.networkType = currentFilter.networkType;
        target.network = currentFilter.network;
        target.format = currentFilter.format;
        target.classification = currentFilter.classification;
        target.altClassification = currentFilter.altClassification;
        target.custId = currentFilter.custId;
        target.segmentId = currentFilter.segmentId;
        target.externalFormat = currentFilter.externalFormat;
        target.customFilterSQL = currentFilter.customFilterSQL;
        target.favoritesFilterSQL = currentFilter.favoritesFilterSQL;
        target.route = currentFilter.route;
        target.sessionStatus = currentFilter.sessionStatus;
        target.promo = currentFilter.promo;
        target.merchWithVisits = currentFilter.merchWithVisits;
    }

    private void showMapFilter() {
        boolean selected = mFiltersParams.useMapFilter;
        mFiltersParams.useMapFilter = false;
        HashMap<Long, String> outletList = new HashMap<>();
        // The map screen gets every outlet matching the current filters, keyed by id. The map
        // filter is off for this query alone, so the map can widen its earlier selection.
        List<OutletModel> list = DbOutlets.getOutlets(mAttendeesId, mFiltersParams, mOutletsFilter).getList();
        mFiltersParams.useMapFilter = selected;
        for (OutletModel item : list) {
            outletList.put(item.mId, item.mOutletName);
        }

        // The map screen gets the outlet map plus the earlier map state; its result comes back
        // through onActivityResult under REQUEST_CODE_MAP_FILTER.
        Intent intent = new Intent(getActivity(), TerritoryMapFilterActivity.class);
        intent.putExtra("OUTLET_LIST", outletList);
        intent.putExtra("FILTER_TYPE", mMapFilterType);
        intent.putExtra("FILTER_DATA", mMapFilterData);
        intent.putExtra("FILTER_EXTRA_DATA", mMapFilterParcelableData);
        startActivityForResult(intent, REQUEST_CODE_MAP_FILTER);
    }

    public void updateMapFilterTextValue(int selOutletsCount) {
        // A count of 0 or less gives the plain summary and deselects filter 16. The update is
        // skipped until the filter list exists.
        String mapButtonLabel = (selOutletsCount <= 0)
                ? getContext().getString(R.string.label_svm_territory_map_filter_summary)
                : getContext().getString(R.string.label_svm_territory_map_filter_summary_selected);
        if (mFiltersList != null) {
            Filter filter = mFiltersList.get(16);
            filter.setTextValue(mapButtonLabel);
            filter.setSelected(selOutletsCount > 0);
        }
    }

    private void clearMapFilterData() {
        // -1 is the unset value that onSaveInstanceState tests before writing the map keys.
        mMapFilterType = -1;
        mMapFilterParcelableData = null;
        mMapFilterData = null;
        mFiltersParams.useMapFilter = false;
    }

    @Override
    public void onFiltersReset() {
        super.onFiltersReset();
        // After params are cleaned, the route (5, 6) and network (8) filters are rebuilt from
        // them, the list reruns, and the map filter is cleared last, both its database rows and
        // its fields.
        mFiltersParams.clean();
        mFiltersParams.refreshRouteList(mFiltersList.get(5), mFiltersList.get(6));
        mFiltersParams.refreshNetworkList(mFiltersList.get(8));
        refreshSubjectsList();
        clearMapFilter();
    }

    @Override
    public boolean filterValidate(String filterStr) {
        boolean isFilterValid = true;

        String oldFilter = mFiltersParams.customFilterSQL;

        // A null or unchanged string is valid without a query. Otherwise the candidate SQL is
        // swapped in only to build and validate a throwaway query, then the old SQL is restored so
        // the live params stay as they were.
        if ((filterStr != null) && !TextUtils.equals(filterStr, oldFilter)) {
            mFiltersParams.customFilterSQL = filterStr;
            isFilterValid = DbOutlets.getOutlets(mAttendeesId, mFiltersParams, null).validateSql();
            mFiltersParams.customFilterSQL = oldFilter;
        }

        return isFilterValid;
    }

    @Override
    public String getFilterSqlExpression() {
        // Returns the SQL filter of the shared command as it was last built.
        return dbOutletsListCmd.getFilter();
    }

    private void refreshSubjectsList() {
        // Reruns the shared command with the current params; the adapter update then pulls the new
        // rows via queryForItems.
        dbOutletsListCmd.updateOutletsWithExtendedVisitInfo(mAttendeesId, mFiltersParams);
        mAdapter.update();
    }
}
