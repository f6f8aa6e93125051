/*
 * Holds one Bluetooth device's position number, name and address as public fields that the
 * constructor sets.
 */
package com.solroren.sw.SWE.print.form.activity.settings.view.components;

/**
 * Container for bluetooth device info
 */
public class BluetoothDeviceItem {

    public int mID;
    public String mDeviceName;
    public String mDeviceAddress;

    public BluetoothDeviceItem(int id, String deviceName, String deviceAddress) {
        mID = id;
        mDeviceName = deviceName;
        mDeviceAddress = deviceAddress;
    }
 }
