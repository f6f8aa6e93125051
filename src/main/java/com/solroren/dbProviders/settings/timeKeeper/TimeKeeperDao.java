/*
 * Declares Room operations on the timeKeeper table: read the row with the highest id, count rows,
 * insert one row with abort on conflict, and delete all rows.
 */
package com.solroren.dbProviders.settings.timeKeeper;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

@Dao
public abstract class TimeKeeperDao {

	@Query("SELECT * FROM timeKeeper ORDER BY id DESC")
	public abstract TimeKeeperItem getLast();

	@Query("SELECT count(*) FROM timeKeeper")
	public abstract int getCount();

	@Insert(onConflict = OnConflictStrategy.ABORT)
	public abstract long add(TimeKeeperItem item);

	@Query("DELETE FROM timeKeeper")
	public abstract int clear();

}
