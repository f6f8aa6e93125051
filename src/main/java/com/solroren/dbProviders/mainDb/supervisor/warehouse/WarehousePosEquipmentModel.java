/*
 * Holds one warehouse equipment row as filled by WarehouseDao_Impl, with public fields set
 * directly. Two getters render the stored date numbers as dd-MM-yyyy text, or "-" when the value
 * is absent.
 */
package com.solroren.dbProviders.mainDb.supervisor.warehouse;

import com.solroren.dbProviders.mainDb.converters.JulianDay;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class WarehousePosEquipmentModel
{
    /**
     * These are the same column names that WarehouseDao_Impl looks up as string literals. That
     * class does not use these constants, so a rename has to be made in both places.
     */
    public static final String POS_ID = "POS_ID";
    public static final String SCAN_CODE = "ScanCode";
    public static final String NFC_CODE = "NFC_Code";
    public static final String YEAR_PRODUCTION = "YearProduction";
    public static final String SERIAL_NO = "Serial_No";
    public static final String INVENT_NO = "Invent_No";
    public static final String POS_NAME = "POS_Name";
    public static final String POSGROUP_NAME = "POSGroup_Name";
    public static final String POSTYPE_NAME = "POSType_Name";
    public static final String POSBRAND_NAME = "POSBrand_Name";
    public static final String T_CONDITION_NAME = "tCondition_Name";
    public static final String T_CONDITION_ID = "tCondition_ID";
    public static final String RESTORATION_DATE = "RestorationDate";

    public int posId;
    public String scanCode;
    public String nfcCode;
    public Double yearProduction;
    public String serialNum;
    public String inventNum;
    public String posName;
    public String posGroupName;
    public String posTypeName;
    public String posBrandName;
    public String tCondition;
    public int tConditionId;
    public Double restorDate;

    /**
     * Each instance holds its own US-locale formatter, which both date getters use.
     */
    private final SimpleDateFormat mDateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.US);

    public WarehousePosEquipmentModel()
    {
    }

    /**
     * Passes the stored number through JulianDay.julianDayToDate and formats the result
     * day-month-year, as in 05-03-2021; a null value gives "-".
     */
    public String getYearProduction()
    {
        return (yearProduction != null) ? mDateFormat.format(JulianDay.julianDayToDate(yearProduction)) : "-";
    }

    /**
     * Follows the same rule as getYearProduction, applied to restorDate.
     */
    public String getRestorationDate()
    {
        return (restorDate != null) ? mDateFormat.format(JulianDay.julianDayToDate(restorDate)) : "-";
    }
}
