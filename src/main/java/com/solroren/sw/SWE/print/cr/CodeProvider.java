/*
 * Hands out small integer ids for product ids by storing each product in a cashregister table of
 * the settings database and using that row's rowid as the id. prepare creates the table and must
 * run before get or set. clean drops and recreates it, emptying every assignment. set inserts the
 * product and reads its id back through get.
 */
package com.solroren.sw.SWE.print.cr;

import android.database.Cursor;

import com.solroren.sw.db.DbEngineProvider;

import org.apache.log4j.Logger;

import ra.dbengine.CursorOrder;
import ra.dbengine.SqlCommand;
import ra.dbengine.interfaces.DbEngine;

public class CodeProvider {

    private static final Logger LOG = Logger.getLogger(CodeProvider.class);

    private static final String SQL_PREPARE = "CREATE TABLE IF NOT EXISTS cashregister (Product_Id int NOT NULL) ";
    private static final String SQL_CLEAN = "DROP TABLE IF EXISTS cashregister ";
    private static final String SQL_GET = "SELECT rowid FROM cashregister WHERE Product_Id = %d ";
    private static final String SQL_SET = "INSERT INTO cashregister (Product_Id) VALUES ( %d ) ";

    public static void prepare() {
        LOG.debug("Prepare code table for cash register id's");
        DbEngine engine = DbEngineProvider.getSettingsEngine();
        engine.execute(new SqlCommand(SQL_PREPARE));
    }

    public static void clean() {
        LOG.debug("Clean table for cash register id's");
        DbEngine engine = DbEngineProvider.getSettingsEngine();
        // Both statements are passed together, so the table is empty but present afterwards and
        // rowid numbering starts again from an empty table.
        engine.executeBlock(new SqlCommand(new String[]{SQL_CLEAN, SQL_PREPARE}));
    }

    public static int get(int productId) {
        // Stays -1 when the product has no row, which is what callers see for an unassigned
        // product.
        int cashRegisterId = -1;
        DbEngine engine = DbEngineProvider.getSettingsEngine();

        Cursor cur = engine.openCursor(
                new CursorOrder(new SqlCommand(String.format(SQL_GET, productId))));
        if (cur.moveToNext()) {
            cashRegisterId = cur.getInt(0);
        }
        cur.close();
        return cashRegisterId;
    }

    public static int set(int productId) {
        DbEngineProvider.getSettingsEngine().execute(new SqlCommand(String.format(SQL_SET, productId)));
        // Each call inserts a new row, even for a product that is already stored. The returned id
        // is the rowid of the first matching row the query yields.
        return get(productId);
    }
}
