/*
 * DialogFragment that shows an attention alert with one OK button. The factory stores the message
 * string resource id in the arguments bundle and sets whether the dialog can be cancelled, and
 * onCreateDialog builds the themed alert from those values.
 */
package com.solroren.sw.corelib.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.solroren.sw.corelib.R;

public class MessageDialog extends DialogFragment {
  
    /**
     * Held only in this field, not in the arguments, and handed to the OK button when the dialog
     * is built; a null value leaves the button closing the dialog without a callback.
     */
    private DialogInterface.OnClickListener mOnOkListener;
    
    public static MessageDialog newInstance (int message) {
        return newInstance(message, true);
    }

    public static MessageDialog newInstance (int message, boolean isCancelable) {
        Bundle args = new Bundle();
        args.putInt("message", message);
        MessageDialog instance = new MessageDialog();
        instance.setArguments(args);
        instance.setCancelable(isCancelable);
        return instance;
    }
    
    public void setOnOkListener(DialogInterface.OnClickListener onClick) {
        mOnOkListener = onClick;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int message = getArguments().getInt("message");
        return new AlertDialog.Builder(requireActivity(), R.style._AlertDialogThemeRounded)
                .setTitle(R.string.c_msg_attention)
                .setMessage(message)
                .setPositiveButton(R.string.label_ok, mOnOkListener)
                .create();
    }
}
