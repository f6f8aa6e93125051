/*
 * Holds one investment classification row, mapped from database columns by the Column annotations,
 * and exposes it through IMLWModel as an entry that may have a parent and children. It is also
 * Parcelable: writeToParcel emits name, id and parent id as one string array followed by the child
 * count. The private Parcel constructor reads these back in exactly that order, so the two methods
 * must change together.
 */
package com.solroren.sw.supervisor.investment.db;

import android.os.Parcel;
import android.os.Parcelable;

import com.solroren.sw.corelib.db.collection.Column;
import com.solroren.sw.core.toolbar.filter.ml_list.IMLWModel;

public class ClassificationModel implements IMLWModel {
    @Column(name = "InvestmentClassificationId")
    private String mGuid;
    @Column(name = "Name")
    private String mName;
    @Column(name = "ParentId")
    private String mParentId;
    @Column(name = "ChildCount")
    private int mChildCount;

    public ClassificationModel(String guid, String name, String parentId, int childCount) {
        this.mGuid = guid;
        this.mName = name;
        this.mParentId = parentId;
        this.mChildCount = childCount;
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
        // A null parent id marks a top-level entry.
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
        // The array order name, guid, parentId must match the indices read in the Parcel
        // constructor.
        dest.writeStringArray(new String[] { mName, mGuid, mParentId });
        dest.writeInt(mChildCount);
    }

    /**
     * Leaves every field null or zero.
     */
    public ClassificationModel() {}

    private ClassificationModel(Parcel in) {
        // Length must be 3, because readStringArray expects an array sized to what was written.
        String[] s = new String[3];
        in.readStringArray(s);
        mName = s[0];
        mGuid = s[1];
        mParentId = s[2];
        mChildCount = in.readInt();
    }

    public static final Parcelable.Creator<ClassificationModel> CREATOR
            = new Parcelable.Creator<ClassificationModel>() {
        public ClassificationModel createFromParcel(Parcel in) {
            return new ClassificationModel(in);
        }

        public ClassificationModel[] newArray(int size) {
            return new ClassificationModel[size];
        }
    };
}
