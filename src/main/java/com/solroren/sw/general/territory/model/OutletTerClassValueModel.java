/*
 * Carries one outlet territory-class entry for a multi-level filter list: a name, type and subtype
 * ids, a child count and a level. Instances come from a database entity, from a Parcel or from
 * JSON. getJsonValue and parseModel use the same five keys, so a value saved as JSON comes back
 * with the same fields. The Parcel constructor reads fields in exactly the order writeToParcel
 * writes them.
 */
package com.solroren.sw.general.territory.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.solroren.dbProviders.mainDb.filters.territory.OutletTerClassValueEntity;
import com.solroren.sw.corelib.ui.toolbar.filter.FilterValueModel;
import com.solroren.sw.corelib.ui.toolbar.filter.ml_list.IMLWValueModel;

import org.json.JSONException;
import org.json.JSONObject;

public class OutletTerClassValueModel implements IMLWValueModel {
    public String mName;
    public int mTypeId;
    public int mSubTypeId;
    public int mChildCount;
    public int mLvl;
    public static final int LVL_TYPE = 1, LVL_SUB_TYPE = 2;

    /**
     * Joins the type id and the name by string concatenation, so type 3 and name Shops give
     * "3Shops"; a null name becomes the text null.
     */
    @Override
    public String getId() {
        return String.valueOf(mTypeId + mName);
    }

    @Override
    public int getChildCount() {
        return mChildCount;
    }

    /**
     * True for any positive level, so both LVL_TYPE and LVL_SUB_TYPE entries report a parent; only
     * level 0 or below reports none.
     */
    @Override
    public boolean hasParent() {
        return mLvl > 0;
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public String getFilterTextValue() {
        return getName();
    }

    @Override
    public Object getPreviousState() {
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the name first and then the four ints as one array; the Parcel constructor depends on
     * this exact order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mName);
        dest.writeIntArray(new int[]{mTypeId, mSubTypeId, mChildCount, mLvl});
    }

    @Override
    public String getSQL() {
        return null;
    }

    @Override
    public JSONObject getJsonValue() throws JSONException {
        JSONObject jsonTypeFilter = new JSONObject();
        jsonTypeFilter.put("TypeId", mTypeId);
        jsonTypeFilter.put("SubTypeId", mSubTypeId);
        jsonTypeFilter.put("Name", mName);
        jsonTypeFilter.put("ChildCount", mChildCount);
        jsonTypeFilter.put("Lvl", mLvl);
        return jsonTypeFilter;
    }

    /**
     * Returns a new instance and leaves this one untouched. Missing keys give 0 for the ints and
     * an empty name, and a null object gives all zeros with a null name.
     */
    @Override
    public FilterValueModel parseModel(JSONObject json) {
        OutletTerClassValueModel model = new OutletTerClassValueModel();
        if (json != null) {
            model.mTypeId = json.optInt("TypeId");
            model.mSubTypeId = json.optInt("SubTypeId");
            model.mName = json.optString("Name");
            model.mChildCount = json.optInt("ChildCount");
            model.mLvl = json.optInt("Lvl");
        }

        return model;
    }

    public static final Parcelable.Creator<OutletTerClassValueModel> CREATOR = new Parcelable.Creator<OutletTerClassValueModel>() {
        public OutletTerClassValueModel createFromParcel(Parcel in) {
            return new OutletTerClassValueModel(in);
        }

        public OutletTerClassValueModel[] newArray(int size) {
            return new OutletTerClassValueModel[size];
        }
    };

    public OutletTerClassValueModel(Parcel in) {
        mName = in.readString();
        // The array must have length 4 to match the array writeToParcel wrote, because
        // Parcel.readIntArray rejects a length mismatch.
        int[] tmpIntArray = new int[4];
        in.readIntArray(tmpIntArray);
        mTypeId = tmpIntArray[0];
        mSubTypeId = tmpIntArray[1];
        mChildCount = tmpIntArray[2];
        mLvl = tmpIntArray[3];
    }

    public OutletTerClassValueModel() {
    }

    public OutletTerClassValueModel(OutletTerClassValueEntity entity) {
        mTypeId = entity.mTypeId;
        mSubTypeId = entity.mSubTypeId;
        mName = entity.mName;
        mChildCount = entity.mChildCount;
        mLvl = entity.mLvl;
    }

    /**
     * Null-safe factory: a null entity yields null instead of an instance.
     */
    public static OutletTerClassValueModel from(OutletTerClassValueEntity entity) {
        return entity == null ? null : new OutletTerClassValueModel(entity);
    }
}
