/*
 * Reads UPL highlight rows through one SQL query. It covers UPLs whose date range includes today's
 * local date, each joined to its items at the highlighted priority. Three more branches expand
 * items into product ids, all reported with object type 1: mix components of object type 1 become
 * the products of their mixes, HL codes of object type 3 become their products, and product groups
 * of object type 4 become their products. The last two branches apply only to UPLs whose type is
 * not 1.
 */
package com.solroren.sw.SWE.db.units.RefBooks.UPLInfo;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

/**
 * The highlighted UPL items of today's lists, the same query as corelib's UPLHilightProvider.
 */
public class DbUPL {

    /**
     * Columns: 0 UPL id, 1 item id (text), 2 priority, 3 object type, 4 UPL type, 5 sort order;
     * ordered by item id, so all rows of one item are adjacent.
     */
    private static final String SQL_GET_UPL_INFO = "WITH upl " +
            "AS (SELECT h.UPL_Id, p.Type, p.ObjectType, h.Priority_id Priority " +
            "FROM tblUPLProperties p, tblUPLPriorityHilightSettings h " +
            "WHERE date('now', 'localtime') BETWEEN date(p.Begin_time, 'localtime') AND date(p.End_time, 'localtime') " +
            "AND p.UPL_Id=h.UPL_Id ) " +
            "SELECT  u.UPL_Id UPL_Id, i.Item_id Item_id, u.Priority Priority, u.ObjectType ObjectType, u.Type Type, i.SortOrder SortOrder " +
            "FROM upl u, tblUPLPropertiesByItem i " +
            "WHERE u.Upl_Id=i.Upl_Id AND u.Priority=i.Priority " +
            "UNION ALL " +
            "SELECT u.Upl_Id, cast(mixlp.product_id AS text), i.Priority, 1, u.Type, i.SortOrder " +
            "FROM upl u, tblUPLPropertiesByItem i, tblLocalProducts lp, tblLocalProductDetails lpd, tblLocalProducts mixlp " +
            "WHERE u.objectType=1 AND u.upl_id=i.upl_id AND u.Priority=i.Priority AND i.item_id=lp.Product_Id AND lp.LocalProductCode=lpd.ComponentCode " +
            "AND lp.Cust_Id=lpd.Cust_Id AND mixlp.Cust_id=lpd.Cust_Id AND lpd.LocalProductCode=mixlp.LocalProductCode AND lp.LocalIsMix <> 0 " +
            "UNION ALL " +
            "SELECT u.Upl_Id, cast(p.product_id AS text), i.Priority, 1, u.Type, i.SortOrder " +
            "FROM upl u, tblUPLPropertiesByItem i, tblProducts p " +
            "WHERE u.type!=1 AND u.objectType=3 AND u.upl_id=i.upl_id AND u.Priority=i.Priority AND i.item_id=p.HLcode " +
            "UNION ALL " +
            "SELECT u.Upl_Id, cast(p.product_id AS text), i.Priority, 1, u.Type, i.SortOrder " +
            "FROM upl u, tblUPLPropertiesByItem i, tblProducts p " +
            "WHERE u.type!=1 AND u.objectType=4 AND u.upl_id=i.upl_id AND u.Priority=i.Priority AND i.item_id=p.ProdGroup_Id " +
            "ORDER BY Item_id, Priority, UPL_id, Type, ObjectType ";

    /**
     * The caller owns the returned cursor and must close it. Item_id is text in every branch, so
     * the order is textual: "10" sorts before "9".
     */
    public static Cursor getUPLInfo() {
        return MainDbProvider.query(SQL_GET_UPL_INFO);
    }
}
