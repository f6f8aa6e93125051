/*
 * Shows a warning about the PIN code in a dialog that cannot be cancelled, built from seven string
 * resources joined into simple HTML, with OK and Postpone buttons. Either button posts a
 * CallBackStruct holding the fragment tag and whether OK was pressed to a ViewModel scoped to the
 * activity under the key given to getInstance. Only that key is kept across recreation.
 */
package com.solroren.sw.module.synchronization.queue_sync;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProviders;

import com.solroren.sw.corelib.module.ActionLiveData;
import com.solroren.sw.module.synchronization.R;

/**
 * Dialog with a warning about the PIN-code
 *
 */
public class PinCodeWarningFragmentDialog extends DialogFragment {
    private static final String KEY_CALL_BACK_KEY = "KEY_CALL_BACK_KEY";
    public final static String TAG = "PinCodeWarningFragmentDialog";
    private String mCallBackKey;

    /**
     * Stores the callback key as the only argument and marks the fragment non-cancelable, so only
     * the two buttons close it.
     */
    public static PinCodeWarningFragmentDialog getInstance(boolean addTask, String callbackKey) {
        final PinCodeWarningFragmentDialog dialog = new PinCodeWarningFragmentDialog();
        dialog.setCancelable(false);
        final Bundle args = new Bundle();
        args.putString(KEY_CALL_BACK_KEY, callbackKey);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state wins after recreation; requireArguments throws when no arguments were set,
        // so instances must come from getInstance.
        if (savedInstanceState != null) {
            mCallBackKey = savedInstanceState.getString(KEY_CALL_BACK_KEY);
        } else {
            mCallBackKey = requireArguments().getString(KEY_CALL_BACK_KEY);
        }
    }

    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // requireActivity throws when the fragment is not attached; the key used here was already
        // set in onCreate.
        ActionCallback viewModel = ViewModelProviders.of(requireActivity())
                .get(mCallBackKey, ActionCallback.class);

        if (savedInstanceState != null) {
            mCallBackKey = savedInstanceState.getString(KEY_CALL_BACK_KEY);
        }

        // OK posts isPositive true and Postpone posts false, both with the fragment tag.
        DialogInterface.OnClickListener onButtonClicked = (dialog, which) -> {
            CallBackStruct st = new CallBackStruct();
            st.tag = getTag();
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    st.isPositive = true;
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    st.isPositive = false;
                    break;
            }
            viewModel.mCallBack.doAction(st);
        };
        Context ctx = requireContext();
        String contentText;
        // Bold opens the first message and again before the fifth, and the sixth is set in red.
        // The resource strings are inserted raw, so any HTML characters in them are read as
        // markup.
        contentText =
                "<b>" + ctx.getString(R.string.msg_pin_code_warning1) + "</b><br><br>" +
                ctx.getString(R.string.msg_pin_code_warning2) + "<br><br>" +
                ctx.getString(R.string.msg_pin_code_warning3) + "<br><br>" +
                ctx.getString(R.string.msg_pin_code_warning4) + "<br><br>" +
                "<b>" +
                ctx.getString(R.string.msg_pin_code_warning5) + " " +
                "<font color='red'>" +
                ctx.getString(R.string.msg_pin_code_warning6) +
                "</font>" +
                "<br><br>" +
                ctx.getString(R.string.msg_pin_code_warning7);

        View dialogView = LayoutInflater.from(requireActivity())
                .inflate(R.layout.dialog_pin_code_warning, null, false);
        TextView contentView = dialogView.findViewById(R.id.dialog_pin_code_warning_text);
        contentView.setText(Html.fromHtml(contentText));

        // setCancelable(false) on the builder matches the fragment flag set in getInstance.
        return new AlertDialog.Builder(requireContext(), com.solroren.sw.corelib.R.style._AlertDialogThemeRounded)
                .setTitle(com.solroren.sw.corelib.R.string.c_msg_attention)
                .setCancelable(false)
                .setView(dialogView)
                .setPositiveButton(com.solroren.sw.corelib.R.string.button_ok, onButtonClicked)
                .setNegativeButton(com.solroren.sw.corelib.R.string.button_postpone, onButtonClicked)
                .create();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putString(KEY_CALL_BACK_KEY, mCallBackKey);
        super.onSaveInstanceState(outState);
    }

    /**
     * tag lets the observer tell which dialog answered, and isPositive is true only for OK.
     */
    public static class CallBackStruct {
        public String tag;
        public boolean isPositive;
    }

    /**
     * One instance exists per callback key per activity, and observers register through observe.
     */
    public static class ActionCallback extends ViewModel {
        private final ActionLiveData<CallBackStruct> mCallBack = new ActionLiveData<>();

        public void observe(LifecycleOwner owner, Observer<CallBackStruct> observer) {
            mCallBack.observe(owner, observer);
        }
    }
}
