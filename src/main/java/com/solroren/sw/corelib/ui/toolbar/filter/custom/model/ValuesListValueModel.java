/*
 * Holds a list of filter value models with a label and an int type tag. It serialises the list to
 * JSON by asking each element for its own JSON, and to a Parcel. The tag becomes
 * VALUE_TYPE_EU_OBJECT when the list's first element is an EUObjectEvaluationsListEntry.
 * parseModel uses that tag to choose the class that rebuilds each element. The Parcel form writes
 * the list, tag and label in that order, and the Parcel constructor reads them back in the same
 * order.
 */
package com.solroren.sw.corelib.ui.toolbar.filter.custom.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.solroren.sw.corelib.ui.toolbar.filter.FilterValueModel;
import com.solroren.sw.corelib.visit.navigation.merchendising.evaluation.EUObjectEvaluationsListEntry;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ValuesListValueModel implements FilterValueModel {
    private static final String JSON_KEY_FILTER_VALUE = "filterValue";
    private static final String JSON_KEY_FILTER_LABEL = "filterLabel";
    private static final String JSON_KEY_FILTER_TYPE = "filterType";

    /**
     * Stored under filterType; any other tag, including the int default 0, leaves the list of a
     * parsed model empty.
     */
    private static final int VALUE_TYPE_EU_OBJECT = 100;

    List<FilterValueModel> mFilterValue;
    String mFilterLabel;
    int mValueType;

    public ValuesListValueModel() {
    }

    public ValuesListValueModel(List<? extends FilterValueModel> item, String label) {
        // The list is copied, so later changes to the caller's list do not change this model; the
        // element objects themselves are shared.
        mFilterValue = new ArrayList<>(item.size());
        mFilterValue.addAll(item);

        // Only the first element is checked, so a list starting with an
        // EUObjectEvaluationsListEntry is tagged 100 as a whole, and an empty list keeps tag 0.
        if (item.size() > 0 && item.get(0) instanceof EUObjectEvaluationsListEntry)
            mValueType = VALUE_TYPE_EU_OBJECT;
        mFilterLabel = label;
    }

    @Override
    public JSONObject getJsonValue() throws JSONException {
        JSONObject jsonObject = new JSONObject();

        JSONArray array = new JSONArray();
        for (FilterValueModel model : mFilterValue)
            array.put(model.getJsonValue());

        jsonObject.put(JSON_KEY_FILTER_TYPE, mValueType);
        jsonObject.put(JSON_KEY_FILTER_VALUE, array);
        jsonObject.put(JSON_KEY_FILTER_LABEL, mFilterLabel);
        return jsonObject;
    }

    @Override
    public FilterValueModel parseModel(JSONObject jsonObject) {
        ValuesListValueModel modelWrapper = new ValuesListValueModel();

        if (jsonObject != null) {
            JSONArray array = jsonObject.optJSONArray(JSON_KEY_FILTER_VALUE);
            modelWrapper.mFilterValue = new ArrayList<>(array.length());
            modelWrapper.mValueType = jsonObject.optInt(JSON_KEY_FILTER_TYPE);
            modelWrapper.mFilterLabel = jsonObject.optString(JSON_KEY_FILTER_LABEL);
            // Elements are rebuilt only for tag 100; for example, JSON with filterType 0 and three
            // entries yields an empty list with the label kept. One EUObjectEvaluationsListEntry's
            // parseModel is called once per array entry, and each result is added.
            if (modelWrapper.mValueType == VALUE_TYPE_EU_OBJECT) {
                EUObjectEvaluationsListEntry model = new EUObjectEvaluationsListEntry();
                for (int i = 0; i < array.length(); i++)
                    modelWrapper.mFilterValue.add(model.parseModel(array.optJSONObject(i)));
            }
        }
        return modelWrapper;
    }

    private ValuesListValueModel(Parcel in) {
        mFilterValue = new ArrayList<>();
        // readList needs a class loader to recreate each Parcelable element; the loader of
        // FilterValueModel is used.
        in.readList(mFilterValue, FilterValueModel.class.getClassLoader());
        mValueType = in.readInt();
        mFilterLabel = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order list, tag, label must match what the Parcel constructor reads.
        dest.writeList(mFilterValue);
        dest.writeInt(mValueType);
        dest.writeString(mFilterLabel);
    }

    @Override
    public String getFilterTextValue() {
        return mFilterLabel;
    }

    @Override
    public Object getPreviousState() {
        return null;
    }

    public List<? extends FilterValueModel> getValue() {
        return mFilterValue;
    }

    public static final Parcelable.Creator<ValuesListValueModel> CREATOR = new Parcelable.Creator<ValuesListValueModel>() {
        @Override
        public ValuesListValueModel createFromParcel(Parcel source) {
            return new ValuesListValueModel(source);
        }

        @Override
        public ValuesListValueModel[] newArray(int size) {
            return new ValuesListValueModel[size];
        }
    };
}
