/*
 * Shows a filterable, searchable, sortable list of information entries and opens the one the user
 * taps. Every filter, search, sort or broadcast change feeds the current filter fields into one
 * reused list command and hands its items to the adapter. A tapped entry either goes to the
 * content screen or has its stored archive unpacked and classified as MHT, a refresh-redirect page
 * or a zipped HTML site before the detail screen opens. A receiver registered only between
 * onResume and onPause requeries the list when a matching broadcast arrives, and opening a new
 * entry marks it viewed and broadcasts that inside the app.
 */
package com.solroren.sw.SWE.information;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.solroren.dbProviders.FilterSqlCommand;
import com.solroren.dbProviders.mainDb.SWE.information.InformationListModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.binders.InformationNotifications;
import com.solroren.sw.SWE.information.db.DbInformation;
import com.solroren.sw.SWE.utils.MHTUtil;
import com.solroren.sw.corelib.function.Action2;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;
import com.solroren.sw.corelib.ui.toolbar.filter.Filter;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.CustomFilter;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.db.DbCustomFilters;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.view.CustomFilters;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListAdapter;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListItemValueModel;
import com.solroren.sw.corelib.ui.toolbar.sort.SortHelper;
import com.solroren.sw.corelib.utils.SpamProtectedAction;
import com.solroren.sw.corelib.widget.ListViewEmpty;
import com.solroren.sw.logback.Log;
import com.solroren.sw.module.content.ContentActivity;
import com.solroren.sw.module.content.services.FileContentBroadCastReceiver;
import com.solroren.sw.module.global.utils.ZIPUtil;
import com.solroren.sw.module.global.utils.filter.ActionBarSearchQueryFilter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;

public class InformationListFragment extends ToolbarFragment implements AdapterView.OnItemClickListener {
    /**
     * Starts from the "KEY_ONLY_NOT_VIEWED" intent extra; after that it follows the not-viewed
     * checkbox filter and is cleared by a filter reset.
     */
    private boolean mNotViwedFilter;

    /**
     * -1 is the starting and reset value; deselecting the list filter stores
     * DbInformation.ITEMS_ALL instead.
     */
    private int mDestination = -1;
    private int mType = -1;
    /**
     * Prepared SQL from the custom filter, or null when none is applied.
     */
    private String mCustomFilter;
    private String mFavoriteFilter;
    /**
     * Created once in onCreate and re-run through update() on every change, so
     * getFilterSqlExpression always reads the latest query.
     */
    private DbInformation.DbInformationListCmd mInformationListCmd;
    private InformationListAdapter mAdapter;
    private ActionBarSearchQueryFilter mSearchFilter;

    /**
     * Returned by getFormUIID.
     */
    private static final String FORM_UUID = "{AAA16BEB-2B26-4E66-AA60-96BF86CBDAD0}";
    private static final String FILTER_TAG = "InformationListFragment.FILTER_TAG";
    /**
     * These ids are the keys in the filter SparseArray and the cases in onFilterSelected.
     */
    private static final int FILTER_DESTINATION_INFORMATION = 0;
    private static final int FILTER_TYPE_INFORMATION = 1;
    private static final int FILTER_CUSTOM = 2;
    private static final int FILTER_NOT_VIEWED = 3;
    /**
     * Display modes sent to InformationDetailActivity as the file-expansion extra.
     */
    public static final int MHT = 0;
    public static final int URL = 1;
    public static final int HTML = 2;

    /**
     * Substrings searched for in the unpacked data to tell a redirect page from a plain HTML site.
     */
    private static final String URL_PATTERN = "http-equiv = \"refresh\"";
    private static final String HTML_PATTERN = "<html";

    private static final String URL_FILE_PREFIX = "file://";
    /**
     * Clicks run the action that SpamProtectedAction builds around doItemClick, not doItemClick
     * directly.
     */
    private final Action2<View, Integer> mOnItemClickAction =
            new SpamProtectedAction<>((Action2<View, Integer>) this::doItemClick).getAction();
    /**
     * Built once and reused for each onResume registration and onPause unregistration.
     */
    private final ContentBroadCastReceiver mBroadcastReceiver = new ContentBroadCastReceiver(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mShowNavigationBack = true;

        Bundle extras = requireActivity().getIntent().getExtras();
        // A missing extras bundle counts as false.
        mNotViwedFilter = extras != null && extras.getBoolean("KEY_ONLY_NOT_VIEWED");

        mSearchFilter = new ActionBarSearchQueryFilter();
        mSearchFilter.setSearchProjection(DbInformation.getSearchProjection());

        // Sort is passed as an empty string here because onResume calls updateInformationList,
        // which applies the real sort before the list is shown.
        mInformationListCmd = DbInformation.createInformationListList(mDestination, mType, "", mSearchFilter.getCondition(), mCustomFilter, mFavoriteFilter, mNotViwedFilter);
        mAdapter = new InformationListAdapter(getActivity(), mInformationListCmd.getItems());
        Logger.log(Event.Information, Activity.Create);
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.log(Event.Information, Activity.Open);
    }

    @Override
    public void onCreateView(LayoutInflater inflater, FrameLayout root, Bundle savedInstanceState) {
        mFragmentToolbar.setTitle(R.string.label_information_title);
        ListViewEmpty listView = new ListViewEmpty(getActivity());

        listView.setOnItemClickListener(this);
        listView.setAdapter(mAdapter);
        root.addView(listView);
    }

    @Override
    public void onPause() {
        // Unregisters before super.onPause to pair with the registration in onResume.
        getContext().unregisterReceiver(mBroadcastReceiver);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getContext() != null){
            // Only API 33 and later have the flag overload; RECEIVER_NOT_EXPORTED keeps other apps
            // from reaching the receiver.
            if(Build.VERSION.SDK_INT >= 33){
                getContext().registerReceiver(mBroadcastReceiver, mBroadcastReceiver.getIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
            } else {
                getContext().registerReceiver(mBroadcastReceiver, mBroadcastReceiver.getIntentFilter());
            }
        }
        // Requeries on each resume so changes made while the fragment was paused show up.
        updateInformationList();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View v, int pos, long id) {
        mOnItemClickAction.run(v, pos);
    }

    /**
     * Content-backed items go to ContentActivity; any other item's archive is unpacked and checked
     * in order as MHT, then refresh page, then HTML site, and an error toast is shown if none
     * fits.
     */
    private void doItemClick(View view, int position) {
        InformationListModel item = mAdapter.getItem(position);
        final String infoId = item.info_Id;
        if (item.isLoadContent) {
            Logger.log(Event.Information, Activity.Click);
            Intent intent = new Intent(getActivity(), ContentActivity.class);
            intent.putExtra("ContentActivity.EXTRAS_KEY_CDB_ENTITY_ID", infoId);
            // Entity type id 1 is passed as a fixed value.
            intent.putExtra("ContentActivity.EXTRAS_KEY_CDB_ENTITY_TYPE_ID", 1);
            startActivity(intent);
        } else {
            // Null when reading or unzipping the archive throws.
            final ByteArrayOutputStream data = getInformationImage(infoId);
            if (data != null) {
                // Tries an MHT export first; a null result sends the data on to the text checks.
                final String htmlData = getInformationImageURL(data);
                final String name = item.info_ShortName;
                if (htmlData != null) {
                    Logger.log(Event.Information, Activity.Click);
                    startInformationDetailActivity(htmlData, name, view, MHT);
                } else {
                    // Decodes the unpacked bytes with the platform default charset.
                    String stringData = data.toString();
                    if (stringData.contains(URL_PATTERN)) {
                        // The refresh page's raw text is passed as the URL extra.
                        startInformationDetailActivity(stringData, name, view, URL);
                    } else if (stringData.contains(HTML_PATTERN)) {
                        // The raw archive is read again because the whole site has to be
                        // extracted, not just the single stream from getInformationImage.
                        byte[] zipFile = DbInformation.getInformationImageCursor(infoId);
                        ZIPUtil zipUtil = new ZIPUtil();
                        try {
                            File extractedFile = zipUtil.unzipSite(new ByteArrayInputStream(zipFile),
                                    (getActivity().getExternalCacheDir() != null ? getActivity().getExternalCacheDir() : getActivity().getCacheDir()).toString() + "/" + infoId.replace("{", "").replace("}", ""));
                            MediaScannerConnection.scanFile(getContext(), new String[]{URL_FILE_PREFIX + extractedFile.getAbsolutePath()},
                                    null, null);
                            startInformationDetailActivity(URL_FILE_PREFIX + extractedFile.getAbsolutePath(), name, view, HTML);
                        } catch (IllegalStateException e) {
                            Toast.makeText(getContext(), R.string.label_information_mht_opening_error, Toast.LENGTH_LONG).show();
                        }
                        // Reached after both success and a caught failure, so the ZIPUtil is
                        // closed either way.
                        try {
                            zipUtil.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        Toast.makeText(getActivity(), R.string.label_information_mht_opening_error, Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                Toast.makeText(getActivity(), R.string.label_information_mht_opening_error, Toast.LENGTH_SHORT).show();
            }
        }
        // Runs after any opening attempt, even a failed one, and only for non-content items still
        // marked new, so each entry is marked viewed once.
        if (item.viewStatus == DbInformation.NEW_INFORMATION_MESSAGE && !item.isLoadContent) {
            DbInformation.setViewStatus(infoId);
            DbInformation.setViewedInformation();
            Intent intent = new Intent(InformationNotifications.INF_SERVICE_BCAST_FILTER);
            if(getContext() != null) {
                // Limiting the broadcast to this package keeps it inside the app.
                intent.setPackage(getContext().getPackageName());
                getContext().sendBroadcast(intent);
            }
        }
    }

    /**
     * fileExpansion is MHT, URL or HTML; the tapped row is marked selected after the activity
     * starts.
     */
    private void startInformationDetailActivity(String htmlData, String name, View view, int fileExpansion) {
        Intent dialog = new Intent(getActivity(), InformationDetailActivity.class);
        dialog.putExtra("InformationDetailActivity.INFORMATION_IMAGE_URL", htmlData);
        dialog.putExtra("InformationDetailActivity.EXTRAS_INFORMATION_NAME", name);
        dialog.putExtra("InformationDetailActivity.EXTRAS_FILE_EXPANSION", fileExpansion);
        startActivity(dialog);
        view.setSelected(true);
    }

    @Override
    protected String getFormUIID() {
        return FORM_UUID;
    }

    @Override
    public void onFilterSelected(Filter filter) {
        super.onFilterSelected(filter);
        switch (filter.getFilterId()) {
            case FILTER_DESTINATION_INFORMATION:
                // Deselecting falls back to DbInformation.ITEMS_ALL rather than the -1 reset
                // value.
                mDestination = filter.isSelected() ? ((ListItemValueModel) filter.getFilterValue()).filterIntId : DbInformation.ITEMS_ALL;
                break;
            case FILTER_TYPE_INFORMATION:
                mType = filter.isSelected() ? ((ListItemValueModel) filter.getFilterValue()).filterIntId : DbInformation.ITEMS_ALL;
                break;
            case FILTER_CUSTOM:
                // Reads the prepared SQL whether or not the filter is selected.
                mCustomFilter = ((CustomFilter) filter).getPreparedSql();
                break;
            // The favourites id comes from CustomFilter, not from this fragment's constants.
            case CustomFilter.FILTER_FAVORITE_ID:
                // favourites filter
                mFavoriteFilter = ((CustomFilter) filter).getPreparedSql();
                break;
            case FILTER_NOT_VIEWED:
                mNotViwedFilter = filter.isSelected();
                break;
        }
        // Requeries after every filter event, including ids not handled above.
        updateInformationList();
    }

    @Override
    public void onFiltersReset() {
        super.onFiltersReset();
        // Restores the same values the fields start with.
        mDestination = -1;
        mType = -1;
        mCustomFilter = null;
        mFavoriteFilter = null;
        mNotViwedFilter = false;

        updateInformationList();
    }

    @Override
    public boolean filterValidate(String filterValue) {
        // A null value or one equal to the current custom SQL passes without a query; otherwise
        // the database checks it against the current destination and type.
        return filterValue == null || TextUtils.equals(filterValue, mCustomFilter) || DbInformation.validateInformationListQuery(mDestination, mType, filterValue);
    }

    @Override
    public String getFilterSqlExpression() {
        // Builds the expression from the command's current query.
        return FilterSqlCommand.getSqlFilterSafe(mInformationListCmd).toString();
    }

    @Override
    protected SparseArray<Filter> getFiltersList() {
        SparseArray<Filter> filters = super.getFiltersList();
        // Builds the filters only the first time, so the default custom filter is not applied
        // again later.
        if (!hasFilters()) {
            filters.put(FILTER_DESTINATION_INFORMATION, initDestinationInformationFilter());
            filters.put(FILTER_TYPE_INFORMATION, initTypeInformationFilter());
            filters.put(FILTER_NOT_VIEWED, initNotViewedFilter());

            // The custom filter is offered only when saved custom filters exist for "information".
            if (DbCustomFilters.haveCustomFilters("information")) {
                Filter customFilter = new Filter.FilterBuilder(Filter.Type.CUSTOM_VIEW,
                        FILTER_CUSTOM, FILTER_TAG)
                        .setFilterName(getString(R.string.label_outlet_custom_filter))
                        .setFilterExtraData(CustomFilters.getInstance("information"))
                        .build();
                // When a default custom filter exists, its SQL is applied at once and the list is
                // requeried before the filter is added.
                if (CustomFilter.hasDefaultFilter("information", this,
                        getToolbarActivity(), true)) {
                    ((CustomFilter) customFilter).initDefaultFilter("information");
                    mCustomFilter = ((CustomFilter) customFilter).getPreparedSql();
                    updateInformationList();
                }
                filters.put(FILTER_CUSTOM, customFilter);
            }
        }

        return filters;
    }

    @Override
    public Integer getFragmentNameId() {
        return R.string.label_information_title;
    }

    /**
     * The choices come from the database each time the filters are built.
     */
    private Filter initDestinationInformationFilter() {
        final ListAdapter destinationInformation =
                new ListAdapter<>(getActivity(), DbInformation.getDestinationInformation());
        return new Filter.FilterBuilder(Filter.Type.LIST, FILTER_DESTINATION_INFORMATION, FILTER_TAG)
                .setFilterExtraData(destinationInformation)
                .setFilterName(getString(R.string.label_information_filter_spinner_title_data_source))
                .build();
    }

    private Filter initTypeInformationFilter() {
        final ListAdapter typeInformation =
                new ListAdapter<>(getActivity(), DbInformation.getTypeInformation());
        return new Filter.FilterBuilder(Filter.Type.LIST, FILTER_TYPE_INFORMATION, FILTER_TAG)
                .setFilterExtraData(typeInformation)
                .setFilterName(getString(R.string.label_information_filter_spinner_title_type))
                .build();
    }

    private Filter initNotViewedFilter() {
        Filter checkboxFilter = new Filter.FilterBuilder(Filter.Type.CHECKBOX, FILTER_NOT_VIEWED, FILTER_TAG)
                .setFilterName(R.string.label_information_filter_not_viewed)
                .build();
        // The checkbox starts in the state taken from the intent extra.
        checkboxFilter.setSelected(mNotViwedFilter);
        return checkboxFilter;
    }


    @Override
    public void onSearchChanged(String query) {
        super.onSearchChanged(query);
        // Changes the search condition that updateInformationList reads.
        mSearchFilter.setSearchString(query);
        updateInformationList();
    }

    @Override
    public void onSortChanged(SortHelper.SortModel sort) {
        super.onSortChanged(sort);
        updateInformationList();
    }

    /**
     * Returns null on any exception, such as a missing archive or a failed unzip.
     */
    private ByteArrayOutputStream getInformationImage(final String id) {
        ByteArrayOutputStream data = null;
        try {
            ZIPUtil zip = new ZIPUtil();
            byte[] zipFile = DbInformation.getInformationImageCursor(id);
            data = zip.unzip(new ByteArrayInputStream(zipFile));
        } catch (Exception e) {
            Log.e("Info Image", "Error unpacking mht");
            e.printStackTrace();
        }
        return data;
    }

    private String getInformationImageURL(ByteArrayOutputStream data) {
        String url = null;
        // Uses the internal cache when no external cache directory is available.
        File dir = getActivity().getExternalCacheDir();
        if(dir == null){
            dir = getActivity().getCacheDir();
        }
        String sddir = dir.getAbsolutePath();
        try {
            MHTUtil mht = new MHTUtil();
            url = URL_FILE_PREFIX + mht.exportHtml(new ByteArrayInputStream(data.toByteArray()), sddir);
        } catch (Exception e) {
            Log.e("Info Image", "Error getting file path to temp data");
            e.printStackTrace();
        }
        return url;
    }

    /**
     * Pushes every current filter field and the active sort into the reused command, then replaces
     * the adapter's items.
     */
    private void updateInformationList() {
        String searchQuery = mSearchFilter.getCondition();
        mInformationListCmd.update(mDestination, mType, getSort().mSortStr, searchQuery, mCustomFilter, mFavoriteFilter, mNotViwedFilter);
        mAdapter.setItems(mInformationListCmd.getItems());
    }

    /**
     * Refreshes the list on each received broadcast while registered; the base class may hand over
     * a null fragment, which is skipped.
     */
    private static class ContentBroadCastReceiver extends FileContentBroadCastReceiver<InformationListFragment> {
        private ContentBroadCastReceiver(InformationListFragment target) {
            super(target);
        }

        @Override
        protected void onReceive(Context context, Intent intent, InformationListFragment target) {
            if (target != null) {
                target.updateInformationList();
            }
        }
    }
}
