/*
 * Shows one outlet's invoice totals for shipped, returned and selling, plus a date label. onCreate
 * resolves the outlet id from saved state if there is any, otherwise from the host activity's
 * intent extras when they hold the key, otherwise from the fragment arguments. onCreateView then
 * inflates the layout, queries DbInvoices with that id and fills the text fields through initData.
 * onSaveInstanceState stores the id under the same key, so a recreated fragment reads it back
 * without touching the intent.
 */
package com.solroren.sw.SWE.payment;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.solroren.dbProviders.mainDb.SWE.payment.InvoiceModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.payment.db.DbInvoices;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.general.outlets.BaseOutletInfoFragment;

import java.util.GregorianCalendar;

public class InvoicesListFragment extends BaseOutletInfoFragment {
    /**
     * Resolved in onCreate, which the fragment lifecycle runs before the view is built, so the
     * invoice query in onCreateView gets the resolved id.
     */
    private long mOutletId;
    private TextView mInvoiceDate;
    private TextView mInvoiceShipped;
    private TextView mInvoiceReturned;
    private TextView mInvoiceSelling;

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout rootContainer, Bundle savedInstanceState) {
        super.onCreateView(inflater, rootContainer, savedInstanceState);
        // Hides the base fragment's own toolbar and the internet availability view, so only the
        // invoice layout remains.
        mFragmentToolbar.setVisibility(View.GONE);
        hideInetAvailabilityView();
        // Inflated without attaching (attachToRoot false) and then added explicitly to
        // rootContainer below.
        View view = inflater.inflate(R.layout.act_invoices_list, rootContainer, false);
        mInvoiceDate = view.findViewById(R.id.item_outlet_invoice_date_value);
        mInvoiceShipped = view.findViewById(R.id.item_outlet_invoice_shipped_value);
        mInvoiceReturned = view.findViewById(R.id.item_outlet_invoice_returned_value);
        mInvoiceSelling = view.findViewById(R.id.item_outlet_invoice_selling_value);

        rootContainer.addView(view);
        // If the query returns null, initData does nothing and the fields keep their inflated
        // contents.
        initData(DbInvoices.getInvoiseTotal(mOutletId));

    }

    @Override
    protected void onCreateToolbarMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateToolbarMenu(menu, menuInflater);
        menu.removeItem(R.id.menu_search);
        menu.removeItem(R.id.menu_sort);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Bundle data = getToolbarActivity().getIntent().getExtras();
            // The intent extras are used only when they contain the key; otherwise, including when
            // the activity has no extras at all, the id comes from the fragment arguments.
            if (data == null || !data.containsKey("BUNDLE_OUTLET_ID"))
                mOutletId = getArguments().getLong("BUNDLE_OUTLET_ID");
            else
                mOutletId = data.getLong("BUNDLE_OUTLET_ID");
        } else {
            mOutletId = savedInstanceState.getLong("BUNDLE_OUTLET_ID");
        }
    }

    public void initData(InvoiceModel model) {
        if (model != null) {
            String shipped = model.shipped;
            String returned = model.returned;
            String selling = model.selling;

            // A missing value shows as "0" instead of blank; for example shipped null and returned
            // "5" display 0 and 5.
            mInvoiceShipped.setText(shipped == null ? "0" : shipped);
            mInvoiceReturned.setText(returned == null ? "0" : returned);
            mInvoiceSelling.setText(selling == null ? "0" : selling);
            // The date label shows the device's current date at the moment of binding, formatted
            // numerically with the year for the current locale. No field of the model feeds it.
            GregorianCalendar calendar = new GregorianCalendar();
            String date = DateUtils.formatDateTime(getActivity(),
                    calendar.getTimeInMillis(), DateUtils.FORMAT_NUMERIC_DATE | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
            mInvoiceDate.setText(date);
        }
    }

    @Override
    public Integer getFragmentNameId() {
        return R.string.label_outlet_menu_invoices;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Same key that onCreate reads back when savedInstanceState is not null.
        outState.putLong("BUNDLE_OUTLET_ID", mOutletId);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Logs an Open event each time the fragment becomes visible to the user, not only the
        // first time.
        if (isVisibleToUser){
            Logger.log(Event.OrderFormOLInfoInvoices, com.solroren.sw.corelib.logging.Activity.Open);
}
    }
}
