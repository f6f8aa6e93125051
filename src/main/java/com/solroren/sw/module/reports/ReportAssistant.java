/*
 * Unpacks an HTML report into the app's private files directory so a WebView can load it. The
 * report comes either from database rows (file names plus content blobs) or from one byte array.
 * Each prepare call first deletes the report folder and the downloaded report data storage. It
 * then stores the report files and writes a generated dblink.js script holding environment
 * variables and a JavaScript query shim. Last, it copies bundled jQuery, Materialize and icon
 * assets beside the script. mReportPath records the entry file written by the last store step, and
 * getReportLocation returns it.
 */
package com.solroren.sw.module.reports;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.os.Build;

import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.corelib.units.DbMobileModuleUser;
import com.solroren.sw.logback.Log;
import com.solroren.sw.module.reports.db.DbReport;

import org.json.JSONObject;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

public class ReportAssistant {
    private static final String TAG = ReportAssistant.class.getSimpleName();

    /**
     * Format template for four JavaScript globals: %d takes the SDK level and each %s lands inside
     * double quotes. For example, SDK 28 with version "2.3" yields the lines var OsVer = 28; and
     * var AppVersion = "2.3"; with the org id and folder following the same pattern.
     */
    private static final String sTxtENV =
                    "var OsVer = " +
                    "%d" +
                    ";\n" +
                    "var OrgstructureId = \""
                    + "%s" +
                    "\";\n" +
                    "var AppVersion = \""
                    + "%s" +
                    "\";\n" +
                    "var ReportFolder = \""
                    + "%s" +
                    "\";\n";

    /**
     * Selects the working folder: 1 maps to "report" and any other value is appended, so 2 maps to
     * "report2", keeping assistants with different levels in separate folders.
     */
    private final int mNestingLevel;
    /**
     * Empty until a store method runs; both store methods assign it even when writing failed.
     */
    protected String mReportPath = "";
    private Context mContext = CoreApplication.getContext();


    private static final String JS_FILE_NAME = "dblink.js";
    private static final String FOLDER_REPORT = "report";

    /**
     * StatementProxy wraps any object that offers RowCount, ColumnCount, Reset, Close, Step,
     * StepPrev, MoveToPos, ColumnValue and ColumnName. RowCount and ColumnCount are called once,
     * at construction, so they become fixed numbers rather than functions on the proxy.
     */
    private static final String sTxtJavaScript =
                    "\nvar StatementProxy = function(stat) {\n"
                    + "\tvar statement = stat;\n"
                    + "\tthis.RowCount = stat.RowCount();\n"
                    + "\tthis.ColumnCount = stat.ColumnCount();\n"
                    + "\tthis.Reset = function() {\n"
                    + "\t\tstatement.Reset();\n"
                    + "\t}\n"
                    + "\tthis.Close = function() {\n"
                    + "\t\tstatement.Close();\n"
                    + "\t}\n"
                    + "\tthis.Step = function() {\n"
                    + "\t\treturn statement.Step();\n"
                    + "\t}\n"
                    + "\tthis.StepPrev = function() {\n"
                    + "\t\treturn statement.StepPrev();\n"
                    + "\t}\n"
                    + "\tthis.MoveToPos = function(pos) {\n"
                    + "\t\treturn statement.MoveToPos(pos);\n"
                    + "\t}\n"
                    + "\tthis.ColumnValue = function(columnName) {\n"
                    + "\t\treturn statement.ColumnValue(columnName);\n"
                    + "\t}\n"
                    + "\tthis.ColumnName = function(index) {\n"
                    + "\t\treturn statement.ColumnName(index);\n"
                    + "\t}\n"
                    + "}\n";
    /**
     * Connection.Prepare expects a global ConnectionProxy object in the page. It parses that
     * object's JSON result into the single global jsonObjPrev, so each Prepare replaces the data
     * that every earlier JSONProxy reads.
     */
    private static final String sTxtJavaScriptAPI8Head = "\nvar jsonObjPrev;\n"
            + "var Connection = new function() {\n"
            + "\tthis.Prepare = function(sqlQuery) {\n"
            + "\t\tvar res = ConnectionProxy.PrepareJSON(sqlQuery);\n"
            + "\t\tjsonObjPrev = JSON.parse(res);\n"
            + "\t\tvar resProxy = new JSONProxy();\n"
            + "\t\treturn new StatementProxy(resProxy);\n"
            + "\t}\n"
            + "}\n";

    /**
     * JSONProxy is a cursor over jsonObjPrev, which must hold a "data" array of row objects keyed
     * by lower-case column names and a "column" array. step starts at -1, so Step must run before
     * the first ColumnValue. ColumnValue("Name") reads data[step]["name"].
     */
    private static final String sTxtJavaScriptAPI8 = "\n"
            + "var JSONProxy = function() {\n"
            + "\tvar step = -1;\n"
            + "\tthis.RowCount = function() {\n"
            + "\t\treturn jsonObjPrev.data.length;\n"
            + "\t}\n"
            + "\tthis.ColumnCount = function() {\n"
            + "\t\treturn jsonObjPrev.column.length;\n"
            + "\t}\n"
            + "\tthis.Reset = function() {\n"
            + "\t\tstep = -1;\n"
            + "\t}\n"
            + "\tthis.Close = function() {\n"
            + "\t}\n"
            + "\tthis.Step = function() {\n"
            + "\t\tstep++;\n"
            + "\t}\n"
            + "\tthis.StepPrev = function() {\n"
            + "\t\tstep--;\n"
            + "\t}\n"
            + "\tthis.ColumnValue = function(columnName) {\n"
            + "\t\treturn jsonObjPrev.data[step][columnName.toLowerCase()];\n"
            + "\t}\n"
            + "\tthis.ColumnName = function(index) {\n"
            + "\t\treturn jsonObjPrev.column[index];\n"
            + "\t}\n"
            + "\tthis.PrepareJSON = function() {\n"
            + "\t}\n"
            + "}\n";

    public ReportAssistant(int nestingLevel) {
        mNestingLevel = nestingLevel;
    }

    /**
     * Store obtained report as a file into directory
     *
     * @param reportId unique report id within group of reports to be processed
     * @return true if success, otherwise false
     */
    protected boolean storeReport(Object reportId) {
        // Each file written sets the result to true and each IOException sets it to false, so the
        // outcome reflects the last row that had content. It stays false when no rows match.
        boolean result = false;
        // The id must be an Integer; any other type throws ClassCastException here.
        int id = (Integer) reportId;
        // createReportFolder uses mkdir, which fails if the folder already exists. prepareReport
        // deletes it first; if creation still fails, nothing is written.
        if (createReportFolder(getReportFolder(), id)) {
            try (Cursor cursorA = DbReport.getMatchReportCursor(id)) {
                while (cursorA.moveToNext()) {
                    int hrcId = cursorA.getInt(cursorA.getColumnIndexOrThrow("HRContent_Id"));
                    String fileName = cursorA.getString(cursorA.getColumnIndexOrThrow("FileName"));
                    try (Cursor cursorB = DbReport.getMatchContentCursor(hrcId)) {
                        // Only the first content row for a content id is used; a row without
                        // content is skipped.
                        if (cursorB.moveToNext()) {
                            // Files land in <folder>/<id>/<FileName>, with the name taken from the
                            // database as stored.
                            String nameStored = getReportFolder() + "/" + id + "/" + fileName;
                            byte[] content = cursorB.getBlob(cursorB.getColumnIndexOrThrow("Content"));
                            File file = new File(nameStored);
                            try {
                                // The return value is ignored; FileOutputStream creates or
                                // truncates the file either way.
                                file.createNewFile();
                                try (BufferedOutputStream stream = new BufferedOutputStream(new FileOutputStream(file))) {
                                    stream.write(content);
                                }
                                result = true;
                            } catch (IOException dataExc) {
                                dataExc.printStackTrace();
                                result = false;
                            }
                        }
                    }
                }
            }
        }
        // Assigned even on failure; with no entry point the path ends in "/".
        mReportPath = getReportFolder() + "/" + id + "/" + getEntryPoint(id);
        return result;
    }

    /**
     * Store obtained a report as a file into directory
     *
     * @param fileBytes report content
     * @param fileName report name
     * @return true if success, otherwise false
     */
    protected boolean storeReportFromBlob(byte[] fileBytes, String fileName) {
        String pathReportDir = getReportFolder();
        boolean result;
        // For fileName "sales" the report is written to <folder>/sales/sales.html.
        String reportParentDirPath = pathReportDir + "/" + fileName;
        String mReportFilePath = pathReportDir + "/" + fileName + "/" + fileName + ".html";
        File reportFile = new File(mReportFilePath);

        try {
            File reportParentDir = new File(reportParentDirPath);
            // The mkdirs result is ignored; a failure surfaces as an IOException from the
            // following file calls.
            reportParentDir.mkdirs();
            reportFile.createNewFile();

            try (BufferedOutputStream stream = new BufferedOutputStream(new FileOutputStream(reportFile))) {
                stream.write(fileBytes);
            }
            result = true;
        } catch (IOException e) {
            e.printStackTrace();
            result = false;
        }
        // The local mReportFilePath, not the field, supplies the location, which is stored even if
        // the write failed.
        mReportPath = mReportFilePath;
        return result;
    }

    private String getEntryPoint(int repId) {
        // A missing entry point becomes "", leaving mReportPath pointing at the id folder.
        String point = DbReport.getMatchEntryPoint(repId);
        return point != null ? point : "";
    }

    /**
     * Prepare report to be loaded into WebView
     *
     * @param forId unique report id within group of reports to be processed
     * @return true if success, otherwise false
     */
    public boolean prepareReport(Object forId, ContentValues envValues) {
        // Deleting first lets createReportFolder's mkdir succeed and removes files from a previous
        // report and previous downloads.
        cleanUpReport();
        boolean result = storeReport(forId);
        // The script and assets are written only after the report itself was stored.
        return (result) ? prepareReportInitInfo(envValues) : result;
    }

    /**
     * Prepare report to be loaded into WebView from blob
     *
     * @param fileBytes report content
     * @param fileName report name
     * @return true if success, otherwise false
     */
    public boolean prepareReportFromBlob(byte[] fileBytes, String fileName, ContentValues envValues) {
        cleanUpReport();
        boolean result = storeReportFromBlob(fileBytes, fileName);
        return (result) ? prepareReportInitInfo(envValues) : result;
    }

    /**
     * Return path to the report
     *
     * @return path to a concerned report
     */
    public String getReportLocation() {
        return mReportPath;
    }

    /**
     * Prepare the common info to be passed to Browser
     *
     */

    private boolean prepareReportInitInfo(ContentValues envValues) {
        boolean result = false;
        String fileName = JS_FILE_NAME;
        StringBuilder scriptBuilder = new StringBuilder();
        // The script is assembled in this order: fixed globals, one variable per envValues entry,
        // then Connection, StatementProxy and JSONProxy.
        scriptBuilder
                .append(String.format(sTxtENV, Build.VERSION.SDK_INT,
                        DbMobileModuleUser.getOrgstructureId(), getAppVersion(), getReportFolder()));

        Log.d(TAG, "######### envValues Start #########");
        for (Map.Entry<String, Object> entry : envValues.valueSet()) {
            // Every value becomes a quoted, escaped JavaScript string through String.valueOf, so
            // the number 42 under key UserId gives var UserId = "42";. Keys are inserted as they
            // are and must be valid identifiers.
            String row = "var " + entry.getKey() + " = " + JSONObject.quote(String.valueOf(entry.getValue())) + ";\n";
            scriptBuilder.append(row);
            Log.d(TAG,entry.getKey() + " = " + entry.getValue());
        }
        Log.d(TAG, "######### envValues Finish #########");

        scriptBuilder.append(sTxtJavaScriptAPI8Head);
        scriptBuilder.append(sTxtJavaScript);
        scriptBuilder.append(sTxtJavaScriptAPI8);
        String txtJavaScript = scriptBuilder.toString();

        // dblink.js sits at the folder root, beside the copied assets, not inside a report's id
        // folder.
        String file = getReportFolder() + "/" + fileName;
        File openFile = new File(file);
        try {
            openFile.createNewFile();
            try (BufferedOutputStream stream = new BufferedOutputStream(new FileOutputStream(openFile))) {
                // getBytes uses the platform default charset, which is UTF-8 on Android.
                stream.write(txtJavaScript.getBytes());
            }
        } catch (IOException e) {
            // A failed script write is only logged and does not change the returned result.
            e.printStackTrace();
        }

        // Only the first jQuery copy decides the result; the outcomes of the other copies are
        // ignored.
        result = copyFromAssets(FOLDER_REPORT + "/jquery-3.2.1.min.js", "/jquery-3.2.1.min.js");
        copyFromAssets(FOLDER_REPORT + "/jquery-2.1.0.min.js", "/jquery-2.1.0.min.js");
        copyFromAssets(FOLDER_REPORT + "/materialize/css/materialize.css", "/materialize.css");
        copyFromAssets(FOLDER_REPORT + "/materialize/js/materialize.js", "/materialize.js");
        copyFromAssets(FOLDER_REPORT + "/materialize/js/DatePickerLocale.js", "/DatePickerLocale.js");
        copyFromAssets(FOLDER_REPORT + "/materialize/css/styled_datepicker.css", "/styled_datepicker.css");
        copyFromAssets(FOLDER_REPORT + "/resources/ic_zoom_in.png", "/ic_zoom_in.png");
        copyFromAssets(FOLDER_REPORT + "/resources/ic_zoom_out.png", "/ic_zoom_out.png");

        return result;
    }

    private boolean copyFromAssets(String assetName, String dataName) {
        boolean result;
        int i;
        // dataName must start with "/" because it is appended directly to the folder path; an
        // existing file is overwritten.
        String pathToData = getReportFolder() + dataName;
        AssetManager mngr = mContext.getAssets();
        try (InputStream in = mngr.open(assetName);
             OutputStream out = new FileOutputStream(pathToData)) {
            byte[] buffer = new byte[1024];
            // Copies in 1 KB chunks until read returns -1 at end of stream.
            while((i = in.read(buffer)) > -1) {
                out.write(buffer, 0, i);
            }
            out.flush();
            result = true;
        } catch (IOException e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    protected boolean createReportFolder(String nameFolder, int repId) {
        File folder = new File(nameFolder);
        // mkdir creates only one level, so the files directory must exist. If the report folder
        // already exists, the id folder is not created and false is returned.
        if (folder.mkdir()) {
            int rId = repId;
            folder = new File(nameFolder + "/" + rId);
            return folder.mkdir();
        }
        return false;
    }
    private String getAppVersion() {
        String name;
        try {
            PackageInfo pInfo = mContext.getPackageManager().getPackageInfo(
                    mContext.getPackageName(), 0);
            name = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(TAG, "error retrieving package version name");
            // A version name that cannot be read is reported to scripts as "0.0.0".
            name = "0.0.0";
        }
        return name;
    }

    private void cleanUpReport() {
        File reportsDir = new File(getReportFolder());
        cleanUpReport(reportsDir);
        // Also clears images and report files downloaded by ReportContentHelper.
        cleanUpReport(ReportContentHelper.getDataStoragePath());
    }

    private void cleanUpReport(File file) {
        if (file.isDirectory()) {
            File[] content = file.listFiles();
            // Children are deleted first because File.delete cannot remove a non-empty directory;
            // for a missing path delete simply returns false.
            for (File fileItem : content) {
                cleanUpReport(fileItem);
            }
        }
        file.delete();
    }

    protected String getReportFolder() {
        if (mNestingLevel == 1) {
            return mContext.getFilesDir().getAbsolutePath() + "/" + FOLDER_REPORT;
        } else {
            return mContext.getFilesDir().getAbsolutePath() + "/" + FOLDER_REPORT + mNestingLevel;
        }
    }
}
