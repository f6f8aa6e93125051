/*
 * Feeds a list from a database-engine cursor of scanned codes, opened for the given activity name
 * with the argument 1. The constructor opens the cursor and registers a change listener that
 * redraws the list. update() asks the engine to change the cursor for the same order. release()
 * unregisters the listener and closes the cursor. Each row shows getItem(position) as text.
 */
package com.solroren.sw.SWE.nfc.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.scan_codes.db.ScannedCodesWorksetOpeartions;
import com.solroren.sw.SWE.scan_codes.model.ScanCodeItemFactory;
import com.solroren.sw.corelib.utils.cursorhelper.CursorReader;
import com.solroren.sw.db.DbEngineProvider;
import com.solroren.sw.experimental.adapters.CursorAdapterAbs;

import ra.dbengine.CursorOrder;
import ra.dbengine.interfaces.ChangeListener;
import ra.dbengine.utils.NullCursor;

/**
 * Adapter for NFC items in NFC fragment's list
 */
public class NfcListAdapter extends CursorAdapterAbs {


    private CursorOrder mScannedNfcCursorOrder;
    private LayoutInflater mInflater;

    /**
     * Kept in a final field because release() must pass this same instance to unregister it.
     */
    private final ChangeListener mCursorChangeListener = new ChangeListener() {
        @Override
        public void onChanged(Object inciter) {
            notifyDataSetChanged();
        }
    };

    public NfcListAdapter(Context context, String activityName){
        super(context);
        mInflater = LayoutInflater.from(context);
        // The order is built once and reused by the open, register, update and unregister calls,
        // so all four refer to the same query.
        mScannedNfcCursorOrder = new CursorOrder(ScannedCodesWorksetOpeartions.getScannedCodesCursorSC(activityName, 1));
        setCursor(DbEngineProvider.getDbEngine().openCursor(mScannedNfcCursorOrder));
        DbEngineProvider.getDbEngine().registerCursorDataChangeListener(mScannedNfcCursorOrder, mCursorChangeListener);
    }

    @Override
    protected View createView(int position, ViewGroup root) {
        return null;
    }

    @Override
	public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if(view == null)
            view = mInflater.inflate(R.layout.item_nfc_list_row, null);

        TextView name = (TextView) view.findViewById(R.id.item_nfc_list_row_name);
        name.setText((String)getItem(position));
        return view;
    }

    @Override
    protected View bindView(View resultView, int position) {
        return null;
    }
    
    public void update() {
        // The registered listener calls notifyDataSetChanged when the engine reports a change for
        // this order.
        DbEngineProvider.getDbEngine().changeCursorA(mScannedNfcCursorOrder);
    }

    /**
     * Unregisters the change listener and closes the cursor; the fragment calls it when it is
     * destroyed.
     */
    public void release() {
        DbEngineProvider.getDbEngine().unRegisterCursorDataChangeListener(mScannedNfcCursorOrder, mCursorChangeListener);
        mCursorReader.getCursor().close();
    }

    @Override
    protected CursorReader initCursorReader() {
       return new CursorReader(new ScanCodeItemFactory(), new NullCursor());
    }
}
