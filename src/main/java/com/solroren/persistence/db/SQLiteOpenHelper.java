package com.solroren.persistence.db;

import android.content.Context;

import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.io.File;
import java.util.function.Supplier;

/**
 * Opens a database of the project's own kind (SQLiteDatabase) the way Android's helper does:
 * onConfigure, then onCreate/onUpgrade/onDowngrade in one transaction when the stored version
 * differs from the callback's, then onOpen. A callback version of Integer.MAX_VALUE means no
 * version handling: the version is neither checked nor written. The name is a path, or a name
 * under the databases folder, and may end in "?rowVersions=0". The password supplier is asked at
 * open time; a non-empty password is refused, since encryption is off.
 */
public class SQLiteOpenHelper implements SupportSQLiteOpenHelper {

    private final Context context;
    private final String name;
    private final Supplier<String> password;
    private final Callback callback;
    private boolean writeAheadLogging;
    private SQLiteDatabase db;

    public SQLiteOpenHelper(Context context, String name, Supplier<String> password, Callback callback) {
        this.context = context;
        this.name = name;
        this.password = password;
        this.callback = callback;
    }

    @Override
    public String getDatabaseName() {
        return name;
    }

    @Override
    public synchronized void setWriteAheadLoggingEnabled(boolean enabled) {
        writeAheadLogging = enabled;
        if (db != null && db.isOpen()) {
            if (enabled) {
                db.enableWriteAheadLogging();
            } else {
                db.disableWriteAheadLogging();
            }
        }
    }

    @Override
    public synchronized SQLiteDatabase getWritableDatabase() {
        if (db != null && db.isOpen()) {
            return db;
        }
        String path = new File(name).isAbsolute() ? name : context.getDatabasePath(name).getPath();
        File parent = new File(path).getAbsoluteFile().getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        SQLiteDatabase opened = new SQLiteDatabase(path, password == null ? null : password.get());
        try {
            callback.onConfigure(opened);
            if (writeAheadLogging) {
                opened.enableWriteAheadLogging();
            }
            int version = opened.getVersion();
            if (callback.version != Integer.MAX_VALUE && version != callback.version) {
                opened.beginTransaction();
                try {
                    if (version == 0) {
                        callback.onCreate(opened);
                    } else if (version > callback.version) {
                        callback.onDowngrade(opened, version, callback.version);
                    } else {
                        callback.onUpgrade(opened, version, callback.version);
                    }
                    opened.setVersion(callback.version);
                    opened.setTransactionSuccessful();
                } finally {
                    opened.endTransaction();
                }
            }
            callback.onOpen(opened);
        } catch (RuntimeException e) {
            opened.close();
            throw e;
        }
        db = opened;
        return db;
    }

    @Override
    public SQLiteDatabase getReadableDatabase() {
        return getWritableDatabase();
    }

    @Override
    public synchronized void close() {
        if (db != null && db.isOpen()) {
            db.close();
        }
        db = null;
    }

    /**
     * The helper's hooks. The base onDowngrade refuses, as Android's does; onCorruption deletes the
     * database files.
     */
    public abstract static class Callback {
        public final int version;

        public Callback(int version) {
            this.version = version;
        }

        public void onConfigure(SQLiteDatabase db) {
        }

        public abstract void onCreate(SQLiteDatabase db);

        public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            throw new com.solroren.sqlite.SQLiteException("Can't downgrade database from version " + oldVersion + " to " + newVersion);
        }

        public void onOpen(SQLiteDatabase db) {
        }

        public void onCorruption(SQLiteDatabase db) {
            String path = db.getPath();
            if (db.isOpen()) {
                db.close();
            }
            com.solroren.sqlite.SQLiteDatabase.deleteDatabase(new File(path));
        }
    }
}
