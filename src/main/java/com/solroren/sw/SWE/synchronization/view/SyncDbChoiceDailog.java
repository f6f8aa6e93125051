/*
 * Shows a non-cancelable dialog that lists database names for a single choice and reports the
 * chosen index through a listener. The constructor builds the views and wraps each name in a
 * DbListItem whose id is its array index. It also preselects row 0. A row click only records its
 * position. OK passes that position to the listener, Cancel passes -1, and either button then
 * dismisses the dialog. getSelectedDbName reads the same stored position back from the item list.
 */
package com.solroren.sw.SWE.synchronization.view;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.dialogs.BaseDialog;
import com.solroren.sw.SWE.synchronization.controller.DbListAdapter;
import com.solroren.sw.SWE.synchronization.model.DbListItem;

import java.util.ArrayList;

public class SyncDbChoiceDailog extends BaseDialog implements View.OnClickListener,
		android.widget.AdapterView.OnItemClickListener {

	/*
	 * INTERFACE
	 */
	public interface OnDbSelectedListener {
		public void onDbSelected(int db_index);
	}

	private int mSelectedItem;
	private ListAdapter mAdapter;
	private ListView mDbListView;
	private ArrayList<DbListItem> mDbItemsArray;
	private OnDbSelectedListener mListener;

	/*
	 * Create DBListDialog
	 */
	public SyncDbChoiceDailog(Context context, String[] dbNames) {
		super(context);
		setContentView(R.layout.dialog_sync_db_choice);
		setCancelable(false);

		initView();
		initDbListView(dbNames);
		// initDbListView runs before this line and already used the field's default of 0, so row 0
		// is both the checked row and the stored choice.
		mSelectedItem = 0;
	}

	private void initView() {
		mDbListView = (ListView) findViewById(R.id.dialog_sync_db_choice_listview);
		findViewById(R.id.dialog_sync_db_choice_btn_ok).setOnClickListener(this);
		findViewById(R.id.dialog_sync_db_choice_btn_cancel).setOnClickListener(this);
	}

	private void initDbListView(String[] dbNames) {
		int count = dbNames.length;
		mDbItemsArray = new ArrayList<DbListItem>(count);
		for (int i = 0; i < count; ++i) {
			mDbItemsArray.add(new DbListItem(i, dbNames[i]));
		}
		mAdapter = new DbListAdapter(getContext(), mDbItemsArray, false);

		mDbListView.setAdapter(mAdapter);
		mDbListView.setOnItemClickListener(this);
		mDbListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// Checks the stored row so that single-choice mode highlights the default before any
		// click.
		mDbListView.setItemChecked(mSelectedItem, true);
		mDbListView.setSelection(mSelectedItem);
	}

	public void setOnDbSelectedListener(OnDbSelectedListener listener) {
		mListener = listener;
	}

	public String getSelectedDbName() {
		// If the name array was empty, the list is empty and this get throws
		// IndexOutOfBoundsException.
		DbListItem item = mDbItemsArray.get(mSelectedItem);
		return item.getValue();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		mSelectedItem = position;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_sync_db_choice_btn_ok:
			if (mListener != null) {
				// Passes the last clicked position, or 0 if no row was clicked.
				mListener.onDbSelected(mSelectedItem);
			}
			break;

		case R.id.dialog_sync_db_choice_btn_cancel:
			if (mListener != null) {
				// -1 tells the listener that no database was chosen.
				mListener.onDbSelected(-1);
			}
			break;
		}
		// Any click that reaches this handler closes the dialog, whether or not a listener is set.
		dismiss();
	}

}
