/*
 * Abstract base for Bluetooth LE scanning backends that report each advertisement to a
 * BLEScanCallback. The constructor stores the owning service behind a weak reference and obtains
 * the system BluetoothAdapter, which subclasses use to start and stop scans. getAdapter always
 * builds the BLEAdapterNew implementation.
 */
package com.solroren.sw.SWE.bluetooth_le.scan_service;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import java.lang.ref.WeakReference;

public abstract class BLEAdapter {

    /**
     * Weak so that an adapter held past the service's lifetime does not keep the service alive;
     * subclasses must null-check get() before reporting.
     */
    protected WeakReference<BLEScanCallback> mBLEScanCallback;
    protected BluetoothAdapter mBluetoothAdapter;

    public BLEAdapter(BluetoothLEService service) {
        mBLEScanCallback = new WeakReference<>(service);

        // Initializes Bluetooth adapter.
        final BluetoothManager bluetoothManager =
                (BluetoothManager) service.getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();
    }

    public boolean isEnabled() {
        return mBluetoothAdapter.isEnabled();
    }

    /**
     * Each call constructs a fresh adapter, so the caller caches it.
     */
    public static BLEAdapter getAdapter(BluetoothLEService service) {
        return new BLEAdapterNew(service);
    }

    abstract void startScan();
    abstract void stopScan();

}
