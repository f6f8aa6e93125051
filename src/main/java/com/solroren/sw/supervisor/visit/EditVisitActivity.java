/*
 * Hosts a single EditVisitFragment for creating, editing, copying or viewing a visit event, and
 * supplies static builders for the Intents that open it. Each builder puts its own mix of extras,
 * keyed by the EXTRA_ and BUNDLE_KEY_ constants, which the hosted fragment then reads. The
 * builders for new events mint a fresh database GUID and set EXTRA_VISIT_CREATE_NEW to true. The
 * edit, merch-audit and subordinate builders reuse an existing id and set it to false. The
 * activity itself only attaches the fragment and, before leaving by the up arrow or the back key,
 * logs a Back activity through that fragment.
 */
package com.solroren.sw.supervisor.visit;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.utils.Commons;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.tracking.SWAppCompatActivity;
import com.solroren.sw.supervisor.calendar.db.DbEventCategoryType;
import com.solroren.sw.supervisor.calendar.db.EventModel;
import com.solroren.sw.supervisor.maps.db.DbMapOutlets;

import java.util.ArrayList;
import java.util.HashMap;

public class EditVisitActivity extends SWAppCompatActivity {

    /**
     * Held so both back paths can reach the fragment; it is cast to EditVisitFragment there, so
     * whatever sits in R.id.main_frame must be that type.
     */
    private Fragment mEditFragment;

    /**
     * Extras keys shared by the Intent builders below and the code that reads the extras; changing
     * a value detaches any lookup that still uses the old string.
     */
    public static final String EXTRA_VISIT_ID = "EXTRA_VISIT_ID";
    public static final String EXTRA_VISIT_DATE_START = "EXTRA_VISIT_DATE_START";
    public static final String EXTRA_VISIT_DATE_END = "EXTRA_VISIT_DATE_END";
    public static final String EXTRA_VISIT_OUTLETS = "EXTRA_VISIT_OUTLETS";
    public static final String EXTRA_VISIT_MERCH_AUDIT_OUTLETS = "EXTRA_VISIT_MERCH_AUDIT_OUTLETS";
    public static final String EXTRA_VISIT_AUDIT_MERCH = "EXTRA_VISIT_AUDIT_MERCH";
    public static final String EXTRA_VISIT_AUDIT_DATE = "EXTRA_VISIT_AUDIT_DATE";
    public static final String EXTRA_VISIT_CREATE_NEW = "EXTRA_VISIT_CREATE_NEW";
    public static final String EXTRA_VISIT_TYPE = "EXTRA_VISIT_TYPE";
    public static final String EXTRA_VISIT_CREATE_COPY = "EXTRA_VISIT_CREATE_COPY";
    public static final String EXTRA_VISIT_CREATED_AS_NEW = "EXTRA_VISIT_CREATED_AS_NEW";
    public static final String EXTRA_VISIT_ID_COPY = "EXTRA_VISIT_ID_COPY";
    public static final String EXTRA_VISIT_CALLED_FROM_CALENDAR = "EXTRA_VISIT_CALLED_FROM_CALENDAR";
    public static final String EXTRA_IS_SUBORDINATE_EVENT = "EXTRA_IS_SUBORDINATE_EVENT";
    public static final String EXTRA_MODEL = "EXTRA_MODEL";
    public static final String BUNDLE_KEY_CATEGORY_MODEL = "BUNDLE_KEY_CATEGORY_MODEL";
    public static final String BUNDLE_KEY_TYPE_MODEL = "BUNDLE_KEY_TYPE_MODEL";

    /**
     * Returns null, so this screen reports no activity name id to SWAppCompatActivity.
     */
    @Override
    public Integer getActivityNameId() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.svm_simple_frame_layout);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
        FragmentManager fm = getSupportFragmentManager();
        // The frame is searched first because, after the activity is recreated, the
        // FragmentManager has already restored the fragment; a new one is added only when none
        // exists, which avoids stacking duplicate editors.
        mEditFragment = fm.findFragmentById(R.id.main_frame);
        if (mEditFragment == null) {
            mEditFragment = new EditVisitFragment();
            final FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.main_frame, mEditFragment).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // For the up arrow, the Back activity is logged through the fragment and the activity
        // finishes directly instead of navigating to a parent; returning true marks the item
        // handled.
        if (id == android.R.id.home) {
            if (mEditFragment != null) {
                ((EditVisitFragment) mEditFragment).logActivity(Activity.Back);
            }
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Logs the same Back activity as the up arrow before the default back handling closes the
        // screen.
        if (mEditFragment != null) {
            ((EditVisitFragment) mEditFragment).logActivity(Activity.Back);
        }
        super.onBackPressed();
    }

    /**
     * The end date is left as 0 and the type is fixed at 2. The boolean handed on as the calendar
     * flag is calledFromCalendar.
     */
    public static Intent createNewEventIntent(Context context,
                                       long dateStart,
                                       boolean createForWarehouses,
                                       boolean calledFromCalendar){
        // Delegates to the five-argument builder, which also mints the new id and sets the
        // create-new flag.
        return createNewEventIntent(context,
                dateStart, 0, 2, calledFromCalendar);
    }

    public static Intent createNewEventIntent(Context context,
                                       long dateStart,
                                       HashMap<Long, String> outlets){
        // Example: a dateStart of 1000 passes through the four- and five-argument builders and
        // yields a fresh id, start 1000, end 0, create-new true, type 2 and calendar flag false;
        // the outlet map is then added as a Serializable extra.
        Intent intent = createNewEventIntent(context,
                dateStart, false, false);
        intent.putExtra(EXTRA_VISIT_OUTLETS, outlets);
        return intent;
    }

    public static Intent createNewEventIntent(Context context, long dateStart,
                                       HashMap<Long, String> outlets,
                                       ArrayList<DbMapOutlets.AuditOutletModel> auditOutlets,
                                       String auditMerch,
                                       double auditDate){
        // Starts from the same base extras as the builders without audit data (end 0, type 2, not
        // from the calendar), then adds the outlet map, the audit outlet list, the merch string
        // and the audit date, which travels as a double.
        Intent intent = createNewEventIntent(context,
                dateStart, 0, 2, false);
        intent.putExtra(EXTRA_VISIT_OUTLETS, outlets);
        intent.putExtra(EXTRA_VISIT_MERCH_AUDIT_OUTLETS, auditOutlets);
        intent.putExtra(EXTRA_VISIT_AUDIT_MERCH, auditMerch);
        intent.putExtra(EXTRA_VISIT_AUDIT_DATE, auditDate);
        return intent;
    }

    public static Intent createNewEventIntent(Context context, long dateStart,
                                       HashMap<Long, String> outlets, String auditMerch,
                                       double auditDate){
        // Same as the previous builder without the audit outlet list, so
        // EXTRA_VISIT_MERCH_AUDIT_OUTLETS is absent from this Intent.
        Intent intent = createNewEventIntent(context,
                dateStart, 0, 2, false);
        intent.putExtra(EXTRA_VISIT_OUTLETS, outlets);
        intent.putExtra(EXTRA_VISIT_AUDIT_MERCH, auditMerch);
        intent.putExtra(EXTRA_VISIT_AUDIT_DATE, auditDate);
        return intent;
    }

    public static Intent createNewEventIntent(Context context,
                                       long dateStart, long dateEnd, int createWithType, boolean calledFromCalendar) {
        Intent todoEditEventIntent = new Intent(context, EditVisitActivity.class);
        // Every call makes a new GUID, so two Intents built from identical arguments name two
        // different visits.
        todoEditEventIntent.putExtra(EditVisitActivity.EXTRA_VISIT_ID, Commons.makeNewGuidForDB());
        todoEditEventIntent.putExtra(EditVisitActivity.EXTRA_VISIT_DATE_START, dateStart);
        todoEditEventIntent.putExtra(EditVisitActivity.EXTRA_VISIT_DATE_END, dateEnd);
        todoEditEventIntent.putExtra(EditVisitActivity.EXTRA_VISIT_CREATE_NEW, true);
        todoEditEventIntent.putExtra(EditVisitActivity.EXTRA_VISIT_TYPE, createWithType);
        todoEditEventIntent.putExtra(EditVisitActivity.EXTRA_VISIT_CALLED_FROM_CALENDAR, calledFromCalendar);
        return todoEditEventIntent;
    }

    public static Intent createNewEventIntent(Context context,
                                       long dateStart, long dateEnd, HashMap<Long, String> outlets
            , int createWithType, boolean calledFromCalendar) {
        // Sets the same six extras as the builder above plus the outlet map; each builder keeps
        // its own copy of these puts.
        Intent todoEditEventIntent = new Intent(context, EditVisitActivity.class);
        todoEditEventIntent.putExtra(EditVisitActivity.EXTRA_VISIT_ID, Commons.makeNewGuidForDB());
        todoEditEventIntent.putExtra(EditVisitActivity.EXTRA_VISIT_DATE_START, dateStart);
        todoEditEventIntent.putExtra(EditVisitActivity.EXTRA_VISIT_DATE_END, dateEnd);
        todoEditEventIntent.putExtra(EditVisitActivity.EXTRA_VISIT_OUTLETS, outlets);
        todoEditEventIntent.putExtra(EditVisitActivity.EXTRA_VISIT_CREATE_NEW, true);
        todoEditEventIntent.putExtra(EditVisitActivity.EXTRA_VISIT_TYPE, createWithType);
        todoEditEventIntent.putExtra(EditVisitActivity.EXTRA_VISIT_CALLED_FROM_CALENDAR, calledFromCalendar);
        return todoEditEventIntent;
    }

    public static Intent createEditEventIntent(Context context, EventModel eventModel) {
        Intent todoEditEventIntent = new Intent(context, EditVisitActivity.class);
        // Editing keeps the stored event id and dates and marks create-new false. The category and
        // type models are resolved from mEventTypeId through DbEventCategoryType, and no
        // EXTRA_VISIT_TYPE is set.
        todoEditEventIntent.putExtra(EditVisitActivity.EXTRA_VISIT_ID, eventModel.mEventId);
        todoEditEventIntent.putExtra(EditVisitActivity.EXTRA_VISIT_DATE_START, eventModel.getDateStart());
        todoEditEventIntent.putExtra(EditVisitActivity.EXTRA_VISIT_DATE_END, eventModel.getDateEnd());
        todoEditEventIntent.putExtra(EditVisitActivity.EXTRA_VISIT_CREATE_NEW, false);
        todoEditEventIntent.putExtra(BUNDLE_KEY_CATEGORY_MODEL, DbEventCategoryType.getCategoryByType(eventModel.mEventTypeId));
        todoEditEventIntent.putExtra(BUNDLE_KEY_TYPE_MODEL, DbEventCategoryType.getEventTypeModel(eventModel.mEventTypeId));
        return todoEditEventIntent;
    }

    public static Intent createCopyEventIntent(Context context, EventModel eventModel) {
        String uuid = Commons.makeNewGuidForDB();
        Intent todoEditEventIntent = new Intent(context, EditVisitActivity.class);
        // The source event's id stays under EXTRA_VISIT_ID, while the copy's new GUID travels
        // separately under EXTRA_VISIT_ID_COPY. No dates or create-new flag are set; only the
        // audit merch value is carried over from the model.
        todoEditEventIntent.putExtra(EditVisitActivity.EXTRA_VISIT_ID, eventModel.mEventId);
        todoEditEventIntent.putExtra(EXTRA_VISIT_CREATE_COPY, true);
        todoEditEventIntent.putExtra(EXTRA_VISIT_ID_COPY, uuid);
        todoEditEventIntent.putExtra(EXTRA_VISIT_AUDIT_MERCH, eventModel.getAuditMerch());
        return todoEditEventIntent;
    }

    public static Intent createEditVisitMerchAuditIntent(Context context,
                                                  String visitId,
                                                  long dateStart,
                                                  long dateEnd,
                                                  int createWithType,
                                                  boolean calledFromCalendar) {
        Intent todoEditEventIntent = new Intent(context, EditVisitActivity.class);
        // Opens an existing visit by the caller's id with create-new false. Unlike
        // createEditEventIntent, it takes the type and calendar flag from the caller instead of
        // category and type models.
        todoEditEventIntent.putExtra(EXTRA_VISIT_ID, visitId);
        todoEditEventIntent.putExtra(EXTRA_VISIT_DATE_START, dateStart);
        todoEditEventIntent.putExtra(EXTRA_VISIT_DATE_END, dateEnd);
        todoEditEventIntent.putExtra(EXTRA_VISIT_CREATE_NEW, false);
        todoEditEventIntent.putExtra(EXTRA_VISIT_TYPE, createWithType);
        todoEditEventIntent.putExtra(EXTRA_VISIT_CALLED_FROM_CALENDAR, calledFromCalendar);
        return todoEditEventIntent;
    }

    public static Intent createViewSubordinateEventIntent(Context context, String eventId,
                                                          long dateStart, long dateEnd,
                                                          int createWithType, EventModel eventModel){
        // Marks the event as subordinate and passes the whole EventModel as an extra, which
        // compiles only because EventModel is a type Intent extras can carry; no calendar flag is
        // set here.
        Intent todoEditEventIntent = new Intent(context, EditVisitActivity.class);
        todoEditEventIntent.putExtra(EXTRA_VISIT_ID, eventId);
        todoEditEventIntent.putExtra(EXTRA_VISIT_DATE_START, dateStart);
        todoEditEventIntent.putExtra(EXTRA_VISIT_DATE_END, dateEnd);
        todoEditEventIntent.putExtra(EXTRA_VISIT_CREATE_NEW, false);
        todoEditEventIntent.putExtra(EXTRA_VISIT_TYPE, createWithType);
        todoEditEventIntent.putExtra(EXTRA_IS_SUBORDINATE_EVENT, true);
        todoEditEventIntent.putExtra(EXTRA_MODEL, eventModel);
        return todoEditEventIntent;
    }

}
