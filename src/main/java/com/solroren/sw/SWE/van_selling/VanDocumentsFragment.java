/*
 * Shows the van-selling documents list with search, sort and filters, all kept in one
 * DocumentsFilterStateHolder that survives recreation through the saved state. onCreate restores
 * or creates that holder, and onCreateView runs the first query through DbDocuments and binds the
 * results to a DocumentsAdapter. Each later search, sort, filter or reset writes into the holder
 * and calls updateList to rerun the same query command. The current search text is mirrored into
 * the fragment arguments so getLastSearchQuery can return it, and tapping a document whose
 * isOwnDocument flag is false opens DocumentDetailActivity.
 */
package com.solroren.sw.SWE.van_selling;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import com.solroren.dbProviders.mainDb.SWE.van_selling.DocumentListModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.van_selling.db.DbDocuments;
import com.solroren.sw.SWE.van_selling.db.DocumentsFilterStateHolder;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.filter.Filter;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.CustomFilter;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListAdapter;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListItemValueModel;
import com.solroren.sw.corelib.ui.toolbar.sort.SortHelper;
import com.solroren.sw.corelib.widget.ListViewEmpty;

import java.util.ArrayList;

public class VanDocumentsFragment extends VanSellingFragment implements AdapterView.OnItemClickListener {

    private DocumentsFilterStateHolder mFilterStateHolder;

    private static final String BUNDLE_FILTER_STATE_HOLDER_KEY = "FILTER_STATE_HOLDER_KEY";
    private static final String FILTER_TAG = "VanDocumentsFragment.FILTER_TAG";

    private DocumentsAdapter mAdapter;
    private DbDocuments.DbDocumentsDataCmd mDocumentsDataCmd;


    /**
     * These ids are both the keys of the filter array from getFiltersList and the cases handled in
     * onFilterSelected, so the two must stay in step.
     */
    private final int FILTER_ID_DATE = 0;
    private final int FILTER_ID_VAN = 1;
    private final int FILTER_ID_DOCUMENT_TYPE = 2;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        final Bundle args = getArguments() != null ? getArguments() : new Bundle();

        // On a first start the sort defaults to 1002, newest action date first, and the stored
        // search text is empty.
        if (savedInstanceState == null) {
            mFilterStateHolder = new DocumentsFilterStateHolder();
            setCurrentSortSelectionId(1002);
            args.putString("BUNDLE_KEY_SEARCH_STRING", "");
            setArguments(args);
        } else {
            // The restored holder carries the search text, which is copied back into the arguments
            // for getLastSearchQuery.
            mFilterStateHolder = savedInstanceState.getParcelable(BUNDLE_FILTER_STATE_HOLDER_KEY);
            if(mFilterStateHolder != null ) {
                getArguments().putString("BUNDLE_KEY_SEARCH_STRING", mFilterStateHolder.getSearchFilter());
            }
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable(BUNDLE_FILTER_STATE_HOLDER_KEY, mFilterStateHolder);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View root = inflater.inflate(R.layout.frg_van_documents, null);
        ListViewEmpty listView = root.findViewById(R.id.frg_van_documents);
        listView.setOnItemClickListener(this);

        // The query command is kept so updateList can rerun it, which means updateList needs this
        // view to have been created first.
        mDocumentsDataCmd = DbDocuments.getDocumentsList(mFilterStateHolder);
        mAdapter = new DocumentsAdapter(getActivity(), mDocumentsDataCmd.getItems());
        listView.setAdapter(mAdapter);
        container.addView(root);
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.log(Event.VanSellingDocuments, Activity.Open);
    }

    @Override
    public void onPause() {
        if(mFilterStateHolder != null ) {
            // Keeps the arguments in step with the latest search text before the fragment leaves
            // the screen.
            getArguments().putString("BUNDLE_KEY_SEARCH_STRING", mFilterStateHolder.getSearchFilter());
        }
        super.onPause();
    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View currentView, int i, long id) {
        DocumentListModel model = mAdapter.getItem(i);
        // Own documents ignore taps; only other documents open the detail screen, with the
        // document id, the document type and a fixed type value of 2 as extras.
        if (!model.isOwnDocument) {
            Logger.log(Event.VanSellingDocuments, Activity.Click);
            Intent intent = new Intent(getContext(), DocumentDetailActivity.class);
            intent.putExtra("KEY_ID", model.documentId);
            intent.putExtra("KEY_TYPE", (short) 2);
            intent.putExtra("EXTRAS_DOCUMENT_TYPE", model.documentType);

            getActivity().startActivity(intent);
        }
    }

    @Override
    public void onSearchChanged(String newText) {
        super.onSearchChanged(newText);
        // The list is reloaded only for a non-null text that differs from the stored one while the
        // fragment is resumed, so repeated or early callbacks run no query.
        if (newText != null && !newText.equals(mFilterStateHolder.getSearchFilter()) && isResumed()) {
            mFilterStateHolder.setSearchFilter(newText);
            getArguments().putString("BUNDLE_KEY_SEARCH_STRING", mFilterStateHolder.getSearchFilter());
            updateList();
        }
    }

    @Override
    public void onSortChanged(SortHelper.SortModel model) {
        super.onSortChanged(model);
        // The sort string is an ordering clause such as " ActionDate DESC ", stored in the holder
        // and used by the next query.
        mFilterStateHolder.setSortOrder(model.mSortStr);
        updateList();
    }

    @Override
    protected String getLastSearchQuery() {
        return getArguments() == null ? null : getArguments().getString("BUNDLE_KEY_SEARCH_STRING");
    }


    @Override
    public ArrayList<SortHelper.SortModel> getSortList() {
        ArrayList<SortHelper.SortModel> sortModels = new ArrayList<>();
        // Ids 1001 and 1002 match the default selection made in onCreate.
        sortModels.add(new SortHelper.SortModel(1001, getString(R.string.label_van_selling_from_oldest),
                " ActionDate ASC "));
        sortModels.add(new SortHelper.SortModel(1002, getString(R.string.label_van_selling_from_newest),
                " ActionDate DESC "));
        return sortModels;
    }

    @Override
    protected int getSelectedSortId() {
        return getCurrentSortSelectionId();
    }

    /**
     * OnFilterListener section
     */
    @Override
    public void onFilterSelected(Filter filter) {
        super.onFilterSelected(filter);
        switch (filter.getFilterId()) {

            case FILTER_ID_DATE:
                // For each filter, a null value clears that criterion in the holder; date values
                // come from the custom filter's calendar array, and the list filters pass the
                // chosen item's filterStringId. Every call, including one with an unknown id,
                // reloads the list.
                mFilterStateHolder.setDates(filter.getFilterValue() == null ?
                        null : ((CustomFilter) filter).getCalendarArrayValue());
                break;
            case FILTER_ID_VAN:
                mFilterStateHolder.setWarehouseId(filter.getFilterValue() == null ?
                        null : ((ListItemValueModel) filter.getFilterValue()).filterStringId);
                break;
            case FILTER_ID_DOCUMENT_TYPE:
                mFilterStateHolder.setDocumentTypeId(filter.getFilterValue() == null ?
                        null : ((ListItemValueModel) filter.getFilterValue()).filterStringId);
                break;
        }
        updateList();
    }

    @Override
    public void onFiltersReset() {
        super.onFiltersReset();
        mFilterStateHolder.resetDefaultFiltering();
        updateList();
    }

    @Override
    public SparseArray<Filter> getFiltersList() {
        SparseArray<Filter> filters = super.getFiltersList();
        // The filters are built only when hasFilters reports none yet; otherwise the inherited
        // array is returned unchanged.
        if (!hasFilters()) {
            final DocumentsDateFilter dateFilter = DocumentsDateFilter.getInstance(mFilterStateHolder);
            filters.put(FILTER_ID_DATE, new Filter.FilterBuilder(Filter.Type.CUSTOM_VIEW, FILTER_ID_DATE, FILTER_TAG)
                    .setFilterExtraData(dateFilter)
                    .setFilterDefaultLabel(dateFilter.getFilterTextValue())
                    .setFilterName(getString(R.string.label_outlet_contacts_date))
                    .build());

            // The van filter is offered only when there is more than one van warehouse; with a
            // single warehouse the bar holds just the date and document-type filters.
            if(DbDocuments.getVANWarehousesCount() > 1) {
                ListAdapter vanAdapter = new ListAdapter<>(getActivity(), DbDocuments.getWarehousesFilter());
                filters.put(FILTER_ID_VAN, new Filter.FilterBuilder(Filter.Type.LIST, FILTER_ID_VAN, FILTER_TAG)
                    .setFilterExtraData(vanAdapter)
                    .setFilterName(getString(R.string.label_general_van_warehouse))
                    .build());
            }

            ListAdapter typesAdapter = new ListAdapter<>(getActivity(), DbDocuments.getDocumentTypeFilter());
            filters.put(FILTER_ID_DOCUMENT_TYPE, new Filter.FilterBuilder(Filter.Type.LIST, FILTER_ID_DOCUMENT_TYPE, FILTER_TAG)
                    .setFilterExtraData(typesAdapter)
                    .setFilterName(getString(R.string.label_van_selling_document_type))
                    .build());


        }
        return filters;
    }

    private void updateList() {
        // Reruns the kept command with the current filter state and swaps the adapter's items for
        // the new results.
        mDocumentsDataCmd.update(mFilterStateHolder);
        mAdapter.setItems(mDocumentsDataCmd.getItems());
    }

}
