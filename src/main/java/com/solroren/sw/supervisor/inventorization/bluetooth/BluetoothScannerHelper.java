/*
 * Starts the Bluetooth LE scan service for an inventory fragment's warehouse and routes beacon
 * updates back to that fragment. initBLE checks the user preference and whether the warehouse has
 * beacons. It then binds the service, asks the system to enable Bluetooth, or shows an
 * unsupported-feature dialog. Once connected it sends one start-scan message whose replyTo handler
 * refreshes the fragment's list. onCreate, onSaveInstanceState and onActivityResult carry the
 * dialog across recreation and start a scan after Bluetooth is enabled. unbind and stopBLEService
 * release the binding and stop the service.
 */
package com.solroren.sw.supervisor.inventorization.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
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

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.bluetooth_le.scan_service.BluetoothLEService;
import com.solroren.sw.SWE.bluetooth_le.utils.BluetoothLEUtils;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.logback.Log;
import com.solroren.sw.supervisor.inventorization.InventorizationFragment;
import com.solroren.sw.supervisor.inventorization.db.DbInventorization;

import java.lang.ref.WeakReference;

public class BluetoothScannerHelper {

    public static final String WAREHOUSE_ID = "warehouseId";
    private static final String TAG = BluetoothScannerHelper.class.getSimpleName();
    private static final String KEY_BLE_DIALOG_VISIBILITY = "KEY_BLE_DIALOG_VISIBILITY";

    /**
     * Compared in onActivityResult against the request sent from initBLE.
     */
    private final int ENABLE_BT_REQUEST_CODE = 33;
    /**
     * Set only when onServiceConnected runs, and cleared on disconnect, on a failed send, or by
     * unbind.
     */
    public boolean mBLEServiceIsBinded;

    private String mWarehouseId;

    private Context context;
    private Fragment fragmentParent;
    private boolean mIsBLEDialogVisible;

    public BluetoothScannerHelper(Fragment fragmentParent, String warehouseId) {
        mWarehouseId = warehouseId;
        this.fragmentParent = fragmentParent;
        // Context is captured once here, so the fragment must already be attached when the helper
        // is built.
        this.context = fragmentParent.getContext();
    }

    public void initBLE() {
        Log.d(TAG, "init, use ble =" + UserPrefs.getObj().USE_SCAN_BLUETOOTH_LABELS.get());
        // Both conditions must hold; otherwise initBLE does nothing and shows no dialog.
        if (UserPrefs.getObj().USE_SCAN_BLUETOOTH_LABELS.get() && DbInventorization.hasBleBeacons(mWarehouseId)) {
            if (BluetoothLEUtils.isBLESupport()) {
                BluetoothAdapter bluetoothAdapter =
                        ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
                // A missing adapter and a disabled one both lead to the enable request instead of
                // a scan.
                if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
                    startBLEScan();
                } else {
                    Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    // Launched from the fragment, so the result reaches the fragment, which passes
                    // it to onActivityResult here.
                    fragmentParent.startActivityForResult(enableIntent, ENABLE_BT_REQUEST_CODE);
                }
            } else {
                showUnsupportedDialog();
            }
        }
    }

    private void showUnsupportedDialog() {
        // The dismiss listener clears the flag, so saved state records the dialog only while it is
        // still open.
        new AlertDialog.Builder(context, R.style._AlertDialogThemeRounded)
                .setTitle(R.string.c_msg_attention)
                .setMessage(R.string.msg_unsupported_feature_ble)
                .setPositiveButton(R.string.label_ok, null)
                .setOnDismissListener(dialog -> mIsBLEDialogVisible = false).create().show();
        mIsBLEDialogVisible = true;
    }

    private void startBLEScan() {
        Intent bluetoothServiceIntent = new Intent(context, BluetoothLEService.class);
        ContextCompat.startForegroundService(context, bluetoothServiceIntent);
        // The bound flag is not set here; it becomes true only once the connection callback
        // arrives.
        context.bindService(bluetoothServiceIntent, mBLEServiceConnection, Context.BIND_AUTO_CREATE);
    }

    public void stopBLEService() {
        Intent bluetoothServiceIntent = new Intent(context, BluetoothLEService.class);
        context.stopService(bluetoothServiceIntent);
    }

    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            mIsBLEDialogVisible = savedInstanceState.getBoolean(KEY_BLE_DIALOG_VISIBILITY);
        }
        // Re-shows the unsupported-feature dialog if it was open when state was saved.
        if (mIsBLEDialogVisible) {
            showUnsupportedDialog();
        }
    }

    public void unbind() {
        if (mBLEServiceIsBinded) {
            context.unbindService(mBLEServiceConnection);
            mBLEServiceIsBinded = false;
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(KEY_BLE_DIALOG_VISIBILITY, mIsBLEDialogVisible);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A declined Bluetooth request starts nothing.
        if (requestCode == ENABLE_BT_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            startBLEScan();
        }
    }

    private ServiceConnection mBLEServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            mBLEServiceIsBinded = true;
            Messenger messenger = new Messenger(service);
            // 6: start scanning
            Message msg = Message.obtain(null, 6);
            if (msg != null) {
                try {
                    Bundle bundle = new Bundle();
                    bundle.putString(WAREHOUSE_ID, mWarehouseId);
                    msg.setData(bundle);
                    // Requires the parent to be an InventorizationFragment; this Messenger is the
                    // only channel the service has back to it.
                    msg.replyTo = new Messenger(new IncomingHandler((InventorizationFragment) fragmentParent));
                    messenger.send(msg);
                } catch (RemoteException e) {
                    mBLEServiceIsBinded = false;
                    // On a failed send the binding is released at once, since no scan was
                    // requested.
                    context.unbindService(mBLEServiceConnection);
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            mBLEServiceIsBinded = false;
            Log.d(TAG, "Error connecting to BluetoothLEService");
        }
    };

    private static class IncomingHandler extends Handler {
        private final WeakReference<InventorizationFragment> mFragment;

        public IncomingHandler(InventorizationFragment fragment) {
            mFragment = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            Log.d("bluetoothHelper", "Warehouse inventory: handling incoming message");
            InventorizationFragment fragment = mFragment.get();
            if (fragment != null) {
                // 5: beacon list changed
                if (msg.what == 5) {
                    Log.d("bluetoothHelper", "Warehouse inventory: updating list");
                    fragment.updateList(true, true);
                }
            }
            super.handleMessage(msg);
        }
    }
}
