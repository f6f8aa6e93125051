package com.solroren.sw.module.content.content_task;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.secure.SecureStorage;
import com.solroren.sw.corelib.secure.SecureStorageProvider;
import com.solroren.sw.corelib.utils.HashUtil;
import com.solroren.sw.module.content.ContentFragment;
import com.solroren.sw.module.content.ContentTypes;
import com.solroren.sw.module.content.EntityArg;
import com.solroren.sw.module.content.photo_puzzle_content.photo_matrix.MatrixActivity;
import com.solroren.sw.module.content.photo_puzzle_content.widgets.HelperModel;
import com.solroren.sw.module.content.photo_report.PhotoReportInfo;
import com.solroren.sw.module.content.manager.ContentFileHelper;
import com.solroren.sw.ordering.Visit;
import com.solroren.sw.SWE.image_recognition.image_recognition.ImageRecognitionSessionsService;
import com.solroren.sw.module.synchronization.queue_sync.sync.SyncTask;
import com.solroren.swe.sync.client.ClientIdentity;
import com.solroren.sw.module.synchronization.SyncStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import stubs.contentserver.ContentServer;
import stubs.recognition.RecognitionServer;
import stubs.syncserver.SyncServer;

/**
 * With external recognition on, the application's connectivity receiver starts the recognition sessions service
 * (its session reasons, upload, results and visible sections requests go to the sync server over RPC). A visit's
 * questionnaire photos, each in its own recognition session, are uploaded by the content task; once a
 * session's photos are all up, the session is sent to the image recognition service (its stand-in on loopback),
 * with the login of the sync identity that the first sync's login stored. A session the service had already
 * taken (answer 6) counts as sent like a new one. The service's upload and results requests run as the system runs
 * the intents the receiver started: the results the recognition service wrote for each photo (from the bytes it
 * received) are fetched, the sessions are done (7) and each photo's status shows on its cell in the session's photo grid.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionsSentForRecognitionTest {
    private static final String S1 = "{6F1C2B7A-0D4E-4C1A-9B55-1E2A3C4D5E61}", S2 = "{6F1C2B7A-0D4E-4C1A-9B55-1E2A3C4D5E62}";
    private SyncServer sync;
    private ContentServer content;
    private RecognitionServer recognition;

    @After
    public void tearDown() {
        if (recognition != null) recognition.stop();
        if (content != null) content.stop();
        if (sync != null) sync.stop();
    }

    @Test
    public void visitPhotosSentInSessions() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(SecureStorageProvider.class, "com.solroren.swe.securestorage");

        // the sync identity as a first sync stores it: the PIN's temporary password, then the sync server's login
        sync = SyncStandIn.start();
        SecureStorage.load(app, "1234");
        SyncStandIn.lastSyncAt(sync);
        SyncTask.connectAndLogin("demo");

        Visit.open("demo");
        MainDbProvider.execSQL("update tblMobileModuleUser set MobileModuleUserID = ?, Password = ?", "{7}", "secret");
        // the services know the user by the identity's password: the content service by its signature, the
        // recognition service by the SHA-256 of its password
        ClientIdentity identity = ClientIdentity.load(SecureStorage.getUserSID("demo"));
        String passHash = String.format("%064X", new BigInteger(1, MessageDigest.getInstance("SHA-256")
                .digest(identity.getStrPassword().getBytes())));
        File photos = Files.createTempDirectory("content").toFile();
        recognition = RecognitionServer.start(0, "7", passHash, new File(app.getCacheDir(), "sync-server/server.db"), photos);
        recognition.sessions().add(S2.substring(1, 37)); // taken before, from another device
        content = ContentServer.start(0, photos, "{7}", identity.getStrPasswordOld());

        MainDbProvider.execSQL("insert into tblPreferences(Pref_Id, PrefValue) values(365, ?), (556, ?), (580, '1')",
                "http://127.0.0.1:" + content.getPort() + "/ContentService/", "http://127.0.0.1:" + recognition.getPort() + "/");
        UserPrefs.getObj().USE_GSM_FOR_CONTENT.set(true);
        UserPrefs.getObj().USE_EXTERNAL_IMAGE_RECOGNITION.set(true);

        // two photos of a visit's questionnaire, each in its session, sent from the page (state 2, new rows): a JPEG
        // and bytes that are none
        for (String s : new String[]{S1, S2}) {
            String name = s.substring(1, 9) + s.charAt(36) + ".jpg";
            File taken = new File(new ContentFileHelper(app).getFilePath(name));
            taken.getParentFile().mkdirs();
            Files.write(taken.toPath(), (s == S1 ? "\u00ff\u00d8\u00ff\u00e0" + name : name).getBytes(StandardCharsets.ISO_8859_1));
            MainDbProvider.execSQL("insert into tblImgRecognitionSessions(SessionId, Response_Id, Section_Id, StepNumber, ProcessState, SyncStatus) values(?, 'R1', 'SEC1', 1, 2, 9)", s);
            MainDbProvider.execSQL("insert into tblContent(ContentID, ContentName, Status, ReadyToUse, SyncStatus) values(?, 'Shelf', 2, 1, 9)", s);
            MainDbProvider.execSQL("insert into tblContentByEntity(ContentID, EntityTypeId, EntityId, Status) values(?, 31, 'R1', 2)", s);
            MainDbProvider.execSQL("insert into tblContentFiles(ContentFileID, ContentID, ContentFileName, ContentFileUniqueName, Hash, Status, ReadyToUse, TransferDirection, State, LocalPath)"
                    + " values(?, ?, ?, ?, ?, 2, 1, 1, 0, ?)", "F" + s.charAt(36), s, name, name, HashUtil.getMD5Hash(taken.getPath()), taken.getPath());
        }

        // the network comes back: the application's connectivity receiver starts the sessions service
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Visit.idle();
        Map<Integer, Intent> actions = new LinkedHashMap<>();
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; )
            if (ImageRecognitionSessionsService.class.getName().equals(started.getComponent().getClassName()))
                actions.put(started.getIntExtra(ImageRecognitionSessionsService.KEY_INTENT_ACTION_TYPE, 0), started);
        assertEquals(List.of(10, 3, 4, 7), new ArrayList<>(actions.keySet()));

        // the service's upload (3) as the system runs it: sessions, contents and files kept by the sync server
        Robolectric.buildService(ImageRecognitionSessionsService.class, actions.get(3)).create().startCommand(0, 1);
        awaitSessions(3);
        assertEquals(List.of("2"), sync.query("select count(*) from tblContentFiles"));

        new ContentTask(MainDbProvider.getActiveDbName()).onExecute(app);
        awaitSessions(5);

        assertEquals(Set.of(S1.substring(1, 37), S2.substring(1, 37)), recognition.sessions());
        assertEquals("5,,5,", MainDbProvider.queryForString(
                "select group_concat(ProcessState || ',' || ifnull(ErrorMessage, ''), ',') from (select * from tblImgRecognitionSessions order by SessionId)"));

        // the results fetched (4): both sessions done, each photo's status stored and shown on its cell in the
        // session's photo grid: recognised for the JPEG, not recognised for the other
        Robolectric.buildService(ImageRecognitionSessionsService.class, actions.get(4)).create().startCommand(0, 2);
        awaitSessions(7);
        assertEquals("F1,3,,F2,4,not a JPEG photo", MainDbProvider.queryForString(
                "select group_concat(ContentFileId || ',' || Status || ',' || ifnull(Reason, ''), ',') from (select * from tblContentFileImages order by ContentFileId)"));
        for (String s : new String[]{S1, S2}) {
            EntityArg arg = new EntityArg("R1", ContentTypes.QuestionnairePhotoReport.getValue());
            arg.setPhotoReportInfo(new PhotoReportInfo("R1", "SEC1", 1));
            MatrixActivity grid = Visit.start(new Intent(app, MatrixActivity.class).putExtra("content_id", s)
                    .putExtra("BUNDLE_SAVE_HELPER", new ContentFragment.ContentFileSaveHelper(ContentTypes.QuestionnairePhotoReport.getValue(), "R1", Visit.OL_ID))
                    .putExtra("report_helper", new HelperModel(arg, false, true, Visit.OL_ID, true)));
            Visit.idle();
            RecyclerView cells = ((RecyclerView) grid.findViewById(com.solroren.sw.module.content.R.id.rvParent)).getChildAt(0)
                    .findViewById(com.solroren.sw.module.content.R.id.rvChild);
            ImageView status = cells.getChildAt(0).findViewById(com.solroren.sw.module.content.R.id.ivSelected);
            assertEquals(grid.getDrawable(s == S1 ? com.solroren.sw.module.content.R.drawable._ic_photo_status_04_done
                    : com.solroren.sw.module.content.R.drawable._ic_photo_status_05_error).getConstantState(), status.getDrawable().getConstantState());
        }
    }

    private static void awaitSessions(int state) throws InterruptedException {
        for (int i = 0; i < 100 && MainDbProvider.queryForLong("select count(*) from tblImgRecognitionSessions where ProcessState = ?", state) < 2; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals(2, MainDbProvider.queryForLong("select count(*) from tblImgRecognitionSessions where ProcessState = ?", state));
    }
}
