/*
 * Looks up the POS devices tied to an install request, to fill choice lists of types, brands,
 * production years and serial numbers. Each public method puts the escaped request id, plus any
 * optional filters, into an SQL template by plain text replacement. It then runs the query through
 * MainDbProvider.queryForList, turning each cursor row into a PosModel. The overloads are meant to
 * be called in order, each taking the values picked in the lists before it, to narrow the next
 * list.
 */
package com.solroren.sw.supervisor.requests.relocation.db;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.supervisor.requests.relocation.PosModel;

import java.util.List;

public class DbPosChanger {
    /**
     * Each template starts with a placeholder row (-1 and an empty name) joined by UNION ALL, so
     * every list begins with a blank choice. The real rows are POS units with TechnicalCondition 1
     * or 2 whose location has the POSW_ID of the request.
     */
    private static final String GET_POS_TYPES = "SELECT -1, '' " +
            "UNION ALL " +
            "SELECT DISTINCT p.POSType_Id, t.POSType_Name " +
            "FROM tblPOS p " +
            "INNER JOIN tblPOSTypes t ON t.POSType_Id = p.POSType_Id " +
            "WHERE p.POS_Id IN(SELECT POS_ID FROM tblPOSLocation WHERE POSW_ID =( SELECT POSW_ID FROM tblPOSRequestForInstall WHERE RequestId = '[REQUEST_ID]')) " +
            "AND(p.TechnicalCondition = 1 OR TechnicalCondition = 2 ) ";
    /**
     * [FILTER] lands after the second SELECT's WHERE, so added conditions narrow only the real
     * rows and never remove the placeholder row.
     */
    private static final String GET_POS_BRANDS = "SELECT -1, '' " +
            "UNION ALL " +
            "SELECT DISTINCT p.POSBrand_Id, b.POSBrand_Name " +
            "FROM tblPOS p " +
            "INNER JOIN tblPOSBrands b ON b.POSBrand_Id = p.POSBrand_Id " +
            "WHERE p.POS_Id IN(SELECT POS_ID FROM tblPOSLocation WHERE POSW_ID =( SELECT POSW_ID FROM tblPOSRequestForInstall WHERE RequestId = '[REQUEST_ID]')) " +
            "AND(p.TechnicalCondition = 1 OR TechnicalCondition = 2 ) " +
            " [FILTER] ";

    /**
     * strftime returns the year as text, and ORDER BY sorts the whole union. SQLite sorts integers
     * before text, so the -1 row stays first.
     */
    private static final String GET_POS_YEARS = "SELECT -1 YearProduction " +
            "UNION ALL " +
            "SELECT DISTINCT strftime('%Y', p.YearProduction)YearProduction " +
            "FROM tblPOS p " +
            "WHERE p.POS_Id IN(SELECT POS_ID FROM tblPOSLocation WHERE POSW_ID =( SELECT POSW_ID FROM tblPOSRequestForInstall WHERE RequestId = '[REQUEST_ID]')) " +
            "AND(p.TechnicalCondition = 1 OR TechnicalCondition = 2 ) " +
            " [FILTER] ORDER BY YearProduction ASC";

    private static final String GET_POS_SERIAL = "SELECT -1, '' " +
            "UNION ALL " +
            "SELECT DISTINCT p.POS_Id, p.Serial_No " +
            "FROM tblPOS p " +
            "WHERE p.POS_Id IN(SELECT POS_ID FROM tblPOSLocation WHERE POSW_ID =( SELECT POSW_ID FROM tblPOSRequestForInstall WHERE RequestId = '[REQUEST_ID]')) " +
            "AND (p.TechnicalCondition = 1 OR TechnicalCondition = 2) " +
            " [FILTER] ";

    // Doubles single quotes so a value can be placed inside an SQL string literal
    private static String escape(String value) {
        // For example, A'B becomes A''B, so the quote stays inside the literal. A null value
        // throws NullPointerException here, so requestId must not be null.
        return value.replace("'", "''");
    }

    public static List<PosModel> getPosTypes(String requestId) {
        return MainDbProvider.queryForList(cursor -> {
            PosModel pos = new PosModel();
            pos.posTypeId = cursor.getInt(0);
            pos.posTypeName = cursor.getString(1);
            return pos;
        }, GET_POS_TYPES.replace("[REQUEST_ID]", escape(requestId)));
    }

    public static List<PosModel> getPosBrands(String requestId) {
        return getPosBrands(requestId, null);
    }

    /**
     * A null or empty posTypeId adds no filter, so the one-argument overload matches passing null.
     * For example, "3" gives " AND POSType_Id  = '3'".
     */
    public static List<PosModel> getPosBrands(String requestId, String posTypeId) {
        String filter = "";
        if (posTypeId != null && !posTypeId.isEmpty()) {
            filter += " AND POSType_Id  = '" + escape(posTypeId) + "'";
        }
        return MainDbProvider.queryForList(cursor -> {
            PosModel pos = new PosModel();
            pos.posBrandId = cursor.getInt(0);
            pos.posBrandName = cursor.getString(1);
            return pos;
        }, GET_POS_BRANDS.replace("[REQUEST_ID]", escape(requestId)).replace("[FILTER]", filter));
    }

    public static List<PosModel> getProductionYears(String requestId) {
        return getProductionYears(requestId,null,null);
    }

    /**
     * Each non-empty id adds its own AND clause, so either one, both or neither can narrow the
     * years.
     */
    public static List<PosModel> getProductionYears(String requestId, String posTypeId, String posBrandId) {
        String filter = "";
        if (posTypeId != null && !posTypeId.isEmpty()) {
            filter += " AND POSType_Id  = '" + escape(posTypeId) + "'";
        }
        if (posBrandId != null && !posBrandId.isEmpty()) {
            filter += " AND POSBrand_Id = '" + escape(posBrandId) + "'";
        }
        return  MainDbProvider.queryForList(cursor -> {
            PosModel pos = new PosModel();
            // The year text is read with getInt, so "2019" becomes 2019 and the placeholder row
            // gives -1.
            pos.posYearProduction = cursor.getInt(0);
            return pos;
        }, GET_POS_YEARS.replace("[REQUEST_ID]", escape(requestId)).replace("[FILTER]", filter));
    }

    public static List<PosModel> getPosSerials(String requestId) {
        return getPosSerials(requestId,null, null, null);
    }

    /**
     * posYear is compared with the four-character strftime year, so it must look like "2019". A
     * value such as "19" matches nothing.
     */
    public static List<PosModel> getPosSerials(String requestId, String posTypeId, String posBrandId, String posYear) {
        String filter = "";
        if (posTypeId != null && !posTypeId.isEmpty()) {
            filter += " AND POSType_Id  = '" + escape(posTypeId) + "'";
        }
        if (posBrandId != null && !posBrandId.isEmpty()) {
            filter += " AND POSBrand_Id = '" + escape(posBrandId) + "'";
        }
        if (posYear != null && !posYear.isEmpty()) {
            filter += " AND strftime('%Y', p.YearProduction) = '" + escape(posYear) + "' ";
        }
        return MainDbProvider.queryForList(cursor -> {
            PosModel pos = new PosModel();
            // The placeholder row gives posId -1 and an empty serial number.
            pos.posId = cursor.getInt(0);
            pos.posSerialNumber = cursor.getString(1);
            return pos;
        }, GET_POS_SERIAL.replace("[REQUEST_ID]", escape(requestId)).replace("[FILTER]", filter));
    }
}
