/*
 * Shows a list of organizations from DbOrganizationList.createOrganizationOtherList that can be
 * searched and sorted, and starts a VisitOther visit for the clicked row. The search and sort
 * adapters write into one shared ActionBarInfo, and each change calls update, which re-queries
 * through mCursorOrder with every filter argument null. onCreate creates the cursor and
 * SimpleAdapter, and onCreateView binds them to the list; each row shows only the organization
 * name.
 */
package com.solroren.sw.builders.ui.visitchoice;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.actionbarV5.AbsActionBarAdapter;
import com.solroren.sw.SWE.actionbarV5.pages.main.sort.AbsSortAdapter;
import com.solroren.sw.SWE.actionbarV5.pages.main.sort.ISortAdapter;
import com.solroren.sw.SWE.actionbarV5.pages.main.sort.SortColumnData;
import com.solroren.sw.corelib.compat.filter.sort.eSortType;
import com.solroren.sw.SWE.actionbarV5.pages.search.AbsSearchAdapter;
import com.solroren.sw.SWE.actionbarV5.pages.search.ISearchAdapter;
import com.solroren.sw.builders.base.ActionBarInfo;
import com.solroren.sw.builders.base.EVisitType;
import com.solroren.sw.builders.base.VisitHelper;
import com.solroren.sw.builders.base.XFragmentWIP;
import com.solroren.sw.builders.db.organization.DbOrganizationList;
import com.solroren.sw.core.db.collection.DbBase;
import com.solroren.sw.core.db.collection.DbCollectionAdapter;
import com.solroren.sw.core.widget.ListViewEmpty;

import ra.dbengine.CursorOrder;

public class OtherListFragment extends XFragmentWIP implements AdapterView.OnItemClickListener
{
    private SimpleAdapter mAdapter;
    /**
     * Holds only the search text and sort type here; no filter adapter is registered, so nothing
     * sets filter values.
     */
    private ActionBarInfo mActionBarInfo = new ActionBarInfo();

    private CursorOrder mCursorOrder;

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
            SparseArray<SortColumnData> data = new SparseArray<SortColumnData>();
            // A single column, key 0, that reuses the organization name-sort label and shows the
            // current sort direction.
            SortColumnData columnData = new SortColumnData(R.string.bld_organization_sort_name);
            columnData.setSortOrder(mActionBarInfo.getSortType());
            data.put(0, columnData);
            return data;
        }

        @Override
        public void onToggleColumn(int columnId, eSortType sortType)
        {
            mActionBarInfo.setSortType(sortType);
            // update runs right after, so the new sort type is applied at once.
            OtherListFragment.this.swActionBar.setFilterIndicatorState(mActionBarInfo.isFilterActive());
            update();
        }
    };

    @Override
    protected void initActionBar()
    {
        swActionBar.setCapture(R.string.label_outlet_menu_new_visit);
        swActionBar.initActionBar(new AbsActionBarAdapter()
        {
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
        // The indicator comes from isFilterActive, since this screen offers no filter adapter.
        swActionBar.setFilterIndicatorState(mActionBarInfo.isFilterActive());
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mCursorOrder = DbOrganizationList.createOrganizationOtherList();
        // The cursor is opened with the query from createOrganizationOtherList; update later
        // re-runs it with the sort type and search text.
        mAdapter = new SimpleAdapter(getActivity(), DbBase.open(mCursorOrder));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        ListViewEmpty listView = new ListViewEmpty(getActivity());
        listView.getListView().setDivider(new ColorDrawable(getResources().getColor(R.color._color_black_150)));
        listView.getListView().setDividerHeight(1);
        listView.getListView().setSelector(R.drawable.c__row_selector);

        listView.setOnItemClickListener(this);
        listView.setAdapter(mAdapter);

        return listView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        String organizationID = mAdapter.getItem(position).mOrganizationID;
        // Unlike the organization list, this starts the visit without a MockLocationDialog check.
        VisitHelper.startVisit(getActivity(), EVisitType.VisitOther, organizationID, false);
    }

    @Override
    public void onResume()
    {
        // Refreshes on every resume, whether or not the fragment is marked visible.
        update();
        super.onResume();
    }

    private void update()
    {
        // The four filter arguments are null, so only the sort type and search text change the
        // query.
        DbOrganizationList.update(mCursorOrder, null, null, null, null, mActionBarInfo.getSortType(),
                mActionBarInfo.getSearchText());
    }

    /**
     * Cursor-backed adapter that shows each SimpleOrganizationModel's name in a one-text row,
     * reusing row views through a ViewHolder kept in the view tag.
     */
    private static class SimpleAdapter extends DbCollectionAdapter<DbOrganizationList.SimpleOrganizationModel>
    {
        protected SimpleAdapter(Context context, Cursor cursor)
        {
            super(context, cursor);
        }

        @Override
        protected View newView(ViewGroup parent, int position)
        {
            ViewHolder viewHolder = new ViewHolder();
            // Inflated with a null parent, so the row gets no layout params from the list at
            // inflation time.
            View row = LayoutInflater.from(mContext).inflate(R.layout.bld_common_list_row, null);
            row.setTag(viewHolder);

            viewHolder.mOtherName = (TextView) row.findViewById(R.id.bld_common_list_row_name);
            // Long names are cut off at the end with an ellipsis.
            viewHolder.mOtherName.setEllipsize(TextUtils.TruncateAt.END);
            return row;
        }

        @Override
        protected void bindView(View view, int position)
        {
            // The holder stored in newView saves a findViewById on every bind.
            ViewHolder viewHolder = (ViewHolder) view.getTag();
            DbOrganizationList.SimpleOrganizationModel model = mCollection.getItem(position);
            viewHolder.mOtherName.setText(model.mName);
        }

        /**
         * Caches the row's name view for bindView.
         */
        private class ViewHolder
        {
            private TextView mOtherName;
        }
    }
}
