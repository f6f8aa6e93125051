/*
 * Lets the user choose, per ordered product, how many units a partial payment covers. Rows come
 * from a DbPartialPayment query command whose items feed the adapter. Tapping a quantity opens a
 * NumPad; the clamped value is written back to DbPartialPayment, the list is re-queried and the
 * summary header is rebuilt from the partial and ordered totals. Done finishes with RESULT_OK only
 * when some row has a quantity above zero, otherwise a warning appears. Back navigation finishes
 * with RESULT_CANCELED. Summary favourites and whether the warning was open survive recreation
 * through saved state.
 */
package com.solroren.sw.SWE.payment;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.FragmentManager;

import com.solroren.dbProviders.mainDb.SWE.payment.PartialPaymentsModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.db.units.DbCountryInfo;
import com.solroren.sw.SWE.payment.db.DbPartialPayment;
import com.solroren.sw.SWE.visit.summary.SummaryData;
import com.solroren.sw.SWE.visit.summary.SummaryDialogFragment;
import com.solroren.sw.SWE.visit.summary.SummaryFragment;
import com.solroren.sw.core.numpad.InputFilter;
import com.solroren.sw.core.numpad.NumPad;
import com.solroren.sw.corelib.general.adapters.EntityListAdapter;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;
import com.solroren.sw.corelib.widget.ListViewEmpty;

import java.util.List;
import java.util.Locale;

public class PartialPaymentFragment extends ToolbarFragment implements SummaryFragment.IOnResizeListener {

    /**
     * Saved-state key for the summary's favourite item list.
     */
    public static final String BUNDLE_SUMMARY_FAVORITE_ITEMS = "summary_favorite_items";
    /**
     * Saved-state key for whether the can't-save warning was open, so onCreateView can reopen it.
     */
    private static final String BUNDLE_WAS_DIALOG_SHOWN = "was_dialog_shown";
    private PartialPaymentsAdapter mAdapter;
    /**
     * Shared query: search updates it, and the adapter re-reads its items after every search and
     * every quantity edit.
     */
    private DbPartialPayment.SQlCmd mSQlCmd;
    private SummaryData mSummaryData;
    private LinearLayout mRootContainer;
    /**
     * True from the moment the warning is shown until its OK button is pressed.
     */
    private boolean mWasDialogShown = false;

    /**
     * NumPad input is capped at 9 characters, so at most 999999999 with number-only input.
     */
    private static final int MAX_INPUT_LENGTH = 9;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mShowNavigationBack = true;
        Logger.log(Event.OLInfoPaymentPartialPayment, com.solroren.sw.corelib.logging.Activity.Create);
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.log(Event.OLInfoPaymentPartialPayment, com.solroren.sw.corelib.logging.Activity.Open);
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout rootContainer, Bundle savedInstanceState) {
        mFragmentToolbar.setTitle(R.string.label_payment_partial);
        String currencyName = DbCountryInfo.getCurrencyName();

        // The header is inflated straight into mScrollContainer and attached there, while the
        // product list goes into rootContainer below.
        View root = inflater.inflate(R.layout.frg_payment_partial_header, mScrollContainer);
        mRootContainer = (LinearLayout) root.findViewById(R.id.frg_payment_partial_root_container);
        TextView headerRightPanel = (TextView)root.findViewById(R.id.frg_payment_partial_header_column_price);
        // Builds the price column title as the label, a comma and the currency name.
        headerRightPanel.setText(getActivity().getResources().getText(R.string.label_payment_partial_price) + ", " +currencyName);
        mSQlCmd = DbPartialPayment.createProductList();
        // Applies the current search text before the adapter is built, so the first list is
        // already filtered.
        mSQlCmd.update(getSearchQuery());
        mAdapter = new PartialPaymentsAdapter(getActivity(), mSQlCmd.getItems());
        ListViewEmpty paymentsList = new ListViewEmpty(getActivity());
        paymentsList.setAdapter(mAdapter);
        rootContainer.addView(paymentsList);

        // Built after the list; its two totals come from DbPartialPayment, not from the adapter.
        initSummary();

        if (savedInstanceState != null) {
            // Restores favourites onto the newly built summary data.
            mSummaryData.reSetNewFavoriteItem(savedInstanceState.getIntegerArrayList(BUNDLE_SUMMARY_FAVORITE_ITEMS));
            // A summary dialog restored by the child FragmentManager is rebound to the fresh
            // summary data and to this fragment as listener.
            SummaryDialogFragment summaryDialogFragment = ((SummaryDialogFragment) getChildFragmentManager().findFragmentByTag("SummaryDialogFragment"));
            if (summaryDialogFragment != null) {
                summaryDialogFragment.setSummaryData(mSummaryData);
                summaryDialogFragment.setListener(this);
            }
            // Reopens the warning if it was open when state was saved.
            if (savedInstanceState.getBoolean(BUNDLE_WAS_DIALOG_SHOWN)) {
                showCantSaveDialog();
            }
        }
    }

    @Override
    protected void onCreateToolbarMenu(Menu menu, MenuInflater inflater) {
        menu.removeItem(R.id.menu_sort);
        menu.removeItem(R.id.menu_filter);
        // Done always shows on the toolbar, and Total goes to the overflow menu; both are added
        // before the base menu setup.
        MenuItem doneItem = menu.add(Menu.NONE, R.id.document_pref_menu_action_bar_done, Menu.NONE, R.string.svm_done_label)
                .setIcon(R.drawable._ic_ab_done);
        MenuItemCompat.setShowAsAction(doneItem, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
        MenuItem summaryItem = menu.add(Menu.NONE, R.id.order_menu_action_bar_edit_summary, Menu.NONE, R.string.label_sw_actionbar_v5_total);
        MenuItemCompat.setShowAsAction(summaryItem, MenuItemCompat.SHOW_AS_ACTION_NEVER);
        super.onCreateToolbarMenu(menu, inflater);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.document_pref_menu_action_bar_done:
                // Leaves the screen only when at least one product has a quantity above zero.
                if (canSave()) {
                    Logger.log(Event.OLInfoPaymentPartialPayment, com.solroren.sw.corelib.logging.Activity.Click);
                    getActivity().setResult(android.app.Activity.RESULT_OK);
                    getActivity().finish();
                } else {
                    showCantSaveDialog();
                }
                return true;
            case R.id.order_menu_action_bar_edit_summary:
                // Tagged so onCreateView can find the dialog after recreation.
                SummaryDialogFragment dialog = SummaryDialogFragment.getInstance(mSummaryData, true, this);
                dialog.show(getChildFragmentManager(), "SummaryDialogFragment");
                return true;

        }

        return super.onMenuItemClick(item);
    }

    @Override
    public void onResize() {
        // Re-runs setupAutoHide on the fragment view whenever the summary reports a resize.
        setupAutoHide(getView());
    }


    @Override
    public void onSearchChanged(String newFilter) {
        super.onSearchChanged(newFilter);
        // Re-runs the query with the new filter and replaces the adapter's items.
        mSQlCmd.update(newFilter);
        mAdapter.setItems(mSQlCmd.getItems());
    }

    @Override
    protected void onNavigationBackClick() {
        getActivity().setResult(android.app.Activity.RESULT_CANCELED);
        super.onNavigationBackClick();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Both the favourites and the dialog flag are written before the base class saves.
        outState.putIntegerArrayList(BUNDLE_SUMMARY_FAVORITE_ITEMS,
                mSummaryData.getFavoriteItems());
        outState.putBoolean(BUNDLE_WAS_DIALOG_SHOWN, mWasDialogShown);
        super.onSaveInstanceState(outState);
    }

    @Override
    public Integer getFragmentNameId() {
        return R.string.label_payment_partial;
    }

    private void initSummary() {
        mSummaryData = new SummaryData(5);
        // Locale.US keeps "." as the decimal separator on every device locale; for example 1234.5
        // becomes "1234.50".
        String partialAmount = String.format(Locale.US, "%.2f", DbPartialPayment.getPartialAmount());
        mSummaryData.putEntry(1, partialAmount);
        String orderedAmount = String.format(Locale.US, "%.2f", DbPartialPayment.getOrderedAmount());
        mSummaryData.putEntry(27, orderedAmount);

        FragmentManager fm = getChildFragmentManager();
        SummaryFragment summaryFragment =
                (SummaryFragment) fm.findFragmentByTag("SummaryFragment");
        // A SummaryFragment is created only when none carries the tag. Later calls, after each
        // quantity edit or after recreation, hand the existing one the new data and this listener
        // and refresh it, instead of adding a second one.
        if (summaryFragment == null) {
            summaryFragment = SummaryFragment.getInstance(this, mSummaryData);
            fm.beginTransaction()
                    .replace(R.id.frg_payment_partial_header_summary, summaryFragment, "SummaryFragment")
                    .commit();
        } else {
            summaryFragment.reSetSummary(mSummaryData);
            summaryFragment.reInitListener(this);
            summaryFragment.refreshViewAndData();
        }

    }

    private boolean canSave() {
        // Scans every row and returns true at the first quantity above 0. An empty list or
        // all-zero quantities give false.
        int realCount = mAdapter.getCount();
        for (int i = 0; i < realCount; i++) {
            PartialPaymentsModel entity = mAdapter.getItem(i);
            if (entity.quantity > 0) {
                return true;
            }
        }
        return false;
    }

    private void showCantSaveDialog() {
        // Set before the dialog shows, so a rotation while it is open saves true.
        mWasDialogShown = true;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style._AlertDialogThemeRounded);
        builder.setTitle(R.string.c_msg_attention);
        builder.setMessage(R.string.label_payment_partial_cant_save);
        // The flag is cleared in the OK handler.
        builder.setPositiveButton(R.string.label_ok, (dialog, which) -> {
            mWasDialogShown = false;
            dialog.dismiss();
        });
        builder.show();
    }


    /**
     * Each row shows the product name, its price rounded to 2 decimals, the chosen quantity and
     * the ordered quantity. Each row's quantity area is a click target that opens the NumPad for
     * that row.
     */
    private class PartialPaymentsAdapter extends EntityListAdapter<PartialPaymentsModel>
            implements View.OnClickListener {

        /**
         * Holds the row's child views. newView stores it as the row's tag and bindView reads it
         * back.
         */
        private class ViewHolder {
            TextView productName;
            TextView price;
            TextView quantity;
            TextView ordered;
            LinearLayout quantityContainer;
        }


        protected PartialPaymentsAdapter(Context context, List<PartialPaymentsModel> items) {
            super(context, items);
        }

        @Override
        protected View newView(ViewGroup parent, int position) {
            View v;
            ViewHolder holder = new ViewHolder();
            v = LayoutInflater.from(mContext).inflate(R.layout.item_payment_row, parent, false);
            v.setTag(holder);
            holder.productName = (TextView) v.findViewById(R.id.item_payment_row_product_name);
            holder.price = (TextView) v.findViewById(R.id.item_payment_row_price);
            holder.quantity = (TextView) v.findViewById(R.id.item_payment_row_quantity);
            holder.ordered = (TextView) v.findViewById(R.id.item_payment_row_ordered);
            holder.quantityContainer = (LinearLayout) v.findViewById(R.id.item_payment_row_quantity_container);
            return v;
        }

        @Override
        protected void bindView(View view, int position) {
            ViewHolder holder = (ViewHolder) view.getTag();
            PartialPaymentsModel collection = mCollection.get(position);
            holder.productName.setText(collection.productName);
            // Rounds half up to 2 places; for example 7.456 gives 745.6, which rounds to 746 and
            // displays as 7.46, while 5.0 displays as "5.0".
            holder.price.setText(String.valueOf(Math.round(collection.price * 100.0) / 100.0));
            holder.quantity.setText(String.valueOf(collection.quantity));
            holder.ordered.setText(String.valueOf(collection.ordered));
            // The row position stored here is what showCalc reads to find the item.
            holder.quantityContainer.setTag(position);
            holder.quantityContainer.setOnClickListener(this);
        }

        @Override
        public long getItemId(int i) {
            // Every row reports the same id, -1.
            return -1;
        }

        @Override
        public void onClick(View v) {
            showCalc(v);
        }

        protected void showCalc(View view) {
            // The tag set in bindView gives the row position of the tapped view.
            final int position = (int) view.getTag();
            final PartialPaymentsModel item = mAdapter.getItem(position);
            NumPad numPad = new NumPad.Builder()
                    .inputType(InputType.TYPE_CLASS_NUMBER)
                    .title(item.productName)
                    .context(getToolbarActivity())
                    .build();
            // The pad opens showing the current quantity.
            numPad.setInput(Integer.toString(item.quantity));
            numPad.setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_INPUT_LENGTH)});
            numPad.setOnDoneListener((inputText -> {
                // Empty input counts as 0.
                double quantity = Double.valueOf((TextUtils.isEmpty(inputText)) ? "0" : inputText);
                // Clamps to the range 0 to ordered; for example ordered 10 and input 15 stores 10.
                quantity = quantity < 0 ? 0 : (quantity > item.ordered ? item.ordered : quantity);
                // The value is written as a double string, such as "10.0".
                DbPartialPayment.update(item.productId, String.valueOf(quantity));
                // Re-reads the rows and rebuilds the summary so both list and totals show the new
                // quantity.
                mAdapter.setItems(mSQlCmd.getItems());
                initSummary();
            }));
            // With the dot disabled, only whole numbers can be typed.
            numPad.setDotButtonEnabled(false);
            numPad.showInParent(mRootContainer);
        }
    }
}
