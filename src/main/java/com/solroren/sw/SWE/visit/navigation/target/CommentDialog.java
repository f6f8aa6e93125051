/*
 * Shows an editable comment in an alert dialog and writes it back to the database. The arguments
 * pick the store: an outlet card ID of -1 means an activity comment handled by DbTarget, and any
 * other value means a visit comment in DbVisitComments. On first creation the text is loaded from
 * that store. After recreation it comes from the saved state instead. Saving writes the text, then
 * notifies the host activity and the optional save listener.
 */
package com.solroren.sw.SWE.visit.navigation.target;

import android.app.Dialog;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.textfield.TextInputLayout;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.visit.journal.db.DbVisitComments;

public class CommentDialog extends DialogFragment {
    private static final String KEY_COMMENT = "key_comment";
    private static final String KEY_ACTIVITY_ID = "key_activity_id";
    private static final String KEY_OL_CARD_ID = "key_ol_card_id";

    /**
     * A plain field that is not part of the saved state, so after recreation it stays null until
     * setOnSaveListener is called again.
     */
    private OnSaveListener mSaveListener;

    private EditText mInput;

    public interface OnSaveListener {
        void onSave();
    }

    /**
     * Both keys go into the arguments so they survive recreation. The other two factories pass -1
     * or null for the key they don't use, and -1 later steers reads and writes to the activity
     * comment.
     */
    public static CommentDialog newInstance(String activityID, long olCardId) {
        final CommentDialog fragment = new CommentDialog();

        final Bundle args = new Bundle();
        args.putString(KEY_ACTIVITY_ID, activityID);
        args.putLong(KEY_OL_CARD_ID, olCardId);
        fragment.setArguments(args);

        return fragment;
    }

    public static CommentDialog newInstance(String activityID) {
        return newInstance(activityID, -1);
    }

    public static CommentDialog newInstance(long olCardId) {
        return newInstance(null, olCardId);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        String activityId = getArguments().getString(KEY_ACTIVITY_ID);
        long olCardId = getArguments().getLong(KEY_OL_CARD_ID);

        String comment;

        // Only a fresh dialog reads the database. A recreated one reuses the text stored by
        // onSaveInstanceState, so unsaved edits survive rotation.
        if (savedInstanceState == null) {
            if (olCardId == -1) {
                comment = DbTarget.getActivityComment(activityId);
            } else {
                comment = DbVisitComments.getVisitComment(olCardId);
            }
        } else {
            comment = savedInstanceState.getString(KEY_COMMENT);
        }

        LinearLayout root = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.text_input, null);
        TextInputLayout inputLayout = root.findViewById(R.id.text_input_layout);
        mInput = inputLayout.getEditText();
        mInput.setText(comment);
        // The length cap is installed after setText, so a stored comment is shown as loaded and
        // the 2000-character limit applies to later typing.
        InputFilter[] filters = new InputFilter[1];
        filters[0] = new InputFilter.LengthFilter(2000);
        mInput.setFilters(filters);
        mInput.setSelection(mInput.getText().length());
        inputLayout.setHint(getActivity().getString(R.string.target_activity_item_comment_title));

        final AlertDialog dlg = new AlertDialog.Builder(requireActivity(), R.style._AlertDialogThemeRounded)
                .setTitle(R.string.label_add_comment)
                .setView(root)
                .setPositiveButton(R.string.label_save, (dialog, which) -> {
                    String commentString = mInput.getText().toString();
                    // Writes to the same store that onCreateDialog read from before notifying
                    // anyone, so the host and the listener see the saved comment.
                    if (olCardId == -1) {
                        DbTarget.setActivityComment(activityId, commentString);
                    } else {
                        DbVisitComments.setVisitComment(olCardId, commentString);
                    }
                    if (getActivity() instanceof TargetFragment.OnTargetUpdateListener)
                        ((TargetFragment.OnTargetUpdateListener) getActivity()).onTargetUpdate();
                    if (mSaveListener != null)
                        mSaveListener.onSave();
                })
                .setNegativeButton(R.string.label_cancel, (dialog, which) -> dialog.dismiss())
                .create();

        // Keeps the keyboard hidden when the dialog opens, and pans the window rather than
        // resizing it when the keyboard appears.
        dlg.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        return dlg;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the text as typed, which onCreateDialog prefers over the database after
        // recreation.
        outState.putString(KEY_COMMENT, mInput.getText().toString());
    }

    public void setOnSaveListener(OnSaveListener saveListener) {
        this.mSaveListener = saveListener;
    }
}
