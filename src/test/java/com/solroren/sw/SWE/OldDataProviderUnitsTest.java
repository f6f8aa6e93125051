/*
 * Checks two units of the older data layer against a fresh main database. The first builds a
 * questionnaire's working set from a document row. The second reads sync log rows back through the
 * content resolver. setUp runs before each test: it makes the database file, then opens it in the
 * settings and afterwards in the main provider.
 */
package com.solroren.sw.SWE;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.db.units.Questionnaire.DbQResponses;
import com.solroren.sw.general.questionnaire.QRModel;
import com.solroren.sw.module.login.LoginTestApp;
import com.solroren.sw.ordering.Visit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** Units of the old data provider (SWContentProvider), queried through the content resolver as their callers do. */
@RunWith(RobolectricTestRunner.class)
public class OldDataProviderUnitsTest {

    @Before
    public void setUp() {
        File file = LoginTestApp.createMainDb("olddata");
        Visit.active("olddata"); // as the login does: the old data layer opens the settings' active database
        MainDbProvider.setActive(file);
    }

    @Test
    public void workingSetOfADocumentIsMade() {
        // Only the id and name are filled in, and the test checks that makeWorkingSet carries that
        // name into the model it returns.
        MainDbProvider.execSQL("insert into tblDocuments(Document_id, Name) values(?, ?)", "Q1", "Shelf check");
        QRModel model = DbQResponses.makeWorkingSet("Q1", false);
        assertNotNull(model);
        assertEquals("Shelf check", model.getName());
    }

    @Test
    public void syncLogRowsHaveTheirOwnIds() {
        ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
        Uri log = Uri.parse("content://com.softserveinc.ssbs.swdata/dbsynclog/");
        // Emptying the log first makes the two rows written below the only ones the query can
        // return.
        cr.delete(Uri.withAppendedPath(log, "clean_log"), null, null);
        for (String message : new String[]{"started", "finished"}) { // written in the same second
            ContentValues v = new ContentValues();
            v.put("time", "2024-03-01 10:00:00");
            v.put("level", "Info");
            v.put("message", message);
            cr.insert(Uri.withAppendedPath(log, "write_message"), v);
        }
        // _id is asked for first, so column 0 of each row is the row id.
        try (Cursor c = cr.query(Uri.withAppendedPath(log, "get_sync_log"), new String[]{"_id", "message"}, null, null, null)) {
            c.moveToFirst();
            long first = c.getLong(0);
            c.moveToNext();
            // Equal timestamps must still give distinct, consecutive ids: if the first row reads
            // 5, the second must read 6.
            assertEquals(first + 1, c.getLong(0));
        }
    }
}
