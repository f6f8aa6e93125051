// Tests of the stand-in for the company's sync server, driven by the sync client's classes in the order SyncTask calls them.
package stubs.syncserver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.Context;

import com.solroren.dbProviders.SettingsDb;
import com.solroren.dbProviders.SettingsDbProvider;
import com.solroren.dbProviders.settings.databases.DbDescr;
import com.solroren.dbProviders.settings.lastSync.LastSync;
import com.solroren.persistence.db.ISQLiteDatabase;
import com.solroren.persistence.db.SQLiteDatabase;
import com.solroren.persistence.db.SQLiteOpenHelper;
import com.solroren.swe.sync.client.SecurityProvider;
import com.solroren.swe.sync.exceptions.AuthenticationException;
import com.solroren.swe.sync.exceptions.ErrorCode;
import com.solroren.swe.sync.exceptions.SyncServerException;
import com.solroren.swe.sync.ie.Client;
import com.solroren.swe.sync.ie.ClientDbParams;
import com.solroren.swe.sync.ie.ClientGenerated;
import com.solroren.swe.sync.ie.TaskStatus;
import com.solroren.swe.sync.ie.enums.SyncTaskStatus;
import com.solroren.swe.sync.ie.interfaces.DeviceInfo;
import com.solroren.swe.sync.transport.LicenseCert;
import com.solroren.swe.sync.transport.SyncServerSvc;
import com.solroren.swe.sync.transport.enums.ServerTaskName;
import com.solroren.swe.sync.transport.enums.ServerTaskStatus;
import com.solroren.swe.sync.utils.BinaryReader;
import com.solroren.swe.sync.utils.IProgressListener;
import com.solroren.swe.sync.utils.SLClient;
import com.solroren.swe.sync.utils.Url;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Collections;

/** First sync fills and registers a main database; a later upload carries an order; a wrong PIN is refused. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SyncServerTest {
    /**
     * Runs the sync server, started for each test on its own temporary directory, through the sync
     * client's classes in the order the sync task calls them. The address saved in settings is
     * used to connect and log in, and the session id the server returns replaces the PIN record in
     * MemorySecurity. The export file is then uploaded as a server task, the task's result is
     * downloaded once its status is Done, it is imported into the main database, and the task is
     * marked as sent. Each test gets new server, params and security objects, and stop() shuts the
     * server down after it. The first test checks the filled and registered database, the second
     * checks that an order written on the device reaches the server's tables, and the third checks
     * that a wrong PIN yields 401 with no session.
     */
    private static final String DB = "demo";
    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * Holds the only copy of the stored password, so each login() reads what the previous step
     * saved.
     */
    private final MemorySecurity security = new MemorySecurity();
    /**
     * Never cancels, so export and import always run to their end.
     */
    private final IProgressListener listener = new IProgressListener() {
        public boolean isCanceled() { return false; }
        public void onProgress(double percent) { }
    };
    private final DeviceInfo device = new DeviceInfo() {
        public String deviceModel() { return "model"; }
        public String deviceName() { return "device"; }
        public String clientOsVersion() { return "15"; }
        public int getConnectionType() { return 1; }
    };
    private SyncServer server;
    private ClientDbParams params;

    /** What SecureStorage keeps for the sync task: the SID (PIN record, then the CID), no licence. */
    static class MemorySecurity extends SecurityProvider {
        /**
         * Whatever savePassword stored last: the PIN record written by generateTempPassword, then
         * the id that login returns; wrongPinRefused reads it back.
         */
        byte[] password;
        public byte[] getPassword(String db) { return password; }
        public void savePassword(String db, byte[] pwd) { password = pwd; }
        public String getLicense(String db) { return null; }
        public void saveLicense(String db, String signature) { }
        /**
         * No stored certificate, so checkLicense can only use the one licence() passes, which is
         * always null here.
         */
        public LicenseCert getLsCertificate(String db) { return null; }
        public void setLsCertificate(String db, LicenseCert cert) { }
    }

    @Before
    public void start() throws Exception {
        // Port 0 lets the server pick a port, which start() then reads back through getPort for
        // the saved address.
        server = SyncServer.start(0, Files.createTempDirectory("syncserver").toFile());
        SettingsDb.init(ctx);
        // the sync screen saves the address it was given (QueueSyncModel.saveDbConnectionSettings)
        LastSync ls = new LastSync();
        ls.name = DB;
        ls.addr = new Url("http://127.0.0.1:" + server.getPort() + "/SyncServer/");
        SettingsDb.getLastSync().replace(ls);
        params = new ClientDbParams(ctx, DB);
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * onCreate and onUpgrade do nothing; the tables come from Client.createDb in firstSync.
     */
    private SQLiteDatabase open(String path) {
        return new SQLiteOpenHelper(ctx, path, null, new SQLiteOpenHelper.Callback(Integer.MAX_VALUE) {
            public void onCreate(SQLiteDatabase db) { }
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) { }
        }).getWritableDatabase();
    }

    /**
     * The suffix goes in as part of the path; only the order test opens the bare path, to write
     * its rows with row versions on.
     */
    private String mainPath(boolean rowVersions) {
        return params.getMainDb().getAbsolutePath() + (rowVersions ? "" : "?rowVersions=0");
    }

    /** SyncTask.connect(db). */
    private SyncServerSvc connect() {
        return new SyncServerSvc(SettingsDb.getLastSync().get(DB).addr.toString(), null);
    }

    /** SyncTask.connectInternal: connectAndLogin (keeping a new SID), then getTime. */
    private SyncServerSvc login() throws Exception {
        SyncServerSvc ss = connect();
        // A null result keeps the stored password unchanged; only a new id replaces it.
        byte[] sid = ss.login(ClientGenerated.mAppVersion, security.getPassword(DB));
        if (sid != null)
            security.savePassword(DB, sid);
        // A non-null time shows that the session just opened answers calls.
        assertNotNull(ss.getTime());
        return ss;
    }

    /** SyncTask.checkLicense: the server's certificate (none: getLicense fails), then the client's own check. */
    private SLClient.Result licence(SyncServerSvc ss, boolean firstSync) throws Exception {
        LicenseCert cert = null;
        // The server has no certificate, so getLicense must throw SyncServerException with 404;
        // fail() throws an AssertionError, which the catch does not take, so the test stops there
        // if it returns.
        try {
            cert = ss.getLicense();
            fail();
        } catch (SyncServerException e) {
            assertEquals(404, e.getCode());
        }
        return SLClient.checkLicense(DB, ClientGenerated.mAppVersion, security, cert, firstSync);
    }

    /** SyncTask.execSend for a new task. */
    private void send(SyncServerSvc ss, TaskStatus ts) throws Exception {
        params.setSessNo(ts.getSessNo());
        // Eight bytes, flags then shard id, little-endian: flags 5 with shard 0 gives 05 00 00 00
        // 00 00 00 00.
        byte[] param = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putInt(ts.getFlags()).putInt(ts.getShardId()).array();
        // Any flag bit inside the mask makes an upload task; otherwise it is a download task.
        ServerTaskName name = (ts.getFlags() & 0x59519) != 0 ? ServerTaskName.SyncToServer : ServerTaskName.SyncToClient;
        // A first sync sends session 0; later syncs send the task's session number, along with the
        // hash stored on the export file.
        SyncServerSvc.TaskStatus tr = ss.tasks.create(name, ts.isFirstSync() ? 0 : ts.getSessNo(), param, params.getExpDb().getHash());
        ts.taskNo = tr.taskNo;
        assertEquals(ServerTaskStatus.Loading, tr.status);
        File file = params.getExpDb();
        try (FileInputStream is = new FileInputStream(file)) {
            // Passes the dataSize the server returned from create, together with the file's full
            // length; after the whole stream the task must be Queued.
            tr = ss.tasks.setFile(ts.taskNo, tr.dataSize, file.length(), is);
        }
        assertEquals(ServerTaskStatus.Queued, tr.status);
        ts.status = SyncTaskStatus.Sent;
        // Saving the status keeps the task record in settings in step with the server.
        ts.save(SettingsDbProvider.get());
    }

    /** SyncTask.createFirstSyncTask, a run that uploads, a run that downloads, then registerDb. */
    private void firstSync() throws Exception {
        security.generateTempPassword(DB, "1234"); // the PIN dialog
        // Keeps only the FirstSync bits that also lie in this mask.
        int flags = ClientGenerated.SyncFlags.FirstSync & 0x26ae6;
        params.getMainDb().getParentFile().mkdir();
        TaskStatus ts;
        try (SQLiteDatabase db = open(mainPath(false))) {
            Client.createDb(ctx, db);
            db.execSQL("replace into tblPreferences (Pref_id,PrefValue,PrefDescription)values(?,?,?)", -1008, 1, "");
            ts = TaskStatus.create(SettingsDbProvider.get(), DB, flags, 0, true);
            // The session number is set before the export file is deleted and attached, the same
            // order send() follows.
            params.setSessNo(ts.getSessNo());
            params.getExpDb().delete();
            Client cl = new Client(ctx, params, device, db);
            cl.attachDb(params.getExpDb(), "exp");
            cl.addSyncMeta(flags, 0, params.getSessNo(), "", null);
            ts.status = SyncTaskStatus.Exported;
            ts.save(SettingsDbProvider.get());
        }

        SyncServerSvc ss = login();
        // Login has replaced the PIN record with the id the server issued.
        assertNotNull(security.password); // the CID that replaced the PIN record
        // Passes only because firstSync is true; the same call with false gives CertificateBroken.
        assertEquals(SLClient.Result.LastDay, licence(ss, true)); // the code's first-sync rule passes
        send(ss, ts);

        // A new login, as a separate sync run would make, before polling the task.
        ss = login();
        SyncServerSvc.TaskStatus tr = ss.tasks.getStatus(ts.taskNo);
        assertEquals(ServerTaskStatus.Done, tr.status);
        // The import file takes the server's hash before the download, so checkFileHash below
        // compares the downloaded bytes with it.
        params.getImpDb().setHash(tr.hash);
        try (InputStream is = ss.tasks.getFile(ts.taskNo, 0); OutputStream os = new FileOutputStream(params.getImpDb())) {
            // Copies exactly dataSize bytes; the length check below confirms that nothing more or
            // less arrived.
            BinaryReader.copyStream(is, os, tr.dataSize);
        }
        assertEquals(tr.dataSize, params.getImpDb().length());
        assertTrue(SyncServerSvc.checkFileHash(params.getImpDb(), params.getImpDb().getHash()));
        ts.status = SyncTaskStatus.Loaded;
        ts.save(SettingsDbProvider.get());
        // Tells the server the result was received, which moves the task to Sent.
        ss.tasks.markAsSent(ts.taskNo);
        assertEquals(ServerTaskStatus.Sent, ss.tasks.getStatus(ts.taskNo).status);

        try (SQLiteDatabase db = open(mainPath(false))) {
            // The import runs on the path with row versions off, as the export did.
            new Client(ctx, params, device, db).execImport(ts.getSessNo(), listener);
        }
        // DbManager.addDbName (corelib) records the database in settings and makes it the active one
        DbDescr d = new DbDescr();
        d.name = DB;
        d.readyToUse = true;
        SettingsDb.getDbList().replace(d);
        SettingsDb.getDbList().setActive(DB);
        // Removing the tasks leaves no first-sync record for a later sync of the same database.
        TaskStatus.removeAll(SettingsDbProvider.get(), DB);
    }

    @Test
    public void firstSyncCreatesRegisteredFilledDb() throws Exception {
        // The server offers exactly one database and no installer versions before any sync.
        assertArrayEquals(new String[]{DB}, connect().getDbList());
        assertEquals(0, connect().installer.getVersions().length);
        firstSync();

        assertNotNull(SettingsDb.getDbList().get(DB));
        assertEquals(DB, SettingsDb.getDbList().getActiveName());
        try (SQLiteDatabase db = open(mainPath(false))) {
            assertEquals(ClientGenerated.mRequiredDbVersion, db.getVersion());
            assertEquals("Demo Rep", db.queryForString("select MerchName from tblMobileModuleUser"));
            assertEquals(0, db.queryForLong("select ShardId from tblMobileModuleUser"));
            assertEquals("0", db.queryForString("select PrefValue from tblPreferences where Pref_Id=489"));
            // The day rows are compared with date('now'), so the imported days must include the
            // current date.
            assertEquals(3, db.queryForLong("select count(*) from tblOutletRoutes r join tblRouteCalculetedDays d on d.Route_Id=r.Route_Id and date(d.Date)=date('now')"));
            assertEquals(3, db.queryForLong("select count(*) from tblProducts p join tblPriceList l on l.Product_id=p.Product_Id join tblProductStocks s on s.Product_Id=p.Product_Id"));
            assertEquals("Is the shelf full?", db.queryForString("select i.DisplayValue from tblDocuments d join tblDocumentSections s on s.Document_Id=d.Document_id join tblDocumentItems i on i.Section_Id=s.Section_Id"));
            assertEquals("SN-301", db.queryForString("select p.Serial_No from tblOutletPOS o join tblPOS p on p.POS_Id=o.POS_Id where o.OL_Id=101"));
            // Exactly one imp entry with an smiId must exist after one import.
            assertEquals(1, db.queryForLong("select count(*) from [#rowversions] where type='imp' and smiId is not null"));
        }
    }

    @Test
    public void secondSyncCarriesOrderToServer() throws Exception {
        firstSync();
        // One fixed timestamp fills every date column of the visit and the order.
        String now = "2024-05-01 10:00:00";
        try (SQLiteDatabase db = open(mainPath(true))) { // a visit with an order, written with row versions on
            db.execSQL("insert into tblOutletCardH(OLCard_Id, Edit, OL_Id, Merch_Id, OLCardDate, BeginTime, EndTime, Inaccessible,"
                    + " DistributionCaptureMode, FacingCaptureMode, Cust_Id, OLCardType, QuickOrder, SyncStatus) values(1001, 0, 101, 1, ?, ?, ?, 0, 0, 0, 1, 0, 0, 0)", now, now, now);
            db.execSQL("insert into tblOutletOrderH(OrderNo, Edit, OLCard_Id, OLOrderDate, OrderExecutionDate, PayForm_Id, ResponsiblePerson,"
                    + " OLOrderAmount, Discount, ConsumerUnit, VatCalcMode, VAT_Sum, TransportCost, W_Id, IsReturn, IsLocalProducts,"
                    + " HasUnboundPayments, IsCompleted, Postpay) values(5001, 0, 1001, ?, ?, 1, 'Manager', 9.6, 0, 0, 0, 1.6, 0, ?, 0, 0, 0, 1, 0)",
                    now, now, "9c4d2e1f-0a1b-4c2d-8e3f-000000000020");
            db.execSQL("insert into tblOutletOrderD(OrderNo, Product_Id, Edit, Price, Discount, BasePrice, IsReturnable, Product_qty, VAT)"
                    + " values(5001, 201, 0, 0.8, 0, 0.8, 0, 12, 20)");
        }
        // SyncTask.createFastSyncTask
        ISQLiteDatabase rdb = SettingsDbProvider.get();
        // A non-first-sync upload task on shard 0.
        TaskStatus ts = TaskStatus.create(rdb, DB, ClientGenerated.SyncFlags.FastSync_toServer, 0, false);
        params.setSessNo(ts.getSessNo());
        params.getExpDb().delete();
        try (SQLiteDatabase db = open(mainPath(false))) {
            // The callback checks that the export found data, marks the task Exported and returns
            // true.
            new Client(ctx, params, device, db).execExport(ts.getFlags(), 0, "", has -> {
                assertTrue(has);
                ts.status = SyncTaskStatus.Exported;
                ts.save(rdb);
                return true;
            }, listener);
        }
        try (InputStream is = new FileInputStream(params.getExpDb())) {
            // send() passes the export file's hash, so it is computed from the finished file
            // first.
            params.getExpDb().setHash(SyncServerSvc.calcHash(is));
        }

        SyncServerSvc ss = login();
        // In the app SyncTask.checkLicense stops this run here: no certificate, not a first sync.
        assertEquals(SLClient.Result.CertificateBroken, licence(ss, false));
        // The stand-in's side of the upload, through the calls execSend and execLoad make:
        send(ss, ts);
        // Sent directly after the upload means the server produced nothing to download.
        assertEquals(ServerTaskStatus.Sent, ss.tasks.getStatus(ts.taskNo).status); // nothing to download
        // server.query returns text, so the real columns read as 9.6 and 12.0.
        assertEquals(Collections.singletonList("9.6"), server.query("select OLOrderAmount from tblOutletOrderH where OrderNo=? and OLCard_Id=?", 5001, 1001));
        assertEquals(Collections.singletonList("12.0"), server.query("select Product_qty from tblOutletOrderD where OrderNo=? and Product_Id=?", 5001, 201));
        assertEquals(Collections.singletonList("101"), server.query("select OL_Id from tblOutletCardH where OLCard_Id=?", 1001));
    }

    @Test
    public void wrongPinRefused() throws Exception {
        // This PIN differs from the 1234 that firstSync uses, and login must throw
        // AuthenticationException with 401.
        security.generateTempPassword(DB, "0000");
        try {
            connect().login(ClientGenerated.mAppVersion, security.getPassword(DB));
            fail();
        } catch (AuthenticationException e) {
            assertEquals(401, e.getCode());
        }
        // SyncTask.handleError turns it into AuthenticationRequired, shown as an error notification
        assertFalse(ctx.getString(ErrorCode.AuthenticationRequired.descId).isEmpty());
        // The record generateTempPassword wrote is still there: its first string reads Auth, so
        // savePassword never received an id.
        assertEquals("Auth", new BinaryReader(new ByteArrayInputStream(security.password)).readString()); // no CID was issued
        // without a session the server creates no task
        try {
            // A new connection that never logged in is refused with 401 even for creating a task.
            connect().tasks.create(ServerTaskName.SyncToClient, 0, new byte[8], null);
            fail();
        } catch (SyncServerException e) {
            assertEquals(401, e.getCode());
        }
    }
}
