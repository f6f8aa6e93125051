/*
 * Holds one equipment record, filled from the first row of a query by
 * PosDao_Impl.getEquipmentInfoModel. String fields stay null when their column is NULL, and both
 * flags are true for any non-zero value.
 */
package com.solroren.dbProviders.mainDb.pos;

public class EquipmentInfoModel {
    public int mPosId;
    public String mPosName;
    public String mPosBrandName;
    public String mPosTypeName;
    public boolean mIsInventory;
    public String mSerialNo;
    public String mScanCode;
    public String mNfcCode;
    public String mInventNo;
    public String mInstalledDate;
    public String mOrderedDate;
    public String mContractNo;
    public String mContractDateFrom;
    public String mContractDateTo;
    public String mTechnicalCondition;
    public boolean isConcurrent;
    public String mUplName;
}
