/*
 * Shows the invoices of one outlet, given by the OLID_KEY argument, as a list with a total debt
 * line and two filter spinners for date and status. onCreate builds the cursor order and the
 * action bar filter, onCreateView inflates the list, and onStart computes the debt sum and then
 * either creates the adapter on a newly opened cursor or requeries the existing one. A change on
 * either spinner, or cleaning the filter, passes both current spinner values and the outlet id to
 * DbInvoices.updateList on the shared cursor order. Tapping a row opens the payment screen for
 * that invoice.
 */
package com.solroren.sw.SWE.payment;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.actionbarV5.AbsActionBarAdapter;
import com.solroren.sw.SWE.actionbarV5.BaseActionBarFrAct;
import com.solroren.sw.SWE.actionbarV5.ISWActionBar;
import com.solroren.sw.SWE.actionbarV5.pages.main.filter.AbsFilterAdapter;
import com.solroren.sw.SWE.actionbarV5.pages.main.filter.IFilterAdapter;
import com.solroren.sw.SWE.db.units.DbCountryInfo;
import com.solroren.sw.SWE.db.utils.JulianDay;
import com.solroren.sw.SWE.payment.db.DbInvoices;
import com.solroren.sw.core.db.collection.DbBase;
import com.solroren.sw.core.db.collection.DbCollectionAdapter;
import com.solroren.sw.core.widget.ListViewEmpty;
import com.solroren.sw.core.widget.SpinnerWidget;

import java.text.SimpleDateFormat;
import java.util.Locale;

import ra.dbengine.CursorOrder;
import ra.retainer.Retain;

public class InvoicesList extends Fragment{

    /**
     * Argument key holding the outlet id as a long; Bundle.getLong returns 0 when the key is
     * absent.
     */
    public static final String OLID_KEY = "OLID_KEY";
    private  ISWActionBar mSwActionBar = null;
     private ListViewEmpty mListView;
     private TextView mDebtSum;

     /**
      * Both spinners stay null until getPopupWindowContentViews first runs.
      */
     private SpinnerWidget mInvoiceStatus;
     private SpinnerWidget mInvoiceDate;
    /**
     * Although marked for retention, onCreate still reassigns this every time from the outlet id.
     */
    @Retain private CursorOrder mCursorOrder;
    /**
     * Created on the first onStart and reused on later starts, when only the cursor is requeried.
     */
    private Adapter mAdapter;
    private long mOutletId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frg_invoice_list, null);
        mListView = (ListViewEmpty) v.findViewById(R.id.frg_invoice_list);
        mDebtSum = (TextView) v.findViewById(R.id.frg_invoice_list_total_sum);
        // A row click reads the invoice model at the tapped position and passes the outlet id,
        // invoice number and invoice id as extras; the receiving screen must read the same literal
        // key strings.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DbInvoices.InvListModel item = (DbInvoices.InvListModel) mAdapter.getItem(position);
                Intent intent = PaymentActivity.createIntent(getActivity(), SalOutPaymentFragment.class);
                intent.putExtra("PaymentFragment.OUTLET_ID", mOutletId);
                intent.putExtra("PaymentFragment.INVOICE_NO", item.invNo);
                intent.putExtra("PaymentFragment.INVOICE_ID", item.invId);
                startActivity(intent);
            }
        });
        return v;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The outlet id is read first because getInvoicesListCO needs it to build the cursor
        // order.
        mOutletId = getArguments().getLong(OLID_KEY);
        mCursorOrder = DbInvoices.getInvoicesListCO(mOutletId);
        // getActBar casts the host activity to BaseActionBarFrAct, so this fragment throws a
        // ClassCastException under any other host.
        getActBar().setCapture(R.string.label_invoices);
        getActBar().initActionBar(new AbsActionBarAdapter() {
            @Override
            public IFilterAdapter getFilterAdapter() {
                return new AbsFilterAdapter() {
                    @Override
                    public View[] getPopupWindowContentViews() {
                        // The spinners are built once and reused on later popup openings, so the
                        // user's selections persist between them.
                        if (mInvoiceStatus == null) {
                            LayoutInflater inflater = LayoutInflater.from(getActivity());

                            mInvoiceStatus = (SpinnerWidget) inflater.inflate(R.layout.bld_common_filter, null);
                            mInvoiceStatus.setLabel(R.string.label_invoices_status);
                            mInvoiceStatus.initSpinner(DbInvoices.getInvoiseStatusCursor(getActivity()), DbInvoices.SpinnerModel.class);
                            // Position 0 counts as unfiltered: setFilteOn turns the indicator on
                            // only when a spinner sits above 0.
                            mInvoiceStatus.setSelectedPosition(0);
                            mInvoiceStatus.setOnItemSelectListener(new SpinnerWidget.OnItemSelectListener() {
                                @Override
                                public void onItemSelect(SpinnerWidget spinnerWidget, Object item, int position) {
                                    // Arguments go in the order date, status, outlet id; the date
                                    // value comes from the other spinner's current item.
                                    DbInvoices.updateList(mCursorOrder, ((DbInvoices.SpinnerModel) mInvoiceDate.getSelectedItem()).value, ((DbInvoices.SpinnerModel) item).value, String.valueOf(mOutletId));
                                    setFilteOn();
                                }
                            });

                            mInvoiceDate = (SpinnerWidget) inflater.inflate(R.layout.bld_common_filter, null);
                            mInvoiceDate.setLabel(R.string.label_invoices_date);
                            mInvoiceDate.initSpinner(DbInvoices.getInvoiseDateCursor(mOutletId, getActivity()), DbInvoices.SpinnerModel.class);
                            mInvoiceDate.setSelectedPosition(0);
                            mInvoiceDate.setOnItemSelectListener(new SpinnerWidget.OnItemSelectListener() {
                                @Override
                                public void onItemSelect(SpinnerWidget spinnerWidget, Object item, int position) {
                                    // Same call as the status listener, but the date comes from
                                    // the chosen item and the status from the other spinner.
                                    DbInvoices.updateList(mCursorOrder, ((DbInvoices.SpinnerModel) item).value, ((DbInvoices.SpinnerModel) mInvoiceStatus.getSelectedItem()).value, String.valueOf(mOutletId));
                                    setFilteOn();
                                }
                            });
                        }
                        // The date spinner is placed before the status spinner in the popup.
                        return new View[]{mInvoiceDate, mInvoiceStatus};
                    }

                    @Override
                    public void cleanFilter() {
                        // Resets both spinners to position 0, reapplies the list with their
                        // values, then clears the indicator directly rather than through
                        // setFilteOn.
                        mInvoiceStatus.setSelectedPosition(0);
                        mInvoiceDate.setSelectedPosition(0);
                        DbInvoices.updateList(mCursorOrder, ((DbInvoices.SpinnerModel) mInvoiceDate.getSelectedItem()).value, ((DbInvoices.SpinnerModel) mInvoiceStatus.getSelectedItem()).value, String.valueOf(mOutletId));
                        getActBar().setFilterIndicatorState(false);
                    }

                    private void setFilteOn(){
                        // Example: status at 0 and date at 2 gives true, so the indicator stays
                        // on.
                        getActBar().setFilterIndicatorState(mInvoiceStatus.getSelectedPosition()>0 || mInvoiceDate.getSelectedPosition()>0);
                    }
                };
            }
        });
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        // The currency name is read on every start, but the adapter keeps the one passed when it
        // was created.
        String currName = DbCountryInfo.getCurrencyName();
        // Formatting with the English locale keeps a dot separator and two decimals, so 1234.5
        // shows as "1234.50" followed by the currency name.
        mDebtSum.setText(String.format(Locale.ENGLISH, "%.2f", DbInvoices.getDebtsSum(mOutletId))+ " " + currName);
        if (mAdapter == null)
            mAdapter = new Adapter(getActivity(), DbBase.openA(mCursorOrder), currName);
        else
            DbBase.requery(mCursorOrder);
        // The adapter is attached again on each start because onCreateView may have replaced
        // mListView with a new list view.
        mListView.setAdapter(mAdapter);
        super.onStart();
    }

    /**
     * Fetches the action bar from the host activity on the first call and caches it.
     */
    private ISWActionBar getActBar() {
        if (mSwActionBar == null)
            mSwActionBar = ((BaseActionBarFrAct) getActivity()).getSWActionBar();
        return mSwActionBar;
    }

    /**
     * Binds each cursor row, read as an InvListModel, to an invoice row layout; newView stores a
     * ViewHolder in the view's tag and bindView reads it back.
     */
    private class Adapter extends DbCollectionAdapter<DbInvoices.InvListModel> {

        /**
         * SimpleDateFormat is not thread-safe; here it is only used from bindView.
         */
        private final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
        private String mCurrency;

        protected Adapter(Context context, Cursor cursor, String currency) {
            super(context, cursor);
            mCurrency = currency;
        }

        @Override
        protected View newView(ViewGroup parent, int position) {
            ViewHolder vh = new ViewHolder();
            View v = LayoutInflater.from(mContext).inflate(R.layout.item_invoices_row, null);
            vh.invNo = (TextView) v.findViewById(R.id.item_invoices_row_no);
            vh.invDate = (TextView) v.findViewById(R.id.item_invoices_row_date);

            vh.invSum = (TextView) v.findViewById(R.id.item_invoices_row_inv_sum);
            vh.invPayed = (TextView) v.findViewById(R.id.item_invoices_row_inv_payed);

            vh.saleType = (TextView) v.findViewById(R.id.item_invoices_row_sale_type);
            vh.invVat = (TextView) v.findViewById(R.id.item_invoices_row_vat);
            v.setTag(vh);
            return v;
        }

        @Override
        protected void bindView(View view, int position) {
            ViewHolder vh = (ViewHolder) view.getTag();
            DbInvoices.InvListModel model = (DbInvoices.InvListModel) getItem(position);
            int paymentTypeIc;
            // Icon choice: payment 0 means not paid; payment at or above the invoice value, such
            // as 100 paid on 100 or 120 on 100, means fully paid; anything else, such as 40 on
            // 100, means partially paid.
            if (model.payment == 0) {
                paymentTypeIc = R.drawable.ic_inv_not_paid_white;
            } else if (model.invValue <= model.payment) {
                paymentTypeIc = R.drawable.ic_inv_fully_paid_white;
            } else {
                paymentTypeIc = R.drawable.ic_inv_partialy_paid_white;
            }
            String sumTextColor = "black";
            // The escape is the numero sign, shown in bold in front of the invoice number.
            vh.invNo.setText(Html.fromHtml("<b> \u2116 " + model.invNo + "</b>"));
            vh.invNo.setCompoundDrawablesWithIntrinsicBounds(getThemeAttributeResource(paymentTypeIc), 0, 0, 0);
            // model.date holds a Julian day, which is converted to a Date before formatting.
            vh.invDate.setText(DATE_FORMAT.format(JulianDay.julianDayToDate(model.date)));

            vh.invSum.setText(R.string.label_invoices_sum_paid);
            // The invoice value and the paid amount are stacked on two lines by the br tag, each
            // with two decimals and the adapter's currency.
            vh.invPayed.setText(Html.fromHtml("<font color=\"" + sumTextColor + "\"><b>"
                    + String.format(Locale.ENGLISH, "%.2f", model.invValue) + " " + mCurrency +"<br/>" + String.format(Locale.ENGLISH, "%.2f", model.payment) + " " + mCurrency +"</b></font>"));

            // TextUtils.isEmpty treats both null and "" as empty, so either gives the direct sales
            // label and any text gives the indirect one.
            vh.saleType.setText(TextUtils.isEmpty(model.orgStr) ?
                    R.string.label_invoices_direct_sales: R.string.label_invoices_indirect_sales);
            // The label text goes in first and the bold VAT amount is appended after it.
            vh.invVat.setText(R.string.label_invoices_vat);
            vh.invVat.append(Html.fromHtml("<font color=\"" + sumTextColor + "\"><b>"
                    + String.format(Locale.ENGLISH, "%.2f", model.vat) + " " + mCurrency + "</b></font>"));

        }

        /**
         * Resolves resid through the current theme, following references, and returns the final
         * resource id; resourceId stays 0 when the theme does not resolve it.
         */
        public int getThemeAttributeResource(int resid) {
            TypedValue value = new TypedValue();
            mContext.getTheme().resolveAttribute(resid, value, true);
            return value.resourceId;
        }

        /**
         * Holds the row's text views so bindView does not repeat findViewById lookups.
         */
        private class ViewHolder {
            public TextView invNo;
            public TextView invDate;
            public TextView invSum;
            public TextView invPayed;
            public TextView saleType;
            public TextView invVat;
        }
    }
}
