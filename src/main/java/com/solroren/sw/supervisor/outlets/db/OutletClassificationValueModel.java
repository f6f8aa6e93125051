/*
 * Holds one outlet classification row (id, name, child count and level), filled from database
 * columns through the Column annotations, and carries it as a filter value in both Parcel and JSON
 * form. writeToParcel packs the name into a one-element string array and the three ints into a
 * three-element int array, and the Parcel constructor reads them back in that same order.
 * getJsonValue and parseModel use the same four keys, "Id", "Name", "ChildCount" and "Lvl".
 */
package com.solroren.sw.supervisor.outlets.db;

import android.os.Parcel;
import android.os.Parcelable;

import com.solroren.sw.core.toolbar.filter.FilterValueModel;
import com.solroren.sw.core.toolbar.filter.ml_list.IMLWValueModel;
import com.solroren.sw.corelib.db.collection.Column;

import org.json.JSONException;
import org.json.JSONObject;

public class OutletClassificationValueModel implements IMLWValueModel {

    /**
     * Levels 1 to 3 are all above zero, so hasParent reports true for each of them.
     */
    public static final int LVL_GROUP = 1;
    public static final int LVL_TYPE = 2;
    public static final int LVL_SUB_TYPE = 3;

    @Column(name = "Id")
    public int mId;
    @Column(name = "Name")
    public String mName;
    @Column(name = "ChildCount")
    public int mChildCount;
    @Column(name = "Lvl")
    public int mLvl;

    @Override
    public String getId() {
        return null;
    }

    @Override
    public int getChildCount() {
        return mChildCount;
    }

    @Override
    public boolean hasParent() {
        // A level of 0 means no parent; that is also the value an unset int or a missing "Lvl" key
        // in parseModel gives.
        return mLvl > 0;
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public String getSQL() {
        return null;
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
        // The strings go first and the ints second; the Parcel constructor reads in exactly this
        // order.
        dest.writeStringArray(new String[] { mName });
        dest.writeIntArray(new int[] { mId, mChildCount, mLvl });
    }

    @Override
    public JSONObject getJsonValue() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("Id", mId);
        jsonObject.put("Name", mName);
        jsonObject.put("ChildCount", mChildCount);
        jsonObject.put("Lvl", mLvl);
        return jsonObject;
    }

    @Override
    public FilterValueModel parseModel(JSONObject json) {
        // Returns a new instance instead of filling this one; a null json gives a model with id,
        // count and level 0 and a null name, while missing keys give 0 and, for the name, an empty
        // string.
        OutletClassificationValueModel vm = new OutletClassificationValueModel();
        if (json != null) {
            vm.mId = json.optInt("Id");
            vm.mName = json.optString("Name");
            vm.mChildCount = json.optInt("ChildCount");
            vm.mLvl = json.optInt("Lvl");
        }
        return vm;
    }

    @Override
    public Object getPreviousState() {
        return null;
    }

    public static final Parcelable.Creator<OutletClassificationValueModel> CREATOR = new Parcelable.Creator<OutletClassificationValueModel>() {
        @Override
        public OutletClassificationValueModel createFromParcel(Parcel p) {
            return new OutletClassificationValueModel(p);
        }

        @Override
        public OutletClassificationValueModel[] newArray(int size) {
            return new OutletClassificationValueModel[size];
        }
    };

    public OutletClassificationValueModel() {
    }

    public OutletClassificationValueModel(Parcel p) {
        // array sizes must match those written in writeToParcel
        String[] strArray = new String[1];
        p.readStringArray(strArray);
        mName = strArray[0];
        int[] intArray = new int[3];
        p.readIntArray(intArray);
        // Index order is id, child count, level, matching the int array written in writeToParcel.
        mId = intArray[0];
        mChildCount = intArray[1];
        mLvl = intArray[2];
    }
}
