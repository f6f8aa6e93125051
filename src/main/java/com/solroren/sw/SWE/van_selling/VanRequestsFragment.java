/*
 * Shows the list of van-selling requests, lets the user search, sort and filter it, and opens
 * CreateRequestActivity to create a new request or open an existing one. A
 * RequestsFilterStateHolder holds the search text, sort order, dates, warehouse, type and status.
 * Each callback writes into the holder, then updateList reruns the DbRequests command with the
 * holder and gives the new items to the adapter. The holder, the floating-menu state, the no-data
 * dialog flag and the ignore counter are saved in the instance Bundle, and the search text is also
 * copied into the fragment arguments. onCreate must create or restore the holder before
 * onCreateView builds the query from it.
 */
package com.solroren.sw.SWE.van_selling;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;

import com.solroren.dbProviders.mainDb.SWE.van_selling.RequestListModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.van_selling.db.DbDocuments;
import com.solroren.sw.SWE.van_selling.db.DbRequests;
import com.solroren.sw.SWE.van_selling.db.RequestNamesFromGL;
import com.solroren.sw.SWE.van_selling.db.RequestsFilterStateHolder;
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

import net.i2p.android.ext.floatingactionbutton.FloatingActionButton;
import net.i2p.android.ext.floatingactionbutton.FloatingActionsMenu;

public class VanRequestsFragment extends VanSellingFragment {
    /**
     * Keys into the saved-instance Bundle; onSaveInstanceState writes them and onCreate and
     * onCreateView read them back.
     */
    private static final String BUNDLE_FILTER_STATE_HOLDER_KEY = "FILTER_STATE_HOLDER_KEY";
    private static final String BUNDLE_FAB_STATE_TAG = "BUNDLE_FAB_STATE_TAG";
    private static final String BUNDLE_NO_DATA_DIALOG = "BUNDLE_NO_DATA_DIALOG";
    private static final String BUNDLE_TO_IGNORE = "BUNDLE_TO_IGNORE";
    /**
     * Request code passed to startActivityForResult; onActivityResult reloads the list only when
     * this code comes back.
     */
    public static final int REQUEST_REQUEST = 1;
    private FloatingActionsMenu mAddMenu;
    private View mFABView;
    private View mCancelArea;
    private RequestsFilterStateHolder mFilterStateHolder;
    private RequestAdapter mAdapter;
    private DbRequests.DbRequestsCmd mRequestsCmd;
    /**
     * True while the no-data dialog is up; it is saved so that a recreated fragment can show the
     * dialog again.
     */
    private boolean mIsNoDataDialogShown;
    private AlertDialog mNoDataDialog;
    private static final String FILTER_TAG = "VanRequestsFragment.FILTER_TAG";

    /**
     * These ids are both the keys of the SparseArray built in getFiltersList and the cases matched
     * in onFilterSelected.
     */
    private final int FILTER_ID_DATE = 0;
    private final int FILTER_ID_VAN = 1;
    private final int FILTER_ID_REQUEST_TYPE = 2;
    private final int FILTER_ID_REQUEST_STATUS = 3;
    // number of initial empty search callbacks to skip
    private int mToIgnore = 2;

    @Override
    protected void onCreateView(LayoutInflater inflater,
                                FrameLayout container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Inflated without a parent; the root is added to the container only at the end of this
        // method.
        View root = inflater.inflate(R.layout.frg_van_selling_requests, null);

        // A saved menu state is passed on so the floating menu comes back expanded if it was
        // expanded before.
        initFAB(root, savedInstanceState != null ? savedInstanceState.getParcelable(BUNDLE_FAB_STATE_TAG) : null);

        ListViewEmpty listView = (ListViewEmpty) root.findViewById(R.id.frg_van_selling_request_list);

        listView.setOnItemClickListener((parent, view, position, id) -> {
            final RequestListModel model = mAdapter.getItem(position);
            // The item opens as editable when syncStatus is 1 or status is 0; for example
            // syncStatus 0 with status 2 gives false, and the stored request opens with its
            // requestId.
            boolean createNewDocument = (model.syncStatus == 1)
                    || (model.status == 0);
            startNewRequest(model.type, createNewDocument, model.requestId);
        });
        // Built from the holder that onCreate prepared; the command is kept so that updateList can
        // requery it later.
        mRequestsCmd = DbRequests.getRequestsList(mFilterStateHolder);
        listView.setAdapter(mAdapter = new RequestAdapter(getActivity(),
                mRequestsCmd.getItems()));

        // The dialog is reopened only if it was showing when state was saved and at least one
        // warehouse is still missing.
        if (savedInstanceState != null && (mIsNoDataDialogShown = savedInstanceState.getBoolean(BUNDLE_NO_DATA_DIALOG))) {
            // Index 0 tells whether central warehouse data exists and index 1 whether van
            // warehouse data exists.
            boolean[] hasData = DbRequests.hasDataForNewRequest();
            boolean hasCentralWarehouse = hasData[0];
            boolean hasVanWarehouse = hasData[1];
            if (!hasCentralWarehouse || !hasVanWarehouse) {
                showNoDataDialog(hasCentralWarehouse, hasVanWarehouse);
            }
        }

        // A fresh fragment skips the first two empty search callbacks; onSaveInstanceState always
        // stores 0, so a recreated fragment skips none.
        mToIgnore = savedInstanceState == null? 2 : savedInstanceState.getInt(BUNDLE_TO_IGNORE);

        container.addView(root);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        if (savedInstanceState == null) {
            // A new holder starts with default filtering; 1002 is the "from newest" entry in
            // getSortList.
            mFilterStateHolder = new RequestsFilterStateHolder();
            //default sort order (from newest)
            setCurrentSortSelectionId(1002);
        } else {
            // The restored search text is copied into the arguments, where getLastSearchQuery
            // reads it.
            mFilterStateHolder = savedInstanceState.getParcelable(BUNDLE_FILTER_STATE_HOLDER_KEY);
            if (mFilterStateHolder != null) {
                getArguments().putString("BUNDLE_KEY_SEARCH_STRING", mFilterStateHolder.getSearchFilter());
            }
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        //saving current filtering/sorting state
        outState.putParcelable(BUNDLE_FILTER_STATE_HOLDER_KEY, mFilterStateHolder);
        if (mAddMenu != null)
            outState.putParcelable(BUNDLE_FAB_STATE_TAG, mAddMenu.onSaveInstanceState());

        outState.putBoolean(BUNDLE_NO_DATA_DIALOG, mIsNoDataDialogShown);
        // Always saves 0, so after recreation an empty search is treated as a real change and is
        // not skipped.
        outState.putInt(BUNDLE_TO_IGNORE, 0);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.log(Event.VanSellingRequests, Activity.Open);
    }

    @Override
    public void onPause() {
        // The dialog is dismissed but mIsNoDataDialogShown is left as it is, so the saved flag can
        // still reopen it.
        if (mNoDataDialog != null && mNoDataDialog.isShowing()) {
            mNoDataDialog.dismiss();
        }
        //to collapse the FAB buttons to correctly restore FAB state in case when activity was pushed to background
        mAddMenu.collapse();
        if (mFilterStateHolder != null) {
            // Keeps the arguments in step with the holder, so getLastSearchQuery returns the
            // current text.
            getArguments().putString("BUNDLE_KEY_SEARCH_STRING", mFilterStateHolder.getSearchFilter());
        }
        super.onPause();
    }

    @Override protected String getLastSearchQuery() {
        // Returns null when the fragment has no arguments.
        return getArguments() == null? null : getArguments().getString("BUNDLE_KEY_SEARCH_STRING");
    }

    /**
     * search in ListView
     **/
    @Override
    public void onSearchChanged(String filter) {
        super.onSearchChanged(filter);
        boolean ignore = false;
        // Only empty strings use up the counter: with mToIgnore at 2, the first two empty
        // callbacks are ignored and bring it to 0, while non-empty text never changes it.
        if (mToIgnore > 0 && filter.isEmpty()) {
            ignore = true;
            --mToIgnore;
        }

        // The list is queried again only when the text differs from the stored filter, the
        // fragment is resumed and the callback was not ignored.
        if (filter != null
                && !filter.equals(mFilterStateHolder.getSearchFilter())
                && isResumed() && !ignore) {
            mFilterStateHolder.setSearchFilter(filter);
            getArguments().putString("BUNDLE_KEY_SEARCH_STRING", mFilterStateHolder.getSearchFilter());
            updateList();
        }
    }



    @Override
    public void onSortChanged(SortHelper.SortModel sortModel) {
        super.onSortChanged(sortModel);
        // mSortStr is an ordering clause such as " CreatedDate DESC " for id 1002, and the holder
        // passes it to the query.
        mFilterStateHolder.setSortOrder(sortModel.mSortStr);
        updateList();
    }

    @Override
    public ArrayList<SortHelper.SortModel> getSortList() {
        final ArrayList<SortHelper.SortModel> list = new ArrayList<>();
        // The ids 1001 and 1002 are the values kept by setCurrentSortSelectionId and returned by
        // getSelectedSortId.
        list.add(new SortHelper.SortModel(1001, getString(R.string.label_van_selling_from_oldest), " CreatedDate ASC "));
        list.add(new SortHelper.SortModel(1002, getString(R.string.label_van_selling_from_newest), " CreatedDate DESC "));
        return list;
    }

    @Override
    protected int getSelectedSortId() {
        return this.getCurrentSortSelectionId();
    }

    @Override
    public void onFilterSelected(Filter filter) {
        super.onFilterSelected(filter);
        // A null filter value clears that filter: dates and warehouse go back to null, and type
        // and status go back to -1. The date filter is the custom-view one, so its value is read
        // through CustomFilter, while the list filters carry a ListItemValueModel.
        switch (filter.getFilterId()) {
            case FILTER_ID_DATE:
                mFilterStateHolder.setDates(filter.getFilterValue() != null
                        ? ((CustomFilter)filter).getCalendarArrayValue() : null);
                break;
            case FILTER_ID_REQUEST_TYPE:
                mFilterStateHolder.setDocumentTypeId(filter.getFilterValue() != null ?
                        (short) ((ListItemValueModel) filter.getFilterValue()).filterIntId : -1);
                break;
            case FILTER_ID_REQUEST_STATUS:
                mFilterStateHolder.setDocumentStatus(filter.getFilterValue() != null ?
                        (short) ((ListItemValueModel) filter.getFilterValue()).filterIntId : -1);
                break;
            case FILTER_ID_VAN:
                mFilterStateHolder.setWarehouseId(filter.getFilterValue() != null
                        ? ((ListItemValueModel) filter.getFilterValue()).filterStringId : null);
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

    @Override public SparseArray<Filter> getFiltersList() {
        SparseArray<Filter> filters = super.getFiltersList();
        // The filters are built only when hasFilters() reports that none exist yet.
        if (!hasFilters()) {
            DocumentsDateFilter customFilter = DocumentsDateFilter.getInstance(mFilterStateHolder);
            Filter filterOne = new Filter.FilterBuilder(Filter.Type.CUSTOM_VIEW, FILTER_ID_DATE, FILTER_TAG)
                    .setFilterExtraData(customFilter)
                    .setFilterDefaultLabel(customFilter.getFilterTextValue())
                    .setFilterName(getString(R.string.label_outlet_contacts_date)).build();
            filters.put(FILTER_ID_DATE, filterOne);

            // The van warehouse filter is offered only when there is more than one van warehouse,
            // so with one or none the array has no FILTER_ID_VAN entry.
            if (DbDocuments.getVANWarehousesCount() > 1) {
                ListAdapter vanFilterAdapter = new ListAdapter<>(getActivity(), DbRequests.getWarehousesFilter());
                Filter filterTwo = new Filter.FilterBuilder(Filter.Type.LIST, FILTER_ID_VAN, FILTER_TAG)
                        .setFilterExtraData(vanFilterAdapter)
                        .setFilterName(getString(R.string.label_general_van_warehouse)).build();
                filters.put(FILTER_ID_VAN, filterTwo);
            }

            ListAdapter requestTypeFilter = new ListAdapter<>(getActivity(), DbRequests.getRequestTypeFilter());
            Filter filterThree = new Filter.FilterBuilder(Filter.Type.LIST, FILTER_ID_REQUEST_TYPE, FILTER_TAG)
                    .setFilterExtraData(requestTypeFilter)
                    .setFilterName(getString(R.string.label_van_selling_document_type)).build();
            filters.put(FILTER_ID_REQUEST_TYPE, filterThree);

            ListAdapter requestStatusFilter = new ListAdapter<>(getActivity(), DbRequests.getRequestStatusFilter());
            Filter filterFour = new Filter.FilterBuilder(Filter.Type.LIST, FILTER_ID_REQUEST_STATUS, FILTER_TAG)
                    .setFilterExtraData(requestStatusFilter)
                    .setFilterName(getString(R.string.label_van_selling_document_status)).build();
            filters.put(FILTER_ID_REQUEST_STATUS, filterFour);
        }
        return filters;
    }

    @Override
    protected void onNavigationBackClick() {
        // Back first collapses an open floating menu and leaves the screen only on a second press.
        if (mAddMenu.isExpanded()) {
            mAddMenu.collapse();
        } else {
            getActivity().finish();
            Logger.log(Event.VanSelling, Activity.Back);
        }
    }

    private void initFAB(View root, Parcelable parcelable) {
        mFABView = root.findViewById(R.id.frg_van_selling_requests_fab);

        mAddMenu = (FloatingActionsMenu) mFABView.findViewById(R.id.frg_van_selling_request_menu);

        if (parcelable != null) {
            mAddMenu.onRestoreInstanceState(parcelable);
        }

        // The cancel area is shown while the menu is expanded and hidden while it is collapsed.
        mAddMenu.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {
            @Override
            public void onMenuExpanded() {
                mCancelArea.setVisibility(View.VISIBLE);
            }

            @Override
            public void onMenuCollapsed() {
                mCancelArea.setVisibility(View.GONE);
            }
        });

        mCancelArea = mFABView.findViewById(R.id.frg_van_selling_cancel);
        // The restore above happened before the listener was set, so the cancel area visibility is
        // matched to the restored state here.
        mCancelArea.setVisibility(mAddMenu.isExpanded() ? View.VISIBLE : View.GONE);
        mCancelArea.setOnClickListener(onClickListener);

        FloatingActionButton addRequestButton = (FloatingActionButton) root.findViewById(R.id.frg_van_selling_request_add);
        FloatingActionButton returnRequestButton = (FloatingActionButton) root.findViewById(R.id.frg_van_selling_request_return);
        FloatingActionButton adjustmentRequestButton = (FloatingActionButton) root.findViewById(R.id.frg_van_selling_request_adjustment);

        // The type codes 1, 2 and 3 used for the titles are the same codes the click listener
        // passes to startNewRequest.
        addRequestButton.setTitle(RequestNamesFromGL.getInstance().getTypeName(1));
        returnRequestButton.setTitle(RequestNamesFromGL.getInstance().getTypeName(2));
        adjustmentRequestButton.setTitle(RequestNamesFromGL.getInstance().getTypeName(3));

        addRequestButton.setOnClickListener(onClickListener);
        returnRequestButton.setOnClickListener(onClickListener);
        adjustmentRequestButton.setOnClickListener(onClickListener);
    }

    /**
     * One listener serves the three request buttons and the cancel area; each click first
     * collapses the menu.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            mAddMenu.collapse();
            boolean[] hasData = DbRequests.hasDataForNewRequest();
            boolean hasCentralWarehouse = hasData[0];
            boolean hasVanWarehouse = hasData[1];
            // A new request needs both central and van warehouse data; otherwise the dialog names
            // whichever is missing.
            if (hasCentralWarehouse && hasVanWarehouse) {
                switch (view.getId()) {
                    case R.id.frg_van_selling_request_add:
                        startNewRequest((short) 1, true, null);
                        break;
                    case R.id.frg_van_selling_request_return:
                        startNewRequest((short) 2, true, null);
                        break;
                    case R.id.frg_van_selling_request_adjustment:
                        startNewRequest((short) 3, true, null);
                        break;
                }
            } else {
                showNoDataDialog(hasCentralWarehouse, hasVanWarehouse);
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_REQUEST) {
            updateList();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void startNewRequest(short requestType, boolean createNewDocument, String requestId) {
        Logger.log(Event.VanSellingRequests, Activity.Click);
        Intent intent = new Intent(getContext(), CreateRequestActivity.class);
        // KEY_TYPE is always 1 here; the request kind goes separately in KEY_REQUEST_TYPE.
        intent.putExtra("KEY_TYPE", (short) 1);
        intent.putExtra("KEY_EDITABLE", createNewDocument);
        intent.putExtra("KEY_REQUEST_TYPE", requestType);

        // Only existing list items pass an id; new requests pass null, so KEY_ID is left out.
        if(!TextUtils.isEmpty(requestId))
            intent.putExtra("KEY_ID", requestId);

        startActivityForResult(intent, REQUEST_REQUEST);
    }

    private void showNoDataDialog(boolean hasCentralWarehouse, boolean hasVanWarehouse) {
        // For example, with both warehouses missing the text becomes the message, then " central",
        // then ", van"; with only van missing it is the message plus " van".
        StringBuilder args = new StringBuilder();
        args.append(getResources().getString(R.string.message_van_selling_no_data_to_create_request));
        if (!hasCentralWarehouse) {
            args.append(" " + getResources().getString(R.string.label_van_selling_central_warehouse));
        }

        if (!hasVanWarehouse) {
            args.append((!hasCentralWarehouse ? ", " : " ") + getResources().getString(R.string.label_van_selling_van_warehouse));
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style._AlertDialogThemeRounded);
        builder.setTitle(R.string.c_msg_attention);
        builder.setMessage(args.toString());
        builder.setNegativeButton(R.string.button_ok, (dialog, which) -> {
            dialog.dismiss();
            // Pressing OK clears the flag. The dialog is cancelable, and cancelling it leaves the
            // flag true.
            mIsNoDataDialogShown = false;
        });
        // The flag is set before the dialog is shown so that a save during display records it.
        mIsNoDataDialogShown = true;
        builder.setCancelable(true);
        mNoDataDialog = builder.show();
    }

    private void updateList() {
        // Reruns the stored query with the current holder state and replaces the adapter items
        // with the new result.
        mRequestsCmd.update(mFilterStateHolder);
        mAdapter.setItems(mRequestsCmd.getItems());
    }
}
