/*
 * Shows outlets as groups of an expandable list, each expanding into that outlet's tasks. Group
 * rows come from the list given to the constructor or to setItems. Child rows are built by
 * getChildrenCount through DbAllTasks, using the current search text and TasksFilter, and stored
 * per outlet id. getChild, getChildId and getChildView read only that store, so they rely on
 * getChildrenCount having run for the group first. Each refresh goes through the overridden
 * notifyDataSetChanged, which empties the store, so a refresh, including a change of selection,
 * queries every group again with the latest search and filter.
 */
package com.solroren.sw.general.outlets_task.tasks_list.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solroren.dbProviders.mainDb.outlets_task.tasks_list.TasksDictionaryChildModel;
import com.solroren.dbProviders.mainDb.outlets_task.tasks_list.TasksDictionaryGroupModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.builders.db.task.DbTask;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.general.outlets_task.tasks_list.TasksFilter;
import com.solroren.sw.general.outlets_task.tasks_list.db.DbAllTasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Expandable list of outlets, one group per item of the constructor list. Each group's tasks are
 * queried by outlet id the first time the list asks for its child count, then kept until
 * notifyDataSetChanged.
 */
public class AllOutletsListAdapter extends BaseExpandableListAdapter {
    /**
     * Group rows in display order. Every position passed to the getters indexes this list, which
     * is kept by reference as given.
     */
    private List<TasksDictionaryGroupModel> mGroupCollection;
    /**
     * Child rows per outlet id (mOlId). Groups that carry the same id share one cached list. A key
     * is absent until getChildrenCount loads it, and notifyDataSetChanged drops it again.
     */
    private HashMap<Long, List<TasksDictionaryChildModel>> mItemCollection;
    private Context mContext;

    // for selection
    private int mSelectedGroup = -1;
    /**
     * Selection as group and child positions. -1 matches no position, so with the defaults no row
     * is highlighted. The highlight follows positions, not ids, so after the groups change it
     * stays on whatever row now sits there.
     */
    private int mSelectedChild = -1;

    /**
     * Search text and filter are read only when an outlet's tasks are queried. For groups already
     * cached they take effect after notifyDataSetChanged.
     */
    private TasksFilter mFilter;
    private String mSearch;

    public AllOutletsListAdapter(Context context, List<TasksDictionaryGroupModel> groups) {
        mContext = context;
        mGroupCollection = groups;
        mItemCollection = new HashMap<Long, List<TasksDictionaryChildModel>>(10);
    }

    /**
     * Takes the groups of a new query; call notifyDataSetChanged afterwards.
     */
    public void setItems(List<TasksDictionaryGroupModel> groups) {
        mGroupCollection = groups;
    }

    /* (non-Javadoc)
     * @see android.widget.ExpandableListAdapter#getGroupCount()
     */
    @Override
    public int getGroupCount() {
        return mGroupCollection.size();
    }

    /* (non-Javadoc)
     * @see android.widget.ExpandableListAdapter#getChildrenCount(int)
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        // The query takes the outlet id as text, while the cache is keyed by the same id as a
        // Long.
        String outlet = mGroupCollection.get(groupPosition).mOlId.toString();
        Long item = mGroupCollection.get(groupPosition).mOlId;
        List<TasksDictionaryChildModel> itemModel = mItemCollection.get(item);
        // On a miss the query runs once. An empty result is stored as an empty list, so it is not
        // queried again until the cache is cleared.
        if (itemModel == null) {
            itemModel = new ArrayList<>();
            // The query's status header rows (no template id) are left out: this list shows none.
            for (TasksDictionaryChildModel m : DbAllTasks.createChildOutletsModeCO(outlet, mSearch, null, mFilter))
                if (m.mTaskTemplateId != null) itemModel.add(m);
            mItemCollection.put(item, itemModel);
        }
        return itemModel.size();
    }

    /* (non-Javadoc)
     * @see android.widget.ExpandableListAdapter#getGroup(int)
     */
    @Override
    public TasksDictionaryGroupModel getGroup(int groupPosition) {
        return mGroupCollection.get(groupPosition);
    }

    /* (non-Javadoc)
     * @see android.widget.ExpandableListAdapter#getChild(int, int)
     */
    @Override
    public TasksDictionaryChildModel getChild(int groupPosition, int childPosition) {
        // Expects getChildrenCount to have cached this group's list already.
        List<TasksDictionaryChildModel> itemModel = mItemCollection.get(mGroupCollection.get(groupPosition).mOlId);
        return itemModel.get(childPosition);
    }

    /* (non-Javadoc)
     * @see android.widget.ExpandableListAdapter#getGroupId(int)
     */
    @Override
    public long getGroupId(int groupPosition) {
        // The outlet id itself is the group id, unboxed from Long to long.
        return mGroupCollection.get(groupPosition).mOlId;
    }

    /* (non-Javadoc)
     * @see android.widget.ExpandableListAdapter#getChildId(int, int)
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        List<TasksDictionaryChildModel> itemModel = mItemCollection.get(mGroupCollection.get(groupPosition).mOlId);
        // String concatenation of the template id and the outlet id, hashed and widened to long.
        // For example, template "A7" with outlet 15 gives the hash of "A715".
        return (itemModel.get(childPosition).mTaskTemplateId + itemModel.get(childPosition).mOlId).hashCode();
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    /* (non-Javadoc)
     * @see android.widget.ExpandableListAdapter#getGroupView(int, boolean, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Inflates only when no recycled row is offered. The holder kept in the tag spares repeat
        // findViewById lookups on reuse.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.item_all_outlet_group_row, null);
            convertView.setTag(new GroupViewHolder(convertView));
        }
        TasksDictionaryGroupModel item = mGroupCollection.get(groupPosition);
        GroupViewHolder vh = (GroupViewHolder) convertView.getTag();
        vh.name.setText(item.mName);
        // The count shown is read from the group model's mChildCount, not from the cached child
        // list.
        vh.children.setText(mContext.getString(R.string.label_all_task_group_tasks, item.mChildCount));
        // Set on every bind, because a recycled row may come from a group in the other expanded
        // state.
        vh.expand.setImageResource(isExpanded ? R.drawable._chevron_up_normal
                : R.drawable._chevron_down_normal);
        vh.address.setText(item.mOwnerOrAddress);
        return convertView;
    }

    /* (non-Javadoc)
     * @see android.widget.ExpandableListAdapter#getChildView(int, int, boolean, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
            View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.item_outlet_tasks_child_row, null);
            convertView.setTag(new ChildViewHolder(convertView));
        }
        ChildViewHolder viewHolder = (ChildViewHolder) convertView.getTag();
        // get item
        TasksDictionaryChildModel model = 
                mItemCollection.get(mGroupCollection.get(groupPosition).mOlId).get(childPosition);
        // Obligation code 1 shows the urgent flag and 2 the recommended flag. Any other value
        // removes the icon with GONE. Every branch sets visibility, because a recycled row may
        // still hold the last state.
        switch (model.mExecutionObligation){
        case 1:
            viewHolder.executionObligation.setVisibility(View.VISIBLE);
            viewHolder.executionObligation.setImageResource(R.drawable._ic_flag_urgent);
            break;
        case 2:
            viewHolder.executionObligation.setVisibility(View.VISIBLE);
            viewHolder.executionObligation.setImageResource(R.drawable._ic_flag_recomended);
            break;
        default:
            viewHolder.executionObligation.setVisibility(View.GONE);
            break;
        }
        viewHolder.mNameTextView.setText(model.mName);
        viewHolder.mOwner.setText(model.mOwnerOrAddress);
        viewHolder.mContentIndicator.setVisibility(model.mHasContent ? View.VISIBLE : View.INVISIBLE);
        // Base mark: isExecuted 2 gives the done icon, using the commented variant only when
        // mExecutionComment is non-null and non-empty. Any other value gives the not-done icon.
        viewHolder.mStatusMarkImageView.setImageResource(
                model.isExecuted == 2 ? ((model.mExecutionComment != null) 
                        && (model.mExecutionComment.length() != 0) 
                        ? R.drawable._ic_list_task_done_with_com : R.drawable._ic_list_task_done)
                : R.drawable._ic_list_task_not_done);
        // For an executed row with isConfirmed other than 0, a confirmation mark replaces the base
        // mark. A value of 1 gives confirmed, and any other non-zero value gives not confirmed;
        // each uses its commented variant when mConfirmationComment is non-empty. Example:
        // isExecuted 2, isConfirmed -1 and comment "ok" pick the not-confirmed-with-comment icon.
        if (model.isExecuted == 2 && model.isConfirmed != 0) {
            viewHolder.mStatusMarkImageView
                    .setImageResource(model.isConfirmed == 1 ? ((model.mConfirmationComment != null) 
                            && (model.mConfirmationComment.length() != 0) 
                            ? R.drawable._ic_list_task_confirm_with_com : R.drawable._ic_list_task_confirm)
                                    : ((model.mConfirmationComment != null) 
                                            && (model.mConfirmationComment.length() != 0) 
                                            ? R.drawable._ic_list_task_not_confirm_with_com : R.drawable._ic_list_task_not_confirm));
        }
        // grey out the status mark unless tasks can be completed from the list (as the tasks dictionary does)
        if (Preferences.getObj().B_SHOW_TASK_COMPLETION_LIST.get()) {
            // Must come after the last setImageResource, since it acts on the drawable now shown.
            // mutate keeps the tint from reaching other users of the same drawable resource.
            viewHolder.mStatusMarkImageView.getDrawable().mutate().clearColorFilter();
        } else {
            viewHolder.mStatusMarkImageView.getDrawable().mutate()
                    .setColorFilter(new PorterDuffColorFilter(mContext.getResources()
                            .getColor(R.color._color_black_250), PorterDuff.Mode.SRC_IN));
        }

        // DbTask maps the row's source value to its icon resource.
        viewHolder.mSourceIndicator.setImageResource(DbTask.getTaskSourceIcon(model.mSource));
        // Only the row that matches both stored positions gets the brand colour. Every other row
        // is reset to transparent, so a recycled row does not keep an old highlight.
        viewHolder.mSelected.setBackgroundResource(
                mSelectedGroup == groupPosition && mSelectedChild == childPosition ? R.color._color_brand
                        : android.R.color.transparent);
        return convertView;
    }

    /* (non-Javadoc)
     * @see android.widget.ExpandableListAdapter#isChildSelectable(int, int)
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Child row views, looked up once for each inflated row.
     */
    private class ChildViewHolder {
        TextView mNameTextView;
        TextView mOwner;
        ImageView mContentIndicator;
        ImageView executionObligation;
        ImageView mStatusMarkImageView;
        TextView mDateTextView;
        View mSelected;
        ImageView mSourceIndicator;
        TextView mSource;

        public ChildViewHolder(View v) {
            mNameTextView = (TextView) v.findViewById(R.id.item_outlet_tasks_row_name);
            mOwner = (TextView) v.findViewById(R.id.item_outlet_task_address);
            mContentIndicator = (ImageView) v.findViewById(R.id.item_outlet_tasks_row_content_indicator);
            mStatusMarkImageView = (ImageView) v.findViewById(R.id.item_outlet_tasks_row_status_mark);
            mDateTextView = (TextView) v.findViewById(R.id.item_outlet_tasks_row_date);
            executionObligation = (ImageView) v.findViewById(R.id.execution_obligation);
            mSelected = v.findViewById(R.id.item_outlet_task_child_selector);
            mSourceIndicator = (ImageView) v.findViewById(R.id.item_outlet_task_source_indicator);
        }
    }

    private class GroupViewHolder {
        final TextView name;
        final TextView children;
        final TextView address;
        final ImageView expand;

        public GroupViewHolder(View view) {
            name = (TextView) view.findViewById(R.id.item_outlet_tasks_row_name);
            children = (TextView) view.findViewById(R.id.item_all_task_group_total_outlets);
            address = (TextView) view.findViewById(R.id.item_outlet_task_address);
            expand = (ImageView) view.findViewById(R.id.expandImg);
        }
    }

    /**
     * Stores the selection and refreshes. The refresh also empties the task cache, so each outlet
     * is queried again when the list next asks for its count.
     */
    public void setSelectedPosition(int groupPosition, int childPosition) {
        mSelectedGroup = groupPosition;
        mSelectedChild = childPosition;
        notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged() {
        // The cache is cleared before the base call, so the redraw that call triggers counts
        // children from fresh queries against the current groups, search and filter.
        mItemCollection.clear();
        super.notifyDataSetChanged();
    }

    /**
     * Returns a new array of {group, child}. It holds {-1, -1} until a selection is set.
     */
    public int[] getSelectedPosotion() {
        return new int[] { mSelectedGroup, mSelectedChild };
    }

    /**
     * Only stored. The next outlet query reads it.
     */
    public void setSearch(String searchFilter) {
        this.mSearch = searchFilter;
    }
    
    /**
     * Only stored, like the search text; nothing is reloaded here.
     */
    public void setFilter(TasksFilter mFilter) {
        this.mFilter = mFilter;
    }
    
}
