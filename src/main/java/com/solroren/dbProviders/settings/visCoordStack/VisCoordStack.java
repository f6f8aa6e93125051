/*
 * Room entity for visCoordStack, keyed by card id plus isFinish; Stime is in epoch seconds,
 * Timeout in seconds, and a row with null Lat and Lng is still waiting for coordinates.
 */
package com.solroren.dbProviders.settings.visCoordStack;

import androidx.annotation.NonNull;
import androidx.room.Entity;

import java.util.Date;

@Entity(tableName = "visCoordStack", primaryKeys = {"OLCard_Id", "isFinish"})
public class VisCoordStack {
    @NonNull
    public long OLCard_Id;

    public Long Stime;
    public Date Atime;
    public Integer Timeout; //in sec

    public Double Lat;
    public Double Lng;
    public boolean OverwriteNotSyncedCoordinates = false;
    public boolean isFake = false;
    public boolean isFinish = false;
}
