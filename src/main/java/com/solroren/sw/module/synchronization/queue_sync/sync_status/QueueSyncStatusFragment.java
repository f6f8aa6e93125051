/*
 * Shows the sync-task queue of one database and lets the user pause or resume the main sync task
 * or request deletion of the database. The database name comes from a view model scoped to the
 * activity and taken from QueueSyncPagerFragment. Each new name reloads the adapter and recomputes
 * button visibility through refreshList. Two broadcast receivers, registered in onResume and
 * unregistered in onPause, also call refreshList when queue-sync state changes for the current
 * database or when update state changes. The start-from-database-manager flag comes from the
 * arguments and survives recreation through saved state, together with the start/pause button
 * label.
 */
package com.solroren.sw.module.synchronization.queue_sync.sync_status;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.solroren.sw.corelib.module.ModuleManager;
import com.solroren.sw.corelib.module.ModuleRequest;
import com.solroren.sw.corelib.widget.ListViewEmpty;
import com.solroren.sw.module.synchronization.R;
import com.solroren.sw.module.synchronization.networking.Task;
import com.solroren.sw.module.synchronization.networking.TaskMgr;
import com.solroren.sw.module.synchronization.queue_sync.QueueSyncPagerFragment;
import com.solroren.sw.module.synchronization.queue_sync.db.DbQueueSync;
import com.solroren.sw.module.synchronization.queue_sync.sync.AppUpdater;
import com.solroren.sw.module.synchronization.queue_sync.sync.SyncTask;

import java.lang.ref.WeakReference;

public class QueueSyncStatusFragment extends Fragment implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    public static final String TAG = "com.solroren.sw.module.synchronization.queue_sync.QueueSyncTasksFragment.TAG";
    private static final String KEY_START_FROM_DB_MANAGER_KEY = "start_from_database_manager";
    private static final String KEY_TASK_STATUS = "TASK_STATUS";

    /**
     * Set only in onCreate, and used only to decide whether the delete button is shown.
     */
    private boolean mStartFromDbManager;

    private Button mStartPauseTaskButton;
    private QueueSyncStatusAdapter mStatusAdapter;
    private LinearLayout mButtonsContainer;
    /**
     * Stays empty until the view model delivers a name, so the first load in onCreateView uses
     * whatever value is here at that moment.
     */
    private String mDbName = "";

    /**
     * Each receiver is built once per fragment instance and is reused across every resume and
     * pause cycle.
     */
    private QueueTaskStatusChangeReviver mQueueTaskStatusChangeReviver = new QueueTaskStatusChangeReviver(this);
    private UpdateStateChangeRegisteredReceiver mUpdateStateChangeRegisteredReceiver = new UpdateStateChangeRegisteredReceiver(this);


    /**
     * Preferred way to create the fragment, because onCreate reads the flag from the arguments and
     * expects them to be set.
     */
    public static QueueSyncStatusFragment getInstance(boolean startFromDbManager) {
        Bundle args = getArgs(startFromDbManager);
        QueueSyncStatusFragment queueSyncStatusFragment = new QueueSyncStatusFragment();
        queueSyncStatusFragment.setArguments(args);
        return queueSyncStatusFragment;
    }

    public static Bundle getArgs(boolean startFromDbManager) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(KEY_START_FROM_DB_MANAGER_KEY, startFromDbManager);
        return bundle;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On a fresh start the flag comes from the arguments, and after recreation it comes from
        // the state written in onSaveInstanceState.
        if (savedInstanceState == null) {
            mStartFromDbManager = getArguments().getBoolean(KEY_START_FROM_DB_MANAGER_KEY);
        } else {
            mStartFromDbManager = savedInstanceState.getBoolean(KEY_START_FROM_DB_MANAGER_KEY);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        QueueSyncPagerFragment.QueueSyncPageCallBack mViewModel = ViewModelProviders.of(getActivity()).get(QueueSyncPagerFragment.QueueSyncPageCallBack.class);

        // The observer is tied to this fragment's view lifecycle, and each new database name reloads
        // the list. refreshList does nothing until mStatusAdapter exists, which it does once
        // onCreateView returns.
        mViewModel.getDbNameObs().observe(getViewLifecycleOwner(), dbName -> {
            mDbName = dbName;
            refreshList();
        });

        View queueSyncTaskView = inflater.inflate(R.layout.frg_queue_sync_status, container, false);

        // The first list is loaded with the current mDbName; the observer above then replaces it
        // through refreshList when a name arrives.
        mStatusAdapter = new QueueSyncStatusAdapter(getActivity(), DbQueueSync.getSyncTasks(mDbName));

        ListViewEmpty queueSyncTasksList = queueSyncTaskView.findViewById(R.id.frg_queue_sync_status_tasks_list);
        queueSyncTasksList.setAdapter(mStatusAdapter);
        queueSyncTasksList.setOnItemClickListener(this);

        mButtonsContainer = queueSyncTaskView.findViewById(R.id.frg_queue_sync_status_task_buttons_container);

        mStartPauseTaskButton = mButtonsContainer.findViewById(R.id.frg_queue_sync_status_start_pause_task);
        mStartPauseTaskButton.setOnClickListener(this);
        // Restores the label saved in onSaveInstanceState. initTasksButtonsVisibility below
        // overwrites it whenever the main sync task can be loaded.
        if (savedInstanceState != null) {
            mStartPauseTaskButton.setText(savedInstanceState.getString(KEY_TASK_STATUS));
        }
        Button button = mButtonsContainer.findViewById(R.id.frg_queue_sync_status_delete_task);
        button.setOnClickListener(this);
        // The delete button appears only when the fragment was opened from the database manager.
        button.setVisibility(mStartFromDbManager ? View.VISIBLE : View.GONE);

        initTasksButtonsVisibility();

        return queueSyncTaskView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null) {
            // On API 33 and above the receivers are registered as not exported, so only broadcasts
            // from this app reach them; older versions use the overload without flags.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                getActivity().registerReceiver(mQueueTaskStatusChangeReviver, mQueueTaskStatusChangeReviver.getIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
                getActivity().registerReceiver(mUpdateStateChangeRegisteredReceiver, mUpdateStateChangeRegisteredReceiver.intentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                getActivity().registerReceiver(mQueueTaskStatusChangeReviver, mQueueTaskStatusChangeReviver.getIntentFilter());
                getActivity().registerReceiver(mUpdateStateChangeRegisteredReceiver, mUpdateStateChangeRegisteredReceiver.intentFilter);
            }
        }
    }

    @Override
    public void onPause() {
        // Pairs with the registration in onResume, so each receiver is registered only while the
        // fragment is resumed.
        getActivity().unregisterReceiver(mQueueTaskStatusChangeReviver);
        getActivity().unregisterReceiver(mUpdateStateChangeRegisteredReceiver);
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putBoolean(KEY_START_FROM_DB_MANAGER_KEY, mStartFromDbManager);
        // Keeps the current label so a recreated view shows it until the task state is reloaded.
        outState.putString(KEY_TASK_STATUS, mStartPauseTaskButton.getText().toString());
        super.onSaveInstanceState(outState);
    }

    private void initTasksButtonsVisibility() {
        // Loads the main sync task for the current database. The button row shows only when the
        // list has rows and the task exists, and otherwise both buttons are hidden.
        SyncTask syncTask = (SyncTask) Task.load(getContext(), "403D8CA9-506F-48B6-9C43-BD4CD26912A0", mDbName);
        if (null != mButtonsContainer) {
            mButtonsContainer.setVisibility(!mStatusAdapter.isEmpty() && syncTask != null ? View.VISIBLE : View.GONE);
        }
        if (syncTask != null) {
            setStartPauseTaskButtonString(syncTask.isInPause());
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.frg_queue_sync_status_start_pause_task) {
            SyncTask syncTask = (SyncTask) Task.load(getContext(), "403D8CA9-506F-48B6-9C43-BD4CD26912A0", mDbName);
            if (syncTask != null) {
                // Toggles pause and saves the task before anything else. TaskMgr.resume runs only
                // when the task has just been unpaused, and the label then follows the new state.
                syncTask.setInPause(!syncTask.isInPause());
                syncTask.save(getContext());
                if (!syncTask.isInPause()) {
                    TaskMgr.resume(getContext());
                }
                setStartPauseTaskButtonString(syncTask.isInPause());
            }
        } else if (v.getId() == R.id.frg_queue_sync_status_delete_task) {
            // Deletion is passed to the module named "DeleteDb" through ModuleManager, with the
            // database file path plus ".db", the database name, the activity as context and
            // WITH_DATA set to true.
            final ModuleRequest moduleRequest = new ModuleRequest("DeleteDb", true);
            moduleRequest.put("PATH", getActivity().getDatabasePath(mDbName).getAbsolutePath() + ".db");
            moduleRequest.put("dbName", mDbName);
            moduleRequest.putObject("context", getActivity());
            moduleRequest.put("WITH_DATA", true);
            ModuleManager.getInstance().sendRequest(moduleRequest);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        DbQueueSync.SyncTaskModel taskModel = mStatusAdapter.getItem(position);
        // Only rows that carry an error tag open a dialog, and its message prefers the error
        // message over the tag, the same rule the adapter uses.
        if (!TextUtils.isEmpty(taskModel.mErrorTag)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(getString(R.string.label_sync_service_error));
            builder.setMessage(TextUtils.isEmpty(taskModel.getErrorMsg()) ? taskModel.mErrorTag : taskModel.getErrorMsg());
            // Reads the drawable id the adapter stored as the icon tag, so the dialog shows the
            // same icon as the row.
            builder.setIcon((int) view.findViewById(R.id.task_icon).getTag());
            builder.show();
        }
    }

    /**
     * The null check skips work when this is called before onCreateView has built the adapter, for
     * example by an early view-model update.
     */
    public void refreshList() {
        if (mStatusAdapter != null) {
            mStatusAdapter.setItems(DbQueueSync.getSyncTasks(mDbName));
            initTasksButtonsVisibility();
        }
    }

    private void setStartPauseTaskButtonString(boolean mInPause) {
        // A paused task shows the resume label, and a running task shows the pause label.
        mStartPauseTaskButton.setText(mInPause ? R.string.label_resume_task : com.solroren.sw.module.synchronization.R.string.label_pause_task);
    }

    /**
     * Refreshes on any update-state change, whatever the database. The weak reference keeps the
     * receiver from holding the fragment reachable.
     */
    private static class UpdateStateChangeRegisteredReceiver extends BroadcastReceiver {

        /**
         * Read directly by onResume, while the other receiver's filter is read through
         * getIntentFilter.
         */
        IntentFilter intentFilter = new IntentFilter(AppUpdater.ACTION_CHANGE_UPDATE_STATE);

        private WeakReference<QueueSyncStatusFragment> weekFragment;

        private UpdateStateChangeRegisteredReceiver(QueueSyncStatusFragment fragment) {
            this.weekFragment = new WeakReference<>(fragment);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            QueueSyncStatusFragment fragment = weekFragment.get();
            if (fragment != null && intent.getAction().equals(AppUpdater.ACTION_CHANGE_UPDATE_STATE)) {
                fragment.refreshList();
            }
        }
    }

    /**
     * Refreshes only when the broadcast's database-name extra equals the current mDbName.
     */
    private class QueueTaskStatusChangeReviver extends BroadcastReceiver {

        IntentFilter intentFilter = new IntentFilter(SyncTask.ACTION_QUEUE_SYNC_CHANGE_STATE);

        private WeakReference<QueueSyncStatusFragment> weekFragment;

        private QueueTaskStatusChangeReviver(QueueSyncStatusFragment fragment) {
            this.weekFragment = new WeakReference<>(fragment);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            QueueSyncStatusFragment fragment = weekFragment.get();
            if (fragment != null && intent.getAction().equals(SyncTask.ACTION_QUEUE_SYNC_CHANGE_STATE)) {
                String dbName = intent.getStringExtra(SyncTask.ACTION_EXTRA_DB_NAME);
                // A missing extra never matches, because equals returns false for null.
                if (fragment.mDbName.equals(dbName)) {
                    fragment.refreshList();
                }
            }
        }

        public IntentFilter getIntentFilter() {
            return intentFilter;
        }
    }
}
