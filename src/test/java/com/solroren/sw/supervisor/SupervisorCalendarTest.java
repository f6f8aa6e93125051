package com.solroren.sw.supervisor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.R;
import com.solroren.sw.supervisor.calendar.SupervisorActivity;
import com.solroren.sw.supervisor.calendar.day.DayView;
import com.solroren.sw.supervisor.calendar.event.edit.EditEventActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** A33: the supervisor's home after login is the calendar with the day's events of the main database; a new event is saved. */
@RunWith(RobolectricTestRunner.class)
public class SupervisorCalendarTest {

    @Before
    public void setUp() {
        Supervisor.db("svmcal");
        MainDbProvider.execSQL("insert into tblEventCategories(EventCategoryId, Name, Status) values(?, ?, 2)", "C1", "Meetings");
        MainDbProvider.execSQL("insert into tblEventCategoryItems(EventCategoryId, ItemTypeId, IsOptional, Status) values(?, 1, 1, 2)", "C1");
        MainDbProvider.execSQL("insert into tblEventTypes(EventTypeId, EventCategoryId, Name, Status) values(?, ?, ?, 2)", 5, "C1", "Team meeting");
    }

    @Test
    public void homeShowsTheDaysEvents() throws Exception {
        MainDbProvider.execSQL("insert into tblEvents(EventId, EventTypeId, Name, DateStart, DateEnd, EventStatus, OrgStructureID, Color, Mode)"
                + " values(?, ?, ?, julianday('now', 'localtime', 'start of day', '+10 hours'), julianday('now', 'localtime', 'start of day', '+11 hours'), 0, ?, 0, 0)",
                "E1", 5, "Weekly review", "1");
        Intent home = Supervisor.home();
        assertEquals(SupervisorActivity.class.getName(), home.getComponent().getClassName());
        SupervisorActivity a = Supervisor.start(home);

        DayView day = find(a.getWindow().getDecorView(), DayView.class);
        Canvas canvas = new Canvas(Bitmap.createBitmap(day.getWidth(), day.getHeight(), Bitmap.Config.ARGB_8888));
        day.draw(canvas);
        assertTrue(drawnTexts(canvas).toString(), drawnTexts(canvas).contains("Weekly review"));
    }

    @Test
    public void newEventFromTheCalendarIsSaved() throws Exception {
        SupervisorActivity calendar = Supervisor.start(Supervisor.home());
        calendar.findViewById(R.id.svm_calendar_frg_add_event).performClick();
        Intent create = shadowOf(calendar).getNextStartedActivity();
        assertEquals(EditEventActivity.class.getName(), create.getComponent().getClassName());
        EditEventActivity edit = Supervisor.start(create);

        edit.findViewById(R.id.svm_event_edit_category_and_type_layout).performClick();
        Supervisor.idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        View type = withText(dialog.getWindow().getDecorView(), "Team meeting");
        while (!type.hasOnClickListeners()) type = (View) type.getParent(); // the type's row
        type.performClick();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Supervisor.idle();
        ((EditText) edit.findViewById(R.id.svm_event_edit_title)).setText("Store opening"); // picking the type fills in its default name
        shadowOf(edit).clickMenuItem(R.id.action_bar_done);
        Supervisor.idle();

        assertTrue(edit.isFinishing());
        assertEquals("5", MainDbProvider.queryForString("select EventTypeId from tblEvents where EventId = ? and Name = ?",
                create.getStringExtra(EditEventActivity.EXTRA_EVENT_ID), "Store opening"));
    }

    static View withText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = withText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    static java.util.List<String> drawnTexts(Canvas canvas) {
        java.util.List<String> texts = new java.util.ArrayList<>();
        for (int i = 0; i < shadowOf(canvas).getTextHistoryCount(); i++) texts.add(shadowOf(canvas).getDrawnTextEvent(i).text);
        return texts;
    }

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
