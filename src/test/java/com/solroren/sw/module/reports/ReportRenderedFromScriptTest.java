/*
 * Checks ReportViewActivity against a report held in the database. setUp stores report 7 with one
 * content entry, whose data is the bytes of PAGE. Two tests open the viewer with the report id,
 * name and environment-values extras, run the main looper for two seconds, and then inspect the
 * files the viewer wrote under its files directory and the URL its WebView last loaded. A third
 * test calls JSIDbConnection.PrepareJSON directly: it expects null for a delete and JSON holding
 * the report's name for a read written with a WITH clause.
 */
package com.solroren.sw.module.reports;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.corelib.compat.report.JSIDbConnection;
import com.solroren.sw.corelib.secure.SecureStorageProvider;
import com.solroren.sw.module.login.LoginTestApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

/** A report stored in the database is opened as the reports list opens it and shown from its script. */
@RunWith(RobolectricTestRunner.class)
@Config(application = LoginTestApp.class)
public class ReportRenderedFromScriptTest {
    /**
     * The tests check the stored text of this page and the URL that was loaded, not what the
     * script writes.
     */
    private static final String PAGE = "<html><body><script>document.write('Sales ' + (2 + 3));</script></body></html>";

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(SecureStorageProvider.class, "com.solroren.swe.securestorage");
        // A fresh main database is made active first, because the inserts that follow go through
        // MainDbProvider's active database.
        MainDbProvider.setActive(LoginTestApp.createMainDb("reports"));
        MainDbProvider.execSQL("insert into tblHReports(HReport_Id, Name, IsPrintForm, IsWebPage, SortOrder) values(7, ?, 0, 0, 1)", "Sales");
        // Content 70 belongs to report 7 and is named index.html, which is why the viewer's file
        // is expected at report/7/index.html.
        MainDbProvider.execSQL("insert into tblHReportContent(EntryPoint, HReport_Id, HRContent_Id, FileName, Status) values('1', 7, 70, 'index.html', 2)");
        // The page is stored as its UTF-8 bytes and read back below with the same charset.
        MainDbProvider.execSQL("insert into tblHReportContentData(Content, HRContent_Id) values(?, 70)", (Object) PAGE.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void reportIsStoredAndLoadedInTheViewer() throws Exception {
        Intent intent = new Intent(LoginTestApp.getContext(), ReportViewActivity.class)
                .putExtra(ReportViewActivity.REPORT_ID, 7)
                .putExtra(ReportViewActivity.REPORT_NAME, "Sales")
                .putExtra(ReportViewActivity.REPORT_ENVIRONMENT_VALUES, new ContentValues());
        ReportViewActivity a = start(ReportViewActivity.class, intent);
        // Two seconds of main-looper time let the viewer write its files and load the page before
        // anything is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        File page = new File(a.getFilesDir(), "report/7/index.html");
        assertTrue(page.exists());
        assertTrue(new String(Files.readAllBytes(page.toPath()), StandardCharsets.UTF_8).contains("document.write"));
        WebView web = findWebView(a.getWindow().getDecorView());
        String loaded = shadowOf(web).getLastLoadedUrl();
        // The loaded URL is also the assertion message, so a failure shows what was loaded.
        // endsWith is used because the URL's prefix depends on the files directory.
        assertTrue(loaded, loaded.endsWith("report/7/index.html"));
    }

    @Test
    public void environmentValuesReachTheScriptAsStrings() throws Exception {
        ContentValues env = new ContentValues();
        // The value holds double quotes so that their escaping in the generated script can be
        // checked.
        env.put("OutletName", "Shop \"Corner\"");
        Intent intent = new Intent(LoginTestApp.getContext(), ReportViewActivity.class)
                .putExtra(ReportViewActivity.REPORT_ID, 7)
                .putExtra(ReportViewActivity.REPORT_NAME, "Sales")
                .putExtra(ReportViewActivity.REPORT_ENVIRONMENT_VALUES, env);
        ReportViewActivity a = start(ReportViewActivity.class, intent);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        String script = new String(Files.readAllBytes(new File(a.getFilesDir(), "report/dblink.js").toPath()), StandardCharsets.UTF_8);
        // Each environment value becomes a var holding a double-quoted string, with inner quotes
        // escaped by a backslash; in the file the line reads var OutletName = "Shop \"Corner\"";
        // followed by a newline.
        assertTrue(script, script.contains("var OutletName = \"Shop \\\"Corner\\\"\";\n"));
    }

    @Test
    public void pageQueriesReadButDoNotWrite() {
        // The proxy is built on its own, with no screen, and works against the active database
        // that setUp prepared.
        JSIDbConnection proxy = new JSIDbConnection(); // the report view's ConnectionProxy
        // The read that follows still finds Sales, so besides returning null, the delete left the
        // report row in place.
        assertNull(proxy.PrepareJSON("delete from tblHReports"));
        String json = proxy.PrepareJSON("with r as (select Name from tblHReports) select Name from r");
        assertTrue(json, json.contains("Sales"));
    }

    /**
     * Depth-first search in child order: it returns the first WebView found, or null when the tree
     * holds none.
     */
    private static WebView findWebView(android.view.View v) {
        if (v instanceof WebView)
            return (WebView) v;
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                WebView w = findWebView(((android.view.ViewGroup) v).getChildAt(i));
                if (w != null)
                    return w;
            }
        return null;
    }

    /** Starts the screen with the app's AppCompat theme, as the login screen tests do. */
    private static <T extends android.app.Activity> T start(Class<T> cls, Intent intent) {
        org.robolectric.android.controller.ActivityController<T> c = Robolectric.buildActivity(cls, intent);
        c.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
        // Unlike the signature test's start, this one does not idle; each test runs the looper
        // itself afterwards.
        return c.setup().get();
    }
}
