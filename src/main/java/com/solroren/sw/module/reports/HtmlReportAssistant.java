/*
 * Exports a stored report's content from the database as files. storeReport takes a report id,
 * creates that id's subfolder under the report folder, and writes one blob per listed content row
 * under the row's file name. It then sets mReportPath to the report's entry-point file in that
 * subfolder.
 */
package com.solroren.sw.module.reports;

import android.database.Cursor;

import com.solroren.sw.module.reports.db.DbReport;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class HtmlReportAssistant extends ReportAssistant {

    /** Works in the top-level report folder, like the first nesting level. */
    public HtmlReportAssistant() {
        super(1);
    }

    @Override
    protected boolean storeReport(Object param) {
        boolean result = false;
        // The param must be a boxed Integer report id, since the cast unboxes it.
        int reportId = (int) param;
        // If the folder can't be created, nothing is written and result stays false, but
        // mReportPath is still set below.
        if (createReportFolder(getReportFolder(), reportId)) {
            try (Cursor cur = DbReport.getMatchReportCursor(reportId)) {
                while (cur.moveToNext()) {
                    int contentId = cur.getInt(cur.getColumnIndex("HRContent_Id"));
                    String fileName = cur.getString(cur.getColumnIndex("FileName"));

                    try (Cursor blobData = DbReport.getMatchContentCursor(contentId)) {
                        // only the first content row of each match is stored
                        if (blobData.moveToNext()) {
                            String fullFileName = getReportFolder() + '/' + reportId + '/' + fileName;
                            byte[] blob = blobData.getBlob(blobData.getColumnIndex("Content"));
                            File attachedFile = new File(fullFileName);
                            try {
                                // createNewFile returns false when the file already exists, and
                                // the stream then overwrites it.
                                attachedFile.createNewFile();
                                //the file will be closed automatically after the completion
                                try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(attachedFile))) {
                                    bos.write(blob);
                                }
                                // result reflects only the latest write, so a success after an
                                // earlier IOException still returns true.
                                result = true;
                            } catch (IOException e) {
                                e.printStackTrace();
                                result = false;
                            }
                        }
                    }
                }
            }
        }
        // With reportId 7 and entry point "index.html", this gives <folder>/7/index.html, and a
        // missing entry point leaves the path ending in "/7/".
        mReportPath = getReportFolder() + '/' + reportId + '/' + getEntryPoint(reportId);
        return result;
    }

    private String getEntryPoint(int reportId) {
        String method = DbReport.getMatchEntryPoint(reportId);
        return method == null ? "" : method;
    }
}
