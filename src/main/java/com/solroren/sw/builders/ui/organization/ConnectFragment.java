/*
 * Lets the user pick an organization to connect to the current project, or start creating a new
 * one. onCreate builds a project-specific organization cursor that feeds the list adapter, and
 * onResume requeries it. The search, sort and filter adapters handed to the action bar all write
 * into the shared mActionBarInfo and then call update(), which pushes every criterion back into
 * that cursor. Tapping a row stores a project-organization reference and closes the activity. The
 * button above the list opens OrganizationActivity with a freshly generated organization ID.
 */
package com.solroren.sw.builders.ui.organization;

import android.content.Intent;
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
import com.solroren.sw.SWE.utils.Commons;
import com.solroren.sw.builders.base.ActionBarInfo;
import com.solroren.sw.builders.base.IntentArgs;
import com.solroren.sw.builders.base.XFragmentWIP;
import com.solroren.sw.builders.db.object.DbObjectByOrganization;
import com.solroren.sw.builders.db.organization.DbOrganizationFilters;
import com.solroren.sw.builders.db.organization.DbOrganizationList;
import com.solroren.sw.core.db.collection.DbBase;
import com.solroren.sw.core.widget.ListViewEmpty;
import com.solroren.sw.core.widget.SpinnerWidget;

import ra.dbengine.CursorOrder;

public class ConnectFragment extends XFragmentWIP implements AdapterView.OnItemClickListener,
        View.OnClickListener
{
    /**
     * Adapter over the cursor opened in onCreate; onItemClick reads rows from it by list position.
     */
    private OrganizationAdapter mAdapter;
    /**
     * Cursor description shared by the adapter, onResume's requery and update(), so filter changes
     * reach the visible list through this one object.
     */
    private CursorOrder mCursorOrder;

    /**
     * Slot keys for mActionBarInfo's filter values. Only the first three are ever set in this
     * class; the owner slot is read by update() but never written here.
     */
    private static class ABInfo extends ActionBarInfo
    {
        public static final int FILTER_TYPE_ID = 0;
        public static final int FILTER_HOLDING_ID = 1;
        public static final int FILTER_ROLE_ID = 2;
        public static final int FILTER_OWNER_ID = 3;
    }

    /**
     * Single store of the current filters, sort type and search text, read back by update() on
     * every change.
     */
    private ABInfo mActionBarInfo = new ABInfo();

    @Override
    protected void initActionBar()
    {
        swActionBar.setCapture(R.string.bld_organizations);
        // The action bar asks this adapter for its three helpers, which are the instance fields
        // declared further down this class.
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
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Organizations are listed for the current project ID, so getProjectID() must already be
        // available when the fragment is created.
        mCursorOrder = DbOrganizationList.createConnectOrganizationList(getProjectID());
        mAdapter = new OrganizationAdapter(getActivity(), DbBase.open(mCursorOrder));
    }

    @Override
    public void onResume()
    {
        // Requery before resuming so the list also shows changes made while the fragment was
        // paused, such as an organization saved from the screen opened by the add button.
        DbBase.requery(mCursorOrder);
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The layout is built in code: the add button on top, with the list under it filling the
        // vertical layout.
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);

        View addOrganization = inflater.inflate(R.layout.bld_common_button, container, false);
        addOrganization.setOnClickListener(this);
        ((TextView) addOrganization).setText(R.string.bld_organization_add);
        layout.addView(addOrganization);

        ListViewEmpty listView = new ListViewEmpty(getActivity());
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);
        layout.addView(listView);

        return layout;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        DbOrganizationList.SimpleOrganizationModel model = mAdapter.getItem(position);
        // Links the chosen organization to the current project, then finishes the activity, so a
        // single tap both connects and leaves the screen.
        DbObjectByOrganization.addProjectOrganizationReference(getProjectID(), model.mOrganizationID);
        getActivity().finish();
    }

    @Override
    public void onClick(View v)
    {
        Intent intent = new Intent(getActivity(), OrganizationActivity.class);
        IntentArgs intentArgs = new IntentArgs();
        intentArgs.setProjectID(getProjectID());
        // The new organization's ID is generated here and passed in the intent, so the opened
        // screen edits a record under this ID. This activity stays open, and onResume requeries on
        // return.
        String newOrganizationId = Commons.makeNewGuidForDB();
        intentArgs.setOrganizationID(newOrganizationId);
        intentArgs.setCreateNewVisit(true);
        intent.putExtras(intentArgs.toBundle());
        getActivity().startActivity(intent);
    }

    @Override
    public boolean onBackPressed()
    {
        // Always false; EmployeeFragment, by contrast, returns true when it shows its save dialog.
        return false;
    }

    /**
     * Reads every criterion from mActionBarInfo and reruns the organization query on the shared
     * cursor. "-1" means that a filter is not applied.
     */
    private void update()
    {
        String typeID = mActionBarInfo.getFilter(ABInfo.FILTER_TYPE_ID).toString();
        String holdingID = mActionBarInfo.getFilter(ABInfo.FILTER_HOLDING_ID).toString();
        String roleID = mActionBarInfo.getFilter(ABInfo.FILTER_ROLE_ID).toString();

        // Only the three spinner filters count toward the indicator; sort, search and the owner
        // slot do not. Example: type "-1", holding "5" and role "-1" give true, because holding
        // differs from "-1".
        boolean isFilterActive = !typeID.equals("-1") ||
                !holdingID.equals("-1") ||
                !roleID.equals("-1");

        swActionBar.setFilterIndicatorState(isFilterActive);

        String ownerID = mActionBarInfo.getFilter(ABInfo.FILTER_OWNER_ID).toString();
        DbOrganizationList.update(
                mCursorOrder,
                typeID,
                holdingID,
                roleID,
                ownerID,
                mActionBarInfo.getSortType(),
                mActionBarInfo.getSearchText());
    }

    /**
     * Every keystroke that changes the search text stores it and immediately reruns the query.
     */
    private final ISearchAdapter mSearchAdapter = new AbsSearchAdapter()
    {
        @Override
        public void onSearchTextChanged(String newSearchText)
        {
            mActionBarInfo.setSearchText(newSearchText);
            update();
        }

        @Override
        public String getSearchText()
        {
            return mActionBarInfo.getSearchText();
        }
    };

    private final ISortAdapter mSortAdapter = new AbsSortAdapter()
    {
        @Override
        public SparseArray<SortColumnData> getColumnsList()
        {
            // A single sort column at key 0 whose arrow reflects the current sort type, so
            // onToggleColumn can ignore columnIndex.
            SparseArray<SortColumnData> columns = new SparseArray<>();
            SortColumnData column = new SortColumnData(R.string.bld_organization_sort_name);
            column.setSortOrder(mActionBarInfo.getSortType());
            columns.put(0, column);
            return columns;
        }

        @Override
        public void onToggleColumn(int columnIndex, eSortType sortType)
        {
            mActionBarInfo.setSortType(sortType);
            // update() then sets the indicator again from the three spinner filters, so the value
            // set here does not stay.
            swActionBar.setFilterIndicatorState(mActionBarInfo.isFilterActive());
            update();
        }
    };

    private final IFilterAdapter mFilterAdapter = new AbsFilterAdapter()
    {
        // Built lazily on the first popup request and cached afterward, so spinner selections
        // persist between popup openings.
        private View[] mFilters = null;

        @Override
        public View[] getPopupWindowContentViews()
        {
            // Each init call opens its own filter cursor and resets its slot to "-1", so this runs
            // only once per adapter.
            if (mFilters == null)
            {
                SpinnerWidget organizationTypeFilter = (SpinnerWidget) LayoutInflater.from(getActivity()).
                        inflate(R.layout.bld_common_filter, null);
                initOrganizationTypeFilter(organizationTypeFilter);

                SpinnerWidget holdingFilter = (SpinnerWidget) LayoutInflater.from(getActivity()).
                        inflate(R.layout.bld_common_filter, null);
                initHoldingFilter(holdingFilter);

                SpinnerWidget roleFilter = (SpinnerWidget) LayoutInflater.from(getActivity()).
                        inflate(R.layout.bld_common_filter, null);
                initRoleFilter(roleFilter);

                // Order in the popup is holding, type, role. cleanFilter indexes this array, so
                // the array must already exist before it is called.
                mFilters = new View[]{holdingFilter, organizationTypeFilter, roleFilter};
            }
            return mFilters;
        }

        private void initOrganizationTypeFilter(SpinnerWidget filterSpinner)
        {
            filterSpinner.setLabel(R.string.bld_organization_type);
            CursorOrder list = DbOrganizationFilters.createTypeList(true);
            filterSpinner.initSpinner(DbBase.open(list), DbOrganizationFilters.TypeModel.class);
            // Selecting row 0 and writing "-1" happen together, so the spinner and mActionBarInfo
            // start in agreement. The listener is attached only afterward, so the initial
            // selection does not pass through it.
            filterSpinner.setSelectedPosition(0);
            mActionBarInfo.setFilter(ABInfo.FILTER_TYPE_ID, "-1");
            filterSpinner.setOnItemSelectListener(new SpinnerWidget.OnItemSelectListener()
            {
                @Override
                public void onItemSelect(SpinnerWidget spinnerWidget, Object o, int i)
                {
                    DbOrganizationFilters.TypeModel model = (DbOrganizationFilters.TypeModel) o;
                    // Stores the chosen type's ID in the filter slot and requeries at once; the
                    // holding and role spinners below follow the same pattern.
                    mActionBarInfo.setFilter(ABInfo.FILTER_TYPE_ID, model.mTypeID);
                    update();
                }
            });
        }

        private void initHoldingFilter(SpinnerWidget filterSpinner)
        {
            filterSpinner.setLabel(R.string.bld_holding);
            CursorOrder list = DbOrganizationFilters.createHoldingList(true);
            filterSpinner.initSpinner(DbBase.open(list), DbOrganizationFilters.HoldingModel.class);
            filterSpinner.setSelectedPosition(0);
            mActionBarInfo.setFilter(ABInfo.FILTER_HOLDING_ID, "-1");
            filterSpinner.setOnItemSelectListener(new SpinnerWidget.OnItemSelectListener()
            {
                @Override
                public void onItemSelect(SpinnerWidget spinnerWidget, Object o, int i)
                {
                    DbOrganizationFilters.HoldingModel model = (DbOrganizationFilters.HoldingModel) o;
                    mActionBarInfo.setFilter(ABInfo.FILTER_HOLDING_ID, model.mHoldingId);
                    update();
                }
            });
        }

        private void initRoleFilter(SpinnerWidget filterSpinner)
        {
            filterSpinner.setLabel(R.string.bld_nominal_role);
            CursorOrder list = DbOrganizationFilters.createRoleList(true);
            filterSpinner.initSpinner(DbBase.open(list), DbOrganizationFilters.RoleModel.class);
            filterSpinner.setSelectedPosition(0);
            mActionBarInfo.setFilter(ABInfo.FILTER_ROLE_ID, "-1");
            filterSpinner.setOnItemSelectListener(new SpinnerWidget.OnItemSelectListener()
            {
                @Override
                public void onItemSelect(SpinnerWidget spinnerWidget, Object o, int i)
                {
                    DbOrganizationFilters.RoleModel model = (DbOrganizationFilters.RoleModel) o;
                    mActionBarInfo.setFilter(ABInfo.FILTER_ROLE_ID, model.mRoleId);
                    update();

                }
            });
        }

        // Returns all three spinners to row 0 and all three slots to "-1", then runs a single
        // update() for the whole reset.
        @Override
        public void cleanFilter()
        {
            ((SpinnerWidget) mFilters[0]).setSelectedPosition(0);
            ((SpinnerWidget) mFilters[1]).setSelectedPosition(0);
            ((SpinnerWidget) mFilters[2]).setSelectedPosition(0);

            mActionBarInfo.setFilter(ABInfo.FILTER_TYPE_ID, "-1");
            mActionBarInfo.setFilter(ABInfo.FILTER_HOLDING_ID, "-1");
            mActionBarInfo.setFilter(ABInfo.FILTER_ROLE_ID, "-1");
            update();
        }
    };
}
