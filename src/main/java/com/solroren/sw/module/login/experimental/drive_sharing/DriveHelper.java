/*
 * Connects a fragment, cast to DbManagerFragment, to UploadAndShareIntentService: it starts and
 * binds the service, sends it a database file path through a Messenger, and turns the service's
 * replies into UI actions. Those actions are launching the account picker, authorization or
 * permission requests, tracking the idle flag, and finally opening an email composer with the
 * share link. One shared instance is kept, and getInstance only swaps its fragment reference, so
 * mService, mIsBinded and mIsIdle carry over when a fragment is recreated. Orientation is locked
 * when an upload starts and unlocked when user input is needed or sharing ends.
 */
package com.solroren.sw.module.login.experimental.drive_sharing;

import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.solroren.sw.corelib.Permissions;
import com.solroren.sw.logback.Log;
import com.solroren.sw.module.login.DbManagerFragment;
import com.solroren.sw.module.login.R;

import java.io.File;
import java.lang.ref.WeakReference;

public class DriveHelper {

    /**
     * Created lazily by the first getInstance call and never cleared in this class.
     */
    private static DriveHelper instance;

    public static final String TAG = "GOOGLE DRIVE";

    public static final String PREF_ACCOUNT_NAME = "accountName";
    /**
     * Name of the SharedPreferences file that the service also opens to read, and on failure
     * clear, the saved account name.
     */
    public static String Preferences = "predfs";
    public static final String FILE_PATH = "file_path";

    /**
     * Request codes passed to startActivityForResult and requestPermissions from IncomingHandler;
     * the fragment's result callbacks must check the same values.
     */
    public static final int REQUEST_ACCOUNT_PICKER = 1000;
    public static final int REQUEST_ACCOUNTS_PERMISSION = 111;
    public static final int REQUEST_AUTHORIZATION = 1101;

    /**
     * Set true by onServiceConnected and false whenever this class unbinds, so onDestroy unbinds
     * only while a binding is held.
     */
    public boolean mIsBinded;

    /**
     * Binder from the last connection, reused by startUpload to message an already running service
     * without binding again.
     */
    private IBinder mService;
    /**
     * Starts true, then mirrors MSG_STATE_CHANGED from the service: it is false only while the
     * reported state is STATE_RUNNING.
     */
    private boolean mIsIdle;
    /**
     * Weak, so the static instance does not keep a fragment alive after the framework is done with
     * it.
     */
    private WeakReference<Fragment> mWeakFragment;
    private String mFilePath;

    /**
     * The first call creates the instance; later calls point the same instance at the given
     * fragment.
     */
    public static DriveHelper getInstance(Fragment fragment) {
        if (instance == null) { instance = new DriveHelper(fragment); }
        else { instance.setFragment(fragment); }
        return instance;
    }

    private void setFragment(Fragment fragment) {
        this.mWeakFragment = new WeakReference<>(fragment);
    }

    private DriveHelper(Fragment fragment) {
        this.mWeakFragment = new WeakReference<>(fragment);
        mIsIdle = true;
    }

    /**
     * Walks every service that ActivityManager reports as running and compares class names
     * exactly; Integer.MAX_VALUE asks for the list without a size limit.
     */
    public boolean isServiceRunning(String className) {
        ActivityManager manager =
                (ActivityManager) mWeakFragment.get().getActivity().getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (service.service.getClassName().equals(className)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A direct message is sent only when the service is running and a binder from an earlier
     * connection is held; otherwise the service is started and bound, and the message goes out
     * from onServiceConnected.
     */
    public void startUpload(String filePath) {
        ((DbManagerFragment) mWeakFragment.get()).lockOrientation(true);
        // проверяем работает ли сервис сейчас
        if (isServiceRunning(UploadAndShareIntentService.class.getName()) && mService != null) {
            // сразу начинаем загрузку в сервисе
            mFilePath = filePath;
            sendStartMsg(mService);
            return;
        }
        // запускаем сервис
        startUploadService(filePath);
    }

    /**
     * mFilePath is saved first because the start message is sent later, from onServiceConnected,
     * which reads it. The service is both started and bound, so unbinding alone does not end it,
     * and BIND_AUTO_CREATE delivers the binder.
     */
    private void startUploadService(String filePath) {
        mFilePath = filePath;
        Context context = mWeakFragment.get().getActivity();
        Intent intent = new Intent(context, UploadAndShareIntentService.class);
        // запускаем сервис
        ContextCompat.startForegroundService(context, intent);
        // подключаемся к нему
        context.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Wraps the binder in a Messenger and sends MSG_START_UPLOAD_AND_SHARING, carrying mFilePath
     * under FILE_PATH and a new IncomingHandler as replyTo, so the service knows where to send its
     * replies.
     */
    private void sendStartMsg(IBinder network) {
        Messenger mService = new Messenger(network);
        Message msg = Message.obtain(null, UploadAndShareIntentService.MSG_START_UPLOAD_AND_SHARING);
        if (msg == null) { return; }

        try {
            Bundle data = new Bundle();
            data.putString(FILE_PATH, mFilePath);
            // пересылаем путь к файлу базы сервису
            msg.setData(data);
            // пересылаем свой messenger сервису
            msg.replyTo = new Messenger(new IncomingHandler(mWeakFragment, this));
            mService.send(msg);
        } catch (RemoteException e) {
            // A failed send means the remote side is gone, so the binding is released and the flag
            // cleared first, which stops onDestroy from unbinding a second time.
            mIsBinded = false;
            mWeakFragment.get().getActivity().unbindService(mServiceConnection);
        } catch (NullPointerException e) { Log.e(TAG, "error", e);}
    }

    /**
     * Built with no Looper argument, so it runs on the thread that called sendStartMsg. It turns
     * the service's replies into calls on the fragment and updates to the helper.
     */
    private static class IncomingHandler extends Handler {

        private final WeakReference<Fragment> mFragment;
        private final WeakReference<DriveHelper> mDrive;

        public IncomingHandler(WeakReference<Fragment> fragment, DriveHelper drive) {
            mFragment = fragment;
            mDrive = new WeakReference<>(drive);
        }

        @Override
        public void handleMessage(Message msg) {
            DbManagerFragment fragment = (DbManagerFragment) mFragment.get();
            DriveHelper drive = mDrive.get();
            // With no fragment every message is dropped, state changes included.
            if (fragment == null) { return; }
            switch (msg.what) {
                case UploadAndShareIntentService.MSG_ACCOUNT_CHOOSING_NEEDED:
                    // The keys "intent", "eIntent", "permission", "state" and "link" must match
                    // the ones the service puts into its bundles.
                    Intent intent = msg.getData().getParcelable("intent");
                    fragment.lockOrientation(false);
                    fragment.startActivityForResult(intent, REQUEST_ACCOUNT_PICKER);
                    break;

                case UploadAndShareIntentService.MSG_AUTHORIZATION_NEEDED:
                    Intent eIntent = msg.getData().getParcelable("eIntent");
                    fragment.lockOrientation(false);
                    fragment.startActivityForResult(eIntent, REQUEST_AUTHORIZATION);
                    break;

                case UploadAndShareIntentService.MSG_PERMISSION_NEEDED:
                    String permission = msg.getData().getString("permission");
                    // A missing permission name ends handling early, before super.handleMessage.
                    if (permission == null) { return; }
                    fragment.requestPermissions(new String[]{permission}, REQUEST_ACCOUNTS_PERMISSION);
                    break;

                case UploadAndShareIntentService.MSG_STATE_CHANGED:
                    int state = msg.getData().getInt("state");
                    // For example, STATE_RUNNING (11) sets idle to false, while STATE_FINISHED
                    // (12) or STATE_IDLE (10) sets it to true.
                    if (drive != null) { drive.mIsIdle = !(state == UploadAndShareIntentService.STATE_RUNNING); }
                    break;

                case UploadAndShareIntentService.MSG_SHARE_FINISHED:
                    String link = msg.getData().getString("link");
                    // sendEmail logs and returns false for a null link; orientation is unlocked
                    // either way.
                    drive.sendEmail(link);
                    fragment.lockOrientation(false);
                    break;
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Builds a mailto URI whose subject and body come from string resources, with the link placed
     * between the body header and footer and each part escaped by Uri.encode. ACTION_SENDTO is
     * used so that only email apps match. It returns false for a null link, a missing fragment or
     * no matching app.
     */
    private boolean sendEmail(String link) {
        if (link == null) {
            Log.e(TAG, "sendEmail: error, shareLink == null");
            return false;
        }
        Context context = mWeakFragment.get().getContext();
        String uriText =
        "mailto:support@mail.example" +
                "?subject=" + Uri.encode(context.getString(R.string.gdrive_email_subject)) +
                "&body=" + Uri.encode(context.getString(R.string.gdrive_email_body_header) + " " +
                link + " \n" + context.getString(R.string.gdrive_email_body_footer));

        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        emailIntent.setData(Uri.parse(uriText));
        try {
            if (mWeakFragment.get() == null) {
                return false;
            }
            mWeakFragment.get().startActivity(emailIntent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    /**
     * The parent of the path for the database name "a" gives the app's database directory; for
     * example, serverCode "X1" yields that directory plus "/X1.db".
     */
    public File getShareFile(String serverCode) {
        String dbPath = mWeakFragment.get().getActivity().getDatabasePath("a").getParent();
        return new File(dbPath.concat("/").concat(serverCode).concat(".db"));
    }

    /**
     * Only releases the binding; a service that was also started keeps running until it stops
     * itself.
     */
    public void onDestroy() {
        if (mIsBinded) {
            mIsBinded = false;
            mWeakFragment.get().getActivity().unbindService(mServiceConnection);
        }
    }

    /**
     * Same as onDestroy: only the binding is released.
     */
    public void stopService() {
        onDestroy();
    }

    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The binder is stored for later startUpload calls, and the start message goes out at
            // once with the path saved by startUploadService.
            mIsBinded = true;
            mService = service;
            sendStartMsg(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName className) { }
    };

    public boolean isIdle() {
        Log.d(TAG, "mIsIdle: " + mIsIdle);
        return mIsIdle;
    }

    /**
     * Same test as ConnectivityChangeReceiver: a connecting network counts as connected.
     */
    public static boolean isInternetConnected(Context context) {
        ConnectivityManager manager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnectedOrConnecting();
    }

    public static void showErrorSnackbar(View v, int msgRes) {
        // The message resource is resolved through the view's own context.
        Permissions.showErrorSnackBar(v, v.getContext(), v.getContext().getString(msgRes));
    }
}
