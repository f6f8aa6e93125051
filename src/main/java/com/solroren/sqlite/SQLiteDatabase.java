package com.solroren.sqlite;

import android.database.sqlite.SQLiteDatabase.CursorFactory;

import org.sqlite.Collation;
import org.sqlite.Function;

import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.Collator;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Supplier;

/**
 * The project's low-level SQLite connection, on org.xerial:sqlite-jdbc; it stands in for the
 * custom native SQLite of the former libsqlite module. Every connection has the functions the
 * generated SQL uses: curVersion(), newVersion(), enableVersion(on[, v]), newid(), uuid() and the
 * LOCALIZED collation. curVersion() is the highest rowid of [#rowversions] (0 without rows or
 * table); newVersion() is curVersion()+1, or v after enableVersion(0, v) until enableVersion(1).
 * Inserts and updates of every main table with a version column are stamped version=newVersion()
 * by temporary triggers, unless the path ends in "?rowVersions=0" and no enableVersion(0, v) is in
 * force; an update that sets version itself keeps its value. Encryption is off: a non-empty key is refused.
 */
public class SQLiteDatabase implements AutoCloseable {

    public static final String ROW_VERSIONS_OFF = "?rowVersions=0";

    protected final String path;
    protected final Connection con;
    /** Held per statement, and by a thread for the whole of its transaction. */
    protected final ReentrantLock lock = new ReentrantLock();
    private Long forcedVersion;
    private long schemaVersion = -1;
    private final boolean autoStamp;
    private Collator collator = Collator.getInstance();

    protected SQLiteDatabase(String pathWithFlags, String key) {
        checkKey(key);
        boolean rowVersions = !pathWithFlags.endsWith(ROW_VERSIONS_OFF);
        path = rowVersions ? pathWithFlags : pathWithFlags.substring(0, pathWithFlags.length() - ROW_VERSIONS_OFF.length());
        try {
            con = org.sqlite.JDBC.createConnection("jdbc:sqlite:" + path, new Properties());
            autoStamp = rowVersions;
            registerFunctions();
            installRowVersionTriggers();
        } catch (SQLException e) {
            throw error(e);
        }
    }

    public static SQLiteDatabase openOrCreateDatabase(File file, Supplier<String> password, CursorFactory factory) {
        return new SQLiteDatabase(file.getPath(), password == null ? null : password.get());
    }

    /**
     * Deletes the file with its -journal, -shm and -wal companions; true if anything was deleted.
     */
    public static boolean deleteDatabase(File file) {
        boolean deleted = file.delete();
        for (String suffix : new String[]{"-journal", "-shm", "-wal"}) {
            deleted |= new File(file.getPath() + suffix).delete();
        }
        return deleted;
    }

    protected static void checkKey(String key) {
        if (key != null && !key.isEmpty()) {
            throw new SQLiteException("Encrypted databases are not supported: encryption is off");
        }
    }

    protected static SQLiteException error(SQLException e) {
        return new SQLiteException(e.getMessage(), e);
    }

    /** Runs one or more statements; rows they return are discarded. */
    public void execSQL(String sql) {
        lock.lock();
        try (Statement s = con.createStatement()) {
            s.executeUpdate(sql);
            if (lock.getHoldCount() == 1 || "COMMIT".equals(sql)) // a transaction's new tables at its end
                installRowVersionTriggers();
        } catch (SQLException e) {
            throw error(e);
        } finally {
            lock.unlock();
        }
    }

    public int getVersion() {
        return (int) longForQuery("PRAGMA user_version");
    }

    public String getPath() {
        return path;
    }

    public void setLocale(Locale locale) {
        collator = Collator.getInstance(locale);
    }

    @Override
    public void close() {
        lock.lock();
        try {
            con.close();
        } catch (SQLException e) {
            throw error(e);
        } finally {
            lock.unlock();
        }
    }

    private long longForQuery(String sql) {
        lock.lock();
        try (Statement s = con.createStatement(); ResultSet r = s.executeQuery(sql)) {
            return r.next() ? r.getLong(1) : 0;
        } catch (SQLException e) {
            throw error(e);
        } finally {
            lock.unlock();
        }
    }

    private long curVersion() throws SQLException {
        try (Statement s = con.createStatement();
             ResultSet r = s.executeQuery("select ifnull(max(rowid),0) from main.[#rowversions]")) {
            return r.next() ? r.getLong(1) : 0;
        } catch (SQLException e) {
            if (e.getMessage() != null && e.getMessage().contains("no such table")) {
                return 0;
            }
            throw e;
        }
    }

    private long newVersion() throws SQLException {
        return forcedVersion != null ? forcedVersion : curVersion() + 1;
    }

    private void registerFunctions() throws SQLException {
        Function.create(con, "curVersion", new Function() {
            @Override
            protected void xFunc() throws SQLException {
                result(curVersion());
            }
        }, 0, Function.FLAG_DETERMINISTIC);
        Function.create(con, "newVersion", new Function() {
            @Override
            protected void xFunc() throws SQLException {
                result(newVersion());
            }
        }, 0, Function.FLAG_DETERMINISTIC);
        Function.create(con, "enableVersion", new Function() {
            @Override
            protected void xFunc() throws SQLException {
                forcedVersion = value_long(0) != 0 || args() < 2 ? null : value_long(1);
                result();
            }
        });
        Function.create(con, "stampVersion", new Function() {
            @Override
            protected void xFunc() throws SQLException {
                result(autoStamp || forcedVersion != null ? 1 : 0);
            }
        });
        Function guid = new Function() {
            @Override
            protected void xFunc() throws SQLException {
                result("{" + UUID.randomUUID().toString().toUpperCase(Locale.US) + "}");
            }
        };
        // distance(lat1, lon1, lat2, lon2): metres along the earth's surface, NULL while a coordinate is unknown
        Function.create(con, "distance", new Function() {
            @Override
            protected void xFunc() throws SQLException {
                for (int i = 0; i < 4; i++)
                    if (value_type(i) == 5) { // SQLITE_NULL
                        result();
                        return;
                    }
                double la1 = Math.toRadians(value_double(0)), la2 = Math.toRadians(value_double(2));
                double a = Math.pow(Math.sin((la2 - la1) / 2), 2) + Math.cos(la1) * Math.cos(la2)
                        * Math.pow(Math.sin(Math.toRadians(value_double(3) - value_double(1)) / 2), 2);
                result(2 * 6371000 * Math.asin(Math.sqrt(a)));
            }
        }, 4, Function.FLAG_DETERMINISTIC);
        Function.create(con, "newid", guid, 0);
        Function.create(con, "uuid", guid, 0);
        Collation.create(con, "LOCALIZED", new Collation() {
            @Override
            protected int xCompare(String a, String b) {
                return collator.compare(a, b);
            }
        });
    }

    private void installRowVersionTriggers() throws SQLException {
        long version = longForQuery("PRAGMA main.schema_version");
        if (version == schemaVersion)
            return;
        schemaVersion = version;
        List<String> tables = new ArrayList<>();
        try (Statement s = con.createStatement(); ResultSet r = s.executeQuery("select m.name from main.sqlite_master m"
                + " where m.type='table' and m.name not like 'sqlite%' and m.sql not like '%WITHOUT ROWID%'"
                + " and exists(select 1 from pragma_table_info(m.name) c where c.name like 'version')")) {
            while (r.next()) {
                tables.add(r.getString(1).replace("\"", "\"\""));
            }
        }
        try (Statement s = con.createStatement()) {
            for (String t : tables) {
                String stamp = " BEGIN UPDATE \"" + t + "\" SET version=newVersion() WHERE rowid=NEW.rowid; END";
                s.executeUpdate("CREATE TEMP TRIGGER IF NOT EXISTS \"#rv_i_" + t + "\" AFTER INSERT ON main.\"" + t + "\" WHEN stampVersion()" + stamp);
                s.executeUpdate("CREATE TEMP TRIGGER IF NOT EXISTS \"#rv_u_" + t + "\" AFTER UPDATE ON main.\"" + t + "\""
                        + " WHEN NEW.version IS OLD.version AND stampVersion()" + stamp);
            }
        }
    }
}
