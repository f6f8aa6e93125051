/*
 * Keeps the chosen list items of a multi-select filter in the order they were selected, and
 * renders them as one comma-separated label for display.
 */
package com.solroren.sw.supervisor.outlets;

import android.os.Parcel;
import android.os.Parcelable;

import com.solroren.sw.core.toolbar.filter.FilterValueModel;
import com.solroren.sw.core.toolbar.filter.list.ListItemValueModel;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MultiSelectValue implements FilterValueModel {

    /**
     * Order follows the select calls, and select does not check for duplicates, so the same item
     * can appear twice and is then listed twice in the label.
     */
    private ArrayList<ListItemValueModel> mSelected = new ArrayList<>();

    public void select(ListItemValueModel id) {
        mSelected.add(id);
    }

    public void deselect(ListItemValueModel id) {
        // Removes only the first entry that is equal to the argument, as ArrayList.remove does.
        mSelected.remove(id);
    }

    public void deselectAll() {
        mSelected.clear();
    }

    public boolean isSelected(ListItemValueModel id) {
        return mSelected.contains(id);
    }

    /**
     * Returns the live list rather than a copy, so any change the caller makes alters this
     * selection directly.
     */
    public ArrayList<ListItemValueModel> getSelected() {
        return mSelected;
    }

    @Override
    public JSONObject getJsonValue() throws JSONException {
        return null;
    }

    @Override
    public Object getPreviousState() {
        return null;
    }

    @Override
    public FilterValueModel parseModel(JSONObject value) {
        return null;
    }

    @Override
    public String getFilterTextValue() {
        // Joins each item's own label with a comma and a space, and adds the separator only once
        // something has been written: items labelled A and B give "A, B", and an empty selection
        // gives an empty string.
        StringBuilder sb = new StringBuilder();
        for (ListItemValueModel item : mSelected) {
            if (sb.length() != 0) {
                sb.append(", ");
            }
            sb.append(item.getFilterTextValue());
        }
        return sb.toString();
    }

    public static final Parcelable.Creator<MultiSelectValue> CREATOR = new Parcelable.Creator<MultiSelectValue>() {
        @Override
        public MultiSelectValue createFromParcel(Parcel source) {
            return new MultiSelectValue(source);
        }

        @Override
        public MultiSelectValue[] newArray(int size) {
            return new MultiSelectValue[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public MultiSelectValue() {
    }

    public MultiSelectValue(Parcel source) {
    }
}
