/*
 * Shows a confirmation dialog that lists the given items as numbered rows and reports the user's
 * answer to the fragment that opened it. newInstance stores the item list and two ids in the
 * arguments and sets the calling fragment as the target. onCreateDialog reads them back and builds
 * an AlertDialog whose two buttons both route through onClick. OK calls the target's onDelete with
 * the stored ids. Cancel, or cancelling the dialog in any other way, calls the target's onCancel.
 * Each call happens only if the target implements the matching interface.
 */
package com.solroren.sw.SWE.visit.document_pref;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.solroren.sw.SWE.R;

import java.util.ArrayList;
import java.util.Locale;

public class OrderReductionFragmentDialog extends DialogFragment implements DialogInterface.OnClickListener {

    private static final String KEY_REDUCTION_ITEM_LIST = "key_reduction_item_list";
    private static final String KEY_PAYFORM_ID = "key_payform_id";
    private static final String KEY_PAYFORM_TYPE_ID = "key_payform_type_id";

    private int mPayFormId;
    private int mPayFormTypeId;

    /**
     * Passes -1 as the pay form type id for callers that have none, so onDelete then receives -1
     * as its second argument.
     */
    public static OrderReductionFragmentDialog newInstance(@NonNull Fragment fragment, ArrayList<String> itemList, int payFormId) {
        return newInstance(fragment, itemList, payFormId, -1);
    }

    public static OrderReductionFragmentDialog newInstance(@NonNull Fragment fragment, ArrayList<String> itemList, int payFormId, int payFormTypeId) {
        OrderReductionFragmentDialog dialog = new OrderReductionFragmentDialog();
        Bundle args = new Bundle();
        args.putStringArrayList(KEY_REDUCTION_ITEM_LIST, itemList);
        args.putInt(KEY_PAYFORM_ID, payFormId);
        args.putInt(KEY_PAYFORM_TYPE_ID, payFormTypeId);
        dialog.setArguments(args);
        // Request code 0 is not read here; onClick only uses the target itself.
        dialog.setTargetFragment(fragment, 0);
        return dialog;
    }

    @NonNull
    public OrderReductionFragmentDialog putKey(String key, int value) {
        // Works only on an instance built by newInstance, because a bare constructor leaves
        // getArguments null. Returns this so the call can be chained after newInstance.
        getArguments().putInt(key, value);
        return this;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // The ids are read from the arguments on every dialog creation, so they survive recreation
        // even though the fields are not saved in instance state.
        mPayFormId = getArguments().getInt(KEY_PAYFORM_ID);
        mPayFormTypeId = getArguments().getInt(KEY_PAYFORM_TYPE_ID);
        // The list must be present: a missing list makes toArray throw.
        ArrayList<String> list = getArguments().getStringArrayList(KEY_REDUCTION_ITEM_LIST);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(requireActivity(),
                android.R.layout.simple_list_item_1, list.toArray(new String[0])) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                // The text appearance is applied only when a row is freshly inflated, because a
                // recycled view already carries it.
                if (convertView == null)
                    view.setTextAppearance(R.style._TextAppearance_Caption);
                // Rows are numbered from one. For example, position 0 holding "Milk" shows "1.
                // Milk".
                view.setText(String.format(Locale.getDefault(), "%d. %s", position + 1, getItem(position)));
                return view;
            }
        };

        View content = getLayoutInflater().inflate(R.layout.dialog_order_reduction, null);
        ListView lvOrderReduction = content.findViewById(R.id.dialog_order_reduction_list_view);
        lvOrderReduction.setAdapter(adapter);
        lvOrderReduction.setDivider(null);

        AlertDialog.Builder b = new AlertDialog.Builder(getActivity(), R.style._AlertDialogThemeRounded)
                .setView(content)
                .setPositiveButton(R.string.label_ok, this)
                .setNegativeButton(R.string.label_cancel, this);

        setCancelable(true);
        return b.create();
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        // Routes a cancel through the same path as the Cancel button, so the target gets onCancel
        // either way.
        onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The dialog is dismissed before the target is notified, for both buttons.
        dialog.dismiss();
        Fragment target = getTargetFragment();
        switch (which) {
            case DialogInterface.BUTTON_NEGATIVE:
                if (target instanceof OnCancelListener) {
                    ((OnCancelListener) target).onCancel();
                }
                break;

            case DialogInterface.BUTTON_POSITIVE:
                if (target instanceof OnDeleteListener) {
                    ((OnDeleteListener) target).onDelete(mPayFormId, mPayFormTypeId);
                }
                break;

        }
    }


    public interface OnCancelListener {
        void onCancel();
    }

    public interface OnDeleteListener {
        void onDelete(int payformId, int payformType);
    }
}
