/*
 * Unpacks report zip archives into a report folder under the app's files directory and reads files
 * from it back to page JavaScript as UTF-8 text. extractReportData has to run before getReportData
 * can find a report's files. Both resolve their paths to canonical form and refuse any that land
 * outside the allowed base folder.
 */
package com.solroren.sw.module.reports;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.solroren.sw.module.content.manager.ContentFileHelper;
import com.solroren.sw.module.global.utils.ZIPUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Gives JavaScript in a WebView access to report data.
 */
@SuppressWarnings("unused")
public class JSReportDataProvider {
    private static final String REPORT_CONTENT_FOLDER = "report";

    private Context mContext;
    private ZIPUtil mZipUtil;
    private ContentFileHelper mContentFileHelper;

    public JSReportDataProvider(Context context) {
        mContext = context;
        mContentFileHelper = new ContentFileHelper(context);
        mZipUtil = new ZIPUtil();
    }

    @JavascriptInterface
    public boolean extractReportData(String path, String fileName, int isContentRpc) {
        boolean result = false;

        // Only 1 selects the RPC content folder; 0 or any other value uses the regular content
        // folder.
        boolean useRpcPath = isContentRpc == 1;

        try {
            File zipFile = getReportZipFile(fileName, useRpcPath);
            File contentFolder = getReportContentFolder();
            File destFolder = new File(contentFolder + File.separator + path);

            // Both the archive and the destination must resolve inside their base folders, so a
            // fileName or path that climbs out with .. yields false without unzipping.
            if (isInsideFolder(new File(getReportListFolder(useRpcPath)), zipFile)
                    && isInsideFolder(contentFolder, destFolder)
                    && zipFile.exists()) {
                // The result is whatever unzip reports; an IOException from path resolution or
                // unzipping leaves it false.
                result = unzipReportContent(zipFile, destFolder);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }

    @JavascriptInterface
    public String getReportData(String path, String fileName) {
        String result = null;

        try {
            // Null comes back when the file lies outside the report folder, does not exist, or
            // reading throws.
            result = readReportData(path, fileName);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    // methods for unpacking report files (Zip file)

    public String getReportListFolder(boolean isContentRpc) {
        return isContentRpc ? mContentFileHelper.getContentRPCPath() :
                mContentFileHelper.getContentPath();
    }

    public File getReportZipFile(String fileName, boolean isContentRpc) {
        return new File(getReportListFolder(isContentRpc) + File.separator + fileName);
    }

    public File getReportContentFolder() {
        return new File(mContext.getFilesDir().getAbsolutePath() + File.separator +
                REPORT_CONTENT_FOLDER);
    }

    public boolean unzipReportContent(File zipFile, File destFolder) throws IOException {
        if (!destFolder.exists()) {
            // Creates the destination and any missing parent folders before unzipping.
            destFolder.mkdirs();
        }

        return mZipUtil.unzip(zipFile, destFolder);
    }

    // methods for reading report data (from file)

    public File getReportDataFile(String reportName, String fileName) {
        // Parts are joined as text, so reportName may contain subfolders or ..; readReportData
        // checks the resolved result before reading.
        return new File(getReportContentFolder() + File.separator + reportName +
                File.separator + fileName);
    }

    private String readReportData(String reportName, String fileName) throws IOException {
        File file = getReportDataFile(reportName, fileName);
        if (!isInsideFolder(getReportContentFolder(), file)) {
            return null;
        }
        return readFileContent(file);
    }

    private static boolean isInsideFolder(File folder, File file) throws IOException {
        // Canonical paths resolve .. and symbolic links, so the check applies to where the file
        // actually lies.
        String folderPath = folder.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        // The separator suffix stops a sibling with the same prefix from matching. With folder
        // /x/report, /x/report2/a fails while /x/report/a passes, and the folder itself also
        // counts as inside.
        return filePath.equals(folderPath) || filePath.startsWith(folderPath + File.separator);
    }

    private String readFileContent(File file) throws IOException {
        String result = null;

        // A missing file gives null rather than an exception.
        if (!file.exists()) {
            return result;
        }

        try (FileInputStream stream = new FileInputStream(file)) {
            // The buffer is sized from available() and filled by a single read, then decoded as
            // UTF-8.
            byte[] buffer = new byte[stream.available()];

            stream.read(buffer);

            result = new String(buffer, "UTF-8");
        }

        return result;
    }
}
