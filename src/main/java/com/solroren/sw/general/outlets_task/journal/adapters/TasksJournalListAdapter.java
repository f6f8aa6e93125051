/*
 * Feeds an expandable list for a task journal in one of two fixed layouts. In one, groups are task
 * templates with outlet rows beneath; in the other, groups are outlets with task rows beneath.
 * Group models are handed in from outside. Child rows are loaded from DbTasksJournal for each
 * group on the first getChildrenCount and kept in a map keyed by the group's id string. Search,
 * sort and filter values set through the setters are passed to those loads, and the overridden
 * notifyDataSetChanged empties the map so the next layout pass reloads every child list. Children
 * whose template id is null are drawn as unselectable section headers, and one group or child can
 * be highlighted.
 */
package com.solroren.sw.general.outlets_task.journal.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.solroren.dbProviders.mainDb.converters.JulianDay;
import com.solroren.dbProviders.mainDb.outlets_task.journal.GroupModel;
import com.solroren.dbProviders.mainDb.outlets_task.journal.ItemModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.visit.navigation.ordering.LastSoldDrawable;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.general.outlets_task.edit.ETaskStatus;
import com.solroren.sw.general.outlets_task.journal.TasksFilter;
import com.solroren.sw.general.outlets_task.journal.db.DbTasksJournal;
import com.solroren.sw.general.outlets_task.tasks_list.GroupIndicatorClickListener;
import com.solroren.sw.general.outlets_task.tasks_list.model.ExecutionObligationModel;
import com.solroren.sw.supervisor.outlets.OutletFilters;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * The list mode is fixed at construction, so row layouts set their mode-specific visibility only
 * once, when a row view is first inflated, and rely on it for the row's whole lifetime.
 */
public class TasksJournalListAdapter extends BaseExpandableListAdapter
{
    /**
     * Means no selection; when stored as mSelectedChild with a real group position, it means the
     * group row itself is selected rather than one of its children.
     */
    public static final int UNSELECTED_POSITION = -1;

    /**
     * Child row types returned by getChildType; together with getChildTypeCount they let the list
     * recycle header and item views separately, so each type must stay between 0 and
     * CHILD_VIEW_TYPES_COUNT - 1.
     */
    private static final int CHILD_VIEW_TYPE_HEADER = 0;
    private static final int CHILD_VIEW_TYPE_ITEM = 1;
    private static final int CHILD_VIEW_TYPES_COUNT = 2;

    // list modes: groups are tasks or groups are outlets
    private static final int LIST_MODE_TASKS = 1;
    /**
     * Any mode value other than LIST_MODE_TASKS takes the outlet branches in most methods, but
     * fillGroupInfo shows the last-sold indicator only when the mode equals LIST_MODE_OUTLETS
     * exactly.
     */
    private static final int LIST_MODE_OUTLETS = 2;

    /**
     * Receives the group position when a group's chevron is tapped; it may be null, in which case
     * those taps do nothing.
     */
    private GroupIndicatorClickListener mGroupIndicatorClickListener;

    private Context mContext;
    private List<GroupModel> mGroupCollection;
    private int mListMode;

    /**
     * Cache of child rows per group, keyed as getGroupIdByPos builds the key: the task template id
     * in tasks mode, or the outlet id as a decimal string in outlets mode. It is filled on demand
     * by getChildrenCount and emptied by notifyDataSetChanged.
     */
    private HashMap <String, List<ItemModel>> mItemCollection;
    /**
     * Search, sort and filter values are read only when a group's children are loaded, so changing
     * them alters the list only after notifyDataSetChanged clears the cache.
     */
    private String mSearch;
    private String mSortOrder;

    private TasksFilter mTasksFilter;
    private OutletFilters mOutletFilters;

    /**
     * Current highlight, drawn by fillGroupInfo for groups and by getChildView for children; both
     * positions start unselected.
     */
    private int mSelectedGroup = UNSELECTED_POSITION;
    private int mSelectedChild = UNSELECTED_POSITION;

    /**
     * One listener is shared by every group chevron; it reads the group position from the view's
     * tag, which fillGroupInfo stores before attaching the listener.
     */
    private View.OnClickListener mExpandGroupClick = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            if (mGroupIndicatorClickListener != null)
                mGroupIndicatorClickListener.onIndicatorClick((Integer) view.getTag());
        }
    };

    /**
     * The group list is kept by reference; listMode is expected to be LIST_MODE_TASKS or
     * LIST_MODE_OUTLETS.
     */
    public TasksJournalListAdapter(Context context, GroupIndicatorClickListener groupIndicatorClickListener,
                                   List<GroupModel> groupCollection,
                                   int listMode)
    {
        mContext = context;
        mGroupCollection = groupCollection;
        mItemCollection = new HashMap<>(10);
        mGroupIndicatorClickListener = groupIndicatorClickListener;
        mListMode = listMode;
    }

    /**
     * Replaces the groups without notifying the list or clearing the child cache; a later
     * notifyDataSetChanged does both.
     */
    public void setItems(List<GroupModel> items)
    {
        mGroupCollection = items;
    }

    @Override
    public int getGroupCount()
    {
        return mGroupCollection.size();
    }

    @Override
    public int getChildrenCount(int groupPosition)
    {
        // On first request the group's children are loaded with the search, sort and filters
        // current at that moment; later calls read the cache until notifyDataSetChanged clears it.
        String key = getGroupIdByPos(groupPosition);
        List<ItemModel> childModels = mItemCollection.get(key);
        // Only a missing entry triggers a load, so a group whose loaded list is empty stays cached
        // and is not queried again.
        if (childModels == null)
        {
            if(mListMode == LIST_MODE_TASKS)
                childModels = DbTasksJournal.createChildTasksModeCO(key, mSearch, mSortOrder, mTasksFilter, mOutletFilters);
            else
                childModels = DbTasksJournal.createChildOutletsModeCO(key, mSearch, mSortOrder, mTasksFilter, mOutletFilters);
            mItemCollection.put(key, childModels);
        }
        return childModels.size();
    }

    @Override
    public GroupModel getGroup(int groupPosition)
    {
        return mGroupCollection.get(groupPosition);
    }

    @Override
    public ItemModel getChild(int groupPosition, int childPosition)
    {
        // loads the children of the group into the cache if they are not there yet
        getChildrenCount(groupPosition);

        String key = getGroupIdByPos(groupPosition);
        return mItemCollection.get(key).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition)
    {
        GroupModel groupModel = getGroup(groupPosition);
        // In tasks mode the id is the hashCode of the template id string; in outlets mode it is
        // the outlet id itself. Since hasStableIds returns true, the list can use these ids to
        // track groups across data changes.
        return mListMode == LIST_MODE_TASKS ? groupModel.mTaskTemplateId.hashCode() : groupModel.mOLId;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition)
    {
        return childPosition;
    }

    @Override
    public int getChildTypeCount()
    {
        return CHILD_VIEW_TYPES_COUNT;
    }

    @Override
    public int getChildType(int groupPosition, int childPosition)
    {
        int type = CHILD_VIEW_TYPE_ITEM;

        // Reads the cache directly without loading it, so the group's children must already be
        // cached by getChildrenCount or getChild. A child with a null template id is a section
        // header.
        String key = getGroupIdByPos(groupPosition);
        List<ItemModel> childModels = mItemCollection.get(key);
        ItemModel childModel = childModels.get(childPosition);
        if (childModel.mTaskTemplateId == null)
            type = CHILD_VIEW_TYPE_HEADER;

        return type;
    }

    @Override
    public boolean hasStableIds()
    {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
    {
        // Both modes share one group layout; the two helpers differ in which parts they hide and
        // which icon and text they fill.
        if(mListMode == LIST_MODE_TASKS) {
            return getTaskGroupView(groupPosition, isExpanded, convertView);
        }
        else
        {
            return getOutletGroupView(groupPosition, isExpanded, convertView);
        }
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent)
    {
        // Like getChildType, this reads the cache directly, so the group's children must already
        // be loaded; the key below is built the same way as in getGroupIdByPos.
        int type = getChildType(groupPosition, childPosition);
        String key;

        if(mListMode == LIST_MODE_TASKS)
            key = getGroup(groupPosition).mTaskTemplateId;
        else
            key = Long.toString(getGroup(groupPosition).mOLId);

        ItemModel child = mItemCollection.get(key).get(childPosition);
        switch (type)
        {
            case CHILD_VIEW_TYPE_HEADER:
                // The tag type check makes a recycled view that was built for the other row type
                // get inflated anew.
                if (convertView == null || !(convertView.getTag() instanceof HeaderViewHolder))
                {
                    LayoutInflater inflater = LayoutInflater.from(mContext);
                    // Inflated without a parent, so layout params declared on the layout file's
                    // root view are not applied.
                    convertView = inflater.inflate(R.layout.item_tasks_list_child_header, null);
                    convertView.setTag(new HeaderViewHolder(convertView));
                }
                HeaderViewHolder viewHolder = (HeaderViewHolder) convertView.getTag();
                viewHolder.header.setText(child.mName);
                // A header is bold and shows its count badge only when mStatusChanged is above
                // zero; zero or less hides the badge entirely.
                viewHolder.header.setTypeface(child.mStatusChanged > 0 ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
                viewHolder.statusChanged.setText(String.valueOf(child.mStatusChanged));
                viewHolder.statusChanged.setVisibility(child.mStatusChanged > 0 ? View.VISIBLE : View.GONE);
                break;
            case CHILD_VIEW_TYPE_ITEM:
                if (convertView == null || !(convertView.getTag() instanceof ChildViewHolder))
                {
                    LayoutInflater inflater = LayoutInflater.from(mContext);
                    convertView = inflater.inflate(R.layout.item_outlet_task_child_row, null);
                    ChildViewHolder childViewHolder = new ChildViewHolder(convertView);

                    // Tasks mode shows the outlet address and hides the end date; outlets mode
                    // does the reverse.
                    if(mListMode == LIST_MODE_TASKS) {
                        childViewHolder.olAddress.setVisibility(View.VISIBLE);
                        childViewHolder.endDate.setVisibility(View.GONE);
                        childViewHolder.endDateValue.setVisibility(View.GONE);
                    }
                    else
                    {
                        childViewHolder.olAddress.setVisibility(View.GONE);
                        childViewHolder.endDate.setVisibility(View.VISIBLE);
                        childViewHolder.endDateValue.setVisibility(View.VISIBLE);
                    }

                    convertView.setTag(childViewHolder);
                }
                ChildViewHolder childViewHolder = (ChildViewHolder) convertView.getTag();
                childViewHolder.name.setText(child.mName);
                childViewHolder.name.setTypeface(child.mStatusChanged > 0 ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
                childViewHolder.olAddress.setText(child.mOLAddress);
                // The Julian day number is converted to a Date and formatted with the default
                // locale's month names. The trailing space in the pattern separates the year from
                // the appended short-year label.
                SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy ");
                childViewHolder.endDateValue.setText(sdf.format(JulianDay.julianDayToDate(child.mEndDate)) + mContext.getString(R.string.label_tasks_journal_year_short));
                // INVISIBLE rather than GONE keeps the row's layout the same whether or not
                // execution content exists.
                childViewHolder.content.setVisibility(child.hasExecutionContent ? View.VISIBLE : View.INVISIBLE);

                int statusMarkRes;
                // executionStatus 2, 3 and 4 select the in-progress, done and not-done icons, and
                // any other value selects the new-task icon. Each has a variant that is used when
                // the execution comment is neither null nor empty.
                switch (child.executionStatus)
                {
                    case 2:
                        if (TextUtils.isEmpty(child.mExecutionComment))
                            statusMarkRes = R.drawable._ic_personal_task_in_progress;
                        else
                            statusMarkRes = R.drawable._ic_task_in_progress_com;
                        break;
                    case 3:
                        if (TextUtils.isEmpty(child.mExecutionComment))
                            statusMarkRes = R.drawable._ic_personal_task_done;
                        else
                            statusMarkRes = R.drawable._ic_task_done_com;
                        break;
                    case 4:
                        if (TextUtils.isEmpty(child.mExecutionComment))
                            statusMarkRes = R.drawable._ic_personal_task_not_done;
                        else
                            statusMarkRes = R.drawable._ic_task_not_done_com;
                        break;
                    default:
                        if (TextUtils.isEmpty(child.mExecutionComment))
                            statusMarkRes = R.drawable._ic_personal_task_new;
                        else
                            statusMarkRes = R.drawable._ic_task_new_com;
                        break;
                }
                childViewHolder.statusMark.setImageResource(statusMarkRes);
                if(!Preferences.getObj().B_SHOW_TASK_COMPLETION_LIST.get())
                {
                    childViewHolder.statusMark.getDrawable().mutate().setColorFilter(new PorterDuffColorFilter
                            (ContextCompat.getColor(mContext, R.color._color_black_250), PorterDuff.Mode.SRC_IN));
                }
                // When isExecuted is 2 and a confirmation decision exists (isConfirmed non-zero),
                // the status icon is replaced by a confirmation icon. A value of 1 shows confirmed
                // and any other non-zero value shows not confirmed, each with a variant for a
                // confirmation comment.
                if (child.isExecuted == 2 &&
                        child.isConfirmed != 0)
                {
                    switch (child.isConfirmed)
                    {
                        case 1:
                            statusMarkRes = TextUtils.isEmpty(child.mConfirmationComment) ? R.drawable._ic_list_task_confirm : R.drawable._ic_list_task_confirm_with_com;
                            break;
                        default:
                            statusMarkRes = TextUtils.isEmpty(child.mConfirmationComment) ? R.drawable._ic_list_task_not_confirm : R.drawable._ic_list_task_not_confirm_with_com;
                            break;
                    }
                    childViewHolder.statusMark.setImageResource(statusMarkRes);
                }
                // Example: a confirmator who is not the executor gets a coloured icon only while
                // the task is unexpired, active, executed (isExecuted 2) and still unconfirmed
                // (isConfirmed 0); any other combination turns the icon grey.
                if (child.isExpired ||
                        child.mStatus != ETaskStatus.Active.getValue() ||
                        !(child.isExecutor || (child.isConfirmator &&
                                child.isExecuted == 2 &&
                                child.isConfirmed == 0)
                         ))
                {//grey out the icon unless the task is active and can be acted on by the user
                    // mutate() gives this drawable its own state, so the grey filter does not
                    // spread to other views that show the same resource.
                    childViewHolder.statusMark.getDrawable().mutate().setColorFilter(new PorterDuffColorFilter
                            (ContextCompat.getColor(mContext, R.color._color_black_250), PorterDuff.Mode.SRC_IN));
                }
                else
                {
                    // Clearing the filter here means a row stays grey only when the condition
                    // above holds for the child currently bound to it.
                    childViewHolder.statusMark.getDrawable().mutate().clearColorFilter();
                }

                // In tasks mode the children are outlets and get the outlet icon; in outlets mode
                // they are tasks and get the obligation icon from getIconForTask.
                childViewHolder.icon.setImageResource(mListMode == LIST_MODE_TASKS ?
                        R.drawable._ic_outlet : getIconForTask(child.mExecutionObligation, child.isOwner));

                // A child is highlighted only when both stored positions match it.
                childViewHolder.selected.setBackgroundResource(mSelectedGroup == groupPosition &&
                        mSelectedChild == childPosition ?
                        R.color._color_brand : android.R.color.transparent);

                // The last-sold indicator belongs to outlet rows: children here in tasks mode, and
                // groups in fillGroupInfo in outlets mode. With the preference on, it keeps its
                // space but is hidden when mLastSold is zero or less; with the preference off, it
                // is removed from the layout.
                if(mListMode == LIST_MODE_TASKS)
                {
                    if(Preferences.getObj().B_SELECT_GOODS_IN_ORDER.get())
                    {
                        childViewHolder.lastSoldIndicator.setImageDrawable(LastSoldDrawable.drawLastSoldIndicator4(
                                child.mLastSold,
                                R.dimen._last_sold_image_size));
                        childViewHolder.lastSoldIndicator.setVisibility(child.mLastSold > 0 ? View.VISIBLE : View.INVISIBLE);
                    }
                    else
                    {
                        childViewHolder.lastSoldIndicator.setVisibility(View.GONE);
                    }
                }
                else
                {
                    childViewHolder.lastSoldIndicator.setVisibility(View.GONE);
                }
                break;
        }
        return convertView;
    }

    /**
     * Header rows, which have a null template id, cannot be selected. Unlike getChildType, this
     * goes through getChild, which loads the cache first when needed.
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition)
    {
        ItemModel item = getChild(groupPosition, childPosition);
        return item.mTaskTemplateId != null;
    }

    /**
     * Passing UNSELECTED_POSITION as selectedChild highlights the group row itself. Because
     * notifyDataSetChanged clears the cache, each selection change makes every group's children
     * load again when next requested.
     */
    public void setSelectedPosition(int selectedGroup, int selectedChild)
    {
        mSelectedGroup = selectedGroup;
        mSelectedChild = selectedChild;
        notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged()
    {
        // The cache is cleared before the refresh so that the getChildrenCount calls it triggers
        // reload children with the current search, sort and filters.
        mItemCollection.clear();
        super.notifyDataSetChanged();
    }

    public void setSearch(String search)
    {
        mSearch = search;
    }

    public void setSortOrder(String sortOrder)
    {
        mSortOrder = sortOrder;
    }

    /**
     * Both filters are stored by reference and handed to each later child load as they are.
     */
    public void setFilters(TasksFilter tasksFilter, OutletFilters outletFilters)
    {
        mTasksFilter = tasksFilter;
        mOutletFilters = outletFilters;
    }

    /**
     * Returns the cache key for a group; getChildView builds the same key inline, so the two must
     * stay in step. In outlets mode an outlet id of 42 becomes the key "42".
     */
    private String getGroupIdByPos(int groupPosition)
    {
        String key;

        if(mListMode == LIST_MODE_TASKS)
            key = getGroup(groupPosition).mTaskTemplateId;
        else
            key = Long.toString(getGroup(groupPosition).mOLId);

        return key;
    }

    /**
     * For a task-mode group row, the address line is hidden once at inflation. The icon reflects
     * the template's obligation and whether the user owns it, and the content marker keeps its
     * space when hidden.
     */
    private View getTaskGroupView(int groupPosition, boolean isExpanded, View convertView) {
        if (convertView == null)
        {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            convertView = inflater.inflate(R.layout.item_outlet_task_group_row, null);

            GroupViewHolder groupViewHolder = new GroupViewHolder(convertView);
            groupViewHolder.address.setVisibility(View.GONE);

            convertView.setTag(groupViewHolder);
        }

        GroupModel group = mGroupCollection.get(groupPosition);
        GroupViewHolder groupViewHolder = (GroupViewHolder) convertView.getTag();

        fillGroupInfo(groupViewHolder, group, groupPosition, isExpanded);
        groupViewHolder.icon.setImageResource(getIconForTask(group.mExecutionObligation, group.isOwner));
        groupViewHolder.content.setVisibility(group.hasContent ? View.VISIBLE : View.INVISIBLE);

        return convertView;
    }

    /**
     * For an outlet-mode group row, the content marker and end date are hidden once at inflation,
     * and the outlet address is filled on every bind.
     */
    private View getOutletGroupView(int groupPosition, boolean isExpanded, View convertView) {
        if (convertView == null)
        {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            convertView = inflater.inflate(R.layout.item_outlet_task_group_row, null);

            GroupViewHolder groupViewHolder = new GroupViewHolder(convertView);
            groupViewHolder.content.setVisibility(View.GONE);
            groupViewHolder.endDate.setVisibility(View.GONE);
            groupViewHolder.endDateValue.setVisibility(View.GONE);

            convertView.setTag(groupViewHolder);
        }

        GroupModel group = mGroupCollection.get(groupPosition);
        GroupViewHolder groupViewHolder = (GroupViewHolder) convertView.getTag();

        fillGroupInfo(groupViewHolder, group, groupPosition, isExpanded);
        groupViewHolder.icon.setImageResource(R.drawable._ic_outlet);
        groupViewHolder.address.setText(group.mOLAddress);

        return convertView;
    }

    /**
     * Fills the parts common to both group modes. It re-sets the chevron's tag and click listener
     * on every call, since a recycled row may now stand for a different position.
     */
    private void fillGroupInfo(GroupViewHolder holder, GroupModel group, int groupPosition, boolean isExpanded)
    {
        holder.name.setText(group.mName);
        holder.name.setTypeface(group.mStatusChanged > 0 ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy ");
        holder.endDateValue.setText(sdf.format(JulianDay.julianDayToDate(group.mEndDate)) + mContext.getString(R.string.label_tasks_journal_year_short));
        String executedCount = String.valueOf(group.mExecutedCount);
        String notExecutedCount = String.valueOf(group.mNotExecutedCount);
        // Builds the statistics line from the child count and the executed and not-executed
        // counts, then colours the two counts. Locale.UK fixes the digits that %d produces. The
        // span offsets assume the only '-' characters are the three separators, so the label
        // strings must not contain one.
        String executionStatistics = String.format(Locale.UK, "%s - %d %s - %s %s - %s",
                mContext.getString(R.string.label_tasks_journal_statistics_all), group.mChildCount,
                mContext.getString(R.string.label_tasks_journal_statistics_executed), executedCount,
                mContext.getString(R.string.label_tasks_journal_statistics_not_executed), notExecutedCount);
        SpannableString str = new SpannableString(executionStatistics);
        // Example with labels A, B and C and counts 5, 3 and 2: the text is "A - 5 B - 3 C - 2".
        // The second '-' is at index 8, so the green span starts at 10 and covers "3". The last
        // '-' is at 14, so the brand-coloured span covers "2" at 16.
        int startPos = executionStatistics.indexOf("-", executionStatistics.indexOf("-") + 1) + 2;
        str.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mContext, R.color._color_green)),
                startPos, startPos + executedCount.length(), 0);
        startPos = executionStatistics.lastIndexOf("-") + 2;
        str.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mContext, R.color._color_brand)),
                startPos, startPos + notExecutedCount.length(), 0);
        holder.executionStatistics.setText(str);
        holder.groupIndicator.setImageResource(isExpanded ? R.drawable._chevron_dist_up : R.drawable._chevron_dist_down);
        holder.groupIndicator.setTag(groupPosition);
        holder.groupIndicator.setOnClickListener(mExpandGroupClick);
        // A group row is highlighted only when it is selected with no child; a selected child
        // highlights its own row instead.
        holder.selectionIndicator.setBackgroundResource(mSelectedGroup == groupPosition &&
                mSelectedChild == UNSELECTED_POSITION ?
                R.color._color_brand : android.R.color.transparent);
        holder.statusChanged.setText(String.valueOf(group.mStatusChanged));
        holder.statusChanged.setVisibility(group.mStatusChanged > 0 ? View.VISIBLE : View.GONE);

        if(mListMode == LIST_MODE_OUTLETS) {
            if(Preferences.getObj().B_SELECT_GOODS_IN_ORDER.get()) {
                holder.lastSoldIndicator.setImageDrawable(LastSoldDrawable.drawLastSoldIndicator4(
                        group.mLastSold,
                        R.dimen._last_sold_image_size));
                holder.lastSoldIndicator.setVisibility(group.mLastSold > 0 ? View.VISIBLE : View.INVISIBLE);
            }
            else
            {
                holder.lastSoldIndicator.setVisibility(View.GONE);
            }
        }
        else {
            holder.lastSoldIndicator.setVisibility(View.GONE);
        }
    }

    /**
     * Maps the three obligation constants to icons, using the "mine" variants when the user owns
     * the task; any other obligation value returns 0.
     */
    private int getIconForTask(int obligationId, boolean isOwner)
    {
        int iconId = 0;

        switch (obligationId)
        {
            case ExecutionObligationModel.EXECUTION_OBLIGATION_NOT_RECOMMENDED:
                iconId = isOwner
                        ? R.drawable.icon_type_not_important_mine
                        : R.drawable.icon_type_not_important;
                break;
            case ExecutionObligationModel.EXECUTION_OBLIGATION_REQUIRED:
                iconId = isOwner
                        ? R.drawable.icon_type_important_mine
                        : R.drawable.icon_type_important;
                break;
            case ExecutionObligationModel.EXECUTION_OBLIGATION_RECOMMENDED:
                iconId = isOwner
                        ? R.drawable.icon_type_recommended_mine
                        : R.drawable.icon_type_recommended;
                break;
        }

        return iconId;
    }

    /**
     * Looks up the group row's subviews once per inflated row so binding does not repeat
     * findViewById. The same holder serves both modes, and the parts each mode hides are set when
     * the holder is created.
     */
    private class GroupViewHolder
    {
        final View content;
        final TextView name;
        final TextView address;
        final TextView executionStatistics;
        final TextView endDate;
        final TextView endDateValue;
        final TextView statusChanged;
        final ImageView icon;
        final ImageView groupIndicator;
        final View selectionIndicator;
        final ImageView lastSoldIndicator;

        public GroupViewHolder(View view)
        {
            content = view.findViewById(R.id.item_outlet_task_group_content);
            name = view.findViewById(R.id.item_outlet_task_group_name);
            address = view.findViewById(R.id.item_outlet_task_group_oladdress);
            executionStatistics = view.findViewById(R.id.item_outlet_task_execution_statistics);
            endDate = view.findViewById(R.id.item_outlet_task_end_date);
            endDateValue = view.findViewById(R.id.item_outlet_task_end_date_value);
            statusChanged = view.findViewById(R.id.item_outlet_task_group_status_changed);
            icon = view.findViewById(R.id.item_outlet_task_group_icon);
            groupIndicator = view.findViewById(R.id.item_outlet_task_group_indicator);
            selectionIndicator = view.findViewById(R.id.item_outlet_task_group_selector);
            lastSoldIndicator = view.findViewById(R.id.item_outlet_task_group_last_sold_indicator);
        }
    }

    /**
     * Looks up an item child row's subviews once per inflated row; its type is what getChildView
     * checks before reusing a view as an item row.
     */
    private class ChildViewHolder
    {
        final TextView name;
        final TextView olAddress;
        final TextView endDate;
        final TextView endDateValue;
        final ImageView icon;
        final View content;
        final ImageView statusMark;
        final View selected;
        final ImageView lastSoldIndicator;

        public ChildViewHolder(View view)
        {
            name = view.findViewById(R.id.item_outlet_task_child_name);
            olAddress = view.findViewById(R.id.item_outlet_task_child_oladdress);
            endDate = view.findViewById(R.id.item_outlet_task_end_date);
            endDateValue = view.findViewById(R.id.item_outlet_task_end_date_value);
            icon = view.findViewById(R.id.item_outlet_task_icon);
            content = view.findViewById(R.id.item_outlet_task_child_content);
            statusMark = view.findViewById(R.id.item_outlet_task_child_status_mark);
            selected = view.findViewById(R.id.item_outlet_task_child_selector);
            lastSoldIndicator = view.findViewById(R.id.item_outlet_task_last_sold_indicator);
        }
    }

    /**
     * Holds a header row's subviews; its type is what getChildView checks before reusing a view as
     * a header.
     */
    private class HeaderViewHolder
    {
        final TextView header;
        final TextView statusChanged;

        public HeaderViewHolder(View view)
        {
            header = view.findViewById(R.id.item_tasks_list_header_title_tv);
            statusChanged = view.findViewById(R.id.item_tasks_list_header_status_changed_tv);
        }
    }
}
