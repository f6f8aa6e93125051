/*
 * Reads and writes the entry-point content of a report, meaning the content row whose EntryPoint
 * is 1. getReportContent fetches that row's blob and decodes it as UTF-8. savePrintFormJS inserts
 * or replaces its content. Both build SQL by replacing placeholders in the templates.
 */
package com.solroren.sw.SWE.print.form.generator;

import com.solroren.dbProviders.MainDbProvider;

import java.io.UnsupportedEncodingException;

public class PrintFormHelper {

    private static final String GET_REPORT_CONTENT = "SELECT rcd.Content " +
                                                     "FROM tblHReportContentData rcd " +
                                                     "INNER JOIN tblHReportContent rc " +
                                                     "ON rcd.HRContent_Id = rc.HRContent_Id " +
                                                     "WHERE rc.EntryPoint = 1 " +
                                                     "AND rc.HReport_Id = [reportId]";

    /**
     * The subselect finds the report's entry-point content ID, and LIMIT 1 keeps it to a single
     * value.
     */
    private static final String SAVE_PRINT_FORM_JS = "INSERT OR REPLACE INTO tblHReportContentData (HRContent_Id, Content) VALUES " +
                                                               "((SELECT rc.HRContent_Id FROM tblHReportContent rc WHERE rc.EntryPoint = 1 AND rc.HReport_Id = [reportId] LIMIT 1 ), " +
                                                               "'[content]')";

    public String getReportContent(int reportId) {

        String query = GET_REPORT_CONTENT.replace("[reportId]", String.valueOf(reportId));

        byte[] rawContent = MainDbProvider.queryForBlob(query);

        // A missing blob or a decode failure falls through to the empty-string return.
        if (null != rawContent) {
            try {
                return new String(rawContent, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        return "";
    }

    public void savePrintFormJS(String content, int reportId) {

        // Escape single quotes for the SQL string literal (' => '')
        content = content.replace("'", "''");

        // The escaped content is inserted first and the numeric report ID second.
        String query = SAVE_PRINT_FORM_JS
                .replace("[content]", content)
                .replace("[reportId]", String.valueOf(reportId));

        MainDbProvider.execSQL(query);
    }

}
