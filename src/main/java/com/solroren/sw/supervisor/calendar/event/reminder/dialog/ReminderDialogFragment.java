/*
 * Hosts the reminder list in a non-cancelable alert dialog with OK and Cancel buttons. newInstance
 * packs the ReminderModel and the starting index into the fragment arguments. onCreateDialog
 * builds the adapter from those arguments, preferring an index saved across recreation. The
 * adapter holds the live selection: onPause copies it into mSelectedPositon so that
 * onSaveInstanceState stores the latest choice, and OK passes it to the finish listener.
 */
package com.solroren.sw.supervisor.calendar.event.reminder.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.supervisor.calendar.event.reminder.model.ReminderModel;

public class ReminderDialogFragment extends DialogFragment {

    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    private ReminderDialogAdapter mAdapter;
    private int mSelectedPositon;
    private ReminderDialogFinishListener mFinishListener;

    public final static String TAG_REMINDER_MODEL = "TAG_REMINDER_MODEL";
    public final static String TAG_SELECTED_POSITION = "SELECTED_POSITION";

    public static ReminderDialogFragment newInstance(ReminderModel model, int selectedPosition) {
        ReminderDialogFragment reminderDialogFragment = new ReminderDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(TAG_REMINDER_MODEL, model);
        bundle.putInt(TAG_SELECTED_POSITION, selectedPosition);
        reminderDialogFragment.setArguments(bundle);
        return reminderDialogFragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.svm_event_edit_reminder_dialog, null);

        mRecyclerView = view.findViewById(R.id.edit_event_redinder_dialog_recyclerview);
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);

        // After recreation the saved index wins over the argument, so a choice made before a
        // configuration change survives. The model itself always comes from the arguments.
        if (savedInstanceState != null){
            mSelectedPositon = savedInstanceState.getInt(TAG_SELECTED_POSITION);
        } else {
            mSelectedPositon = getArguments().getInt(TAG_SELECTED_POSITION);
        }

        mAdapter = new ReminderDialogAdapter(getArguments().getParcelable(TAG_REMINDER_MODEL), mSelectedPositon);
        mRecyclerView.setAdapter(mAdapter);

        AlertDialog dialog = new AlertDialog.Builder(getContext(), R.style._AlertDialogThemeRounded)
                .setCancelable(false)
                .setView(view)
                .setPositiveButton(R.string.button_ok, (dialogInterface, i) -> {
                    // Taps made since the dialog opened live only in the adapter, so the adapter
                    // is read here rather than the field.
                    mSelectedPositon = mAdapter.getSelectedPosition();
                    int position = mSelectedPositon;
                    // There is no null check here, so setOnFinishListener has to be called before
                    // the user can press OK.
                    mFinishListener.onFinishReminderDialog(position);
                })
                .setNegativeButton(R.string.button_cancel, (dialogInterface, i) -> {
                    // Cancel only closes the dialog; the finish listener is not called, so no
                    // index is reported.
                    if (dialogInterface != null) {
                        dismiss();
                    }
                })
                .create();
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onPause() {
        // mAdapter is still null if onCreateDialog never ran, and in that case the last stored
        // index is kept.
        if (mAdapter != null) {
            mSelectedPositon = mAdapter.getSelectedPosition();
        }

        super.onPause();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(TAG_SELECTED_POSITION, mSelectedPositon);
    }

    public void setOnFinishListener(ReminderDialogFinishListener finishListener) {
        mFinishListener = finishListener;
    }
}
