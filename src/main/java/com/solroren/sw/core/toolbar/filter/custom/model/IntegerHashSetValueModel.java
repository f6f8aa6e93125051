/*
 * Holds a set of integer filter values and a label, and converts them to a JSON array and to an
 * int array in a Parcel. A HashSet has no defined order, so the order of ids in the JSON or the
 * Parcel can vary. Duplicates read from JSON collapse into one entry. parseModel returns a new
 * instance built from the JSON.
 */
package com.solroren.sw.core.toolbar.filter.custom.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.solroren.sw.core.toolbar.filter.FilterValueModel;

import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IntegerHashSetValueModel implements FilterValueModel {

    private static final String JSON_KEY_FILTER_VALUE = "filterValue";
    private static final String JSON_KEY_FILTER_LABEL = "filterLabel";
    /**
     * Set semantics: each id appears once, and iteration order carries no meaning.
     */
    HashSet<Integer> mFilterValue;
    String mFilterLabel;

    public static final Parcelable.Creator<IntegerHashSetValueModel> CREATOR = new Parcelable.Creator<IntegerHashSetValueModel>() {
        public IntegerHashSetValueModel createFromParcel(Parcel source) {
            return new IntegerHashSetValueModel(source);
        }

        public IntegerHashSetValueModel[] newArray(int size) {
            return new IntegerHashSetValueModel[size];
        }
    };

    public IntegerHashSetValueModel() {
    }

    public IntegerHashSetValueModel(HashSet<Integer> value, String textValue) {
        mFilterValue = value;
        mFilterLabel = textValue;
    }

    /**
     * Reads the int array first and the label second, in the order writeToParcel writes them.
     */
    private IntegerHashSetValueModel(Parcel in) {
        int[] values = in.createIntArray();
        mFilterValue = new HashSet<>(values.length);
        for(int val: values) {
            mFilterValue.add(val);
        }
        mFilterLabel = in.readString();
    }

    @Override
    public JSONObject getJsonValue() throws JSONException {
        JSONObject res = new JSONObject();
        JSONArray values = new JSONArray();
        // Each Integer is added as a number, in the set's iteration order.
        for (Integer val: mFilterValue){
            values.put(val);
        }
        res.put(JSON_KEY_FILTER_VALUE, values);
        res.put(JSON_KEY_FILTER_LABEL, mFilterLabel);
        return res;
    }

    @Override
    public FilterValueModel parseModel(JSONObject jsonObject) {
        IntegerHashSetValueModel res = new IntegerHashSetValueModel();
        if(jsonObject != null) {
            // The array is read under filterValue and the label under filterLabel, the same keys
            // getJsonValue writes.
            JSONArray values = jsonObject.optJSONArray(JSON_KEY_FILTER_VALUE);
            res.mFilterValue = new HashSet<>(values.length());
            for(int i=0; i < values.length(); i++) {
                // Duplicates collapse, so [5, 5, 9] becomes {5, 9}. optInt converts numeric
                // strings and falls back to 0 for other entries.
                res.mFilterValue.add(values.optInt(i));
            }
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
        // The set is copied into a primitive array for writeIntArray; pos tracks the next free
        // slot because the set has no index.
        int[] values = new int[mFilterValue.size()];
        int pos = 0;
        for(Integer num: mFilterValue) {
            values[pos] = num;
            pos++;
        }
        dest.writeIntArray(values);
        // The label is written after the array, matching the read order in the Parcel constructor.
        dest.writeString(mFilterLabel);
    }

    @Override
    public String getFilterTextValue() {
        return mFilterLabel;
    }

    public HashSet<Integer> getValue() {
        return mFilterValue;
    }
}
