/*
 * Room query contract for userInfo: replace overwrites any row with the same dbName, each delete
 * returns how many rows it removed, and get returns one row.
 */
package com.solroren.dbProviders.settings.userInfo;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

@Dao
public interface UserInfoDao {


    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void replace(UserInfo userInfo);


    @Query("DELETE FROM userInfo WHERE dbName = :dbName")
    int delete(String dbName);

    @Query("DELETE FROM userInfo")
    int delete();

    @Query("SELECT * FROM userInfo WHERE dbName = :dbName")
    UserInfo get(String dbName);

}
