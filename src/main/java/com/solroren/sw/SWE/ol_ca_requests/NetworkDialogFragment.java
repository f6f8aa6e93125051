/*
 * Shows a searchable single-choice list of networks in a dialog and reports the chosen network's
 * id and name back to its target fragment. The rows come from
 * DbRequestCreateEditContragent.getNetworkList, called with the search text. Each text change
 * reloads the rows, resets the selection to the first row and enables OK only when rows remain.
 * NetworksAdapter holds the selected index and draws the check mark. The fragment reads the choice
 * from the adapter on OK and saves it, with the search text, across recreation.
 */
package com.solroren.sw.SWE.ol_ca_requests;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.DialogFragment;

import com.solroren.dbProviders.mainDb.SWE.spinner.SpinnerItemModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.ol_ca_requests.db.DbRequestCreateEditContragent;
import com.solroren.sw.corelib.general.adapters.EntityListAdapter;

import java.util.List;

public class NetworkDialogFragment extends DialogFragment implements View.OnClickListener
{
    /**
     * Keys for the checked row's index and the search text kept in the saved instance state; the
     * index only makes sense together with the text that produced the rows.
     */
    private static final String BUNDLE_KEY_SELECTION = "BUNDLE_KEY_SELECTION";
    private static final String BUNDLE_KEY_SEARCH_STRING = "BUNDLE_KEY_SEARCH_STRING";

    /**
     * Argument holding the value given to newInstance; getNetworkPosition compares it with item
     * names, not ids, to pick the initial row.
     */
    public static final String BUNDLE_KEY_NETWORK_ID = "BUNDLE_KEY_NETWORK_ID";

    private Button mOkButton;
    private NetworksAdapter mAdapter;
    private NetworkSelectionListener mSelectionListener;
    private SearchView mSearchView;

    public static NetworkDialogFragment newInstance(String networkId)
    {
        NetworkDialogFragment fragment = new NetworkDialogFragment();
        Bundle args = new Bundle();
        args.putString(BUNDLE_KEY_NETWORK_ID, networkId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The title bar is removed both here and in onCreateDialog, which builds the window
        // itself.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style._AlertDialogThemeRounded);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.frg_outlet_request_address, container);

        mOkButton = (Button) view.findViewById(R.id.frg_outlet_request_address_ok);
        mOkButton.setOnClickListener(this);

        LinearLayout searchLayout = (LinearLayout) view.findViewById(R.id.frg_outlet_request_address_header);
        mSearchView = initSearchView();
        searchLayout.addView(mSearchView);

        ListView listView = (ListView) view.findViewById(R.id.frg_outlet_request_address_list);
        // On first creation the rows are loaded with a null filter; after recreation the saved
        // search text reloads the same filtered rows.
        mAdapter = new NetworksAdapter(getActivity(), DbRequestCreateEditContragent.getNetworkList(savedInstanceState == null ? null : savedInstanceState.getString(BUNDLE_KEY_SEARCH_STRING)));
        listView.setAdapter(mAdapter);
        // setQuery runs only after mAdapter exists, because the text-change listener uses mAdapter
        // and mOkButton.
        if (savedInstanceState != null)
            mSearchView.setQuery(savedInstanceState.getString(BUNDLE_KEY_SEARCH_STRING), false);

        // The selection is set after setQuery, because a query change handled by the listener
        // resets it to 0. A saved index takes priority over the argument lookup, which falls back
        // to row 0.
        mAdapter.setSelection(savedInstanceState != null ? savedInstanceState.getInt(BUNDLE_KEY_SELECTION, 0) :
                getNetworkPosition(requireArguments().getString(BUNDLE_KEY_NETWORK_ID)));
        // Tapping a row only moves the check mark; the choice is reported only when OK is pressed.
        listView.setOnItemClickListener((parent, view1, position, id) -> mAdapter.setSelection(position));

        // A target fragment implementing NetworkSelectionListener must be set before the dialog is
        // shown, because both this cast and the call in onClick depend on it.
        mSelectionListener = (NetworkSelectionListener) getTargetFragment();

        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Dialog dialog = new Dialog(getActivity(), 0);
        Window window = dialog.getWindow();
        window.requestFeature(Window.FEATURE_NO_TITLE);
        // ADJUST_RESIZE shrinks the dialog window when the keyboard opens for the search field, so
        // the list and OK button stay reachable.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        return dialog;
    }

    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.frg_outlet_request_address_ok)
        {
            // Reads the row at the adapter's selected index; OK is disabled whenever a search
            // change leaves no rows.
            SpinnerItemModel networkSelected = mAdapter.getItem(mAdapter.getSelection());
            // A null row is reported as Integer.MIN_VALUE with an empty name; otherwise mId must
            // be a decimal integer string, or parseInt throws NumberFormatException.
            mSelectionListener.onNetworkSelected(
                    networkSelected != null ? Integer.parseInt(networkSelected.mId) : Integer.MIN_VALUE,
                    (networkSelected != null ? networkSelected.mName : ""));
            dismiss();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        outState.putInt(BUNDLE_KEY_SELECTION, mAdapter.getSelection());
        outState.putString(BUNDLE_KEY_SEARCH_STRING, mSearchView.getQuery().toString());
        super.onSaveInstanceState(outState);
    }

    private SearchView initSearchView()
    {
        SearchView searchView= new SearchView(requireActivity());
        // Keeps the search field expanded rather than collapsed to an icon.
        searchView.setIconifiedByDefault(false);

        // hint label
        searchView.setQueryHint(getString(R.string.label_search));
        searchView.setBackgroundResource(R.drawable.c__edit_text_selector);

        // to clear the text in the field
        searchView.setQuery("", true);

        // The listener is attached after the initial setQuery, so that call cannot reach
        // onQueryTextChange while mAdapter is still null.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener()
        {
            @Override
            public boolean onQueryTextSubmit(String query)
            {
                // Submitting the search closes the dialog without calling the selection listener;
                // returning false leaves the SearchView's default submit handling in place.
                dismiss();
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText)
            {
                // Each change re-queries the database with the new text. The selection returns to
                // row 0 because the old index referred to the previous rows: with row 3 checked,
                // narrowing the list to 2 rows would leave index 3 out of range.
                mAdapter.setSelection(0);
                mAdapter.setItems(DbRequestCreateEditContragent.getNetworkList(newText));
                mOkButton.setEnabled(mAdapter.getCount() > 0);

                return false;
            }
        });

        return searchView;
    }

    /**
     * Returns the index of the first row whose name equals networkName, or 0 when networkName is
     * null or nothing matches. The loop starts at 1, so a match at row 0 and no match both give 0;
     * with rows A, B, C, the name C gives 2.
     */
    private int getNetworkPosition(String networkName)
    {
        if (networkName != null)
        {
            int count = mAdapter.getCount();
            for (int i = 1; i < count; i++)
            {
                if (mAdapter.getItem(i).mName.equals(networkName))
                {
                    return i;
                }
            }
        }
        return 0;
    }

    public interface NetworkSelectionListener
    {
        void onNetworkSelected(int networkId, String networkName);
    }

    /**
     * mSelection is an index into the current rows and is not adjusted when setItems replaces
     * them, so callers reset it themselves.
     */
    static class NetworksAdapter extends EntityListAdapter<SpinnerItemModel>
    {
        private int mSelection = 0;

        public NetworksAdapter(Context context, List<SpinnerItemModel> items)
        {
            super(context, items);
        }

        public void setSelection(int selection)
        {
            mSelection = selection;
            // Redraws every row so the old check mark clears and the new one appears.
            this.notifyDataSetChanged();
        }

        public int getSelection()
        {
            return mSelection;
        }

        @Override
        public int getCount()
        {
            return mCollection.size();
        }

        @Override
        public SpinnerItemModel getItem(int position)
        {
            return mCollection.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            // The position doubles as the id, so ids shift whenever the rows are filtered.
            return position;
        }

        @Override
        protected View newView(ViewGroup parent, int viewType)
        {
            View view = LayoutInflater.from(mContext).inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            // Forces WRAP_CONTENT height on the inflated row, so it sizes to its text instead of
            // the layout's preferred item height.
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            view.setLayoutParams(lp);
            return view;
        }

        @Override
        protected void bindView(View view, int position)
        {
            CheckedTextView itemView = (CheckedTextView) view;
            itemView.setText(getItem(position).mName);
            // Only the row at mSelection is drawn checked.
            itemView.setChecked(position == mSelection);
        }
    }
}
