/*
 * Stores and restores order templates for an outlet. It copies the order being edited (header and
 * lines) into the template tables, lists, renames and deletes templates, and writes a chosen
 * template back into the edited order. Each operation is a SQL string whose bracketed placeholders
 * are filled by String.replace and then run through MainDbProvider. Changes that take several
 * statements run in a transaction, followed by Notifier events for the tables touched. Loading
 * reads the template id from preference row -1003. It needs OrderRecommendedParamHolder and
 * ProductCache initialised for the outlet before the line query is built, and it writes the header
 * before the lines.
 */
package com.solroren.sw.SWE.visit.journal.db;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.text.TextUtils;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.Notifier;
import com.solroren.dbProviders.mainDb.SWE.journal.JournalTemplateDao;
import com.solroren.dbProviders.mainDb.SWE.journal.JournalTemplateModel;
import com.solroren.dbProviders.mainDb.SyncStatusFlag;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.biz.ordering.OrderRecommendedEngine;
import com.solroren.sw.SWE.biz.ordering.OrderRecommendedParamHolder;
import com.solroren.sw.SWE.biz.ordering.ProductCache;
import com.solroren.sw.SWE.biz.promotion.DbPromotionDiscounts;
import com.solroren.sw.SWE.biz.visit.VisitDetailsChecker;
import com.solroren.sw.SWE.utils.Commons;
import com.solroren.sw.SWE.visit.navigation.ordering.order_total.db.DBProductsOrdered;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Only static members, so callers use the class directly; all state lives in the database and in
 * Preferences.
 */
public class DbDocumentTemplates {

    /**
     * Every row gets _ID -1, so a cursor consumer needs ids from elsewhere. Rows with Status 9
     * (set on delete) and drafts are left out, and the newest Dlm comes first. VatSum adds VAT_Sum
     * to OLOrderAmount; for example, 256.50 net plus 51.30 VAT gives 307.80. The currency subquery
     * is joined with no ON condition, so each template row pairs with each currency row it
     * returns.
     */
    private static final String SQL_GET_TEMPLATE_LIST = "SELECT" + " - 1 _ID"
            + ", oht.Template_Id Template_Id"
            + ", oht.Name Name"
            + ", strftime('%Y-%m-%d %H:%M:%S', oht.Dlm) CreatedDate"
            + ", (IFNULL(oht.VAT_Sum, 0) + IFNULL(oht.OLOrderAmount,0)) VatSum"
            + ", strftime('%Y-%m-%d', oht.OrderExecutionDate) ExecutionDate"
            + ", c.CurrencyShortName CurrencyName"
            + ", IFNULL(ot.OrderTypeName, '-') OrderTypeName"
            + ", IFNULL(pf.PayFormName, '-') PayFormName"
            + ", IFNULL(oht.ResponsiblePerson, '-') ResponsiblePerson"
            + ", IFNULL(op.Operation_Name, '-') OperationName"
            + " FROM tblOutletOrderHTmpl oht"
            + " LEFT JOIN ("
            + " SELECT cs.CurrencyShortName CurrencyShortName FROM tblCurrencies cs, tblCountry c WHERE cs.CurrencyID = c.CurrencyID )"
            + " c"
			+ " LEFT JOIN tblPayForms pf"
            + " ON pf.PayForm_Id = oht.PayForm_Id"
			+ " LEFT JOIN tblOrderTypes ot ON ot.OrderType = pf.OrderType"
			+ " LEFT JOIN tblOperations op ON oht.Operation_id = op.Operation_Id"
            + " WHERE oht.OL_Id = [outletId]"
            + " AND oht.Status <> 9"
            + " AND ifnull(oht.IsDraft, 0) <> 1"
            + " ORDER BY Dlm DESC ";

    /**
     * Selects the same four detail columns as the list query, but for a single Template_Id rather
     * than an outlet.
     */
    @Deprecated
    private static final String SQL_GET_TEMPLATE_DETAIL = "SELECT - 1 _ID" + ", oht.Template_Id Template_Id"
            + ", IFNULL(ot.OrderTypeName, '-') OrderTypeName"
            + ", IFNULL(pf.PayFormName, '-') PayFormName"
            + ", IFNULL(oht.ResponsiblePerson, '-') ResponsiblePerson"
            + ", IFNULL(op.Operation_Name, '-') OperationName" + " FROM tblOutletOrderHTmpl oht"
			+ " LEFT JOIN tblPayForms pf ON pf.PayForm_Id = oht.PayForm_Id"
			+ " LEFT JOIN tblOrderTypes ot ON ot.OrderType = pf.OrderType"
			+ " LEFT JOIN tblOperations op ON oht.Operation_id = op.Operation_Id"
			+ " WHERE\t"
			+ "oht.Template_Id = '[TemplateId]'" + " AND oht.Status <> 9 ";

    /**
     * Compares the template's warehouse, operation and pay form with those of the order under edit
     * (Edit <> 0), giving 1 in a column where they differ. If either side is NULL, that column is
     * NULL rather than 1.
     */
    private static final String SQL_CHECK_DOCUMENT_PREF = "SELECT"
			+ " toh.W_Id <> oh.W_Id Warehouse"
			+ ", toh.Operation_Id <> oh.Operation_Id Operation"
			+ ", toh.PayForm_Id <> oh.PayForm_Id PayForm"
			+ " FROM tblOutletOrderHTmpl toh"
            + " INNER JOIN tblOutletOrderH oh ON oh.Edit <> 0"
            + " WHERE toh.Template_Id = '[TemplateId]' ";

    /**
     * Removes drafts last modified before today minus N days. N is the smaller of
     * SaveHistoryToMMDays (14 when unset) and NumberOfDaysTheDraftsAreStored (40 when unset). With
     * both unset, min(14, 40) gives 14; with 30 and 20 stored, drafts older than 20 days go.
     */
    private static final String SQL_CLEAN_DRAFT_ORDER = "DELETE"
            + " FROM tblOutletOrderHTmpl"
            + " WHERE IsDraft"
            + " AND date(Dlm) <"
            + " date('now','localtime','-'||min(cast(ifnull((SELECT Value FROM tblMobileModuleUserOptions WHERE Code='SaveHistoryToMMDays'),14) AS int),cast(ifnull((SELECT Value FROM tblMobileModuleUserOptions WHERE Code='NumberOfDaysTheDraftsAreStored'),40) AS int))||' day')";

    /**
     * Copies the edited order's header into a template row and recomputes its amounts from the
     * order lines. For example: BasePrice 100 with VAT 20 at precision 2 is 120.00. Line discount
     * 10 and header discount 5 give the factor 90*95/10000 = 0.855, so 102.60; times quantity 3
     * that is 307.80. VAT is round(307.80*0.2/1.2, 2) = 51.30, so OLOrderAmount is 256.50. A
     * non-zero RoundAmount option makes pref.round 0, so line totals round to whole units;
     * otherwise 9999 leaves PricePrecision in force.
     */
    private static final String SQL_REPLACE_TEMPLATE_H = "REPLACE INTO tblOutletOrderHTmpl ("
			+ " Template_Id, Name, OL_Id, OrderExecutionDate, PayForm_Id, ResponsiblePerson"
			+ ", OLOrderAmount, Discount, ConsumerUnit, OLDeliveryAddress, ProxySeries, ProxyNumber"
			+ ", ProxyDate, VatCalcMode, VAT_Sum, TransportCost, W_Id, Operation_Id, Comments, IsReturn"
			+ ", IsLocalProducts, Signature, Dlm, Status, SyncStatus, IsDraft, PayFormType, InvestmentId, PComp_id "
			+ ") " + "SELECT '[Template_Id]', '[TemplateName]'" + ", ch.OL_Id"
			+ ", oh.OrderExecutionDate" + ", oh.PayForm_Id" + ", oh.ResponsiblePerson"
			+ ", (calcData.TotalInclVatInclDiscount - calcData.VatInclDiscount) OLOrderAmount"
			+ ", oh.Discount" + ", oh.ConsumerUnit" + ", oh.OLDeliveryAddress" + ", oh.ProxySeries"
			+ ", oh.ProxyNumber" + ", oh.ProxyDate" + ", oh.VatCalcMode"
			+ ", calcData.VatInclDiscount" + ", oh.TransportCost" + ", oh.W_Id"
			+ ", oh.Operation_Id"
			+ ", oh.Comments" + ", oh.IsReturn" + ", oh.IsLocalProducts" + ", oh.Signature"
			+ ", "
			+ " julianday('now', 'localtime')" + ", 2" + ", [SYNC_STATUS] SyncStatus" + ", [IS_DRAFT_ORDER] IsDraft, oh.PayFormType, oh.InvestmentId, oh.PComp_id"
			+ " FROM tblOutletOrderH oh" + " INNER JOIN tblOutletCardH ch ON  ch.OLCard_Id = oh.OLCard_Id" +
			" LEFT JOIN tblOutletOrderHTmpl toh ON toh.Template_Id = '[Template_Id]'" +
            " INNER JOIN (" + " SELECT"
            + " data.OrderNo"
            + ", (CAST (CAST (sum(round(qty * priceDiscVAT, min(precision, data.round))) * 100 + 0.5 AS integer) AS float) / 100) TotalInclVatInclDiscount"
            + ", (CAST (CAST (sum(round(round(qty * priceDiscVAT, precision) * VatRatio / (1 + VatRatio),precision)) * 100 + 0.5 AS integer) AS float) / 100) VatInclDiscount"
            + " FROM ("
            + " SELECT"
            + " h.OrderNo"
            + ", d.Product_qty qty"
            + ", round(round(d.BasePrice * (1 + p.VAT / 100),pf.PricePrecision) * (1.0 - (1 - (100 - d.Discount) * (100 - h.Discount) / 10000)),pf.PricePrecision) priceDiscVAT"
            + ", pf.PricePrecision precision"
            + ", p.VAT / 100 VatRatio"
            + ", pref.round"
            + " FROM tblOutletOrderH h"
            + " INNER JOIN tblPayForms pf ON pf.PayForm_Id = h.PayForm_Id"
            + " INNER JOIN tblOutletOrderD d ON d.OrderNo = h.OrderNo"
            + " INNER JOIN tblProducts p ON p.Product_Id = d.Product_Id"
            + " CROSS JOIN ("
            + "SELECT "
            + "CASE WHEN ifnull(max(CAST(Value AS int)), 0) = 0 THEN 9999"
            + " ELSE 0"
            + " END round"
            + " FROM tblMobileModuleUserOptions WHERE Code='RoundAmount') pref"
            + " WHERE"
            + " d.Edit <> 0"
            + " GROUP BY d.OrderNo, d.Product_Id"
            + " ) data"
            + " GROUP BY data.OrderNo"
            + " ) calcData ON calcData.OrderNo = oh.OrderNo"
            + " WHERE oh.OrderNo = [OrderNo]"
            + " AND oh.Edit <> 0 ";

    /**
     * Soft delete: Status 9 hides the row from the list query, and SyncStatus is recomputed from
     * the row's current value so the deletion is marked for sync.
     */
    private static final String SQL_DELETE_TEMPLATE_SYNCED = "UPDATE tblOutletOrderHTmpl SET Status = 9,"
            + "SyncStatus = ( SELECT " + SyncStatusFlag.qrySetNotSynced("toh.SyncStatus")
            + " FROM tblOutletOrderHTmpl toh "
            + " WHERE  toh.Template_Id = '[TemplateId]' )  WHERE Template_Id = '[TemplateId]' ";

    //delete query if has new status
    private static final String SQL_DELETE_TEMPLATE[] = {
            SQL_DELETE_TEMPLATE_SYNCED,
            "DELETE FROM tblOutletOrderDTmpl WHERE Template_Id = '[TemplateId]' ",
            "DELETE FROM tblOutletOrderHTmpl WHERE Template_Id = '[TemplateId]' AND " + SyncStatusFlag.qryIsNew("SyncStatus")
    };

    /**
     * Fired after create, edit and delete, since each of those writes to both template tables.
     */
    private static final Notifier[] NOTIFICATION_TAGS = {Notifier.tblOutletOrderHTmpl, Notifier.tblOutletOrderDTmpl};

    /**
     * Copies the order lines of [OrderNo] whose Edit value equals preference -1000 into the
     * template, one row per line, keeping price, discount, quantity and VAT as they are.
     */
    private static final String SQL_REPLACE_TEMPLATE_D = "REPLACE INTO tblOutletOrderDTmpl ("
			+ "Template_Id, Product_Id, Price, Discount"
			+ ", BasePrice, IsReturnable, Product_qty, VAT"
			+ ") " + "SELECT '[Template_Id]'" + ", od.Product_Id"
			+ ", od.Price" + ", od.Discount" + ", od.BasePrice" + ", od.IsReturnable"
			+ ", od.Product_qty" + ", od.VAT" + " FROM tblOutletOrderD od "
			+ " WHERE od.OrderNo = [OrderNo]" + " AND od.Edit = (SELECT p.PrefValue"
			+ " FROM tblPreferences p"
			+ " WHERE p.Pref_Id = -1000)";

    /**
     * Lowers warehouse stock by each line's quantity for the edited order, but only when its
     * warehouse has stockAccounting set. For example, stock 50 with an ordered quantity of 3
     * becomes 47, and the row is flagged SyncStatus 1.
     */
    private static final String SQL_STOCK_CHANGE_QUERY = "REPLACE INTO tblProductStocks (W_Id, Product_Id, Stock, Required, Inistock, StartingStock, SyncStatus)" +
            " SELECT DISTINCT s.w_id, s.product_id, s.stock-d.product_qty, s.Required, s.Inistock, s.StartingStock, 1" +
            " FROM tblOutletOrderH h, tblWarehouses w, tblOutletOrderD d, tblProductStocks s" +
            " WHERE h.orderno=[orderNo] AND h.edit!=0 AND h.w_id=w.w_id AND w.stockAccounting!=0 AND h.orderNo=d.orderNo AND h.w_id=s.w_id AND d.product_id=s.product_id";

    /**
     * Uses the toh alias that SQL_REPLACE_TEMPLATE_H left-joins on the same Template_Id. The new
     * sync status therefore derives from the row being replaced, or from 9 when no such row exists
     * yet.
     */
    private static final String SQL_INJECT_SYNC_STATUS = SyncStatusFlag.qrySetNotSynced("ifnull(toh.SyncStatus, 9)");

    /**
     * Changes only the name and the sync status; the template's lines and amounts stay as they
     * were.
     */
    private static final String SQL_UPDATE_TEMPLETE = "UPDATE tblOutletOrderHTmpl SET Name = '[TemplateName]'"
            + ", SyncStatus = ( SELECT " + SyncStatusFlag.qrySetNotSynced("toh.SyncStatus")
            + " FROM tblOutletOrderHTmpl toh "
            + " WHERE  toh.Template_Id = '[TemplateId]' )  WHERE Template_Id = '[TemplateId]' ";

    // Pay form, warehouse and operation keep the template's saved values while they are still available
    private static final String SQL_LOAD_ORDER_H = "REPLACE INTO tblOutletOrderH ("
			+ " OrderNo, Edit, OLCard_Id, OLOrderDate, TaxFactureNo, HasUnboundPayments"
			+ ", IsCompleted, Signature, PayDate, OrderingTime, FixedOrderNo, OrderExecutionDate, ResponsiblePerson"
			+ ", OLOrderAmount, Discount, ConsumerUnit"
			+ ", OLDeliveryAddress, ProxySeries, ProxyNumber, ProxyDate, VatCalcMode"
			+ ", VAT_Sum, TransportCost"
			+ ", Comments, IsReturn, IsLocalProducts, PayForm_Id, W_Id, Operation_Id, CustNumber, IsTaxFormPrinted, PCDistr_id"
			+ " ) SELECT " + " oh.OrderNo" + ", oh.Edit" + ", oh.OLCard_Id"
			+ ", oh.OLOrderDate" + ", oh.TaxFactureNo" + ","
			+ "oh.HasUnboundPayments, oh.IsCompleted"
			+ ", toh.Signature" + ", oh.PayDate" + ", oh.OrderingTime" + ", oh.FixedOrderNo"
			+ ", toh.OrderExecutionDate" + ", toh.ResponsiblePerson" + ", toh.OLOrderAmount"
			+ ", toh.Discount" + ", toh.ConsumerUnit"
			+ ", toh.OLDeliveryAddress"
			+ ", toh.ProxySeries"
			+ ", toh.ProxyNumber"
			+ ", toh.ProxyDate"
			+ ", toh.VatCalcMode"
			+ ", toh.VAT_Sum"
			+ ", toh.TransportCost"
			+ ", toh.Comments"
			+ ", toh.IsReturn"
			+ ", toh.IsLocalProducts,"
			+ "( SELECT ifnull(saved_id, PayForm_Id) FROM ( SELECT search.saved_id, real.PayForm_Id, search.saved_id IS NULL SortOrder"
			+ " FROM (  SELECT PayForm_Id PayForm_Id FROM ( SELECT pf.PayForm_Id FROM tblPayforms pf"
			+ " WHERE pf.status=2 AND pf.IsPreOrder=0 AND ( pf.IsBasePayment!=0 OR pf.IsRecommended!=0 ) AND ( pf.IsRecommended OR pf.Cust_id=[CustId] )"
			+ " UNION ALL SELECT pf.PayForm_Id FROM tblPayforms pf INNER JOIN tblOutletPayForms opf ON pf.PayForm_Id = opf.PayForm_Id"
			+ " WHERE pf.status=2 AND pf.IsPreOrder=0 AND pf.IsBasePayment=0 AND opf.Ol_Id=toh.OL_id AND pf.IsRecommended=0 AND ( pf.IsRecommended OR pf.Cust_id=[CustId] ) ) ) real"
			+ " LEFT JOIN (SELECT toh.PayForm_Id saved_id ) search ON search.saved_id = real.PayForm_Id"
			+ " GROUP BY real.PayForm_Id ORDER BY SortOrder, real.PayForm_Id ASC ) LIMIT 1 ) PayForm_Id,"
			+ "( SELECT ifnull(saved_id, ID) FROM ( SELECT  search.saved_id, real.ID, real.Name, search.saved_id IS NULL SortOrder"
			+ " FROM ( SELECT  w.W_Id ID, w.W_ShortName Name FROM tblOutletCardH h, tblWarehouses w"
			+ ", (SELECT EXISTS(SELECT 1 FROM tblPreferences WHERE pref_id=364 AND prefValue=1) outletBindingMode) p"
			+ " WHERE h.Edit=1 AND h.cust_id=w.cust_id AND EXISTS("
			+ " SELECT 1 FROM tblWarehouseRelations r WHERE NOT p.outletBindingMode AND r.w_id=w.w_id"
			+ " UNION ALL SELECT 1 FROM tblCustomers c WHERE p.outletBindingMode AND c.WarehouseBaseID=w.w_id"
			+ " UNION ALL SELECT 1 FROM tblOutletWarehouses o WHERE p.outletBindingMode AND o.ol_id= toh.OL_id AND o.w_id=w.w_id ) ) real"
			+ " LEFT JOIN (SELECT toh.W_Id saved_id) search ON search.saved_id = real.ID"
			+ " ORDER BY SortOrder, real.Name COLLATE LOCALIZED ) LIMIT 1 ) W_Id,"
			+ " ( SELECT ifnull(saved_id, ID) FROM ( SELECT real.Operation_Id ID, search.saved_id, search.saved_id IS NULL SortOrder"
			+ " FROM ( SELECT Operation_Id, (ifnull(Operation_Name, '')) Operation_Name FROM tblOperations"
			+ " WHERE Cust_id IS NULL OR Cust_id=(SELECT Cust_id FROM tblOutletCardH WHERE Edit!=0 LIMIT 1) ) real"
			+ " LEFT JOIN (SELECT toh.Operation_Id saved_id) search ON real.Operation_Id = search.saved_id"
			+ " ORDER BY SortOrder, real.Operation_Name  COLLATE LOCALIZED ASC ) ) Operation_Id"
			+ ", oh.CustNumber"
			+ ", oh.IsTaxFormPrinted, oh.PCDistr_id"
			+ " FROM tblOutletOrderH oh"
			+ " LEFT JOIN tblOutletOrderHTmpl toh ON toh.Template_Id = (SELECT p.PrefValue "
			+ "FROM tblPreferences p "
			+ "WHERE p.Pref_Id = -1003) "
			+ "WHERE oh.OrderNo = [OrderNo] and oh.Edit <> 0 ";

    /**
     * Empties the S_DOCUMENT_TEMPLETE_ID preference; no table row is touched.
     */
    public static void cleanTemplate(){
        Preferences.getObj().S_DOCUMENT_TEMPLETE_ID.set("");
    }

    /**
     * The outlet id goes straight into the SQL text, and JournalTemplateDao turns each result row
     * into a model.
     */
    public static List<JournalTemplateModel> getTemplatesList(long outletId) {
        String selectSql = SQL_GET_TEMPLATE_LIST.replace("[outletId]", Long.toString(outletId));
        return JournalTemplateDao.get().getJournalModelList(selectSql);
    }

    /**
     * Shared by getTemplatesCursor and getTemplateDetail so both cursors use the same column
     * names; the array order sets the column order of each.
     */
    private static final String[] TEMPLATE_DETAIL_COLUMNS = {"OrderTypeName", "PayFormName", "ResponsiblePerson", "OperationName"};

    /** getTemplatesList as a cursor, for the cursor-based journal list of the older screen. */
    public static Cursor getTemplatesCursor(long outletId) {
        // Cursor-based list adapters look up a column named _id, so a running counter replaces the
        // query's constant -1.
        MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "Template_Id", "Name", "CreatedDate", "VatSum", "ExecutionDate", "CurrencyName",
                TEMPLATE_DETAIL_COLUMNS[0], TEMPLATE_DETAIL_COLUMNS[1], TEMPLATE_DETAIL_COLUMNS[2], TEMPLATE_DETAIL_COLUMNS[3]});
        int row = 0;
        // Ids come out as 0, 1, 2 and so on in list order (newest first), so an id identifies a
        // position, not a template.
        for (JournalTemplateModel m : getTemplatesList(outletId))
            cursor.addRow(new Object[]{row++, m.mTemplateId, m.mTemplateName, m.mCreatedDate, m.mVatSum, m.mExecutionDate, m.mCurrencyName,
                    m.mOrderTypeName, m.mPayFormName, m.mResponsiblePerson, m.mOperationName});
        return cursor;
    }

    /** A template's details: the detail columns of its row in getTemplatesCursor, as one row. */
    public static Cursor getTemplateDetail(Cursor templateRow) {
        // Precondition: templateRow is positioned on a row that has the four detail columns, as
        // rows from getTemplatesCursor do.
        MatrixCursor cursor = new MatrixCursor(new String[]{"_id", TEMPLATE_DETAIL_COLUMNS[0], TEMPLATE_DETAIL_COLUMNS[1], TEMPLATE_DETAIL_COLUMNS[2], TEMPLATE_DETAIL_COLUMNS[3]});
        // Holds _id plus one slot per detail column, five in all.
        Object[] row = new Object[TEMPLATE_DETAIL_COLUMNS.length + 1];
        row[0] = 0;
        // Slot i+1 takes detail column i, because slot 0 holds _id.
        for (int i = 0; i < TEMPLATE_DETAIL_COLUMNS.length; i++)
            row[i + 1] = templateRow.getString(templateRow.getColumnIndex(TEMPLATE_DETAIL_COLUMNS[i]));
        cursor.addRow(row);
        return cursor;
    }

    /**
     * Drafts get IsDraft 1 and a literal SyncStatus 0. Other templates get IsDraft 0 and the
     * not-synced expression derived from any existing row. The header and lines are written
     * together, so neither exists without the other.
     */
    public static void createNewTemplate(long outletId, String templateName, boolean createDraftOrder) {
        // A fresh GUID means the REPLACE statements insert new rows rather than overwriting an
        // existing template.
        String templateId = Commons.makeNewGuidForDB();
        // The outlet id is what fills the [OrderNo] placeholders in both copy statements.
        String esOrderNo = Long.toString(outletId);
        String sqlhTepmlateH = SQL_REPLACE_TEMPLATE_H.replace("[OrderNo]", esOrderNo)
                .replace("[TemplateName]", Utils.fixField(templateName))
                .replace("[Template_Id]", templateId)
                .replace("[IS_DRAFT_ORDER]", (createDraftOrder ? "1" : "0"))
                .replace("[SYNC_STATUS]", (createDraftOrder ? "0" : SQL_INJECT_SYNC_STATUS));
        String sqlTepmlateD = SQL_REPLACE_TEMPLATE_D.replace("[OrderNo]", esOrderNo).replace("[Template_Id]",
                templateId);
        // If either statement throws, setTransactionSuccessful is skipped and endTransaction rolls
        // the header and lines back together. The notification is fired before the commit.
        try {
            MainDbProvider.beginTransaction();
            MainDbProvider.execBlock(new String[]{sqlhTepmlateH, sqlTepmlateD});
            Notifier.fireEvents(NOTIFICATION_TAGS);
            MainDbProvider.setTransactionSuccessful();
        } finally {
            MainDbProvider.endTransaction();
        }
    }

    /**
     * Same copy as createNewTemplate but under an existing templateId. REPLACE deletes any row
     * that conflicts on a unique key before inserting. Unlike create, SyncStatus always comes from
     * the not-synced expression, even for a draft.
     */
    public static void editTemplate(long outletId, String templateId, String templateName, boolean createDraftOrder)
    {
        String esOrderNo = Long.toString(outletId);
        String sqlhTepmlateH = SQL_REPLACE_TEMPLATE_H.replace("[OrderNo]", esOrderNo)
                .replace("[TemplateName]", Utils.fixField(templateName))
                .replace("[Template_Id]", templateId)
                .replace("[IS_DRAFT_ORDER]", (createDraftOrder ? "1" : "0"))
                .replace("[SYNC_STATUS]",  SQL_INJECT_SYNC_STATUS);
        String sqlTepmlateD = SQL_REPLACE_TEMPLATE_D.replace("[OrderNo]", esOrderNo).replace("[Template_Id]",
                templateId);

        try {
            MainDbProvider.beginTransaction();
            MainDbProvider.execBlock(new String[]{sqlhTepmlateH, sqlTepmlateD});
            Notifier.fireEvents(NOTIFICATION_TAGS);
            MainDbProvider.setTransactionSuccessful();
        } finally {
            MainDbProvider.endTransaction();
        }
    }

    /**
     * Shorthand for a non-draft edit.
     */
    public static void editTemplate(long outletId, String templateId, String templateName)
    {
        editTemplate(outletId, templateId, templateName, false);
    }

    /**
     * A single statement, so no transaction is opened, and only the header table's listeners are
     * told.
     */
    public static void updateTemplate(String templateId, String templateName) {
        String sql = SQL_UPDATE_TEMPLETE.replace("[TemplateName]", Utils.fixField(templateName)).replace(
                "[TemplateId]", templateId);
        MainDbProvider.execSQL(sql);
        Notifier.tblOutletOrderHTmpl.fireEvent();
    }

    /**
     * Works on a copy with the id filled in, so the shared SQL_DELETE_TEMPLATE array keeps its
     * placeholders for later calls.
     */
    public static void deleteTemplate(String templateId) {
        String sql[] = new String[SQL_DELETE_TEMPLATE.length];
        for (int i = 0; i < SQL_DELETE_TEMPLATE.length; i++) {
            sql[i] = SQL_DELETE_TEMPLATE[i].replace("[TemplateId]", templateId);
        }
        try {
            MainDbProvider.beginTransaction();
            MainDbProvider.execBlock(sql);
            Notifier.fireEvents(NOTIFICATION_TAGS);
            MainDbProvider.setTransactionSuccessful();
        } finally {
            MainDbProvider.endTransaction();
        }
    }

    /**
     * Gives, per product, a pricing_maxQty from the outlet's contracts grouped by HLCode. A bonus
     * product with no purely active contract gets the summed Stock; a non-bonus product with one
     * gets 0; any other case gets NULL. Multiplying by boolean terms keeps or zeroes values. For
     * example, Stock 10 with Violation 0 and State 0 counts 10, and an actual State 1 contract
     * counts 0. The whole sum becomes 0 when an edited contract differs from its original in
     * status or violation.
     */
    private static final String SQL_PRICING_STOCK_FILTER_REAL_QUERY = "SELECT pp.Product_id,"
            + "CASE WHEN pp.IsBonuse AND NOT pr.isPureActive THEN pr.Stock"
            + " WHEN NOT pp.IsBonuse AND pr.isPureActive THEN 0.0"
            + " ELSE null"
            + " END pricing_maxQty"
            + " FROM (SELECT HLCode,sum(Stock*(Violation<2 AND (State=0 OR (State=1 AND NOT isActual))))*"
            + "(NOT EXISTS(SELECT 1 FROM tblPROutletContracts_E ce, tblPRContractTemplate t LEFT JOIN tblPROutletContracts co ON co.OlContractId=ce.OlContractId"
            + " WHERE ce.PrctId=t.PrctId AND ce.Ol_id=(SELECT ol_id FROM tblOutletCardH WHERE Edit=1 LIMIT 1) AND t.HLCode=pt.HLCode AND (ce.Status!=ifnull(co.Status,-1) OR (ce.Violation!=ifnull(co.Violation,-1))))) Stock"
            + ",ifnull(max(isActual AND State=1 AND Violation=0),0) isPureActive"
            + " FROM (SELECT prctId, HLCode,(julianday('now','localtime','start of day') BETWEEN julianday(DateStart,'start of day') AND julianday(DateEnd,'start of day')) isActual"
            + " FROM tblPRContractTemplate t WHERE ifnull(BonusId,0)=0) pt"
            + " LEFT JOIN (SELECT prctId, Stock, State, Violation FROM tblPROutletContracts WHERE NOT EXISTS(SELECT 1 FROM tblPROutletContracts_E WHERE OlContractId=tblPROutletContracts.OlContractId) AND Ol_id=(SELECT ol_id FROM tblOutletCardH WHERE Edit=1 LIMIT 1)"
            + " UNION ALL SELECT prctId, Stock, State, Violation FROM tblPROutletContracts_E WHERE Ol_id=(SELECT ol_id FROM tblOutletCardH WHERE Edit=1 LIMIT 1) AND (State=1 OR EXISTS(SELECT 1 FROM tblPROutletContracts WHERE OlContractId=tblPROutletContracts_E.OlContractId))) pc ON pc.PrctId=pt.PrctId"
            + " GROUP BY HLCode) pr, tblProducts pp"
            + " WHERE pr.HLCode=pp.HLCode";
    /**
     * Has the same two columns but returns no rows. A LEFT JOIN to it leaves pricing_maxQty NULL
     * (no cap), and an inner join to it removes every row.
     */
    private static final String SQL_PRICING_STOCK_FILTER_FAKE_QUERY = "SELECT null Product_id, null pricing_maxQty WHERE 0";
    /**
     * The first statement shares each positive cap among products with the same HLCode in
     * Product_id order. A product keeps min(its quantity, max(cap minus the quantities of lower
     * ids, 0)). For example, with cap 10, product 1 ordering 6 and product 2 ordering 7, product 2
     * drops to 4; product 1 has no lower partner, so it is not rewritten. The second statement
     * then deletes lines left with quantity plus IsReturnable not above 0.
     */
    private static final String[] SQL_ORDER_COPY_PRICING_CORRECTOR_QUERIES = {
            "REPLACE INTO tblOutletOrderD (OrderNo, Product_Id, Price, Discount, BasePrice, IsReturnable, Product_qty, VAT, PromotionPeriodId, Edit) " +
                    "SELECT [orderTo], d.Product_Id, max(d.Price), max(d.Discount), max(d.BasePrice), max(d.IsReturnable), " +
                    "min(d.Product_qty, max(d.pricing_maxQty-sum(s.Product_qty), 0.0)),max(d.VAT), max(d.PromotionPeriodId), max(d.Edit) " +
                    "FROM (SELECT o.*, p.HLCode, pr.pricing_maxQty FROM tblOutletOrderD o, tblProducts p, ([pricingStockFilterQuery]) pr WHERE o.OrderNo=[orderTo] AND o.Edit!=0 AND o.Product_id=p.Product_id AND o.Product_id=pr.Product_id AND pr.pricing_maxQty>0) d,"
                    + " (SELECT o.Product_id, o.Product_qty, p.HLCode FROM tblOutletOrderD o, tblProducts p, ([pricingStockFilterQuery]) pr WHERE o.OrderNo=[orderTo] AND o.Edit!=0 AND o.Product_id=p.Product_id AND o.Product_id=pr.Product_id AND pr.pricing_maxQty>0) s"
                    + " WHERE d.HLCode=s.HLCode AND d.Product_id>s.Product_id GROUP BY d.Product_Id",
            "DELETE FROM tblOutletOrderD WHERE OrderNo=[orderTo] AND Edit!=0 AND NOT (Product_qty+IsReturnable)>0"
    };

    /**
     * Rebuilds the order lines from the template named by preference -1003, pricing each line from
     * the current price list of the order's pay form; products without a positive price are
     * dropped. Quantity is min(max(template qty, uplMinQty when qty > 0), stock cap, pricing cap).
     * For example, qty 3, uplMinQty 5, stock 4 and no pricing cap give min(5, 4, 999999999.999) =
     * 4. When stock is not checked, the stock cap becomes 999999999.999. The discount is kept only
     * when the pay form or preference -21 allows it and the product has no pricing row. When
     * preference 19 is '1', tare products are dropped and IsReturnable no longer keeps a line
     * alive.
     */
    private static final String SQL_LOAD_ORDER_D = "REPLACE INTO tblOutletOrderD (OrderNo, Product_Id, Price, Discount, BasePrice, IsReturnable, Product_qty, VAT, PromotionPeriodId, Edit)"
            +
            " SELECT [orderNo], Product_id, Price, Discount, Price, IsReturnable, Qty, VAT, PromotionPeriodId, Edit"
            +
            " FROM (SELECT od.Product_id," +
            "pl.Price," +
            "ifnull(x.allowDiscounts*(pricing.Product_id IS NULL)*od.Discount, 0.0) Discount," +
            "min(max(od.Product_qty,od.uplMinQty*(od.Product_qty>0)),max(x.dontCheckStocks*999999999.999,ifnull(s.Stock, 0.0)),ifnull(pricing_maxQty, 999999999.999)) Qty," +
            "od.IsReturnable," +
            "od.PromotionPeriodId," +
            "od.VAT," +
            "x.Edit" +
            " FROM (SELECT o.PayForm_id,o.OlCard_id,o.W_id,min(o.Edit, 1) Edit," +
            " (NOT StockAccounting OR StockNegative) dontCheckStocks," +
            "EXISTS(SELECT 1 FROM tblPayForms pf WHERE pf.PayForm_id=o.PayForm_id AND (pf.AllowPredefinedDiscounts OR EXISTS(SELECT 1 FROM tblPreferences WHERE pref_id=-21 AND prefValue>0))) allowDiscounts,"
            +
            "NOT EXISTS(SELECT 1 FROM tblPreferences WHERE pref_id=19 AND prefValue='1') noTareSupport," +
            "(SELECT Ol_id FROM tblOutletCardH WHERE OlCard_id=o.OlCard_id AND Edit=1) Ol_id FROM tblOutletOrderH o, tblWarehouses w WHERE o.OrderNo=[orderNo] AND o.Edit!=0 AND o.W_id=w.W_id) x,"
            + " (SELECT d.Product_id,d.Product_qty,d.IsReturnable,p.VAT,psd.Discount,psd.PromotionPeriodId,ifnull(mq.uplMinQty, 0) uplMinQty FROM tblOutletOrderDTmpl d,tblProducts p," +
            "(SELECT count(*)=0 noTareSupport FROM tblPreferences WHERE pref_id=19 AND prefValue='1') t,"
            +
            "(SELECT OlCard_id FROM tblOutletOrderH WHERE OrderNo=[orderNo] AND Edit!=0) v"
            +
            " LEFT JOIN ([discountSubquery]) psd ON d.Product_id=psd.Product_id"
            +
            " LEFT JOIN ([minQtySubquery]) mq ON d.Product_id=mq.Product_id" +
            " [distributionNecessaryQuery]" + // Selective distribution
            "WHERE d.Template_Id = (SELECT p.PrefValue FROM tblPreferences p WHERE p.Pref_Id = -1003)"
            +
            " AND (d.Product_qty+d.IsReturnable*t.noTareSupport)>0 AND NOT EXISTS(SELECT 1 FROM tblOutletBonuses WHERE BonuseId=d.product_id)" +
            " AND d.Product_id=p.Product_id AND (p.IsTare=0 OR t.noTareSupport)" +
            " AND ( NOT [distributionNecessaryCondition] OR EXISTS(SELECT 1 FROM tblOutletDistribution di WHERE di.OLCard_Id=v.OLCard_Id AND di.Product_id=p.Product_id AND di.Edit=1))" +
            // Selective distribution
            ") od INNER JOIN tblPriceList pl ON pl.PayForm_id=x.PayForm_id AND pl.Product_id=od.Product_id AND pl.Price>0" +
            " LEFT JOIN tblProductStocks s ON x.W_id=s.W_id AND s.Product_Id=od.Product_Id" +
            " LEFT JOIN ([pricingStockFilterQuery]) pricing ON pricing.Product_id=od.Product_id" +
            " ) p WHERE Qty>0";

    /**
     * Restores the selected template into the order being edited for this outlet. All statements
     * are built first, then run together. Table notifications fire only after that block, followed
     * by the pricing check and the refresh of discount usage.
     */
    public static  void loadTemplate(long outletId, int custId)
    {
        String esOrderNo = Long.toString(outletId);
        // custId fills [CustId] in the pay form fallback of the header query.
        String cust_id = Long.toString(custId);

        ArrayList<String> queries_array = new ArrayList<>();
        ArrayList<Notifier> addTables_array = new ArrayList<>();

        // These must run before initLoadOrderD, which reads ProductCache subqueries and the
        // selective distribution state while building the line query.
        OrderRecommendedParamHolder.init(outletId);
        ProductCache.init(outletId, true);
        OrderRecommendedEngine.makeFakeDistribution();

        // The header goes first because the line query reads PayForm_id and W_id from
        // tblOutletOrderH. Prices and stock therefore follow the restored pay form and warehouse.
        queries_array.add(SQL_LOAD_ORDER_H.replace("[OrderNo]", esOrderNo).replace("[CustId]", cust_id));
        addTables_array.add(Notifier.tblOutletOrderH);
        initLoadOrderD(queries_array, addTables_array, outletId);

        // Every query in the list runs inside one transaction via runInTransaction.
        MainDbProvider.runInTransaction(() -> MainDbProvider.execBlock(queries_array.toArray(new String[0])));
        // Inserted at index 0 so listeners of the template header table are told first, although
        // no template table was written.
        addTables_array.add(0, Notifier.tblOutletOrderHTmpl);
        Notifier.fireEvents(addTables_array.toArray(new Notifier[0]));

        // Runs only when pricing is on, after the lines are in place, as a separate step outside
        // the transaction above.
        if (Preferences.getObj().B_PRICING_ENABLED.get()) {
            VisitDetailsChecker.CopyOrderSC sc = new VisitDetailsChecker.CopyOrderSC();
            sc.initPricingActionProductsStockSQLBlock(outletId);
            sc.execute();
        }
        DbPromotionDiscounts.refreshDiscountUsage();
    }

    /**
     * Appends, in this order: the line copy, the pricing corrections when pricing is on, the stock
     * decrease, then any auto-pack queries. Because the stock change comes after the corrections,
     * stock falls by the final, capped quantities.
     */
    private static void initLoadOrderD(ArrayList<String> queries_array, ArrayList<Notifier> addTables_array, long outletId)
    {
        String esOrderNo = Long.toString(outletId);
        boolean distributionNecessary = Preferences.getObj().B_DISTRIBUTION_NECESSARY.get();
        String distributionNecessaryQuery = "";
        String distributionNecessaryCondition;
        // The condition feeds "NOT cond OR EXISTS(distribution)". "0" turns the filter off. "1"
        // requires every product to be in the outlet's distribution. The selective form requires
        // it only for products whose distributionNecessary is non-zero. The join stays empty
        // unless selective distribution is active, so dc is referenced only when it exists.
        if (distributionNecessary) {
            if (OrderRecommendedParamHolder.selectiveDistributionActive()) {
                distributionNecessaryQuery = "LEFT JOIN (" + OrderRecommendedParamHolder.getSelectiveDistributionQuery()
                        + ") dc ON d.Product_id=dc.Productid ";
                distributionNecessaryCondition = "ifnull(distributionNecessary!=0,0)";
            } else {
                distributionNecessaryCondition = "1";
            }
        } else {
            distributionNecessaryCondition = "0";
        }

        // Picks the real or the empty pricing filter; the empty one gives every line an unlimited
        // pricing cap.
        boolean pricingEnabled = Preferences.getObj().B_PRICING_ENABLED.get();
        queries_array.add(SQL_LOAD_ORDER_D
                .replace("[pricingStockFilterQuery]",
                        pricingEnabled ? SQL_PRICING_STOCK_FILTER_REAL_QUERY : SQL_PRICING_STOCK_FILTER_FAKE_QUERY)
                .replace("[orderNo]", esOrderNo)
                .replace("[minQtySubquery]", ProductCache.getMinProductQtySubquery())
                .replace("[discountSubquery]", ProductCache.getDiscountSubquery(null))
                .replace("[distributionNecessaryQuery]", distributionNecessaryQuery)
                .replace("[distributionNecessaryCondition]", distributionNecessaryCondition));
        addTables_array.add(Notifier.tblOutletOrderD);

        // The corrector queries always embed the real filter, since this branch runs only with
        // pricing on.
        if (Preferences.getObj().B_PRICING_ENABLED.get()) {
            addTables_array.add(Notifier.tblPROutletContracts_E);
            for (String query : SQL_ORDER_COPY_PRICING_CORRECTOR_QUERIES) {
                queries_array.add(query.replace("[pricingStockFilterQuery]", SQL_PRICING_STOCK_FILTER_REAL_QUERY)
                        .replace("[orderTo]", esOrderNo));
            }
        }

        // Runs after the pricing corrections and the zero-quantity delete, so stock falls by the
        // final quantities.
        queries_array.add(SQL_STOCK_CHANGE_QUERY.replace("[orderNo]", esOrderNo));
        addTables_array.add(Notifier.tblProductStocks);

        // A null result means there are no auto-pack statements to add.
        String[] autoPackSupportQueries = DBProductsOrdered.AutoPackSupport.getAutoPackSupportQueries(outletId);
        if (autoPackSupportQueries != null) {
            Collections.addAll(queries_array, autoPackSupportQueries);
        }
    }

    /**
     * Returns "" when the template row is missing or nothing differs. Otherwise it returns the
     * header text followed by the changed items joined with "," and no spaces; for a changed
     * warehouse and pay form, that is header, then the warehouse message, a comma, and the pay
     * form message.
     */
    public static String checkDocumentPref(Context context, String templateId) {
        String result = "";
        final String query = SQL_CHECK_DOCUMENT_PREF.replace("[TemplateId]", templateId);
        // try-with-resources closes the cursor on every path, including early failure.
        try (Cursor cursor = MainDbProvider.query(query)) {
            if (cursor.moveToFirst()) {
                // Each flag is true only for a positive value, so 0 means unchanged.
                boolean warehouse = cursor.getInt(cursor.getColumnIndex("Warehouse")) > 0;
                boolean operation = cursor.getInt(cursor.getColumnIndex("Operation")) > 0;
                boolean payForm = cursor.getInt(cursor.getColumnIndex("PayForm")) > 0;
                List<String> messages = new ArrayList<>();
                if (warehouse) {
                    messages.add(context.getResources().getString(R.string.document_templates_data_was_changed_warehouse));
                }
                if (operation) {
                    messages.add(context.getResources().getString(R.string.document_templates_data_was_changed_operation));
                }
                if (payForm) {
                    messages.add(context.getResources().getString(R.string.document_templates_data_was_changed_pay_form));
                }
                // Without a changed item the result stays empty, so the header text is never
                // returned alone.
                if (messages.size() > 0) {
                    result = context.getResources().getString(R.string.document_templates_data_was_changed) + TextUtils.join(",", messages);
                }
            }
        }
        return result;
    }

    /**
     * A single statement with no placeholders and no notification, so open cursors on the template
     * list are not told about the removed rows.
     */
    public static void cleanDraftOrder() {
        MainDbProvider.execSQL(SQL_CLEAN_DRAFT_ORDER);
    }


}
