package com.solroren.sw.SWE.print.form.activity.print.view;

import android.database.Cursor;
import android.support.v4.app.ListFragment;
import android.support.v4.widget.CursorAdapter;

import com.solroren.sw.SWE.print.form.activity.print.view.component.PrintFormListAdapter;

public class PrintFormListFragment extends ListFragment {

    private PrintFormListAdapter mAdapter;

    /**
     * Initialize ListFragment
     * @param cursor {@link Cursor} with Print Forms data  */
    public void initListFragment(Cursor cursor) {
        // The flag makes the adapter observe the cursor and call onContentChanged when its data
        // changes.
        mAdapter = new PrintFormListAdapter(getActivity(), cursor, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
        setListAdapter(mAdapter);
    }

    /** Refresh list view */
    public void refresh() {
        // initListFragment must have run first, otherwise mAdapter is null.
        mAdapter.notifyDataSetChanged();
    }

    /** Enable or disable the position pickers and refresh the list */
    public void setPositionsEnabled(boolean flag) {
        // Rows already bound keep the old state until they are redrawn, hence the refresh.
        mAdapter.setPositionsEnabled(flag);
        refresh();
    }
}
