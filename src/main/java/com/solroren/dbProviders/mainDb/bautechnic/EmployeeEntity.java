/*
 * Holder for one employee row with organization, department and position names alongside their
 * IDs; mBirthDate is a nullable Double.
 */
package com.solroren.dbProviders.mainDb.bautechnic;

public class EmployeeEntity {
    public String mEmployeeID;
    public String mOrganizationID;
    public String mDepartmentID;
    public String mName;
    public String mCellPhone;
    public String mWorkPhone;
    public String mEmail;
    public String mComment;
    public String mOrganizationName;
    public String mDepartmentName;
    public String mPositionID;
    public String mPositionName;
    public String mAddress;
    public String mCode;
    public Double mBirthDate;
    public boolean mMakeDecisions;

    public boolean mSelected;
}
