/*
 * Serializable holder for one organization with a field-by-field equality check.
 */
package com.solroren.dbProviders.mainDb.bautechnic;

import android.text.TextUtils;

import java.io.Serializable;

public class OrganizationModel implements Serializable {
    private static final long serialVersionUID = 5934247385876945231L;

    public String mOrganizationID;
    public String mName;
    public String mOrganizationTypeID;
    public String mInformation;
    public String mHoldingID;
    public String mOrganizationRoleID;
    public int mProfileID;
    public int mSyncStatus;
    public String mURL;


    /**
     * Compares IDs, name, type, holding, role, profile, URL and information, with two null strings
     * counting as equal; mSyncStatus is ignored, so a copy that differs only in sync status still
     * matches. A null argument throws NullPointerException.
     */
    public boolean equalsOrganization(OrganizationModel model) {
        return  TextUtils.equals(model.mOrganizationID, this.mOrganizationID) &&
                TextUtils.equals(model.mName, this.mName) &&
                TextUtils.equals(model.mOrganizationTypeID, this.mOrganizationTypeID) &&
                TextUtils.equals(model.mHoldingID, this.mHoldingID) &&
                TextUtils.equals(model.mOrganizationRoleID, this.mOrganizationRoleID) &&
                model.mProfileID == this.mProfileID &&
                TextUtils.equals(model.mURL, this.mURL) &&
                TextUtils.equals(model.mInformation, this.mInformation);
    }
}
