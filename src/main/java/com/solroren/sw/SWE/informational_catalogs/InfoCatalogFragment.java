/*
 * Shows the information catalog as a browsable folder list: DbInfoCatalogs runs a query described
 * by a ListState, and InfoCatalogAdapter displays its items and reports the folder they belong to.
 * Folder clicks, going back, search text, the two multi-select filters and file-content broadcasts
 * all edit mListState and then call refreshList, which reruns the same command and replaces the
 * adapter items. A search lifts the folder restriction for as long as it lasts, and the folder is
 * restored when the search is cleared. Items that are not folders are handed to an external viewer
 * app through a FileProvider URI.
 */
package com.solroren.sw.SWE.informational_catalogs;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.solroren.dbProviders.mainDb.SWE.informational_catalogs.FileManagerItem;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.SWE.informational_catalogs.adapter.InfoCatalogAdapter;
import com.solroren.sw.SWE.informational_catalogs.db.DbInfoCatalogs;
import com.solroren.sw.core.customization.FieldsNameMapping;
import com.solroren.sw.corelib.content.FileProviderUtils;
import com.solroren.sw.corelib.customization.FieldsNameCustomizer;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.outlets.MultiSelectValue;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;
import com.solroren.sw.corelib.ui.toolbar.filter.Filter;
import com.solroren.sw.corelib.ui.toolbar.filter.list.MultiSelectListAdapter;
import com.solroren.sw.corelib.widget.ListViewEmpty;
import com.solroren.sw.module.content.services.FileContentBroadCastReceiver;

import java.net.URLConnection;

public class InfoCatalogFragment extends ToolbarFragment implements AdapterView.OnItemClickListener {

    public static final String BUNDLE_LIST_STATE_KEY = "InfoCatalogFragment.BUNDLE_LIST_STATE_KEY";
    public static final String BUNDLE_PARENT_ID_KEY = "InfoCatalogFragment.BUNDLE_PARENT_ID_KEY";
    private static final String FILTER_TAG = "info_catalog_filter_tag";
    private static final int FILTER_ACTIVITY_TYPE_ID = 0;
    private static final int FILTER_GROUPS_ID = 1;

    private ListState mListState;
    private InfoCatalogAdapter mAdapter;
    private DbInfoCatalogs.DbInfoCatalogsCmd mCatalogsCmd;
    private ListViewEmpty mListViewEmpty;
    /**
     * Folder id to restore once the search text is cleared; it is also updated whenever the user
     * opens a folder or goes up, and it is kept across recreation.
     */
    private Integer mIdParentToSearch;
    /**
     * Paired with mIdParentToSearch: the fetchFolderContent value to restore when the search is
     * cleared.
     */
    private boolean mFetchFolderContentToSearch = true;
    private static final String BUNDLE_FETCH_FOLDER_CONTENT_KEY = "InfoCatalogFragment.BUNDLE_FETCH_FOLDER_CONTENT_KEY";

    /**
     * Refreshes the list when a file-content broadcast arrives; it is registered only between
     * onResume and onPause, so no refresh runs while the fragment is paused.
     */
    private FileContentBroadCastReceiver mMessageReceiver = new FileContentBroadCastReceiver<InfoCatalogFragment>(this) {
        @Override
        protected void onReceive(Context content, Intent intent, InfoCatalogFragment fragment) {
            if (fragment != null)
                fragment.refreshList();

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without saved state the list starts from a fresh ListState: no folder, no filters,
        // fetchFolderContent true.
        mListState = savedInstanceState != null ? savedInstanceState.getParcelable(BUNDLE_LIST_STATE_KEY) : new ListState();
        mIdParentToSearch = savedInstanceState != null ? (Integer) savedInstanceState.getSerializable(BUNDLE_PARENT_ID_KEY) : null;
        // Defaults to true both on first creation and when the saved bundle lacks the key.
        mFetchFolderContentToSearch = savedInstanceState == null || savedInstanceState.getBoolean(BUNDLE_FETCH_FOLDER_CONTENT_KEY, true);

        mShowNavigationBack = true;

        Logger.log(Event.InformationCatalogs, Activity.Create);
    }

    @Override
    public void onStart() {
        super.onStart();

        Logger.log(Event.InformationCatalogs, Activity.Open);
    }


    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout rootLayout, Bundle savedInstanceState) {
        super.onCreateView(inflater, rootLayout, savedInstanceState);

        View view = inflater.inflate(R.layout.frg_informational_catalogs, null);
        mListViewEmpty = (ListViewEmpty) view.findViewById(R.id.frg_info_catalog_list_view);

        // The command is created once here from mListState; every later change goes through
        // refreshList, which updates this same command.
        mCatalogsCmd = DbInfoCatalogs.getCatalogs(mListState);
        mAdapter = new InfoCatalogAdapter(getActivity(), mCatalogsCmd.getItems());

        mListViewEmpty.setAdapter(mAdapter);
        mListViewEmpty.setOnItemClickListener(this);

        rootLayout.addView(view);


        // The title shows the current folder's name only when that folder itself has a parent; at
        // the top level, or when there is no parent item, it uses the catalog label as customized
        // by FieldsNameCustomizer.
        FileManagerItem root = mAdapter.getParent();
        if(root != null && !TextUtils.isEmpty(root.mParentId)) {
            mFragmentToolbar.setTitle(root.mName);
        }
        else {
            mFragmentToolbar.setTitle(FieldsNameCustomizer.getCustomFieldNameById(R.string.label_main_menu_informational_catalog, SalesWorksApplication.getContext(), FieldsNameMapping.getResourceIdsMap()));
        }
    }

    @Override
    protected void onCreateToolbarMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateToolbarMenu(menu, menuInflater);
        // Sorting is not offered for this list, so the inherited sort item is hidden when the menu
        // has one.
        MenuItem item = menu.findItem(R.id.menu_sort);

        if (item != null) {
            item.setVisible(false);
        }
    }

    @Override
    protected SparseArray<Filter> getFiltersList() {
        SparseArray<Filter> filterList = super.getFiltersList();
        // The filters are built only once; hasFilters keeps the two entries from being added again
        // each time the list is requested. Their ids serve both as SparseArray keys and as the
        // cases in onFilterSelected.
        if (!hasFilters()) {
            Filter FilterActivityType = new Filter.FilterBuilder(Filter.Type.MULTISELECTLIST, FILTER_ACTIVITY_TYPE_ID, FILTER_TAG)
                    .setFilterExtraData(new MultiSelectListAdapter(getActivity(), DbInfoCatalogs.getActivityTypes()))
                    .setFilterName(R.string.label_informational_catalog_filter_activity)
                    .build();

            Filter filterGroups = new Filter.FilterBuilder(Filter.Type.MULTISELECTLIST, FILTER_GROUPS_ID, FILTER_TAG)
                    .setFilterExtraData(new MultiSelectListAdapter(getActivity(), DbInfoCatalogs.getGroups()))
                    .setFilterName(R.string.label_informational_catalog_filter_groups)
                    .build();

            filterList.put(FILTER_ACTIVITY_TYPE_ID, FilterActivityType);
            filterList.put(FILTER_GROUPS_ID, filterGroups);
        }

        return filterList;
    }

    @Override
    public void onResume() {
        super.onResume();

        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver, mMessageReceiver.getIntentFilter());

        // Back handling through the key listener is installed only when another activity hosts
        // this fragment, because InformationalCatalogActivity already routes Back to onBackPress.
        if(getView() != null && !(getActivity() instanceof InformationalCatalogActivity)) {
            setOnBackPressInterceptor();
        }
    }

    @Override
    public void onPause() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
        super.onPause();
    }

    @Override
    public void onFilterSelected(Filter filter) {
        super.onFilterSelected(filter);

        // A selected filter stores its MultiSelectValue in mListState and a deselected one sets it
        // to null; any other id changes nothing but still triggers a refresh.
        switch (filter.getFilterId()){
            case FILTER_ACTIVITY_TYPE_ID:
                mListState.activity = filter.isSelected() ? (MultiSelectValue) filter.getFilterValue() : null;
                break;
            case FILTER_GROUPS_ID:
                mListState.group = filter.isSelected() ? (MultiSelectValue) filter.getFilterValue() : null;
                break;
        }

        refreshList();
    }

    @Override
    public void onFiltersReset() {
        super.onFiltersReset();

        // Only the two filter values are cleared; the search text and current folder stay as they
        // are.
        mListState.resetFilters();
        refreshList();
    }

    @Override
    public void onSearchChanged(String searchString) {
        super.onSearchChanged(searchString);

        mListState.setSearchString(searchString);
        // A non-empty search clears parentId, so the query is not limited to the open folder.
        if(!TextUtils.isEmpty(searchString)) {
            // The folder is saved only while one is still set, so later keystrokes do not
            // overwrite it with the null left by the first one. Example: in folder 7, typing "a"
            // saves 7 and clears parentId; typing "ab" finds parentId null and keeps 7; clearing
            // the text restores 7.
            if(mListState.getParentId() != null) {
                mIdParentToSearch = mListState.getParentId();
                mFetchFolderContentToSearch = mListState.fetchFolderContent;
            }

            mListState.setParentId(null);
            mListState.fetchFolderContent = true;
        }
        else {
            // An empty search restores the saved folder and fetch flag; if no folder was ever
            // opened, mIdParentToSearch is null and the list returns to the top level.
            mListState.setParentId(mIdParentToSearch);
            mListState.fetchFolderContent = mFetchFolderContentToSearch;
        }

        refreshList();
    }

    /**
     * Reruns the existing command with the current mListState and hands the new items to the
     * adapter; every state change in this class ends here.
     */
    private void refreshList(){
        mCatalogsCmd.update(mListState);
        mAdapter.setItems(mCatalogsCmd.getItems());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The saved search folder is stored with the list state, so clearing a search after
        // recreation still returns to the same folder.
        outState.putParcelable(BUNDLE_LIST_STATE_KEY, mListState);
        outState.putSerializable(BUNDLE_PARENT_ID_KEY, mIdParentToSearch);
        outState.putBoolean(BUNDLE_FETCH_FOLDER_CONTENT_KEY, mFetchFolderContentToSearch);
    }

    @Override
    protected void onNavigationBackClick() {
        // Goes up one folder level when it can; the inherited back behaviour runs only at the top
        // level.
        if(!loadParentContent())
            super.onNavigationBackClick();
    }

    @Override
    public Integer getFragmentNameId() {
        return R.string.label_main_menu_informational_catalog;
    }

    @Override
    public boolean onBackPress() {
        // True only when there was no parent folder to go up to, and only then is Back logged;
        // otherwise the press was used to move up a level.
        boolean canBackPress = !loadParentContent();
        if(canBackPress)
            Logger.log(Event.InformationCatalogs, Activity.Back);

        return canBackPress;
    }

    private void setOnBackPressInterceptor(){
        // The view must be focusable in touch mode and hold focus for the listener to receive key
        // events.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener((v, keyCode, event) -> {
            // Only the key-up of Back is acted on and consumed; every other key event, including
            // the Back key-down, goes to normal handling.
            if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                onNavigationBackClick();

                return true;
            }
            return false;
        });
    }

    /**
     * Returns false and changes nothing when the adapter has no parent folder or that folder is at
     * the top level (empty mParentId).
     */
    private boolean loadParentContent(){
        FileManagerItem folder = mAdapter.getParent();
        if(folder != null && !TextUtils.isEmpty(folder.mParentId)){
            // Keeps the current folder's id but sets fetchFolderContent false, so the query is
            // told not to list that folder's own contents; the adapter's parent after the refresh
            // decides the title. mIdParentToSearch follows, so a later search restores this
            // position.
            mListState.parentId = Integer.valueOf(folder.mId);
            mIdParentToSearch = mListState.parentId;
            mListState.fetchFolderContent = false;
            refreshList();

            // Read again after refreshList, because the adapter now holds the new level's items
            // and parent.
            FileManagerItem parent = mAdapter.getParent();
            if (TextUtils.isEmpty(parent.mParentId))
                mFragmentToolbar.setTitle(FieldsNameCustomizer.getCustomFieldNameById(R.string.label_main_menu_informational_catalog, SalesWorksApplication.getContext(), FieldsNameMapping.getResourceIdsMap()));
            else
                mFragmentToolbar.setTitle(parent.mName);

            return true;
        }

        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        FileManagerItem item = mAdapter.getItem(position);
        // An mIsFolder value of 1 marks a folder; any other value is handled as a file.
        if(item.mIsFolder == 1){
            // mId is parsed as a decimal integer; an id that is not numeric throws
            // NumberFormatException.
            mListState.parentId = Integer.valueOf(item.mId);
            mIdParentToSearch = mListState.parentId;
            mListState.fetchFolderContent = true;
            mFragmentToolbar.setTitle(item.mName);
            // Opening a folder clears the stored search text, so the folder's contents are not
            // filtered by the earlier query.
            mListState.setSearchString("");

            refreshList();
        }
        else{
            openFile(item);


        }
    }

    private void openFile(FileManagerItem item) {
        // A file can only be opened from its local copy; without a local path the user sees an
        // error toast instead.
        if (!TextUtils.isEmpty(item.mLocalPath)) {
            Intent photoPickerIntent = new Intent(Intent.ACTION_VIEW);
            // The MIME type is guessed from the extension of the local path.
            String fileType = URLConnection.getFileNameMap().getContentTypeFor(item.mLocalPath);
            photoPickerIntent.setDataAndType(FileProviderUtils.getFileProviderUri(getContext(), item.mLocalPath), fileType);
            // The file is passed as a FileProvider content URI with a read grant, so the receiving
            // app can read it without access to the local path itself.
            photoPickerIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                startActivity(photoPickerIntent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(getActivity(),  R.string.label_error_application_not_avaible, Toast.LENGTH_SHORT).show();
            } catch (Exception e){
                Toast.makeText(getActivity(),  R.string.label_error_open_file, Toast.LENGTH_SHORT).show();             }
        } else {
            Toast.makeText(getActivity(), R.string.label_information_content_local_path_error, Toast.LENGTH_SHORT).show();
        }
    }
}
