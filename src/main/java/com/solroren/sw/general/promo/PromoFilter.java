/*
 * Holds the promo list's client, brand, sort order and search text, and carries them across
 * fragment recreation as a Parcelable. The sort order is a raw SQL ORDER BY fragment composed from
 * the constants below.
 */
package com.solroren.sw.general.promo;

import android.os.Parcel;
import android.os.Parcelable;

import com.solroren.sw.corelib.db.binders.Preferences;

public class PromoFilter implements Parcelable {
	private String mPromoClient;
	private String mPromoBrand;
	private String mSortOrder;
	private String mSearchFilter;

	public static final String SORT_ASC_NAME = " Name COLLATE LOCALIZED ASC ";
	public static final String SORT_DESC_NAME = " Name COLLATE LOCALIZED DESC ";
	/**
	 * julianday with 'start of day' compares DateFrom by local calendar day, so promos starting on
	 * the same day tie and fall through to the type and name keys.
	 */
	public static final String SORT_ASC_DATE = " julianday(DateFrom, 'localtime', 'start of day') ASC ";
	public static final String SORT_DESC_DATE = " julianday(DateFrom, 'localtime', 'start of day') DESC ";
	public static final String SORT_ASC_TYPE = " promoTypeSort ASC ";

	/**
	 * The default sort follows the special promo display mode preference, matching the fragment's
	 * getSelectedSortId.
	 */
	public PromoFilter() {
		mSortOrder = Preferences.getObj().B_USE_SPECIAL_PROMO_DISPLAY_MODE.get()
				? SORT_ASC_DATE + "," + SORT_ASC_TYPE + "," + SORT_ASC_NAME
				: SORT_ASC_NAME;
	}

	/**
	 * Fields are read in the same order writeToParcel writes them, so both must change together.
	 */
	protected PromoFilter(Parcel in) {
		mPromoClient = in.readString();
		mPromoBrand = in.readString();
		mSortOrder = in.readString();
		mSearchFilter = in.readString();
	}

	public static final Creator<PromoFilter> CREATOR = new Creator<PromoFilter>() {
		@Override
		public PromoFilter createFromParcel(Parcel in) {
			return new PromoFilter(in);
		}

		@Override
		public PromoFilter[] newArray(int size) {
			return new PromoFilter[size];
		}
	};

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

	public String getPromoClient() {
		return mPromoClient;
	}

	public void setPromoClient(String promoClient) {
		mPromoClient = promoClient;
	}

	public String getPromoBrand() {
		return mPromoBrand;
	}

	public void setPromoBrand(String promoBrand) {
		mPromoBrand = promoBrand;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mPromoClient);
		dest.writeString(mPromoBrand);
		dest.writeString(mSortOrder);
		dest.writeString(mSearchFilter);
	}

	/**
	 * Sets only client and brand back to null; the sort order and the search text stay.
	 */
	public void clearFilters() {
		mPromoClient = null;
		mPromoBrand = null;
	}
}
