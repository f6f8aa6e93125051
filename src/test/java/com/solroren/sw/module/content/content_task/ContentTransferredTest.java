/*
 * Sets up a content database, a local content server that serves a temporary directory and checks
 * a user id and password, and preference 365 holding that server's address. It then seeds one file
 * to fetch and one to send, runs the content task once, and checks both transfers on disk and in
 * the database. Finally it opens the delivery info screen and reads the file names on its two
 * lists. tearDown stops the server even when an assertion fails.
 */
package com.solroren.sw.module.content.content_task;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.secure.SecureStorageProvider;
import com.solroren.sw.corelib.utils.HashUtil;
import com.solroren.sw.module.content.R;
import com.solroren.sw.module.content.file_content_delivery.delivery_information.ContentDeliveryInfoActivity;
import com.solroren.sw.module.content.manager.ContentFileHelper;
import com.solroren.sw.module.login.LoginTestApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubs.contentserver.ContentServer;

/**
 * The content task, with preference 365 pointed at the content service stand-in, downloads a photo that the
 * synced content names (and marks it ready) and uploads a photo taken on the device; the delivery info screen (the
 * main board's tile) then lists the downloaded photo on its download page and the uploaded one on its upload page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = LoginTestApp.class)
public class ContentTransferredTest {
    /**
     * Only the bytes matter: the file written for the server and the file written on the device
     * are each compared byte for byte after the transfer.
     */
    private static final byte[] SHELF = "shelf photo".getBytes(), VISIT = "visit photo".getBytes();
    private ContentServer server;

    @After
    public void tearDown() {
        // The server is null if the test failed before starting it.
        if (server != null) server.stop();
    }

    @Test
    public void photoDownloadedAndPhotoUploaded() throws Exception {
        Context context = LoginTestApp.getContext();
        Robolectric.setupContentProvider(SecureStorageProvider.class, "com.solroren.swe.securestorage");
        MainDbProvider.setActive(LoginTestApp.createMainDb("content"));
        // These are the same id and password given to the server at start.
        MainDbProvider.execSQL("update tblMobileModuleUser set MobileModuleUserID = ?, Password = ?", "7", "secret");
        File served = Files.createTempDirectory("content").toFile();
        // Port 0 lets the system pick a free port, which getPort reads back to build the
        // preference's address.
        server = ContentServer.start(0, served, "7", "secret");
        Files.write(new File(served, "shelf.jpg").toPath(), SHELF);
        MainDbProvider.execSQL("insert into tblPreferences(Pref_Id, PrefValue) values(365, ?)", "http://127.0.0.1:" + server.getPort() + "/ContentService/");
        UserPrefs.getObj().USE_GSM_FOR_CONTENT.set(true);

        // as the sync delivers them: content to download, and the content of a photo taken here to upload
        MainDbProvider.execSQL("insert into tblContent(ContentID, ContentName, Status, ReadyToUse, SyncStatus) values('C1', 'Shelf', 2, 0, 0), ('C2', 'Visit', 2, 1, 0)");
        MainDbProvider.execSQL("insert into tblContentByEntity(ContentID, EntityTypeId, EntityId, Status) values('C1', 16, 'OL1', 2), ('C2', 16, 'OL1', 2)");
        // The hash is computed from the served file, so it matches the bytes the task downloads.
        // F1, with TransferDirection 0 and ReadyToUse 0, is the file asserted as downloaded; F2
        // below, with direction 1 and a LocalPath, is the one asserted as uploaded.
        MainDbProvider.execSQL("insert into tblContentFiles(ContentFileID, ContentID, ContentFileName, ContentFileUniqueName, Hash, Status, ReadyToUse, TransferDirection, State)"
                + " values('F1', 'C1', 'shelf.jpg', 'shelf.jpg', ?, 2, 0, 0, 0)", md5(served, "shelf.jpg"));
        File taken = new File(new ContentFileHelper(context).getFilePath("visit.jpg"));
        // The content file directory may not exist yet, so it is created before the write.
        taken.getParentFile().mkdirs();
        Files.write(taken.toPath(), VISIT);
        MainDbProvider.execSQL("insert into tblContentFiles(ContentFileID, ContentID, ContentFileName, ContentFileUniqueName, Hash, Status, ReadyToUse, TransferDirection, State, LocalPath)"
                + " values('F2', 'C2', 'visit.jpg', 'visit.jpg', ?, 2, 1, 1, 0, ?)", HashUtil.getMD5Hash(taken.getPath()), taken.getPath());

        // onExecute is called directly on the test thread, and the assertions that follow read its
        // results as soon as it returns.
        new ContentTask(MainDbProvider.getActiveDbName()).onExecute(context);

        // ReadyToUse must have changed from 0 to 1 once the download was done.
        assertEquals("1", MainDbProvider.queryForString("select ReadyToUse from tblContentFiles where ContentFileID = 'F1'"));
        assertArrayEquals(SHELF, Files.readAllBytes(new File(new ContentFileHelper(context).getFilePath("shelf.jpg")).toPath()));
        // server.file gives the place the server stored the uploaded file.
        assertArrayEquals(VISIT, Files.readAllBytes(server.file("visit.jpg").toPath()));

        // the main board's tile opens the screen with a plain intent
        ContentDeliveryInfoActivity screen = Robolectric.buildActivity(ContentDeliveryInfoActivity.class,
                new Intent(context, ContentDeliveryInfoActivity.class)).setup().get();
        // Two seconds of main looper time lets the lists' posted loading fill their rows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(List.of("shelf.jpg"), rows(screen.findViewById(R.id.frg_file_content_download_info_list)));
        assertEquals(List.of("visit.jpg"), rows(screen.findViewById(R.id.frg_file_content_upload_info_list)));
    }

    /** The file names on the rows the list shows. */
    private static List<String> rows(View list) {
        List<String> names = new ArrayList<>();
        // isShown is true only when the row and every ancestor are visible, so hidden rows add no
        // name.
        if (list.getId() == R.id.item_content_info_name && list.isShown())
            names.add(((TextView) list).getText().toString());
        if (list instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) list).getChildCount(); i++) names.addAll(rows(((ViewGroup) list).getChildAt(i)));
        return names;
    }

    /**
     * The MD5 of the served file, as HashUtil computes it from the file's path.
     */
    private static String md5(File dir, String name) {
        return HashUtil.getMD5Hash(new File(dir, name).getPath());
    }
}
