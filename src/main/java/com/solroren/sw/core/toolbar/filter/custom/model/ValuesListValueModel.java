/*
 * Holds a list of nested filter value models and a label, and tags the list with a type code so it
 * can be rebuilt from JSON. The constructor takes the type from the first element: 100 when it is
 * an EUObjectEvaluationsListEntry, otherwise 0. getJsonValue nests each element's own JSON, and
 * parseModel uses the type code to choose how to parse the entries. The Parcel path instead relies
 * on writeList and readList to carry each element along with its class.
 */
package com.solroren.sw.core.toolbar.filter.custom.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.solroren.sw.SWE.pure.merchandising.dialog.ObjectEvaluations.EUObjectEvaluationsListEntry;
import com.solroren.sw.core.toolbar.filter.FilterValueModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ValuesListValueModel implements FilterValueModel {

    private static final String JSON_KEY_FILTER_TYPE = "filterType";
    private static final String JSON_KEY_FILTER_VALUE = "filterValue";
    private static final String JSON_KEY_FILTER_LABEL = "filterLabel";

    /**
     * This type code is stored in the JSON under filterType; 0 means the elements have no
     * recognised type.
     */
    private static final int VALUE_TYPE_EU_OBJECT = 100;

    List<FilterValueModel> mFilterValue;
    int mValueType;

    String mFilterLabel;

    public static final Parcelable.Creator<ValuesListValueModel> CREATOR = new Parcelable.Creator<ValuesListValueModel>() {
        public ValuesListValueModel createFromParcel(Parcel source) {
            return new ValuesListValueModel(source);
        }

        public ValuesListValueModel[] newArray(int size) {
            return new ValuesListValueModel[size];
        }
    };

    public ValuesListValueModel() {
        super();
    }

    public ValuesListValueModel(List<? extends FilterValueModel> value, String textValue) {
        // The list is copied, so later changes to the caller's list do not affect this model, but
        // the elements themselves are shared.
        this.mFilterValue = new ArrayList<>(value.size());
        this.mFilterValue.addAll(value);
        // Only the first element is checked. A list starting with an EUObjectEvaluationsListEntry
        // gets 100; an empty list gets 0.
        this.mValueType = ((value.size())  > 0 && value.get(0) instanceof EUObjectEvaluationsListEntry) ?
                VALUE_TYPE_EU_OBJECT : 0;
        this.mFilterLabel = textValue;
    }

    private ValuesListValueModel(Parcel in) {
        mFilterValue = new ArrayList<>();
        // The class loader of FilterValueModel is used to resolve element classes while reading.
        // The list comes first, then the type and the label, as written.
        in.readList(mFilterValue, FilterValueModel.class.getClassLoader());

        mValueType = in.readInt();
        mFilterLabel = in.readString();
    }

    @Override
    public JSONObject getJsonValue() throws JSONException {
        JSONObject res = new JSONObject();
        JSONArray values = new JSONArray();
        for (FilterValueModel val: mFilterValue){
            // Each element writes its own JSON, so the array holds nested objects.
            values.put(val.getJsonValue());
        }
        res.put(JSON_KEY_FILTER_TYPE, mValueType);
        res.put(JSON_KEY_FILTER_VALUE, values);
        res.put(JSON_KEY_FILTER_LABEL, mFilterLabel);
        return res;
    }

    @Override
    public FilterValueModel parseModel(JSONObject jsonObject) {
        ValuesListValueModel res = new ValuesListValueModel();
        if(jsonObject != null) {
            JSONArray values = jsonObject.optJSONArray(JSON_KEY_FILTER_VALUE);
            res.mFilterValue = new ArrayList<>(values.length());
            res.mValueType = jsonObject.optInt(JSON_KEY_FILTER_TYPE);
            res.mFilterLabel = jsonObject.optString(JSON_KEY_FILTER_LABEL);
            // Only type 100 has a parser here; for any other type the list is returned empty,
            // while the label and type are kept.
            switch (res.mValueType){
                case VALUE_TYPE_EU_OBJECT:
                    // A single entry instance acts as the parser; its parseModel is called once
                    // for each JSON entry.
                    EUObjectEvaluationsListEntry evaluationsListEntry = new EUObjectEvaluationsListEntry();
                    for(int i=0;i<values.length();i++) {
                        res.mFilterValue.add(evaluationsListEntry.parseModel(values.optJSONObject(i)));
                    }
                    break;
            }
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
        // The list is written before the type and label, which the Parcel constructor relies on.
        dest.writeList(mFilterValue);
        dest.writeInt(mValueType);
        dest.writeString(mFilterLabel);
    }

    @Override
    public String getFilterTextValue() {
        return mFilterLabel;
    }

    public List<? extends FilterValueModel> getValue() {
        return mFilterValue;
    }
}
