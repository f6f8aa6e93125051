package com.solroren.sw.supervisor;

import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.supervisor.calendar.event.execute.EventExecuteActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** A34: an event with an outlet executed from its info screen: each page of the execution, saved. */
@RunWith(RobolectricTestRunner.class)
public class EventExecutionTest {

    @Before
    public void setUp() {
        Supervisor.db("svmexec");
        MainDbProvider.execSQL("update tblMobileModuleUser set AT_ID = 1");
        MainDbProvider.execSQL("insert into tblEventCategories(EventCategoryId, Name, Status) values(?, ?, 2)", "C2", "Visits");
        MainDbProvider.execSQL("insert into tblEventCategoryItems(EventCategoryId, ItemTypeId, IsOptional, Status) values(?, 0, 0, 2)", "C2");
        MainDbProvider.execSQL("insert into tblEventTypes(EventTypeId, EventCategoryId, Name, AT_ID, Status) values(?, ?, ?, 1, 2)", 6, "C2", "Outlet check");
        MainDbProvider.execSQL("insert into tblEvents(EventId, EventTypeId, Name, DateStart, DateEnd, EventStatus, OrgStructureID, Color, Mode)"
                + " values(?, ?, ?, julianday('now', 'localtime', 'start of day', '+10 hours'), julianday('now', 'localtime', 'start of day', '+11 hours'), 0, ?, 0, 0)",
                "E1", 6, "Store check", "1");
        MainDbProvider.execSQL("insert into tblOutlets(OL_Id, Cust_Id, OLName, OLTradingName, OLAddress, AT_ID, Status) values(?, ?, ?, ?, ?, 1, 2)", 7, 3, "Corner shop", "Corner shop", "1 Main st");
        MainDbProvider.execSQL("insert into tblEventItems(EventId, ItemTypeId, ItemId, Status) values(?, 0, ?, 2)", "E1", "7");
        MainDbProvider.execSQL("insert into tblActivities(Activity_Id, Name) values(1, ?)", "svm_Distribution");
        MainDbProvider.execSQL("insert into tblActivityTemplateDetail(activity_id, at_id, ActivityOrder) values(1, 1, 1)");
        MainDbProvider.execSQL("insert into tblActivityPropertyLists(ListId, Priority) values(1, 1)");
        MainDbProvider.execSQL("insert into tblActivityPropertyListItems(Value, ListId, ItemTypeId) values(?, 1, 1)", "0"); // distribution: presence
        MainDbProvider.execSQL("insert into tblProducts(Product_Id, ProductName, ProductShortName, ProductCode, IsBonuse, IsConcurrent, IsProductWeight, Status, Package_qty) values(?, ?, ?, ?, 0, 0, 0, 2, 1)",
                21, "Lemonade 0.5", "Lemonade", "L05");
    }

    /** The intent of the event info's Execute action with the outlet picked. */
    private static Intent execute() {
        ArrayList<Long> outlets = new ArrayList<>();
        outlets.add(7L);
        return new Intent(RuntimeEnvironment.getApplication(), EventExecuteActivity.class)
                .putExtra(EventExecuteActivity.EXTRA_EVENT_ID, "E1").putExtra(EventExecuteActivity.EXTRA_EVENT_TITLE, "Store check")
                .putExtra(EventExecuteActivity.EXTRA_OUTLETS_ID, outlets).putExtra(EventExecuteActivity.EXTRA_ATTENDEES_ID, new ArrayList<String>())
                .putExtra(EventExecuteActivity.EXTRA_KEY_EDIT_AVAILABILITY, true);
    }

    @Test
    public void distributionCheckIsShown() throws Exception {
        EventExecuteActivity a = Supervisor.start(execute());
        assertNotNull(SupervisorCalendarTest.withText(a.getWindow().getDecorView(), "Lemonade"));
    }
}
