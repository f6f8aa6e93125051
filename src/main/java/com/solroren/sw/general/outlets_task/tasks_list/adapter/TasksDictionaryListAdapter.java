/*
 * Feeds an ExpandableListView with a two-level task dictionary: either tasks with their outlets,
 * or outlets with their tasks, chosen once by the list mode passed to the constructor. Group rows
 * come from the list the caller supplies. Each group's children are loaded lazily from DbAllTasks
 * in getChildrenCount and cached per group key until notifyDataSetChanged empties the cache.
 * Search, sort order and filters are read only at that load, so the setters take effect after the
 * next notifyDataSetChanged. Children with no task template id render as section headers; the rest
 * render as task or outlet rows with status, confirmation, selection and last-sold decorations
 * driven by Preferences flags.
 */
package com.solroren.sw.general.outlets_task.tasks_list.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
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

import com.solroren.dbProviders.mainDb.outlets_task.tasks_list.TasksDictionaryChildModel;
import com.solroren.dbProviders.mainDb.outlets_task.tasks_list.TasksDictionaryGroupModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.visit.navigation.ordering.LastSoldDrawable;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.general.outlets_task.tasks_list.GroupIndicatorClickListener;
import com.solroren.sw.general.outlets_task.tasks_list.TasksFilter;
import com.solroren.sw.general.outlets_task.tasks_list.db.DbAllTasks;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class TasksDictionaryListAdapter extends BaseExpandableListAdapter {
    /**
     * Sentinel for mSelectedGroup and mSelectedChild; a real group with a child value of -1 means
     * the group row itself is highlighted, as checked in fillGroupInfo.
     */
    public static final int UNSELECTED_POSITION = -1;
    /**
     * Header children are those whose mTaskTemplateId is null; reporting two types lets the list
     * recycle header and item views in separate pools.
     */
    private static final int CHILD_VIEW_TYPE_HEADER = 0;
    private static final int CHILD_VIEW_TYPE_ITEM = 1;
    private static final int CHILD_VIEW_TYPES_COUNT = 2;
    private List<TasksDictionaryGroupModel> mGroupCollection;
    /**
     * Per-group child cache keyed by getGroupIdByPos, filled on demand by getChildrenCount and
     * emptied by notifyDataSetChanged; a missing key means not yet loaded, while an empty list
     * means loaded with no children.
     */
    private HashMap<String, List<TasksDictionaryChildModel>> mItemCollection;

    // 1 - groups are tasks keyed by template id, children are outlets;
    // otherwise groups are outlets keyed by outlet id, children are tasks
    private int mListMode;
    /**
     * Set together by setSelectedPosition and compared against the positions being drawn in
     * getChildView and fillGroupInfo.
     */
    private int mSelectedGroup = UNSELECTED_POSITION;
    private int mSelectedChild = UNSELECTED_POSITION;
    /**
     * Query parameters passed to DbAllTasks whenever a group's children are loaded; mSearch is
     * passed only to the outlet-mode loader.
     */
    private TasksFilter mTasksFilter;
    private String mSearch;
    private String mSortOrder;

    private GroupIndicatorClickListener mGroupIndicatorClickListener;

    /**
     * Day-level pattern used both to parse the model's end dates and to cut the current time down
     * to midnight in setDateText.
     */
    private final SimpleDateFormat mDateFormat = new SimpleDateFormat(
            "dd.MM.yyyy", Locale.US);

    private Context mContext;

    public TasksDictionaryListAdapter(Context context,
                                      GroupIndicatorClickListener groupIndicatorClickListener,
                                      List<TasksDictionaryGroupModel> objects,
                                      int listMode) {
        mContext = context;
        mGroupCollection = objects;
        mItemCollection = new HashMap<>(10);
        this.mGroupIndicatorClickListener = groupIndicatorClickListener;
        mListMode = listMode;
    }

    /**
     * Replaces the group list without notifying; a following notifyDataSetChanged also drops
     * cached children so they reload for the new groups.
     */
    public void setItems(List<TasksDictionaryGroupModel> objects) {
        mGroupCollection = objects;
    }

    @Override
    public int getGroupCount() {
        return mGroupCollection.size();
    }

    @Override
    public TasksDictionaryGroupModel getGroup(int groupPosition) {
        return mGroupCollection.get(groupPosition);
    }

    @Override
    public TasksDictionaryChildModel getChild(int groupPosition, int childPosition) {
        // If the group's children are not cached yet, getChildrenCount loads them, so the lookup
        // below finds a list for any valid group.
        List<TasksDictionaryChildModel> dataCollection = mItemCollection.get(getGroupIdByPos(groupPosition));
        if (dataCollection == null) {
            getChildrenCount(groupPosition);
        }
        String key = (mListMode == 1)
                ? getGroup(groupPosition).mTaskTemplateId
                : Long.toString(getGroup(groupPosition).mOlId);
        return mItemCollection.get(key).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // In task mode the string template id is reduced to its hashCode; in outlet mode the
        // outlet id is used directly. hasStableIds reports these ids as stable.
        return mListMode == 1
                ? getGroup(groupPosition).mTaskTemplateId.hashCode()
                : getGroup(groupPosition).mOlId;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are plain positions, so they identify the same child only while a group's
        // child order is unchanged.
        return childPosition;
    }

    @Override
    public int getChildTypeCount() {
        return CHILD_VIEW_TYPES_COUNT;
    }

    @Override
    public int getChildType(int groupPosition, int childPosition) {
        // Reads the cache directly without loading it, so it relies on getChildrenCount having
        // already been called for this group.
        TasksDictionaryChildModel childModel = mItemCollection.get(getGroupIdByPos(groupPosition)).get(childPosition);
        return childModel.mTaskTemplateId == null
                ? CHILD_VIEW_TYPE_HEADER
                : CHILD_VIEW_TYPE_ITEM;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        return (mListMode == 1)
                ? getTaskGroupView(groupPosition, isExpanded, convertView)
                : getOutletGroupView(groupPosition, isExpanded, convertView);
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        final int childViewType = getChildType(groupPosition, childPosition);
        String key = (mListMode == 1)
                ? getGroup(groupPosition).mTaskTemplateId
                : Long.toString(getGroup(groupPosition).mOlId);
        TasksDictionaryChildModel childModel = mItemCollection.get(key).get(childPosition);

        switch (childViewType) {
            case CHILD_VIEW_TYPE_HEADER: {
                // Reuses convertView only when it already carries a header holder; otherwise a
                // fresh header layout is inflated and tagged.
                if (convertView == null || !(convertView.getTag() instanceof HeaderViewHolder)) {
                    LayoutInflater inflater = LayoutInflater.from(mContext);
                    convertView = inflater.inflate(R.layout.item_tasks_list_child_header, null);
                    convertView.setTag(new HeaderViewHolder(convertView));
                }

                HeaderViewHolder holder = (HeaderViewHolder) convertView.getTag();
                holder.header.setText(childModel.mName);
                break;
            }
            case CHILD_VIEW_TYPE_ITEM: {
                if (convertView == null || !(convertView.getTag() instanceof ChildViewHolder)) {
                    LayoutInflater inflater = LayoutInflater.from(mContext);
                    convertView = inflater.inflate(R.layout.item_tasks_dictionary_child_view, null);
                    ChildViewHolder holder = new ChildViewHolder(convertView);
                    // Date visibility is set once per inflation because mListMode is assigned only
                    // in the constructor; task-mode children are outlets and show no date.
                    holder.date.setVisibility(mListMode == 1 ? View.GONE : View.VISIBLE);
                    convertView.setTag(holder);
                }
                ChildViewHolder holder = (ChildViewHolder) convertView.getTag();

                holder.name.setText(childModel.mName);
                holder.name.setTypeface(childModel.isNew
                        ? Typeface.DEFAULT_BOLD
                        : Typeface.DEFAULT);
                holder.ownerOrAddress.setText(childModel.mOwnerOrAddress);
                // The source icon and date line are filled only in mode 2, where children are
                // tasks.
                if (mListMode == 2) {
                    holder.ownerOrAddress.setCompoundDrawablesWithIntrinsicBounds(getTaskSourceIcon(childModel.mSource), 0, 0, 0);
                    setDateText(holder.date, childModel.isExecuted == 2, childModel.mStartDate, childModel.mEndDate);
                }
                holder.content.setVisibility(childModel.mHasContent ? View.VISIBLE : View.INVISIBLE);
                int drawable;

                // executionStatus 2, 3 and 4 pick the in-progress, done and not-done icons, and
                // any other value the new-task icon; each has a variant used when an execution
                // comment is present.
                switch (childModel.executionStatus) {
                    case 2:
                        drawable = TextUtils.isEmpty(childModel.mExecutionComment)
                                ? R.drawable._ic_personal_task_in_progress
                                : R.drawable._ic_task_in_progress_com;
                        break;
                    case 3:
                        drawable = TextUtils.isEmpty(childModel.mExecutionComment)
                                ? R.drawable._ic_personal_task_done
                                : R.drawable._ic_task_done_com;
                        break;
                    case 4:
                        drawable = TextUtils.isEmpty(childModel.mExecutionComment)
                                ? R.drawable._ic_personal_task_not_done
                                : R.drawable._ic_task_not_done_com;
                        break;
                    default:
                        drawable = TextUtils.isEmpty(childModel.mExecutionComment)
                                ? R.drawable._ic_personal_task_new
                                : R.drawable._ic_task_new_com;
                        break;
                }
                holder.status.setImageResource(drawable);
                // For executed items with a nonzero confirmation state, the confirmation icon
                // replaces the status icon: 1 means confirmed and any other nonzero value not
                // confirmed. Example: isExecuted 2 with isConfirmed 3 shows the not-confirmed
                // icon.
                if (childModel.isExecuted == 2 && childModel.isConfirmed != 0) {
                    switch (childModel.isConfirmed) {
                        case 1:
                            drawable = TextUtils.isEmpty(childModel.mConfirmationComment)
                                    ? R.drawable._ic_list_task_confirm
                                    : R.drawable._ic_list_task_confirm_with_com;
                            break;
                        default:
                            drawable = TextUtils.isEmpty(childModel.mConfirmationComment)
                                    ? R.drawable._ic_list_task_not_confirm
                                    : R.drawable._ic_list_task_not_confirm_with_com;
                            break;
                    }
                    holder.status.setImageResource(drawable);
                }

                // When the completion list is off, the status icon is tinted one flat colour;
                // mutate gives this view its own drawable state so the filter does not spread to
                // other views sharing the same resource.
                if (!Preferences.getObj().B_SHOW_TASK_COMPLETION_LIST.get()) {
                    Drawable statusDrawable = holder.status.getDrawable().mutate();
                    statusDrawable.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(mContext, R.color._color_black_250), PorterDuff.Mode.SRC_IN));
                }
                // Outlet children get a fixed outlet icon; task children get an icon chosen by
                // obligation and ownership.
                holder.icon.setImageResource(mListMode == 1
                        ? R.drawable._ic_outlet
                        : getIconForTask(childModel.mExecutionObligation, childModel.isOwner));
                // A child row is highlighted only when both selected positions match it.
                holder.selected.setBackgroundResource(mSelectedGroup == groupPosition
                        && mSelectedChild == childPosition
                        ? R.color._color_brand
                        : android.R.color.transparent);

                // Only outlet children in task mode can show a last-sold indicator. INVISIBLE for
                // a zero value keeps the slot so rows stay aligned, while GONE removes it when the
                // feature is off.
                if (mListMode == 1) {
                    if (Preferences.getObj().B_SELECT_GOODS_IN_ORDER.get()) {
                        holder.lastSoldIndicator.setImageDrawable(LastSoldDrawable.drawLastSoldIndicator4(
                                childModel.mLastSold, R.dimen._last_sold_image_size));
                        holder.lastSoldIndicator.setVisibility(childModel.mLastSold > 0 ? View.VISIBLE : View.INVISIBLE);
                    } else {
                        holder.lastSoldIndicator.setVisibility(View.GONE);
                    }
                } else {
                    holder.lastSoldIndicator.setVisibility(View.GONE);
                }
                break;
            }
        }

        return convertView;
    }

    // Shows a warning icon when the task is not executed and ends in a day or less
    private void setDateText(TextView date, boolean isExecuted, String mStartDate, String mEndDate) {
        // Joins the start and end strings as stored, without reformatting; the three spaces added
        // below leave room before the warning icon.
        String text = String.format(Locale.UK, "%s - %s", mStartDate, mEndDate);
        int drawable2 = 0;

        // The deadline check runs only for unexecuted items, and only when either the completion
        // list or execute-from-dictionary is enabled.
        if (!isExecuted && (Preferences.getObj().B_SHOW_TASK_COMPLETION_LIST.get()
                        || Preferences.getObj().B_EXECUTE_TASK_FROM_DICTIONARY.get())) {
            try {
                text += "   ";
                String systemDate = mDateFormat.format(Calendar.getInstance().getTime());
                long end = mDateFormat.parse(mEndDate).getTime();
                // Formatting and then parsing the current time cuts it to midnight today, so the
                // difference below counts whole days between two midnights.
                long now = mDateFormat.parse(mDateFormat.format(Calendar.getInstance().getTime())).getTime();
                // Integer division by milliseconds per day. Example: an end date one day after
                // today gives 1 and shows the warning, an end date two days ahead gives 2 and
                // none, and an end date already past gives a negative value and also warns.
                long diff = (end - now) / (1000 * 60 * 60 * 24);

                if (diff <= 1) {
                    drawable2 = R.drawable.ic_warning_1;
                }
            } catch (ParseException exception) {
                // An unparsable end date leaves the text with its trailing spaces and no warning
                // icon.
                exception.printStackTrace();
            }

        }
        // The calendar icon goes on the left and the warning on the right; 0 there means no
        // right-hand drawable.
        date.setCompoundDrawablesWithIntrinsicBounds(R.drawable._ic_calendar, 0, drawable2, 0);
        date.setText(text);
    }

    // lastSoldIndicator is visible only if the preference is set and the group's lastSold > 0
    private View getOutletGroupView(int groupPosition, boolean isExpanded, View convertView) {
        // Views that outlet groups never show are hidden once at inflation, which holds because
        // the adapter's mode is fixed after construction.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            convertView = inflater.inflate(R.layout.item_tasks_dictionary_group_view, null);
            GroupViewHolder holder = new GroupViewHolder(convertView);
            holder.content.setVisibility(View.GONE);
            holder.type.setVisibility(View.GONE);
            holder.date.setVisibility(View.GONE);
            convertView.setTag(holder);
        }

        TasksDictionaryGroupModel groupModel = mGroupCollection.get(groupPosition);
        GroupViewHolder holder = (GroupViewHolder) convertView.getTag();

        fillGroupInfo(holder, groupModel, groupPosition, isExpanded);
        holder.icon.setImageResource(R.drawable._ic_outlet);
        holder.name.setText(groupModel.mName);

        if (Preferences.getObj().B_SELECT_GOODS_IN_ORDER.get()) {
            holder.lastSoldIndicator.setImageDrawable(LastSoldDrawable.drawLastSoldIndicator4(
                    groupModel.mLastSold, R.dimen._last_sold_image_size));
            holder.lastSoldIndicator.setVisibility(groupModel.mLastSold > 0 ? View.VISIBLE : View.INVISIBLE);
        } else {
            holder.lastSoldIndicator.setVisibility(View.GONE);
        }
        return convertView;
    }

    private View getTaskGroupView(int groupPosition, boolean isExpanded, View convertView) {
        // Task-mode groups keep content, type and date as the layout defines them and fill them on
        // every bind below.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            convertView = inflater.inflate(R.layout.item_tasks_dictionary_group_view, null);
            convertView.setTag(new GroupViewHolder(convertView));
        }

        TasksDictionaryGroupModel groupModel = mGroupCollection.get(groupPosition);
        GroupViewHolder holder = (GroupViewHolder) convertView.getTag();

        fillGroupInfo(holder, groupModel, groupPosition, isExpanded);
        holder.name.setText(groupModel.mName);
        holder.icon.setImageResource(getIconForTask(groupModel.mExecutionObligation, groupModel.isOwner));
        holder.content.setVisibility(groupModel.mHasContent ? View.VISIBLE : View.INVISIBLE);
        holder.name.setTypeface(groupModel.isNew
                ? Typeface.DEFAULT_BOLD
                : Typeface.DEFAULT);
        holder.address.setCompoundDrawablesWithIntrinsicBounds(getTaskSourceIcon(groupModel.mSource), 0, 0, 0);

        // A group counts as executed when all its children are executed. Example: 5 children with
        // 5 executed suppresses the deadline warning, while 5 with 4 executed still checks it.
        setDateText(holder.date, groupModel.mChildCount.intValue() == groupModel.mExecutedCount, groupModel.mStartDate, groupModel.mEndDate);
        holder.type.setText(groupModel.mTaskType);
        holder.type.setVisibility(TextUtils.isEmpty(groupModel.mTaskType) ? View.GONE : View.VISIBLE);
        holder.lastSoldIndicator.setVisibility(View.GONE);
        return convertView;
    }

    /**
     * Maps obligation 1, 0 and 2 to important, not-important and recommended icons, each with a
     * variant for tasks the user owns; any other value yields 0, which sets no image.
     */
    private int getIconForTask(int obligationState, boolean isOwner) {
        switch (obligationState) {
            case 1:
                return isOwner
                        ? R.drawable.icon_type_important_mine
                        : R.drawable.icon_type_important;
            case 0:
                return isOwner
                        ? R.drawable.icon_type_not_important_mine
                        : R.drawable.icon_type_not_important;
            case 2:
                return isOwner
                        ? R.drawable.icon_type_recommended_mine
                        : R.drawable.icon_type_recommended;
        }
        return 0;
    }

    /**
     * Maps sources 1 to 4 to header icons; any other value gives 0, which
     * setCompoundDrawablesWithIntrinsicBounds treats as no drawable.
     */
    private int getTaskSourceIcon(int taskSource) {
        switch (taskSource) {
            case 1:
                return R.drawable._ic_main_database_header;
            case 2:
                return R.drawable._ic_desktop_database_header;
            case 3:
                return R.drawable._ic_head_module_header;
            case 4:
                return R.drawable._ic_mobile_module_header;
        }

        return 0;
    }

    /**
     * Stores the selection and redraws. Because notifyDataSetChanged here also clears the child
     * cache, each selection change makes children reload from the database the next time they are
     * counted.
     */
    public void setSelectedPosition(int groupPosition, int childPosition) {
        this.mSelectedGroup = groupPosition;
        this.mSelectedChild = childPosition;

        notifyDataSetChanged();
    }

    /**
     * One listener is shared by every group's chevron; it reads the group position that
     * fillGroupInfo stores as the chevron's tag.
     */
    private View.OnClickListener mExpandGroupClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (mGroupIndicatorClickListener != null) {
                mGroupIndicatorClickListener.onIndicatorClick((Integer) view.getTag());
            }
        }
    };

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Header children are not selectable; getChild also loads the group's children if they are
        // not cached yet.
        TasksDictionaryChildModel childModel = getChild(groupPosition, childPosition);
        return childModel.mTaskTemplateId != null;
    }

    @Override
    public void notifyDataSetChanged() {
        // Clearing the cache before the superclass call makes the redraw reload every group's
        // children with the current search, sort order and filter.
        this.mItemCollection.clear();

        super.notifyDataSetChanged();
    }

    /**
     * Takes effect only after notifyDataSetChanged, because already loaded children stay cached
     * until then.
     */
    public void setSearch(String search) {
        this.mSearch = search;
    }


    public void setSortOrder(String sortOrder) {
        this.mSortOrder = sortOrder;
    }

    public void setFilters(TasksFilter tasksFilter) {
        this.mTasksFilter = tasksFilter;
    }

    /**
     * Key for the child cache and the DbAllTasks loaders: the template id in mode 1, otherwise the
     * outlet id as a decimal string.
     */
    private String getGroupIdByPos(int groupPosition) {
        return (mListMode == 1)
                ? getGroup(groupPosition).mTaskTemplateId
                : Long.toString(getGroup(groupPosition).mOlId);
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        String key = getGroupIdByPos(groupPosition);
        List<TasksDictionaryChildModel> dataCollection = this.mItemCollection.get(key);
        // A missing entry triggers a synchronous database load that is then cached; the mode 1
        // loader receives no search text.
        if (dataCollection == null) {
            dataCollection = (mListMode == 1)
                    ? DbAllTasks.createChildTasksModeCO(key, mSortOrder, mTasksFilter)
                    : DbAllTasks.createChildOutletsModeCO(key, mSearch, mSortOrder, mTasksFilter);
            mItemCollection.put(key, dataCollection);
        }
        return dataCollection.size();
    }

    private void fillGroupInfo(GroupViewHolder holder, TasksDictionaryGroupModel groupModel, int groupPosition,
                               boolean isExpanded) {
        holder.address.setText(groupModel.mOwnerOrAddress);

        String executedCount = String.valueOf(groupModel.mExecutedCount);
        String notExecutedCount = String.valueOf(groupModel.mNotExecutedCount);
        // Builds text of the form 'A - N B - X C - Y' from three label resources and the counts;
        // the span offsets below depend on this exact pattern.
        String statisticsStr = String.format(Locale.UK, "%s - %d %s - %s %s - %s",
                mContext.getString(R.string.label_tasks_journal_statistics_all),
                groupModel.mChildCount,
                mContext.getString(R.string.label_tasks_journal_statistics_executed),
                executedCount,
                mContext.getString(R.string.label_tasks_journal_statistics_not_executed),
                notExecutedCount);
        SpannableString ss = new SpannableString(statisticsStr);

        // The second hyphen plus two skips '- ' to reach the executed count. Example: labels A, B
        // and C with counts 5, 3 and 2 give 'A - 5 B - 3 C - 2', and the two spans land on 3 and
        // 2. The offsets assume the labels themselves contain no hyphen.
        int startExecuted = statisticsStr.indexOf("-", statisticsStr.indexOf("-") + 1) + 2;
        ss.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mContext, R.color._color_green)), startExecuted, startExecuted + executedCount.length(), 0);
        // The last hyphen plus two is where the not-executed count starts.
        int startNotExecuted = statisticsStr.lastIndexOf("-") + 2;
        ss.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mContext, R.color._color_brand)), startNotExecuted, startNotExecuted + notExecutedCount.length(), 0);

        holder.executionStatistics.setText(ss);
        holder.groupIndicator.setImageResource(isExpanded
                ? R.drawable._chevron_dist_up
                : R.drawable._chevron_dist_down);

        // The position tag read by mExpandGroupClick is reset on every bind because recycled
        // chevrons move between groups.
        holder.groupIndicator.setTag(groupPosition);
        holder.groupIndicator.setOnClickListener(mExpandGroupClick);

        // The group row is highlighted only when it is selected with no child selected.
        holder.selectionIndicator.setBackgroundResource(mSelectedGroup == groupPosition
                && mSelectedChild == UNSELECTED_POSITION
                ? R.color._color_brand
                : android.R.color.transparent);
    }

    /**
     * Caches lookups of the group layout's views; both group modes share it and differ only in
     * which views they fill or hide.
     */
    private class GroupViewHolder {
        final View content;
        final TextView name;
        final TextView address;
        final TextView date;
        final TextView type;
        final TextView executionStatistics;
        final ImageView icon;
        final ImageView groupIndicator;
        final View selectionIndicator;
        final ImageView lastSoldIndicator;

        public GroupViewHolder(View view) {
            content = view.findViewById(R.id.item_tasks_dictionary_group_content);
            name = view.findViewById(R.id.item_tasks_dictionary_group_name);
            address = view.findViewById(R.id.item_tasks_dictionary_group_address);
            date = view.findViewById(R.id.item_tasks_dictionary_group_date);
            type = view.findViewById(R.id.item_tasks_dictionary_group_type);
            executionStatistics = view.findViewById(R.id.item_tasks_dictionary_group_execution_statistics);
            icon = view.findViewById(R.id.item_tasks_dictionary_group_icon);
            groupIndicator = view.findViewById(R.id.item_tasks_dictionary_group_indicator);
            selectionIndicator = view.findViewById(R.id.item_tasks_dictionary_group_selector);
            lastSoldIndicator = view.findViewById(R.id.item_tasks_dictionary_group_last_sold_indicator);
        }
    }

    /**
     * The status-changed view in the header layout is hidden once per inflation; this adapter
     * never sets it otherwise.
     */
    private class HeaderViewHolder {
        final TextView header;

        HeaderViewHolder(View view) {
            header = view.findViewById(R.id.item_tasks_list_header_title_tv);
            View statusChanged = view.findViewById(R.id.item_tasks_list_header_status_changed_tv);
            statusChanged.setVisibility(View.GONE);
        }
    }

    /**
     * Caches lookups of the child item layout's views; storing it as the row's tag lets
     * getChildView tell item rows from header rows when recycling.
     */
    private class ChildViewHolder {
        final TextView name;
        final TextView ownerOrAddress;
        final TextView date;
        final ImageView icon;
        final View content;
        final ImageView status;
        final View selected;
        final ImageView lastSoldIndicator;

        public ChildViewHolder(View view) {
            name = view.findViewById(R.id.item_tasks_dictionary_child_name);
            ownerOrAddress = view.findViewById(R.id.item_tasks_dictionary_child_address);
            date = view.findViewById(R.id.item_tasks_dictionary_child_date);
            icon = view.findViewById(R.id.item_tasks_dictionary_child_icon);
            content = view.findViewById(R.id.item_tasks_dictionary_child_content);
            status = view.findViewById(R.id.item_tasks_dictionary_child_status);
            selected = view.findViewById(R.id.item_tasks_dictionary_child_selector);
            lastSoldIndicator = view.findViewById(R.id.item_tasks_dictionary_child_last_sold_indicator);
        }
    }
}
