/*
 * Builds the whole dialog in the constructor from the decline reasons stored for one contract.
 * Each row's checkbox writes straight into its reason object, so the list itself holds the user's
 * choices. OK copies the comment into the list, saves it, and then calls the accept listener with
 * the positive button. Cancel only closes the dialog and stores nothing. Call show() to display
 * the dialog.
 */
package com.solroren.sw.SWE.dialogs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.db.units.Pricing.DbContractParticipationDecline;
import com.solroren.sw.SWE.db.units.Pricing.DeclineReasonPropertiesStructure;
import com.solroren.sw.SWE.db.units.Pricing.DeclineReasonsList;

/**
 * Reasons for declining a contract, plus a comment, for the older pricing screen. OK stores them,
 * then calls the accept listener, which reads the comment.
 */
public class DeclineContractParticipationDialog {
    private final AlertDialog mDialog;
    /**
     * The list is shared by the row adapter and the save on OK, and the rows keep each reason's
     * isChecked up to date.
     */
    private final DeclineReasonsList mItemsList;
    private final EditText mComment;
    /**
     * When this is null, OK only saves.
     */
    private View.OnClickListener mAcceptListener;

    public DeclineContractParticipationDialog(Context context, long contractId) {
        // Loaded once, so what the dialog shows is fixed when it is constructed.
        mItemsList = DbContractParticipationDecline.getDeclineReasons(contractId);
        View view = LayoutInflater.from(context).inflate(R.layout.frg_contracts_decline_dialog, null);
        mComment = view.findViewById(R.id.frg_contracts_decline_dialog_comment);
        // The comment field starts with the comment already stored for the contract.
        mComment.setText(mItemsList.getComment());
        ((ListView) view.findViewById(R.id.frg_contracts_decline_dialog_list)).setAdapter(
                new ArrayAdapter<DeclineReasonPropertiesStructure>(context, 0, mItemsList) {
                    @Override
                    public View getView(int position, View row, ViewGroup parent) {
                        // A recycled row is reused; the listener and checked state are rebound
                        // below for the current item.
                        if (row == null)
                            row = LayoutInflater.from(context).inflate(R.layout.frg_contracts_decline_dialog_item_row, parent, false);
                        DeclineReasonPropertiesStructure item = getItem(position);
                        CheckBox checkBox = row.findViewById(R.id.frg_contracts_decline_reason_checkbox_label);
                        // A click listener is used rather than a change listener, so the
                        // setChecked call below does not write back into the item.
                        checkBox.setOnClickListener(v -> item.isChecked = ((CheckBox) v).isChecked());
                        // The checked state is restored from the model because a recycled row
                        // still shows the state of its previous item.
                        checkBox.setChecked(item.isChecked);
                        ((TextView) row.findViewById(R.id.frg_contracts_decline_dialog_item_text)).setText(item.name);
                        return row;
                    }
                });
        mDialog = new AlertDialog.Builder(context)
                .setTitle(R.string.label_pr_cancel_title)
                .setView(view)
                .setPositiveButton(R.string.button_ok, (dialog, which) -> {
                    // The comment is put into the list before save so that it is stored together
                    // with the checked reasons.
                    mItemsList.setComment(mComment.getText().toString());
                    mItemsList.save();
                    if (mAcceptListener != null)
                        mAcceptListener.onClick(((AlertDialog) dialog).getButton(which));
                })
                .setNegativeButton(R.string.label_cancel, null)
                .create();
    }

    public String getComment() {
        // Reads the field's text each time it is called, not a saved copy.
        return mComment.getText().toString();
    }

    public void setOnAcceptListener(View.OnClickListener listener) {
        mAcceptListener = listener;
    }

    public void show() {
        mDialog.show();
    }
}
