/*
 * Represents one node of a three-level equipment hierarchy used as a multi-level list filter
 * value. mLevel chooses which of the category, group and type ids getId reports. mMembersCount
 * serves both as the child count and as the hasParent test. The six fields are written to JSON by
 * key, and to a Parcel as a long array, then the name, then an int array. The Parcel constructor
 * reads them back in that order.
 */
package com.solroren.sw.corelib.ui.toolbar.filter.custom.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.solroren.dbProviders.mainDb.filters.pos.EquipmentFilterValueEntity;
import com.solroren.sw.corelib.ui.toolbar.filter.FilterValueModel;
import com.solroren.sw.corelib.ui.toolbar.filter.ml_list.IMLWValueModel;

import org.json.JSONException;
import org.json.JSONObject;

public class EquipmentFilterValueModel implements IMLWValueModel {

    public static final Parcelable.Creator<EquipmentFilterValueModel> CREATOR = new Parcelable.Creator<EquipmentFilterValueModel>() {
        @Override
        public EquipmentFilterValueModel createFromParcel(Parcel in) {
            return new EquipmentFilterValueModel(in);
        }

        @Override
        public EquipmentFilterValueModel[] newArray(int size) {
            return new EquipmentFilterValueModel[size];
        }
    };

    /**
     * These level codes also serve as indexes into the three-long Parcel array; e.g. LEVEL_GROUPS,
     * 1, selects mGroup.
     */
    public static final int LEVEL_CATEGORIES = 0;
    public static final int LEVEL_GROUPS = 1;
    public static final int LEVEL_TYPES = 2;

    public long mCategory;
    public long mGroup;
    public long mType;
    private String mName;
    private int mMembersCount;
    private int mLevel;

    /**
     * E.g. level 1 with mGroup 42 returns "42"; any level outside 0 to 2 returns "-1".
     */
    @Override
    public String getId() {
        switch (mLevel) {
            case LEVEL_CATEGORIES:
                return String.valueOf(mCategory);
            case LEVEL_GROUPS:
                return String.valueOf(mGroup);
            case LEVEL_TYPES:
                return String.valueOf(mType);
        }
        return String.valueOf(-1);
    }

    @Override
    public int getChildCount() {
        return mMembersCount;
    }

    /**
     * True only when mMembersCount is above zero; a count of 0 or less gives false.
     */
    @Override
    public boolean hasParent() {
        return mMembersCount > 0;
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
    public String getSQL() {
        return null;
    }

    public void setName(String mName) {
        this.mName = mName;
    }

    public int getLevel() {
        return mLevel;
    }

    public void setLevel(int level) {
        mLevel = level;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The ids go out as one length-prefixed long array ordered by the level constants; count
        // and level follow the name as a two-int array.
        dest.writeLongArray(new long[]{mCategory, mGroup, mType});
        dest.writeString(mName);
        dest.writeIntArray(new int[]{mMembersCount, mLevel});
    }

    @Override
    public JSONObject getJsonValue() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("CategoryId", mCategory);
        jsonObject.put("GroupId", mGroup);
        jsonObject.put("TypeId", mType);
        jsonObject.put("Name", mName);
        jsonObject.put("MembersCount", mMembersCount);
        jsonObject.put("Level", mLevel);
        return jsonObject;
    }

    /**
     * A missing key leaves its id, count or level at 0 and gives an empty name through optString.
     * A null JSON object leaves all fields at their defaults, with the name null.
     */
    @Override
    public FilterValueModel parseModel(JSONObject jsonObject) {
        EquipmentFilterValueModel model = new EquipmentFilterValueModel();
        if (jsonObject != null) {
            model.mCategory = jsonObject.optLong("CategoryId");
            model.mGroup = jsonObject.optLong("GroupId");
            model.mType = jsonObject.optLong("TypeId");
            model.mName = jsonObject.optString("Name");
            model.mMembersCount = jsonObject.optInt("MembersCount");
            model.mLevel = jsonObject.optInt("Level");
        }
        return model;
    }

    public EquipmentFilterValueModel() {
        //Nothing to do
    }

    public EquipmentFilterValueModel(EquipmentFilterValueEntity equipmentFilterValueEntity) {
        mCategory = equipmentFilterValueEntity.mCategory;
        mGroup = equipmentFilterValueEntity.mGroup;
        mType = equipmentFilterValueEntity.mType;
        mName = equipmentFilterValueEntity.mName;
        mMembersCount = equipmentFilterValueEntity.mMembersCount;
        mLevel = equipmentFilterValueEntity.mLevel;
    }

    /**
     * readLongArray and readIntArray fill arrays that are already sized, so the sizes 3 and 2 must
     * equal the lengths writeToParcel wrote.
     */
    private EquipmentFilterValueModel(Parcel dest) {
        long [] longs = new long[3];
        dest.readLongArray(longs);
        mCategory = longs[LEVEL_CATEGORIES];
        mGroup = longs[LEVEL_GROUPS];
        mType = longs[LEVEL_TYPES];
        mName = dest.readString();
        int [] ints = new int[2];
        dest.readIntArray(ints);
        mMembersCount = ints[0];
        mLevel = ints[1];
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public Object getPreviousState() {
        return null;
    }
}
