/*
 * Robolectric tests that build the main database with Client.createDb before each test, then run
 * Client's export and import against real database files located through the shared
 * ClientDbParams. Test rows are written through a connection opened without the rowVersions=0
 * suffix, while the setup and every Client call use a connection with it. Each export or import
 * first sets the session number on params, and the package paths are read after that call. The
 * export helper checks the package's metadata and the hasData callback and returns the exported
 * coordinate ids. The import helper writes a package with flags and smiId in [#syncmeta] and
 * applies it.
 */
package com.solroren.swe.sync.ie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import com.solroren.persistence.db.SQLiteDatabase;
import com.solroren.persistence.db.SQLiteOpenHelper;
import com.solroren.swe.sync.ie.interfaces.DeviceInfo;
import com.solroren.swe.sync.utils.IProgressListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Creating a main database, exporting what changed since the last export, importing a package. */
@RunWith(RobolectricTestRunner.class)
public class ClientTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final ClientDbParams params = new ClientDbParams(ctx, "demo");
    /**
     * One-element array so the anonymous listener can keep the last percent; each helper asserts
     * it reached 100 once the run ends.
     */
    private final double[] progress = new double[1];
    private final IProgressListener listener = new IProgressListener() {
        // Never cancels, so every export and import runs to the end.
        public boolean isCanceled() { return false; }
        public void onProgress(double percent) { progress[0] = percent; }
    };
    private final DeviceInfo device = new DeviceInfo() {
        public String deviceModel() { return "model"; }
        public String deviceName() { return "device"; }
        public String clientOsVersion() { return "15"; }
        public int getConnectionType() { return 1; }
    };

    private SQLiteDatabase open(String path) {
        // Version Integer.MAX_VALUE with empty callbacks, so the schema comes only from
        // Client.createDb and Client.upgradeDb.
        return new SQLiteOpenHelper(ctx, path, null, new SQLiteOpenHelper.Callback(Integer.MAX_VALUE) {
            public void onCreate(SQLiteDatabase db) { }
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) { }
        }).getWritableDatabase();
    }

    private SQLiteDatabase main(boolean rowVersions) {
        // With rowVersions true the path has no suffix; writeCoordinate and the image insert use
        // that form for the rows an export must pick up.
        return open(params.getMainDb().getPath() + (rowVersions ? "" : "?rowVersions=0"));
    }

    @Before
    public void createDb() {
        try (SQLiteDatabase db = main(false)) {
            Client.createDb(ctx, db);
            // A freshly created database must already carry the version the generated code
            // requires.
            assertEquals(ClientGenerated.mRequiredDbVersion, db.getVersion());
        }
    }

    private void writeCoordinate(long olId) {
        try (SQLiteDatabase db = main(true)) {
            // Every row gets the same position, time and SyncStatus 1, so only OL_Id tells the
            // rows apart in the export's id list.
            db.execSQL("insert into tblOutletCoordinates(OL_Id, Latitude, Longitude, Precision, Dlm, SyncStatus) values(?,?,?,?,?,1)",
                    olId, 50.45, 30.52, 10, "2024-05-01 10:00:00");
        }
    }

    private List<Long> export(int sessNo) {
        return export(sessNo, ClientGenerated.SyncFlags.FastSync_toServer);
    }

    /** Exports the groups of flags as session sessNo; returns the exported coordinate rows. */
    private List<Long> export(int sessNo, int flags) {
        // The exp file path read below comes from params after this call, so the session number
        // must be set first.
        params.setSessNo(sessNo);
        boolean[] hasData = new boolean[1];
        try (SQLiteDatabase db = main(false)) {
            new Client(ctx, params, device, db).execExport(flags, 0, "fcm",
                    has -> {
                        hasData[0] = has;
                        return true;
                    }, listener);
        }
        assertEquals(100.0, progress[0], 1e-6);
        try (SQLiteDatabase exp = open(params.getExpDb().getPath() + "?rowVersions=0")) {
            // Every export package is expected to carry 16 preference rows.
            assertEquals(16, exp.queryForLong("select count(*) from [#prefs]"));
            assertEquals("demo", exp.queryForString("select value from [#syncmeta] where key='db'"));
            assertEquals(sessNo, exp.queryForLong("select value from [#syncmeta] where key='sessNo'"));
            List<Long> ids = new ArrayList<>();
            // The table is present only when coordinates were exported; otherwise the helper
            // returns an empty list.
            if (exp.queryForLong("select count(*) from sqlite_master where name='tblOutletCoordinates'") > 0) {
                try (Cursor c = exp.query("select OL_Id from tblOutletCoordinates order by OL_Id")) {
                    while (c.moveToNext())
                        ids.add(c.getLong(0));
                }
            }
            // hasData must be true exactly when the package holds a table whose name does not
            // start with #, that is, besides the metadata tables.
            assertEquals(exp.queryForLong("select count(*) from sqlite_master where type='table' and name not like '#%'") > 0, hasData[0]);
            return ids;
        }
    }

    /** Writes an import package for sessNo and applies it. */
    private void importPackage(int sessNo, int flags, String... sql) {
        params.setSessNo(sessNo);
        File file = params.getImpDb();
        try (SQLiteDatabase imp = open(file.getPath() + "?rowVersions=0")) {
            // The package carries only [#syncmeta] plus the tables created by the given
            // statements.
            imp.execSQL("create table [#syncmeta](key text primary key, value)");
            // smiId differs per session, for example a1b2c3-4; importFillsTables reads these
            // values back from [#rowversions].
            imp.execSQL("insert into [#syncmeta] values('flags', ?), ('smiId', ?)", flags, "a1b2c3-" + sessNo);
            for (String s : sql)
                imp.execSQL(s);
        }
        try (SQLiteDatabase db = main(false)) {
            new Client(ctx, params, device, db).execImport(sessNo, listener);
        }
        assertEquals(100.0, progress[0], 1e-6);
    }

    @Test
    public void exportPicksRowsWrittenSinceLastExport() {
        writeCoordinate(101);
        writeCoordinate(102);
        // Export 1 sends 101 and 102, export 2 only 103, and export 3 nothing, because each export
        // takes only rows written since the previous one.
        assertEquals(Arrays.asList(101L, 102L), export(1));
        writeCoordinate(103);
        assertEquals(Collections.singletonList(103L), export(2));
        assertEquals(Collections.emptyList(), export(3));

        // a row written before an import is still sent by the export after it
        writeCoordinate(104);
        // Session 4 is an import; row 104, written before it, must still go out in export 5.
        importPackage(4, 0, "create table tblCustomers(Cust_id, Cust_Name)", "insert into tblCustomers values(1, 'Shop')");
        assertEquals(Collections.singletonList(104L), export(5));
    }

    @Test
    public void rowsOfAGroupNotExportedWaitForItsExport() {
        try (SQLiteDatabase db = main(true)) {
            // An image row waits in its own group: the FastSync export at session 1 leaves it out,
            // and the Images_toServer export at session 2 sends it but none of the coordinates
            // already sent.
            db.execSQL("insert into tblOutletImagesS(ImageID, SyncStatus) values('{IMAGE-1}', 1)");
        }
        writeCoordinate(201);
        assertEquals(Collections.singletonList(201L), export(1));
        params.setSessNo(1);
        try (SQLiteDatabase exp = open(params.getExpDb().getPath() + "?rowVersions=0")) {
            assertEquals(0, exp.queryForLong("select count(*) from sqlite_master where name='tblOutletImagesS'"));
        }
        assertEquals(Collections.emptyList(), export(2, ClientGenerated.SyncFlags.Images_toServer));
        try (SQLiteDatabase exp = open(params.getExpDb().getPath() + "?rowVersions=0")) {
            assertEquals(1, exp.queryForLong("select count(*) from sqlite_master where name='tblOutletImagesS'"));
            assertEquals("{IMAGE-1}", exp.queryForString("select group_concat(ImageID) from tblOutletImagesS"));
        }
    }

    @Test
    public void importFillsTables() {
        try (SQLiteDatabase db = main(false)) {
            db.execSQL("insert into tblCustomers(Cust_id, Cust_Name) values(9, 'left from before')");
            db.execSQL("insert into tblOutlets(OL_Id, OLName, Status, SyncStatus) values(7, 'Outlet', 2, 1)");
        }
        // A first-sync package: its tblCustomers has an extra NotInMain column, and the assertions
        // below expect the old row 9 to be gone. tblZzAddedByPackage holds a create statement, and
        // [tblZzAddedByPackage+1] holds the rows that should end up in it.
        importPackage(1, ClientGenerated.SyncFlags.FirstSync,
                "create table tblPreferences(Pref_Id, PrefValue, PrefDescription)",
                "insert into tblPreferences values(489, '0', 'B_USE_DB_ENCRYPTING'), (6, '14', '')",
                "create table tblCustomers(Cust_id, Cust_Name, NotInMain)",
                "insert into tblCustomers values(1, 'Shop', 'x')",
                "create table tblZzAddedByPackage(sql)",
                "insert into tblZzAddedByPackage values('create table tblZzAddedByPackage(a, b)')",
                "create table [tblZzAddedByPackage+1](a, b)",
                "insert into [tblZzAddedByPackage+1] values(1, 'one')");
        // A second package with flags 0 lists outlet 7 in [tblOutlets+1]; the assertion below
        // expects its Status to change from 2 to 9.
        importPackage(2, 0,
                "create table [tblOutlets+1](OL_Id)",
                "insert into [tblOutlets+1] values(7)");
        try (SQLiteDatabase db = main(false)) {
            assertEquals("0", db.queryForString("select PrefValue from tblPreferences where Pref_Id=489"));
            assertEquals("Shop", db.queryForString("select group_concat(Cust_Name) from tblCustomers"));
            assertEquals("one", db.queryForString("select b from tblZzAddedByPackage where a=1"));
            assertEquals(9, db.queryForLong("select Status from tblOutlets where OL_Id=7"));
            // Each import leaves one imp row in [#rowversions], in the order the imports ran.
            assertEquals("a1b2c3-1,a1b2c3-2", db.queryForString("select group_concat(smiId) from (select smiId from [#rowversions] where type='imp' order by rowid)"));
            assertEquals(ClientGenerated.mRequiredDbVersion, db.getVersion());
        }
    }

    @Test
    public void upgradeAddsWhatIsMissing() {
        int[] steps = new int[2];
        try (SQLiteDatabase db = main(false)) {
            // An old schema is made by hand: tblCustomers without Cust_Name, no tblPreferences,
            // and version 1. The inserts after upgradeDb prove that both were restored.
            db.execSQL("drop table tblCustomers");
            db.execSQL("create table tblCustomers(Cust_id INTEGER)");
            db.execSQL("drop table tblPreferences");
            db.setVersion(1);
            Client.upgradeDb(ctx, db, new Client.IUpgradeProgress() {
                public void setMax(int max) { steps[0] = max; }
                public void setCurrentStep(int step) { steps[1] = step; }
            });
            assertTrue(steps[0] > 0);
            // The last step reported equals the maximum that was announced.
            assertEquals(steps[0], steps[1]);
            db.execSQL("insert into tblCustomers(Cust_id, Cust_Name) values(1, 'Shop')");
            db.execSQL("insert into tblPreferences(Pref_Id, PrefValue) values(6, '14')");
            assertEquals(ClientGenerated.mRequiredDbVersion, db.getVersion());
        }
    }
}
