/*
 * Shows or edits one saved payment. A SalOutPayment is supplied before the base class runs.
 * initPaymentFragment loads the stored info, fills the fields, locks the date and binding controls
 * and sets field access from mReadOnly and mSummEdit. It also reads the most that may still be
 * paid on the order or invoice. performSave checks the entered amount before confirmationSave, and
 * finalSave writes amount, reason and activity type through DbPaymentsList.update and closes the
 * activity.
 */
package com.solroren.sw.SWE.payment;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;

import com.solroren.dbProviders.mainDb.converters.JulianDay;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.payment.db.DbPaymentsList;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.logback.Log;

import java.util.Calendar;

public class SinglePaymentFragment extends PaymentFragment {

    private static final String TAG = "SinglePaymentFragment";
    /**
     * -1 means no limit; it stays -1 when the payment has neither an order nor an invoice.
     */
    private double mMaxSumToPay = -1;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Set before super.onActivityCreated so the base class already finds a payment; an
        // existing one is kept.
        if (mPayment == null) {
            mPayment = new SalOutPayment();
        }
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected void initPaymentFragment() {
        Log.w(TAG, "Initialize");
        DbPaymentsList.InfoModel model = DbPaymentsList.getInfo(mPaymentId);
        long orderNo = model.orderNo;
        String invoiceNumber = model.invoiceNo;
        boolean hasBaseDoc = true;
        if (model.orderNo == -1 && TextUtils.isEmpty(model.invoiceNo)) {
            hasBaseDoc = false;
        }
        // The sum already paid by this payment, later added to mMaxSumToPay as the upper limit in
        // performSave.
        mAmountToPay = model.paidSum;
        mPaymentReason.setText((model.reason == null) ? "" : model.reason);

        mPaymentDate.setEnabled(false);
        mNoBinding.setEnabled(false);
        mActivityType = model.activityType;
        getView().findViewById(R.id.frg_payment_is_bind_label).setEnabled(false);

        // Amount editing and the other fields use opposite mSummEdit conditions, so they are never
        // editable at the same time; read-only disables all of them.
        mPaymentAmount.setEnabled(!mReadOnly && mSummEdit);
        mPaymentReason.setEnabled(!mReadOnly && !mSummEdit);
        mActivityTypesSpinner.setEnabled(!mReadOnly && !mSummEdit);
        mActivityTypesSpinner.getEditText().setEnabled(!mReadOnly && !mSummEdit);
        mLegalFaceSpinner.setEnabled(!mReadOnly && !mSummEdit);
        mLegalFaceSpinner.getEditText().setEnabled(!mReadOnly && !mSummEdit);

        mPaymentNumberHolder.setVisibility(hasBaseDoc ? View.VISIBLE : View.GONE);
        mNoBinding.setChecked(!hasBaseDoc);
        Calendar date = Calendar.getInstance();
        date.setTime(JulianDay.julianDayToDate(model.paymentDate));
        mDateTime = date;
        // The order takes precedence over the invoice, in the same way as the base column in the
        // payments list.
        if (orderNo != -1) {
            mMaxSumToPay = DbPaymentsList.maxSumToPay(orderNo);
            mPaymentNumber.setText(Html.fromHtml(getResources().getString(R.string.label_cash_payment_order_number) + " <b>" + orderNo + "</b>"));
        } else if (!TextUtils.isEmpty(invoiceNumber)) {
            mMaxSumToPay = DbPaymentsList.maxSumToPay(model.invoiceId);
            mPaymentNumber.setText(Html.fromHtml(getResources().getString(R.string.label_cash_payment_invoice_number) + " <b>" + invoiceNumber + "</b>"));
        }
        // When payments without an invoice are not allowed, the no-binding checkbox and its label
        // are hidden and unchecked.
        if (!UserPrefs.getObj().ALLOW_PAYMENT_WITHOUT_INVOICE.get()) {
            mNoBinding.setChecked(false);
            mNoBinding.setVisibility(View.GONE);
            mNoBindingLabel.setVisibility(View.GONE);
        }
        Log.w(TAG, "max sum to pay: " + mMaxSumToPay);
    }

    @Override
    protected void finalSave() {
        Logger.log(Event.OLInfoPayment, Activity.Save);
        DbPaymentsList.update(mPaymentId, Double.valueOf(mPaymentAmount.getText().toString()),
                mPaymentReason.getText().toString(), mActivityType);
        // Closes the activity without setting a result.
        getActivity().finish();
    }

    public void performSave(boolean isPrintCheck) {
        mIsPrintCheck = isPrintCheck;
        Log.d(TAG, "Preform save order payment. Print check: " + isPrintCheck);
        String payAmount = mPaymentAmount.getText().toString();
        // Empty text counts as 0, and an amount of 0 or below does nothing, with no message.
        double payAmountVal = TextUtils.isEmpty(payAmount) ? 0.0 : Double.valueOf(payAmount);
        if (payAmountVal > 0) {
            // The limit is the sum already paid plus mMaxSumToPay, for example 40 paid plus 60
            // accepts up to 100 and warns at 120. With -1 any positive amount is confirmed.
            if ((payAmountVal <= (mAmountToPay + mMaxSumToPay)) || (mMaxSumToPay == -1)) {
                confirmationSave();
            } else {
                showWarnTooMuchPayment();
            }
        }
    }
}
