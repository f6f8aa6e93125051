/*
 * Carries a filter as a SQL expression string with a display label and a separate keys string, and
 * converts them to JSON and to a Parcel. The keys string is the value getPreviousState returns.
 * The two-argument constructor leaves it null until setFilterKeys is called. The setters let each
 * of the three parts be replaced after construction.
 */
package com.solroren.sw.core.toolbar.filter.custom.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.solroren.sw.core.toolbar.filter.FilterValueModel;

import org.json.JSONException;
import org.json.JSONObject;

public class SqlExpressionValueModel implements FilterValueModel {


    private static final String JSON_KEY_FILTER_VALUE = "filterValue";
    private static final String JSON_KEY_FILTER_LABEL = "filterLabel";
    private static final String JSON_KEY_FILTER_KEYS = "filterKeys";
    String mFilterValue;
    String mLabel;
    String mKeys;

    public static final Parcelable.Creator<SqlExpressionValueModel> CREATOR = new Parcelable.Creator<SqlExpressionValueModel>() {
        public SqlExpressionValueModel createFromParcel(Parcel source) {
            return new SqlExpressionValueModel(source);
        }

        public SqlExpressionValueModel[] newArray(int size) {
            return new SqlExpressionValueModel[size];
        }
    };

    public SqlExpressionValueModel() {
    }

    public SqlExpressionValueModel(String filterValue, String label) {
        this.mFilterValue = filterValue;
        this.mLabel = label;
    }

    private SqlExpressionValueModel(Parcel in) {
        // There are three slots, in the order value, label, keys; they must match the array
        // writeToParcel builds.
        String[] arrString = new String[3];
        in.readStringArray(arrString);
        mFilterValue = arrString[0];
        mLabel = arrString[1];
        mKeys = arrString[2];
    }

    @Override
    public JSONObject getJsonValue() throws JSONException {
        JSONObject res = new JSONObject();
        res.put(JSON_KEY_FILTER_VALUE, mFilterValue);
        res.put(JSON_KEY_FILTER_LABEL, mLabel);
        // A null part is left out of the JSON, because put with a null value removes the key.
        res.put(JSON_KEY_FILTER_KEYS, mKeys);
        return res;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here fixes the indexes the Parcel constructor reads.
        dest.writeStringArray(new String[]{mFilterValue, mLabel, mKeys});
    }

    @Override
    public FilterValueModel parseModel(JSONObject jsonObject) {
        SqlExpressionValueModel res = new SqlExpressionValueModel();
        if(jsonObject != null) {
            res.mFilterValue = jsonObject.optString(JSON_KEY_FILTER_VALUE);
            res.mLabel = jsonObject.optString(JSON_KEY_FILTER_LABEL);
            // Missing keys come back as empty strings, so a part that was null before
            // serialization reads back as empty, not null.
            res.mKeys = jsonObject.optString(JSON_KEY_FILTER_KEYS);
        }
        return res;
    }

    @Override
    public Object getPreviousState() {
        // Returns the keys string: null when it was never set, and empty after parsing JSON that
        // lacked it.
        return mKeys;
    }

    @Override
    public String getFilterTextValue() {
        return mLabel;
    }

    public String getValue() {
        return mFilterValue;
    }

    public void setFilterKeys(String keys) {
        this.mKeys = keys;
    }

    public void setSqlExpression(String expression) {
        this.mFilterValue = expression;
    }

    public void setLabel(String label) {
        this.mLabel = label;
    }
}
