/*
 * Holds one row of the equipment list built by PosDao_Impl.getPosEquipmentModels. Quantities and
 * dates are strings, most flags are primitive booleans, and mIsBLERecognized is a nullable
 * Boolean. copy() returns a separate object with the same field values.
 */
package com.solroren.dbProviders.mainDb.pos;

public class PosEquipmentModel {
	public int mPosId;
	public String mPosName;
	public String mPosBrandName;
	public String mInitialQTY;
	public String mCurrentQTY;
	public String mInstalledQTY;
	public String mRemovedQTY;
	public String mOrderedQTY;
	public String mInstalledDate;
	public String mOrderedDate;
	public String mConfirmedQTY;
	public boolean mIsInventory;
	public boolean mIsConcurrent;
	public boolean mIsNew;
	public String mInventNo;
	public String mSerialNo;
	public String mScanCode;
	public String mNfcCode;
	public String mContractNo;
	public String mContractDateFrom;
	public String mContractDateTo;
	public int mUnconfirmedReasonId;
	public String mUnconfirmedReasonValue;
	public String mWOrderNo;
	public String mPosType;
	public String mIssueDate;
	public String mTechnicalCondition;
	public int mTechnicalConditionID;
	/**
	 * Null means the column was NULL, distinct from false. Check for null before using it as a
	 * boolean, because unboxing null throws NullPointerException.
	 */
	public Boolean mIsBLERecognized;
	public boolean mIsQRAvailable;
	public boolean mPosInAnotherOutlet;
	public boolean mIsQRRecognized;
	public int mPosStatus;
	public boolean mInstalledEnabled;
	public boolean mRemovedEnabled;
	public boolean mOrderedEnabled;
	public boolean mConfirmedEnabled;

	/**
	 * Copies every field one by one. All fields are primitives, Strings or Booleans, and Strings
	 * and Booleans are immutable, so later writes to the copy never change the original, and the
	 * reverse holds too. A field added to the class must also be added here, or the copy keeps
	 * that field's default value.
	 */
	public PosEquipmentModel copy() {
		PosEquipmentModel copy = new PosEquipmentModel();
		copy.mPosId = mPosId;
		copy.mPosName = mPosName;
		copy.mPosBrandName = mPosBrandName;
		copy.mInitialQTY = mInitialQTY;
		copy.mCurrentQTY = mCurrentQTY;
		copy.mInstalledQTY = mInstalledQTY;
		copy.mRemovedQTY = mRemovedQTY;
		copy.mOrderedQTY = mOrderedQTY;
		copy.mInstalledDate = mInstalledDate;
		copy.mOrderedDate = mOrderedDate;
		copy.mConfirmedQTY = mConfirmedQTY;
		copy.mIsInventory = mIsInventory;
		copy.mIsConcurrent = mIsConcurrent;
		copy.mIsNew = mIsNew;
		copy.mInventNo = mInventNo;
		copy.mSerialNo = mSerialNo;
		copy.mScanCode = mScanCode;
		copy.mNfcCode = mNfcCode;
		copy.mContractNo = mContractNo;
		copy.mContractDateFrom = mContractDateFrom;
		copy.mContractDateTo = mContractDateTo;
		copy.mUnconfirmedReasonId = mUnconfirmedReasonId;
		copy.mUnconfirmedReasonValue = mUnconfirmedReasonValue;
		copy.mWOrderNo = mWOrderNo;
		copy.mPosType = mPosType;
		copy.mIssueDate = mIssueDate;
		copy.mTechnicalCondition = mTechnicalCondition;
		copy.mTechnicalConditionID = mTechnicalConditionID;
		copy.mIsBLERecognized = mIsBLERecognized;
		copy.mIsQRAvailable = mIsQRAvailable;
		copy.mPosInAnotherOutlet = mPosInAnotherOutlet;
		copy.mIsQRRecognized = mIsQRRecognized;
		copy.mPosStatus = mPosStatus;
		copy.mInstalledEnabled = mInstalledEnabled;
		copy.mRemovedEnabled = mRemovedEnabled;
		copy.mOrderedEnabled = mOrderedEnabled;
		copy.mConfirmedEnabled = mConfirmedEnabled;
		return copy;
	}
}
