/*
 * Copies one HTML report template from the app assets into subfolder 0 of the report folder as
 * report.html, and records that file's path.
 */
package com.solroren.sw.module.reports;

import android.content.res.AssetManager;

import com.solroren.sw.corelib.CoreApplication;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SingleReportAssistant extends ReportAssistant {

    /** Works in the top-level report folder, like the first nesting level. */
    public SingleReportAssistant() {
        super(1);
    }

    private static final String DEFAULT_REPORT_FILE_NAME = "report.html";

    @Override
    protected boolean storeReport(Object data) {
        // data must be a String template id; the id sales reads the asset report/sales.html.
        String reportTemplateFileId = (String) data;

        boolean result = false;

        if (createReportFolder(getReportFolder(), 0)) {
            result = singleReportAssistantCopyFromAssets("report/" + reportTemplateFileId + ".html", DEFAULT_REPORT_FILE_NAME);
        }

        // This is set whether or not the folder was created or the copy succeeded, so the path may
        // name a missing or partial file; check the returned flag.
        mReportPath = getReportFolder() + "/0/" + DEFAULT_REPORT_FILE_NAME;

        return result;
    }

    private boolean singleReportAssistantCopyFromAssets(String from, String to) {
        boolean res = true;

        AssetManager am = CoreApplication.getContext().getAssets();

        // Both streams close on exit; any IOException from opening, reading or writing is printed
        // and makes the result false.
        try (InputStream in = am.open(from);
             OutputStream out = new FileOutputStream(getReportFolder() + "/0/" + to)) {

            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1)
                out.write(buffer, 0, read);
            out.flush();

        } catch (IOException ioe) {
            ioe.printStackTrace();
            res = false;
        }

        return res;
    }
}
