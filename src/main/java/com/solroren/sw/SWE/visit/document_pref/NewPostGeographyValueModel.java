/*
 * One node of the region, city and branch hierarchy, holding its id, parent id, child count and
 * level. It converts to and from JSON under the keys ID, Name, Parent_ID, ChildCount and Level, to
 * and from a Parcel, and from a database entity. Level 0 is a region, which has no parent.
 */
package com.solroren.sw.SWE.visit.document_pref;

import android.os.Parcel;
import android.os.Parcelable;

import com.solroren.dbProviders.mainDb.SWE.visit.document_pref.NewPostGeographyValueEntity;
import com.solroren.sw.corelib.ui.toolbar.filter.FilterValueModel;
import com.solroren.sw.corelib.ui.toolbar.filter.ml_list.IMLWValueModel;

import org.json.JSONException;
import org.json.JSONObject;

public class NewPostGeographyValueModel implements IMLWValueModel {
    public static final int LEVEL_REGION = 0;
    public static final int LEVEL_CITY = 1;
    public static final int LEVEL_NEW_POST = 2;

    public String mName;
    public String mId;
    public String mParentId;
    public int mChildCount;
    public int mLevel;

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
        // Only level 0 reports no parent; cities and branches always claim one.
        return mLevel > LEVEL_REGION;
    }

    @Override
    public String getName() {
        return mName;
    }

    public int getLevel() {
        return mLevel;
    }

    @Override
    public JSONObject getJsonValue() throws JSONException {
        JSONObject json = new JSONObject();

        json.put("ID", mId);
        json.put("Name", mName);
        json.put("Parent_ID", mParentId);
        json.put("ChildCount", mChildCount);
        json.put("Level", mLevel);

        return json;
    }

    @Override
    public FilterValueModel parseModel(JSONObject json) {
        // Returns a new model and leaves this one unchanged. A null JSON gives null strings and
        // zeros; missing keys give "" and 0 through the opt getters.
        NewPostGeographyValueModel model = new NewPostGeographyValueModel();

        if (json != null) {
            model.mId = json.optString("ID");
            model.mName = json.optString("Name");
            model.mParentId = json.optString("Parent_ID");
            model.mChildCount = json.optInt("ChildCount");
            model.mLevel = json.optInt("Level");
        }
        return model;
    }

    @Override
    public String getFilterTextValue() {
        return getName();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order (id, name, parent id, child count, level) must match the reads in the
        // Parcel constructor, or fields get swapped.
        dest.writeString(mId);
        dest.writeString(mName);
        dest.writeString(mParentId);
        dest.writeInt(mChildCount);
        dest.writeInt(mLevel);
    }

    public NewPostGeographyValueModel() {
    }

    public NewPostGeographyValueModel(NewPostGeographyValueEntity model) {
        this.mName = model.mName;
        this.mId = model.mId;
        this.mParentId = model.mParentId;
        this.mChildCount = model.mChildCount;
        this.mLevel = model.mLevel;
    }

    public static NewPostGeographyValueModel from(NewPostGeographyValueEntity model) {
        // A null entity gives null instead of an empty model.
        return model == null ? null : new NewPostGeographyValueModel(model);
    }

    public static final Parcelable.Creator<NewPostGeographyValueModel> CREATOR = new Parcelable.Creator<NewPostGeographyValueModel>() {
        @Override
        public NewPostGeographyValueModel createFromParcel(Parcel source) {
            return new NewPostGeographyValueModel(source);
        }

        @Override
        public NewPostGeographyValueModel[] newArray(int size) {
            return new NewPostGeographyValueModel[size];
        }
    };

    @Override
    public Object getPreviousState() {
        return null;
    }

    @Override
    public String getSQL() {
        return null;
    }

    /**
     * Reads in the same order that writeToParcel writes.
     */
    protected NewPostGeographyValueModel(Parcel in) {
        this.mId = in.readString();
        this.mName = in.readString();
        this.mParentId = in.readString();
        this.mChildCount = in.readInt();
        this.mLevel = in.readInt();
    }
}
