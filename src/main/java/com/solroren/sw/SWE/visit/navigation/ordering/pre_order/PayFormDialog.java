/*
 * Shows a single-choice list of pay forms for one outlet. The rows come from DbPreOrder SQL, one
 * Model per row. The row flagged isSelected is checked at start. A tap reports the chosen id to
 * the target fragment through OnPayFormSelectListener and closes the dialog, unless the dialog was
 * opened read-only.
 */
package com.solroren.sw.SWE.visit.navigation.ordering.pre_order;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.visit.navigation.ordering.pre_order.db.DbPreOrder;
import com.solroren.sw.corelib.db.collection.Column;
import com.solroren.sw.corelib.general.adapters.EntityListAdapter;

import java.util.List;

public class PayFormDialog extends DialogFragment implements DialogInterface.OnClickListener {
    private static final String KEY_OUTLET_ID = "key_outlet_id";
    private static final String KEY_READ_ONLY = "read_only";
    private Adapter mAdapter;
    private boolean mReadOnly;

    /**
     * Outlet id and read-only flag travel in arguments so they survive recreation. The target
     * fragment receives the selection and should implement OnPayFormSelectListener.
     */
    public static PayFormDialog newInstance(Fragment targetFragment, long outletId, boolean isReadOnly) {
        PayFormDialog dialog = new PayFormDialog();
        Bundle args = new Bundle();
        args.putLong(KEY_OUTLET_ID, outletId);
        args.putBoolean(KEY_READ_ONLY, isReadOnly);
        dialog.setArguments(args);
        dialog.setTargetFragment(targetFragment, 0);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        long outletId = getArguments().getLong(KEY_OUTLET_ID);
        // Each cursor row goes through Model(Cursor), so the SQL must return ID, Value and
        // isSelected columns.
        List<Model> itemList = MainDbProvider.queryForList(Model::new, DbPreOrder.getPreOrderPayFormListSql(outletId));
        mReadOnly = getArguments().getBoolean(KEY_READ_ONLY);
        mAdapter = new Adapter(getActivity(), itemList);
        return new AlertDialog.Builder(getActivity(), R.style._AlertDialogThemeRounded)
                .setTitle(R.string.label_pre_order_filter_pay_form)
                .setSingleChoiceItems(mAdapter, getSelectedPayForm(), this)
                .create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Model payFormModel = mAdapter.getItem(which);
        // A selection is forwarded only when the target implements the listener and the dialog is
        // editable. Otherwise the dialog stays open.
        if (getTargetFragment() instanceof OnPayFormSelectListener) {
            if (!mReadOnly) {
                ((OnPayFormSelectListener) getTargetFragment()).onPayFormSelected(payFormModel.id);
                dismiss();
            }
        }
    }

    /**
     * Returns the index of the first flagged row, or 0 when none is flagged or the list is empty.
     * For example, flags [false, true, true] give 1.
     */
    private int getSelectedPayForm() {
        int result = 0;
        for (int i = 0; i < mAdapter.getCount(); i++) {
            if (mAdapter.getItem(i).isSelected) {
                result = i;
                break;
            }
        }
        return result;
    }


    private class Adapter extends EntityListAdapter<Model> {

        protected Adapter(Context context, List<Model> list) {
            super(context, list);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id -1.
            return -1;
        }

        @Override
        protected View newView(ViewGroup androidListview, int position) {
            View nView = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_single_choice, null);
            ((CheckedTextView) nView).setClickable(mReadOnly);
            ((CheckedTextView) nView).setTextAppearance(getActivity(), R.style._TextAppearance);
            // Rows are disabled in read-only mode.
            nView.setEnabled(!mReadOnly);
            return nView;
        }

        @Override
        protected void bindView(View nView, int position) {
            Model item = getItem(position);
            ((CheckedTextView) nView).setText(item.name);
        }

    }

    public static class Model {

        /**
         * isSelected maps any nonzero int to true; for example 2 gives true and 0 gives false.
         */
        public Model(Cursor c) {
            this.id = c.getInt(c.getColumnIndex("ID"));
            this.name = c.getString(c.getColumnIndex("Value"));
            this.isSelected = c.getInt(c.getColumnIndex("isSelected")) != 0;
        }

        @Column(name = "ID")
        public int id;
        @Column(name = "Value")
        public String name;
        @Column(name = "isSelected")
        public boolean isSelected;

    }

    public interface OnPayFormSelectListener {

        void onPayFormSelected(int id);

    }

}
