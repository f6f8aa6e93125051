/*
 * Hosts the event editor, an EditEventFragment placed in a single frame, and builds the intents
 * that open it for creating, editing, viewing a subordinate event or copying one. Each factory
 * fills the extras under the key constants below, and the new-event overloads all lead into the
 * five-argument version, which gives the event a fresh GUID. Leaving through the toolbar's home
 * button or the back button logs the same Back activity for the EditEvent event before closing.
 */
package com.solroren.sw.supervisor.calendar.event.edit;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.utils.Commons;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.tracking.SWAppCompatActivity;
import com.solroren.sw.supervisor.calendar.db.DbEventCategoryType;
import com.solroren.sw.supervisor.calendar.db.EventModel;
import com.solroren.sw.supervisor.maps.db.DbMapOutlets;

import java.util.ArrayList;
import java.util.HashMap;

/*
    Public keys for incoming intent.
*/

public class EditEventActivity extends SWAppCompatActivity {

    /**
     * Some key values differ from the constant names, such as EXTRA_EVENT_CREATE_NEW holding
     * EXTRA_EVENT_STARTED_AS_NEW, so readers must use these constants rather than the literal
     * names.
     */
    public static final String EXTRA_EVENT_CREATE_NEW = "EXTRA_EVENT_STARTED_AS_NEW";
    public static final String EXTRA_EVENT_ID = "EXTRA_EVENT_ID";
    public static final String EXTRA_EVENT_DATE_START = "EXTRA_EVENT_DATE_START";
    public static final String EXTRA_EVENT_DATE_END = "EXTRA_EVENT_DATE_END";
    public static final String EXTRA_EVENT_TERRITORY_AUDIT = "EXTRA_EVENT_TERRITORY_AUDIT";
    public static final String EXTRA_EVENT_AUDIT_MERCH = "EXTRA_EVENT_AUDIT_MERCH";
    public static final String EXTRA_EVENT_AUDIT_DATE = "EXTRA_EVENT_AUDIT_DATE";
    public static final String EXTRA_EVENT_OUTLETS = "EXTRA_EVENT_OUTLETS";
    public static final String EXTRA_EVENT_MERCH_AUDIT_OUTLETS = "EXTRA_EVENT_MERCH_AUDIT_OUTLETS";
    public static final String EXTRA_EVENT_RECURRENT = "EXTRA_EVENT_EDIT_RECURRENT";
    public static final String EXTRA_EVENT_CREATE_COPY = "EXTRA_EVENT_CREATE_COPY";
    public static final String EXTRA_EVENT_ID_COPY = "EXTRA_EVENT_ID_COPY";
    public static final String EXTRA_EVENT_REMINDER = "EXTRA_EVENT_REMINDER";
    public static final String EXTRA_EVENT_CALLED_FROM_CALENDAR = "EXTRA_EVENT_CALLED_FROM_CALENDAR";
    public static final String EXTRA_IS_SUBORDINATE_EVENT = "EXTRA_IS_SUBORDINATE_EVENT";
    public static final String EXTRA_MODEL = "EXTRA_MODEL";
    public static final String BUNDLE_KEY_CATEGORY_MODEL = "BUNDLE_KEY_CATEGORY_MODEL";
    public static final String BUNDLE_KEY_TYPE_MODEL = "BUNDLE_KEY_TYPE_MODEL";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.svm_simple_frame_layout);
        // After recreation, the fragment manager restores the fragment already in main_frame, so a
        // new one is added only on first creation.
        if (getSupportFragmentManager().findFragmentById(R.id.main_frame) == null) {
            EditEventFragment fragment = new EditEventFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.main_frame, fragment).commit();
        }
    }

    @Override
    public Integer getActivityNameId() {
        return null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home arrow logs the same Back activity as the system back button, then
        // finishes; returning true consumes the item.
        if(item.getItemId() == android.R.id.home) {

            Logger.log(Event.EditEvent, Activity.Back);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        Logger.log(Event.EditEvent, Activity.Back);
        super.onBackPressed();
    }

    /*
        Factory methods for the intents that start this activity.
     */
    public static Intent createNewEventIntent(Context context, long dateStart, boolean calledFromCalendar, boolean isAudit) {
        // Forwards with no end date (0) and reorders the two flags to match the five-argument
        // overload, so isAudit lands in EXTRA_EVENT_TERRITORY_AUDIT and calledFromCalendar in
        // EXTRA_EVENT_CALLED_FROM_CALENDAR.
        return createNewEventIntent(context, dateStart, 0l, isAudit, calledFromCalendar);
    }

    public static Intent createNewEventIntent(Context context, long dateStart, HashMap<Long, String> outletId) {
        // Marks the new event as a territory audit not opened from the calendar, then adds the
        // outlet map.
        Intent intent = createNewEventIntent(context, dateStart, false, true);
        intent.putExtra(EXTRA_EVENT_OUTLETS, outletId);
        return intent;
    }

    public static Intent createNewEventIntent(Context context, long dateStart, HashMap<Long, String> outletId,
                                              ArrayList<DbMapOutlets.AuditOutletModel> merchAuditOutletIdList, String guidHead, double coeff) {
        // Sets neither the audit nor the from-calendar flag. guidHead goes under
        // EXTRA_EVENT_AUDIT_MERCH and coeff under EXTRA_EVENT_AUDIT_DATE, together with the outlet
        // map and the merch audit outlet list.
        Intent intent = createNewEventIntent(context, dateStart, 0l, false, false);
        intent.putExtra(EXTRA_EVENT_OUTLETS, outletId);
        intent.putExtra(EXTRA_EVENT_MERCH_AUDIT_OUTLETS, merchAuditOutletIdList);
        intent.putExtra(EXTRA_EVENT_AUDIT_MERCH, guidHead);
        intent.putExtra(EXTRA_EVENT_AUDIT_DATE, coeff);
        return intent;
    }

    public static Intent createNewEventIntent(Context context, long dateStart, HashMap<Long, String> outletId, String guidHead, double coeff) {
        // Same as the overload above, without the merch audit outlet list.
        Intent intent = createNewEventIntent(context, dateStart, 0l, false, false);
        intent.putExtra(EXTRA_EVENT_OUTLETS, outletId);
        intent.putExtra(EXTRA_EVENT_AUDIT_MERCH, guidHead);
        intent.putExtra(EXTRA_EVENT_AUDIT_DATE, coeff);
        return intent;
    }

    public static Intent createNewEventIntent(Context context, long dateStart, long dateEnd, boolean isAudit, boolean calledFromCalendar) {
        Intent intent = new Intent(context, EditEventActivity.class);
        // Each call mints a new GUID, so two intents built from the same arguments describe
        // different events.
        intent.putExtra(EXTRA_EVENT_ID, Commons.makeNewGuidForDB());
        intent.putExtra(EXTRA_EVENT_DATE_START, dateStart);
        intent.putExtra(EXTRA_EVENT_DATE_END, dateEnd);
        intent.putExtra(EXTRA_EVENT_CREATE_NEW, true);
        intent.putExtra(EXTRA_EVENT_TERRITORY_AUDIT, isAudit);
        intent.putExtra(EXTRA_EVENT_CALLED_FROM_CALENDAR, calledFromCalendar);
        return intent;
    }

    /**
     * Opens an existing event under its own id. Category and type models are resolved from the
     * event's type id, and no audit or calendar flags are set.
     */
    public static Intent createEditEventIntent(Context context, EventModel eventModel, boolean isRecurrent) {
        Intent intent = new Intent(context, EditEventActivity.class);
        intent.putExtra(EXTRA_EVENT_ID, eventModel.mEventId);
        intent.putExtra(EXTRA_EVENT_DATE_START, eventModel.getDateStart());
        intent.putExtra(EXTRA_EVENT_DATE_END, eventModel.getDateEnd());
        intent.putExtra(EXTRA_EVENT_CREATE_NEW, false);
        intent.putExtra(EXTRA_EVENT_RECURRENT, isRecurrent);
        intent.putExtra(BUNDLE_KEY_CATEGORY_MODEL, DbEventCategoryType.getCategoryByType(eventModel.mEventTypeId));
        intent.putExtra(BUNDLE_KEY_TYPE_MODEL, DbEventCategoryType.getEventTypeModel(eventModel.mEventTypeId));
        return intent;
    }

    /**
     * Like createEditEventIntent, but never recurrent, flagged as subordinate, and carrying the
     * whole model in EXTRA_MODEL.
     */
    public static Intent createViewSubordinateEventIntent(Context context, EventModel eventModel) {
        Intent intent = new Intent(context, EditEventActivity.class);
        intent.putExtra(EXTRA_EVENT_ID, eventModel.mEventId);
        intent.putExtra(EXTRA_EVENT_DATE_START, eventModel.getDateStart());
        intent.putExtra(EXTRA_EVENT_DATE_END, eventModel.getDateEnd());
        intent.putExtra(EXTRA_EVENT_CREATE_NEW, false);
        intent.putExtra(EXTRA_EVENT_RECURRENT, false);
        intent.putExtra(BUNDLE_KEY_CATEGORY_MODEL, DbEventCategoryType.getCategoryByType(eventModel.mEventTypeId));
        intent.putExtra(BUNDLE_KEY_TYPE_MODEL, DbEventCategoryType.getEventTypeModel(eventModel.mEventTypeId));
        intent.putExtra(EXTRA_IS_SUBORDINATE_EVENT, true);
        intent.putExtra(EXTRA_MODEL, eventModel);
        return intent;
    }

    public static Intent createCopyEventIntent(Context context, EventModel eventModel) {
        String eventIdNew = Commons.makeNewGuidForDB();
        Intent intent = new Intent(context, EditEventActivity.class);
        // EXTRA_EVENT_ID names the source event, while the fresh GUID in EXTRA_EVENT_ID_COPY
        // identifies the copy; no dates or create-new flag are set.
        intent.putExtra(EXTRA_EVENT_ID, eventModel.mEventId);
        intent.putExtra(EXTRA_EVENT_CREATE_COPY, true);
        intent.putExtra(EXTRA_EVENT_ID_COPY, eventIdNew);
        intent.putExtra(EXTRA_EVENT_AUDIT_MERCH, eventModel.getAuditMerch());
        // The reminder extra is added only when the model has reminders.
        if (eventModel.getReminders() != null) {
            intent.putExtra(EXTRA_EVENT_REMINDER, eventModel.getReminders());
        }
        return intent;
    }
}
