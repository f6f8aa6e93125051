/*
 * Builds the query that lists copyable documents for one outlet: saved visits with their order,
 * distribution and facing flags, plus today's draft order templates, newest first.
 * getCopyDocumentList puts the outlet id into the SQL text and wraps the command in a CursorOrder,
 * whose column aliases line up with CopyDocumentModel.
 */
package com.solroren.sw.SWE.visit.document_pref.redesign.document_copy.db;

import ra.dbengine.CursorOrder;
import ra.dbengine.SqlCommand;

/**
 * Keeps the SQL as a single template string with an [Ol_Id] placeholder that is filled per call.
 */
public class DbCopyDocument {

    /**
     * The result mixes two kinds of rows. Visit rows have IsDraft 0 and a numeric ID. Template
     * rows have IsDraft 1, a null ID and a Template_Id, which is what
     * CopyDocumentModel.getUniqueId uses to tell them apart.
     */
    public static CursorOrder getCopyDocumentList(long olId) {
        // String.replace swaps every [Ol_Id] token, one in each UNION branch, so both halves
        // filter on the same outlet; because the value is a long, only a decimal number is
        // inserted.
        SqlCommand cmd = new SqlCommand(SQL_DOCUMENT_LIST.replace("[Ol_Id]", Long.toString(olId)));
        // The aliases in the query match the @Column names in CopyDocumentModel, so rows from this
        // cursor can fill that model.
        return new CursorOrder(cmd);
    }

    /**
     * Visit branch: each unedited visit (Edit=0) is left-joined to its unedited order, and ID
     * falls back to OlCard_Id when there is no order. IdTransact adds 1 for an order, 2 if
     * distribution rows exist and 4 if facing rows exist, so a visit with an order and facing
     * scores 5, and visits scoring 0 are dropped. isPrintable needs act_DocumentsPrinting in both
     * the tblMobileModuleUser templates and the outlet's templates, plus a print form for the
     * order's pay form. Draft branch: only this outlet's templates changed today, with fixed
     * placeholders so both branches share one column list and one ActionDate sort.
     */
    private static final String SQL_DOCUMENT_LIST = "SELECT (IFNULL(orders.OrderNo,visits.OlCard_Id)) ID, visits.Ol_Id Ol_Id, visits.OlCard_Id OlCard_Id, " +
            "(IFNULL(IdTransactOrder,0) + (CASE WHEN EXISTS (SELECT 1 FROM tblOutletDistribution WHERE OlCard_Id=visits.OlCard_Id) THEN 2 ELSE 0 END) + (CASE WHEN EXISTS (SELECT 1 FROM tblOutletFacing WHERE OlCard_Id=visits.OlCard_Id) THEN 4 ELSE 0 END) ) IdTransact, " +
            "visits.SyncStatus SyncStatus, " +
            "IFNULL(orders.OlOrderDate, DATETIME(visits.OlCardDate)) ActionDate, " +
            "orders.IsPayed IsPayed, " +
            "orders.DocumentSumInclVat DocumentSumInclVat, " +
            "orders.ExecutionDate ExecutionDate, " +
            "orders.CurrencyShortName CurrencyShortName, " +
            "orders.PayedAmountSum PayedAmountSum, " +
            "orders.VatCalcMode VatCalcMode,orders.OrderTypeName OrderTypeName,orders.PayformName PayformName,orders.ResponsiblePerson ResponsiblePerson,orders.Operation_Name Operation_Name, " +
            "orders.DenialName DenialName, orders.isPrintable isPrintable, ifnull(orders.IsOrderReturn,0) IsOrderReturn, " +
            "0 IsDraft, '' Template_Id, '' TemplateName, null PayForm_Id, null PayFormType, null W_Id " +
            "FROM " +
            "tblOutletCardH visits " +
            "LEFT JOIN " +
            "(SELECT oh.OlCard_Id,oh.OrderNo,(1)IdTransactOrder,(DATETIME(OlOrderDate))OlOrderDate, (CASE WHEN PaymentID IS NULL THEN 0 ELSE 1 END)IsPayed,(oh.OlOrderAmount+oh.VAT_Sum)DocumentSumInclVat, " +
            "(IFNULL(DATE(oh.OrderExecutionDate),'-'))ExecutionDate,CurrencyShortName,PayedAmountSum,(oh.VatCalcMode)VatCalcMode, ot.OrderTypeName,pf.PayformName,(IFNULL(oh.ResponsiblePerson,'-'))ResponsiblePerson, " +
            "(IFNULL(op.Operation_Name,'-'))Operation_Name,(IFNULL(order_denials.DenialName,'-'))DenialName, " +
            "(EXISTS ( " +
            "SELECT DISTINCT 1 " +
            "FROM " +
            "tblMobileModuleUser t_sync, " +
            "tblActivityTemplates t_act_t, " +
            "vwActivityTemplateDetailMM t_act_td, " +
            "tblActivities t_act " +
            "WHERE t_sync.AT_ID = t_act_t.AT_ID " +
            "AND t_sync.AT_ID = t_act_td.AT_ID " +
            "AND t_act_t.AT_ID = t_act_td.AT_ID " +
            "AND t_act.Activity_Id = t_act_td.Activity_ID " +
            "AND t_act.Name = 'act_DocumentsPrinting') " +
            "AND EXISTS ( " +
            "SELECT DISTINCT 1 " +
            "FROM " +
            "tblOutlets t_out, " +
            "tblActivityTemplates t_act_t, " +
            "vwActivityTemplateDetailMM t_act_td, " +
            "tblActivities t_act " +
            "WHERE t_act_t.AT_ID = t_out.AT_ID " +
            "AND t_act_t.AT_ID = t_act_td.AT_ID " +
            "AND t_act.Activity_Id = t_act_td.Activity_ID " +
            "AND t_act.Name = 'act_DocumentsPrinting' " +
            "AND t_out.OL_Id = ch.Ol_Id " +
            ") " +
            "AND EXISTS( " +
            "SELECT DISTINCT 1 " +
            "FROM " +
            "tblHReports t_hrep " +
            "LEFT JOIN tblHReportsPayForms t_hpf ON t_hpf.HReport_Id = t_hrep.HReport_Id " +
            "LEFT JOIN tblPayForms t_pf ON t_pf.PayForm_Id = t_hpf.PayForm_Id " +
            "LEFT JOIN tblOrderTypes t_ot ON t_ot.OrderType = t_pf.OrderType " +
            "WHERE t_hrep.IsPrintForm = 1 " +
            "AND t_pf.PrintOrder = 1  " +
            "AND t_pf.PayForm_Id = oh.PayForm_Id " +
            ")) isPrintable, " +
            "oh.IsReturn IsOrderReturn " +
            "FROM " +
            "tblOutletOrderH oh, tblOutletCardH ch, tblPayForms pf, tblOrderTypes ot " +
            " ON " +
            " pf.PayForm_Id=oh.PayForm_Id " +
            "AND ot.OrderType=pf.OrderType " +
            "AND oh.Edit=0 " +
            "AND ch.Edit=0 " +
            "AND ch.OlCard_ID=oh.OlCard_ID " +
            "LEFT JOIN " +
            "( " +
            "SELECT op.OrderNo,1 AS PaymentID,SUM(TotalSum+VAT_Sum) AS PayedAmountSum FROM " +
            "tblOrderPayments op,tblPayments p ON p.PaymentID=op.PaymentID " +
            "GROUP BY op.OrderNo " +
            ") op ON op.OrderNo=oh.OrderNo " +
            "LEFT JOIN tblCurrencies,tblCountry " +
            "ON tblCurrencies.CurrencyID=tblCountry.CurrencyID " +
            "LEFT JOIN tblOperations op ON oh.Operation_id=op.Operation_id " +
            "LEFT JOIN " +
            "( " +
            "SELECT ohd.OrderNo,group_concat(d.DenialName,',') DenialName FROM " +
            "tblOutletOrderHDenial ohd,tblDenials d ON ohd.Denial_id=d.Denial_id " +
            "GROUP BY ohd.OrderNo  " +
            "ORDER BY d.DenialName COLLATE LOCALIZED " +
            ") order_denials " +
            "ON order_denials.OrderNo=oh.OrderNo " +
            ") orders ON orders.OlCard_Id=visits.OlCard_Id " +
            "AND visits.Edit=0 " +
            "WHERE visits.Edit=0 AND IdTransact <> 0 AND Ol_Id = [Ol_Id]" +
            " UNION ALL " +
            "SELECT null ID, t.OL_Id Ol_Id, null OlCard_Id, 1 IdTransact, " +
            "t.SyncStatus SyncStatus, DATETIME(t.Dlm) ActionDate, " +
            "0 IsPayed, (t.OlOrderAmount + t.VAT_Sum) DocumentSumInclVat, " +
            "(IFNULL(DATE(t.OrderExecutionDate), '-')) ExecutionDate, '' CurrencyShortName, " +
            "0 PayedAmountSum, t.VatCalcMode VatCalcMode, ot.OrderTypeName OrderTypeName, null PayformName, " +
            "'-' ResponsiblePerson, (IFNULL(op.Operation_Name, '-')) Operation_Name, '-' DenialName, " +
            "0 isPrintable, t.isReturn IsOrderReturn, 1 IsDraft, t.Template_Id, t.Name, t.PayForm_Id, t.PayFormType, t.W_Id " +
            "FROM " +
            "tblOutletOrderHTmpl t " +
            "LEFT JOIN tblPayForms pf ON " +
            "pf.PayForm_Id = t.PayForm_Id " +
            "AND ifnull(t.PayFormType, pf.PayFormType) = pf.PayFormType " +
            "LEFT JOIN tblOrderTypes ot ON ot.OrderType = pf.OrderType " +
            "LEFT JOIN tblOperations op ON op.Operation_id = t.Operation_id " +
            "WHERE " +
            "t.OL_Id = [Ol_Id] " +
            "AND ifnull(t.IsDraft, 0) = 1 " +
            "AND date(t.Dlm) = date(julianday('now', 'localtime')) " +
            "ORDER BY ActionDate DESC ";
}
