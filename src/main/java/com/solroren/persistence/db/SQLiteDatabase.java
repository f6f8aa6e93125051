/*
 * Serves every database call that Room and the project's helpers make, over one sqlite-jdbc
 * connection, con, guarded by the inherited lock. Each statement is prepared through prepare, run
 * under the lock and closed at once. Queries copy all rows into a WindowCursor before the lock is
 * released, so a returned cursor holds neither a statement nor the lock. The transaction calls
 * keep the same lock until the matching endTransaction, and insert, update, delete and compiled
 * statements build SQL text that ends up in execute.
 */
package com.solroren.persistence.db;

import android.content.ContentValues;
import android.database.AbstractWindowedCursor;
import android.database.Cursor;
import android.database.CursorWindow;
import android.database.SQLException;
import android.database.sqlite.SQLiteTransactionListener;
import android.os.CancellationSignal;
import android.util.Pair;

import androidx.sqlite.db.SimpleSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.solroren.sqlite.SQLiteException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The database object of the project's own open path (SQLiteOpenHelper) and of Room: the
 * sqlite-jdbc connection of com.solroren.sqlite.SQLiteDatabase with Android's behaviour on top.
 * Cursors hold a copy of the rows in a CursorWindow, so they convert types as Android's do.
 * Transactions nest per thread as on Android: only the outermost one commits, and it rolls back
 * when any level ended without setTransactionSuccessful. Other threads wait for its end.
 * execSQL/execBatch accept statements that return rows; execute returns the changed-row count.
 */
public class SQLiteDatabase extends com.solroren.sqlite.SQLiteDatabase implements ISQLiteDatabase, SupportSQLiteDatabase {

    /**
     * Indexed by Android's conflict constants, 0 to 5; the entry is spliced in right after INSERT
     * or UPDATE, so 5 gives INSERT OR REPLACE INTO.
     */
    private static final String[] CONFLICT = {"", " OR ROLLBACK", " OR ABORT", " OR FAIL", " OR IGNORE", " OR REPLACE"};

    /** Transaction levels of the thread holding the lock; true = marked successful. */
    private final ArrayDeque<boolean[]> transactions = new ArrayDeque<>();
    /**
     * Set when any level ends unmarked, and kept until the outermost endTransaction chooses
     * between COMMIT and ROLLBACK; it is reset when a new outermost transaction starts.
     */
    private boolean failedInner;

    SQLiteDatabase(String pathWithFlags, String key) {
        super(pathWithFlags, key);
    }

    // ---- statements ----------------------------------------------------------------------------

    @Override
    public void execSQL(String query, Object... args) throws SQLException {
        execute(query, args);
    }

    @Override
    public void execBatch(String query) throws SQLException {
        execSQL(query);
    }

    @Override
    public int execute(String query) throws SQLException {
        return execute(query, (Object[]) null);
    }

    @Override
    public int execute(String query, Object... args) throws SQLException {
        lock.lock();
        try (PreparedStatement ps = prepare(query, args)) {
            // When the statement produced rows, they are not read and 0 is returned; otherwise the
            // JDBC update count is returned.
            return ps.execute() ? 0 : ps.getUpdateCount();
        } catch (java.sql.SQLException e) {
            throw error(e);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public Cursor query(String query, Object... args) {
        lock.lock();
        try (PreparedStatement ps = prepare(query, args)) {
            // A statement with no result set, such as an UPDATE, gives an empty cursor with no
            // columns instead of failing.
            if (!ps.execute()) {
                return new WindowCursor(new String[0], new ArrayList<>());
            }
            try (ResultSet rs = ps.getResultSet()) {
                ResultSetMetaData md = rs.getMetaData();
                String[] cols = new String[md.getColumnCount()];
                for (int i = 0; i < cols.length; i++) {
                    // getColumnLabel returns the AS alias when one is given, so column names match
                    // the SQL's aliases.
                    cols[i] = md.getColumnLabel(i + 1);
                }
                List<Object[]> rows = new ArrayList<>();
                while (rs.next()) {
                    Object[] row = new Object[cols.length];
                    for (int i = 0; i < cols.length; i++) {
                        // JDBC columns are 1-based, while the copied row array is 0-based.
                        row[i] = rs.getObject(i + 1);
                    }
                    rows.add(row);
                }
                // All rows are copied before the finally block releases the lock, so the cursor
                // stays readable while other threads use the connection.
                return new WindowCursor(cols, rows);
            }
        } catch (java.sql.SQLException e) {
            throw error(e);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public Cursor query(String query) {
        return query(query, (Object[]) null);
    }

    @Override
    public Cursor query(SupportSQLiteQuery query) {
        // Room binds its arguments into a Bindings collector, which turns them into the positional
        // array that the string form of query takes.
        Bindings bindings = new Bindings();
        query.bindTo(bindings);
        return query(query.getSql(), bindings.args());
    }

    @Override
    public Cursor query(SupportSQLiteQuery query, CancellationSignal cancellationSignal) {
        // The cancellation signal is not consulted; the query runs to completion.
        return query(query);
    }

    /** First column of the first row; 0 when there is no row. */
    @Override
    public long queryForLong(String query, Object... args) {
        try (Cursor c = query(query, args)) {
            return c.moveToFirst() ? c.getLong(0) : 0;
        }
    }

    @Override
    public double queryForDouble(String query, Object... args) {
        try (Cursor c = query(query, args)) {
            // Both a missing row and a NULL value give 0.0.
            return c.moveToFirst() ? c.getDouble(0) : 0;
        }
    }

    /** First column of the first row; null when there is no row. */
    @Override
    public String queryForString(String query, Object... args) {
        try (Cursor c = query(query, args)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    @Override
    public byte[] queryForBlob(String query, Object... args) {
        try (Cursor c = query(query, args)) {
            return c.moveToFirst() ? c.getBlob(0) : null;
        }
    }

    @Override
    public void validateSql(String sql, CancellationSignal cancellationSignal) {
        lock.lock();
        try {
            // Preparing compiles the SQL without running it, so a syntax error or an unknown table
            // surfaces here.
            con.prepareStatement(sql).close();
        } catch (java.sql.SQLException e) {
            throw error(e);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public SupportSQLiteStatement compileStatement(String sql) {
        return new Statement(sql);
    }

    @Override
    public long insert(String table, int conflictAlgorithm, ContentValues values) throws SQLException {
        // args is filled in key-set order, so each ? lines up with its column; for example, keys
        // name and addr give INSERT INTO t(name,addr) VALUES(?,?).
        List<String> cols = new ArrayList<>(values.keySet());
        StringBuilder sql = new StringBuilder("INSERT").append(CONFLICT[conflictAlgorithm]).append(" INTO ").append(table).append('(');
        Object[] args = new Object[cols.size()];
        for (int i = 0; i < args.length; i++) {
            sql.append(i > 0 ? "," : "").append(cols.get(i));
            args[i] = values.get(cols.get(i));
        }
        sql.append(") VALUES(").append(String.join(",", java.util.Collections.nCopies(args.length, "?"))).append(')');
        lock.lock();
        try {
            // The lock is held across both calls so that no other thread's insert changes
            // last_insert_rowid in between. When no row changed, for example on a conflict under
            // OR IGNORE, the result is -1.
            return execute(sql.toString(), args) > 0 ? queryForLong("SELECT last_insert_rowid()") : -1;
        } finally {
            lock.unlock();
        }
    }

    @Override
    public int update(String table, int conflictAlgorithm, ContentValues values, String whereClause, Object[] whereArgs) {
        List<String> cols = new ArrayList<>(values.keySet());
        StringBuilder sql = new StringBuilder("UPDATE").append(CONFLICT[conflictAlgorithm]).append(' ').append(table).append(" SET ");
        List<Object> args = new ArrayList<>();
        for (int i = 0; i < cols.size(); i++) {
            sql.append(i > 0 ? "," : "").append(cols.get(i)).append("=?");
            args.add(values.get(cols.get(i)));
        }
        // The SET arguments come first and the where arguments after them, matching the order of
        // the ? marks in the built SQL.
        if (whereClause != null && !whereClause.isEmpty()) {
            sql.append(" WHERE ").append(whereClause);
        }
        if (whereArgs != null) {
            args.addAll(Arrays.asList(whereArgs));
        }
        return execute(sql.toString(), args.toArray());
    }

    @Override
    public int delete(String table, String whereClause, Object[] whereArgs) {
        // A null or empty where clause deletes every row; the result is the count of deleted rows.
        return execute("DELETE FROM " + table + (whereClause == null || whereClause.isEmpty() ? "" : " WHERE " + whereClause), whereArgs);
    }

    // ---- transactions --------------------------------------------------------------------------

    public void runInTransaction(Runnable body) {
        // If body throws, setTransactionSuccessful is skipped, so this level ends unmarked and the
        // outermost level rolls back; the exception still propagates.
        beginTransaction();
        try {
            body.run();
            setTransactionSuccessful();
        } finally {
            endTransaction();
        }
    }

    @Override
    public void beginTransaction() {
        // The lock is taken once per level and given back by the matching endTransaction, so a
        // thread keeps it for the whole outermost transaction, and other threads block here.
        lock.lock();
        // Only the outermost level issues SQL; a nested level just pushes a marker.
        if (transactions.isEmpty()) {
            try {
                execSQL("BEGIN IMMEDIATE");
            } catch (RuntimeException e) {
                // When BEGIN fails, the lock just taken is released, since no endTransaction will
                // follow.
                lock.unlock();
                throw e;
            }
            failedInner = false;
        }
        // Each level starts unmarked, and setTransactionSuccessful marks only the top entry.
        transactions.push(new boolean[1]);
    }

    @Override
    public void beginTransactionNonExclusive() {
        beginTransaction();
    }

    @Override
    public void beginTransactionWithListener(SQLiteTransactionListener listener) {
        // Both listener variants throw.
        throw new UnsupportedOperationException();
    }

    @Override
    public void beginTransactionWithListenerNonExclusive(SQLiteTransactionListener listener) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setTransactionSuccessful() {
        // This also throws on a thread that does not hold the lock, because inTransaction checks
        // the holder.
        if (!inTransaction()) {
            throw new IllegalStateException("no transaction pending");
        }
        transactions.peek()[0] = true;
    }

    @Override
    public void endTransaction() {
        if (!inTransaction()) {
            throw new IllegalStateException("no transaction pending");
        }
        try {
            // Example: outer and inner levels begin, the inner one ends unmarked, and the outer
            // one is marked successful. failedInner turns true at the inner pop, so the outer end
            // runs ROLLBACK.
            failedInner |= !transactions.pop()[0];
            if (transactions.isEmpty()) {
                execSQL(failedInner ? "ROLLBACK" : "COMMIT");
            }
        } finally {
            // The lock is released even if COMMIT or ROLLBACK throws, so a failed end does not
            // leave it held.
            lock.unlock();
        }
    }

    @Override
    public boolean inTransaction() {
        // The deque is shared, so the holder check keeps a thread from seeing another thread's
        // open transaction as its own.
        return lock.isHeldByCurrentThread() && !transactions.isEmpty();
    }

    @Override
    public boolean isDbLockedByCurrentThread() {
        return lock.isHeldByCurrentThread();
    }

    @Override
    public boolean yieldIfContendedSafely() {
        // This never yields, so a transaction keeps the lock until it ends.
        return false;
    }

    @Override
    public boolean yieldIfContendedSafely(long sleepAfterYieldDelay) {
        return false;
    }

    // ---- database properties -------------------------------------------------------------------

    @Override
    public void setVersion(int version) {
        execSQL("PRAGMA user_version=" + version);
    }

    @Override
    public long getMaximumSize() {
        // For example, 1000 pages of 4096 bytes give 4096000 bytes.
        return queryForLong("PRAGMA max_page_count") * getPageSize();
    }

    @Override
    public long setMaximumSize(long numBytes) {
        long pageSize = getPageSize();
        return queryForLong("PRAGMA max_page_count=" + (numBytes + pageSize - 1) / pageSize) * pageSize;
    }

    @Override
    public long getPageSize() {
        return queryForLong("PRAGMA page_size");
    }

    @Override
    public void setPageSize(long numBytes) {
        execSQL("PRAGMA page_size=" + numBytes);
    }

    @Override
    public boolean isReadOnly() {
        // This reports writable whatever flags opened the file.
        return false;
    }

    @Override
    public boolean isOpen() {
        try {
            return !con.isClosed();
        } catch (java.sql.SQLException e) {
            return false;
        }
    }

    @Override
    public boolean needUpgrade(int newVersion) {
        // An equal or lower version needs no upgrade.
        return newVersion > getVersion();
    }

    @Override
    public void setMaxSqlCacheSize(int cacheSize) {
        // statements are not cached
    }

    @Override
    public void setForeignKeyConstraintsEnabled(boolean enable) {
        execSQL("PRAGMA foreign_keys=" + (enable ? "ON" : "OFF"));
    }

    @Override
    public boolean enableWriteAheadLogging() {
        execSQL("PRAGMA journal_mode=WAL");
        return true;
    }

    @Override
    public void disableWriteAheadLogging() {
        execSQL("PRAGMA journal_mode=DELETE");
    }

    @Override
    public boolean isWriteAheadLoggingEnabled() {
        return "wal".equalsIgnoreCase(queryForString("PRAGMA journal_mode"));
    }

    @Override
    public List<Pair<String, String>> getAttachedDbs() {
        List<Pair<String, String>> dbs = new ArrayList<>();
        try (Cursor c = query("PRAGMA database_list")) {
            while (c.moveToNext()) {
                // database_list rows hold seq, name and file, so each pair is a schema name and
                // its file path.
                dbs.add(new Pair<>(c.getString(1), c.getString(2)));
            }
        }
        return dbs;
    }

    @Override
    public boolean isDatabaseIntegrityOk() {
        // Only the first result row is read; a healthy database reports the single row ok.
        return "ok".equalsIgnoreCase(queryForString("PRAGMA integrity_check"));
    }

    // ---- helpers -------------------------------------------------------------------------------

    /** Binds as Android does: whole numbers and booleans as integers, other objects as text. */
    private PreparedStatement prepare(String sql, Object[] args) throws java.sql.SQLException {
        // Every caller closes the returned statement as soon as it is done.
        PreparedStatement ps = con.prepareStatement(sql);
        for (int i = 0; args != null && i < args.length; i++) {
            Object a = args[i];
            if (a == null) {
                ps.setNull(i + 1, java.sql.Types.NULL);
            } else if (a instanceof Double || a instanceof Float) {
                ps.setDouble(i + 1, ((Number) a).doubleValue());
            } else if (a instanceof Number) {
                ps.setLong(i + 1, ((Number) a).longValue());
            } else if (a instanceof Boolean) {
                ps.setLong(i + 1, (Boolean) a ? 1 : 0);
            } else if (a instanceof byte[]) {
                ps.setBytes(i + 1, (byte[]) a);
            } else {
                // Anything else, such as a Character or an enum, binds as its toString text.
                ps.setString(i + 1, a.toString());
            }
        }
        return ps;
    }

    /** Rows copied into a CursorWindow large enough to hold them. */
    private static final class WindowCursor extends AbstractWindowedCursor {
        private final String[] columns;
        private final int count;

        WindowCursor(String[] columns, List<Object[]> rows) {
            this.columns = columns;
            this.count = rows.size();
            // The estimate is an 8192-byte base, plus per row 8 bytes and 16 per column, plus each
            // value's payload: 4 bytes per string character plus 1, the blob length, or 8 for
            // other values. For example, 3 rows of 2 long columns give 8192 + 40*3 + 6*8 = 8360.
            long size = 8192 + (8L + 16L * columns.length) * rows.size();
            for (Object[] row : rows) {
                for (Object v : row) {
                    size += v instanceof String ? 4L * ((String) v).length() + 1 : v instanceof byte[] ? ((byte[]) v).length : 8;
                }
            }
            CursorWindow window = new CursorWindow(null, size);
            window.setNumColumns(columns.length);
            for (int r = 0; r < count; r++) {
                // A failed allocRow or put means the estimate fell short; the exception leaves the
                // constructor, and no cursor is built.
                if (!window.allocRow()) {
                    throw new SQLiteException("Row " + r + " does not fit in the cursor window");
                }
                Object[] row = rows.get(r);
                for (int i = 0; i < columns.length; i++) {
                    Object v = row[i];
                    // Types map as in prepare: floating values as doubles, other Numbers as longs,
                    // byte arrays as blobs and the rest as text, so the Cursor getters convert
                    // them as Android's do.
                    boolean ok = v == null ? window.putNull(r, i)
                            : v instanceof Double || v instanceof Float ? window.putDouble(((Number) v).doubleValue(), r, i)
                            : v instanceof Number ? window.putLong(((Number) v).longValue(), r, i)
                            : v instanceof byte[] ? window.putBlob((byte[]) v, r, i)
                            : window.putString(v.toString(), r, i);
                    if (!ok) {
                        throw new SQLiteException("Row " + r + " does not fit in the cursor window");
                    }
                }
            }
            // The AbstractWindowedCursor getters read from this window from now on.
            setWindow(window);
        }

        @Override
        public int getCount() {
            // The count is fixed at construction, since every row is already in the window.
            return count;
        }

        @Override
        public String[] getColumnNames() {
            return columns;
        }
    }

    /** Collects the arguments a SupportSQLiteQuery binds. */
    private static class Bindings implements androidx.sqlite.db.SupportSQLiteProgram {
        private final List<Object> args = new ArrayList<>();

        /**
         * Indexes are 1-based; the list is padded with nulls up to the index, so binding 3 first
         * gives [null, null, v], and a later bind of 1 fills slot 0.
         */
        private void set(int index, Object value) {
            while (args.size() < index) {
                args.add(null);
            }
            args.set(index - 1, value);
        }

        Object[] args() {
            return args.toArray();
        }

        @Override
        public void bindNull(int index) {
            set(index, null);
        }

        @Override
        public void bindLong(int index, long value) {
            set(index, value);
        }

        @Override
        public void bindDouble(int index, double value) {
            set(index, value);
        }

        @Override
        public void bindString(int index, String value) {
            set(index, value);
        }

        @Override
        public void bindBlob(int index, byte[] value) {
            set(index, value);
        }

        @Override
        public void clearBindings() {
            // The next args() holds only what is bound after this call.
            args.clear();
        }

        /**
         * There is nothing to release, since the arguments are plain objects.
         */
        @Override
        public void close() {
        }
    }

    /** A compiled statement as Room uses it; it runs its SQL with the bound arguments. */
    private final class Statement extends Bindings implements SupportSQLiteStatement {
        private final String sql;

        /**
         * Only the SQL text is kept; each call below prepares it afresh, through execute or query,
         * with the current arguments.
         */
        Statement(String sql) {
            this.sql = sql;
        }

        @Override
        public void execute() {
            // The row count is dropped.
            SQLiteDatabase.this.execute(sql, args());
        }

        @Override
        public int executeUpdateDelete() {
            return SQLiteDatabase.this.execute(sql, args());
        }

        @Override
        public long executeInsert() {
            lock.lock();
            try {
                // As in insert, the lock covers the insert and the last_insert_rowid read, and the
                // result is -1 when no row changed.
                return SQLiteDatabase.this.execute(sql, args()) > 0 ? queryForLong("SELECT last_insert_rowid()") : -1;
            } finally {
                lock.unlock();
            }
        }

        @Override
        public long simpleQueryForLong() {
            // The bindings stay set after the call, so the statement can run again with the same
            // arguments.
            return queryForLong(sql, args());
        }

        @Override
        public String simpleQueryForString() {
            return queryForString(sql, args());
        }
    }
}
