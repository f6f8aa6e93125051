/*
 * Lets the user pick an inaccessibility reason for the outlet from a spinner filled by DbSession,
 * and on OK passes the selected reason model to the listener; Cancel only closes the dialog. The
 * chosen position is kept in mSelected, saved with the instance state and reapplied to the spinner
 * when the dialog is rebuilt.
 */
package com.solroren.sw.supervisor.calendar.event.info;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.solroren.dbProviders.mainDb.supervisor.calendar.event.InaccessibleReasonModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.supervisor.calendar.event.adapter.InaccesibleReasonsArrayAdapter;
import com.solroren.sw.supervisor.calendar.event.execute.db.DbSession;

/**
 * Asks why the outlet of the running event cannot be visited (inaccessibility reasons) and hands
 * the chosen reason to the listener. The listener is set again by the host after recreation.
 */
public class EventAvailabilityOutletDialogFragment extends DialogFragment {

    private static final String BUNDLE_SELECTED = "BUNDLE_SELECTED";

    public interface OnDoneAvailabilityOutletListener {
        void onDoneAvailabilityOutlet(InaccessibleReasonModel inaccessibleReasonModel);
    }

    /**
     * Not saved with the state, so it is null after recreation until the host sets it again; until
     * then OK closes the dialog without a result.
     */
    private OnDoneAvailabilityOutletListener mListener;
    /**
     * Spinner position; 0, the first reason, unless a saved state restores another.
     */
    private int mSelected;

    public static EventAvailabilityOutletDialogFragment newInstance() {
        return new EventAvailabilityOutletDialogFragment();
    }

    public void setOnDoneAvailabilityOutlet(OnDoneAvailabilityOutletListener listener) {
        mListener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Restored before the spinner is built so that setSelection below can reapply it.
        if (savedInstanceState != null) mSelected = savedInstanceState.getInt(BUNDLE_SELECTED);
        View view = requireActivity().getLayoutInflater().inflate(R.layout.dialog_event_outlet_availability, null);
        Spinner spinner = view.findViewById(R.id.svm_outlet_availability_spinner);
        // The reasons are read again each time the dialog is created.
        InaccesibleReasonsArrayAdapter adapter = new InaccesibleReasonsArrayAdapter(requireActivity(), DbSession.getInaccessibilityReasons());
        spinner.setAdapter(adapter);
        // The position is applied before the selection listener is attached.
        spinner.setSelection(mSelected);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                mSelected = position;
                // The position is also passed to the adapter, so the adapter and mSelected stay in
                // step.
                adapter.setSelectedPosition(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        return new AlertDialog.Builder(requireActivity(), R.style._AlertDialogThemeRounded)
                .setTitle(R.string.label_visit_outlet_availability)
                .setView(view)
                .setNegativeButton(R.string.button_cancel, null)
                .setPositiveButton(R.string.button_ok, (d, w) -> {
                    // The item is read from the spinner, not from mSelected. With an empty list
                    // getSelectedItem returns null, which fails the instanceof check, so nothing
                    // is sent.
                    Object item = spinner.getSelectedItem();
                    if (mListener != null && item instanceof InaccessibleReasonModel) {
                        mListener.onDoneAvailabilityOutlet((InaccessibleReasonModel) item);
                    }
                })
                .create();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the position is saved; the reason list itself is reloaded from DbSession.
        outState.putInt(BUNDLE_SELECTED, mSelected);
    }
}
