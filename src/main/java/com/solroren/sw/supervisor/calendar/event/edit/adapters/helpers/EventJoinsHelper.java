/*
 * Shows, for a calendar event, a collapsible panel listing the event's executor and supervisors,
 * and decides whether a link button for joining the event is shown. initInfoPanel must run first,
 * because it loads mIsEventOurs, mSubExecutor and mSupervisors from DbEvent, and the has-methods,
 * panel builders and getLinkButtonVisibility all read them. With a parent view it then hides the
 * whole panel when there is nothing to list, or wires the chevron toggle and fills both sections.
 * Whether the panel is open survives recreation through onSaveInstanceState and the Bundle later
 * passed to initInfoPanel.
 */
package com.solroren.sw.supervisor.calendar.event.edit.adapters.helpers;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.IntDef;
import androidx.asynclayoutinflater.view.AsyncLayoutInflater;

import com.solroren.dbProviders.mainDb.converters.JulianDay;
import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.supervisor.calendar.db.DbEvent;
import com.solroren.sw.supervisor.calendar.db.DbEventLinks;
import com.solroren.sw.supervisor.calendar.db.EventModel;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.time.DateUtils;

public class EventJoinsHelper {

    @Retention(RetentionPolicy.SOURCE)
    @IntDef(value = {ENABLED, DISABLED, HIDDEN})
    public @interface LinkBtnVisibility
    {
    }

    /**
     * Values of LinkBtnVisibility; getLinkButtonVisibility below only ever returns ENABLED or
     * HIDDEN.
     */
    public static final int ENABLED = 0;
    public static final int DISABLED = 1;
    public static final int HIDDEN = 2;

    private Context context;
    private EventModel mEventModel;
    private boolean mIsEventOurs;
    private String mSubExecutor;
    private List<String> mSupervisors;
    private ViewGroup infoPanelContainer, parent;
    private ImageView chevron;
    private boolean linkFunctionalityEnabled;

    private final String BUNDLE_SECTION_VISIBILITY = "BUNDLE_SECTION_VISIBILITY";

    /**
     * Reads the linked-events preference once, here, so later preference changes do not reach this
     * helper.
     */
    public EventJoinsHelper(ViewGroup parent, EventModel eventModel) {
        this.mEventModel = eventModel;
        this.parent = parent;
        this.context = parent.getContext();
        linkFunctionalityEnabled = UserPrefs.getObj().ALLOW_LINKED_EVENTS.get();
    }

    /**
     * Without a parent, initInfoPanel only loads data, and linkFunctionalityEnabled stays false,
     * so getLinkButtonVisibility always yields HIDDEN.
     */
    public EventJoinsHelper(Context context, EventModel eventModel) {
        this.context = context;
        this.mEventModel = eventModel;
    }

    /**
     * infoPanelContainer is set only once the chevron is wired, so nothing is saved when the panel
     * was never built or was hidden for lack of data.
     */
    public void onSaveInstanceState(Bundle outState) {
        if (infoPanelContainer != null) {
            outState.putInt(BUNDLE_SECTION_VISIBILITY, infoPanelContainer.getVisibility());
        }
    }

    public void initInfoPanel(Bundle savedInstanceState) {
        mIsEventOurs = DbEvent.isEventOurs(mEventModel.mOrgStructureID);

        // Executor and supervisors are loaded only for events that are ours; otherwise both stay
        // null and the panel is hidden.
        if (mIsEventOurs) {
            mSubExecutor = DbEvent.getEventExecutor(mEventModel.mEventId);
            mSupervisors = DbEvent.getEventSupervisors(mEventModel.mEventId);
        }

        if (parent == null) {
            return;
        }

        boolean shouldShowPanel = hasExecutors() || hasSupervisors();

        parent.setVisibility(shouldShowPanel ? View.VISIBLE : View.GONE);

        if (!shouldShowPanel) {
            return;
        }

        initChevronBtn(savedInstanceState);
        initSupervisorsPanel();
        initSubPanel();
    }

    public boolean hasSupervisors() {
        return mSupervisors != null && !mSupervisors.isEmpty();
    }

    public boolean hasExecutors() {
        // The executor string carries a one-character flag before the name, so a length of 1 or
        // less holds no name.
        return !TextUtils.isEmpty(mSubExecutor) && mSubExecutor.length() > 1;
    }

    public String getExecutor() {
        // Drops the leading flag character and the last character; for "1AB" this returns "A".
        return mSubExecutor.substring(1, mSubExecutor.length() - 1);
    }

    public String getSupervisors() {
        return TextUtils.join(", ", mSupervisors);
    }

    private void initSubPanel() {
        if (hasExecutors()) {

            // A leading "0" flag swaps the avatar for the deleted-subordinate icon; the name is
            // still shown.
            if (mSubExecutor.substring(0, 1).equals("0")) {
                ((ImageView) parent.findViewById(R.id.svm_event_Link_image)).setImageResource(R.drawable.ic_deleted_subordinate);
            }

            ((TextView) parent.findViewById(R.id.svm_event_Link_employee_name)).setText(getExecutor());
        } else {
            parent.findViewById(R.id.svm_event_Link_employee_values_container).setVisibility(View.GONE);
        }
    }

    private void initSupervisorsPanel() {
        // Rows are inflated off the main thread and each is added in its callback, after this
        // method has returned.
        AsyncLayoutInflater inflater = new AsyncLayoutInflater(context);

        if (hasSupervisors()) {
            parent.findViewById(R.id.svm_event_link_supervisor).setVisibility(View.VISIBLE);
            ViewGroup supervisorsContainer = parent.findViewById(R.id.svm_event_Link_supervisor_values_container);
            // Clears rows from an earlier call so repeated initialisation does not duplicate
            // names.
            supervisorsContainer.removeAllViews();

            for (String supervisorName : mSupervisors) {
                inflater.inflate(R.layout.item_event_joined_supervisors, supervisorsContainer, (view, i, viewGroup) -> {
                    TextView textView = view.findViewById(R.id.svm_event_Link_sup_name);
                    textView.setText(supervisorName);
                    viewGroup.addView(view);
                });
            }
        } else {
            parent.findViewById(R.id.svm_event_link_supervisor).setVisibility(View.GONE);
        }
    }

    private void initChevronBtn(Bundle savedInstanceState) {
        infoPanelContainer = parent.findViewById(R.id.svm_event_links_global_container);
        chevron = parent.findViewById(R.id.svm_event_links_chevron);

        if (savedInstanceState != null) {
            // A missing key falls back to GONE, so the panel starts collapsed.
            infoPanelContainer.setVisibility(savedInstanceState.getInt(BUNDLE_SECTION_VISIBILITY, View.GONE));
        }

        chevron.setOnClickListener(v -> toggle());
    }

    private void toggle() {
        // The state is read once and captured, so both posted updates agree: an open panel becomes
        // GONE with the down chevron, a closed one VISIBLE with the up chevron.
        boolean opened = infoPanelContainer.getVisibility() == View.VISIBLE;

        infoPanelContainer.post(() -> {
            infoPanelContainer.setVisibility(opened
                    ? View.GONE
                    : View.VISIBLE);
        });

        infoPanelContainer.post(() -> {
            chevron.setImageResource(opened
                    ? R.drawable._chevron_down
                    : R.drawable._chevron_up);
        });
    }

    /*
    Check if the user can connect to the event with the current state of the event model
     */
    public @LinkBtnVisibility
    int getLinkButtonVisibility() {
        // Any single condition hides the button: feature off, event ours, not ready to execute,
        // ended before today's midnight, already connected, no event type, or user already an
        // attendee. Example: an end of yesterday 18:00 is before today 00:00 and hides it; an end
        // of today 08:00 does not.
        boolean isReadyToExecute = mEventModel.isReadyToExecute;
        boolean alreadyConnected = DbEvent.isUserAlreadyConnectedToEvent(mEventModel);
        Date dateEnd = JulianDay.julianDayToDate(mEventModel.mDateEnd);
        boolean isAttendee = DbEventLinks.isAttendee(mEventModel);

        return (!linkFunctionalityEnabled
                || mIsEventOurs
                || !isReadyToExecute
                || getStartOfDay(new Date()).after(dateEnd)
                || alreadyConnected
                || mEventModel.mEventTypeId == null
                || isAttendee)
                ? HIDDEN
                : ENABLED;
    }

    /**
     * Truncates to midnight in the default time zone, e.g. 14:35 becomes 00:00 of the same day.
     */
    public static Date getStartOfDay(Date date) {
        return DateUtils.truncate(date, Calendar.DAY_OF_MONTH);
    }


}
