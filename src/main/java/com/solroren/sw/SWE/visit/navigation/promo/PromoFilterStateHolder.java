/*
 * Holds the promo list's filter and sort state and carries it across recreation as a Parcelable.
 * The constructor picks the default ordering from a preference. Setters change the client, brand,
 * sort and search values, and resetDefaultFiltering clears only client and brand. writeToParcel
 * and the Parcel constructor must handle the fields in the same order, because CREATOR rebuilds
 * the object by reading them back in sequence.
 */
package com.solroren.sw.SWE.visit.navigation.promo;

import android.os.Parcel;
import android.os.Parcelable;

import com.solroren.sw.corelib.db.binders.Preferences;

public class PromoFilterStateHolder implements Parcelable {
    /**
     * Each constant is padded with spaces, so joining them with commas, as the constructor does,
     * still yields a well-separated list of ordering terms.
     */
    public static final String SORT_ASC_NAME = " PromoName COLLATE LOCALIZED ASC ";

    public static final String SORT_DESC_NAME = " PromoName COLLATE LOCALIZED DESC ";

    public static final String SORT_ASC_DATE = " DateFrom4Sort ASC ";
    public static final String SORT_DESC_DATE = " DateFrom4Sort DESC ";

    public static final String SORT_ASC_TYPE = " promoTypeSort ASC ";

    /**
     * Fixed at construction. Client and brand start at 0, and the search filter starts as null
     * until it is set.
     */
    private final boolean mHideAssortmentPromos;
    private int mPromoClient;
    private int mPromoBrand;
    private String mSortOrder;
    private String mSearchFilter;

    public PromoFilterStateHolder(boolean hideAssortmentPromos) {
        mHideAssortmentPromos = hideAssortmentPromos;
        boolean isPromoDisplayModeUsed = Preferences.getObj().B_USE_SPECIAL_PROMO_DISPLAY_MODE.get();
        // With the special promo display mode on, the order is date, then type, then name, giving
        // " DateFrom4Sort ASC , promoTypeSort ASC , PromoName COLLATE LOCALIZED ASC ". Otherwise
        // the order is by name only.
        mSortOrder = isPromoDisplayModeUsed
                ? SORT_ASC_DATE + "," + SORT_ASC_TYPE + "," + SORT_ASC_NAME
                : SORT_ASC_NAME;
    }

    /**
     * Sort order, search text and the hide flag are kept, and 0 is the value these two fields
     * start with.
     */
    public void resetDefaultFiltering(){
        mPromoClient = 0;
        mPromoBrand = 0;
    }

    protected PromoFilterStateHolder(Parcel in) {
        // Reads the fields in exactly the order writeToParcel writes them, and Parcel returns a
        // null string as null.
        mHideAssortmentPromos = in.readByte() != 0;
        mPromoClient = in.readInt();
        mPromoBrand = in.readInt();
        mSortOrder = in.readString();
        mSearchFilter = in.readString();
    }

    public static final Creator<PromoFilterStateHolder> CREATOR = new Creator<PromoFilterStateHolder>() {
        @Override
        public PromoFilterStateHolder createFromParcel(Parcel in) {
            return new PromoFilterStateHolder(in);
        }

        @Override
        public PromoFilterStateHolder[] newArray(int size) {
            return new PromoFilterStateHolder[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The boolean is stored as a byte, 1 or 0, and the constructor decodes it by comparing
        // with 0.
        dest.writeByte((byte) (mHideAssortmentPromos ? 1 : 0));
        dest.writeInt(mPromoClient);
        dest.writeInt(mPromoBrand);
        dest.writeString(mSortOrder);
        dest.writeString(mSearchFilter);
    }

    public boolean hideAssortmentPromos() {
        return mHideAssortmentPromos;
    }

    public int getPromoClient() {
        return mPromoClient;
    }

    public void setPromoClient(int promoClient) {
        mPromoClient = promoClient;
    }

    public int getPromoBrand() {
        return mPromoBrand;
    }

    public void setPromoBrand(int promoBrand) {
        mPromoBrand = promoBrand;
    }

    public String getSortOrder() {
        return mSortOrder;
    }

    public void setSortOrder(String sortOrder) {
        mSortOrder = sortOrder;
    }

    public String getSearchFilter() {
        return mSearchFilter;
    }

    public void setSearchFilter(String searchFilter) {
        mSearchFilter = searchFilter;
    }
}
