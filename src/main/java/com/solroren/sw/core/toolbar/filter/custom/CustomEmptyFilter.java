/*
 * A filter with no depth that shows its own text value when one is set, and otherwise the default
 * label. It writes only name, tag, type and default label to a parcel, so the text value and
 * filter value are not carried across.
 */
package com.solroren.sw.core.toolbar.filter.custom;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.solroren.sw.core.toolbar.filter.Filter;
import com.solroren.sw.core.toolbar.filter.FilterValueModel;

/**
 * Filter without depth <br>
 * Shows a custom label, or the default label when no text value is set
 */
public class CustomEmptyFilter extends Filter {

	private String mTextValue = "";

	public CustomEmptyFilter(Parcel source) {
		// Reads four strings in the order writeToParcel writes them, so the two methods must
		// change together.
		String[] strings = new String[4];
		source.readStringArray(strings);

		mFilterName = strings[0];
		mFilterTag = strings[1];
		// Enum valueOf throws IllegalArgumentException if the stored name matches no Filter.Type
		// constant.
		mFilterType = Filter.Type.valueOf(strings[2]);
		mDefaultValueLabel = strings[3];
	}

	public CustomEmptyFilter(Filter.FilterBuilder builder) {
		super(builder);
	}

	@Override
	public void setFilterValue(FilterValueModel filterValue) {
		super.setFilterValue(filterValue);
		// A null value leaves the previous text in place; the base class still receives the null.
		if (filterValue != null)
			mTextValue = filterValue.getFilterTextValue();
	}

	@Override
	public void resetFilter() {
		super.resetFilter();
		// getTextValue treats null like the empty string, so after a reset the default label is
		// shown.
		mTextValue = null;
	}

	@Override
	public String getTextValue() {
        return !TextUtils.isEmpty(mTextValue) ? mTextValue : mDefaultValueLabel;
	}

	@Override
	public void setTextValue(String textValue) {
		mTextValue = textValue;
	}

	@Override
	public boolean isSelected() {
        return mIsSelected;
	}

	@Override
	public boolean isDepth() {
		return false;
	}

	public static final Parcelable.Creator<CustomEmptyFilter> CREATOR = new Parcelable.Creator<CustomEmptyFilter>() {
		@Override
		public CustomEmptyFilter createFromParcel(Parcel in) {
			return new CustomEmptyFilter(in);
		}

		@Override
		public CustomEmptyFilter[] newArray(int size) {
			return new CustomEmptyFilter[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// mFilterType must be non-null here, since name() is called on it.
		dest.writeStringArray(new String[]{
            mFilterName,
            mFilterTag,
            mFilterType.name(),
            mDefaultValueLabel});
	}

}
