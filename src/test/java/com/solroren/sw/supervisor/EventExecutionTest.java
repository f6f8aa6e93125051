/*
 * Runs the supervisor's event execution under Robolectric against a seeded database. setUp builds
 * event E1 of type 6 on outlet 7, with a distribution page for product 21, and each test inserts
 * the extra rows that its own page needs. execute() opens the event info screen and returns the
 * intent that its outlet start button fires, and a test starts that intent with Supervisor.start
 * or an ActivityController. Screens are driven by performClick, menuAction or clickMenuItem, and
 * finish() confirms each dialog and waits for the background save. Results are read back with
 * group_concat queries, so each assertion compares one string.
 */
package com.solroren.sw.supervisor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.webkit.WebView;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.R;
import com.solroren.sw.core.widget.ListViewEmpty;
import com.solroren.sw.presentations.ReportPage;
import com.solroren.sw.supervisor.calendar.event.execute.EventExecuteActivity;
import com.solroren.sw.supervisor.inventorization.details.InventoryDetailsActivity;
import com.solroren.sw.supervisor.report.HTMLReportActivity;
import com.solroren.sw.supervisor.visit.SupervisorVisitPrefActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/** A34: an event with an outlet executed from its info screen: each page of the execution, saved. */
@RunWith(RobolectricTestRunner.class)
public class EventExecutionTest {

    /**
     * Seeds the rows shared by every test once Supervisor.db("svmexec") has set up the database;
     * the tests add their own pages as further template rows on activity template 1.
     */
    @Before
    public void setUp() {
        Supervisor.db("svmexec");
        // AT_ID 1 is the template that the event type, the outlet and every
        // tblActivityTemplateDetail row below also use, so all of them point at the same template.
        MainDbProvider.execSQL("update tblMobileModuleUser set AT_ID = 1");
        // Category C2 carries item type 0, the item type that tblEventItems uses to tie E1 to its
        // outlet.
        MainDbProvider.execSQL("insert into tblEventCategories(EventCategoryId, Name, Status) values(?, ?, 2)", "C2", "Visits");
        MainDbProvider.execSQL("insert into tblEventCategoryItems(EventCategoryId, ItemTypeId, IsOptional, Status) values(?, 0, 0, 2)", "C2");
        MainDbProvider.execSQL("insert into tblEventTypes(EventTypeId, EventCategoryId, Name, AT_ID, Status) values(?, ?, ?, 1, 2)", 6, "C2", "Outlet check");
        // E1 runs today from 10 to 11 local time, computed from the start of today, so it falls on
        // the current day whatever hour the test runs; OrgStructureID "1" is the value that
        // coolerDetails also maps its warehouse to.
        MainDbProvider.execSQL("insert into tblEvents(EventId, EventTypeId, Name, DateStart, DateEnd, EventStatus, OrgStructureID, Color, Mode)"
                + " values(?, ?, ?, julianday('now', 'localtime', 'start of day', '+10 hours'), julianday('now', 'localtime', 'start of day', '+11 hours'), 0, ?, 0, 0)",
                "E1", 6, "Store check", "1");
        // Outlet 7 of customer 3; "Corner shop" is the text the visit preference tests look for on
        // screen.
        MainDbProvider.execSQL("insert into tblOutlets(OL_Id, Cust_Id, OLName, OLTradingName, OLAddress, AT_ID, Status) values(?, ?, ?, ?, ?, 1, 2)", 7, 3, "Corner shop", "Corner shop", "1 Main st");
        // ItemId is the text "7", which is the same key the session detail query in
        // visitPreferencesFromTheOutletCardStartTheExecution matches on.
        MainDbProvider.execSQL("insert into tblEventItems(EventId, ItemTypeId, ItemId, Status) values(?, 0, ?, 2)", "E1", "7");
        // svm_Distribution with ActivityOrder 1 is the first page, so the distribution row holder
        // can be found right after the execution starts.
        MainDbProvider.execSQL("insert into tblActivities(Activity_Id, Name) values(1, ?)", "svm_Distribution");
        MainDbProvider.execSQL("insert into tblActivityTemplateDetail(activity_id, at_id, ActivityOrder) values(1, 1, 1)");
        MainDbProvider.execSQL("insert into tblActivityPropertyLists(ListId, Priority) values(1, 1)");
        MainDbProvider.execSQL("insert into tblActivityPropertyListItems(Value, ListId, ItemTypeId) values(?, 1, 1)", "0"); // distribution: presence
        // Product 21 is the "21" in every "21:1" assertion; a Package_qty of 1 goes with it.
        MainDbProvider.execSQL("insert into tblProducts(Product_Id, ProductName, ProductShortName, ProductCode, IsBonuse, IsConcurrent, IsProductWeight, Status, Package_qty) values(?, ?, ?, ?, 0, 0, 0, 2, 1)",
                21, "Lemonade 0.5", "Lemonade", "L05");
        // Two reasons, with ids 0 and 1; closedOutletIsSavedWithoutExecution picks spinner
        // position 1 and expects ReasonId 1 to be stored.
        MainDbProvider.execSQL("insert into tblInaccessibilityReasons(Reason_Id, Reason, Status) values(0, ?, 2), (1, ?, 2)", "Outlet is open", "Outlet is closed");
    }

    /** The event info screen as the calendar opens it, and its outlet row's start button: the execution's intent. */
    private static Intent execute() throws Exception {
        // Both time extras are 0, and only EXTRA_EVENT_ID picks the event.
        android.app.Activity info = Supervisor.start(new Intent(RuntimeEnvironment.getApplication(), com.solroren.sw.supervisor.calendar.event.info.EventInfoActivity.class)
                .putExtra("EXTRA_EVENT_ID", "E1").putExtra("EXTRA_START_MILLIS", 0L).putExtra("EXTRA_END_MILLIS", 0L));
        // Clicking the start button of the outlet list header makes the info screen fire the
        // execution's intent.
        info.findViewById(com.solroren.sw.SWE.R.id.svm_event_info_outlet_list_header_view_start).performClick();
        // The intent is returned unstarted, so a test can start it with Supervisor.start or build
        // it through a controller that it can recreate.
        Intent run = org.robolectric.Shadows.shadowOf(info).getNextStartedActivity();
        assertEquals(EventExecuteActivity.class.getName(), run.getComponent().getClassName());
        return run;
    }

    @Test
    public void distributionCheckIsSaved() throws Exception {
        // One click on the row holder marks the product present, and finish() then saves the
        // session.
        EventExecuteActivity a = Supervisor.start(execute());
        assertNotNull(SupervisorCalendarTest.withText(a.getWindow().getDecorView(), "Lemonade"));
        a.findViewById(com.solroren.sw.SWE.R.id.svm_distribution_frg_row_dist_holder).performClick(); // present
        Supervisor.idle();
        finish(a);

        assertTrue(a.isFinishing());
        // "21:1" is product 21 with Distribution 1; any further saved row would add a
        // comma-separated pair and fail the comparison.
        assertEquals("21:1", MainDbProvider.queryForString("select group_concat(Product_Id || ':' || Distribution) from tblDistributionD"));
    }

    /** The device turned while Finish's save still runs: the re-created screen closes with the saved session as its result. */
    @Test
    public void screenTurnedWhileSavingClosesWithTheSession() throws Exception {
        // Built through a controller instead of Supervisor.start, so that the same screen can be
        // recreated later in the test.
        org.robolectric.android.controller.ActivityController<EventExecuteActivity> c =
                org.robolectric.Robolectric.buildActivity(EventExecuteActivity.class, execute()).setup();
        Supervisor.idle();
        c.get().findViewById(com.solroren.sw.SWE.R.id.svm_distribution_frg_row_dist_holder).performClick(); // present
        Supervisor.idle();
        // the save held back until the screen is turned
        org.robolectric.android.util.concurrent.PausedExecutorService save = new org.robolectric.android.util.concurrent.PausedExecutorService();
        // From here on AsyncTasks are queued in save instead of running, so Finish's save is still
        // pending when the screen is recreated.
        org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(save);
        // The held save cannot run yet, so finish() may use its whole wait loop of 50 rounds of
        // 100 ms before it returns.
        finish(c.get());
        // recreate destroys the screen and builds a new instance, as a device turn does; c.get()
        // returns that new instance from here on.
        c.recreate();
        Supervisor.idle();
        // The save runs only now, after the new instance exists, so the result has to reach the
        // re-created screen.
        save.runAll();
        Supervisor.idle();

        EventExecuteActivity a = c.get();
        assertTrue(a.isFinishing());
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(a).getResultCode());
        // The result's session id must equal the session header row saved for E1.
        assertEquals(MainDbProvider.queryForString("select SessionId from tblEventExecutionSessionH where EventId = ?", "E1"),
                shadowOf(a).getResultIntent().getStringExtra(EventExecuteActivity.EXTRA_SESSION_ID));
        // The distribution saved before the turn is still there after it.
        assertEquals("21:1", MainDbProvider.queryForString("select group_concat(Product_Id || ':' || Distribution) from tblDistributionD"));
    }

    @Test
    public void investmentCheckIsSaved() throws Exception {
        // Activity 2 with ActivityOrder 2 puts the investment page second, which is pager item 1.
        MainDbProvider.execSQL("insert into tblActivities(Activity_Id, Name) values(2, ?)", "svm_Investment");
        MainDbProvider.execSQL("insert into tblActivityTemplateDetail(activity_id, at_id, ActivityOrder) values(2, 1, 2)");
        // Two investments, I1 and I2, priced 40 and 15; only I1 gets a quantity below.
        MainDbProvider.execSQL("insert into tblInvestments(InvestmentId, Name, Price, Status) values(?, ?, 40, 2), (?, ?, 15, 2)", "I1", "Shelf display", "I2", "Wobbler");
        EventExecuteActivity a = Supervisor.start(execute());
        ((androidx.viewpager.widget.ViewPager) a.findViewById(com.solroren.sw.SWE.R.id.view_pager)).setCurrentItem(1);
        Supervisor.idle();
        // The quantity control is looked up in the parent of the text view, which is the
        // investment's row.
        android.view.View row = SupervisorCalendarTest.withText(a.getWindow().getDecorView(), "Shelf display");
        ((android.view.ViewGroup) row.getParent()).findViewById(com.solroren.sw.SWE.R.id.svm_investment_frg_row_qty).performClick();
        Supervisor.idle();
        // The quantity click opens a number pad as a popup window, and the latest popup is that
        // pad.
        android.view.View numPad = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Digit 3 is looked up by its resource name at run time rather than through a generated id
        // field.
        numPad.findViewById(a.getResources().getIdentifier("numpad_button_3", "id", a.getPackageName())).performClick();
        numPad.findViewById(com.solroren.sw.SWE.R.id.numpad_button_enter).performClick();
        Supervisor.idle();
        finish(a);

        assertTrue(a.isFinishing());
        // "I1:3" is investment I1 with the quantity 3 typed on the pad.
        assertEquals("I1:3", MainDbProvider.queryForString("select group_concat(InvestmentId || ':' || InvestmentQty) from tblInvestmentBySession"));
    }

    @Test
    public void questionnaireIsAnsweredAndSaved() throws Exception {
        // Activity 4 with order 2 puts the questionnaire list on pager item 1.
        MainDbProvider.execSQL("insert into tblActivities(Activity_Id, Name) values(4, ?)", "svm_Questionnaire");
        MainDbProvider.execSQL("insert into tblActivityTemplateDetail(activity_id, at_id, ActivityOrder) values(4, 1, 2)");
        MainDbProvider.execSQL("insert into tblDocuments(Document_id, Name) values(?, ?), (?, ?)", "Q1", "Shelf check", "Q2", "Price check");
        // Both questionnaires are valid from yesterday to tomorrow, so today falls inside the
        // window; they differ only in IsObligatory.
        MainDbProvider.execSQL("insert into tblQuestionnaireOnVisit(Document_id, Type, Cycle, ValidFromDate, ValidToDate, IsMain, Destination, IsObligatory)"
                + " values(?, 0, 6, julianday('now', '-1 day'), julianday('now', '+1 day'), 1, 0, 1), (?, 0, 6, julianday('now', '-1 day'), julianday('now', '+1 day'), 1, 0, 2)", "Q1", "Q2");
        // Both questionnaires are mapped and assigned to outlet 7 of customer 3, the outlet that
        // E1 covers.
        MainDbProvider.execSQL("insert into tblQuestionnaireOutletMap(Document_id, OL_id, Cust_id) values(?, 7, 3), (?, 7, 3)", "Q1", "Q2");
        MainDbProvider.execSQL("insert into tblDocumentSubjects(Document_id, ItemTypeId, ItemId) values(?, 0, '7'), (?, 0, '7')", "Q1", "Q2");
        // Q1 gets two sections, S1 and S2, and Q2 gets one, S3; each section is a page of its
        // questionnaire.
        MainDbProvider.execSQL("insert into tblDocumentSections(Section_Id, Name, SortOrder, Document_Id, Level, GroupingType, RandomQuestionsNumber) values(?, ?, 1, ?, 0, 0, 0), (?, ?, 2, ?, 0, 0, 0), (?, ?, 1, ?, 0, 0, 0)",
                "S1", "Shelf", "Q1", "S2", "Stock", "Q1", "S3", "Prices", "Q2");
        // One string question per section, so Q1 has two pages and Q2 has one.
        MainDbProvider.execSQL("insert into tblDocumentItems(Item_Id, Section_Id, SortOrder, ControlType, ValueType, DisplayValue, ResponseFormat) values(?, ?, 1, 0, 0, ?, '0'), (?, ?, 1, 0, 0, ?, '0'), (?, ?, 1, 0, 0, ?, '0')",
                "I1", "S1", "Comment on the shelf", "I2", "S2", "Comment on the stock", "I3", "S3", "Comment on the prices");
        EventExecuteActivity a = Supervisor.start(execute());
        ((androidx.viewpager.widget.ViewPager) a.findViewById(com.solroren.sw.SWE.R.id.view_pager)).setCurrentItem(1);
        Supervisor.idle();

        // a questionnaire with a page not yet seen: not saved
        android.app.Activity q = answer(a, "Shelf check", "Comment on the shelf", "clean");
        // Only Q1's first page was seen, so Save shows the pages-not-completed toast and leaves
        // the questionnaire open.
        assertEquals(q.getString(com.solroren.sw.SWE.R.string.label_questionnaires_pages_not_completed), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertTrue(!q.isFinishing());

        // Q2 has a single page, so answering it lets Save finish with RESULT_OK.
        q = answer(a, "Price check", "Comment on the prices", "as listed");
        assertEquals(android.app.Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(q).getResultCode());
        // The questionnaire's result is handed back to the execution screen by the test, which
        // then redraws the row.
        org.robolectric.Shadows.shadowOf(a).receiveResult(q.getIntent(), android.app.Activity.RESULT_OK, null);
        Supervisor.idle();
        // From the text view the loop climbs up to the first ancestor that holds the state icon,
        // which is the questionnaire's row.
        android.view.View answered = SupervisorCalendarTest.withText(a.getWindow().getDecorView(), "Price check");
        while (answered.findViewById(com.solroren.sw.SWE.R.id.svm_item_questionnaire_list_state_ico) == null) answered = (android.view.View) answered.getParent();
        // The icon must have been created from the completed-flag drawable.
        assertEquals(com.solroren.sw.SWE.R.drawable._flag_completed, org.robolectric.Shadows.shadowOf(((android.widget.ImageView) answered
                .findViewById(com.solroren.sw.SWE.R.id.svm_item_questionnaire_list_state_ico)).getDrawable()).getCreatedFromResId());
        finish(a);

        // The expected value joins Document_id Q2, Item_Id I3 and the stored answer, which carries
        // an S_ prefix before "as listed"; a saved Q1 answer would add a second comma-separated
        // entry.
        assertTrue(a.isFinishing());
        // the saved response: its header, the session's link and its answer; none for the questionnaire left unsaved
        assertEquals("Q2:I3:S_as listed", MainDbProvider.queryForString("select group_concat(h.Document_id || ':' || d.Item_Id || ':' || d.ResponseValue) from tblResponsesH h"
                + " join tblQuestionnaireResponse r on r.Response_Id = h.Response_Id join tblEventExecutionSessionH s on s.SessionId = r.SessionId"
                + " join tblResponsesSingleD d on d.Response_Id = h.Response_Id where s.EventId = ?", "E1"));
    }

    /** The questionnaire page's report, sent on a full card: the page hands its body over on the WebView's own thread, and the card's state is told on screen. */
    @Test
    public void questionnaireReportSentOnAFullCardSaysSo() throws Exception {
        MainDbProvider.execSQL("insert into tblActivities(Activity_Id, Name) values(4, ?)", "svm_Questionnaire");
        MainDbProvider.execSQL("insert into tblActivityTemplateDetail(activity_id, at_id, ActivityOrder) values(4, 1, 2)");
        MainDbProvider.execSQL("insert into tblDocuments(Document_id, Name) values(?, ?)", "Q1", "Shelf check");
        MainDbProvider.execSQL("insert into tblQuestionnaireOnVisit(Document_id, Type, Cycle, ValidFromDate, ValidToDate, IsMain, Destination, IsObligatory)"
                + " values(?, 0, 6, julianday('now', '-1 day'), julianday('now', '+1 day'), 1, 0, 1)", "Q1");
        MainDbProvider.execSQL("insert into tblDocumentSubjects(Document_id, ItemTypeId, ItemId) values(?, 0, '7')", "Q1");
        // Report 8, "Answers", with IsPrintForm and IsWebPage both 0.
        MainDbProvider.execSQL("insert into tblHReports(HReport_Id, Name, IsPrintForm, IsWebPage, SortOrder) values(8, ?, 0, 0, 1)", "Answers");
        // Linking report 8 to activity 4 is what offers it from the questionnaire page's report
        // action.
        MainDbProvider.execSQL("insert into tblHReportsActivities(activity_id, hReport_id) values(4, 8)");
        // Content 80 with entry point '1' is index.html, and its body is stored in the next row.
        MainDbProvider.execSQL("insert into tblHReportContent(EntryPoint, HReport_Id, HRContent_Id, FileName, Status) values('1', 8, 80, 'index.html', 2)");
        // The cast passes the UTF-8 bytes as one bind argument for the Content column.
        MainDbProvider.execSQL("insert into tblHReportContentData(Content, HRContent_Id) values(?, 80)", (Object) "<html><body>Answers</body></html>".getBytes(StandardCharsets.UTF_8));
        EventExecuteActivity a = Supervisor.start(execute());
        ((ViewPager) a.findViewById(R.id.view_pager)).setCurrentItem(1);
        Supervisor.idle();
        menuAction(a, R.id.questionnaire_menu_action_bar_report);
        HTMLReportActivity report = Supervisor.start(shadowOf(a).getNextStartedActivity());
        // The report list holds the one report seeded above, so its first row is "Answers".
        ListView list = ((ListViewEmpty) report.findViewById(R.id.html_report_list)).getListView();
        list.performItemClick(list.getChildAt(0), 0, list.getAdapter().getItemId(0));
        Supervisor.idle();

        // External storage is reported as 100 blocks with 0 free and 0 available, which is the
        // full card.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 0, 0);
        shadowOf(report).clickMenuItem(R.id.reporta_menu_action_bar_send_to);
        // sendBody returns what the send threw, or null; the assertion message prints it so a
        // failure shows its cause.
        Throwable failed = ReportPage.sendBody((WebView) report.findViewById(R.id.svm_html_report_webView), "Answers");
        Supervisor.idle();
        assertEquals(String.valueOf(failed), null, failed);
        // On the full card the report screen must show the no-space toast.
        assertEquals(report.getString(R.string.label_toast_unload_sd_error_space), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void reviewedEventListsTheSessionsQuestionnairesForTheLeader() {
        // a questionnaire for the leader, saved in the event's session S1; no questionnaire of the leader's own list
        MainDbProvider.execSQL("insert into tblDocuments(Document_id, Name) values(?, ?)", "Q3", "Leader check");
        // The questionnaire is valid from yesterday to tomorrow and gets Type 2, unlike the pages'
        // questionnaires, which use 0.
        MainDbProvider.execSQL("insert into tblQuestionnaireOnVisit(Document_id, Type, Cycle, ValidFromDate, ValidToDate, IsMain, Destination, IsObligatory)"
                + " values(?, 2, 6, julianday('now', '-1 day'), julianday('now', '+1 day'), 1, 0, 0)", "Q3");
        MainDbProvider.execSQL("insert into tblResponsesH(Response_Id, Document_Id) values(?, ?)", "R1", "Q3");
        // Draft 0 ties response R1 for Q3 to session S1, the session that the list is queried for.
        MainDbProvider.execSQL("insert into tblQuestionnaireResponse(Response_Id, SessionId, Draft) values(?, ?, 0)", "R1", "S1");

        // The list is read straight from the database for session S1 and event E1, with no screen
        // involved.
        java.util.List<com.solroren.dbProviders.mainDb.questionnaire.QuestionnaireListModel> list =
                com.solroren.sw.module.questionnaire.db.DbQuestionnaireList.getMerchQuestionnaireList("S1", "E1").getItems();
        // Exactly one entry is expected, Q3, and it must be flagged typeEvent.
        assertEquals(1, list.size());
        assertEquals("Leader check", list.get(0).name);
        assertTrue(list.get(0).typeEvent);
    }

    /** Opens the listed questionnaire as its row's tap does, types the answer to its first question and taps Save. */
    private static android.app.Activity answer(EventExecuteActivity a, String name, String question, String text) throws Exception {
        // The loop climbs from the questionnaire's name up to the ListView's direct child, which
        // is the row that performItemClick needs.
        android.view.View row = SupervisorCalendarTest.withText(a.getWindow().getDecorView(), name);
        while (!(row.getParent() instanceof android.widget.ListView)) row = (android.view.View) row.getParent();
        android.widget.ListView list = (android.widget.ListView) row.getParent();
        // The click uses the row's position in the list and id 0.
        list.performItemClick(row, list.getPositionForView(row), 0);
        // The row starts the questionnaire for a result, so the intent is taken from the
        // for-result record.
        android.app.Activity q = Supervisor.start(org.robolectric.Shadows.shadowOf(a).getNextStartedActivityForResult().intent);
        // the questionnaire pager loads its page in the background
        com.solroren.sw.ordering.Visit.idleUntil(() -> SupervisorCalendarTest.withText(q.getWindow().getDecorView(), question) != null);
        // The check repeats the wait's condition, so it fails here if idleUntil gave up before the
        // question appeared.
        assertNotNull(SupervisorCalendarTest.withText(q.getWindow().getDecorView(), question));
        android.widget.EditText answer = q.findViewById(com.solroren.sw.SWE.R.id.questionnaire_string_input_value);
        // Focus comes before the text is set, as a user's typing would have it.
        answer.requestFocus();
        answer.setText(text);
        // Save comes from the shared library's save action id.
        org.robolectric.Shadows.shadowOf(q).clickMenuItem(com.solroren.sw.corelib.R.id.ab_action_bar_save);
        Supervisor.idle();
        return q;
    }

    @Test
    public void warehouseInventoryOpensEquipmentDetails() throws Exception {
        // coolerDetails builds the warehouse data and returns the details intent of cooler
        // SN-4711.
        InventoryDetailsActivity d = Supervisor.start(coolerDetails());
        assertNotNull(SupervisorCalendarTest.withText(d.getWindow().getDecorView(), "SN-4711"));
        android.widget.Spinner condition = d.findViewById(com.solroren.sw.SWE.R.id.frg_dialog_edit_equipment_mk_tech_condition_spinner);
        // Two technical conditions are seeded with ForWarehouseInventory 1, so the spinner must
        // offer at least two.
        assertTrue(condition.getCount() >= 2); // the technical conditions a warehouse inventory offers
    }

    /** A counted cooler without a production year whose brand is changed and changed back: the result becomes "changed" (2). */
    @Test
    public void brandOfACoolerWithoutAProductionYearChangedBack() throws Exception {
        // A second brand, 22 "Arctic", gives the brand spinner another entry to switch to.
        MainDbProvider.execSQL("insert into tblPOSBrands(POSBrand_Id, POSBrand_Name, Status, IsConcurrent) values(22, ?, 2, 0)", "Arctic");
        // Cooler 32 uses brand 22; unlike cooler 31, it gets no tblPOSLocation row.
        MainDbProvider.execSQL("insert into tblPOS(POS_Id, POSType_Id, POS_Name, POSBrand_ID, Serial_No, IsInvent, TechnicalCondition, Status) values(32, 11, ?, 22, ?, 1, 1, 2)", "Cooler", "SN-4712");
        Intent details = coolerDetails();
        com.solroren.dbProviders.mainDb.supervisor.inventorization.InventorizationModel counted = details.getParcelableExtra("key_model");
        // The parcelable model is taken from the intent, changed and put back before the screen
        // starts.
        counted.result = 1; // as the list hands over a cooler counted present
        InventoryDetailsActivity d = Supervisor.start(details.putExtra("key_model", counted));
        android.widget.Spinner brand = d.findViewById(com.solroren.sw.SWE.R.id.item_inventorization_mk_row_brand_spinner);
        brand.setSelection(0); // Arctic
        Supervisor.idle();
        brand.setSelection(1); // Frost again
        Supervisor.idle();
        // The fragment's mModel field is read by reflection, since the test has no other way to
        // reach it.
        com.solroren.dbProviders.mainDb.supervisor.inventorization.InventorizationModel model = org.robolectric.util.ReflectionHelpers.getField(
                d.getSupportFragmentManager().getFragments().get(0), "mModel");
        // The brand is back at Frost's id 21, yet the result is expected to be 2 and not the 1 it
        // started with.
        assertEquals(21, model.posBrandId.intValue());
        assertEquals(2, model.result.intValue());
    }

    /** The warehouse inventory of W1 started as EventInfoFragment starts it, and the details intent of its cooler SN-4711 (no production year) from the list. */
    private static Intent coolerDetails() throws Exception {
        // Category C4 carries item type 4, the type E4's warehouse item uses.
        MainDbProvider.execSQL("insert into tblEventCategories(EventCategoryId, Name, Status) values(?, ?, 2)", "C4", "Warehouse checks");
        MainDbProvider.execSQL("insert into tblEventCategoryItems(EventCategoryId, ItemTypeId, IsOptional, Status) values(?, 4, 0, 2)", "C4");
        MainDbProvider.execSQL("insert into tblEventTypes(EventTypeId, EventCategoryId, Name, AT_ID, Status) values(?, ?, ?, 1, 2)", 8, "C4", "Warehouse inventory");
        // E4 runs today from 10 to 11, on org structure "1", which is the structure W1 is mapped
        // to below.
        MainDbProvider.execSQL("insert into tblEvents(EventId, EventTypeId, Name, DateStart, DateEnd, EventStatus, OrgStructureID, Color, Mode)"
                + " values(?, ?, ?, julianday('now', 'localtime', 'start of day', '+10 hours'), julianday('now', 'localtime', 'start of day', '+11 hours'), 0, ?, 0, 0)",
                "E4", 8, "Count the store", "1");
        MainDbProvider.execSQL("insert into tblEventItems(EventId, ItemTypeId, ItemId, Status) values(?, 4, ?, 2)", "E4", "W1");
        MainDbProvider.execSQL("insert into tblActivities(Activity_Id, Name) values(3, ?)", "svm_WarehousePosInventory");
        MainDbProvider.execSQL("insert into tblActivityTemplateDetail(activity_id, at_id, ActivityOrder) values(3, 1, 3)");
        MainDbProvider.execSQL("insert into tblPOSWarehouses(posw_id, Name) values(?, ?)", "W1", "Central store");
        MainDbProvider.execSQL("insert into tblPOSWarehousesByOrganizationalStructure(OrgStructureId, POSW_ID) values(?, ?)", "1", "W1");
        // Inventory period P1 runs from yesterday to tomorrow, local date, so today is inside it.
        MainDbProvider.execSQL("insert into tblPOSInventoryPeriods(InvPeriodId, Destination, StartInventPeriod, EndInventPeriod, dlm) values(?, 1, date('now', 'localtime', '-1 day'), date('now', 'localtime', '+1 day'), julianday('now'))", "P1");
        MainDbProvider.execSQL("insert into tblPOSInventoryPeriodByWarehouse(POSW_ID, InvPeriodId) values(?, ?)", "W1", "P1");
        // Two technical conditions, both flagged for warehouse inventory.
        MainDbProvider.execSQL("insert into tblPOSTechnicalConditions(ID, Name, ForWarehouseInventory) values(?, ?, 1), (?, ?, 1)", "1", "Working", "2", "Broken");
        MainDbProvider.execSQL("insert into tblPOSGroups(POSGroup_ID, POSCategory_ID, POSGroup_Name, Status) values(1, 1, ?, 2)", "Coolers");
        MainDbProvider.execSQL("insert into tblPOSTypes(POSType_ID, POSGroup_ID, POSType_Name, Status, IsInvent, IsConcurrent) values(11, 1, ?, 2, 1, 0)", "Cooler 2-door");
        // Brand 21 "Frost" is the brand cooler 31 starts with.
        MainDbProvider.execSQL("insert into tblPOSBrands(POSBrand_Id, POSBrand_Name, Status, IsConcurrent) values(21, ?, 2, 0)", "Frost");
        MainDbProvider.execSQL("insert into tblPOS(POS_Id, POSType_Id, POS_Name, POSBrand_ID, Serial_No, IsInvent, TechnicalCondition, Status) values(31, 11, ?, 21, ?, 1, 1, 2)", "Cooler", "SN-4711");
        // Cooler 31 is placed in W1 with quantity 1, which puts it on the warehouse list.
        MainDbProvider.execSQL("insert into tblPOSLocation(Pos_id, POSW_ID, POSqty, Date) values(31, ?, 1, date('now'))", "W1");
        // The warehouses extra must be an ArrayList<String> holding "W1".
        ArrayList<String> warehouses = new ArrayList<>();
        warehouses.add("W1");
        // EventInfoFragment.startWarehouseSession
        EventExecuteActivity a = Supervisor.start(new Intent(RuntimeEnvironment.getApplication(), EventExecuteActivity.class)
                .putExtra(EventExecuteActivity.EXTRA_EVENT_ID, "E4").putExtra(EventExecuteActivity.EXTRA_EVENT_TITLE, "Count the store")
                .putExtra(EventExecuteActivity.EXTRA_WAREHOUSES_ID, warehouses).putExtra(EventExecuteActivity.EXTRA_KEY_EDIT_AVAILABILITY, true)
                .putExtra(EventExecuteActivity.EXTRA_KEY_EQUIPMENT_CATEGORY, 1)); // the category chooser's pick: coolers' category
        // The loop climbs from the serial number up to the ancestor that holds the clickable zone,
        // and that zone's click opens the details.
        android.view.View row = SupervisorCalendarTest.withText(a.getWindow().getDecorView(), "SN-4711");
        while (row.findViewById(com.solroren.sw.SWE.R.id.clickableZoneContainer) == null) row = (android.view.View) row.getParent();
        row.findViewById(com.solroren.sw.SWE.R.id.clickableZoneContainer).performClick();
        // The details intent is returned unstarted so that a test can change its model first.
        Intent details = org.robolectric.Shadows.shadowOf(a).getNextStartedActivity();
        assertEquals(InventoryDetailsActivity.class.getName(), details.getComponent().getClassName());
        return details;
    }

    @Test
    public void altClassificationPageShowsTheOutletsClassification() throws Exception {
        // Activity 5 with order 2 puts the classification page second in the execution's menu.
        MainDbProvider.execSQL("insert into tblActivities(Activity_Id, Name) values(5, ?)", "svm_AltClassification");
        MainDbProvider.execSQL("insert into tblActivityTemplateDetail(activity_id, at_id, ActivityOrder) values(5, 1, 2)");
        // User option ShowAddClsfOL set to '1'.
        MainDbProvider.execSQL("insert into tblMobileModuleUserOptions(Code, Value) values(?, '1')", "ShowAddClsfOL");
        MainDbProvider.execSQL("insert into tblOutletAltGroups(OAGroup_id, OAGroup_name, Status) values(1, ?, 2)", "Channel");
        MainDbProvider.execSQL("insert into tblOutletAltTypes(OAType_id, ShowMobile, OAGroup_id, OAType_name) values(11, '1', 1, ?)", "Grocery");
        // The outlet's link to type 11 carries the comment that the web page must show.
        MainDbProvider.execSQL("insert into tblOutletAltClassificationLinks(Ol_id, OAType_id, Status, Comments) values(7, 11, 2, ?)", "Open till ten");
        EventExecuteActivity a = Supervisor.start(execute());
        // the page's row in the execution's menu opens the classification screen of the event's outlet
        org.robolectric.Shadows.shadowOf((android.widget.ListView) a.findViewById(com.solroren.sw.SWE.R.id.navigation_list)).performItemClick(1);
        // The menu row starts a separate classification screen, whose intent is taken here.
        android.app.Activity c = Supervisor.start(org.robolectric.Shadows.shadowOf(a).getNextStartedActivity());

        assertNotNull(SupervisorCalendarTest.withText(c.getWindow().getDecorView(), "Channel"));
        assertNotNull(SupervisorCalendarTest.withText(c.getWindow().getDecorView(), "Grocery"));
        String page = org.robolectric.Shadows.shadowOf((android.webkit.WebView) c.findViewById(com.solroren.sw.SWE.R.id.alt_classification_web_view)).getLastLoadedUrl();
        assertTrue(new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(page.substring("file://".length()))), "UTF-8").contains("Open till ten"));
    }

    @Test
    public void visitPreferencesFromTheOutletCardStartTheExecution() throws Exception {
        // the outlet card's start button with an event (OutletInfoPagerFragment.createSvmVisit)
        Intent prefs = new Intent(RuntimeEnvironment.getApplication(), SupervisorVisitPrefActivity.class).putExtra("EXTRAS_EVENT_ID", "E1")
                .putExtra("EXTRAS_SESSION", "").putExtra("EXTRAS_ITEM_ID", "7").putExtra("ETRAS_ITEM_TYPE", 0);
        // An empty EXTRAS_SESSION and item 7 of type 0 make it a new visit to outlet 7 under E1.
        SupervisorVisitPrefActivity p = Supervisor.start(prefs);
        assertNotNull(SupervisorCalendarTest.withText(p.getWindow().getDecorView(), "Corner shop"));
        // Saving the preferences starts the execution instead of closing the screen.
        menuAction(p, com.solroren.sw.SWE.R.id.ab_action_bar_save);
        Intent run = org.robolectric.Shadows.shadowOf(p).getNextStartedActivity();
        assertEquals(EventExecuteActivity.class.getName(), run.getComponent().getClassName());
        EventExecuteActivity a = Supervisor.start(run);
        a.findViewById(com.solroren.sw.SWE.R.id.svm_distribution_frg_row_dist_holder).performClick();
        Supervisor.idle();
        finish(a);

        // The session detail row for item type 0 and item '7' must belong to a header for E1.
        assertEquals("E1", MainDbProvider.queryForString("select h.EventId from tblEventExecutionSessionH h join tblEventExecutionSessionD d on d.SessionId = h.SessionId where d.ItemTypeId = 0 and d.ItemId = '7'"));
        assertEquals("21:1", MainDbProvider.queryForString("select group_concat(Product_Id || ':' || Distribution) from tblDistributionD"));
    }

    @Test
    public void closedOutletIsSavedWithoutExecution() throws Exception {
        SupervisorVisitPrefActivity p = Supervisor.start(new Intent(RuntimeEnvironment.getApplication(), SupervisorVisitPrefActivity.class)
                .putExtra("EXTRAS_EVENT_ID", "E1").putExtra("EXTRAS_SESSION", "").putExtra("EXTRAS_ITEM_ID", "7").putExtra("ETRAS_ITEM_TYPE", 0));
        ((android.widget.Spinner) p.findViewById(com.solroren.sw.SWE.R.id.frg_supervisor_visit_preferences_availability)).setSelection(1); // "Outlet is closed"
        // Idling lets the spinner's selection reach the screen before Save reads it.
        Supervisor.idle();
        menuAction(p, com.solroren.sw.SWE.R.id.ab_action_bar_save);

        // For a closed outlet Save starts no execution screen.
        assertEquals(null, org.robolectric.Shadows.shadowOf(p).getNextStartedActivity());
        // Inaccessible 1 and ReasonId 1, which is the id seeded for "Outlet is closed".
        assertEquals("1:1", MainDbProvider.queryForString("select Inaccessible || ':' || ReasonId from tblEventExecutionSessionH where EventId = ?", "E1"));
    }

    @Test
    public void visitPreferencesKeepTheOutletAfterRotation() throws Exception {
        org.robolectric.android.controller.ActivityController<SupervisorVisitPrefActivity> c = org.robolectric.Robolectric.buildActivity(SupervisorVisitPrefActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SupervisorVisitPrefActivity.class)
                        .putExtra("EXTRAS_EVENT_ID", "E1").putExtra("EXTRAS_SESSION", "").putExtra("EXTRAS_ITEM_ID", "7").putExtra("ETRAS_ITEM_TYPE", 0)).setup();
        // recreate stands in for a turn of the device before any save.
        c.recreate();
        Supervisor.idle();
        menuAction(c.get(), com.solroren.sw.SWE.R.id.ab_action_bar_save);
        Intent run = org.robolectric.Shadows.shadowOf(c.get()).getNextStartedActivity();
        // After the re-creation the outlets extra still holds outlet 7, as a single long in a
        // list.
        assertEquals(java.util.Collections.singletonList(7L), run.getSerializableExtra("EXTRA_OUTLETS_ID"));
    }

    /** Taps the action in whichever toolbar of the screen holds it. */
    static void menuAction(android.app.Activity a, int id) {
        // Toolbars are collected from the whole window, since an action can sit in any of them.
        java.util.List<androidx.appcompat.widget.Toolbar> bars = new ArrayList<>();
        collect(a.getWindow().getDecorView(), bars);
        for (androidx.appcompat.widget.Toolbar t : bars)
            if (t.getMenu().findItem(id) != null) {
                // Only the first toolbar whose menu holds the id gets the action, and the idle
                // lets its effects run.
                t.getMenu().performIdentifierAction(id, 0);
                Supervisor.idle();
                return;
            }
        // No toolbar holds the id, so the test fails and the message names it.
        throw new AssertionError("no action " + id);
    }

    /**
     * Collects toolbars depth-first in child order, so menuAction tries the outer bar first.
     */
    private static void collect(android.view.View v, java.util.List<androidx.appcompat.widget.Toolbar> out) {
        if (v instanceof androidx.appcompat.widget.Toolbar) out.add((androidx.appcompat.widget.Toolbar) v);
        if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) collect(((android.view.ViewGroup) v).getChildAt(i), out);
    }

    /** The Finish action, then OK on each question the finish chain asks. */
    private static void finish(EventExecuteActivity a) {
        // Finish is clicked through the activity's options menu and not through a toolbar.
        org.robolectric.Shadows.shadowOf(a).clickMenuItem(com.solroren.sw.SWE.R.id.event_execution_menu_action_bar_finish);
        Supervisor.idle();
        // Each positive click may open the next question, so the loop keeps going while the latest
        // dialog is a showing AlertDialog.
        for (android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog(); d instanceof androidx.appcompat.app.AlertDialog && d.isShowing();
             d = org.robolectric.shadows.ShadowDialog.getLatestDialog()) {
            ((androidx.appcompat.app.AlertDialog) d).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
            Supervisor.idle();
        }
        // Waits at most 50 rounds of 100 ms, about 5 seconds, and stops as soon as the screen is
        // finishing; it does not fail by itself, so callers assert isFinishing.
        for (int i = 0; i < 50 && !a.isFinishing(); i++) { // the session is saved in the background
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                // An interrupt during the wait ends it as an unchecked exception, which fails the
                // test.
                throw new IllegalStateException(e);
            }
            Supervisor.idle();
        }
    }
}
