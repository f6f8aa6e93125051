/*
 * Binds PersonalTaskItem rows to item_personal_tasks_row views in a list. newView inflates a row
 * and keeps a view holder in its tag, and bindView reads that holder back to fill every widget.
 * Every status-dependent widget is set on each bind, so a reused row does not keep an earlier
 * item's values. The item's integer execution and confirmation codes are turned into enums by
 * fromInt, and unknown codes become NotDefined.
 */
package com.solroren.sw.general.personal_task.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solroren.dbProviders.mainDb.converters.JulianDay;
import com.solroren.dbProviders.mainDb.personal_task.PersonalTaskItem;
import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.general.adapters.EntityListAdapter;

import java.text.SimpleDateFormat;
import java.util.List;

public class PersonalTasksAdapter extends EntityListAdapter<PersonalTaskItem> {

    public PersonalTasksAdapter(Context context, List<PersonalTaskItem> result) {
        super(context, result);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports the same id, so ids cannot tell rows apart.
        return -1;
    }

    @Override
    protected View newView(ViewGroup parent, int position) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_personal_tasks_row, parent, false);
        // bindView casts the tag to this holder, so it only accepts views created here.
        view.setTag(new PersonalTaskViewHolder(view));
        return view;
    }

    @Override
    protected void bindView(View view, int position) {
        PersonalTaskItem item = getItem(position);
        PersonalTaskViewHolder vh = (PersonalTaskViewHolder) view.getTag();
        vh.taskName.setText(item.mTaskName);
        vh.owner.setText(item.mCreatorName);
        // Despite the field name, this shows the start-to-end range: both Julian days are turned
        // into Dates and formatted as day, short month name and year, joined by " - ".
        vh.creationDate.setText(new SimpleDateFormat("dd MMM yyyy ").format(JulianDay.julianDayToDate(item.mStartDate))
                + " - " +
                new SimpleDateFormat("dd MMM yyyy ").format(JulianDay.julianDayToDate(item.mEndDate)));

        // The label is shown only for tasks that need confirmation and whose execution status is
        // Completed (code 3). Its text and colour are still set for hidden labels.
        bindConfirmationLabel(vh.confirmation, item);
        // A required task gets the important icon and any other task the recommended one.
        vh.isRequired.setImageResource(item.mIsRequired
                ? R.drawable.icon_type_important
                : R.drawable.icon_type_recommended
        );
        bindExecutionIcon(vh.executionDate, item);
        vh.contentPresence.setVisibility(item.mHasContent ? View.VISIBLE : View.GONE);
    }

    private void bindConfirmationLabel(TextView confirmationLabel, PersonalTaskItem item) {
        confirmationLabel.setVisibility(item.mConfirmationRequired
                && (ExecutionStatus.fromInt(item.mExecutionStatus) == ExecutionStatus.Completed)
                ? View.VISIBLE
                : View.GONE
        );
        // Each branch sets both text and colour, so the label always matches the current item.
        switch (ConfirmationStatus.fromInt(item.mConfirmationStatus)) {
            case Yes: {
                confirmationLabel.setText(R.string.label_personal_tasks_approved);
                confirmationLabel.setTextColor(confirmationLabel.getResources()
                        .getColor(R.color._color_visit_status_text_finished));
                break;
            }
            case No: {
                confirmationLabel.setText(R.string.label_personal_tasks_not_approved);
                confirmationLabel.setTextColor(confirmationLabel.getResources()
                        .getColor(R.color._color_visit_status_text_not_visited));
                break;
            }
            case NotDefined:
            default: {
                // Приходится задавать параметры лейбла в коде как для
                // отображения при создании view, так и для учета повторного
                // использования старой view созданной с других параметрами
                confirmationLabel.setText(R.string.label_personal_tasks_not_awaiting_confirmation);
                confirmationLabel.setTextColor(confirmationLabel.getResources()
                        .getColor(R.color._color_black_250));
            }
        }
    }

    private void bindExecutionIcon(ImageView icon, PersonalTaskItem item) {
        // Code 3 shows the done icon, 2 in progress and 4 not done. Codes 1, 0 and any unknown
        // value share the new-task icon.
        switch (ExecutionStatus.fromInt(item.mExecutionStatus)) {
            case Completed: {
                icon.setImageResource(R.drawable._ic_personal_task_done);
                break;
            }
            case Performed: {
                icon.setImageResource(R.drawable._ic_personal_task_in_progress);
                break;
            }
            case NotCompleted: {
                icon.setImageResource(R.drawable._ic_personal_task_not_done);
                break;
            }
            case New:
            case NotDefined:
            default: {
                icon.setImageResource(R.drawable._ic_personal_task_new);
            }
        }
    }

    /**
     * The id field is stored but fromInt matches literal numbers in its switch, so changing an id
     * here does not change the mapping.
     */
    public enum ExecutionStatus {
        NotDefined(0),
        New(1),
        Performed(2),
        Completed(3),
        NotCompleted(4); // TODO разобраться в названиях, узнать почему такие иконки и названия

        private int id;

        ExecutionStatus(int id) {
            this.id = id;
        }

        /**
         * The default label shares the case 0 branch, so an out-of-range value such as 7 returns
         * NotDefined instead of throwing.
         */
        public static ExecutionStatus fromInt(int value) {
            switch (value) {
                case 1: {
                    return New;
                }
                case 2: {
                    return Performed;
                }
                case 3: {
                    return Completed;
                }
                case 4: {
                    return NotCompleted;
                }
                default:
                case 0: {
                    return NotDefined;
                }
            }
        }
    }

    public enum ConfirmationStatus {
        NotDefined(0),
        Yes(1),
        No(2);

        private int id;

        ConfirmationStatus(int id) {
            this.id = id;
        }

        /**
         * 1 maps to Yes and 2 to No; 0 and any other value fall through to NotDefined.
         */
        public static ConfirmationStatus fromInt(int value) {
            switch (value) {
                case 1: {
                    return Yes;
                }
                case 2: {
                    return No;
                }
                default:
                case 0: {
                    return NotDefined;
                }
            }
        }
    }

    /**
     * Holds the row's widgets found once in newView. executionDate is the ImageView for the
     * execution status icon, and creationDate shows the date range.
     */
    private class PersonalTaskViewHolder {
        TextView taskName;
        TextView creationDate;
        TextView owner;
        TextView confirmation;
        ImageView isRequired;
        ImageView executionDate;
        ImageView contentPresence;

        public PersonalTaskViewHolder(View normalView) {
            taskName = normalView.findViewById(R.id.item_personal_tasks_name);
            creationDate = normalView.findViewById(R.id.item_personal_tasks_date);
            owner = normalView.findViewById(R.id.item_personal_tasks_owner);
            confirmation = normalView.findViewById(R.id.item_personal_tasks_confirmation);
            isRequired = normalView.findViewById(R.id.item_personal_tasks_obligatory);
            executionDate = normalView.findViewById(R.id.item_personal_tasks_execution);
            contentPresence = normalView.findViewById(R.id.item_personal_tasks_content);
        }
    }
}
