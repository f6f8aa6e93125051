/*
 * Lists the scanned codes recorded for one activity name, one text row per code. The constructor
 * builds a CursorOrder, opens a cursor for it through the db engine and registers a change
 * listener on it. update() asks the engine to change that cursor, and the engine's notification
 * reaches notifyDataSetChanged. release() removes the listener and closes the cursor.
 */
package com.solroren.sw.SWE.pos.local_pos.controller;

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

public class ScannedCodesListAdapter extends CursorAdapterAbs {

	/**
	 * The same order object is used to open, register, change and unregister, so it identifies
	 * this adapter's cursor to the engine in every call.
	 */
	private CursorOrder mScannedCodesCursorOrder;

	private final ChangeListener mCursorChangeListener = new ChangeListener() {

		@Override
		public void onChanged(final Object inciter) {
			// Runs when the engine reports a change to this cursor order, such as after update().
			notifyDataSetChanged();
		}
	};

	public ScannedCodesListAdapter(Context context, String activityName) {
		super(context);
		mScannedCodesCursorOrder = new CursorOrder(ScannedCodesWorksetOpeartions.getScannedCodesCursorSC(
				activityName, 0));
		setCursor(DbEngineProvider.getDbEngine().openCursor(mScannedCodesCursorOrder));
		DbEngineProvider.getDbEngine().registerCursorDataChangeListener(mScannedCodesCursorOrder,
				mCursorChangeListener);
	}

	@Override
	protected CursorReader initCursorReader() {
		return new CursorReader(new ScanCodeItemFactory(), new NullCursor());
	}

	@Override
	protected View bindView(View resultView, int position) {
		return null;
	}

	@Override
	protected View createView(int position, ViewGroup parent) {
		return null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Each item is read as a String holding one scanned code.
		String item = (String) getItem(position);
		View result = LayoutInflater.from(mContext).inflate(R.layout.item_scancode_list_row, parent,
				false);
		// set code
		TextView nameTextView = (TextView) result.findViewById(R.id.scan_code);
		nameTextView.setText(item);

		return result;
	}

	public void update() {
		// Refreshes nothing directly. It asks the engine to change the cursor, and the data then
		// reaches the list through mCursorChangeListener.
		DbEngineProvider.getDbEngine().changeCursorA(mScannedCodesCursorOrder);
	}

	/**
	 * Unregisters the change listener and closes the cursor; the screen calls it when it is
	 * destroyed.
	 */
	public void release() {
		DbEngineProvider.getDbEngine().unRegisterCursorDataChangeListener(mScannedCodesCursorOrder,
				mCursorChangeListener);
		// Closes the cursor that the reader currently holds, after the listener has been removed.
		mCursorReader.getCursor().close();
	}
}
