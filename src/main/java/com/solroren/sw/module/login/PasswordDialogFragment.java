/*
 * Shows a password dialog that asks either for an existing password or for a new password with a
 * confirmation, depending on a flag given at creation. onCreateDialog inflates the layout, shows
 * one of the two input areas and wires the editors. It attaches the OK handler only once the
 * dialog is shown, so a click closes the dialog only when the entered-password callback accepts
 * the input or no callback is set. Both callbacks are plain fields set through setupListeners and
 * are not saved, so they must be set again after the fragment is recreated. Cancel reports to the
 * target fragment, which must be a LoginFragment.
 */
package com.solroren.sw.module.login;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

public class PasswordDialogFragment extends DialogFragment {

    /**
     * Used both as the argument key and as the saved-state key, so onCreateDialog can read the
     * flag from either source.
     */
    private static final String KEY_NEED_NEW_CHANGE_PASSWORD = "KEY_NEED_NEW_CHANGE_PASSWORD";

    private EditText mPassword;

    private View mPasswordArea;
    private View mNewPasswordArea;
    private View mExtraSpaceView;

    private EditText mNewPassword;
    private EditText mComfirmPassword;

    /**
     * Null until setupListeners runs; with no callback the OK button just hides the keyboard and
     * dismisses.
     */
    IOnPasswordEntered mOnPasswordEnteredListener;
    IUpdatePasswordMaxLenght mUpdatePasswordMaxLenght;

    /**
     * The flag goes into the arguments so it survives recreation even before any saved state
     * exists.
     */
    public static PasswordDialogFragment getInstance(boolean needNewChangePassword) {
        PasswordDialogFragment passwordDialogFragment = new PasswordDialogFragment();
        Bundle args = new Bundle();
        args.putBoolean(KEY_NEED_NEW_CHANGE_PASSWORD, needNewChangePassword);
        passwordDialogFragment.setArguments(args);
        return passwordDialogFragment;
    }


    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        final AlertDialog dialog;
        final boolean needNewPassword;
        // On first creation the flag comes from the arguments. After recreation it comes from
        // onSaveInstanceState, which records which area was visible, so the area shown before
        // recreation is shown again.
        if (savedInstanceState == null) {
            needNewPassword = requireArguments().getBoolean(KEY_NEED_NEW_CHANGE_PASSWORD);
        } else {
            needNewPassword = savedInstanceState.getBoolean(KEY_NEED_NEW_CHANGE_PASSWORD);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext(),
                com.solroren.sw.corelib.R.style._AlertDialogThemeRounded);
        View view = getLayoutInflater().inflate(R.layout.dialog_db_password, null);

        mPasswordArea = view.findViewById(R.id.dialog_db_password_pass_layout);
        mNewPasswordArea = view.findViewById(R.id.dialog_db_password_new_pass_layout);
        mExtraSpaceView = view.findViewById(R.id.extra_space_view);
        // Exactly one of the two areas is visible, and onSaveInstanceState relies on this to
        // rebuild the flag.
        if (needNewPassword) {
            mPasswordArea.setVisibility(View.GONE);
            mNewPasswordArea.setVisibility(View.VISIBLE);
        } else {
            mPasswordArea.setVisibility(View.VISIBLE);
            mNewPasswordArea.setVisibility(View.GONE);
        }

        mPassword = view.findViewById(R.id.dialog_db_password_edtext);
        mPassword.setError(null, null);

        mNewPassword = view.findViewById(R.id.dialog_db_password_new_pass);
        // Done on the new-password field moves focus to the confirmation field. mComfirmPassword
        // is assigned a few lines below, but this lambda only runs on user input, after it is set.
        // Other actions return false and get default handling.
        mNewPassword.setOnEditorActionListener((textView, actionId, keyEvent) -> {
            boolean consumed = false;

            if (actionId == EditorInfo.IME_ACTION_DONE) {
                mComfirmPassword.requestFocus();
                consumed = true;
            }
            return consumed;
        });

        mComfirmPassword = view.findViewById(R.id.dialog_db_password_comfirm_pass);

        // Must come after mNewPassword and mExtraSpaceView are looked up, since the listeners use
        // both.
        newPasswordSetupListeners();

        builder.setView(view);
        builder.setTitle(R.string.label_login_enter_password);
        // The null listener is replaced in the show listener below. AlertDialog's own button
        // handling would dismiss on every click, even when validation fails.
        builder.setPositiveButton(R.string.label_ok, null);
        builder.setNegativeButton(android.R.string.cancel, (dialogInterface, i) -> {
            // Throws ClassCastException if the target fragment is not a LoginFragment, and
            // NullPointerException if none is set.
            LoginFragment targetFragment = (LoginFragment) getTargetFragment();
            targetFragment.onCancel(dialogInterface);
            hideSoftKeyboard();
        });

        dialog = builder.create();
        // AlertDialog creates its buttons only when shown, so getButton is called here rather than
        // before create.
        dialog.setOnShowListener(dialog1 -> {
            AlertDialog alertDialog = (AlertDialog) dialog1;
            // Length limits are applied to all three editors on each show, including after
            // recreation when the callback was set again.
            if (mUpdatePasswordMaxLenght != null) {
                mUpdatePasswordMaxLenght.updateMaxPasswordLength(mPassword, mNewPassword, mComfirmPassword);
            }
            Button positiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
            positiveButton.setOnClickListener(view1 -> {
                if (mOnPasswordEnteredListener != null) {
                    // The callback validates and may switch areas or set errors on the passed
                    // views; returning true accepts the input and closes the dialog.
                    if (mOnPasswordEnteredListener.onPasswordEntered(mPassword, mPasswordArea, mNewPassword,
                            mComfirmPassword, mNewPasswordArea, mExtraSpaceView)) {
                        hideSoftKeyboard();
                        alertDialog.dismiss();
                    }

                } else {
                    hideSoftKeyboard();
                    alertDialog.dismiss();
                }
            });
        });


        return dialog;
    }

    private void newPasswordSetupListeners() {

        mNewPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit of the new password hides the extra space view, removing its layout
                // space.
                mExtraSpaceView.setVisibility(View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Losing focus hides the extra space. Gaining focus while the field shows the "2 of 4
        // requirements" error makes it INVISIBLE, which keeps its layout space without drawing it.
        mNewPassword.setOnFocusChangeListener((view, hasFocus) -> {
            CharSequence error = mNewPassword.getError();

            if (!hasFocus) {
                mExtraSpaceView.setVisibility(View.GONE);
            }

            if ((hasFocus) && (error != null) && (!TextUtils.isEmpty(error)) &&
                    (error.toString().equals(requireContext().getString(R.string.label_password_2_of_4_requirements_match)))) {
                mExtraSpaceView.setVisibility(View.INVISIBLE);
            }
        });
    }

    private void hideSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        // mPassword lives in the same dialog window as the other editors, so its token hides the
        // keyboard whichever area is visible.
        imm.hideSoftInputFromWindow(mPassword.getWindowToken(), 0);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Derives the flag from the current visibility, so a switch made by the callback after
        // creation is kept across recreation.
        outState.putBoolean(KEY_NEED_NEW_CHANGE_PASSWORD, mNewPasswordArea.getVisibility() == View.VISIBLE);
    }

    public void setupListeners(IOnPasswordEntered onPasswordEnteredListener,
                               IUpdatePasswordMaxLenght updatePasswordMaxLenght) {
        this.mOnPasswordEnteredListener = onPasswordEnteredListener;
        this.mUpdatePasswordMaxLenght = updatePasswordMaxLenght;
    }

    public interface IUpdatePasswordMaxLenght {
        void updateMaxPasswordLength(EditText dbPasswordNormal, EditText dbPasswordNew, EditText dbPasswordConfirm);
    }

    /**
     * The implementation gets every editor and area so it can validate the input and change what
     * is shown; it returns true to close the dialog.
     */
    public interface IOnPasswordEntered {
        boolean onPasswordEntered(EditText dbPasswordNormal,
                                  View dbPasswordAreaNormal,
                                  EditText dbPasswordNew,
                                  EditText dbPasswordConfirm,
                                  View dbPasswordAreaNew,
                                  View extraSpaceView);
    }

}
