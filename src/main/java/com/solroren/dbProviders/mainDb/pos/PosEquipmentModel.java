package com.solroren.dbProviders.mainDb.pos;

/**
 * One row from getPosEquipmentModels. Quantity and date fields hold the query's text unchanged.
 * mIsBLERecognized is a nullable Boolean with three states; all other flags are primitive.
 */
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
	 * Builds a new instance field by field. The reference fields are String or Boolean, so
	 * reassigning a field on either object leaves the other unchanged. Any field not assigned here
	 * gets its Java default in the copy, so a new field must also be added here.
	 */
	public PosEquipmentModel copy() {
		PosEquipmentModel responseModel = new PosEquipmentModel();
		responseModel.mPosId = mPosId;
		responseModel.mPosName = mPosName;
		responseModel.mPosBrandName = mPosBrandName;
		responseModel.mInitialQTY = mInitialQTY;
		responseModel.mCurrentQTY = mCurrentQTY;
		responseModel.mInstalledQTY = mInstalledQTY;
		responseModel.mRemovedQTY = mRemovedQTY;
		responseModel.mOrderedQTY = mOrderedQTY;
		responseModel.mInstalledDate = mInstalledDate;
		responseModel.mOrderedDate = mOrderedDate;
		responseModel.mConfirmedQTY = mConfirmedQTY;
		responseModel.mIsInventory = mIsInventory;
		responseModel.mIsConcurrent = mIsConcurrent;
		responseModel.mIsNew = mIsNew;
		responseModel.mInventNo = mInventNo;
		responseModel.mSerialNo = mSerialNo;
		responseModel.mScanCode = mScanCode;
		responseModel.mNfcCode = mNfcCode;
		responseModel.mContractNo = mContractNo;
		responseModel.mContractDateFrom = mContractDateFrom;
		responseModel.mContractDateTo = mContractDateTo;
		responseModel.mUnconfirmedReasonId = mUnconfirmedReasonId;
		responseModel.mUnconfirmedReasonValue = mUnconfirmedReasonValue;
		responseModel.mWOrderNo = mWOrderNo;
		responseModel.mPosType = mPosType;
		responseModel.mIssueDate = mIssueDate;
		responseModel.mTechnicalCondition = mTechnicalCondition;
		responseModel.mTechnicalConditionID = mTechnicalConditionID;
		responseModel.mIsBLERecognized = mIsBLERecognized;
		responseModel.mIsQRAvailable = mIsQRAvailable;
		responseModel.mPosInAnotherOutlet = mPosInAnotherOutlet;
		responseModel.mIsQRRecognized = mIsQRRecognized;
		responseModel.mPosStatus = mPosStatus;
		responseModel.mInstalledEnabled = mInstalledEnabled;
		responseModel.mRemovedEnabled = mRemovedEnabled;
		responseModel.mOrderedEnabled = mOrderedEnabled;
		responseModel.mConfirmedEnabled = mConfirmedEnabled;
		return responseModel;
	}
}
