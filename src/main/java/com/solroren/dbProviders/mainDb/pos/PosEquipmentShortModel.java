/*
 * Holds the six columns read by getPosEquipmentShortModel; mIsInventory is nullable, and null
 * means the column was NULL.
 */
package com.solroren.dbProviders.mainDb.pos;

public class PosEquipmentShortModel {
    public int mPosId;
    public String mPosName;
    public String mInventNo;
    public String mSerialNo;
    public Boolean mIsInventory;
    public int mTechnicalConditionID;
}
