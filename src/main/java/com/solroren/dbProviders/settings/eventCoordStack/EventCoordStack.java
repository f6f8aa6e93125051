/*
 * Room row for one session's coordinate request: Stime and Timeout in seconds, Atime as a Julian
 * day, -1 mark or null, an optional Lat/Lng pair and three flags.
 */
package com.solroren.dbProviders.settings.eventCoordStack;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity
public class EventCoordStack {
    @PrimaryKey(autoGenerate = false)
    @NonNull
    public String SessionId;

    public long Stime;
    public Double Atime;
    public long Timeout;
    public Double Lat;
    public Double Lng;
    @ColumnInfo(name = "OverwriteNotSyncedCoordinates")
    public boolean OverwriteNotSyncedCoordinates = false;
    public boolean isFake = false;
    public boolean isFinish = false;
}
