/*
 * Shows an outlet's journal of documents as a filterable list and runs the actions picked from
 * each row's menu: view, edit, delete, mark for deletion, print, pay and create a return. Every
 * path that changes data or filters ends in initList(). The first initList() call after the view
 * is built runs the DbJournal query and builds the adapter; later calls re-run the query with the
 * current FilterState and swap the items into the same adapter. Filter choices, the opened row
 * detail and a pending delete confirmation are kept across recreation through the saved-state
 * bundle.
 */
package com.solroren.sw.SWE.visit.journal.documents;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.SWE.journal.DocumentModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.biz.order.Order;
import com.solroren.sw.SWE.biz.order.OrderRemover;
import com.solroren.sw.SWE.payment.OrderPaymentFragment;
import com.solroren.sw.SWE.payment.PaymentActivity;
import com.solroren.sw.SWE.print.form.activity.print.PrintFormActivity;
import com.solroren.sw.SWE.time_keeper.TimeKeeperConfig;
import com.solroren.sw.SWE.visit.journal.db.DbJournal;
import com.solroren.sw.SWE.visit.navigation.biz.BizModel;
import com.solroren.sw.SWE.visit.navigation.ordering.order_total.OrderTotalViewActivity;
import com.solroren.sw.SWE.visit.navigation.target.TargetActivity;
import com.solroren.sw.SWE.visit.visit_pref.QuickOrderHelper;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.dialog.MessageDialog;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;
import com.solroren.sw.corelib.ui.toolbar.filter.Filter;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.CustomFilter;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.model.CheckBoxListValueModel;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.view.CheckBoxListFilter;
import com.solroren.sw.corelib.widget.ListViewEmpty;
import com.solroren.sw.general.outlets.UtilOutlet;

import java.util.List;

/**
 * Must be created through getInstants() so that onCreate finds the outlet id and both flags in its
 * arguments.
 */
public class JournalDocumentsFragment extends ToolbarFragment {
    private static final String FILTER_TAG = "JournalDocumentsFragment.FILTER_TAG";
    private static final String BUNDLE_OUTLET_ID = "BUNDLE_OUTLET_ID";
    private static final String BUNDLE_FILTERS = "BUNDLE_FILTERS";
    private static final String BUNDLE_DOCUMENTS_FOR_CURRENT_USER = "BUNDLE_DOCUMENTS_FOR_CURRENT_USER";
    private static final String BUNDLE_DOCUMENTS_DELETE_DIALOG = "BUNDLE_DOCUMENTS_DELETE_DIALOG";
    private static final String BUNDLE_ORDER_NO = "BUNDLE_ORDER_NO";
    private static final String BUNDLE_START_FROM_VISIT = "BUNDLE_START_FROM_VISIT";
    private static final int FILTER_ONLY_ORDER = 0;
    private static final int FILTER_STATUS = 1;
    private static final int REQUEST_CODE_EDIT_DOCUMENT = 1;
    private static final int REQUEST_CODE_PAY_DOCUMENT = 2;
    private static final int REQUEST_CODE_PRINT_DOCUMENT = 3;
    /**
     * Outlet whose documents are listed; it is passed to the journal query and to every started
     * activity.
     */
    private long mOutletId;
    /**
     * Restored only from saved state, and read only in onCreateView to reopen the delete
     * confirmation.
     */
    private boolean mIsDelDialogShowing;
    /**
     * Order number of the document in the last delete confirmation; the dialog's delete button
     * reads this field rather than a captured value.
     */
    private long mOrderNo;

    private ListViewEmpty mList;
    /**
     * Null means the list has not been built for the current view, so initList() builds the query
     * and adapter instead of only updating them.
     */
    private DbJournal.DbJournalDocument mDbJournalDocument;
    private JournalDocumentsAdapter mDataList;
    private IUpdateFiltersIndicatorsListener mUpdateFiltersIndicatorsListener;
    /**
     * Holds the selected filters and the opened row detail; it is created fresh on first start and
     * parceled into the saved state.
     */
    private FilterState mFilters;
    private Dialog mDeleteDialog;
    private boolean mIsCurrentUserDocs;
    private boolean mIsStartedFromVisit;

    public interface IUpdateFiltersIndicatorsListener {
        void updateFilterIndicator(boolean hasActiveFilters);
    }

    /**
     * Stores the outlet id and both flags as fragment arguments so they survive system recreation.
     */
    public static JournalDocumentsFragment getInstants(long outletId, boolean forCurrentUser, boolean isStartedFromVisit) {
        JournalDocumentsFragment fragment = new JournalDocumentsFragment();
        Bundle bundle = new Bundle();
        bundle.putLong(BUNDLE_OUTLET_ID, outletId);
        bundle.putBoolean(BUNDLE_DOCUMENTS_FOR_CURRENT_USER, forCurrentUser);
        bundle.putBoolean(BUNDLE_START_FROM_VISIT, isStartedFromVisit);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // First creation reads the arguments; a restore reads the saved bundle instead. There the
        // delete flag and order number fall back to false and 0 when no dialog existed at save
        // time.
        if (savedInstanceState == null) {
            mOutletId = getArguments().getLong(BUNDLE_OUTLET_ID);
            mIsCurrentUserDocs = getArguments().getBoolean(BUNDLE_DOCUMENTS_FOR_CURRENT_USER);
            mIsStartedFromVisit = getArguments().getBoolean(BUNDLE_START_FROM_VISIT);
            mFilters = new FilterState();
        } else {
            mOutletId = savedInstanceState.getLong(BUNDLE_OUTLET_ID);
            mIsCurrentUserDocs = savedInstanceState.getBoolean(BUNDLE_DOCUMENTS_FOR_CURRENT_USER);
            mFilters = savedInstanceState.getParcelable(BUNDLE_FILTERS);
            mIsDelDialogShowing = savedInstanceState.getBoolean(BUNDLE_DOCUMENTS_DELETE_DIALOG);
            mOrderNo = savedInstanceState.getLong(BUNDLE_ORDER_NO);
            mIsStartedFromVisit = savedInstanceState.getBoolean(BUNDLE_START_FROM_VISIT);
        }
    }

    @Override
    protected void onCreateView(@NonNull LayoutInflater inflater, @NonNull FrameLayout fragmentContainer, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, fragmentContainer, savedInstanceState);
        mFragmentToolbar.setVisibility(View.GONE);
        hideInetAvailabilityView();
        mList = new ListViewEmpty(getToolbarActivity());
        // Clearing the query makes initList() build a new adapter and attach it to the new
        // ListViewEmpty, since the old adapter belonged to the previous view.
        mDbJournalDocument = null;
        initList();
        fragmentContainer.addView(mList);

        updateFilterIndicator();
        // Reopens the delete confirmation that was showing when state was saved, for the same
        // order number.
        if (mIsDelDialogShowing) {
            deleteOrder(mOrderNo);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on each resume, so changes made in activities started with startActivity, such
        // as the view screen, also appear.
        initList();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Can be called before onCreateView. At that point mList is null, and initList() would use
        // it to attach a new adapter.
        if (isVisibleToUser && mList != null) {
            initList();
        }
    }

    @Override
    protected SparseArray<Filter> getFiltersList() {
        SparseArray<Filter> filterSparseArray = super.getFiltersList();
        // The status and orders-only filters are appended only when hasFilters() returns false.
        // Each filter is keyed by its FILTER_ constant, and onFilterSelected switches on those
        // ids.
        if (!hasFilters()) {
            filterSparseArray.append(FILTER_STATUS, initStatusFilter());
            filterSparseArray.append(FILTER_ONLY_ORDER, initOrdersOnlyFilter());
        }
        return filterSparseArray;
    }

    @Override
    public void onFilterSelected(Filter filter) {
        super.onFilterSelected(filter);
        // Copies the changed filter into FilterState, which the journal query reads. The status
        // filter gives its value as a string from the custom check-box list view.
        switch (filter.getFilterId()) {
            case FILTER_ONLY_ORDER:
                mFilters.setShowOrdersOnly(filter.isSelected());
                break;
            case FILTER_STATUS:
                mFilters.setStatus(((CustomFilter) filter).getStringValue());
                break;
        }
        initList();
        updateFilterIndicator();
    }

    @Override
    public void onFiltersReset() {
        super.onFiltersReset();
        mFilters.resetFilters();
        // The indicator is set to false directly, without scanning the filters, because everything
        // has just been reset.
        if (mUpdateFiltersIndicatorsListener != null)
            mUpdateFiltersIndicatorsListener.updateFilterIndicator(false);
        initList();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Copies the adapter's opened detail into FilterState so it is parceled with the filters
        // and given back to the new adapter after recreation.
        if (mDataList != null) {
            mFilters.setOpenedDetail(mDataList.getOpenedDetail());
        }
        outState.putLong(BUNDLE_OUTLET_ID, mOutletId);
        outState.putParcelable(BUNDLE_FILTERS, mFilters);
        outState.putBoolean(BUNDLE_DOCUMENTS_FOR_CURRENT_USER, mIsCurrentUserDocs);

        // The flag and order number are written only when a dialog was ever created. The dialog is
        // dismissed because onCreateView builds a new one from these values.
        if (mDeleteDialog != null) {
            outState.putBoolean(BUNDLE_DOCUMENTS_DELETE_DIALOG, mDeleteDialog.isShowing());
            outState.putLong(BUNDLE_ORDER_NO, mOrderNo);

            mDeleteDialog.dismiss();
        }

        outState.putBoolean(BUNDLE_START_FROM_VISIT, mIsStartedFromVisit);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any of the three request codes reloads the list whatever the result code, since the
        // started screen may have changed the document.
        switch (requestCode) {
            case REQUEST_CODE_EDIT_DOCUMENT:
            case REQUEST_CODE_PAY_DOCUMENT:
            case REQUEST_CODE_PRINT_DOCUMENT:
                initList();
                break;
        }
    }

    @Override
    public Integer getFragmentNameId() {
        return R.string.label_outlet_documents_tab;
    }

    public void setUpdateFiltersIndicatorsListener(IUpdateFiltersIndicatorsListener updateFiltersIndicatorsListener) {
        this.mUpdateFiltersIndicatorsListener = updateFiltersIndicatorsListener;
    }

    /**
     * Reports true when at least one filter in the list is selected. Calling getFiltersList() may
     * also append the two filters when hasFilters() is false.
     */
    private void updateFilterIndicator() {
        boolean hasFilters = false;
        SparseArray<Filter> filterSparseArray = getFiltersList();
        if (filterSparseArray != null) {
            for (int i = 0; i < filterSparseArray.size(); i++) {
                if (filterSparseArray.valueAt(i).isSelected()) {
                    hasFilters = true;
                    break;
                }
            }
        }

        if (mUpdateFiltersIndicatorsListener != null)
            mUpdateFiltersIndicatorsListener.updateFilterIndicator(hasFilters);
    }

    /**
     * Needs mList to be set when mDbJournalDocument is null. In the else branch only the query and
     * adapter are used, and the adapter keeps its listener and opened detail.
     */
    private void initList() {
        if (mDbJournalDocument == null) {
            mDbJournalDocument = DbJournal.getJournalList(mOutletId, mFilters, mIsCurrentUserDocs, mIsStartedFromVisit);
            mDataList = new JournalDocumentsAdapter(getToolbarActivity(), mDbJournalDocument.getItems(), mFilters.getOpenedDetail(), mIsStartedFromVisit);
            mList.setListId(R.id.documents_list);
            mDataList.setOnMenuItemClickListener((item, model) -> {
                Logger.log(Event.OrderFormOLInfoDocuments, Activity.Click);
                // Menu item ids as assigned by the adapter's popup menu
                switch (item.getItemId()) {
                    // Each id picks one action and the listener returns true; an id not listed
                    // returns false.
                    case 1:
                        viewDocument(model.mOrderNo);
                        break;
                    case 0:
                        editDocument(model.mOrderNo);
                        break;
                    case 2:
                        deleteOrder(model.mOrderNo);
                        break;
                    case 6:
                        insertMarkedOrderToDelete(model.mOrderNo);
                        // Once the order is recorded for deletion, the item is disabled so the
                        // same menu cannot record it again.
                        item.setEnabled(false);
                        break;
                    case 3:
                        printOrder(model.mOrderNo);
                        break;
                    case 4:
                        showOrderPayDialog(model);
                        break;
                    case 5:
                        createReturnOrder(model);
                        break;
                    default:
                        return false;
                }
                return true;
            });
            mList.setAdapter(mDataList);
        } else {
            mDbJournalDocument.update(mFilters, mIsCurrentUserDocs, mIsStartedFromVisit);
            mDataList.setItems(mDbJournalDocument.getItems());
        }
    }

    /**
     * The quick return for the row's order runs only when UtilOutlet.checkTimeForVisit() returns
     * true.
     */
    private void createReturnOrder(DocumentModel model) {
        if (UtilOutlet.checkTimeForVisit())
            QuickOrderHelper.performQuickReturnOrder(getToolbarActivity(), model.mOrderNo, false);
        else
            MessageDialog.newInstance(R.string.outlet_info_invalid_date_msg)
                    .setOnOkListener((dialog, which) -> dialog.dismiss());
    }

    private void showOrderPayDialog(DocumentModel model) {

        Order order = Order.getOrder(model.mOrderNo);
        // Nothing is started when the order is not correct.
        if (order.isCorrect()) {
            // Both sums are rounded to two decimals before subtracting. For example, 123.456
            // becomes 123.46 and a paid 23.451 becomes 23.45, leaving about 100.01 to pay.
            double roundedDocSum = Math.round(model.mDocumentSumInclVat * 100D) / 100D;
            double roundedPayed = Math.round(model.mPayedAmountSum * 100D) / 100D;
            double amountToPay = roundedDocSum - roundedPayed;
            Intent intent = PaymentActivity.createIntent(getActivity(), OrderPaymentFragment.class);
            intent.putExtra("PaymentFragment.OUTLET_ID", mOutletId);
            intent.putExtra("PaymentFragment.ORDER_NO", order.getOrderNo());
            // Price precision and the allowed-to-take-payment flag come from the order's payform,
            // not from the list row.
            intent.putExtra("PaymentFragment.PRICE_PRECISION", order.getPayform().getPricePrecision());
            intent.putExtra("PaymentFragment.AMOUNT_TO_PAY", amountToPay);
            intent.putExtra("PaymentFragment.VAT_CALC_MODE", model.mVatCalcMode);
            intent.putExtra("PaymentFragment.IS_ALLOWED_TO_TAKE_PAYMENT", order.getPayform().getIsAllowedToTakePayment());
            // Started for a result so that onActivityResult reloads the list and shows the new
            // paid amount.
            startActivityForResult(intent, REQUEST_CODE_PAY_DOCUMENT);
        }
    }

    private void insertMarkedOrderToDelete(long orderNo) {
        // Does nothing until the list has been built, because the mark is recorded through the
        // journal query object.
        if (mDbJournalDocument != null) {
            mDbJournalDocument.insertMarkedOrderToDelete(orderNo);
        }
    }

    private void printOrder(long orderNo) {
        Intent i = new Intent(getActivity(), PrintFormActivity.class);
        i.putExtra("orderNo", orderNo);
        // Started for a result so that the list is reloaded after printing.
        startActivityForResult(i, REQUEST_CODE_PRINT_DOCUMENT);
    }

    private void deleteOrder(long orderNo) {
        // The number is kept in a field so that the delete button and onSaveInstanceState both use
        // the order whose confirmation is open. A later call replaces both the number and
        // mDeleteDialog.
        mOrderNo = orderNo;
        mDeleteDialog = new AlertDialog.Builder(getToolbarActivity(), R.style._AlertDialogThemeRoundedRedPositive)
                .setTitle(R.string.c_msg_attention)
                .setMessage(R.string.label_order_details_confirm_message)
                .setPositiveButton(R.string.label_delete, (dialog, which) -> {
                    // Deletes the order, then reloads so the row disappears at once.
                    OrderRemover.deleteOrder(mOrderNo);
                    initList();
                })
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> {
                    dialog.dismiss();
                })
                .create();
        mDeleteDialog.show();
    }

    private void editDocument(long orderNo) {
        Order order = Order.getOrder(orderNo);
        if (order.isCorrect()) {
            // Sets the time keeper and starts the visit for the order's outlet card before the
            // edit screen opens.
            TimeKeeperConfig.getInstance().setSneakType(TimeKeeperConfig.TIME_KEEPER_VISIT, new Object[]{order.getOlCardId()});
            BizModel.initVisit(order.getOlCardId());

            Intent intent = new Intent(getToolbarActivity(), TargetActivity.class);
            intent.putExtra("KEY_OUTLET_ID", mOutletId);
            // Visit mode 2 with the act_Ordering edit activity opens the ordering screen on the
            // given order number.
            intent.putExtra("KEY_VISIT_MODE", 2);
            intent.putExtra("KEY_EDIT_ACTIVITY", "act_Ordering");
            intent.putExtra("BUNDLE_EDIT_DOCUMENT_ORDER_NO", orderNo);
            // The base order number is added only when the order has one, so the receiver sees no
            // key at all otherwise.
            if (order.getBaseOrderNo() != null) {
                intent.putExtra("KEY_BASE_ORDER_NO", order.getBaseOrderNo().longValue());
            }
            startActivityForResult(intent, REQUEST_CODE_EDIT_DOCUMENT);
        }
    }

    private void viewDocument(long orderNo) {
        // Started without a result code because viewing changes nothing; onResume reloads the list
        // anyway.
        Intent intent = new Intent(getToolbarActivity(), OrderTotalViewActivity.class);
        intent.putExtra("KEY_OUTLET_ID", mOutletId);
        intent.putExtra("KEY_ORDER_NO", orderNo);
        startActivity(intent);
    }

    private Filter initOrdersOnlyFilter() {
        Filter filter = new Filter.FilterBuilder(Filter.Type.CHECKBOX, FILTER_ONLY_ORDER, FILTER_TAG)
                .setFilterName(R.string.label_order_execution_orders_only)
                .build();
        // The check box starts from the FilterState value, so a restored or earlier choice shows
        // as selected.
        filter.setSelected(mFilters.getShowOrdersOnly());
        return filter;
    }

    private Filter initStatusFilter() {
        // The status options are read from the database each time this filter is built and turned
        // into check-box models for the custom list view.
        List<CheckBoxListValueModel> list = MainDbProvider.queryForList(CheckBoxListValueModel::new, DbJournal.getStatusList());
        return new Filter.FilterBuilder(Filter.Type.CUSTOM_VIEW, FILTER_STATUS, FILTER_TAG)
                .setFilterName(R.string.label_order_execution_dialog_title)
                .setFilterExtraData(CheckBoxListFilter.newInstance(list))
                .build();
    }
}
