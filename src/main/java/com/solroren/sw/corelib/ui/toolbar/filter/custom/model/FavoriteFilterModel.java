/*
 * Carries one saved favorite filter — tag, id, name, expression and default flag — between its
 * database entity, JSON and Parcel forms. DbFavoriteFilter returns these from its queries, and
 * getFilterTextValue shows the name. parseModel returns a new instance and leaves this one
 * unchanged.
 */
package com.solroren.sw.corelib.ui.toolbar.filter.custom.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.solroren.dbProviders.mainDb.filters.customFilters.FavoriteFilterEntity;
import com.solroren.sw.corelib.ui.toolbar.filter.FilterValueModel;

import org.json.JSONException;
import org.json.JSONObject;

public class FavoriteFilterModel implements FilterValueModel {

    public static final Parcelable.Creator<FavoriteFilterModel> CREATOR = new Parcelable.Creator<FavoriteFilterModel>() {
        @Override
        public FavoriteFilterModel createFromParcel(Parcel in) {
            return new FavoriteFilterModel(in);
        }

        @Override
        public FavoriteFilterModel[] newArray(int size) {
            return new FavoriteFilterModel[size];
        }
    };

    public String mFilterTag;
    public String mFilterId;
    public String mFilterName;
    public String mFilterExpression;
    /**
     * Boxed Integer that writeToParcel unboxes, so it must be set before parceling. Rows from
     * DbFavoriteFilter hold 1 for the tag's default and 0 otherwise.
     */
    public Integer mIsDefault;

    @Override
    public JSONObject getJsonValue() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("FilterTag", mFilterTag);
        jsonObject.put("FilterId", mFilterId);
        jsonObject.put("FilterName", mFilterName);
        jsonObject.put("FilterExpression", mFilterExpression);
        jsonObject.put("IsDefault", mIsDefault);
        return jsonObject;
    }

    @Override
    public FilterValueModel parseModel(JSONObject jsonObject) {
        FavoriteFilterModel model = new FavoriteFilterModel();
        if (jsonObject != null) {
            model.mFilterTag = jsonObject.optString("FilterTag");
            model.mFilterId = jsonObject.optString("FilterId");
            model.mFilterName = jsonObject.optString("FilterName");
            model.mFilterExpression = jsonObject.optString("FilterExpression");
            // A missing IsDefault becomes 0, and missing strings become empty rather than null.
            model.mIsDefault = jsonObject.optInt("IsDefault");
        }
        return model;
    }

    public FavoriteFilterModel() {
        //Nothing to do
    }

    public FavoriteFilterModel(FavoriteFilterEntity favoriteFilterEntity) {
        mIsDefault = favoriteFilterEntity.mIsDefault;
        mFilterExpression = favoriteFilterEntity.mFilterExpression;
        mFilterId = favoriteFilterEntity.mFilterId;
        mFilterName = favoriteFilterEntity.mFilterName;
        mFilterTag = favoriteFilterEntity.mFilterTag;
    }

    /**
     * Reads the int and then a four-string array, the order writeToParcel uses. readStringArray
     * needs the given array to be as long as the written one, here 4.
     */
    private FavoriteFilterModel(Parcel dest) {
        mIsDefault = dest.readInt();
        String[] array = new String[4];
        dest.readStringArray(array);
        mFilterTag = array[0];
        mFilterId = array[1];
        mFilterName = array[2];
        mFilterExpression = array[3];
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The flag goes first as an int, then the four strings in a fixed order: tag, id, name and
        // expression.
        dest.writeInt(mIsDefault);
        dest.writeStringArray(new String[]{mFilterTag, mFilterId, mFilterName, mFilterExpression});
    }

    @Override
    public String getFilterTextValue() {
        return mFilterName;
    }

    @Override
    public Object getPreviousState() {
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
