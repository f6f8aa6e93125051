/*
 * Scan backend built on BluetoothLeScanner. startScan requests a low-latency scan with no filters,
 * and one ScanCallback instance turns each ScanResult into an onDeviceFound call. That instance is
 * reused in stopScan so the platform can identify which scan to end.
 */
package com.solroren.sw.SWE.bluetooth_le.scan_service;

import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;

import java.util.ArrayList;

public class BLEAdapterNew extends BLEAdapter {

    private ScanCallback mScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            BLEScanCallback bleScanCallback = mBLEScanCallback.get();
            if (bleScanCallback != null) {
                ScanRecord scanRecord = result.getScanRecord();
                // A result without a ScanRecord is passed on as null bytes; the service returns
                // early on a null record, so such devices are never saved.
                byte[] bytes = scanRecord != null ? scanRecord.getBytes() : null;
                bleScanCallback.onDeviceFound(result.getDevice().getAddress(), bytes, result.getRssi());
            }
        }
    };

    public BLEAdapterNew(BluetoothLEService service) {
        super(service);
    }

    @Override
    void startScan() {
        // An empty filter list means every nearby advertisement is reported, and filtering happens
        // later in the service; low-latency mode trades battery for faster discovery.
        ScanSettings settings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
        java.util.List<ScanFilter> filters = new ArrayList<>();
        mBluetoothAdapter.getBluetoothLeScanner().startScan(filters, settings, mScanCallback);
    }

    @Override
    void stopScan() {
        // getBluetoothLeScanner returns null while Bluetooth is off, so stopping is skipped in
        // that case.
        BluetoothLeScanner bluetoothLeScanner = mBluetoothAdapter.getBluetoothLeScanner();
        if (bluetoothLeScanner != null) {
            bluetoothLeScanner.stopScan(mScanCallback);
        }
    }
}
