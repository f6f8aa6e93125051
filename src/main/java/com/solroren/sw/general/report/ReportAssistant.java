/*
 * Prepares a folder of HTML report files under the app's private files directory. prepareReport
 * deletes the whole report folder, has a subclass write the report content through storeReport,
 * then writes a dblink.js script holding environment variables and a query bridge, and copies a
 * jQuery file from assets beside it. Subclasses use createReportFolder and getReportFolder and set
 * mReportPath, which getReportLocation returns.
 */
package com.solroren.sw.general.report;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Build;
import android.util.Log;

import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.SWE.db.units.DbMobileModuleUser;

import org.json.JSONObject;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.Set;

public abstract class ReportAssistant {
	
	private Context mContext;
	
	private static final String TAG = ReportAssistant.class.getSimpleName();
	private static final String FOLDER_REPORT = "report";
	private static final String JS_FILE_NAME = "dblink.js";
	
	/**
	 * Full path of the report's entry file; empty until a subclass's storeReport sets it.
	 */
	protected String mReportPath = "";
	
	public ReportAssistant() {
		mContext = SalesWorksApplication.getContext();
	}
	
	/**
	 * Cleanup must come first because createReportFolder fails if the base folder exists. Returns
	 * false if storing or the asset copy fails; a failed script write alone does not change the
	 * result.
	 */
	public boolean prepareReport(Object reportId, ContentValues envValues) {
		cleanUpReport();
		boolean result = storeReport(reportId);
		if(result) 
			result = prepareReportInitInfo(envValues);
		return result;
	}
	
	public String getReportLocation() {
		return mReportPath;
	}
	
	protected abstract boolean storeReport(Object reportId);
	
	/**
	 * OsVer and Merch_id are emitted unquoted as bare script values, AppVersion as a quoted
	 * string; SDK level 21 gives var OsVer = 21;.
	 */
	private static final String sTxtENV = 
			    "var OsVer = %d;\n" + 
				"var Merch_id = %s;\n" + 
			    "var AppVersion = \"%s\";\n";
	/**
	 * Reads RowCount and ColumnCount once when constructed and forwards navigation and value calls
	 * to the wrapped statement.
	 */
	private static final String sTxtJavaScript = 
				"\nvar StatementProxy = function(stat) {\n" + 
				"\tvar statement = stat;\n" + 
				"\tthis.RowCount = stat.RowCount();\n" + 
				"\tthis.ColumnCount = stat.ColumnCount();\n" + 
				"\tthis.Reset = function() {\n" + 
				"\t\tstatement.Reset();\n" + 
				"\t}\n" + 
				"\tthis.Close = function() {\n" + 
				"\t\tstatement.Close();\n" + 
				"\t}\n" + 
				"\tthis.Step = function() {\n" + 
				"\t\treturn statement.Step();\n" + 
				"\t}\n" + 
				"\tthis.StepPrev = function() {\n" + 
				"\t\treturn statement.StepPrev();\n" + 
				"\t}\n" + 
				"\tthis.MoveToPos = function(pos) {\n" + 
				"\t\treturn statement.MoveToPos(pos);\n" + 
				"\t}\n" + 
				"\tthis.ColumnValue = function(columnName) {\n" + 
				"\t\treturn statement.ColumnValue(columnName);\n" + 
				"\t}\n" + 
				"\tthis.ColumnName = function(index) {\n" + 
				"\t\treturn statement.ColumnName(index);\n" + 
				"\t}\n" + 
				"}\n";
	
	/**
	 * Presents the last parsed query result, jsonObjPrev with its data rows and column names, as a
	 * statement; step starts at -1 so the first Step selects row 0.
	 */
	private static final String sTxtJavaScriptAPI8 =
		"\nvar JSONProxy = function() {\n" +
		"\tvar step = -1;\n" +
		"\tthis.RowCount = function() {\n" +
		"\t\treturn jsonObjPrev.data.length;\n" +
		"\t}\n" +
		"\tthis.ColumnCount = function() {\n" +
		"\t\treturn jsonObjPrev.column.length;\n" +
		"\t}\n" +
		"\tthis.Reset = function() {\n" +
		"\t}\n" +
		"\tthis.Close = function() {\n" +
		"\t}\n" +
		"\tthis.Step = function() {\n" +
		"\t\tstep++;\n" +
		"\t}\n" + 
		"\tthis.StepPrev = function() {\n" + 
		"\t\tstep--;\n" + 
		"\t}\n" +
 		"\tthis.ColumnValue = function(columnName) {\n" +
 		"\t\treturn eval('jsonObjPrev.data[' + step + '][\\'' + columnName + '\\']');\n" +
 		"\t}\n" + 
 		"\tthis.ColumnName = function(index) {\n" + 
		"\t\treturn eval('jsonObjPrev.column[' + index + ']');\n" + 
 		"\t}\n" +
		"\tthis.PrepareJSON = function() {\n" + 
 		"\t}\n" +
		"}\n";	
	
	/**
	 * Connection.Prepare passes the SQL to ConnectionProxy.PrepareJSON, parses the returned text
	 * into jsonObjPrev and wraps it in both proxies; each call replaces the previous result.
	 */
	private static final String sTxtJavaScriptAPI8Head = 
		"\nvar jsonObjPrev;\n" +
 		"var Connection = new function() {\n" +
 		"\tthis.Prepare = function(sqlQuery) {\n" +
 		"\t\tvar res = ConnectionProxy.PrepareJSON(sqlQuery);\n" +
 		"\t\tjsonObjPrev = JSON.parse(res);\n" +
 		"\t\tvar resProxy = new JSONProxy();\n" +
 		"\t\treturn new StatementProxy(resProxy);\n" +
 		"\t}\n" +
 		"}\n";	

	private boolean prepareReportInitInfo(ContentValues envValues) {
		StringBuilder js = new StringBuilder();
		js.append(String.format(sTxtENV, Build.VERSION.SDK_INT, DbMobileModuleUser.getMerchId(), getAppVersion()));
		
		Log.d(TAG, "######### envValues Start #########");
		Set<Map.Entry<String, Object>> values = envValues.valueSet();
		for (Map.Entry<String, Object> item: values) {			
			// Each extra value becomes a quoted script string, e.g. Region=5 gives var Region =
			// "5";, with JSONObject.quote escaping quotes and backslashes.
			js.append("var " + item.getKey() + " = " + JSONObject.quote(String.valueOf(item.getValue())) + ";\n");
			Log.d(TAG, item.getKey() + " = " + item.getValue());
		}
		Log.d(TAG, "######### envValues Finish #########");
		
		// Connection refers to JSONProxy and StatementProxy only inside Prepare, so defining them
		// later works as long as Prepare runs after the whole script has loaded.
		js.append(sTxtJavaScriptAPI8Head);
		js.append(sTxtJavaScript);
		js.append(sTxtJavaScriptAPI8);
		
		String reportHelper = js.toString();
		// Written in the base report folder beside the numbered report subfolders, not inside
		// them.
		File fileToStore = new File(getReportFolder() + "/" + JS_FILE_NAME);
		try {
			fileToStore.createNewFile();
			BufferedOutputStream outputStream = new BufferedOutputStream(
					new FileOutputStream(fileToStore));
			outputStream.write(reportHelper.getBytes());
			outputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return copyFromAssets(FOLDER_REPORT + "/" + "jquery-2.1.0.min.js", "/jquery-2.1.0.min.js");
	}
	
	/**
	 * Copies in 1024-byte chunks; to is appended directly to the report folder path, so it must
	 * begin with a slash. Any IOException makes it return false.
	 */
	private boolean copyFromAssets(String from, String to) {
		boolean res = true;
		AssetManager assets = mContext.getAssets();
		try {
			InputStream in = assets.open(from);
			OutputStream out = new FileOutputStream(getReportFolder() + to);
		    byte[] buffer = new byte[1024];
		    int read;
		    while((read = in.read(buffer)) != -1){
		      out.write(buffer, 0, read);
		    }
		    in.close();
		    out.flush();
		    out.close();
		} catch (IOException e) {
			e.printStackTrace();
			res = false;
		}
		
		return res;
	}
	
	/**
	 * Falls back to 0.0.0 when the package info cannot be read.
	 */
	private String getAppVersion() {
        String result = "0.0.0";
        PackageManager manager = mContext.getPackageManager(); 
        try {
           result = manager.getPackageInfo(mContext.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(TAG, "error retrieving package version name");
        }
        return result;
    }
	
	/**
	 * Uses mkdir, not mkdirs, so it returns false if the base folder already exists or its parent
	 * is missing, and the report subfolder is then not created.
	 */
	protected boolean createReportFolder(String folder, int reportId) {
		boolean result = false;
		File mainReportFolder = new File(folder);
		if(mainReportFolder.mkdir()) {
			File htmlFolder = new File(folder + "/" + reportId);
			result = htmlFolder.mkdir();
		}
		return result;
	}
	
	private void cleanUpReport() {
		cleanUpReport(new File(getReportFolder()));
	}
	
	/**
	 * Deletes children depth-first because File.delete fails on a non-empty directory; for a
	 * missing folder delete simply returns false.
	 */
	private void cleanUpReport(File reportFolder) {
            if (reportFolder.isDirectory()) {
                for (File child : reportFolder.listFiles()) {
                    cleanUpReport(child);
                }
            }
            reportFolder.delete();
	}
	
	/**
	 * Base folder <filesDir>/report; report subfolders under it are named by report id.
	 */
	protected String getReportFolder() {
		String reportFolder = mContext.getFilesDir().getAbsolutePath() + "/" +
				FOLDER_REPORT;
		return reportFolder;
	}
}
