/*
 * Builds the list of documents recorded for one outlet, newest first, by running a single SQLite
 * query through the shared copy-document DAO. The query merges two kinds of rows. The first kind
 * is a visit card that has an order, distribution or facing data attached. The second kind is an
 * order template flagged as a draft whose Dlm falls on today's local date. The only step in code
 * is substituting the outlet id into the SQL text before the DAO executes it and maps the rows to
 * CopyDocumentModel objects.
 */
package com.solroren.sw.SWE.visit.document_pref.document_copy.db;

import com.solroren.dbProviders.mainDb.SWE.visit.document_pref.CopyDocumentDao;
import com.solroren.dbProviders.mainDb.SWE.visit.document_pref.CopyDocumentModel;

import java.util.List;

/**
 * Stateless holder of the query and its one static entry point. In the visit branch, IdTransact is
 * a sum of flags: 1 when a joined order exists, 2 when tblOutletDistribution has rows for the
 * card, and 4 when tblOutletFacing does. For example, a visit with an order and facing rows but no
 * distribution gives 1 + 0 + 4 = 5. A visit with none of these gives 0 and is filtered out by
 * IdTransact <> 0. Both UNION ALL branches must return the same columns in the same order. For
 * that reason the visit branch pads the draft-only fields with 0, '' or null. The draft branch
 * fixes IdTransact at 1, IsDraft at 1 and ID at null.
 */
public class DbCopyDocument {

    // Visits of the outlet (IdTransact: 1 = order, 2 = distribution, 4 = facing) plus today's order drafts
    private static final String SQL_DOCUMENT_LIST =
                    "SELECT (IFNULL(orders.OrderNo,visits.OlCard_Id)) ID, visits.Ol_Id Ol_Id, " +
                    "visits.OlCard_Id OlCard_Id, (IFNULL(IdTransactOrder,0)" +
                    " + (CASE WHEN EXISTS (SELECT 1 FROM tblOutletDistribution WHERE " +
                    "OlCard_Id=visits.OlCard_Id) THEN 2 ELSE 0 END)" +
                    " + (CASE WHEN EXISTS (SELECT 1 FROM tblOutletFacing WHERE " +
                    "OlCard_Id=visits.OlCard_Id) THEN 4 ELSE 0 END)" +
                    " ) IdTransact, visits.SyncStatus SyncStatus," +
                    " IFNULL(orders.OlOrderDate, DATETIME(visits.OlCardDate)) ActionDate," +
                    " orders.IsPayed IsPayed, orders.DocumentSumInclVat DocumentSumInclVat, " +
                    "orders.ExecutionDate ExecutionDate, orders.CurrencyShortName CurrencyShortName," +
                    " orders.PayedAmountSum PayedAmountSum, orders.VatCalcMode VatCalcMode," +
                    "orders.OrderTypeName OrderTypeName,orders.PayformName PayformName," +
                    "orders.ResponsiblePerson ResponsiblePerson,orders.Operation_Name Operation_Name, " +
                    "orders.DenialName DenialName, orders.isPrintable isPrintable, " +
                    "ifnull(orders.IsOrderReturn,0) IsOrderReturn, 0 IsDraft, '' Template_Id, " +
                    "'' TemplateName, null PayForm_Id, null PayFormType, " +
                    "null W_Id FROM tblOutletCardH visits " +
                    "LEFT JOIN " +
                    "(SELECT oh.OlCard_Id,oh.OrderNo,(1)IdTransactOrder,(DATETIME(OlOrderDate))" +
                    "OlOrderDate, (CASE WHEN PaymentID IS NULL THEN 0 ELSE 1 END)IsPayed," +
                    "(oh.OlOrderAmount+oh.VAT_Sum)DocumentSumInclVat, " +
                    "(IFNULL(DATE(oh.OrderExecutionDate),'-'))ExecutionDate," +
                    "CurrencyShortName,PayedAmountSum,(oh.VatCalcMode)VatCalcMode, ot.OrderTypeName," +
                    "pf.PayformName," +
                    "(IFNULL(oh.ResponsiblePerson,'-'))ResponsiblePerson, (IFNULL(op.Operation_Name," +
                    "'-'))Operation_Name," +
                    "(IFNULL(order_denials.DenialName,'-'))DenialName, (EXISTS " +
                    "( SELECT DISTINCT 1 FROM tblMobileModuleUser t_sync, tblActivityTemplates t_act_t, vwActivityTemplateDetailMM t_act_td, tblActivities t_act " +
                    "WHERE t_sync.AT_ID = t_act_t.AT_ID AND t_sync.AT_ID = t_act_td.AT_ID " +
                    "AND t_act_t.AT_ID = t_act_td.AT_ID AND t_act.Activity_Id = t_act_td.Activity_ID " +
                    "AND t_act.Name = 'act_DocumentsPrinting') AND EXISTS " +
                    "( SELECT DISTINCT 1 FROM tblOutlets t_out, tblActivityTemplates t_act_t, " +
                    "vwActivityTemplateDetailMM t_act_td, tblActivities t_act " +
                    "WHERE t_act_t.AT_ID = t_out.AT_ID AND t_act_t.AT_ID = t_act_td.AT_ID AND " +
                    "t_act.Activity_Id = t_act_td.Activity_ID AND t_act.Name = 'act_DocumentsPrinting' " +
                    "AND t_out.OL_Id = ch.Ol_Id ) AND EXISTS( SELECT DISTINCT 1 " +
                    "FROM tblHReports t_hrep LEFT JOIN tblHReportsPayForms t_hpf ON t_hpf.HReport_Id = t_hrep.HReport_Id " +
                    "LEFT JOIN tblPayForms t_pf ON t_pf.PayForm_Id = t_hpf.PayForm_Id " +
                    "LEFT JOIN tblOrderTypes t_ot ON " +
                    "t_ot.OrderType = t_pf.OrderType " +
                    "WHERE t_hrep.IsPrintForm = 1 AND " +
                    "t_pf.PrintOrder = 1  AND t_pf.PayForm_Id = oh.PayForm_Id )) isPrintable, oh.IsReturn IsOrderReturn " +
                    "FROM tblOutletOrderH oh, tblOutletCardH ch, " +
                    "tblPayForms pf, tblOrderTypes ot  ON  pf.PayForm_Id=oh.PayForm_Id AND ot.OrderType=pf.OrderType AND oh.Edit=0 AND ch.Edit=0 AND " +
                    "ch.OlCard_ID=oh.OlCard_ID " +
                    "LEFT JOIN " +
                    "( SELECT op.OrderNo,1 AS PaymentID,SUM(TotalSum+VAT_Sum) AS " +
                    "PayedAmountSum FROM tblOrderPayments op,tblPayments p ON p.PaymentID=op.PaymentID GROUP BY " +
                    "op.OrderNo ) op ON op.OrderNo=oh.OrderNo LEFT JOIN tblCurrencies,tblCountry ON tblCurrencies.CurrencyID=tblCountry.CurrencyID " +
                    "LEFT JOIN tblOperations op ON oh.Operation_id=op.Operation_id LEFT JOIN (" +
                    " SELECT ohd.OrderNo,group_concat(d.DenialName,',') DenialName FROM tblOutletOrderHDenial ohd," +
                    "tblDenials d ON ohd.Denial_id=d.Denial_id GROUP BY ohd.OrderNo " +
                    " ORDER BY d.DenialName COLLATE LOCALIZED ) order_denials ON " +
                    "order_denials.OrderNo=oh.OrderNo ) orders ON orders.OlCard_Id=visits.OlCard_Id AND visits.Edit=0 WHERE visits.Edit=0 AND " +
                    "IdTransact <> 0 AND Ol_Id = [Ol_Id] " +
                    "UNION ALL " +
                    "SELECT null ID, t.OL_Id Ol_Id, null OlCard_Id, 1 IdTransact, t.SyncStatus SyncStatus, " +
                    "DATETIME(t.Dlm) ActionDate, 0 IsPayed, (t.OlOrderAmount + t.VAT_Sum) DocumentSumInclVat, " +
                    "(IFNULL(DATE(t.OrderExecutionDate), '-')) ExecutionDate, '' CurrencyShortName, 0 PayedAmountSum, " +
                    "t.VatCalcMode VatCalcMode, ot.OrderTypeName OrderTypeName, null PayformName, '-' ResponsiblePerson, " +
                    "(IFNULL(op.Operation_Name, '-')) Operation_Name, '-' DenialName, 0 isPrintable, " +
                    "t.isReturn IsOrderReturn, 1 IsDraft, t.Template_Id, t.Name, t.PayForm_Id, ifnull(t.PayFormType,pf.PayFormType), " +
                    "t.W_Id " +
                    "FROM tblOutletOrderHTmpl t " +
                    "LEFT JOIN tblPayForms pf ON pf.PayForm_Id = t.PayForm_Id " +
                    "LEFT JOIN tblOrderTypes ot ON ot.OrderType = pf.OrderType " +
                    "LEFT JOIN tblOperations op ON op.Operation_id = t.Operation_id " +
                    "WHERE t.OL_Id = [Ol_Id] " +
                    "AND ifnull(t.IsDraft, 0) = 1 " +
                    "AND date(t.Dlm) = date(julianday('now', 'localtime')) " +
                    "ORDER BY ActionDate DESC ";

    /**
     * For a visit row, ID is the order number when an order was joined and otherwise the visit
     * card id. ActionDate is likewise the order date, falling back to the visit date. The final
     * ORDER BY on ActionDate applies to the combined result of both branches.
     */
    public static List<CopyDocumentModel> getCopyDocumentList(long olId) {
        // String.replace substitutes every occurrence, so both [Ol_Id] markers are filled: the one
        // in the visit branch's WHERE and the one in the draft branch's WHERE. The id is inserted
        // as a bare numeric literal, for example olId 42 yields "Ol_Id = 42". Any new placeholder
        // added to the SQL needs its own replace call here, or it will reach the database as raw
        // text.
        String sql = SQL_DOCUMENT_LIST.replace("[Ol_Id]", Long.toString(olId));
        // The result comes back in the query's order, newest ActionDate first. The draft rows only
        // cover templates touched today, because their Dlm date is compared with julianday('now',
        // 'localtime'). How rows become models, and what an empty result looks like, is decided by
        // CopyDocumentDao.
        return CopyDocumentDao.get().getCopyDocumentList(sql);
    }
}
