package com.solroren.sw.corelib.outlets;

import android.os.Parcel;
import android.os.Parcelable;

import com.solroren.sw.corelib.ui.toolbar.filter.FilterValueModel;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListItemValueModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A filter value holding an ordered list of selected list items. select, deselect and deselectAll
 * change that list in place, and getSelected returns the same list object, so a caller's edits
 * show up here. getJsonValue writes one array built from each item's own JSON, and parseModel
 * reads it back into a new instance rather than filling this one. The list is also written to and
 * read from a Parcel, in the same order.
 */
public class MultiSelectValue implements FilterValueModel {

    private final static String JSON_KEY_ARRAY = "JSON_KEY_ARRAY";

    private ArrayList<ListItemValueModel> mSelected;

    public MultiSelectValue(Parcel in) {
        mSelected = new ArrayList<>();
        in.readList(mSelected, ListItemValueModel.class.getClassLoader());
    }

    public MultiSelectValue() {
        mSelected = new ArrayList<>();
    }

    /**
     * No duplicate check: selecting the same item twice adds it twice, and deselect then removes
     * only the first match, found through the item's equals.
     */
    public void select(ListItemValueModel model) {
        mSelected.add(model);
    }

    public void deselect(ListItemValueModel model) {
        mSelected.remove(model);
    }

    public void deselectAll() {
        mSelected.clear();
    }

    public boolean isSelected(ListItemValueModel model) {
        return mSelected.contains(model);
    }

    public ArrayList<ListItemValueModel> getSelected() {
        return mSelected;
    }

    @Override
    public JSONObject getJsonValue() throws JSONException {
        JSONObject json = new JSONObject();
        // An empty selection writes no key, which yields an empty object, and parseModel then
        // returns an instance with an empty list.
        if (mSelected != null && !mSelected.isEmpty()) {
            JSONArray array = new JSONArray();
            for (FilterValueModel value : mSelected) {
                array.put(value.getJsonValue());
            }
            json.put(JSON_KEY_ARRAY, array);
        }
        return json;
    }

    @Override
    public FilterValueModel parseModel(JSONObject model) {
        MultiSelectValue value = new MultiSelectValue();
        if (model != null && model.has(JSON_KEY_ARRAY)) {
            JSONArray array = model.optJSONArray(JSON_KEY_ARRAY);
            value.mSelected = new ArrayList<>(array.length());

            // One ListItemValueModel instance serves only as a parser. Each parseModel call
            // returns a separate item, which is cast back to ListItemValueModel.
            ListItemValueModel itemModel = new ListItemValueModel();
            for (int i = 0; i < array.length(); i++) {
                value.mSelected.add((ListItemValueModel) itemModel.parseModel(array.optJSONObject(i)));
            }
        }

        return value;
    }

    @Override
    public String getFilterTextValue() {
        // Items whose text reads "A", "B" and "C" give "A, B, C". The separator depends on the
        // builder's length, so if the first item's text is empty no comma follows it: "" and "B"
        // give "B".
        StringBuilder sb = new StringBuilder();
        for (ListItemValueModel model : mSelected) {
            if (sb.length() != 0)
                sb.append(", ");
            sb.append(model.getFilterTextValue());
        }
        return sb.toString();
    }

    public static final Parcelable.Creator<MultiSelectValue> CREATOR = new Parcelable.Creator<MultiSelectValue>() {
        @Override
        public MultiSelectValue createFromParcel(Parcel in) {
            return new MultiSelectValue(in);
        }

        @Override
        public MultiSelectValue[] newArray(int size) {
            return new MultiSelectValue[size];
        }
    };

    @Override
    public Object getPreviousState() {
        // This value keeps no earlier state to return.
        return null;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The list is the only thing written, and its order matches the single readList in the
        // Parcel constructor.
        parcel.writeList(mSelected);
    }

    public int getSelectedSize() {
        return mSelected.size();
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
