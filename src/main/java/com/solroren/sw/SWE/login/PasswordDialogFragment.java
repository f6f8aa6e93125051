/*
 * Shows a non-cancelable password dialog in one of two modes: a single password field, or a
 * new-password plus confirm-password pair. The mode comes from the fragment arguments on first
 * creation and from saved state after recreation. Pressing OK does not close the dialog by itself.
 * A handler attached once the dialog is shown passes the fields and their container views to an
 * optional listener, and the dialog closes only when that listener returns true. Cancel hides the
 * soft keyboard and lets the AlertDialog close normally.
 */
package com.solroren.sw.SWE.login;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.solroren.sw.SWE.R;

public class PasswordDialogFragment extends DialogFragment {

    /**
     * The same key is used in the creation arguments and in the saved instance state, so either
     * source can be read in onCreateDialog.
     */
    private static final String KEY_NEED_NEW_CHANGE_PASSWORD = "KEY_NEED_NEW_CHANGE_PASSWORD";
    private EditText mPassword;
    private View mPasswordArea; // used also like parent container
    private EditText mNewPassword;
    private EditText mComfirmPassword;
    private View mNewPasswordArea; // used also like parent container

    /**
     * setCancelable(false) stops the back key and outside touches from closing the dialog, so only
     * the OK and Cancel buttons can close it.
     */
    public static PasswordDialogFragment getInstance(boolean needNewPassword) {
        PasswordDialogFragment frg = new PasswordDialogFragment();
        Bundle args = new Bundle();
        args.putBoolean(KEY_NEED_NEW_CHANGE_PASSWORD, needNewPassword);
        frg.setArguments(args);
        frg.setCancelable(false);
        return frg;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // After recreation the saved value wins over the arguments, because onSaveInstanceState
        // records the mode that was actually showing.
        boolean needNewPassword;
        if (savedInstanceState == null)
            needNewPassword = getArguments().getBoolean(KEY_NEED_NEW_CHANGE_PASSWORD);
        else
            needNewPassword = savedInstanceState.getBoolean(KEY_NEED_NEW_CHANGE_PASSWORD);

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_db_password, null);

        // init dialog view
        mPasswordArea = view.findViewById(R.id.dialog_db_password_pass_layout);
        mNewPasswordArea = view.findViewById(R.id.dialog_db_password_new_pass_layout);
        // Exactly one of the two areas is visible. A listener can check these containers'
        // visibility to tell which fields were filled in.
        if (needNewPassword) {
            mPasswordArea.setVisibility(View.GONE);
            mNewPasswordArea.setVisibility(View.VISIBLE);
        } else {
            mPasswordArea.setVisibility(View.VISIBLE);
            mNewPasswordArea.setVisibility(View.GONE);
        }

        mPassword = (EditText) view.findViewById(R.id.dialog_db_password_edtext);
        mNewPassword = (EditText) view.findViewById(R.id.dialog_db_password_new_pass);
        mComfirmPassword = (EditText) view.findViewById(R.id.dialog_db_password_comfirm_pass);


        builder.setView(view);
        // A null listener is passed here because the real OK handler is attached to the button in
        // onShow. That handler replaces the AlertDialog's automatic dismiss, so a failed check can
        // keep the dialog open.
        builder.setPositiveButton(android.R.string.ok, null);
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                hideSoftKeyboard();
            }
        });
        final AlertDialog dialog = builder.create();
        // getButton returns nothing useful until the dialog is shown, which is why the positive
        // handler is wired up in this callback.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                final AlertDialog alers = (AlertDialog) dialogInterface;
                Button b = alers.getButton(AlertDialog.BUTTON_POSITIVE);
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // If the listener returns false, the dialog stays open and the user can
                        // correct the input. If no listener is set, OK simply closes the dialog.
                        if (mOnPasswordEnteredListener != null) {
                            if (mOnPasswordEnteredListener.onPasswordEntered(
                                    mPassword,
                                    mPasswordArea,
                                    mNewPassword,
                                    mComfirmPassword,
                                    mNewPasswordArea)) {
                                hideSoftKeyboard();
                                alers.dismiss();
                            }
                        } else {
                            hideSoftKeyboard();
                            alers.dismiss();
                        }
                    }
                });
            }
        });

        return dialog;
    }

    /**
     * Needs the fragment to be attached, because getActivity() supplies the service. The window
     * token is taken from mPassword, which belongs to the dialog view in either mode.
     */
    private void hideSoftKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(mPassword.getWindowToken(), 0);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving visibility instead of the original argument keeps the restored mode the same as
        // the mode on screen.
        outState.putBoolean(KEY_NEED_NEW_CHANGE_PASSWORD, mNewPasswordArea.getVisibility() == View.VISIBLE);
    }

    /**
     * This listener is not kept in the saved state. After the fragment is recreated it stays null
     * until set again, and OK then only closes the dialog.
     */
    IOnPasswordEntered mOnPasswordEnteredListener;

    public void setOnPasswordEnteredListener(IOnPasswordEntered listener) {
        this.mOnPasswordEnteredListener = listener;
    }

    /**
     * Return true to accept the input and close the dialog, or false to keep it open. The two View
     * parameters are the mode containers, and their visibility tells which fields apply.
     */
    public interface IOnPasswordEntered{
        boolean onPasswordEntered(EditText password, View visibilityPassword, EditText newPassword, EditText comfirmPassword, View visibilityNewPassword);
    }
}
