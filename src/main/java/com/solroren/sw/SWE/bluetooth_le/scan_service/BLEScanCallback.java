/*
 * Receiver of raw scan results: device address, advertisement bytes (may be null) and RSSI.
 */
package com.solroren.sw.SWE.bluetooth_le.scan_service;

public interface BLEScanCallback {
    void onDeviceFound(String address, byte[] scanRecord, int rssi);
}
