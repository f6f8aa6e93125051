/*
 * Defines a ten-table SQLite settings store, checks an existing database file against that schema
 * when it opens, and hands out one lazily built data-access object per accessor. createOpenHelper
 * wraps a RoomOpenHelper delegate whose callbacks create, drop and validate the tables. The
 * version number and the two hash strings passed alongside the delegate are what RoomOpenHelper
 * compares with the file to choose between creating, migrating or failing. The same ten table
 * names appear in createAllTables, dropAllTables, onValidateSchema, createInvalidationTracker and
 * clearAllTables, so adding or renaming a table means changing all five. clearAllTables empties
 * every table in one transaction and then checkpoints and vacuums the file.
 */
package com.solroren.dbProviders;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.solroren.dbProviders.settings.cashregister.CodeProviderDao;
import com.solroren.dbProviders.settings.cashregister.CodeProviderDao_Impl;
import com.solroren.dbProviders.settings.databases.DbListDao;
import com.solroren.dbProviders.settings.databases.DbListDao_Impl;
import com.solroren.dbProviders.settings.eventCoordStack.EventCoordStackDao;
import com.solroren.dbProviders.settings.eventCoordStack.EventCoordStackDao_Impl;
import com.solroren.dbProviders.settings.lastSync.LastSyncDao;
import com.solroren.dbProviders.settings.lastSync.LastSyncDao_Impl;
import com.solroren.dbProviders.settings.password.PasswordDao;
import com.solroren.dbProviders.settings.password.PasswordDao_Impl;
import com.solroren.dbProviders.settings.print.PrinterDao;
import com.solroren.dbProviders.settings.print.PrinterDao_Impl;
import com.solroren.dbProviders.settings.storage.StorageDao;
import com.solroren.dbProviders.settings.storage.StorageDao_Impl;
import com.solroren.dbProviders.settings.timeKeeper.TimeKeeperDao;
import com.solroren.dbProviders.settings.timeKeeper.TimeKeeperDao_Impl;
import com.solroren.dbProviders.settings.userInfo.UserInfoDao;
import com.solroren.dbProviders.settings.userInfo.UserInfoDao_Impl;
import com.solroren.dbProviders.settings.visCoordStack.VisCoordStackDao;
import com.solroren.dbProviders.settings.visCoordStack.VisCoordStackDao_Impl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Concrete SettingsDb in which each method overrides a RoomDatabase or SettingsDb hook.
 * mCallbacks, mDatabase and internalInitInvalidationTracker come from RoomDatabase. Each DAO
 * accessor synchronizes on this instance.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class SettingsDb_Impl extends SettingsDb {
  // Each DAO field starts null and is assigned at most once, inside its accessor's synchronized
  // block. volatile lets the accessor's unlocked first read see an object fully published by
  // another thread.
  private volatile StorageDao _storageDao;

  private volatile DbListDao _dbListDao;

  // Backs userInfo(). The accessor name differs from the field, as it does for the fields that
  // follow.
  private volatile UserInfoDao _userInfoDao;

  private volatile LastSyncDao _lastSyncDao;

  private volatile EventCoordStackDao _eventCoordStackDao;

  private volatile PrinterDao _printerDao;

  private volatile VisCoordStackDao _visCoordStackDao;

  private volatile TimeKeeperDao _timeKeeperDao;

  // Backs codeProvider(), whose implementation class sits in the cashregister package.
  private volatile CodeProviderDao _codeProviderDao;

  private volatile PasswordDao _passwordDao;

  // Builds the helper that Room uses for all connections. Nothing is opened here; the delegate
  // callbacks run only when the helper first hands out a database.
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // 101 is the schema version. On a new file RoomOpenHelper calls createAllTables and then
    // onCreate. On a file at another version it runs the migrations from configuration or, where
    // destructive fallback is allowed, calls dropAllTables and then createAllTables.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(101) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Any change to a column's type, nullability or key here must be mirrored in
        // onValidateSchema, or every later open of the file fails validation.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `databases` (`name` TEXT NOT NULL, `displayName` TEXT NOT NULL, `userName` TEXT NOT NULL, `active` INTEGER NOT NULL, `MMMode` INTEGER NOT NULL, `loginTimeout` INTEGER NOT NULL, `securePassword` INTEGER NOT NULL, `daysPasswordIsActive` INTEGER NOT NULL, `passwordFailureTimes` INTEGER NOT NULL, `useGSMForContent` INTEGER NOT NULL, `lockMode` INTEGER NOT NULL, `logLevel` TEXT, `readyToUse` INTEGER NOT NULL, PRIMARY KEY(`name`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `storage` (`name` TEXT NOT NULL, `value` BLOB, PRIMARY KEY(`name`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `userInfo` (`dbName` TEXT NOT NULL, `OrgStructureID` TEXT NOT NULL, `Cust_Id` INTEGER NOT NULL, `Cust_Name` TEXT, `ClientName` TEXT, PRIMARY KEY(`dbName`))");
        // addr and dlm have no NOT NULL, so a row can hold only its name.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `lastSync` (`name` TEXT NOT NULL, `addr` TEXT, `dlm` INTEGER, PRIMARY KEY(`name`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `eventCoordStack` (`SessionId` TEXT NOT NULL, `Stime` INTEGER NOT NULL, `Timeout` INTEGER NOT NULL, `Lat` REAL, `Lng` REAL, `Atime` REAL, `OverwriteNotSyncedCoordinates` INTEGER NOT NULL, `isFake` INTEGER NOT NULL, `isFinish` INTEGER NOT NULL, PRIMARY KEY(`SessionId`))");
        // type is the key but is declared without NOT NULL, which is why the validator expects
        // notNull false for it.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `print` (`type` INTEGER, `address` TEXT, `active` INTEGER NOT NULL, `printer` INTEGER, PRIMARY KEY(`type`))");
        // Unlike eventCoordStack, Stime and Timeout here accept NULL and Atime is INTEGER rather
        // than REAL. The two tables are not interchangeable.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `visCoordStack` (`OLCard_Id` INTEGER NOT NULL, `Stime` INTEGER, `Timeout` INTEGER, `Lat` REAL, `Lng` REAL, `Atime` INTEGER, `OverwriteNotSyncedCoordinates` INTEGER NOT NULL, `isFake` INTEGER NOT NULL, `isFinish` INTEGER NOT NULL, PRIMARY KEY(`OLCard_Id`))");
        // AUTOINCREMENT makes SQLite record the highest id in sqlite_sequence, so ids of deleted
        // rows are not reused.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `timeKeeper` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `bootTime` INTEGER NOT NULL, `deltaTime` INTEGER NOT NULL, `systemTime` INTEGER NOT NULL, `event` INTEGER NOT NULL, `lastGpsTime` INTEGER NOT NULL, `timeZone` INTEGER NOT NULL, `hash` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `cashregister` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `Product_Id` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `password` (`passwordId` INTEGER NOT NULL, `userPassword` TEXT, `lastFivePasswordsHistory` TEXT, `passwordEnterTries` INTEGER, `LastPasswordUpdate` REAL NOT NULL, `changePassword` INTEGER NOT NULL, PRIMARY KEY(`passwordId`))");
        // room_master_table holds a single row at id 42. INSERT OR REPLACE overwrites that row
        // rather than adding a second one.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // This hash must equal the first hash string passed to RoomOpenHelper below. On each open
        // the stored value is compared with it, and a mismatch stops the open.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '5307319c348e66d15398cf566609474d')");
      }

      // Used by destructive fallback: drops the ten entity tables but not room_master_table, whose
      // row createAllTables then rewrites. The callbacks are told only after all drops succeed.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `databases`");
        _db.execSQL("DROP TABLE IF EXISTS `storage`");
        _db.execSQL("DROP TABLE IF EXISTS `userInfo`");
        _db.execSQL("DROP TABLE IF EXISTS `lastSync`");
        _db.execSQL("DROP TABLE IF EXISTS `eventCoordStack`");
        _db.execSQL("DROP TABLE IF EXISTS `print`");
        _db.execSQL("DROP TABLE IF EXISTS `visCoordStack`");
        _db.execSQL("DROP TABLE IF EXISTS `timeKeeper`");
        _db.execSQL("DROP TABLE IF EXISTS `cashregister`");
        _db.execSQL("DROP TABLE IF EXISTS `password`");
        // mCallbacks holds the RoomDatabase.Callback objects registered on the builder and may be
        // null when none were added. Callbacks are invoked in list order.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      // Runs once, after createAllTables on a new file. It only forwards to the registered
      // callbacks, which lets them seed rows.
      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      // Order matters. mDatabase must be set before internalInitInvalidationTracker prepares
      // change tracking on this connection, and callbacks run last so anything they write is
      // already tracked.
      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // Runs before any migration step so that full-text sync triggers do not fire while tables
      // are being altered.
      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      // Nothing needs restoring after migrations, because no table here has triggers or views to
      // recreate.
      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      // Checks the ten tables in the same order as createAllTables and returns on the first
      // mismatch, so later tables go unchecked. Each Column takes a name, a type affinity,
      // notNull, a 1-based primary-key position (0 means not in the key) and a default value, here
      // always null.
      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(
          SupportSQLiteDatabase _db) {
        // The capacity 13 equals the column count of the databases table.
        final HashMap<String, TableInfo.Column> _columnsDatabases = new HashMap<String, TableInfo.Column>(13);
        // Position 1 marks name as the first and only key column, matching PRIMARY KEY(`name`).
        _columnsDatabases.put("name", new TableInfo.Column("name", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDatabases.put("displayName", new TableInfo.Column("displayName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDatabases.put("userName", new TableInfo.Column("userName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDatabases.put("active", new TableInfo.Column("active", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDatabases.put("MMMode", new TableInfo.Column("MMMode", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDatabases.put("loginTimeout", new TableInfo.Column("loginTimeout", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDatabases.put("securePassword", new TableInfo.Column("securePassword", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDatabases.put("daysPasswordIsActive", new TableInfo.Column("daysPasswordIsActive", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDatabases.put("passwordFailureTimes", new TableInfo.Column("passwordFailureTimes", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDatabases.put("useGSMForContent", new TableInfo.Column("useGSMForContent", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDatabases.put("lockMode", new TableInfo.Column("lockMode", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // logLevel is the only nullable column in this table, matching its TEXT declaration
        // without NOT NULL.
        _columnsDatabases.put("logLevel", new TableInfo.Column("logLevel", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDatabases.put("readyToUse", new TableInfo.Column("readyToUse", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Empty sets declare that this table has no foreign keys and no indices. No table here
        // declares any.
        final HashSet<TableInfo.ForeignKey> _foreignKeysDatabases = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDatabases = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDatabases = new TableInfo("databases", _columnsDatabases, _foreignKeysDatabases, _indicesDatabases);
        // TableInfo.read inspects the live file. A missing table yields no columns, so it fails
        // the comparison rather than throwing here.
        final TableInfo _existingDatabases = TableInfo.read(_db, "databases");
        // RoomOpenHelper turns a false result into an exception carrying this text, so the message
        // names the table and its entity class and prints both the expected and found schemas.
        if (! _infoDatabases.equals(_existingDatabases)) {
          return new RoomOpenHelper.ValidationResult(false, "databases(com.solroren.dbProviders.settings.databases.DbDescr).\n"
                  + " Expected:\n" + _infoDatabases + "\n"
                  + " Found:\n" + _existingDatabases);
        }
        // storage is keyed by name, and its value BLOB may be NULL.
        final HashMap<String, TableInfo.Column> _columnsStorage = new HashMap<String, TableInfo.Column>(2);
        _columnsStorage.put("name", new TableInfo.Column("name", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStorage.put("value", new TableInfo.Column("value", "BLOB", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysStorage = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesStorage = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoStorage = new TableInfo("storage", _columnsStorage, _foreignKeysStorage, _indicesStorage);
        final TableInfo _existingStorage = TableInfo.read(_db, "storage");
        if (! _infoStorage.equals(_existingStorage)) {
          return new RoomOpenHelper.ValidationResult(false, "storage(com.solroren.dbProviders.settings.storage.Storage).\n"
                  + " Expected:\n" + _infoStorage + "\n"
                  + " Found:\n" + _existingStorage);
        }
        // userInfo is keyed by dbName. Cust_Id is notNull true, matching INTEGER NOT NULL.
        final HashMap<String, TableInfo.Column> _columnsUserInfo = new HashMap<String, TableInfo.Column>(5);
        _columnsUserInfo.put("dbName", new TableInfo.Column("dbName", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserInfo.put("OrgStructureID", new TableInfo.Column("OrgStructureID", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserInfo.put("Cust_Id", new TableInfo.Column("Cust_Id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserInfo.put("Cust_Name", new TableInfo.Column("Cust_Name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserInfo.put("ClientName", new TableInfo.Column("ClientName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUserInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUserInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoUserInfo = new TableInfo("userInfo", _columnsUserInfo, _foreignKeysUserInfo, _indicesUserInfo);
        final TableInfo _existingUserInfo = TableInfo.read(_db, "userInfo");
        if (! _infoUserInfo.equals(_existingUserInfo)) {
          return new RoomOpenHelper.ValidationResult(false, "userInfo(com.solroren.dbProviders.settings.userInfo.UserInfo).\n"
                  + " Expected:\n" + _infoUserInfo + "\n"
                  + " Found:\n" + _existingUserInfo);
        }
        // dlm is the only INTEGER column here, and it is nullable.
        final HashMap<String, TableInfo.Column> _columnsLastSync = new HashMap<String, TableInfo.Column>(3);
        _columnsLastSync.put("name", new TableInfo.Column("name", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLastSync.put("addr", new TableInfo.Column("addr", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLastSync.put("dlm", new TableInfo.Column("dlm", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLastSync = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLastSync = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoLastSync = new TableInfo("lastSync", _columnsLastSync, _foreignKeysLastSync, _indicesLastSync);
        final TableInfo _existingLastSync = TableInfo.read(_db, "lastSync");
        if (! _infoLastSync.equals(_existingLastSync)) {
          return new RoomOpenHelper.ValidationResult(false, "lastSync(com.solroren.dbProviders.settings.lastSync.LastSync).\n"
                  + " Expected:\n" + _infoLastSync + "\n"
                  + " Found:\n" + _existingLastSync);
        }
        // Atime is REAL in this table but INTEGER in visCoordStack. The validator checks each
        // table against its own declaration.
        final HashMap<String, TableInfo.Column> _columnsEventCoordStack = new HashMap<String, TableInfo.Column>(9);
        _columnsEventCoordStack.put("SessionId", new TableInfo.Column("SessionId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventCoordStack.put("Stime", new TableInfo.Column("Stime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventCoordStack.put("Timeout", new TableInfo.Column("Timeout", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventCoordStack.put("Lat", new TableInfo.Column("Lat", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventCoordStack.put("Lng", new TableInfo.Column("Lng", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventCoordStack.put("Atime", new TableInfo.Column("Atime", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventCoordStack.put("OverwriteNotSyncedCoordinates", new TableInfo.Column("OverwriteNotSyncedCoordinates", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventCoordStack.put("isFake", new TableInfo.Column("isFake", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventCoordStack.put("isFinish", new TableInfo.Column("isFinish", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysEventCoordStack = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesEventCoordStack = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoEventCoordStack = new TableInfo("eventCoordStack", _columnsEventCoordStack, _foreignKeysEventCoordStack, _indicesEventCoordStack);
        final TableInfo _existingEventCoordStack = TableInfo.read(_db, "eventCoordStack");
        if (! _infoEventCoordStack.equals(_existingEventCoordStack)) {
          return new RoomOpenHelper.ValidationResult(false, "eventCoordStack(com.solroren.dbProviders.settings.eventCoordStack.EventCoordStack).\n"
                  + " Expected:\n" + _infoEventCoordStack + "\n"
                  + " Found:\n" + _existingEventCoordStack);
        }
        final HashMap<String, TableInfo.Column> _columnsPrint = new HashMap<String, TableInfo.Column>(4);
        // Key position 1 with notNull false mirrors the declaration of type without NOT NULL.
        _columnsPrint.put("type", new TableInfo.Column("type", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPrint.put("address", new TableInfo.Column("address", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPrint.put("active", new TableInfo.Column("active", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPrint.put("printer", new TableInfo.Column("printer", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPrint = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPrint = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPrint = new TableInfo("print", _columnsPrint, _foreignKeysPrint, _indicesPrint);
        final TableInfo _existingPrint = TableInfo.read(_db, "print");
        if (! _infoPrint.equals(_existingPrint)) {
          return new RoomOpenHelper.ValidationResult(false, "print(com.solroren.dbProviders.settings.print.Printer).\n"
                  + " Expected:\n" + _infoPrint + "\n"
                  + " Found:\n" + _existingPrint);
        }
        // Stime, Timeout and Atime differ from eventCoordStack in nullability or type, so the two
        // definitions must be kept separately.
        final HashMap<String, TableInfo.Column> _columnsVisCoordStack = new HashMap<String, TableInfo.Column>(9);
        _columnsVisCoordStack.put("OLCard_Id", new TableInfo.Column("OLCard_Id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVisCoordStack.put("Stime", new TableInfo.Column("Stime", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVisCoordStack.put("Timeout", new TableInfo.Column("Timeout", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVisCoordStack.put("Lat", new TableInfo.Column("Lat", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVisCoordStack.put("Lng", new TableInfo.Column("Lng", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVisCoordStack.put("Atime", new TableInfo.Column("Atime", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVisCoordStack.put("OverwriteNotSyncedCoordinates", new TableInfo.Column("OverwriteNotSyncedCoordinates", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVisCoordStack.put("isFake", new TableInfo.Column("isFake", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVisCoordStack.put("isFinish", new TableInfo.Column("isFinish", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysVisCoordStack = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesVisCoordStack = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoVisCoordStack = new TableInfo("visCoordStack", _columnsVisCoordStack, _foreignKeysVisCoordStack, _indicesVisCoordStack);
        final TableInfo _existingVisCoordStack = TableInfo.read(_db, "visCoordStack");
        if (! _infoVisCoordStack.equals(_existingVisCoordStack)) {
          return new RoomOpenHelper.ValidationResult(false, "visCoordStack(com.solroren.dbProviders.settings.visCoordStack.VisCoordStack).\n"
                  + " Expected:\n" + _infoVisCoordStack + "\n"
                  + " Found:\n" + _existingVisCoordStack);
        }
        // The capacity 8 matches the eight columns. id is the single key column at position 1.
        final HashMap<String, TableInfo.Column> _columnsTimeKeeper = new HashMap<String, TableInfo.Column>(8);
        _columnsTimeKeeper.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTimeKeeper.put("bootTime", new TableInfo.Column("bootTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTimeKeeper.put("deltaTime", new TableInfo.Column("deltaTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTimeKeeper.put("systemTime", new TableInfo.Column("systemTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTimeKeeper.put("event", new TableInfo.Column("event", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTimeKeeper.put("lastGpsTime", new TableInfo.Column("lastGpsTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTimeKeeper.put("timeZone", new TableInfo.Column("timeZone", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTimeKeeper.put("hash", new TableInfo.Column("hash", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTimeKeeper = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTimeKeeper = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTimeKeeper = new TableInfo("timeKeeper", _columnsTimeKeeper, _foreignKeysTimeKeeper, _indicesTimeKeeper);
        final TableInfo _existingTimeKeeper = TableInfo.read(_db, "timeKeeper");
        if (! _infoTimeKeeper.equals(_existingTimeKeeper)) {
          return new RoomOpenHelper.ValidationResult(false, "timeKeeper(com.solroren.dbProviders.settings.timeKeeper.TimeKeeperItem).\n"
                  + " Expected:\n" + _infoTimeKeeper + "\n"
                  + " Found:\n" + _existingTimeKeeper);
        }
        // The cashregister table maps to the entity class named in the message below.
        final HashMap<String, TableInfo.Column> _columnsCashregister = new HashMap<String, TableInfo.Column>(2);
        _columnsCashregister.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCashregister.put("Product_Id", new TableInfo.Column("Product_Id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCashregister = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCashregister = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCashregister = new TableInfo("cashregister", _columnsCashregister, _foreignKeysCashregister, _indicesCashregister);
        final TableInfo _existingCashregister = TableInfo.read(_db, "cashregister");
        if (! _infoCashregister.equals(_existingCashregister)) {
          return new RoomOpenHelper.ValidationResult(false, "cashregister(com.solroren.dbProviders.settings.cashregister.CashRegister).\n"
                  + " Expected:\n" + _infoCashregister + "\n"
                  + " Found:\n" + _existingCashregister);
        }
        // LastPasswordUpdate is REAL and not null, while passwordEnterTries is INTEGER and
        // nullable.
        final HashMap<String, TableInfo.Column> _columnsPassword = new HashMap<String, TableInfo.Column>(6);
        _columnsPassword.put("passwordId", new TableInfo.Column("passwordId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPassword.put("userPassword", new TableInfo.Column("userPassword", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPassword.put("lastFivePasswordsHistory", new TableInfo.Column("lastFivePasswordsHistory", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPassword.put("passwordEnterTries", new TableInfo.Column("passwordEnterTries", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPassword.put("LastPasswordUpdate", new TableInfo.Column("LastPasswordUpdate", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPassword.put("changePassword", new TableInfo.Column("changePassword", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPassword = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPassword = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPassword = new TableInfo("password", _columnsPassword, _foreignKeysPassword, _indicesPassword);
        final TableInfo _existingPassword = TableInfo.read(_db, "password");
        if (! _infoPassword.equals(_existingPassword)) {
          return new RoomOpenHelper.ValidationResult(false, "password(com.solroren.dbProviders.settings.password.Password).\n"
                  + " Expected:\n" + _infoPassword + "\n"
                  + " Found:\n" + _existingPassword);
        }
        // Reached only when all ten tables match, which lets the open proceed.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "5307319c348e66d15398cf566609474d", "553c17e141bce51bddc8051a2e8271f6");
    // configuration.name is the database file name. A null name gives an in-memory database.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory comes from configuration. The returned helper has not opened anything yet.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  // Lists the tables whose writes reach observers. A table left out would change without notifying
  // any observing query.
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Both maps are empty: there are no full-text shadow tables and no views to map to base
    // tables.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "databases","storage","userInfo","lastSync","eventCoordStack","print","visCoordStack","timeKeeper","cashregister","password");
  }

  // Deletes every row from all ten tables but keeps the schema, the room_master_table row and the
  // version.
  @Override
  public void clearAllTables() {
    // Throws when called on the main thread unless the database was built to allow main-thread
    // queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Uses the database's beginTransaction rather than the raw connection, so the invalidation
      // tracker sees the deletions.
      super.beginTransaction();
      // No table has foreign keys, so the order of the deletes does not matter. Plain DELETE
      // leaves sqlite_sequence in place, so new timeKeeper and cashregister ids continue after the
      // old highest value.
      _db.execSQL("DELETE FROM `databases`");
      _db.execSQL("DELETE FROM `storage`");
      _db.execSQL("DELETE FROM `userInfo`");
      _db.execSQL("DELETE FROM `lastSync`");
      _db.execSQL("DELETE FROM `eventCoordStack`");
      _db.execSQL("DELETE FROM `print`");
      _db.execSQL("DELETE FROM `visCoordStack`");
      _db.execSQL("DELETE FROM `timeKeeper`");
      _db.execSQL("DELETE FROM `cashregister`");
      _db.execSQL("DELETE FROM `password`");
      // If any DELETE throws, this line is skipped and endTransaction rolls back all ten deletions
      // together.
      super.setTransactionSuccessful();
    } finally {
      // Runs on success and on failure alike, so the transaction is always closed before the file
      // maintenance below.
      super.endTransaction();
      // A FULL checkpoint copies write-ahead-log pages into the main file. The cursor is closed at
      // once because only the side effect is wanted.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction. When this call sits inside an outer transaction
      // still open on this connection, the vacuum is skipped.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  // Maps each DAO interface to the converter classes its implementation declares. The base class
  // uses this to check that each required converter is available.
  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(StorageDao.class, StorageDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(DbListDao.class, DbListDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(UserInfoDao.class, UserInfoDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(LastSyncDao.class, LastSyncDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(EventCoordStackDao.class, EventCoordStackDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(PrinterDao.class, PrinterDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(VisCoordStackDao.class, VisCoordStackDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(TimeKeeperDao.class, TimeKeeperDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(CodeProviderDao.class, CodeProviderDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(PasswordDao.class, PasswordDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  // Returns an empty set because no auto-migration needs a spec.
  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  // Returns no auto-migrations, so a version change must be handled by migrations given in
  // configuration or by destructive fallback.
  @Override
  public List<Migration> getAutoMigrations(
      Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    return Arrays.asList();
  }

  // Double-checked creation. With two threads calling at once, both may see null. One takes the
  // lock and builds StorageDao_Impl, and the other, after waiting, rechecks, finds it set and
  // returns the same object. Later calls skip the lock.
  @Override
  public StorageDao storageDao() {
    if (_storageDao != null) {
      return _storageDao;
    } else {
      // Every accessor locks this same instance, so first-time creation of different DAOs proceeds
      // one at a time.
      synchronized(this) {
        if(_storageDao == null) {
          _storageDao = new StorageDao_Impl(this);
        }
        return _storageDao;
      }
    }
  }

  // Lazily creates one DbListDao_Impl bound to this database and returns that same object on every
  // later call.
  @Override
  public DbListDao dbListDao() {
    if (_dbListDao != null) {
      return _dbListDao;
    } else {
      synchronized(this) {
        if(_dbListDao == null) {
          _dbListDao = new DbListDao_Impl(this);
        }
        return _dbListDao;
      }
    }
  }

  // Same lazy pattern. The accessor is named userInfo although it returns UserInfoDao.
  @Override
  public UserInfoDao userInfo() {
    if (_userInfoDao != null) {
      return _userInfoDao;
    } else {
      synchronized(this) {
        if(_userInfoDao == null) {
          _userInfoDao = new UserInfoDao_Impl(this);
        }
        return _userInfoDao;
      }
    }
  }

  // Returns the single LastSyncDao_Impl, building it on first use under the instance lock.
  @Override
  public LastSyncDao lastSync() {
    if (_lastSyncDao != null) {
      return _lastSyncDao;
    } else {
      synchronized(this) {
        if(_lastSyncDao == null) {
          _lastSyncDao = new LastSyncDao_Impl(this);
        }
        return _lastSyncDao;
      }
    }
  }

  // Returns the single EventCoordStackDao_Impl. Calls that find the field set skip the lock.
  @Override
  public EventCoordStackDao eventCoordStack() {
    if (_eventCoordStackDao != null) {
      return _eventCoordStackDao;
    } else {
      synchronized(this) {
        if(_eventCoordStackDao == null) {
          _eventCoordStackDao = new EventCoordStackDao_Impl(this);
        }
        return _eventCoordStackDao;
      }
    }
  }

  // print() returns a PrinterDao, created once and then reused.
  @Override
  public PrinterDao print() {
    if (_printerDao != null) {
      return _printerDao;
    } else {
      synchronized(this) {
        if(_printerDao == null) {
          _printerDao = new PrinterDao_Impl(this);
        }
        return _printerDao;
      }
    }
  }

  // Returns the single VisCoordStackDao_Impl, built on first use under the instance lock.
  @Override
  public VisCoordStackDao visCoordStack() {
    if (_visCoordStackDao != null) {
      return _visCoordStackDao;
    } else {
      synchronized(this) {
        if(_visCoordStackDao == null) {
          _visCoordStackDao = new VisCoordStackDao_Impl(this);
        }
        return _visCoordStackDao;
      }
    }
  }

  // Lazily builds one TimeKeeperDao_Impl. The recheck inside the lock prevents a second instance
  // when two threads race.
  @Override
  public TimeKeeperDao timeKeeper() {
    if (_timeKeeperDao != null) {
      return _timeKeeperDao;
    } else {
      synchronized(this) {
        if(_timeKeeperDao == null) {
          _timeKeeperDao = new TimeKeeperDao_Impl(this);
        }
        return _timeKeeperDao;
      }
    }
  }

  // codeProvider() returns the lazily created CodeProviderDao_Impl.
  @Override
  public CodeProviderDao codeProvider() {
    if (_codeProviderDao != null) {
      return _codeProviderDao;
    } else {
      synchronized(this) {
        if(_codeProviderDao == null) {
          _codeProviderDao = new CodeProviderDao_Impl(this);
        }
        return _codeProviderDao;
      }
    }
  }

  // Returns the single PasswordDao_Impl, built on first use under the instance lock and reused on
  // every later call.
  @Override
  public PasswordDao password() {
    if (_passwordDao != null) {
      return _passwordDao;
    } else {
      synchronized(this) {
        if(_passwordDao == null) {
          _passwordDao = new PasswordDao_Impl(this);
        }
        return _passwordDao;
      }
    }
  }
}
