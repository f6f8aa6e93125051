/*
 * Shows task templates as groups of an expandable list, each expanding into the outlets that carry
 * that task. Groups come from the constructor or from setItems. A group's outlet rows come from
 * DbAllTasks.createChildTasksModeCO, with the current TasksFilter, and sit in a map keyed by
 * template id. getChild, getChildId and getChildView read only that map, so they depend on
 * getChildrenCount having loaded the group first. The overridden notifyDataSetChanged empties the
 * map, so any refresh, a selection change included, runs the queries again. Status marks, flags
 * and highlights are set on every bind, because rows are recycled.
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
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.builders.db.task.DbTask;
import com.solroren.sw.general.outlets_task.tasks_list.TasksFilter;
import com.solroren.sw.general.outlets_task.tasks_list.db.DbAllTasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Expandable list of task templates, one group per item of the constructor list. Each group's
 * outlets are queried by TaskTemplateId the first time its child count is asked for, then cached
 * until notifyDataSetChanged.
 */
public class AllTaskListAdapter extends BaseExpandableListAdapter {
    private List<TasksDictionaryGroupModel> mGroupCollection;
    /**
     * Outlet rows per template id. Groups with the same id share one list. An entry exists only
     * between getChildrenCount loading it and the next notifyDataSetChanged.
     */
    private HashMap<String, List<TasksDictionaryChildModel>> mItemCollection;
    private Context mContext;

    /**
     * The filter is read only when a group's outlets are first queried. Changing it affects groups
     * already loaded only after notifyDataSetChanged empties the cache. The search (template name)
     * already narrows the groups, so the outlets query does not take it.
     */
    private TasksFilter mFilter;
    private String mSearch;
    
    // for selection
    private int mSelectedGroup = -1;
    /**
     * Selection as group and child positions; -1 matches no row, so nothing is highlighted at
     * first. These are positions, so a highlight stays on the same place in the list when the
     * groups change.
     */
    private int mSelectedChild = -1;
    public AllTaskListAdapter(Context context, List<TasksDictionaryGroupModel> groups) {
        mContext = context;
        mGroupCollection = groups;
        mItemCollection = new HashMap<String, List<TasksDictionaryChildModel>>(10);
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
        String taskTemplateId = mGroupCollection.get(groupPosition).mTaskTemplateId;
        
        List<TasksDictionaryChildModel> itemModel = mItemCollection.get(taskTemplateId);

        // On a miss the query runs once. An empty result is stored as well, so it is not queried
        // again until the map is cleared.
        if (itemModel == null) {
            itemModel = new ArrayList<>();
            // The query's status header rows (no template id) are left out: this list shows none.
            for (TasksDictionaryChildModel m : DbAllTasks.createChildTasksModeCO(taskTemplateId, null, mFilter))
                if (m.mTaskTemplateId != null) itemModel.add(m);
            mItemCollection.put(taskTemplateId, itemModel);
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
        // Expects getChildrenCount to have already stored this template's outlets.
        String taskTemplateId = mGroupCollection.get(groupPosition).mTaskTemplateId;
        
        List<TasksDictionaryChildModel> itemModel 
                        = mItemCollection.get(taskTemplateId);

        return itemModel.get(childPosition);
    }

    /* (non-Javadoc)
     * @see android.widget.ExpandableListAdapter#getGroupId(int)
     */
    @Override
    public long getGroupId(int groupPosition) {
        // The String hash of the template id, widened to long.
        return mGroupCollection.get(groupPosition).mTaskTemplateId.hashCode();
    }

    /* (non-Javadoc)
     * @see android.widget.ExpandableListAdapter#getChildId(int, int)
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        String taskTemplateId = mGroupCollection.get(groupPosition).mTaskTemplateId;
        
        List<TasksDictionaryChildModel> itemModel 
                        = mItemCollection.get(taskTemplateId);

        // Outlet id concatenated with the template id, then hashed. Outlet 15 with template "A7"
        // gives the hash of "15A7", the reverse order of the outlets adapter's child id.
        return (itemModel.get(childPosition).mOlId + taskTemplateId).hashCode();
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    /* (non-Javadoc)
     * @see android.widget.ExpandableListAdapter#getGroupView(int, boolean, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
            ViewGroup parent) {
        // Inflates only when there is no recycled row. The holder is stored in the tag so later
        // binds skip the view lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.item_all_task_group_row, null);
            convertView.setTag(new GroupViewHolder(convertView));
        }
        TasksDictionaryGroupModel item = mGroupCollection.get(groupPosition);
        GroupViewHolder vh = (GroupViewHolder) convertView.getTag();
        // Code 1 shows the urgent flag and 2 the recommended flag. Any other value hides the flag
        // with GONE. Visibility is set in every case, because the row may be recycled from another
        // group.
        switch (item.mExecutionObligation) {
            case 1:
                vh.mExecutionObligation.setVisibility(View.VISIBLE);
                vh.mExecutionObligation.setImageResource(R.drawable._ic_flag_urgent);
                break;
            case 2:
                vh.mExecutionObligation.setVisibility(View.VISIBLE);
                vh.mExecutionObligation.setImageResource(R.drawable._ic_flag_recomended);
                break;
            default:
                vh.mExecutionObligation.setVisibility(View.GONE);
                break;
        }
        vh.taskOwner.setText(item.mOwnerOrAddress);
        // DbTask maps the group's source value to an icon resource.
        vh.mSourceIndicator.setImageResource(DbTask.getTaskSourceIcon(item.mSource));
        // The type row is shown whenever mTaskType is non-null; an empty string still shows the
        // container.
        if (item.mTaskType != null) {
            vh.mTaskContainer.setVisibility(View.VISIBLE);
            vh.mTaskType.setText(item.mTaskType);
        } else {
            vh.mTaskContainer.setVisibility(View.GONE);
        }
        vh.name.setText(item.mName);
        // The outlet count comes from the group model's mChildCount, not from the size of the
        // cached child list.
        vh.children.setText(mContext.getString(R.string.label_all_task_group_outlets, item.mChildCount));
        vh.expand.setImageResource(isExpanded ? R.drawable._chevron_up_normal
                : R.drawable._chevron_down_normal);
        // INVISIBLE keeps the indicator's layout space. The obligation flag above uses GONE, which
        // frees its space.
        vh.mContentIndicator.setVisibility(item.mHasContent ? View.VISIBLE : View.INVISIBLE);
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
                    R.layout.item_outlet_all_tasks_child_row, null);
            convertView.setTag(new ChildViewHolder(convertView));
        }
        ChildViewHolder viewHolder = (ChildViewHolder) convertView.getTag();
        // get item
        String taskTemplateId = mGroupCollection.get(groupPosition).mTaskTemplateId;
        
        // Expects the list for this template to be in the map already. The row shows the name and
        // the owner-or-address text only.
        TasksDictionaryChildModel item =  mItemCollection.get(taskTemplateId).get(childPosition);
        viewHolder.mNameTextView.setText(item.mName);
        viewHolder.mDescriptionTextView.setText(item.mOwnerOrAddress);
        // The done icon needs isExecuted 2, and its commented form needs a non-null, non-empty
        // execution comment. Any other isExecuted value shows not done.
        viewHolder.mStatusMarkImageView.setImageResource(
                item.isExecuted == 2 ? ((item.mExecutionComment != null) 
                        && (item.mExecutionComment.length() != 0) 
                        ? R.drawable._ic_list_task_done_with_com : R.drawable._ic_list_task_done)
                : R.drawable._ic_list_task_not_done);
        // A non-zero isConfirmed on an executed row overrides the mark. A value of 1 gives
        // confirmed and any other value gives not confirmed, each with a commented form for a
        // non-empty confirmation comment. Example: isExecuted 2, isConfirmed 1 and an empty
        // comment give the plain confirmed icon.
        if (item.isExecuted == 2 && item.isConfirmed != 0) {
            viewHolder.mStatusMarkImageView
                    .setImageResource(item.isConfirmed == 1 ? ((item.mConfirmationComment != null) 
                            && (item.mConfirmationComment.length() != 0) 
                            ? R.drawable._ic_list_task_confirm_with_com : R.drawable._ic_list_task_confirm)
                                    : ((item.mConfirmationComment != null) 
                                            && (item.mConfirmationComment.length() != 0) 
                                            ? R.drawable._ic_list_task_not_confirm_with_com : R.drawable._ic_list_task_not_confirm));
        }
        // grey out the status mark unless tasks can be completed from the list (as the tasks dictionary does)
        if (Preferences.getObj().B_SHOW_TASK_COMPLETION_LIST.get()) {
            // Applies to the drawable set just above, so it has to follow both setImageResource
            // calls. mutate confines the tint to this view's copy of the drawable.
            viewHolder.mStatusMarkImageView.getDrawable().mutate().clearColorFilter();
        } else {
            viewHolder.mStatusMarkImageView.getDrawable().mutate()
                    .setColorFilter(new PorterDuffColorFilter(mContext.getResources()
                            .getColor(R.color._color_black_250), PorterDuff.Mode.SRC_IN));
        }

        // The row that matches both stored positions gets the brand background. All others are
        // reset to transparent, clearing any highlight left on a recycled row.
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
     * The child row keeps four views: name, owner or address, status mark and selection
     * background.
     */
    private class ChildViewHolder {
        TextView mNameTextView;
        TextView mDescriptionTextView;
        ImageView mStatusMarkImageView;
        View mSelected;

        public ChildViewHolder(View v) {
            mNameTextView = (TextView) v.findViewById(R.id.item_outlet_tasks_row_name);
            mDescriptionTextView = (TextView) v.findViewById(R.id.item_outlet_task_address);
            mStatusMarkImageView = (ImageView) v.findViewById(R.id.item_outlet_tasks_row_status_mark);
            mSelected = v.findViewById(R.id.item_outlet_task_child_selector);
        }
    }

    /**
     * Group row views, found once per inflated row. The obligation flag is bound through
     * mExecutionObligation.
     */
    private class GroupViewHolder {
        final TextView name;
        final TextView taskOwner;
        final ImageView executionObligation;
        final TextView children;
        final ImageView expand;
        final ImageView mExecutionObligation;
        final ImageView mContentIndicator;
        final TextView mTaskType;
        final View mTaskContainer;
        final ImageView mSourceIndicator;
        public GroupViewHolder(View view) {
            name = (TextView) view.findViewById(R.id.item_outlet_tasks_row_name);
            taskOwner = (TextView) view.findViewById(R.id.item_outlet_task_address);
            executionObligation = (ImageView) view.findViewById(R.id.execution_obligation);
            children = (TextView) view.findViewById(R.id.item_all_task_group_total_outlets);
            expand = (ImageView) view.findViewById(R.id.expandImg);
            mExecutionObligation = (ImageView) view.findViewById(R.id.execution_obligation);
            mContentIndicator = (ImageView) view.findViewById(R.id.item_outlet_tasks_row_content_indicator);
            mTaskType = (TextView) view.findViewById(R.id.item_outlet_task_type);
            mTaskContainer = view.findViewById(R.id.item_outlet_task_type_container);
            mSourceIndicator = (ImageView) view.findViewById(R.id.item_task_source_indicator);
        }
    }

    /**
     * Stores the selection, then refreshes. Because the refresh clears the map, every template's
     * outlets are fetched again on the next count.
     */
    public void setSelectedPosition(int groupPosition, int childPosition) {
        mSelectedGroup = groupPosition;
        mSelectedChild = childPosition;
        notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged() {
        // Clearing happens before the base call, so the redraw that call triggers queries fresh
        // lists for the current groups and filter.
        mItemCollection.clear();
        super.notifyDataSetChanged();
    }

    /**
     * A fresh array of {group, child}, holding {-1, -1} until a selection is made.
     */
    public int[] getSelectedPosotion() {
        return new int[] { mSelectedGroup, mSelectedChild };
    }
    
     /**
      * This overload sets the search text, not the TasksFilter. A bare null argument does not
      * compile because both overloads match. Only stored.
      */
     public void setFilter(String searchFilter) {
        this.mSearch = searchFilter;
     }
    
    /**
     * Replaces the filter reference only; no query runs and nothing is reloaded here.
     */
    public void setFilter(TasksFilter mFilter) {
        this.mFilter = mFilter;
    }
    
}
