/*
 * Shows one day or one week of calendar events in a ViewSwitcher with two DayView pages, and
 * answers the callbacks those pages send. onCreate loads events for the Julian day range of the
 * selected day, or of its Monday-based week, into mEvents. setFactory then builds both pages from
 * that list. Later loads go through refreshEventsView into either the visible page or the
 * off-screen page. Taps and finished drags go to the host CalendarFragment and to copy/move
 * dialogs. The host is looked up by tag in onCreate and used by nearly every method, so it must
 * already be attached. onPause saves the visible page's drag state, and onResume restores it on
 * both pages.
 */
package com.solroren.sw.supervisor.calendar.day;

import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.solroren.dbProviders.mainDb.converters.JulianDay;
import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.module.login.DatabaseConsistencyChecker;
import com.solroren.sw.pluginApi.prefs.MobileModuleMode;
import com.solroren.sw.supervisor.calendar.CalendarFilterState;
import com.solroren.sw.supervisor.calendar.CalendarFragment;
import com.solroren.sw.supervisor.calendar.db.DbEvent;
import com.solroren.sw.supervisor.calendar.db.EventModel;
import com.solroren.sw.supervisor.calendar.event.edit.EditEventActivity;
import com.solroren.sw.supervisor.calendar.subordinates.DaySyncScrollListener;
import com.solroren.sw.supervisor.calendar.subordinates.db.DbSubordinateEvents;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class DayFragment extends Fragment implements ViewSwitcher.ViewFactory, IDayViewActionCallback,
        CopyMoveDialog.OnCopyMoveButtonClickListener, CopyOrMoveDialog.OnCopyButtonClickListener {
    /**
     * Arguments and saved state use the same keys, so onCreate reads either bundle the same way.
     */
    private static final String BUNDLE_KEY_NUM_DAYS = "BUNDLE_KEY_NUM_DAYS";
    private static final String BUNDLE_KEY_RESTORE_TIME = "BUNDLE_KEY_RESTORE_TIME";
    private static final String BUNDLE_KEY_SUBORDINATE_ID = "BUNDLE_KEY_SUBORDINATE_ID";
    private static final String BUNDLE_KEY_SUBORDINATE_MODE = "BUNDLE_KEY_SUBORDINATE_MODE";
    private static final String DIALOG_TAG_COPY_MOVE = "copy_move_dialog";
    private static final String DIALOG_TAG_COPY_OR_MOVE = "copy_or_move_dialog";
    /**
     * Column count, 1 or 7, and also the length of the Julian day range queried: the first day
     * through the first day plus mNumDays - 1.
     */
    private int mNumDays = 1;
    private Time mSelectedDay = new Time();
    private ViewSwitcher mViewSwitcher;
    private Handler mHandler;
    private List<EventModel> mEvents;
    /**
     * For subordinates, refreshEventsView updates this query in place when it is already of the
     * matching kind; otherwise it replaces it.
     */
    private DbEvent.DbEventCmd dbEventCmd;
    private CalendarFragment mCalendarFragment;

    /**
     * These fields hold the visible page's selection and drag state, captured in onPause and
     * pushed into both pages by initView on the next onResume.
     */
    private int dayViewIndexX;
    private boolean dayViewDragEvent;
    private boolean dayViewDragAllDayEvent;
    private EventModel mDayViewEventModel;
    private Rect dayViewTouchedRect;

    private DaySyncScrollListener mSyncedScrollListener;

    /**
     * Non-null means another user's calendar is shown: pages are disabled in makeView and events
     * come from subordinate queries instead of the user's own filter.
     */
    private String mSubordinateId;
    private int mSubordinateMode;

    /**
     * Positions of year and month after checkMonthBorder splits dateOperation on "-".
     */
    private static final int INDEX_DATE_OPERATION_YEAR = 0;
    private static final int INDEX_DATE_OPERATION_MONTH = 1;

    public static DayFragment getInstance(long restoreTime, boolean singleDay) {
        return getInstance(restoreTime, singleDay, null);
    }

    /**
     * A restoreTime of 0 makes onCreate start from the current time instead.
     */
    public static DayFragment getInstance(long restoreTime, boolean singleDay, @Nullable String subordinateId) {
        final DayFragment dayFragment = new DayFragment();
        final Bundle bundle = new Bundle();
        final int numOfDay = singleDay ? 1 : 7;
        bundle.putInt(BUNDLE_KEY_NUM_DAYS, numOfDay);
        bundle.putLong(BUNDLE_KEY_RESTORE_TIME, restoreTime);
        bundle.putString(BUNDLE_KEY_SUBORDINATE_ID, subordinateId);
        dayFragment.setArguments(bundle);
        return dayFragment;
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // Restored state wins over the arguments, and the subordinate mode comes from the bundle
        // rather than being re-read from the database.
        if (icicle != null) {
            mNumDays = icicle.getInt(BUNDLE_KEY_NUM_DAYS, 1);
            long millis = icicle.getLong(BUNDLE_KEY_RESTORE_TIME);
            mSelectedDay.set(millis);
            mSubordinateId = icicle.getString(BUNDLE_KEY_SUBORDINATE_ID);
            mSubordinateMode = icicle.getInt(BUNDLE_KEY_SUBORDINATE_MODE);
        } else {
            final Bundle bundle = getArguments();
            if (bundle != null) {
                mNumDays = bundle.getInt(BUNDLE_KEY_NUM_DAYS);
                long millis = bundle.getLong(BUNDLE_KEY_RESTORE_TIME);
                if (millis == 0) {
                    mSelectedDay.setToNow();
                } else {
                    mSelectedDay.set(millis);
                }
                mSubordinateId = bundle.getString(BUNDLE_KEY_SUBORDINATE_ID);
                mSubordinateMode = DbSubordinateEvents.getSubordinateMode(mSubordinateId);
            }
        }
        // Must run before createEvents, which reads the global time and filter state from this
        // fragment.
        mCalendarFragment = (CalendarFragment) getFragmentManager().findFragmentByTag("FRG_CALENDAR_TAG");
        createEvents();

        // Dialogs recreated by the FragmentManager come back without their listener, so it is
        // reattached here and their buttons still reach this fragment.
        CopyMoveDialog copyMoveDialog = (CopyMoveDialog) getFragmentManager().findFragmentByTag(DIALOG_TAG_COPY_MOVE);
        if (copyMoveDialog != null) {
            copyMoveDialog.setOnCopyMoveButtonClickListener(this);
        }

        CopyOrMoveDialog copyOrMoveDialog = (CopyOrMoveDialog) getFragmentManager().findFragmentByTag(DIALOG_TAG_COPY_OR_MOVE);
        if (copyOrMoveDialog != null) {
            copyOrMoveDialog.setOnCopyButtonClickListener(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.svm_day_week_frg, null);
        mViewSwitcher = (ViewSwitcher) v.findViewById(R.id.svm_day_week_frg_switcher);
        // ViewSwitcher.setFactory calls makeView for both children right away, so mEvents must
        // already be loaded, as onCreate does.
        mViewSwitcher.setFactory(this);
        mViewSwitcher.getCurrentView().requestFocus();
        mCalendarFragment.refreshTitle();
        return v;
    }

    @Override
    public View makeView() {
        // Both pages get the same event list and selected day; touch editing is turned off
        // whenever a subordinate is shown.
        final DayView day = new DayView(mViewSwitcher, mNumDays);
        day.setDayViewActionCallback(this);
        day.setSyncedScrollListener(mSyncedScrollListener);
        day.setEventsList(mEvents);
        day.setContainerId(getId());
        day.setSelected(mSelectedDay, false, false);
        day.setEnabled(mSubordinateId == null);
        return day;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Schedules the midnight refresh; onPause removes it again.
        startTodayUpdater();

        // The two pages get distinct ids. Only the visible page is reloaded here before initView
        // restores the saved drag state.
        DayView crtView = (DayView) mViewSwitcher.getCurrentView();
        crtView.setId(R.id.day_view);
        refreshEventsView();
        initView(crtView);

        DayView nextView = (DayView) mViewSwitcher.getNextView();
        nextView.setId(R.id.week_view);
        initView(nextView);
    }

    /**
     * The delay is the time until the next 00:00:00. For example, at 22:30 it is 1.5 hours.
     * normalize rolls a monthDay past the month's end into the next month.
     */
    private void startTodayUpdater() {
        mHandler = new Handler();
        final Time time = new Time();
        time.setToNow();
        long lastTime = time.toMillis(true);
        time.hour = 0;
        time.minute = 0;
        time.second = 0;
        time.monthDay++;
        long midnight = time.normalize(true);
        long delay = midnight - lastTime;
        mHandler.postDelayed(mTodayUpdater, delay);
    }

    /**
     * Selects the current day through goTo with animateTomorrow set, so the view follows the date
     * change.
     */
    protected Runnable mTodayUpdater = () -> {
        Time timeTemp = new Time();
        timeTemp.setToNow();
        goTo(timeTemp.toMillis(true), false, true);
    };

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the host's global time, not this page's selection, and only when a DayView
        // exists.
        if (getSelectedTimeInMillis() != -1)
            outState.putLong(BUNDLE_KEY_RESTORE_TIME, mCalendarFragment.getGlobalTime());
        outState.putInt(BUNDLE_KEY_NUM_DAYS, mNumDays);
        outState.putString(BUNDLE_KEY_SUBORDINATE_ID, mSubordinateId);
        outState.putInt(BUNDLE_KEY_SUBORDINATE_MODE, mSubordinateMode);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stop listening for date change notifications
        mHandler.removeCallbacks(mTodayUpdater);

        // The state is read before cleanup, which may reset it.
        DayView currDayView = (DayView) mViewSwitcher.getCurrentView();
        mDayViewEventModel = currDayView.getSelectedEvent();
        dayViewTouchedRect = currDayView.getTouchedRect();
        dayViewDragEvent = currDayView.isCanDragEventState();
        dayViewDragAllDayEvent = currDayView.isCanDragAllDayEventState();
        dayViewIndexX = currDayView.getIndexXLine();
        currDayView.cleanup();

        DayView nextView = (DayView) mViewSwitcher.getNextView();
        nextView.cleanup();
        nextView.stopEventsAnimation();

        DayView nowView = (DayView) mViewSwitcher.getNextView();
        nowView.stopEventsAnimation();
    }

    @Override
    public void onDestroyView() {
        // Until onCreate builds a new query, getFilter returns null.
        dbEventCmd = null;
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        // makeView passes this listener to new pages, so after reattaching, setScrollListener must
        // be called again before views are built.
        mSyncedScrollListener = null;
        super.onDetach();
    }

    @Override
    public void onEventClick(EventModel event, long dayTime) {
        FragmentActivity activity = getActivity();
        // Nothing opens unless the database check passes. Mode 0 opens events and mode 1 opens
        // visits. Each mode has a separate subordinate path. For other mode values the global time
        // is still set to the tapped day.
        if (DatabaseConsistencyChecker.isDbConsistent(activity)) {

            if (Preferences.getObj().I_SUPERVISOR_MODE.get() == 0) {
                if (!TextUtils.isEmpty(mSubordinateId)) {
                    startActivity(EditEventActivity.createViewSubordinateEventIntent(activity,
                            event));
                } else {
                    mCalendarFragment.startViewEvent(event.mEventId, event.getDateStart(), event.getDateEnd());
                }
            } else if (Preferences.getObj().I_SUPERVISOR_MODE.get() == 1) {
                if (!TextUtils.isEmpty(mSubordinateId)) {
                    mCalendarFragment.startViewSubordinateVisit(event, event.getDateStart(), event.getDateEnd());
                } else {
                    mCalendarFragment.startEditVisit(event, event.getDateStart(), event.getDateEnd());
                }
            }
            mCalendarFragment.setGlobalTime(dayTime);
        }
    }

    @Override
    public void onCopyMoveButtonClick() {
        ((DayView) mViewSwitcher.getCurrentView()).cancelDrag();
        mCalendarFragment.refreshView();
    }

    @Override
    public void onCopyButtonClick() {
        ((DayView) mViewSwitcher.getCurrentView()).cancelDrag();
        mCalendarFragment.refreshView();
    }

    @Override
    public boolean canFinishDrag(EventModel model) {
        boolean isRoute = (Preferences.getObj().I_SUPERVISOR_MODE.get() == 1);
        if (isEventInPast(JulianDay.julianDayToDate(model.mDateStart).getTime())) {
            cancelEventDragging(isRoute ? R.string.svm_msg_route_start_cant_be_in_past :
                    R.string.svm_msg_event_start_cant_be_in_past);
            return false;
        }

        if (model.mIsScheduled && !model.isReadyToExecute) {
            if (!model.mAllowEditDate) {
                cancelEventDragging(isRoute ? R.string.svm_msg_route_cant_copy :
                        R.string.svm_msg_event_cant_copy);
                return false;
            } else if (!checkMonthBorder(model.mDateOperation, model.mDateStart)) {
                cancelEventDragging(isRoute ? R.string.svm_msg_event_end_cant_be_in_another_month :
                        R.string.svm_msg_event_start_cant_be_in_another_month);
                return false;
            }
        }
        return true;
    }

    @Override
    public void onDragEnded(EventModel model) {
        // Events linked to an org structure or having sessions always get the copy-or-move dialog
        // with move allowed. Unscheduled ones get the copy/move dialog. Scheduled ready ones get
        // copy/move only when editable and in their month, and otherwise copy-or-move with move.
        // Scheduled not-ready ones get copy-or-move without move only when editable and in their
        // month, and otherwise no dialog at all.
        boolean hasLinksOrSessions = !TextUtils.isEmpty(model.mLinkedToOrgStructureID) || !model.mHasNoSessions;
        if (!hasLinksOrSessions) {
            if (model.mIsScheduled) {
                if (model.isReadyToExecute) {
                    if (checkMonthBorder(model.mDateOperation, model.mDateStart) && model.mAllowEditDate) {
                        showCopyMoveDialog(model);

                    } else {
                        showCopyOrMoveDialog(model, true);
                    }
                } else if (model.mAllowEditDate && checkMonthBorder(model.mDateOperation, model.mDateStart)) {
                    showCopyOrMoveDialog(model, false);
                }
            } else {
                showCopyMoveDialog(model);
            }
        } else {
            showCopyOrMoveDialog(model, true);
        }
        // Returns orientation to the sensor, undoing the lock set by requestOrientationLock.
        mCalendarFragment.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    }

    @Override
    public void onDateChanged(long dayTime) {
        mCalendarFragment.setGlobalTime(dayTime);
    }

    @Override
    public void onViewSwitched(long timeChanged) {
        // Loads events for the time being switched to into the off-screen page, which is about to
        // be shown.
        refreshEventsView(false, timeChanged);
    }

    @Override
    public void forceTitleRefresh() {
        mCalendarFragment.refreshTitle();
    }

    @Override
    public long getGlobalTime() {
        return mCalendarFragment.getGlobalTime();
    }

    @Override
    public void forceCreateEvent() {
        FragmentActivity activity = getActivity();
        if (DatabaseConsistencyChecker.isDbConsistent(activity)) {
            // Uses the visible page's selected time as the start of the new event.
            mCalendarFragment.startCreateEvent(getSelectedTimeInMillis(), 0);
        }
    }

    @Override
    public void forceShowDay() {
        mCalendarFragment.showView(0);
    }

    @Override
    public void requestOrientationLock() {
        mCalendarFragment.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
    }

    public void setScrollListener(DaySyncScrollListener syncedScrollListener) {
        mSyncedScrollListener = syncedScrollListener;
    }

    /**
     * The selected day is always stored. When no switcher exists yet, makeView picks it up later.
     */
    public void goTo(long timeMillis, boolean animateToday, boolean animateTomorrow) {
        final Time goToTime = new Time();
        goToTime.set(timeMillis);
        mSelectedDay.set(goToTime);

        if (mViewSwitcher == null) {
            // The view hasn't been set yet. Just saves the current time.
            return;
        }
        final DayView mDayView = (DayView) mViewSwitcher.getCurrentView();
        mDayView.cancelDrag();

        // Zero means the target is already visible, so only the selection moves. A positive result
        // slides left and a negative one slides right.
        final int viewType = mDayView.compareToVisibleTimeRange(goToTime);

        if (viewType != 0) {
            if (getActivity() != null) {
                if (viewType > 0) {
                    mViewSwitcher.setInAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.svm_slide_left_in));
                    mViewSwitcher.setOutAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.svm_slide_left_out));
                } else {
                    mViewSwitcher.setInAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.svm_slide_right_in));
                    mViewSwitcher.setOutAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.svm_slide_right_out));
                }
            }

            final DayView next = (DayView) mViewSwitcher.getNextView();
            if (animateToday) {
                // When animateToday is set, the vertical scroll position carries over to the new
                // page.
                next.setFirstVisibleHour(mDayView.getFirstVisibleHour());
            }

            // Events are loaded into the off-screen page before showNext, so the page that slides
            // in already has its data.
            onDateChanged(goToTime.toMillis(true));
            next.setSelected(goToTime, animateToday, animateTomorrow);
            refreshEventsView(false, timeMillis);
            mViewSwitcher.showNext();
            next.requestFocus();
            forceTitleRefresh();
            next.restartCurrentTimeUpdates();
        } else {
            mDayView.setSelected(goToTime, animateToday, animateTomorrow);
        }
    }

    public void resetSubordinateId(String subordinateId) {
        // Equal ids, including two nulls, change nothing. Otherwise the mode is re-read for the
        // new id and events are reloaded into the visible page.
        if (!TextUtils.equals(this.mSubordinateId, subordinateId)) {
            this.mSubordinateId = subordinateId;
            this.mSubordinateMode = DbSubordinateEvents.getSubordinateMode(subordinateId);
            refreshEventsView();
        }
    }

    public void refreshEventsView() {
        refreshEventsView(true, 0);
    }

    public String getFilter() {
        return dbEventCmd == null ? null : dbEventCmd.getFilter();
    }

    public void syncScroll(MotionEvent event) {
        ((DayView) mViewSwitcher.getCurrentView()).syncScroll(event);
    }

    /**
     * Does nothing before the view exists. A time of 0 means the host's global time. There are
     * three sources: route events for subordinates in SalesWorks mode, events with an empty filter
     * for other subordinates, and the user's own events with the host's filter, which are rebuilt
     * every time.
     */
    private void refreshEventsView(boolean isCurrentView, long time) {
        if (mViewSwitcher != null) {
            final Integer dayStart = getFirstDayOfWeek(time);
            if (mSubordinateId != null) {
                if (mSubordinateMode == MobileModuleMode.SalesWorks.ordinal()) {
                    if (dbEventCmd instanceof DbSubordinateEvents.DbRouteEventsCmd) {
                        ((DbSubordinateEvents.DbRouteEventsCmd) dbEventCmd).update(mSubordinateId, dayStart, dayStart + mNumDays - 1, false);
                        mEvents = dbEventCmd.getItems();
                    } else {
                        dbEventCmd = DbSubordinateEvents.getRouteEvents(mSubordinateId, dayStart, dayStart + mNumDays - 1);
                        mEvents = dbEventCmd.getItems();
                    }
                } else {
                    if (dbEventCmd != null && !(dbEventCmd instanceof DbSubordinateEvents.DbRouteEventsCmd)) {
                        dbEventCmd.update(new CalendarFilterState(), mSubordinateId, dayStart, dayStart + mNumDays - 1, true);
                        mEvents = dbEventCmd.getItems();
                    } else {
                        dbEventCmd = DbEvent.createEvents(new CalendarFilterState(), mSubordinateId, dayStart, dayStart + mNumDays - 1);
                        mEvents = dbEventCmd.getItems();
                    }
                }
            } else {
                dbEventCmd = DbEvent.createEvents(mCalendarFragment.getFilterState(), dayStart, dayStart + mNumDays - 1);
                mEvents = dbEventCmd.getItems();
            }

            // isCurrentView picks the page that receives the list: the visible one for plain
            // refreshes, the next one during page switches.
            if (isCurrentView) {
                ((DayView) mViewSwitcher.getCurrentView()).updateCursorOrder(mEvents);
            } else {
                ((DayView) mViewSwitcher.getNextView()).updateCursorOrder(mEvents);
            }
        }
    }

    /**
     * Returns an integer Julian day: the day of the given time, or the Monday of its week when
     * more than one day is shown. A time of 0 falls back to the host's global time, so the epoch
     * itself cannot be requested.
     */
    private Integer getFirstDayOfWeek(long time) {
        Calendar calendar = GregorianCalendar.getInstance();

        long timeInMilliseconds;
        if (time == 0) {
            timeInMilliseconds = mCalendarFragment.getGlobalTime();
        } else {
            timeInMilliseconds = time;
        }

        calendar.setTimeInMillis(timeInMilliseconds);
        // Monday-first is set before snapping, so DAY_OF_WEEK = MONDAY resolves within the
        // Monday-to-Sunday week.
        calendar.setFirstDayOfWeek(Calendar.MONDAY);

        if (mNumDays > 1)
            calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);

        // Half a day is subtracted unless the hour is 0, then the result is rounded up; minutes
        // are ignored, so 00:45 takes the hour-0 branch.
        return (int) Math.ceil(JulianDay.dateToJulianDay(calendar) - (calendar.get(Calendar.HOUR_OF_DAY) != 0 ? 0.5 : 0));
    }

    /**
     * Makes the same source choice as refreshEventsView, but always builds new queries and touches
     * no views, because it runs in onCreate before any exist.
     */
    private void createEvents() {
        int dayOne = getFirstDayOfWeek(0);
        if (mSubordinateId != null) {
            if (mSubordinateMode == MobileModuleMode.SalesWorks.ordinal()) {
                dbEventCmd = DbSubordinateEvents.getRouteEvents(
                        mSubordinateId, dayOne, dayOne + mNumDays - 1);
            } else {
                dbEventCmd = DbEvent.createEvents(
                        new CalendarFilterState(), mSubordinateId,
                        dayOne, dayOne + mNumDays - 1);
            }
        } else {
            dbEventCmd = DbEvent.createEvents(
                    mCalendarFragment.getFilterState(), dayOne,
                    dayOne + mNumDays - 1);
        }

        mEvents = dbEventCmd.getItems();
    }

    /**
     * On the first resume the saved fields still hold their defaults: null, false and 0.
     */
    private void initView(DayView view) {
        view.setSelectedModelState(mDayViewEventModel);
        view.handleOnResume();
        view.restartCurrentTimeUpdates();
        view.setCanDragEventState(dayViewDragEvent);
        view.setCanDragAllDayEventState(dayViewDragAllDayEvent);
        view.setTouchedRectState(dayViewTouchedRect);
        view.setIndexXLine(dayViewIndexX);
    }

    /**
     * Returns -1 when there is no switcher or page yet.
     */
    private long getSelectedTimeInMillis() {
        if (mViewSwitcher == null) {
            return -1;
        }
        DayView dayView = (DayView) mViewSwitcher.getCurrentView();
        if (dayView == null) {
            return -1;
        }
        return dayView.getSelectedTimeInMillis();
    }

    /**
     * Compares year first, then day of year, in the default time zone. An event earlier today is
     * not past, and any event in an earlier year is past, whatever its day of year.
     */
    private boolean isEventInPast(long dateStartMillis) {
        Calendar dateStart = Calendar.getInstance();
        dateStart.setTime(new Date(dateStartMillis));

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(System.currentTimeMillis()));

        int eventYear = dateStart.get(Calendar.YEAR);
        int currentYear = calendar.get(Calendar.YEAR);
        return eventYear < currentYear
                || (eventYear == currentYear
                && dateStart.get(Calendar.DAY_OF_YEAR) < calendar.get(Calendar.DAY_OF_YEAR));
    }

    /**
     * msg is a string resource id. The visible page is redrawn so the dragged event returns to its
     * place, and orientation is unlocked.
     */
    private void cancelEventDragging(int msg) {
        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
        ((DayView) mViewSwitcher.getCurrentView()).cancelDrag();
        mViewSwitcher.getCurrentView().invalidate();
        mCalendarFragment.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    }

    /**
     * Not cancelable, so the user must press a button. It is shown on the host's FragmentManager
     * under the tag that onCreate uses to reattach the listener.
     */
    private void showCopyOrMoveDialog(EventModel editableEvent, boolean allowMove) {
        CopyOrMoveDialog copyOrMoveDialog = CopyOrMoveDialog.newInstance(
                editableEvent, allowMove);
        copyOrMoveDialog.setCancelable(false);
        copyOrMoveDialog.setOnCopyButtonClickListener(this);
        copyOrMoveDialog.show(mCalendarFragment.getFragmentManager(), DIALOG_TAG_COPY_OR_MOVE);
    }

    private void showCopyMoveDialog(EventModel editableEvent) {
        // The choices come from the svm_calendar_drag_events string array.
        CopyMoveDialog copyMoveDialog = CopyMoveDialog.newInstance(editableEvent,
                getResources().getStringArray(R.array.svm_calendar_drag_events));
        copyMoveDialog.setCancelable(false);
        copyMoveDialog.setOnCopyMoveButtonClickListener(this);
        copyMoveDialog.show(mCalendarFragment.getFragmentManager(), DIALOG_TAG_COPY_MOVE);
    }

    /**
     * True when the Julian start day lies in the same month and year as dateOperation. Only the
     * first two "-"-separated parts are parsed. An empty or null string leaves both at 0.
     */
    private boolean checkMonthBorder(String dateOperation, double julianDayStart) {
        int[] splitDate = new int[2];
        if (!TextUtils.isEmpty(dateOperation)) {
            String[] splittedDate = dateOperation.split("-");
            splitDate[INDEX_DATE_OPERATION_YEAR] = Integer.parseInt(splittedDate[INDEX_DATE_OPERATION_YEAR]);
            splitDate[INDEX_DATE_OPERATION_MONTH] = Integer.parseInt(splittedDate[INDEX_DATE_OPERATION_MONTH]);
        }

        Calendar calDateOperation = Calendar.getInstance();
        // Day 1 is set first so that today's day number cannot overflow a shorter target month.
        // For example, day 31 in a 30-day month would roll into the next month.
        calDateOperation.set(Calendar.DAY_OF_MONTH, 1);
        // Calendar months are zero-based, so month M from the string becomes M - 1.
        calDateOperation.set(Calendar.MONTH, splitDate[INDEX_DATE_OPERATION_MONTH] - 1);
        calDateOperation.set(Calendar.YEAR, splitDate[INDEX_DATE_OPERATION_YEAR]);

        Calendar calDateStart = GregorianCalendar.getInstance();
        calDateStart.setTime(JulianDay.julianDayToDate(julianDayStart));

        return (calDateStart.get(Calendar.MONTH) == calDateOperation.get(Calendar.MONTH)
                && calDateStart.get(Calendar.YEAR) == calDateOperation.get(Calendar.YEAR));
    }
}
