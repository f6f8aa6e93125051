/*
 * Edits an order comment in an alert dialog and hands the text to the target fragment when Save is
 * pressed. newInstance puts the customer id in the arguments, but it sets the starting comment
 * directly on the instance. On recreation the comment instead comes from the saved state read in
 * onCreate, before onCreateDialog fills the field with it. Cancel and the back key only close the
 * dialog and pass nothing back.
 */
package com.solroren.sw.SWE.visit.navigation.comment;

import android.app.Dialog;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.textfield.TextInputLayout;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.visit.document_pref.DocumentPrefFragment;
import com.solroren.sw.SWE.visit.visit_pref.db.DbVisitPref;

public class OrderCommentDialog extends DialogFragment {
    /**
     * The comment is not in the arguments, so only onSaveInstanceState carries it across
     * recreation. It must be non-null when onCreateDialog runs, because its length places the
     * cursor.
     */
    private String mComment;
    public static final String KEY_COMMENT = "COMMENT_TAG";
    private EditText mCommentEdit;
    private static final int COMMENT_MAX_LENGTH = 255;
    private int mCustId;
    private static final String ARGUMENT_KEY_CUST_ID = "ARGUMENT_KEY_CUST_ID";

    public OrderCommentDialog() {
    }

    public static OrderCommentDialog newInstance(String comment, int custId) {
        OrderCommentDialog instance = new OrderCommentDialog();

        Bundle args = new Bundle();
        args.putInt(ARGUMENT_KEY_CUST_ID, custId);
        instance.setArguments(args);

        instance.setComment(comment);
        return instance;
    }

    public void setComment(String comment) {
        mComment = comment;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Taking the text from the field keeps what the user has typed but not saved. This needs
        // onCreateDialog to have set mCommentEdit first.
        mComment = mCommentEdit.getText().toString();//save last value of comment
        outState.putString(KEY_COMMENT, mComment);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            // If the argument is missing, the customer id is 0.
            mCustId = arguments.getInt(ARGUMENT_KEY_CUST_ID, 0);
        }
        if (savedInstanceState != null) {
            mComment = savedInstanceState.getString(KEY_COMMENT);
        }
        setStyle(STYLE_NORMAL, R.style._DialogTheme);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        FragmentActivity activity = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style._AlertDialogThemeRounded);
        LayoutInflater inflater = LayoutInflater.from(activity);
        LinearLayout root = (LinearLayout) inflater.inflate(R.layout.text_input, null);
        TextInputLayout textInputLayout = root.findViewById(R.id.text_input_layout);

        DbVisitPref.showTemplateCommentSection(mCustId);

        mCommentEdit = textInputLayout.getEditText();
        // LengthFilter limits both typed and pasted input to COMMENT_MAX_LENGTH, which is 255
        // characters.
        mCommentEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(COMMENT_MAX_LENGTH)});
        mCommentEdit.setText(mComment);
        // The cursor is placed after the existing text, so typing adds to the end of the comment.
        mCommentEdit.setSelection(mComment.length());
        String hint = getActivity().getString(R.string.lable_comment);
        textInputLayout.setHint(hint);
        builder.setView(root);
        builder.setTitle(R.string.lable_new_comment);
        // The target fragment must be a DocumentPrefFragment, set with setTargetFragment before
        // the dialog is shown, or this cast fails when Save is pressed.
        builder.setPositiveButton(R.string.label_save, (dialog, which) -> {
            ((DocumentPrefFragment) getTargetFragment()).setCommentValue(mCommentEdit.getText().toString());
        });
        builder.setNegativeButton(R.string.label_cancel, (dialog, which) -> {
        });
        // Returning true for the back key marks the event as handled after the explicit dismiss.
        // Other keys return false and keep their default handling.
        builder.setOnKeyListener((dialog, keyCode, event) -> {
            boolean isBackPressed = keyCode == KeyEvent.KEYCODE_BACK;
            if (isBackPressed) {
                dialog.dismiss();
            }
            return isBackPressed;
        });
        return builder.create();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The keyboard starts hidden, and the window pans instead of resizing when the keyboard
        // opens. This runs here because getDialog() only has a window once onCreateDialog has
        // built the dialog.
        getDialog().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN |
                        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }
}
