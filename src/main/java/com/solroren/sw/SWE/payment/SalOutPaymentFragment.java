/*
 * Handles payment of an invoice inside the shared payment fragment. initPaymentFragment loads the
 * invoice number, price precision and outstanding amount into mAmountToPay. onActivityCreated
 * builds a SalOutPayment if none exists. performSave validates the entered amount against
 * mAmountToPay, prepares the payment again, and hands off to either the partial-payment flow or
 * plain confirmation.
 */
package com.solroren.sw.SWE.payment;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;

import com.solroren.dbProviders.mainDb.converters.JulianDay;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.payment.db.DbInvoicePayments;
import com.solroren.sw.SWE.payment.db.DbPayments;
import com.solroren.sw.SWE.utils.Round;
import com.solroren.sw.corelib.db.binders.UserPrefs;

import org.apache.log4j.Logger;

public class SalOutPaymentFragment extends PaymentFragment
{
	private static final Logger LOG = Logger.getLogger(SalOutPaymentFragment.class);	
	
	@Override
	protected void initPaymentFragment()
	{
		String invoiceNo = DbInvoicePayments.getInvoiceNo(mInvoiceId);
		mPricePrecision = DbInvoicePayments.getPricePrecision(mInvoiceId);
		// The outstanding amount is the total with VAT minus the sum already paid, rounded to 2
		// places; for example, 120.00 - 45.50 gives 74.50.
		mAmountToPay = Round.roundPositive(DbInvoicePayments.getTotalSumWithVat(mInvoiceId) - DbInvoicePayments.getPaidSum(mInvoiceId), 2);

		mPaymentNumber.setText(Html.fromHtml(getResources().getString(R.string.label_cash_payment_invoice_number) + " <b>" + invoiceNo.trim() + "</b>"));
		mHasUnboundPayment = DbPayments.hasUnboundSalOutPayment(mInvoiceId);
		// When payments without an invoice are not allowed, the unbound option is forced off and
		// hidden.
		if (!UserPrefs.getObj().ALLOW_PAYMENT_WITHOUT_INVOICE.get()) {
			mNoBinding.setChecked(false);
			mNoBinding.setVisibility(View.GONE);
			mNoBindingLabel.setVisibility(View.GONE);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		if (mPayment == null)
		{
			mPayment = new SalOutPayment();
			Double amountToPay = mAmountEntered == 0 ? 0D : (Double)mAmountEntered; 
			// A payment counts as partial only when it is bound to the invoice and below the
			// amount owed.
			boolean partialPayment = amountToPay < mAmountToPay && isPaymentBinding() ? true : false;
			// An unbound payment is prepared with an empty invoice ID.
			mPayment.prepare(isPaymentBinding() ? mInvoiceId : "", mOutletId, amountToPay, JulianDay.dateToJulianDay(mDateTime.getTime()), 
					mPaymentReason.getText().toString(), mVatCalcMode, 0, partialPayment ? PaymentType.PARTIAL : PaymentType.FULL, mPCompId, mIsPrintCheck, mActivityType,
					mDebt_Id);
		}
	}
	
	@Override
	public void performSave(boolean isPrintCheck)
	{
		mIsPrintCheck = isPrintCheck;

		LOG.debug("Perform save alout payment. Print check: " + isPrintCheck);
		String enteredAmount = mPaymentAmount.getText().toString(); 
		// Empty input counts as 0, and the amount > 0 check below then skips saving altogether.
		Double amountToPay = TextUtils.isEmpty(enteredAmount) ? 0 : Double.valueOf(enteredAmount);
		boolean partialPayment = amountToPay < mAmountToPay && isPaymentBinding() ? true : false;
		if (amountToPay > 0)
		{
			// Saving is allowed when the amount owed is negative, the entry does not exceed it, or
			// the payment is unbound. For example, with 50 owed, a bound entry of 60 shows the
			// warning, while an unbound one proceeds.
			if ((mAmountToPay < 0) | (mAmountToPay >= amountToPay) | !isPaymentBinding())
			{
				if (mPayment == null)
				{
					mPayment = new SalOutPayment();
				}
				// Unlike onActivityCreated, this reads the VAT mode from the invoice again instead
				// of using mVatCalcMode.
				mPayment.prepare(isPaymentBinding() ? mInvoiceId : "", mOutletId, amountToPay, JulianDay.dateToJulianDay(mDateTime.getTime()), 
						mPaymentReason.getText().toString(), DbInvoicePayments.getVatCalcMode(mInvoiceId), 0, partialPayment ? PaymentType.PARTIAL : PaymentType.FULL, 
						mPCompId, isPrintCheck, mActivityType, mDebt_Id);

				// The partial flow requires a bound partial payment, no existing unbound payment
				// for the invoice, and a false result from hasSalOutDProductNotInProducts. Any
				// other case goes to confirmationSave.
				if (partialPayment && isPaymentBinding() && 
						!DbPayments.hasUnboundSalOutPayment(mInvoiceId) && 
						!DbPayments.hasSalOutDProductNotInProducts(mInvoiceId))
				{
					startPartialPayment();
				}
				else
				{
					confirmationSave();
				}
			}
			else
			{
				showWarnTooMuchPayment();
			}
		}
	}

	@Override
	public int isPrintAllow() {
		return DbPayments.isPrintCheck(mInvoiceId);
	}

}
