/*
 * Prepares a single report by copying its HTML file from the app's assets into a report folder
 * under the fixed name report.html. storeReport expects a String id, which picks the asset
 * "report/<id>.html". It copies only when createReportFolder succeeds, then sets mReportPath to
 * the copied file's location.
 */
package com.solroren.sw.general.report;

import android.content.res.AssetManager;

import com.solroren.sw.SWE.SalesWorksApplication;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SingleReportAssistant extends ReportAssistant {
    private static final String DEFAULT_REPORT_FILE_NAME = "report.html";

    @Override
    protected boolean storeReport(Object _reportId) {
        // The id arrives as Object; a non-String value fails with ClassCastException.
        String reportId = (String) _reportId;
        boolean res = false;
        if (createReportFolder(getReportFolder(), 0)) {
            res = copyFromAssets("report/" + reportId + ".html", DEFAULT_REPORT_FILE_NAME);
        }
        // The path is set even when the folder or the copy failed, so callers must check the
        // returned flag before using it.
        mReportPath = getReportFolder() + "/0/" + DEFAULT_REPORT_FILE_NAME;
        return res;
    }

    private boolean copyFromAssets(String from, String to) {
        boolean res = true;
        AssetManager assetManager = SalesWorksApplication.getContext().getAssets();
        try {
            InputStream in = assetManager.open(from);
            OutputStream out = new FileOutputStream(getReportFolder() + "/0/" + to);
            byte[] buffer = new byte[1024];
            int read;
            // read returns -1 at end of stream; each pass writes only the bytes actually read into
            // the 1 KB buffer.
            while ((read = in.read(buffer)) != (-1)) {
                out.write(buffer, 0, read);
            }

            in.close();
            out.flush();
            out.close();

        } catch (IOException e) {
            e.printStackTrace();
            // Any IO failure, such as a missing asset, is reported as false instead of being
            // thrown.
            res = false;
        }
        return res;
    }
}
