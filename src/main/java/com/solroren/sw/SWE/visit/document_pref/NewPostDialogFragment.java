/*
 * Dialog for picking a delivery branch from a region, city and branch hierarchy, with search. The
 * adapter holds the levels and the selection. Typing is delayed through a SearchStopperThread,
 * which calls performSearch back, and that call runs the search on the list's thread. OK is
 * enabled only while the selection is at NEW_POST_LEVEL. It hands the selection to the listener
 * and then dismisses. The selection survives recreation through the saved instance state.
 */
package com.solroren.sw.SWE.visit.document_pref;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.DialogFragment;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.visit.document_pref.db.NewPostDataProvider;
import com.solroren.sw.corelib.ui.toolbar.search.ISearchStopperListener;
import com.solroren.sw.corelib.ui.toolbar.search.SearchStopperThread;

public class NewPostDialogFragment extends DialogFragment
        implements View.OnClickListener, ISearchStopperListener {
    private static final String BUNDLE_KEY_SELECTED_MODEL = "BUNDLE_KEY_SELECTED_MODEL";
    private NewPostFilterAdapter mAdapter;
    private ListView mListView;
    private SearchView mSearchView;
    /**
     * Set when this code empties the query itself, so the text-change event that follows starts no
     * search; that callback resets it.
     */
    private boolean mIgnoreSearch;
    /**
     * Set back to null after a search runs or the query is submitted, so the next keystroke
     * creates a fresh stopper.
     */
    private SearchStopperThread mSearchThread;
    private NewPostSelectionListener mSelectionListener;
    private Button mOkButton;

    public void setSelectionListener(NewPostSelectionListener listener) {
        mSelectionListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.frg_outlet_request_address, container);

        mOkButton = (Button) v.findViewById(R.id.frg_outlet_request_address_ok);
        mOkButton.setOnClickListener(this);

        LinearLayout listHeader = (LinearLayout) v.findViewById(R.id.frg_outlet_request_address_header);

        mListView = (ListView) v.findViewById(R.id.frg_outlet_request_address_list);
        mListView.setDivider(null);
        mAdapter = new NewPostFilterAdapter(getActivity());
        mAdapter.setListView(mListView);
        // The search view and the adapter's two header views go into a fixed header layout above
        // the list, not into the list rows.
        mSearchView = initSearchView();
        listHeader.addView(mSearchView);
        listHeader.addView(mAdapter.getHeaderViewZero());
        listHeader.addView(mAdapter.getHeaderViewOne());

        NewPostGeographyValueModel selected = (savedInstanceState != null)
                ? savedInstanceState.getParcelable(BUNDLE_KEY_SELECTED_MODEL)
                : null;

        if (selected != null) {
            mAdapter.onSelectedItem(selected);
        }
        // Called before the adapter is attached, so the button already reflects a restored
        // selection.
        enableSave();
        mListView.setAdapter(mAdapter);


        // The search is cleared first, so the adapter's own handler works on the unfiltered
        // hierarchy.
        mAdapter.getHeaderViewZero().setOnClickListener(v1 -> {
            clearSearch();
            mAdapter.getOnClickListener().onClick(v1);
            enableSave();
        });

        mListView.setOnItemClickListener((parent, view, position, id) -> {
            // The query is read before clearSearch empties it. For a result picked during a
            // search, checkParents rebuilds the parent path from the item at position − 1;
            // position 0 is skipped.
            boolean searching = !TextUtils.isEmpty(mSearchView.getQuery());
            clearSearch();
            if(searching && position > 0) {
                mAdapter.checkParents(mAdapter.getItem(position-1));
            }
            mAdapter.getOnItemClickListener().onItemClick(parent, view, position, id);
            enableSave();
        });

        // Returns false so the list still gets the touch for scrolling and clicks.
        mListView.setOnTouchListener((v1, event) -> {
            hideKeyboard(v1);
            return false;
        });

        return v;
    }

    /**
     * Guarded on a non-empty query: the flag is set only when the query actually changes, so it
     * does not swallow the user's next keystroke.
     */
    private void clearSearch() {
        if (!TextUtils.isEmpty(mSearchView.getQuery())) {
            mAdapter.clearSearch();
            mIgnoreSearch = true;
            mSearchView.setQuery("", false);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // No title bar, resizes for the keyboard, and touching outside does not close it.
        Dialog dialog = new Dialog(getActivity(), R.style._AlertDialogThemeRounded);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.frg_outlet_request_address_ok: {
                if (mSelectionListener != null) {
                    NewPostGeographyValueModel selectedItem = mAdapter.getSelectedItem();
                    if (selectedItem != null) {
                        mSelectionListener.onAddressSelected(selectedItem);
                    }
                }

                // Dismisses whether or not a listener or a selection exists.
                dismiss();
                break;
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable(BUNDLE_KEY_SELECTED_MODEL, mAdapter.getSelectedItem());

        super.onSaveInstanceState(outState);
    }

    @Override
    public void performSearch() {
        // Posting to the list moves the work from the stopper's callback onto the UI thread before
        // the adapter and views are touched.
        mListView.post(() -> {
            String query = mSearchView.getQuery().toString();
            mAdapter.search(query);
            // An empty query also clears the selection, which disables OK.
            if (TextUtils.isEmpty(query))
                mAdapter.onSelectedItem(null);
            enableSave();
            mSearchThread = null;
        });
    }

    private void enableSave() {
        // Branch level only: a region or city selection keeps OK disabled.
        mOkButton.setEnabled(mAdapter.getSelectedItem() != null
                && mAdapter.getSelectedItem().mLevel == NewPostDataProvider.NEW_POST_LEVEL);
    }

    public interface NewPostSelectionListener {
        void onAddressSelected(NewPostGeographyValueModel model);
    }

    private SearchView initSearchView() {
        final SearchView searchView = new SearchView(getActivity());
        searchView.setIconifiedByDefault(false);
        searchView.setQueryHint(getString(R.string.label_search));
        searchView.setBackgroundResource(R.drawable.c__edit_text_selector);
        // Runs before the listener is set, so this initial query starts no search.
        searchView.setQuery("", true);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String newText) {
                mSearchThread = null;
                hideKeyboard(searchView);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                if (!mIgnoreSearch) {
                    // While a stopper exists, each keystroke calls start on that same stopper with
                    // its 500 ms delay instead of creating another one.
                    if (mSearchThread == null) {
                        mSearchThread = new SearchStopperThread(NewPostDialogFragment.this, 500);
                    }
                    mSearchThread.start();
                } else {
                    mIgnoreSearch = false;
                }
                return false;
            }

        });
        return searchView;
    }

    private void hideKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
