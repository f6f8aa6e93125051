package com.solroren.sw.SWE.print.form.protocol;

import com.solroren.dbProviders.settings.print.DeviceType;
import com.solroren.sw.SWE.print.form.protocol.network.BluetoothProtocol;
import com.solroren.sw.SWE.print.form.protocol.network.WifiProtocol;

/** Gives a new protocol for a device type id (DeviceType): Bluetooth or Wi-Fi. */
public class ProtocolProvider {

    private static ProtocolProvider sInstance;

    public static synchronized ProtocolProvider getInstance() {
        if (sInstance == null) sInstance = new ProtocolProvider();
        return sInstance;
    }

    /** Null for a type without a protocol. */
    public BaseProtocol getProtocol(int deviceTypeId) {
        DeviceType type = DeviceType.getById(deviceTypeId);
        if (type == DeviceType.BLUETOOTH) return new BluetoothProtocol();
        if (type == DeviceType.WIFI) return new WifiProtocol();
        return null;
    }
}
