/*
 * Holds one org-structure row with id, name, parent id, child count and level, filled from the
 * annotated columns and exposed through IMLWModel. It is Parcelable: the strings go out as one
 * array of name, id and parent id, and the ints as one array of child count and level. The Parcel
 * constructor reads both arrays back by the same indices.
 */
package com.solroren.sw.supervisor.outlets.db;

import android.os.Parcel;
import android.os.Parcelable;

import com.solroren.sw.corelib.db.collection.Column;
import com.solroren.sw.core.toolbar.filter.ml_list.IMLWModel;

public class OrgStrModel implements IMLWModel {

    @Column(name = "Id")
    public String mId;
    @Column(name = "Name")
    public String mName;
    /**
     * May be null; hasParent treats null as a top-level node.
     */
    @Column(name = "ParentId", nil = true)
    public String mParentId;
    @Column(name = "ChildCount")
    public int mChildCount;
    @Column(name = "Level")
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
        return mParentId != null;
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
        dest.writeStringArray(new String[] { mName, mId, mParentId });
        // The level travels in the parcel but is not returned by any IMLWModel method here.
        dest.writeIntArray(new int[] { mChildCount, mLevel });
    }

    public OrgStrModel() {
    }

    private OrgStrModel(Parcel in) {
        String[] s = new String[3];
        in.readStringArray(s);
        mName = s[0];
        mId = s[1];
        mParentId = s[2];
        // Size 2 matches the written int array; a different length makes readIntArray throw.
        int[] i = new int[2];
        in.readIntArray(i);
        mChildCount = i[0];
        mLevel = i[1];
    }

    public static final Parcelable.Creator<OrgStrModel> CREATOR
            = new Parcelable.Creator<OrgStrModel>() {
        public OrgStrModel createFromParcel(Parcel in) {
            return new OrgStrModel(in);
        }

        public OrgStrModel[] newArray(int size) {
            return new OrgStrModel[size];
        }
    };
}
