/*
 * Lets the user choose one session of an event from a radio list, then opens EventExecuteActivity
 * for it. newInstance puts the event id and name into the arguments. onCreateDialog reads them,
 * loads the sessions and wires an inner ArrayAdapter whose own selected position is kept in step
 * with the dialog's. Rows for sessions not eligible for editing are disabled and ignore clicks,
 * and OK stays disabled until a row is picked. The picked position survives recreation through
 * saved state.
 */
package com.solroren.sw.supervisor.visit;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.solroren.dbProviders.mainDb.supervisor.visit.AnotherEventSessionModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.supervisor.calendar.event.execute.EventExecuteActivity;
import com.solroren.sw.supervisor.visit.db.DbSvmVisit;

import java.util.List;

public class EventSessionDialog extends DialogFragment {

    public static final String BUNDLE_EVENT_ID = "BUNDLE_EVENT_ID";
    public static final String BUNDLE_EVENT_NAME = "BUNDLE_EVENT_NAME";
    public static final String BUNDLE_SELECTED_POSITION = "BUNDLE_SELECTED_POSITION";
    String mEventId = "";
    String mEventName = "";
    /**
     * -1 means no session is picked; while it holds, the OK button is shown disabled.
     */
    int mSelectedPosition = -1;

    private SessionAdapter mAdapter;
    List<AnotherEventSessionModel> mEventSessionsList;

    /**
     * Arguments survive fragment recreation, so onCreateDialog reads the id and name from them
     * rather than from fields.
     */
    public static EventSessionDialog newInstance(String eventId, String eventName) {
        EventSessionDialog dialog = new EventSessionDialog();
        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_EVENT_ID, eventId);
        bundle.putString(BUNDLE_EVENT_NAME, eventName);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(BUNDLE_SELECTED_POSITION, mSelectedPosition);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final ListView listView = new ListView(getContext());

        // Falls back to the field's current value, which is -1 on a fresh dialog.
        mSelectedPosition = savedInstanceState != null ?
                savedInstanceState.getInt(BUNDLE_SELECTED_POSITION) : mSelectedPosition;
        mEventId = getArguments().getString(BUNDLE_EVENT_ID);
        mEventName = getArguments().getString(BUNDLE_EVENT_NAME);
        mEventSessionsList = DbSvmVisit.getSessionsForEvent(mEventId);
        mAdapter = new SessionAdapter(getContext(), 0, mEventSessionsList);

        listView.setAdapter(mAdapter);
        // The adapter keeps a separate copy of the position, so it must be pushed here and after
        // every click.
        mAdapter.setSelectedPosition(mSelectedPosition);

        AlertDialog dialog = new AlertDialog.Builder(getActivity(), R.style._AlertDialogThemeRounded)
                .setTitle(getContext().getResources().getString(R.string.svm_event_info_session_edit_without_tt) + " " + mEventName)
                .setView(listView)
                .setPositiveButton(R.string.button_ok, (dialog1, which) -> {
                    // Reached only with OK enabled, which requires a restored or clicked position;
                    // the session id goes to the activity under "EXTRAS_SESSION_ID".
                    AnotherEventSessionModel item = mAdapter.getItem(mSelectedPosition);
                    Intent intent = new Intent(getActivity(), EventExecuteActivity.class);
                    intent.putExtra("EXTRA_EVENT_ID", mEventId);
                    intent.putExtra("EXTRA_EVENT_TITLE", mEventName);
                    intent.putExtra("EXTRAS_SESSION_ID", item.mSessionId);
                    startActivity(intent);
                })
                .setNegativeButton(R.string.label_cancel, (dialog12, which) -> dialog12.dismiss()).create();
        // With outside taps ignored, the dialog closes only through its buttons or back.
        dialog.setCanceledOnTouchOutside(false);

        // Buttons exist only once the dialog is shown, so styling and the enabled state are set
        // here; a restored pick enables OK immediately.
        dialog.setOnShowListener((dialog1 -> {
            Button btnOk = ((AlertDialog) dialog1).getButton(Dialog.BUTTON_POSITIVE);
            btnOk.setTextColor(ContextCompat.getColor(getContext(), R.color._color_black_250));
            btnOk.setEnabled(mSelectedPosition != -1);
        }));

        listView.setOnItemClickListener(((parent, view, position, id) -> {
            // getView disables rows of ineligible sessions, so clicks on them change nothing.
            if (view.isEnabled()) {
                mSelectedPosition = position;
                mAdapter.setSelectedPosition(mSelectedPosition);
                mAdapter.notifyDataSetChanged();
                Button btnOk = dialog.getButton(Dialog.BUTTON_POSITIVE);
                btnOk.setEnabled(true);
                btnOk.setTextColor(ContextCompat.getColor(getContext(), R.color._color_dialog_active));
                btnOk.setTypeface(Typeface.DEFAULT_BOLD);
            }
        }));

        return dialog;
    }

    /**
     * getView inflates its own row layout, so the resource id 0 passed to the superclass is not
     * used for rows.
     */
    private class SessionAdapter extends ArrayAdapter<AnotherEventSessionModel> {

        private int mSelectedPosition = -1;

        public SessionAdapter(@NonNull Context context, int resource, @NonNull List<AnotherEventSessionModel> objects) {
            super(context, resource, objects);
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            AnotherEventSessionModel sessionItem = getItem(position);

            final View view;
            if (convertView != null) {
                view = convertView;
            } else {
                view = LayoutInflater.from(getContext()).inflate(R.layout.svm_event_info_outlet_session_row_with_selector, parent, false);
            }

            TextView txtDate = view.findViewById(R.id.svm_event_info_outlet_session_date);
            RadioButton radioSelector = view.findViewById(R.id.svm_event_info_outlet_session_selector);

            txtDate.setText(sessionItem.mBeginDateTime);
            // Set on every bind, so a recycled row never keeps a check from another position.
            radioSelector.setChecked(mSelectedPosition == position);

            if(!sessionItem.isEligibleToEdit) {
                txtDate.setEnabled(false);
                radioSelector.setEnabled(false);
                view.setEnabled(false);
            } else {
                // recycled rows may have been disabled for another session
                txtDate.setEnabled(true);
                radioSelector.setEnabled(true);
                view.setEnabled(true);
            }

            return view;
        }

        private void setSelectedPosition(int position) {
            mSelectedPosition = position;
        }
    }
}
