/*
 * Serializable record of one log entry with every field as a public string. toString joins event,
 * activity and extras with colons and prints "null" for any unset field.
 */
package com.solroren.sw.corelib.logging;

import java.io.Serializable;

public class LogObject implements Serializable {
    public String extras;
    public String event;
    public String time;
    public String activity;
    public String freeMemory;
    public String freeRam;
    public String batteryCharge;
    public String logLevel;

    @Override
    public String toString() {
        return event + ":" + activity + ":" + extras;
    }
}
