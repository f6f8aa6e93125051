/*
 * Carries a filter expression string, a display label and a keys string, and moves all three
 * through JSON and Parcel forms. The keys string is set only by setFilterKeys or by parsing, and
 * getPreviousState returns it, so a caller can recover it after the model is saved and restored.
 * The two-argument constructor leaves keys null.
 */
package com.solroren.sw.corelib.ui.toolbar.filter.custom.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.solroren.sw.corelib.ui.toolbar.filter.FilterValueModel;

import org.json.JSONException;
import org.json.JSONObject;

public class SqlExpressionValueModel implements FilterValueModel {
    private static final String JSON_KEY_FILTER_VALUE = "filterValue";
    private static final String JSON_KEY_FILTER_KEYS = "filterKeys";
    private static final String JSON_KEY_FILTER_LABEL = "filterLabel";

    String mKeys;
    String mFilterValue;
    String mLabel;

    public SqlExpressionValueModel() {
    }

    public SqlExpressionValueModel(String filterValue, String filterLabel) {
        mFilterValue = filterValue;
        mLabel = filterLabel;
    }

    @Override
    public JSONObject getJsonValue() throws JSONException {
        JSONObject jsonObject = new JSONObject();

        jsonObject.put(JSON_KEY_FILTER_VALUE, mFilterValue);
        jsonObject.put(JSON_KEY_FILTER_LABEL, mLabel);
        // JSONObject.put drops a key whose value is null, so a model with null keys writes no
        // filterKeys entry, and parseModel's optString then gives an empty string rather than
        // null.
        jsonObject.put(JSON_KEY_FILTER_KEYS, mKeys);

        return jsonObject;
    }

    @Override
    public FilterValueModel parseModel(JSONObject jsonObject) {
        SqlExpressionValueModel modelWrapper = new SqlExpressionValueModel();

        if (jsonObject != null) {
            // When jsonObject is given, optString returns an empty string for any missing key, so
            // every field of the parsed model is non-null; a null argument leaves all three null.
            modelWrapper.mFilterValue = jsonObject.optString(JSON_KEY_FILTER_VALUE);
            modelWrapper.mLabel = jsonObject.optString(JSON_KEY_FILTER_LABEL);
            modelWrapper.mKeys = jsonObject.optString(JSON_KEY_FILTER_KEYS);
        }
        return modelWrapper;
    }

    private SqlExpressionValueModel(Parcel in) {
        // Length three matches the array writeToParcel writes: positions 0, 1 and 2 hold value,
        // label and keys, in that order.
        String[] stringsArray = new String[3];
        in.readStringArray(stringsArray);
        mFilterValue = stringsArray[0];
        mLabel = stringsArray[1];
        mKeys = stringsArray[2];
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringArray(new String[]{mFilterValue, mLabel, mKeys});
    }

    @Override
    public String getFilterTextValue() {
        return mLabel;
    }

    @Override
    public Object getPreviousState() {
        // Returns the keys string as this model's previous state; it is null until keys are set or
        // parsed.
        return mKeys;
    }

    public String getValue() {
        return mFilterValue;
    }

    public static final Parcelable.Creator<SqlExpressionValueModel> CREATOR = new Parcelable.Creator<SqlExpressionValueModel>() {
        @Override
        public SqlExpressionValueModel createFromParcel(Parcel source) {
            return new SqlExpressionValueModel(source);
        }

        @Override
        public SqlExpressionValueModel[] newArray(int size) {
            return new SqlExpressionValueModel[size];
        }
    };

    public void setLabel(String label) {
        this.mLabel = label;
    }

    public void setSqlExpression(String sqlExpression) {
        this.mFilterValue = sqlExpression;
    }

    public void setFilterKeys(String keys) {
        this.mKeys = keys;
    }
}
