/*
 * Builds this package's SQLiteOpenHelper for either an androidx SupportSQLiteOpenHelper
 * configuration or a plain context and name. Each helper gets a password supplier that calls
 * getPassword with the database name, and a callback wrapper that forwards every lifecycle event
 * to the androidx callback when one is given. Without one, configure, downgrade, open and
 * corruption fall back to the helper's default behaviour. Subclasses supply passwords by
 * overriding getPassword.
 */
package com.solroren.persistence.db;

import android.content.Context;

import androidx.sqlite.db.SupportSQLiteOpenHelper;

public class SQLiteOpenHelperFactory implements SupportSQLiteOpenHelper.Factory {

    @Override
    public SQLiteOpenHelper create(SupportSQLiteOpenHelper.Configuration configuration) {
        // The password is not read here; the lambda calls getPassword with the configured name
        // only when the helper invokes it.
        return new SQLiteOpenHelper(configuration.context, configuration.name, () -> getPassword(configuration.name),
                getCallbacks(configuration.callback));
    }

    public SQLiteOpenHelper create(Context context, String name) {
        // Passing null makes the wrapper use its no-callback defaults, including Integer.MAX_VALUE
        // as the version.
        return new SQLiteOpenHelper(context, name, () -> getPassword(name),
                getCallbacks(null));
    }

    protected SQLiteOpenHelper.Callback getCallbacks(SupportSQLiteOpenHelper.Callback aCb) {
        SQLiteOpenHelper.Callback callbackWrapper;
        // The wrapper's version comes from the androidx callback, or is Integer.MAX_VALUE when
        // there is none.
        callbackWrapper = new SQLiteOpenHelper.Callback(aCb != null ? aCb.version : Integer.MAX_VALUE) {
            @Override
            public void onConfigure(SQLiteDatabase db) {
                if (aCb != null)
                    aCb.onConfigure(db);
                else
                    super.onConfigure(db);
            }

            @Override
            public void onCreate(SQLiteDatabase db) {
                // With no androidx callback, create and upgrade do nothing, unlike the other
                // events, which fall back to super.
                if (aCb != null)
                    aCb.onCreate(db);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                if (aCb != null)
                    aCb.onUpgrade(db, oldVersion, newVersion);
            }

            @Override
            public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                if (aCb != null)
                    aCb.onDowngrade(db, oldVersion, newVersion);
                else
                    super.onDowngrade(db, oldVersion, newVersion);
            }

            @Override
            public void onOpen(SQLiteDatabase db) {
                if (aCb != null)
                    aCb.onOpen(db);
                else
                    super.onOpen(db);
            }

            @Override
            public void onCorruption(SQLiteDatabase dbObj) {
                if (aCb != null)
                    aCb.onCorruption(dbObj);
                else
                    super.onCorruption(dbObj);
            }
        };

        return callbackWrapper;
    }

    /**
     * Override this method to get db password
     *
     * @param dbName name  of database
     * @return password string
     */
    protected String getPassword(String dbName) {
        return null;
    }
}
