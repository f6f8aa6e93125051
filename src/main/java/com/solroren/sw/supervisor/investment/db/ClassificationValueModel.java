/*
 * A filter value for one investment classification node in a tree, built from a database entity, a
 * parcel or JSON. Its id, name, parent id and child count are kept as plain fields. The tree is
 * read through getChildCount and hasParent. The parcel and JSON forms each write and read the same
 * fields in a fixed order or under fixed keys, so each writer and reader pair must change
 * together.
 */
package com.solroren.sw.supervisor.investment.db;

import android.os.Parcel;
import android.os.Parcelable;

import com.solroren.dbProviders.mainDb.filters.investment.ClassificationValueEntity;
import com.solroren.sw.corelib.ui.toolbar.filter.FilterValueModel;
import com.solroren.sw.corelib.ui.toolbar.filter.ml_list.IMLWValueModel;

import org.json.JSONException;
import org.json.JSONObject;

public class ClassificationValueModel implements IMLWValueModel {

    private String mGuid;
    private String mName;
    private String mParentId;
    private int mChildCount;

    public ClassificationValueModel(String guid, String name, String parentId, int childCount) {
        mGuid = guid;
        mName = name;
        mParentId = parentId;
        mChildCount = childCount;
    }

    public ClassificationValueModel() {
    }

    public ClassificationValueModel(ClassificationValueEntity classificationValue) {
        mGuid = classificationValue.mGuid;
        mName = classificationValue.mName;
        mParentId = classificationValue.mParentId;
        mChildCount = classificationValue.mChildCount;
    }

    @Override
    public String getId() {
        return mGuid;
    }

    @Override
    public int getChildCount() {
        return mChildCount;
    }

    @Override
    public boolean hasParent() {
        // A null parent id marks a root node. parseModel keeps a missing ParentId key as null, so
        // JSON round trips keep this test working.
        return mParentId != null;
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

    @Override
    public Object getPreviousState() {
        return null;
    }

    // PARCELABLE
    //----------------------------------------------------------------------------------------------

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The order name, guid, parentId must match the read order in the parcel constructor
        // below.
        parcel.writeStringArray(new String[]{mName, mGuid, mParentId});
        parcel.writeInt(mChildCount);
    }

    public static final Parcelable.Creator<ClassificationValueModel> CREATOR = new Parcelable.Creator<ClassificationValueModel>() {
        @Override
        public ClassificationValueModel createFromParcel(Parcel parcel) {
            return new ClassificationValueModel(parcel);
        }

        @Override
        public ClassificationValueModel[] newArray(int i) {
            return new ClassificationValueModel[i];
        }
    };

    private ClassificationValueModel(Parcel parcel) {
        // The array length of 3 must equal the written length, because Parcel.readStringArray
        // throws when the lengths differ.
        String[] data = new String[3];
        parcel.readStringArray(data);
        mName = data[0];
        mGuid = data[1];
        mParentId = data[2];
        mChildCount = parcel.readInt();
    }

    // JSON
    //----------------------------------------------------------------------------------------------

    @Override
    public JSONObject getJsonValue() throws JSONException {
        JSONObject json = new JSONObject();
        // These keys must stay in step with the keys read in parseModel.
        json.put("InvestmentClassificationId", mGuid);
        json.put("Name", mName);
        json.put("ParentId", mParentId);
        json.put("ChildCount", mChildCount);
        return json;
    }

    @Override
    public FilterValueModel parseModel(JSONObject jsonObject) {
        // Returns a new instance and leaves this one unchanged. A null argument yields a model
        // with null strings and a child count of 0.
        ClassificationValueModel model = new ClassificationValueModel();
        if (jsonObject != null) {
            model.mGuid = jsonObject.optString("InvestmentClassificationId");
            model.mName = jsonObject.optString("Name");
            // Only ParentId falls back to null. Missing Id or Name keys become empty strings, and
            // a missing ChildCount becomes 0.
            model.mParentId = jsonObject.optString("ParentId", null);
            model.mChildCount = jsonObject.optInt("ChildCount");
        }
        return model;
    }
}
