/*
 * Scan backend built on BluetoothAdapter.startLeScan/stopLeScan, forwarding each result's address,
 * raw record and RSSI to the service callback while it is still reachable.
 */
package com.solroren.sw.SWE.bluetooth_le.scan_service;

import android.bluetooth.BluetoothAdapter;

public class BLEAdapterLegacy extends BLEAdapter {

    /**
     * The same callback instance must reach both startLeScan and stopLeScan, because the platform
     * matches the scan to stop by this object.
     */
    private BluetoothAdapter.LeScanCallback mScanCallback = (device, rssi, scanRecord) -> {
        BLEScanCallback bleScanCallback = mBLEScanCallback.get();
        if (bleScanCallback != null)
            bleScanCallback.onDeviceFound(device.getAddress(), scanRecord, rssi);
    };

    public BLEAdapterLegacy(BluetoothLEService service) {
        super(service);
    }

    @Override
    void startScan() {
        mBluetoothAdapter.startLeScan(mScanCallback);
    }

    @Override
    void stopScan() {
        if (mBluetoothAdapter != null) {
            mBluetoothAdapter.stopLeScan(mScanCallback);
        }
    }
}
