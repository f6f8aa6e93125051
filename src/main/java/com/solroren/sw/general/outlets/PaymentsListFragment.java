/*
 * Shows the payments recorded for one outlet as a list and gives each row a popup menu to edit,
 * view, delete, mark for deletion or switch its encashment state. onCreate reads the outlet id
 * from the fragment arguments and loads the first list into PaymentsAdapter, and onCreateView
 * attaches that adapter. onResume and every menu action that changes data call refreshListData,
 * which reloads the rows for the same outlet. Each row's icon depends on whether the payment is
 * tied to an order, an invoice or neither, and on whether it is synced. Edit and view open
 * PaymentActivity hosting SinglePaymentFragment, passing the payment id and mode flags as extras.
 */
package com.solroren.sw.general.outlets;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.PopupMenu;

import com.solroren.dbProviders.mainDb.SWE.payment.PaymentsModel;
import com.solroren.dbProviders.mainDb.converters.JulianDay;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.db.units.DbCountryInfo;
import com.solroren.sw.SWE.payment.PaymentActivity;
import com.solroren.sw.SWE.payment.SinglePaymentFragment;
import com.solroren.sw.SWE.payment.db.DbPayments;
import com.solroren.sw.SWE.payment.db.DbPaymentsList;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.general.adapters.EntityListAdapter;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.widget.ListViewEmpty;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PaymentsListFragment extends BaseOutletInfoFragment {
    private ListViewEmpty mList;
    private PaymentsAdapter mAdapter;
    /**
     * Stays -1 until onCreate reads the argument; refreshListData and the payment intents both use
     * it.
     */
    private long            mOutletId   =   -1;
    /**
     * Read once when the fragment is constructed; every row shows the same currency, so newView
     * writes it into each row once.
     */
    private String          mCurrency   = DbCountryInfo.getCurrencyName();
    /**
     * A single formatter serves every row; the locale is fixed so the output does not follow the
     * device settings.
     */
    private final SimpleDateFormat mDateFormat = new SimpleDateFormat("dd.MM.yyyy H:mm:ss", Locale.US);
    /**
     * A syncStatus equal to this value counts as synced; any other value counts as not synced.
     */
    private static final short SYNCED = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mShowNavigationBack = false;
        mShowCommonMenuToolbar = false;
        mOutletId       = getArguments().getLong("BUNDLE_OUTLET_ID");
        // The adapter is built here, with its first rows already read from the database, so it
        // exists before onCreateView attaches it.
        mAdapter        = getPaymentAdapter(mOutletId);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Logs an open event each time this page becomes visible to the user, rather than once per
        // creation.
        if (isVisibleToUser)
            Logger.log(Event.OrderFormOLInfoPayments, Activity.Open);
    }

    private PaymentsAdapter getPaymentAdapter(long outletId){
        return new PaymentsAdapter(getContext(), DbPaymentsList.getPaymentsList(outletId));
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout fragmentContainer, Bundle savedInstanceState) {
        // The layout has its own outlet-name label and toolbar; both are hidden below, as is the
        // fragment toolbar, which leaves only the list.
        View view = inflater.inflate(R.layout.act_outletmenu_payments, null);
        view.findViewById(R.id.act_outletmenu_paymets_ol_name).setVisibility(View.GONE);
        view.findViewById(R.id.activity_toolbar).setVisibility(View.GONE);
        mList = view.findViewById(R.id.act_outletmenu_paymets_list);
        mList.setAdapter(mAdapter);
        mFragmentToolbar.setVisibility(View.GONE);
        hideInetAvailabilityView();
        fragmentContainer.addView(view);
    }

    @Override
    public void onResume(){
        super.onResume();
        // Reloads on every resume, so changes made in the payment screen show up after returning.
        refreshListData();
    }

    @Override
    public Integer getFragmentNameId() {
        return R.string.label_outlet_menu_payments;
    }

    /**
     * Binds PaymentsModel rows and builds each row's popup menu, using the outer fragment's outlet
     * id, formatter and refresh method.
     */
    private class PaymentsAdapter extends EntityListAdapter<PaymentsModel>{

        /**
         * Each constant is both a menu item id and an index into list.
         */
        public final static int ID_EDIT = 0;
        public final static int ID_VIEW = 1;
        public final static int ID_DELETE = 2;
        public final static int ID_MARK_TO_DELETE = 3;
        public final static int ID_ENCASHMENT_COMPLETED = 4;
        public final static int ID_ENCASHMENT_NOT_COMPLETED = 5;

        private ArrayList<String> list;

        protected PaymentsAdapter(Context context, List<PaymentsModel> data) {
            super(context, data);
            // list.add(index, ...) needs the index to be at most the current size, so adding in
            // ascending order 0 to 5 leaves each label at the index equal to its id.
            list = new ArrayList<>();
            list.add(ID_EDIT, getString(R.string.label_order_details_context_edit));
            list.add(ID_VIEW, getString(R.string.label_order_details_context_view));
            list.add(ID_DELETE, getString(R.string.label_order_details_context_delete));
            list.add(ID_MARK_TO_DELETE, getString(R.string.label_order_details_context_mark_to_delete));
            list.add(ID_ENCASHMENT_COMPLETED, getString(R.string.label_cash_encashment_completed));
            list.add(ID_ENCASHMENT_NOT_COMPLETED, getString(R.string.label_cash_encashment_not_completed));
        }

        @Override
        protected View newView(ViewGroup parent, int position) {
            // Each row's child views are looked up once and cached in a ViewHolder stored as the
            // row tag, which bindView reads back.
            View rowView = LayoutInflater.from(mContext).inflate(R.layout.item_ol_menu_payment_row, null);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.mPayDate = rowView.findViewById(R.id.item_outletmenu_paymets_date);
            viewHolder.mTotalSum = rowView.findViewById(R.id.item_outletmenu_paymets_total_sum);
            viewHolder.mBase = rowView.findViewById(R.id.item_outletmenu_paymets_base);
            viewHolder.mSyncStatus = rowView.findViewById(R.id.item_outletmenu_paymets_sync_status);
            viewHolder.mEncashmentCompleted = rowView.findViewById(R.id.item_encashment_completed);
            TextView currency = rowView.findViewById(R.id.item_outletmenu_paymets_currency);
            currency.setText(mCurrency);
            viewHolder.mMenu = rowView.findViewById(R.id.item_outletmenu_paymets_menu);
            rowView.setTag(viewHolder);

            return rowView;
        }

        @Override
        protected void bindView(View rowView, int position) {
            ViewHolder viewHolder = (ViewHolder) rowView.getTag();
            PaymentsModel model = getItem(position);
            final String paymentId = model.paymentId;
            // The stored date is a Julian day number, converted to a Date before formatting.
            viewHolder.mPayDate.setText(mDateFormat.format(JulianDay.julianDayToDate(model.paymentDateJulian)));

            // Always two decimals with a dot separator, for example 7.5 becomes "7.50".
            viewHolder.mTotalSum.setText(String.format(Locale.ENGLISH, "%.2f", model.totalSum));
            final boolean synced = model.syncStatus == SYNCED;
            String base = "";
            int sync_resource = R.drawable._ic_payment_without_bill_not_synced ;
            // An order number other than -1 wins over an invoice number: orderNo 42 with invoice
            // "A1" shows "42" and the document icon pair.
            if (model.orderNo != -1) {
                base = String.valueOf(model.orderNo);
                sync_resource = synced
                        ? R.drawable._ic_payment_with_doc_synced
                        : R.drawable._ic_payment_with_doc_not_synced;
            } else if (!TextUtils.isEmpty(model.invoiceNo)) {
                base = model.invoiceNo;
                sync_resource = synced
                        ? R.drawable._ic_payment_with_bill_synced
                        : R.drawable._ic_payment_with_bill_not_synced;
            } else {
                // With neither an order nor an invoice, the base stays blank and the "without
                // bill" icon pair is used.
                sync_resource = synced ? R.drawable._ic_payment_without_bill_synced : R.drawable._ic_payment_without_bill_not_synced;
            }
            viewHolder.mBase.setText(!(TextUtils.isEmpty(base))? base : "");
            viewHolder.mSyncStatus.setImageDrawable(mContext.getResources().getDrawable(sync_resource));
            // The encashment indicator appears only when the preference is on and the payment is
            // planned; otherwise it is set to GONE, so the row never shows a state that belongs to
            // another payment.
            if (Preferences.getObj().B_USE_ENCASHMENT_IN_PAYMENT.get() && model.mPlannedPayment) {
                viewHolder.mEncashmentCompleted.setVisibility(View.VISIBLE);
                if (model.mEncashmentCompleted)
                    viewHolder.mEncashmentCompleted.setImageResource(R.drawable._ic_payment_encashment_completed);
                else
                    viewHolder.mEncashmentCompleted.setImageResource(R.drawable._ic_payment_encashment_not_completed);
            } else {
                viewHolder.mEncashmentCompleted.setVisibility(View.GONE);
            }

            // The click listener is replaced on every bind, so it always captures this row's
            // model, id and sync state.
            bindPopUpMenu(viewHolder, model, paymentId, synced);

        }

        private class ViewHolder{
            TextView mPayDate;
            TextView mTotalSum;
            TextView mBase;
            ImageView mSyncStatus;
            ImageView mEncashmentCompleted;
            ImageView mMenu;
        }

        /**
         * Builds the menu fresh on every tap, so the mark-to-delete state and encashment choice
         * are re-read each time.
         */
        private void bindPopUpMenu(final ViewHolder viewHolder, final PaymentsModel model,
                                   final String paymentId, final boolean synced){
            viewHolder.mMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int id = v.getId();
                    switch(id){
                        case R.id.item_outletmenu_paymets_menu:
                            ContextThemeWrapper ctw = new ContextThemeWrapper(getActivity().getApplicationContext(), R.style.PaymentsPopupMenu);
                            PopupMenu popupMenu = new PopupMenu(ctw, v);
                            // The order values put edit at index 0 and delete at index 2 no matter
                            // which optional items follow with orders 3 to 5; the getItem calls
                            // below depend on these positions.
                            popupMenu.getMenu().add(Menu.NONE, ID_EDIT, Menu.NONE, list.get(ID_EDIT));
                            popupMenu.getMenu().add(Menu.NONE, ID_VIEW, 1, list.get(ID_VIEW));
                            popupMenu.getMenu().add(Menu.NONE, ID_DELETE, 2, list.get(ID_DELETE));

                            // Mark-to-delete is offered only when the model allows it, and is
                            // enabled only if the database check reports the payment as not yet
                            // marked.
                            if (model.mCanBeMarked)
                                popupMenu.getMenu().add(Menu.NONE, ID_MARK_TO_DELETE, 3, list.get(ID_MARK_TO_DELETE))
                                        .setEnabled(DbPaymentsList.checkWhetherOrderNotMarked(model.paymentId));

                            // Exactly one encashment item is added, the one that flips the current
                            // state.
                            if (Preferences.getObj().B_USE_ENCASHMENT_IN_PAYMENT.get() && model.mPlannedPayment) {
                                if (model.mEncashmentCompleted)
                                    popupMenu.getMenu().add(Menu.NONE, ID_ENCASHMENT_NOT_COMPLETED, 5, list.get(ID_ENCASHMENT_NOT_COMPLETED));
                                else
                                    popupMenu.getMenu().add(Menu.NONE, ID_ENCASHMENT_COMPLETED, 4, list.get(ID_ENCASHMENT_COMPLETED));

                            }
                            popupMenu.show();
                            // An unsynced payment gets edit enabled; a synced one has both edit
                            // and delete disabled, which leaves view as the only way to open it.
                            if (!synced){
                                popupMenu.getMenu().getItem(ID_EDIT).setEnabled(true);
                            }else{
                                popupMenu.getMenu().getItem(ID_EDIT).setEnabled(false);
                                popupMenu.getMenu().getItem(ID_DELETE).setEnabled(false);
                            }

                            popupMenu.setOnMenuItemClickListener(item -> {
                                switch (item.getItemId()) {
                                    case ID_EDIT:
                                        // Edit opens the payment writable with the sum editable;
                                        // view opens it read-only with the sum fixed.
                                        startSinglePaymentIntent(false, true);
                                        break;
                                    case ID_DELETE:
                                        shoDeleteDialog();
                                        break;
                                    case ID_VIEW:
                                        startSinglePaymentIntent(true, false);
                                        break;
                                    case ID_ENCASHMENT_COMPLETED:
                                        // Both encashment choices write the new state and then
                                        // reload the list, so the row icon and the next menu
                                        // match.
                                        DbPayments.setEncashmentCompleted(model.paymentId, true);
                                        refreshListData();
                                        break;
                                    case ID_ENCASHMENT_NOT_COMPLETED:
                                        DbPayments.setEncashmentCompleted(model.paymentId, false);
                                        refreshListData();
                                        break;
                                    case ID_MARK_TO_DELETE:
                                        // Writes the mark and disables the item in the menu that
                                        // is still open; the list is not reloaded, and the
                                        // database check disables the item again the next time the
                                        // menu is built.
                                        DbPaymentsList.insertMarkedOrderToDelete(model.paymentId);
                                        item.setEnabled(false);
                                        break;
                                }
                                // Every item counts as handled, including ids with no case.
                                return true;
                            });

                            break;
                    }
                }


                // The payment is deleted and the list reloaded only on the positive button; cancel
                // just closes the dialog.
                private void shoDeleteDialog(){
                    AlertDialog.Builder builder = new AlertDialog.Builder(PaymentsListFragment.this.getContext(), R.style._AlertDialogThemeRoundedRedPositive);
                    builder.setTitle(R.string.label_login_error_attention);
                    builder.setMessage(R.string.msg_payment_delete_confirm_message);
                    builder.setPositiveButton(R.string.label_delete, (dialog, which) -> {
                        DbPaymentsList.delete(paymentId);
                        refreshListData();
                        dialog.cancel();
                    });
                    builder.setNegativeButton(R.string.label_cancel, (dialog, which) -> dialog.cancel());
                    builder.show();
                }

                // disable becomes the read-only flag and summEdit decides whether the sum can be
                // changed; the payment id and outlet id travel with them.
                private void startSinglePaymentIntent(boolean disable, boolean summEdit){
                    final Intent intent = PaymentActivity.createIntent(PaymentsListFragment.this.getContext(), SinglePaymentFragment.class);
                    intent.putExtra("PaymentFragment.PAYMENT_ID", paymentId);
                    intent.putExtra("PaymentFragment.READ_ONLY", disable);
                    intent.putExtra("PaymentFragment.SUMM_EDIT", summEdit);
                    intent.putExtra("PaymentFragment.OUTLET_ID", mOutletId);
                    startActivity(intent);
                }
            });
        }

        @Override
        public long getItemId(int position) {
            // Every row reports the same id, -1.
            return -1;
        }
    }

    /**
     * Replaces the adapter's items with a fresh query for the same outlet; it is called on resume
     * and after each change made from the menu.
     */
    private void refreshListData(){
        mAdapter.setItems(DbPaymentsList.getPaymentsList(mOutletId));
    }
}
