/*
 * Builds and runs the SQL behind the print-form screen. One query lists the printable forms of an
 * order, two look up a single form's script content and display name, and two static methods write
 * per-form settings into tmpPrintFormSettings. Each lookup fills its [orderNo] or [reportId]
 * placeholder by plain string replacement before handing the text to MainDbProvider. Reports and
 * print templates share one id space, so every read query unions a report branch with a template
 * branch keyed on the negated id.
 */
package com.solroren.sw.SWE.print.form.activity.print.provider;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

import java.io.UnsupportedEncodingException;

public class PrintFormsContentProvider {

    // Print templates are listed with negated ids so they don't clash with report ids
    private static final String sPrintFormsCursorSQL =
            "SELECT r.HReport_Id HReport_Id,"
                    + " tpfs.HReport_Id IsInSettings,"
                    + " r.Name NAME,"
                    + " r.Comment Comment,"
                    + " tpfs.IsPrint IsPrint,"
                    + " tpfs.CopyCount CopyCount,"
                    + " tpfs.Position Position"
                    + " FROM  "
                    + " tblOutletCardH ch,"
                    + " tblOutletOrderH oh,"
                    + " ( SELECT activity_id"
                    + " FROM   tblActivities"
                    + " WHERE  NAME = 'act_DocumentsPrinting' ) at,"
                    + " tblHReportsActivities ra,"
                    + " tblActivityTemplateDetail ads,"
                    + " tblActivityTemplateDetail ado,"
                    + " tblHReports r,"
                    + " tblHReportsPayForms rf,"
                    + " tblPayForms f,"
                    + " tblMobileModuleUser ss,"
                    + " tblOutlets o"
                    + " LEFT JOIN tmpPrintFormSettings tpfs ON "
                    + " tpfs.HReport_Id = r.HReport_Id"
                    + " WHERE  oh.olCard_id = ch.OlCard_id"
                    + " AND oh.OrderNo = [orderNo]"
                    + " AND at.activity_id = ra.activity_id"
                    + " AND at.activity_id = ads.activity_id"
                    + " AND at.activity_id = ado.activity_id"
                    + " AND ss.at_id = ads.at_id"
                    + " AND r.hReport_id = ra.hReport_id"
                    + " AND r.hReport_id = rf.hReport_id"
                    + " AND r.IsPrintForm != 0"
                    + " AND rf.PayForm_Id = f.PayForm_Id"
                    + " AND f.PayForm_Id = oh.PayForm_Id"
                    + " AND f.PrintOrder != 0"
                    + " AND o.ol_id = ch.ol_id"
                    + " AND o.at_id = ado.at_id"
                    + " GROUP BY r.hReport_id"
                    + " UNION ALL"
                    + " SELECT - pfpt.PrintTemplateID,"
                    + " tpfs.HReport_Id IsInSettings,"
                    + " REPLACE(pfpt.PrintTemplateName, '.txt', ''),"
                    + " '',"
                    + " tpfs.IsPrint,"
                    + " tpfs.CopyCount,"
                    + " tpfs.Position"
                    + " FROM tblOutletOrderH ooh"
                    + " INNER JOIN tblPrintTemplateByPayForm tpf ON ooh.PayForm_Id = tpf.Payform_id"
                    + " INNER JOIN tblPrintTemplates pfpt ON tpf.PrintTemplateID = pfpt.PrintTemplateID"
                    + " LEFT JOIN tmpPrintFormSettings tpfs ON tpfs.HReport_Id = - pfpt.PrintTemplateID"
                    + " WHERE ooh.OrderNo = [orderNo]";
    /**
     * For a given id, the first branch reads the report content whose EntryPoint is 1, and the
     * second reads the template whose PrintTemplateID is the negated id. For example, id -7 makes
     * the template branch match PrintTemplateID 7, while the report branch looks for HReport_Id
     * -7.
     */
    private static final String sPrintFormScriptSQL = "SELECT rcd.Content"
            + " FROM tblHReportContentData rcd"
            + " INNER JOIN tblHReportContent rc ON rcd.HRContent_Id = rc.HRContent_Id"
            + " WHERE rc.EntryPoint = 1 AND rc.HReport_Id = [reportId]"
            + " UNION ALL"
            + " SELECT pfpt.Content"
            + " FROM tblPrintTemplates pfpt"
            + " WHERE pfpt.PrintTemplateID = -([reportId])";

    /**
     * Uses the same report/template split as the script query. It yields either the report name or
     * the template file name with its .txt suffix removed.
     */
    private static final String sPrintFormNameSQL = "SELECT Name"
            + " FROM tblHReports"
            + " WHERE HReport_Id = [reportId]"
            + " UNION ALL"
            + " SELECT REPLACE(pfpt.PrintTemplateName, '.txt', '')"
            + " FROM tblPrintTemplates pfpt"
            + " WHERE pfpt.PrintTemplateID = -([reportId])";

    /**
     * Lists the forms for the order. The report branch joins the order header to its outlet card
     * and outlet and keeps reports that are linked to the act_DocumentsPrinting activity and to
     * the order's pay form when PrintOrder is set. It groups by report, so join fan-out still
     * gives one row per report. IsInSettings holds the settings row's HReport_Id, so it is NULL
     * when the LEFT JOIN finds no settings row.
     */
    public Cursor initPrintCursor(long orderNo) {
        return MainDbProvider.query(sPrintFormsCursorSQL
                .replace("[orderNo]", String.valueOf(orderNo)));
    }

    /**
     * Decodes the blob as UTF-8 and keeps text only up to the last closing brace, so bytes after
     * the final } are dropped. If there is no }, lastIndexOf returns -1 and substring(0, 0) yields
     * an empty string. The result is also empty when no blob is found or decoding fails.
     */
    public String getPrintFormScript(long reportId) {
        byte[] reportData = MainDbProvider.queryForBlob(sPrintFormScriptSQL
                .replace("[reportId]", String.valueOf(reportId)));
        String formData = "";

        if (reportData != null) {
            try {
                formData = new String(reportData, "UTF-8");
                formData = formData.substring(0, formData.lastIndexOf("}") + 1);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return formData;
    }

    /**
     * Returns the name query's value, or an empty string when it yields null. The caller therefore
     * never has to handle null.
     */
    public String getPrintFormName(long reportId) {
        String reportName = MainDbProvider.queryForString(sPrintFormNameSQL
                .replace("[reportId]", String.valueOf(reportId)));
        if (reportName == null) {
            reportName = "";
        }
        return reportName;
    }

    /** Stores the settings row of a form shown for the first time. */
    public static void setPrintFormSettings(int hReportId, int isPrint, int copyCount, int position) {
        // The four values are bound as arguments instead of being placed into the statement text.
        MainDbProvider.execSQL("INSERT INTO tmpPrintFormSettings (HReport_Id, IsPrint, CopyCount, Position) VALUES (?, ?, ?, ?)",
                hReportId, isPrint, copyCount, position);
    }

    /** Sets one settings column (IsPrint, CopyCount or Position) of a form. */
    public static void updatePrintFormSetting(int hReportId, String column, int value) {
        // The column name is placed into the statement text, while the value and id are bound. So
        // column must name an existing column of tmpPrintFormSettings.
        MainDbProvider.execSQL("UPDATE tmpPrintFormSettings SET " + column + " = ? WHERE HReport_Id = ?", value, hReportId);
    }

}
