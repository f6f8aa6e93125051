/*
 * Shows an alert dialog with a list of lookup items and preselects the one that matches a given
 * value. The items come from an SQL query that MerchEULookupItemsSC builds from an integer
 * parameter and that SpinnerSimpleCursorAdapter runs. The dialog has no buttons; selection is
 * handled by the item click listener, which must be set before show because it is attached while
 * the list is built. getValue reads the chosen item's value back from the list's checked
 * positions.
 */
package com.solroren.sw.SWE.visit.navigation.merchendising.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.visit.navigation.merchendising.model.db.MerchEULookupItemsSC;
import com.solroren.sw.general.adapters.SpinnerSimpleCursorAdapter;

public class EUDialogList {
    private Context mContext;
    private AlertDialog mDialog;
    private ListView mListView;

    private AdapterView.OnItemClickListener mOnItemClickListener;

    public EUDialogList(Context context) {
        mContext = context;
    }

    public void dismiss() {
        mDialog.dismiss();
    }

    public AlertDialog show(int queryParam, String title, String value, DialogInterface.OnDismissListener listener) {

        // A dialog that is still showing is reused, so the query, title and value passed here only
        // apply when the dialog is built anew.
        if (mDialog == null || !mDialog.isShowing()) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_list_new, null);
            initSpinner(view, queryParam, value);

            mDialog = new AlertDialog.Builder(mContext).setTitle(title).setView(view).create();
            mDialog.setOnDismissListener(listener);
        }

        mDialog.show();
        return mDialog;
    }

    private void initSpinner(View view, int queryParam, String value) {
        mListView = view.findViewById(R.id.id_dialog_list_value);

        SpinnerSimpleCursorAdapter adapter = new SpinnerSimpleCursorAdapter(mContext, R.layout.item_base_spinner_new);

        MerchEULookupItemsSC merchSC = new MerchEULookupItemsSC();
        merchSC.setQueryParams(queryParam);
        adapter.setQuery(merchSC.getSqlCommand());

        mListView.setAdapter(adapter);

        // The value is compared with each item ignoring case, and the loop stops at the first
        // match, so at most one position is marked. A null value matches nothing and leaves the
        // list unmarked.
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItemValue(i).equalsIgnoreCase(value)) {
                // The position is written straight into the list's checked-positions array, which
                // getValue reads later.
                mListView.getCheckedItemPositions().put(i, true);
                break;
            }
        }
        mListView.setOnItemClickListener(mOnItemClickListener);
    }

    public String getValue() {
        String value = "";
        // The checked array keeps its keys sorted, so keyAt(0) is the lowest position that has any
        // entry; whether that entry is true is not checked.
        if (mListView.getCheckedItemPositions().size() == 0)
            value = "";
        else
            value = ((SpinnerSimpleCursorAdapter) mListView.getAdapter()).getItemValue(mListView.getCheckedItemPositions().keyAt(0));

        return value;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }
}
