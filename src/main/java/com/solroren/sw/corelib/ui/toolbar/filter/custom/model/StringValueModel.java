/*
 * Wraps one string filter value and its display label, and converts them to JSON under two fixed
 * keys and to a Parcel as a two-element string array. parseModel fills a new instance instead of
 * this one, so any instance can serve as a parser. getFilterTextValue shows the label, and no
 * previous state is kept.
 */
package com.solroren.sw.corelib.ui.toolbar.filter.custom.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.solroren.sw.corelib.ui.toolbar.filter.FilterValueModel;

import org.json.JSONException;
import org.json.JSONObject;

public class StringValueModel implements FilterValueModel {
    private static final String JSON_KEY_FILTER_VALUE = "filterValue";
    private static final String JSON_KEY_FILTER_LABEL = "filterLabel";

    String mFilterValue;
    String mFilterLabel;

    public StringValueModel() {
    }

    public StringValueModel(String value, String label) {
        mFilterValue = value;
        mFilterLabel = label;
    }

    @Override
    public JSONObject getJsonValue() throws JSONException {
        JSONObject jsonObject = new JSONObject();

        // A null value or label is left out of the JSON, and parseModel then turns the missing key
        // into an empty string.
        jsonObject.put(JSON_KEY_FILTER_VALUE, mFilterValue);
        jsonObject.put(JSON_KEY_FILTER_LABEL, mFilterLabel);
        return jsonObject;
    }

    @Override
    public FilterValueModel parseModel(JSONObject jsonObject) {
        StringValueModel modelWrapper = new StringValueModel();

        // With a null argument the returned model has both fields null.
        if (jsonObject != null) {
            modelWrapper.mFilterValue = jsonObject.optString(JSON_KEY_FILTER_VALUE);
            modelWrapper.mFilterLabel = jsonObject.optString(JSON_KEY_FILTER_LABEL);
        }
        return modelWrapper;
    }

    private StringValueModel(Parcel in) {
        // Length two matches the array writeToParcel writes: value at index 0, label at index 1.
        String[] stringsArray = new String[2];
        in.readStringArray(stringsArray);
        mFilterValue = stringsArray[0];
        mFilterLabel = stringsArray[1];
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringArray(new String[]{mFilterValue, mFilterLabel});
    }

    @Override
    public String getFilterTextValue() {
        return mFilterLabel;
    }

    @Override
    public Object getPreviousState() {
        return null;
    }

    public String getValue() {
        return mFilterValue;
    }

    public static final Parcelable.Creator<StringValueModel> CREATOR = new Parcelable.Creator<StringValueModel>() {
        @Override
        public StringValueModel createFromParcel(Parcel source) {
            return new StringValueModel(source);
        }

        @Override
        public StringValueModel[] newArray(int size) {
            return new StringValueModel[size];
        }
    };
}
