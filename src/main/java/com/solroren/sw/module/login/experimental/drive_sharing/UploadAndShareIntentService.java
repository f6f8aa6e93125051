/*
 * Started and bound service that creates a Drive folder, grants a fixed user writer access to it,
 * and uploads the given file into it through UploadHelper. DriveHelper sends
 * MSG_START_UPLOAD_AND_SHARING with a file path and a replyTo Messenger; the handler stores that
 * Messenger as mClient and runs uploadAndShare on a new thread. Account choice, authorization
 * requests, each state change and the share link all go back to mClient as messages. The service
 * stops itself on I/O or token errors and when the upload finishes, and it passes its connectivity
 * receiver to UploadHelper.
 */
package com.solroren.sw.module.login.experimental.drive_sharing;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import androidx.annotation.IntDef;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.batch.BatchRequest;
import com.google.api.client.googleapis.batch.json.JsonBatchCallback;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.googleapis.json.GoogleJsonError;
import com.google.api.client.http.HttpHeaders;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.client.util.ExponentialBackOff;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;
import com.google.api.services.drive.model.Permission;
import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.corelib.R;
import com.solroren.sw.corelib.notification.ServiceNotificationsIds;
import com.solroren.sw.logback.Log;

import java.io.File;
import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;
import java.util.Arrays;

public class UploadAndShareIntentService extends Service {

    public static final String TAG = "GOOGLE\u00a0DRIVE service";

    /**
     * Action of the broadcast sent, limited to this app's package, once an upload finishes.
     */
    public static final String DB_UPLOAD_FINISHED = "com.solroren.sw.module.login.experimental.drive_sharing.UploadAndShareIntentService";

    public static final int STATE_IDLE = 10;
    public static final int STATE_RUNNING = 11;
    public static final int STATE_FINISHED = 12;

    /**
     * Code 1 travels from client to service; codes 2 to 6 travel from service to client.
     */
    public static final int MSG_START_UPLOAD_AND_SHARING = 1;
    public static final int MSG_ACCOUNT_CHOOSING_NEEDED = 2;
    public static final int MSG_AUTHORIZATION_NEEDED = 3;
    public static final int MSG_PERMISSION_NEEDED = 4;
    public static final int MSG_STATE_CHANGED = 5;
    public static final int MSG_SHARE_FINISHED = 6;

    /**
     * Source-only IntDef that limits setState's argument to the three state constants for lint
     * checks.
     */
    @IntDef({STATE_FINISHED, STATE_RUNNING, STATE_IDLE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ServiceState {}

    /**
     * Full-access Drive scope requested for the credential.
     */
    private static final String[] SCOPES = {DriveScopes.DRIVE};

    private GoogleAccountCredential mCredential;
    private Drive driveService;

    private ConnectivityChangeReceiver mConnectivityReceiver;
    private NotificationHelper mNotificationHelper;
    private UploadHelper mUploadHelper;

    private Messenger mMessenger;
    private IncomingHandler mHandler;
    /**
     * Reply Messenger from the latest start message; it stays null until the first one arrives.
     */
    private Messenger mClient;

    /**
     * Starting at STATE_IDLE means the setState(STATE_IDLE) call in onCreate is not a change and
     * sends nothing while there is no client yet.
     */
    private int serviceState = STATE_IDLE;
    private String mGDriveShareLink;

    @Override
    public void onCreate() {
        super.onCreate();
        // Created in onCreate on the main thread, so start messages are handled there while the
        // upload work moves to a worker thread.
        mHandler = new IncomingHandler(this);
        mMessenger = new Messenger(mHandler);
        mConnectivityReceiver = new ConnectivityChangeReceiver(this);
        mNotificationHelper = new NotificationHelper(this);
        setState(STATE_IDLE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Goes to the foreground at once, as a service launched with startForegroundService must,
        // then posts the shared summary notification.
        startForeground(ServiceNotificationsIds.NOTIFICATION_ID_DATABASE_SERVICE,
                CoreApplication.getApplication().getServiceNotification(getString(R.string.label_notification_db_service_is_running)));

        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(CoreApplication.SERVICES_SUMMARY_NOTIFICATION_ID,
                CoreApplication.getApplication().getSummaryNotificationInstance());

        // Android 13 (TIRAMISU) adds the registerReceiver overload that takes an export flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mConnectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION), RECEIVER_EXPORTED);
        } else {
            registerReceiver(mConnectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
        // START_STICKY asks the system to recreate the service if its process is killed.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mConnectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION), RECEIVER_EXPORTED);
        } else {
            registerReceiver(mConnectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
        // Clients reach mHandler through this Messenger's binder.
        return mMessenger.getBinder();
    }

    @Override
    public void onTimeout(int startId, int fgsType) {
        super.onTimeout(startId, fgsType);
        // Called when the foreground service runs past its time limit; the service stops itself.
        stopSelf();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        stopSelf();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mConnectivityReceiver);
    }

    /**
     * Sends MSG_STATE_CHANGED only on a real change; for example, setting STATE_RUNNING twice in a
     * row sends one message.
     */
    private void setState(@ServiceState int state) {
        if (state != serviceState) {
            Message msg = Message.obtain(null, MSG_STATE_CHANGED);
            Bundle data = new Bundle();
            data.putInt("state", state);
            serviceState = state;
            msg.setData(data);
            sendMessage(msg);
        }
    }

    /**
     * Creates the folder, shares it, then starts the upload. If an IllegalArgumentException occurs
     * while an account name is saved, the preferences are cleared and the method runs once more;
     * that second run finds no saved name, so this branch cannot repeat.
     */
    public void uploadAndShare(File file) throws IOException {
        if (!file.exists()) {
            Log.e(TAG, "uploadAndShare: file " + file.getName() + " not exists");
            return;
        }

        setState(STATE_RUNNING);

        // The finally block always resets driveService, so each call builds a new credential and
        // client here.
        if (driveService == null) { this.driveService = getDrive(); }

        try {
            com.google.api.services.drive.model.File folder = new com.google.api.services.drive.model.File();
            folder.setName("SSMobileSupport");
            folder.setMimeType("application/vnd.google-apps.folder");

            // Only the id is requested, because sharing and uploading need nothing else from the
            // response.
            folder = driveService.files().create(folder)
                    .setFields("id")
                    .execute();

            // Sharing is done first on the folder id, so the link can reach the client before the
            // upload completes.
            startShare(folder.getId());
            uploadFile(file, folder);
        } catch (IllegalArgumentException e) {
            SharedPreferences prefs = getApplicationContext().
                    getSharedPreferences(DriveHelper.Preferences, Context.MODE_PRIVATE);
            if (prefs.contains(DriveHelper.PREF_ACCOUNT_NAME)) {
                this.driveService = null;
                // commit writes synchronously, so the retry reads the preferences already cleared.
                prefs.edit().clear().commit();
                uploadAndShare(file);
            }
            setState(STATE_IDLE);
        } catch (UserRecoverableAuthIOException e) {
            // The recovery intent is forwarded to the client and the state is left as it is.
            Message msg = Message.obtain(null, MSG_AUTHORIZATION_NEEDED);
            Bundle data = new Bundle();
            data.putParcelable("eIntent", e.getIntent());
            msg.setData(data);
            sendMessage(msg);
        } catch (IOException e) {
            // Other I/O failures reset the state to idle and stop the service.
            setState(STATE_IDLE);
            stopSelf();
        } finally {
            driveService = null;
        }
    }

    /**
     * UploadHelper is created once per service instance and reused afterwards, while both
     * listeners are set again on every call. When the upload finishes, a notification is shown,
     * the state becomes STATE_FINISHED, the service stops itself, and a broadcast is sent.
     */
    private void uploadFile(File file, com.google.api.services.drive.model.File folder) throws IOException {
        try {
            if (mUploadHelper == null) {
                mUploadHelper = new UploadHelper(
                        this,
                        mCredential.getToken(),
                        mConnectivityReceiver
                );
            }
        } catch (GoogleAuthException e) {
            Log.e(TAG, "uploadFile: ", e);
            setState(STATE_IDLE);
            stopSelf();
            return;
        }
        mUploadHelper.setOnProgressChangeListener(
                (progress, max) -> mNotificationHelper.showProgressNotification(progress, max))
                .setOnUploadFinishListener(success -> {
                    if (success) { mNotificationHelper.showEndNotification(); }
                    else { mNotificationHelper.showErrorNotification(); }
                    setState(STATE_FINISHED);
                    stopSelf();
                    Intent uploadIntent = new Intent();
                    uploadIntent.setAction(DB_UPLOAD_FINISHED);
                    // Setting the package keeps the broadcast inside this app.
                    uploadIntent.setPackage(getPackageName());
                    sendBroadcast(uploadIntent);
                })
                .upload(file, folder);
    }

    /**
     * Builds an OAuth2 credential with exponential backoff. If no account is selected yet,
     * chooseAccount either applies the saved name or asks the client to pick one, and the Drive
     * client is built in both cases.
     */
    private Drive getDrive() {
        this.mCredential = GoogleAccountCredential
                .usingOAuth2(getApplicationContext(), Arrays.asList(SCOPES))
                .setBackOff(new ExponentialBackOff());

        if (mCredential.getSelectedAccountName() == null) { chooseAccount(); }

        HttpTransport transport = AndroidHttp.newCompatibleTransport();
        JsonFactory jsonFactory = JacksonFactory.getDefaultInstance();
        return new Drive.Builder(transport, jsonFactory, mCredential)
                .setApplicationName("SalesWorks Enterprise")
                .build();
    }

    /**
     * Takes the account name saved in the shared preferences file if there is one; otherwise sends
     * the picker intent to the client under "intent". It returns true on both paths.
     */
    private boolean chooseAccount() {
        String accName = getApplicationContext()
                .getSharedPreferences(DriveHelper.Preferences, Context.MODE_PRIVATE)
                .getString(DriveHelper.PREF_ACCOUNT_NAME, null);

        if (accName != null) { mCredential.setSelectedAccountName(accName); }
        else {
            Message msg = Message.obtain(null, MSG_ACCOUNT_CHOOSING_NEEDED);
            Bundle data = new Bundle();
            data.putParcelable("intent", mCredential.newChooseAccountIntent());
            msg.setData(data);
            sendMessage(msg);
        }
        return true;
    }

    /**
     * Queues a single permission creation on a batch and runs it synchronously, so one of the two
     * callbacks fires before batch.execute returns.
     */
    private void startShare(String folderId) throws IOException {

        JsonBatchCallback<Permission> callback = new JsonBatchCallback<Permission>() {
            @Override
            public void onFailure(GoogleJsonError e, HttpHeaders responseHeaders) throws IOException {
                Log.e(TAG, "share onFailure: " + e.getMessage());
                // A failed share ends in STATE_FINISHED, which the client reads as idle.
                setState(STATE_FINISHED);
            }
            @Override
            public void onSuccess(Permission permission, HttpHeaders responseHeaders) throws IOException {
                if (mGDriveShareLink == null) { return; }
                Message msg = Message.obtain(null, MSG_SHARE_FINISHED);
                Bundle data = new Bundle();
                data.putString("link", mGDriveShareLink);
                msg.setData(data);
                sendMessage(msg);
            }
        };
        BatchRequest batch = driveService.batch();
        Permission perms = new Permission()
                .setType("user")
                .setRole("writer")
                .setEmailAddress("support@mail.example");

        // Set before the batch runs so onSuccess can send it; the link embeds the folder id
        // between a fixed prefix and suffix.
        mGDriveShareLink = "https://drive.google.com/file/d/" + folderId + "/view?usp=sharing";
        driveService.permissions().create(folderId, perms)
                .setFields("id")
                .queue(batch, callback);
        batch.execute();
    }

    /**
     * Delivery failures are ignored, so a client that has gone away does not interrupt the upload.
     */
    private void sendMessage(Message msg) {
        try {
            mClient.send(msg);
        } catch (RemoteException ignored) {}
    }

    /**
     * Static with a weak reference, so queued messages do not keep a destroyed service alive.
     */
    private static class IncomingHandler extends Handler {

        private final WeakReference<UploadAndShareIntentService> mService;

        public IncomingHandler(UploadAndShareIntentService service) {
            mService = new WeakReference<>(service);
        }

        @Override
        public void handleMessage(Message msg) {
            UploadAndShareIntentService service = mService.get();
            if (service == null) { return; }
            switch (msg.what) {
                case MSG_START_UPLOAD_AND_SHARING:
                    // Each start message replaces the client, so replies go to the most recent
                    // requester.
                    service.mClient = msg.replyTo;
                    String filePath = msg.getData().getString(DriveHelper.FILE_PATH);
                    // uploadAndShare does network I/O, so it runs off the handler's thread, with a
                    // new thread for each start message.
                    new Thread(() -> {
                        try {
                            service.uploadAndShare(new File(filePath));
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }).start();
                    break;
            }
        }
    }
}
