/*
 * Holds one inventory check record, made of checklist answers plus descriptive fields for the
 * inspected point of sale, as public mutable fields. The string constants are column keys.
 * setAttribute and getAttribute use fourteen of them to read and write the checklist fields by
 * name, and the other keys are not referenced in this class. The record crosses Android component
 * boundaries as a Parcelable: writeToParcel emits every field in one fixed sequence, and the
 * Parcel constructor, reached through CREATOR, must consume them in exactly that sequence.
 */
package com.solroren.dbProviders.mainDb.supervisor.inventorization;

import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;

public class InventorizationModel implements Parcelable{

    public String btCode;
    /**
     * These two icon modes are primitive ints, so a fresh instance holds 0 rather than null, and
     * they travel through the parcel with writeInt and readInt.
     */
    public int mBTIconMode;
    public int mQRIconMode;

    // Inventorization fields
    public String invId;
    public String inventoryDate;
    public Integer posId;
    public String posWarehouseId;
    public String invPeriodId;
    public String orgStructureId;
    public String sessionId;
    public Integer tConditionId;
    /**
     * Boxed as Short, so it is written with writeValue and must be cast back to Short on read;
     * casting it to Integer there would throw ClassCastException.
     */
    public Short result;
    public Integer mAbsentReason;
    public int status;
    public int dlm;
    public String serial;
    public String comment;
    /**
     * The checklist answers are boxed Booleans so that null can mean not yet answered; writeValue
     * and readValue keep that null across a parcel round trip.
     */
    public Boolean isSidesOk;
    public Boolean areScreenAndBrandOk;
    public Boolean isBottomGridOnFront;
    public Boolean areDoorsOK;
    /**
     * This count and shelveHoldersAmount are stored as Integer but come back from getAttribute as
     * Strings, so a count of 4 reads as "4" and an unset count as "null".
     */
    public Integer shelvesAmount;
    public Boolean areShelvesOK;
    public Integer shelveHoldersAmount;
    public Boolean isClean;
    public Boolean isPackedIsMarked;
    public Boolean isCasingOk;
    public Boolean hasPump;
    public Boolean hasBeerContour;
    public Boolean noBathDefects;
    public Boolean hasCompressor;
    // POS fields
    public String posName;
    public String scanCode;
    public String posScanCode;
    public String nfcCode;
    public Double yearProduction;
    public Double initYearProduction;
    public String posGroupId;
    public String posGroupName;
    public Integer posTypeId;
    public String posTypeName;
    public Integer posBrandId;
    public Integer initPosBrandId;
    public String posBrandName;

    public int mHasContent;
    public int technicalCondition;
    public Double recoveryDate;
    public String techCondValue;

    /**
     * The switches in setAttribute and getAttribute match on these exact, case-sensitive strings.
     */
    public static final String HAS_BEER_CONTOUR = "HasBeerContour";
    public static final String NO_BATH_DEFECTS = "NoBathDefects";
    public static final String HAS_PUMP = "HasPump";
    public static final String HAS_COMPRESSOR = "HasCompressor";
    public static final String BT_ICON_MODE = "BTIconMode";
    public static final String QR_ICON_MODE = "QRIconMode";
    public static final String BT_CODE = "BT_Code";
    public static final String DLM = "DLM";
    public static final String SERIAL_NO = "Serial_No";
    public static final String ORG_STRUCTURE_ID = "OrgStructureID";
    public static final String ARE_SCREEN_AND_BRAND_OK = "AreScreenAndBrandOK";
    public static final String ARE_DOORS_OK = "AreDoorsOK";
    public static final String IS_SIDES_OK = "IsSidesOK";
    public static final String IS_BOTTOM_GRID_ON_FRONT = "IsBottomGridOnFront";
    /**
     * The doubled "mm" is part of the key value that the switches compare against, so changing the
     * spelling here changes which name selects the shelves fields.
     */
    public static final String SHELVES_AMMOUNT = "ShelvesAmmount";
    public static final String ARE_SHELVES_OK = "AreShelvesOK";
    public static final String SHELVE_HOLDERS_AMMOUNT = "ShelveHoldersAmmount";
    public static final String IS_CLEAN = "IsClean";
    public static final String IS_PACKED_IS_MARKED = "IsPackedIsMarked";
    public static final String IS_CASING_OK = "IsCasingOK";
    public static final String ABSENT_REASON = "AbsentReason";
    public static final String INV_PERIOD_ID = "InvPeriodId";
    public static final String SESSION_ID = "SessionId";
    public static final String POS_NAME = "POS_Name";
    public static final String POS_SCAN_CODE = "PosScanCode";
    public static final String NFC_CODE = "NFC_Code";
    public static final String YEAR_PRODUCTION = "YearProduction";
    public static final String INIT_YEAR_PRODUCTION = "InitialYearProduction";
    public static final String COMMENT = "Comment";
    public static final String RESULT = "InventoryStatus";
    public static final String TCONDITION_ID = "TechnicalConditionID";
    public static final String INIT_POSBRAND_ID = "InitialPOSBrand_ID";
    public static final String POSBRAND_ID = "POSBrand_ID";
    public static final String POSTYPE_ID = "POSType_ID";
    public static final String POSBRAND_NAME = "POSBrand_Name";
    public static final String POSTYPE_NAME = "POSType_Name";
    public static final String POSGROUP_ID = "POSGroup_Id";
    public static final String POSGROUP_NAME = "POSGroup_Name";
    public static final String HAS_CONTENT = "hasContent";
    public static final String TECHNICAL_CONDITION = "TechnicalCond";
    public static final String TECH_COND_VALUE = "TechCondValue";
    public static final String RECOVERY_DATE = "RecoveryDate";
    public static final String SCAN_CODE = "ScanCode";
    public static final String INVENTORY_DATE = "InventoryDate";
    public static final String STATUS = "Status";
    public static final String POS_ID = "POS_Id";
    public static final String POSW_ID = "POSW_ID";
    public static final String WI_ID = "WI_ID";


    /**
     * The value is cast to the target field's type, so for example setAttribute(SHELVES_AMMOUNT,
     * 3) stores 3, while passing "3" throws ClassCastException. A null attribute passes the cast
     * and clears the field. An unrecognised key falls to default and is silently ignored, unlike
     * getAttribute, and a null key throws NullPointerException from the String switch.
     */
    public <T> void setAttribute(String dbFieldName, T attribute) throws Resources.NotFoundException {
        switch (dbFieldName) {
            case ARE_SHELVES_OK:
                this.areShelvesOK = (Boolean) attribute;
                break;
            case NO_BATH_DEFECTS:
                this.noBathDefects = (Boolean) attribute;
                break;
            case HAS_PUMP:
                this.hasPump = (Boolean) attribute;
                break;
            case SHELVES_AMMOUNT:
                this.shelvesAmount = (Integer) attribute;
                break;
            case IS_PACKED_IS_MARKED:
                this.isPackedIsMarked = (Boolean) attribute;
                break;
            case ARE_SCREEN_AND_BRAND_OK:
                this.areScreenAndBrandOk = (Boolean) attribute;
                break;
            case IS_SIDES_OK:
                this.isSidesOk = (Boolean) attribute;
                break;
            case HAS_BEER_CONTOUR:
                this.hasBeerContour = (Boolean) attribute;
                break;
            case ARE_DOORS_OK:
                this.areDoorsOK = (Boolean) attribute;
                break;
            case IS_BOTTOM_GRID_ON_FRONT:
                this.isBottomGridOnFront = (Boolean) attribute;
                break;
            case HAS_COMPRESSOR:
                this.hasCompressor = (Boolean) attribute;
                break;
            case IS_CASING_OK:
                this.isCasingOk = (Boolean) attribute;
                break;
            case SHELVE_HOLDERS_AMMOUNT:
                this.shelveHoldersAmount = (Integer) attribute;
                break;
            case IS_CLEAN:
                this.isClean = (Boolean) attribute;
                break;
            default:
                break;
        }
    }

    /**
     * Accepts the same fourteen keys as setAttribute. Boolean fields are returned as they are,
     * including null, and the two counts are converted with String.valueOf. Any other key throws
     * Resources.NotFoundException, so callers looping over keys must pass only these names.
     */
    public Object getAttribute(String dbFieldName) throws Resources.NotFoundException {
        switch (dbFieldName) {
            case ARE_SHELVES_OK:
                return areShelvesOK;
            case NO_BATH_DEFECTS:
                return noBathDefects;
            case HAS_PUMP:
                return hasPump;
            case SHELVES_AMMOUNT:
                return String.valueOf(shelvesAmount);
            case IS_PACKED_IS_MARKED:
                return isPackedIsMarked;
            case ARE_SCREEN_AND_BRAND_OK:
                return areScreenAndBrandOk;
            case IS_SIDES_OK:
                return isSidesOk;
            case HAS_BEER_CONTOUR:
                return hasBeerContour;
            case ARE_DOORS_OK:
                return areDoorsOK;
            case IS_BOTTOM_GRID_ON_FRONT:
                return isBottomGridOnFront;
            case HAS_COMPRESSOR:
                return hasCompressor;
            case IS_CASING_OK:
                return isCasingOk;
            case SHELVE_HOLDERS_AMMOUNT:
                return String.valueOf(shelveHoldersAmount);
            case IS_CLEAN:
                return isClean;
            default:
                throw new Resources.NotFoundException("attribute " + dbFieldName + "not found");
        }
    }

    /**
     * Android uses this to rebuild instances on the receiving side; each parcel is handed to the
     * protected constructor, which relies on the write order of writeToParcel.
     */
    public static final Creator<InventorizationModel> CREATOR = new Creator<InventorizationModel>() {
        @Override
        public InventorizationModel createFromParcel(Parcel source) {
            return new InventorizationModel(source);
        }

        @Override
        public InventorizationModel[] newArray(int size) {
            return new InventorizationModel[size];
        }
    };

    /**
     * Returns 0 because no file descriptors or other special objects are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Strings go through writeString, nullable boxed values through writeValue, which records a
     * type tag and allows null, and primitives through writeInt. The sequence is neither
     * alphabetical nor the declaration order, and the Parcel constructor mirrors it line for line.
     * A new field must therefore be added at the same position in both methods, or every later
     * read would take the wrong value.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.invId);
        dest.writeString(this.inventoryDate);
        dest.writeValue(this.posId);
        dest.writeString(this.posWarehouseId);
        dest.writeString(this.invPeriodId);
        dest.writeString(this.orgStructureId);
        dest.writeString(this.sessionId);
        dest.writeValue(this.tConditionId);
        dest.writeValue(this.result);
        dest.writeValue(this.mAbsentReason);
        dest.writeInt(this.status);
        dest.writeInt(this.dlm);
        dest.writeString(this.serial);
        dest.writeString(this.comment);
        dest.writeValue(this.isSidesOk);
        dest.writeValue(this.areScreenAndBrandOk);
        dest.writeValue(this.isBottomGridOnFront);
        dest.writeValue(this.areDoorsOK);
        dest.writeValue(this.shelvesAmount);
        dest.writeValue(this.areShelvesOK);
        dest.writeValue(this.shelveHoldersAmount);
        dest.writeValue(this.isClean);
        dest.writeValue(this.isPackedIsMarked);
        dest.writeValue(this.isCasingOk);
        dest.writeValue(this.hasPump);
        dest.writeValue(this.hasBeerContour);
        dest.writeValue(this.noBathDefects);
        dest.writeValue(this.hasCompressor);
        dest.writeString(this.posName);
        dest.writeString(this.scanCode);
        dest.writeString(this.posScanCode);
        dest.writeString(this.nfcCode);
        dest.writeValue(this.yearProduction);
        dest.writeValue(this.initYearProduction);
        dest.writeString(this.posGroupId);
        dest.writeString(this.posGroupName);
        dest.writeValue(this.posTypeId);
        dest.writeString(this.posTypeName);
        dest.writeValue(this.posBrandId);
        dest.writeValue(this.initPosBrandId);
        dest.writeString(this.posBrandName);
        // The primitive icon and content fields are written here, after the POS fields, even
        // though btCode and the icon modes are declared first; only the order in this method
        // matters to the reader.
        dest.writeInt(this.mBTIconMode);
        dest.writeInt(this.mQRIconMode);
        dest.writeInt(this.mHasContent);
        dest.writeInt(this.technicalCondition);
        dest.writeValue(this.recoveryDate);
        dest.writeString(this.techCondValue);
        // btCode comes last in the stream, so the constructor reads it last as well.
        dest.writeString(this.btCode);
    }

    /**
     * Leaves every String and boxed field null and every int 0, so setAttribute or direct
     * assignment is needed before getAttribute returns anything but null or "null".
     */
    public InventorizationModel() {
    }

    /**
     * Reads the values back in the same sequence writeToParcel wrote them. Each readValue call
     * returns the boxed value or null and is cast to the type that was written, and the class
     * loader argument only supplies a loader for that lookup. Reading one item too many or too few
     * shifts every following field.
     */
    protected InventorizationModel(Parcel in) {
        this.invId = in.readString();
        this.inventoryDate = in.readString();
        this.posId = (Integer) in.readValue(Integer.class.getClassLoader());
        this.posWarehouseId = in.readString();
        this.invPeriodId = in.readString();
        this.orgStructureId = in.readString();
        this.sessionId = in.readString();
        this.tConditionId = (Integer) in.readValue(Integer.class.getClassLoader());
        this.result = (Short) in.readValue(Short.class.getClassLoader());
        this.mAbsentReason = (Integer) in.readValue(Integer.class.getClassLoader());
        // The primitive status and dlm are read with readInt, matching their writeInt calls, and
        // cannot come back as null.
        this.status = in.readInt();
        this.dlm = in.readInt();
        this.serial = in.readString();
        this.comment = in.readString();
        this.isSidesOk = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.areScreenAndBrandOk = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.isBottomGridOnFront = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.areDoorsOK = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.shelvesAmount = (Integer) in.readValue(Integer.class.getClassLoader());
        this.areShelvesOK = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.shelveHoldersAmount = (Integer) in.readValue(Integer.class.getClassLoader());
        this.isClean = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.isPackedIsMarked = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.isCasingOk = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.hasPump = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.hasBeerContour = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.noBathDefects = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.hasCompressor = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.posName = in.readString();
        this.scanCode = in.readString();
        this.posScanCode = in.readString();
        this.nfcCode = in.readString();
        // The year fields are Doubles, so they must be cast to Double to match the writeValue
        // calls.
        this.yearProduction = (Double) in.readValue(Double.class.getClassLoader());
        this.initYearProduction = (Double) in.readValue(Double.class.getClassLoader());
        this.posGroupId = in.readString();
        this.posGroupName = in.readString();
        this.posTypeId = (Integer) in.readValue(Integer.class.getClassLoader());
        this.posTypeName = in.readString();
        this.posBrandId = (Integer) in.readValue(Integer.class.getClassLoader());
        this.initPosBrandId = (Integer) in.readValue(Integer.class.getClassLoader());
        this.posBrandName = in.readString();
        // These four ints are read here, right after posBrandName, matching where writeToParcel
        // placed them rather than where they are declared.
        this.mBTIconMode = in.readInt();
        this.mQRIconMode = in.readInt();
        this.mHasContent = in.readInt();
        this.technicalCondition = in.readInt();
        this.recoveryDate = (Double) in.readValue(Double.class.getClassLoader());
        this.techCondValue = in.readString();
        this.btCode = in.readString();
    }
}
