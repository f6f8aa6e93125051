package com.solroren.sw.SWE.print.form.activity.settings.provider;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.solroren.sw.SWE.print.form.activity.settings.view.components.BluetoothDeviceItem;

import java.util.ArrayList;
import java.util.Set;

/**
 * Provider for bluetooth devices list
 */
public class BluetoothDeviceListProvider {

    private BluetoothDeviceListProvider() {
    }

    /**
     * Ids are 0-based positions in the bonded set's iteration order, assigned fresh on each call.
     */
    public static ArrayList<BluetoothDeviceItem> getKnownDeviceList() {
        Set<BluetoothDevice> pairedDevices = BluetoothAdapter.getDefaultAdapter().getBondedDevices();

        ArrayList<BluetoothDeviceItem> result = new ArrayList<>();
        int i = 0;
        for (BluetoothDevice device : pairedDevices) {
            result.add(new BluetoothDeviceItem(i++, device.getName(), device.getAddress()));
        }
        return result;
    }

    /**
     * Obtain human name of bluetooth device by mac address
     * @param deviceAddress - mac address
     * @return Human-readable name of device, or the mac address itself if device isn't found
     */
    public static String getRealDeviceName(String deviceAddress) {
        // An empty string means no match. If several entries match, the last one wins, and a
        // device whose name is empty also falls back to the address.
        String deviceName = "";
        for (BluetoothDeviceItem device : getKnownDeviceList()) {
            // Matching is exact and case-sensitive, so the stored address must be in the same form
            // as BluetoothDevice.getAddress.
            if (device.mDeviceAddress.equals(deviceAddress)) {
                deviceName = device.mDeviceName;
            }
        }
        return !deviceName.equals("") ? deviceName : deviceAddress;
    }

    /**
     * Gives the same result as checkIfPaired, but scans the whole list instead of stopping at the
     * first match.
     */
    public static boolean isDeviceAvailable(String deviceAddress) {
        boolean isDeviceAvailable = false;
        for (BluetoothDeviceItem device : getKnownDeviceList()) {
            if (device.mDeviceAddress.equals(deviceAddress)) {
                isDeviceAvailable = true;
            }
        }
        return isDeviceAvailable;
    }

    /**
     * Check bluetooth device pairing by mac address
     * @param deviceAddress - mac address
     * @return true if device is currently paired and false if isn't
     */
    public static boolean checkIfPaired(String deviceAddress) {
        boolean isPaired = false;
        for (BluetoothDeviceItem device : getKnownDeviceList()) {
            if (device.mDeviceAddress.equals(deviceAddress)) {
                isPaired = true;
                break;
            }
        }
        return isPaired;
    }
}
