/*
 * Shows a list of organizations that can be searched, sorted and filtered, and starts an
 * organization visit from it. The action bar gets three adapters, and all of them write into one
 * shared ABInfo, which holds the search text, the sort type and four filter slots. Each change
 * calls update, which recomputes the filter indicator and re-queries the list through
 * DbOrganizationList using the CursorOrder made in onCreate. onCreate builds the adapter and
 * onCreateView binds it to the list, so onCreate must run first. A row click opens a visit for
 * that organization, and the button above the list starts a visit for a newly generated ID.
 */
package com.solroren.sw.builders.ui.visitchoice;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.actionbarV5.AbsActionBarAdapter;
import com.solroren.sw.SWE.actionbarV5.pages.main.filter.AbsFilterAdapter;
import com.solroren.sw.SWE.actionbarV5.pages.main.filter.IFilterAdapter;
import com.solroren.sw.SWE.actionbarV5.pages.main.sort.AbsSortAdapter;
import com.solroren.sw.SWE.actionbarV5.pages.main.sort.ISortAdapter;
import com.solroren.sw.SWE.actionbarV5.pages.main.sort.SortColumnData;
import com.solroren.sw.corelib.compat.filter.sort.eSortType;
import com.solroren.sw.SWE.actionbarV5.pages.search.AbsSearchAdapter;
import com.solroren.sw.SWE.actionbarV5.pages.search.ISearchAdapter;
import com.solroren.sw.supervisor.gps.dialogs.MockLocationDialog;
import com.solroren.sw.SWE.utils.Commons;
import com.solroren.sw.builders.base.ActionBarInfo;
import com.solroren.sw.builders.base.EVisitType;
import com.solroren.sw.builders.base.VisitHelper;
import com.solroren.sw.builders.base.XFragmentWIP;
import com.solroren.sw.builders.db.organization.DbOrganizationFilters;
import com.solroren.sw.builders.db.organization.DbOrganizationList;
import com.solroren.sw.builders.ui.organization.OrganizationAdapter;
import com.solroren.sw.core.db.collection.DbBase;
import com.solroren.sw.core.widget.ListViewEmpty;
import com.solroren.sw.core.widget.SpinnerWidget;

import ra.dbengine.CursorOrder;

public class OrganizationListFragment extends XFragmentWIP implements AdapterView.OnItemClickListener,
        View.OnClickListener
{
    /**
     * Cursor-backed adapter over mCursorOrder. It is created in onCreate, attached to the list in
     * onCreateView, and used to map a clicked position back to an organization ID.
     */
    private OrganizationAdapter mAdapter;
    /**
     * Shared state for search text, sort type and the four filter values that update reads. It is
     * created with the fragment, so the adapters below can write to it before any view exists.
     */
    private ABInfo mActionBarInfo = new ABInfo();

    /**
     * Query handle shared by the adapter and DbOrganizationList.update; re-querying through it
     * refreshes the rows the adapter shows.
     */
    private CursorOrder mCursorOrder;

    private final ISearchAdapter mSearchAdapter = new AbsSearchAdapter()
    {
        @Override
        public void onSearchTextChanged(String newSearchText)
        {
            // The text is stored before update runs, because update reads it back from
            // mActionBarInfo.
            mActionBarInfo.setSearchText(newSearchText);
            update();
        }

        @Override
        public String getSearchText()
        {
            return mActionBarInfo.getSearchText();
        }
    };

    /**
     * Offers a single sortable column, by name. The chosen direction is stored in mActionBarInfo
     * and applied by the update that follows.
     */
    private final ISortAdapter mSortAdapter = new AbsSortAdapter()
    {
        @Override
        public SparseArray<SortColumnData> getColumnsList()
        {
            SparseArray<SortColumnData> data = new SparseArray<SortColumnData>();
            SortColumnData columnData = new SortColumnData(R.string.bld_organization_sort_name);
            // Carries the current direction so the sort popup shows what is in effect.
            columnData.setSortOrder(mActionBarInfo.getSortType());
            // Key 0 is the only column, which is why onToggleColumn does not look at columnId.
            data.put(0, columnData);
            return data;
        }

        @Override
        public void onToggleColumn(int columnId, eSortType sortType)
        {
            mActionBarInfo.setSortType(sortType);
            // The indicator set here is recomputed from the four filter values by the update call
            // that follows.
            OrganizationListFragment.this.swActionBar.setFilterIndicatorState(mActionBarInfo.isFilterActive());
            update();
        }
    };

    /**
     * Builds the filter popup content and keeps it in mFilters, so the four spinners and their
     * selections last between popup openings.
     */
    private final IFilterAdapter mFilterAdapter = new AbsFilterAdapter()
    {
        private View[] mFilters = null;

        @Override
        public View[] getPopupWindowContentViews()
        {
            // The views are built once, on the first request, and later calls return the same
            // array; mFilters is null until then.
            if (mFilters == null)
            {
                SpinnerWidget typeFilter = (SpinnerWidget) LayoutInflater.from(getActivity()).inflate(
                        R.layout.bld_common_filter, null);
                initOrganizationTypeFilter(typeFilter);

                SpinnerWidget holdingFilter = (SpinnerWidget) LayoutInflater.from(getActivity()).inflate(
                        R.layout.bld_common_filter, null);
                initHoldingFilter(holdingFilter);

                SpinnerWidget roleFilter = (SpinnerWidget) LayoutInflater.from(getActivity()).inflate(
                        R.layout.bld_common_filter, null);
                initRoleFilter(roleFilter);

                SpinnerWidget ownerFilter = (SpinnerWidget) LayoutInflater.from(getActivity()).inflate(
                        R.layout.bld_common_filter, null);
                initOwnerFilter(ownerFilter);

                // The array order sets the order in which the popup shows the spinners.
                mFilters = new View[] { holdingFilter, typeFilter, roleFilter, ownerFilter };
            }
            return mFilters;
        }

        // Each init method follows the same steps: set the label, fill the spinner from its own
        // DbOrganizationFilters query, select the first entry, seed its slot with "-1", and
        // register a listener that writes the picked model's ID into that slot and reloads the
        // list.
        private void initOrganizationTypeFilter(SpinnerWidget filterSpinner)
        {
            filterSpinner.setLabel(R.string.bld_organization_type);
            filterSpinner.initSpinner(DbBase.open(DbOrganizationFilters.createTypeList(true)),
                    DbOrganizationFilters.TypeModel.class);
            filterSpinner.setSelectedPosition(0);
            // update treats "-1" as no filter, so a freshly built popup leaves the filter
            // indicator off.
            mActionBarInfo.setFilter(ABInfo.FILTER_TYPE_ID, "-1");
            filterSpinner.setOnItemSelectListener(new SpinnerWidget.OnItemSelectListener()
            {
                @Override
                public void onItemSelect(SpinnerWidget spinnerWidget, Object selectedItem, int selectedPosition)
                {
                    // Example: picking an entry whose mTypeID is "7" stores "7" in the type slot;
                    // update then turns the indicator on and passes "7" as the type argument.
                    mActionBarInfo.setFilter(ABInfo.FILTER_TYPE_ID,
                            ((DbOrganizationFilters.TypeModel) selectedItem).mTypeID);
                    update();
                }
            });
        }

        private void initHoldingFilter(SpinnerWidget filterSpinner)
        {
            filterSpinner.setLabel(R.string.bld_holding);
            filterSpinner.initSpinner(DbBase.open(DbOrganizationFilters.createHoldingList(true)),
                    DbOrganizationFilters.HoldingModel.class);
            filterSpinner.setSelectedPosition(0);
            // Seeds the holding slot with the no-filter value, the same as the type filter.
            mActionBarInfo.setFilter(ABInfo.FILTER_HOLDING_ID, "-1");
            filterSpinner.setOnItemSelectListener(new SpinnerWidget.OnItemSelectListener()
            {
                @Override
                public void onItemSelect(SpinnerWidget spinnerWidget, Object selectedItem, int selectedPosition)
                {
                    mActionBarInfo.setFilter(ABInfo.FILTER_HOLDING_ID,
                            ((DbOrganizationFilters.HoldingModel) selectedItem).mHoldingId);
                    update();
                }
            });
        }

        private void initRoleFilter(SpinnerWidget filterSpinner)
        {
            filterSpinner.setLabel(R.string.bld_nominal_role);
            filterSpinner.initSpinner(DbBase.open(DbOrganizationFilters.createRoleList(true)),
                    DbOrganizationFilters.RoleModel.class);
            filterSpinner.setSelectedPosition(0);
            mActionBarInfo.setFilter(ABInfo.FILTER_ROLE_ID, "-1");
            filterSpinner.setOnItemSelectListener(new SpinnerWidget.OnItemSelectListener()
            {
                @Override
                public void onItemSelect(SpinnerWidget spinnerWidget, Object selectedItem, int selectedPosition)
                {
                    mActionBarInfo
                            .setFilter(ABInfo.FILTER_ROLE_ID, ((DbOrganizationFilters.RoleModel) selectedItem).mRoleId);
                    update();
                }
            });
        }

        private void initOwnerFilter(SpinnerWidget filterSpinner)
        {
            filterSpinner.setLabel(R.string.bld_owner);
            // The owner spinner is filled from the org-structure list and stores the selected
            // model's mOrgStructuteId.
            filterSpinner.initSpinner(DbBase.open(DbOrganizationFilters.createOrgStructureList(true)),
                    DbOrganizationFilters.OrgStructureModel.class);
            filterSpinner.setSelectedPosition(0);
            mActionBarInfo.setFilter(ABInfo.FILTER_OWNER_ID, "-1");
            filterSpinner.setOnItemSelectListener(new SpinnerWidget.OnItemSelectListener()
            {
                @Override
                public void onItemSelect(SpinnerWidget spinnerWidget, Object selectedItem, int selectedPosition)
                {
                    mActionBarInfo.setFilter(ABInfo.FILTER_OWNER_ID,
                            ((DbOrganizationFilters.OrgStructureModel) selectedItem).mOrgStructuteId);
                    update();
                }
            });
        }

        // Resets all four spinners to their first entry and all four slots to "-1", then reloads
        // once. mFilters must already have been built by getPopupWindowContentViews.
        @Override
        public void cleanFilter()
        {
            ((SpinnerWidget) mFilters[ABInfo.FILTER_TYPE_ID]).setSelectedPosition(0);
            ((SpinnerWidget) mFilters[ABInfo.FILTER_HOLDING_ID]).setSelectedPosition(0);
            ((SpinnerWidget) mFilters[ABInfo.FILTER_ROLE_ID]).setSelectedPosition(0);
            ((SpinnerWidget) mFilters[ABInfo.FILTER_OWNER_ID]).setSelectedPosition(0);

            // The slots are written directly, so their values do not depend on whether
            // setSelectedPosition fires the select listeners.
            mActionBarInfo.setFilter(ABInfo.FILTER_TYPE_ID, "-1");
            mActionBarInfo.setFilter(ABInfo.FILTER_HOLDING_ID, "-1");
            mActionBarInfo.setFilter(ABInfo.FILTER_ROLE_ID, "-1");
            mActionBarInfo.setFilter(ABInfo.FILTER_OWNER_ID, "-1");
            update();
        }
    };

    /**
     * Adds fixed slot indexes, 0 to 3, for the four filters to ActionBarInfo; these are the keys
     * passed to setFilter and getFilter.
     */
    private static class ABInfo extends ActionBarInfo
    {
        public static final int FILTER_TYPE_ID = 0;
        public static final int FILTER_HOLDING_ID = 1;
        public static final int FILTER_ROLE_ID = 2;
        public static final int FILTER_OWNER_ID = 3;
    }

    @Override
    protected void initActionBar()
    {
        // Gives the action bar the filter, sort and search adapters, then sets the filter
        // indicator from the stored filter values.
        swActionBar.setCapture(R.string.label_outlet_menu_new_visit);
        swActionBar.initActionBar(new AbsActionBarAdapter()
        {
            @Override
            public IFilterAdapter getFilterAdapter()
            {
                return mFilterAdapter;
            }
            @Override
            public ISortAdapter getSortAdapter()
            {
                return mSortAdapter;
            }
            @Override
            public ISearchAdapter getSearchAdapter()
            {
                return mSearchAdapter;
            }
        });
        // Uses the indicator-only check, so setting up the action bar does not also re-query the
        // list.
        updateFilterIndicator();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Registers this fragment with MockLocationDialog, which onItemClick asks again before a
        // visit starts.
        MockLocationDialog.updateListener(this);
        super.onCreate(savedInstanceState);
        mCursorOrder = DbOrganizationList.createOrganizationList();
        // The cursor is opened here with the query from createOrganizationList; later update calls
        // re-query it with the stored filters, sort and search.
        mAdapter = new OrganizationAdapter(getActivity(), DbBase.open(mCursorOrder));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        LinearLayout rootView = new LinearLayout(getActivity());
        rootView.setOrientation(LinearLayout.VERTICAL);

        // Inflated with attachToRoot false, so it takes layout params from the container but is
        // added to rootView below.
        View addNewOrganization = inflater.inflate(R.layout.bld_common_button, container, false);
        addNewOrganization.setOnClickListener(this);
        ((TextView) addNewOrganization).setText(R.string.bld_organization_add);
        rootView.addView(addNewOrganization);

        // The list sits under the button in the vertical layout, with a one-pixel divider between
        // rows.
        ListViewEmpty listView = new ListViewEmpty(getActivity());
        listView.getListView().setDivider(new ColorDrawable(getResources().getColor(R.color._color_black_150)));
        listView.getListView().setDividerHeight(1);
        listView.getListView().setSelector(R.drawable.c__row_selector);

        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);
        rootView.addView(listView);
        return rootView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // The ID is read first, but the visit only starts when MockLocationDialog.canStartVisit
        // returns true; otherwise the click has no effect here.
        String organizationID = mAdapter.getItem(position).mOrganizationID;
        if (MockLocationDialog.canStartVisit(OrganizationListFragment.this)) {
            VisitHelper.startVisit(getActivity(), EVisitType.VisitOrganization, organizationID, false);
        }
    }

    @Override
    public void onClick(View v)
    {
        // Uses a new GUID instead of a row's ID, and does not go through the canStartVisit check
        // that row clicks use.
        final String organizationID = Commons.makeNewGuidForDB();
        VisitHelper.startVisitActivity(getActivity(), EVisitType.VisitOrganization, organizationID, true,
                false, true);
    }

    @Override
    public void onResume()
    {
        // Refreshes only while the fragment is marked visible to the user, and does so before
        // super.onResume runs.
        if (getUserVisibleHint())
            update();
        super.onResume();
    }

    /**
     * Reads the four slots, turns the filter indicator on when any of them differs from "-1", then
     * re-queries through mCursorOrder with all four filters, the sort type and the search text.
     * Example: type "-1", holding "3", role "-1" and owner "-1" turn the indicator on and query
     * with holding "3".
     */
    private void update()
    {
        String organizationTypeID = mActionBarInfo.getFilter(ABInfo.FILTER_TYPE_ID).toString();
        String holdingID = mActionBarInfo.getFilter(ABInfo.FILTER_HOLDING_ID).toString();
        String roleID = mActionBarInfo.getFilter(ABInfo.FILTER_ROLE_ID).toString();
        String orgStructureId = mActionBarInfo.getFilter(ABInfo.FILTER_OWNER_ID).toString();
        this.swActionBar.setFilterIndicatorState(!organizationTypeID.equals("-1") || !holdingID.equals("-1")
                || !roleID.equals("-1") || !orgStructureId.equals("-1"));
        DbOrganizationList.update(mCursorOrder, organizationTypeID, holdingID, roleID, orgStructureId,
                mActionBarInfo.getSortType(), mActionBarInfo.getSearchText());
    }

    /**
     * Applies the same indicator rule as update but does not re-query the list.
     */
    private void updateFilterIndicator()
    {
        String organizationTypeID = mActionBarInfo.getFilter(ABInfo.FILTER_TYPE_ID).toString();
        String holdingID = mActionBarInfo.getFilter(ABInfo.FILTER_HOLDING_ID).toString();
        String roleID = mActionBarInfo.getFilter(ABInfo.FILTER_ROLE_ID).toString();
        String orgStructureId = mActionBarInfo.getFilter(ABInfo.FILTER_OWNER_ID).toString();
        this.swActionBar.setFilterIndicatorState(!organizationTypeID.equals("-1") || !holdingID.equals("-1")
                || !roleID.equals("-1") || !orgStructureId.equals("-1"));
    }
}
