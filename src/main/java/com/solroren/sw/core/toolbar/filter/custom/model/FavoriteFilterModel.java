/*
 * Represents a saved filter with an id, tag, name, expression and default flag. Its fields map to
 * storage columns through @Column, and it converts to JSON and to a Parcel. The JSON keys reuse
 * the column names. parseModel returns a new instance rather than filling this one, and
 * getFilterTextValue supplies the name as the display text.
 */
package com.solroren.sw.core.toolbar.filter.custom.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.solroren.sw.core.toolbar.filter.FilterValueModel;
import com.solroren.sw.corelib.db.collection.Column;

import org.json.JSONException;
import org.json.JSONObject;

public class FavoriteFilterModel implements FilterValueModel {

    @Column(name = "FilterId")
    public String mFilterId;

    @Column(name = "FilterTag")
    public String mFilterTag;

    @Column(name = "FilterName")
    public String mFilterName;

    @Column(name = "FilterExpression")
    public String mFilterExpression;

    /**
     * Boxed, but writeToParcel unboxes it with writeInt, so it needs a value before the model is
     * parcelled.
     */
    @Column(name = "IsDefault")
    public Integer mIsDefault;

    @Override
    public JSONObject getJsonValue() throws JSONException {
        JSONObject res = new JSONObject();
        res.put("FilterTag", mFilterTag);
        res.put("FilterId", mFilterId);
        res.put("FilterName", mFilterName);
        res.put("FilterExpression", mFilterExpression);
        // A null field is left out of the JSON, because JSONObject.put with a null value removes
        // the key.
        res.put("IsDefault", mIsDefault);
        return res;
    }

    @Override
    public FilterValueModel parseModel(JSONObject jsonObject) {
        FavoriteFilterModel res = new FavoriteFilterModel();
        if(jsonObject != null) {
            res.mFilterTag = jsonObject.optString("FilterTag");
            res.mFilterId = jsonObject.optString("FilterId");
            res.mFilterName = jsonObject.optString("FilterName");
            res.mFilterExpression = jsonObject.optString("FilterExpression");
            // Missing keys become empty strings, and 0 for IsDefault, so null fields come back as
            // those defaults after a JSON round trip.
            res.mIsDefault = jsonObject.optInt("IsDefault");
        }
        return res;
    }

    @Override
    public Object getPreviousState() {
        return null;
    }

    public static final Parcelable.Creator<FavoriteFilterModel> CREATOR = new Parcelable.Creator<FavoriteFilterModel>() {
        public FavoriteFilterModel createFromParcel(Parcel source) {
            return new FavoriteFilterModel(source);
        }

        public FavoriteFilterModel[] newArray(int size) {
            return new FavoriteFilterModel[size];
        }
    };

    public FavoriteFilterModel() {
    }

    private FavoriteFilterModel(Parcel in) {
        // The int comes first, matching writeToParcel, and the strings follow.
        mIsDefault = in.readInt();
        // The array length must equal the four strings writeToParcel writes; adding a field means
        // changing the length and the index mapping on both sides.
        String[] arrString = new String[4];
        in.readStringArray(arrString);
        mFilterTag = arrString[0];
        mFilterId = arrString[1];
        mFilterName = arrString[2];
        mFilterExpression = arrString[3];
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String getFilterTextValue() {
        return mFilterName;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mIsDefault);
        // The strings go in tag, id, name, expression order, which the Parcel constructor reads
        // back by index.
        dest.writeStringArray(new String[]{mFilterTag, mFilterId, mFilterName, mFilterExpression});
    }
}
