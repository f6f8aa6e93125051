/*
 * Maps one equipment (POS) row to public fields through @Column annotations, each naming its
 * source column. The equipment dialogs read these fields to fill their views and build intent
 * extras.
 */
package com.solroren.sw.SWE.visit.equipment.db;

import com.solroren.sw.corelib.db.collection.Column;

public class PosEquipmentModel {
    /**
     * Marked as the id column; the request menu passes it on as the pos_id and POS_ID extras.
     */
    @Column(id = true, name = "POS_ID")
    public int mPosId;

    @Column(name = "WOrderNo")
    public String mWOrderNo;

    @Column(name = "POSType_Name")
    public String mPosType;

    @Column(name = "POSBrand_Name")
    public String mPosBrandName;

    @Column(name = "POS_Name")
    public String mPosName;

    @Column(name = "Invent_No")
    public String mInventNo;

    @Column(name = "Serial_No")
    public String mSerialNo;

    @Column(name = "IsConcurrent")
    public boolean mIsConcurrent;

    /**
     * The request menu dialog disables all three of its items when this is false.
     */
    @Column(name = "IsInvent")
    public boolean mIsInventory;

    @Column(name = "LastOrderDate")
    public String mOrderedDate;

    @Column(name = "LastSetupDate")
    public String mInstalledDate;

    /**
     * Holds the YearProduction column, kept as text like the date fields around it.
     */
    @Column(name = "YearProduction")
    public String mIssueDate;

    @Column(name = "OlContractNo")
    public String mContractNo;

    @Column(name = "StartDate")
    public String mContractDateFrom;

    @Column(name = "EndDate")
    public String mContractDateTo;

    @Column(name = "POS_Status")
    public int mPosStatus;

    @Column(name = "IsNew")
    public boolean mIsNew;

    /**
     * The request menu compares this with 7 to set its is_write_off_state extra.
     */
    @Column(name = "TechnicalConditionID")
    public int mTechnicalConditionID;

    @Column(name = "TechnicalCondition")
    public String mTechnicalCondition;

    /**
     * All the quantity columns are kept as strings, not numbers.
     */
    @Column(name = "InitialQty")
    public String mInitialQTY;

    @Column(name = "OrderedQty")
    public String mOrderedQTY;

    @Column(name = "ConfirmedQty")
    public String mConfirmedQTY;

    @Column(name = "InstalledQty")
    public String mInstalledQTY;

    @Column(name = "RemovedQty")
    public String mRemovedQTY;

    @Column(name = "CurrentQty")
    public String mCurrentQTY;

    @Column(name = "isQRAvailable")
    public boolean mIsQRAvailable;

    @Column(name = "isQRRecognized")
    public boolean mIsQRRecognized;

    /**
     * The only wrapper-typed field, so unlike the primitive booleans it can hold null; this pairs
     * with nil = true on its column.
     */
    @Column(name = "isBLERecognized", nil = true)
    public Boolean mIsBLERecognized;

    @Column(name = "UnconfirmedReason_Id")
    public int mUnconfirmedReasonId;

    @Column(name = "UnconfirmedReasonValue")
    public String mUnconfirmedReasonValue;
}
