package com.solroren.sw.corelib.ui.toolbar.search;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.solroren.sw.corelib.R;

/**
 * Owns the toolbar search item (R.id.menu_search with a SearchView as its collapsible action
 * view). The query and the expanded state survive recreation through the Bundle.
 */
public class SearchHelper implements ISearchListener, SearchView.OnQueryTextListener {

    private static final String BUNDLE_KEY_IS_SEARCH_SELECTED = "BUNDLE_KEY_IS_SEARCH_SELECTED";
    private static final String BUNDLE_KEY_IS_SEARCH_QUERY = "BUNDLE_KEY_IS_SEARCH_QUERY";

    private SearchView mSearchView;
    private ISearchListener mSearchListener;
    private boolean mIsSearchSelected;
    private String mSearchQuery;

    public SearchHelper(Bundle savedInstanceState) {
        loadState(savedInstanceState);
    }

    /** Takes the state written by {@link #onSaveInstanceState}; the listener is not told. */
    public void loadState(Bundle state) {
        if (state != null) {
            mIsSearchSelected = state.getBoolean(BUNDLE_KEY_IS_SEARCH_SELECTED, false);
            setSearchQuery(state.getString(BUNDLE_KEY_IS_SEARCH_QUERY));
        }
    }

    /** Sets the query (and the search field) without telling the listener. */
    public void setSearchQuery(String query) {
        mSearchQuery = query;
        if (mSearchView != null && !TextUtils.equals(mSearchView.getQuery(), query == null ? "" : query)) {
            mSearchView.setOnQueryTextListener(null);
            mSearchView.setQuery(query, false);
            mSearchView.setOnQueryTextListener(this);
        }
    }

    /**
     * A saved query wins over an empty lastSearch. With a query, or when search was open, the item
     * is expanded again. In a pager the page's fragments share one toolbar, and the page that
     * builds the menu last owns the search view.
     */
    public void initHelper(Toolbar toolbar, ISearchListener searchListener, String lastSearch, boolean isInPager) {
        mSearchListener = searchListener;
        mSearchQuery = TextUtils.isEmpty(lastSearch) ? mSearchQuery : lastSearch;

        MenuItem menuItem = toolbar.getMenu().findItem(R.id.menu_search);
        if (!(menuItem.getActionView() instanceof SearchView)) {
            menuItem.setActionView(new SearchView(toolbar.getContext()));
            menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        }
        mSearchView = (SearchView) menuItem.getActionView();
        mSearchView.setOnQueryTextListener(null);
        if (mIsSearchSelected || !TextUtils.isEmpty(mSearchQuery)) {
            menuItem.expandActionView();
            mSearchView.setQuery(mSearchQuery, false);
        }
        mSearchView.setOnQueryTextListener(this);
    }

    /**
     * Called when the search item expands (true) or collapses (false). Collapsing clears the query
     * and tells the listener.
     */
    public void setSearchSelected(boolean selected) {
        mIsSearchSelected = selected;
        if (!selected && !TextUtils.isEmpty(mSearchQuery)) {
            onSearchChanged("");
        }
    }

    public String getSearchQuery() {
        return mSearchQuery;
    }

    /** Takes the focus (and the keyboard) from the search field. */
    public void clearFocus() {
        if (mSearchView != null && mSearchView.hasFocus()) {
            InputMethodManager imm = (InputMethodManager) mSearchView.getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null)
                imm.hideSoftInputFromWindow(mSearchView.getWindowToken(), 0);
            mSearchView.clearFocus();
        }
    }

    @Override
    public void onSearchChanged(String keywords) {
        mSearchQuery = keywords;
        if (mSearchListener != null) {
            mSearchListener.onSearchChanged(keywords);
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        clearFocus();
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        if (!TextUtils.equals(newText, mSearchQuery == null ? "" : mSearchQuery))
            onSearchChanged(newText);
        return true;
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(BUNDLE_KEY_IS_SEARCH_SELECTED, mIsSearchSelected);
        outState.putString(BUNDLE_KEY_IS_SEARCH_QUERY, mSearchQuery);
    }
}
