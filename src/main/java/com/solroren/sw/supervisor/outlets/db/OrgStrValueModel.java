/*
 * Holds one node of a hierarchical organisation-structure filter value, filled by column mapping,
 * copied from an OrgStrValueEntity, rebuilt from JSON or restored from a Parcel, and read through
 * the IMLWValueModel getters. The tree shape comes from mParentId, where null marks a top-level
 * node (see hasParent), together with mChildCount, and the delegated flag is reported as the
 * coloured state. The Parcel and JSON forms each carry all six fields, so writeToParcel and the
 * Parcel constructor must keep the same field order.
 */
package com.solroren.sw.supervisor.outlets.db;

import android.os.Parcel;
import android.os.Parcelable;

import com.solroren.dbProviders.mainDb.filters.outlets.OrgStrValueEntity;
import com.solroren.sw.corelib.db.collection.Column;
import com.solroren.sw.corelib.ui.toolbar.filter.FilterValueModel;
import com.solroren.sw.corelib.ui.toolbar.filter.ml_list.IMLWValueModel;

import org.json.JSONException;
import org.json.JSONObject;

public class OrgStrValueModel implements IMLWValueModel {

    @Column(name = "Name")
    public String mName;
    @Column(name = "Id")
    public String mId;
    /**
     * nil = true lets this column be empty; a null ParentId is what hasParent reads as a node with
     * no parent.
     */
    @Column(name = "ParentId", nil = true)
    public String mParentId;
    @Column(name = "ChildCount")
    public int mChildCount;
    @Column(name = "Level")
    public int mLevel;
    @Column(name = "Delegated")
    private boolean mIsDelegated;

    @Override
    public boolean isColored() {
        return mIsDelegated;
    }

    @Override
    public String getSQL() {
        return null;
    }

    @Override
    public String getId() {
        return mId;
    }

    @Override
    public int getChildCount() {
        return mChildCount;
    }

    @Override
    public boolean hasParent() {
        return mParentId != null;
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public String getFilterTextValue() {
        // The filter text is the id rather than the display name, so two nodes that share a name
        // still give different filter values.
        return getId();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Strings go out as one three-element array in the order name, id, parent id, and the
        // Parcel constructor reads them back by the same indexes.
        dest.writeStringArray(new String[]{mName, mId, mParentId});
        // The boolean is packed as 1 or 0 into the int array next to the two ints, in the order
        // child count, level, delegated.
        dest.writeIntArray(new int[]{mChildCount, mLevel, mIsDelegated ? 1 : 0});
    }

    public OrgStrValueModel() {
    }

    public OrgStrValueModel(final OrgStrValueEntity entity) {
        mId = entity.mId;
        mName = entity.mName;
        mParentId = entity.mParentId;
        mLevel = entity.mLevel;
        mChildCount = entity.mChildCount;
        mIsDelegated = entity.mIsDelegated;
    }

    @Override
    public Object getPreviousState() {
        return null;
    }

    @Override
    public JSONObject getJsonValue() throws JSONException {
        JSONObject jsonValue = new JSONObject();
        jsonValue.put("Id", mId);
        jsonValue.put("Name", mName);
        jsonValue.put("ParentId", mParentId);
        jsonValue.put("Level", mLevel);
        jsonValue.put("ChildCount", mChildCount);
        jsonValue.put("Delegated", mIsDelegated);
        return jsonValue;
    }

    @Override
    public FilterValueModel parseModel(final JSONObject json) {
        // A new instance is returned rather than this one being filled; with a null json it comes
        // back with every field at its default.
        OrgStrValueModel model = new OrgStrValueModel();
        if (json != null) {
            model.mId = json.optString("Id");
            model.mName = json.optString("Name");
            // isNull is checked first because optString on a JSON null gives a non-null string,
            // which would make hasParent true for a root; both a missing key and a JSON null give
            // null here.
            model.mParentId = json.isNull("ParentId") ? null : json.optString("ParentId");
            model.mLevel = json.optInt("Level");
            model.mChildCount = json.optInt("ChildCount");
            model.mIsDelegated = (json.optInt("Delegated") == 1);
        }
        return model;
    }

    private OrgStrValueModel(final Parcel source) {
        // The arrays are sized to three because readStringArray and readIntArray fill an existing
        // array whose length must match the one written.
        String[] strings = new String[3];
        source.readStringArray(strings);
        mName = strings[0];
        mId = strings[1];
        mParentId = strings[2];
        int[] ints = new int[3];
        source.readIntArray(ints);
        mChildCount = ints[0];
        mLevel = ints[1];
        // Only exactly 1 maps to true, matching the 1 or 0 written by writeToParcel.
        mIsDelegated = ints[2] == 1;
    }

    /**
     * Android's Parcelable mechanism looks up this static CREATOR field to rebuild instances and
     * arrays of them.
     */
    public static final Parcelable.Creator<OrgStrValueModel> CREATOR = new Parcelable.Creator<OrgStrValueModel>() {
        @Override
        public OrgStrValueModel createFromParcel(Parcel source) {
            return new OrgStrValueModel(source);
        }

        @Override
        public OrgStrValueModel[] newArray(int size) {
            return new OrgStrValueModel[size];
        }
    };
}
