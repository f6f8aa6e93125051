/*
 * Asks for a numeric PIN of at most ten digits in a dialog that cannot be cancelled, and reports
 * OK or Cancel through a ViewModel scoped to the activity under a key from the caller. getInstance
 * stores an addTask flag and the callback key. onCreate restores them, and onCreateDialog builds
 * the input, keeps OK enabled only while the field is non-empty and posts a CallBackStruct from
 * either button. The typed text, the key and the flag are saved across recreation.
 */
package com.solroren.sw.module.synchronization.queue_sync;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProviders;

import com.google.android.material.textfield.TextInputLayout;
import com.solroren.sw.corelib.R;
import com.solroren.sw.corelib.module.ActionLiveData;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Fragment for managing user input of PIN-code in dialog
 *
 */
public class PinCodeFragmentDialog extends DialogFragment {
    /**
     * KEY_TEXT_VALUE is used only in saved state, while the other two serve both the arguments and
     * saved state.
     */
    private static final String
            KEY_TEXT_VALUE = "KEY_TEXT_VALUE",
            KEY_ADD_TASK = "KEY_ADD_TASK",
            KEY_CALL_BACK_KEY = "KEY_CALL_BACK_KEY";
    public final static String TAG = "PinCodeFragmentDialog";
    private String mCallBackKey;
    /**
     * Not read by this dialog, only copied into every callback so the observer knows the context
     * of the request.
     */
    private boolean mAddTask;
    /**
     * Assigned in onCreateDialog, and onSaveInstanceState reads it, so saving relies on the dialog
     * having been created.
     */
    private EditText mInput;

    public static PinCodeFragmentDialog getInstance(boolean addTask, String callbackKey) {
        final PinCodeFragmentDialog dialog = new PinCodeFragmentDialog();
        final Bundle args = new Bundle();
        args.putBoolean(KEY_ADD_TASK, addTask);
        args.putString(KEY_CALL_BACK_KEY, callbackKey);
        dialog.setArguments(args);
        // Marking the fragment non-cancelable stops the back key from closing it, so only the two
        // buttons end it.
        dialog.setCancelable(false);
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the saved values win over the arguments.
        if (savedInstanceState != null) {
            mAddTask = savedInstanceState.getBoolean(KEY_ADD_TASK);
            mCallBackKey = savedInstanceState.getString(KEY_CALL_BACK_KEY);
        } else {
            mAddTask = getArguments().getBoolean(KEY_ADD_TASK);
            mCallBackKey = getArguments().getString(KEY_CALL_BACK_KEY);
        }
    }

    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        ActionCallback viewModel = ViewModelProviders.of(getActivity())
                .get(mCallBackKey, ActionCallback.class);

        View v = LayoutInflater.from(getActivity()).inflate(R.layout.text_input, null);
        TextInputLayout inputContainer = v.findViewById(R.id.text_input_layout);
        mInput = inputContainer.getEditText();
        // Replaces the ID from the shared layout with this module's fixed input ID.
        mInput.setId(com.solroren.sw.module.synchronization.R.id.enter_pin_input);

        // Restores the typed digits after recreation and re-reads the same key and flag that
        // onCreate set.
        if (savedInstanceState != null) {
            mInput.setText(savedInstanceState.getString(KEY_TEXT_VALUE));
            mAddTask = savedInstanceState.getBoolean(KEY_ADD_TASK);
            mCallBackKey = savedInstanceState.getString(KEY_CALL_BACK_KEY);
        }

        // One handler serves both buttons: OK sends the typed text, and Cancel sends a null pin
        // with isPositive false.
        DialogInterface.OnClickListener onButtonClicked = (dialog, which) -> {
            CallBackStruct st = new CallBackStruct();
            st.tag = getTag();
            st.addTask = mAddTask;
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    st.isPositive = true;
                    st.pin = mInput.getText().toString();
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    st.isPositive = false;
                    st.pin = null;
                    break;
            }
            viewModel.mCallBack.doAction(st);
        };
        // Password variation of a number field, so the digits are masked, and the key listener
        // accepts only 0 to 9.
        mInput.setInputType(InputType.TYPE_CLASS_NUMBER |
                InputType.TYPE_NUMBER_VARIATION_PASSWORD
        );
        mInput.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
        // Adds the length limit to the filters already on the field instead of replacing them, so
        // an eleventh digit is dropped.
        ArrayList<InputFilter> inputFilters = new ArrayList<>(Arrays.asList(mInput.getFilters()));
        inputFilters.add(new InputFilter.LengthFilter(10));
        mInput.setFilters(inputFilters.toArray(new InputFilter[0]));
        inputContainer.setEndIconMode(TextInputLayout.END_ICON_PASSWORD_TOGGLE);
        inputContainer.setHint(getActivity().getString(com.solroren.sw.module.synchronization.R.string.label_pincode));

        AlertDialog alertDialog = new AlertDialog.Builder(getContext(),
                com.solroren.sw.corelib.R.style._AlertDialogThemeRounded)
                .setTitle(com.solroren.sw.module.synchronization.R.string.label_dialog_pincode)
                .setView(v)
                .setPositiveButton(com.solroren.sw.module.synchronization.R.string.label_ok, onButtonClicked)
                .setNegativeButton(com.solroren.sw.corelib.R.string.label_cancel, onButtonClicked)
                .create();

        // The button exists only once the dialog is shown, so its initial state is set here;
        // restored text enables it at once.
        alertDialog.setOnShowListener(dialog -> {
            AlertDialog dial = (AlertDialog) dialog;
            Button positiveButton = dial.getButton(DialogInterface.BUTTON_POSITIVE);
            positiveButton.setEnabled(!mInput.getText().toString().isEmpty());
        });
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        // Returning false leaves the key event to normal processing after the button state is
        // refreshed.
        mInput.setOnKeyListener((v1, keyCode, event) -> {
            Button positiveButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
            boolean isButtonEnabled = !mInput.getText().toString().isEmpty();
            positiveButton.setEnabled(isButtonEnabled);
            return false;
        });

        // afterTextChanged also catches pasted text and keyboard input that sends no key events.
        mInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                Button positiveButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                positiveButton.setEnabled(!mInput.getText().toString().isEmpty());
            }
        });

        return alertDialog;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // The saved text holds the typed PIN so it can be restored into the field.
        outState.putString(KEY_TEXT_VALUE, mInput.getText().toString());
        outState.putString(KEY_CALL_BACK_KEY, mCallBackKey);
        outState.putBoolean(KEY_ADD_TASK, mAddTask);
        super.onSaveInstanceState(outState);
    }

    /**
     * isPositive and pin come from the button pressed, and tag and addTask come from the fragment.
     */
    public static class CallBackStruct {
        public String tag, pin;
        public boolean isPositive, addTask;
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
