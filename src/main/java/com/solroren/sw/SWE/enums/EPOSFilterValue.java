/*
 * Three filter choices, each pairing a numeric id with a string resource, act as values for a
 * toolbar filter. A choice is saved as a JSON object holding only its id. parseEPOSModel reads
 * that id back through getItemById, so the id is the only thing a saved filter keeps.
 */
package com.solroren.sw.SWE.enums;

import android.os.Parcel;

import androidx.annotation.Nullable;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.ui.toolbar.filter.FilterValueModel;

import org.json.JSONException;
import org.json.JSONObject;

public enum EPOSFilterValue implements FilterValueModel {
    eAll(0, R.string.c_svm_label_all),
    eInventory(1, R.string.label_pos_filter_inventory),
    eNotInventory(2, R.string.label_pos_filter_not_inventory);

    private int mId;
    private int mTextId;

    EPOSFilterValue(int id, int textId) {
        mId = id;
        mTextId = textId;
    }

    public int getId() {
        return mId;
    }

    public int getTextId() {
        return mTextId;
    }

    /**
     * Every id other than 1 and 2, including 0 and negatives, resolves to eAll; for example,
     * getItemById(7) returns eAll.
     */
    public static EPOSFilterValue getItemById(int id) {
        switch (id) {
            case 1:
                return eInventory;
            case 2:
                return eNotInventory;
        }
        return eAll;
    }

    @Override
    public String getFilterTextValue() {
        return null;
    }

    @Override
    public JSONObject getJsonValue() throws JSONException {
        JSONObject result = new JSONObject();
        result.put("id", mId);
        return result;
    }

    @Override
    public Object getPreviousState() {
        return null;
    }

    @Override
    public FilterValueModel parseModel(JSONObject jsonModel) {
        return null;
    }

    /**
     * Returns null only for a null object. An object without an "id" key gets optInt's default of
     * 0, and so gives eAll.
     */
    @Nullable
    public static EPOSFilterValue parseEPOSModel(JSONObject jsonModel) {

        EPOSFilterValue filterValue = null;
        if (jsonModel != null) {
            filterValue = EPOSFilterValue.getItemById(jsonModel.optInt("id"));
        }
        return filterValue;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }
}
