package com.solroren.sw.supervisor.calendar.event.category_and_type_widget;

import android.util.SparseIntArray;
import android.widget.BaseExpandableListAdapter;

/**
 * Expandable list adapter for {@link TreeView}: tells the tree how the pinned group header of the
 * first visible row is shown and expands or collapses a group when its pinned header is tapped.
 */
public abstract class BaseTreeViewAdapter extends BaseExpandableListAdapter implements ITreeViewHeaderUpdater {

    protected final TreeView mTreeView;
    private final SparseIntArray mGroupStatusArray = new SparseIntArray();

    public BaseTreeViewAdapter(TreeView treeView) {
        mTreeView = treeView;
    }

    @Override
    public int getHeaderState(int groupPosition, int childPosition) {
        if (groupPosition < 0) return STATE_GONE;
        int childCount = getChildrenCount(groupPosition);
        if (childPosition == childCount - 1) return STATE_VISIBLE_PART;
        if (childPosition == -1 && !mTreeView.isGroupExpanded(groupPosition)) return STATE_GONE;
        return STATE_VISIBLE_ALL;
    }

    @Override
    public void onHeaderClick(int groupPosition, int childPosition) {
        mGroupStatusArray.put(groupPosition, mTreeView.isGroupExpanded(groupPosition) ? 0 : 1);
    }

    @Override
    public int getHeaderClickStatus(int groupPosition) {
        return mGroupStatusArray.get(groupPosition, 0);
    }
}
