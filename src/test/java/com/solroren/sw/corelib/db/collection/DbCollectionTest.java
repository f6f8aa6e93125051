/*
 * Checks that DbCollection turns each cursor row into a model by matching column names against
 * @Column annotations, including fields inherited from a base class. An in-memory MatrixCursor
 * supplies the rows, getItem and asList give back the models, and getItemId reads the id column.
 * The tests pin down type conversion, null handling and that every row of a longer cursor comes
 * back in order.
 */
package com.solroren.sw.corelib.db.collection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.MatrixCursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * Rows of a cursor read into models through their @Column fields.
 */
@RunWith(RobolectricTestRunner.class)
public class DbCollectionTest {

    /**
     * The id column sits on a superclass, so the mapping must also scan inherited fields.
     */
    public static class BaseModel {
        @Column(id = true, name = "Id")
        public long mId;
    }

    public static class OutletModel extends BaseModel {
        @Column(name = "Name")
        public String mName;
        @Column(name = "IsActive")
        public boolean mActive;
        @Column(name = "Debt", nil = true)
        public Double mDebt;
        /**
         * Starts at -1 so the test can tell a null cell, which must leave this primitive
         * untouched, from a stored zero.
         */
        @Column(name = "Visits", nil = true)
        public int mVisits = -1;
    }

    @Test
    public void rowsBecomeModelsWithTheirColumnValues() {
        // The header spells "name" in lower case while the field is annotated "Name"; the
        // assertion below still expects "Corner shop", so the lookup is expected to ignore case.
        MatrixCursor cursor = new MatrixCursor(new String[]{"Id", "name", "IsActive", "Debt", "Visits"});
        // IsActive arrives as the integer 1 or 0 and must read as true or false.
        cursor.addRow(new Object[]{7L, "Corner shop", 1, 12.5, 3});
        // Nulls in Debt and Visits: the boxed Double becomes null, while the int keeps its initial
        // -1.
        cursor.addRow(new Object[]{8L, "Kiosk", 0, null, null});

        DbCollection<OutletModel> collection = new DbCollection<>(OutletModel.class, cursor);
        assertEquals(2, collection.getCount());

        OutletModel first = collection.getItem(0);
        assertEquals(7L, first.mId);
        assertEquals("Corner shop", first.mName);
        assertTrue(first.mActive);
        assertEquals(12.5, first.mDebt, 0.0);
        assertEquals(3, first.mVisits);

        OutletModel second = collection.getItem(1);
        assertEquals("Kiosk", second.mName);
        assertFalse(second.mActive);
        assertNull(second.mDebt);
        assertEquals(-1, second.mVisits);
        // getItemId returns the Id column of the row, here 8.
        assertEquals(8L, collection.getItemId(1));
    }

    @Test
    public void asListKeepsEveryRowPastTheModelCache() {
        MatrixCursor cursor = new MatrixCursor(new String[]{"Id", "Name", "IsActive", "Debt", "Visits"});
        // Sixty rows, with Id given as an int rather than a long.
        for (int i = 0; i < 60; i++) {
            cursor.addRow(new Object[]{i, "Outlet " + i, 1, null, null});
        }

        List<OutletModel> outlets = new DbCollection<OutletModel>(OutletModel.class, cursor).asList();
        // A second DbCollection class from another package must read the same cursor the same way,
        // row by row.
        List<OutletModel> sameOutlets = new com.solroren.sw.core.db.collection.DbCollection<OutletModel>(OutletModel.class, cursor).asList();
        for (int i = 0; i < 60; i++) {
            assertEquals("Outlet " + i, outlets.get(i).mName);
            assertEquals("Outlet " + i, sameOutlets.get(i).mName);
        }
    }
}
