/*
 * Hosts the synchronization screen: it builds its own launch intents, passes the intent extras to
 * a presenter on first creation, and lets the presenter choose between the queue sync pager and an
 * error dialog for a pin code, pin warning or certificate problem. The presenter is rebuilt on
 * every creation, but its model comes from ViewModelProviders, so the model's state outlives a
 * configuration change. Dialog answers come back through callback objects observed in
 * initObsCallBack. Each is looked up under the same string that was passed to that dialog's
 * getInstance, and is then forwarded to the presenter. Screen rotation is locked between onResume
 * and onPause whenever a positive fragment key was passed in.
 */
package com.solroren.sw.module.synchronization.sync_activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.solroren.dbProviders.mainDb.converters.JulianDay;
import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.corelib.R;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.patterns.mvpbase.MvpActivity;
import com.solroren.sw.module.synchronization.networking.Task;
import com.solroren.sw.module.synchronization.queue_sync.CertificateDialogFragment;
import com.solroren.sw.module.synchronization.queue_sync.PinCodeFragmentDialog;
import com.solroren.sw.module.synchronization.queue_sync.PinCodeWarningFragmentDialog;
import com.solroren.sw.module.synchronization.queue_sync.QueueSyncPagerFragment;
import com.solroren.swe.sync.exceptions.CertificateException;

import java.util.GregorianCalendar;

public class SyncActivity extends MvpActivity<SyncActivityContract.Presenter> implements SyncActivityContract.View {
    public static final String TAG = "sync_activity.SyncActivity";

    static final String START_FROM_DB_MANAGER_KEY = "start_from_database_manager";
    static final String SHOW_TASKS_PAGE_KEY = "show_tasks_page";
    static final String FRAGMENT_TO_SHOW_KEY = "FRAGMENT_TO_SHOW_KEY";

    /**
     * Preference file and key that hold the date on which the pin code warning was last declined.
     * The date is a Julian day written as a string in initObsCallBack.
     */
    public static final String SHARED_PREF_LAST_PINCODE_WARNIG_SHOW_DATE = "pincode_warning_lsd";
    public static final String SHARED_PREF_FOR_PINCODE_WARNING = "shard_pref_pincode_warning";

    /**
     * The presenter treats only these two values as error modes. Any other value, including the
     * default 0, shows the queue sync pager.
     */
    public static final int FRAGMENT_TO_SHOW_FROM_SYNC_ERROR = 1;
    public static final int FRAGMENT_TO_SHOW_FROM_SYNC_PINCODE_WARNING = 2;
    private boolean mLockOrientationChange;
    private SyncActivityContract.Presenter mPresenter;

    public static Intent getSyncActivityIntent(Context context) {
        return getSyncActivityIntent(context, null, false, false, 0);
    }

    public static Intent getSyncActivityIntent(Context context, boolean startFromDbManager) {
        return getSyncActivityIntent(context, null, startFromDbManager, false, 0);
    }

    public static Intent getSyncActivityIntent(Context context, boolean startFromDbManager, boolean showTasksPage) {
        return getSyncActivityIntent(context, null, startFromDbManager, showTasksPage, 0);
    }

    public static Intent getSyncActivityIntent(Context context, Intent from, boolean startFromDbManager, int fragmentToShow) {
        return getSyncActivityIntent(context, from, startFromDbManager, false, fragmentToShow);
    }

    /**
     * The extras from the source intent are copied first, so the three keys written afterwards
     * override any values it carried under the same names. For example, getSyncActivityIntent(ctx)
     * writes false, false and 0, which leads the presenter to show the queue sync pager.
     */
    public static Intent getSyncActivityIntent(Context context, Intent from, boolean startFromDbManager, boolean showTasksPage, int fragmentToShow) {
        Intent intent = new Intent(context, SyncActivity.class);
        if (from != null) {
            intent.addFlags(from.getFlags());
            intent.putExtras(from);
        }
        intent.putExtra(START_FROM_DB_MANAGER_KEY, startFromDbManager);
        intent.putExtra(SHOW_TASKS_PAGE_KEY, showTasksPage);
        intent.putExtra(FRAGMENT_TO_SHOW_KEY, fragmentToShow);
        return intent;
    }

    @Override
    protected void onCreateActivity(@Nullable Bundle savedInstanceState, SyncActivityContract.Presenter presenter) {
        // The flag is read once per creation, and onResume and onPause use it to lock and then
        // release the orientation.
        mLockOrientationChange =  getIntent().getExtras().getInt(FRAGMENT_TO_SHOW_KEY, 0) > 0;//если фрегмент требует хоть какого-то действия (кроме default) то блокировать поворот суоъся
        mPresenter = presenter;

        // Only a fresh start reads the extras. On recreation the retained model already holds
        // them, and a second initData would call stopServices again.
        if ( savedInstanceState == null ) {
            mPresenter.initData(getIntent().getExtras());
        }

        mPresenter.showView();
        // The observers are bound to this activity's lifecycle, so they are registered again on
        // each creation.
        initObsCallBack();

        Logger.log(Event.SyncFormSync, Activity.Create);
    }


    @Override
    protected void onResume() {
        super.onResume();
        if(mLockOrientationChange)
            lockScreen();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(mLockOrientationChange)
            unLockScreen();
    }
    private void lockScreen() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
    }

    private void unLockScreen() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_USER);
    }

    @Override
    protected void onStart() {
        Logger.log(Event.SyncFormSync, Activity.Open);
        super.onStart();
    }

    @Override
    protected boolean onBackPress() {
        Logger.log(Event.SyncFormSync, Activity.Back);
        // The presenter is told about the exit only when the base call returns true. It then
        // restarts services unless the screen was opened from the database manager.
        boolean closeActivity = super.onBackPress();
        if (closeActivity) {
            mPresenter.onActivityExit();
        }
        return closeActivity;
    }

    @Override
    protected int getDrawerState(Bundle savedInstanceState) {
        return 1;
    }

    @Override
    protected SyncActivityContract.Presenter createPresenter() {
        SyncActivityPresenter syncActivityPresenter = new SyncActivityPresenter();
        // The ViewModelProviders lookup returns the model instance retained for this activity, not
        // a new one after a rotation.
        SyncActivityModel model = ViewModelProviders.of(this).get(SyncActivityModel.class);
        syncActivityPresenter.setModel(model);
        syncActivityPresenter.setView(this);
        return syncActivityPresenter;
    }

    @Override
    public Integer getActivityNameId() {
        return null;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new delivery replaces only the database name, error and task id, then shows the error
        // dialog at once. The fragment key and start flags keep their first values.
        mPresenter.updateData(intent.getExtras());
    }

    //==== Implements SyncActivityContract.View ====\\

    @Override
    public void startServices(int MMMod) {
        CoreApplication.getApplication().startServices(MMMod);
    }

    @Override
    public void stopServices(int MMMod) {
        CoreApplication.getApplication().stopServices(MMMod);
    }

    @Override
    public void showQueueSyncFragment(boolean startFromDbManager, boolean showTasksPage) {
        QueueSyncPagerFragment queueSyncFragment;
        // The tag lookup keeps a restored pager fragment from being replaced by a duplicate after
        // recreation.
        Fragment fragMayBeNull = getSupportFragmentManager().findFragmentByTag("queue_sync.QueueSyncPagerFragment");
        if ( fragMayBeNull == null ) {
            queueSyncFragment = QueueSyncPagerFragment.getInstance(startFromDbManager, showTasksPage);
            getSupportFragmentManager().beginTransaction()
                .replace(R.id.activity_frame_layout, queueSyncFragment, "queue_sync.QueueSyncPagerFragment").commit();
        }
    }

    @Override
    public void closeView() {
        finish();
    }

    @Override
    public void checkErrorsAndNotify() {
        Task.checkErrorsAndNotify(this);
    }

    @Override
    public void showPinCodeRequestDialog(String dbName, long taskRowId) {
        // The dialog is skipped if one with this tag is already showing. The second getInstance
        // argument is the key that the matching observer in initObsCallBack uses.
        if ( getSupportFragmentManager().findFragmentByTag("PinCodeFragmentDialog") == null ) {
            PinCodeFragmentDialog dialog = PinCodeFragmentDialog.getInstance(false, "sync_activity.SyncActivityPinCodeFragmentDialog");
            dialog.show(getSupportFragmentManager(), "PinCodeFragmentDialog");
        }
    }

    @Override
    public void showPinCodeWarningDialog() {
        // The warning is not shown while the pin request dialog is open, because both would ask
        // about the same authentication error.
        if ( getSupportFragmentManager().findFragmentByTag("PinCodeWarningFragmentDialog") == null &&
            getSupportFragmentManager().findFragmentByTag("PinCodeFragmentDialog") == null ) {
            PinCodeWarningFragmentDialog dialog = PinCodeWarningFragmentDialog.getInstance(false, "sync_activity.SyncActivityPinCodeWarningFragmentDialog");
            dialog.show(getSupportFragmentManager(), "PinCodeWarningFragmentDialog");
        }
    }

    @Override
    public void showCertificateDialog(String dbName, CertificateException ex, long taskRowId) {
        // The third argument equals the ViewModel key observed in initObsCallBack for certificate
        // answers.
        CertificateDialogFragment dialog = CertificateDialogFragment.getInstance(ex.serverAddr, ex, "sync_activity.SyncActivitycom.ssbs.sw.general.queue_sync.CertificateDialogFragment.TAG_FRAGMENT");
        dialog.show(getSupportFragmentManager(), "com.solroren.sw.general.queue_sync.CertificateDialogFragment.TAG_FRAGMENT");
    }

    @Override
    public void showErrorToast(Throwable e) {
        Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
    }

    // Subscribes to the answers of the pin code, pin warning and certificate dialogs
    private void initObsCallBack() {

        ViewModelProviders.of(this).
            get("sync_activity.SyncActivityPinCodeFragmentDialog", PinCodeFragmentDialog.ActionCallback.class).
            observe(this, callBack -> {
                // The presenter handles the answer before the dialog is dismissed by the tag
                // carried in the callback. The presenter may already have called finish at that
                // point.
                mPresenter.pinRequestDialogAnswer(callBack.isPositive, callBack.pin);

                Fragment fragMayBeNull = getSupportFragmentManager().findFragmentByTag(callBack.tag);
                if (fragMayBeNull instanceof PinCodeFragmentDialog) {
                    ((PinCodeFragmentDialog) fragMayBeNull).dismiss();
                }
            });

        ViewModelProviders.of(this).
            get("sync_activity.SyncActivityPinCodeWarningFragmentDialog", PinCodeWarningFragmentDialog.ActionCallback.class).
            observe(this, callBack -> {
                mPresenter.pinWarningDialogAnswer(callBack.isPositive);

                if ( callBack.isPositive ) {
                    // Accepting the warning opens the pin request dialog before the warning dialog
                    // is dismissed below.
                    showPinCodeRequestDialog(null, 0);
                } else {
                    // Declining stores today's Julian day, written with Double.toString, so any
                    // reader has to parse the string back to a double.
                    final double lastShowedDate = JulianDay.dateToJulianDay(new GregorianCalendar());
                    SharedPreferences prefs = getApplicationContext().
                        getSharedPreferences(SHARED_PREF_FOR_PINCODE_WARNING, Context.MODE_PRIVATE);

                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString(SHARED_PREF_LAST_PINCODE_WARNIG_SHOW_DATE, Double.toString(lastShowedDate));
                    editor.apply();
                }
                // The warning dialog is dismissed for either answer.
                Fragment fragMayBeNull = getSupportFragmentManager().findFragmentByTag(callBack.tag);
                if (fragMayBeNull instanceof PinCodeWarningFragmentDialog) {
                    ((PinCodeWarningFragmentDialog) fragMayBeNull).dismiss();
                }
            });

        // Certificate answers are only forwarded here, and no dismiss call is made for that
        // dialog.
        ViewModelProviders.of(this).
            get("sync_activity.SyncActivitycom.ssbs.sw.general.queue_sync.CertificateDialogFragment.TAG_FRAGMENT", CertificateDialogFragment.ActionCallback.class).
            observe(this, callBack -> mPresenter.certificateDialogAnswer(callBack.isPositive));
    }
}
