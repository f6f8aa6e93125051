/*
 * Shows the pre-order comment for editing and keeps unsaved typing across recreation:
 * onSaveInstanceState puts the current text under KEY_COMMENT, and onCreateDialog reads it back
 * from that bundle, loading the stored comment only on a first show. Only the Save button writes
 * to DbPreOrder.
 */
package com.solroren.sw.SWE.visit.navigation.ordering.pre_order;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.textfield.TextInputLayout;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.visit.navigation.ordering.pre_order.db.DbPreOrder;

/**
 * Edits the comment of the pre-order; Save stores it, Cancel drops the edit.
 */
public class CommentDialog extends DialogFragment {
    private static final String KEY_COMMENT = "key_comment";
    private EditText mInput;

    public static CommentDialog newInstance() {
        return new CommentDialog();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LinearLayout root = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.text_input, null);
        TextInputLayout inputLayout = root.findViewById(R.id.text_input_layout);
        mInput = inputLayout.getEditText();
        // After recreation the typed text wins over the stored comment, so a rotation does not
        // undo the edit.
        mInput.setText(savedInstanceState == null ? DbPreOrder.getPreOrderComment() : savedInstanceState.getString(KEY_COMMENT));
        // With the whole text selected, typing replaces the old comment instead of appending to
        // it.
        mInput.selectAll();
        return new AlertDialog.Builder(requireActivity(), R.style._AlertDialogThemeRounded)
                .setTitle(R.string.label_add_comment)
                .setView(root)
                .setPositiveButton(R.string.label_save, (dialog, which) -> DbPreOrder.updatePreOrderComment(mInput.getText().toString()))
                .setNegativeButton(R.string.label_cancel, null)
                .create();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the typed but unsaved text for the next onCreateDialog to restore.
        outState.putString(KEY_COMMENT, mInput.getText().toString());
    }
}
