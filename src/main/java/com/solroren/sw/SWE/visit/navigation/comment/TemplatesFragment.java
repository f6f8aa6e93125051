/*
 * Shows the comment templates from the database in a list and filters them with the toolbar search
 * text. Tapping a row hands its text back to the calling activity as the result and closes the
 * activity. The search text can be kept in two places: mTextAfterSwipe, set in setUserVisibleHint,
 * and mBundleSearch, read from the saved bundle in onCreateView. getLastSearchQuery reads them in
 * that order, clears each one once used, reapplies the filter and pushes the text into the search
 * helper.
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

import androidx.core.view.MenuItemCompat;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;

import java.util.List;

public class TemplatesFragment extends ToolbarFragment implements
        AdapterView.OnItemClickListener
{
    /**
     * Returns one column, sorted by its text, so getTemplates reads column 0 of each row and gets
     * the templates in alphabetical order.
     */
    private static String GET_CONTENT_FOR_TEMPLATE = "SELECT Content FROM tblCommentTemplates ORDER BY Content ";
    private ArrayAdapter<String> mItemsAdapter;
    private String mSearchText;
    private String mTextAfterSwipe;
    private String mBundleSearch;

    @Override
    public Integer getFragmentNameId()
    {
        return R.string.title_actitivity_templates_and_comments;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mToolbarUseMode = 2;
        mShowCommonMenuToolbar = true;
    }

    @Override
    public void onCreateView(LayoutInflater inflater, FrameLayout container,
                             Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_template_and_coment, null);
        ListView givenTemplates = (ListView) view.findViewById(R.id.list_view_template_comments);
        LinearLayout nothingFound = (LinearLayout) view.findViewById(R.id.image_view_empty);

        // A type of 2 (the CENTRAL_DESTINATION value VisitCommentFragment puts in its intent)
        // shows the combined title. Any other type shows the templates title with its first letter
        // upper-cased, e.g. "templates" becomes "Templates".
        if (((TemplateAndCommentViewPagerActivity) getActivity()).mTypeActivity == 2)
            mFragmentToolbar.setTitle(R.string.title_actitivity_templates_and_comments);
        else
            mFragmentToolbar.setTitle(getResources().getString(R.string.title_templates_name).substring(0, 1).toUpperCase() + getResources().getString(R.string.title_templates_name).substring(1));

        mFragmentToolbar.setNavigationIcon(R.drawable.c__ic_ab_home_as_up);
        mFragmentToolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                getActivity().onBackPressed();
            }
        });

        List<String> templates = getTemplates();
        mItemsAdapter = new ArrayAdapter<String>(getActivity(),
                R.layout.item_templates_comments, templates);
        givenTemplates.setAdapter(mItemsAdapter);
        givenTemplates.setOnItemClickListener(this);
        // The empty view shows whenever the adapter has no rows, including when a filter matches
        // nothing.
        givenTemplates.setEmptyView(nothingFound);

        // A search query saved under this key is applied at once and also kept in mBundleSearch,
        // so getLastSearchQuery can hand it to the search helper later.
        if (savedInstanceState != null
                && savedInstanceState.getString("BUNDLE_KEY_IS_SEARCH_QUERY") != null
                && mItemsAdapter != null)
        {
            mBundleSearch = savedInstanceState.getString("BUNDLE_KEY_IS_SEARCH_QUERY");
            mItemsAdapter.getFilter().filter(mBundleSearch);
        }

        container.addView(view);
    }

    @Override
    protected void onCreateToolbarMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateToolbarMenu(menu, inflater);
        menu.removeItem(R.id.menu_sort);
        menu.removeItem(R.id.menu_filter);
        MenuItem mi = menu.add(Menu.NONE, R.id.done, Menu.NONE, R.string.svm_done_label)
                .setIcon(R.drawable._ic_ab_done);
        MenuItemCompat.setShowAsAction(mi, MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public void onSearchChanged(String text)
    {
        super.onSearchChanged(text);
        // Kept so setUserVisibleHint can carry a non-empty query over to mTextAfterSwipe.
        mSearchText = text;

        if (mItemsAdapter != null)
            mItemsAdapter.getFilter().filter(text);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);

        // Only a non-empty query is copied, so an empty search never overwrites one that is
        // already waiting.
        if (mSearchText != null && !mSearchText.isEmpty())
            mTextAfterSwipe = mSearchText;
    }

    @Override
    protected String getLastSearchQuery()
    {
        // The swipe text comes first and is cleared once read. The bundle text is used only when
        // there is no swipe text, and it is nulled so it applies once. Example: swipe "" and
        // bundle "ab" give the filter "ab", and mBundleSearch becomes null.
        mSearchText = mTextAfterSwipe;
        mTextAfterSwipe = "";

        if (mSearchText == null || mSearchText.isEmpty())
            if (mBundleSearch != null && !mBundleSearch.isEmpty())
            {
                mSearchText = mBundleSearch;
                mBundleSearch = null;
            }

        // With a null or empty text, ArrayAdapter's filter shows every template.
        mItemsAdapter.getFilter().filter(mSearchText);

        if (mSearchText != null)
            mSearchHelper.onSearchChanged(mSearchText);
        // Always returns an empty string; the restored text reaches the search view through
        // mSearchHelper above.
        return "";
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Reads from the filtered adapter, so the position matches the row the user sees.
        String result = (String) parent.getItemAtPosition(position);
        Intent intent = new Intent();
        // VisitCommentFragment.onActivityResult reads this key to fill its comment field.
        intent.putExtra("template_comments_send_result", result);
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item)
    {
        if (item.getItemId() == R.id.done)
        {
            // Finishes without setResult, so the caller gets RESULT_CANCELED and keeps its text.
            getActivity().finish();
            return true;
        }

        return super.onMenuItemClick(item);
    }

    /**
     * Get templates query
     *
     * @return list of templates
     */
    public static List<String> getTemplates()
    {
        // Maps column 0 of every row to a string.
        return MainDbProvider.queryForList(cursor -> cursor.getString(0), GET_CONTENT_FOR_TEMPLATE);
    }
}
