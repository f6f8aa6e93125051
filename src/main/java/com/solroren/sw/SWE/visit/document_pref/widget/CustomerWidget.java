/*
 * A property row shows the document's customer, and setData loads the outlet's customer list into
 * an inner adapter. Tapping the row opens a dialog with a free-text field above that list, and
 * picking a list entry copies its name into the field. Yes stores whatever the field holds, typed
 * or picked, updates the row and reports it to the listener. No only dismisses the dialog. setData
 * must run before the first tap, because the dialog binds mAdapter and Yes calls the listener.
 */
package com.solroren.sw.SWE.visit.document_pref.widget;

import android.content.Context;
import android.database.Cursor;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.dialogs.BaseDialog;
import com.solroren.sw.SWE.visit.document_pref.db.DbDocumentPref;
import com.solroren.sw.core.db.collection.DbBase;
import com.solroren.sw.core.db.collection.DbCollectionAdapter;

public class CustomerWidget extends LinearLayout implements AdapterView.OnItemClickListener, View.OnClickListener {
    @SuppressWarnings("unused")
    public interface OnCustomerSetListener {
        void onCustomerSet(CustomerWidget view, String customer);
    }

    private BaseDialog mDialog;
    private String mCustomer;

    private OnCustomerSetListener mOnCustomerSetListener;
    private final TextView mValueView;
    private EditText mDialogValueEdit;
    /**
     * Rebuilt from a fresh cursor on each setData call.
     */
    private Adapter mAdapter;

    public CustomerWidget(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.widget_property, this, true);
        setOnClickListener(this);

        TextView textView = findViewById(R.id.widget_property_label);
        textView.setText(R.string.label_document_customer);

        mValueView = findViewById(R.id.widget_property_value);
    }


    public void setData(long outletId, String customer, OnCustomerSetListener onCustomerSetListener) {
        // The outlet's customer list is converted to a cursor so it can feed the collection
        // adapter.
        mAdapter = new Adapter(getContext(), DbDocumentPref.toCustomersCursor(DbDocumentPref.getCustomerList(outletId)));
        mCustomer = customer;
        mValueView.setText(mCustomer);
        mOnCustomerSetListener = onCustomerSetListener;
    }

    @Override
    public void onClick(final View view) {
        if (view.getId() == R.id.dialog_widget_edit_text_list_button_yes) {
            // The field's current text wins, whether the user typed it or picked it from the list.
            mCustomer = mDialogValueEdit.getText().toString();
            mValueView.setText(mCustomer);

            mOnCustomerSetListener.onCustomerSet(this, mCustomer);

            if(mDialog != null) {
                mDialog.dismiss();
                // The dialog is dropped so the next tap rebuilds it, seeded from the current
                // customer.
                mDialog = null;
            }
        } else if (view.getId() == R.id.dialog_widget_edit_text_list_button_no) {
            if(mDialog != null) {
                mDialog.dismiss();
                mDialog = null;
            }
        } else {
            showDialog();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Picking a row only fills the edit field; the row display and the listener wait for Yes.
        mCustomer = mAdapter.getItem(position).mName;
        mDialogValueEdit.setText(mCustomer);
    }

    private void showDialog() {
        if (mDialog == null || !mDialog.isShowing()) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_widget_edit_text_list, null);
            mDialog = new BaseDialog(getContext());
            // Child views are looked up through the dialog once its content view is set.
            mDialog.setContentView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));


            TextView dialogTitle = mDialog.findViewById(R.id.dialog_widget_edit_text_list_title);
            dialogTitle.setText(R.string.label_document_customer);

            mDialogValueEdit = mDialog.findViewById(R.id.dialog_widget_edit_text_list_edit);
            mDialogValueEdit.setText(mCustomer);

            ListView listView = mDialog.findViewById(R.id.dialog_widget_edit_list_list);
            listView.setAdapter(mAdapter);
            listView.setOnItemClickListener(this);

            mDialog.findViewById(R.id.dialog_widget_edit_text_list_button_yes).setOnClickListener(this);
            mDialog.findViewById(R.id.dialog_widget_edit_text_list_button_no).setOnClickListener(this);
        }

        mDialog.show();
    }

    /**
     * Lists customer names from DbDocumentPref.Model rows, one row layout per entry showing mName.
     */
    private class Adapter extends DbCollectionAdapter<DbDocumentPref.Model> {

        protected Adapter(Context context, Cursor cursor) {
            super(context, cursor);
        }

        @Override
        protected View newView(ViewGroup parent, int position) {
            // The row is inflated with no parent, so the list applies its own layout params to it.
            return LayoutInflater.from(mContext).inflate(R.layout.item_dialog_widget_edit_text_row, null);
        }

        @Override
        protected void bindView(View view, int position) {
            ((TextView) view.findViewById(R.id.item_dialog_widget_edit_text_row_value)).setText(mCollection.getItem(position).mName);
        }
    }
}
