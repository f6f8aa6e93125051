/*
 * Lets the user pick one network from a searchable list and reports the pick to the target
 * fragment. The rows come from a DbNetworks.NetworksSqlCommand that is rerun with each change to
 * the search text. The selected row is a plain index held by NetworksAdapter, not by the ListView.
 * Each text change resets that index to 0. On recreation the index and the query are restored from
 * the saved state; otherwise the starting row is found by matching the network id passed to
 * newInstance. OK sends the chosen id and name, or Integer.MIN_VALUE and an empty name when the
 * index is past the end of the list.
 */
package com.solroren.sw.SWE.requests;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.DialogFragment;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.requests.db.DbNetworks;
import com.solroren.sw.corelib.db.collection.Column;
import com.solroren.sw.corelib.general.adapters.EntityListAdapter;

import java.util.List;

/**
 * Network selection dialog
 */
public class NetworkDialogFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Public key; newInstance stores the preselected id under it, and Integer.MIN_VALUE means that
     * no network is chosen.
     */
    public static final String BUNDLE_KEY_NETWORK_ID = "BUNDLE_KEY_NETWORK_ID";
    private static final String BUNDLE_KEY_SELECTION = "BUNDLE_KEY_SELECTION";
    private static final String BUNDLE_KEY_SEARCH_STRING = "BUNDLE_KEY_SEARCH_STRING";
    private NetworksAdapter mAdapter;
    private NetworkSelectionListener mSelectionListener;
    private SearchView mSearchView;
    /**
     * Created in onCreateView and then reused by the search listener through update(query) and
     * getItems().
     */
    private DbNetworks.NetworksSqlCommand networksSqlCommand;

    /**
     * Creates new instance of network selection dialog
     *
     * @param networkId - current selected network identifier
     */
    public static NetworkDialogFragment newInstance(int networkId) {
        NetworkDialogFragment frg = new NetworkDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(BUNDLE_KEY_NETWORK_ID, networkId);
        frg.setArguments(bundle);
        return frg;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View content = inflater.inflate(R.layout.frg_outlet_request_address, container);
        content.findViewById(R.id.frg_outlet_request_address_ok).setOnClickListener(this);
        LinearLayout searchLayout = content.findViewById(R.id.frg_outlet_request_address_header);
        // The search view is built before mAdapter and networksSqlCommand exist; its listener uses
        // them, so they must be assigned before the user can type.
        mSearchView = initSearchView();
        searchLayout.addView(mSearchView);
        ListView conterNetworks = content.findViewById(R.id.frg_outlet_request_address_list);

        // A saved query both filters the initial load and is put back into the search box, without
        // submitting it.
        String searchString = null;
        if (savedInstanceState != null)
            searchString = savedInstanceState.getString(BUNDLE_KEY_SEARCH_STRING);

        networksSqlCommand = DbNetworks.getOutletNetworks(searchString);
        mAdapter = new NetworksAdapter(getActivity(), networksSqlCommand.getItems());
        conterNetworks.setAdapter(mAdapter);
        if (searchString != null)
            mSearchView.setQuery(searchString, false);

        int selection;
        if (savedInstanceState != null) {
            selection = savedInstanceState.getInt(BUNDLE_KEY_SELECTION, 0);
        } else {
            selection = getNetworkPosition(getArguments().getInt(BUNDLE_KEY_NETWORK_ID, Integer.MIN_VALUE));
        }
        // The selection is applied after setQuery, so a reset to 0 by the query listener cannot
        // override the restored index.
        mAdapter.setSelection(selection);

        conterNetworks.setOnItemClickListener((parent, view, position, id) -> mAdapter.setSelection(position));
        // The cast requires the target fragment to implement NetworkSelectionListener.
        mSelectionListener = ((NetworkSelectionListener) getTargetFragment());
        return content;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style._AlertDialogThemeRounded);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), 0);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        return dialog;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.frg_outlet_request_address_ok) {
            // The bounds check covers an empty or shrunken list: for example, after a search with
            // no matches the count is 0, so 0 < 0 fails and MIN_VALUE with "" is reported.
            SpinnerItemModel networkItem = mAdapter.getSelection() < mAdapter.getCount()
                                           ? mAdapter.getItem(mAdapter.getSelection()) : null;
            mSelectionListener.onNetworkSelected(networkItem != null ? networkItem.mId : Integer.MIN_VALUE,
                                                 networkItem != null ? networkItem.mName : "");
            dismiss();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Both the selected index and the current query are saved, and onCreateView reads them
        // back on recreation.
        outState.putInt(BUNDLE_KEY_SELECTION, mAdapter.getSelection());
        outState.putString(BUNDLE_KEY_SEARCH_STRING, mSearchView.getQuery().toString());
        super.onSaveInstanceState(outState);
    }

    private SearchView initSearchView() {
        SearchView searchView = new SearchView(getActivity());
        searchView.setIconifiedByDefault(false);
        searchView.setQueryHint(getString(R.string.label_search));
        searchView.setBackgroundResource(R.drawable.c__edit_text_selector);
        // This runs before a listener is attached, so submitting the empty query triggers no
        // callbacks.
        searchView.setQuery("", true);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Submitting a search closes the dialog without calling the selection listener;
                // returning false leaves the SearchView's default submit handling in place.
                dismiss();
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // The index is reset before the rows are replaced, because an old index may not
                // fit the new result set.
                mAdapter.setSelection(0);
                networksSqlCommand.update(s);
                mAdapter.setItems(networksSqlCommand.getItems());
                return false;
            }
        });

        return searchView;
    }

    /**
     * Returns the row index whose mId matches, or 0 when the id is MIN_VALUE or not found. For
     * example, with ids [5, 7, 9], id 9 gives 2 and id 4 gives 0. The scan starts at 1; a match at
     * 0 would give the default 0 anyway.
     */
    private int getNetworkPosition(int currentNetworkId) {
        int position = 0;

        if (currentNetworkId == Integer.MIN_VALUE)
            return position;

        for (int i = 1, count = mAdapter.getCount(); i < count; i++) {
            if (mAdapter.getItem(i).mId == currentNetworkId) {
                position = i;
                break;
            }
        }
        return position;
    }

    /**
     * Model for networks list in spinner
     */
    public static class SpinnerItemModel {

        @Column(name = "ColumnId")
        public int mId;

        @Column(name = "ColumnName")
        public String mName;

        /**
         * Reads the id and name from the cursor's current row by column name; the cursor must
         * already be positioned on a row.
         */
        public SpinnerItemModel(Cursor cursor) {
            mId = cursor.getInt(cursor.getColumnIndex("ColumnId"));
            mName = cursor.getString(cursor.getColumnIndex("ColumnName"));
        }
    }

    /**
     * Single-choice adapter: the checked row is decided by mSelection in bindView, and row ids are
     * plain positions.
     */
    static class NetworksAdapter extends EntityListAdapter<SpinnerItemModel> {

        private int mSelection = 0;

        public NetworksAdapter(Context context, List<SpinnerItemModel> collection) {
            super(context, collection);
        }

        public void setSelection(int position) {
            mSelection = position;
            // notifyDataSetChanged makes bindView run again, so the checkmark moves to the new
            // row.
            this.notifyDataSetChanged();
        }

        public int getSelection() {
            return mSelection;
        }


        @Override
        public int getCount() {
            return mCollection.size();
        }

        @Override
        public SpinnerItemModel getItem(int position) {
            return mCollection.get(position);
        }

        @Override
        protected View newView(ViewGroup parent, int position) {
            View view = LayoutInflater.from(mContext)
                                      .inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            // Replaces the row height from the platform dropdown layout with WRAP_CONTENT, so each
            // row takes the height of its text.
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            view.setLayoutParams(lp);
            return view;
        }

        @Override
        protected void bindView(View view, int position) {
            CheckedTextView title = ((CheckedTextView) view);
            title.setText(getItem(position).mName);
            boolean checked = (position == mSelection);
            title.setChecked(checked);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }

    public interface NetworkSelectionListener {

        void onNetworkSelected(int id, String networkName);
    }


}
