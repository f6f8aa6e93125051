package com.solroren.swe.sync.ie;

import android.content.Context;
import android.database.Cursor;

import com.solroren.persistence.db.ISQLiteDatabase;
import com.solroren.swe.sync.ie.interfaces.DeviceInfo;
import com.solroren.swe.sync.utils.IProgressListener;
import com.solroren.swe.sync.utils.ProgressTree;
import com.solroren.swe.sync.utils.ProgressTreeBase;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Creates, upgrades, exports and imports a main database.
 * <ul>
 * <li>Schema: the resource main_schema.sql beside this class: SQL statements, each ending with ';' at
 * the end of a line (a trigger with its END;), or separated by lines holding only ';'; '--' lines
 * between statements are comments. A new database gets all of them and user_version
 * {@link ClientGenerated#mRequiredDbVersion}.</li>
 * <li>Row versions: [#rowversions] is created with the schema. Each committed export adds a row of
 * type 'exp' to it, so that curVersion() moves on by one; each import adds a row of type 'imp'
 * with the package's smiId.</li>
 * <li>Export package (attached as exp): the tables of {@link ClientGenerated#execExport} plus
 * [#syncmeta](key, value).</li>
 * <li>Import package (attached as imp): [#syncmeta](key, value) with optional 'flags' and 'smiId';
 * every other table T is applied to main.T through {@link ClientExtra}: a table whose only column
 * is sql holds statements to run (its rows in [T+1]); otherwise its rows replace main rows by key,
 * and the keys listed in [T+1] get Status=9. Tables main lacks are skipped. A package whose flags
 * hold Regular_toClient first clears the synced tables.</li>
 * </ul>
 */
public class Client {

    public interface IUpgradeProgress {
        void setMax(int max);

        void setCurrentStep(int step);
    }

    public interface IOnExportDone {
        /**
         * @param hasUploadedData the export package holds at least one data table
         * @return true to keep the export (commit it), false to roll it back
         */
        boolean onExportDone(boolean hasUploadedData);
    }

    private static final String SCHEMA_RESOURCE = "main_schema.sql";
    private static final String ROW_VERSIONS = "create table if not exists main.[#rowversions](rowid integer primary key, type text, smiId text, dlm real)";
    private static final Pattern TABLE_CONSTRAINT = Pattern.compile("^(primary|unique|check|foreign|constraint)\\b", Pattern.CASE_INSENSITIVE);
    private static final Pattern TRIGGER = Pattern.compile("^\\s*create\\s+(?:temp\\w*\\s+)?trigger\\s", Pattern.CASE_INSENSITIVE);
    private static final Pattern CREATE = Pattern.compile(
            "^\\s*create\\s+(?:unique\\s+)?(table|index|view|trigger)\\s+(?:if\\s+not\\s+exists\\s+)?([\\[\"`]?[\\w#+]+[\\]\"`]?)",
            Pattern.CASE_INSENSITIVE);

    private final Context mContext;
    private final ClientDbParams mParams;
    private final DeviceInfo mDeviceInfo;
    private final ISQLiteDatabase mDb;

    public Client(Context context, ClientDbParams params, DeviceInfo deviceInfo, ISQLiteDatabase db) {
        mContext = context;
        mParams = params;
        mDeviceInfo = deviceInfo;
        mDb = db;
    }

    /**
     * Creates the whole schema in an empty database and sets its version.
     */
    public static void createDb(Context context, ISQLiteDatabase db) {
        db.beginTransaction();
        try {
            for (String sql : schemaStatements())
                db.execSQL(sql);
            db.execSQL(ROW_VERSIONS);
            db.setVersion(ClientGenerated.mRequiredDbVersion);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Brings an existing database to the schema: missing tables, indexes and columns are added
     * (columns with ALTER TABLE ADD COLUMN and their definition from the schema), views and
     * triggers are created anew; then the version is set.
     */
    public static void upgradeDb(Context context, ISQLiteDatabase db, IUpgradeProgress progress) {
        List<String> statements = schemaStatements();
        if (progress != null)
            progress.setMax(statements.size());
        db.beginTransaction();
        try {
            for (int i = 0; i < statements.size(); i++) {
                upgradeStatement(db, statements.get(i));
                if (progress != null)
                    progress.setCurrentStep(i + 1);
            }
            db.execSQL(ROW_VERSIONS);
            db.setVersion(ClientGenerated.mRequiredDbVersion);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private static void upgradeStatement(ISQLiteDatabase db, String sql) {
        Matcher m = CREATE.matcher(sql);
        if (!m.find()) {
            db.execSQL(sql);
            return;
        }
        String kind = m.group(1).toLowerCase();
        String name = m.group(2).replaceAll("[\\[\\]\"`]", "");
        if (db.queryForLong("select count(*) from main.sqlite_master where type=? and name=? collate nocase", kind, name) == 0) {
            db.execSQL(sql);
        } else if (kind.equals("table")) {
            List<String> have = new ArrayList<>();
            try (Cursor c = db.query("select name from pragma_table_xinfo(?, 'main')", name)) {
                while (c.moveToNext())
                    have.add(c.getString(0));
            }
            for (String def : columnDefs(sql, m.end(2))) {
                if (!TABLE_CONSTRAINT.matcher(def).find() && !containsIgnoreCase(have, def.split("\\s+")[0].replaceAll("[\\[\\]\"`]", "")))
                    db.execSQL("alter table main.[" + name + "] add column " + def);
            }
        } else if (!kind.equals("index")) {
            db.execSQL("drop " + kind + " main.[" + name + "]");
            db.execSQL(sql);
        }
    }

    /**
     * The column and constraint definitions of a CREATE TABLE statement, split at the commas of the
     * outer parentheses that follow position from.
     */
    private static List<String> columnDefs(String sql, int from) {
        List<String> defs = new ArrayList<>();
        int depth = 0, start = sql.indexOf('(', from) + 1;
        for (int i = start; i < sql.length() && depth >= 0; i++) {
            char ch = sql.charAt(i);
            if (ch == '(') {
                depth++;
            } else if (ch == ')' && depth > 0) {
                depth--;
            } else if ((ch == ',' || ch == ')') && depth == 0) {
                defs.add(sql.substring(start, i).trim());
                start = i + 1;
                depth = ch == ')' ? -1 : 0;
            }
        }
        return defs;
    }

    public HashedFile getExportDb() {
        return mParams.getExpDb();
    }

    public void attachDb(File file, String alias) {
        mDb.execSQL("attach database ? as " + alias, file.getAbsolutePath());
    }

    private void detachDb(String alias) {
        mDb.execSQL("detach database " + alias);
    }

    /**
     * Writes the package description into exp.[#syncmeta]; exp must be attached.
     *
     * @param extra further key/value pairs, may be null
     */
    public void addSyncMeta(int flags, int shardId, int sessNo, String fcmToken, Map<String, String> extra) {
        Map<String, Object> meta = new LinkedHashMap<>();
        meta.put("db", mParams.getDbName());
        meta.put("flags", flags);
        meta.put("shardId", shardId);
        meta.put("sessNo", sessNo);
        meta.put("fcmToken", fcmToken);
        meta.put("appVersion", ClientGenerated.mAppVersion.toString());
        meta.put("schemaVersion", ClientGenerated.mSchemaVersion);
        meta.put("clientDbVersion", ClientGenerated.mClientDbVersion);
        meta.put("deviceModel", mDeviceInfo.deviceModel());
        meta.put("deviceName", mDeviceInfo.deviceName());
        meta.put("osVersion", mDeviceInfo.clientOsVersion());
        meta.put("connectionType", mDeviceInfo.getConnectionType());
        if (extra != null)
            meta.putAll(extra);
        mDb.execSQL("create table if not exists exp.[#syncmeta](key text primary key, value)");
        for (Map.Entry<String, Object> e : meta.entrySet())
            mDb.execSQL("replace into exp.[#syncmeta](key, value) values(?, ?)", e.getKey(), e.getValue());
    }

    /**
     * Fills the export package of the current sessNo with the rows written since the last export.
     */
    public void execExport(int flags, int shardMask, String fcmToken, IOnExportDone onExportDone, IProgressListener listener) {
        attachDb(getExportDb(), "exp");
        try {
            mDb.beginTransaction();
            try {
                ClientGenerated.execExport(mContext, flags, shardMask, mDb, new ProgressTree(listener));
                addSyncMeta(flags, shardMask, mParams.getSessNo(), fcmToken, null);
                boolean hasData = mDb.queryForLong("select count(*) from exp.sqlite_master where type='table' and name not like '#%'") > 0;
                if (onExportDone.onExportDone(hasData)) {
                    mDb.execSQL("insert into [#rowversions](type, dlm) values('exp', julianday('now'))");
                    mDb.setTransactionSuccessful();
                }
            } finally {
                mDb.endTransaction();
            }
        } finally {
            detachDb("exp");
        }
    }

    /**
     * Applies the downloaded package of the given sessNo to the main database.
     */
    public void execImport(int sessNo, IProgressListener listener) {
        mParams.setSessNo(sessNo);
        ProgressTree progress = new ProgressTree(listener);
        attachDb(mParams.getImpDb(), "imp");
        try {
            mDb.beginTransaction();
            try {
                Map<String, String> meta = new LinkedHashMap<>();
                if (ClientExtra.isTableExists(mDb, "imp", "#syncmeta")) {
                    try (Cursor c = mDb.query("select key, value from imp.[#syncmeta]")) {
                        while (c.moveToNext())
                            meta.put(c.getString(0), c.getString(1));
                    }
                }
                String flags = meta.get("flags");
                if (flags != null && (Integer.parseInt(flags) & ClientGenerated.SyncFlags.Regular_toClient) != 0)
                    ClientGenerated.cleanupTables(mDb);
                progress.setProgress(10);
                importTables(progress.getSubProgress(0.9));
                long before = mDb.queryForLong("select curVersion()");
                mDb.execSQL("insert into [#rowversions](type, smiId, dlm) values('imp', ?, julianday('now'))", meta.get("smiId"));
                if (mDb.queryForLong("select curVersion()") != before)
                    keepPendingRows(before);
                mDb.setTransactionSuccessful();
            } finally {
                mDb.endTransaction();
            }
        } finally {
            detachDb("imp");
        }
        progress.setProgress(100);
    }

    /**
     * When the import row advanced curVersion(), rows written since the last export (and rows put
     * off to the next one) move up with it, so the next export still picks them.
     */
    private void keepPendingRows(long before) {
        List<String> tables = new ArrayList<>();
        try (Cursor c = mDb.query("select m.name from main.sqlite_master m where m.type='table'"
                + " and exists(select 1 from pragma_table_info(m.name) c where c.name like 'version')")) {
            while (c.moveToNext())
                tables.add(c.getString(0));
        }
        for (String t : tables)
            mDb.execSQL("update main.[" + t + "] set version=version+1 where version>?", before);
    }

    private void importTables(ProgressTreeBase progress) {
        Set<String> tables = new LinkedHashSet<>();
        try (Cursor c = mDb.query("select name from imp.sqlite_master where type='table' and name not like '#%'")) {
            while (c.moveToNext())
                tables.add(c.getString(0).endsWith("+1") ? c.getString(0).substring(0, c.getString(0).length() - 2) : c.getString(0));
        }
        for (String t : tables) {
            List<String> impCols = columns(mDb, "imp", t);
            if (impCols.size() == 1 && impCols.get(0).equalsIgnoreCase("sql")) {
                ClientExtra.importWithRefreshSchema(t, mDb);
            } else if (ClientExtra.isTableExists(mDb, "main", t)) {
                List<String> mainCols = columns(mDb, "main", t);
                StringBuilder cols = new StringBuilder();
                for (String col : impCols)
                    if (containsIgnoreCase(mainCols, col))
                        cols.append(cols.length() > 0 ? "," : "").append('[').append(col).append(']');
                if (ClientExtra.isTableExists(mDb, "imp", t + "+1")) {
                    StringBuilder keys = new StringBuilder(), where = new StringBuilder();
                    try (Cursor c = mDb.query("select name from pragma_table_info(?, 'main') where pk>0 order by pk", t)) {
                        while (c.moveToNext()) {
                            keys.append(keys.length() > 0 ? "," : "").append('[').append(c.getString(0)).append(']');
                            where.append(where.length() > 0 ? " and " : "").append("s.[").append(c.getString(0)).append("]=[")
                                    .append(t).append("].[").append(c.getString(0)).append(']');
                        }
                    }
                    ClientExtra.importWithUpdateAndStatus(t, cols.toString(), keys.toString(), where.toString(), mDb);
                } else if (cols.length() > 0) {
                    ClientExtra.importWithUpdate(t, cols.toString(), mDb);
                }
            }
            progress.addProgress(100.0 / tables.size());
        }
        progress.setProgress(100);
    }

    private static List<String> columns(ISQLiteDatabase db, String schema, String table) {
        List<String> cols = new ArrayList<>();
        try (Cursor c = db.query("select name from pragma_table_info(?, ?)", table, schema)) {
            while (c.moveToNext())
                cols.add(c.getString(0));
        }
        return cols;
    }

    private static boolean containsIgnoreCase(List<String> list, String s) {
        for (String x : list)
            if (x.equalsIgnoreCase(s))
                return true;
        return false;
    }

    private static List<String> schemaStatements() {
        try (InputStream in = Client.class.getResourceAsStream(SCHEMA_RESOURCE)) {
            if (in == null)
                throw new IllegalStateException(SCHEMA_RESOURCE + " is missing");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; )
                out.write(buf, 0, n);
            List<String> statements = new ArrayList<>();
            StringBuilder cur = new StringBuilder();
            for (String line : (new String(out.toByteArray(), StandardCharsets.UTF_8) + "\n;").split("\n")) {
                String t = line.trim();
                if (cur.length() == 0 && (t.isEmpty() || t.startsWith("--")))
                    continue;
                cur.append(line).append('\n');
                boolean trigger = TRIGGER.matcher(cur).find();
                if (t.equals(";") || (t.endsWith(";") && (!trigger || t.toUpperCase().endsWith("END;")))) {
                    String sql = cur.toString().trim();
                    sql = sql.substring(0, sql.length() - 1).trim();
                    if (!sql.isEmpty())
                        statements.add(sql);
                    cur.setLength(0);
                }
            }
            return statements;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
