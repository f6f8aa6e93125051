/*
 * Room entity for one timeKeeper row, holding several long values, an event stored through a
 * converter, and an optional hash. The id is generated by SQLite when it is left at 0 on insert.
 */
package com.solroren.dbProviders.settings.timeKeeper;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "timeKeeper")
public class TimeKeeperItem {
	@NonNull
	@PrimaryKey(autoGenerate = true)
	@ColumnInfo(name = "id")
	public long id;

	@ColumnInfo(name = "bootTime")
	public long bootTime;

	@ColumnInfo(name = "deltaTime")
	public long deltaTime;

	@ColumnInfo(name = "systemTime")
	public long systemTime;

	@ColumnInfo(name = "event")
	public ETimeKeeperEvent event;

	@ColumnInfo(name = "lastGpsTime")
	public long lastGpsTime;

	@ColumnInfo(name = "timeZone")
	public long timeZone;

	@ColumnInfo(name = "hash")
	public String hash;

	/**
	 * Appends the long values and event to Object's default text, leaving out id and hash.
	 */
	@Override
	public String toString() {
		return super.toString() +
				" [ bootTime=" + bootTime +
				"; deltaTime=" + deltaTime +
				"; systemTime= " + systemTime +
				"; event=" + event +
				"; lastGpsTime=" + lastGpsTime +
				"; timeZone=" + timeZone;
	}
}
