/*
 * Room entity for the storage table, where each row maps a unique, non-null name key to an
 * optional byte blob value.
 */
package com.solroren.dbProviders.settings.storage;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;

@Entity(tableName = "storage",
		indices = {@Index(value = "name", unique = true)})
public class Storage {
	@PrimaryKey
	@ColumnInfo(name = "name")
	@NonNull
	public String name;

	@ColumnInfo(name = "value")
	public byte[] value;
}
