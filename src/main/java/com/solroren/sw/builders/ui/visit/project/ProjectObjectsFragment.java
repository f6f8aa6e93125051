/*
 * Shows the objects that belong to the current project as a sortable, searchable list with a
 * button to add a new one. onCreate builds a cursor order for the project and opens it into the
 * adapter, whose constructor registers a database change listener that requeries the cursor;
 * onDestroy removes that listener. Search text and sort order live in mActionBarInfo, and every
 * change to them, as well as each resume, re-runs the query through update. Tapping a row opens
 * the object screen for that object, and the add button opens it for a freshly generated ID marked
 * as a new visit.
 */
package com.solroren.sw.builders.ui.visit.project;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.actionbarV5.AbsActionBarAdapter;
import com.solroren.sw.SWE.actionbarV5.pages.main.sort.AbsSortAdapter;
import com.solroren.sw.SWE.actionbarV5.pages.main.sort.ISortAdapter;
import com.solroren.sw.SWE.actionbarV5.pages.main.sort.SortColumnData;
import com.solroren.sw.corelib.compat.filter.sort.eSortType;
import com.solroren.sw.SWE.actionbarV5.pages.search.AbsSearchAdapter;
import com.solroren.sw.SWE.actionbarV5.pages.search.ISearchAdapter;
import com.solroren.sw.SWE.utils.Commons;
import com.solroren.sw.builders.base.ActionBarInfo;
import com.solroren.sw.builders.base.CommonActionBarFAct;
import com.solroren.sw.builders.base.IntentArgs;
import com.solroren.sw.builders.base.XFragmentWIP;
import com.solroren.sw.builders.db.object.DbObjectList;
import com.solroren.sw.builders.db.project.DbProject;
import com.solroren.sw.builders.ui.object.ObjectFragment;
import com.solroren.sw.builders.ui.project.ProjectActivity;
import com.solroren.sw.builders.ui.visit.VisitActivity;
import com.solroren.sw.core.db.collection.DbBase;
import com.solroren.sw.core.db.collection.DbCollectionAdapter;
import com.solroren.sw.core.widget.ListViewEmpty;
import com.solroren.sw.db.DbEngineProvider;

import ra.dbengine.CursorOrder;
import ra.dbengine.interfaces.ChangeListener;

public class ProjectObjectsFragment extends XFragmentWIP implements AdapterView.OnItemClickListener, View.OnClickListener
{
	private Adapter mAdapter;
	private CursorOrder mCursorOrder;
	/**
	 * These adapters read mActionBarInfo only when called, by which point field initialisation has
	 * assigned it.
	 */
	private final ISearchAdapter mSearchAdapter = new AbsSearchAdapter()
	{
		@Override
		public void onSearchTextChanged(String newSearchText)
		{
			mActionBarInfo.setSearchText(newSearchText);
			update();
		}
	};
	private final ISortAdapter mSortAdapter = new AbsSortAdapter()
	{
		@Override
		public SparseArray<SortColumnData> getColumnsList()
		{
			// Offers a single column, the name, at index 0, with its direction taken from the
			// stored sort type.
			SparseArray<SortColumnData> result = new SparseArray<SortColumnData>();
			SortColumnData columnData = new SortColumnData(R.string.bld_name);
			columnData.setSortOrder(mActionBarInfo.getSortType());
			result.put(0, columnData);
			return result;
		}

		@Override
		public void onToggleColumn(int index, eSortType sortType)
		{
			// The index is not read because only one column exists; the filter indicator is
			// refreshed before the query is re-run.
			mActionBarInfo.setSortType(sortType);
			swActionBar.setFilterIndicatorState(mActionBarInfo.isFilterActive());
			update();
		}
	};
	private ActionBarInfo mActionBarInfo = new ActionBarInfo();

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// mCursorOrder must be set before the Adapter is built, since the Adapter constructor
		// registers its listener against it.
		mCursorOrder = DbObjectList.createObjectList(getProjectID());
		mAdapter = new Adapter(getActivity(), DbBase.open(mCursorOrder));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		LinearLayout rootView = new LinearLayout(getActivity());
		rootView.setOrientation(LinearLayout.VERTICAL);

		//add object
		View addNewObject = inflater.inflate(R.layout.bld_common_button, container, false);
		((TextView)addNewObject).setText(R.string.bld_object_add);
		addNewObject.setOnClickListener(this);
		rootView.addView(addNewObject);

		//list of objects
		ListViewEmpty listView = new ListViewEmpty(getActivity());
		listView.setOnItemClickListener(this);
		listView.setAdapter(mAdapter);
		rootView.addView(listView);

		return rootView;
	}

	@Override
	protected void initActionBar()
	{
		swActionBar.initActionBar(new AbsActionBarAdapter(true)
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
		// An empty project ID skips the database lookup and leaves the name blank.
		String projectName = (TextUtils.isEmpty(getProjectID())) ? "" : DbProject.getProjectModel(getProjectID()).mName;
		// The title prefix depends on the hosting activity; under any other activity the caption
		// is not set here.
		if (getActivity() instanceof VisitActivity)
			swActionBar.setCapture(VisitActivity.sSWActionBarTitle + projectName);
		else if (getActivity() instanceof ProjectActivity)
			swActionBar.setCapture(getString(R.string.bld_project) + " - " + projectName);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		DbObjectList.ObjectModel model = mAdapter.getItem(position);
		startObjectActivity(model.mObjectID);
	}

	@Override
	public void onClick(View view)
	{
		startObjectActivity(null);
	}

	@Override
	public void onResume()
	{
		// Re-runs the query with the current sort and search each time the screen returns to the
		// foreground.
		update();
		super.onResume();
	}

	@Override
	public void onDestroy()
	{
		// Pairs with the registration in the Adapter constructor; mAdapter is set here because
		// onCreate builds it.
		DbEngineProvider.getDbEngine().unRegisterCursorDataChangeListener(mCursorOrder, mAdapter.mChangeListener);
		super.onDestroy();
	}

	private void startObjectActivity(String objectID)
	{
		IntentArgs intentArgs = new IntentArgs();
		// A null ID means add: a new GUID is generated and the object screen is told to create a
		// new visit; otherwise the existing ID is opened.
		intentArgs.setObjectID(objectID == null ? Commons.makeNewGuidForDB() : objectID);
		intentArgs.setVisitTypeName(getVisitTypeName());
		intentArgs.setCreateNewVisit(objectID == null);
		intentArgs.setProjectID(getProjectID());
		Intent intent = CommonActionBarFAct.createIntent(getActivity(), ObjectFragment.class);
		intent.putExtras(intentArgs.toBundle());
		getActivity().startActivity(intent);
	}

	private class Adapter extends DbCollectionAdapter<DbObjectList.ObjectModel>
	{
		private class ViewHolder
		{
			TextView mName;
			TextView mStage;
		}

		protected Adapter(Context context, Cursor cursor)
		{
			super(context, cursor);

			// Registered against the fragment's cursor order; the outer fragment removes it in
			// onDestroy.
			DbEngineProvider.getDbEngine().registerCursorDataChangeListener(mCursorOrder, mChangeListener);
		}

		@Override
		protected View newView(ViewGroup parent, int position)
		{
			ViewHolder viewHolder = new ViewHolder();
			// Inflated without a parent, so the row takes its layout params from the list view
			// when added.
			View row = LayoutInflater.from(mContext).inflate(R.layout.bld_frg_project_object_list_row, null);
			row.setTag(viewHolder);
			viewHolder.mName = (TextView) row.findViewById(R.id.bld_frg_project_object_list_row_name);
			viewHolder.mStage = (TextView) row.findViewById(R.id.bld_frg_project_object_list_row_stage);
			return row;
		}

		@Override
		protected void bindView(View view, int position)
		{
			// The holder set in newView spares repeated findViewById lookups each time a row is
			// rebound.
			ViewHolder viewHolder = (ViewHolder) view.getTag();
			DbObjectList.ObjectModel model = mCollection.getItem(position);
			viewHolder.mName.setText(model.mName);
			viewHolder.mStage.setText(model.mStageName);
		}

		private ChangeListener mChangeListener = new ChangeListener()
		{
			@Override
			public void onChanged(Object inciter)
			{
				// Any database change reported for this cursor order reloads the adapter's cursor
				// in place.
				mCollection.getCursor().requery();
			}
		};
	}

	private void update()
	{
		// Applies the current sort type and search text to the project's cursor order, the same
		// one the adapter's cursor was opened from.
		DbObjectList.update(mCursorOrder, mActionBarInfo.getSortType(), mActionBarInfo.getSearchText());
	}
}
