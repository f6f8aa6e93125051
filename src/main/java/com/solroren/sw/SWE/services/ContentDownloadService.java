/*
 * Keeps the device's content folder in step with content records in the database and feeds
 * transfers to a ContentManager. When a content service URL is set and external storage is usable,
 * a start cleans and checks local files, refreshes content info, listens for Wi-Fi state changes,
 * and five seconds later queues every pending download and upload. Network state decides whether
 * the manager is paused: it runs only on a connected or connecting network that is Wi-Fi, or of
 * any type when mobile use is allowed in preferences. The static helpers use the context and
 * manager set in onCreate, so they need it to have run first.
 */
package com.solroren.sw.SWE.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.IBinder;
import android.text.TextUtils;
import android.widget.Toast;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.SWE.binders.Preferences;
import com.solroren.sw.SWE.content.manager.ContentFile;
import com.solroren.sw.SWE.content.manager.ContentFileHelper;
import com.solroren.sw.SWE.content.manager.ContentManager;
import com.solroren.sw.SWE.content.manager.db.DbContentManager;
import com.solroren.sw.corelib.db.collection.DbCollection;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class ContentDownloadService extends Service {

    private final static Logger LOG = Logger.getLogger(ContentDownloadService.class);

    /**
     * Static so that the static helpers and pauseDownloadManager can reach them; they hold
     * whatever the latest onCreate assigned.
     */
    private static Context mContext;
    private static ContentManager mContentManager;

    private BroadcastReceiver mBroadcastReceiver = new WiFiBroadcastReceiver();
    /**
     * Computed once in onCreate and read by both onStartCommand and onDestroy, so setup and
     * teardown follow the same decision.
     */
    private boolean mCanStart = false;

    /**
     * sync guards the delayed processing step; isExit is volatile so the worker thread sees the
     * value set in onDestroy.
     */
    private Object sync = new Object();
    private volatile boolean isExit = false;


    @Override
    public void onCreate() {
        mContext = getApplicationContext();
        // Starting requires all three: a non-empty content service URL, mounted external storage
        // and a non-null external files directory for the app.
        mCanStart = !TextUtils.isEmpty(Preferences.getObj().S_CONTENT_WEB_SERVICE_URL.get())
                && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)
                && mContext.getExternalFilesDir(null) != null;

        mContentManager = new ContentManager(mContext);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (mCanStart) {

            LOG.debug(Preferences.getObj().S_CONTENT_WEB_SERVICE_URL.get());

            // The manager is initialised and started first, then local files are validated and
            // content info refreshed, and only after that is the receiver registered.
            mContentManager.initManager();
            mContentManager.startManager();

            validateContent();
            updateContentInfo();

            mContext.registerReceiver(mBroadcastReceiver, new IntentFilter(
                    WifiManager.NETWORK_STATE_CHANGED_ACTION));

            // Queuing runs on its own thread so onStartCommand returns at once; that thread sleeps
            // five seconds before querying the database.
            new Thread(new ProcessContentRannable()).start();

        } else {

            // The checks repeat the start conditions in the same order, so only the first failing
            // one is logged; only a missing files directory also shows a toast.
            if (TextUtils.isEmpty(Preferences.getObj().S_CONTENT_WEB_SERVICE_URL.get())) {
                LOG.warn("[onStartCommand] WCF url empty or sdcard absent. Service stoped");
            } else if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                LOG.warn("[onStartCommand] SDCard absent");
            } else if (getApplicationContext().getExternalFilesDir(null) == null) {
                LOG.error("[onStartCommand] external files path is NULL");
                Toast.makeText(mContext, R.string.label_content_error_access_folder, Toast.LENGTH_LONG).show();
            }
            // The service stops itself so that it does not stay running without the means to work.
            stopSelf();

        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // Set first so that a worker still in its five-second sleep sees it and skips processing.
        isExit = true;
        LOG.debug("onDestroy");

        // Teardown mirrors onStartCommand: the manager and the receiver were set up only when
        // mCanStart was true.
        if (mCanStart) {
            mContentManager.stopManager();
            if (mBroadcastReceiver != null)
                mContext.unregisterReceiver(mBroadcastReceiver);
        }

    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public class WiFiBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
                // Pauses when there is no connection, or when the connection is not Wi-Fi and
                // mobile content use is off; e.g. an active mobile network with useGsmForContent
                // false makes isNetworkActive false, so the manager is paused.
                ContentDownloadService.pauseDownloadManager(!isConnectedOrConnecting() || !isNetworkActive());
                LOG.debug("Network availability: " + (isConnectedOrConnecting() && isNetworkActive()));
            }
        }
    }

    public class ProcessContentRannable implements Runnable {
        @Override
        public void run() {
            LOG.debug("[ProcessContentRunnable] slepp 5 sec");
            try {
                Thread.sleep(5000);
            } catch (InterruptedException e) {
            }
            // The isExit check and processContent run under the lock, so a second worker started
            // by a repeated start command waits for the first to finish.
            synchronized (sync) {
                if (isExit) {
                    LOG.error("EXIT");
                } else {
                    LOG.debug("[ProcessContentRannable] continue");
                    processContent();
                }
            }
        }
    }

    public static void pauseDownloadManager(boolean pausant) {
        mContentManager.setPauseWork(pausant);
    }

    /**
     * Runs the four cleanup steps in order: fix records whose files vanished, delete files marked
     * for removal, delete files with no record, then delete empty folders.
     */
    public static void validateContent() {
        checkAvailability();
        removeFiles();
        removeUnknownFiles();
        removeEmptyDirectory();
    }

    /**
     * Checkup files availability on disk
     */
    private static void checkAvailability() {
        LOG.debug("[checkAvailability] Perform");
        // Only records listed as downloaded are checked; a missing file resets its record through
        // update when contentId is set, otherwise through updateFM.
        Cursor cursor = DbContentManager.createCursorContentFilesListDownloaded();
        DbCollection<DbContentManager.Model> collection = new DbCollection<DbContentManager.Model>(DbContentManager.Model.class,
                cursor);
        DbContentManager.Model item;
        int count = collection.getCount();
        for (int i = 0; i < count; i++) {
            item = collection.getItem(i);
            // A null local path cannot be checked, so such a record is only logged.
            if (item.localPath != null) {
                File file = new File(item.localPath);
                if (!file.exists()) {
                    LOG.debug("[checkAvailability] File not exist: " + item.fileId + " - " + item.localPath);
                    if(!TextUtils.isEmpty(item.contentId)) {
                        DbContentManager.update(item.fileId, 0, false, "");
                    } else {
                        DbContentManager.updateFM(item.fileId, 0, false, "");
                    }

                }
            } else
                LOG.warn("contentFileID: " + item.fileId + "; ready to use 1; " + item.localPath);
        }
        cursor.close();
    }

    /**
     * Remove files marked for removal from device and update their records in DB
     */
    private static void removeFiles() {
        LOG.debug("[removeFiles] Perform");
        ContentFileHelper contentFileHelper = new ContentFileHelper(mContext);
        Cursor cursor = DbContentManager.createCursorContentFilesListToRemove();
        DbCollection<DbContentManager.Model> collection = new DbCollection<DbContentManager.Model>(DbContentManager.Model.class,
                cursor);
        DbContentManager.Model item;
        int count = collection.getCount();
        boolean result;
        for (int i = 0; i < count; i++) {
            item = collection.getItem(i);

            // With no stored path, the path is rebuilt from fileUniqueName by ContentFileHelper,
            // so the file can still be deleted.
            if (TextUtils.isEmpty(item.localPath)) {
                LOG.debug("local path is empty");
                item.localPath = contentFileHelper.getFilePath(item.fileUniqueName);
            }

            // The record is updated whether or not the delete succeeded; the result is only
            // logged.
            result = new File(item.localPath).delete();
            LOG.debug("[removeFiles] remove files. result: " + result + "; " + item.localPath);
            if(!TextUtils.isEmpty(item.contentId)) {
                DbContentManager.update(item.fileId, 0, true, "");
            } else {
                DbContentManager.updateFM(item.fileId, 0, true, "");
            }
        }
        cursor.close();
    }

    /**
     * Remove unnecessary files from device
     */
    private static void removeUnknownFiles() {
        LOG.debug("[removeUnknownFiles] Perform");
        ContentFileHelper contenFileHelper = new ContentFileHelper(mContext);
        List<String> listFilesDatabase = new ArrayList<String>();
        Cursor cursor = DbContentManager.createCursorFileList();
        DbCollection<DbContentManager.Model> collection = new DbCollection<DbContentManager.Model>(DbContentManager.Model.class,
                cursor);
        DbContentManager.Model item;
        boolean available;
        // available is false for an empty record set, and in that case every file in the content
        // folder counts as unknown.
        if (collection.getCount() > 0)
            available = true;
        else
            available = false;
        if (available) {
            int count = collection.getCount();
            for (int i = 0; i < count; i++) {
                item = collection.getItem(i);
                // Files are matched by unique name: with records for a.pdf and b.mp4 and files
                // a.pdf and c.jpg on disk, only c.jpg is deleted.
                listFilesDatabase.add(item.fileUniqueName);
            }

            LOG.debug("[removeUnknownFiles] available " + listFilesDatabase.size() + " file records");

            // get list fo file names on device
            ArrayList<String> listFiles = contenFileHelper.getFilesList();

            // A null folder listing ends the step early; the cursor is closed here because the
            // close at the end of the method is skipped.
            if (listFiles == null) {
                LOG.error("listFiles is NULL");
                cursor.close();
                return;
            }
            // remove all unknown files
            for (String fileName : listFiles) {
                if (!listFilesDatabase.contains(fileName)) {
                    LOG.debug("[removeUnknownFiles] delete file '" + fileName + "'");
                    new File(contenFileHelper.getFilePath(fileName)).delete();
                }
            }
        }

        if (!available) {
            LOG.debug("[removeUnknownFiles] db without content. delete all files into content folder");
            ArrayList<String> listFiles = contenFileHelper.getFilesList();
            if (listFiles != null) {
                for (String fileName : listFiles) {
                    new File(contenFileHelper.getFilePath(fileName)).delete();
                }
            }
        }
        cursor.close();
    }

    private static void removeEmptyDirectory() {
        LOG.debug("[removeEmptyDirectory] perform");
        ContentFileHelper contenFileHelper = new ContentFileHelper(mContext);
        // Deletes each empty directory reported by ContentFileHelper; a failed delete is ignored.
        ArrayList<File> list = contenFileHelper.getEmptyDirectoryList();
        LOG.debug("[removeEmptyDirectory] count: " + list.size());
        for (File file : list)
            file.delete();
    }

    public static void updateContentInfo() {
        DbContentManager.updateContentInfo();
    }

    public static void processContent() {
        LOG.debug("[processContent] DOWNLOAD");
        ContentFileHelper fileHelper = new ContentFileHelper(mContext);
        Cursor cursor;
        ContentFile fileInfo;
        int count;

        // Each download record gets a local path, the stored one or one built from its unique
        // name, before it is wrapped in a ContentFile and queued.
        cursor = DbContentManager.createListToDownload();
        LOG.debug("[processContent] DOWNLOAD count: " + cursor.getCount());
        DbCollection<DbContentManager.Model> collectionDownload = new DbCollection<DbContentManager.Model>(DbContentManager.Model.class,
                cursor);

        count = collectionDownload.getCount();
        DbContentManager.Model item;
        for (int i = 0; i < count; i++) {
            item = collectionDownload.getItem(i);
            item.localPath = TextUtils.isEmpty(item.localPath) ? fileHelper.getFilePath(item.fileUniqueName) : item.localPath;

            fileInfo = new ContentFile(item);
            LOG.debug(fileInfo.toString());
            mContentManager.addDownload(fileInfo);
        }
        cursor.close();

        LOG.debug("[processContent] UPLOAD");
        // Upload records are queued as read, with no path filling.
        cursor = DbContentManager.createListToUpload();
        LOG.debug("[processContent] UPLOAD count: " + cursor.getCount());
        DbCollection<DbContentManager.Model> collection = new DbCollection<DbContentManager.Model>(DbContentManager.Model.class,
                cursor);

        count = collection.getCount();
        for (int i = 0; i < count; i++) {
            fileInfo = new ContentFile(collection.getItem(i));
            LOG.debug(fileInfo.toString());
            mContentManager.addUpload(fileInfo);
        }
        cursor.close();

        // The pause state is set from the current network only while the manager is not cancelled,
        // so queued work starts at once on Wi-Fi or on allowed mobile data.
        if (!mContentManager.isCancelled()) {
            ContentDownloadService.pauseDownloadManager(!isConnectedOrConnecting() || !isNetworkActive());
        }
        LOG.debug("[processContent] Network availability: " + (isConnectedOrConnecting() && isNetworkActive()));
    }

    /**
     * True when an active network exists and is connected or connecting, whatever its type.
     */
    private static boolean isConnectedOrConnecting() {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return (activeNetwork != null && activeNetwork.isConnectedOrConnecting());
    }

    /**
     * @return true, если есть сеть
     */
    public static boolean isNetworkActive() {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isUseGSM = isUseGsmForContent();
        // Checks only the network type, not whether it is connected; any type counts when mobile
        // use is on.
        return (activeNetwork != null && (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI || isUseGSM));
    }

    /**
     * @return true if mobile networks may be used for content
     */
    private static boolean isUseGsmForContent() {
        // Reads useGsmForContent from the "defPrefs" preferences file with a default of false, so
        // mobile networks stay off unless that flag is set.
        Context context = SalesWorksApplication.getContext();
        SharedPreferences defPrefs = context.getSharedPreferences("defPrefs", Context.MODE_PRIVATE);
        return defPrefs.getBoolean("useGsmForContent", false);
    }
}
