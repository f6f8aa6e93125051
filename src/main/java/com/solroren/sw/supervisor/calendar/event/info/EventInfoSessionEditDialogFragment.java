/*
 * Shows a confirmation dialog before a session is edited. newInstance puts a not-synced flag and
 * the outlet and session ids into the fragment arguments. onCreateDialog reads them back, picks
 * one of two messages by the flag and wires the edit button to an inner click listener. On click,
 * that listener passes the stored ids to the callback set through setOnEditSessionClickListener.
 * The callback lives only in a field, so after the system recreates the fragment it is null until
 * the host sets it again.
 */
package com.solroren.sw.supervisor.calendar.event.info;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.solroren.sw.SWE.R;

public class EventInfoSessionEditDialogFragment extends DialogFragment
{
    private static final String BUNDLE_IS_NOT_SYNCED_SESSION_AVAILABLE = "BUNDLE_IS_NOT_SYNCED_SESSION_AVAILABLE";
    private static final String BUNDLE_OUTLET_ID = "BUNDLE_OUTLET_ID";
    private static final String BUNDLE_SESSION_ID = "BUNDLE_SESSION_ID";

    private String mOutletId;
    private String mSessionId;

    private OnEditSessionClickListener mOnEditSessionClickListener;

    /**
     * Callers should build the dialog here rather than through the constructor, because only the
     * arguments bundle survives recreation.
     */
    public static EventInfoSessionEditDialogFragment newInstance(boolean isNotSyncedSessionAvailable, String outletId, String sessionId)
    {
        EventInfoSessionEditDialogFragment fragment = new EventInfoSessionEditDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(BUNDLE_IS_NOT_SYNCED_SESSION_AVAILABLE, isNotSyncedSessionAvailable);
        bundle.putString(BUNDLE_OUTLET_ID, outletId);
        bundle.putString(BUNDLE_SESSION_ID, sessionId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        boolean isNotSyncedSessionAvailable = getArguments().getBoolean(BUNDLE_IS_NOT_SYNCED_SESSION_AVAILABLE);
        // The ids are copied into fields here, so the edit click can only deliver them once the
        // dialog has been built.
        mSessionId = getArguments().getString(BUNDLE_SESSION_ID);
        mOutletId = getArguments().getString(BUNDLE_OUTLET_ID);

        AlertDialog dialog = new AlertDialog.Builder(getActivity(), R.style._AlertDialogThemeRounded)
                .setMessage(isNotSyncedSessionAvailable ? R.string.label_svm_not_synced_session_available : R.string.label_svm_synced_session_available)
                .setPositiveButton(R.string.label_order_details_context_edit, mOnEditSessionDialogListener)
                .setNegativeButton(android.R.string.cancel, null)
                .create();

        // A tap outside the dialog leaves it open, so it closes only through a button or back.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    public void setOnEditSessionClickListener(OnEditSessionClickListener listener)
    {
        mOnEditSessionClickListener = listener;
    }

    /**
     * The field initializer runs when the instance is constructed, before onCreateDialog passes
     * this listener to the builder, so the builder never gets null.
     */
    private DialogInterface.OnClickListener mOnEditSessionDialogListener = new DialogInterface.OnClickListener()
    {
        @Override
        public void onClick(DialogInterface dialogInterface, int i)
        {
            // With no callback set, the ids are not delivered anywhere.
            if (mOnEditSessionClickListener != null)
            {
                mOnEditSessionClickListener.onEditSessionClickListener(mOutletId, mSessionId);
                dialogInterface.dismiss();
            }
        }
    };

    /**
     * The interface is package-private, so only classes in this package can implement it.
     */
    interface OnEditSessionClickListener
    {
        void onEditSessionClickListener(String outletId, String sessionId);
    }
}
