/*
 * Supplies the device details the sync library reports to the server: hardware and OS strings from
 * DeviceSpecs, a name read from the settings database, and a connection type delegated to the
 * synchronization module's own MyDeviceInfo.
 */
package com.solroren.sw.general.queue_sync.sync;

import android.content.Context;
import android.database.Cursor;

import com.solroren.sw.core.db.collection.DbSettingBase;
import com.solroren.swe.sync.ie.interfaces.DeviceInfo;
import com.solroren.swe.sync.utils.DeviceSpecs;

public class MyDeviceInfo implements DeviceInfo {
    private DeviceSpecs mDeviceSpecs;
    private final Context mContext;

    public MyDeviceInfo(Context context) {
        mDeviceSpecs = DeviceSpecs.get(context);
        mContext = context;
    }

    @Override
    public String deviceName() {
        // Falls back to "ANDROID" when no active database row has a user name.
        String userName = getDbDeviceName();
        return (userName == null) ? DEFAULT_DEVICE_NAME : userName;
    }

    @Override
    public String deviceModel() {
        return mDeviceSpecs.hardware;
    }

    @Override
    public String clientOsVersion() {
        return mDeviceSpecs.os;
    }

    /**
     * Same network type codes as the sync module's device info.
     */
    @Override
    public int getConnectionType() {
        // A new delegate is built on each call, so nothing about the connection is cached here.
        return new com.solroren.sw.module.synchronization.queue_sync.sync.MyDeviceInfo(mContext).getConnectionType();
    }

    private static final String DEFAULT_DEVICE_NAME = "ANDROID";

    private static final String SQL_GET_USER_NAME = "SELECT userName FROM databases WHERE active <> 0";
    /**
     * Reads only the first active row, and a NULL userName counts as absent. The cursor is closed
     * in finally even when reading throws.
     */
    private String getDbDeviceName() {
        Cursor cursor = DbSettingBase.open(SQL_GET_USER_NAME);
        String userName = null;
        try {
            if (cursor.moveToFirst() && !cursor.isNull(0))
                userName = cursor.getString(0);
            return userName;
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }
}
