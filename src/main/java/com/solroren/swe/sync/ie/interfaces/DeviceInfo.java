package com.solroren.swe.sync.ie.interfaces;

/**
 * Supplies device details; the connection type is a raw int.
 */
public interface DeviceInfo {
    /**
     * @return device model
     */
    String deviceModel();

    /**
     * @return device name
     */
    String deviceName();

    /**
     * @return operational system version
     */
    String clientOsVersion();

    /**
     * @return connection type
     */
    int getConnectionType();
}
