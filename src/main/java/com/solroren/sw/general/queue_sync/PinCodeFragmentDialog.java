/*
 * Shows a non-cancelable dialog with a masked text field for a PIN of at most 10 characters. When
 * the positive button is pressed, it hands the entered text and an addTask flag fixed at creation
 * to a listener. The flag and the typed text are saved and restored across recreation. The
 * listener is a plain field, so setOnPinEntered has to be called again after that.
 */
package com.solroren.sw.general.queue_sync;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.InputFilter;
import android.text.InputType;
import android.widget.EditText;

import com.solroren.sw.SWE.R;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Dialog for entering PIN-code
 */
public class PinCodeFragmentDialog extends DialogFragment {
    private static final String KEY_ADD_TASK = "KEY_ADD_TASK";
    private static final String KEY_TEXT_VALUE = "KEY_TEXT_VALUE";

    private IOnPinEntered mOnPinEnteredListener;
    private EditText mInput;
    private boolean mAddTask;

    /**
     * The flag is only carried through to the listener; the dialog itself never acts on it.
     */
    public static PinCodeFragmentDialog getInstance(boolean addTask) {
        PinCodeFragmentDialog frg = new PinCodeFragmentDialog();
        Bundle args = new Bundle();
        args.putBoolean(KEY_ADD_TASK, addTask);

        frg.setArguments(args);
        return frg;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mInput = new EditText(getContext());

        // After recreation the typed text and the flag come from saved state; on first creation
        // only the flag is read from the arguments.
        if (savedInstanceState != null) {
            mInput.setText(savedInstanceState.getString(KEY_TEXT_VALUE));
            mAddTask = savedInstanceState.getBoolean(KEY_ADD_TASK);
        } else {
            mAddTask = getArguments().getBoolean(KEY_ADD_TASK);
        }

        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        // With no listener set, the positive button just closes the dialog and the
                        // PIN is dropped.
                        if (mOnPinEnteredListener != null) {
                            mOnPinEnteredListener.onPinEntered(mInput.getText().toString(), mAddTask);
                        }
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        dialog.dismiss();
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        // The password variation masks the typed characters.
        mInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        // Keeps any filters the field already has and appends a 10-character limit, since
        // setFilters replaces the whole array.
        ArrayList<InputFilter> inputFilters = new ArrayList<>();
        inputFilters.addAll(Arrays.asList(mInput.getFilters()));
        inputFilters.add(new InputFilter.LengthFilter(10));
        mInput.setFilters(inputFilters.toArray(new InputFilter[0]));

        builder.setTitle(R.string.label_dialog_pincode);
        builder.setCancelable(false);
        builder.setView(mInput);
        builder.setPositiveButton(R.string.label_yes, onClickListener);
        builder.setNegativeButton(R.string.label_cancel, onClickListener);

        return builder.create();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_TEXT_VALUE, mInput.getText().toString());
        outState.putBoolean(KEY_ADD_TASK, mAddTask);
    }

    public void setOnPinEntered(IOnPinEntered listener) {
        mOnPinEnteredListener = listener;
    }

    public interface IOnPinEntered {
        void onPinEntered(String pin, boolean addTask);
    }
}
