/*
 * Holds one row of the equipment filter tree, a group or a type, as it moves between the adapter's
 * queries, Android parcels and saved JSON. How mTypeId and mModelId are read depends on mLevel.
 * The same five fields go through the entity constructor, the parcel pair and the JSON pair.
 */
package com.solroren.sw.supervisor.inventorization.filters;

import android.os.Parcel;
import android.os.Parcelable;

import com.solroren.dbProviders.mainDb.filters.inventorization.EquipmentFilterEntity;
import com.solroren.sw.corelib.ui.toolbar.filter.FilterValueModel;
import com.solroren.sw.corelib.ui.toolbar.filter.ml_list.IMLWValueModel;

import org.json.JSONException;
import org.json.JSONObject;

public class EquipmentFilterModel implements IMLWValueModel {

    public long mTypeId;
    public long mModelId;
    private String mName;
    private int mMembersCount;
    private int mLevel;

    public static final int LEVEL_GROUPS = 0;
    public static final int LEVEL_TYPES = 1;

    @Override
    public String getId() {
        // Group rows are identified by mTypeId and type rows by mModelId. Any other level, such as
        // the -1 zero node, gets "-1".
        switch (mLevel) {
            case LEVEL_GROUPS:
                return String.valueOf(mTypeId);
            case LEVEL_TYPES:
                return String.valueOf(mModelId);
            default:
                return String.valueOf(-1);
        }
    }

    @Override
    public int getChildCount() {
        return mMembersCount;
    }

    @Override
    public boolean hasParent() {
        // True only for a positive member count, which comes from the groups query; rows from the
        // types query carry 0.
        return mMembersCount > 0;
    }

    @Override
    public String getSQL() {
        return null;
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public String getFilterTextValue() {
        return getName();
    }

    public void setName(String name) {
        this.mName = name;
    }

    public int getLevel() {
        return mLevel;
    }

    public void setLevel(int level) {
        this.mLevel = level;
    }

    @Override
    public Object getPreviousState() {
        return null;
    }

    public EquipmentFilterModel() {
        //empty constructor
    }

    public EquipmentFilterModel(EquipmentFilterEntity entity) {
        mTypeId = entity.mTypeId;
        mModelId = entity.mModelId;
        mName = entity.mName;
        mMembersCount = entity.mMembersCount;
        mLevel = entity.mLevel;
    }

    /**
     * Must read in the order writeToParcel writes: both ids as one long array, then the name, then
     * count and level as one int array of the same length.
     */
    private EquipmentFilterModel(Parcel parcel) {
        long[] ids = new long[2];
        parcel.readLongArray(ids);
        mTypeId = ids[0];
        mModelId = ids[1];
        mName = parcel.readString();
        int[] countAndLevel = new int[2];
        parcel.readIntArray(countAndLevel);
        mMembersCount = countAndLevel[0];
        mLevel = countAndLevel[1];
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<EquipmentFilterModel> CREATOR = new Parcelable.Creator<EquipmentFilterModel>() {
        @Override
        public EquipmentFilterModel createFromParcel(Parcel in) {
            return new EquipmentFilterModel(in);
        }

        @Override
        public EquipmentFilterModel[] newArray(int size) {
            return new EquipmentFilterModel[size];
        }
    };

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        long[] ids = new long[2];
        ids[0] = mTypeId;
        ids[1] = mModelId;
        parcel.writeLongArray(ids);
        parcel.writeString(mName);

        int[] countAndLevel = new int[2];
        countAndLevel[0] = mMembersCount;
        countAndLevel[1] = mLevel;
        parcel.writeIntArray(countAndLevel);
    }

    @Override
    public JSONObject getJsonValue() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        // Keys match the SQL column names, with mTypeId stored as GroupId and mModelId as TypeId;
        // parseModel reads the same keys.
        jsonObject.put("GroupId", mTypeId);
        jsonObject.put("TypeId", mModelId);
        jsonObject.put("Name", mName);
        jsonObject.put("MembersCount", mMembersCount);
        jsonObject.put("Level", mLevel);
        return jsonObject;
    }

    @Override
    public FilterValueModel parseModel(JSONObject jo) {
        EquipmentFilterModel model = new EquipmentFilterModel();
        if (jo != null) {
            model.mTypeId = jo.optLong("GroupId");
            model.mModelId = jo.optLong("TypeId");
            model.mName = jo.optString("Name");
            model.mMembersCount = jo.optInt("MembersCount");
            model.mLevel = jo.optInt("Level");
        }
        return model;
    }
}
