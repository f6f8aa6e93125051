/*
 * Screen listing bonus-priced products for the current visit's outlet and order, with a numeric
 * pad for entering ordered quantities and an optional check-rule filter that narrows the list.
 * Each refresh queries DbPricingBonusOrdering again with the current filter expression and builds
 * a new adapter. A row tap reaches showOrderCalc through the adapter callback. Pressing done on
 * the pad, or switching it to another row while open, goes to saveCurrentRow, which converts the
 * input, checks stock through the adapter and writes the three updates in one transaction. The
 * filter expression is kept across recreation through the saved instance state.
 */
package com.solroren.sw.SWE.visit.navigation.ordering.bonus_ordering;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.SWE.visit.navigation.ordering.bonus_ordering.PricingBonusOrderingModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.db.units.DbOrderTypes;
import com.solroren.sw.SWE.visit.navigation.ordering.OrderingFragment;
import com.solroren.sw.SWE.visit.navigation.ordering.bonus_ordering.db.DbPricingBonusOrdering;
import com.solroren.sw.core.numpad.InputFilter;
import com.solroren.sw.core.numpad.NumPad;
import com.solroren.sw.corelib.db.FilterForms;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.gamification.ETransportActivity;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.filter.Filter;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.CustomFilter;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.model.IntegerHashSetValueModel;
import com.solroren.sw.corelib.utils.FormatterUtility;
import com.solroren.sw.corelib.widget.ListViewEmpty;

import java.util.HashSet;

import org.json.JSONObject;

public class PricingBonusOrderingFragment extends OrderingFragment implements PricingBonusOrderingAdapter.OnErrorMessage {

    private NumPad mNumPad;
    private LinearLayout mRootContainer;
    /**
     * Replaced on every list load; saveCurrentRow gives its items back to the adapter after each
     * save attempt.
     */
    private DbPricingBonusOrdering.DbOutletsBonusesCmd mPricingBonusCmd = null;
    /**
     * Row currently open in the pad, used to skip reopening the same row.
     */
    private int mSelectedPosition = 0;
    private PricingBonusOrderingAdapter mAdapter;
    /**
     * Space-separated chosen rule expressions, or null for no filter; passed to every list query.
     */
    private String mCheckRuleFilter;
    private static final String KEY_FILTER_STATE = "PricingBonusOrderingFragment.KEY_FILTER_STATE";
    private static final String FILTER_TAG = "PricingBonusOrderingFragment.FILTER_TAG";
    private static final String FRAGMENT_TAG_ERROR_MESSAGE_DIALOG = ErrorMessageDialog.class.getName();
    private View mHeader;
    private ListViewEmpty mListView;

    @Override
    protected String getCurrentActivityId() {
        return ETransportActivity.act_PricingBonusOrdering.getName();
    }

    @Override
    public void refresh() {
        initList();
    }

    @Override
    public void onPause() {
        closeCalc();
        super.onPause();
    }

    @Override
    public boolean onBackPress() {
        // With the pad open, back only closes it and reloads, returning false; otherwise it logs
        // Back when isCheckRuleFinish holds and returns true.
        if (mNumPad != null && mNumPad.isShowing()) {
            mNumPad.dismiss();
            refresh();
        } else {
            if (isCheckRuleFinish())
                Logger.log(Event.PricingBonusOrdering, Activity.Back);
            return true;
        }
        return false;
    }

    @Override
    public void onErrorMessageShow(View v, int position) {
        showOrderCalc(position, v);
    }


    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout root, Bundle savedInstanceState) {
        super.onCreateView(inflater, root, savedInstanceState);
        setTitle(R.string.label_pricing_order_bonus_caption);

        // The pad is later shown inside this header's root container.
        mHeader = inflater.inflate(R.layout.frg_pricing_bonus_ordering, mScrollContainer);

        mRootContainer = mHeader.findViewById(R.id.frg_pricing_bonus_ordering_root_container);

        Context context = getToolbarActivity();
        mListView = new ListViewEmpty(context);

        // Uses the filter restored in onCreate, which runs before onCreateView.
        mPricingBonusCmd = DbPricingBonusOrdering.getOutletBonusesListCursorOrder(getBizModel().getVisit().getOutletId(),
                mOrder.getOrderNo(), mCheckRuleFilter);
        mAdapter = new PricingBonusOrderingAdapter(getToolbarActivity(), mOrder.getOrderNo(),
                mPricingBonusCmd.getItems(), getOutletId(), this);
        mListView.setAdapter(mAdapter);
        root.addView(mListView);
        // initFilters can set mCheckRuleFilter from the last saved filter state after the query
        // above, and the refresh in onActivityCreated reloads the list with it.
        initFilters();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        refresh();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null)
            mCheckRuleFilter = savedInstanceState.getString(KEY_FILTER_STATE);
        else
            mCheckRuleFilter = null;

        Logger.log(Event.PricingBonusOrdering, com.solroren.sw.corelib.logging.Activity.Create);
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.log(com.solroren.sw.corelib.logging.Event.PricingBonusOrdering, com.solroren.sw.corelib.logging.Activity.Open);
    }

    @Override
    public boolean filterValidate(String value, int type) {
        // Only filter type 1 is checked against the database; every other type is accepted.
        if (type == 1)
            if (validateExpression(value))
                return true;
            else
                return false;

        return true;
    }

    /**
     * Swaps the expression into mCheckRuleFilter only for the validation query, then restores the
     * previous one, so the active filter is unchanged. A null expression or one equal to the
     * current filter is accepted without a query.
     */
    private boolean validateExpression(String expression) {
        String currentFilter = mCheckRuleFilter;

        if (expression != null && !TextUtils.equals(expression, currentFilter)) {
            mCheckRuleFilter = expression;
            boolean validate = DbPricingBonusOrdering.validateBonusOrdering(getBizModel().getVisit().getOutletId(),
                    mOrder.getOrderNo(), mCheckRuleFilter);
            mCheckRuleFilter = currentFilter;
            return validate;
        }

        return true;
    }

    /**
     * Builds the check-rule filter only while no filters exist and the rule list is not empty,
     * restoring its last selection. E.g. selected positions 0 and 2 with expressions A and B give
     * " A B ".
     */
    private void initFilters() {
        if (!hasFilters()) {
            mFiltersList = new SparseArray<>();
            SparseArray<JSONObject> jsonArray = getLastFilteringState();
            if (!mCheckRuleFilterList.isEmpty()) {
                JSONObject checkRuleJson = jsonArray.get(FILTER_RULES_ID);

                Filter checkRuleFilter = new Filter.FilterBuilder(Filter.Type.CUSTOM_VIEW, FILTER_RULES_ID, FILTER_TAG)
                        .setFilterExtraData(getCheckRuleFilter()).setFilterName(R.string.activity_check_rule_filter_name).build();
                if (checkRuleJson != null) {
                    checkRuleFilter.setFilterValue(new IntegerHashSetValueModel().parseModel(checkRuleJson));
                    HashSet<Integer> checkRuleSet = ((CustomFilter) checkRuleFilter).getIntegerSetValue();
                    StringBuilder stringCheckBuilder = new StringBuilder(" ");
                    if (checkRuleSet != null) {
                        for (Integer pos : checkRuleSet) {
                            // Selected values are positions in mCheckRuleFilterList.
                            stringCheckBuilder.append(mCheckRuleFilterList.get(pos).filterExpression).append(" ");
                        }
                    }
                    mCheckRuleFilter = stringCheckBuilder.toString();
                }
                mFiltersList.put(FILTER_RULES_ID, checkRuleFilter);
            }
        }
    }

    @Override
    public void onFiltersReset() {
        super.onFiltersReset();
        mCheckRuleFilter = null;
        refresh();
    }

    @Override
    public void onFilterSelected(Filter filter) {
        super.onFilterSelected(filter);
        if (filter.getFilterId() == FILTER_RULES_ID) {
            HashSet<Integer> checkRuleSet = ((CustomFilter) filter).getIntegerSetValue();
            StringBuilder stringCheckBuilder = new StringBuilder(" ");
            if (checkRuleSet != null) {
                for (Integer pos : checkRuleSet) {
                    stringCheckBuilder.append(mCheckRuleFilterList.get(pos).filterExpression).append(" ");
                }
            }
            if (checkRuleSet == null || checkRuleSet.isEmpty())
                mSelectedRulePosition.set(-1);

            mCheckRuleFilter = stringCheckBuilder.toString();
        }
        refresh();
    }

    @Override
    protected SparseArray<Filter> getFiltersList() {
        SparseArray<Filter> filtersListElements = super.getFiltersList();
        getLastFilteringState();
        if (!hasFilters())
            for (int i = 0; i < mFiltersList.size(); i++) {
                int filterId = mFiltersList.keyAt(i);
                filtersListElements.put(filterId, mFiltersList.get(filterId));
            }
        return filtersListElements;
    }

    @Override
    protected void onCreateToolbarMenu(final Menu menu, final MenuInflater inflater) {
        super.onCreateToolbarMenu(menu, inflater);
        menu.removeItem(R.id.menu_search);
        if (!hasFilters())
            menu.removeItem(R.id.menu_filter);
        menu.removeItem(R.id.menu_sort);
        menu.removeItem(R.id.order_menu_action_bar_document_pref);
    }

    /**
     * A new adapter also starts with fresh selection data, so any row highlight is cleared on
     * reload.
     */
    private void initList() {
        mPricingBonusCmd = DbPricingBonusOrdering.getOutletBonusesListCursorOrder(getBizModel().getVisit().getOutletId(),
                mOrder.getOrderNo(), mCheckRuleFilter);
        mAdapter = new PricingBonusOrderingAdapter(getToolbarActivity(), mOrder.getOrderNo(),
                mPricingBonusCmd.getItems(), getOutletId(), this);
        mListView.setAdapter(mAdapter);
    }

    private void showOrderCalc(int position, View v) {
        // Does nothing when the pad is already open on this row.
        if (mNumPad == null || !mNumPad.isShowing() || mSelectedPosition != position) {
            PricingBonusOrderingModel model = mAdapter.getItem(position);

            // Builds a new pad when none is showing. Otherwise it first saves the input typed for
            // the row the pad was holding, then reuses the pad for this row.
            if (mNumPad == null || !mNumPad.isShowing()) {
                mNumPad = new NumPad.Builder().context(getActivity())
                        .inputType(6)
                        .title(model.mProductName).build();
            } else {
                saveCurrentRow(mNumPad.getInput(), (PricingBonusOrderingModel) mNumPad.getModel());
                mNumPad.setTitle(model.mProductName);
                mNumPad.clearInput();
            }

            mNumPad.setModel(model);

            mSelectedPosition = position;

            // Prefills the pad with the current ordered quantity in the same format the row shows.
            mNumPad.setInput(FormatterUtility.updateFormat(model.mProductIsWeight, model.mOrderedQtyFld, 1, true));
            // The listener captures this row's model, so done always saves to the row that opened
            // the pad.
            mNumPad.setOnDoneListener(s -> saveCurrentRow(s, model));
            InputFilter[] filters = new InputFilter[]{
                    new InputFilter.Regx10dot3Filter()
            };
            mNumPad.setFilters(filters);
            // The decimal point is offered only for weight products.
            mNumPad.setDotButtonEnabled(model.mProductIsWeight);

            mNumPad.showInParent(mRootContainer, v);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_FILTER_STATE, mCheckRuleFilter);
    }

    private void saveCurrentRow(String str, PricingBonusOrderingModel model) {
        // Converts the typed text to items; when the pay form uses quants, the result is
        // recalculated with the product's quant size and the preference threshold.
        double newOrderQty = FormatterUtility.fromPackagesToItems(str, 1, model.mProductIsWeight);
        if (DbOrderTypes.useQuants(mOrder.getPayform().getPayformId())) {
            newOrderQty = FormatterUtility.recalculateToQuant(newOrderQty, model.mQuantQTY, Preferences.getObj().I_QUANT_THRESHOLD.get());
        }
        // Nothing is written when the quantity is unchanged or the stock check fails.
        if (newOrderQty != model.mOrderedQtyFld) {
            if (canEnterCondition(model, str)) {
                saveBody(model, newOrderQty);
            }
        }
        // Runs whether or not anything was saved, so the rows show the command's current items.
        mAdapter.setItems(mPricingBonusCmd.getItems());
    }

    private void saveBody(final PricingBonusOrderingModel model, final double newOrderQty) {
        // Runs the three writes in one transaction, each given the same old model values and the
        // new quantity.
        MainDbProvider.runInTransaction(() -> {
            mAdapter.updateOrderedQty(model, newOrderQty);
            mAdapter.updateWarehouseStock(model, newOrderQty);
            mAdapter.updateBonusOrdered(model, newOrderQty);
        });
    }

    /**
     * Truncates the typed text with the package size, using whole parts only when the order's
     * consumer unit is 0, then checks stock for that value. On failure it shows the error dialog
     * and returns false.
     */
    private boolean canEnterCondition(Object object, String newOrdQty) {
        boolean isError = false;
        int errorMessageId = 0;

        PricingBonusOrderingModel model = (PricingBonusOrderingModel) object;

        boolean isWeight = model.mProductIsWeight;
        double partQty = model.mPackageQtyFld;
        boolean qtyPart = (mOrder.getConsumerUnit() == 0);

        double truncatedQty = FormatterUtility.truncateToMaxPossible(newOrdQty, isWeight, partQty, qtyPart);

        if (!mAdapter.checkStockNegative(model, truncatedQty)) {
            errorMessageId = R.string.msg_stock_negative;
            isError = true;
        }
        if (isError) {
            ErrorMessageDialog dialog = ErrorMessageDialog.getInstance(errorMessageId);
            dialog.show(getChildFragmentManager(), FRAGMENT_TAG_ERROR_MESSAGE_DIALOG);
        }

        return isError ? false : true;
    }

    /**
     * Closes the pad on pause without saving its input.
     */
    private void closeCalc() {
        if (mNumPad != null && mNumPad.isShowing())
            mNumPad.dismiss();
    }


    @Override
    protected int getFormId() {
        return FilterForms.OrderingBP.mFormId;
    }

    @Override
    protected int getGamificationNotifyMode() {
        return 1;
    }

    /**
     * Keeps the message id in its arguments so a recreated dialog shows the same text; OK only
     * dismisses it.
     */
    public static final class ErrorMessageDialog extends DialogFragment {
        private static final String BUNDLE_ERROR_MESSAGE_ID = "BUNDLE_ERROR_MESSAGE_ID";
        private int mErrorMessageId;

        public static ErrorMessageDialog getInstance(int errorMessageId) {
            ErrorMessageDialog dialog = new ErrorMessageDialog();
            Bundle args = new Bundle();
            args.putInt(BUNDLE_ERROR_MESSAGE_ID, errorMessageId);
            dialog.setArguments(args);
            return dialog;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            mErrorMessageId = requireArguments().getInt(BUNDLE_ERROR_MESSAGE_ID);
            return new AlertDialog.Builder(requireActivity(), R.style._AlertDialogThemeRounded)
                    .setTitle(R.string.c_msg_attention)
                    .setMessage(mErrorMessageId)
                    .setPositiveButton(R.string.label_ok, null)
                    .create();
        }
    }
}
