/*
 * Robolectric tests that drive the supervisor calendar against a main database prepared by
 * Supervisor.db. Each test seeds rows with MainDbProvider.execSQL, then either calls the
 * calendar's db helpers directly or starts screens through Supervisor.home and Supervisor.start.
 * It clicks views, dialogs and menu items, then checks table rows, started intents, text drawn on
 * a Canvas or posted notifications. Supervisor.idle follows each step that posts work, so dialogs
 * and saves finish before the assertions. The helpers at the end search view trees by text or
 * class and read the texts Robolectric's shadow Canvas recorded.
 */
package com.solroren.sw.supervisor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.supervisor.calendar.event.periodic.Recurrence;
import com.solroren.sw.SWE.R;
import com.solroren.sw.supervisor.calendar.SupervisorActivity;
import com.solroren.sw.supervisor.calendar.db.DbEvent;
import com.solroren.sw.supervisor.calendar.db.DbEventCategoryType;
import com.solroren.sw.supervisor.calendar.db.EventModel;
import com.solroren.sw.supervisor.calendar.day.DayView;
import com.solroren.sw.supervisor.calendar.event.edit.EditEventActivity;
import com.solroren.sw.supervisor.calendar.event.info.EventInfoActivity;
import com.solroren.sw.supervisor.calendar.event.periodic.db.DbEventRecurrence;
import com.solroren.sw.supervisor.calendar.event.reminder.service.ReminderService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** A33: the supervisor's home after login is the calendar with the day's events of the main database; a new event is saved. */
@RunWith(RobolectricTestRunner.class)
public class SupervisorCalendarTest {

    /**
     * Runs before each test. Supervisor.db must come first, because it makes the named database
     * the active one that every execSQL below writes to.
     */
    @Before
    public void setUp() {
        Supervisor.db("svmcal");
        // Category C1 with one optional item row of type 1, and event type 5 "Team meeting" in it.
        // pickType finds the type by that name, and the saving tests expect EventTypeId "5".
        MainDbProvider.execSQL("insert into tblEventCategories(EventCategoryId, Name, Status) values(?, ?, 2)", "C1", "Meetings");
        MainDbProvider.execSQL("insert into tblEventCategoryItems(EventCategoryId, ItemTypeId, IsOptional, Status) values(?, 1, 1, 2)", "C1");
        MainDbProvider.execSQL("insert into tblEventTypes(EventTypeId, EventCategoryId, Name, Status) values(?, ?, ?, 2)", 5, "C1", "Team meeting");
    }

    @Test
    public void cloneOffersEveryCategoryWithTheSameItems() {
        // C7 and C8 get identical item rows (types 0 and 3 with the same flags), while C1 from
        // setUp has only type 1.
        MainDbProvider.execSQL("insert into tblEventCategories(EventCategoryId, Name, Status) values(?, ?, 2), (?, ?, 2)", "C7", "Audits", "C8", "Audits too");
        MainDbProvider.execSQL("insert into tblEventCategoryItems(EventCategoryId, ItemTypeId, IsMultiSelect, IsOptional, Status)"
                + " values(?, 0, 0, 0, 2), (?, 3, 1, 0, 2), (?, 3, 1, 0, 2), (?, 0, 0, 0, 2)", "C7", "C7", "C8", "C8");
        // Cloning from C7 should offer C7 and C8, the two categories whose items match, and not
        // C1, so two entries are expected.
        assertEquals(2, DbEventCategoryType.createCategoriesList(DbEventCategoryType.TYPE_CLONE_EVENT, "C7").size());
    }

    @Test
    public void attendeeWithoutTheEventsOutletsIsListedAsAnAttendee() {
        // The decision maker row whose id the attendee map below keys as the string "11".
        MainDbProvider.execSQL("insert into tblDecisionMakers(DecisionMakerId, Name, Status) values(?, ?, 2)", 11, "Ann Lee");
        java.util.HashMap<String, String> attendees = new java.util.HashMap<>();
        attendees.put("11", "Ann Lee");
        // The second map is empty, so the event has no outlets and the only item comes from the
        // attendee map.
        java.util.List<com.solroren.dbProviders.mainDb.supervisor.calendar.EventItemModel> items =
                com.solroren.sw.supervisor.calendar.db.DbEventItems.createEventItems("E1", new java.util.HashMap<>(), attendees).getItems();
        assertEquals(2, items.size());
        // The list opens with the attendees' group row, then one row for the single attendee,
        // giving two items.
        assertEquals(2, items.get(0).itemType); // the attendees' group row
        assertEquals(1, items.get(1).itemType);
        assertEquals("Ann Lee", items.get(1).name);
    }

    @Test
    public void routeCalculatedForTwoDaysGivesAnEventOnEachDay() {
        // The preference row is replaced rather than inserted, so this value holds whatever the
        // created database already had under that id.
        MainDbProvider.execSQL("replace into tblPreferences(Pref_Id, PrefValue, PrefDescription) values(?, ?, ?)", 484, 0, "");
        // Route 3 belongs to org node "2", the node the route events are asked for below.
        MainDbProvider.execSQL("insert into tblRoutesSvm(Route_id, RouteName, OrgStructureID, Status) values(?, ?, ?, 2)", 3, "North", "2");
        // Two calculated days for route 3, today and tomorrow, each as the Julian day of local
        // midnight.
        MainDbProvider.execSQL("insert into tblRouteCalculetedDays(Route_Id, Date, OrgStructureID, Status)"
                + " values(?, julianday('now', 'localtime', 'start of day'), ?, 2), (?, julianday('now', 'localtime', 'start of day', '+1 day'), ?, 2)", 3, "2", 3, "2");
        // One outlet on route 3, so each day's event should count one outlet.
        MainDbProvider.execSQL("insert into tblOutletRoutesSvm(OL_Id, Route_Id, OL_Number, Status) values(?, ?, 1, 2)", 7, 3);
        // A midnight Julian day ends in .5, and the cast drops it; for N.5 today is N, so the
        // window N-3 to N+3 covers both calculated days.
        int today = (int) MainDbProvider.queryForLong("select cast(julianday('now', 'localtime', 'start of day') as int)");
        java.util.List<com.solroren.sw.supervisor.calendar.db.EventModel> events =
                com.solroren.sw.supervisor.calendar.subordinates.db.DbSubordinateEvents.getRouteEvents("2", today - 3, today + 3).getItems();
        assertEquals(2, events.size());
        assertEquals(1, events.get(0).mTotalOutlets); // the route's one outlet, on each day
        assertEquals(1, events.get(1).mTotalOutlets);
    }

    @Test
    public void homeShowsTheDaysEvents() throws Exception {
        insertTodaysEvent();
        Intent home = Supervisor.home();
        // The first launcher runner for a supervisor must be the calendar activity.
        assertEquals(SupervisorActivity.class.getName(), home.getComponent().getClassName());
        SupervisorActivity a = Supervisor.start(home);

        // DayView paints its events onto the canvas instead of holding child text views, so their
        // text is only readable from the canvas history.
        DayView day = find(a.getWindow().getDecorView(), DayView.class);
        // The bitmap takes the view's laid-out size; setup in Supervisor.start has already
        // measured and laid it out.
        Canvas canvas = new Canvas(Bitmap.createBitmap(day.getWidth(), day.getHeight(), Bitmap.Config.ARGB_8888));
        day.draw(canvas);
        // The message is the list of drawn texts, so a failure shows what the day view painted.
        assertTrue(drawnTexts(canvas).toString(), drawnTexts(canvas).contains("Weekly review"));
    }

    @Test
    public void newEventFromTheCalendarIsSaved() throws Exception {
        SupervisorActivity calendar = Supervisor.start(Supervisor.home());
        // The add button only starts the editor by intent. Robolectric records that intent without
        // creating the activity, so the test fetches it and starts it itself.
        calendar.findViewById(R.id.svm_calendar_frg_add_event).performClick();
        Intent create = shadowOf(calendar).getNextStartedActivity();
        assertEquals(EditEventActivity.class.getName(), create.getComponent().getClassName());
        EditEventActivity edit = Supervisor.start(create);

        // The editor needs a type before it saves; picking one also fills in its default name,
        // which the next line overwrites.
        pickType(edit);
        ((EditText) edit.findViewById(R.id.svm_event_edit_title)).setText("Store opening"); // picking the type fills in its default name
        // The toolbar's done item saves the event; the idle after it lets the save and the finish
        // run.
        shadowOf(edit).clickMenuItem(R.id.action_bar_done);
        Supervisor.idle();

        // Finishing shows the save went through; a failed check would keep the editor open.
        assertTrue(edit.isFinishing());
        // The event id is made before the editor opens and travels as an intent extra, so the
        // saved row is found by that id and the typed name.
        assertEquals("5", MainDbProvider.queryForString("select EventTypeId from tblEvents where EventId = ? and Name = ?",
                create.getStringExtra(EditEventActivity.EXTRA_EVENT_ID), "Store opening"));
    }

    @Test
    public void monthViewOpensOnTodaysMonthWithItsEvents() throws Exception {
        insertTodaysEvent();
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(true); // a touch screen
        SupervisorActivity calendar = Supervisor.start(Supervisor.home());
        calendarOf(calendar).onNavigationItemSelected(2, 2); // the toolbar's view spinner: month
        Supervisor.idle();

        // The month view's global time must fall in the current month. Comparing year*12+month
        // checks year and month in one value: year Y, month M gives 12Y+M, and the next month
        // gives 12Y+M+1, so they differ.
        java.util.Calendar now = java.util.Calendar.getInstance();
        java.util.Calendar shown = java.util.Calendar.getInstance();
        shown.setTimeInMillis(calendarOf(calendar).getGlobalTime());
        assertEquals(now.get(java.util.Calendar.YEAR) * 12 + now.get(java.util.Calendar.MONTH), shown.get(java.util.Calendar.YEAR) * 12 + shown.get(java.util.Calendar.MONTH));
        // Each child of this list is one week row. Only the rows laid out exist as children, and
        // each paints its events on its own canvas.
        android.widget.ListView weeks = calendar.findViewById(android.R.id.list);
        java.util.List<String> drawn = new java.util.ArrayList<>();
        for (int i = 0; i < weeks.getChildCount(); i++) {
            View week = weeks.getChildAt(i);
            Canvas canvas = new Canvas(Bitmap.createBitmap(week.getWidth(), week.getHeight(), Bitmap.Config.ARGB_8888));
            week.draw(canvas);
            drawn.addAll(drawnTexts(canvas));
        }
        assertTrue(drawn.toString(), drawn.contains("Weekly review"));
    }

    @Test
    public void reminderPickedOnANewEventNotifiesWhenDue() throws Exception {
        SupervisorActivity calendar = Supervisor.start(Supervisor.home());
        calendar.findViewById(R.id.svm_calendar_frg_add_event).performClick();
        Intent create = shadowOf(calendar).getNextStartedActivity();
        EditEventActivity edit = Supervisor.start(create);
        pickType(edit);
        ((EditText) edit.findViewById(R.id.svm_event_edit_title)).setText("Store opening");
        // The reminder text opens the reminder choice dialog.
        edit.findViewById(R.id.svm_edit_event_reminder_text).performClick();
        Supervisor.idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((androidx.recyclerview.widget.RecyclerView) dialog.findViewById(R.id.edit_event_redinder_dialog_recyclerview)).scrollToPosition(19);
        // withText only searches views that exist, so the scrolled list must be laid out before
        // the one-day row can be found.
        Supervisor.idle();
        // The matched text view usually has no click listener of its own; clickRow climbs to the
        // row that does.
        clickRow(withText(dialog.getWindow().getDecorView(), edit.getString(R.string.reminder_value_1_day)));
        // The positive button confirms the chosen reminder on the editor.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Supervisor.idle();
        shadowOf(edit).clickMenuItem(R.id.action_bar_done);
        Supervisor.idle();

        // Saving an event with a reminder starts ReminderService, and Robolectric only records
        // that start.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(ReminderService.class.getName(), service.getComponent().getClassName());
        // The service is built with the recorded intent and given one start command (flags 0,
        // start id 1), as the system would do.
        Robolectric.buildService(ReminderService.class, service).create().startCommand(0, 1);
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        // Notification titles are read from the EXTRA_TITLE extra; String.valueOf turns a missing
        // title into "null" instead of failing.
        java.util.List<String> titles = new java.util.ArrayList<>();
        for (android.app.Notification n : shadowOf(nm).getAllNotifications())
            titles.add(String.valueOf(n.extras.getCharSequence(android.app.Notification.EXTRA_TITLE)));
        assertTrue(titles.toString(), titles.contains("Store opening"));
    }

    @Test
    public void eventInfoShowsItsToolbarAndOutletsAndOpensTheEditor() throws Exception {
        // Type 5 is moved into category C2, whose single item row has type 0 and IsOptional 0.
        MainDbProvider.execSQL("insert into tblEventCategories(EventCategoryId, Name, Status) values(?, ?, 2)", "C2", "Visits");
        MainDbProvider.execSQL("insert into tblEventCategoryItems(EventCategoryId, ItemTypeId, IsOptional, Status) values(?, 0, 0, 2)", "C2");
        MainDbProvider.execSQL("update tblEventTypes set EventCategoryId = ? where EventTypeId = 5", "C2");
        insertTodaysEvent(); // as the sync delivers it: no description
        MainDbProvider.execSQL("insert into tblOutlets(OL_Id, Cust_Id, OLName, OLTradingName, OLAddress, Status) values(?, ?, ?, ?, ?, 2)", 7, 3, "Corner shop", "Corner shop", "1 Main st");
        // Links E1 under item type 0 to ItemId "7", the OL_Id of the outlet inserted above.
        MainDbProvider.execSQL("insert into tblEventItems(EventId, ItemTypeId, ItemId, Status) values(?, 0, ?, 2)", "E1", "7");
        SupervisorActivity calendar = Supervisor.start(Supervisor.home());
        // startViewEvent with the event id and zero times only starts the info activity by intent,
        // which is fetched next.
        calendarOf(calendar)
                .startViewEvent("E1", 0, 0); // a tap on the event in the day view
        Intent info = shadowOf(calendar).getNextStartedActivity();
        EventInfoActivity a = Supervisor.start(info);

        androidx.appcompat.widget.Toolbar toolbar = a.findViewById(R.id.fragment_toolbar);
        // isShown is true only when the toolbar and all its ancestors are visible.
        assertTrue(toolbar.isShown());
        assertEquals("Weekly review", String.valueOf(toolbar.getTitle()));
        // The linked outlet must appear as a text view somewhere in the info screen.
        assertNotNull(withText(a.getWindow().getDecorView(), "Corner shop"));

        // The edit action is fired through the toolbar's menu, which starts the editor for the
        // same event.
        toolbar.getMenu().performIdentifierAction(R.id.info_event_menu_action_bar_edit, 0);
        Intent editIntent = shadowOf(a).getNextStartedActivity();
        assertEquals(EditEventActivity.class.getName(), editIntent.getComponent().getClassName());
        EditEventActivity edit = Supervisor.start(editIntent);
        // The editor opens filled from the event, so its title holds the stored name.
        assertEquals("Weekly review", ((EditText) edit.findViewById(R.id.svm_event_edit_title)).getText().toString());
    }

    /** The event's outlets narrowed by a custom outlet filter picked in the info screen's filters, which still offer the session status. */
    @Test
    public void eventInfoOutletsNarrowedByACustomFilter() throws Exception {
        MainDbProvider.execSQL("insert into tblEventCategories(EventCategoryId, Name, Status) values(?, ?, 2)", "C2", "Visits");
        MainDbProvider.execSQL("insert into tblEventCategoryItems(EventCategoryId, ItemTypeId, IsOptional, Status) values(?, 0, 0, 2)", "C2");
        MainDbProvider.execSQL("update tblEventTypes set EventCategoryId = ? where EventTypeId = 5", "C2");
        insertTodaysEvent();
        // Two outlets, 7 and 8; only the second one's name starts with "Kiosk".
        MainDbProvider.execSQL("insert into tblOutlets(OL_Id, Cust_Id, OLName, OLTradingName, OLAddress, Status) values(?, 3, ?, ?, ?, 2), (?, 3, ?, ?, ?, 2)",
                7, "Corner shop", "Corner shop", "1 Main st", 8, "Kiosk", "Kiosk", "2 Main st");
        // Both outlets are linked to E1 under item type 0, so the info list shows both before
        // filtering.
        MainDbProvider.execSQL("insert into tblEventItems(EventId, ItemTypeId, ItemId, Status) values(?, 0, ?, 2), (?, 0, ?, 2)", "E1", "7", "E1", "8");
        // The SQL fragment uses the alias o and keeps only outlets whose name starts with "Kiosk";
        // it is stored in the filter row and also set as the filter's source SQL below.
        String kiosks = " AND o.OLName LIKE 'Kiosk%'";
        // UsageTag ties the filter row to the outlet list, and UseByDefault 0 leaves it off when
        // the screen opens, which is why "Corner shop" still shows next.
        MainDbProvider.execSQL("insert into tblCustomFilters(Id, UsageTag, FilterName, Filter, UseByDefault) values(?, ?, ?, ?, 0)", "1", "svmOutletsList", "Kiosks", kiosks);
        SupervisorActivity calendar = Supervisor.start(Supervisor.home());
        calendarOf(calendar).startViewEvent("E1", 0, 0);
        EventInfoActivity a = Supervisor.start(shadowOf(calendar).getNextStartedActivity());
        assertNotNull(withText(a.getWindow().getDecorView(), "Corner shop"));
        // The info screen's fragment sits in activity_frame_layout and owns the toolbar filters.
        com.solroren.sw.supervisor.calendar.event.info.EventInfoFragment info = (com.solroren.sw.supervisor.calendar.event.info.EventInfoFragment)
                a.getSupportFragmentManager().findFragmentById(R.id.activity_frame_layout);
        java.util.List<String> offered = new java.util.ArrayList<>();
        // Filter ids 0 to 29 are probed; ids without a filter give null and are skipped.
        for (int id = 0; id < 30; id++) {
            com.solroren.sw.corelib.ui.toolbar.filter.Filter f = com.solroren.sw.ordering.Visit.filter(info, id);
            if (f != null) offered.add(f.getFilterName());
        }
        // The session status filter must still be offered next to the custom one.
        assertTrue(offered.toString(), offered.contains(a.getString(R.string.label_filter_session_status)));

        // the custom filter's list: a tap on "Kiosks" (CustomFilters.onItemClick)
        com.solroren.sw.corelib.ui.toolbar.filter.custom.CustomFilter custom = com.solroren.sw.ordering.Visit.filter(info,
                com.solroren.sw.supervisor.outlets.OutletFilters.FILTER_CUSTOM_FILTER_ID);
        // The filter's value is built from its prepared SQL and the name "Kiosks", then applied
        // through the fragment, as a tap on that list item does.
        custom.setSourceSql(kiosks);
        custom.setFilterValue(new com.solroren.sw.corelib.ui.toolbar.filter.custom.model.SqlExpressionValueModel(custom.getPreparedSql(false), "Kiosks"));
        info.onFilterSelected(custom);
        // Idling lets the outlet list reload with the filter applied.
        Supervisor.idle();

        // withText matches whole texts only, so "Kiosk" matches the second outlet's name and not
        // "Corner shop".
        assertNotNull(withText(a.getWindow().getDecorView(), "Kiosk"));
        assertEquals(null, withText(a.getWindow().getDecorView(), "Corner shop"));
    }

    @Test
    public void subordinatePickerReturnsTheChosenSubordinate() throws Exception {
        // Adds the merchandiser node under the supervisor, which the picker lists.
        subordinate();
        SupervisorActivity calendar = Supervisor.start(Supervisor.home());
        // This menu item starts the org structure picker by intent.
        shadowOf(calendar).clickMenuItem(R.id.choice_of_subordinate);
        Intent pick = shadowOf(calendar).getNextStartedActivity();
        assertEquals(com.solroren.sw.supervisor.calendar.subordinates.OrgstructureActivity.class.getName(), pick.getComponent().getClassName());
        android.app.Activity picker = Supervisor.start(pick);
        // The row is found by the node's name; its check box is a sibling inside the same parent
        // row.
        View row = withText(picker.getWindow().getDecorView(), "Merchandiser North");
        ((android.widget.CheckBox) ((ViewGroup) row.getParent()).findViewById(R.id.frg_ml_list_item_check)).setChecked(true);
        // Checking the box alone sets the picker's result, whose extra carries the chosen node id
        // "2".
        assertEquals("2", shadowOf(picker).getResultIntent().getStringExtra("EXTRAS_SELECTED_ITEMS"));
    }

    @Test
    public void eventAssignedToASubordinateIsSaved() throws Exception {
        subordinate();
        SupervisorActivity calendar = Supervisor.start(Supervisor.home());
        calendar.findViewById(R.id.svm_calendar_frg_add_event).performClick();
        Intent create = shadowOf(calendar).getNextStartedActivity();
        EditEventActivity edit = Supervisor.start(create);
        pickType(edit);
        ((EditText) edit.findViewById(R.id.svm_event_edit_title)).setText("Store opening");
        // The org structure add button starts the same picker from the editor.
        edit.findViewById(R.id.svm_event_edit_org_str_add).performClick();
        Intent pick = shadowOf(edit).getNextStartedActivity();
        android.app.Activity picker = Supervisor.start(pick);
        View row = withText(picker.getWindow().getDecorView(), "Merchandiser North");
        ((android.widget.CheckBox) ((ViewGroup) row.getParent()).findViewById(R.id.frg_ml_list_item_check)).setChecked(true);
        // The picker's save item sets its result and finishes it.
        shadowOf(picker).clickMenuItem(R.id.ab_action_bar_save);
        // Robolectric does not pass results between activities, so the picker's result code and
        // intent are handed to the editor, as for a request from that intent.
        shadowOf(edit).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        Supervisor.idle();
        shadowOf(edit).clickMenuItem(R.id.action_bar_done);
        Supervisor.idle();

        assertTrue(edit.isFinishing());
        // Saving writes the assignment to tblEventByOrgStructure under the picked node "2".
        assertEquals("2", MainDbProvider.queryForString("select OrgStructureID from tblEventByOrgStructure where EventId = ? and Status = 2",
                create.getStringExtra(EditEventActivity.EXTRA_EVENT_ID)));
    }

    @Test
    public void eventRecreatedInTheEditorIsSavedInACategoryWithWarehouses() throws Exception {
        MainDbProvider.execSQL("update tblEventCategoryItems set ItemTypeId = 4 where EventCategoryId = ?", "C1"); // meetings take warehouses only
        MainDbProvider.execSQL("insert into tblEventCategories(EventCategoryId, Name, Status) values(?, ?, 2)", "C2", "Visits");
        // Category C2 takes item type 1 as optional, and type 6 "Store visit" belongs to it.
        MainDbProvider.execSQL("insert into tblEventCategoryItems(EventCategoryId, ItemTypeId, IsOptional, Status) values(?, 1, 1, 2)", "C2");
        MainDbProvider.execSQL("insert into tblEventTypes(EventTypeId, EventCategoryId, Name, Status) values(?, ?, ?, 2)", 6, "C2", "Store visit");
        insertTodaysEvent();
        // E1 now starts in C2 with type 6; the test switches it to type 5 in C1.
        MainDbProvider.execSQL("update tblEvents set EventTypeId = ? where EventId = ?", 6, "E1");
        // The editor opens on E1's stored model with the false flag.
        ActivityController<EditEventActivity> editor = Robolectric.buildActivity(EditEventActivity.class,
                EditEventActivity.createEditEventIntent(RuntimeEnvironment.getApplication(), DbEvent.getEventModel("E1", 0, 0), false)).setup();
        editor.recreate(); // a rotation
        Supervisor.idle();
        // After recreate the controller holds the new activity, so it is fetched only now.
        EditEventActivity edit = editor.get();

        // The type is picked on the recreated editor, whose state came through the rotation.
        pickType(edit);
        ((EditText) edit.findViewById(R.id.svm_event_edit_title)).setText("Weekly review"); // picking the type fills in its default name
        shadowOf(edit).clickMenuItem(R.id.action_bar_done);
        Supervisor.idle();

        assertTrue(edit.isFinishing());
        // The save must have switched E1 to type 5.
        assertEquals("5", MainDbProvider.queryForString("select EventTypeId from tblEvents where EventId = ?", "E1"));
    }

    @Test
    public void dailyRecurrenceWithAnIntervalCountsTheDaysOfItsEarlierEvents() {
        double march3rd = 2460737.5; // 2025-03-03 as a Julian day
        // The series' first event E0, from 10:00 to 11:00 on the start day (10/24 and 11/24 of a
        // day after midnight), tied to recurrence R1.
        MainDbProvider.execSQL("insert into tblEvents(EventId, EventTypeId, Name, DateStart, DateEnd, EventStatus, OrgStructureID, Color, Mode, Recurrence_ID)"
                + " values(?, 5, ?, ?, ?, 0, ?, 0, 0, ?)", "E0", "Round", march3rd + 10 / 24.0, march3rd + 11 / 24.0, "1", "R1");
        // The in-memory event mirrors the E0 row, since generation works from this model.
        EventModel event = new EventModel();
        event.mEventId = "E0";
        event.mEventTypeId = "5";
        event.mName = "Round";
        event.mDateStart = march3rd + 10 / 24.0;
        event.mDateEnd = march3rd + 11 / 24.0;
        // Every second day, from the event's start to six days after the start day's midnight.
        Recurrence everySecondDay = new Recurrence();
        everySecondDay.id = "R1";
        everySecondDay.startDate = event.mDateStart;
        everySecondDay.endDate = march3rd + 6;
        everySecondDay.recurrenceType = DbEventRecurrence.DAILY;
        everySecondDay.interval = 2;
        event.setRecurrence(everySecondDay);

        // The recurrence row is saved before the events are generated from it.
        DbEventRecurrence.saveEventRecurrence(everySecondDay);
        DbEventRecurrence.generateRecurrentEvents(event);

        // Events on day 0, 2, 4 and 6 from the start are expected, E0 included, since the query
        // takes every row with Recurrence_ID R1. The ordered subquery fixes group_concat's order.
        assertEquals("2025-03-03,2025-03-05,2025-03-07,2025-03-09", MainDbProvider.queryForString(
                "select group_concat(d) from (select date(DateStart) d from tblEvents where Recurrence_ID = ? order by d)", "R1"));
    }

    /** A new event's recurrence set to a monthly weekday pattern (the third Friday, every 2 months), then a rotation: the dialog still shows that pattern. */
    @Test
    public void monthlyWeekdayRecurrenceKeepsItsPatternAcrossARotation() throws Exception {
        SupervisorActivity calendar = Supervisor.start(Supervisor.home());
        calendar.findViewById(R.id.svm_calendar_frg_add_event).performClick();
        // Built through a controller so the test can recreate the editor later.
        ActivityController<EditEventActivity> editor = Robolectric.buildActivity(EditEventActivity.class, shadowOf(calendar).getNextStartedActivity()).setup();
        Supervisor.idle();
        // The recurrence text opens the recurrence dialog.
        editor.get().findViewById(R.id.svm_edit_event_recurrence_text).performClick();
        Supervisor.idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((android.widget.Switch) dialog.findViewById(R.id.header_switch)).setChecked(true);
        ((Spinner) dialog.findViewById(R.id.header_spinner)).setSelection(3); // monthly on a weekday
        // Idling lets the spinner's selection reach the dialog before the monthly controls are
        // used.
        Supervisor.idle();
        dialog.findViewById(R.id.monthly_relative_radio).performClick();
        ((Spinner) dialog.findViewById(R.id.monthly_relative_spinner1)).setSelection(2); // the third
        ((Spinner) dialog.findViewById(R.id.monthly_relative_spinner2)).setSelection(4); // Friday
        ((EditText) dialog.findViewById(R.id.monthly_relative_month_number)).setText("2");
        // Idling lets the typed count and the spinner picks reach the dialog before the rotation.
        Supervisor.idle();

        editor.recreate(); // a rotation
        Supervisor.idle();

        // The rotation shows a new dialog, so the latest one is fetched again.
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((android.widget.RadioButton) dialog.findViewById(R.id.monthly_relative_radio)).isChecked());
        assertEquals(2, ((Spinner) dialog.findViewById(R.id.monthly_relative_spinner1)).getSelectedItemPosition());
        assertEquals(4, ((Spinner) dialog.findViewById(R.id.monthly_relative_spinner2)).getSelectedItemPosition());
        assertEquals("2", ((EditText) dialog.findViewById(R.id.monthly_relative_month_number)).getText().toString());
    }

    /** A recurring event's series opened in the editor, its daily recurrence switched to weekly in the dialog and cancelled: opened again, the dialog shows it daily. */
    @Test
    public void recurrenceChangedAndCancelledStaysAsItWas() throws Exception {
        // Today's event E0 from 10:00 to 11:00 local time, tied to recurrence R1.
        MainDbProvider.execSQL("insert into tblEvents(EventId, EventTypeId, Name, DateStart, DateEnd, EventStatus, OrgStructureID, Color, Mode, Recurrence_ID)"
                + " values(?, 5, ?, julianday('now', 'localtime', 'start of day', '+10 hours'), julianday('now', 'localtime', 'start of day', '+11 hours'), 0, ?, 0, 0, ?)", "E0", "Round", "1", "R1");
        // R1 repeats daily with interval 2 until six days after today's midnight.
        MainDbProvider.execSQL("insert into tblEventRecurrences(Recurrence_ID, StartDate, EndDate, RecurrenceType, Interval, Status)"
                + " values(?, julianday('now', 'localtime', 'start of day', '+10 hours'), julianday('now', 'localtime', 'start of day', '+6 days'), ?, 2, 2)", "R1", DbEventRecurrence.DAILY);
        ActivityController<EditEventActivity> editor = Robolectric.buildActivity(EditEventActivity.class,
                EditEventActivity.createEditEventIntent(RuntimeEnvironment.getApplication(), DbEvent.getFullEventModel("E0", 0, 0), true)).setup(); // the event info's "edit the series"
        Supervisor.idle();
        editor.get().findViewById(R.id.svm_edit_event_recurrence_text).performClick();
        Supervisor.idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((Spinner) dialog.findViewById(R.id.header_spinner)).setSelection(1); // weekly
        Supervisor.idle();
        // The negative button cancels the dialog.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Supervisor.idle();

        // The dialog is opened again to see which recurrence it starts from.
        editor.get().findViewById(R.id.svm_edit_event_recurrence_text).performClick();
        Supervisor.idle();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(0, ((Spinner) dialog.findViewById(R.id.header_spinner)).getSelectedItemPosition()); // daily
    }

    /** The supervisor's node with one merchandiser under it, as the sync delivers them. */
    private static void subordinate() {
        // The supervisor's node "1" gets list level 1, and node "2" hangs under it at list level
        // 2.
        MainDbProvider.execSQL("update tblOrganizationalStructure set Status = 2, ListLevel = 1 where OrgStructureID = ?", "1");
        MainDbProvider.execSQL("insert into tblOrganizationalStructure(OrgStructureID, ParentId, ListLevel, Level, Name, Status) values(?, 1, 2, 2, ?, 2)", "2", "Merchandiser North");
        // The module user is tied to node "1" as its main node.
        MainDbProvider.execSQL("insert into tblMobileModuleUserByOrgStructure(OrgStructureID, SortOrder, isMain) values(?, 1, 1)", "1");
    }

    /**
     * Finds the calendar fragment by its tag; a missing fragment gives null.
     */
    private static com.solroren.sw.supervisor.calendar.CalendarFragment calendarOf(SupervisorActivity a) {
        return (com.solroren.sw.supervisor.calendar.CalendarFragment) a.getSupportFragmentManager().findFragmentByTag("FRG_CALENDAR_TAG");
    }

    /**
     * Event E1 of type 5, from 10:00 to 11:00 local time today, for org node "1", the node
     * Supervisor.db inserts.
     */
    private static void insertTodaysEvent() {
        MainDbProvider.execSQL("insert into tblEvents(EventId, EventTypeId, Name, DateStart, DateEnd, EventStatus, OrgStructureID, Color, Mode)"
                + " values(?, ?, ?, julianday('now', 'localtime', 'start of day', '+10 hours'), julianday('now', 'localtime', 'start of day', '+11 hours'), 0, ?, 0, 0)",
                "E1", 5, "Weekly review", "1");
    }

    /** Picks the type "Team meeting" in the editor's category and type dialog. */
    private static void pickType(EditEventActivity edit) {
        // The category and type layout opens the picking dialog.
        edit.findViewById(R.id.svm_event_edit_category_and_type_layout).performClick();
        Supervisor.idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The type row is found by its name, then confirmed with the positive button.
        clickRow(withText(dialog.getWindow().getDecorView(), "Team meeting"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Supervisor.idle();
    }

    /**
     * Climbs from v through its parents to the first view with a click listener and clicks it. v
     * must have such an ancestor.
     */
    private static void clickRow(View v) {
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
    }

    /**
     * Depth-first search for the first TextView whose text equals the given text exactly.
     * contentEquals compares styled CharSequences by content. Gives null when no view matches.
     */
    static View withText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = withText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    /**
     * Lists every text the shadow Canvas recorded, in draw order.
     */
    static java.util.List<String> drawnTexts(Canvas canvas) {
        java.util.List<String> texts = new java.util.ArrayList<>();
        for (int i = 0; i < shadowOf(canvas).getTextHistoryCount(); i++) texts.add(shadowOf(canvas).getDrawnTextEvent(i).text);
        return texts;
    }

    /**
     * Depth-first search for the first view of the given class that is shown, skipping hidden
     * instances. Gives null when none is shown.
     */
    static <V extends View> V find(View v, Class<V> type) {
        if (type.isInstance(v) && v.isShown()) return type.cast(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                V found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) return found;
            }
        return null;
    }
}
