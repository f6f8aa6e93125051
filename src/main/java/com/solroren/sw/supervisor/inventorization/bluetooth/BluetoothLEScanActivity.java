/*
 * Shows the warehouse's Bluetooth beacon list and lets the user start scans run by a foreground
 * service, which it reaches through a Messenger. onStart starts and binds the service. Once
 * connected, the activity registers its own Messenger so the service can push scan-state changes
 * and found-device notices back to IncomingHandler. Those notices either reload the list from the
 * database or drive the spinner, the empty view and the enable-Bluetooth prompt. Swipe-to-refresh
 * and the empty-view button send a start-scan message that carries the warehouse id, and onStop
 * unregisters and unbinds. The scan state and the tutorial dialog's visibility are kept across
 * recreation through the saved bundle.
 */
package com.solroren.sw.supervisor.inventorization.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.bluetooth_le.SwipeRefreshTutorialDialog;
import com.solroren.sw.SWE.bluetooth_le.adapters.POSBeaconListAdapter;
import com.solroren.sw.SWE.bluetooth_le.scan_service.BluetoothLEService;
import com.solroren.sw.corelib.db.binders.SharedPrefsHlpr;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;
import com.solroren.sw.logback.Log;
import com.solroren.sw.supervisor.inventorization.db.DbInventorization;

import java.lang.ref.WeakReference;

public class BluetoothLEScanActivity extends ToolbarActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    public final static String TAG = "BluetoothLEScanActivity";
    public final static String BUNDLE_SEARCH_STATE = "BluetoothLEScanActivity.BUNDLE_SEARCH_STATE";
    public final static String BUNDLE_DIALOG_VISIBILITY = "BluetoothLEScanActivity.BUNDLE_DIALOG_VISIBILITY";
    public final static String FRG_DIALOG_TAG = "BluetoothLEScanActivity.FRG_DIALOG_TAG";

    /**
     * Request code for the system enable-Bluetooth prompt; onActivityResult matches on it.
     */
    private final int ENABLE_BT = 1;

    private String mWarehouseId;
    private SwipeRefreshTutorialDialog mTutorialDialog;
    private SwipeRefreshLayout mRefreshLayout;
    private View mEmptyView;
    private POSBeaconListAdapter mAdapter;

    private Messenger mService = null;
    /**
     * Set as soon as bindService is called rather than when the connection arrives, so onStop
     * unbinds even if the service never connected.
     */
    private boolean mBound = false;
    /**
     * Last scan state the service reported. It starts as UNKNOWN, is restored from the saved
     * bundle, and is read by onResume and setEmptyViewVisibility.
     */
    private BluetoothLEService.State mState = BluetoothLEService.State.UNKNOWN;
    /**
     * Handed to the service as replyTo when registering and unregistering; its handler holds the
     * activity only weakly.
     */
    private final Messenger mMessenger = new Messenger(new IncomingHandler(this));
    /**
     * Starts true so the tutorial can show on first creation; after recreation it holds whether
     * the dialog was visible when state was saved.
     */
    private boolean mIsDialogVisible = true;
    /**
     * Keeps a second enable-Bluetooth request from being launched while one is pending;
     * onActivityResult clears it.
     */
    private boolean mIsBleDialogVisible = false;

    @Override
    protected int getDrawerState(Bundle savedInstanceState) {
        return 1;
    }

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        getSupportActionBar().setTitle(R.string.label_outlet_menu_ble_scan);

        mWarehouseId = getIntent().getStringExtra("warehouseId");
        if (savedInstanceState != null) {
            mState = (BluetoothLEService.State) savedInstanceState.getSerializable(BUNDLE_SEARCH_STATE);
            mIsDialogVisible = savedInstanceState.getBoolean(BUNDLE_DIALOG_VISIBILITY);
        }

        View view = getLayoutInflater().inflate(R.layout.act_ble_search, null);
        mRefreshLayout = view.findViewById(R.id.act_ble_search_swipe_container);
        mRefreshLayout.setOnRefreshListener(this);
        mRefreshLayout.setColorSchemeResources(R.color._color_white);
        mRefreshLayout.setProgressBackgroundColorSchemeResource(R.color._color_amber);
        mRefreshLayout.setSize(SwipeRefreshLayout.LARGE);
        // Scales the spinner and lets it travel from 0 down to the action bar height, so it stops
        // below the toolbar.
        mRefreshLayout.setProgressViewOffset(true, 0, (int)
                getResources().getDimension(R.dimen.abc_action_bar_default_height_material));
        ListView listView = view.findViewById(R.id.act_ble_search_list);
        // Seeded from the beacons stored in the database; refreshList replaces the items whenever
        // the service reports a found device.
        mAdapter = new POSBeaconListAdapter(this, DbInventorization.getBluetoothBeaconsList());
        listView.setAdapter(mAdapter);
        mEmptyView = view.findViewById(R.id.act_ble_search_empty_view);
        view.findViewById(R.id.act_ble_search_empty_view_start_search).setOnClickListener(this);
        FrameLayout frameLayout = findViewById(R.id.activity_frame_layout);
        frameLayout.addView(view);

        Logger.log(Event.InventoriWarehouseBluetoothLEScanCodes, Activity.Create);
    }

    @Override
    public Integer getActivityNameId() {
        return R.string.label_outlet_menu_ble_scan;
    }

    @Override
    protected void onStart() {
        super.onStart();
        Intent intent = new Intent(this, BluetoothLEService.class);
        // Started as a foreground service so it runs independently of the binding; the bind
        // supplies the Messenger channel.
        ContextCompat.startForegroundService(this, intent);
        bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        mBound = true;

        // The tutorial shows only when the shared preference (default true) allows it and it was
        // not dismissed before recreation. findFragmentByTag reuses a dialog the FragmentManager
        // restored instead of adding a second copy.
        if (SharedPrefsHlpr.getBoolean("SwipeRefreshTutorialDialog.SHARED_PREF_SHOW_TUTORIAL_DIALOG_TAG", true) && mIsDialogVisible) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            mTutorialDialog = (SwipeRefreshTutorialDialog)
                    fragmentManager.findFragmentByTag(FRG_DIALOG_TAG);
            if (mTutorialDialog == null) {
                mTutorialDialog = new SwipeRefreshTutorialDialog();
                mTutorialDialog.show(fragmentManager, FRG_DIALOG_TAG);
            }
        }

        Logger.log(Event.InventoriWarehouseBluetoothLEScanCodes, Activity.Open);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs 50 ms later on the main thread and applies the stored scan state: a spinner while
        // SCANNING, otherwise no spinner and the empty-view rule.
        Handler handler = new Handler();
        handler.postDelayed(() -> {
            if (mState.equals(BluetoothLEService.State.SCANNING)) {
                mRefreshLayout.setRefreshing(true);
                mEmptyView.setVisibility(View.GONE);
            } else {
                mRefreshLayout.setRefreshing(false);
                setEmptyViewVisibility();
            }
        }, 50);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(BUNDLE_SEARCH_STATE, mState);

        // Recomputed at save time so a tutorial the user already closed is not shown again after
        // recreation.
        mIsDialogVisible = mTutorialDialog != null && mTutorialDialog.isVisible();
        outState.putBoolean(BUNDLE_DIALOG_VISIBILITY, mIsDialogVisible);
    }

    @Override
    protected void onStop() {
        // Message 2 removes this client before unbinding, so the service stops replying to
        // mMessenger. The unbind runs even if the send fails or the service never connected.
        if (mService != null) {
            try {
                // 2: unregister this client from the service
                Message message = Message.obtain(null, 2);
                if (message != null) {
                    message.replyTo = mMessenger;
                    mService.send(message);
                }
            } catch (Exception ex) {
                Log.w(TAG, "Error unregistered with BluetoothLEService", ex);
                mService = null;
            }
        }
        unbind();
        super.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case ENABLE_BT:
                mIsBleDialogVisible = false;
                // Declining the Bluetooth prompt closes this screen, since no scan can run.
                if (resultCode == RESULT_OK) {
                    startScan();
                } else {
                    Logger.log(Event.InventoriWarehouseBluetoothLEScanCodes, Activity.Back);
                    finish();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.act_ble_search_empty_view_start_search: {
                Logger.log(Event.InventoriWarehouseBluetoothLEScanCodes, Activity.Click);
                // The spinner is turned on even when the service is not yet connected; in that
                // case no scan message is sent.
                mEmptyView.setVisibility(View.GONE);
                if (mService != null) {
                    startScan();
                }
                mRefreshLayout.setRefreshing(true);
                break;
            }
        }
    }

    @Override
    protected boolean onBackPress() {
        Logger.log(Event.InventoriWarehouseBluetoothLEScanCodes, Activity.Back);
        return super.onBackPress();
    }

    @Override
    public void onRefresh() {
        // Without a connected service the swipe sends nothing to the service.
        if (mService != null) {
            startScan();
        }
    }

    private void setEmptyViewVisibility() {
        // Visible only when not scanning and the list is empty. For example, IDLE with 0 beacons
        // shows it, while SCANNING, or IDLE with 3 beacons, hides it.
        mEmptyView.setVisibility(!mState.equals(BluetoothLEService.State.SCANNING) && mAdapter.getCount()
                <= 0 ? View.VISIBLE : View.GONE);
    }

    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // On a failed registration mService goes back to null, so click and refresh skip
            // scanning until the next connection.
            mService = new Messenger(service);
            try {
                // 1: register this client with the service
                Message msg = Message.obtain(null, 1);
                if (msg != null) {
                    msg.replyTo = mMessenger;
                    mService.send(msg);
                } else {
                    mService = null;
                }
            } catch (Exception e) {
                Log.w(TAG, "Error connecting to BluetoothLEService", e);
                mService = null;
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // mBound is left unchanged so onStop still unbinds the original bind.
            mService = null;
        }
    };

    private static class IncomingHandler extends Handler {
        private final WeakReference<BluetoothLEScanActivity> mActivity;

        public IncomingHandler(BluetoothLEScanActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            BluetoothLEScanActivity activity = mActivity.get();
            if (activity != null) {
                switch (msg.what) {
                    // scan state changed
                    case BluetoothLEService.MSG_STATE_CHANGED:
                        // arg1 carries an ordinal of the State enum, so the service and this
                        // client must share the same enum order.
                        activity.stateChanged(BluetoothLEService.State.values()[msg.arg1]);
                        break;
                    // beacon list changed
                    case BluetoothLEService.MSG_DEVICE_FOUND:
                        activity.refreshList();
                        break;
                }
            }
            super.handleMessage(msg);
        }
    }

    private void refreshList() {
        // Reloads the whole list from the database; the message itself carries no beacon data.
        mAdapter.setItems(DbInventorization.getBluetoothBeaconsList());
    }

    /** Unbinds once for the bind in onStart, however often the service is dropped before onStop. */
    private void unbind() {
        if (mBound) {
            mBound = false;
            unbindService(mConnection);
        }
    }

    private void startScan() {
        // The spinner is switched on before sending and is switched off only when the service
        // reports IDLE.
        mRefreshLayout.setRefreshing(true);
        // 6: start scanning
        Message msg = Message.obtain(null, 6);
        if (msg != null) {
            try {
                Bundle bundle = new Bundle();
                // Warehouse id from the launching intent, passed to the service in the message
                // data.
                bundle.putString("warehouseId", mWarehouseId);
                msg.setData(bundle);
                mService.send(msg);
            } catch (RemoteException e) {
                Log.w(TAG, "Lost connection to service", e);
                // After a lost connection the Messenger is dropped and the binding released, so
                // later refreshes skip scanning until onStart binds again.
                mService = null;
                unbind();
            }
        }
    }

    private void stateChanged(BluetoothLEService.State state) {
        mState = state;
        // Only BLUETOOTH_OFF and IDLE trigger UI work; other states are just stored, and onResume
        // reads SCANNING.
        switch (mState) {
            case BLUETOOTH_OFF:
                if (!mIsBleDialogVisible) {
                    Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    // The result comes back in onActivityResult under ENABLE_BT; accepting it
                    // starts a scan.
                    startActivityForResult(enableIntent, ENABLE_BT);
                    mIsBleDialogVisible = true;
                }
                break;
            case IDLE: {
                mRefreshLayout.setRefreshing(false);
                setEmptyViewVisibility();
                break;
            }
        }
    }
}
