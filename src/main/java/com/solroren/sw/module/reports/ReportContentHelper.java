/*
 * A JavaScript bridge for report WebViews with two entry points. getReportOnDemand posts a form
 * request to the report service, saves the reply under a fixed file name and then passes back
 * through ReportCallback a javaScript: URL that calls showReport or showError. getContentFile
 * opens an image from the reportData storage with a viewer intent, downloading it from the content
 * service first if it is absent. Both service URLs are read from preferences once, in the
 * constructor.
 */
package com.solroren.sw.module.reports;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.corelib.content.FileProviderUtils;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.logback.Log;
import com.solroren.sw.module.content.manager.ContentConnectionProperty;
import com.solroren.sw.module.content.manager.ContentFileHelper;
import com.solroren.sw.module.content.manager.ContentRPC;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.HashMap;

/**
 * Helper for download content from ksContentHR via JavaScriptInterface
 *
 * Should be used in WebViews that shows HTML reports
 *
 * JS must call one of this methods in succession:
 *           myInterface.getReportOnDemand()
 *           myInterface.getContentFile()
 * */
public class ReportContentHelper {
    private static final String TAG = ReportContentHelper.class.getSimpleName();

    /**
     * Application context, which is why openImage adds FLAG_ACTIVITY_NEW_TASK.
     */
    private Context mContext;

    private ReportCallback mReportCallback;

    private final String mContentURL;
    private final String mReportServiceURL;

    /**
     * Subfolder under the ContentRPC path that holds downloaded files; ReportAssistant deletes it
     * on each prepare.
     */
    private static final String INTERNAL_DATA_STORAGE = "reportData";
    /**
     * Download name for reports, also the argument handed to showReport.
     */
    private static final String REPORT_FILE_NAME = "ReportDataFile";
    private static final String METHOD_GET_CONTENT = "/GetContent";
    private static final String APPLICATION_JSON = "application/json";
    private static final String CONTENT_TYPE = "Content-Type";
    private static final String APPLICATION_URLENCODED = "application/x-www-form-urlencoded";

    /**
     * Shared with ReportAssistant.cleanUpReport and used as the base for the path check in
     * isInDataStorage.
     */
    static File getDataStoragePath() {
        return new File(ReportContentHelper.getStringPath());
    }

    private static String getStringPath() {
        ContentFileHelper helper = new ContentFileHelper(CoreApplication.getContext());
        return helper.getContentRPCPath() + File.separator +INTERNAL_DATA_STORAGE;
    }

    /**
     * Callback for pass data to JS
     */
    public interface ReportCallback{
        /**
         * Receives a javaScript: URL string; the implementer decides how to run it in the page.
         */
        void loadReportData(String mScriptName);
    }

    public ReportContentHelper(ReportCallback reportCallback){
        mReportCallback = reportCallback;
        mContext = CoreApplication.getContext();
        // Trimmed preference values; later preference changes need a new helper instance.
        mContentURL = Preferences.getObj().S_CONTENT_WEB_SERVICE_URL.get().trim() + METHOD_GET_CONTENT;
        mReportServiceURL = Preferences.getObj().S_URL_REPORT_SERVICE.get().trim();
    }

    /**
     * Start download report from ksContentHR
     *
     * @param packageId id of package with report
     * @param page name of report that should be returned from ksContentHR
     * @param params params necessary for report generation at the server side
     */
    @JavascriptInterface
    public void getReportOnDemand(String packageId, String page, String params) {
        // Without a network nothing is requested and showError receives the no-network message.
        if (isConnected()) {
            ContentRPC.ContentRPCCallback callback = new ContentRPC.ContentRPCCallback() {
                @Override
                public void onEnd(ContentRPC.RequestResult data) {
                    // Any exception or non-200 status ends in showError with the download error
                    // text.
                    if (data.ex != null || data.responseCode != HttpURLConnection.HTTP_OK) {
                        mReportCallback.loadReportData("javaScript:showError(\"" + mContext.getResources().getString(R.string.label_download_report_error) + "\")");
                        Log.e(TAG, "responseCode = " + data.responseCode, data.ex);
                        return;
                    }
                    mReportCallback.loadReportData("javaScript:showReport(\"" + REPORT_FILE_NAME + "\")");
                }
            };
            // Drops the first and last characters, so "'sales'" becomes sales; page needs at least
            // two characters or substring throws.
            String chunkType = page.substring(1, page.length() - 1);
            ContentRPC contentRpc = new ContentRPC(mReportServiceURL);
            HashMap<String, String> rpcHeaders = new HashMap<>();
            rpcHeaders.put(CONTENT_TYPE, APPLICATION_URLENCODED);
            contentRpc.setHeader(rpcHeaders);
            contentRpc.setPostData(ContentConnectionProperty.makePostDataToDownloadReport(packageId, chunkType,params));
            contentRpc.getContentFile(REPORT_FILE_NAME, callback);
        } else{
            mReportCallback.loadReportData("javaScript:showError(\"" + mContext.getResources().getString(R.string.label_no_network_connection) + "\")");
        }
    }

    /**
     * Open a stored image file, downloading it from ksContentHR if it is missing
     *
     * @param FileName name of the file that should be returned from ksContentHR
     */
    @JavascriptInterface
    public void getContentFile(String FileName) {
        // Names are resolved under the data storage folder.
        File photoFile = new File(ReportContentHelper.getStringPath() + File.separator + FileName);
        // The canonical-path check rejects names such as "../x" that resolve outside the storage;
        // a toast is shown and nothing is opened or downloaded.
        if (!isInDataStorage(photoFile)) {
            Log.w(TAG, "file name outside of data storage: " + FileName);
            Toast.makeText(mContext, R.string.label_download_photo_error, Toast.LENGTH_SHORT).show();
            return;
        }
        // A file already stored opens without any network request.
        if (photoFile.exists()) {
            openImage(photoFile);
        } else {
            if (isConnected()) {
                ContentRPC.ContentRPCCallback callback = new ContentRPC.ContentRPCCallback() {
                    @Override
                    public void onEnd(ContentRPC.RequestResult data) {
                        if (data.ex != null
                                || data.responseCode != HttpURLConnection.HTTP_OK) {

                            Toast.makeText(mContext, R.string.label_download_photo_error, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        File downloadedFile = data.inFile;
                        if (downloadedFile.exists()) {
                            openImage(downloadedFile);
                        } else {
                            Toast.makeText(mContext, R.string.label_download_photo_error, Toast.LENGTH_SHORT).show();
                        }
                    }
                };

                ContentRPC contentRpc = new ContentRPC(mContentURL);
                HashMap<String, String> rpcHeaders = new HashMap<>();
                rpcHeaders.put(CONTENT_TYPE, APPLICATION_JSON);
                contentRpc.setHeader(rpcHeaders);
                contentRpc.setPostData(ContentConnectionProperty.makePostDataToDownloadFile(FileName, 0L));
                // The download is saved under INTERNAL_DATA_STORAGE, so a later call for the same
                // name finds it locally.
                contentRpc.getContentFile(FileName, INTERNAL_DATA_STORAGE, callback);
            } else {
                Toast.makeText(mContext, R.string.label_no_network_connection, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private static boolean isInDataStorage(File file) {
        try {
            // The trailing separator keeps a sibling such as reportDataX from matching the prefix;
            // the storage folder itself also fails the test. Resolution errors count as outside.
            String base = getDataStoragePath().getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    private boolean isConnected() {
        ConnectivityManager cm =
                (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no active network.
        return activeNetwork != null && activeNetwork.isConnected();
    }

    private void openImage(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Read permission is granted for the FileProvider URI so the external viewer can open a
        // file in private storage.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(FileProviderUtils.getFileProviderUri(mContext, file), "image/*");
        mContext.startActivity(intent);
    }
}
