/*
 * Offers the same drill-down filter as a plain view that can be placed in a layout. setFilter
 * takes the MLAdapter from the filter's extra data, attaches it to the list, adds its two header
 * views and routes clicks on header zero here. Each header or row click goes to the adapter first.
 * The new selection is then written into the filter and reported to the listener from
 * addFilterListener. Both setFilter and addFilterListener must be called before the first click.
 */
package com.solroren.sw.corelib.ui.toolbar.filter.ml_list;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.solroren.sw.corelib.R;
import com.solroren.sw.corelib.ui.toolbar.filter.Filter;
import com.solroren.sw.corelib.ui.toolbar.filter.IFilterListener;

public class MLWidgetView extends FrameLayout implements View.OnClickListener, AdapterView.OnItemClickListener {

    private Filter mFilter;
    private IFilterListener mFilterListener;

    private MLAdapter<? extends IMLWValueModel> mAdapter;
    private ListView mListView;
    private LinearLayout mHeaderContainer;

    public MLWidgetView(Context context) {
        super(context);

        init(context);
    }

    public MLWidgetView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    private void init(Context context) {
        // Inflated straight into this FrameLayout, so the ids below resolve on this view.
        LayoutInflater.from(context).inflate(R.layout.widget_multilevel, this, true);

        mHeaderContainer = findViewById(R.id.widget_multilevel_header);
        mListView = findViewById(R.id.widget_multilevel_list);
        mListView.setDivider(null);

        setBackgroundColor(Color.WHITE);

        // Row clicks are registered here, but they only work once setFilter has set mAdapter and
        // mFilter.
        mListView.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        mAdapter.getOnClickListener().onClick(v);
        // Unlike the fragment, there is no reset at the top level: the filter takes whichever node
        // is selected, the zero node included.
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
        mFilterListener = filterListener;
    }

    public void setFilter(Filter filter) {
        mFilter = filter;

        mAdapter = (MLAdapter<? extends IMLWValueModel>) mFilter.getFilterExtraData();
        mAdapter.setListView(mListView);

        // The adapter builds its header views on first request, and they are appended here without
        // checking the container.
        mHeaderContainer.addView(mAdapter.getHeaderViewZero());
        mHeaderContainer.addView(mAdapter.getHeaderViewOne());

        mAdapter.getHeaderViewZero().setOnClickListener(this);
        // Header zero is checked when the filter has no selection.
        mAdapter.selectHeader(!mFilter.isSelected());

        mListView.setAdapter(mAdapter);
    }

    public IMLWValueModel getSelectedItem() {
        return mAdapter.getSelectedItem();
    }
    public MLAdapter<? extends IMLWValueModel> getAdapter(){
        return mAdapter;
    }
}
