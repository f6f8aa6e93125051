/*
 * Hosts an MLAdapter drill-down list as a filter screen. The adapter comes from the filter's extra
 * data in setFilter, which must run before onCreateFilterLayout. Header and row clicks are first
 * passed to the adapter to move through the tree. The fragment then writes the new selection into
 * the filter, or resets it, and notifies the selection listener. The header views belong to the
 * adapter, so they are detached on pause and attached again on resume.
 */
package com.solroren.sw.corelib.ui.toolbar.filter.ml_list;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.solroren.sw.corelib.R;
import com.solroren.sw.corelib.ui.toolbar.filter.Filter;
import com.solroren.sw.corelib.ui.toolbar.filter.FilterViewFragment;

public class MLWidgetFragment extends FilterViewFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    private MLAdapter<IMLWValueModel> mAdapter;
    private ListView mListView;
    private LinearLayout mHeaderContainer;
    protected MultiLevelListFilter mFilter;


    @Override
    protected View onCreateFilterLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.widget_multilevel, null);
        v.setBackgroundColor(getResources().getColor(R.color._color_white));

        mHeaderContainer = v.findViewById(R.id.widget_multilevel_header);
        mListView = v.findViewById(R.id.widget_multilevel_list);
        mListView.setDivider(null);

        // Attached before the headers are built and before any selection is restored, because the
        // adapter's setItems and click handling use the list.
        mAdapter.setListView(mListView);

        attachHeaders();

        mAdapter.getHeaderViewZero().setOnClickListener(this);
        // Header zero is checked when the filter has no selection.
        mAdapter.selectHeader(!mFilter.isSelected());

        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);

        // A stored filter value rebuilds the adapter's path and headers.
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
        // Both onCreateFilterLayout and onResume call this, and the empty-container check keeps
        // the headers from being added twice.
        if (mHeaderContainer.getChildCount() == 0) {
            mHeaderContainer.removeAllViews();
            mHeaderContainer.addView(mAdapter.getHeaderViewZero());
            mHeaderContainer.addView(mAdapter.getHeaderViewOne());
        }
    }

    @Override
    public void onPause() {
        // The adapter's header views outlive this layout, and an Android view can be added only
        // while it has no parent.
        mHeaderContainer.removeAllViews();
        super.onPause();
    }

    @Override
    public Integer[] getRequiredBtn() {
        return new Integer[] { 1 };
    }

    @Override
    public void setFilter(Filter filter) {
        mFilter = ((MultiLevelListFilter) filter);
        // Unchecked cast: the filter's extra data must be an MLAdapter.
        mAdapter = (MLAdapter<IMLWValueModel>) mFilter.getFilterExtraData();
    }

    /**
     * Get the item currently selected in the adapter
     *
     * @return current selected item.
     */
    public IMLWValueModel getSelectedItem() {
        return mAdapter.getSelectedItem();
    }

    public MLAdapter<?> getAdapter() {
        return mAdapter;
    }

    @Override
    public void onClick(View v) {

        // Delegating first lets getSelectedItem return the node the adapter moved back to.
        mAdapter.getOnClickListener().onClick(v);
        // A node without a parent resets the filter instead of storing the node.
        if (getSelectedItem().hasParent()) {
            mFilter.setFilterValue(getSelectedItem());
            getSelectionListener().onFilterSelected(mFilter);

            if (getSelectedItem().getChildCount() > 0)
                animateListShowing();
        } else {
            mFilter.resetFilter(false);
            getSelectionListener().onFilterSelected(mFilter);

            animateListShowing();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        mAdapter.getOnItemClickListener().onItemClick(parent, view, position, id);
        // Every row click stores the new node in the filter, whether or not it has children.
        mFilter.setFilterValue(getSelectedItem());
        getSelectionListener().onFilterSelected(mFilter);

        if (getSelectedItem().getChildCount() > 0)
            animateListShowing();
    }

    private void animateListShowing() {
        mListView.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.slide_in_left));
    }
}
