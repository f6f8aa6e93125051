/*
 * Manages per-order delivery data kept in tblOutletOrdersNovaPoshta_E. It lists delivery types
 * from the global lookup, fills a delivery entity from a chosen geography entry and its parent,
 * saves or deletes that entity's row, and checks for incomplete data. The check deletes rows that
 * no longer belong to a live order with DeliveryType 3 before it reports such orders whose
 * delivery details are missing or empty.
 */
package com.solroren.sw.SWE.visit.document_pref.db;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.SWE.visit.document_pref.OutletOrdersNovaPoshtaEntity;
import com.solroren.dbProviders.mainDb.SWE.visit.navigation.document.SimpleSpinnerLongDao;
import com.solroren.sw.SWE.visit.document_pref.NewPostGeographyValueModel;
import com.solroren.sw.SWE.visit.document_pref.adapters.SimpleSpinnerAdapter;
import com.solroren.sw.corelib.db.binders.Preferences;

import java.util.List;

public class DbNewPost {

    /**
     * Reads the lookup rows for the DeliveryType column of tblOutletOrderH, ordered by key, and
     * maps each row to a spinner model through its constructor.
     */
    public static List<SimpleSpinnerAdapter.SimpleSpinnerModelLong> getDeliveryTypeList() {
        SimpleSpinnerLongDao dao = SimpleSpinnerLongDao.get();
        return dao.getSimpleSpinnerList(DELIVERY_TYPE_SQL).asList(SimpleSpinnerAdapter.SimpleSpinnerModelLong::new);
    }

    /**
     * Removes the order's delivery row; if the order has none, nothing changes.
     */
    public static void deleteDeliveryData(long orderNumber) {
        MainDbProvider.execSQL(DELETE_DELIVERY_DATA.replace("[OrderNo]", String.valueOf(orderNumber)));
    }

    /**
     * Mutates and returns the passed entity. Key, name and parent id come from the selection, then
     * city fields come from the geography row with that id and region fields from its parent row.
     * mGeographyId must not be null, since replace is called on it, and single quotes are doubled
     * so the id fits inside the SQL string literal.
     */
    public static OutletOrdersNovaPoshtaEntity getCityRegionForSelection(NewPostGeographyValueModel newPost, OutletOrdersNovaPoshtaEntity outletPostEntity){
        outletPostEntity.mNewPostKey = newPost.mId;
        outletPostEntity.mDepartmentName = newPost.mName;
        outletPostEntity.mGeographyId = newPost.mParentId;
        OutletOrdersNovaPoshtaEntity tempEntity = outletPostEntity;
        return MainDbProvider
                .queryFor(cur -> {
                    // Column indexes follow the SELECT order: RecipientCity, CityName, RegionGuid,
                    // RegionName.
                    tempEntity.mCityKey = cur.getString(0);
                    tempEntity.mCityName = cur.getString(1);
                    tempEntity.mRegionGuid = cur.getString(2);
                    tempEntity.mRegionName = cur.getString(3);
                    return tempEntity;
                }, GET_CITY_REGION_FOR_SELECTION.replace("[GeographyId]", tempEntity.mGeographyId.replace("'", "''")));
    }

    /**
     * Arguments bind in order to the ten placeholders, and DeliveryType is always written as a
     * fixed literal. REPLACE INTO overwrites a row that conflicts on a key.
     */
    public static void saveOutletOrdersNovaPoshta(OutletOrdersNovaPoshtaEntity outletOrdersNovaPoshtaEntity){
        MainDbProvider.execSQL(SAVE_MODEL,
                outletOrdersNovaPoshtaEntity.mOrderNo,
                outletOrdersNovaPoshtaEntity.mNewPostKey,
                outletOrdersNovaPoshtaEntity.mDepartmentName,
                outletOrdersNovaPoshtaEntity.mGeographyId,
                outletOrdersNovaPoshtaEntity.mCityKey,
                outletOrdersNovaPoshtaEntity.mCityName,
                outletOrdersNovaPoshtaEntity.mRegionGuid,
                outletOrdersNovaPoshtaEntity.mRegionName,
                outletOrdersNovaPoshtaEntity.mRecipient,
                outletOrdersNovaPoshtaEntity.mRecipientMobileNo);
    }

    /**
     * When the preference is on, stale rows are deleted first, so only live orders with
     * DeliveryType 3 are checked. The method returns true if any of them lacks a row or has a
     * required field missing or empty. When the preference is off, nothing is deleted and the
     * result is false.
     */
    public static boolean hasNovaPoshtaNotFilledData() {
        if (Preferences.getObj().B_CHOICE_DELIVERY_TYPE.get())
            MainDbProvider.execSQL(DELETE_NOVA_POSHTA_PARAMS);
        return Preferences.getObj().B_CHOICE_DELIVERY_TYPE.get()
                && MainDbProvider.hasRows(CHECK_NOVA_POSHTA_EMPTY);
    }

    private static final String DELIVERY_TYPE_SQL =
            "SELECT LKey ID, LValue Name FROM tblGlobalLookup WHERE TableName LIKE 'tblOutletOrderH' AND FieldName LIKE 'DeliveryType' ORDER BY LKey";

    private static final String DELETE_NOVA_POSHTA_PARAMS =
            "DELETE FROM tblOutletOrdersNovaPoshta_E WHERE OrderNo IN ( SELECT np.OrderNo FROM tblOutletOrdersNovaPoshta_E np LEFT JOIN tblOutletOrderH oh ON oh.OrderNo = np.OrderNo AND oh.edit <> 0 AND oh.DeliveryType = 3 WHERE oh.OrderNo IS NULL )";

    /**
     * Because of the LEFT JOIN, an order with no delivery row gets NULL columns and is caught by
     * np.DeliveryType ISNULL.
     */
    private static final String CHECK_NOVA_POSHTA_EMPTY =
            "SELECT oh.OrderNo FROM tblOutletOrderH oh LEFT JOIN tblOutletOrdersNovaPoshta_E np ON np.OrderNo = oh.OrderNo" +
                    " WHERE oh.Edit <> 0 AND oh.DeliveryType = 3 AND (Recipient ISNULL OR Recipient ='' OR np.DeliveryType ISNULL OR RecipientWarehouse ISNULL OR DepartmentName ISNULL OR RecipientMobileNo ISNULL OR RecipientMobileNo ='' OR RegionGuid  ISNULL OR RegionName ISNULL OR RecipientCity ISNULL OR CityName ISNULL OR GeographyId ISNULL)";

    private static final String GET_CITY_REGION_FOR_SELECTION =
            "SELECT g.GeographyCode RecipientCity, g.GeographyName CityName, gp.GeographyCode RegionGuid, gp.GeographyName RegionName FROM tblGeography g INNER JOIN tblGeography gp ON gp.GeographyId = g.ParentId WHERE g.GeographyId = '[GeographyId]'";

    private static final String SAVE_MODEL =
            "REPLACE INTO tblOutletOrdersNovaPoshta_E (OrderNo, DeliveryType, RecipientWarehouse, DepartmentName, GeographyId, RecipientCity, CityName, RegionGuid, RegionName, Recipient, RecipientMobileNo) VALUES (?, 'WarehouseWarehouse',  ?, ?, ?, ?, ?, ?, ?, ?, ?)";

    private static final String DELETE_DELIVERY_DATA =
            "DELETE FROM tblOutletOrdersNovaPoshta_E WHERE OrderNo = [OrderNo]";
}
