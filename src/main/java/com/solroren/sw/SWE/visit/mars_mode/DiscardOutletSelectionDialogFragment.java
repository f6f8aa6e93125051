/*
 * Asks the user to confirm dropping unsaved outlet selection changes. Confirming finishes the
 * hosting activity, and cancelling only closes the dialog.
 */
package com.solroren.sw.SWE.visit.mars_mode;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.solroren.sw.SWE.R;

public class DiscardOutletSelectionDialogFragment extends DialogFragment {
    public static DiscardOutletSelectionDialogFragment newInstance(){
        return new DiscardOutletSelectionDialogFragment();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        //we don't need to save any state
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The positive button closes the whole activity, not just the dialog, so any selection
        // made there is abandoned. The cancel button has no listener, so AlertDialog simply
        // dismisses itself.
        return new AlertDialog.Builder(requireContext(), R.style._AlertDialogThemeRounded)
                .setTitle(R.string.c_msg_attention)
                .setMessage(R.string.label_ol_selector_discard_changes_confirm_message)
                .setNegativeButton(R.string.label_cancel, null)
                .setPositiveButton(R.string.label_discard, (dialog, which) -> requireActivity().finish())
                .create();
    }
}
