/*
 * Reads the units a product can be ordered in and converts quantities between them.
 * getConsumerUnits runs one query that puts the product's base unit first, with id 0 and ratio 1,
 * followed by its alternative units in sort order. The results are kept in that order in a
 * LinkedHashMap keyed by unit id. convertToConsumerUnit is plain integer arithmetic on a
 * whole.fraction string.
 */
package com.solroren.sw.SWE.visit.navigation.ordering.order.db;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

import java.util.LinkedHashMap;

public class DbConsumerUnits {

    private static final String SQL_CONSUMER_BASE_UNIT =
            "SELECT 0 ConsumerUnitId, u.UNIT_Name ConsumerUnitShortName, 1 BasicUnitQty, 0 Priority, 0 Sortorder " +
                    "FROM tblProducts p LEFT JOIN tblUnits u ON p.Unit_Id = u.UNIT_Id " +
                    "WHERE p.Product_Id = [Product_Id] ";
    private static final String SQL_UNION_ALL = "UNION ALL ";
    /**
     * Weighted products keep their fractional ratio; other products have it rounded to a whole
     * number.
     */
    private static final String SQL_CONSUMER_REST_UNITS =
            "SELECT cu.ConsumerUnitId, cu.ConsumerUnitShortName, " +
                    "CASE WHEN p.IsProductWeight THEN pcu.BasicUnitQty ELSE round(pcu.BasicUnitQty) END BasicUnitQty, " +
                    "1 Priority, pcu.SortOrder " +
                    "FROM tblConsumerUnits cu " +
                    "INNER JOIN tblProductsByAltConsumerUnits pcu ON cu.ConsumerUnitId = pcu.ConsumerUnitId " +
                    "INNER JOIN tblProducts p ON p.Product_Id = pcu.Product_Id " +
                    "WHERE pcu.Product_Id=[Product_Id] ORDER BY Priority, pcu.SortOrder, ConsumerUnitShortName COLLATE LOCALIZED";
    private static final String SQL_CONSUMER_UNITS_ALL =
            "SELECT LKey ConsumerUnitId, LValue ConsumerUnitShortName, 1 BasicUnitQty, 0 Priority, 0 Sortorder " +
                    "FROM tblGlobalLookup " +
                    "WHERE [SHOW_BASIC_UNIT] AND TableName='tblOutletOrderH' AND FieldName='ConsumerUnit' AND LKey=0 " +
                    "UNION ALL " +
                    SQL_CONSUMER_REST_UNITS
            ;

    public static LinkedHashMap<Integer, com.solroren.sw.core.ordering.ConsumerUnitInfo> getConsumerUnits(int productId) {
        return getConsumerUnits(productId, true);
    }

    public static LinkedHashMap<Integer, com.solroren.sw.core.ordering.ConsumerUnitInfo> getConsumerUnits(int productId, boolean showBUnit) {
        String SQL_CONSUMER_UNITS_FULL = (SQL_CONSUMER_BASE_UNIT + SQL_UNION_ALL + SQL_CONSUMER_REST_UNITS);
        LinkedHashMap<Integer, com.solroren.sw.core.ordering.ConsumerUnitInfo> consumerUnits = new LinkedHashMap<>();
        // Both [Product_Id] placeholders are filled with the same numeric id.
        String query = SQL_CONSUMER_UNITS_FULL.replace("[Product_Id]", Integer.toString(productId));

        query = query.replace("[SHOW_BASIC_UNIT]", showBUnit ? "1" : "0");

        try (Cursor cursor = MainDbProvider.query(query)) {
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                // A later row with the same unit id replaces the earlier value but keeps its first
                // position, since a LinkedHashMap keeps insertion order on re-put.
                consumerUnits.put(cursor.getInt(0), new ConsumerUnitInfo(cursor.getString(1), cursor.getDouble(2)));
            }
        }

        return consumerUnits;
    }

    /**
     * Reads value as whole.part, where the part counts units of which conParam make one whole. It
     * converts the value to a total of those small units, then splits that total by basicParam.
     * Example: "2.3" with conParam 12 and basicParam 5 gives 2*12+3 = 27, then 27/5 = 5 and 27%5 =
     * 2, so "5.2". A value without a dot uses only the whole part, and more than one dot drops the
     * fraction. Empty or non-numeric parts throw NumberFormatException, and basicParam 0 throws
     * ArithmeticException.
     */
    public static String convertToConsumerUnit(String value, int conParam, int basicParam) {
        String[] res = value.split("\\.");
        int inValueLoc = res.length != 0 ? res.length > 0 ? Integer.valueOf(res[0]) : 0 : Integer.valueOf(value);
        int inValueFr = res.length == 2 ? Integer.valueOf(res[1]) : 0;

        int tempParam = (inValueLoc * conParam) + inValueFr;
        int outValueLoc = tempParam / basicParam;
        int outValueFr = tempParam % basicParam;

        return String.format("%d.%d", outValueLoc, outValueFr);
    }

    /**
     * Holds the name and base-unit ratio of one unit, as returned by getConsumerUnits.
     */
    public static class ConsumerUnitInfo implements com.solroren.sw.core.ordering.ConsumerUnitInfo {
        private String mName;
        private double mBasicUnitQty;

        public ConsumerUnitInfo(String name, double alterUnitRatio) {
            mName = name;
            mBasicUnitQty = alterUnitRatio;
        }

        @Override
        public String getName() {
            return mName;
        }

        @Override
        public double getBasicUnitQty() {
            return mBasicUnitQty;
        }
    }
}
