/*
 * Inflates the multilevel layout into itself and forwards header-zero and row clicks to the
 * adapter's listeners, then copies the adapter's selection into the filter and notifies the
 * listener. setFilter must be called before any click and addFilterListener before the first one,
 * because both handlers dereference mAdapter, mFilter and mFilterListener. A header click always
 * stores the current selection, even at the root, rather than resetting the filter.
 */
package com.solroren.sw.core.toolbar.filter.ml_list;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.core.toolbar.filter.Filter;
import com.solroren.sw.core.toolbar.filter.IFilterListener;

public class MLWidgetView extends FrameLayout implements View.OnClickListener, AdapterView.OnItemClickListener {
	
	private LinearLayout mHeaderContainer;
	private ListView mListView;
	private IFilterListener mFilterListener;
	private MLAdapter<? extends IMLWValueModel> mAdapter;
	private Filter mFilter;

	public MLWidgetView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.widget_multilevel, this, true);
		mHeaderContainer = (LinearLayout) findViewById(R.id.widget_multilevel_header);
		mListView = (ListView) findViewById(R.id.widget_multilevel_list);
		mListView.setDivider(null);
		setBackgroundColor(Color.WHITE);
		mListView.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		mAdapter.getOnClickListener().onClick(v);
		mFilter.setFilterValue(mAdapter.getSelectedItem());
		mFilterListener.onFilterSelected(mFilter);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		mAdapter.getOnItemClickListener().onItemClick(parent, view, position, id);
		mFilter.setFilterValue(mAdapter.getSelectedItem());
		mFilterListener.onFilterSelected(mFilter);
	}
	
	public void addFilterListener(IFilterListener filterListener) {
		// Holds a single listener; a later call replaces the earlier one.
		mFilterListener = filterListener;
	}

	public void setFilter(Filter filter) {
		mFilter = filter;
		mAdapter = (MLAdapter<? extends IMLWValueModel>) mFilter.getFilterExtraData();
		// The list is attached before anything else so the adapter's cursor swaps and visibility
		// changes have a list to act on.
		mAdapter.setListView(mListView);
		mHeaderContainer.addView(mAdapter.getHeaderViewZero());
		mHeaderContainer.addView(mAdapter.getHeaderViewOne());
		mAdapter.getHeaderViewZero().setOnClickListener(this);
		mListView.setAdapter(mAdapter);
	}

	public IMLWValueModel getSelectedItem() {
		return mAdapter.getSelectedItem();
	}

    public MLAdapter<? extends IMLWValueModel> getAdapter() {
        return mAdapter;
    }
}
