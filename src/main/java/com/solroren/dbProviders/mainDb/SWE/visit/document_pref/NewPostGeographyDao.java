/*
 * Declares lookups for per-order delivery details held in the tblOutletOrdersNovaPoshta tables,
 * plus a geography list. get() hands out a new NewPostGeographyDao_Impl on every call. The two SQL
 * constants spell out the queries that the order lookups run.
 */
package com.solroren.dbProviders.mainDb.SWE.visit.document_pref;

import com.solroren.dbAnnotations.ResultSet;

public abstract class NewPostGeographyDao {

    /**
     * Reads the stored delivery row of one order from the _E table, matching OrderNo against
     * :orderId.
     */
    private final static String SQL_ORDERS_NEW_POST = "SELECT OrderNo, DeliveryType, RecipientWarehouse, " +
            "DepartmentName, GeographyId, RecipientCity, CityName, RegionGuid, RegionName, Recipient, " +
            "RecipientMobileNo FROM tblOutletOrdersNovaPoshta_E WHERE OrderNo = :orderId";

    /**
     * Finds delivery rows of orders at outlet :olId, skips the card whose Edit is 1 and keeps only
     * header DeliveryType 3, newest OLOrderDate first; :orderId is selected as OrderNo, so each
     * row is labelled with the caller's order number.
     */
    private final static String SQL_LAST_ORDER_PARAMS = "SELECT :orderId OrderNo, oonp.DeliveryType, RecipientWarehouse, " +
            "DepartmentName, GeographyId, RecipientCity, CityName, RegionGuid, RegionName, Recipient, " +
            "RecipientMobileNo FROM tblOutletOrdersNovaPoshta oonp INNER JOIN tblOutletOrderH ooh ON ooh.OrderNo = " +
            "oonp.OrderNo INNER JOIN tblOutletCardH och ON och.OLCard_Id = ooh.OLCard_Id WHERE och.OL_Id = :olId AND och.OLCard_Id <> " +
            "( SELECT OLCard_Id FROM tblOutletCardH WHERE Edit = 1 ) AND ooh.DeliveryType = 3 " +
            "ORDER BY OLOrderDate DESC ";

    public static NewPostGeographyDao get() {
        return new NewPostGeographyDao_Impl();
    }

    public abstract OutletOrdersNovaPoshtaEntity getOutletOrdersNovaPoshta(long orderId);

    public abstract OutletOrdersNovaPoshtaEntity getLastOrderParamsToOutlet(long orderId, long olId);

    public abstract ResultSet<NewPostGeographyValueEntity> getGeographyValueModels(String sql);
}
