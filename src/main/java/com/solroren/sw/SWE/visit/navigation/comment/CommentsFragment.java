/*
 * Lists the earlier comments for one outlet, each shown as a date, a comma and the comment text.
 * The user can filter the list through the toolbar search, and a tapped comment is returned to the
 * host activity as an OK result. The outlet id comes from the constructor and is kept in saved
 * state, so a fragment recreated through the empty constructor queries the same outlet. Search
 * text passes from onSearchChanged to setUserVisibleHint to getLastSearchQuery, so a filter typed
 * on this pager page can be applied again later.
 */
package com.solroren.sw.SWE.visit.navigation.comment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.MenuItemCompat;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;

import java.util.List;

public class CommentsFragment extends ToolbarFragment implements AdapterView.OnItemClickListener {
    public static final String BUNDLE_KEY_OUTLET_ID = "BUNDLE_KEY_OUTLET_ID";
    private ArrayAdapter<String> mItemsAdapter;
    private String mSearchText = "";
    private String mTextAfterSwipe;
    private String mBundleSearch;
    private long mOutletId;
    /**
     * Picks rows for the outlet that have a non-null comment and Edit not equal to 1, newest
     * first. SQLite datetime() gives 19 characters in the form YYYY-MM-DD HH:MM:SS, and LENGTH
     * minus 9 keeps the first 10, which is the date. [OutletId] is replaced as text in
     * getTemplates.
     */
    private static String GET_CONTENT_FOR_СOMMENTS = "SELECT SUBSTR(datetime(OLCardDate), 1," +
            "LENGTH(datetime(OLCardDate))-9) || \", \" || Comments FROM tblOutletCardH  WHERE Comments " +
            "IS NOT NULL AND Edit <> 1 AND Ol_id = [OutletId]  ORDER BY datetime(OLCardDate) DESC ";


    /**
     * The framework uses this constructor on recreation. mOutletId then stays 0 until onCreateView
     * restores it from saved state.
     */
    public CommentsFragment() {
    }

    public CommentsFragment(long outletId) {
        mOutletId = outletId;
    }

    @Override
    public Integer getFragmentNameId() {
        return R.string.title_actitivity_templates_and_comments;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mToolbarUseMode = 2;
        mShowCommonMenuToolbar = true;

    }


    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong(BUNDLE_KEY_OUTLET_ID, mOutletId);
    }


    @Override
    public void onCreateView(LayoutInflater inflater, FrameLayout topViewParent, Bundle savedInstanceState) {
        // The outlet id is restored before getTemplates runs below. Without this step a recreated
        // fragment would query outlet 0.
        if (savedInstanceState != null) {
            mOutletId =  savedInstanceState.getLong(BUNDLE_KEY_OUTLET_ID);
        }

        View rootView = inflater.inflate(R.layout.fragment_template_and_coment, null);
        ListView listView = rootView.findViewById(R.id.list_view_template_comments);
        LinearLayout emptyView = rootView.findViewById(R.id.image_view_empty);

        mFragmentToolbar.setTitle(R.string.title_actitivity_templates_and_comments);
        mFragmentToolbar.setNavigationIcon(R.drawable.c__ic_ab_home_as_up);
        mFragmentToolbar.setNavigationOnClickListener(view -> getActivity().onBackPressed());

        List<String> items = getTemplates();
        mItemsAdapter = new ArrayAdapter<>(getActivity(), R.layout.item_templates_comments, items);
        listView.setAdapter(mItemsAdapter);

        listView.setEmptyView(emptyView);
        listView.setOnItemClickListener(this);
        // A saved search query is applied to the list at once and also kept in mBundleSearch, so
        // getLastSearchQuery can use it one more time.
        if (savedInstanceState != null && savedInstanceState.getString("BUNDLE_KEY_IS_SEARCH_QUERY") != null && mItemsAdapter != null) {
            mBundleSearch = savedInstanceState.getString("BUNDLE_KEY_IS_SEARCH_QUERY");
            mItemsAdapter.getFilter().filter(mBundleSearch);
        }
        topViewParent.addView(rootView);
    }

    @Override
    protected void onCreateToolbarMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateToolbarMenu(menu, menuInflater);

        // The sort and filter items come from the common toolbar menu and are removed. Done closes
        // the activity without setting a result, so the caller gets RESULT_CANCELED.
        menu.removeItem(R.id.menu_sort);
        menu.removeItem(R.id.menu_filter);

        MenuItemCompat.setShowAsAction(menu.add(Menu.NONE, R.id.done, Menu.NONE, R.string.svm_done_label)
                .setIcon(R.drawable._ic_ab_done), MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        int menuItemId = item.getItemId();
        if (menuItemId == R.id.done) {
            getActivity().finish();
            return true;
        } else {
            return super.onMenuItemClick(item);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String selectedItem = (String) parent.getItemAtPosition(position);
        if (selectedItem != null && !selectedItem.isEmpty()) {
            // Items look like "<date>, <comment>"; keep only the comment part
            String[] arrayWithSelectedItem = selectedItem.split(",", 2);
            selectedItem = arrayWithSelectedItem[1];
            selectedItem = selectedItem.substring(1);
        }

        Intent intent = new Intent();
        intent.putExtra(TemplateAndCommentViewPagerActivity.RESULT_TEMPLATE_OR_COMMENTS, selectedItem);
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    @Override
    public void onSearchChanged(String newFilter) {
        super.onSearchChanged(newFilter);
        mSearchText = newFilter;
        if (mItemsAdapter != null) {
            mItemsAdapter.getFilter().filter(mSearchText);
        }
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // The last non-empty search is remembered when the pager changes this page's visibility,
        // so it outlives a swipe to the other tab.
        if(mSearchText != null && !mSearchText.isEmpty()){
            mTextAfterSwipe = mSearchText;
        }
    }

    @Override
    protected String getLastSearchQuery() {
        // The text saved at a swipe is used first, and the restored bundle query is used only when
        // that is empty. Each source is cleared after use, so it is applied only once. The chosen
        // text goes to the adapter filter and to mSearchHelper rather than through the return
        // value.
        mSearchText = mTextAfterSwipe;
        mTextAfterSwipe = "";
        if (mSearchText == null || mSearchText.isEmpty()) {
            if (mBundleSearch != null && !mBundleSearch.isEmpty()) {
                mSearchText = mBundleSearch;
                mBundleSearch = null;
            }
        }
        mItemsAdapter.getFilter().filter(mSearchText);
        if (mSearchText != null) {
            mSearchHelper.onSearchChanged(mSearchText);
        }
        return "";
    }

    public List<String> getTemplates(){
        // The outlet id is a long, so the text put into the query can only be digits and a leading
        // minus sign.
        String query = GET_CONTENT_FOR_СOMMENTS.replace("[OutletId]", String.valueOf(mOutletId));
        return MainDbProvider.queryForList(cursor -> cursor.getString(0), query);
    }
}
