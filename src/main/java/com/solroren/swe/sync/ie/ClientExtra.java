/*
 * Static SQL helpers that copy tables from an attached schema named imp into main, and mark main
 * rows confirmed from imp rows. Every helper queries imp directly, so imp must already be attached
 * on the connection. Each import helper returns whether it found an imp table, which tells the
 * caller whether anything was applied. Table names, column lists and where clauses are pasted into
 * the SQL text, so callers must pass valid identifiers and expressions.
 */
package com.solroren.swe.sync.ie;

import android.database.Cursor;

import com.solroren.persistence.db.ISQLiteDatabase;

import java.util.ArrayList;

public class ClientExtra {
  public static int execScalarInt(final ISQLiteDatabase db, final String sql) {
    // The long result is cast to int, so values outside the int range wrap.
    return (int) db.queryForLong(sql);
  }

  //=== TABLE EXISTENCE
  public static boolean isTableExists(final ISQLiteDatabase db, final String schema, final String tableName) {
    // Looks the table up in the given schema's sqlite_master and counts it as present only when
    // the query yields 1.
    return db.queryForLong("select 1 from " + schema + ".sqlite_master where type='table' and name='" + tableName + "'") == 1;
  }

  //================================ import statements ==================================
  //rows listed in the "+1" table get Status=9 in main
  public static boolean importWithUpdateAndStatus(final String tblName, final String allCol
      , final String key, final String keyWhere, final ISQLiteDatabase db) {
    boolean importToBeCalled = false;
    if (isTableExists(db, "imp", tblName)) {
      importToBeCalled = true;
      // REPLACE removes any main row that conflicts on a unique key before inserting, so imported
      // rows overwrite existing ones.
      db.execSQL("replace into main." + tblName + "(" + allCol + ")select " + allCol + " from imp." + tblName);
    }
    if (isTableExists(db, "imp", tblName + "+1")) {
      importToBeCalled = true;
      // Indexes the key columns of the "+1" table so the correlated exists subquery below runs
      // faster. keyWhere compares columns of that table, aliased s, with the main row.
      db.execSQL("create index if not exists imp.I_" + tblName + " on[" + tblName + "+1](" + key + ")");
      db.execSQL("update main." + tblName + " set Status=9 where exists(select 1 from imp.[" + tblName + "+1] s where " + keyWhere + ")");
    }
    return importToBeCalled;
  }

  public static boolean importWithUpdate(String tblName, String allCol, final ISQLiteDatabase db) {
    if (isTableExists(db, "imp", tblName)) {
      db.execSQL("replace into main." + tblName + "(" + allCol + ")select " + allCol + " from imp." + tblName);
      return true;
    }
    return false;
  }

  public static boolean importWithAppend(String tblName, String allCol, final ISQLiteDatabase db) {
    if (isTableExists(db, "imp", tblName)) {
      // A plain insert, so a row whose key already exists in main fails the statement instead of
      // overwriting.
      db.execSQL("insert into main." + tblName + "(" + allCol + ")select " + allCol + " from imp." + tblName);
      return true;
    }
    return false;
  }

  //required: delete previous main version
  public static boolean importWithRefresh(String tblName, String allCol, final ISQLiteDatabase db) {
    // Runs even when imp has no such table, which leaves the main table empty and returns false.
    db.execSQL("delete from main." + tblName);
    if (isTableExists(db, "imp", tblName)) {
      db.execSQL("insert into main." + tblName + "(" + allCol + ")select " + allCol + " from imp." + tblName);
      return true;
    }
    return false;
  }

  //Important: Field names and their order matter and must be same!!!
  //The imp table holds schema statements to run, the "+1" table holds the rows
  public static boolean importWithRefreshSchema(String tblName, final ISQLiteDatabase db) {
    boolean importToBeCalled = false;
    if (isTableExists(db, "imp", tblName)) {
      importToBeCalled = true;
      ArrayList<String> tSchemaList = new ArrayList<>();
      Cursor cursor = null;
      try {
        // The first column of each row holds one SQL statement. The statements are collected and
        // run only after the cursor is closed.
        cursor = db.query("select * from imp." + tblName);
        while (cursor.moveToNext()) {
          tSchemaList.add(cursor.getString(0));
        }
      } finally {
        if (cursor != null) {
          cursor.close();
        }
      }
      for (String statement : tSchemaList)
        db.execSQL(statement);
    }
    if (isTableExists(db, "imp", tblName + "+1")) {
      importToBeCalled = true;
      // "select *" maps columns by position, which is why field order must match.
      db.execSQL("insert into main." + tblName + " select * from imp.[" + tblName + "+1]");
    }
    return importToBeCalled;
  }

  public static boolean Confirm_tblOutlets(String tblName, String keyWhere, ISQLiteDatabase db) {
    // Sets Status to 0 and keeps only bit 8 of SyncStatus plus bit 1: SyncStatus 10 becomes
    // (10&8)|1 = 9. The method returns true when execute reports more than zero.
    return db.execute("update main." + tblName + " set Status=0,SyncStatus=(SyncStatus&8)|1 " +
        "where exists(select 1 from imp.[" + tblName + "] s where " + keyWhere + ")") > 0;
  }

  public static boolean Confirm_tblOutletCardH(String tblName, String keyWhere, ISQLiteDatabase db) {
    String f_from = "from imp.[" + tblName + "] s where " + keyWhere;
    // A log level below 2 gives (SyncStatus&8)|1, otherwise 0. FixedOlCard_Id gets new_id only
    // when it differs from olcard_id; otherwise the subquery finds no row and stores NULL.
    return db.execute("update main." + tblName +
            " set SyncStatus=(select case when s.[!logLevel!] < 2 then (SyncStatus&8)|1 else 0 end " + f_from + ")" +
            ",FixedOlCard_Id=(select s.new_id " + f_from + " and s.new_id!=s.olcard_id) " +
            "where exists(select 1 " + f_from + ")") > 0;
  }

  public static boolean Confirm_tblOutletOrderH(String tblName, String keyWhere, ISQLiteDatabase db) {
    String f_from = "from imp.[" + tblName + "] s where " + keyWhere;
    // Only rows whose imp match carries a different new_id are updated, so unchanged order numbers
    // keep their FixedOrderNo.
    return db.execute("update main." + tblName + " set FixedOrderNo=(select s.new_id " + f_from +
        ") where exists(select 1 " + f_from + " and s.new_id!=s.orderno)") > 0;
  }

  public static boolean confirmTable(String tblName, String sWhere, ISQLiteDatabase db) {
    return false;
  }
}
