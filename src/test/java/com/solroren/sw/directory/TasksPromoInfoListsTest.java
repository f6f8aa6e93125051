/*
 * Checks that the lists reached from the main board show rows seeded into the main database:
 * outlet tasks in the dictionary and the supervisor journal, personal tasks and their details,
 * active promos with their details and full support list, and current information messages. setUp
 * builds a fresh database for each test and adds outlet 100, which the task map, owner and promo
 * map rows refer to. Each test opens its screens with Screens.open and reads the visible texts
 * through shown.
 */
package com.solroren.sw.directory;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.information.InformationListActivity;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.general.outlets_task.journal.TasksJournalActivity;
import com.solroren.sw.general.outlets_task.tasks_list.TasksDictionaryActivity;
import com.solroren.sw.general.personal_task.tasks_list.PersonalTaskDetailsActivity;
import com.solroren.sw.general.personal_task.tasks_list.PersonalTasksListActivity;
import com.solroren.sw.general.promo.PromoDictionaryActivity;
import com.solroren.sw.general.promo.details.PromoDetailsActivity;
import com.solroren.sw.module.login.LoginTestApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The main-board tiles' lists (tasks, personal tasks, promo, information) show the rows of the main database. */
@RunWith(RobolectricTestRunner.class)
public class TasksPromoInfoListsTest {

    /**
     * Runs before every test, so each one starts from a new database named tasks holding the one
     * outlet.
     */
    @Before
    public void setUp() {
        Screens.mainDb("tasks");
        MainDbProvider.execSQL("insert into tblOutlets(OL_Id, OLName, OLTradingName, OLAddress, Status) values(?, ?, ?, ?, 2)", 100, "Shop A", "Shop A", "1 Main st");
    }

    /**
     * Reads the screen afresh on every call, so an assertion that calls it twice walks the views
     * twice.
     */
    private static List<String> shown(android.app.Activity a) {
        return Screens.texts(a);
    }

    @Test
    public void tasksDictionaryListsCurrentOutletTasks() {
        outletTask();
        TasksDictionaryActivity a = Screens.open(TasksDictionaryActivity.class, new Intent(LoginTestApp.getContext(), TasksDictionaryActivity.class));
        List<String> texts = shown(a);
        assertTrue(texts.toString(), texts.contains("Check the shelf"));
    }

    /**
     * Shared seed: TaskSource lookup entry 1, template T1 valid from yesterday to tomorrow with
     * that source, and a map row tying T1 to outlet 100.
     */
    private static void outletTask() {
        MainDbProvider.execSQL("insert into tblGlobalLookup(LKey, LValue, TableName, FieldName, Status) values(?, ?, 'tblOutletTaskTemplates', 'TaskSource', 2)", "1", "Head office");
        MainDbProvider.execSQL("insert into tblOutletTaskTemplates(TaskTemplateId, Name, Description, CreationDate, StartDate, EndDate, TaskSource, OrgStructureID, ExecutionObligation, Status) "
                + "values(?, ?, ?, date('now'), date('now', '-1 day'), date('now', '+1 day'), 1, '1', 1, 2)", "T1", "Check the shelf", "Front shelf");
        MainDbProvider.execSQL("insert into tblOutletTaskMap(TaskTemplateId, Ol_Id, OrgStructureId, Status) values(?, ?, '1', 2)", "T1", 100);
    }

    @Test
    public void supervisorTasksJournalListsTheTasksOfItsOutlets() {
        MainDbProvider.execSQL("update tblMobileModuleUser set MMMode = 2");
        // Outlet 100 is tied to org structure '1' both by this owner row and by the task map row
        // that outletTask adds.
        MainDbProvider.execSQL("insert into tblOutletOwners(OrgStructureID, OL_Id, Status) values('1', ?, 2)", 100);
        outletTask();
        Intent intent = new Intent(LoginTestApp.getContext(), TasksJournalActivity.class)
                .putExtra("TasksJournalActivity.EXTRAS_FRAGMENT_LIST_TAG", "FRG_TASKS_JOURNAL_TAG");
        TasksJournalActivity a = Screens.open(TasksJournalActivity.class, intent);
        assertTrue(shown(a).toString(), shown(a).contains("Check the shelf"));
    }

    @Test
    public void personalTasksListShowsTheTaskAndOpensItsDetails() {
        // Task P1 runs from yesterday to tomorrow; its description is the text the details screen
        // has to show.
        MainDbProvider.execSQL("insert into tblPersonalTasks(PersonalTaskId, TaskName, Description, TaskSource, CreatorId, CreatorName, OrgStructureID, CreationDate, StartDate, EndDate, IsRequired, IsRepeated, InstantNotificationEnabled, ConfirmationRequired, Status) "
                + "values(?, ?, ?, 1, '1', 'Tester', '1', date('now'), date('now', '-1 day'), date('now', '+1 day'), 1, 0, 0, 0, 2)", "P1", "Call the distributor", "About the delivery");
        PersonalTasksListActivity list = Screens.open(PersonalTasksListActivity.class, new Intent(LoginTestApp.getContext(), PersonalTasksListActivity.class));
        assertTrue(shown(list).toString(), shown(list).contains("Call the distributor"));

        // The details intent comes from the activity's own factory, with the list as context and
        // task id P1.
        PersonalTaskDetailsActivity details = Screens.open(PersonalTaskDetailsActivity.class, PersonalTaskDetailsActivity.getIntent(list, "P1"));
        assertTrue(shown(details).toString(), shown(details).contains("About the delivery"));
    }

    @Test
    public void promoDictionaryListsActivePromoAndItsDetailsShowIt() {
        // the promo journal's outlet map is rebuilt after each sync
        Preferences.getObj().S_LAST_SYNC_DATE.set("2026-12-14 08:00");
        // Mechanic 3 is the one the promo row below refers to.
        MainDbProvider.execSQL("insert into tblPromoMechanics(PromoMechanic_ID, Name, SortOrder, Comment) values(?, ?, 1, ?)", 3, "Discount", "10 % off");
        // Promo 9 spans from the start of yesterday to the start of tomorrow in local time, as
        // Julian day numbers, so the current moment always falls inside it.
        MainDbProvider.execSQL("insert into tblPromoActivities(PromoActivities_ID, Name, Comment, PromoMechanic_ID, DateFrom, DateTo, PromoPriority) values(?, ?, ?, 3, julianday('now', 'localtime', 'start of day', '-1 day'), julianday('now', 'localtime', 'start of day', '+1 day'), 1)",
                9, "Summer promo", "Cold drinks");
        // Maps promo 9 to outlet 100 under org structure '1', the same pair the owner row below
        // uses.
        MainDbProvider.execSQL("insert into tblPromoActivityOutletMap(Ol_id, PromoActivities_ID, OrgStructureId) values(?, ?, '1')", 100, 9);
        MainDbProvider.execSQL("insert into tblOutletOwners(OrgStructureID, OL_Id, Status) values('1', ?, 2)", 100);
        // Four supports, of which only the first has a comment; all four are then linked to promo
        // 9.
        MainDbProvider.execSQL("insert into tblPromoSupports(PromoSupport_ID, Name, Comment) values(1, ?, ?), (2, ?, null), (3, ?, null), (4, ?, null)",
                "Shelf strip", "Strip on the top shelf", "Wobbler", "Fridge sticker", "Floor stand");
        MainDbProvider.execSQL("insert into tblPromoActivitiesSupport(PromoSupport_ID, PromoActivities_ID) values(1, 9), (2, 9), (3, 9), (4, 9)");
        PromoDictionaryActivity list = Screens.open(PromoDictionaryActivity.class, new Intent(LoginTestApp.getContext(), PromoDictionaryActivity.class));
        assertTrue(shown(list).toString(), shown(list).contains("Summer promo"));

        // Opens the details of promo 9 for outlet 100.
        PromoDetailsActivity details = Screens.open(PromoDetailsActivity.class, PromoDetailsActivity.getPromoDetailsActivityIntent(list, 9, 100));
        assertTrue(shown(details).toString(), shown(details).contains("Summer promo"));

        // the details show three supports; "show all" lists every one with its comment
        details.findViewById(com.solroren.sw.SWE.R.id.promo_detail_supports_show_all).performClick();
        // Takes the intent recorded by the show-all click and opens it as a screen of its own.
        Intent all = org.robolectric.Shadows.shadowOf(details).getNextStartedActivity();
        List<String> supports = shown(Screens.open(com.solroren.sw.general.promo.details.PromoDetailsShowAllActivity.class, all));
        // containsAll checks the four names and the one comment regardless of order.
        assertTrue(supports.toString(), supports.containsAll(java.util.Arrays.asList("Shelf strip", "Strip on the top shelf", "Wobbler", "Fridge sticker", "Floor stand")));
    }

    @Test
    public void informationListShowsCurrentMessages() {
        MainDbProvider.execSQL("insert into tblGlobalLookup(LKey, LValue, TableName, FieldName, Status) values(?, ?, 'tblInformation', 'Destination', 2)", "1", "For everyone");
        // Message I1 is current from yesterday to tomorrow with destination '1', the key of the
        // lookup row above.
        MainDbProvider.execSQL("insert into tblInformation(Info_Id, Info_ShortName, Info_Name, Destination, StartDate, EndDate, DLM) values(?, ?, ?, '1', date('now', '-1 day'), date('now', '+1 day'), date('now'))",
                "I1", "New prices", "New prices from Monday");
        InformationListActivity a = Screens.open(InformationListActivity.class, new Intent(LoginTestApp.getContext(), InformationListActivity.class));
        // Only the short name is checked.
        assertTrue(shown(a).toString(), shown(a).contains("New prices"));
    }
}
