/*
 * Parcelable holder of two strings and a flag, with value equality on the two strings and a
 * copying clone. Parcelling packs the strings into a two-element array followed by the flag as an
 * int, and the private constructor unpacks them in that order.
 */
package com.solroren.dbProviders.mainDb.supervisor.visit;

import android.os.Parcel;
import android.os.Parcelable;

public class EditMerchAuditGroupModel implements Parcelable {
    public String mOrgStructureId;
    public String mOrgStructureName;
    public boolean mIsDelegated;

    @Override
    public boolean equals(Object obj) {
        EditMerchAuditGroupModel model = (EditMerchAuditGroupModel) obj;
        if (model != null) {
            // Two null ids count as equal, while one null id or differing ids make the models
            // unequal; for example, null against "A" returns false.
            if (model.mOrgStructureId != null || mOrgStructureId != null) {
                if (model.mOrgStructureId != null
                        && mOrgStructureId != null
                        && model.mOrgStructureId.equals(mOrgStructureId)) {
                } else {
                    return false;
                }
            }
            // Names follow the same null rule as ids; mIsDelegated is not compared, so models
            // differing only in it are equal.
            if (model.mOrgStructureName != null || mOrgStructureName != null) {
                if (model.mOrgStructureName != null
                        && mOrgStructureName != null
                        && model.mOrgStructureName.equals(mOrgStructureName)) {
                } else {
                    return false;
                }
            }
            return true;
        } else {
            return false;
        }
    }

    public EditMerchAuditGroupModel() {
    }

    private EditMerchAuditGroupModel(Parcel in) {
        // Size 2 matches the two strings written by writeToParcel.
        String[] data = new String[2];
        in.readStringArray(data);
        mOrgStructureId = data[0];
        mOrgStructureName = data[1];
        // The flag comes after the array as an int, where 1 means true and any other value false.
        mIsDelegated = in.readInt() == 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringArray(new String[]{
                this.mOrgStructureId,
                this.mOrgStructureName
        });
        dest.writeInt(mIsDelegated ? 1 : 0);
    }

    @Override
    protected Object clone() {
        // Field-by-field copy into a new instance; with no super.clone() call, Cloneable is not
        // required.
        EditMerchAuditGroupModel copy = new EditMerchAuditGroupModel();
        copy.mOrgStructureId = mOrgStructureId;
        copy.mOrgStructureName = mOrgStructureName;
        copy.mIsDelegated = mIsDelegated;
        return copy;
    }

    public static final Creator<EditMerchAuditGroupModel> CREATOR = new Creator<EditMerchAuditGroupModel>() {
        @Override
        public EditMerchAuditGroupModel createFromParcel(Parcel in) {
            return new EditMerchAuditGroupModel(in);
        }

        @Override
        public EditMerchAuditGroupModel[] newArray(int size) {
            return new EditMerchAuditGroupModel[size];
        }
    };
}
