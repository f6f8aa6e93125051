/*
 * Lists the projects for the current organization. Tapping one links it to that organization and
 * closes the activity, while a button above the list opens ProjectActivity to create a new
 * project. The list's cursor order is built once in onCreate. update() re-queries it through
 * DbProjectList.update with the sort type, search text and filter values kept in mActionBarInfo.
 * The action bar's sort, search and filter adapters each write into mActionBarInfo and then call
 * update(), and onResume calls it too, so the list also picks up changes made on other screens.
 */
package com.solroren.sw.builders.ui.project;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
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
import com.solroren.sw.builders.db.project.DbProjectFilters;
import com.solroren.sw.builders.db.project.DbProjectList;
import com.solroren.sw.core.db.collection.DbBase;
import com.solroren.sw.core.widget.ListViewEmpty;
import com.solroren.sw.core.widget.SpinnerWidget;
import com.solroren.sw.db.DbEngineProvider;

import ra.dbengine.CursorOrder;

public class ConnectFragment extends XFragmentWIP
        implements AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Stage filter value meaning all stages; matched against StageModel ids and used as the stage
     * slot's "no filter" value.
     */
    private static final int STAGE_ALL_ID = -1;

    /**
     * State shared by all three action bar adapters: they write the sort type, search text and
     * filter values here, and update() reads them.
     */
    private ABInfo mActionBarInfo = new ABInfo();
    /**
     * Query definition for this organization; the adapter's cursor is opened from it, and update()
     * changes its parameters.
     */
    private CursorOrder mCursorOrder;
    private ProjectAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built here, before onCreateView, so the list view can attach to the adapter; the cursor
        // is opened from mCursorOrder only once.
        mCursorOrder = DbProjectList.createConnectProjectList(getOrganizationID());
        mAdapter = new ProjectAdapter(getActivity(), DbBase.open(mCursorOrder));
    }

    @Override
    public void onResume() {
        // Re-runs the query on every resume, including after returning from the new-project
        // screen.
        update();
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        LinearLayout rootView = new LinearLayout(getActivity());
        rootView.setOrientation(LinearLayout.VERTICAL);

        // The add-project button is the only view registered with this click listener, so onClick
        // does not check the view id.
        View addNewOrganization = inflater.inflate(R.layout.bld_common_button, container, false);
        addNewOrganization.setOnClickListener(this);
        ((TextView) addNewOrganization).setText(R.string.bld_add_project);
        rootView.addView(addNewOrganization);

        ListViewEmpty listView = new ListViewEmpty(getActivity());
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);
        rootView.addView(listView);

        return rootView;
    }


    @Override
    protected void initActionBar() {
        swActionBar.initActionBar(new AbsActionBarAdapter() {
            @Override
            public ISortAdapter getSortAdapter() {
                return mSortAdapter;
            }

            @Override
            public ISearchAdapter getSearchAdapter() {
                return mSearchAdapter;
            }

            @Override
            public IFilterAdapter getFilterAdapter() {
                return mFilterAdapter;
            }
        });

        swActionBar.setCapture(R.string.bld_projects);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Adds a reference between the tapped project and the current organization, then closes
        // the screen.
        DbObjectByOrganization.addProjectOrganizationReference(mAdapter.getItem(position).mProjectID, getOrganizationID());
        getActivity().finish();
    }

    @Override
    public void onClick(View v) {
        // Opens the project screen with a fresh GUID as the project id and the create-new-visit
        // flag set; this activity stays open underneath.
        Intent intent = new Intent(getActivity(), ProjectActivity.class);
        IntentArgs intentArgs = new IntentArgs();
        intentArgs.setProjectID(Commons.makeNewGuidForDB());
        intentArgs.setCreateNewVisit(true);
        intent.putExtras(intentArgs.toBundle());
        getActivity().startActivity(intent);
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    private AbsSortAdapter mSortAdapter = new AbsSortAdapter() {
        // Only the name column is offered for sorting; its current direction comes from
        // mActionBarInfo.
        private static final int COLUMN_NAME_ID = 1;

        @Override
        public SparseArray<SortColumnData> getColumnsList() {
            SparseArray<SortColumnData> data = new SparseArray<>();
            SortColumnData columnData = new SortColumnData(R.string.bld_name);
            columnData.setSortOrder(mActionBarInfo.getSortType());
            data.put(COLUMN_NAME_ID, columnData);
            return data;
        }

        @Override
        public void onToggleColumn(int columnId, eSortType sortType) {
            mActionBarInfo.setSortType(sortType);

            // update() below sets the indicator again, this time from the three filter values.
            swActionBar.setFilterIndicatorState(mActionBarInfo.isFilterActive());
            update();
        }
    };

    private final ISearchAdapter mSearchAdapter = new AbsSearchAdapter() {
        @Override
        public void onSearchTextChanged(String newSearchText) {
            mActionBarInfo.setSearchText(newSearchText);
            update();
        }

        @Override
        public String getSearchText() {
            return mActionBarInfo.getSearchText();
        }
    };

    private final AbsFilterAdapter mFilterAdapter = new AbsFilterAdapter() {
        // The spinners are created lazily on the first popup and then reused, so selections
        // survive between openings.
        private SpinnerWidget mProjectTypeFilter = null;
        private SpinnerWidget mNetworkProgramFilter = null;
        private SpinnerWidget mStageFilter = null;

        @Override
        public View[] getPopupWindowContentViews() {
            if (mProjectTypeFilter == null) {
                mProjectTypeFilter = (SpinnerWidget) LayoutInflater.from(getActivity()).inflate(R.layout.bld_common_filter, null);
                initProjectTypeFilter();
            }

            if (mNetworkProgramFilter == null) {
                mNetworkProgramFilter = (SpinnerWidget) LayoutInflater.from(getActivity()).inflate(R.layout.bld_common_filter, null);
                initNetworkProgramFilter();
            }

            if (mStageFilter == null) {
                mStageFilter = (SpinnerWidget) LayoutInflater.from(getActivity()).inflate(R.layout.bld_common_filter, null);
                initStageFilter();
            }

            // The array order sets the popup order: type, network program, stage.
            return new View[] {mProjectTypeFilter, mNetworkProgramFilter, mStageFilter};
        }

        private void initProjectTypeFilter() {
            Cursor filterCursor = DbBase.open(DbProjectFilters.createTypeList(true));
            mProjectTypeFilter.setLabel(R.string.bld_type);
            mProjectTypeFilter.initSpinner(filterCursor, DbProjectFilters.TypeModel.class);
            mProjectTypeFilter.setSelectedPosition(0);
            // Stores "-1", the "any type" value that update() tests for, while the spinner starts
            // at its first entry.
            mActionBarInfo.setFilter(ABInfo.FILTER_PROJECT_TYPE_ID, "-1");

            mProjectTypeFilter.setOnItemSelectListener(new SpinnerWidget.OnItemSelectListener() {
                @Override
                public void onItemSelect(SpinnerWidget spinnerWidget, Object selectedItem, int selectedPosition) {
                    mActionBarInfo.setFilter(ABInfo.FILTER_PROJECT_TYPE_ID, ((DbProjectFilters.TypeModel) selectedItem).mProjectTypeID);
                    update();
                }
            });
        }

        private void initNetworkProgramFilter() {
            Cursor filterCursor = DbEngineProvider.getDbEngine().openCursor(DbProjectFilters.createNetworkProgramList(true));
            mNetworkProgramFilter.setLabel(R.string.bld_network_program);
            mNetworkProgramFilter.initSpinner(filterCursor, DbProjectFilters.NetworkProgramModel.class);
            mNetworkProgramFilter.setSelectedPosition(0);
            // Stores "-1", the "any program" value that update() tests for.
            mActionBarInfo.setFilter(ABInfo.FILTER_NETWORK_PROGRAM_ID, "-1");

            mNetworkProgramFilter.setOnItemSelectListener(new SpinnerWidget.OnItemSelectListener() {
                @Override
                public void onItemSelect(SpinnerWidget spinnerWidget, Object selectedItem, int selectedPosition) {
                    mActionBarInfo.setFilter(ABInfo.FILTER_NETWORK_PROGRAM_ID, ((DbProjectFilters.NetworkProgramModel) selectedItem).mNetworkProgramID);
                    update();
                }
            });
        }

        private void initStageFilter() {
            Cursor filterCursor = DbBase.open(DbProjectFilters.createStageList(true));
            mStageFilter.setLabel(R.string.bld_stage);
            mStageFilter.initSpinner(filterCursor, DbProjectFilters.StageModel.class);

            BaseAdapter adapterStageFilter = mStageFilter.getAdapter();

            // Selects the entry whose id is STAGE_ALL_ID, wherever the list places it; if none
            // matches, the spinner keeps the selection initSpinner gave it.
            for (int i = 0; i < adapterStageFilter.getCount(); i++) {
                if (((DbProjectFilters.StageModel) adapterStageFilter.getItem(i)).mStageID == STAGE_ALL_ID) {
                    mStageFilter.setSelectedPosition(i);
                    break;
                }
            }

            // The stage slot holds an Integer because update() casts it to Integer; the type and
            // program slots hold strings.
            mActionBarInfo.setFilter(ABInfo.FILTER_STAGE, Integer.valueOf(STAGE_ALL_ID));

            mStageFilter.setOnItemSelectListener(new SpinnerWidget.OnItemSelectListener() {
                @Override
                public void onItemSelect(SpinnerWidget spinnerWidget, Object selectedItem, int selectedPosition) {
                    mActionBarInfo.setFilter(ABInfo.FILTER_STAGE, Integer.valueOf(((DbProjectFilters.StageModel) selectedItem).mStageID));
                    update();
                }
            });
        }

        @Override
        public void cleanFilter() {
            // Each spinner returns to its first entry and each slot to its "no filter" value, then
            // the list is re-queried once.
            mProjectTypeFilter.setSelectedPosition(0);
            mActionBarInfo.setFilter(ABInfo.FILTER_PROJECT_TYPE_ID, "-1");
            mNetworkProgramFilter.setSelectedPosition(0);
            mActionBarInfo.setFilter(ABInfo.FILTER_NETWORK_PROGRAM_ID, "-1");
            mStageFilter.setSelectedPosition(0);
            mActionBarInfo.setFilter(ABInfo.FILTER_STAGE, Integer.valueOf(STAGE_ALL_ID));
            update();
        }
    };

    private void update() {
        // toString() turns the stored type and program ids into strings to compare with "-1".
        String projectTypeID = mActionBarInfo.getFilter(ABInfo.FILTER_PROJECT_TYPE_ID).toString();
        String networkProgramID = mActionBarInfo.getFilter(ABInfo.FILTER_NETWORK_PROGRAM_ID).toString();
        Integer stageID = (Integer) mActionBarInfo.getFilter(ABInfo.FILTER_STAGE);

        // The indicator is lit when any one filter differs from its "no filter" value; for example
        // type "-1", program "-1" and stage 3 give true.
        swActionBar.setFilterIndicatorState(!projectTypeID.equals("-1") || !networkProgramID.equals("-1") || !stageID.equals(STAGE_ALL_ID));

        // The owner slot is read as a string and passed straight through to the query.
        String orgStructureId = (String) mActionBarInfo.getFilter(ABInfo.FILTER_OWNER);

        DbProjectList.update(mCursorOrder, projectTypeID, networkProgramID, stageID, orgStructureId, mActionBarInfo.getSortType(), mActionBarInfo.getSearchText());
    }

    /**
     * Slot keys for the filter values that ActionBarInfo stores.
     */
    private static class ABInfo extends ActionBarInfo {
        public static final int FILTER_PROJECT_TYPE_ID = 0;
        public static final int FILTER_NETWORK_PROGRAM_ID = 1;
        public static final int FILTER_STAGE = 2;
        public static final int FILTER_OWNER = 3;
    }
}
