/*
 * Seeds the outlet's debt with two invoice details of one debt type, one with an invoice id and
 * one without, and turns the payment option off. The debts tree is expanded by clicking its
 * organisation and type rows, and then rows are located by the debt text that the adapter renders
 * for each position. The bound invoice's pay image starts a payment screen, where 40 is entered
 * and confirmed, and the payment is expected to be stored linked to that invoice.
 */
package com.solroren.sw.visit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.directory.debts.DebtsMLListFragment;
import com.solroren.sw.corelib.widget.ListViewEmpty;
import com.solroren.sw.ordering.Visit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The visit's debts step lists the outlet's invoices under their debt type; part of one invoice paid from its row is saved against it; an invoice without an id can't be paid. */
@RunWith(RobolectricTestRunner.class)
public class DebtPaidPartlyTest {

    @Test
    public void invoicePaidPartly() throws Exception {
        Visit.open("debtstep");
        MainDbProvider.execSQL("insert into tblMobileModuleUserOptions(Code, Value) values(?, '0')", "AcceptPayment"); // no payment without an invoice
        com.solroren.sw.corelib.db.binders.UserPrefs.reset();
        MainDbProvider.execSQL("insert into tblDebtTypes(DebtType_id, DebtTypeParent_Id, DebtType_Name, Status) values(1, null, ?, 2)", "Invoices");
        MainDbProvider.execSQL("insert into tblOutletDebts(OL_Id, Cust_id, PComp_Id, Debt, CanSale) values(?, ?, null, 200.5, 1)", Visit.OL_ID, Visit.CUST_ID);
        // The two details' debts, 150.5 and 50, add up to the outlet's 200.5, which is the sum the
        // type's row is expected to show as 200.50.
        MainDbProvider.execSQL("insert into tblOutletDebtsDetails(OL_Id, Cust_Id, Pcomp_id, Debt, DebtDet_Id, Invoice_No, Invoice_Id, DebtType_id, Date, PlanPayDate, InvoiceSum)"
                + " values(?, ?, null, 150.5, 101, 77, ?, 1, julianday('now', '-10 day'), julianday('now', '-1 day'), 150.5)", Visit.OL_ID, Visit.CUST_ID, "INV77");
        MainDbProvider.execSQL("insert into tblOutletDebtsDetails(OL_Id, Cust_Id, Pcomp_id, Debt, DebtDet_Id, Invoice_No, Invoice_Id, DebtType_id, Date, PlanPayDate, InvoiceSum)"
                + " values(?, ?, null, 50, 102, 78, null, 1, julianday('now', '-5 day'), julianday('now', '+5 day'), 50)", Visit.OL_ID, Visit.CUST_ID);

        Activity step = Visit.start(Visit.step(DebtsMLListFragment.class, "act_Debts"));
        ListView list = ((ListViewEmpty) step.findViewById(R.id.frg_debts_ml_listview)).getListView();
        row(list, 0).performClick(); // the organisation's node
        Visit.idle();
        row(list, 1).performClick(); // the debt type's node
        Visit.idle();
        // There are four rows once both nodes are open: the organisation, the debt type and the
        // two invoices.
        assertEquals(4, list.getAdapter().getCount());
        assertTrue(text(list, 1), text(list, 1).contains("Invoices 200.50"));

        // The leading space keeps " 50.00" from matching inside a longer amount such as "150.00".
        View paid = payImage(list, "150.50"), unbound = payImage(list, " 50.00");
        assertFalse("an invoice without an id can't be paid", unbound.isEnabled());
        paid.performClick();
        Intent payIntent = shadowOf(step).getNextStartedActivity();
        Activity pay = Visit.start(payIntent);
        ((EditText) pay.findViewById(R.id.frg_payment_amount)).setText("40");
        pay.findViewById(R.id.act_payment_button_pay).performClick();
        Visit.idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Visit.idle();

        // The join to tblInvoicePayments counts only payments tied to INV77, so the 40 entered
        // must be stored against that invoice; the last argument is the allowed difference for the
        // double comparison.
        assertEquals(40.0, MainDbProvider.queryForDouble("select sum(p.TotalSum) from tblPayments p join tblInvoicePayments i on i.PaymentId = p.PaymentID"
                + " where p.Ol_Id = ? and i.Invoice_Id = ?", Visit.OL_ID, "INV77"), 0.001);
    }

    /**
     * Converts the adapter position to a child index by subtracting the first visible position, so
     * only rows that are currently laid out can be reached.
     */
    private static View row(ListView list, int position) {
        return list.getChildAt(position - list.getFirstVisiblePosition()).findViewById(R.id.item_debt_ml_row_container);
    }

    /** The row the list's adapter makes for the position, as the list shows it when scrolled to. */
    private static View rowView(ListView list, int position) {
        // Takes a fresh view from the adapter with no view to recycle, so rows not attached to the
        // list can still be read. The view is measured at the list's exact width with free height
        // and laid out at that size.
        View row = list.getAdapter().getView(position, null, list);
        row.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        row.layout(0, 0, row.getMeasuredWidth(), row.getMeasuredHeight());
        return row;
    }

    private static String text(ListView list, int position) {
        return ((TextView) rowView(list, position).findViewById(R.id.item_debt_ml_row_debt_value)).getText().toString();
    }

    /**
     * Scans positions in order and returns the first row whose debt text contains the string. If
     * nothing matches, the test fails with the amount in the message.
     */
    private static View payImage(ListView list, String debt) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (text(list, i).contains(debt))
                return rowView(list, i).findViewById(R.id.item_debt_ml_row_pay_image);
        }
        throw new AssertionError("no row owing " + debt);
    }
}
