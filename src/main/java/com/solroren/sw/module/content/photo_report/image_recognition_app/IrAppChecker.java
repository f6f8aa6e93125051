/*
 * Detects whether the separate IR app is installed, opens its store listing when it is not, and
 * otherwise starts the IR app's service with the start action. checkInstalledStart joins the two
 * paths, and the relay service calls it on each start. The start intent carries whether models
 * should be downloaded and the content web service URL. It can also carry the images still
 * awaiting recognition as inline JSON.
 */
package com.solroren.sw.module.content.photo_report.image_recognition_app;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.logback.Log;
import com.solroren.sw.module.content.photo_report.image_recognition_app.data_models.RecognizedImage;
import com.solroren.sw.module.content.photo_report.image_recognition_app.db.DbIrApp;

import java.util.List;

public class IrAppChecker {
    private static final String TAG = IrAppChecker.class.getSimpleName();

    /**
     * Package and service class used for every explicit intent to the IR app, both here and in the
     * relay service.
     */
    public static final String IR_APP_PACKAGE_NAME = "com.solroren.sw.irmobile";
    public static final String IR_APP_SERVICE_NAME = "com.solroren.sw.irmobile.ImageRecognitionService";

    /**
     * Store link prefixes; the IR app's package name is appended to each one.
     */
    private static final String MARKET_APP_LINK = "market://details?id=";
    private static final String BROWSER_MARKET_LINK = "https://play.google.com/store/apps/details?id=";

    /**
     * Method will check is ir APP installed in the device or not
     *
     * @return true if ir APP is installed in the device
     */
    public static boolean checkIrAppInstalled() {
        CoreApplication application = CoreApplication.getApplication();
        final PackageManager pm = application.getPackageManager();

        try {
            // getPackageInfo throws NameNotFoundException for an absent package, and that case is
            // turned into false.
            pm.getPackageInfo(IR_APP_PACKAGE_NAME, PackageManager.GET_ACTIVITIES);
            Log.i(TAG, "IR Application is already installed.");
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            Log.i(TAG, "IR Application is not currently installed.");
            return false;
        }
    }

    /**
     * Opens the IR app's store page, trying the market scheme first and the web store link when no
     * activity handles that scheme.
     */
    public static void installApplication() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Needed because the activity is started from the application context, not from an
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        try {
            intent.setData(Uri.parse(MARKET_APP_LINK + IR_APP_PACKAGE_NAME));
            CoreApplication.getApplication().startActivity(intent);
            Log.i(TAG, "IR Application from MARKET_APP_LINK");
        } catch (ActivityNotFoundException anfe) {
            intent.setData(Uri.parse(BROWSER_MARKET_LINK + IR_APP_PACKAGE_NAME));
            CoreApplication.getApplication().startActivity(intent);
            Log.i(TAG, "IR Application from BROWSER_MARKET_LINK");
        }
    }

    /**
     * Method will start IR recognition server on Foreground
     *
     * @param includeNotRecognized whether to send the not recognized image models as well
     */
    public static void startIrApp(Context context, boolean includeNotRecognized) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(IrAppChecker.IR_APP_PACKAGE_NAME, IrAppChecker.IR_APP_SERVICE_NAME));
        intent.setAction(ImageRecognitionAppService.ACTION_START);

        // This call also records today's request time when the IR app is installed, so later calls
        // on the same day get false.
        boolean needIrAppDownloadModels = IRUtil.needIRAppDownloadModels();
        Log.d(TAG, "needIRAppDownloadModels " + needIrAppDownloadModels);

        // Trimmed so that whitespace around the stored URL is not passed on.
        String contentModuleWebUrl = Preferences.getObj().S_CONTENT_WEB_SERVICE_URL.get().trim();
        intent.putExtra(ImageRecognitionAppService.EXTRA_NEED_DOWNLOAD_MODELS, needIrAppDownloadModels);
        intent.putExtra(ImageRecognitionAppService.EXTRA_CONTENT_WEB_SERVICE_URL, contentModuleWebUrl);

        // Pending images are added only when requested and when the main database is open; an
        // empty list adds no extra.
        if (includeNotRecognized && MainDbProvider.isOpened()) {
            List<RecognizedImage> listModel = DbIrApp.getNotRecognizedImageModels();
            if (listModel.size() > 0) {
                Gson gson = new Gson();
                String listImageModelsJson = gson.toJson(listModel);
                Log.d(TAG, "listImageModelsJson " + listImageModelsJson);
                intent.putExtra(ImageRecognitionAppService.EXTRA_LIST_FILE_MODELS, listImageModelsJson);
            }
        }
        // Starts the IR app's service in the foreground; unlike the deduplication request, the
        // image list here goes inline as JSON.
        ContextCompat.startForegroundService(context, intent);
    }

    /**
     * Starts the IR app if it is installed; otherwise it only opens the store page and starts
     * nothing.
     */
    public static void checkInstalledStart(Context context, boolean includeNotRecognized) {
        boolean appInstalled = IrAppChecker.checkIrAppInstalled();
        if (appInstalled) {
            IrAppChecker.startIrApp(context, includeNotRecognized);
        } else {
            IrAppChecker.installApplication();
        }
    }
}
