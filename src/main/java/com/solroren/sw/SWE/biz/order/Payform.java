/*
 * Represents a payment form. Its discount flags and price precision are read once, in the
 * constructor, through the application's content resolver. The payment-permission flag is instead
 * queried from the database on every call. Identity is the pair of form id and form type, which
 * equals and hashCode both use, so two instances loaded at different times compare equal even if
 * their loaded properties differ.
 */
package com.solroren.sw.SWE.biz.order;

import android.content.ContentResolver;
import android.database.Cursor;

import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.SWE.db.units.DbPayforms;
import com.solroren.sw.core.db.collection.DbBase;

/**
 * POJO class representing one payment form with some properties
 */
public class Payform {

    private boolean mAllowPredefinedDiscount = false;
    private boolean mIsProductDiscount = false;
    private int mPricePrecision;
    private final int mPayformId;
    private final int mPayFormType;

    public Payform(int payformId) {
        mPayformId = payformId;
        // The value -1 marks an unspecified type, so this instance is not equal to one built with
        // an explicit type for the same id.
        mPayFormType = -1;
        reload();
    }

    public Payform(int payformId, int payformType) {
        mPayformId = payformId;
        mPayFormType = payformType;
        reload();
    }

    @Override
    public boolean equals(Object o) {
        final boolean result;

        if (this == o) {
            result = true;
        } else if (o instanceof Payform) {
            Payform other = (Payform) o;

            if (other.mPayformId == this.mPayformId && other.mPayFormType == this.mPayFormType) {
                result = true;
            } else {
                result = false;
            }
        } else {
            result = false;
        }

        return result;
    }

    @Override
    public int hashCode() {
        // Combines the same two fields that equals compares; for example, id 3 and type -1 give
        // 31*3-1 = 92.
        return 31 * mPayformId + mPayFormType;
    }

    public int getPayformId() {
        return mPayformId;
    }

    public int getPayformType() {
        return mPayFormType;
    }

    public boolean getAllowPredefinedDiscount() {
        return mAllowPredefinedDiscount;
    }

    public boolean getIsProductDiscount() {
        return mIsProductDiscount;
    }

    public int getPricePrecision() {
        return mPricePrecision;
    }

    public boolean getIsAllowedToTakePayment() {
        boolean result = false;
        // Queries the database directly on each call instead of using values cached by reload, so
        // the answer reflects the row as it is now.
        Cursor cursor = DbBase.open("SELECT IsAllowedToTakePayment FROM tblPayForms WHERE PayForm_Id = " + Integer.toString(mPayformId));
        if (cursor != null) {
            // A missing row leaves the result false; any non-zero stored value counts as allowed.
            if (cursor.moveToFirst()) {
                if (cursor.getInt(0) != 0) {
                    result = true;
                } else {
                    result = false;
                }
            }
            cursor.close();
        }
        return result;
    }

    private void reload() {
        boolean discountable;

        ContentResolver resolver = SalesWorksApplication.getContext().getContentResolver();
        final Cursor cursor = resolver.query(DbPayforms.getUriPayform(mPayformId),
                new String[] {
                        "PayForm_Id",
                        "AllowPredefinedDiscounts",
                        "IsProductDiscount",
                        "DiscountCorrection",
                        "PricePrecision" },
                null,
                null,
                null);

        // If the provider returns no cursor or no row, the fields keep their defaults: both
        // discount flags false and precision 0.
        if (cursor != null && cursor.moveToFirst()) {

            discountable = cursor.getShort(cursor.getColumnIndex("AllowPredefinedDiscounts")) != 0;
            mAllowPredefinedDiscount = discountable;

            discountable = cursor.getShort(cursor.getColumnIndex("IsProductDiscount")) != 0;
            mIsProductDiscount = discountable;

            mPricePrecision = cursor.getInt(cursor.getColumnIndex("PricePrecision"));

        }

        if (cursor != null) {
            cursor.close();
        }
    }
}
