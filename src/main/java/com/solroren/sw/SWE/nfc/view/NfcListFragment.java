/*
 * Shows a list of scanned-code rows for one activity name. init() builds an NfcListAdapter from
 * the attached activity and installs it. refresh() redraws the list, asks the adapter to update
 * its cursor order, then scrolls to the last row. onDestroy() releases the adapter before the
 * fragment goes away.
 */
package com.solroren.sw.SWE.nfc.view;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.widget.ListView;

import com.solroren.sw.SWE.nfc.view.adapter.NfcListAdapter;

public class NfcListFragment extends ListFragment {

    private NfcListAdapter mAdapter;
    private String mActivityName;

    public NfcListFragment() {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Must run before refresh() and onDestroy(), which use the adapter built here. It needs the
     * fragment attached, since getActivity() supplies the context.
     */
    public void init(String activityName) {
        this.mActivityName = activityName;
        mAdapter = new NfcListAdapter(getActivity(), mActivityName);
        setListAdapter(mAdapter);
    }

    @Override
    public void onDestroy() {
        mAdapter.release();
        super.onDestroy();
    }

    public void refresh() {
        mAdapter.notifyDataSetChanged();
        mAdapter.update();
        scrollToBottom();
    }

    private void scrollToBottom() {

        final ListView listView = getListView();
        // The scroll runs later from the view's message queue, and getCount() is read at that
        // moment. With an empty adapter the target position is -1.
        listView.post(new Runnable() {
            @Override
            public void run() {
                listView.smoothScrollToPosition(mAdapter.getCount() - 1);
            }
        });
    }
}
