/*
 * Holds a set of integer filter values with a display label, and converts it to and from JSON and
 * an Android Parcel. getJsonValue and parseModel use the same two keys, so a model written by one
 * can be rebuilt by the other. writeToParcel and the Parcel constructor, reached through CREATOR,
 * must handle the fields in the same order. getFilterTextValue shows the label, and no previous
 * state is kept.
 */
package com.solroren.sw.corelib.ui.toolbar.filter.custom.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.solroren.sw.corelib.ui.toolbar.filter.FilterValueModel;

import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IntegerHashSetValueModel implements FilterValueModel {
    private static final String JSON_KEY_FILTER_VALUE = "filterValue";
    private static final String JSON_KEY_FILTER_LABEL = "filterLabel";

    /**
     * Both fields stay null when the no-argument constructor is used; parseModel and the Parcel
     * constructor fill them on a new instance.
     */
    HashSet<Integer> mFilterValue;
    String mFilterLabel;

    public IntegerHashSetValueModel() {
    }

    public IntegerHashSetValueModel(HashSet<Integer> value, String label) {
        mFilterValue = value;
        mFilterLabel = label;
    }

    @Override
    public JSONObject getJsonValue() throws JSONException {
        JSONObject jsonObject = new JSONObject();

        JSONArray value = new JSONArray();
        // The array order follows the HashSet's iteration order, which is unspecified, so two
        // equal sets may produce arrays in different orders.
        for (Integer integer : mFilterValue)
            value.put(integer);

        jsonObject.put(JSON_KEY_FILTER_VALUE, value);
        jsonObject.put(JSON_KEY_FILTER_LABEL, mFilterLabel);
        return jsonObject;
    }

    @Override
    public FilterValueModel parseModel(JSONObject jsonObject) {
        IntegerHashSetValueModel modelWrapper = new IntegerHashSetValueModel();

        if (jsonObject != null) {
            JSONArray array = jsonObject.optJSONArray(JSON_KEY_FILTER_VALUE);
            // Duplicate numbers in the array collapse into one set element, e.g. [4, 4, 9] gives
            // {4, 9}; optInt yields 0 for an entry that is not a number.
            modelWrapper.mFilterValue = new HashSet<>(array.length());
            for (int i = 0; i < array.length(); i++)
                modelWrapper.mFilterValue.add(array.optInt(i));
            modelWrapper.mFilterLabel = jsonObject.optString(JSON_KEY_FILTER_LABEL);
        }
        return modelWrapper;
    }

    private IntegerHashSetValueModel(Parcel in) {
        // Reads the count that writeToParcel writes first, then the int array sized to that count,
        // then the label.
        int count = in.readInt();
        int filterValue[] = new int[count];
        in.readIntArray(filterValue);
        mFilterValue = new HashSet<>(count);

        for (int i = 0; i < count; i++)
            mFilterValue.add(filterValue[i]);

        mFilterLabel = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        int filterValue[] = new int[mFilterValue.size()];
        int i = 0;
        for (int elem : mFilterValue) {
            filterValue[i] = elem;
            i++;
        }
        // Written as count, int array, label; the Parcel constructor reads them in exactly this
        // order.
        dest.writeInt(mFilterValue.size());
        dest.writeIntArray(filterValue);
        dest.writeString(mFilterLabel);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String getFilterTextValue() {
        return mFilterLabel;
    }

    @Override
    public Object getPreviousState() {
        return null;
    }

    public HashSet<Integer> getValue() {
        return mFilterValue;
    }

    public static final Parcelable.Creator<IntegerHashSetValueModel> CREATOR = new Parcelable.Creator<IntegerHashSetValueModel>() {
        @Override
        public IntegerHashSetValueModel createFromParcel(Parcel source) {
            return new IntegerHashSetValueModel(source);
        }

        @Override
        public IntegerHashSetValueModel[] newArray(int size) {
            return new IntegerHashSetValueModel[size];
        }
    };
}
