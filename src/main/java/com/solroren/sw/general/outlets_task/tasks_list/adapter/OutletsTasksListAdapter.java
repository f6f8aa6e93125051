/*
 * Adapter that fills a list of outlet tasks, with one row layout and binding routine in supervisor
 * mode and another otherwise; the mode is read from Preferences once, when the adapter is created.
 * newView inflates the layout for that mode and attaches the matching holder as the row's tag, and
 * bindView reads that tag back to fill the row from the model at that position. Both binders share
 * setDateText for the date line and end-date warning, mSelectedPosition for row highlighting, and
 * the same execution-status icon choice. Supervisor rows add confirmation icons, tinting and
 * planned/actual amounts, while the other layout adds group headers and a background for executed
 * tasks.
 */
package com.solroren.sw.general.outlets_task.tasks_list.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.solroren.dbProviders.mainDb.outlets_task.tasks_list.OutletTasksListModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.general.adapters.EntityListAdapter;
import com.solroren.sw.pluginApi.prefs.MobileModuleMode;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * ListView adapter for filling the list of outlet tasks
 */
public class OutletsTasksListAdapter extends EntityListAdapter<OutletTasksListModel> {

    /**
     * Date formatter for task end dates
     */
    private final SimpleDateFormat mDateFormat = new SimpleDateFormat("dd.MM.yyyy", Locale.US);

    /**
     * currently selected position in the list of tasks
     */
    private int mSelectedPosition = -1;

    /**
     * Read once per adapter instance, so a mode change in Preferences only takes effect in a newly
     * created adapter; every binding branch below depends on it.
     */
    private boolean isSupervisorMode = (Preferences.getObj().getMMMode() == MobileModuleMode.Supervisor);

    /**
     * view-only mode: status marks are always dimmed
     */
    private boolean mIsViewMode;

    /**
     * The list is handed to the base class, which exposes it as mCollection; isViewMode only
     * affects the status-mark tint in supervisor rows.
     */
    public OutletsTasksListAdapter(final Context context, final List<OutletTasksListModel> views, boolean isViewMode) {
        super(context, views);
        mIsViewMode = isViewMode;
    }

    @Override
    protected View newView(ViewGroup parent, int position) {
        View lRowView;
        if (isSupervisorMode) {
            lRowView = LayoutInflater.from(mContext).inflate(R.layout.item_outlet_tasks_row, null);
            new ViewHolder(lRowView);
        } else {
            lRowView = LayoutInflater.from(mContext).inflate(R.layout.item_outlet_tasks_row_sw, null);
            new ViewHolderSw(lRowView);
        }
        return lRowView;
    }

    @Override
    protected void bindView(final View view, final int position) {
        OutletTasksListModel lModel = mCollection.get(position);
        if (isSupervisorMode) {
            bindViewHolder(lModel, view, position);
        } else {
            bindViewHolderSw(lModel, view, position);
        }
    }

    @Override
    public long getItemId(final int position) {
        return -1;
    }

    /**
     * Binds a supervisor row; rows are reused, so every view touched here is set on both branches
     * to clear state left by a previous task.
     */
    private void bindViewHolder(OutletTasksListModel lModel, View view, int position) {
        ViewHolder lHolder = (ViewHolder) view.getTag();
        lHolder.mNameTextView.setText(lModel.mName);
        // Since this method runs only in supervisor mode, the expression reduces to bold when
        // mStatusChanged is set.
        lHolder.mNameTextView.setTypeface(isSupervisorMode && lModel.mStatusChanged ||
                !isSupervisorMode && lModel.isNew ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        if (!TextUtils.isEmpty(lModel.mDescription)) {
            // The description is stored as HTML; converting it with toString keeps the plain text
            // and drops the markup styling.
            lHolder.mDescriptionTextView.setText(Html.fromHtml(lModel.mDescription).toString());
            lHolder.mDescriptionTextView.setVisibility(View.VISIBLE);
        } else {
            lHolder.mDescriptionTextView.setVisibility(View.GONE);
        }
        setDateText(lHolder.mDateTextView, lModel);
        lHolder.mContentIndicator.setVisibility(lModel.mHasContent ? View.VISIBLE : View.INVISIBLE);

        // Obligation codes 0, 1 and 2 each get their own icon; any other code hides the icon but
        // keeps its space (INVISIBLE, not GONE).
        switch (lModel.mExecutionObligation) {
            case 0:
                lHolder.mExecutionObligation.setVisibility(View.VISIBLE);
                lHolder.mExecutionObligation.setImageResource(R.drawable.icon_type_not_important);
                break;

            case 1:
                lHolder.mExecutionObligation.setVisibility(View.VISIBLE);
                lHolder.mExecutionObligation.setImageResource(R.drawable.icon_type_important);
                break;
            case 2:
                lHolder.mExecutionObligation.setVisibility(View.VISIBLE);
                lHolder.mExecutionObligation.setImageResource(R.drawable.icon_type_recommended);
                break;
            default:
                lHolder.mExecutionObligation.setVisibility(View.INVISIBLE);
        }

        int statusImage;
        // Status codes 2, 3 and 4 pick in-progress, done and not-done icons, anything else the new
        // icon, each with a variant used when an execution comment exists.
        switch (lModel.executionStatus) {
            case 2:
                statusImage = TextUtils.isEmpty(lModel.mExecutionComment) ? R.drawable._ic_personal_task_in_progress
                        : R.drawable._ic_task_in_progress_com;
                break;
            case 3:
                statusImage = TextUtils.isEmpty(lModel.mExecutionComment) ? R.drawable._ic_personal_task_done
                        : R.drawable._ic_task_done_com;
                break;
            case 4:
                statusImage = TextUtils.isEmpty(lModel.mExecutionComment) ? R.drawable._ic_personal_task_not_done
                        : R.drawable._ic_task_not_done_com;
                break;
            default:
                statusImage = TextUtils.isEmpty(lModel.mExecutionComment) ? R.drawable._ic_personal_task_new
                        : R.drawable._ic_task_new_com;
                break;
        }
        lHolder.mStatusMarkImageView.setImageResource(statusImage);

        // mutate gives this row its own drawable state so the tint does not spread to other views
        // sharing the same resource; the tint decision further down overrides this filter in
        // either branch.
        if (!Preferences.getObj().B_SHOW_TASK_COMPLETION_LIST.get())
            lHolder.mStatusMarkImageView.getDrawable().mutate().setColorFilter(
                    new PorterDuffColorFilter(ContextCompat.getColor(mContext, R.color._color_black_250), PorterDuff.Mode.SRC_IN)
            );

        // For an executed task (isExecuted 2) with a confirmation decision, the confirmation icon
        // replaces the status icon: isConfirmed 1 means confirmed, any other non-zero value not
        // confirmed, each with a comment variant.
        if (lModel.isExecuted == 2 && lModel.isConfirmed != 0) {
            if (lModel.isConfirmed == 1) {
                if (TextUtils.isEmpty(lModel.mConfirmationComment)) {
                    statusImage = R.drawable._ic_list_task_confirm;
                } else {
                    statusImage = R.drawable._ic_list_task_confirm_with_com;
                }
            } else {
                if (TextUtils.isEmpty(lModel.mConfirmationComment)) {
                    statusImage = R.drawable._ic_list_task_not_confirm;
                } else {
                    statusImage = R.drawable._ic_list_task_not_confirm_with_com;
                }
            }
            lHolder.mStatusMarkImageView.setImageResource(statusImage);
        }
        // the mark is shown in color only when the task can still be executed or confirmed
        if (lModel.isExpired ||
                mIsViewMode ||
                !((lModel.mStatus == 2 && lModel.mCanBeExecuted && lModel.isConfirmed == 0 &&
                        (isSupervisorMode || lModel.mExecutedSynced != 2)) ||
                        (isSupervisorMode && lModel.mStatus == 2 && lModel.mCanBeConfirmed &&
                                lModel.isExecuted == 2 &&
                                (lModel.isConfirmed == 0 || lModel.mSyncStatus != 0)))
        ) {
            // Grey SRC_IN tint replaces the icon's own colours with a single grey, marking it as
            // not actionable.
            lHolder.mStatusMarkImageView.getDrawable().mutate().setColorFilter(
                    new PorterDuffColorFilter(mContext.getResources().getColor(R.color._color_black_250),
                            PorterDuff.Mode.SRC_IN)
            );
        } else {
            // Clearing is needed because a recycled row may still carry the grey filter from an
            // earlier task.
            lHolder.mStatusMarkImageView.getDrawable().mutate().clearColorFilter();
        }

        // Only the row whose position equals mSelectedPosition gets the brand colour; with the
        // initial -1 no row matches.
        lHolder.mSelectorIndicator.setBackgroundResource(
                position == mSelectedPosition ? R.color._color_brand : android.R.color.transparent);


        // With both amounts zero the line is hidden; otherwise each non-zero amount is appended as
        // a label, a space and its number.
        if (lModel.mPlannedAmount == 0 && lModel.mActualAmount == 0) {
            lHolder.mPlannedActualAmount.setVisibility(View.GONE);
        } else {
            SpannableStringBuilder lReq = new SpannableStringBuilder();
            if (lModel.mPlannedAmount != 0) {
                String lPlanned = formatPlannedActualAmount(lModel.mPlannedAmount);
                lReq.append(mContext.getResources().getString(R.string.label_outlet_task_requisite_task_plan))
                        .append(" ").append(lPlanned);
                // The span starts at length minus number length, so only the number is styled; for
                // example label "Plan", then " 5", styles just the trailing "5".
                lReq.setSpan(new UnderlineSpan(), lReq.length() - lPlanned.length(), lReq.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                lReq.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color._color_black_600))
                        , lReq.length() - lPlanned.length(), lReq.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (lModel.mActualAmount != 0) {
                // A separating space is added only when the planned part was written first.
                if (!TextUtils.isEmpty(lReq))
                    lReq.append(" ");

                String lActual = formatPlannedActualAmount(lModel.mActualAmount);
                lReq.append(mContext.getResources().getString(R.string.label_outlet_task_requisite_task_fact))
                        .append(" ").append(lActual);
                lReq.setSpan(new UnderlineSpan(), lReq.length() - lActual.length(), lReq.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                lReq.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color._color_blue))
                        , lReq.length() - lActual.length(), lReq.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            lHolder.mPlannedActualAmount.setText(lReq, TextView.BufferType.SPANNABLE);
            lHolder.mPlannedActualAmount.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Binds a row of the non-supervisor layout; new tasks get a bold name, and executed tasks get
     * a coloured background and selector strip.
     */
    private void bindViewHolderSw(OutletTasksListModel model, View view, int position) {
        ViewHolderSw holder = (ViewHolderSw) view.getTag();
        holder.mNameTextView.setText(model.mName);
        holder.mNameTextView.setTypeface(model.isNew ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        if (!TextUtils.isEmpty(model.mDescription)) {
            holder.mDescriptionTextView.setText(Html.fromHtml(model.mDescription).toString());
            holder.mDescriptionTextView.setVisibility(View.VISIBLE);
        } else {
            holder.mDescriptionTextView.setVisibility(View.GONE);
        }

        boolean isExecutedTask = model.isExecuted == 2;

        setDateText(holder.mDateTextView, model);
        holder.mContentIndicator.setVisibility(model.mHasContent ? View.VISIBLE : View.INVISIBLE);
        // Selection takes priority over the executed colour; an unselected, not executed row has a
        // transparent strip.
        holder.mSelectorIndicator.setBackgroundResource(
                position == mSelectedPosition ? R.color._color_brand :
                        isExecutedTask ? R.color.svm_task_executed : android.R.color.transparent);

        String obligationStr;
        // Here the obligation is shown as text; unknown codes clear it to an empty string so
        // recycled rows do not keep old text.
        switch (model.mExecutionObligation) {
            case 0:
                obligationStr = mContext.getResources().getString(R.string.label_outlet_tasks_obligation_not_neccesarily_rule);
                break;
            case 1:
                obligationStr = mContext.getResources().getString(R.string.label_outlet_tasks_obligation_neccesarily_rule);
                break;
            case 2:
                obligationStr = mContext.getResources().getString(R.string.label_outlet_tasks_obligation_recomended_rule);
                break;
            default:
                obligationStr = "";
        }
        holder.mExecutionObligation.setText(obligationStr);

        int statusImage;
        switch (model.executionStatus) {
            case 2:
                statusImage = TextUtils.isEmpty(model.mExecutionComment) ? R.drawable._ic_personal_task_in_progress
                        : R.drawable._ic_task_in_progress_com;
                break;
            case 3:
                statusImage = TextUtils.isEmpty(model.mExecutionComment) ? R.drawable._ic_personal_task_done
                        : R.drawable._ic_task_done_com;
                break;
            case 4:
                statusImage = TextUtils.isEmpty(model.mExecutionComment) ? R.drawable._ic_personal_task_not_done
                        : R.drawable._ic_task_not_done_com;
                break;
            default:
                statusImage = TextUtils.isEmpty(model.mExecutionComment) ? R.drawable._ic_personal_task_new
                        : R.drawable._ic_task_new_com;
                break;
        }
        holder.mTasksStatus.setImageResource(statusImage);

        // The header is hidden first because a recycled row may have shown one; it is turned on
        // again only for the first row of a group.
        holder.mExecutedStatus.setVisibility(View.GONE);
        if (!Preferences.getObj().B_SHOW_TASK_COMPLETION_LIST.get())
            holder.mTasksStatus.getDrawable().mutate().setColorFilter(
                    new PorterDuffColorFilter(ContextCompat.getColor(mContext, R.color._color_black_250), PorterDuff.Mode.SRC_IN)
            );

        // a block header is shown above the first item of each group
        if (model.mIncompleteByReason && (position == 0 || !getItem(position-1).mIncompleteByReason)) {
            // Headers appear where a group starts: for rows [reason, reason, executed, executed]
            // headers go on positions 0 and 2. The reason group is checked first, so a row in both
            // groups gets only that header.
            initBlockHeader(holder, R.string.svm_event_not_executed_by_reason);
        } else if (isExecutedTask && (position == 0 || getItem(position - 1).isExecuted != 2)) {
            initBlockHeader(holder, R.string.svm_event_executed_label);
        }
        // Executed tasks use a flat colour, others the selector drawable so they still show press
        // feedback.
        holder.mItemContainer.setBackgroundResource(isExecutedTask ? R.color.svm_task_executed : R.drawable.c__row_selector_without_check_state);
    }

    /**
     * Shows the creation date and, for tasks not yet executed when either preference is on, adds a
     * warning icon on the left if the end date is at most one day away.
     */
    private void setDateText(TextView dateText, OutletTasksListModel model) {
        String date = model.mCreationDate;
        int topDrawableId = 0;
        if (model.isExecuted != 2 && (Preferences.getObj().B_SHOW_TASK_COMPLETION_LIST.get() ||
                Preferences.getObj().B_EXECUTE_TASK_FROM_DICTIONARY.get()))
        {
            try {
                // Two leading spaces separate the text from the icon; they are added even when
                // parsing later fails.
                date = "  " + date;
                String nowDate = mDateFormat.format(Calendar.getInstance().getTime());
                Date endDate = mDateFormat.parse(model.mEndDate);
                nowDate = mDateFormat.format(Calendar.getInstance().getTime());
                // Formatting then parsing today's date drops the time of day, so both dates are
                // midnight and the difference is whole days.
                Date now = mDateFormat.parse(nowDate);
                long diff = endDate.getTime() - now.getTime();

                // warn when the task ends within a day
                long diffDays = diff / (24 * 60 * 60 * 1000);
                // For an end date one day after today, diff is 86,400,000 ms and diffDays is 1, so
                // the warning shows; end dates today or already past give 0 or less and also warn,
                // three days ahead gives 3 and does not.
                if (diffDays <= 1) {
                    topDrawableId = R.drawable.ic_warning_1;
                }

            } catch (ParseException e) {
                // On an unparsable end date the row keeps no icon and still shows the date.
                e.printStackTrace();
            }
        }
        // The id is 0 when no warning applies, which removes any icon left from a recycled row.
        dateText.setCompoundDrawablesWithIntrinsicBounds(topDrawableId, 0, 0, 0);
        dateText.setText(date);
    }

    public int getSelectedTaskPosition() {
        return mSelectedPosition;
    }

    /**
     * Rebinding all rows refreshes both the newly selected and the previously selected highlight;
     * pass -1 to clear the selection.
     */
    public void setSelectedPosition(int position) {
        mSelectedPosition = position;
        notifyDataSetChanged();
    }

    /**
     * Caches the supervisor layout's child views so each bind avoids repeated findViewById calls.
     */
    private class ViewHolder {
        TextView mNameTextView;
        TextView mDescriptionTextView;
        ImageView mContentIndicator;
        ImageView mStatusMarkImageView;
        TextView mDateTextView;
        View mSelectorIndicator;
        ImageView mExecutionObligation;
        TextView mPlannedActualAmount;

        public ViewHolder(View view) {
            mNameTextView = (TextView) view.findViewById(R.id.item_outlet_tasks_row_name);
            mDescriptionTextView = (TextView) view.findViewById(R.id.item_outlet_tasks_row_description);
            mContentIndicator = (ImageView) view.findViewById(R.id.item_outlet_tasks_row_content_indicator);
            mStatusMarkImageView = (ImageView) view.findViewById(R.id.item_outlet_tasks_row_status_mark);
            mDateTextView = (TextView) view.findViewById(R.id.item_outlet_tasks_row_date);
            mSelectorIndicator = view.findViewById(R.id.item_outlet_tasks_row_selector_indicator);
            mExecutionObligation = (ImageView) view.findViewById(R.id.item_outlet_tasks_row_execution_obligation);
            mPlannedActualAmount = (TextView) view.findViewById(R.id.item_outlet_tasks_row_planned_actual_amount);
            view.setTag(this);
        }
    }

    /**
     * Holder for the non-supervisor layout; the same ids are read here, but the obligation view is
     * a TextView rather than an ImageView.
     */
    private class ViewHolderSw {
        RelativeLayout mItemContainer;
        TextView mNameTextView;
        TextView mDescriptionTextView;
        ImageView mContentIndicator;
        ImageView mTasksStatus;
        TextView mDateTextView;
        View mSelectorIndicator;
        TextView mExecutionObligation;
        TextView mExecutedStatus;

        public ViewHolderSw(View view) {
            mItemContainer = (RelativeLayout) view.findViewById(R.id.rl_item_container);
            mExecutedStatus = (TextView) view.findViewById(R.id.item_outlet_executed_status);
            mTasksStatus = (ImageView) view.findViewById(R.id.item_outlet_tasks_row_status_mark);
            mNameTextView = (TextView) view.findViewById(R.id.item_outlet_tasks_row_name);
            mContentIndicator = (ImageView) view.findViewById(R.id.item_outlet_tasks_row_content_indicator);
            mDescriptionTextView = (TextView) view.findViewById(R.id.item_outlet_tasks_row_description);
            mExecutionObligation = (TextView) view.findViewById(R.id.item_outlet_tasks_row_execution_obligation);
            mDateTextView = (TextView) view.findViewById(R.id.item_outlet_tasks_row_date);
            mSelectorIndicator = view.findViewById(R.id.item_outlet_tasks_row_selector_indicator);
            view.setTag(this);
        }
    }

    /**
     * Whole values print without decimals and fractional values print in full: 3.0 becomes "3",
     * 2.5 becomes "2.5".
     */
    private String formatPlannedActualAmount(Float srcValue) {
        if ((srcValue % 1.0) != 0.0) {
            return String.format("%s", srcValue);
        } else {
            return String.format(Locale.getDefault(), "%.0f", srcValue);
        }
    }

    /**
     * Shows the group header text, reusing the executed-status view for either group label.
     */
    private void initBlockHeader(ViewHolderSw holder, int resId) {
        holder.mExecutedStatus.setVisibility(View.VISIBLE);
        holder.mExecutedStatus.setText(resId);
    }
}
