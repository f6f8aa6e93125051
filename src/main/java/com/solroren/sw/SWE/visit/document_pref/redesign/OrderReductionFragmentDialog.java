/*
 * Confirmation dialog that shows a numbered list of item strings before a pay form change, with
 * Delete and Cancel buttons. Its inputs travel in the fragment arguments set by newInstance.
 * Results go back to the target fragment through whichever of OnDeleteListener or OnCancelListener
 * it implements, and a target that implements neither gets no callback. Dismissing with back or an
 * outside touch is handled the same way as pressing Cancel.
 */
package com.solroren.sw.SWE.visit.document_pref.redesign;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solroren.sw.SWE.R;

import java.util.ArrayList;

public class OrderReductionFragmentDialog extends DialogFragment implements DialogInterface.OnClickListener {
    private static final String KEY_REDUCTION_ITEM_LIST = "key_reduction_item_list";
    private static final String KEY_PAYFORM_ID = "key_payform_id";
    private static final String KEY_PAYFORM_TYPE_ID = "key_payform_type_id";
    private int mPayFormId;
    private int mPayFormTypeId;

    public interface OnDeleteListener {
        void onDelete(int payFormId, int payFormTypeId);
    }

    public interface OnCancelListener {
        void onCancel();
    }

    /**
     * In this overload the pay form type id defaults to -1, and that value is passed unchanged to
     * onDelete.
     */
    public static OrderReductionFragmentDialog newInstance(Fragment targetFragment, ArrayList<String> itemsList, int newPayFormId) {
        return newInstance(targetFragment, itemsList, newPayFormId, -1);
    }

    public static OrderReductionFragmentDialog newInstance(Fragment targetFragment, ArrayList<String> itemsList, int newPayFormId, int mPayFormTypeId) {
        OrderReductionFragmentDialog fd = new OrderReductionFragmentDialog();

        Bundle args = new Bundle();
        args.putStringArrayList(KEY_REDUCTION_ITEM_LIST, itemsList);
        args.putInt(KEY_PAYFORM_ID, newPayFormId);
        args.putInt(KEY_PAYFORM_TYPE_ID, mPayFormTypeId);
        fd.setArguments(args);

        // Request code 0 is not read here. The target is looked up again in onClick when the
        // callback is delivered.
        fd.setTargetFragment(targetFragment, 0);
        return fd;
    }

    /**
     * Stores an extra int in the argument bundle and returns this for chaining. Nothing in this
     * class reads the value back.
     */
    public OrderReductionFragmentDialog putKey(String key, int position) {
        getArguments().putInt(key, position);
        return this;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The ids are read again from the arguments each time the dialog is built, so they survive
        // recreation without onSaveInstanceState.
        mPayFormId = getArguments().getInt(KEY_PAYFORM_ID);
        mPayFormTypeId = getArguments().getInt(KEY_PAYFORM_TYPE_ID);

        // The list is copied into an array for the adapter, so it has to be present in the
        // arguments.
        ArrayList<String> itemsList = getArguments().getStringArrayList(KEY_REDUCTION_ITEM_LIST);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, itemsList.toArray(new String[itemsList.size()])) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                TextView tv = (TextView) super.getView(position, convertView, parent);
                //don't change style in case whole View updates
                if (convertView == null) {
                    tv.setTextAppearance(getContext(), R.style._TextAppearance_Caption);
                }
                // Prefixes a 1-based index, so position 0 holding "A" is shown as "1. A".
                tv.setText(String.format("%d. %s", position + 1, getItem(position)));

                return tv;
            }
        };

        ListView listView = new ListView(getActivity());
        listView.setAdapter(adapter);
        // A divider height of 0 removes the separators between rows.
        listView.setDividerHeight(0);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.msg_document_pref_change_payform_title)
                .setMessage(R.string.msg_document_pref_change_payform)
                .setView(listView)
                .setPositiveButton(R.string.label_delete, this)
                .setNegativeButton(R.string.label_cancel, this);

        // The dialog stays cancelable so that back and outside touches reach onCancel below.
        setCancelable(true);
        return builder.create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancellation is routed through the negative branch, so the target hears onCancel in both
        // cases.
        onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The dialog is dismissed before the target is notified. The target is resolved at click
        // time, so after recreation the restored target receives the callback.
        dialog.dismiss();
        Fragment frg = getTargetFragment();
        // Only the positive and negative buttons are handled, and any other value does nothing.
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                if (frg instanceof OnDeleteListener) {
                    ((OnDeleteListener) frg).onDelete(mPayFormId, mPayFormTypeId);
                }
                break;

            case DialogInterface.BUTTON_NEGATIVE:
                if (frg instanceof OnCancelListener) {
                    ((OnCancelListener) frg).onCancel();
                }
                break;
        }
    }
}
