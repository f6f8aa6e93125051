/*
 * Starts the image recognition sessions service with a numeric action code, one code per public
 * request method. Every start is gated on the external image recognition preference being on and
 * on neither the IR mobile app nor the camera app being in use. syncIrData chains the requests
 * into one sync pass, but only when the main database is open and the module is in SalesWorks
 * mode. It first records pending sessions from shared preferences and then, if a network with a
 * usable transport is active, queues the requests in a fixed order.
 */
package com.solroren.sw.SWE.image_recognition.image_recognition;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.solroren.dbProviders.DbLogHelper;
import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.SharedPrefsHlpr;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.logback.Log;
import com.solroren.sw.module.content.photo_report.DbPhotoReportContentHelper;
import com.solroren.sw.module.content.photo_report.ai_shelf_recognition_camera_app.AiSrCameraAppHelper;
import com.solroren.sw.module.content.photo_report.image_recognition_app.IrAppHelper;
import com.solroren.sw.pluginApi.prefs.MobileModuleMode;

@SuppressWarnings("WeakerAccess")
public class ImageRecognitionHelper {
    public static final String TAG = "ImageRecognitionHelper";

    public void uploadICData() {
        startIRService(3);
    }

    public void downloadIrResults() {
        startIRService(4);
    }

    public void updateProcessStatus() {
        startIRService(5);
    }

    public void deactivateScenes() {
        startIRService(6);
    }

    public void uploadVisibleSections() {
        startIRService(7);
    }

    public void getReasonsForSessionsWithNoResult() {
        startIRService(10);
    }

    /**
     * Reads a stored value, passes it with process state 8 to DbPhotoReportContentHelper, and then
     * clears it, so each stored value is handled only once; an empty value is cleared without
     * being saved.
     */
    private void processIrErrors() {
        String forwardedForSendReport = SharedPrefsHlpr.getString("IR_SESSIONS_WITH_NO_RESULTS", "");
        if (!TextUtils.isEmpty(forwardedForSendReport)) {
            DbPhotoReportContentHelper.saveProcessState(forwardedForSendReport, 8);
        }
        SharedPrefsHlpr.putString("IR_SESSIONS_WITH_NO_RESULTS", "");
    }

    public void syncIrData(Context context) {
        // The first two checks apply only to the full sync; the remaining three are repeated in
        // startIRService for each individual request.
        if (MainDbProvider.isOpened()
                && Preferences.getObj().getMMMode() == MobileModuleMode.SalesWorks
                && UserPrefs.getObj().USE_EXTERNAL_IMAGE_RECOGNITION.get()
                && !IrAppHelper.useIrMobileApp()
                && !AiSrCameraAppHelper.useIrCameraApp()) {
            // Runs before the network check, so stored sessions are recorded even when the device
            // is offline.
            processIrErrors();
            if (isNetworkAvailable(context)) {
                Log.d(TAG, "syncIrData");
                DbLogHelper.addLog(TAG, "syncIrData, isConnected ");

                getReasonsForSessionsWithNoResult();
                // The status update is requested only when the integration type setting is 1.
                if (UserPrefs.getObj().IMAGE_RECOGNITION_INTEGRATION_TYPE.get() == 1) {
                    updateProcessStatus();
                }

                // Each call sends its own intent, so the service receives these requests in the
                // order written here.
                uploadICData();
                downloadIrResults();
                uploadVisibleSections();
            }
        }
    }

    /**
     * Returns true only for an active network that reports Wi-Fi, cellular, Ethernet or Bluetooth
     * transport; a null network or null capabilities yields false. Whether the network can
     * actually reach the internet is not checked.
     */
    private boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network network = connectivityManager.getActiveNetwork();
        if (network == null)
            return false;

        NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(network);
        return capabilities != null
                && (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
                || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH));
    }

    /**
     * The gate here does not check the database state or module mode, so calling a single request
     * method directly skips those conditions.
     */
    private void startIRService(int action) {
        if (UserPrefs.getObj().USE_EXTERNAL_IMAGE_RECOGNITION.get()
                && !IrAppHelper.useIrMobileApp()
                && !AiSrCameraAppHelper.useIrCameraApp()) {
            DbLogHelper.addLog(TAG, "startIRService action " + action);
            Context context = CoreApplication.getContext();
            Intent intent = new Intent(context, ImageRecognitionSessionsService.class);
            // The action code travels under this extra key for the service to read.
            intent.putExtra("intent_action_type", action);
            // On Android 8.0 and later, a service started this way must call startForeground soon
            // after starting, or the system stops it.
            ContextCompat.startForegroundService(context, intent);
        }
    }

}
