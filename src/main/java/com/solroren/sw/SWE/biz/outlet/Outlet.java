/*
 * Keeps one outlet record in memory, together with the visit transactions available for that
 * outlet and whether each one is enabled. getOutlet and getNewOutlet both end in loadFromCursor,
 * which first reads the outlet's activity rows and then its row, taking the edited copy ahead of
 * the stored one. getNewOutlet first looks for an outlet whose editing was never finished and
 * reuses it; only when there is none does it take a new id from Counters and create a row. Each
 * setter that changes a value at once rewrites the whole row through save, filledValues and
 * DbOutlet.saveOutlet. finalSave or cancel then closes the edit. Several id columns map between
 * NULL in the database and -1 or 0 in the fields.
 */
package com.solroren.sw.SWE.biz.outlet;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.binders.Counters;
import com.solroren.sw.SWE.db.units.DbActivityTemplates;
import com.solroren.sw.SWE.db.units.Outlets.DbOutlet;
import com.solroren.sw.SWE.visit.transactions.eTransactions;
import com.solroren.sw.corelib.db.binders.Preferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

/**
 * The constructor is protected, so code outside this package and its subclasses gets instances
 * only from getNewOutlet or getOutlet.
 */
public class Outlet {

    public static final long OUTLET_NOT_FOUND = -1;

    /**
     * Key that every DbOutlet call here is given. It has no setter and is never changed after
     * construction in this class.
     */
    protected long mOutletId;
    private int mSubTypeId;
    private int mAreaId;
    private String mGeographyId;
    private String mName;
    private String mTraidingName;
    private String mDirector;
    private String mAddress;
    private String mDeliveryAddress;
    private String mPhone;
    private String mFax;
    private String mEmail;
    private String mAccountant;
    private String mAccountantPhone;
    private String mMarkManager;
    private String mMarkManagerPhone;
    private String mPurchManager;
    /**
     * The Julianday values are held as doubles. They are read from and written to their columns
     * unchanged, and the setters compare them exactly.
     */
    private double mJuliandayOpenTime;
    private double mJuliandayCloseTime;
    private double mJuliandayBreakTimeFrom;
    private double mJuliandayBreakTimeTo;
    private String mZkpo;
    private String mIpn;
    private String mVatN;
    private String mRR;

    /**
     * In filledValues both -1 and -2 are written as NULL to Network_Id.
     */
    private int mNetworkId;
    /**
     * -1 stands for a NULL ExternalFormat_ID, both when loading and when saving.
     */
    private int mExternalFormatId;
    private double mSize;
    private double mWHSize;
    /**
     * 0 is written back as NULL. A NULL column read with getShort gives 0, so NULL survives a load
     * and save round trip.
     */
    private short mVisitRateId;
    private short mStockCoverDays;
    private short mDeliveryDelay;
    private short mCashFlowId;
    private String mCode;
    private int mProximity;
    private int mLocation;
    private int mVisitFrequency;
    private String mBankCode;
    private String mBankName;
    private String mBankAddress;
    private String mOwnerId;
    private String mContractNumber;
    private double mJuliandayContractDate;
    private String mParentCompId;
    private double mJuliandayCreationDate;
    private String mCpCode;
    private int mDcAllow;
    /**
     * -1 stands for a NULL OLDistributionCentre, both when loading and when saving.
     */
    private long mDistrCenter;
    private double mDistrShare;
    private short mDcDelivery;
    private short mDcPayer;
    private short mLicenseUsage;
    private double mJuliandayContractDateFinish;
    private int mAtId;
    private int mCustId;
    private String mVisitCycle;
    private String mVisitFrequencyText;
    private String mVisitingDay;
    private double mJuliandayNextDayVisitFarmer;
    private double mJuliandayNextDayVisitHunter;
    private int mStatus;
    private int mSyncStatus;
    /**
     * Transactions in the order their activity rows came back, with unrecognised activity names
     * already skipped.
     */
    private List<eTransactions> mRawTransactionList;
    /**
     * Maps each transaction to true when its Enabled column was exactly 1. If a name appears
     * twice, the later row's value wins.
     */
    private HashMap<eTransactions, Boolean> mIsVisibleMap;

    /**
     * Takes the transaction list and visibility map first and externalFormatId last, unlike the
     * field order. Any change to the parameters must be mirrored in the call inside
     * loadFromCursor.
     */
    protected Outlet(List<eTransactions> transactions, HashMap<eTransactions, Boolean> isVisibleMap, long outletId, int subtypeId,
                     int areaId, String geographyId, String name, String tradingName, String director, String address,
                     String deliveryAddress, String phone, String fax, String email, String accountant,
                     String accountantPhone, String markManager, String markManagerPhone, String purchManager,
                     double juliandayOpenTime, double juliandayCloseTime, double juliandayBreakTimeFrom,
                     double juliandayBreakTimeTo, String zkpo, String ipn, String vatn, String rr, int networkId,
                     double size, double whSize, short visitRateId, short stockCoverDays, short deliveryDelay,
                     short cashlowId, String code, int proximityId, int locationId, int visitFrequencyId,
                     String bankCode, String bankName, String bankAddress, String ownerId, String contractNumber,
                     double juliandayContractDate, String parentCompId, double juliandayCreationDate, String cpCode,
                     int dcAllow, long distrCenter, double distrShare, short dcDelivery, short dcPayer, short licenseUsage,
                     double juliandayContractDateFinish, int atId, int custId, String visitCycle, String visitFrequencyText,
                     String visitingDay, double juliandayNextDayVisitFarmer, double juliandayNextDayVisitHunter, int status, int syncStatus,
                     int externalFormatId) {
        mOutletId = outletId;
        mSubTypeId = subtypeId;
        mAreaId = areaId;
        mGeographyId = geographyId;
        mName = name;
        mTraidingName = tradingName;
        mDirector = director;
        mAddress = address;
        mDeliveryAddress = deliveryAddress;
        mPhone = phone;
        mFax = fax;
        mEmail = email;
        mAccountant = accountant;
        mAccountantPhone = accountantPhone;
        mMarkManager = markManager;
        mMarkManagerPhone = markManagerPhone;
        mPurchManager = purchManager;
        mJuliandayOpenTime = juliandayOpenTime;
        mJuliandayCloseTime = juliandayCloseTime;
        mJuliandayBreakTimeFrom = juliandayBreakTimeFrom;
        mJuliandayBreakTimeTo = juliandayBreakTimeTo;
        mZkpo = zkpo;
        mIpn = ipn;
        mVatN = vatn;
        mRR = rr;
        mNetworkId = networkId;
        mExternalFormatId = externalFormatId;
        mSize = size;
        mWHSize = whSize;
        mVisitRateId = visitRateId;
        mStockCoverDays = stockCoverDays;
        mDeliveryDelay = deliveryDelay;
        mCashFlowId = cashlowId;
        mCode = code;
        mProximity = proximityId;
        mLocation = locationId;
        mVisitFrequency = visitFrequencyId;
        mBankCode = bankCode;
        mBankName = bankName;
        mBankAddress = bankAddress;
        mOwnerId = ownerId;
        mContractNumber = contractNumber;
        mJuliandayContractDate = juliandayContractDate;
        mParentCompId = parentCompId;
        mJuliandayCreationDate = juliandayCreationDate;
        mCpCode = cpCode;
        mDcAllow = dcAllow;
        mDistrCenter = distrCenter;
        mDistrShare = distrShare;
        mDcDelivery = dcDelivery;
        mDcPayer = dcPayer;
        mLicenseUsage = licenseUsage;
        mJuliandayContractDateFinish = juliandayContractDateFinish;
        mAtId = atId;
        mCustId = custId;
        mVisitCycle = visitCycle;
        mVisitFrequencyText = visitFrequencyText;
        mVisitingDay = visitingDay;
        mJuliandayNextDayVisitFarmer = juliandayNextDayVisitFarmer;
        mJuliandayNextDayVisitHunter = juliandayNextDayVisitHunter;
        mStatus = status;
        mSyncStatus = syncStatus;
        // The list and map are stored as given. The raw getters hand out these same objects, so
        // changes made through them are seen by this outlet.
        mRawTransactionList = transactions;
        mIsVisibleMap = isVisibleMap;
    }

    //<editor-fold desc="getters">
    public long getOutletId() {
        return mOutletId;
    }

    public int getSubTypeId() {
        return mSubTypeId;
    }

    public String getGeographyId() {
        return mGeographyId;
    }

    public int getAreaId() {
        return mAreaId;
    }

    public String getName() {
        return mName;
    }

    public String getTraidingName() {
        return mTraidingName;
    }

    public String getDirector() {
        return mDirector;
    }

    public String getAddress() {
        return mAddress;
    }

    public String getDeliveryAddress() {
        return mDeliveryAddress;
    }

    public String getPhone() {
        return mPhone;
    }

    public String getFax() {
        return mFax;
    }

    public String getEmail() {
        return mEmail;
    }

    public String getAccountant() {
        return mAccountant;
    }

    public String getAccountantPhone() {
        return mAccountantPhone;
    }

    public String getMarkManager() {
        return mMarkManager;
    }

    public String getMarkManagerPhone() {
        return mMarkManagerPhone;
    }

    public String getPurchManager() {
        return mPurchManager;
    }

    public double getJuliandayOpenTime() {
        return mJuliandayOpenTime;
    }

    public double getJuliandayCloseTime() {
        return mJuliandayCloseTime;
    }

    public double getJuliandayBreakTimeFrom() {
        return mJuliandayBreakTimeFrom;
    }

    public double getJuliandayBreakTimeTo() {
        return mJuliandayBreakTimeTo;
    }

    public String getZkpo() {
        return mZkpo;
    }

    public String getIpn() {
        return mIpn;
    }

    public String getVatN() {
        return mVatN;
    }

    public String getRR() {
        return mRR;
    }

    public int getNetworkId() {
        return mNetworkId;
    }

    public int getExternalFormatId() {
        return mExternalFormatId;
    }

    public double getSize() {
        return mSize;
    }

    public double getWHSize() {
        return mWHSize;
    }

    public short getVisitRateId() {
        return mVisitRateId;
    }

    public short getStockCoverDays() {
        return mStockCoverDays;
    }

    public short getDeliveryDelay() {
        return mDeliveryDelay;
    }

    public short getCashFlowId() {
        return mCashFlowId;
    }

    public String getCode() {
        return mCode;
    }

    public int getProximity() {
        return mProximity;
    }

    public int getLocation() {
        return mLocation;
    }

    public int getVisitFrequency() {
        return mVisitFrequency;
    }

    public String getBankCode() {
        return mBankCode;
    }

    public String getBankName() {
        return mBankName;
    }

    public String getBankAddress() {
        return mBankAddress;
    }

    public String getOwnerId() {
        return mOwnerId;
    }

    public String getContractNumber() {
        return mContractNumber;
    }

    public double getJuliandayContractDate() {
        return mJuliandayContractDate;
    }

    public String getParentCompId() {
        return mParentCompId;
    }

    public double getJuliandayCreationDate() {
        return mJuliandayCreationDate;
    }

    public String getCpCode() {
        return mCpCode;
    }

    public int getDcAllow() {
        return mDcAllow;
    }

    public long getDistrCenter() {
        return mDistrCenter;
    }

    public double getDistrShare() {
        return mDistrShare;
    }

    public short getDcDelivery() {
        return mDcDelivery;
    }

    public short getDcPayer() {
        return mDcPayer;
    }

    public short getLicenseUsage() {
        return mLicenseUsage;
    }

    public double getJuliandayContractDateFinish() {
        return mJuliandayContractDateFinish;
    }

    public int getAtId() {
        return mAtId;
    }

    public int getCustId() {
        return mCustId;
    }

    public String getVisitCycle() {
        return mVisitCycle;
    }

    public String getVisitFrequencyText() {
        return mVisitFrequencyText;
    }

    public String getVisitingDay() {
        return mVisitingDay;
    }

    public double getJuliandayNextDayVisitFarmer() {
        return mJuliandayNextDayVisitFarmer;
    }

    public double getJuliandayNextDayVisitHunter() {
        return mJuliandayNextDayVisitHunter;
    }

    public int getStatus() {
        return mStatus;
    }

    public int getSyncStatus() {
        return mSyncStatus;
    }

    public List<eTransactions> getRawTransactionList() {
        // Returns the stored list itself, not a copy.
        return mRawTransactionList;
    }

    public HashMap<eTransactions, Boolean> getRawIsVisible() {
        // Returns the stored map itself, not a copy. Transactions that were not loaded have no
        // entry, so get returns null for them.
        return mIsVisibleMap;
    }
    //</editor-fold>

    //<editor-fold desc="setters">
    public void setSubTypeId(int subTypeId) {
        // Every setter follows the same pattern: compare, assign, then save only when the value
        // differs. Each effective call therefore writes the full row once, so changing N fields
        // costs N writes.
        if (mSubTypeId != subTypeId) {
            mSubTypeId = subTypeId;
            save();
        }
    }

    public void setGeographyId(String geographyId) {
        // Objects.equals accepts null on either side, so a null current or new value is compared
        // without an exception.
        if (!Objects.equals(mGeographyId, geographyId)) {
            mGeographyId = geographyId;
            save();
        }
    }

    public void setName(String name) {
        if (!mName.equals(name)) {
            mName = name;
            save();
        }
    }

    public void setTraidingName(String traidingName) {
        if (!mTraidingName.equals(traidingName)) {
            mTraidingName = traidingName;
            save();
        }
    }

    public void setDirector(String director) {
        if (!mDirector.equals(director)) {
            mDirector = director;
            save();
        }
    }

    public void setAddress(String address) {
        if (!mAddress.equals(address)) {
            mAddress = address;
            save();
        }
    }

    public void setDeliveryAddress(String deliveryAddress) {
        if (!mDeliveryAddress.equals(deliveryAddress)) {
            mDeliveryAddress = deliveryAddress;
            save();
        }
    }

    public void setPhone(String phone) {
        if (!mPhone.equals(phone)) {
            mPhone = phone;
            save();
        }
    }

    public void setFax(String fax) {
        if (!mFax.equals(fax)) {
            mFax = fax;
            save();
        }
    }

    public void setEmail(String email) {
        if (!mEmail.equals(email)) {
            mEmail = email;
            save();
        }
    }

    public void setAccountant(String accountant) {
        if (!mAccountant.equals(accountant)) {
            mAccountant = accountant;
            save();
        }
    }

    public void setAccountantPhone(String accountantPhone) {
        if (!mAccountantPhone.equals(accountantPhone)) {
            mAccountantPhone = accountantPhone;
            save();
        }
    }

    public void setMarkManager(String markManager) {
        if (!mMarkManager.equals(markManager)) {
            mMarkManager = markManager;
            save();
        }
    }

    public void setMarkManagerPhone(String markManagerPhone) {
        if (!mMarkManagerPhone.equals(markManagerPhone)) {
            mMarkManagerPhone = markManagerPhone;
            save();
        }
    }

    public void setPurchManager(String purchManager) {
        if (!mPurchManager.equals(purchManager)) {
            mPurchManager = purchManager;
            save();
        }
    }

    public void setJuliandayOpenTime(double juliandayOpenTime) {
        // The comparison is an exact double comparison. NaN never equals itself, so passing NaN
        // triggers a save on every call.
        if (mJuliandayOpenTime != juliandayOpenTime) {
            mJuliandayOpenTime = juliandayOpenTime;
            save();
        }
    }

    public void setJuliandayCloseTime(double juliandayCloseTime) {
        if (mJuliandayCloseTime != juliandayCloseTime) {
            mJuliandayCloseTime = juliandayCloseTime;
            save();
        }
    }

    public void setJuliandayBreakTimeFrom(double juliandayBreakTimeFrom) {
        if (mJuliandayBreakTimeFrom != juliandayBreakTimeFrom) {
            mJuliandayBreakTimeFrom = juliandayBreakTimeFrom;
            save();
        }
    }

    public void setJuliandayBreakTimeTo(double juliandayBreakTimeTo) {
        if (mJuliandayBreakTimeTo != juliandayBreakTimeTo) {
            mJuliandayBreakTimeTo = juliandayBreakTimeTo;
            save();
        }
    }

    public void setZkpo(String zkpo) {
        if (!mZkpo.equals(zkpo)) {
            mZkpo = zkpo;
            save();
        }
    }

    public void setIpn(String ipn) {
        if (!mIpn.equals(ipn)) {
            mIpn = ipn;
            save();
        }
    }

    public void setVatN(String vatn) {
        if (!mVatN.equals(vatn)) {
            mVatN = vatn;
            save();
        }
    }

    public void setRR(String rr) {
        if (!mRR.equals(rr)) {
            mRR = rr;
            save();
        }
    }

    /**
     * -1 and -2 both end up stored as NULL. Switching between them still counts as a change and
     * triggers a save.
     */
    public void setNetworkId(int networkId) {
        if (mNetworkId != networkId) {
            mNetworkId = networkId;
            save();
        }
    }

    /**
     * Passing -1 clears ExternalFormat_ID to NULL on the next save.
     */
    public void setExternalFormatId(int id) {
        if (mExternalFormatId != id) {
            mExternalFormatId = id;
            save();
        }
    }

    public void setSize(double size) {
        if (mSize != size) {
            mSize = size;
            save();
        }
    }

    public void setWHSize(double whSize) {
        if (mWHSize != whSize) {
            mWHSize = whSize;
            save();
        }
    }

    /**
     * Passing 0 stores NULL in VisitRate_Id.
     */
    public void setVisitRateId(short visitRateId) {
        if (mVisitRateId != visitRateId) {
            mVisitRateId = visitRateId;
            save();
        }
    }

    public void setStockCoverDays(short stockCoverDays) {
        if (mStockCoverDays != stockCoverDays) {
            mStockCoverDays = stockCoverDays;
            save();
        }
    }

    public void setDeliveryDelay(short deliveryDelay) {
        if (mDeliveryDelay != deliveryDelay) {
            mDeliveryDelay = deliveryDelay;
            save();
        }
    }

    /**
     * Passing 0 stores NULL in CashFloW_Id.
     */
    public void setCashFlowId(short cashFlowId) {
        if (mCashFlowId != cashFlowId) {
            mCashFlowId = cashFlowId;
            save();
        }
    }

    public void setCode(String code) {
        // Objects.equals accepts a null current or new code.
        if (!Objects.equals(mCode, code)) {
            mCode = code;
            save();
        }
    }

    /**
     * Passing 0 stores NULL in Proximity.
     */
    public void setProximity(int proximity) {
        if (mProximity != proximity) {
            mProximity = proximity;
            save();
        }
    }

    /**
     * Passing 0 stores NULL in Location.
     */
    public void setLocation(int location) {
        if (mLocation != location) {
            mLocation = location;
            save();
        }
    }

    public void setVisitFrequency(int visitFrequency) {
        if (mVisitFrequency != visitFrequency) {
            mVisitFrequency = visitFrequency;
            save();
        }
    }

    public void setBankCode(String bankCode) {
        if (!mBankCode.equals(bankCode)) {
            mBankCode = bankCode;
            save();
        }
    }

    public void setBankName(String bankName) {
        if (!mBankName.equals(bankName)) {
            mBankName = bankName;
            save();
        }
    }

    public void setBankAddress(String bankAddress) {
        if (!mBankAddress.equals(bankAddress)) {
            mBankAddress = bankAddress;
            save();
        }
    }

    public void setContractNumber(String contractNumber) {
        // A null current value always causes a save, even when the new value is null as well.
        if (mContractNumber == null || !mContractNumber.equals(contractNumber)) {
            mContractNumber = contractNumber;
            save();
        }
    }

    public void setJuliandayContractDate(double juliandayContractDate) {
        if (mJuliandayContractDate != juliandayContractDate) {
            mJuliandayContractDate = juliandayContractDate;
            save();
        }
    }

    public void setParentCompId(String parentCompId) {
        // As with the contract number, a null current value always causes a save.
        if (mParentCompId == null || !mParentCompId.equals(parentCompId)) {
            mParentCompId = parentCompId;
            save();
        }
    }

    public void setVisitCycle(String visitCycleId) {
        if (mVisitCycle != visitCycleId) {
            mVisitCycle = visitCycleId;
            save();
        }
    }

    public void setVisitFrequencyText(String text) {
        if (mVisitFrequencyText != text) {
            mVisitFrequencyText = text;
            save();
        }
    }

    public void setVisitingDay(String visitingDay) {
        if (mVisitingDay != visitingDay) {
            mVisitingDay = visitingDay;
            save();
        }
    }

    public void setJuliandayNextDayVisitFarmer(double juliandayNextDayVisitFarmer) {
        if (mJuliandayNextDayVisitFarmer != juliandayNextDayVisitFarmer) {
            mJuliandayNextDayVisitFarmer = juliandayNextDayVisitFarmer;
            save();
        }
    }

    public void setJuliandayNextDayVisitHunter(double juliandayNextDayVisitHunter) {
        if (mJuliandayNextDayVisitHunter != juliandayNextDayVisitHunter) {
            mJuliandayNextDayVisitHunter = juliandayNextDayVisitHunter;
            save();
        }
    }

    public void setCustId(int custId) {
        if (mCustId != custId) {
            mCustId = custId;
            save();
        }
    }

    public void setStatus(int status) {
        if (mStatus != status) {
            mStatus = status;
            save();
        }
    }
    //</editor-fold>

    //<editor-fold desc="getNewOutlet/getOutlet">
    public static Outlet getNewOutlet() {
        // May return an outlet that was left in an unfinished edit rather than a brand-new one
        // (see create).
        return create();
    }

    public static Outlet getOutlet(long id) {
        // Returns null when neither an edited nor a stored row exists for the id.
        return loadFromCursor(id);
    }
    //</editor-fold>

    //<editor-fold desc="create">
    /**
     * This method is used to create outlet. If there are not finished editing outlet, the counter
     * will not be updated.
     *
     * @return newly created outlet object
     */
    protected static Outlet create() {
        // Long.MAX_VALUE serves two roles here: it is the argument given to
        // DbOutlet.getEditedOutlet, and it marks "no unfinished outlet found".
        final long outletId;
        try (Cursor cursor = MainDbProvider.query(DbOutlet.getEditedOutlet(Long.MAX_VALUE))) {
            if (cursor.moveToFirst()) {
                // Reuses the id of the first edited outlet row found, so Counters is not advanced.
                outletId = cursor.getLong(cursor.getColumnIndex("OL_Id"));
            } else {
                outletId = Long.MAX_VALUE;
            }
        }
        final long id;
        // Only in this branch is a new id consumed and a row inserted. Calling getNewOutlet twice
        // without finishing the first outlet returns the same id both times.
        if (outletId == Long.MAX_VALUE) {
            id =  Counters.getNewOutletId();
            DbOutlet.createOutlet(id);
        } else {
            id = outletId;
        }
        // The outlet is reloaded through the normal path, so it carries the row's stored values
        // and its available transactions.
        return loadFromCursor(id);
    }
    //</editor-fold>

    //<editor-fold desc="cancel">
    public void cancel() {
        // Locks on the instance so that cancelling cannot interleave with a save or finalSave on
        // the same object.
        synchronized (this) {
            DbOutlet.cancelEdit(mOutletId);
        }
    }
    //</editor-fold>

    //<editor-fold desc="finalSave">
    public void finalSave() {
        synchronized (this) {
            // Locks on the instance like save and cancel. This ends the edit that create or the
            // setters started.
            DbOutlet.finalSaveOutlet(mOutletId);
        }
    }
    //</editor-fold>

    //<editor-fold desc="loadFromCursor">
    protected static Outlet loadFromCursor(Long outletId) {
        // Only the ActivityName and Enabled columns are requested. try-with-resources closes the
        // cursor after the overload below has finished reading it.
        try (Cursor cursor = MainDbProvider.query(DbActivityTemplates.getAvailableActivitiesSql(outletId, "ActivityName,Enabled"))) {
            return loadFromCursor(cursor, outletId);
        }
    }

    /**
     * moveToNext starts from the cursor's current position, so the cursor must be positioned
     * before its first row, as a freshly queried one is. Otherwise leading rows are skipped.
     */
    protected static Outlet loadFromCursor(Cursor cursorAvailableTransactions, Long aOutletId) {
        Outlet outlet;
        List<eTransactions> transactions = new ArrayList<>();
        HashMap<eTransactions, Boolean> soutletVisible = new HashMap<>();
        while (cursorAvailableTransactions.moveToNext()) {
            String transactionName = cursorAvailableTransactions.getString(cursorAvailableTransactions.getColumnIndex("ActivityName"));
            int visibleValue = cursorAvailableTransactions.getInt(cursorAvailableTransactions.getColumnIndex("Enabled"));
            // Only the value 1 counts as visible. For example, 0 or 2 gives false.
            boolean isVisible = visibleValue == 1;
            eTransactions transaction = eTransactions.fromName(transactionName);
            // Activities that are no visit transaction (e.g. act_Debts) are steps of the new visit shell only.
            if (transaction == null) continue;
            transactions.add(transaction);
            soutletVisible.put(transaction, isVisible);
        }
        // The edited-outlet query is passed first and the stored-outlet query second, which puts
        // an unfinished edit ahead of the stored version for the same id.
        try (Cursor cursor = MainDbProvider.queryFindFirstResult(DbOutlet.getEditedOutlet(aOutletId),
                                                                    DbOutlet.getOutlet(aOutletId))) {
            if (cursor.moveToFirst()) {
                long outletId = cursor.getLong(cursor.getColumnIndex("OL_Id"));
                int OLSubType_Id = cursor.getInt(cursor.getColumnIndex("OLSubType_Id"));
                int Area_Id = cursor.getInt(cursor.getColumnIndex("Area_Id"));
                String GeographyId = cursor.getString(cursor.getColumnIndex("GeographyId"));
                // The preference lookup runs for every load, even when the row already has a
                // geography.
                String prefGeography = getPrefGeographyId();
                // The fallback applies only when the preference resolves to a non-empty id and the
                // row's GeographyId is null or empty. For example, a blank GeographyId with a
                // preferred id of "{g}" becomes "{g}". It is stored on the next save, not here.
                if (!TextUtils.isEmpty(prefGeography) && TextUtils.isEmpty(GeographyId)){
                    // A value lacking a leading brace is wrapped, so "g" becomes "{g}".
                    GeographyId = prefGeography.startsWith("{") ? prefGeography :"{"+prefGeography+"}";
                }
                String name = cursor.getString(cursor.getColumnIndex("OLName"));
                String tradingName = cursor.getString(cursor.getColumnIndex("OLTradingName"));
                String director = cursor.getString(cursor.getColumnIndex("OLDirector"));
                String address = cursor.getString(cursor.getColumnIndex("OLAddress"));
                String deliveryAddress = cursor.getString(cursor.getColumnIndex("OLDeliveryAddress"));
                String phone = cursor.getString(cursor.getColumnIndex("OLTelephone"));
                String fax = cursor.getString(cursor.getColumnIndex("OLFax"));
                String email = cursor.getString(cursor.getColumnIndex("OLEmail"));
                String accountant = cursor.getString(cursor.getColumnIndex("OLAccountant"));
                String accountantPhone = cursor.getString(cursor.getColumnIndex("OLAccountantPhone"));
                String markManager = cursor.getString(cursor.getColumnIndex("OLMarkManager"));
                String markManagerPhone = cursor.getString(cursor.getColumnIndex("OLMarkManagerPhone"));
                String purchManager = cursor.getString(cursor.getColumnIndex("OLPurchManager"));
                double juliandayOpenTime = cursor.getDouble(cursor.getColumnIndex("OLOpenTime"));
                double juliandayCloseTime = cursor.getDouble(cursor.getColumnIndex("OLCloseTime"));
                double juliandayBreakTimeFrom = cursor.getDouble(cursor.getColumnIndex("OLBreakTimeFrom"));
                double juliandayBreakTimeTo = cursor.getDouble(cursor.getColumnIndex("OLBreakTimeTo"));
                String zkpo = cursor.getString(cursor.getColumnIndex("ZKPO"));
                String ipn = cursor.getString(cursor.getColumnIndex("IPN"));
                String vatn = cursor.getString(cursor.getColumnIndex("VATN"));
                String rr = cursor.getString(cursor.getColumnIndex("RR"));
                int networkId = cursor.getInt(cursor.getColumnIndex("Network_Id"));
                int iExternalFmtId = cursor.getColumnIndex("ExternalFormat_ID");
                // A NULL ExternalFormat_ID becomes -1, and filledValues turns -1 back into NULL.
                int externalFmtIdValue = cursor.isNull(iExternalFmtId) ? -1 : cursor.getInt(iExternalFmtId);
                double size = cursor.getDouble(cursor.getColumnIndex("OLSize"));
                double whSize = cursor.getDouble(cursor.getColumnIndex("OLWHSize"));
                // VisitRate_Id and CashFloW_Id are read with getShort, so NULL arrives as 0, which
                // filledValues writes back as NULL.
                short outletVisitRateId = cursor.getShort(cursor.getColumnIndex("VisitRate_Id"));
                short stockCoverDays = cursor.getShort(cursor.getColumnIndex("OLStockCoverDays"));
                short deliveryDelay = cursor.getShort(cursor.getColumnIndex("DeliveryDelay"));
                short cashFlowId = cursor.getShort(cursor.getColumnIndex("CashFloW_Id"));
                String code = cursor.getString(cursor.getColumnIndex("Ol_Code"));
                int proximity = cursor.getInt(cursor.getColumnIndex("Proximity"));
                int location = cursor.getInt(cursor.getColumnIndex("Location"));
                int visitFrequency = cursor.getInt(cursor.getColumnIndex("VisitFrequency"));
                String bankCode = cursor.getString(cursor.getColumnIndex("BankCode"));
                String bankName = cursor.getString(cursor.getColumnIndex("BankName"));
                String bankAddress = cursor.getString(cursor.getColumnIndex("BankAddress"));
                String ownerId = cursor.getString(cursor.getColumnIndex("OrgstructureId"));
                String contractNumber = cursor.getString(cursor.getColumnIndex("ContractNumber"));
                double juliandayContractDate = cursor.getDouble(cursor.getColumnIndex("ContractDate"));
                String parentCompId = cursor.getString(cursor.getColumnIndex("ParentComp_Id"));
                double juliandayCreationDate = cursor.getDouble(cursor.getColumnIndex("CreationDate"));
                String cpCode = cursor.getString(cursor.getColumnIndex("CPCode"));
                int dcAllow = cursor.getInt(cursor.getColumnIndex("DC_Allow"));
                int iDistrCenter = cursor.getColumnIndex("OLDistributionCentre");
                // A NULL distribution centre becomes -1, which filledValues turns back into NULL.
                long distrCenterValue = cursor.isNull(iDistrCenter) ? -1 : cursor.getLong(iDistrCenter);
                double distrShare = cursor.getDouble(cursor.getColumnIndex("OlDistributionShare"));
                short dcDelivery = cursor.getShort(cursor.getColumnIndex("DC_Delivery"));
                short dcPayer = cursor.getShort(cursor.getColumnIndex("DC_Payer"));
                short licenseUsage = cursor.getShort(cursor.getColumnIndex("LicenseUsage"));
                double juliandayContractDateFinish = cursor.getDouble(cursor.getColumnIndex("ContractDateFinish"));
                int atId = cursor.getInt(cursor.getColumnIndex("AT_ID"));
                int custId = cursor.getInt(cursor.getColumnIndex("Cust_Id"));
                String visitCycleId = cursor.getString(cursor.getColumnIndex("VisitCycle"));
                String visitFrequencyText = cursor.getString(cursor.getColumnIndex("VisitFrequencyText"));
                String visitingDay = cursor.getString(cursor.getColumnIndex("VisitingDay"));
                double juliandayNextDayVisitFarmer = cursor.getDouble(cursor.getColumnIndex("NextDayVisitUser1"));
                double juliandayNextDayVisitHunter = cursor.getDouble(cursor.getColumnIndex("NextDayVisitUser2"));
                int status = cursor.getInt(cursor.getColumnIndex("Status"));
                int syncStatus = cursor.getInt(cursor.getColumnIndex("SyncStatus"));
                // Argument order follows the constructor, with externalFmtIdValue last. The
                // transaction list and map built above are shared with the new object.
                outlet = new Outlet(transactions, soutletVisible, outletId, OLSubType_Id, Area_Id, GeographyId,
                        name, tradingName, director, address, deliveryAddress, phone, fax, email, accountant,
                        accountantPhone, markManager, markManagerPhone, purchManager, juliandayOpenTime,
                        juliandayCloseTime, juliandayBreakTimeFrom, juliandayBreakTimeTo,
                        zkpo, ipn, vatn, rr,
                        networkId, size, whSize, outletVisitRateId, stockCoverDays, deliveryDelay, cashFlowId,
                        code, proximity, location, visitFrequency, bankCode, bankName, bankAddress,
                        ownerId, contractNumber, juliandayContractDate, parentCompId, juliandayCreationDate,
                        cpCode, dcAllow, distrCenterValue, distrShare, dcDelivery, dcPayer, licenseUsage,
                        juliandayContractDateFinish, atId, custId, visitCycleId, visitFrequencyText, visitingDay, juliandayNextDayVisitFarmer,
                        juliandayNextDayVisitHunter, status, syncStatus, externalFmtIdValue);
            } else {
                // No row from either query means the id is unknown, and callers receive null.
                outlet = null;
            }
        }
        return outlet;
    }
    //</editor-fold>

    /**
     * Geography id for new outlets from the preferences, wrapped in braces.
     *
     * @return the id if it exists in tblGeography
     */
    public static String getPrefGeographyId() {
        // The preference value is brace-wrapped before lookup, so "g" and "{g}" both query for
        // "{g}".
        String geographyId = Preferences.getObj().S_GEOGRAPHY_ID_FOR_NEW_OUTLET.get();
        if (!geographyId.startsWith("{"))
            geographyId = "{" + geographyId + "}";
        // Single quotes are doubled so the value stays one SQL string literal. For example,
        // "{a'b}" becomes '{a''b}'. The result is what tblGeography holds for that id, or whatever
        // queryForString yields when no row matches.
        return MainDbProvider.queryForString("SELECT GeographyId FROM tblGeography WHERE GeographyId='"+geographyId.replace("'", "''")+"'");
    }

    //<editor-fold desc="save">
    public void save() {
        // Builds the full column set and writes it under the instance lock, so concurrent save,
        // cancel and finalSave calls on one object run one at a time.
        synchronized (this) {
            ContentValues cv = filledValues();
            DbOutlet.saveOutlet(mOutletId, cv);
        }
    }
    //</editor-fold>

    //<editor-fold desc="filledValues">
    protected ContentValues filledValues() {
        // Writes every persisted column on each save, not only the changed one. Sentinel values
        // become NULL: -1 or -2 for Network_Id, -1 for ExternalFormat_ID and OLDistributionCentre,
        // 0 for VisitRate_Id, CashFloW_Id, Proximity, Location and ContractDateFinish, and an
        // empty code for CPCode.
        final ContentValues cv = new ContentValues();
        cv.put("OL_Id", mOutletId);
        cv.put("OLSubType_Id", mSubTypeId);
        cv.put("Area_Id", mAreaId);
        cv.put("GeographyId", mGeographyId);
        cv.put("OLName", mName);
        cv.put("OLTradingName", mTraidingName);
        cv.put("OLDirector", mDirector);
        cv.put("OLAddress", mAddress);
        cv.put("OLDeliveryAddress", mDeliveryAddress);
        cv.put("OLTelephone", mPhone);
        cv.put("OLFax", mFax);
        cv.put("OLEmail", mEmail);
        cv.put("OLAccountant", mAccountant);
        cv.put("OLAccountantPhone", mAccountantPhone);
        cv.put("OLMarkManager", mMarkManager);
        cv.put("OLMarkManagerPhone", mMarkManagerPhone);
        cv.put("OLPurchManager", mPurchManager);
        cv.put("OLOpenTime", mJuliandayOpenTime);
        cv.put("OLCloseTime", mJuliandayCloseTime);
        cv.put("OLBreakTimeFrom", mJuliandayBreakTimeFrom);
        cv.put("OLBreakTimeTo", mJuliandayBreakTimeTo);
        cv.put("ZKPO", mZkpo);
        cv.put("IPN", mIpn);
        cv.put("VATN", mVatN);
        cv.put("RR", mRR);
        // For example, a loaded NULL Network_Id is read by getInt as 0 and saved as 0, while -1 or
        // -2 are saved as NULL.
        cv.put("Network_Id", (mNetworkId == -2) || (mNetworkId == -1) ? null : mNetworkId);
        cv.put("ExternalFormat_ID", mExternalFormatId == -1 ? null : mExternalFormatId);
        cv.put("OLSize", mSize);
        cv.put("OLWHSize", mWHSize);
        cv.put("VisitRate_Id", mVisitRateId == 0 ? null : mVisitRateId);
        cv.put("OLStockCoverDays", mStockCoverDays);
        cv.put("DeliveryDelay", mDeliveryDelay);
        cv.put("CashFloW_Id", mCashFlowId == 0 ? null : mCashFlowId);
        cv.put("Ol_Code", mCode);
        cv.put("Proximity", mProximity == 0 ? null : mProximity);
        cv.put("Location", mLocation == 0 ? null : mLocation);
        cv.put("VisitFrequency", mVisitFrequency);
        cv.put("BankCode", mBankCode);
        cv.put("BankName", mBankName);
        cv.put("BankAddress", mBankAddress);
        cv.put("OrgstructureId", mOwnerId);
        cv.put("ContractNumber", mContractNumber);
        cv.put("ContractDate", mJuliandayContractDate);
        cv.put("ParentComp_Id", mParentCompId);
        cv.put("CreationDate", mJuliandayCreationDate);
        // TextUtils.isEmpty treats both null and "" as empty, so either is stored as NULL.
        cv.put("CPCode", TextUtils.isEmpty(mCpCode) ? null : mCpCode);
        cv.put("DC_Allow", mDcAllow);
        cv.put("OLDistributionCentre", mDistrCenter == -1 ? null : mDistrCenter);
        cv.put("OlDistributionShare", mDistrShare);
        cv.put("DC_Delivery", mDcDelivery);
        cv.put("DC_Payer", mDcPayer);
        cv.put("LicenseUsage", mLicenseUsage);
        // A finish date of exactly 0 is stored as NULL. Since getDouble reads NULL as 0, a missing
        // finish date stays missing across saves.
        cv.put("ContractDateFinish", mJuliandayContractDateFinish == 0 ? null : mJuliandayContractDateFinish);
        cv.put("AT_ID", mAtId);
        cv.put("Cust_Id", mCustId);
        cv.put("VisitCycle", mVisitCycle);
        cv.put("VisitFrequencyText", mVisitFrequencyText);
        cv.put("VisitingDay", mVisitingDay);
        // The two next-visit values go to NextDayVisitUser1 and NextDayVisitUser2 unchanged,
        // matching the columns they were loaded from.
        cv.put("NextDayVisitUser1", mJuliandayNextDayVisitFarmer);
        cv.put("NextDayVisitUser2", mJuliandayNextDayVisitHunter);
        cv.put("Status", mStatus);
        cv.put("SyncStatus", mSyncStatus);
        cv.put("OrgstructureId", mOwnerId);
        return cv;
    }
    //</editor-fold>
}
