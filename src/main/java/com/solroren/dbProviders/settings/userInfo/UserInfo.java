/*
 * Room entity for the userInfo table, with one row per dbName key, holding an org structure id, an
 * integer customer id, a customer name and a client name.
 */
package com.solroren.dbProviders.settings.userInfo;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "userInfo")
public class UserInfo  {

    @PrimaryKey
    @ColumnInfo(name = "dbName")
    @NonNull
    public String dbName = "";
    @ColumnInfo(name = "OrgStructureID")
    public String OrgStructureID;
    @ColumnInfo(name = "Cust_Id")
    public int Cust_Id;
    @ColumnInfo(name = "Cust_Name")
    public String Cust_Name;
    @ColumnInfo(name = "ClientName")
    public String ClientName;

}
