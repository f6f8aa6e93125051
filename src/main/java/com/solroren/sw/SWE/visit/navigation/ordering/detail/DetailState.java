/*
 * Parcelable holding whether each of four areas of the order detail screen is visible, all visible
 * by default and after cleanState. The state travels as one boolean array in the fixed order:
 * order, information, customer card, promo.
 */
package com.solroren.sw.SWE.visit.navigation.ordering.detail;

import android.os.Parcel;
import android.os.Parcelable;

public class DetailState implements Parcelable {
    // true = visible / false = hidden
    private boolean mOrderAreaVisible = true;
    private boolean mInformationAreaVisible = true;
    private boolean mCustomerCardAreaVisible = true;
    private boolean mPromoAreaVisible = true;

    public DetailState() {
    }

    /**
     * Reads the four flags in the same order writeToParcel writes them. Changing the count or
     * order on one side only would misassign the flags.
     */
    public DetailState(Parcel in) {
        boolean[] visibleState = new boolean[4];
        in.readBooleanArray(visibleState);
        mOrderAreaVisible = visibleState[0];
        mInformationAreaVisible = visibleState[1];
        mCustomerCardAreaVisible = visibleState[2];
        mPromoAreaVisible = visibleState[3];
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Array order must match the Parcel constructor.
        dest.writeBooleanArray(new boolean[]{mOrderAreaVisible, mInformationAreaVisible, mCustomerCardAreaVisible, mPromoAreaVisible});
    }

    public void setOrderAreaVisible(boolean orderAreaVisible) {
        mOrderAreaVisible = orderAreaVisible;
    }

    public boolean getOrderAreaVisible() {
        return mOrderAreaVisible;
    }

    public void setPromoAreaVisible(boolean promoAreaVisible) {
        mPromoAreaVisible = promoAreaVisible;
    }

    public boolean getPromoAreaVisible() {
        return mPromoAreaVisible;
    }

    public void setInformationAreaVisible(boolean informationAreaVisible) {
        mInformationAreaVisible = informationAreaVisible;
    }

    public boolean getInformationAreaVisible() {
        return mInformationAreaVisible;
    }

    public void setCustomerCardAreaVisible(boolean customerCardAreaVisible) {
        mCustomerCardAreaVisible = customerCardAreaVisible;
    }

    public boolean getCustomerCardAreaVisible() {
        return mCustomerCardAreaVisible;
    }

    /**
     * Required by Parcelable so the framework can rebuild instances through the Parcel
     * constructor.
     */
    public static final Parcelable.Creator<DetailState> CREATOR = new Parcelable.Creator<DetailState>() {
        public DetailState createFromParcel(Parcel in) {
            return new DetailState(in);
        }

        public DetailState[] newArray(int size) {
            return new DetailState[size];
        }
    };

    /**
     * Restores every area to visible, matching the defaults of a new instance.
     */
    public void cleanState() {
        mOrderAreaVisible = true;
        mInformationAreaVisible = true;
        mCustomerCardAreaVisible = true;
        mPromoAreaVisible = true;
    }
}
