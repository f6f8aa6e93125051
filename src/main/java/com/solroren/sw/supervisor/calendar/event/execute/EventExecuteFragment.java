/*
 * Toolbar fragment base for event execution screens. When the scan-codes user preference is
 * non-zero, it adds scan and delete-scanned-codes items to the overflow menu and routes both to
 * one ScanCodesController. onCreate creates that controller, and menu creation, onResume and the
 * delete confirmation callback then use it to set the delete item's enabled state. It also builds
 * an optional check-rule filter from the host EventExecuteActivity. When a rule is picked, every
 * filter is reset and only that rule is applied.
 */
package com.solroren.sw.supervisor.calendar.event.execute;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.snackbar.Snackbar;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.visit.navigation.biz.DeleteScannedCodesConfirmationDialog;
import com.solroren.sw.SWE.visit.navigation.biz.ScanCodesController;
import com.solroren.sw.corelib.db.DbActivityCheckRule;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;
import com.solroren.sw.corelib.ui.toolbar.filter.Filter;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.CustomFilter;

import java.util.HashSet;
import java.util.List;

public class EventExecuteFragment extends ToolbarFragment {

    /**
     * Used both as the filter's id and as its key in the filters SparseArray, so
     * addCheckRuleFilter, getFilter and the put in onCheckRuleSelected all reach the same entry.
     */
    public static final int FILTER_RULES_ID = 100;
    /**
     * Check rules last loaded by addCheckRuleFilter; it stays null until then, which makes
     * onCheckRuleSelected return at once. A rule's position in this list is the integer stored as
     * the custom filter's value.
     */
    protected List<DbActivityCheckRule.CheckRuleModelSvm> mCheckRuleFilterList;
    /**
     * Created only in onCreate when the scan-codes preference is non-zero; the uses below sit
     * behind the same preference check or behind menu items that are only added then.
     */
    private ScanCodesController mScanCodesController;

    @NonNull
    @Override
    public Integer getFragmentNameId() {
        return R.string.label_event_execution;
    }

    /**
     * Activity id passed to the scan controller, the delete dialog and the check-rule lookup;
     * subclasses can override it to scope those calls.
     */
    protected String getActivityId() {
        return "";
    }

    @Override
    public void onCreate(@Nullable Bundle savedState) {
        super.onCreate(savedState);

        if (UserPrefs.getObj().SCAN_CODES_VODAFONE.get() != 0) {
            if (mScanCodesController == null) {
                mScanCodesController = new ScanCodesController();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the delete item's enabled state from the controller each time the fragment
        // returns to the foreground.
        if (UserPrefs.getObj().SCAN_CODES_VODAFONE.get() != 0) {
            setDeleteCodesMenuButtonAvailability();
                // If the confirmation dialog is already present under its tag, the delete handler
                // is registered again on the activity-scoped view model, so confirming still
                // deletes the codes through this fragment's controller and disables the delete
                // item.
                if (getActivity().getSupportFragmentManager().findFragmentByTag(
                        "DELETE_SCANNED_CODES_CONFIRMATION_DIALOG.TAG") != null) {
                        new ViewModelProvider(getActivity())
                                .get(DeleteScannedCodesConfirmationDialog.DeleteScannedCodesDialogCallBackViewModel.class)
                                .onDeleteAction(getActivity(),
                                        scannedCode -> {
                                            mScanCodesController.deleteScannedCode(scannedCode, -1L, null);
                                            mFragmentToolbar.getMenu().findItem(R.id.ab_delete_scanned_codes).setEnabled(false);
                                        });
                }
        }
    }

    @Override
    protected void onCreateToolbarMenu(Menu menu, MenuInflater menuInflater) {
        addScanCodesMenuItems(menu);
    }

    @Override
    public boolean onMenuItemClick(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case R.id.ab_scan_codes:
                // A true result from startScanning is what shows the scanner-not-connected toast;
                // in both cases the click is reported as handled.
                if (mScanCodesController.startScanning(getActivity(), getActivityId(), -1L, null)) {
                    Toast.makeText(getActivity(), R.string.biz_activities_external_scanner_is_not_connected, Toast.LENGTH_SHORT).show();
                }
                return true;
            case R.id.ab_delete_scanned_codes:
                // The handler is registered on the activity-scoped view model before the dialog is
                // shown, and the dialog uses the same tag that onResume looks up.
                DeleteScannedCodesConfirmationDialog dialog = DeleteScannedCodesConfirmationDialog.getInstance(getActivityId());
                new ViewModelProvider(getActivity())
                        .get(DeleteScannedCodesConfirmationDialog.DeleteScannedCodesDialogCallBackViewModel.class)
                        .onDeleteAction(getActivity(),
                                scannedCode -> {
                                    mScanCodesController.deleteScannedCode(scannedCode, -1L, null);
                                    // After deletion the clicked item is disabled directly instead
                                    // of asking the controller again.
                                    item.setEnabled(false);
                                });
                dialog.show(getActivity().getSupportFragmentManager(), "DELETE_SCANNED_CODES_CONFIRMATION_DIALOG.TAG");
                return true;
        }
        // Any other item id is left to ToolbarFragment.
        return super.onMenuItemClick(item);
    }

    private void addScanCodesMenuItems(Menu menu) {
        if (UserPrefs.getObj().SCAN_CODES_VODAFONE.get() != 0) {
            MenuItem scanMenuItem =
                    menu.add(Menu.NONE, R.id.ab_scan_codes, Menu.NONE, mScanCodesController.getOptionNameResId());
            // Both items go into the overflow menu.
            scanMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
            menu.add(Menu.NONE,
                    R.id.ab_delete_scanned_codes, Menu.NONE, R.string.biz_activities_delete_all_scanned_codes)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
            // At preference value 4 the scan item is still added but disabled, while the delete
            // item keeps its controller-based state.
            if (UserPrefs.getObj().SCAN_CODES_VODAFONE.get() == 4) {
                scanMenuItem.setEnabled(false);
            }
            setDeleteCodesMenuButtonAvailability();
        }
    }

    private void setDeleteCodesMenuButtonAvailability() {
        // The delete item exists only after addScanCodesMenuItems added it, so a null lookup is
        // skipped; otherwise the controller's availability check sets the enabled state.
        MenuItem menuItem = mFragmentToolbar.getMenu().findItem(R.id.ab_delete_scanned_codes);
        if (menuItem != null) {
            menuItem.setEnabled(mScanCodesController.checkDeleteScanCodesAvailability(getActivityId(), -1L, null));
        }
    }

    protected void resetFilters() {
        SparseArray<Filter> filtersList = getFiltersList();
        // The SparseArray is walked by index and read back through keyAt, because its keys, such
        // as FILTER_RULES_ID, are ids and not positions; every filter gets resetFilter(false).
        for (int i = 0; i < filtersList.size(); i++) {
            Filter filter = filtersList.get(filtersList.keyAt(i));
            filter.resetFilter(false);
        }
    }

    protected void addCheckRuleFilter(SparseArray<Filter> filtersList, String idActivity) {
        FragmentActivity activity = requireActivity();
        if (activity instanceof EventExecuteActivity) {
            // Rules come only from an EventExecuteActivity host; with any other host, or an empty
            // rule list, no rule filter is added.
            mCheckRuleFilterList = ((EventExecuteActivity) activity).getCheckRules(getActivityId(), true);
            if (!mCheckRuleFilterList.isEmpty()) {
                Filter filter = new Filter.FilterBuilder(Filter.Type.CUSTOM_VIEW, FILTER_RULES_ID, idActivity)
                        .setFilterExtraData(ActivityCheckRuleFilterSvm.getInstance(mCheckRuleFilterList))
                        .setFilterName(R.string.activity_check_rule_filter_name)
                        .build();
                filtersList.put(FILTER_RULES_ID, filter);
            }
        }
    }

    /**
     * Selecting a rule clears all filters first, so the chosen rule becomes the only active
     * filter; a rule whose filter expression fails filterValidate shows the error snackbar
     * instead.
     */
    public void onCheckRuleSelected(DbActivityCheckRule.CheckRuleModelSvm checkRuleModelSvm) {
        if (mCheckRuleFilterList == null) return;

        if (filterValidate(checkRuleModelSvm.filterExpression)) {
            resetFilters();
            SparseArray<Filter> processedFilters = getFiltersList();
            Filter outletRuleFilter = getFilter(FILTER_RULES_ID);
            HashSet<Integer> ruleSelected = new HashSet<>();
            // The selection is stored as the rule's position in mCheckRuleFilterList; for example,
            // picking the third loaded rule stores the set {2} in both the extra data and the
            // filter value.
            ruleSelected.add(mCheckRuleFilterList.indexOf(checkRuleModelSvm));
            ActivityCheckRuleFilterSvm extraData = (ActivityCheckRuleFilterSvm) outletRuleFilter.getFilterExtraData();
            extraData.resetValue(ruleSelected);
            ((CustomFilter) outletRuleFilter).setFilterValueFromIntegerSet(ruleSelected);
            // The updated filter is put back under its id, and only then is the list refreshed,
            // shown and the filter applied.
            processedFilters.put(FILTER_RULES_ID, outletRuleFilter);
            refreshFiltersList();
            showFilterList();
            onFilterSelected(outletRuleFilter);
        } else {
            showFilterError();
        }
    }

    protected void showFilterError() {
        // Error snackbar whose text is recoloured to the brand color and centred; Snackbar.make
        // needs a non-null view, so this must run while the fragment's view exists.
        Snackbar snackbar = Snackbar.make(getView(), R.string.drawer_message_filter_error, Snackbar.LENGTH_LONG);
        View snackBarView = snackbar.getView();
        TextView textView = snackBarView.findViewById(R.id.snackbar_text);
        textView.setTextColor(getResources().getColor(R.color._color_brand));
        textView.setGravity(Gravity.CENTER);
        snackbar.show();
    }
}
