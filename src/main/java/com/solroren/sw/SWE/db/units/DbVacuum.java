/*
 * Opens the database file at the given path read-write, compacts it with VACUUM, then closes it,
 * printing any SQLite error instead of throwing it.
 */
package com.solroren.sw.SWE.db.units;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

public class DbVacuum
{
    public static void Vacuum(String mDataBaseFullName)
    {
        try
        {
            SQLiteDatabase db = SQLiteDatabase.openDatabase(mDataBaseFullName, null, SQLiteDatabase.OPEN_READWRITE);
            // SQLite refuses VACUUM inside an open transaction.
            if(!db.inTransaction())
            {
                db.execSQL("VACUUM");
            }
            db.close();
        }
        catch (SQLiteException e)
        {
            e.printStackTrace();
        }
    }
}
