/*
 * Drives the payment screen for one order. initPaymentFragment reads the amount due from the
 * launching intent and may switch the order number to -1 (unbound) before initParentCompany reads
 * it. onActivityCreated prepares a first OrderPayment if none exists yet. performSave re-prepares
 * it with the typed amount, then routes to partial-payment selection, to confirmation, or to a
 * too-much-payment warning.
 */
package com.solroren.sw.SWE.payment;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.solroren.dbProviders.mainDb.converters.JulianDay;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.directory.debts.db.DbDebts;
import com.solroren.sw.SWE.payment.db.DbPayments;
import com.solroren.sw.SWE.utils.Round;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.logback.Log;

public class OrderPaymentFragment extends PaymentFragment {

    private final static String TAG = OrderPaymentFragment.class.getSimpleName();

    @Override
    protected void initPaymentFragment() {
        ((TextView) getView().findViewById(R.id.frg_payment_is_bind_label)).setText(R.string.label_cash_payment_binding_order);
        mPaymentNumber.setText(Html.fromHtml(getResources().getString(R.string.label_cash_payment_order_number) + " <b>" + String.valueOf(mOrderNo) + "</b>"));
        // The amount due is the intent extra passed through Round.roundPositive to 2 places, or 0
        // when taking payment is not allowed.
        mAmountToPay = mIsAllowedToTakePayment ? Round.roundPositive(getActivity().getIntent().getExtras().getDouble("PaymentFragment.AMOUNT_TO_PAY", 0.0), 2) : 0;
        // Checked before the next line, so the lookup uses the real order number even when that
        // number is then replaced by -1.
        mHasUnboundPayment = DbPayments.hasUnboundOrderPayment(mOrderNo);
        // An amount due of zero or less sets the order number to -1, which OrderPayment treats as
        // unbound.
        mOrderNo = mAmountToPay > 0.0 ? mOrderNo : -1L;
        // Runs after the line above, so with the debt-per-company preference on and nothing due,
        // the parent company is looked up for order -1.
        initParentCompany();

        if (!mIsAllowedToTakePayment) {
            mNoBinding.setChecked(true);
            mNoBinding.setEnabled(false);
            mPaymentNumberHolder.setVisibility(View.GONE);
        }

        UserPrefs prefs = UserPrefs.getObj();
        // Runs after the block above and overrides it. When payment without invoice is disallowed,
        // the no-binding switch is unchecked and hidden even if it was just checked and disabled.
        if (!prefs.ALLOW_PAYMENT_WITHOUT_INVOICE.get()) {
            mNoBinding.setChecked(false);
            mNoBinding.setVisibility(View.GONE);
            mNoBindingLabel.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initParentCompany() {
        Preferences pref = Preferences.getObj();
        if (pref.B_SHOW_CURRENT_DEBT_FOR_OUTLET_AND_PCOMP.get()) {
            mPCompId = DbPayments.getPCompIdFromOrder(mOrderNo);
        } else {
            mPCompId = DbDebts.getOutletParentCompany(mOutletId);
        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (mPayment == null) {
            mPayment = new OrderPayment();
            // With 0 entered, 150 due and binding on, 0 < 150 gives PARTIAL. The 0 argument below
            // is the sum with VAT.
            double amount = mAmountEntered != 0.0 ? mAmountEntered : 0.0d;
            boolean isPartial = Double.valueOf(amount) < mAmountToPay && isPaymentBinding();
            mPayment.prepare(
                    isPaymentBinding() ? mOrderNo : -1L,
                    mOutletId,
                    amount,
                    JulianDay.dateToJulianDay(mDateTime.getTime()),
                    mPaymentReason.getText().toString(),
                    mVatCalcMode,
                    0, isPartial ? PaymentType.PARTIAL : PaymentType.FULL,
                    mPCompId, mIsPrintCheck, mActivityType, mDebt_Id);
        }
    }


    @Override
    public void performSave(boolean isPrintCheck) {
        mIsPrintCheck = isPrintCheck;
        Log.d(TAG, "Preform save order payment. Print check: " + mIsPrintCheck);
        String inputAmountStr = mPaymentAmount.getText().toString();
        // Empty input counts as 0, and the check below then skips all saving.
        double amountEntered = TextUtils.isEmpty(inputAmountStr) ? 0.0d : Double.valueOf(inputAmountStr);

        // Example: 40 entered, 100 due, binding on, gives true (PARTIAL). With binding off it is
        // always FULL.
        Boolean isPartialPayment = amountEntered < mAmountToPay && isPaymentBinding();

        if (amountEntered > 0.0) {
            // Allowed when the entry does not exceed the amount due, or when the amount due is
            // negative. Example: 100 due and 120 entered gives false, which shows the warning only
            // when binding is on.
            Boolean isAllowPay = mAmountToPay >= amountEntered | mAmountToPay < 0.0;
            if (isAllowPay || !isPaymentBinding()) {
                // Reuses the payment prepared in onActivityCreated when it exists.
                if (mPayment == null)
                    mPayment = new OrderPayment();
                mPayment.prepare(
                        isPaymentBinding() ? mOrderNo : -1L,
                        mOutletId,
                        amountEntered,
                        JulianDay.dateToJulianDay(mDateTime.getTime()),
                        mPaymentReason.getText().toString(),
                        mVatCalcMode,
                        0,
                        isPartialPayment ? PaymentType.PARTIAL : PaymentType.FULL,
                        mPCompId, mIsPrintCheck,
                        mActivityType,
                        mDebt_Id);
                // Partial product selection runs only for a bound, partial payment whose order has
                // no unbound payment and no product missing from products; every other case goes
                // straight to confirmation.
                if (isPartialPayment && isPaymentBinding() && (!DbPayments.hasUnboundOrderPayment(mOrderNo)
                        && !DbPayments.hasOutletOrderDProductNotInProducts(mOrderNo)))
                    startPartialPayment();
                else
                    confirmationSave();
            } else {
                showWarnTooMuchPayment();
            }
        }
    }

    @Override
    public int isPrintAllow() {
        // Uses mOrderNo, which is -1 when initPaymentFragment found nothing due.
        return DbPayments.isPrintCheck(mOrderNo);
    }
}
