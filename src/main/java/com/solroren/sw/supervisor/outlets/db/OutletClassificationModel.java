/*
 * Holds one outlet classification node (group, type or subtype by level) with an integer id, name,
 * child count and level, filled from annotated columns and exposed through IMLWModel. Parcelling
 * writes a one-element string array holding the name, then an int array of id, child count and
 * level. The public Parcel constructor reads these back in the same order.
 */
package com.solroren.sw.supervisor.outlets.db;

import android.os.Parcel;
import android.os.Parcelable;

import com.solroren.sw.corelib.db.collection.Column;
import com.solroren.sw.core.toolbar.filter.ml_list.IMLWModel;

public class OutletClassificationModel implements IMLWModel {

    /**
     * Level values; each is above zero, so hasParent reports true for all three.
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
        // Always null; the numeric key is held only in mId.
        return null;
    }

    @Override
    public int getChildCount() {
        return mChildCount;
    }

    @Override
    public boolean hasParent() {
        // A level of zero or below counts as a root.
        return mLvl > 0;
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringArray(new String[] { mName });
        dest.writeIntArray(new int[] { mId, mChildCount, mLvl });
    }

    public OutletClassificationModel() {
    }

    public OutletClassificationModel(Parcel in) {
        String[] s = new String[1];
        in.readStringArray(s);
        mName = s[0];
        // Indices 0, 1 and 2 map to id, child count and level, matching writeToParcel.
        int[] i = new int[3];
        in.readIntArray(i);
        mId = i[0];
        mChildCount = i[1];
        mLvl = i[2];
    }

    public static final Parcelable.Creator<OutletClassificationModel> CREATOR
            = new Parcelable.Creator<OutletClassificationModel>() {
        public OutletClassificationModel createFromParcel(Parcel in) {
            return new OutletClassificationModel(in);
        }

        public OutletClassificationModel[] newArray(int size) {
            return new OutletClassificationModel[size];
        }
    };
}
