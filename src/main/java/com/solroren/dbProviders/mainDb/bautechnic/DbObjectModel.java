/*
 * Serializable holder for one building object with a field-by-field equality check.
 */
package com.solroren.dbProviders.mainDb.bautechnic;

import android.text.TextUtils;

import java.io.Serializable;

public class DbObjectModel implements Serializable {
    private static final long serialVersionUID = 7029221136205284037L;

    public String mObjectID;
    public String mName;
    public String mProjectID;
    public String mBuildingStageID;
    public int mCityID;
    public String mAddress;
    public String mCode;
    public String mInformation;
    public int mAmountBuildings;
    public int mAreaID;

    /**
     * Compares strings with TextUtils.equals, so two nulls count as equal; mProjectID and mCityID
     * are left out, so objects differing only there still match. A null argument throws
     * NullPointerException.
     */
    public boolean equalsObject(DbObjectModel model) {
        return  TextUtils.equals(model.mAddress, this.mAddress) &&
                TextUtils.equals(model.mObjectID, this.mObjectID) &&
                TextUtils.equals(model.mBuildingStageID, this.mBuildingStageID) &&
                TextUtils.equals(model.mCode, this.mCode) &&
                TextUtils.equals(model.mInformation, this.mInformation) &&
                TextUtils.equals(model.mName, this.mName) &&
                model.mAreaID == this.mAreaID &&
                model.mAmountBuildings == this.mAmountBuildings;
    }
}
