/*
 * Builds SQLite queries for the ordering detail screen by filling placeholder tokens in fixed SQL
 * templates with plain string replacement, runs them through MainDbProvider.queryForList, and maps
 * each row through a Cursor constructor. One path returns last-sold type labels for an outlet. The
 * other returns UPL highlight descriptions for an outlet, optionally narrowed to one product.
 * Callers pass numeric ids only, because the values are pasted into the SQL text rather than
 * bound.
 */
package com.solroren.sw.SWE.visit.navigation.ordering.detail.db;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.corelib.db.collection.Column;

import java.util.List;
import java.util.Locale;

public class UplLastSoldDetails {

    /**
     * One row per last-sold type (GROUP BY) for the outlet. The name falls back from the localized
     * focus list name to the type name, then to ''. A row linked to a focus list with UseUserTypes
     * set survives only if that list is assigned to a user type of the current org structure.
     */
    private static final String SQL_GET_LAST_SOLD_PRODUCT_LIST =
            "SELECT " +
                    "COALESCE(fll.Name,lspt.TypeName,'') LastSoldTypeName, " +                      //0
                    "lspt.ColorID ColorId, " +                                                      //1
                    "fl.UseColorOfCountry UseColorOfCountry " +                                     //2
            "FROM " +
                    "tblLastSoldProducts lsp " +
                    "INNER JOIN tblLastSoldProductTypes lspt ON lsp.LastSoldProductType_Id = lspt.LastSoldProductType_Id " +
                    "LEFT JOIN tblFocusLists fl ON lspt.Focus_Id=fl.Focus_Id " +
                    "LEFT JOIN tblFocusListsLocale fll ON fll.Focus_Id=lspt.Focus_Id AND fll.Locale='[locale]' " +
                    "LEFT JOIN (SELECT DISTINCT ft.Focus_Id FROM tblMobileModuleUser u, tblOrganizationalStructureUserTypes ut, tblFocusListsUserTypes ft WHERE u.OrgStructureID=ut.OrgStructureID AND ut.UserType_id=ft.UserType_id) fut ON fut.Focus_Id=fl.Focus_Id " +
                    "CROSS JOIN tblCountry c " +
            "WHERE " +
                    "lsp.Ol_Id=[outletId] " +
                    "AND (ifnull(fl.UseUserTypes,0)=0 OR fut.Focus_Id IS NOT NULL) " +
                    "[productId] " +
            "GROUP BY lspt.LastSoldProductType_Id ";

    /**
     * Picks UPL ids mapped to the outlet. When an outlet card is being edited (Edit=1), only UPLs
     * with properties for that card's customer are kept. With no edited card, every mapped UPL
     * passes.
     */
    private static final String SQL_UPL_SELECTION = "SELECT m.upl_id FROM tblOutletUPLMap m LEFT JOIN tblUPLPropertiesByCustomer c ON c.upl_id=m.upl_id AND c.cust_id=(SELECT cust_id FROM tblOutletCardH WHERE Edit=1 LIMIT 1) WHERE m.Ol_id=[OL_Id] AND (c.upl_id IS NOT NULL OR NOT EXISTS(SELECT cust_id FROM tblOutletCardH WHERE Edit=1))";

    /**
     * Yields matched=1 for a UPL on a session outlet (ItemTypeId=0) that belongs to an event type
     * of a session event. The union adds every event-type UPL with 0, and max keeps the best per
     * UPL. A UPL in no event type keeps NULL.
     */
    private static final String SQL_SUPERVISORS_UPL_SELECTION = "SELECT Upl_id, max(matched) matched FROM ( SELECT m.UPL_Id, " +
            "(m.UPL_Id = up.UPL_Id) matched FROM tblOutletUPLMap m LEFT JOIN ( SELECT em.UPL_Id FROM tblEventTypeUPLMap em " +
            "WHERE em.EventTypeId IN( SELECT EventTypeid FROM tblEventExecutionSessionH_E s, tblEvents e WHERE s.Eventid = e.Eventid ) ) up " +
            "ON m.Upl_id = up.UPL_id " +
            "WHERE m.ol_id IN(  SELECT CAST (itemId AS int) FROM tblEventExecutionSessionD_E WHERE ItemTypeId = 0) " +
            "UNION SELECT m.UPL_Id, 0 matched FROM tblEventTypeUPLMap m)" +
            "GROUP BY UPl_id";

    /**
     * Widens a product match to its HLCode, its product group, and local products or mixes of the
     * edited customer. [product_id] must be filled before this text is spliced in.
     */
    private static final String SQL_UPL_ITEM_PRODUCT_JOIN = "LEFT JOIN tblProducts p ON p.Product_Id = [product_id] " +
            "LEFT JOIN tblLocalProducts lp ON lp.Product_Id = [product_id] AND lp.Cust_Id = (SELECT Cust_Id FROM tblOutletCardH WHERE Edit = 1) " +
            "LEFT JOIN tblLocalProductDetails lpd ON lp.LocalProductCode = lpd.ComponentCode AND lp.Cust_Id = lpd.Cust_Id " +
            "LEFT JOIN tblLocalProducts lpmix ON lpmix.Cust_id = lpd.Cust_Id AND lpd.LocalProductCode = lpmix.LocalProductCode ";


    /**
     * UplPriorityCount counts the highlight settings rows of the UPL. The WHERE keeps only UPLs
     * whose Begin_time..End_time range contains today's julian day. When the warehouse check is
     * not skipped, it also keeps them only if they are not warehouse-bound object type 1 or are
     * mapped to the warehouse of the order header matched via the preference row.
     */
    private static final String SQL_UPL_DESCRIPTION_LIST = "SELECT u.upl_id Upl_Id, UPLShortName UplName, ForeColor UplHighlightColor, gl.LValue UplPriorityName, (SELECT count(ups.upl_Id) FROM tblUPLPriorityHilightSettings ups WHERE ups.upl_Id = uhs.UPL_Id GROUP BY ups.upl_Id) UplPriorityCount " +
            "FROM " +
            "([upl_query_selection] ) m " +
            "INNER JOIN (" +
            "SELECT upl_id, UPLShortName, type, objectType, Begin_time, End_time, WarehouseBinding FROM tblUplProperties WHERE [type] [articulsAndProductGroups]) u ON m.UPL_id = u.UPL_id " +
            "[objectType] " +
            "INNER JOIN tblUPLPropertiesByItem upi ON u.UPL_Id = upi.UPL_Id " +
            "INNER JOIN tblUPLPriorityHilightSettings uhs ON u.UPL_Id = uhs.UPL_Id " +
            "AND upi.Priority = uhs.Priority_Id " +
            "[products_table_clause] " +
            "LEFT JOIN tblGlobalLookup gl ON gl.TableName = 'tblUPLPropertiesByItemActive' AND gl.FieldName = 'Priority' AND gl.LKey = upi.Priority " +
            "WHERE " +
            "([skipCheckWarehouse] OR " +
            "ObjectType<>1 OR " +
            "WarehouseBinding=0 OR " +
            "EXISTS(SELECT wup.upl_id FROM tblWarehouseUPLMap wup WHERE wup.upl_id=m.upl_id AND wup.W_Id=(SELECT h.W_id FROM tblOutletOrderH h WHERE h.Edit=(SELECT p.PrefValue FROM tblPreferences p WHERE p.Pref_Id = -1000) LIMIT 1) )) " +
            "AND julianday('now','localtime','start of day') BETWEEN Begin_time AND End_time " +
            "[chosen_upl] [product_id_clause] " +
            "GROUP BY u.UPL_Id, upi.Priority " +
            "ORDER BY [sort_order]";

    public static List<LastSoldModel> getLastSoldProductList(int productId, long outletId) {
        // A productId of -1 drops the product filter. The locale token takes only the language
        // code, for example "en".
        String sql = SQL_GET_LAST_SOLD_PRODUCT_LIST
                .replace("[productId]", productId == -1 ? "" : " AND lsp.Product_id = " + productId)
                .replace("[outletId]", Long.toString(outletId))
                .replace("[locale]", Locale.getDefault().getLanguage());
        return MainDbProvider.queryForList(LastSoldModel::new, sql);
    }

    /**
     * Shortcut with typeOne and useEventMatching both false.
     */
    public static List<UPLDescription> getUplDescriptionList(int productId, long outletId, int objectType, boolean skipCheckWarehouse) {
        return getUplDescriptionList(productId, outletId, objectType, skipCheckWarehouse, false, false);
    }

    public static List<UPLDescription> getUplDescriptionList(int productId, long outletId, int objectType, boolean skipCheckWarehouse, boolean typeOne, boolean useEventMatching) {
        // The selection subquery is inserted first so its own [OL_Id] token is filled by the later
        // replace. Reordering would leave that token unfilled.
        String sql = SQL_UPL_DESCRIPTION_LIST
                .replace("[upl_query_selection]", useEventMatching ? SQL_SUPERVISORS_UPL_SELECTION : SQL_UPL_SELECTION)
                .replace("[chosen_upl]", useEventMatching ? "AND (m.matched OR m.matched IS NULL)" : "")
                .replace("[OL_Id]", String.valueOf(outletId))
                .replace("[objectType]", typeOne ? "" : "AND ObjectType = " + objectType)
                .replace("[skipCheckWarehouse]", skipCheckWarehouse ? "1" : "0")
                .replace("[products_table_clause]", productId != -1 && objectType == 1 ? SQL_UPL_ITEM_PRODUCT_JOIN.replace("[product_id]", String.valueOf(productId)) : "")
                .replace("[product_id_clause]", productId != -1 ? (objectType != 1 ? " AND upi.Item_Id = " + productId : " AND (upi.Item_Id = " + productId + " OR p.HLCode = upi.Item_Id OR p.ProdGroup_Id = upi.Item_Id OR lp.Product_Id = upi.Item_Id OR lpmix.Product_Id = upi.Item_Id) ") : " ")
                .replace("[sort_order]", productId != -1 ? "upi.SortOrder" : "u.UPL_Id, upi.Priority")
                .replace("[type]", typeOne ? "type=1" : "type in(0,2,3,5,7,11)")
                .replace("[articulsAndProductGroups]",
                        !typeOne ?
                                "UNION ALL SELECT upl_id, UPLShortName, type, 1, Begin_time, End_time, WarehouseBinding FROM tblUplProperties WHERE type in(0,2,3,5,7,11) AND (objectType=3 OR objectType=4)" :
                                " ");

        return MainDbProvider.queryForList(UPLDescription::new, sql);
    }

    /**
     * One row per UPL and priority, carrying the name, highlight color and priority label.
     */
    public static class UPLDescription {
        @Column(name = "Upl_Id")
        public int uplId;
        @Column(name = "UplName")
        public String uplName;
        @Column(name = "UplHighlightColor")
        public int uplHighlightColor;
        @Column(name = "UplPriorityName")
        public String uplPriorityName;
        @Column(name = "UplPriorityCount")
        public int uplPriorityCount;

        /**
         * Columns are looked up by the aliases of SQL_UPL_DESCRIPTION_LIST.
         */
        UPLDescription(Cursor cursor) {
            uplId = cursor.getInt(cursor.getColumnIndex("Upl_Id"));
            uplName = cursor.getString(cursor.getColumnIndex("UplName"));
            uplHighlightColor = cursor.getInt(cursor.getColumnIndex("UplHighlightColor"));
            uplPriorityName = cursor.getString(cursor.getColumnIndex("UplPriorityName"));
            uplPriorityCount = cursor.getInt(cursor.getColumnIndex("UplPriorityCount"));
        }
    }

    /**
     * One last-sold type label with its color settings.
     */
    public static class LastSoldModel {
        @Column(name = "LastSoldTypeName")
        public String mLastSoldTypeName;

        @Column(name = "ColorID")
        public int mColorID;

        @Column(name = "UseColorOfCountry")
        public boolean mUseColorOfCountry;

        public LastSoldModel(Cursor cursor) {
            mLastSoldTypeName = cursor.getString(cursor.getColumnIndex("LastSoldTypeName"));
            mColorID = cursor.getInt(cursor.getColumnIndex("ColorID"));
            // The stored integer flag maps to true for any non-zero value.
            mUseColorOfCountry = cursor.getInt(cursor.getColumnIndex("UseColorOfCountry")) != 0;
        }
    }
}
