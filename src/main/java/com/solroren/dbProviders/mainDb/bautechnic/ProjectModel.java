/*
 * Serializable holder for one project with a field-by-field equality check.
 */
package com.solroren.dbProviders.mainDb.bautechnic;

import android.text.TextUtils;

import java.io.Serializable;

public class ProjectModel implements Serializable {
    private static final long serialVersionUID = -8853381713218360503L;

    public String mProjectID;
    public String mName;
    public int mStage;
    public String mProjectTypeID;
    public String mNetworkProgramID;
    public String mInformation;
    public String mURL;

    /**
     * Compares every declared field, with two null strings counting as equal via TextUtils.equals
     * and mStage compared as a plain int. Passing null throws NullPointerException.
     */
    public boolean equalsProject(ProjectModel model) {
        return  TextUtils.equals(model.mProjectID, this.mProjectID) &&
                TextUtils.equals(model.mName, this.mName) &&
                model.mStage == this.mStage &&
                TextUtils.equals(model.mProjectTypeID, this.mProjectTypeID) &&
                TextUtils.equals(model.mNetworkProgramID, this.mNetworkProgramID) &&
                TextUtils.equals(model.mInformation, this.mInformation) &&
                TextUtils.equals(model.mURL, this.mURL);
    }
}
