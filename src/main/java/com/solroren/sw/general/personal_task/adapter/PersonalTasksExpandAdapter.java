/*
 * Groups a flat list of personal tasks by executor and serves the groups to an expandable list.
 * Each executor is a group row showing the name and completion counts, and each of that executor's
 * tasks is a child row. setItems rebuilds two shared structures: mUsers maps a group position to
 * an executor id, and mTasks maps that id to its tasks. Every group and child lookup goes through
 * both, so they must always be rebuilt together.
 */
package com.solroren.sw.general.personal_task.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.solroren.dbProviders.mainDb.converters.JulianDay;
import com.solroren.dbProviders.mainDb.personal_task.PersonalTaskItem;
import com.solroren.sw.SWE.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class PersonalTasksExpandAdapter extends BaseExpandableListAdapter {

    private Context mContext;
    /**
     * Group position to executor id. Positions run 0..n-1 with no gaps, in the order each executor
     * first appears in the input.
     */
    private SparseArray<String> mUsers = new SparseArray<>();
    /**
     * Executor id to that executor's tasks, kept in input order. The keys are exactly the ids held
     * in mUsers.
     */
    private HashMap<String, List<PersonalTaskItem>> mTasks = new HashMap<>();

    public PersonalTasksExpandAdapter(Context context, List<PersonalTaskItem> outletTaskItems) {
        mContext = context;
        setItems(outletTaskItems);
    }

    /**
     * Clears both structures before regrouping, so repeated calls replace the data rather than
     * adding to it. For input executors [a, b, a] the result is mUsers {0:a, 1:b} and mTasks
     * {a:[t1,t3], b:[t2]}.
     */
    public void setItems(List<PersonalTaskItem> items) {
        mUsers.clear();
        mTasks.clear();
        int pos = 0;
        for (PersonalTaskItem task : items) {
            List<PersonalTaskItem> personalTasks;
            // pos only advances when an executor is seen for the first time, which keeps the group
            // positions dense. A repeated id reuses its existing list.
            if (mTasks.containsKey(task.mExecutorId))
                personalTasks = mTasks.get(task.mExecutorId);
            else {
                mUsers.append(pos, task.mExecutorId);
                personalTasks = new ArrayList<>();
                pos++;
            }
            personalTasks.add(task);
            // For an executor already seen, this puts the same list object back under its key, so
            // the map is left unchanged.
            mTasks.put(task.mExecutorId, personalTasks);
        }
        // Tells the list to re-query group and child counts after the rebuild.
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return mUsers.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Resolves the position to an executor id, then to that executor's list. The position must
        // be below getGroupCount().
        return mTasks.get(mUsers.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mUsers.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mTasks.get(mUsers.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Every child reports id 0. hasStableIds below returns false.
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        UserViewHolder holder;
        // The row is inflated only when no recycled view is passed in. Its holder is kept in the
        // view tag, so a later bind reuses the cached child views.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext)
                    .inflate(R.layout.item_personal_task_group_row, null, false);
            holder = new UserViewHolder(convertView, R.id.item_expandable_group_row_title);
            convertView.setTag(holder);
        } else
            holder = (UserViewHolder) convertView.getTag();

        // Используем значение первой задачи в списке, для отображения имени пользователя
        final String title = mTasks.get(mUsers.get(groupPosition)).get(0).mExecutorName;
        holder.title.setText(title);
        // The chevron follows the current expanded state and is set on every bind, so a recycled
        // row never keeps a stale arrow.
        holder.indicator.setImageResource(isExpanded
                ? R.drawable._chevron_up
                : R.drawable._chevron_down);

        // Only Completed counts as executed. Every other status, including in-progress and
        // not-completed, counts as not executed, so the two counts always add up to the group
        // size.
        int executed = 0;
        int notExecuted = 0;
        for (PersonalTaskItem personalTaskItem : mTasks.get(mUsers.get(groupPosition)))
            if (PersonalTasksAdapter.ExecutionStatus.fromInt(personalTaskItem.mExecutionStatus) == PersonalTasksAdapter.ExecutionStatus.Completed)
                executed++;
            else
                notExecuted++;

        // Формируем статистику отчетов выполнения задач
        String executedStr = String.valueOf(executed);
        String notExecutedStr = String.valueOf(notExecuted);
        // The text has the shape "All - total Executed - n NotExecuted - m". Locale.UK keeps the
        // %d total in plain ASCII digits.
        String statistics = String.format(Locale.UK,
                "%s - %d %s - %s %s - %s",
                mContext.getString(R.string.label_tasks_journal_statistics_all),
                mTasks.get(mUsers.get(groupPosition)).size(),
                mContext.getString(R.string.label_tasks_journal_statistics_executed),
                executedStr,
                mContext.getString(R.string.label_tasks_journal_statistics_not_executed),
                notExecutedStr);

        // Подсвечиваем данные статистики, стилизуем надпись
        SpannableString spannableString = new SpannableString(statistics);
        ForegroundColorSpan spanColor1 = new ForegroundColorSpan(
                ContextCompat.getColor(mContext, R.color._color_green));
        // Finds the second "-" and skips the "- " after it. With one-letter labels, "A - 5 E - 3 N
        // - 2" has dashes at 2, 8 and 14, so the executed count starts at 10. This relies on the
        // label strings containing no "-".
        int color1StartPos = statistics.indexOf("-", statistics.indexOf("-") + 1) + 2;
        spannableString.setSpan(spanColor1, color1StartPos, color1StartPos + executedStr.length(), 0);
        ForegroundColorSpan spanColor2 = new ForegroundColorSpan(
                ContextCompat.getColor(mContext, R.color._color_brand));
        // The last "-" comes just before the not-executed count. In the example above that gives
        // 14 + 2 = 16.
        int color2StartPos = statistics.lastIndexOf("-") + 2;
        spannableString.setSpan(spanColor2, color2StartPos, color2StartPos + notExecutedStr.length(), 0);
        holder.executionStatistics.setText(spannableString);

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        PersonalTaskViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext)
                    .inflate(R.layout.item_personal_tasks_row, null);
            holder = new PersonalTaskViewHolder(convertView);
            convertView.setTag(holder);
        } else
            holder = (PersonalTaskViewHolder) convertView.getTag();

        // Uses the same two-step lookup as getChild. A child position past the executor's list
        // size throws.
        PersonalTaskItem personalTaskItem = mTasks.get(mUsers.get(groupPosition)).get(childPosition);

        holder.taskName.setText(personalTaskItem.mTaskName);
        holder.owner.setText(personalTaskItem.mCreatorName);

        // Uses the device's default locale for month names. The pattern's trailing space means the
        // range reads "start  - end", with two spaces before the dash.
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy ");
        String startDate = sdf.format(JulianDay.julianDayToDate(personalTaskItem.mStartDate));
        String endDate = sdf.format(JulianDay.julianDayToDate(personalTaskItem.mEndDate));
        holder.creationDate.setText(String.format("%s - %s", startDate, endDate));

        // Both helpers set every property on each bind, so recycled rows never carry values over
        // from a previous task.
        bindConfirmationLabel(holder.confirmation, personalTaskItem);

        // A required task gets the important icon, and any other task gets the recommended one.
        holder.isRequired.setImageResource(personalTaskItem.mIsRequired
                ? R.drawable.icon_type_important
                : R.drawable.icon_type_recommended);

        bindExecutionIcon(holder.executionDate, personalTaskItem);

        // GONE rather than INVISIBLE, so the row gives no space to the content icon when the task
        // has no content.
        holder.contentPresence.setVisibility(personalTaskItem.mHasContent
                ? View.VISIBLE
                : View.GONE);

        return convertView;
    }

    /**
     * The label shows only for tasks that need confirmation and are Completed. Text and colour are
     * still set in every case, so the view is always in a known state.
     */
    private void bindConfirmationLabel(TextView holder, PersonalTaskItem task) {
        holder.setVisibility(
                task.mConfirmationRequired && PersonalTasksAdapter.ExecutionStatus.fromInt(task.mExecutionStatus) == PersonalTasksAdapter.ExecutionStatus.Completed
                    ? View.VISIBLE
                    : View.GONE
        );

        // Any confirmation status other than Yes or No falls to the awaiting-confirmation text in
        // the neutral colour.
        switch (PersonalTasksAdapter.ConfirmationStatus.fromInt(task.mConfirmationStatus))
        {
            case Yes:
                holder.setText(R.string.label_personal_tasks_approved);
                holder.setTextColor(holder.getResources().getColor(R.color._color_visit_status_text_finished));
                break;
            case No:
                holder.setText(R.string.label_personal_tasks_not_approved);
                holder.setTextColor(holder.getResources().getColor(R.color._color_visit_status_text_not_visited));
                break;
            default:
                holder.setText(R.string.label_personal_tasks_not_awaiting_confirmation);
                holder.setTextColor(holder.getResources().getColor(R.color._color_black_250));
                break;
        }
    }

    /**
     * The three known execution statuses each get their own icon. Any other value from fromInt
     * shows the new-task icon.
     */
    private void bindExecutionIcon(ImageView holder, PersonalTaskItem task) {
        switch (PersonalTasksAdapter.ExecutionStatus.fromInt(task.mExecutionStatus))
        {
            case Performed:
                holder.setImageResource(R.drawable._ic_personal_task_in_progress);
                break;
            case Completed:
                holder.setImageResource(R.drawable._ic_personal_task_done);
                break;
            case NotCompleted:
                holder.setImageResource(R.drawable._ic_personal_task_not_done);
                break;
            default:
                holder.setImageResource(R.drawable._ic_personal_task_new);
        }
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Lets taps on task rows reach the list's child-click handling.
        return true;
    }

    /**
     * Caches the task row's views, looked up once per inflated row.
     */
    private class PersonalTaskViewHolder {
        TextView taskName;
        TextView owner;
        TextView creationDate;
        TextView confirmation;
        ImageView isRequired;
        ImageView executionDate;
        ImageView contentPresence;

        public PersonalTaskViewHolder(View view) {
            taskName = (TextView) view.findViewById(R.id.item_personal_tasks_name);
            creationDate = (TextView) view.findViewById(R.id.item_personal_tasks_date);
            owner = (TextView) view.findViewById(R.id.item_personal_tasks_owner);
            confirmation = (TextView) view.findViewById(R.id.item_personal_tasks_confirmation);
            isRequired = (ImageView) view.findViewById(R.id.item_personal_tasks_obligatory);
            executionDate = (ImageView) view.findViewById(R.id.item_personal_tasks_execution);
            contentPresence = (ImageView) view.findViewById(R.id.item_personal_tasks_content);
        }
    }

    /**
     * Caches the group row's views. The title id is passed in by the caller, while the other two
     * ids are fixed.
     */
    private class UserViewHolder {
        TextView title;
        ImageView indicator;
        TextView executionStatistics;

        public UserViewHolder(View view, final int titleId) {
            title = (TextView) view.findViewById(titleId);
            indicator = (ImageView) view.findViewById(R.id.item_expandable_group_row_indicator);
            executionStatistics = (TextView) view.findViewById(R.id.item_outlet_task_execution_statistics);
        }
    }
}
