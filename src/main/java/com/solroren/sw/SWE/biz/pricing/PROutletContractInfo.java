/*
 * Holds one outlet pricing contract (its prices, discounts, product codes, dates, violation count
 * and state) and carries it between Android components as a Parcelable and into the database
 * through DbOutletContract. The state methods Activate, Finish and Deactivate change m_eState and
 * then call save. save builds a ContentValues row in filledValues, which assigns an id from
 * Counters the first time, and hands the row to DbOutletContract.saveOutletContract. The Parcel
 * constructor and writeToParcel share one fixed field order, so they must change together. Several
 * fields, such as the DB-suffixed copies and the relative prices, travel in the parcel and take
 * part in equals but are not written by save.
 */
package com.solroren.sw.SWE.biz.pricing;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

import com.solroren.dbProviders.mainDb.converters.JulianDay;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.binders.Counters;
import com.solroren.sw.SWE.db.units.Pricing.DbContractParticipationDecline;
import com.solroren.sw.SWE.db.units.Pricing.DbOutletContract;

import java.util.Date;
import java.util.Objects;

public class PROutletContractInfo implements Parcelable
{
	/**
	 * Contract lifecycle states, each tied to the integer code written to the State column and to
	 * the parcel.
	 */
	public enum eContractState
	{
		csNew(-1),
		csFinished(0),
		csActive(1),
		csUnknown(2);
		
		private final int value;
		eContractState(int value) {
	        this.value = value;
	    }
	    public int getValue() { return value; }
	    
	    // helpers
	    public boolean equalsEContractState(eContractState other)
	    {
	    	// Compares the integer codes rather than enum identity; other must be non-null because
	    	// its field is read directly.
	    	return this.value == other.value;
	    }
	    
	    /**
	     * Reverse lookup from code to constant, filled once when the enum class loads; each code
	     * from -1 to 2 maps to exactly one constant.
	     */
	    static SparseArray<eContractState> intToMap = new SparseArray<eContractState>();
	    static 
	    {
	    	for(eContractState st : eContractState.values())
	    	{
	    		intToMap.put(st.value, st);
	    	}		    	
	    }
	    public static eContractState fromInt(int i)
	    {
	    	// Codes outside -1..2 are clamped to 2 before the lookup, so fromInt(5) and
	    	// fromInt(-7) both give csUnknown, while fromInt(-1) gives csNew.
	    	if(i<-1 || i>2) i = 2;// csUnknown
	    	// Falls back to csUnknown when the map has no entry, so this method never returns
	    	// null.
	    	eContractState state = intToMap.get(i);
	    	return (state==null)?eContractState.csUnknown:state;
	    }    
	}
	
	public long m_nMaxLifeLineOLCard_id;
	
	public int m_nPrctId;
	public double m_dPriceOutTarget;
	public double m_dPriceOutTargetDB;
	public double m_dPriceOutConc;
	public double m_dPriceOutConcDB;
	public double m_dTargetDiscount;
	public double m_dTargetPercentDiscount;
	public double m_dPriceCalcValue;
	public double m_dPriceCalcValueApr;
	public double m_dDiscount;
	public double m_dPercentDiscount;
	public double m_dStock;
	public double m_dMaxStock;
	public double m_dPriceCorrection;
	
	public String m_strName;
	public String m_strDescription;
	public String m_strHLCode; 
	public String m_strHLCodeConc;
	public String m_strTargetSKU;
	public String m_strConcSKU;
	public String m_strCancelReason;
	public Integer m_nBonusId;
	
	public double m_dDiscountPercentRTR;
	public double m_dConcRTR;
	public double m_dStandartRTR;
	public double m_dCurrentPercentDiscount;
	public double m_dPriceCalcValueAprCorr;
	public boolean m_bBonusWasOrdered;
	public boolean m_bReactivated;
	
	public Date m_dtStartVisitDate;
	public Date m_dtDateStart;
	public Date m_dtDateEnd;	
	
	public long m_nOL_ID;
	public double m_dCoefficient;
	public double m_dTargetRelativePrice;
	public double m_dRelativePrice;
	public double m_dRelativePriceCorr;
	public double m_dCurrentRelativePrice;
	public double m_dCurrentDiscount;
	
	public int m_nCalculationScheme;
	public long m_nOlContractId;
	public long m_nOLCard_id;
	public int m_nViolation;
	public int m_nViolationDB;
	public int m_iCurrentPayForm_id;
	
	/**
	 * Working state changed by Activate, Finish and Deactivate and written to the State column;
	 * m_eStateDB beside it is only parceled and compared.
	 */
	public eContractState m_eState;
	public eContractState m_eStateDB;
	
	public double m_dMaxDiscountCurrent;
	
	/**
	 * Sets every string to "" and every date to the current time, so that equals, writeToParcel
	 * and filledValues, which read them without null checks, work on a fresh object;
	 * m_nCalculationScheme and m_nOL_ID start at -1 while the ids start at 0.
	 */
	public PROutletContractInfo()
	{
		m_nPrctId = 0;
        m_nOlContractId = 0;
		m_dPriceOutTarget = 0;
		m_dPriceOutTargetDB = 0;
		m_dPriceOutConc = 0;
		m_dPriceOutConcDB = 0;
		m_dTargetDiscount = 0;
		m_dTargetPercentDiscount = 0;
		m_dPriceCalcValue = 0;
		m_dPriceCalcValueApr = 0;
		m_dDiscount = 0;
		m_dPercentDiscount = 0;
		m_dStock = 0;
		m_dPriceCorrection = 0;
		
		// Boxed Integer; Activate unboxes it in a comparison, so it has to be non-null there.
		m_nBonusId = 0;
		
		m_dtStartVisitDate = new Date();
		m_nCalculationScheme = -1;
		m_nOL_ID = -1;
		m_nOLCard_id = 0;

		// A new contract starts as csNew, the only state from which Activate succeeds.
		m_eState = eContractState.csNew;
		m_eStateDB = eContractState.csNew;
		m_nViolation = 0;	
		m_nViolationDB = 0;

		m_strName = "";
		m_strDescription = "";
		m_strHLCode = ""; 
		m_strHLCodeConc = "";
		m_strTargetSKU = "";
		m_strConcSKU = "";
		m_strCancelReason = "";
		
		m_dtDateStart = new Date();		
		m_dtDateEnd = new Date();
		
		m_dCoefficient = 0;
		
		m_nMaxLifeLineOLCard_id = 0;
		
		m_bReactivated = false;
		m_dStandartRTR = 0;
		m_dConcRTR = 0;
		m_dDiscountPercentRTR = 0;		
		m_dCurrentPercentDiscount = 0;
		m_dPriceCalcValueAprCorr = 0;
		
		m_dMaxDiscountCurrent = 0;
		
		m_bBonusWasOrdered = false;
		m_iCurrentPayForm_id = 0;
	}
	
    // READER VIA PARCELABLE
	
    protected PROutletContractInfo(Parcel in) 
    {
    	// Reads in exactly the order writeToParcel writes, including the dates, m_nBonusId,
    	// m_eState and m_eStateDB at the end.
    	m_nPrctId = in.readInt();
		// m_dMaxDiscountCurrent is read second, right after m_nPrctId, mirroring writeToParcel
		// rather than the order of the field declarations.
		m_dMaxDiscountCurrent = in.readDouble();
    	
		m_dPriceOutTarget = in.readDouble();
		m_dPriceOutTargetDB = in.readDouble();
		m_dPriceOutConc = in.readDouble();
		m_dPriceOutConcDB = in.readDouble();
		m_dTargetDiscount = in.readDouble();
		m_dTargetPercentDiscount = in.readDouble();
		m_dPriceCalcValue = in.readDouble();
		m_dPriceCalcValueApr = in.readDouble();
		m_dDiscount = in.readDouble();
		m_dPercentDiscount = in.readDouble();
		m_dStock = in.readDouble();
		m_dPriceCorrection = in.readDouble();
		
		m_strName = in.readString();
		m_strDescription = in.readString();
		m_strHLCode = in.readString(); 
		m_strHLCodeConc = in.readString();
		m_strTargetSKU = in.readString();
		m_strConcSKU = in.readString();
		m_strCancelReason = in.readString();
		
		m_dCoefficient = in.readDouble();
        
		m_nCalculationScheme = in.readInt();
		m_nOL_ID = in.readLong();
		m_nOlContractId = in.readLong();
		m_nOLCard_id = in.readLong();
		
		m_nViolation = in.readInt();
		m_nViolationDB = in.readInt();
		// Booleans travel as a single byte, and any nonzero byte reads back as true.
		m_bReactivated = (in.readByte() != 0);
		
		m_dStandartRTR = in.readDouble();
		m_dConcRTR = in.readDouble();
		m_dDiscountPercentRTR = in.readDouble();
		m_nMaxLifeLineOLCard_id = in.readLong();
		m_dMaxStock = in.readDouble();
		m_dCurrentPercentDiscount = in.readDouble();
		m_dPriceCalcValueAprCorr = in.readDouble();

		m_dTargetRelativePrice = in.readDouble();
		m_dRelativePrice = in.readDouble();
		m_dRelativePriceCorr = in.readDouble();
		m_dCurrentRelativePrice = in.readDouble();
		m_dCurrentDiscount = in.readDouble();

		m_bBonusWasOrdered = in.readByte() != 0;
		m_iCurrentPayForm_id = in.readInt();

		// Dates are rebuilt from epoch milliseconds, so the value read is exactly what getTime
		// returned on the writing side.
		m_dtStartVisitDate = new Date(in.readLong());
		m_dtDateStart = new Date(in.readLong());
		m_dtDateEnd = new Date(in.readLong());
		// readValue restores a boxed value that may be null, unlike the primitive reads above.
		m_nBonusId = (Integer) in.readValue(Integer.class.getClassLoader());
		// State codes pass through fromInt, so an unknown code becomes csUnknown rather than
		// failing.
		m_eState = eContractState.fromInt(in.readInt());
		m_eStateDB = eContractState.fromInt(in.readInt());
    }
	
    // WRITER VIA PARCELABLE
	
	@Override
	public void writeToParcel(Parcel dest, int flags) 
	{
		// The write order here is a contract with the Parcel constructor; adding a field means
		// inserting its write and its read at the same position in both.
		dest.writeInt(m_nPrctId);
		dest.writeDouble(m_dMaxDiscountCurrent);
		
		dest.writeDouble(m_dPriceOutTarget);
		dest.writeDouble(m_dPriceOutTargetDB);
		dest.writeDouble(m_dPriceOutConc);
		dest.writeDouble(m_dPriceOutConcDB);
		dest.writeDouble(m_dTargetDiscount);
		dest.writeDouble(m_dTargetPercentDiscount);
		dest.writeDouble(m_dPriceCalcValue);
		dest.writeDouble(m_dPriceCalcValueApr);
		dest.writeDouble(m_dDiscount);
		dest.writeDouble(m_dPercentDiscount);
		dest.writeDouble(m_dStock);
		dest.writeDouble(m_dPriceCorrection);

		dest.writeString(m_strName);
		dest.writeString(m_strDescription);
		dest.writeString(m_strHLCode); 
		dest.writeString(m_strHLCodeConc);
		dest.writeString(m_strTargetSKU);
		dest.writeString(m_strConcSKU);
		dest.writeString(m_strCancelReason);
		
		dest.writeDouble(m_dCoefficient);
		
		dest.writeInt(m_nCalculationScheme);
        dest.writeLong(m_nOL_ID);
        dest.writeLong(m_nOlContractId);
        dest.writeLong(m_nOLCard_id);
        
        dest.writeInt(m_nViolation);
        dest.writeInt(m_nViolationDB);
        // Written as 1 or 0 to match the nonzero test on read.
        dest.writeByte((byte) (m_bReactivated ? 1 : 0));
		
		dest.writeDouble(m_dStandartRTR);
		dest.writeDouble(m_dConcRTR);
		dest.writeDouble(m_dDiscountPercentRTR);
		dest.writeLong(m_nMaxLifeLineOLCard_id);
		dest.writeDouble(m_dMaxStock);
		dest.writeDouble(m_dCurrentPercentDiscount);
		dest.writeDouble(m_dPriceCalcValueAprCorr);
		
		dest.writeDouble(m_dTargetRelativePrice);
		dest.writeDouble(m_dRelativePrice);
		dest.writeDouble(m_dRelativePriceCorr);
		dest.writeDouble(m_dCurrentRelativePrice);
		dest.writeDouble(m_dCurrentDiscount);

		dest.writeByte((byte) (m_bBonusWasOrdered ? 1 : 0));
		dest.writeInt(m_iCurrentPayForm_id);

		// getTime is called directly, so all three dates must be set before parceling.
		dest.writeLong(m_dtStartVisitDate.getTime());
		dest.writeLong(m_dtDateStart.getTime());
		dest.writeLong(m_dtDateEnd.getTime());
		// writeValue tags the value with its type, which lets a null bonus id survive the round
		// trip.
		dest.writeValue(m_nBonusId);
		// Only the integer code is written; fromInt turns it back into the constant on read.
		dest.writeInt(m_eState.getValue());
		dest.writeInt(m_eStateDB.getValue());
	}

	@Override
	public int describeContents() 
	{
		// No file descriptors are written, so no content flags are reported.
		return 0;
	}

    // CREATOR VIA PARCELABLE
    
    public static final Parcelable.Creator<PROutletContractInfo> CREATOR = new Parcelable.Creator<PROutletContractInfo>() 
	{
		@Override
		public PROutletContractInfo createFromParcel(Parcel in) 
		{
			// Delegates to the Parcel constructor, which reads the fields in writeToParcel order.
			return new PROutletContractInfo(in);
		}
		
		@Override
		public PROutletContractInfo[] newArray(int size) 
		{
			return new PROutletContractInfo[size];
		}
	};
	
	// HELPERS	
	public final int GetStateStrId()
	{
		// Maps the working state to a string resource id. csActive shows as failed when
		// m_nViolation is nonzero. csUnknown matches no case and leaves 0, which is not a valid
		// resource id.
		int nStrId = 0;
        switch (m_eState)
        {
	        case csNew:
        		nStrId = R.string.label_pricing_contract_state_new;
        		break;
	        case csActive:
				nStrId = (m_nViolation == 0) ? R.string.label_pricing_contract_state_active : R.string.label_pricing_contract_state_failed;
				break;
	        case csFinished:
        		nStrId = R.string.label_pricing_contract_state_finished;
	        	break;
        }
        return nStrId;
	}	
	
	/**
	 * True only for values from 0 up to m_dPriceCalcValue inclusive. With m_dPriceCalcValue at 10,
	 * the values 0 and 10 pass while -1 and 10.5 fail, and a negative m_dPriceCalcValue lets
	 * nothing pass.
	 */
	public final boolean CheckPriceCalcValueApr(double dPriceCalcValueApr)
	{
		return dPriceCalcValueApr >= 0 && dPriceCalcValueApr <= m_dPriceCalcValue;
	}
	
	// EQUIVALENCE

	@Override
	public boolean equals(Object o)
	{
		// Compares every field. Doubles use ==, so NaN never equals itself and 0.0 equals -0.0.
		// Most String and Date fields on this side are dereferenced directly, so they must be
		// non-null.
		if (!(o instanceof PROutletContractInfo)) return false;
		PROutletContractInfo that = (PROutletContractInfo) o;
		return that.canEqual(this) &&
				m_nPrctId == that.m_nPrctId &&
				m_dMaxDiscountCurrent == that.m_dMaxDiscountCurrent &&
				Objects.equals(m_dtStartVisitDate, that.m_dtStartVisitDate) &&
				m_dPriceOutTarget == that.m_dPriceOutTarget &&
				m_dPriceOutTargetDB == that.m_dPriceOutTargetDB &&
				m_dPriceOutConc == that.m_dPriceOutConc &&
				m_dPriceOutConcDB == that.m_dPriceOutConcDB &&
				m_dTargetDiscount == that.m_dTargetDiscount &&
				m_dTargetPercentDiscount == that.m_dTargetPercentDiscount &&
				m_dPriceCalcValue == that.m_dPriceCalcValue &&
				m_dPriceCalcValueApr == that.m_dPriceCalcValueApr &&
				m_dDiscount == that.m_dDiscount &&
				m_dPercentDiscount == that.m_dPercentDiscount &&
				m_dStock == that.m_dStock &&
				m_dPriceCorrection == that.m_dPriceCorrection &&
				m_strName.equals(that.m_strName) &&
				m_strDescription.equals(that.m_strDescription) &&
				m_dtDateStart.equals(that.m_dtDateStart) &&
				m_dtDateEnd.equals(that.m_dtDateEnd) &&
				m_strHLCode.equals(that.m_strHLCode) &&
				m_strHLCodeConc.equals(that.m_strHLCodeConc) &&
				m_strTargetSKU.equals(that.m_strTargetSKU) &&
				m_strConcSKU.equals(that.m_strConcSKU) &&
				m_dCoefficient == that.m_dCoefficient &&
				Objects.equals(m_nBonusId, that.m_nBonusId) &&
				m_nCalculationScheme == that.m_nCalculationScheme &&
				m_nOL_ID == that.m_nOL_ID &&
				m_nOlContractId == that.m_nOlContractId &&
				m_nOLCard_id == that.m_nOLCard_id &&
				m_eState.equalsEContractState(that.m_eState) &&
				m_eStateDB.equalsEContractState(that.m_eStateDB) &&
				m_nViolation == that.m_nViolation &&
				m_nViolationDB == that.m_nViolationDB &&
				m_bReactivated == that.m_bReactivated &&
				m_dStandartRTR == that.m_dStandartRTR &&
				m_dConcRTR == that.m_dConcRTR &&
				m_dDiscountPercentRTR == that.m_dDiscountPercentRTR &&
				m_nMaxLifeLineOLCard_id == that.m_nMaxLifeLineOLCard_id &&
				m_dMaxStock == that.m_dMaxStock &&
				m_dCurrentPercentDiscount == that.m_dCurrentPercentDiscount &&
				m_dPriceCalcValueAprCorr == that.m_dPriceCalcValueAprCorr &&
				m_dTargetRelativePrice == that.m_dTargetRelativePrice &&
				m_dRelativePrice == that.m_dRelativePrice &&
				m_dRelativePriceCorr == that.m_dRelativePriceCorr &&
				m_dCurrentRelativePrice == that.m_dCurrentRelativePrice &&
				m_dCurrentDiscount == that.m_dCurrentDiscount &&
				m_bBonusWasOrdered == that.m_bBonusWasOrdered &&
				m_iCurrentPayForm_id == that.m_iCurrentPayForm_id &&
				m_strCancelReason.equals(that.m_strCancelReason);
	}

	private boolean canEqual(Object other)
	{
		return other instanceof PROutletContractInfo;
	}
	
	/**
	 * The key is the widened m_nPrctId, not m_nOlContractId.
	 */
	public Long getKey() 	{ return (long)m_nPrctId; }
	/**
	 * Returns whatever status DbOutletContract.saveOutletContract reports for this contract's id
	 * and row.
	 */
	public int save() 
	{	
		// Must run before the save call below, because it fills m_nOlContractId when it is still
		// 0, so the call receives the generated id.
		ContentValues values = filledValues();
		
		return DbOutletContract.saveOutletContract(m_nOlContractId, values);		
	}
	/**
	 * Uses no field of this contract; the call goes straight to DbOutletContract.finalSave.
	 */
	public int finalSave() 
	{	
		return DbOutletContract.finalSave();		
	}
	/**
	 * Passes the current m_nOlContractId, which is still 0 if save has never run.
	 */
	public int cancel() 
	{
		return DbOutletContract.cancelContract(m_nOlContractId);		
	}
	/**
	 * Succeeds only from csNew: it sets csActive, clears the violation count and saves; from any
	 * other state it returns false and changes nothing.
	 */
	public boolean Activate()
	{
		boolean bRes = (m_eState == eContractState.csNew);
		
		if(bRes)
		{
			// DbOutletContract is notified by HL code only when the bonus id is 0.
			if (m_nBonusId == 0) DbOutletContract.contractStateChanged(m_strHLCode);
			m_eState = eContractState.csActive;
			m_nViolation = 0;
			save();
		}
		
		return bRes;
	}
	/**
	 * Allowed from csNew or csActive; csFinished and csUnknown return false without saving.
	 */
	public boolean Finish()
	{
		boolean bRes = (m_eState==eContractState.csNew || m_eState==eContractState.csActive);

		if(bRes)
		{
			m_eState = eContractState.csFinished;
			save();
		}
		
		return bRes;
	}
	/**
	 * Runs from any state with no check. It returns the contract to csNew, zeroes
	 * m_dPriceCalcValueApr and deletes the working participation-decline record for this contract
	 * id before saving.
	 */
	public void Deactivate()
	{
		m_eState = eContractState.csNew;
		m_dPriceCalcValueApr = 0;
		
		DbContractParticipationDecline.deleteWorkingContractDeclineParticipation(m_nOlContractId);
		save();
	}
	/**
	 * Draws an id from Counters.getNewVisitId only while the id is 0, so repeated saves keep the
	 * first id drawn.
	 */
	private void GenerateOlContractId()
	{
		if( 0L == m_nOlContractId)
		{
			m_nOlContractId = Counters.getNewVisitId();
		}
	}
	
	/**
	 * Builds the row for saveOutletContract. Several column names differ from field names: MAD
	 * holds m_dMaxDiscountCurrent, PromoSKU holds m_strTargetSKU, Discount holds
	 * m_dCurrentPercentDiscount, ConcPriceCalcValue holds m_dPriceCalcValueApr and ActivationDate
	 * holds m_dtStartVisitDate.
	 */
	private ContentValues filledValues()
	{
		ContentValues values = new ContentValues();

		// Runs first so that the OlContractId column below gets the generated id.
		GenerateOlContractId();
		values.put("PrctId", m_nPrctId);	
		values.put("Name", m_strName);
		values.put("Description", m_strDescription);
		values.put("BonusId", m_nBonusId);
		values.put("HLCode", m_strHLCode);
		values.put("HLCodeConc", m_strHLCodeConc);
		
		values.put("Coefficient", m_dCoefficient);
		
		values.put("PriceCalcValue", m_dPriceCalcValue);
		values.put("PriceCorection", m_dPriceCorrection);
		values.put("CalculationScheme", m_nCalculationScheme);
		
		// Dates are stored as Julian day values from JulianDay.dateToJulianDay, not as the
		// milliseconds used in the parcel.
		values.put("DateStart", JulianDay.dateToJulianDay(m_dtDateStart));
		values.put("DateEnd", JulianDay.dateToJulianDay(m_dtDateEnd));
		
		values.put("MAD", m_dMaxDiscountCurrent);
		
		// State is stored as its integer code, for example csActive as 1 and csNew as -1.
		values.put("State", m_eState.getValue());
		values.put("OLCard_id", m_nOLCard_id);
		values.put("Violation", m_nViolation);
		
		values.put("PromoSKU", m_strTargetSKU);
		values.put("ConcSKU", m_strConcSKU);
		values.put("PriceOutTarget", m_dPriceOutTarget);
		values.put("PriceOutConc", m_dPriceOutConc);		
		values.put("OlContractId", m_nOlContractId);		
		values.put("Stock", m_dStock);		
		
		values.put("Discount", m_dCurrentPercentDiscount);
		
		values.put("ConcPriceCalcValue", m_dPriceCalcValueApr);		
		// The flag is put as a ContentValues Boolean, not as the 1/0 byte used in the parcel.
		values.put("IsReactivated", m_bReactivated);
		values.put("ActivationDate", JulianDay.dateToJulianDay(m_dtStartVisitDate));
		values.put("MaxOLCardID", m_nMaxLifeLineOLCard_id);
		values.put("MaxStock", m_dMaxStock);
		values.put("Ol_id", m_nOL_ID);
		values.put("CustomCancelReason", m_strCancelReason);
		return values;
	}

	/**
	 * Keeps no state: the argument is ignored, and autoDismissed below always answers false.
	 */
	public void setAutoDismissed(boolean fromAutoBonus) {
		// Empty implementation
	}

	public boolean autoDismissed() {
		return false;
	}
}
