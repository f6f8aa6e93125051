/*
 * Shows the beacon scan list for the session ID passed in the launching intent, with a
 * swipe-to-refresh indicator and an empty view that reflect the scan state reported by
 * BluetoothLEService. In onStart the activity starts and binds the service, and once connected it
 * registers mMessenger so the service can send messages back. IncomingHandler turns those messages
 * into stateChanged calls, which drive the indicator and the empty view, and refreshList calls,
 * which reload the rows. onStop unregisters and unbinds. The scan state and the tutorial dialog's
 * visibility are saved across recreation, and scans are requested only through startScan.
 */
package com.solroren.sw.SWE.bluetooth_le;

import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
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
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.bluetooth_le.adapters.POSBeaconListAdapter;
import com.solroren.sw.SWE.bluetooth_le.scan_service.BluetoothLEService;
import com.solroren.sw.SWE.bluetooth_le.utils.DbBluetoothLE;
import com.solroren.sw.corelib.db.binders.SharedPrefsHlpr;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;
import com.solroren.sw.logback.Log;

import java.lang.ref.WeakReference;

public class BluetoothLEScanActivity extends ToolbarActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
    public static final String TAG = "BluetoothLEScanActivity";
    public static final String EXTRA_SESSION_ID = "BluetoothLEScanActivity.EXTRA_SESSION_ID";
    public static final String BUNDLE_SEARCH_STATE = "BluetoothLEScanActivity.BUNDLE_SEARCH_STATE";
    public static final String BUNDLE_DIALOG_VISIBILITY = "BluetoothLEScanActivity.BUNDLE_DIALOG_VISIBILITY";
    public static final String FRG_DIALOG_TAG = "BluetoothLEScanActivity.FRG_DIALOG_TAG";
    private final int ENABLE_BT = 1;

    /**
     * Handed to the service as replyTo. Its handler holds the activity only weakly, so messages
     * arriving after the activity is gone are ignored.
     */
    private final Messenger mMessenger = new Messenger(new IncomingHandler(this));
    /**
     * Null until onServiceConnected succeeds, and reset to null on any send failure or disconnect.
     * onClick and onRefresh check it before asking for a scan.
     */
    private Messenger mService = null;
    /**
     * Set in onStart and cleared only by unbind, so unbindService runs at most once per bind.
     */
    private boolean mBound = false;

    /**
     * Starts as UNKNOWN, is restored from the saved bundle and is then replaced on each state
     * message. onResume and setEmptyViewVisibility read it.
     */
    private BluetoothLEService.State mState = BluetoothLEService.State.UNKNOWN;

    private View mEmptyView;
    private SwipeRefreshLayout mRefreshLayout;
    /**
     * Defaults to true, so the tutorial can show on first creation. After recreation it holds
     * whatever onSaveInstanceState captured.
     */
    private boolean mIsDialogVisible = true;
    private SwipeRefreshTutorialDialog mTutorialDialog;
    private POSBeaconListAdapter mAdapter;
    private String mSsessionId;


    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            mService = new Messenger(service);

            try {
                // register this client with the service
                Message msg = Message.obtain(null, BluetoothLEService.MSG_REGISTER);
                if (msg != null) {
                    msg.replyTo = mMessenger;
                    mService.send(msg);
                } else {
                    // Without a register message the connection is treated as unusable.
                    mService = null;
                }
            } catch (Exception e) {
                Log.w(TAG, "Error connecting to BluetoothLEService", e);
                mService = null;
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // mBound stays true here, so onStop still unbinds.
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
                    case BluetoothLEService.MSG_STATE_CHANGED: // state change
                        // arg1 is used as an index into the declared State constants, so 0 selects
                        // the first one. A value outside the range of the constants would throw.
                        activity.stateChanged(BluetoothLEService.State.values()[msg.arg1]);
                        break;
                    case BluetoothLEService.MSG_DEVICE_FOUND: // list update
                       // The message carries no data for the list; the rows are reloaded from the
                       // database instead.
                       activity.refreshList();
                        break;
                }
            }

            super.handleMessage(msg);
        }
    }

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        getSupportActionBar().setTitle(R.string.label_outlet_menu_ble_scan);

        if (savedInstanceState != null) {
            mState = (BluetoothLEService.State) savedInstanceState.getSerializable(BUNDLE_SEARCH_STATE);
            mIsDialogVisible = savedInstanceState.getBoolean(BUNDLE_DIALOG_VISIBILITY);
        }

        View v = getLayoutInflater().inflate(R.layout.act_ble_search, null);
        mRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.act_ble_search_swipe_container);
        mRefreshLayout.setOnRefreshListener(this);
        mRefreshLayout.setColorSchemeResources(R.color._color_white);
        mRefreshLayout.setProgressBackgroundColorSchemeResource(R.color._color_amber);
        mRefreshLayout.setSize(SwipeRefreshLayout.LARGE);
        // The spinner is pulled down from offset 0 to the action bar height, so it appears below
        // the toolbar.
        mRefreshLayout.setProgressViewOffset(true, 0, (int) getResources().getDimension(R.dimen.abc_action_bar_default_height_material));

        mSsessionId = getIntent().getStringExtra(EXTRA_SESSION_ID);
        ((ListView)v.findViewById(R.id.act_ble_search_list)).setAdapter(mAdapter = new POSBeaconListAdapter(this,  DbBluetoothLE.createPOSBeaconsList(mSsessionId)));
        mEmptyView = v.findViewById(R.id.act_ble_search_empty_view);
        v.findViewById(R.id.act_ble_search_empty_view_start_search).setOnClickListener(this);
        ((FrameLayout) findViewById(R.id.activity_frame_layout)).addView(v);
        Logger.log(Event.BluetoothLEScanCodes, Activity.Create);
    }

    @Override
    public Integer getActivityNameId() {
        return R.string.label_outlet_menu_ble_scan;
    }

    @Override
    protected void onStart() {
        super.onStart();

        Intent service = new Intent(this, BluetoothLEService.class);
        ContextCompat.startForegroundService(this, service);
        // mBound is set without checking the return value of bindService.
        bindService(service, mConnection, BIND_AUTO_CREATE);
        mBound = true;

        // The tutorial appears until this preference is false, and only if it was not dismissed
        // before a saved state.
        if (SharedPrefsHlpr.getBoolean("SwipeRefreshTutorialDialog.SHARED_PREF_SHOW_TUTORIAL_DIALOG_TAG", true)) {
            if (mIsDialogVisible) {
                FragmentManager fm = getSupportFragmentManager();
                // Reuses a dialog that the FragmentManager restored after recreation, so a second
                // copy is not shown.
                mTutorialDialog = (SwipeRefreshTutorialDialog) fm.findFragmentByTag(FRG_DIALOG_TAG);
                if (mTutorialDialog == null) {
                    mTutorialDialog = new SwipeRefreshTutorialDialog();
                    mTutorialDialog.show(fm, FRG_DIALOG_TAG);
                }
            }
        }
        Logger.log(Event.BluetoothLEScanCodes, Activity.Open);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // setRefreshing() is called with a short delay
        new Handler().postDelayed(() -> {
            // Scanning hides the empty view and shows the spinner. Any other state hides the
            // spinner and lets setEmptyViewVisibility decide.
            if(mState.equals(BluetoothLEService.State.SCANNING)) {
                mRefreshLayout.setRefreshing(true);
                mEmptyView.setVisibility(View.GONE);
            } else {
                mRefreshLayout.setRefreshing(false);
                setEmptyViewVisibility();
            }
        }, 50);
    }

    @Override
    protected boolean onBackPress() {
        Logger.log(Event.BluetoothLEScanCodes, Activity.Back);
        return super.onBackPress();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putSerializable(BUNDLE_SEARCH_STATE, mState);
        // Recorded at save time. A dismissed dialog yields false, so onStart will not show it
        // again after recreation.
        mIsDialogVisible = mTutorialDialog != null && mTutorialDialog.isVisible();
        outState.putBoolean(BUNDLE_DIALOG_VISIBILITY, mIsDialogVisible);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStop() {
        // Message 2 unregisters this client. The unbind runs even if the send fails or the
        // service never connected, which keeps every bind from onStart paired with an unbind.
        if (mService != null) {
            try {
                // unregister this client from the service
                Message msg = Message.obtain(null, BluetoothLEService.MSG_UNREGISTER);
                if (msg != null) {
                    msg.replyTo = mMessenger;
                    mService.send(msg);
                }
            } catch (Exception e) {
                Log.w(TAG, "Error unregistered with BluetoothLEService", e);
                mService = null;
            }
        }
        unbind();
        super.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The enable request comes from stateChanged on BLUETOOTH_OFF. Accepting it starts a scan,
        // and declining it closes the activity.
        if (requestCode == ENABLE_BT) {
            if (resultCode == RESULT_OK) {
                startScan();
            } else {
                finish();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.act_ble_search_empty_view_start_search) {
            mEmptyView.setVisibility(View.GONE);
            if (mService != null) {
                Logger.log(Event.BluetoothLEScanCodes, Activity.Click);
                startScan();
            }
            // The spinner is turned on even when the service is not yet connected, in which case
            // no scan request is sent.
            mRefreshLayout.setRefreshing(true);
        }
    }

    @Override
    public void onRefresh() {
        if (mService != null) {
            startScan();
        }
    }

    /** Unbinds once for the bind in onStart, however often the service is dropped before onStop. */
    private void unbind() {
        if (mBound) {
            mBound = false;
            unbindService(mConnection);
        }
    }

    private void startScan() {
        // The indicator turns on before the request, and only an IDLE state message turns it off.
        mRefreshLayout.setRefreshing(true);
        // ask the service to start scanning
        Message msg = Message.obtain(null, BluetoothLEService.MSG_START_SCAN);
        if (msg != null) {
            try {
                mService.send(msg);
            } catch (RemoteException e) {
                Log.w(TAG, "Lost connection to service", e);
                // The activity gives up on the service and unbinds now, so the unbind call in
                // onStop does nothing.
                mService = null;
                unbind();
            }
        }
    }

    private void stateChanged(BluetoothLEService.State newState) {
        mState = newState;
        // BLUETOOTH_OFF launches the system enable prompt. IDLE stops the spinner. Other states
        // are only stored and take effect in onResume.
        switch (mState) {
            case BLUETOOTH_OFF:
                Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(intent, ENABLE_BT);
                break;
            case IDLE:
                mRefreshLayout.setRefreshing(false);
                setEmptyViewVisibility();
                break;
        }
    }

    private void setEmptyViewVisibility() {
        // For example, IDLE with 0 rows shows the empty view, while SCANNING with 0 rows hides it,
        // because the spinner covers that case.
        mEmptyView.setVisibility(!mState.equals(BluetoothLEService.State.SCANNING) && mAdapter.getCount() <= 0 ? View.VISIBLE : View.GONE);
    }

    private void refreshList() {
        // Replaces all rows with a fresh query for the same session.
        mAdapter.setItems(DbBluetoothLE.createPOSBeaconsList(mSsessionId));
    }

    @Override
    protected int getDrawerState(Bundle savedInstanceState) {
        return DrawerLayout.LOCK_MODE_LOCKED_CLOSED;
    }
}
