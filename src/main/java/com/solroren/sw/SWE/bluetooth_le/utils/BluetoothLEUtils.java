/*
 * Static helpers for Bluetooth LE beacon handling, with no shared state. They format raw
 * identifier bytes as dashed hex text, read big-endian integers, estimate distance from signal
 * strength, and check device support and whether the scanning service is running. The private
 * constructor keeps the class from being instantiated.
 */
package com.solroren.sw.SWE.bluetooth_le.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;

import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.SWE.bluetooth_le.scan_service.BluetoothLEService;

import java.nio.ByteBuffer;

public class BluetoothLEUtils {

    public final static int ENABLE_BT_REQUEST_CODE = 33;

    private BluetoothLEUtils(){

    }

    /**
     * Each byte becomes two lowercase hex digits, and a dash goes before bytes 4, 6, 8 and 10. A
     * 16-byte array therefore gives 8-4-4-4-12 groups, while shorter arrays just get fewer groups.
     */
    public static String calculateUUIDString(byte[] data) {
        StringBuilder buffer = new StringBuilder();

        for (int i = 0; i < data.length; i++) {
            if (i == 4 || i == 6 || i == 8 || i == 10) {
                buffer.append('-');
            }
            buffer.append(String.format("%02x", data[i] & 0xFF));
        }
        return buffer.toString();
    }

    /**
     * Two zero bytes are prepended, so the result is the unsigned big-endian value 0..65535. For
     * example, {0x01, 0x02} gives 258. Only bytes[0] and bytes[1] are read.
     */
    public static int getIntFrom2ByteArray(byte[] bytes){
        byte[] fourBytes = new byte[4];
        fourBytes[0] = 0;
        fourBytes[1] = 0;
        fourBytes[2] = bytes[0];
        fourBytes[3] = bytes[1];
        return getIntFromByteArray(fourBytes);
    }

    /**
     * Reads the first four bytes big-endian and throws BufferUnderflowException if there are
     * fewer.
     */
    public static int getIntFromByteArray(byte[] bytes){
        return ByteBuffer.wrap(bytes).getInt();
    }

    /**
     * Zero RSSI means no reading and returns -1. With txPower -59 and rssi -59 the ratio is 1,
     * which gives 0.89976 + 0.111 = 1.01076. Ratios below 1 use the plain tenth power.
     */
    public static double calculateAccuracy(int txPower, double rssi) {
        if (rssi == 0) {
            return -1.0; // if we cannot determine accuracy, return -1.
        }
        double ratio = rssi * 1.0 / txPower;
        if (ratio < 1.0) {
            return Math.pow(ratio,10);
        }
        else {
            return  0.89976 * Math.pow(ratio,7.7095) + 0.111;
        }
    }

    public static boolean isBLESupport() {
        PackageManager pm = SalesWorksApplication.getContext().getPackageManager();
        return pm.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    public static boolean isBLEServiceRunning(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Matches the running services by class name against BluetoothLEService.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (service.service.getClassName().equals(BluetoothLEService.class.getName())) {
                return true;
            }
        }
        return false;
    }
}
