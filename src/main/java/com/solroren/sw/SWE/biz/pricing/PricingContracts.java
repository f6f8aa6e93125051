/*
 * Holds the pricing contracts of one outlet in a map keyed by contract PrctId, and tracks which of
 * them are shown as pages and which page is current. When pricing is enabled in preferences, the
 * outlet constructor loads the rows once. It then calls updateVisiblePages, which merges the
 * latest price-cut values, recalculates each contract and rebuilds the sorted page list.
 * Navigation methods move an index over that list, and finalSave or cancel ends the session by
 * saving or cancelling every contract and the working decline-participation set. The map, the page
 * list and the index travel together through a Parcel.
 */
package com.solroren.sw.SWE.biz.pricing;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.converters.JulianDay;
import com.solroren.sw.SWE.db.units.Outlets.DbOutletLifeLine;
import com.solroren.sw.SWE.db.units.Pricing.DbContractParticipationDecline;
import com.solroren.sw.SWE.db.units.Pricing.DbOutletContract;
import com.solroren.sw.corelib.db.binders.Preferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Class that will take care of contracts
 *
 */
public class PricingContracts extends HashMap<Integer, PROutletContractInfo> implements Parcelable {

    /**
     * HashMap is Serializable, so this fixes the stream identifier for this subclass.
     */
    private static final long serialVersionUID = 627100003435503353L;
    /**
     * Set once load has filled the map, so a second load call on the same object neither queries
     * nor adds rows again.
     */
    private boolean m_bIsLoaded;

    /**
     * Position in mContractPages, not a PrctId; getPrevContract can set it to -1, where
     * getCurrentContract fails until getNextContract moves it back to 0.
     */
    private int currentContract = 0;
    /**
     * PrctIds of the contracts shown as pages, kept in ascending order by updateVisiblePages.
     */
    private List<Integer> mContractPages;
    /**
     * One calculator reused for every recalculation done through UpdateContractInfo.
     */
    private PRContractInfoCalculator mContInfCalc = new PRContractInfoCalculator();

    /**
     * Without pricing enabled, the map and page list stay empty, so getCurrentContract would throw
     * on the empty list.
     */
    public PricingContracts(long nOL_ID) {
        mContractPages = new ArrayList<>();

        if (Preferences.getObj().B_PRICING_ENABLED.get()) {
            load(nOL_ID);
            updateVisiblePages();
        }
    }

    /**
     * Leaves the map and page list empty and loads nothing.
     */
    public PricingContracts() {
        mContractPages = new ArrayList<>(0);
    }

    /**
     * Reruns the page rebuild on the contracts already loaded without reading the outlet rows
     * again; this also resets the current page to the first one.
     */
    public void refresh() {
        if (Preferences.getObj().B_PRICING_ENABLED.get()) {
            updateVisiblePages();
        }
    }

    private void load(Long nOL_ID) {

        if (!m_bIsLoaded) {

            String[] projection = {
                    "PrctId",
                    "Name",
                    "Description",
                    "BonusId",
                    "HLCode",
                    "HLCodeConc",
                    "Coefficient",
                    "PriceCalcValue",
                    "PriceCorection",
                    "CalculationScheme",
                    "DateStart",
                    "DateEnd",
                    "MAD",
                    "State",
                    "StateDB",
                    "OLCard_id",
                    "Violation",
                    "ViolationDB",
                    "PromoSKU",
                    "ConcSKU",
                    "PriceOutTarget",
                    "PriceOutConc",
                    "OlContractId",
                    "Stock",
                    "Discount",
                    "ConcPriceCalcValue",
                    "IsReactivated",
                    "ActivationDate",
                    "MaxOLCardID",
                    "MaxStock",
            };

            boolean mIsReactivated;

            // Each row becomes one contract stored under its PrctId; a repeated PrctId replaces
            // the earlier entry.
            try (Cursor cursor = MainDbProvider.query(DbOutletContract.getOutletContractsUri(nOL_ID))) {
                while (cursor.moveToNext()) {
                    PROutletContractInfo info = new PROutletContractInfo();
                    info.m_nPrctId = cursor.getInt(cursor.getColumnIndex("PrctId"));
                    info.m_nOL_ID = nOL_ID;
                    info.m_strName = cursor.getString(cursor.getColumnIndex("Name"));
                    info.m_strDescription = cursor.getString(cursor.getColumnIndex("Description"));
                    info.m_nBonusId = cursor.getInt(cursor.getColumnIndex("BonusId"));
                    info.m_strHLCode = cursor.getString(cursor.getColumnIndex("HLCode"));
                    info.m_strHLCodeConc = cursor.getString(cursor.getColumnIndex("HLCodeConc"));
                    info.m_strTargetSKU = cursor.getString(cursor.getColumnIndex("PromoSKU"));
                    info.m_strConcSKU = cursor.getString(cursor.getColumnIndex("ConcSKU"));

                    // Any nonzero stored value counts as reactivated; finalSave later reports
                    // these contracts.
                    mIsReactivated = cursor.getInt(cursor.getColumnIndex("IsReactivated")) != 0;
                    info.m_bReactivated = mIsReactivated;

                    info.m_eStateDB = PROutletContractInfo.eContractState.fromInt(cursor.getInt(cursor.getColumnIndex("StateDB")));
                    // A stored state that maps to csUnknown is treated as csNew, so such rows
                    // count as unedited new contracts in the page and editability checks.
                    info.m_eStateDB = (info.m_eStateDB == PROutletContractInfo.eContractState.csUnknown) ? PROutletContractInfo.eContractState.csNew : info.m_eStateDB;
                    // The stored values are kept apart from the working ones filled below, so
                    // UpdateContractInfo can compare the saved violation with the recalculated
                    // state.
                    info.m_nViolationDB = (byte) (cursor.getInt(cursor.getColumnIndex("ViolationDB")));
                    info.m_dPriceOutTargetDB = cursor.getDouble(cursor.getColumnIndex("PriceOutTarget"));
                    info.m_dPriceOutConcDB = cursor.getDouble(cursor.getColumnIndex("PriceOutConc"));
                    info.m_nOlContractId = cursor.getLong(cursor.getColumnIndex("OlContractId"));
                    info.m_dStock = cursor.getDouble(cursor.getColumnIndex("Stock"));
                    info.m_dPriceCalcValueApr = cursor.getDouble(cursor.getColumnIndex("ConcPriceCalcValue"));
                    // The activation date is held as a Julian day and becomes the visit start
                    // date.
                    final double jd = cursor.getDouble(cursor.getColumnIndex("ActivationDate"));
                    info.m_dtStartVisitDate = JulianDay.julianDayToDate(jd);
                    info.m_dCurrentPercentDiscount = cursor.getDouble(cursor.getColumnIndex("Discount"));

                    info.m_eState = PROutletContractInfo.eContractState.fromInt(cursor.getInt(cursor.getColumnIndex("State")));
                    // The working state gets the same csUnknown-to-csNew rule as the stored state.
                    info.m_eState = (info.m_eState == PROutletContractInfo.eContractState.csUnknown) ? PROutletContractInfo.eContractState.csNew : info.m_eState;
                    info.m_nViolation = (byte) (cursor.getInt(cursor.getColumnIndex("Violation")));
                    info.m_dCoefficient = cursor.getDouble(cursor.getColumnIndex("Coefficient"));
                    // The single PriceCalcValue column seeds the relative price, percent discount
                    // and discount targets alike.
                    info.m_dTargetRelativePrice = info.m_dPriceCalcValue = cursor.getDouble(cursor.getColumnIndex("PriceCalcValue"));
                    info.m_dTargetPercentDiscount = info.m_dPriceCalcValue;
                    info.m_dTargetDiscount = info.m_dPriceCalcValue;
                    info.m_dPriceCorrection = cursor.getDouble(cursor.getColumnIndex("PriceCorection"));
                    info.m_nCalculationScheme = cursor.getInt(cursor.getColumnIndex("CalculationScheme"));
                    info.m_dtDateStart = JulianDay.julianDayToDate(cursor.getDouble(cursor.getColumnIndex("DateStart")));
                    info.m_dtDateEnd = JulianDay.julianDayToDate(cursor.getDouble(cursor.getColumnIndex("DateEnd")));
                    info.m_nOLCard_id = cursor.getLong(cursor.getColumnIndex("OLCard_id"));
                    info.m_nMaxLifeLineOLCard_id = cursor.getLong(cursor.getColumnIndex("MaxOLCardID"));
                    info.m_dMaxStock = cursor.getDouble(cursor.getColumnIndex("MaxStock"));
                    info.m_dMaxDiscountCurrent = cursor.getDouble(cursor.getColumnIndex("MAD"));
                    put(info.m_nPrctId, info);
                }
            }

            m_bIsLoaded = true;
        }
    }

    /**
     * A contract gets a page if its stored state is past csNew; a new contract gets one only when
     * its price cut is completed and it is actual. Every rebuild saves the contracts past csNew,
     * but never the new ones.
     */
    public void updateVisiblePages() {
        mContractPages.clear();
        currentContract = 0;
        //reset current contract to be a first one

        mergeWithActualPriceCut();

        // Each contract is recalculated before the page test, so the test sees fresh price-cut and
        // state values.
        for (Entry<Integer, PROutletContractInfo> item : entrySet()) {

            PROutletContractInfo contractInfo = item.getValue();

            UpdateContractInfo(contractInfo);

            if (contractInfo.m_eStateDB != PROutletContractInfo.eContractState.csNew || (IsPriceCutCompleted(contractInfo) && IsContractActual(contractInfo))) {
                if (contractInfo.m_eStateDB != PROutletContractInfo.eContractState.csNew) {
                    contractInfo.save();
                }

                mContractPages.add(item.getKey());
            }
        }
        // Sorting by PrctId gives a page order that does not depend on HashMap iteration order.
        Collections.sort(mContractPages);
    }

    /**
     * Recalculates unless the stored state is past csNew, the working state is csFinished and no
     * violation was stored; for example, a finished contract with ViolationDB 0 is left as is. For
     * a contract without a bonus, a change in active status or in the violation flag reports its
     * HLCode as changed and drops the working participation decline for that outlet contract.
     */
    private PROutletContractInfo UpdateContractInfo(PROutletContractInfo contInfo) {
        boolean wasActive = false;
        boolean wasViolation = false;

        if ((contInfo.m_eStateDB == PROutletContractInfo.eContractState.csNew)
                || !((contInfo.m_eState == PROutletContractInfo.eContractState.csFinished) && (contInfo.m_nViolationDB == 0))) {
            wasActive = contInfo.m_eState == PROutletContractInfo.eContractState.csActive;
            wasViolation = contInfo.m_nViolation != 0;

            //Calculate contract
            contInfo = mContInfCalc.Calculate(contInfo);

            boolean isActive = contInfo.m_eState == PROutletContractInfo.eContractState.csActive;
            boolean isViolation = contInfo.m_nViolation != 0;

            if (contInfo.m_nBonusId == 0 && ((wasActive != isActive) || (wasViolation != isViolation))) {
                DbOutletContract.contractStateChanged(contInfo.m_strHLCode);
                DbContractParticipationDecline.deleteWorkingContractDeclineParticipation(contInfo.m_nOlContractId);
            }
        }
        return contInfo;
    }

    /**
     * Recalculates the contract on the current page; like getCurrentContract, it throws when the
     * index is outside the page list.
     */
    public void UpdateCurrentContractInfo() {
        PROutletContractInfo contInf = getCurrentContract();
        UpdateContractInfo(contInf);
    }

    /**
     * Gets current contract
     *
     * @return Current PROutletContractInfo object.
     */
    public PROutletContractInfo getCurrentContract() {
        return get(mContractPages.get(currentContract));
    }

    /**
     * The argument is a position in the page list, not a PrctId.
     */
    public PROutletContractInfo getCurrentContract(Integer pageId) {
        return get(mContractPages.get(pageId));
    }

    /**
     * Set's current contract to be one provided in a param
     *
     * @param currentContract int
     */
    public void setCurrentContract(int currentContract) {
        // No range check is made; an index outside the page list only fails on the next
        // getCurrentContract call.
        this.currentContract = currentContract;
    }

    /**
     * Gets list of Integers, each integer is contract id
     *
     * @return List of Integer.
     */
    public List<Integer> getContractPages() {
        // Returns the live list, so changes made by the caller affect navigation.
        return mContractPages;
    }

    /**
     * Check if price cut is completed. Price cut is considered completed when m_dPriceOutTarget != 0 and(!) m_dPriceOutConc !=0 or calculation scheme is < 3
     * This must be applied only to contracts in New state.
     *
     * @param contInfo PROutletContractInfo
     */
    private boolean IsPriceCutCompleted(PROutletContractInfo contInfo) {
        // Example with a target price of 5 and a competitor price of 0: scheme 2 gives true,
        // scheme 3 gives false. A zero target price always gives false.
        return (contInfo.m_dPriceOutTarget != 0) && ((contInfo.m_nCalculationScheme < 3) ||
                (contInfo.m_dPriceOutConc != 0));
    }

    /**
     * Schemes 1 to 4 always count as actual; any other scheme needs a target price above the
     * calculated value, so 10 against 8 is actual and 8 against 8 is not.
     */
    private boolean IsContractActual(PROutletContractInfo contInfo) {
        return contInfo.m_nCalculationScheme == 1 || contInfo.m_nCalculationScheme == 2 || contInfo.m_nCalculationScheme == 3 || contInfo.m_nCalculationScheme == 4 || contInfo.m_dPriceOutTarget > contInfo.m_dPriceCalcValue;
    }

    /**
     * Sends every loaded PrctId as a string to the template dataset query, then overwrites the
     * working PriceOutTarget and PriceOutConc of the matching contract; a NULL column keeps the
     * value already held.
     */
    private void mergeWithActualPriceCut() {
        String[] prctIds = new String[this.size()];
        int j = 0;

        for (Iterator<Entry<Integer, PROutletContractInfo>> it = entrySet().iterator(); it.hasNext(); j++) {
            prctIds[j] = String.valueOf(it.next().getValue().m_nPrctId);
        }

        try (Cursor cursor = MainDbProvider.query(DbOutletContract.getOutletContractTemplateDatasetUri(prctIds))) {
            while (cursor.moveToNext()) {
                PROutletContractInfo info = super.get(cursor.getInt(cursor.getColumnIndex("PrctId")));
                info.m_dPriceOutTarget = cursor.isNull(cursor.getColumnIndex("PriceOutTarget")) ? info.m_dPriceOutTarget : cursor.getDouble(cursor.getColumnIndex("PriceOutTarget"));
                info.m_dPriceOutConc = cursor.isNull(cursor.getColumnIndex("PriceOutConc")) ? info.m_dPriceOutConc : cursor.getDouble(cursor.getColumnIndex("PriceOutConc"));
            }
        }
    }

    /**
     * Checks if contract is editable, based upon contract's state (only csNew are editable), and if there are active contracts with the same HLCode
     *
     * @return boolean
     */
    public boolean IsContractEditable() {
        // The current page's contract is the one checked, and it must be csNew in both its stored
        // and its working state.
        PROutletContractInfo firstContractByState = getCurrentContract();
        boolean editableHLCode = true;

        if (!((firstContractByState.m_eStateDB == PROutletContractInfo.eContractState.csNew)
                && (firstContractByState.m_eState == PROutletContractInfo.eContractState.csNew))) {
            //Only contracts in csNew state as considered as editable
            editableHLCode = false;
        }

        // The loop stops at the first active contract that shares the HLCode. The current contract
        // is also in the list, but since it is new in both states it never trips the test.
        // Example: if pages A and B share an HLCode and B is stored as active, A is not editable.
        final int nSize = mContractPages.size();
        //check if other contracts with this HLCode are active
        for (int i = 0; (editableHLCode == true) && (i < nSize); i++) {
            PROutletContractInfo ci = get(mContractPages.get(i));
            // The current contract's m_strHLCode must be non-null here.
            if (firstContractByState.m_strHLCode.equals(ci.m_strHLCode)) {
                if ((ci.m_eStateDB == PROutletContractInfo.eContractState.csActive) || (ci.m_eState == PROutletContractInfo.eContractState.csActive)) {
                    editableHLCode = false;
                }
            }
        }

        return editableHLCode;
    }

    /**
     * Moves to next contract if there is any and returns it
     *
     * @return returns PROutletContractInfo object, basically current contract.
     */
    public PROutletContractInfo getNextContract() {
        // Searches the entries for the PrctId on the next page. At the last page it returns null
        // and leaves the index unchanged; from index -1 it moves to page 0.
        if (hasNext()) {
            for (Entry<Integer, PROutletContractInfo> item : entrySet()) {
                if (item.getKey().equals(mContractPages.get(currentContract + 1))) {
                    PROutletContractInfo contractInfo = item.getValue();
                    currentContract++;
                    return contractInfo;
                }
            }
        }
        return null;
    }

    /**
     * Moves to previous contract, if possible and return that contract
     *
     * @return returns PROutletContractInfo object, basically current contract.
     */
    public PROutletContractInfo getPrevContract() {
        // Result stays null when there is no previous page.
        PROutletContractInfo result = null;
        if (hasPrev()) {
            for (Entry<Integer, PROutletContractInfo> item : entrySet()) {
                if (item.getKey().equals(mContractPages.get(currentContract - 1))) {
                    PROutletContractInfo contractInfo = item.getValue();
                    currentContract--;
                    result = contractInfo;
                    break;
                }
            }
        } else {
            // At the first page the index drops to -1. After that, hasNext holds for any non-empty
            // list, and getNextContract returns to page 0.
            currentContract = -1;
        }
        return result;
    }

    /**
     * Checks to see if it's possible to move to next contract
     *
     * @return boolean
     */
    public boolean hasNext() {
        // Example: with three pages, index 1 gives 3 >= 3, which is true; index 2 gives 3 >= 4,
        // which is false.
        return mContractPages.size() >= currentContract + 2;
    }

    /**
     * Checks if is it possible to move to previous contract
     *
     * @return boolean
     */
    public boolean hasPrev() {
        return currentContract > 0;
    }

    /**
     * Calls final save for all contracts in list
     */
    public void finalSave() {
        // Covers all loaded contracts, not just those with pages, and skips any whose working
        // state is still csNew.
        for (Entry<Integer, PROutletContractInfo> item : entrySet()) {
            PROutletContractInfo contractInfo = item.getValue();
            if (contractInfo.m_eState != PROutletContractInfo.eContractState.csNew) {
                contractInfo.finalSave();
                SaveOutletLifeLine(contractInfo);

                if (contractInfo.m_bReactivated) {
                    DbOutletContract.contractReactivated(contractInfo.m_nPrctId, contractInfo.m_nOlContractId);
                }
            }
        }
        //Process working set of decline participation
        DbContractParticipationDecline.finalSaveContractDeclineParticipationAll();
    }

    /**
     * Calls cancel.
     */
    public void cancel() {
        // Cancels every loaded contract, including contracts that never got a page.
        for (Entry<Integer, PROutletContractInfo> item : entrySet()) {
            item.getValue().cancel();
        }

        //Cleanup decline part working table.
        DbContractParticipationDecline.deleteWorkingSet();
    }

    /**
     * Saving outlet participation by bonus_id.
     *
     * @param contractInfo PROutletContractInfo object.
     */
    private void SaveOutletLifeLine(PROutletContractInfo contractInfo) {
        // Only bonus contracts that are active and have no violation record the outlet life line,
        // using the highest OLCard id read at load.
        if ((contractInfo.m_nBonusId != 0) && (contractInfo.m_nViolation == 0)
                && (contractInfo.m_eState == PROutletContractInfo.eContractState.csActive)) {
            DbOutletLifeLine.saveOutletLifeLine(contractInfo.m_nOlContractId, contractInfo.m_nMaxLifeLineOLCard_id);
        }
    }


    // Parcelable
    protected PricingContracts(Parcel in) {
        // Fields are read in the order writeToParcel writes them: an int, a byte, the pages, then
        // the contracts, each put back under its PrctId as load puts it.
        currentContract = in.readInt();
        m_bIsLoaded = in.readByte() != 0;
        // mContInfCalc is not written to the parcel; its field initializer gives the restored
        // object a fresh calculator.
        mContractPages = new ArrayList<>();
        in.readList(mContractPages, Integer.class.getClassLoader());
        for (PROutletContractInfo info : in.createTypedArrayList(PROutletContractInfo.CREATOR)) {
            put(info.m_nPrctId, info);
        }
    }

    /**
     * Android uses this creator to rebuild the object from a parcel through the protected
     * constructor.
     */
    public static final Creator<PricingContracts> CREATOR = new Creator<PricingContracts>() {
        @Override
        public PricingContracts createFromParcel(Parcel in) {
            return new PricingContracts(in);
        }

        @Override
        public PricingContracts[] newArray(int size) {
            return new PricingContracts[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are set.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(currentContract);
        dest.writeByte((byte) (m_bIsLoaded ? 1 : 0));
        dest.writeList(mContractPages);
        // The map values are copied into a list because writeTypedList takes a List. Their order
        // follows map iteration, which does not matter because the reading constructor re-keys
        // each contract by PrctId.
        dest.writeTypedList(new ArrayList<>(values()));
    }
}
