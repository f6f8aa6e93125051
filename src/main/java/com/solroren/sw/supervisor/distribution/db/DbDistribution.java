/*
 * Builds and runs SQLite statements for a per-product distribution, facing and price capture
 * inside an outlet visit session, and lists the lookup values its filters need. Work in progress
 * lives in the editing tables (names ending in _E). prepare creates or copies the session header,
 * set writes one product row at a time, save copies both tables into the committed tables, and
 * cancel empties them. DbProductListCmd assembles the product list query by replacing bracketed
 * placeholders in large templates, driven by a ListState, user and app preferences, the session's
 * capture modes and two static filter flags shared by every command. filledWithVisitData can
 * pre-populate an empty editing detail table from the most recent earlier visit card.
 */
package com.solroren.sw.supervisor.distribution.db;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.text.TextUtils;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.filters.FiltersDao;
import com.solroren.dbProviders.mainDb.supervisor.distribution.DistributionDao;
import com.solroren.dbProviders.mainDb.supervisor.distribution.DistributionModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.corelib.compat.filter.sort.eSortType;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.ui.toolbar.filter.FilterHelper;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.model.CheckBoxListValueModel;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListItemValueModel;
import com.solroren.sw.supervisor.calendar.db.DbAudit;
import com.solroren.sw.supervisor.distribution.CaptureModeEnum;
import com.solroren.sw.supervisor.distribution.DistributionReasonOOSAdapter;
import com.solroren.sw.supervisor.distribution.ListState;
import com.solroren.sw.supervisor.distribution.mode.CaptureMode;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Every member is static apart from the two filter getters and the nested command class, so all
 * callers share the two filter flags below.
 */
public class DbDistribution {

    /**
     * Committed distribution rows of earlier visit cards; substituted into the [table] slot of the
     * visit audit template.
     */
    private static final String TABLE_DISTRIBUTION = "tblOutletDistribution";
    /**
     * Committed facing rows of earlier visit cards; the facing counterpart of TABLE_DISTRIBUTION
     * for the same [table] slot.
     */
    private static final String TABLE_FACING = "tblOutletFacing";

    /**
     * The %s is filled with a column name by String.format, and the bracketed slots are replaced
     * afterwards. ifnull turns a NULL column into -1, which getCaptureMode then hands to
     * CaptureModeEnum.getModeById.
     */
    private static final String GET_CAPTURE_MODE_SQL =
            "SELECT ifnull(%s, -1) captureMode " +
            "FROM [distribution_table] " +
            "WHERE SessionId = [$$sessionId$$]";

    /**
     * Column aliases FilterIntId, FilterValue and FilterStringId are the shape FiltersDao maps
     * into ListItemValueModel; unit id 0 is left out, and the empty FilterStringId keeps the shape
     * the same as the other filter queries.
     */
    private static final String GET_UNITS_SQL =
            "SELECT (UNIT_Id) FilterIntId, " +
                    "(UNIT_Name) FilterValue, " +
                    "('') FilterStringId " +
                    "FROM tblUnits " +
                    "WHERE UNIT_Id !=0 " +
                    "ORDER BY UNIT_Id COLLATE LOCALIZED ";

    /**
     * Prepends a pseudo entry with id -1 whose label placeholder getSubCategories replaces with a
     * localized string. Its priority 1, against 2 for real rows, keeps it first no matter how the
     * names sort.
     */
    private static final String GET_SUBCATEGORIES_SQL =
            "SELECT -1 FilterIntId, " +
                    "'[NullSubcategories]' FilterValue, " +
                    "1 priority, " +
                    "('') FilterStringId  " +
                    "UNION ALL " +
                    "SELECT ProdSubCategory_ID, " +
                    "ProdSubCategoryShortName, " +
                    "2 priority, " +
                    "('') FilterStringId  " +
                    "FROM tblProductSubCategory " +
                    "ORDER BY priority, ProdSubCategoryShortName COLLATE LOCALIZED " ;

    /**
     * Lists UPL entries for the filter, with Checked true for Type 2. For each UPL mapped to the
     * session's outlet (session detail rows with ItemTypeId 0), matched is 1 when the UPL is also
     * mapped to the session's event type, otherwise NULL. Every event-type-mapped UPL also gets a
     * 0 row, and max per UPL merges them. Example: outlet UPL 5 with no event-type mapping gives
     * max(NULL) = NULL and is kept; if it is mapped only to another event type, max(NULL, 0) = 0
     * and it is dropped. Only entries valid on today's local date are returned.
     */
    private static final String GET_UPL_SQL =
            "SELECT up.UPL_Id FilterIntId, " +
                    "up.UPLName FilterValue, " +
                    "up.Type == 2 Checked " +
                    "FROM ( " +
                        "SELECT  Upl_id, " +
                        "max(matched) matched " +
                        "FROM ( " +
                            "SELECT m.UPL_Id, " +
                            "(m.UPL_Id = up.UPL_Id) matched " +
                            "FROM tblOutletUPLMap m " +
                            "LEFT JOIN ( " +
                                "SELECT em.UPL_Id " +
                                "FROM tblEventTypeUPLMap em " +
                                "WHERE em.EventTypeId IN( " +
                                "SELECT EventTypeid " +
                                "FROM tblEventExecutionSessionH_E s, tblEvents e " +
                                "WHERE s.Eventid = e.Eventid " +
                           ") " +
                           ") up ON m.Upl_id = up.UPL_id " +
                            "WHERE m.ol_id IN( " +
                                " SELECT CAST (itemId AS int) " +
                                "FROM tblEventExecutionSessionD_E " +
                                "WHERE ItemTypeId = 0" +
                           ") " +
                            "UNION " +
                            "SELECT m.UPL_Id, 0 matched " +
                            "FROM  tblEventTypeUPLMap m" +
                        ") " +
                        "GROUP BY UPl_id " +
                    ") oum " +
                    "LEFT JOIN tblUPLProperties up ON oum.UPL_Id = up.UPL_Id " +
                    "WHERE up.Type IN (0, 2, 3, 7, 11) AND up.ObjectType IN (1, 3) " +
                    "AND date('now', 'localtime') BETWEEN date(up.Begin_time) AND date(up.End_time) " +
                    "AND (oum.matched OR oum.matched IS NULL) " +
                    "ORDER BY up.UPL_Id, up.UPLName COLLATE LOCALIZED";
    /**
     * Main product list template; every bracketed slot must be replaced by DbProductListCmd.update
     * before running. It joins vwDistributionD for the session's current values, the previous
     * visit's distribution and facing (visitDist, visitFacing), the pay-form price list and a
     * has-content flag. A product passes when it is not a bonus and is concurrent, or has a price
     * in an applicable pay form, or when neither the outlet nor any base pay form applies. The
     * text put into [lastSoldExpression] becomes the LastSold column.
     */
    private static final String GET_PRODUCTS_LIST_SQL =
            "SELECT DISTINCT p.Product_Id Product_Id, " +
                    "[nameExpression] Name, " +
                    "v.Distribution Distribution, " +
                    "v.OutOfStockReason OutOfStockReason, " +
                    "v.Price Price, v.Facing Facing, " +
                    "p.IsConcurrent IsConcurrent, " +
                    "p.IsProductWeight IsProductWeight, " +
                    "visitDist.IsPresent VisitDistribution, " +
                    "visitFacing.IsPresent VisitFacing, [priceChooserSubquery] " +
                    "[lastSoldExpression] " +
                    "LastSold," +
                    "content.Product_Id IS NOT NULL HasContent " +
                "FROM [priorityExpression] p " +
                    "LEFT JOIN vwDistributionD v ON " +
                        "v.Product_Id = p.Product_Id AND v.SessionId = [$$sessionId$$] " +
                    "LEFT JOIN ([selectForLastDistr] [distribution_query]) [LastDistrHLCodeExpression] " +
                    "LEFT JOIN ([selectForLastFacing] [facing_query]) [LastFacingHLCodeExpression] " +
                    "LEFT JOIN ( [payFormSubQueryBegin] " +

                        "SELECT op.PayForm_Id PayForm_Id, pr.Product_Id FROM [session_table] ee " +
                        "INNER JOIN tblOutletPayForms op ON op.Ol_Id=ee.ItemId " +
                        "INNER JOIN tblPriceList pr ON pr.PayForm_Id=op.PayForm_Id " +
                        "WHERE ee.ItemTypeId = 0 [session_condition] " +
                        "UNION ALL " +
                        "SELECT pf.PayForm_Id, pr.Product_Id FROM tblPayForms pf " +
                        "INNER JOIN tblPriceList pr ON pr.PayForm_Id = pf.PayForm_Id " +
                        "WHERE pf.IsBasePayment = 1 AND pf.LockedByHistory=0 " +

                    "[payFormSubQueryEnd] ) payforms " +
                    "ON payforms.Product_Id=p.Product_Id " +
                    "LEFT JOIN ( " +
                    "SELECT (CAST(EntityId AS integer)) Product_Id " +
                    "FROM tblContentByEntity " +
                    "WHERE EntityTypeId = 0 " +
                    "GROUP BY EntityId " +
                    ") content " +
                    "ON content.Product_Id = p.Product_id " +
                    "[lastSoldQuery] [uplSortOrderQuery] [uplSortOrderByPriorityQuery] " +
                    "WHERE p.IsBonuse = 0" +
                    " AND (p.IsConcurrent " +
                        "OR payforms.Product_Id NOT NULL " +
                        "OR NOT EXISTS( " +
                            "SELECT 1 FROM tblPayForms p, tblOutletPayForms op " +
                            "WHERE p.LockedByHistory=0 and p.PayForm_Id=op.PayForm_Id AND OL_Id = " +
                                    "(SELECT ee.ItemId FROM [session_table] ee WHERE ee.ItemTypeId = 0 [session_condition]) " +
                            "UNION ALL " +
                            "SELECT 1 FROM tblPayForms p " +
                            "WHERE p.IsBasePayment = 1 AND p.LockedByHistory=0" +
                       ")" +
                    ") [$$filter$$] [SELECTION] [$$additional_filter$$] " +
                "[SORT_ORDER] ";

    /**
     * Counts outlet-to-UPL mappings across all outlets, with no session condition.
     */
    private static final String IS_UPL_EMPTY =
            "SELECT count(1) from tblOutletUPLMap";

    /**
     * Any row in the editing detail table counts as unsaved work.
     */
    private static final String HAS_DATA_SQL =
            "SELECT 1 FROM tblDistributionD_E LIMIT 1";

    /**
     * Yields 1 only when no editing header row has all three capture modes NULL, or all three
     * equal to 2, and at least one product exists; an empty editing header table passes the first
     * condition.
     */
    private static final String HAS_DATA =
            "SELECT 1 WHERE " +
                    "NOT EXISTS (" +
                        "SELECT * from " +
                        "tblDistributionH_E WHERE " +
                            "(DistributionCaptureMode IS NULL AND FacingCaptureMode IS NULL AND PriceCaptureMode IS NULL) " +
                        "OR (DistributionCaptureMode = 2 AND FacingCaptureMode = 2 AND PriceCaptureMode = 2) " +
                    ") AND EXISTS (SELECT 1 FROM tblProducts) ";

    /**
     * [SessionId] is replaced with an escaped literal; yields 1 when the committed detail table
     * has any row for that session.
     */
    private static final String HAS_REVIEW_DATA =
            "SELECT 1 " +
                    "WHERE EXISTS (SELECT * from tblDistributionD WHERE SessionId = [SessionId])";

    /**
     * Copies the committed header of the current session into the editing header so an existing
     * capture can be edited; OR REPLACE overwrites a conflicting editing row instead of failing.
     */
    private static final String PREPARE_EDIT_SESSION_SQL =
    "INSERT OR REPLACE INTO tblDistributionH_E (" +
                "SessionId, DistributionCaptureMode, FacingCaptureMode, PriceCaptureMode, Status" +
            ") SELECT SessionId, DistributionCaptureMode, FacingCaptureMode, PriceCaptureMode, Status " +
            "FROM tblDistributionH " +
            "WHERE SessionId = (SELECT SessionId FROM tblEventExecutionSessionH_E) ";

    /**
     * Picks a capture mode value from activity property lists. A list qualifies when, for every
     * ItemTypeId among its subjects, at least one subject item is also in the session detail; the
     * inner query finds a type group where none matches, and NOT EXISTS rejects that list. A list
     * with no subjects therefore qualifies. [FILTER] narrows to one item type, and the lowest
     * Priority wins.
     */
    private static final String PREPARE_CAPTURE_MODE_SQL =
    "SELECT i.Value FROM tblActivityPropertyLists l INNER JOIN tblActivityPropertyListItems i " +
            "ON l.ListId = i.ListId " +
            "WHERE NOT EXISTS( " +
                "SELECT max(ed.ItemId) " +
                "FROM tblActivityPropertyListSubjects ls LEFT JOIN tblEventExecutionSessionD_E ed " +
                "on ls.ItemTypeId=ed.ItemTypeId and ls.ItemId=ed.ItemId " +
                "WHERE ls.ListId=l.ListId " +
                "GROUP BY ls.ItemTypeId HAVING max(ed.ItemId) IS null " +
            ") " +
            "[FILTER] " +
            "ORDER BY l.Priority ASC " +
            "LIMIT 1";

    /**
     * The three mode slots become integer ids or the literal null (see getMode); the session id
     * comes from the editing session header and Status is always written as 2.
     */
    private static final String PREPARE_NEW_SESSION_SQL =
            "INSERT OR REPLACE INTO tblDistributionH_E (" +
                      "SessionId, DistributionCaptureMode,  FacingCaptureMode, PriceCaptureMode, Status" +
                    ") SELECT (SELECT SessionId FROM tblEventExecutionSessionH_E), " +
                    "[DISTRIBUTION], [FACING], [PRICING], 2 ";

    /**
     * Upserts one product row of the editing detail; min caps the price, so 12345678 is stored as
     * 9999999.99. The session id comes from the first editing session header row.
     */
    private static final String SET_DISTRIBUTION_SQL =
            "INSERT OR REPLACE INTO tblDistributionD_E (" +
                    "SessionId, Product_Id, Distribution, Price, Facing, OutOfStockReason" +
                    ") VALUES " +
                    "((SELECT SessionId FROM tblEventExecutionSessionH_E LIMIT 1), " +
                    "[PRODUCT_ID], [DISTRIBUTION], min([PRICE],9999999.99), [FACING], [oos]) ";

    /**
     * The first row is a blank choice with id -1, sorted ahead of any lookup key above -1 by the
     * ORDER BY on the combined result.
     */
    private static final String REASON_OOS_SQL =
            "SELECT -1 ReasonId, ''ReasonValue " +
                    "UNION ALL " +
                    "SELECT LKey ReasonId, LValue ReasonValue " +
                    "FROM tblGlobalLookup " +
                    "WHERE TableName LIKE 'tblOutletDistribution' AND FieldName LIKE 'OutOfStockReason' " +
                    "ORDER BY LKey";

    /**
     * Same row shape as REASON_OOS_SQL, but with a NULL id for the blank choice and three inline
     * fixed rows instead of the lookup table.
     */
    private static final String REASON_OOS_SQL_TEST =
            "SELECT null ReasonId, ''ReasonValue " +
                    "UNION ALL " +
                    "SELECT LKey ReasonId, LValue ReasonValue " +
                    "FROM (SELECT 0 LKey, 'reasonValueTest0' LValue UNION ALL SELECT 1 LKey, 'reasonValueTest1' LValue UNION ALL SELECT 2 LKey, 'reasonValueTest2' LValue ) " +
                    "ORDER BY LKey";

    /**
     * Run together by save(): header first, then detail. Neither INSERT names its target columns,
     * so the selected order must match the committed tables' column order.
     */
    private static final String[] SAVE_SQL = {
            "INSERT OR REPLACE INTO tblDistributionH " +
                    "SELECT SessionId, DistributionCaptureMode, FacingCaptureMode, PriceCaptureMode, Status " +
                    "FROM tblDistributionH_E ",

            "INSERT OR REPLACE INTO tblDistributionD " +
                    "SELECT SessionId, Product_Id, Distribution, Price, Facing, OutOfStockReason " +
                    "FROM tblDistributionD_E "
    };

    /**
     * Deletes every row of both editing tables, not only the current session's.
     */
    private static final String[] CANCEL_SQL = {
            "DELETE FROM tblDistributionH_E ",
            "DELETE FROM tblDistributionD_E "
    };

    /**
     * Product ids priced in one of the visit outlet's pay forms; when the outlet has no pay forms
     * at all, every non-bonus product passes. AUDIT_AUTOFILLING_INSERT_SQL repeats the same filter
     * inline.
     */
    private static final String GET_PRODUCTSID_LIST =
            "SELECT DISTINCT p.Product_Id Product_Id " +
                    "FROM tblProducts p " +
                    "LEFT JOIN( " +
                        "SELECT op.PayForm_Id PayForm_Id,pr.Product_Id " +
                        "FROM tblEventExecutionSessionD_E ee " +
                        "INNER JOIN tblOutletPayForms op ON op.Ol_Id = ee.ItemId " +
                        "INNER JOIN tblPriceList pr ON pr.PayForm_Id = op.PayForm_Id " +
                        "WHERE ee.ItemTypeId = 0 " +
                    ")payforms " +
                    "ON payforms.Product_Id = p.Product_Id " +
                    "WHERE p.IsBonuse = 0 AND (payforms.Product_Id NOT NULL OR NOT EXISTS " +
                    "(SELECT 1 FROM tblOutletPayForms WHERE OL_Id =" +
                    "(SELECT ItemId FROM tblEventExecutionSessionD_E WHERE ItemTypeId = 0))) ";

    /**
     * Unlocked pay forms of the session outlet, plus every unlocked base pay form; UNION drops a
     * form that appears in both parts.
     */
    private static final String GET_PAY_FORMS =
            "SELECT (op.PayForm_Id) FilterIntId, (p.PayFormName) FilterValue, ('') FilterStringId " +
                    "FROM tblEventExecutionSessionD_E ee INNER JOIN tblOutletPayForms op " +
                    "ON op.Ol_Id=ee.ItemId INNER JOIN tblPayForms p " +
                    "ON op.PayForm_Id=p.PayForm_Id " +
                    "WHERE ee.ItemTypeId=0 " +
                    "AND p.LockedByHistory=0 " +
                    "GROUP BY op.PayForm_Id " +
                    "UNION " +
                    "SELECT p.PayForm_Id, p.PayFormName, '' " +
                    "FROM tblPayForms p " +
                    "WHERE p.IsBasePayment = 1 AND p.LockedByHistory=0";

    /**
     * Same outlet and event-type matching as GET_UPL_SQL but only Type 2, folded by group_concat
     * into one comma-separated string such as "3,8", or NULL when nothing matches.
     */
    private static final String GET_CONTRACT_LIST_IDS_SQL =
        "SELECT group_concat (up.UPL_Id) " +
                "FROM ( " +
                    "SELECT  Upl_id, max(matched) matched FROM ( " +
                        "SELECT m.UPL_Id, (m.UPL_Id = up.UPL_Id) matched " +
                        "FROM tblOutletUPLMap m " +
                        "LEFT JOIN ( " +
                            "SELECT em.UPL_Id " +
                            "FROM tblEventTypeUPLMap em " +
                            "WHERE em.EventTypeId IN( " +
                                "SELECT EventTypeid " +
                                "FROM tblEventExecutionSessionH_E s, tblEvents e " +
                                "WHERE s.Eventid = e.Eventid " +
                            ") " +
                        ") up ON m.Upl_id = up.UPL_id " +
                        "WHERE m.ol_id IN( " +
                            " SELECT CAST (itemId AS int) " +
                            "FROM tblEventExecutionSessionD_E " +
                            "WHERE ItemTypeId = 0" +
                        ") UNION " +
                        "SELECT m.UPL_Id, 0 matched " +
                        "FROM  tblEventTypeUPLMap m" +
                    ") GROUP BY UPl_id " +
                ") oum " +
                "LEFT JOIN tblUPLProperties up ON oum.UPL_Id = up.UPL_Id " +
                "WHERE up.Type = 2 AND up.ObjectType IN (1, 3) " +
                "AND date('now', 'localtime') BETWEEN date(up.Begin_time) AND date(up.End_time) " +
                "AND (oum.matched OR oum.matched IS NULL) " +
                "ORDER BY up.UPL_Id, up.UPLName COLLATE LOCALIZED" ;

    /**
     * Per-product UPL sort order. The first part takes UPLs bound to the outlet and a customer
     * whose event-type binding is absent or includes the session's event type; ObjectType 3 items
     * are resolved through HLCode to products. Grouping by product with min(UPL_Id) makes SQLite
     * take uplSortOrder from the row with the lowest UPL id. The second part adds items of the
     * lowest active UPL per item, but only when the outlet has no Type 6 UPL.
     */
    private static final String UPL_SORT_BY_SORTORDER_SUBQUERY =
            "SELECT s.Product_id, s.uplSortOrder, min(s.UPL_Id) " +
            "FROM ( " +
                "SELECT CAST(ifnull(p.Product_Id, upi.Item_Id) AS int) Product_id, upi.SortOrder uplSortOrder, upi.UPL_Id " +
                "FROM tblUPLPropertiesByItem upi " +
                "INNER JOIN " +
                    "(SELECT DISTINCT up.UPL_Id, up.ObjectType FROM tblUPLProperties up " +
                    "INNER JOIN tblOutletUPLMap oum ON up.UPL_Id=oum.UPL_Id " +
                    "INNER JOIN tblUPLPropertiesByCustomer upc ON up.UPL_Id=upc.UPL_Id " +
                    "LEFT JOIN (SELECT em.UPL_id,max(e.EventTypeid=e.EventTypeid) matched " +
                        "FROM tblEventTypeUPLMap em LEFT JOIN " +
                            "(SELECT EventTypeid FROM tblEventExecutionSessionH_E s, tblEvents e " +
                            "WHERE s.Eventid=e.Eventid" +
                        ") e ON e.EventTypeid=em.EventTypeid GROUP BY em.UPL_id" +
                    ") em ON em.Upl_id=up.UPL_id " +
                    "WHERE up.Type IN(2,6,11) AND up.ObjectType IN(1,3) AND (em.UPL_id IS NULL OR em.matched) " +
                    "AND oum.OL_Id=(SELECT ItemId FROM tblEventExecutionSessionD_E WHERE ItemTypeId = 0) " +
                    "ORDER BY up.Type = 11 DESC, up.Type = 6 DESC, up.Type = 5 DESC, up.UPL_Id " +
                ") up ON upi.UPL_Id=up.UPL_Id " +
                    "LEFT JOIN tblProducts p ON up.ObjectType=3 AND upi.Item_Id=p.HLCode " +
                ") s " +
            "GROUP BY Product_id " +
            "UNION ALL " +
                "SELECT CAST(i.item_id AS int) Product_id, i.SortOrder uplSortOrder, 0 " +
                "FROM tblUPLPropertiesByItem i, " +
                    "(SELECT pbi.Item_id Item_id, min(pbi.Upl_id) UPL_id " +
                    "FROM tblOutletUPLMap m, tblUPLProperties p, tblUPLPropertiesByItem pbi, " +
                    "tblUPLPropertiesByCustomer upc " +
                    "WHERE NOT EXISTS(SELECT 1 FROM tblUPLProperties up " +
                        "INNER JOIN tblOutletUPLMap oum ON up.UPL_Id=oum.UPL_Id " +
                        "INNER JOIN tblUPLPropertiesByCustomer upc ON up.UPL_Id=upc.UPL_Id " +
                    "WHERE up.Type=6 AND up.ObjectType IN(1,3) AND oum.OL_Id=" +
                        "(SELECT ItemId FROM tblEventExecutionSessionD_E WHERE ItemTypeId = 0)" +
                    ") " +
                    "AND m.OL_id=(SELECT ItemId FROM tblEventExecutionSessionD_E WHERE ItemTypeId = 0) " +
                    "AND m.UPL_id=p.UPL_id AND p.ObjectType=1 AND p.Type IN(0,2,3,7) " +
                    "AND date('now', 'localtime') BETWEEN date(p.Begin_time) AND date(p.End_time) " +
                    "AND pbi.upl_id=p.upl_id AND p.UPL_Id=upc.UPL_Id " +
                    "GROUP BY pbi.Item_id" +
                ") f " +
                "WHERE i.UPL_id=f.UPL_id AND i.Item_id=f.Item_id";

    /**
     * Returns 1 when the outlet has a Type 2 or 6 UPL bound to a customer and passing the
     * event-type rule, else 0. max(e.EventTypeid=e.EventTypeid) is 1 only when some event-type
     * mapping matches the session's event type.
     */
    private static final String HAS_UPL_SORT_BY_SORTORDER =
            "SELECT EXISTS (SELECT 1 FROM tblUPLProperties up " +
                "INNER JOIN tblOutletUPLMap oum ON up.UPL_Id=oum.UPL_Id " +
                "INNER JOIN tblUPLPropertiesByCustomer upc ON up.UPL_Id=upc.UPL_Id " +
                "LEFT JOIN (SELECT em.UPL_id,max(e.EventTypeid=e.EventTypeid) matched " +
                "FROM tblEventTypeUPLMap em LEFT JOIN " +
                "(SELECT EventTypeid FROM tblEventExecutionSessionH_E s, tblEvents e " +
                "WHERE s.Eventid=e.Eventid" +
                ") e ON e.EventTypeid=em.EventTypeid GROUP BY em.UPL_id" +
                ") em ON em.Upl_id=up.UPL_id " +
                "WHERE up.Type IN(2,6) AND up.ObjectType IN(1,3) AND (em.UPL_id IS NULL OR em.matched) " +
                "AND oum.OL_Id=(SELECT ItemId FROM tblEventExecutionSessionD_E WHERE ItemTypeId = 0))";

    /**
     * Stock rows from every warehouse listed in tblWarehouseRelations, regardless of outlet; used
     * by the base product list when warehouse selection mode is off.
     */
    private static final String WAREHOUSE_SELECTION_WITHOUT_OUTLET_BINDING =
            "SELECT tps.Product_id, tps.Stock " +
                "FROM tblProductStocks tps " +
                "LEFT JOIN tblProducts tp ON tp.Product_Id = tps.Product_Id " +
                "WHERE tps.W_Id IN( " +
                    "SELECT W_Id " +
                "FROM tblWarehouseRelations" +
            ") ";

    /**
     * Stock from the outlet's own warehouses plus the base warehouse of the outlet's customers.
     * [outletId] is filled when update replaces it across the whole product query.
     */
    private static final String WAREHOUSE_SELECTION_ON_OUTLET_BINDING =
            "SELECT ps.Product_Id, ps.Stock " +
                    "FROM tblProductStocks ps " +
                    "INNER JOIN tblProducts pp ON ps.Product_Id = pp.Product_Id " +
                    "WHERE ps.W_Id IN ( " +
                        "SELECT ow.W_id " +
                        "FROM tblOutletWarehouses ow " +
                        "WHERE ow.OL_Id = [outletId]) " +
                "UNION " +
                    "SELECT  ps.Product_Id, ps.Stock " +
                    "FROM tblProductStocks ps " +
                    "INNER JOIN tblProducts pp ON ps.Product_Id = pp.Product_Id " +
                    "WHERE ps.W_Id IN ( " +
                        "SELECT c.WarehouseBaseID " +
                        "FROM tblCustomers c " +
                        "WHERE c.Cust_id in ( " +
                            "SELECT Cust_Id " +
                            "FROM tblOutletCardH " +
                            "WHERE Ol_id = [outletId])) ";

    /**
     * [UPL_FILTER_ITEMS] receives the chosen UPL id text unchanged. Products match by Product_Id
     * for ObjectType 1 lists or by HLCode for ObjectType 3 lists.
     */
    private static final String UPL_FILTER_CONDITION_SQL =
            "AND (p.Product_Id IN " +
                    "(SELECT ui.Item_id FROM tblUplProperties up " +
                        "INNER JOIN tblUplPropertiesByItem ui ON up.upl_id=ui.upl_id " +
                        "WHERE up.upl_id IN([UPL_FILTER_ITEMS]) " +
                        "AND up.upl_id=ui.upl_id AND up.objectType=1) " +
                "OR p.HLCode IN " +
                    "(SELECT ui.Item_id FROM tblUplProperties up " +
                    "INNER JOIN tblUplPropertiesByItem ui ON up.upl_id=ui.upl_id " +
                    "WHERE up.upl_id IN([UPL_FILTER_ITEMS]) " +
                    "AND up.objectType=3 )) ";

    /**
     * Lowest priority per product across active UPLs of the outlet that are bound to a customer
     * and pass the event-type rule. ObjectType 4 items are product groups expanded to their
     * products, and ObjectType 1 items are kept only when warehouse binding is off or the UPL has
     * a warehouse mapping.
     */
    private static final String sUPL_SORT_BY_PRIORITY_SUBQUERY =
            "SELECT i.item_id Product_id, min(i.priority) uplPriority " +
                "FROM tblOutletUPLMap m, tblUPLPropertiesByCustomer upc, tblUPLProperties up " +
                "INNER JOIN ( " +
                    "SELECT p.upl_id, CAST(p.item_id AS int) item_id, p.priority, u.type, u.Begin_time, u.End_time " +
                        "FROM tblUplPropertiesByItem p " +
                        "INNER JOIN tblUPLProperties u ON p.upl_id=u.upl_id " +
                        "WHERE u.ObjectType=1 AND (u.WarehouseBinding=0 OR EXISTS(SELECT wup.upl_id FROM tblWarehouseUPLMap wup WHERE wup.upl_id=u.upl_id ))" +
                    "UNION ALL " +
                        "SELECT g.upl_id, p.Product_Id item_id, g.priority, u.type, u.Begin_time, u.End_time FROM tblUplPropertiesByItem g " +
                        "INNER JOIN tblUPLProperties u ON g.upl_id=u.upl_id " +
                        "INNER JOIN tblProducts p ON p.ProdGroup_Id = CAST(g.item_id AS int) " +
                        "WHERE u.ObjectType=4 " +
                ") i ON m.UPL_id=i.UPL_id " +
                "LEFT JOIN (SELECT  em.UPL_id, max(e.EventTypeid=e.EventTypeid) matched  " +
                    "FROM tblEventTypeUPLMap em LEFT JOIN " +
                    "(SELECT EventTypeid FROM tblEventExecutionSessionH_E s, tblEvents e " +
                    "WHERE s.Eventid=e.Eventid) e ON e.EventTypeid=em.EventTypeid GROUP BY em.UPL_id " +
                ") em ON em.Upl_id=up.UPL_id " +
                "WHERE m.Ol_id=[outletId] AND i.type IN(0,2,3,7) " +
                "AND date('now', 'localtime') BETWEEN date(i.Begin_time) AND date(i.End_time) " +
                "AND m.UPL_Id=upc.UPL_Id AND (em.UPL_id IS NULL OR em.matched) " +
                "GROUP BY i.item_id ";

    /**
     * Compared with the USE_PREVIOUS_DISTR_VALUES_AS_TIP user preference; either this or the next
     * value turns on previous-visit prefill in update.
     */
    private final static int SHOW_TOOLTIP_MODE = 1;
    /**
     * Second accepted value of the same preference.
     */
    private final static int ALWAYS_SHOW_TOOLTIP_MODE = 2;

    /**
     * Folds IsPresent across products sharing one base code: an average at or below 0.5 gives 0.0,
     * above gives 1.0. Values 1, 0, 1 average 0.667 and give 1.0; 1, 0 average 0.5 and give 0.0.
     */
    private final static String CASE_FOR_AGGREGATION_PARAMETER_LAST_DISTRIBUTION =
            "CASE WHEN (avg(last.IsPresent))<=0.5 THEN 0.0 ELSE 1.0 END";

    /**
     * Opening of the wrapper that groups previous-visit rows by HLCode in base product mode; the
     * matching " last GROUP BY last.hlcode)" is supplied by the [Last...HLCodeExpression] slot.
     * Prices of grouped products are summed.
     */
    private final static String SELECT_FOR_LAST_DISTRIBUTION_QUERY =
            "SELECT last.OLCard_Id, last.Product_Id, sum(last.Price) Price, last.IsSetup, [aggregationParameter] IsPresent, last.HLCode FROM(";

    // One product per base product (HLCode), preferring products that have a price, stock and availability
    private static final String GET_BASE_PRODUCT_LIST =
            "(SELECT cast(substr( min((p.Price IS NULL) || ((p.Stock IS NULL)*(p.Price IS NULL)) || ((p.Qty IS NULL)*(p.Price IS NULL)*(p.Stock IS NULL)) || substr('00000000000000000000'||p.Product_Id,-12,12)),4)  as int) Product_Id, p.ProdGroup_Id ProdGroup_Id, p.ProductType_Id ProductType_Id, p.Unit_Id  Unit_Id, p.ProdSubCategory_ID ProdSubCategory_ID, prod.IsProductWeight IsProductWeight, coalesce(pc.ProductCombineShortName,( CASE WHEN useLocalNames THEN CASE WHEN useFullProductNames THEN prod.LocalProductName ELSE prod.LocalProductShortName END ELSE CASE WHEN useFullProductNames THEN prod.ProductName ELSE prod.ProductShortName END END)) Name, ifnull(prod.IsConcurrent, 0) IsConcurrent, prod.LocalProductCode LocalProductCode, prod.ProductCode, prod.ProductName, prod.ProductShortName, prod.LocalProductName, prod.LocalProductShortName,prod.IsBonuse IsBonuse, prod.HLCode HLCode, prod.EANCode, prod.SortOrder, prod.ProdCategory_Id, prod.ProdGroup_Id ProdGroup_Id, prod.ProdSubCategory_ID, prod.ProductType_Id, prod.ServiceBit FROM (SELECT p.Product_Id Product_Id,p.ProdGroup_Id ProdGroup_Id, p.ProductType_Id ProductType_Id, p.Unit_Id  Unit_Id, p.ProdSubCategory_ID ProdSubCategory_ID, pc.ProductCombineName Name, ifnull(p.IsConcurrent, 0) IsConcurrent, p.HLCode HLCode, p.SortOrder, pl.Price, stock1.Stock, existance.Qty FROM tblProducts p LEFT JOIN tblProductCombine pc ON p.HlCode = pc.HLCode LEFT JOIN ( SELECT p.Product_Id, pbi.Qty FROM tblProducts p INNER JOIN tblUPLPropertiesByItem pbi ON p.Product_Id = pbi.Item_Id WHERE pbi.UPL_ID IN ( SELECT UPL_ID FROM tblUPLProperties WHERE UPL_Id IN ( SELECT UPL_ID FROM tblOutletUPLMap WHERE OL_ID = [outletId] ) AND ObjectType = 1 AND Type = 0 ) ) existance ON existance.Product_Id = p.Product_Id LEFT JOIN ( [warehouseSelectionExpression] ) stock1 ON p.Product_Id = stock1.product_id LEFT JOIN ( SELECT pl.Product_Id, pl.Price FROM tblPriceList pl  WHERE pl.PayForm_Id IN (SELECT PayForm_Id FROM tblPayForms WHERE IsBasePayment = 1 AND LockedByHistory=0) UNION SELECT pl.Product_Id, pl.Price FROM tblPriceList pl WHERE pl.PayForm_Id in (SELECT p.PayForm_Id FROM tblPayForms p, tblOutletPayForms op WHERE p.LockedByHistory=0 AND p.PayForm_Id=op.PayForm_Id AND op.ol_id = [outletId])) pl ON pl.Product_Id = p.Product_Id WHERE p.IsConcurrent = 0 [contractListFiltration]) p, (SELECT sum(prefValue AND pref_id IN (52, 53)) = 2 useLocalNames, sum(prefValue AND pref_id = 350) useFullProductNames FROM tblPreferences WHERE pref_id IN (52, 53, 350)) LEFT JOIN tblProductCombine pc ON p.HlCode = pc.HLCode LEFT JOIN tblProducts prod ON p.Product_id = prod.Product_Id GROUP BY COALESCE(prod.HLCode,prod.Product_id) UNION ALL SELECT p.Product_Id Product_Id, p.ProdGroup_Id ProdGroup_Id, p.ProductType_Id ProductType_Id, p.Unit_Id  Unit_Id, p.ProdSubCategory_ID ProdSubCategory_ID, p.IsProductWeight IsProductWeight, CASE WHEN useLocalNames THEN CASE WHEN useFullProductNames THEN p.LocalProductName ELSE p.LocalProductShortName END ELSE CASE WHEN useFullProductNames THEN p.ProductName ELSE p.ProductShortName END END Name, ifnull(p.IsConcurrent, 0) IsConcurrent, p.LocalProductCode LocalProductCode, p.ProductCode, p.ProductName, p.ProductShortName, p.LocalProductName, p.LocalProductShortName, p.IsBonuse IsBonuse, p.HLCode HLCode, p.EANCode,p.SortOrder, p.ProdCategory_Id, p.ProdGroup_Id ProdGroup_Id, p.ProdSubCategory_ID, p.ProductType_Id, p.ServiceBit FROM tblProducts p, ( SELECT sum(prefValue AND pref_id IN (52, 53)) = 2 useLocalNames, sum(prefValue AND pref_id = 350) useFullProductNames FROM tblPreferences WHERE pref_id IN (52, 53, 350) ) WHERE p.isConcurrent = 1) ";

    /**
     * Adds the merchandiser and card date of the event to currentSession, which the day audit
     * lastVisitWithData compares against.
     */
    private static final String DAY_AUDIT_SELECTION_SQL =
            "eiMerch.ItemId OrgStructureID, eiDate.ItemId OlCardDate,";

    /**
     * INNER joins, so a session whose event lacks either event item with Status 2 yields no
     * currentSession row and nothing is prefilled.
     */
    private static final String DAY_AUDIT_JOIN_SQL =
            "INNER JOIN tblEventItems eiMerch ON eiMerch.EventId = e.EventId AND eiMerch.ItemTypeId = 2 AND eiMerch.Status = 2 " +
            "INNER JOIN tblEventItems eiDate ON eiDate.EventId = e.EventId AND eiDate.ItemTypeId = 3 AND eiDate.Status = 2 ";

    /**
     * Previous-visit template with slots [table], [capture_mode], [audit_mode_*],
     * [last_visit_data], [HLCodeExpression] and [joinForBaseProduct]. Products are limited to
     * those linked to the last visit customer's activity types, and the price is copied only when
     * the ShowPriceCount option is true. The CASE converts stored IsPresent between capture modes:
     * when the current session is presence or absence and the last visit was stock, a stock of 5
     * becomes 1. A stored 2 becomes 0.0 when the last visit was presence or absence.
     */
    private static final String VISIT_AUDIT_DISTRIBUTION_FACING_SQL =
            "WITH " +
                    "currentSession AS( " +
                        "SELECT sd.ItemId Ol_Id, [audit_mode_selection] dh.DistributionCaptureMode DistributionCaptureMode, dh.FacingCaptureMode FacingCaptureMode " +
                        "FROM tblEventExecutionSessionH_E sh " +
                        "INNER JOIN tblEvents e ON e.EventId = sh.EventId " +
                        "INNER JOIN tblEventExecutionSessionD_E sd ON sd.ItemTypeId = 0 AND sd.SessionId = sh.SessionId " +
                        "INNER JOIN tblDistributionH_E dh ON dh.SessionId = sh.SessionId [audit_mode_join]" +
                    "), " +
                    "[last_visit_data], " +
                    "product_list AS( " +
                        "SELECT DISTINCT pl.Product_Id " +
                        "FROM lastVisitWithData " +
                        " INNER JOIN tblCustomersActTypesLinks cl ON lastVisitWithData.Cust_id = cl.Cust_id " +
                        "INNER JOIN tblProductsActTypesLinks pl ON cl.ActivityType = pl.ActivityType " +
                    "), " +
                    "pref AS(SELECT Value copyPrice FROM tblMobileModuleUserOptions WHERE Code = 'ShowPriceCount') " +
                    "SELECT " +
                        "visitData.OLCard_Id, " +
                        "df.Product_Id, " +
                        "CASE WHEN pref.copyPrice THEN df.Price ELSE NULL END Price, " +
                        "df.IsSetup, " +
                        "CASE " +
                            "WHEN ((cs.[capture_mode] == " + CaptureModeEnum.PRESENCE.getId() + " OR cs.[capture_mode] == " + CaptureModeEnum.ABSENCE.getId() + ") AND (visitData.[capture_mode] == " +
                                CaptureModeEnum.PRESENCE.getId() + " OR visitData.[capture_mode] == " + CaptureModeEnum.ABSENCE.getId() + ") AND df.IsPresent == 2) THEN 0.0 " +
                            "WHEN ((cs.[capture_mode] == " + CaptureModeEnum.PRESENCE.getId() + " OR cs.[capture_mode] == " + CaptureModeEnum.ABSENCE.getId() + ") " +
                                "AND visitData.[capture_mode] == " + CaptureModeEnum.STOCK.getId() + ") THEN df.IsPresent > 0  " +
                            "WHEN (cs.[capture_mode] == " + CaptureModeEnum.STOCK.getId() + " AND (visitData.[capture_mode] == " + CaptureModeEnum.PRESENCE.getId() + " OR visitData.[capture_mode] == " + CaptureModeEnum.ABSENCE.getId() + ") " +
                                "AND df.IsPresent == 2) THEN 0.0 " +
                            "ELSE df.IsPresent " +
                            "END " +
                        "IsPresent " +
                        "[HLCodeExpression] " +
                        "FROM [table] df [joinForBaseProduct]" +
                        "INNER JOIN lastVisitWithData visitData ON visitData.OlCard_Id = df.OlCard_Id " +
                        "INNER JOIN currentSession cs ON cs.Ol_Id = visitData.Ol_Id " +
                        "INNER JOIN product_list pl ON pl.Product_Id = df.Product_Id " +
                        "CROSS JOIN pref ";

    /**
     * Day audit: the latest unedited card of the same outlet, date and org structure that has
     * distribution or facing rows. OLCard_Id is set to NULL when its capture modes differ from the
     * session's, so the join on OlCard_Id matches nothing and no previous values appear.
     */
    private static final String LAST_VISIT_DATA_DAY_AUDIT_SQL =
                        "lastVisitWithData AS(" +
                        " SELECT CASE " +
                                "WHEN(currentSession.DistributionCaptureMode = ch.DistributionCaptureMode AND currentSession.FacingCaptureMode = ch.FacingCaptureMode) THEN ch.OLCard_Id " +
                            "ELSE NULL " +
                        "END OLCard_Id, ch.Cust_Id Cust_id, ch.Ol_Id Ol_Id, ch.DistributionCaptureMode DistributionCaptureMode, ch.FacingCaptureMode FacingCaptureMode " +
                        "FROM tblOutletCardH ch " +
                        "LEFT JOIN currentSession ON currentSession.Ol_Id = ch.Ol_Id " +
                        "LEFT JOIN tblOutletFacing f ON f.OLCard_Id = ch.OLCard_Id " +
                        "LEFT JOIN tblOutletDistribution d ON d.OLCard_Id = ch.OLCard_Id " +
                        "WHERE ch.Edit = 0 AND date(currentSession.OlCardDate) = date(ch.OLCardDate) " +
                        "AND currentSession.OrgStructureID = ch.OrgStructureID " +
                        "AND(f.OLCard_Id NOTNULL OR d.OLCard_Id NOTNULL) " +
                        "ORDER BY ch.BeginTime DESC LIMIT 1" +
                ")";

    /**
     * Territory audit: the latest unedited card of the session outlet that has distribution rows,
     * newest card date first and then newest begin time.
     */
    private static final String LAST_VISIT_DATA_TERRITORY_AUDIT_SQL =
            "lastVisitWithData AS(" +
                    " SELECT ch.OLCard_Id, ch.Cust_Id Cust_id, ch.Ol_Id Ol_Id, ch.DistributionCaptureMode DistributionCaptureMode, ch.FacingCaptureMode FacingCaptureMode " +
                    "FROM tblOutletCardH ch " +
                    "INNER JOIN currentSession ON currentSession.Ol_Id = ch.Ol_Id " +
                    "LEFT JOIN tblOutletDistribution d ON d.OLCard_Id = ch.OLCard_Id " +
                    "WHERE ch.Edit = 0 AND d.OLCard_Id NOTNULL " +
                    "ORDER BY ch.OLCardDate DESC, ch.BeginTime DESC LIMIT 1" +
                ")";

    /**
     * One all-NULL row with the same columns; joining on its NULL Product_Id matches no product,
     * so the visit columns stay NULL when prefill is off.
     */
    private static final String VISIT_AUDIT_DISTRIBUTION_FACING_EMPTY_SQL =
            "SELECT null OLCard_Id, null Product_Id, null Price, null IsSetup, null IsPresent";

    /**
     * Built at class load with the base-product slots emptied; the audit slots are still present
     * and are filled in filledWithVisitData. True when either the distribution or the facing table
     * has previous-visit rows.
     */
    private static final String HAS_DAY_AUDIT_DATA_FOR_AUTOFILLING_SQL =
            "SELECT 1 WHERE EXISTS (" +
                VISIT_AUDIT_DISTRIBUTION_FACING_SQL
                        .replace("[table]", TABLE_DISTRIBUTION)
                        .replace("[capture_mode]", "DistributionCaptureMode")
                        .replace("[HLCodeExpression]", "")
                        .replace("[joinForBaseProduct]", "")
                + ") OR EXISTS (" +
                    VISIT_AUDIT_DISTRIBUTION_FACING_SQL
                            .replace("[table]", TABLE_FACING)
                            .replace("[capture_mode]", "FacingCaptureMode")
                            .replace("[HLCodeExpression]", "")
                            .replace("[joinForBaseProduct]", "")
                + ")";

    /**
     * Territory variant; it checks only the distribution table, not facing.
     */
    private static final String HAS_TERRITORY_AUDIT_DATA_FOR_AUTOFILLING_SQL =
            "SELECT 1 WHERE EXISTS (" +
                VISIT_AUDIT_DISTRIBUTION_FACING_SQL
                    .replace("[table]", TABLE_DISTRIBUTION)
                    .replace("[capture_mode]", "DistributionCaptureMode")
                    .replace("[HLCodeExpression]", "")
                    .replace("[joinForBaseProduct]", "")
            + ")";

    /**
     * Inserts a row for each eligible product that has no committed detail row for the editing
     * session id, taking distribution and price from the previous visit's distribution rows and
     * facing from its facing rows. The audit slots are still present and must be replaced before
     * running, as filledWithVisitData does.
     */
    public static final String AUDIT_AUTOFILLING_INSERT_SQL =
            "INSERT OR REPLACE INTO tblDistributionD_E (SessionId, Product_Id, Distribution, Price, Facing) " +
                "SELECT (SELECT SessionId FROM tblDistributionH_E) SessionId, p.Product_Id, visitDist.IsPresent, visitDist.Price, visitFacing.IsPresent " +
                    "FROM (" +
                        "SELECT DISTINCT p.Product_Id Product_Id " +
                        "FROM tblProducts p " +
                            "LEFT JOIN( " +
                                "SELECT op.PayForm_Id PayForm_Id,pr.Product_Id " +
                                "FROM tblEventExecutionSessionD_E ee " +
                                "INNER JOIN tblOutletPayForms op ON op.Ol_Id = ee.ItemId " +
                                "INNER JOIN tblPriceList pr ON pr.PayForm_Id = op.PayForm_Id " +
                                "WHERE ee.ItemTypeId = 0 " +
                            ")payforms " +
                            "ON payforms.Product_Id = p.Product_Id " +
                            "WHERE p.IsBonuse = 0 AND (payforms.Product_Id NOT NULL OR NOT EXISTS " +
                                "(SELECT 1 FROM tblOutletPayForms WHERE OL_Id =(SELECT ItemId FROM tblEventExecutionSessionD_E WHERE ItemTypeId = 0))" +
                        ") " +
                    ")p " +
                    "LEFT JOIN (" +
                        VISIT_AUDIT_DISTRIBUTION_FACING_SQL
                                .replace("[table]", TABLE_DISTRIBUTION)
                                .replace("[capture_mode]", "DistributionCaptureMode")
                                .replace("[HLCodeExpression]", "")
                                .replace("[joinForBaseProduct]", "")
            + ")visitDist ON visitDist.Product_Id = p.Product_Id " +
                    "LEFT JOIN (" +
                        VISIT_AUDIT_DISTRIBUTION_FACING_SQL
                                .replace("[table]", TABLE_FACING)
                                .replace("[capture_mode]", "FacingCaptureMode")
                                .replace("[HLCodeExpression]", "")
                                .replace("[joinForBaseProduct]", "")
            + ")visitFacing ON visitFacing.Product_Id = p.Product_Id " +
                    "LEFT JOIN tblDistributionD d ON d.SessionId=(SELECT SessionId FROM tblDistributionH_E) AND d.Product_Id=p.Product_Id " +
                    "WHERE d.Product_Id IS NULL ";

    /**
     * Filter
     **/
    private static boolean mQuantityFilterEnabled;
    /**
     * Both flags are static, so a change affects every command built afterwards; they are read
     * only when update runs, so a command must be rebuilt after a change.
     */
    private static boolean mFacingFilterEnabled;

    // Search projection
    public static String[] getSearchProjection() {
        // Column matched by the list search; the product query exposes the product name as Name.
        return new String[]{"Name"};
    }

    public static List<ListItemValueModel> getUnits() {
        // FiltersDao maps each row's FilterIntId, FilterValue and FilterStringId into one
        // ListItemValueModel.
        return FiltersDao.get().getListItemValueModels(GET_UNITS_SQL)
                .asList(entity -> new ListItemValueModel(entity));
    }

    /**
     * Joins the names of checked UPL entries, one per line: checked rows "Promo" and "Core" give
     * "Promo\nCore", and no checked row gives "".
     */
    public static String getDefaultLabel() {
        String label = "";
        try (Cursor uplProps = MainDbProvider.query(GET_UPL_SQL)) {
            while (uplProps.moveToNext()) {
                // Column 2 is the Checked flag, column 1 the UPL name.
                if (uplProps.getInt(2) > 0) {
                    label += TextUtils.isEmpty(label) ? uplProps.getString(1) : "\n" + uplProps.getString(1);
                }
            }
        }
        return label;
    }

    /**
     * Returns the comma list from GET_CONTRACT_LIST_IDS_SQL; the aggregate yields one row, whose
     * NULL value is read back as null when no UPL matches.
     */
    public static String getDefaultUPLIds() {
        String uplIds = null;
        try (Cursor uplProps = MainDbProvider.query(GET_CONTRACT_LIST_IDS_SQL)) {
            while (uplProps.moveToNext()) {
                uplIds = uplProps.getString(0);
            }
        }
        return uplIds;
    }


    /**
     * The first model built is the blank choice with id -1 produced by REASON_OOS_SQL.
     */
    public static List<DistributionReasonOOSAdapter.ReasonModel> getReasonsOOS() {
        final List<DistributionReasonOOSAdapter.ReasonModel> reasons = new ArrayList<>();
        try (Cursor reasonsOOS = MainDbProvider.query(REASON_OOS_SQL)) {
            while (reasonsOOS.moveToNext()) {
                // Each ReasonModel is built from the cursor's current row.
                reasons.add(new DistributionReasonOOSAdapter.ReasonModel(reasonsOOS));
            }
        }
        return reasons;
    }

    public static List<ListItemValueModel> getPayForms(){

        // Same three-column shape as the units query, so the same mapping is used.
        return FiltersDao.get().getListItemValueModels(GET_PAY_FORMS)
                .asList(entity -> new ListItemValueModel(entity));
    }

    /**
     * Each CheckBoxListValueModel is built from one cursor row of GET_UPL_SQL, which carries the
     * Checked column.
     */
    public static List<CheckBoxListValueModel> getUplPropertiesList() {
        return MainDbProvider.queryForList(
                cursor -> new CheckBoxListValueModel(cursor),
                GET_UPL_SQL);
    }

    public static boolean hasUplProperties() {
        // Runs the full UPL list query and reports only whether it returned any row.
        return MainDbProvider.hasRows(GET_UPL_SQL);
    }

    public static boolean checkUPLTable() {
        // True when any outlet in the database has a UPL mapping.
        return MainDbProvider.queryForLong(IS_UPL_EMPTY) != 0;
    }

    public static List<ListItemValueModel> getSubCategories() {
        // The application context resolves the localized label that replaces the pseudo entry's
        // placeholder.
        Context context = SalesWorksApplication.getContext();
        String subCategoriesSQL = GET_SUBCATEGORIES_SQL
                .replace("[NullSubcategories]", context.getString(R.string.label_order_null_subcategories));
        return FiltersDao.get().getListItemValueModels(subCategoriesSQL)
                .asList(entity -> new ListItemValueModel(entity));
    }

    /**
     * Builds the product list for the current editing session, with the filters and sort order of
     * the given state.
     */
    public static DbProductListCmd createProductsList(ListState state, long outletId) {
        return new DbProductListCmd(outletId, state);
    }

    /**
     * Builds the product list for a given session with a fresh default ListState, reading that
     * session's committed session detail.
     */
    public static DbProductListCmd createProductsList(String sessionId, long outletId){
        return new DbProductListCmd(outletId,sessionId);
    }
    /**
     * An empty or null session id reads the current editing session; isCommitted picks the
     * committed header table instead of the editing one.
     */
    public static CaptureModeEnum getDistributionCaptureMode(String sessionId, boolean isCommitted) {
        return getCaptureMode("DistributionCaptureMode", sessionId, isCommitted);
    }

    public static CaptureModeEnum getFacingCaptureMode(String sessionId, boolean isCommitted) {
        return getCaptureMode("FacingCaptureMode", sessionId, isCommitted);
    }

    public static CaptureModeEnum getPriceCaptureMode(String sessionId, boolean isCommitted) {
        return getCaptureMode("PriceCaptureMode", sessionId, isCommitted);
    }

    /**
     * Shared by the three public getters, which differ only in the column name passed.
     */
    private static CaptureModeEnum getCaptureMode(String fieldName, String sessionId, boolean isCommitted) {
        // if sessionId is not specified or empty we get CaptureMode from current session else we get CaptureMode from given session
        String sid = TextUtils.isEmpty(sessionId)
                ? "(SELECT SessionId FROM tblEventExecutionSessionH_E LIMIT 1)"
                : DatabaseUtils.sqlEscapeString(sessionId);

        // The committed header for a finished session, the editing header for work in progress.
        String distributionTableName = isCommitted ? "tblDistributionH" : "tblDistributionH_E";
        // String.format runs on the template before the session id is inserted, so a percent sign
        // inside the id never reaches the formatter.
        String sql = String.format(GET_CAPTURE_MODE_SQL, fieldName)
                .replace("[distribution_table]", distributionTableName)
                .replace("[$$sessionId$$]", sid);
        int captureMode = MainDbProvider.queryForInt(sql);
        // A NULL column was already turned into -1 by the query, and that id is what getModeById
        // receives.
        return CaptureModeEnum.getModeById(captureMode);
    }

    public static void save() {
        // Header copy then detail copy; the editing tables keep their rows afterwards.
        MainDbProvider.execBlock(SAVE_SQL);
    }

    public static void cancel() {
        // Empties both editing tables.
        MainDbProvider.execBlock(CANCEL_SQL);
    }

    /**
     * justStart creates a fresh editing header whose modes come from the activity property lists;
     * otherwise the committed header of the current session is copied for editing.
     */
    public static void prepare(boolean justStart) {
        if (justStart) {

            // item types: 1 - distribution, 2 - facing, 0 - pricing
            String cmd = PREPARE_NEW_SESSION_SQL;
            // Each slot gets the mode id for its item type, or the literal null when no list value
            // or no mode resolves.
            cmd = cmd.replace("[DISTRIBUTION]", getMode(1, getCaptureMode(1)));
            cmd = cmd.replace("[FACING]", getMode(2, getCaptureMode(2)));
            cmd = cmd.replace("[PRICING]", getMode(0, getCaptureMode(0)));


            MainDbProvider.execSQL(cmd);
        } else {

            MainDbProvider.execSQL(PREPARE_EDIT_SESSION_SQL);
        }
    }


    public static void setQuantityFilterEnabled(boolean enabled) {
        mQuantityFilterEnabled = enabled;
    }

    /**
     * Instance getter over the shared static flag.
     */
    public boolean isQuantityFilterEnabled() {
        return mQuantityFilterEnabled;
    }

    public static void setFacingFilterEnabled(boolean enabled) {
        mFacingFilterEnabled = enabled;
    }

    /**
     * Instance getter over the shared static flag.
     */
    public boolean isFacingFilterEnabled() {
        return mFacingFilterEnabled;
    }

    /**
     * Returns the value of the best-priority qualifying list for one item type, or "" when no list
     * qualifies.
     */
    private static String getCaptureMode(int itemTypeId) {
        // itemTypeId is an int formatted with %d, so only a number enters the SQL.
        String filter = String.format(" AND i.ItemTypeId = %d ", itemTypeId);
        String cmd = PREPARE_CAPTURE_MODE_SQL.replace("[FILTER]", filter);
        String mode = MainDbProvider.queryForString(cmd);
        return mode == null ? "" : mode;
    }

    /**
     * Converts a list value to a mode id as SQL text: "" or an unresolved mode gives the literal
     * null, otherwise the id printed with %d.
     */
    private static String getMode(int itemTypeId, String captureModeStr) {
        CaptureMode captureMode = CaptureMode.create(itemTypeId, captureModeStr);
        CaptureModeEnum modeEnum = captureMode.getMode();
        return TextUtils.isEmpty(captureModeStr) || (modeEnum == null)
                ? "null"
                : String.format("%d", modeEnum.getId());
    }

    /**
     * The oos slot gets the reason only when distribution is exactly the text "0"; distribution
     * "0" with reason 3 stores 3, while "1" stores NULL. A null distribution is written as the
     * text null, which SQL reads as NULL.
     */
    public static void set(DistributionModel item) {
        String cmd = SET_DISTRIBUTION_SQL
                .replace("[PRODUCT_ID]", Integer.toString(item.productId))
                .replace("[DISTRIBUTION]", String.valueOf(item.distribution))
                .replace("[PRICE]", String.valueOf(item.price))
                .replace("[oos]", TextUtils.equals("0", item.distribution) ? String.valueOf(item.outofStockReason): "null")
                .replace("[FACING]", String.valueOf(item.facing));

        // Upserts into the editing detail; the row reaches the committed table only through
        // save().
        MainDbProvider.execSQL(cmd);
    }

    public static boolean hasUnsavedData() {
        // True while the editing detail holds any row, including rows from autofill.
        return MainDbProvider.hasRows(HAS_DATA_SQL);
    }

    public static boolean hasDataForActivity() {
        // Reads the single-row probe in HAS_DATA and compares the value with 1.
        return MainDbProvider.queryForLong(HAS_DATA) == 1;
    }

    public static boolean hasReviewDataForActivity(String sessionId) {
        // The session id is quoted as an SQL literal before insertion.
        final String sql = HAS_REVIEW_DATA.replace("[SessionId]", DatabaseUtils.sqlEscapeString(sessionId));
        return MainDbProvider.queryForLong(sql) == 1;
    }

    public static boolean initUPLSortBySortOrder() {
        // True when a qualifying Type 2 or 6 UPL exists for the outlet; update then always sorts
        // by UPL sort order and skips priority sorting.
        return MainDbProvider.queryForLong(HAS_UPL_SORT_BY_SORTORDER) > 0;
    }

    public static boolean validateProductListQuery(long outletId, ListState state) {
        // Builds a full command for the current session and asks the provider to validate its SQL,
        // without keeping the command.
        return new DbProductListCmd(outletId, state).validateSql();
    }

    /**
     * Runs only when the editing detail is empty: it checks for previous-visit data in the mode
     * chosen by the audit type and, if there is any, inserts it. It returns whether data existed;
     * with existing editing rows it returns false and writes nothing.
     */
    public static boolean filledWithVisitData(){
        boolean result = false;
        boolean isDayAuditMode = DbAudit.isDayAuditMode();
        if(MainDbProvider.queryForLong("SELECT count(Product_Id) FROM tblDistributionD_E") == 0){

            // Day audit fills the merchandiser and date columns, their joins and the day lookup;
            // territory audit empties the first two and uses the outlet-only lookup.
            String query = isDayAuditMode ? HAS_DAY_AUDIT_DATA_FOR_AUTOFILLING_SQL.replace("[audit_mode_selection]", DAY_AUDIT_SELECTION_SQL)
                    .replace("[audit_mode_join]", DAY_AUDIT_JOIN_SQL)
                    .replace("[last_visit_data]", LAST_VISIT_DATA_DAY_AUDIT_SQL)
                    :
                    HAS_TERRITORY_AUDIT_DATA_FOR_AUTOFILLING_SQL.replace("[audit_mode_selection]", "")
                            .replace("[audit_mode_join]", "")
                            .replace("[last_visit_data]", LAST_VISIT_DATA_TERRITORY_AUDIT_SQL);
            result = MainDbProvider.hasRows(query);
            if(result){
                // The same audit choice is repeated for the insert, so the check and the insert
                // see the same previous card.
                MainDbProvider.execSQL(AUDIT_AUTOFILLING_INSERT_SQL.replace("[audit_mode_selection]", (isDayAuditMode ? DAY_AUDIT_SELECTION_SQL : ""))
                        .replace("[audit_mode_join]", (isDayAuditMode ? DAY_AUDIT_JOIN_SQL : ""))
                        .replace("[last_visit_data]", (isDayAuditMode ? LAST_VISIT_DATA_DAY_AUDIT_SQL : LAST_VISIT_DATA_TERRITORY_AUDIT_SQL)));
            }
        }
        return result;
    }

    /**
     * Holds the built product list SQL and the filter fragment; instances come only from the
     * static factory methods, and update can rebuild a command in place.
     */
    public static class DbProductListCmd {
        /**
         * Builds mSqlCmd from GET_PRODUCTS_LIST_SQL. A null or empty sessionId means the current
         * editing session; otherwise the given session's committed detail is read. Several null
         * filter fields of state are set to "" as a side effect.
         */
        public void update(long outletId, ListState state, String sessionId) {
            // Null when there is no product info or no category list, so getClassifierFilter
            // leaves categories out.
            List<String> categories = state.mFilterProductInfo != null && state.mFilterProductInfo.categories != null
                    ? state.mFilterProductInfo.categories : null;

            List<String> groups = state.mFilterProductInfo != null && state.mFilterProductInfo.groups != null
                    ? state.mFilterProductInfo.groups : null;

            // The unit id is unboxed and printed as a number.
            String unitsIdFilter = state.mUnitsId == null ? ""
                    : "AND p.Unit_Id = " + Integer.toString(state.mUnitsId);

            String subCategoryFilter = state.mSubCategoryId == null ? ""
                    : "AND p.ProdSubCategory_ID = " + Integer.toString(state.mSubCategoryId);

            // The UPL id text is inserted unchanged into both IN lists of the UPL condition.
            String uplFilter = state.mUplId == null ? ""
                    : UPL_FILTER_CONDITION_SQL.replace("[UPL_FILTER_ITEMS]", state.mUplId);

            // Combines categories, groups and types into one OR group joined with AND.
            String classifierFilter = getClassifierFilter(categories, groups, state.mFilterProductInfo != null ? state.mFilterProductInfo.types : null);

            // The search query is already an SQL fragment and goes into [SELECTION] after a
            // leading space.
            String searchFilter = TextUtils.isEmpty(state.mSearchQuery) ? "" : " " + state.mSearchQuery;

            // Only used in base product mode, where the UPL condition is also applied inside the
            // base product list.
            boolean isContractListFiltration = state.mUplId != null
                    && !com.solroren.sw.SWE.visit.navigation.distribution.db.DbDistribution.getNotIsContractList(state.mUplId);
            String lastSoldFilter = "";
            String uplSortOrderQuery = "";
            String uplSortOrderByPriorityQuery = "";
            String sortOrder;

            // eOff means default order. Example with no qualifying UPL, order preference on,
            // priority preference on and UPL sort off: "ORDER BY ifnull(u.uplSortOrder,
            // 2147483647) ASC, p.SortOrder ASC, ifnull(usp.uplPriority, 255) ASC, p.SortOrder
            // ASC".
            if (state.getProductSortType().equals(eSortType.eOff)) {
                boolean initUPLSortBySortOrder = DbDistribution.initUPLSortBySortOrder();
                String sortBy = "";
                if (initUPLSortBySortOrder || Preferences.getObj().B_UPL_SORT_BY_ORDER.get()) {
                    // 2147483647 is the largest int, so products without a UPL sort order come
                    // after all those with one.
                    sortBy += " ifnull(u.uplSortOrder, 2147483647) ASC,";
                    sortBy += " p.SortOrder ASC,  ";

                    // The u join must be added whenever u.uplSortOrder appears in the ORDER BY.
                    uplSortOrderQuery = "LEFT JOIN (" + UPL_SORT_BY_SORTORDER_SUBQUERY + ") u ON u.Product_id=p.Product_id ";
                }
                // Priority sorting is skipped when a qualifying UPL exists, even with the
                // preference on.
                if (!initUPLSortBySortOrder && Preferences.getObj().B_UPL_SORT_BY_PRIORITY.get() && state.getUplSortType().equals(eSortType.eOff)) {
                    // 255 places products without a UPL priority after those with a priority below
                    // 255.
                    sortBy += " ifnull(usp.uplPriority, 255) ASC, ";

                    uplSortOrderByPriorityQuery = "LEFT JOIN ("
                            + sUPL_SORT_BY_PRIORITY_SUBQUERY.replace("[outletId]", String.valueOf(outletId))
                            + ") usp ON usp.Product_id=p.Product_id ";
                }
                // Product sort order is always the last key, so rows that tie keep a stable
                // catalogue order.
                sortBy += " p.SortOrder ASC ";
                sortOrder = "ORDER BY " + sortBy;
            }
            else {
                // eAsc gives ASC; any other non-off type gives DESC.
                sortOrder = " ORDER BY Name COLLATE LOCALIZED " + (state.getProductSortType().equals(eSortType.eAsc) ? "ASC" : "DESC");
            }

            // Null fragments are set to "" on the caller's state so the builder below never
            // appends the text "null".
            if (state.mCustomFilter == null) {
                state.mCustomFilter = "";
            }
            if (state.mFavoritesFilter == null) {
                state.mFavoritesFilter = "";
            }
            if (state.mRulesFilterExpression == null) {
                state.mRulesFilterExpression = "";
            }

            // With a pay form chosen, only products priced in that form pass; the PayForm_Id
            // column is kept for this by the payForm slots below.
            String payFormsFilterExp        = state.mPayFormId == null ? "" : " AND payforms.PayForm_Id = " + Integer.toString(state.mPayFormId);
            // The last-sold types text is inserted unchanged into the IN list, and the outlet id
            // bounds the lookup.
            if (!TextUtils.isEmpty(state.mLastSoldFilter)) {
                lastSoldFilter = (" AND EXISTS(SELECT 1 FROM tblLastSoldProducts lsp " +
                        "WHERE lsp.OL_Id=[outletId] AND lsp.Product_Id=p.Product_Id AND " +
                        "lsp.LastSoldProductType_Id IN([lastSoldTypes]))")
                        .replace("[outletId]", Long.toString(outletId))
                        .replace("[lastSoldTypes]", state.mLastSoldFilter);
            }
            // A new builder on each update, so getFilter reflects only the latest build.
            mSqlFilterExpression = new StringBuilder();

                    // Fragments are separated by spaces; each begins with AND or is empty, so they
                    // chain after the template's fixed WHERE conditions.
                    mSqlFilterExpression
                            .append(payFormsFilterExp)
                            .append(" ")
                            .append(unitsIdFilter)
                            .append(" ")
                            .append(subCategoryFilter)
                            .append(" ")
                            .append(uplFilter)
                            .append(" ")
                            .append(classifierFilter)
                            .append(" ")
                            .append(state.mCustomFilter)
                            .append(" ")
                            .append(state.mFavoritesFilter)
                            .append(" ")
                            .append(state.mRulesFilterExpression)
                            .append(" ")
                            .append(lastSoldFilter)
                            .append(" ");

            String additionalFilter = "";
            // Uses the shared static flags as they stand at build time.
            if(mFacingFilterEnabled){ additionalFilter += " AND Facing != 0"; }
            if(mQuantityFilterEnabled){ additionalFilter += " AND v.Price != 0"; }

            boolean isDayAuditMode = DbAudit.isDayAuditMode();
            // Prefill from the previous visit is on only when previous values are enabled and the
            // tip mode is one of the two tooltip modes.
            boolean isPrefiledUseLastValue = (boolean) UserPrefs.getObj().USE_PREVIOUS_DISTRIBUTION_VALUES.get()
                    && ((int) UserPrefs.getObj().USE_PREVIOUS_DISTR_VALUES_AS_TIP.get() == SHOW_TOOLTIP_MODE
                    || (int) UserPrefs.getObj().USE_PREVIOUS_DISTR_VALUES_AS_TIP.get() == ALWAYS_SHOW_TOOLTIP_MODE);

            boolean useCustomSortingItems = Preferences.getObj().B_WAREHOUSE_SELECTION_MODE.get();

            boolean isSelectionItemGoodsInOrder = Preferences.getObj().B_SELECT_GOODS_IN_ORDER.get();

            String lastSoldQuery = null;
            if (isSelectionItemGoodsInOrder) {
                // ColorIDBits packs two bits per color: each last-sold type contributes 1, when
                // its focus list has UseColorOfCountry 0, or 2 otherwise, shifted by
                // 2*(ColorID-1). Example: ColorID 1 giving 1 and ColorID 2 giving 2<<2 = 8 sum to
                // 9. Focus lists limited to user types count only when shared with the user's
                // types.
                lastSoldQuery = (" LEFT JOIN ("
                        + "SELECT lsp.Product_Id,sum(DISTINCT((case when ifnull(fl.UseColorOfCountry,1) = 0 then 1 else 2 end)<<((lspt.ColorID-1)*2))) ColorIDBits " +
                        "FROM tblLastSoldProducts lsp, tblLastSoldProductTypes lspt " +
                        "LEFT JOIN tblFocusLists fl ON fl.Focus_Id = lspt.Focus_Id " +
                        "LEFT JOIN (" +
                        "SELECT DISTINCT ft.Focus_Id FROM tblMobileModuleUser u, tblOrganizationalStructureUserTypes ut, tblFocusListsUserTypes ft " +
                        "WHERE u.OrgStructureID=ut.OrgStructureID AND ut.UserType_id=ft.UserType_id" +
                        ") fut ON fut.Focus_Id=fl.Focus_Id " +
                        "WHERE lsp.Ol_Id=[outletId] AND lsp.LastSoldProductType_Id=lspt.LastSoldProductType_Id /*AND lsp.Product_Id=[productId]*/ " +
                        "AND (ifnull(fl.UseUserTypes,0)=0 OR fut.Focus_Id IS NOT NULL) " +
                        "GROUP BY lsp.Product_Id" +
                        ") ls ON ls.Product_id=p.Product_id ")
                        .replace("[outletId]", String.valueOf(outletId));
            }

            // Both modes come from the editing header (isCommitted false) of the given or current
            // session.
            CaptureModeEnum distributionCaptureMode = DbDistribution.getDistributionCaptureMode(sessionId, false);
            CaptureModeEnum facingCaptureMode = DbDistribution.getFacingCaptureMode(sessionId, false);

            // Presence and absence modes use the averaging rule when base products are grouped;
            // stock mode sums the values.
            String selectForLastDistrQuery = distributionCaptureMode == CaptureModeEnum.PRESENCE
                                            || distributionCaptureMode == CaptureModeEnum.ABSENCE
                    ? SELECT_FOR_LAST_DISTRIBUTION_QUERY.replace("[aggregationParameter]", CASE_FOR_AGGREGATION_PARAMETER_LAST_DISTRIBUTION)
                    : SELECT_FOR_LAST_DISTRIBUTION_QUERY.replace("[aggregationParameter]", "sum(last.IsPresent)");
            String selectForLastFacingQuery = facingCaptureMode == CaptureModeEnum.PRESENCE
                                            || facingCaptureMode == CaptureModeEnum.ABSENCE
                    ? SELECT_FOR_LAST_DISTRIBUTION_QUERY.replace("[aggregationParameter]", CASE_FOR_AGGREGATION_PARAMETER_LAST_DISTRIBUTION)
                    : SELECT_FOR_LAST_DISTRIBUTION_QUERY.replace("[aggregationParameter]", "sum(last.IsPresent)");

            // Default: the previous visit price unchanged.
            String priceChooserSubquery = "visitDist.Price VisitPrice, ";

            String query = GET_PRODUCTS_LIST_SQL;
            query = query.replace("[SELECTION]", searchFilter);
            query = query.replace("[SORT_ORDER]", sortOrder);
            query = query.replace("[uplSortOrderQuery]", uplSortOrderQuery);
            // The filter chain passes through FilterHelper.setupGps before insertion.
            query = query.replace("[$$filter$$]", FilterHelper.setupGps(mSqlFilterExpression.toString()));
            query = query.replace("[$$additional_filter$$]", additionalFilter);
            // With no pay form chosen, the pay-form union is wrapped and grouped by Product_Id, so
            // a product priced in several forms joins once and is not duplicated.
            query = query.replace("[payFormSubQueryBegin]", state.mPayFormId == null ? "SELECT Product_Id FROM( " : "");
            query = query.replace("[payFormSubQueryEnd]", state.mPayFormId == null ? ") GROUP BY Product_Id " : "");
            // An explicit session reads the committed session detail table; otherwise the editing
            // one.
            query = query.replace("[session_table]", TextUtils.isEmpty(sessionId) ? "tblEventExecutionSessionD_E" : "tblEventExecutionSessionD");
            // Must run before the session id replacement below, because it inserts another
            // [$$sessionId$$] slot.
            query = query.replace("[session_condition]", TextUtils.isEmpty(sessionId) ? "" : "AND ee.SessionId = [$$sessionId$$]");
            // Replaces every session slot at once, including those added by the previous line.
            query = query.replace("[$$sessionId$$]", TextUtils.isEmpty(sessionId) ? "(SELECT SessionId FROM tblEventExecutionSessionH_E LIMIT 1)" : DatabaseUtils.sqlEscapeString(sessionId));
            // The key includes the template's trailing space.
            query = query.replace("[uplSortOrderByPriorityQuery] ",uplSortOrderByPriorityQuery);


            // 0 when the last-sold join is absent, so LastSold always has a value.
            query = query.replace("[lastSoldExpression]", lastSoldQuery != null ? "ifnull(ls.ColorIDBits, 0)" : "0");
            query = query.replace("[lastSoldQuery]", lastSoldQuery != null ? lastSoldQuery : "");

            // Base product mode shows one product per HLCode, chosen by GET_BASE_PRODUCT_LIST.
            Boolean isBaseProductLastVisitDataMode = UserPrefs.getObj().B_SHOW_ONE_PRODUCT_FROM_PRODUCTS_LIST_INCLUDED_IN_BASEPRODUCT_LIST.get();
            String lastDistributionQuery;
            String lastFacingQuery;
            // In base product mode the previous-visit query also selects HLCode through a product
            // join, so the outer wrapper can group by it.
            if (isPrefiledUseLastValue) {
                lastDistributionQuery = VISIT_AUDIT_DISTRIBUTION_FACING_SQL
                        .replace("[audit_mode_selection]", (isDayAuditMode ? DAY_AUDIT_SELECTION_SQL : ""))
                        .replace("[table]", TABLE_DISTRIBUTION)
                        .replace("[capture_mode]", "DistributionCaptureMode")
                        .replace("[audit_mode_join]", (isDayAuditMode ? DAY_AUDIT_JOIN_SQL : ""))
                        .replace("[last_visit_data]", (isDayAuditMode ? LAST_VISIT_DATA_DAY_AUDIT_SQL : LAST_VISIT_DATA_TERRITORY_AUDIT_SQL))
                        .replace("[HLCodeExpression]", isBaseProductLastVisitDataMode ? ", p.HLCode " : "")
                        .replace("[joinForBaseProduct]",isBaseProductLastVisitDataMode ? "LEFT JOIN tblProducts p on p.Product_id = df.Product_id " : "");
            } else {
                // The all-NULL row keeps the join shape while leaving visitDist empty.
                lastDistributionQuery = VISIT_AUDIT_DISTRIBUTION_FACING_EMPTY_SQL;
            }

            if(isPrefiledUseLastValue){
                lastFacingQuery = VISIT_AUDIT_DISTRIBUTION_FACING_SQL
                        .replace("[audit_mode_selection]", (isDayAuditMode ? DAY_AUDIT_SELECTION_SQL : ""))
                        .replace("[table]", TABLE_FACING)
                        .replace("[capture_mode]", "FacingCaptureMode")
                        .replace("[audit_mode_join]", (isDayAuditMode ? DAY_AUDIT_JOIN_SQL : ""))
                        .replace("[last_visit_data]", (isDayAuditMode ? LAST_VISIT_DATA_DAY_AUDIT_SQL : LAST_VISIT_DATA_TERRITORY_AUDIT_SQL))
                        .replace("[HLCodeExpression]", isBaseProductLastVisitDataMode ? ", p.HLCode " : "")
                        .replace("[joinForBaseProduct]",isBaseProductLastVisitDataMode ? "LEFT JOIN tblProducts p on p.Product_id = df.Product_id " : "");
            }else{
                // The all-NULL row keeps the join shape while leaving visitFacing empty.
                lastFacingQuery = VISIT_AUDIT_DISTRIBUTION_FACING_EMPTY_SQL;
            }

            if (isBaseProductLastVisitDataMode) {
                // The base product list replaces tblProducts as the p source, with outlet
                // warehouses when warehouse selection mode is on.
                query = query.replace("[priorityExpression]", useCustomSortingItems
                        ? GET_BASE_PRODUCT_LIST.replace("[warehouseSelectionExpression]", WAREHOUSE_SELECTION_ON_OUTLET_BINDING)
                        : GET_BASE_PRODUCT_LIST.replace("[warehouseSelectionExpression]", WAREHOUSE_SELECTION_WITHOUT_OUTLET_BINDING));
                // Must follow the previous replacement, which brings in [outletId] slots from the
                // base list and warehouse selection.
                query = query.replace("[outletId]", String.valueOf(outletId));
                query = query.replace("[nameExpression]","p.Name ");

                // The UPL condition refers to p.Product_Id and p.HLCode, which also exist inside
                // the base list.
                query = query.replace("[contractListFiltration]", isContractListFiltration ? uplFilter : "");

                // With prefill, "(" + wrapper + "FROM(" + query + ")" + " last GROUP BY
                // last.hlcode)" forms a grouped subquery; without prefill, the wrapper is empty
                // and the all-NULL row is joined directly.
                query = query.replace("[selectForLastDistr]", isPrefiledUseLastValue ? selectForLastDistrQuery : "");
                query = query.replace("[selectForLastFacing]", isPrefiledUseLastValue ? selectForLastFacingQuery : "");

                // With prefill, a base product absent at the previous visit shows price 0.0
                // instead of its summed price.
                query = query.replace("[priceChooserSubquery]", (isPrefiledUseLastValue ? "CASE WHEN visitDist.IsPresent = 0.0 THEN 0.0 ELSE visitDist.Price END VisitPrice, " : priceChooserSubquery));

                query = query.replace("[distribution_query]", lastDistributionQuery);
                // Grouped previous rows join by HLCode; ungrouped rows join by Product_Id.
                query = query.replace("[LastDistrHLCodeExpression]", isPrefiledUseLastValue ? " last GROUP BY last.hlcode) visitDist ON visitDist.HLCode = p.HLCode " : "visitDist ON visitDist.Product_Id = p.Product_Id ");


                query = query.replace("[facing_query]", lastFacingQuery);
                query = query.replace("[LastFacingHLCodeExpression]", isPrefiledUseLastValue ? " last GROUP BY last.hlcode) visitFacing ON visitFacing.HLCode = p.HLCode "
                        : "visitFacing ON visitFacing.Product_Id = p.Product_Id ");

            } else {
                // Plain mode: tblProducts is the source and the name is the full or short product
                // name per user preference.
                query = query.replace("[nameExpression]", ((boolean) UserPrefs.getObj().SHOW_FULL_NAME_ACTIVITY_DISTRIBUTION.get() ? "p.ProductName " : "p.ProductShortName "));
                query = query.replace("[contractListFiltration]", "");
                query = query.replace("[priorityExpression]", "tblProducts ");
                query = query.replace("[selectForLastDistr]", "");
                query = query.replace("[selectForLastFacing]", "");
                query = query.replace("[priceChooserSubquery]", priceChooserSubquery);
                query = query.replace("[distribution_query]", lastDistributionQuery);
                query = query.replace("[LastDistrHLCodeExpression]", "visitDist ON visitDist.Product_Id = p.Product_Id ");

                query = query.replace("[facing_query]", lastFacingQuery);
                query = query.replace("[LastFacingHLCodeExpression]", "visitFacing ON visitFacing.Product_Id = p.Product_Id ");
            }

            // Stored for getSqlCmd, getItems and validateSql.
            mSqlCmd = query;
        }

        /**
         * Non-null lists are ORed inside one AND group: categories [1,2] and types [5] give " AND
         * (ProdCategory_Id IN (1,2)  OR  ProductType_Id IN (5) ) ". With all three lists null it
         * returns "".
         */
        private String getClassifierFilter(List<String> categories, List<String> groups, List<String> productTypes) {
            StringBuilder filter = new StringBuilder();

            if (categories != null) {
                filter.append(" AND (ProdCategory_Id IN (");
                filter.append(TextUtils.join(",", categories));
                filter.append(") ");
            }

            if (groups != null) {
                // Opens the group when categories did not already open it.
                filter.append(categories != null ? " OR " : " AND (");
                filter.append(" ProdGroup_Id IN (");
                filter.append(TextUtils.join(",", groups));
                filter.append(") ");
            }

            if (productTypes != null) {
                // Opens the group only when neither earlier list did.
                filter.append(categories == null && groups == null ? " AND (" : " OR ");
                filter.append(" ProductType_Id IN (");
                filter.append(TextUtils.join(",", productTypes));
                filter.append(") ");
            }

            // Closes the single group opened by whichever list came first.
            if (categories != null || groups != null || productTypes != null) {
                filter.append(") ");
            }

            return filter.toString();
        }

        private DbProductListCmd(long outletId, ListState state) {
            // A null session id means the current editing session.
            update(outletId,state,null);
        }

        private DbProductListCmd(long outletId, String sessionId){
            // A fresh ListState means default sorting and no filters.
            update(outletId,new ListState(),sessionId);
        }

        /**
         * Set only by update; null until the first build completes.
         */
        private String mSqlCmd;
        /**
         * The filter chain from the latest update.
         */
        private StringBuilder mSqlFilterExpression;

        public String getSqlCmd() {
            return mSqlCmd;
        }

        public List<DistributionModel> getItems() {
            // Runs the stored SQL and maps rows through DistributionDao.
            return DistributionDao.get().getDistributionModels(mSqlCmd);
        }

        public boolean validateSql() {
            // Checks the stored SQL with the provider without reading rows.
            return MainDbProvider.validateSql(mSqlCmd);
        }

        public String getFilter() {
            // Returns the chain from the last update, before FilterHelper.setupGps was applied to
            // it.
            return mSqlFilterExpression.toString();
        }
    }
}
