/*
 * Drives a toolbar search. A menu item's action view shows the current query as underlined text,
 * and tapping it opens a dimmed, focusable popup that holds a SearchView. Text typed in the popup
 * comes back through onSearchChanged, which stores the query, copies it into the toolbar text and
 * forwards it to the caller's listener. initHelper must run before the popup can open, because it
 * binds the toolbar, menu item and text view that later calls use. Popup visibility and the query
 * are saved to a Bundle and read back in the constructor, so after recreation initHelper reopens
 * the popup or re-expands the item.
 */
package com.solroren.sw.core.toolbar.search;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solroren.sw.SWE.R;

/**
 * Serves as the click listener for the toolbar text, the search listener for the popup and the
 * dismiss listener for the popup.
 */
public class SearchHelper implements android.view.View.OnClickListener, ISearchListener, PopupWindow.OnDismissListener {

    private static final String BUNDLE_KEY_IS_SEARCH_POPUP_VISIBLE = "BUNDLE_KEY_IS_SEARCH_POPUP_VISIBLE";
    private static final String BUNDLE_KEY_IS_SEARCH_QUERY = "BUNDLE_KEY_IS_SEARCH_QUERY";

    /**
     * This is a plain TextView inside the menu item's action view, not a SearchView.
     */
    private TextView mSearchView;
    private SearchPopupWindow mSearchPopupWindow;
    private ISearchListener mSearchListener;
    private MenuItem mMenuItem;
    private Toolbar mToolbar;

    //orientation at the moment the popup was shown
    private int mLastOrientation = Configuration.ORIENTATION_PORTRAIT;

    /**
     * Set when the popup is shown and cleared on dismiss; it is saved so a recreated helper can
     * reopen the popup.
     */
    private boolean mIsPopupVisible;
    /**
     * Stays null until it is restored, passed to initHelper or typed.
     */
    private String mSearchQuery;


    /**
     * With a null bundle, both fields keep their defaults: false and null.
     */
    public SearchHelper(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            mIsPopupVisible = savedInstanceState.getBoolean(BUNDLE_KEY_IS_SEARCH_POPUP_VISIBLE, false);
            mSearchQuery = savedInstanceState.getString(BUNDLE_KEY_IS_SEARCH_QUERY);
        }
    }

    @Override
    public void onClick(View v) {
        // Relies on the toolbar bound in initHelper.
        openSearchPopup(mToolbar);
    }

    @Override
    public void onSearchChanged(String keywords) {
        // Keeps the toolbar text in step with the popup on every keystroke, before the caller is
        // notified.
        setSearchQuery(keywords);
        if (mSearchListener != null) {
            mSearchListener.onSearchChanged(keywords);
        }
    }

    @Override
    public void onDismiss() {
        mIsPopupVisible = false;
        // Leaving with an empty or null query collapses the item, and the collapse listener then
        // clears the query and notifies the caller. A non-empty query keeps the item expanded with
        // its text showing.
        if (TextUtils.isEmpty(mSearchQuery)) {
            MenuItemCompat.collapseActionView(mMenuItem);
        }
    }

    public void initHelper(Toolbar toolbar, ISearchListener searchListener, String lastSearch) {
        mToolbar = toolbar;
        mSearchListener = searchListener;
        // A non-empty lastSearch overrides the restored query; an empty or null one keeps it. For
        // example, a restored "cat" with lastSearch "" stays "cat".
        mSearchQuery = TextUtils.isEmpty(lastSearch) ? mSearchQuery : lastSearch;

        mMenuItem = toolbar.getMenu().findItem(R.id.menu_search);
        // Attached before any expand below, so a later collapse always runs the clearing listener.
        MenuItemCompat.setOnActionExpandListener(mMenuItem, mSearchActionViewExpandListener);

        View searchBar = MenuItemCompat.getActionView(mMenuItem);
        mSearchView = (TextView) searchBar.findViewById(R.id.toolbar_searchview_query);
        // ORs in the underline flag so the existing paint flags are kept.
        mSearchView.setPaintFlags(mSearchView.getPaintFlags()| Paint.UNDERLINE_TEXT_FLAG);
        mSearchView.setOnClickListener(this);
        mSearchView.setText(mSearchQuery);

        final int[] location = new int[2];
        toolbar.getLocationOnScreen(location);
        // If the popup was visible when state was saved, the item is expanded and the popup
        // reopened. Otherwise a non-empty query only expands the item so its text stays visible.
        if (mIsPopupVisible) {
            MenuItemCompat.expandActionView(mMenuItem);
            openSearchPopup(toolbar);
        } else if (!TextUtils.isEmpty(mSearchQuery)) {
            MenuItemCompat.expandActionView(mMenuItem);
        }
    }

    /**
     * Called only from onSearchChanged.
     */
    private void setSearchQuery(String query) {
        mSearchQuery = query;
        mSearchView.setText(mSearchQuery);
    }

    public String getSearchQuery() {
        return mSearchQuery;
    }

    /**
     * The Handler binds to the calling thread's Looper and runs the block 100 ms later. The
     * toolbar's screen position and size are read then, not at call time.
     */
    public void openSearchPopup(final Toolbar toolbar) {
        //show the popup after a short delay
        new Handler().postDelayed(new Runnable() {
            public void run() {
                final int[] location = new int[2];
                toolbar.getLocationOnScreen(location);

                Context context = MenuItemCompat.getActionView(mMenuItem).getContext();
                // A new popup is built on every open and seeded with the current query; this
                // helper is both its text listener and its dismiss listener.
                mSearchPopupWindow = new SearchPopupWindow(context, mSearchQuery, SearchHelper.this,
                        toolbar.getWidth(), toolbar.getHeight());
                mSearchPopupWindow.setOnDismissListener(SearchHelper.this);
                // Top-left gravity at the toolbar's screen y places the popup over the toolbar.
                mSearchPopupWindow.showAtLocation(MenuItemCompat.getActionView(mMenuItem), Gravity.TOP | Gravity.LEFT, 0, location[1]);
                mIsPopupVisible = true;
                // The recorded orientation lets onConfigurationChanged tell whether the device
                // rotated.
                mLastOrientation = context.getResources().getConfiguration().orientation;
            }
        }, 100);
    }

    /**
     * A focusable popup holding a SearchView, paired with a second full-screen, half-transparent
     * popup that dims the content behind it.
     */
    private static class SearchPopupWindow extends PopupWindow {

        private PopupWindow mBackgroundPopup;
        private int mLeftRightMargin;
        private ISearchListener mListener;

        public SearchPopupWindow(final Context context, final String lastSearch, final ISearchListener listener, int width, int height) {
            super(context);
            //left and right margin
            mLeftRightMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40.0F,
                    context.getResources().getDisplayMetrics());

            mListener = listener;
            this.setWidth(width - mLeftRightMargin);
            this.setHeight(height);
            this.setFocusable(true);
            this.setContentView(initSearchView(context, lastSearch));
            this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            //dimmed layer shown behind the popup
            View backgroundLayer = new View(context);
            backgroundLayer.setBackgroundColor(Color.BLACK);
            backgroundLayer.getBackground().setAlpha(128); //0 - 255, where 0 is transparent
            // This layer is not focusable, so focus and key input stay with the search popup.
            mBackgroundPopup = new PopupWindow(backgroundLayer, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
        }

        @Override
        public void showAtLocation(View parent, int gravity, int x, int y) {
            // The dim layer is shown first, and the search popup is anchored on its content view
            // so it stacks above it. x is shifted by half the margin to centre the popup; an 80px
            // margin gives x + 40.
            mBackgroundPopup.showAtLocation(parent, Gravity.NO_GRAVITY, 0, 0);
            super.showAtLocation(mBackgroundPopup.getContentView(), gravity, x + mLeftRightMargin / 2, y);
        }

        @Override
        public void dismiss() {
            // Both windows close together so the dim layer never outlives the popup.
            mBackgroundPopup.dismiss();
            super.dismiss();
        }

        public SearchView initSearchView(Context context, String lastSearch) {
            SearchView searchView = new SearchView(context);
            searchView.setBackgroundColor(Color.WHITE);
            // Keeps the input field expanded instead of collapsing to an icon.
            searchView.setIconifiedByDefault(false);
            // The text listener is attached only after this line, so seeding the restored query
            // fires neither the change callback nor the submit callback.
            searchView.setQuery(lastSearch, true);
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    // Submitting only closes the popup, since onQueryTextChange has already
                    // reported the text. Returning false leaves the default handling to
                    // SearchView.
                    dismiss();
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    mListener.onSearchChanged(newText);
                    return false;
                }
            });
            return searchView;
        }

    }

    /**
     * Expanding is always allowed. Collapsing clears the query and the toolbar text, then notifies
     * the caller with an empty string.
     */
    private MenuItemCompat.OnActionExpandListener mSearchActionViewExpandListener = new MenuItemCompat.OnActionExpandListener() {
        @Override
        public boolean onMenuItemActionExpand(MenuItem item) {
            return true;
        }

        @Override
        public boolean onMenuItemActionCollapse(MenuItem item) {
            mSearchQuery = "";
            mSearchView.setText(mSearchQuery);
            mSearchListener.onSearchChanged(mSearchQuery);
            return true;
        }
    };

    public void onSaveInstanceState(Bundle outState) {
        // Uses the same keys the constructor reads.
        outState.putBoolean(BUNDLE_KEY_IS_SEARCH_POPUP_VISIBLE, mIsPopupVisible);
        outState.putString(BUNDLE_KEY_IS_SEARCH_QUERY, mSearchQuery);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        // Only a real orientation change rebuilds an open popup, which reopens 100 ms later sized
        // to the rotated toolbar. Dismissing runs onDismiss, which clears the visible flag (and
        // collapses the item if the query is empty) until the reopened popup sets it again.
        if (mIsPopupVisible && mSearchPopupWindow != null && newConfig.orientation != mLastOrientation) {
            mSearchPopupWindow.dismiss();
            openSearchPopup(mToolbar);
        }
    }

}
