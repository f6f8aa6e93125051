/*
 * Opens the payment screen for outlet 7 with the order payment fragment, types 40, taps pay,
 * confirms the dialog that follows and sums the outlet's stored payments. Only the rows of
 * Visit.open are laid down here, with no order or pay form.
 */
package com.solroren.sw.ordering;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import androidx.appcompat.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.payment.OrderPaymentFragment;
import com.solroren.sw.SWE.payment.PaymentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** A cash payment taken at the outlet card's documents: the amount typed and confirmed is a payment of the outlet. */
@RunWith(RobolectricTestRunner.class)
public class OrderPaymentSavedTest {

    @Test
    public void confirmedPaymentIsSaved() throws Exception {
        Visit.open("payment");
        // The outlet reaches the fragment through the "PaymentFragment.OUTLET_ID" extra.
        Activity pay = Visit.start(PaymentActivity.createIntent(RuntimeEnvironment.getApplication(), OrderPaymentFragment.class)
                .putExtra("PaymentFragment.OUTLET_ID", Visit.OL_ID));

        ((EditText) pay.findViewById(R.id.frg_payment_amount)).setText("40");
        pay.findViewById(R.id.act_payment_button_pay).performClick();
        Visit.idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Visit.idle();

        // Net and VAT are summed over all payments of the outlet, so 40 passes however the amount
        // is split between TotalSum and VAT_Sum, and a NULL VAT_Sum counts as 0.
        assertEquals(40.0, MainDbProvider.queryForDouble("select sum(TotalSum + ifnull(VAT_Sum, 0)) from tblPayments where OL_Id = ?", Visit.OL_ID), 0.001);
    }
}
