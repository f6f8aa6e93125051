/*
 * Shows an alert dialog, titled with an item name, whose list holds the lookup values stored in
 * the database for that item id, with the current value pre-checked. The dialog has no buttons. An
 * item click listener set before show reacts to picks, and getValue returns the value at the first
 * checked position.
 */
package com.solroren.sw.SWE.visit.navigation.merchendising.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.pure.merchandising.model.db.MerchEULookupItemsSC;
import com.solroren.sw.db.DbEngineProvider;
import com.solroren.sw.experimental.adapters.SpinnerSimpleCursorAdapter;

import ra.dbengine.CursorOrder;

@SuppressWarnings("all")
public class EUDialogListNew {

    private Context mContext;
    private AlertDialog mDialog;
    private ListView mListView;
    private AdapterView.OnItemClickListener mOnItemClickListener;

    public EUDialogListNew(Context context) {
        this.mContext = context;
    }

    public void dismiss() {
        mDialog.dismiss();
    }

    public AlertDialog show(int eu_Id, String euName, String resultValue, DialogInterface.OnDismissListener listener) {
        // Only a dialog that is not showing is rebuilt; while one is visible, its earlier id, name
        // and value stay in place.
        if (mDialog == null || !mDialog.isShowing()) {
            View rootView = LayoutInflater.from(mContext).inflate(R.layout.dialog_list_new, null);
            initSpinner(rootView, eu_Id, resultValue);

            mDialog = new AlertDialog.Builder(mContext)
                    .setTitle(euName)
                    .setView(rootView)
                    .create();

            mDialog.setOnDismissListener(listener);
        }
        mDialog.show();

        return mDialog;
    }

    private void initSpinner(View rootView, int eu_Id, String resultValue) {
        mListView = rootView.findViewById(R.id.id_dialog_list_value);

        SpinnerSimpleCursorAdapter listAdapter =
                new SpinnerSimpleCursorAdapter(mContext, R.layout.item_base_spinner_new);

        MerchEULookupItemsSC merchEULookupItemsSC = new MerchEULookupItemsSC();
        // The query is parameterised by the item id, so each id yields its own set of lookup rows.
        merchEULookupItemsSC.setQueryParams(eu_Id);

        listAdapter.setCursor(DbEngineProvider.getDbEngine()
                .openCursor(new CursorOrder(merchEULookupItemsSC)));

        mListView.setAdapter(listAdapter);

        // Marks the first row whose value matches resultValue ignoring case, then stops; a null or
        // unmatched value leaves nothing checked. The flag is written straight into the list's
        // checked-position array rather than through setItemChecked.
        for (int i = 0; i < listAdapter.getCount(); i++) {
            if (listAdapter.getItemValue(i).equalsIgnoreCase(resultValue)) {
                mListView.getCheckedItemPositions().put(i, true);
                break;
            }
        }
        // The listener is read here, during show, so a listener set later does not reach this list
        // until the dialog is rebuilt.
        mListView.setOnItemClickListener(mOnItemClickListener);
    }

    public String getValue() {
        // An empty checked array gives ""; otherwise the adapter value at keyAt(0) is returned,
        // which is the smallest position held in the array.
        return mListView.getCheckedItemPositions().size() == 0 ? "" :
                ((SpinnerSimpleCursorAdapter) mListView.getAdapter()).getItemValue(mListView.getCheckedItemPositions().keyAt(0));
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener l) {
        mOnItemClickListener = l;
    }
}
