/*
 * Reads spare-part rows for POS requests through PosRequestsDao, in the shape PosSparePartModel
 * expects. One query gathers the parts linked to a request across the install, movement and repair
 * link tables, together with the values entered for each part. The other fetches a single
 * catalogue part with its value columns set to null. Both queries return the same columns in the
 * same order and fill their placeholders with String.replace before handing the SQL to the DAO.
 */
package com.solroren.sw.general.pos.requests.db;

import com.solroren.dbProviders.mainDb.pos.requests.PosRequestsDao;
import com.solroren.dbProviders.mainDb.pos.requests.PosSparePartModel;

import java.util.ArrayList;

public class DbPosSpareParts {
    /**
     * Each of the three link tables has an _E counterpart. For each pair, a base row is kept only
     * when no _E row shares its request and spare part, tested through the LEFT JOIN and
     * SparePart_Id IS NULL, and every _E row is added, so an _E row takes the place of its base
     * row. Only Status 2 rows count. The same id is matched against RequestId for install and
     * movement links and against POSRepairs_Id for repairs. Quantity is cast to text, and names
     * sort with Android's LOCALIZED collation.
     */
    private static final String GET_SPARE_PART_FOR_REQUEST_LIST_SQL =
                    "SELECT p.SparePart_ID SparePart_ID," +
                    "p.SparePartName SparePartName," +
                    "t.SparePartTypeName SparePartTypeName," +
                    "cast(s.Quantity as text) Quantity," +
                    "s.Price Price," +
                    "s.Current_ Current_," +
                    "s.Voltage Voltage," +
                    "s.Power Power," +
                    "p.ShowQuantity ShowQuantity," +
                    "p.ShowPrice ShowPrice," +
                    "p.ShowCurrent ShowCurrent," +
                    "p.ShowVoltage ShowVoltage," +
                    "p.ShowPower ShowPower " +
                    "FROM tblPOSSpareParts p, " +
                    "(" +
                        "SELECT s.SparePart_ID, s.Quantity, s.Price, s.Current_, s.Voltage, s.Power " +
                        "FROM tblPOSRequestForInstallSparePartsLinks s " +
                        "LEFT JOIN tblPOSRequestForInstallSparePartsLinks_E e " +
                        "ON e.RequestId=s.RequestId AND e.SparePart_Id=s.SparePart_Id " +
                        "WHERE s.RequestId='[requestId]' AND s.Status=2 AND e.SparePart_Id IS NULL " +
                        "UNION ALL " +
                        "SELECT SparePart_ID, Quantity, Price, Current_, Voltage, Power FROM tblPOSRequestForInstallSparePartsLinks_E s " +
                        "WHERE RequestId='[requestId]' AND Status=2 " +
                        "UNION ALL " +
                        "SELECT s.SparePart_ID, s.Quantity, s.Price, s.Current_, s.Voltage, s.Power " +
                        "FROM tblPOSRequestForMovementSparePartsLinks s " +
                        "LEFT JOIN tblPOSRequestForMovementSparePartsLinks_E e " +
                        "ON e.RequestId=s.RequestId AND e.SparePart_Id=s.SparePart_Id " +
                        "WHERE s.RequestId='[requestId]' AND s.Status=2 AND e.SparePart_Id IS NULL " +
                        "UNION ALL " +
                        "SELECT SparePart_ID, Quantity, Price, Current_, Voltage, Power FROM tblPOSRequestForMovementSparePartsLinks_E s " +
                        "WHERE RequestId='[requestId]' AND Status=2 " +
                        "UNION ALL " +
                        "SELECT s.SparePart_ID, s.Quantity, s.Price, s.Current_, s.Voltage, s.Power " +
                        "FROM tblPOSRepairsSparePartsLinks s " +
                        "LEFT JOIN tblPOSRepairsSparePartsLinks_E e " +
                        "ON e.POSRepairs_Id=s.POSRepairs_Id AND e.SparePart_Id=s.SparePart_Id " +
                        "WHERE s.POSRepairs_Id='[requestId]' AND s.Status=2 AND e.SparePart_Id IS NULL " +
                        "UNION ALL " +
                        "SELECT SparePart_ID, Quantity, Price, Current_, Voltage, Power FROM tblPOSRepairsSparePartsLinks_E s " +
                        "WHERE POSRepairs_Id='[requestId]' AND Status=2 " +
                    ") s " +
                    "LEFT JOIN tblPOSSparePartTypes t " +
                    "ON p.SparePartTypeId=t.SparePartTypeId " +
                    "WHERE s.SparePart_ID=p.SparePart_ID " +
                    "ORDER BY p.SparePartName COLLATE LOCALIZED";

    /**
     * Value columns are null, so the row has the same shape as the list query but carries no
     * quantities or readings. The Show flags still come from the part itself.
     */
    private static final String GET_SPARE_PART_FOR_REQUEST_SQL =
                    "SELECT p.SparePart_ID SparePart_ID," +
                    "p.SparePartName SparePartName," +
                    "t.SparePartTypeName SparePartTypeName," +
                    "null Quantity," +
                    "null Price," +
                    "null Current_," +
                    "null Voltage," +
                    "null Power," +
                    "p.ShowQuantity ShowQuantity," +
                    "p.ShowPrice ShowPrice," +
                    "p.ShowCurrent ShowCurrent," +
                    "p.ShowVoltage ShowVoltage," +
                    "p.ShowPower ShowPower " +
                    "FROM tblPOSSpareParts p " +
                    "LEFT JOIN tblPOSSparePartTypes t " +
                    "ON p.SparePartTypeId=t.SparePartTypeId " +
                    "WHERE p.SparePart_ID=[sparePartId] " +
                    "ORDER BY p.SparePartName COLLATE LOCALIZED";

    /**
     * Single quotes in requestId are doubled because it fills every [requestId] placeholder inside
     * quoted literals, and a null requestId throws NullPointerException. The DAO result is copied
     * into a new ArrayList.
     */
    public static ArrayList<PosSparePartModel> getSparePartForRequestList(String requestId) { //SELECT FOR SPARE_PART
        String sqlQuery = GET_SPARE_PART_FOR_REQUEST_LIST_SQL.replace("[requestId]", requestId.replace("'", "''"));
        return new ArrayList<>(PosRequestsDao.get().getSparePartForRequestList(sqlQuery));
    }

    /**
     * sparePartId is an int and goes into the query unquoted.
     */
    public static PosSparePartModel getSparePartForRequest(int sparePartId) {
        String sqlQuery = GET_SPARE_PART_FOR_REQUEST_SQL.replace("[sparePartId]", String.valueOf(sparePartId));
        return PosRequestsDao.get().getSparePartForRequest(sqlQuery);
    }
}
