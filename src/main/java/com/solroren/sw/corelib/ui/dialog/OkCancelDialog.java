/*
 * DialogFragment with a message and OK and Cancel buttons, inflated from a layout resource.
 * Callers such as OkCancelDialogBuilder put the three string resource ids into the arguments with
 * createArguments and set the click listeners on the instance. onViewCreated then reads the ids,
 * sets the texts and attaches whichever listeners the fields hold at that moment.
 */
package com.solroren.sw.corelib.ui.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.DialogFragment;

import com.solroren.sw.corelib.R;

public class OkCancelDialog extends DialogFragment {

    private static final String ARG_MESSAGE = "message";
    private static final String ARG_OK_BUTTON_MESSAGE = "okButtonMessage";
    private static final String ARG_CANCEL_BUTTON_MESSAGE = "cancelButtonMessage";

    private View.OnClickListener mOnOkListener;
    private View.OnClickListener mOnCancelListener;

    /**
     * The bundle keys are the ARG_ constants that onViewCreated reads back, and each value must be
     * a valid string resource id because it goes straight to setText.
     */
    protected static Bundle createArguments(@StringRes int message, @StringRes int okButtonMessage, @StringRes int cancelButtonMessage) {
        Bundle bundle = new Bundle();
        bundle.putInt(ARG_MESSAGE, message);
        bundle.putInt(ARG_OK_BUTTON_MESSAGE, okButtonMessage);
        bundle.putInt(ARG_CANCEL_BUTTON_MESSAGE, cancelButtonMessage);
        return bundle;
    }

    /**
     * Must be set before the view is created, because onViewCreated copies this field onto the
     * button only once; a null listener leaves the button with no click action.
     */
    public void setOnOkListener(View.OnClickListener listener) {
        mOnOkListener = listener;
    }

    public void setOnCancelListener(View.OnClickListener listener) {
        mOnCancelListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies the no-title style with the rounded alert theme, and marks the fragment
        // non-cancelable each time it is created.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style._AlertDialogThemeRounded);
        setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_ok_cancel, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle arguments = getArguments();
        // Missing arguments fail fast here, before any view is filled.
        if(arguments == null) {
            throw new RuntimeException("OkCancelDialog: arguments == null");
        }

        int message = arguments.getInt(ARG_MESSAGE);
        int okButtonMessage = arguments.getInt(ARG_OK_BUTTON_MESSAGE);
        int cancelButtonMessage = arguments.getInt(ARG_CANCEL_BUTTON_MESSAGE);

        ((TextView)view.findViewById(R.id.dialog_ok_cancel_message)).setText(message);

        Button btnOK = view.findViewById(R.id.dialog_ok_cancel_button_ok);
        btnOK.setText(okButtonMessage);
        btnOK.setOnClickListener(mOnOkListener);

        Button btnCancel = view.findViewById(R.id.dialog_ok_cancel_button_cancel);
        btnCancel.setOnClickListener(mOnCancelListener);
        btnCancel.setText(cancelButtonMessage);
    }
}
