/*
 * Holds a plain string filter value with a display label. It converts to JSON under fixed keys and
 * to a Parcel as a two-element string array, and parseModel builds a new instance from the JSON.
 */
package com.solroren.sw.core.toolbar.filter.custom.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.solroren.sw.core.toolbar.filter.FilterValueModel;

import org.json.JSONException;
import org.json.JSONObject;

public class StringValueModel implements FilterValueModel {

    private static final String JSON_KEY_FILTER_VALUE = "filterValue";
    private static final String JSON_KEY_FILTER_LABEL = "filterLabel";
    String mFilterValue;
    String mFilterLabel;

    public static final Parcelable.Creator<StringValueModel> CREATOR = new Parcelable.Creator<StringValueModel>() {
        public StringValueModel createFromParcel(Parcel source) {
            return new StringValueModel(source);
        }

        public StringValueModel[] newArray(int size) {
            return new StringValueModel[size];
        }
    };

    public StringValueModel() {
    }

    public StringValueModel(String value, String textValue) {
        this.mFilterValue = value;
        this.mFilterLabel = textValue;
    }

    private StringValueModel(Parcel in) {
        // Index 0 is the value and index 1 the label, matching the array writeToParcel builds; the
        // length must equal the number of strings written.
        String[] arrString = new String[2];
        in.readStringArray(arrString);
        mFilterValue = arrString[0];
        mFilterLabel = arrString[1];
    }

    @Override
    public JSONObject getJsonValue() throws JSONException {
        JSONObject res = new JSONObject();
        // JSONObject.put with a null value removes the key, so a null value or label is simply
        // absent from the output.
        res.put(JSON_KEY_FILTER_VALUE, mFilterValue);
        res.put(JSON_KEY_FILTER_LABEL, mFilterLabel);
        return res;
    }

    @Override
    public FilterValueModel parseModel(JSONObject jsonObject) {
        StringValueModel res = new StringValueModel();
        if(jsonObject != null) {
            // optString turns absent keys into empty strings, so a null value or label comes back
            // empty after a round trip.
            res.mFilterValue = jsonObject.optString(JSON_KEY_FILTER_VALUE);
            res.mFilterLabel = jsonObject.optString(JSON_KEY_FILTER_LABEL);
        }
        return res;
    }

    @Override
    public Object getPreviousState() {
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Value first, then label; changing this order requires the same change in the Parcel
        // constructor.
        dest.writeStringArray(new String[]{mFilterValue, mFilterLabel});
    }

    @Override
    public String getFilterTextValue() {
        return mFilterLabel;
    }

    public String getValue() {
        return mFilterValue;
    }
}
