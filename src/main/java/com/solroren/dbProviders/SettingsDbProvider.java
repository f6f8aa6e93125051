/*
 * Owns a single app-wide SQLite settings database opened through Room and keeps its schema current
 * by replaying an ordered script of upgrade steps. init must run first: it builds the Room
 * database with a custom open-helper factory. That factory records the helper in con and wraps
 * Room's callbacks so checkVersion runs on create, on upgrade and on every open. checkVersion
 * compares the version stored in the file with the last entry of upgrade and runs, inside one
 * transaction, every entry newer than the stored one; the stored version is user_version below
 * 100, otherwise a one-row view named dbVersion. The static helpers then run SQL or read single
 * values through the writable database held by con, and getDb hands the Room instance to code in
 * the same package.
 */
package com.solroren.dbProviders;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.solroren.persistence.db.SQLiteDatabase;
import com.solroren.persistence.db.SQLiteOpenHelper;
import com.solroren.persistence.db.SQLiteOpenHelperFactory;
import com.solroren.sw.logback.Log;
import com.solroren.swe.sync.utils.Version;

import java.io.File;

/**
 * All state is static; init, get, getDb and getDbPath synchronize on the class, so the fields that
 * init assigns are seen by the others once init has returned.
 */
public final class SettingsDbProvider {
    private static final String TAG = SettingsDbProvider.class.getName();
    /**
     * Only the file name; init places this file in the parent of the app's databases directory,
     * not inside it.
     */
    private static final String DATABASE_SETTING_NAME = "settings.db";

    /**
     * Application context kept by init; getDbFullPath reads it, so calling that method before init
     * throws NullPointerException.
     */
    private static Context ctx;

    /**
     * Assigned inside Factory.create while Room builds the database, not by init directly; init
     * treats a non-null value as already initialised, and get throws NullPointerException until it
     * is set.
     */
    private static SQLiteOpenHelper con;
    /**
     * Set last in init, after the file has been opened and upgraded, so a non-null value means
     * init finished; getDbPath checks it for that reason.
     */
    private static SettingsDb db;

    /**
     * Only the first call does any work; later calls return at once because con is already set.
     * The context passed in is reduced to the application context, so no shorter-lived context is
     * held in the static field.
     */
    public static synchronized void init(Context context) {
        if (con == null) {
            ctx = context.getApplicationContext();

            // The databases directory is found by resolving a placeholder name and taking its
            // parent directory; the settings file then goes one level higher, so a databases
            // directory of <app dir>/databases gives <app dir>/settings.db.
            final File parentDir = ctx.getDatabasePath("1").getParentFile();
            final String path = parentDir.getParent() + "/" + DATABASE_SETTING_NAME;
            // Room calls this factory while building; the factory is what fills con and places
            // checkVersion in the open sequence.
            final Factory factory = new Factory();

            // Room is given the full path as the database name, WAL journal mode, and permission
            // to run queries on the main thread. The single migration registered goes from
            // DB_VERSION_INITIAL to DB_VERSION_CURRENT and has an empty body. It exists so Room
            // finds a path for the 100 to 101 step that Factory's onUpgrade always reports.
            SettingsDb db = Room.databaseBuilder(ctx, SettingsDb.class, path)
                    .openHelperFactory(factory)
                    .setJournalMode(RoomDatabase.JournalMode.WRITE_AHEAD_LOGGING)
                    .allowMainThreadQueries()
                    .addMigrations(new Migration(DB_VERSION_INITIAL, DB_VERSION_CURRENT) {
                        @Override
                        public void migrate(SupportSQLiteDatabase database) {
                            // schema changes are applied by checkVersion
                        }
                    })
                    .build();

            // By this point build() has created the helper through Factory.create, which filled
            // con. Opening it writable forces the file open now: onConfigure runs, then onCreate
            // or onUpgrade as needed, then onOpen. The schema is therefore current before init
            // returns.
            con.getWritableDatabase();

            // Assigned only after the open succeeded; the local variable of the same name shadows
            // this field until here.
            SettingsDbProvider.db = db;


        }
    }


    /**
     * Extends the library factory for two reasons: to keep the helper it creates, and to wrap
     * Room's callback with the version script.
     */
    private static class Factory extends SQLiteOpenHelperFactory {
        @Override
        public SQLiteOpenHelper create(SupportSQLiteOpenHelper.Configuration configuration) {
            // Storing the helper in the static field is how init reaches it, since Room creates
            // the helper internally during build.
            con = super.create(configuration);
            return con;
        }

        /**
         * Wraps Room's callback cb. Each wrapped event runs the local step first and then forwards
         * to cb when it is present. The callback is created with DB_VERSION_CURRENT as the version
         * the file should end at.
         */
        @Override
        protected SQLiteOpenHelper.Callback getCallbacks(final SupportSQLiteOpenHelper.Callback cb) {
            return new com.solroren.persistence.db.SQLiteOpenHelper.Callback(DB_VERSION_CURRENT) {
                @Override
                public void onConfigure(com.solroren.persistence.db.SQLiteDatabase db) {
                    db.execSQL("PRAGMA journal_mode=WAL"); // set journal_mode to WAL prior to creating tables

                    if (cb != null) {
                        cb.onConfigure(db);
                    }
                }

                @Override
                public void onCreate(com.solroren.persistence.db.SQLiteDatabase db) {
                    checkVersion(db);

                    if (cb != null) {
                        cb.onCreate(db);
                    }
                }

                @Override
                public void onUpgrade(com.solroren.persistence.db.SQLiteDatabase db, int oldVersion, int newVersion) {
                    // checkVersion works out its starting point itself from user_version and the
                    // dbVersion view. The oldVersion and newVersion arguments play no part in
                    // choosing which entries run.
                    checkVersion(db);

                    if (cb != null) {
                        // Room is told the upgrade starts at DB_VERSION_INITIAL whatever
                        // oldVersion was, so the empty migration registered in init matches it. By
                        // now checkVersion has already set user_version to DB_VERSION_CURRENT and
                        // applied the schema changes.
                        cb.onUpgrade(db, DB_VERSION_INITIAL, newVersion);
                    }
                }

                @Override
                public void onOpen(com.solroren.persistence.db.SQLiteDatabase db) {
                    // Runs on every open. DB_VERSION_CURRENT stays 101 when entries are appended
                    // to upgrade, so a file already at 101 never reaches onUpgrade again; this
                    // check is what applies new entries to such a file. Right after onCreate or
                    // onUpgrade it finds the versions equal and does nothing.
                    checkVersion(db);

                    if (cb != null) {
                        cb.onOpen(db);
                    }
                }
            };
        }
    }

    /**
     * Every query helper below goes through this method, so all of them need init to have run
     * first; otherwise con is null and this throws NullPointerException.
     */
    public static synchronized SQLiteDatabase get() {
        return con.getWritableDatabase();
    }

    /**
     * Package-private accessor to the Room instance; it returns null until init completes.
     */
    static synchronized SettingsDb getDb() {
        return db;
    }

    public static void truncateWal() {
        get().execSQL("PRAGMA wal_checkpoint(TRUNCATE)");
    }

    public static synchronized String getDbPath() {
        // Returns null until init has stored both fields. Afterwards it returns the helper's name,
        // which init set to the full path of settings.db.
        return db != null && con != null ? con.getDatabaseName() : null;
    }


    /**
     * Appends .db and resolves the name inside the app's databases directory, which is one level
     * below settings.db; for example "orders" gives <databases dir>/orders.db.
     */
    public static File getDbFullPath(String dbName) {
        return ctx.getDatabasePath(dbName + ".db").getAbsoluteFile();
    }

    /**
     * Reverses getDbFullPath for the name part by dropping everything from the last dot: orders.db
     * gives orders, and a.b.db gives a.b. A name with no dot makes lastIndexOf return -1, and
     * substring then throws StringIndexOutOfBoundsException.
     */
    public static String getDbName(File dbPath) {
        String name = dbPath.getName();

        return name.substring(0, name.lastIndexOf('.'));
    }

    // --------------------------------------------------------------------------------------------
    public static int execSQL(String sql, Object... args) throws SQLException {
        // Fetches the writable database through get() on each call, as do the other helpers in
        // this group; errors from the statement surface as SQLException.
        return get().execute(sql, args);
    }

    public static Cursor query(String sql, Object... args) {
        // The caller owns the returned Cursor and must close it.
        return get().query(sql, args);
    }

    // --------------------------------------------------------------------------------------------
    public static long queryForLong(String sql, Object... args) {
        // The On conditions in the upgrade script call this same queryForLong, but on the database
        // passed to them rather than through get().
        return get().queryForLong(sql, args);
    }

    public static String queryForString(String sql, Object... args) {
        return get().queryForString(sql, args);
    }

    public static double queryForDouble(String sql, Object... args) {
        return get().queryForDouble(sql, args);
    }

    public static byte[] queryForBlob(String sql, Object... args) {
        return get().queryForBlob(sql, args);
    }

    // --------------------------------------------------------------------------------------------
    private static void checkVersion(final SQLiteDatabase db) {
        // A cheap check done outside any transaction. When the stored version equals the required
        // one, as on most opens, nothing is written.
        final Version version = getVersion(db);

        // Any mismatch starts the script, including a stored version above the required one. In
        // that case the skip loop passes every entry, so only the view and user_version are
        // rewritten to the required value.
        if (version.compareTo(getRequiredVersion()) != 0) {
            Log.d(TAG, "processDatabaseScript: " + version);
            db.runInTransaction(new Runnable() {
                public void run() {
                    // The version is read again inside the transaction. If another caller finished
                    // the upgrade between the first check and this point, nothing is repeated.
                    final Version version = getVersion(db);

                    if (version.compareTo(getRequiredVersion()) != 0) {
                        db.execSQL("drop view if exists dbVersion");
                        db.execSQL("create view dbVersion as select '" + getRequiredVersion().toString() + "' version");
                        // Setting user_version to 101 switches getVersion to reading the view from
                        // now on.
                        db.setVersion(DB_VERSION_CURRENT);

                        // Index of the first entry to run. It stays at 0 for a new file.
                        int i = 0;

                        while (i < upgrade.length && version.compareTo(upgrade[i].version) >= 0) {
                            ++i;
                        }

                        // The remaining entries run in array order, and each one runs all its
                        // steps before the next starts.
                        while (i < upgrade.length) {
                            Log.d(TAG, "upgrade to ".concat(upgrade[i].version.toString()));

                            upgrade[i].doJob(db);

                            ++i;
                        }
                    }
                }
            });

            Log.d(TAG, "processDatabaseScript: done");
        }
    }

    /**
     * Meaning of user_version: below DB_VERSION_INITIAL it is the legacy step number itself, read
     * as 0.0.0.n; at DB_VERSION_CURRENT the real version lives in the dbVersion view. Appending
     * entries to upgrade needs no change to these numbers, because onOpen reruns checkVersion.
     */
    static final int DB_VERSION_INITIAL = 100,
            DB_VERSION_CURRENT = 101;

    private static final UpdateTo[] upgrade = new UpdateTo[]{
            new UpdateTo("0.0.0.3", ddl("create table if not exists databases(name char primary key, displayName char not null, userName char not null, userPassword char, locationType int not null, active integer)"),
                    ddl("create table if not exists syncset(name char not null, host char not null, port int not null, logmode int not null, dlm datetime not null, constraint PK_syncset primary key(name,host,port))"),
                    ddl("create table if not exists synclog(time char not null, level char not null, message char not null)"),
                    ddl("create table if not exists sets(id int primary key, description char null, value)")
            ),
            new UpdateTo("0.0.0.4", ddl("create table databases__(name char primary key, displayName char not null, userName char not null, userPassword char, locationType int not null, active integer, syncPoint char null)"),
                    ddl("insert into databases__(name, displayName, userName, userPassword, locationType, active) select name, displayName, userName, userPassword, locationType, active from databases"),
                    ddl("drop table databases"),
                    ddl("create table databases(name char primary key, displayName char not null, userName char not null, userPassword char, locationType int not null, active integer, syncPoint char null)"),
                    ddl("insert into databases(name, displayName, userName, userPassword, locationType, active, syncPoint) select name, displayName, userName, userPassword, locationType, active, syncPoint from databases__"),
                    ddl("drop table databases__"),
                    ddl("create table if not exists lastSync(name char primary key, syncPoint char not null, server char not null, host char not null, port int not null, logmode int not null, addrType int not null, dlm datetime not null)"),
                    ddl("drop table if exists syncset"),
                    ddl("create table if not exists syncPoints(name char primary key, value)")
            ),
            new UpdateTo("0.0.0.5", ddl("DROP TABLE IF EXISTS print"),
                    ddl("CREATE TABLE IF NOT EXISTS print (type int NOT NULL primary key, address TEXT(25), active int)"),
                    ddl("CREATE TABLE IF NOT EXISTS visCoordStack(OLCard_Id bigint primary key, Stime bigint, Timeout int, Lat float, Lng float)"),
                    ddl("CREATE TABLE IF NOT EXISTS version(version char)")
            ),
            new UpdateTo("0.0.0.6", ddl("alter table visCoordStack add Atime datetime null")),
            new UpdateTo("0.0.0.7", ddl("ALTER TABLE databases ADD COLUMN MMMode int DEFAULT 0")),
            new UpdateTo("0.0.0.8", ddl("create table if not exists licenses(projId char primary key, value)")),
            new UpdateTo("0.0.0.9", ddl("ALTER TABLE visCoordStack ADD COLUMN OverwriteNotSyncedCoordinates int DEFAULT 0;")),
            new UpdateTo("0.0.0.10", ddl("CREATE TABLE IF NOT EXISTS dbIds (name char primary key, id char not null);")),
            new UpdateTo("0.0.0.11", ddl("ALTER TABLE print ADD COLUMN printer int DEFAULT 1;")),
            new UpdateTo("0.0.0.12", ddl("CREATE TABLE IF NOT EXISTS dbPasswords(DbName  nvarchar(255) NOT NULL,Password BLOB, PRIMARY KEY (DbName));"),
                    ddl("CREATE TABLE IF NOT EXISTS syncTasks(dbName TEXT(255) NOT NULL, sessNo INTEGER NOT NULL, taskStatus INTEGER NOT NULL, requestType INTEGER NOT NULL, priority INTEGER NOT NULL, errorCode INTEGER NOT NULL, createDate  datetime NOT NULL, dateChangeTask  datetime, PRIMARY KEY (dbName, sessNo));")
            ),
            new UpdateTo("0.0.0.13",
                    ddl("CREATE TABLE certificates (DbName char NOT NULL, ServerAddress char NOT NULL, CertStatus bit NOT NULL,Certificate BLOB, PRIMARY KEY (DbName, ServerAddress));"),
                    ddl("CREATE TABLE masterPassword (DbName char NOT NULL, Password BLOB, PRIMARY KEY (DbName));"),
                    ddl("ALTER TABLE databases ADD COLUMN lastFivePasswordsHistory nvarchar(4000);"),
                    ddl("ALTER TABLE databases ADD COLUMN loginTimeout int;"),
                    ddl("ALTER TABLE databases ADD COLUMN securePassword int"),
                    ddl("ALTER TABLE databases ADD COLUMN daysPasswordIsActive int;"),
                    ddl("ALTER TABLE databases ADD COLUMN loginAfterScreenBlock int;"),
                    ddl("ALTER TABLE databases ADD COLUMN passwordFailureTimes int"),
                    ddl("ALTER TABLE databases ADD COLUMN passwordEnterTries int"),
                    ddl("UPDATE databases SET userPassword = NULL")
            ),
            new UpdateTo("0.0.0.14",
                    ddl("CREATE TABLE password (passwordId int NOT NULL, userPassword char, lastFivePasswordsHistory nvarchar(4000), " +
                            "passwordEnterTries int, LastPasswordUpdate datetime, changePassword int, PRIMARY KEY (passwordId));"),
                    ddl("CREATE TABLE tmp_databases(name char primary key, displayName char not null, userName\n" +
                            "            char not null, locationType int not null, active integer, syncPoint char null, MMMode int DEFAULT 0, loginTimeout int, securePassword int, daysPasswordIsActive int,\n" +
                            "            loginAfterScreenBlock int, passwordFailureTimes int, syncType int, useGSMForContent int DEFAULT 0)"),
                    ddl("REPLACE INTO tmp_databases (name, displayName, userName, locationType, active, syncPoint, MMMode, loginTimeout, securePassword, daysPasswordIsActive, loginAfterScreenBlock, passwordFailureTimes)\n" +
                            "            SELECT name, displayName, userName, locationType, active, syncPoint, MMMode, loginTimeout, securePassword, daysPasswordIsActive, loginAfterScreenBlock, passwordFailureTimes FROM databases"),
                    ddl("DROP TABLE IF EXISTS databases;"),
                    ddl("ALTER TABLE tmp_databases RENAME TO databases"),
                    ddl("DROP TABLE IF EXISTS masterPassword"),
                    ddl("DROP TABLE IF EXISTS certificates"),
                    ddl("DROP TABLE IF EXISTS dbPasswords"),
                    ddl("CREATE TABLE IF NOT EXISTS eventCoordStack(SessionId nvarchar(255) primary key, Stime bigint, Timeout int, Lat float, Lng float, Atime datetime null," +
                            " OverwriteNotSyncedCoordinates int DEFAULT 0)"),
                    ddl("ALTER TABLE lastSync ADD COLUMN syncType int DEFAULT 0")),
            new UpdateTo("0.0.0.15",
                    ddl("ALTER TABLE visCoordStack ADD COLUMN isFake bit NOT NULL DEFAULT 0"),
                    ddl("ALTER TABLE eventCoordStack ADD COLUMN isFake bit NOT NULL DEFAULT 0")),
            new UpdateTo("0.0.0.16",
                    ddl("DROP TABLE IF EXISTS syncTasks"),
                    ddl("CREATE TABLE IF NOT EXISTS syncTasks(taskId TEXT(255) NOT NULL," +
                            "category TEXT(255) NOT NULL," +
                            "priority INTEGER NOT NULL," +
                            "attempt INT NOT NULL," +
                            "state BLOB NULL)")
            ),
            new UpdateTo("0.0.0.17",
                    ddl("ALTER TABLE syncTasks ADD COLUMN errorTag TEXT(255) NULL"),
                    ddl("ALTER TABLE syncTasks ADD COLUMN error BLOB NULL")
            ),
            new UpdateTo("0.0.0.18", ddl("ALTER TABLE databases ADD COLUMN lockMode int DEFAULT 1")),
            new UpdateTo("0.0.0.19", ddl("ALTER TABLE databases ADD COLUMN isEncrypted int DEFAULT 0")),
            new UpdateTo("0.0.0.20", ddl("CREATE TABLE IF NOT EXISTS sync(db CHAR NOT NULL, sessNo INT NOT NULL, status INT NOT NULL, flags INT NOT NULL, created DATETIME NOT NULL, sent DATETIME, received DATETIME, PRIMARY KEY(db,sessNo))")),
            new UpdateTo("0.0.0.21",
                    ddl("CREATE TABLE tmp_databases(name char primary key, displayName char not null, userName\n" +
                            "            char not null, locationType int not null, active integer, syncPoint char null, MMMode int DEFAULT 0, loginTimeout int, securePassword int, daysPasswordIsActive int,\n" +
                            "            passwordFailureTimes int, syncType int, useGSMForContent int DEFAULT 0, lockMode int DEFAULT 1, isEncrypted int DEFAULT 0)"),
                    ddl("REPLACE INTO tmp_databases (name, displayName, userName, locationType, active, syncPoint, MMMode, loginTimeout, securePassword, daysPasswordIsActive, passwordFailureTimes,\n" +
                            "            syncType, useGSMForContent, lockMode, isEncrypted)\n" +
                            "            SELECT name, displayName, userName, locationType, active, syncPoint, MMMode, loginTimeout, securePassword, daysPasswordIsActive, passwordFailureTimes,\n" +
                            "            syncType, useGSMForContent, lockMode, isEncrypted FROM databases"),
                    ddl("DROP TABLE IF EXISTS databases"),
                    ddl("ALTER TABLE tmp_databases RENAME TO databases")
            ),
            new UpdateTo("0.0.0.22",
                    ddl("ALTER TABLE syncTasks RENAME TO tmp_syncTasks"),
                    ddl("CREATE TABLE syncTasks(taskId TEXT(255) NOT NULL,category TEXT(255) NOT NULL,priority INTEGER NOT NULL,attempt INT NOT NULL,state BLOB NULL, errorTag TEXT(255) NULL, error BLOB NULL, inPause int NOT NULL DEFAULT 0)"),
                    ddl("INSERT INTO syncTasks\n" +
                            "            SELECT taskId, category, priority, attempt, state, errorTag, error, 0\n" +
                            "            FROM tmp_syncTasks"),
                    ddl("DROP TABLE tmp_syncTasks")
            ),
            new UpdateTo("0.0.0.23", ddl("ALTER TABLE databases ADD COLUMN logLevel int DEFAULT 0")),
            new UpdateTo("0.0.0.24", ddl("ALTER TABLE visCoordStack ADD COLUMN isFinish bit NOT NULL DEFAULT 0")),
            new UpdateTo("0.0.0.25",
                    ddl("ALTER TABLE databases RENAME TO tmp_databases"),
                    ddl("CREATE TABLE databases(name char primary key, displayName char not null, userName char not null,\n" +
                            "            locationType int not null, active integer, syncPoint char null, MMMode int DEFAULT 0, loginTimeout int,\n" +
                            "            securePassword int, daysPasswordIsActive int, passwordFailureTimes int, syncType int,\n" +
                            "            useGSMForContent int DEFAULT 0, lockMode int DEFAULT 1, isEncrypted int DEFAULT 0, logLevel nvarchar(100) DEFAULT '0')"),
                    ddl("INSERT INTO databases (name, displayName, userName, locationType, active, syncPoint, MMMode, loginTimeout,\n" +
                            "            securePassword, daysPasswordIsActive, passwordFailureTimes, syncType, useGSMForContent, lockMode, isEncrypted, logLevel)\n" +
                            "            SELECT name, displayName, userName, locationType, active, syncPoint, MMMode, loginTimeout,\n" +
                            "            securePassword, daysPasswordIsActive, passwordFailureTimes, syncType, useGSMForContent, lockMode, isEncrypted, logLevel\n" +
                            "            FROM tmp_databases"),
                    ddl("DROP TABLE tmp_databases")
            ),
            new UpdateTo("0.0.0.26", ddl("CREATE TABLE IF NOT EXISTS userInfo(dbName char primary key, OrgStructureID nvarchar(255) not null, Cust_Id int null, Cust_Name text(50) null, ClientName text(100) null)")),
            new UpdateTo("2.68.7.10000",
                    on("select 1 where 'taskNo' not in(select name from pragma_table_info('sync'))", ddl("ALTER TABLE sync ADD COLUMN taskNo int DEFAULT 0")),
                    on("select 1 where 'readyToUse' not in(select name from pragma_table_info('databases'))", ddl("ALTER TABLE databases ADD COLUMN readyToUse int DEFAULT 1"))
            ),
            new UpdateTo("2.68.9.1", ddl("CREATE TABLE IF NOT EXISTS storage (name char primary key, value)")),
            new UpdateTo("2.68.12.1", ddl("CREATE TABLE IF NOT EXISTS dbIds (name char primary key, id char not null)")),
            new UpdateTo("2.70.1.1",
                    ddl("ALTER TABLE databases RENAME TO tmp_databases"),
                    ddl("CREATE TABLE IF NOT EXISTS `databases` (`name` TEXT NOT NULL, `displayName` TEXT NOT NULL, `userName` TEXT NOT NULL, `locationType` INTEGER NOT NULL, `active` INTEGER NOT NULL, `syncPoint` TEXT, `MMMode` INTEGER NOT NULL DEFAULT 0, `loginTimeout` INTEGER NOT NULL, `securePassword` INTEGER NOT NULL, `daysPasswordIsActive` INTEGER NOT NULL, `passwordFailureTimes` INTEGER NOT NULL, `syncType` INTEGER NOT NULL, `useGSMForContent` INTEGER NOT NULL DEFAULT 0, `lockMode` INTEGER NOT NULL DEFAULT 1, `logLevel` TEXT DEFAULT '0', `readyToUse` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`name`))"),
                    ddl("INSERT INTO databases SELECT `name`,`displayName`,`userName`,`locationType`,`active`,`syncPoint`,`MMMode`,`loginTimeout`,ifnull(`securePassword`,0),`daysPasswordIsActive`,ifnull(`passwordFailureTimes`,0),`syncType`,`useGSMForContent`,`lockMode`,`logLevel`,`readyToUse` FROM tmp_databases"),
                    ddl("DROP TABLE tmp_databases"),
                    ddl("ALTER TABLE storage RENAME TO tmp_storage"),
                    ddl("CREATE TABLE IF NOT EXISTS `storage` (`name` TEXT NOT NULL, `value` BLOB, PRIMARY KEY(`name`))"),
                    ddl("INSERT INTO storage SELECT * FROM tmp_storage"),
                    ddl("DROP TABLE tmp_storage"),
                    ddl("ALTER TABLE userInfo RENAME TO tmp_userInfo"),
                    ddl("CREATE TABLE IF NOT EXISTS `userInfo` (`dbName` TEXT NOT NULL, `OrgStructureID` TEXT NOT NULL, `Cust_Id` INTEGER NOT NULL, `Cust_Name` TEXT, `ClientName` TEXT, PRIMARY KEY(`dbName`))"),
                    ddl("INSERT INTO userInfo SELECT * FROM tmp_userInfo"),
                    ddl("DROP TABLE tmp_userInfo"),
                    ddl("ALTER TABLE eventCoordStack RENAME TO tmp_eventCoordStack"),
                    ddl("CREATE TABLE IF NOT EXISTS `eventCoordStack` (`SessionId` TEXT NOT NULL, `Stime` INTEGER NOT NULL, `Timeout` INTEGER NOT NULL, `Lat` REAL, `Lng` REAL, `Atime` REAL, `OverwriteNotSyncedCoordinates` INTEGER NOT NULL, `isFake` INTEGER NOT NULL, PRIMARY KEY(`SessionId`))"),
                    ddl("INSERT INTO eventCoordStack SELECT * FROM tmp_eventCoordStack"),
                    ddl("DROP TABLE tmp_eventCoordStack"),
                    ddl("ALTER TABLE print RENAME TO tmp_print"),
                    ddl("CREATE TABLE IF NOT EXISTS `print` (`type` INTEGER, `address` TEXT, `active` INTEGER NOT NULL, `printer` INTEGER, PRIMARY KEY(`type`))"),
                    ddl("INSERT INTO print SELECT * FROM tmp_print"),
                    ddl("DROP TABLE tmp_print"),
                    ddl("ALTER TABLE lastSync RENAME TO tmp_lastSync"),
                    ddl("CREATE TABLE IF NOT EXISTS `lastSync` (`name` TEXT NOT NULL, `syncPoint` TEXT, `server` TEXT, `host` TEXT, `port` INTEGER NOT NULL, `logmode` INTEGER NOT NULL, `addrType` INTEGER NOT NULL, `dlm` INTEGER, `syncType` INTEGER NOT NULL, PRIMARY KEY(`name`))"),
                    ddl("INSERT INTO lastSync SELECT * FROM tmp_lastSync"),
                    ddl("DROP TABLE tmp_lastSync"),
                    ddl("ALTER TABLE visCoordStack RENAME TO tmp_visCoordStack"),
                    ddl("CREATE TABLE IF NOT EXISTS `visCoordStack` (`OLCard_Id` INTEGER NOT NULL, `Stime` INTEGER, `Timeout` INTEGER, `Lat` REAL, `Lng` REAL, `Atime` INTEGER, `OverwriteNotSyncedCoordinates` INTEGER NOT NULL, `isFake` INTEGER NOT NULL, `isFinish` INTEGER NOT NULL, PRIMARY KEY(`OLCard_Id`))"),
                    ddl("INSERT INTO visCoordStack SELECT * FROM tmp_visCoordStack"),
                    ddl("DROP TABLE tmp_visCoordStack"),
                    ddl("CREATE TABLE IF NOT EXISTS `timeKeeper` (`id` INTEGER PRIMARY KEY NOT NULL, `bootTime` INTEGER NOT NULL, `deltaTime` INTEGER NOT NULL, `systemTime` INTEGER NOT NULL, `event` INTEGER NOT NULL, `lastGpsTime` INTEGER NOT NULL, `timeZone` INTEGER NOT NULL, `hash` TEXT)"),
                    on("select 1 from pragma_table_info('kepper_log')",
                            ddl("INSERT INTO timeKeeper(bootTime,deltaTime,systemTime,event,lastGpsTime,timeZone,hash) SELECT bt,dt,sst,ei,lgt,tz,h FROM kepper_log"),
                            ddl("DROP TABLE kepper_log")),
                    ddl("DROP TABLE IF EXISTS cashregister"),
                    ddl("CREATE TABLE IF NOT EXISTS `cashregister` (`id` INTEGER PRIMARY KEY NOT NULL, `Product_Id` INTEGER NOT NULL)"),
                    ddl("ALTER TABLE password RENAME TO tmp_password"),
                    ddl("CREATE TABLE IF NOT EXISTS `password` (`passwordId` INTEGER NOT NULL, `userPassword` TEXT, `lastFivePasswordsHistory` TEXT, `passwordEnterTries` INTEGER, `LastPasswordUpdate` REAL NOT NULL, `changePassword` INTEGER NOT NULL, PRIMARY KEY(`passwordId`))"),
                    ddl("INSERT INTO password SELECT * FROM tmp_password"),
                    ddl("DROP TABLE tmp_password")
            ),
            new UpdateTo("2.70.2.1",
                    ddl("ALTER TABLE syncTasks RENAME TO tmp_syncTasks"),
                    ddl("CREATE TABLE syncTasks(syncTaskId INTEGER  PRIMARY KEY AUTOINCREMENT, taskId TEXT(255) NOT NULL,category TEXT(255) NOT NULL,priority INTEGER NOT NULL,attempt INT NOT NULL,state BLOB NULL, errorTag TEXT(255) NULL, error BLOB NULL, inPause int NOT NULL DEFAULT 0)"),
                    ddl("INSERT INTO syncTasks\n(taskId, category, priority, attempt, state, errorTag, error, inPause) SELECT taskId, category, priority, attempt, state, errorTag, error, inPause FROM tmp_syncTasks "),
                    ddl("DROP TABLE tmp_syncTasks")
            ),
            new UpdateTo("2.70.11.1",
                    ddl("ALTER TABLE sync ADD COLUMN shardId int DEFAULT 0")
            ),
            new UpdateTo("2.72.1.1",
                    ddl("UPDATE lastSync SET syncType=1 WHERE syncType<1 AND length(ifnull(host,''))=0"),
                    ddl("UPDATE lastSync SET syncType=1, host='http://' || case when instr(host,'&&')>0 then substr(host,1,instr(host,'&&')-1) else host end || '/SyncServer/&&HTTPS', port=50050 WHERE syncType<1"),
                    ddl("DROP TABLE IF EXISTS licenses")
            ),
            new UpdateTo("2.73.1.1",
                    ddl("ALTER TABLE lastSync RENAME TO tmp_lastSync"),
                    ddl("CREATE TABLE IF NOT EXISTS `lastSync` (`name` TEXT NOT NULL, `addr` TEXT, `dlm` INTEGER, PRIMARY KEY(`name`))"),
                    ddl("INSERT INTO lastSync SELECT name, CASE WHEN INSTR(host,'&&TCP')>0 THEN 'https://' || SUBSTR(host,0,INSTR(host,'&&')) || '/SyncServer/' ELSE SUBSTR(host,0,INSTR(host,'&&')) END, dlm FROM tmp_lastSync"),
                    ddl("DROP TABLE tmp_lastSync"),
                    ddl("DROP TABLE IF EXISTS syncPoints"),
                    ddl("DROP TABLE IF EXISTS dbIds")
            ),
            new UpdateTo("2.73.2.1",
                    ddl("ALTER TABLE databases RENAME TO tmp_databases"),
                    ddl("CREATE TABLE IF NOT EXISTS databases(`name` TEXT NOT NULL, `displayName` TEXT NOT NULL, `userName` TEXT NOT NULL, `active` INTEGER NOT NULL, `MMMode` INTEGER NOT NULL, `loginTimeout` INTEGER NOT NULL, `securePassword` INTEGER NOT NULL, `daysPasswordIsActive` INTEGER NOT NULL, `passwordFailureTimes` INTEGER NOT NULL, `useGSMForContent` INTEGER NOT NULL, `lockMode` INTEGER NOT NULL, `logLevel` TEXT, `readyToUse` INTEGER NOT NULL, PRIMARY KEY(`name`))"),
                    ddl("INSERT INTO databases SELECT `name`,`displayName`,`userName`,`active`,`MMMode`,`loginTimeout`,`securePassword`,`daysPasswordIsActive`,`passwordFailureTimes`,`useGSMForContent`,`lockMode`,`logLevel`,`readyToUse` FROM tmp_databases"),
                    ddl("DROP TABLE tmp_databases")
            ),
            new UpdateTo("2.73.9.1",
                    ddl("DROP TABLE sync"),
                    ddl("CREATE TABLE sync(sessNo INTEGER PRIMARY KEY AUTOINCREMENT, db CHAR NOT NULL, status INT NOT NULL, flags INT NOT NULL, taskNo INT DEFAULT 0, shardId INT DEFAULT 0, isFirstSync INT NOT NULL DEFAULT 0, created DATETIME NOT NULL, sent DATETIME, received DATETIME)"),
                    ddl("ALTER TABLE eventCoordStack RENAME TO tmp_eventCoordStack"),
                    ddl("CREATE TABLE IF NOT EXISTS `eventCoordStack` (`SessionId` TEXT NOT NULL, `Stime` INTEGER NOT NULL, `Timeout` INTEGER NOT NULL, `Lat` REAL, `Lng` REAL, `Atime` REAL, `OverwriteNotSyncedCoordinates` INTEGER NOT NULL, `isFake` INTEGER NOT NULL, `isFinish` INTEGER NOT NULL, PRIMARY KEY(`SessionId`))"),
                    ddl("INSERT INTO eventCoordStack (SessionId, Stime, Timeout, Lat, Lng, Atime, OverwriteNotSyncedCoordinates, isFake, isFinish) SELECT SessionId, Stime, Timeout, Lat, Lng, Atime, OverwriteNotSyncedCoordinates, isFake, 0 FROM tmp_eventCoordStack"),
                    ddl("DROP TABLE tmp_eventCoordStack")
            ),
            new UpdateTo("2.73.16.1",
                    ddl("CREATE TABLE tmp_sync(sessNo INTEGER PRIMARY KEY AUTOINCREMENT, db CHAR NOT NULL, status INT NOT NULL, flags INT NOT NULL, taskNo INT DEFAULT 0, shardId INT DEFAULT 0, isFirstSync INT NOT NULL DEFAULT 0, mdbVersion CHAR NOT NULL DEFAULT '0000', created DATETIME NOT NULL, sent DATETIME, received DATETIME)"),
                    ddl("INSERT INTO tmp_sync SELECT sessNo, db, status, flags, taskNo, shardId, isFirstSync, '0000', created, sent, received FROM sync"),
                    ddl("DROP TABLE sync"),
                    ddl("ALTER TABLE tmp_sync RENAME TO sync")
            ),
    };

    /**
     * Builds one script entry, with the same result as calling the UpdateTo constructor.
     */
    private static UpdateTo updateTo(String ver, Step... steps) {
        return new UpdateTo(ver, steps);
    }

    /**
     * Wraps one statement, which is later executed unchanged with execSQL.
     */
    private static Ddl ddl(String sql) {
        return new Ddl(sql);
    }

    /**
     * Places steps behind a condition query; On.doJob decides when they run.
     */
    private static On on(String cond, Step... steps) {
        return new On(cond, steps);
    }

    /**
     * One script entry: the version the file reaches once its steps have run, together with those
     * steps.
     */
    private static class UpdateTo {
        public UpdateTo(String ver, Step... steps) {
            version = new Version(ver);
            this.steps = steps;
        }

        /**
         * Runs the steps in their listed order. It does not record the version; checkVersion
         * writes the target version into the view before any entry runs.
         */
        public void doJob(SQLiteDatabase db) {
            Log.e("MyF__", "Update to " + version.toString());
            for (Step step : steps) {
                step.doJob(db);
            }
        }

        /**
         * checkVersion compares this value to decide whether the entry is skipped, and the last
         * entry's value defines getRequiredVersion.
         */
        public final Version version;
        private final Step[] steps;
    }

    /**
     * A unit of work in the script. Ddl and On are its two kinds, and an On can nest further
     * steps, including other On steps.
     */
    private static abstract class Step {
        public abstract void doJob(SQLiteDatabase db);
    }

    /**
     * Holds a single statement of any kind, such as CREATE, INSERT, UPDATE or DROP, run as
     * written.
     */
    private static class Ddl extends Step {
        public Ddl(String sql) {
            this.sql = sql;
        }

        public void doJob(SQLiteDatabase db) {
            db.execSQL(sql);
        }

        private final String sql;
    }

    private static class On extends Step {
        public On(String cond, Step... steps) {
            this.cond = cond;
            this.steps = steps;
        }

        public void doJob(SQLiteDatabase db) {
            if (db.queryForLong(cond) == 1L) {
                for (Step step : steps) {
                    step.doJob(db);
                }
            }
        }

        private final String cond;
        private final Step[] steps;
    }

    /**
     * Reads the version stored in the file under the two schemes described at the version
     * constants.
     */
    private static Version getVersion(SQLiteDatabase db) {
        final Version version;
        final int v = db.getVersion();

        if (v < DB_VERSION_INITIAL)
            version = new Version(0, 0, 0, v);
        else {
            Version verVersion = null;
            // Reads the single row of the view written by checkVersion. If the query yields null,
            // the result falls back to 0.0.0.v, where v is the user_version.
            final String verString = db.queryForString("select version from dbVersion");
            if (verString != null)
                verVersion = new Version(verString);
            version = verVersion == null ? new Version(0, 0, 0, v) : verVersion;
        }
        return version;
    }

    public static Version getRequiredVersion() {
        return upgrade[upgrade.length - 1].version;
    }
}
