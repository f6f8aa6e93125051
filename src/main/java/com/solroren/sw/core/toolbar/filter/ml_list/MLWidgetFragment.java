/*
 * Hosts the drill-down list for a MultiLevelListFilter, using the MLAdapter the filter carries as
 * extra data. setFilter must run before the layout is created, since onCreateFilterLayout reads
 * both mFilter and mAdapter. Header-zero and row clicks go first to the adapter's own listeners,
 * which move through the path, and the resulting selection is then written into the filter and
 * reported to the selection listener. Headers are detached in onPause and re-added in onResume
 * because the adapter keeps one instance of each header view, and a view can have only one parent.
 */
package com.solroren.sw.core.toolbar.filter.ml_list;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.core.toolbar.filter.Filter;
import com.solroren.sw.core.toolbar.filter.FilterViewFragment;

public class MLWidgetFragment extends FilterViewFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
	
	private LinearLayout 			mHeaderContainer;
	protected MultiLevelListFilter 	mFilter;
	private ListView 				mListView;
	private MLAdapter<IMLWValueModel> mAdapter;

	@Override
	protected View onCreateFilterLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.widget_multilevel, null);
		v.setBackgroundColor(getResources().getColor(R.color._color_white));
		
		mHeaderContainer = (LinearLayout) v.findViewById(R.id.widget_multilevel_header);
		mListView = (ListView) v.findViewById(R.id.widget_multilevel_list);
		mListView.setDivider(null);
		
		mAdapter.setListView(mListView);
		
		attachHeaders();
		
		mAdapter.getHeaderViewZero().setOnClickListener(this);
		// Header zero is checked when the filter has no selection, marking the root as the active
		// choice.
		mAdapter.selectHeader(!mFilter.isSelected());
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		
		// An existing filter value rebuilds the adapter's path so the list opens at that node.
		if (mFilter.getFilterValue() != null) {
            mAdapter.onSelectedItem((IMLWValueModel) mFilter.getFilterValue());
        }
		
		animateListShowing();
		
		return v;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		attachHeaders();
	}

	private void attachHeaders() {
		// Headers are added only to an empty container, so the calls from layout creation and
		// onResume do not add them twice.
		if (mHeaderContainer.getChildCount() == 0) {
			mHeaderContainer.removeAllViews();
			mHeaderContainer.addView(mAdapter.getHeaderViewZero());
			mHeaderContainer.addView(mAdapter.getHeaderViewOne());
		}
	}
	
	@Override
	public void onPause() {
		mHeaderContainer.removeAllViews();
		super.onPause();
	}
	
	@Override
	public void onClick(View v) {
		mAdapter.getOnClickListener().onClick(v);
		// After popping, a node that has a parent becomes the filter value; returning to a node
		// without a parent resets the filter instead.
		if (getSelectedItem().hasParent()) {
			mFilter.setFilterValue(getSelectedItem());
			getSelectionListener().onFilterSelected(mFilter);
			if (getSelectedItem().getChildCount() > 0) {
				animateListShowing();
			}
		} else {
			mFilter.resetFilter();
			getSelectionListener().onFilterSelected(mFilter);
			animateListShowing();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		mAdapter.getOnItemClickListener().onItemClick(parent, view, position, id);
		mFilter.setFilterValue(getSelectedItem());
		getSelectionListener().onFilterSelected(mFilter);
		// The list is animated in only when a new level of children was loaded.
		if (getSelectedItem().getChildCount() > 0) {
			animateListShowing();
		}
	}

	@SuppressWarnings("unchecked")
	@Override
    public void setFilter(Filter filter) {
		mFilter = (MultiLevelListFilter) filter;
		mAdapter = (MLAdapter<IMLWValueModel>) mFilter.getFilterExtraData();
    }

	
	public IMLWValueModel getSelectedItem() {
		return mAdapter.getSelectedItem();
	}

    public MLAdapter<?> getAdapter() {
        return mAdapter;
    }

	private void animateListShowing() {
		mListView.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.slide_in_left));
	}
}
