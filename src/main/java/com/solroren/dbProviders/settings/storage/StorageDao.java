/*
 * Room query interface that looks up one storage row by name.
 */
package com.solroren.dbProviders.settings.storage;

import androidx.room.Dao;
import androidx.room.Query;

@Dao
public interface StorageDao {
	@Query("SELECT * FROM storage WHERE name=:name")
	Storage getStorage(String name);
}
