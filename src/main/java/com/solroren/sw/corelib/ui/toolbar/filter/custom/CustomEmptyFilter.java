/*
 * A filter with no SQL and no depth that only carries a display text. setFilterValue and
 * setTextValue store the text, resetFilter clears it, and getTextValue returns it or, when it is
 * null or empty, the default label. It is Parcelable, and only the name, tag, type and default
 * label travel through the parcel, as a four-string array.
 */
package com.solroren.sw.corelib.ui.toolbar.filter.custom;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.solroren.sw.corelib.ui.toolbar.filter.Filter;
import com.solroren.sw.corelib.ui.toolbar.filter.FilterValueModel;

public class CustomEmptyFilter extends Filter {

    private String mTextValue = "";

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<CustomEmptyFilter> CREATOR = new Creator<CustomEmptyFilter>() {
        @Override
        public CustomEmptyFilter createFromParcel(Parcel source) {
            return new CustomEmptyFilter(source);
        }

        @Override
        public CustomEmptyFilter[] newArray(int size) {
            return new CustomEmptyFilter[size];
        }
    };

    public CustomEmptyFilter(FilterBuilder builder) {
        super(builder);
    }

    public void setFilterValue(FilterValueModel filterValueModel) {
        super.setFilterValue(filterValueModel);
        if (filterValueModel != null) {
            mTextValue = filterValueModel.getFilterTextValue();
        }
    }

    @Override
    public void resetFilter(boolean isEnabled) {
        super.resetFilter(isEnabled);
        mTextValue = null;
    }

    @Override
    public String getTextValue() {
        // After resetFilter sets mTextValue to null, TextUtils.isEmpty treats null like an empty
        // string, so the default label is returned.
        return !TextUtils.isEmpty(mTextValue) ? mTextValue : mDefaultValueLabel;
    }

    @Override
    public void setTextValue(String value) {
        mTextValue = value;
    }

    @Override
    public boolean isDepth() {
        return false;
    }

    @Override
    public boolean isSelected() {
        return this.mIsSelected;
    }

    /**
     * Reads the four strings in the order writeToParcel writes them; the type string must name a
     * Filter.Type constant or valueOf throws.
     */
    public CustomEmptyFilter(Parcel source) {
        String[] strings = new String[4];
        source.readStringArray(strings);
        mFilterName = strings[0];
        mFilterTag = strings[1];
        mFilterType = Filter.Type.valueOf(strings[2]);
        mDefaultValueLabel = strings[3];
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringArray(new String[]{mFilterName, mFilterTag, mFilterType.name(), mDefaultValueLabel});
    }
}
