/*
 * Screen logic for recording a debt payment against one or several selected invoices.
 * initPaymentFragment reads the company id and the selected invoices from the activity intent,
 * totals what is still owed, and decides whether invoice binding is possible. performSave spreads
 * the entered amount over the invoices into a DebtPayment and asks for confirmation. finalSave
 * writes the payment in a transaction, sends a local broadcast and closes the activity with
 * RESULT_OK. The pending DebtPayment and the chosen date are kept across recreation through the
 * saved instance state.
 */
package com.solroren.sw.SWE.payment;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.SWE.visit.navigation.debts.DebtMLItemModel;
import com.solroren.dbProviders.mainDb.converters.JulianDay;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.db.units.DbCountryInfo;
import com.solroren.sw.SWE.directory.debts.db.DbDebts;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.logback.Log;

import java.util.ArrayList;

public class DebtPaymentFragment extends PaymentFragment {
    private DebtPayment mPayment;
    private ArrayList<DebtMLItemModel> mSelectedInvoices;
    private String mDebtType_Id;
    private double mInvoiceSum, mTodayPay;
    private boolean mNoInvoiceBinding;

    private static final String DIALOG_TAG_DATE_PICKER = "DIALOG_TAG_DATE_PICKER";
    private static final String SAVE_STATE_DEBT_PAYMENT = "debt_payment";
    private static final String SAVE_STATE_DATE_TIME = "date_time";

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            long savedDateInMillis = savedInstanceState.getLong(SAVE_STATE_DATE_TIME);
            // The date is written back only when the restored value differs from the current one.
            // mPayment may come back null if no payment had been built before the state was saved.
            if (savedDateInMillis != mDateTime.getTimeInMillis()) {
                mDateTime.setTimeInMillis(savedDateInMillis);
            }

            mPayment = savedInstanceState.getParcelable(SAVE_STATE_DEBT_PAYMENT);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong(SAVE_STATE_DATE_TIME, mDateTime.getTimeInMillis());
        outState.putParcelable(SAVE_STATE_DEBT_PAYMENT, mPayment);
    }

    /**
     * Rebuilds the payment on every call: clear, then init, so repeated saves never pile up items.
     * Double.valueOf throws NumberFormatException on text that is not a number, such as an empty
     * field.
     */
    @Override
    public void performSave(boolean ignoreEncashment) {
        int invoicePayCount = 0;
        if (mPayment == null)
            mPayment = new DebtPayment();

        mPayment.clear();

        String amount = mPaymentAmount.getText().toString();

        mPayment.init(mOutletId, mPCompId, JulianDay.dateToJulianDay(mDateTime.getTime()),
                mPaymentReason.getText().toString(), mActivityType, mDebtType_Id, mPlanned.isChecked());

        double amountValue = Double.valueOf(amount);
        if (mNoInvoiceBinding || mNoBinding.isChecked()) {
            mPayment.addDebtPayment(null, mPCompId, amountValue);
            showConfirmDialog(false);
        } else {
            int selectedInvoicesCount = mSelectedInvoices.size();
            int itemIndex = 0;
            // Walks the invoices in order. Each invoice with a number, an id and a positive
            // remainder gets the smaller of its remainder and the money left. Example: 150
            // entered, invoices owing 100 and 80, so the first gets 100 and the second gets 50,
            // for a count of 2. The loop stops early once nothing is left.
            while (itemIndex < selectedInvoicesCount && amountValue > 0) {
                DebtMLItemModel item = mSelectedInvoices.get(itemIndex);

                if (!TextUtils.isEmpty(item.mInvoiceNo) && !TextUtils.isEmpty(item.mInvoiceId)
                        && Double.valueOf(item.mDebt) - item.mTodayPaymentSum > 0) {
                    double amountPartValue = Double.valueOf(item.mDebt) - item.mTodayPaymentSum;
                    if (amountValue < amountPartValue) {
                        amountPartValue = amountValue;
                    }

                    // May replace mPCompId for each invoice. Each item stores the value current at
                    // that moment, and a leftover unbound item uses whatever the last invoice set.
                    initParentCompany(item.mInvoiceNo);
                    mPayment.addDebtPayment(item.mInvoiceId, mPCompId, amountPartValue);
                    // Rounds the remainder to cents after each step, so floating error cannot
                    // leave a tiny positive amount that creates an extra item. For example, 0.3 -
                    // 0.1 becomes 0.2.
                    amountValue = Math.round((amountValue - amountPartValue) * 100d) / 100d;
                    invoicePayCount++;
                }
                itemIndex++;
            }

            // Money left after every invoice goes into one unbound item. Example: 200 against 100
            // and 80 gives items 100, 80 and an unbound 20, for a count of 3.
            if (itemIndex == selectedInvoicesCount && amountValue > 0) {
                mPayment.addDebtPayment(null, mPCompId, amountValue);
                invoicePayCount++;
            }

            showDocumentPayCount(invoicePayCount);
        }
    }

    @Override
    protected void initPaymentFragment() {
        Bundle extras = getActivity().getIntent().getExtras();
        mPCompId = extras.getString("PaymentFragment.P_COMP_ID");
        mSelectedInvoices = extras.getParcelableArrayList("PaymentFragment.PAYMENT_ITEMS");

        // With exactly one invoice, the amount to pay is its debt minus today's payments, clamped
        // at 0. Binding is impossible when its number or id is empty, and that hides the invoice
        // labels.
        if (mSelectedInvoices != null && mSelectedInvoices.size() == 1) {
            DebtMLItemModel item = mSelectedInvoices.get(0);
            mInvoiceSum = Double.parseDouble(item.mInvoiceSum);
            mTodayPay = item.mTodayPaymentSum;
            mInvoiceNo = item.mInvoiceNo;
            mInvoiceId = item.mInvoiceId;
            mDebtType_Id = item.mTypeId;
            mAmountToPay = Double.parseDouble(item.mDebt) - item.mTodayPaymentSum;
            if (mAmountToPay < 0)
                mAmountToPay = 0;

            mNoInvoiceBinding = TextUtils.isEmpty(mInvoiceNo) || TextUtils.isEmpty(mInvoiceId);
            if (!mNoInvoiceBinding) {
                String currency = DbCountryInfo.getCurrencyName();

                mPaymentNumber.setText(Html.fromHtml(getResources().getString(R.string.label_cash_payment_invoice_number) + " <b>" + mInvoiceNo.trim() + "</b>"));
                mPaymentSum.setText(Html.fromHtml(getResources().getString(R.string.label_cash_payment_invoice_sum) + " <b>" + formatSumValue(mInvoiceSum) + "</b> " + currency));
                mPaymentTodaySum.setText(Html.fromHtml(getResources().getString(R.string.label_cash_payment_today_paid) + " <b>" + formatSumValue(mTodayPay) + "</b> " + currency));
            }

            mPaymentNumberHolder.setVisibility(mNoInvoiceBinding || mAmountToPay <= 0 ? View.GONE : View.VISIBLE);
            mPaymentSum.setVisibility(mNoInvoiceBinding ? View.GONE : View.VISIBLE);
            mPaymentTodaySum.setVisibility(mNoInvoiceBinding ? View.GONE : View.VISIBLE);
        } else {
            mNoInvoiceBinding = false;
            mPaymentNumberHolder.setVisibility(View.GONE);
            ArrayList<DebtMLItemModel> removeItems = new ArrayList<>();
            int emptyNoBinging = 0;
            // Invoices with nothing left to pay are removed, so performSave only sees payable
            // ones. Only positive remainders are added to mAmountToPay. Example: remainders 50, 0
            // and 30, where the 30 invoice lacks an id. The 0 invoice is dropped and 80 is added.
            // One of the two remaining invoices cannot be bound, so binding stays possible.
            for (DebtMLItemModel item : mSelectedInvoices) {
                double amountToPaid = Double.parseDouble(item.mDebt) - item.mTodayPaymentSum;
                if (amountToPaid <= 0) {
                    removeItems.add(item);
                }

                mAmountToPay += amountToPaid > 0 ? amountToPaid : 0;

                if (amountToPaid > 0 && (TextUtils.isEmpty(item.mInvoiceNo) || TextUtils.isEmpty(item.mInvoiceId))) {
                    emptyNoBinging++;
                }
            }
            Log.e("##", "rem: " + removeItems.size());
            mSelectedInvoices.removeAll(removeItems);

            // Binding is impossible only when every remaining invoice lacks a number or id. An
            // empty remaining list also gives true, because 0 == 0.
            mNoInvoiceBinding = emptyNoBinging == mSelectedInvoices.size();
        }

        if (UserPrefs.getObj().ALLOW_PAYMENT_WITHOUT_INVOICE.get()) {
            mNoBindingLabel.setText(R.string.label_cash_payment_binding_invoice);
            // The binding switch is enabled only when binding is possible and something is owed.
            // It starts checked when binding is impossible.
            setBindingAvailability(!(mNoInvoiceBinding || !(mAmountToPay > 0)));
            mNoBinding.setChecked(mNoInvoiceBinding);
        } else {
            mNoBinding.setVisibility(View.GONE);
            mNoBindingLabel.setVisibility(View.GONE);
        }

        // The planned flag is shown only when payment without an invoice is not allowed and the
        // encashment-in-payment preference is on.
        mPlanned.setVisibility(!UserPrefs.getObj().ALLOW_PAYMENT_WITHOUT_INVOICE.get()
                && Preferences.getObj().B_USE_ENCASHMENT_IN_PAYMENT.get() ? View.VISIBLE : View.GONE);
    }


    /**
     * With the per-outlet-and-company debt preference on, the company comes from the debt details
     * of this invoice. Otherwise the existing id is kept, and the outlet's parent company is
     * loaded only when no id is set yet.
     */
    private void initParentCompany(String invoiceNumber) {
        if (Preferences.getObj().B_SHOW_CURRENT_DEBT_FOR_OUTLET_AND_PCOMP.get()) {
            mPCompId = DbDebts.getPcompFromDebtDetails(mOutletId, invoiceNumber);
        } else {
            mPCompId = mPCompId != null ? mPCompId : DbDebts.getOutletParentCompany(mOutletId);
        }
    }

    @Override
    protected void finalSave() {
        Logger.log(Event.OLInfoPayment, Activity.Save);

        // All item rows are written inside one MainDbProvider.runInTransaction call.
        MainDbProvider.runInTransaction(() -> {
            mPayment.save();
        });

        // Sends a local broadcast with this action string, then returns RESULT_OK and finishes the
        // activity.
        Intent intent = new Intent("DebtsMLListFragment.Fragment_Tag");
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);

        getActivity().setResult(android.app.Activity.RESULT_OK);
        getActivity().finish();
    }

    private void showDocumentPayCount(int docCount) {
        hideSoftKeyBoard();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style._AlertDialogThemeRounded);
        builder.setTitle(R.string.c_msg_attention);
        builder.setMessage(String.format(getString(R.string.msg_payment_document_count), docCount));
        // Only OK saves. Cancel leaves the built payment unsaved, and the next performSave clears
        // it.
        builder.setPositiveButton(R.string.label_ok, (dialog, which) -> {
                dialog.dismiss();
                finalSave();
        });
        builder.setNegativeButton(android.R.string.cancel, (dialog, which) -> dialog.dismiss());
        builder.setOnDismissListener(dialog -> hideSoftKeyBoard());
        builder.show();
    }


    private void setBindingAvailability(boolean isAvailable) {
        mNoBindingLabel.setEnabled(isAvailable);
        mNoBinding.setEnabled(isAvailable);
    }
}
