/*
 * Keeps one SQL filter fragment per header item of a table section and survives being passed
 * between Android components as a Parcelable. Callers add fragments, check whether an item is
 * filtered, and join all fragments into one query string. A one-shot preset flag starts true.
 */
package com.solroren.sw.module.questionnaire.table_quest;

import android.os.Parcel;
import android.os.Parcelable;

import com.solroren.sw.corelib.utils.CollectionUtils;

import java.util.HashMap;
import java.util.Map;

public class QuestionnaireHeaderFilterHolder implements Parcelable {

    private final String mSectionId;

    private Map<String, String> mHeaderFilters = new HashMap<>();


    /**
     * Reads fields in the same order that writeToParcel writes them: the section id, then the map
     * encoded as one string, then the preset flag as 1 or 0.
     */
    protected QuestionnaireHeaderFilterHolder(Parcel in) {
        mSectionId = in.readString();
        mHeaderFilters = CollectionUtils.stringToMap(in.readString(), s -> s, s -> s);

        mNeedPreset = in.readInt() == 1;
    }

    public static final Creator<QuestionnaireHeaderFilterHolder> CREATOR = new Creator<QuestionnaireHeaderFilterHolder>() {
        @Override
        public QuestionnaireHeaderFilterHolder createFromParcel(Parcel in) {
            return new QuestionnaireHeaderFilterHolder(in);
        }

        @Override
        public QuestionnaireHeaderFilterHolder[] newArray(int size) {
            return new QuestionnaireHeaderFilterHolder[size];
        }
    };

    public QuestionnaireHeaderFilterHolder(String sectionId) {
        mSectionId = sectionId;
        mNeedPreset = true;
    }

    /**
     * Replaces any earlier fragment stored under the same key.
     */
    public void setHeaderFilter(String key, String resultSqlFilter) {
        mHeaderFilters.put(key, resultSqlFilter);
    }

    public void resetHeaderFilters() {
    }

    public boolean isItemUsedInFilter(String key) {
        return mHeaderFilters.containsKey(key);
    }

    /**
     * Joins the fragments with no separator, in the HashMap's iteration order, which is not fixed;
     * an empty map gives an empty string.
     */
    public String getHeaderFilterQuery() {
        StringBuilder builder = new StringBuilder();
        for (String filter: mHeaderFilters.values()) {
            builder.append(filter);
        }
        return builder.toString();
    }


    private boolean mNeedPreset;
    /**
     * Returns the flag and clears it, so any later call returns false.
     */
    public boolean isNeedPreset() {
        boolean res = mNeedPreset;
        mNeedPreset = false;
        return res;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mSectionId);
        dest.writeString(CollectionUtils.mapToString(mHeaderFilters));
        dest.writeInt(mNeedPreset ? 1 : 0);
    }

}
