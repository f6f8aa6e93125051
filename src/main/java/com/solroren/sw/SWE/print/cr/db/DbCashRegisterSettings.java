/*
 * Reads and writes rows of the print table in the settings database. getType looks for a row whose
 * type is 100 or more, the range that holds the MINI-FP54 id of ECashRegistersType. getAddress
 * reads the address stored for a given type, so a caller can chain the two, and set writes a type
 * together with its address.
 */
package com.solroren.sw.SWE.print.cr.db;

import android.database.Cursor;

import com.solroren.sw.db.DbEngineProvider;

import ra.dbengine.CursorOrder;
import ra.dbengine.SqlCommand;
import ra.dbengine.interfaces.DbEngine;

public class DbCashRegisterSettings {

    public static int getType() {
        // Returns 0 when no row has a type of 100 or more; with several such rows, the first one
        // the cursor yields wins.
        int type = 0;
        DbEngine engine = getEngine();
        CursorOrder order = new CursorOrder(new SqlCommand("SELECT type FROM print WHERE type >= 100"));
        Cursor cur = engine.openCursor(order);

        if (cur.moveToFirst()) {
            type = cur.getInt(0);
        }

        return type;
    }

    public static String getAddress(int type) {
        // Stays null when no row has the requested type.
        String address = null;
        DbEngine engine = getEngine();
        CursorOrder order = new CursorOrder(new SqlCommand(String.format("SELECT address FROM print WHERE type = %d",type)));
        Cursor cur = engine.openCursor(order);

        if (cur.moveToFirst()) {
            address = cur.getString(0);
        }

        return address;
    }

    public static void set(int type, String address) {
        DbEngine engine = getEngine();
        // Escape quotes so the address cannot break out of the SQL string literal
        String escapedAddress = address == null ? null : address.replace("'", "''");
        // The row is always written with active set to 0, whatever was stored before.
        engine.execute(new SqlCommand(String.format("REPLACE INTO print (type, address, active) VALUES (%d, '%s', 0)", type, escapedAddress)));
    }

    private static DbEngine getEngine() {
        return DbEngineProvider.getSettingsEngine();
    }
}
