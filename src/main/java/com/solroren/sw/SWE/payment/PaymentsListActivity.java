/*
 * Lists the payments of one outlet, whose id and name come in the OL_ID and OL_NAME extras. Rows
 * show the payment date, total, base document number and a sync icon, and each row has a popup
 * menu to edit, view or delete the payment. Edit and view open PaymentActivity hosting
 * SinglePaymentFragment with the payment id and a read-only flag. onResume reloads the list, so
 * changes made there appear on return. Delete reloads it at once.
 */
package com.solroren.sw.SWE.payment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;

import com.solroren.dbProviders.mainDb.SWE.payment.PaymentsModel;
import com.solroren.dbProviders.mainDb.converters.JulianDay;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.db.units.DbCountryInfo;
import com.solroren.sw.SWE.payment.db.DbPaymentsList;
import com.solroren.sw.corelib.general.adapters.EntityListAdapter;
import com.solroren.sw.corelib.tracking.SWAppCompatActivity;
import com.solroren.sw.corelib.widget.ListViewEmpty;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PaymentsListActivity extends SWAppCompatActivity {
    public static final String OL_ID = "PaymentsListActivity.OL_ID";
    public static final String OL_NAME = "PaymentsListActivity.OL_NAME";
    /**
     * Value of syncStatus that marks a payment as synced; any other value counts as not synced.
     */
    private static final short SYNCED = 0;
    private Toolbar mActivityToolbar;

    private PaymentsAdapter mAdapter;
    private long mOutletId = -1;
    /**
     * Read once when the activity object is built and shown unchanged on every row.
     */
    private String mCurrency = DbCountryInfo.getCurrencyName();
    /**
     * Locale.US keeps the digits ASCII; "H" prints the 24-hour value without a leading zero.
     */
    private final SimpleDateFormat mDateFormat = new SimpleDateFormat("dd.MM.yyyy H:mm:ss", Locale.US);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_outletmenu_payments);
        Bundle bundle = getIntent().getExtras();
        // Bundle.getLong returns 0 when the key is absent.
        mOutletId = bundle.getLong(OL_ID);
        String outletName = bundle.getString(OL_NAME);
        // The list is queried here and again in onResume, so the first open loads it twice.
        mAdapter = new PaymentsAdapter(this, DbPaymentsList.getPaymentsList(mOutletId));
        ((TextView) findViewById(R.id.act_outletmenu_paymets_ol_name)).setText(outletName);
        ((ListViewEmpty) findViewById(R.id.act_outletmenu_paymets_list)).setAdapter(mAdapter);

        mActivityToolbar = findViewById(R.id.activity_toolbar);
        setSupportActionBar(mActivityToolbar);
        mActivityToolbar.setNavigationIcon(R.drawable.c__ic_ab_home_as_up);
        mActivityToolbar.setNavigationOnClickListener(v -> onBackPressed());

        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(R.string.label_outlet_menu_payments);
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshListData();
    }

    private void refreshListData() {
        mAdapter.setItems(DbPaymentsList.getPaymentsList(mOutletId));
    }

    @Override
    public Integer getActivityNameId() {
        return null;
    }

    /**
     * Binds PaymentsModel rows and owns the per-row popup menu; labels in list are indexed by the
     * ID_ constants.
     */
    private class PaymentsAdapter extends EntityListAdapter<PaymentsModel> {
        private ArrayList<String> list;
        public static final int ID_EDIT = 0;
        public static final int ID_VIEW = 1;
        public static final int ID_DELETE = 2;

        protected PaymentsAdapter(Context context, List<PaymentsModel> items) {
            super(context, items);
            list = new ArrayList<>();
            // ArrayList.add(index, value) needs the index to be at most the current size, so these
            // adds must stay in the order 0, 1, 2.
            list.add(ID_EDIT, getString(R.string.label_order_details_context_edit));
            list.add(ID_VIEW, getString(R.string.label_order_details_context_view));
            list.add(ID_DELETE, getString(R.string.label_order_details_context_delete));
        }

        private class ViewHolder {
            TextView mPayDate;
            TextView mTotalSum;
            TextView mBase;
            ImageView mSyncStatus;
            ImageView mMenu;
        }

        @Override
        protected View newView(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_ol_menu_payment_row, null);
            ViewHolder holder = new ViewHolder();

            holder.mPayDate = view.findViewById(R.id.item_outletmenu_paymets_date);
            holder.mTotalSum = view.findViewById(R.id.item_outletmenu_paymets_total_sum);
            holder.mBase = view.findViewById(R.id.item_outletmenu_paymets_base);
            holder.mSyncStatus = view.findViewById(R.id.item_outletmenu_paymets_sync_status);
            TextView currency = view.findViewById(R.id.item_outletmenu_paymets_currency);
            // The currency is the same for every row, so it is set once when the view is created,
            // not on each bind.
            currency.setText(mCurrency);
            holder.mMenu = view.findViewById(R.id.item_outletmenu_paymets_menu);
            view.setTag(holder);
            return view;
        }

        @Override
        protected void bindView(View view, int position) {
            ViewHolder holder = (ViewHolder) view.getTag();
            PaymentsModel model = getItem(position);
            String paymentId = model.paymentId;
            holder.mPayDate.setText(mDateFormat.format(JulianDay.julianDayToDate(model.paymentDateJulian)));
            // Always two decimals with a dot separator, whatever the device locale.
            holder.mTotalSum.setText(String.format(Locale.ENGLISH, "%.2f", model.totalSum));
            boolean isSynced = model.syncStatus == SYNCED;
            String base = "";
            int syncIcon = 0;
            // The base is the order number when orderNo is not -1, otherwise the invoice number,
            // otherwise nothing. The icon family follows the same choice, for example orderNo 15
            // shows "15" with the document icon.
            if (model.orderNo != -1) {
                base = String.valueOf(model.orderNo);
                syncIcon = isSynced ? R.drawable._ic_payment_with_doc_synced :
                        R.drawable._ic_payment_with_doc_not_synced;
            } else if (!TextUtils.isEmpty(model.invoiceNo)) {
                base = model.invoiceNo;
                syncIcon = isSynced ? R.drawable._ic_payment_with_bill_synced :
                        R.drawable._ic_payment_with_bill_not_synced;
            } else {
                syncIcon = isSynced ? R.drawable._ic_payment_without_bill_synced :
                        R.drawable._ic_payment_without_bill_not_synced;
            }
            holder.mBase.setText(String.valueOf(TextUtils.isEmpty(base) ? "" : base));
            holder.mSyncStatus.setImageDrawable(mContext.getResources().getDrawable(syncIcon));
            // The listener is set again on every bind because rows are reused; this captures the
            // current row's model and id.
            bindPopUpMenu(holder, model, paymentId, isSynced);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports the same id, -1.
            return -1;
        }

        private void bindPopUpMenu(ViewHolder holder, PaymentsModel model, String paymentId, boolean isSynced) {
            holder.mMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getId() != R.id.item_outletmenu_paymets_menu) return;

                    ContextThemeWrapper ctw = new ContextThemeWrapper(getApplicationContext(), R.style.PaymentsPopupMenu);
                    PopupMenu popup = new PopupMenu(ctw, v);
                    popup.getMenu().add(0, ID_EDIT, 0, list.get(ID_EDIT));
                    popup.getMenu().add(0, ID_VIEW, 1, list.get(ID_VIEW));
                    popup.getMenu().add(0, ID_DELETE, 2, list.get(ID_DELETE));
                    // getItem takes a position, and because the items were added in order 0, 1, 2
                    // the positions equal the ID_ constants.
                    popup.show();
                    // Unsynced payments may be deleted, and editing them depends on isEditEnabled.
                    // Synced payments can only be viewed.
                    if (!isSynced) {
                        popup.getMenu().getItem(ID_EDIT).setEnabled(isEditEnabled());
                    } else {
                        popup.getMenu().getItem(ID_EDIT).setEnabled(false);
                        popup.getMenu().getItem(ID_DELETE).setEnabled(false);
                    }

                    popup.setOnMenuItemClickListener(item -> {
                        switch (item.getItemId()) {
                            case ID_EDIT:
                                startSinglePaymentIntent(false);
                                break;
                            case ID_VIEW:
                                startSinglePaymentIntent(true);
                                break;
                            case ID_DELETE:
                                shoDeleteDialog();
                                break;
                        }
                        return true;
                    });

                }

                // Asks for confirmation; the positive button deletes by paymentId and reloads the
                // list, while the negative button only closes the dialog.
                private void shoDeleteDialog() {
                    AlertDialog.Builder deleteAlert = new AlertDialog.Builder(PaymentsListActivity.this, R.style._AlertDialogThemeRoundedRedPositive);
                    deleteAlert.setTitle(R.string.c_msg_attention);
                    deleteAlert.setMessage(R.string.msg_payment_delete_confirm_message);
                    deleteAlert.setPositiveButton(R.string.label_delete, (dialog, which) -> {
                        DbPaymentsList.delete(paymentId);
                        refreshListData();
                        dialog.cancel();
                    });
                    deleteAlert.setNegativeButton(R.string.label_cancel, (dialog, which) -> dialog.cancel());
                    deleteAlert.show();
                }

                // View passes true and edit passes false. PaymentActivity forwards both extras to
                // the fragment as arguments.
                private void startSinglePaymentIntent(boolean isReadOnly){
                    Intent intent = PaymentActivity.createIntent(PaymentsListActivity.this, SinglePaymentFragment.class);
                    intent.putExtra("PaymentFragment.PAYMENT_ID", paymentId);
                    intent.putExtra("PaymentFragment.READ_ONLY", isReadOnly);
                    startActivity(intent);
                }

                private boolean isEditEnabled(){
                    // && binds tighter than ||, so editing is allowed when unbound payments exist,
                    // or when there is neither an invoice nor an order. For example, orderNo 12
                    // without unbound payments gives false.
                    return model.hasUnboundPayments || TextUtils.isEmpty(model.invoiceNo) && model.orderNo == -1;
                }
            });
        }

    }

}
