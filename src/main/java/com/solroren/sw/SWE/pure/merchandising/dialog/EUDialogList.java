/*
 * Shows a dialog listing the lookup values for one entry, queried from the database by its id, and
 * reads back the chosen value. show inflates the layout, sets the caption, opens a cursor for the
 * id and pre-checks the row whose value matches the current result. getValue returns the value at
 * the first checked position, or an empty string. The item click listener must be set before show,
 * because it is attached when the list is built.
 */
package com.solroren.sw.SWE.pure.merchandising.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.dialogs.BaseDialog;
import com.solroren.sw.SWE.pure.merchandising.model.db.MerchEULookupItemsSC;
import com.solroren.sw.db.DbEngineProvider;
import com.solroren.sw.experimental.adapters.SpinnerSimpleCursorAdapter;

import ra.dbengine.CursorOrder;

public class EUDialogList {

    /** FIELDS **/
    private Context mContext;
    private BaseDialog mDialog = null;
    private ListView mListView;
    private AdapterView.OnItemClickListener mOnItemClickListener;

	/** CONSTRUCTOR **/
    public EUDialogList(final Context context) {
        mContext = context;
    }

	/** PUBLIC METHODS **/
    public void dismiss() {
        // Needs show to have run at least once, because mDialog starts as null.
        mDialog.dismiss();
    }

    public void show(final int eu_Id,final String euName,final String resultValue) {
        // A dialog that is already showing is shown again without rebuilding its list or reopening
        // its cursor.
        if (mDialog == null || (mDialog != null && !mDialog.isShowing())) {
            final View rootView = LayoutInflater.from(mContext).inflate(R.layout.dialog_list, null);

            initViews(rootView, euName, eu_Id, resultValue);

            mDialog = new BaseDialog(mContext);
            mDialog.setContentView(rootView);
            mDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.WRAP_CONTENT);
        }
        mDialog.show();
    }

	/** PRIVATE METHODS **/
    private void initViews(final View rootView, final String euName,final int eu_Id,final String resultValue) {
        final TextView tv_caption = (TextView) rootView.findViewById(R.id.id_dialog_list_label);
        tv_caption.setText(euName);
        initSpinner(rootView, eu_Id, resultValue);
	}

    private void initSpinner(final View rootView, final int eu_Id,final String resultValue) {
        mListView = (ListView) rootView.findViewById(R.id.id_dialog_list_value);

        SpinnerSimpleCursorAdapter listAdapter = new SpinnerSimpleCursorAdapter(mContext, R.layout.item_base_spinner);
        MerchEULookupItemsSC sc = new MerchEULookupItemsSC();

        sc.setQueryParams(eu_Id);
        // The cursor is opened from the shared database engine for this entry id, and the adapter
        // holds it.
        listAdapter.setCursor(DbEngineProvider.getDbEngine().openCursor(new CursorOrder(sc)));

        mListView.setAdapter(listAdapter);
        // The match ignores case, and the loop stops at the first hit, so at most one row is
        // pre-checked. A null resultValue matches nothing, because equalsIgnoreCase(null) returns
        // false.
        for(int i = 0;i < listAdapter.getCount(); i++) {
            if(listAdapter.getItemValue(i).equalsIgnoreCase(resultValue)) {
                mListView.getCheckedItemPositions().put(i, true);
                break;
            }
        }
        mListView.setOnItemClickListener(mOnItemClickListener);
    }

	public String getValue() {
        // Uses the first position stored in the checked-positions array, and returns "" when that
        // array holds no entries.
        if(mListView.getCheckedItemPositions().size() == 0)
            return "";
        else
            return ((SpinnerSimpleCursorAdapter )mListView.getAdapter()).
                    getItemValue(mListView.getCheckedItemPositions().keyAt(0));
	}
	
	public void setOnItemClickListener(final AdapterView.OnItemClickListener l) {
		mOnItemClickListener = l;
	}
}
