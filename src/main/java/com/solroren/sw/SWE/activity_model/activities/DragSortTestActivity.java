/*
 * Test screen for the DragSortListView library. The activity hosts one ListFragment that shows
 * thirteen fixed strings and lets the user reorder them by dragging a handle, or remove them. The
 * fragment inflates the list itself in onCreateView; in onActivityCreated it gets the list back
 * from getListView, attaches click, long-click and drag-sort listeners, and sets the adapter.
 * Drops and removals change the ArrayAdapter's backing list, which refreshes the rows, while
 * clicks and drags are only logged.
 */
package com.solroren.sw.SWE.activity_model.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.pasha.dragsort.DragSortListView;
import com.pasha.dragsort.IDragSortListener;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksTracker;

import java.util.ArrayList;
import java.util.Arrays;

public class DragSortTestActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_drag_sort_test);

        // Adds the fragment only on first creation; after recreation the fragment manager restores
        // the existing fragment, and adding it again would create a second one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().
                beginTransaction().
                add(R.id.drag_sort_test_container, new DragSortFragment(), "Test").
                commit();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        SalesWorksTracker.getInstance().activityStart(this);
    }

    public static class DragSortFragment extends ListFragment {

        private DragSortListView mDragSortListView;

        private ArrayAdapter<String> mAdapter;

        private AdapterView.OnItemLongClickListener mOnItemLongClickListener = new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                Log.i("XXX", "ITEM LONG CLICK position:" + position);
                // Returning true consumes the long press, so no further click handling follows it.
                return true;
            }

        };

        private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.i("XXX", "ITEM CLICK position:" + position);
            }
        };

        private IDragSortListener mDragSortListener = new IDragSortListener() {

            @Override
            public void drop(int from, int to) {
                // An item is moved by removing it and then inserting it at the target index: for
                // example, drop(0, 2) turns 00000, 11111, 22222 into 11111, 22222, 00000. A drop
                // onto the same position is skipped.
                if (from != to) {
                    Log.i("XXX", "DROP from:" + from + " to:" + to);
                    String draggedItem = mAdapter.getItem(from);
                    mAdapter.remove(draggedItem);
                    mAdapter.insert(draggedItem, to);
                }
            }

            @Override
            public void remove(int position) {
                Log.i("XXX", "REMOVE pos:" + position);
                // ArrayAdapter.remove drops the first equal object, which here is the item at the
                // given position because all the strings are distinct.
                mAdapter.remove(mAdapter.getItem(position));
            }

            @Override
            public void drag(int from, int to) {
                Log.i("XXX", "DRAG from:" + from + " to:" + to);
            }
        };

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            mDragSortListView = (DragSortListView) getListView();

            mDragSortListView.setOnItemClickListener(mOnItemClickListener);
            mDragSortListView.setOnItemLongClickListener(mOnItemLongClickListener);
            mDragSortListView.setDragSortListener(mDragSortListener);

            setListAdapter();
        }

        private void setListAdapter() {
            String[] names = new String[] { "00000", "11111", "22222",
                    "33333", "44444", "55555", "66666", "77777", "88888",
                    "99999", "AAAAA", "BBBBB", "CCCCC" };
            ArrayList<String> items = new ArrayList<String>(Arrays.asList(names));
            mAdapter = new ArrayAdapter<String>(getActivity(), R.layout.item_drag_sort_row,
                    R.id.drag_sort_text_label, items);
            setListAdapter(mAdapter);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            mDragSortListView = (DragSortListView) inflater.inflate(R.layout.frg_drag_sort, container, false);
            // Remove support and the drag handle id are set before the view is returned, so they
            // are in place when onActivityCreated wires the listeners.
            mDragSortListView.setRemoveEnabled(true);
            mDragSortListView.setDragHandleId(R.id.drag_sort_view_id);
            return mDragSortListView;
        }

    }
}
