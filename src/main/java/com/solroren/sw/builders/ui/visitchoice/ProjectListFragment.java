/*
 * Shows a project list that can be filtered, sorted and searched, and starts a project visit from
 * it. The filter, sort and search adapters given to the action bar all write into one shared
 * ABInfo holder and then call update. update reads the four filter slots, the sort type and the
 * search text back from that holder. It turns the filter indicator on when any filter is off its
 * "-1" all value, and passes everything to DbProjectList.update together with mCursorOrder.
 * Tapping a row starts a visit for that project, and the button above the list starts one for a
 * newly generated id.
 */
package com.solroren.sw.builders.ui.visitchoice;

import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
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
import com.solroren.sw.builders.base.EVisitType;
import com.solroren.sw.builders.base.VisitHelper;
import com.solroren.sw.builders.base.XFragmentWIP;
import com.solroren.sw.builders.db.project.DbProjectFilters;
import com.solroren.sw.builders.db.project.DbProjectList;
import com.solroren.sw.builders.ui.project.ProjectAdapter;
import com.solroren.sw.core.db.collection.DbBase;
import com.solroren.sw.core.widget.ListViewEmpty;
import com.solroren.sw.core.widget.SpinnerWidget;

import ra.dbengine.CursorOrder;

/**
 * Serves as both click listeners: onClick handles the add button at the top of the layout and
 * onItemClick handles the list rows.
 */
public class ProjectListFragment extends XFragmentWIP implements AdapterView.OnItemClickListener, View.OnClickListener
{
    /**
     * Built once in onCreate and passed on every refresh to DbProjectList.update, together with
     * the current filters, sort type and search text.
     */
    private CursorOrder mCursorOrder;
    private ProjectAdapter mAdapter;
    /**
     * Builds the filter popup from four spinners; each spinner stores its chosen id in one
     * mActionBarInfo slot and then refreshes the list.
     */
    private final AbsFilterAdapter mFilterAdapter = new AbsFilterAdapter()
    {
        // Stage id meaning all stages; the stage slot holds an Integer, while the other three
        // slots hold strings compared against "-1".
        private final static int STAGE_ALL_ID = -1;

        // Each spinner stays null until the popup content is first requested.
        private SpinnerWidget mProjectTypeFilter = null;
        private SpinnerWidget mNetworkProgramFilter = null;
        private SpinnerWidget mStageFilter = null;
        private SpinnerWidget mOwnerFilter = null;

        @Override
        public View[] getPopupWindowContentViews()
        {
            // Each spinner is inflated and initialized only once, so reopening the popup keeps the
            // user's selections; the first creation also resets that filter's slot to its all
            // value.
            if (mProjectTypeFilter == null)
            {
                mProjectTypeFilter = (SpinnerWidget) LayoutInflater.from(getActivity()).inflate(R.layout.bld_common_filter,
                        null);
                initProjectTypeFilter();
            }

            if (mNetworkProgramFilter == null)
            {
                mNetworkProgramFilter = (SpinnerWidget) LayoutInflater.from(getActivity()).inflate(R.layout.bld_common_filter,
                        null);
                initNetworkProgramFilter();
            }

            if (mStageFilter == null)
            {
                mStageFilter = (SpinnerWidget) LayoutInflater.from(getActivity()).inflate(R.layout.bld_common_filter,
                        null);
                initStageFilter();
            }

            if (mOwnerFilter == null)
            {
                mOwnerFilter = (SpinnerWidget) LayoutInflater.from(getActivity()).inflate(R.layout.bld_common_filter, null);
                initOwnerFilter();
            }

            // Returned in a fixed order: type, network program, stage, owner.
            return new View[] { 
                    mProjectTypeFilter,
                    mNetworkProgramFilter, 
                    mStageFilter, 
                    mOwnerFilter
            };
        }

        private void initProjectTypeFilter()
        {
            Cursor filterCursor = DbBase.open(DbProjectFilters.createTypeList(true));
            mProjectTypeFilter.setLabel(R.string.bld_type);
            mProjectTypeFilter.initSpinner(filterCursor, DbProjectFilters.TypeModel.class);
            // Position 0 is selected and the slot is set to "-1", which update treats as no type
            // restriction.
            mProjectTypeFilter.setSelectedPosition(0);
            // Stored as a String; update reads this slot through toString and compares it with
            // "-1".
            mActionBarInfo.setFilter(ABInfo.FILTER_PROJECT_TYPE_ID, "-1");

            mProjectTypeFilter.setOnItemSelectListener(new SpinnerWidget.OnItemSelectListener()
            {
                @Override
                public void onItemSelect(SpinnerWidget spinnerWidget, Object selectedItem, int selectedPosition)
                {
                    // Changes only this slot; the other three filters keep their values when
                    // update re-runs the query.
                    mActionBarInfo.setFilter(ABInfo.FILTER_PROJECT_TYPE_ID, ((DbProjectFilters.TypeModel)selectedItem).mProjectTypeID);
                    update();
                }
            });
        }

        private void initNetworkProgramFilter()
        {
            Cursor filterCursor = DbBase.open(DbProjectFilters.createNetworkProgramList(true));
            mNetworkProgramFilter.setLabel(R.string.bld_network_program);
            mNetworkProgramFilter.initSpinner(filterCursor, DbProjectFilters.NetworkProgramModel.class);
            mNetworkProgramFilter.setSelectedPosition(0);
            mActionBarInfo.setFilter(ABInfo.FILTER_NETWORK_PROGRAM_ID, "-1");

            mNetworkProgramFilter.setOnItemSelectListener(new SpinnerWidget.OnItemSelectListener()
            {
                @Override
                public void onItemSelect(SpinnerWidget spinnerWidget, Object selectedItem, int selectedPosition)
                {
                    mActionBarInfo.setFilter(ABInfo.FILTER_NETWORK_PROGRAM_ID, ((DbProjectFilters.NetworkProgramModel)selectedItem).mNetworkProgramID);
                    update();
                }
            });
        }

        private void initStageFilter()
        {
            Cursor filterCursor = DbBase.open(DbProjectFilters.createStageList(true));
            mStageFilter.setLabel(R.string.bld_stage);
            mStageFilter.initSpinner(filterCursor, DbProjectFilters.StageModel.class);
            BaseAdapter adapterStageFilter = mStageFilter.getAdapter();
            for (int i = 0; i < adapterStageFilter.getCount(); i++)
            {
                // The all entry is located by its id rather than assumed to be at position 0; if
                // no entry matches, the spinner keeps whatever initSpinner selected, while the
                // slot is still set to STAGE_ALL_ID.
                if (((DbProjectFilters.StageModel) adapterStageFilter.getItem(i)).mStageID == STAGE_ALL_ID)
                {
                    mStageFilter.setSelectedPosition(i);
                    break;
                }
            }
            // Stored as an Integer because update casts this slot to Integer; a String here would
            // throw ClassCastException there.
            mActionBarInfo.setFilter(ABInfo.FILTER_STAGE, STAGE_ALL_ID);

            mStageFilter.setOnItemSelectListener(new SpinnerWidget.OnItemSelectListener()
            {
                @Override
                public void onItemSelect(SpinnerWidget spinnerWidget, Object selectedItem, int selectedPosition)
                {
                    mActionBarInfo.setFilter(ABInfo.FILTER_STAGE, ((DbProjectFilters.StageModel)selectedItem).mStageID);
                    update();
                }
            });
        }

        private void initOwnerFilter()
        {
            Cursor filterCursor = DbBase.open(DbProjectFilters.createOrgStructureList(true));
            mOwnerFilter.setLabel(R.string.bld_owner);
            mOwnerFilter.initSpinner(filterCursor, DbProjectFilters.OrgStructureModel.class);
            mOwnerFilter.setSelectedPosition(0);
            mActionBarInfo.setFilter(ABInfo.FILTER_OWNER, "-1");

            mOwnerFilter.setOnItemSelectListener(new SpinnerWidget.OnItemSelectListener()
            {
                @Override
                public void onItemSelect(SpinnerWidget spinnerWidget, Object selectedItem, int selectedPosition)
                {
                    // update casts the owner slot to String, so the value stored here has to be a
                    // String at run time.
                    mActionBarInfo.setFilter(ABInfo.FILTER_OWNER, ((DbProjectFilters.OrgStructureModel)selectedItem).mOrgStructureID);
                    update();
                }
            });
        }

        @Override
        public void cleanFilter()
        {
            mProjectTypeFilter.setSelectedPosition(0);
            mActionBarInfo.setFilter(ABInfo.FILTER_PROJECT_TYPE_ID, "-1");

            mNetworkProgramFilter.setSelectedPosition(0);
            mActionBarInfo.setFilter(ABInfo.FILTER_NETWORK_PROGRAM_ID, "-1");

            mStageFilter.setSelectedPosition(0);
            mActionBarInfo.setFilter(ABInfo.FILTER_STAGE, STAGE_ALL_ID);

            mOwnerFilter.setSelectedPosition(0);
            mActionBarInfo.setFilter(ABInfo.FILTER_OWNER, "-1");

            update();
        }
    };

    /**
     * Offers a single sortable column, the name column; the chosen direction is kept in
     * mActionBarInfo.
     */
    private final AbsSortAdapter mSortAdapter = new AbsSortAdapter()
    {
        private final static int COLUMN_NAME_ID = 1;

        @Override
        public SparseArray<SortColumnData> getColumnsList()
        {
            SparseArray<SortColumnData> data = new SparseArray<SortColumnData>();
            SortColumnData columnData = new SortColumnData(R.string.bld_name);
            // Seeds the column with the stored direction, so the sort UI opens showing the current
            // order.
            columnData.setSortOrder(mActionBarInfo.getSortType());
            data.put(COLUMN_NAME_ID, columnData);
            return data;
        }

        @Override
        public void onToggleColumn(int columnId, eSortType sortType)
        {
            // columnId is not read: with only one column, every toggle refers to the name column.
            mActionBarInfo.setSortType(sortType);
            swActionBar.setFilterIndicatorState(mActionBarInfo.isFilterActive());
            update();
        }
    };

    private final AbsSearchAdapter mSearchAdapter = new AbsSearchAdapter()
    {
        @Override
        public void onSearchTextChanged(String newSearchText)
        {
            // Keeping the text in mActionBarInfo lets getSearchText return what was last typed,
            // and lets update pass it to the query.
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
     * Shared by the three adapters and update; the adapters only read it inside methods that run
     * after construction, so declaring it after them does not matter.
     */
    private ABInfo mActionBarInfo = new ABInfo();

    @Override
    protected void initActionBar()
    {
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
        // Shows the indicator for the filter values already stored, without re-running the query.
        updateFilterIndicator();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The query is built and its cursor opened before any view exists, so the adapter is ready
        // when onCreateView attaches it to the list.
        mCursorOrder = DbProjectList.createProjectList();
        mAdapter = new ProjectAdapter(getActivity(), DbBase.open(mCursorOrder));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        LinearLayout rootView = new LinearLayout(getActivity());
        rootView.setOrientation(LinearLayout.VERTICAL);

        View addNewProject = inflater.inflate(R.layout.bld_common_button, container, false);
        ((TextView) addNewProject).setText(R.string.bld_add_project);
        addNewProject.setOnClickListener(this);
        rootView.addView(addNewProject);

        ListViewEmpty listView = new ListViewEmpty(getActivity());
        // Rows are separated by a one-pixel divider in the given color.
        listView.getListView().setDivider(new ColorDrawable(getResources().getColor(R.color._color_black_150)));
        listView.getListView().setDividerHeight(1);
        listView.getListView().setSelector(R.drawable.c__row_selector);
        listView.setOnItemClickListener(this);
        listView.setAdapter(mAdapter);
        rootView.addView(listView);

        return rootView;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
    {
        // The position indexes the adapter directly; the row model supplies the project id handed
        // to VisitHelper.
        DbProjectList.SimpleProjectModel item = mAdapter.getItem(position);
        String projectId = item.mProjectID;
        VisitHelper.startVisit(getActivity(), EVisitType.VisitProject, projectId, false);
    }

    @Override
    public void onClick(View v)
    {
        // A new id is generated on each click, so every tap starts a visit under a different
        // project id.
        String projectId = Commons.makeNewGuidForDB();
        VisitHelper.startVisitActivity(getActivity(), EVisitType.VisitProject, projectId, true, false, true);
    }

    @Override
    public void onResume()
    {
        // Only the page the user can see re-runs the query on resume.
        if (getUserVisibleHint())
            update();
        super.onResume();
    }

    private void update()
    {
        // Each slot is read back as the type it was stored with: type and network program through
        // toString, stage as Integer, and owner as String.
        String projectTypeId = mActionBarInfo.getFilter(ABInfo.FILTER_PROJECT_TYPE_ID).toString();
        String networkProgramId = mActionBarInfo.getFilter(ABInfo.FILTER_NETWORK_PROGRAM_ID).toString();
        Integer stageId = (Integer)mActionBarInfo.getFilter(ABInfo.FILTER_STAGE);
        String orgStructureId = (String)mActionBarInfo.getFilter(ABInfo.FILTER_OWNER);

        // Example: with type "5" and the other three at their all values, the first test is true,
        // so the indicator turns on.
        swActionBar.setFilterIndicatorState(
                !projectTypeId.equals("-1")
                ||
                !networkProgramId.equals("-1")
                ||
                !stageId.equals(-1)
                || 
                !orgStructureId.equals("-1")
                );

        // Re-runs the project query held in mCursorOrder with the four filters, the sort type and
        // the search text.
        DbProjectList.update(mCursorOrder, 
                projectTypeId, 
                networkProgramId, 
                stageId, 
                orgStructureId, 
                mActionBarInfo.getSortType(), 
                mActionBarInfo.getSearchText());
    }

    /**
     * Updates the filter indicator from the current filter values.
     */
    private void updateFilterIndicator()
    {
        // Uses the same test as update but does not touch the query, which suits the first action
        // bar setup.
        String projectTypeId = mActionBarInfo.getFilter(ABInfo.FILTER_PROJECT_TYPE_ID).toString();
        String networkProgramId = mActionBarInfo.getFilter(ABInfo.FILTER_NETWORK_PROGRAM_ID).toString();
        Integer stageId = (Integer) mActionBarInfo.getFilter(ABInfo.FILTER_STAGE);
        String orgStructureId = (String) mActionBarInfo.getFilter(ABInfo.FILTER_OWNER);

        swActionBar.setFilterIndicatorState(!projectTypeId.equals("-1")
                || !networkProgramId.equals("-1")
                || !stageId.equals(-1)
                || !orgStructureId.equals("-1"));
    }

    /**
     * Slot keys into ActionBarInfo; the value type of each slot is fixed by what this file stores:
     * strings for 0, 1 and 3, and an Integer for 2.
     */
    private static class ABInfo extends ActionBarInfo
    {
        public static final int FILTER_PROJECT_TYPE_ID = 0;
        public static final int FILTER_NETWORK_PROGRAM_ID = 1;
        public static final int FILTER_STAGE = 2;
        public static final int FILTER_OWNER = 3;
    }
}
