/*
 * Holds one equipment row as public fields, each tied by a @Column annotation to a named column;
 * the class has no logic of its own, so any parsing or checks fall to its callers.
 */
package com.solroren.sw.SWE.visit.equipment.db;

import com.solroren.sw.corelib.db.collection.Column;

public class EquipmentRowModel {
    /**
     * POS_ID is the only column flagged with id = true, which marks it as the row's key.
     */
    @Column(name = "POS_ID", id = true)
    public int mPosId;
    @Column(name = "TechnicalConditionID")
    public int mTechnicalConditionID;
    @Column(name = "POS_Name")
    public String mPosName;
    /**
     * Quantity columns such as this one are held as String rather than a number, so callers must
     * parse them before doing arithmetic.
     */
    @Column(name = "OrderedQty")
    public String mOrderedQTY;
    @Column(name = "UnconfirmedReasonValue")
    public String mUnconfirmedReasonValue;
    @Column(name = "POSType_Name")
    public String mPosType;
    @Column(name = "IsNew")
    public boolean mIsNew;
    @Column(name = "POSBrand_Name")
    public String mPosBrandName;
    @Column(name = "OlContractNo")
    public String mContractNo;
    /**
     * The field name does not echo its column: YearProduction lands in mIssueDate, so trace data
     * by column name.
     */
    @Column(name = "YearProduction")
    public String mIssueDate;
    @Column(name = "EndDate")
    public String mContractDateTo;
    @Column(name = "Invent_No")
    public String mInventNo;
    @Column(name = "InitialQty")
    public String mInitialQTY;
    @Column(name = "Serial_No")
    public String mSerialNo;
    @Column(name = "StartDate")
    public String mContractDateFrom;
    @Column(name = "InstalledQty")
    public String mInstalledQTY;
    @Column(name = "LastOrderDate")
    public String mOrderedDate;
    @Column(name = "TechnicalCondition")
    public String mTechnicalCondition;
    @Column(name = "ConfirmedQty")
    public String mConfirmedQTY;
    @Column(name = "RemovedQty")
    public String mRemovedQTY;
    @Column(name = "CurrentQty")
    public String mCurrentQTY;
    @Column(name = "WOrderNo")
    public String mWOrderNo;
    /**
     * LastSetupDate maps to mInstalledDate, just as LastOrderDate maps to mOrderedDate and EndDate
     * to mContractDateTo.
     */
    @Column(name = "LastSetupDate")
    public String mInstalledDate;
    @Column(name = "UnconfirmedReason_Id")
    public int mUnconfirmedReasonId;
    @Column(name = "IsInvent")
    public boolean mIsInventory;
    @Column(name = "IsConcurrent")
    public boolean mIsConcurrent;
}
