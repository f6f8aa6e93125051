/*
 * Collects one payment header plus a list of amount items, and writes one payment row per item on
 * save. The header holds the outlet, the day as a double, the reason, the activity type, the debt
 * type and the planned flag. init sets the header, addDebtPayment appends items, and clear empties
 * only the items. The class is Parcelable so a pending payment survives a saved instance state.
 * The constructor and writeToParcel must read and write fields in the same order.
 */
package com.solroren.sw.SWE.payment;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.solroren.sw.SWE.payment.db.DbDebtPayments;
import com.solroren.sw.SWE.payment.db.DbPayments;
import com.solroren.sw.SWE.utils.Commons;

import java.util.ArrayList;

public class DebtPayment implements Parcelable {
    private long         mOlId;
    private String       mPCompId, mReason, mActivityType, mDebtType_Id;
    private double       mPaymentDay;
    private boolean      mPlannedPayment;
    private ArrayList<PaymentItem> mPaymentItems = new ArrayList<PaymentItem>();

    public DebtPayment() {
    }

    /**
     * Reads in exactly the order writeToParcel writes: long, double, boolean, one four-element
     * string array, then the typed item list. readStringArray needs a destination array whose
     * length matches the written one, which is four here.
     */
    private DebtPayment(Parcel in) {
        mOlId = in.readLong();
        mPaymentDay = in.readDouble();
        mPlannedPayment = in.readBoolean();

        String[] strings = new String[4];
        in.readStringArray(strings);
        mPCompId = strings[0];
        mReason = strings[1];
        mActivityType = strings[2];
        mDebtType_Id = strings[3];

        mPaymentItems = in.createTypedArrayList(PaymentItem.CREATOR);
    }

    public void init (long olId, String pCompId, double paymentDay, String reason, String activityType, String debtType_Id, boolean plannedPayment) {
        mOlId = olId;
        mPCompId = pCompId;
        mPaymentDay = paymentDay;
        mReason = reason;
        mActivityType = activityType;
        mDebtType_Id = debtType_Id;
        mPlannedPayment = plannedPayment;
    }

    public void addDebtPayment(String invoiceId, String pCompId, double amount){
        mPaymentItems.add(new PaymentItem(invoiceId, pCompId, amount));
    }

    /**
     * Each item gets one fresh GUID, used as both the payment id and the debt-payment id, so the
     * invoice link row shares its key with its payment row. An item with a null or empty invoice
     * id is stored only as a plain payment. The item's own company id is saved, not the header's
     * mPCompId.
     */
    public void save() {
        String paymentId, debtPaymentId;

        for (PaymentItem payment : mPaymentItems) {
            paymentId = debtPaymentId = Commons.makeNewGuidForDB();

            DbPayments.setPayment(paymentId, mOlId, payment.amount, mPaymentDay, mReason, 0,
                    0, 0.0, payment.pCompId, mActivityType, mDebtType_Id, false, mPlannedPayment);

            if (!TextUtils.isEmpty(payment.invoiceId)) {
                DbDebtPayments.setDebtPayment(debtPaymentId, payment.invoiceId);
            }
        }
    }

    /**
     * Header fields keep their values until the next init call.
     */
    public void clear() {
        mPaymentItems.clear();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(mOlId);
        out.writeDouble(mPaymentDay);
        out.writeBoolean(mPlannedPayment);
        // The order of these four strings must match the indices read in the Parcel constructor.
        out.writeStringArray(new String[] {
                mPCompId, mReason, mActivityType, mDebtType_Id
        });
        out.writeTypedList(mPaymentItems);
    }

    public static final Parcelable.Creator<DebtPayment> CREATOR = new Parcelable.Creator<DebtPayment>() {
        @Override
        public DebtPayment createFromParcel(Parcel in) {
            return new DebtPayment(in);
        }

        @Override
        public DebtPayment[] newArray(int size) {
            return new DebtPayment[size];
        }
    };

    /**
     * One amount to record, tied to an invoice id or to none (null or empty), together with the
     * company id chosen for it.
     */
    private static class PaymentItem implements Parcelable {
        String invoiceId, pCompId;
        double amount;

        public PaymentItem(String invoiceId, String pCompId, double amount) {
            this.invoiceId = invoiceId;
            this.pCompId = pCompId;
            this.amount = amount;
        }

        private PaymentItem(Parcel in) {
            invoiceId = in.readString();
            pCompId = in.readString();
            amount = in.readDouble();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            out.writeString(invoiceId);
            out.writeString(pCompId);
            out.writeDouble(amount);
        }

        public static final Parcelable.Creator<PaymentItem> CREATOR = new Parcelable.Creator<PaymentItem>() {
            @Override
            public PaymentItem createFromParcel(Parcel in) {
                return new PaymentItem(in);
            }

            @Override
            public PaymentItem[] newArray(int size) {
                return new PaymentItem[size];
            }
        };
    }
}
