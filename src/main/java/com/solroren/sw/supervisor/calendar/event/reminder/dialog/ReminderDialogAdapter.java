/*
 * Shows the reminder options of a ReminderModel as a single-choice list of radio-button rows, one
 * row per list entry. Each view holder forwards taps to the adapter through
 * ReminderDialogListener. The adapter then stores the tapped index in mSelectedPosition and
 * rebinds every row, so only that row's radio button stays checked. The owning dialog reads
 * getSelectedPosition to get the current choice.
 */
package com.solroren.sw.supervisor.calendar.event.reminder.dialog;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.supervisor.calendar.event.reminder.model.ReminderModel;

public class ReminderDialogAdapter extends RecyclerView.Adapter<ReminderDialogAdapter.ReminderViewHolder> implements ReminderDialogListener {

    private ReminderModel mReminderModel;
    /**
     * Index into the model's list of the row shown as checked; it starts at the constructor value
     * and changes only through taps or setSelectedPosition.
     */
    private int mSelectedPosition;

    public ReminderDialogAdapter(ReminderModel reminderModel, int selectedPosition) {
        mReminderModel = reminderModel;
        mSelectedPosition = selectedPosition;
    }

    @NonNull
    @Override
    public ReminderViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.svm_event_edit_reminder_dialog_row, parent, false);
        return new ReminderViewHolder(view, this);
    }

    @Override
    public void onBindViewHolder(@NonNull ReminderViewHolder holder, int position) {
        // The row's TextView holds the whole ReminderDTO as its tag next to the label, so the
        // entry can be recovered from the view.
        holder.getTextView().setText(mReminderModel.getReminderModelList().get(position).getLabel());
        holder.getTextView().setTag(mReminderModel.getReminderModelList().get(position));

        // Every bind sets the checked state explicitly, because a recycled holder keeps the state
        // of the row it showed before.
        if (position == mSelectedPosition) {
            holder.getRadioButton().setChecked(true);
            mSelectedPosition = position;
        } else {
            holder.getRadioButton().setChecked(false);
        }
    }

    @Override
    public int getItemCount() {
        return mReminderModel.getReminderModelList().size();
    }

    public ReminderModel getReminderModel() {
        return mReminderModel;
    }

    public int getSelectedPosition() {
        return mSelectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        mSelectedPosition = selectedPosition;
    }

    @Override
    public void onDialogItemClick(int position) {
        if (mSelectedPosition != position) {
            mSelectedPosition = position;
        }
        // This runs even when the already selected row is tapped again. Rebinding all rows is what
        // unchecks the previous row: with row 2 selected and a tap on row 5, both rows redraw and
        // only row 5 stays checked.
        notifyDataSetChanged();
    }

    public class ReminderViewHolder extends RecyclerView.ViewHolder {
        private RadioButton mRadioButton;
        private TextView mTextView;
        private View mView;

        public ReminderViewHolder(@NonNull View itemView, ReminderDialogListener listener) {
            super(itemView);

            mRadioButton = itemView.findViewById(R.id.reminder_dialog_row_radiobutton);
            mTextView = itemView.findViewById(R.id.reminder_dialog_row_text);
            mView = itemView;

            itemView.setOnClickListener(view -> {
                // A tap during a pending layout change can yield NO_POSITION; such taps are
                // dropped instead of being passed on as an index.
                final int position = getAdapterPosition();

                if (position != RecyclerView.NO_POSITION) {
                    listener.onDialogItemClick(position);
                }
            });
        }

        public RadioButton getRadioButton() {
            return mRadioButton;
        }

        public TextView getTextView() {
            return mTextView;
        }

        public View getView() {
            return mView;
        }
    }
}
