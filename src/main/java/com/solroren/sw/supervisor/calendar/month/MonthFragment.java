/*
 * Shows the calendar month as a scrolling list of week rows. List position p is the week whose
 * Monday is mFirstJulianDay + 7p, and position WEEK_RANGE is the week that was current in
 * onCreate. WeeksAdapter loads each week's events once and caches them by position until
 * refreshEventsView clears the cache. WeekView draws each day's number and up to EVENTS_PER_DAY
 * event names. onScroll takes the month of the middle visible row and, without a subordinate,
 * pushes it to the CalendarFragment found by tag. The user's own scrolling is forwarded to the
 * sync listener, while syncScroll applies the other pane's position with mSyncing set so it is not
 * echoed back.
 */
package com.solroren.sw.supervisor.calendar.month;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.solroren.sw.SWE.R;
import com.solroren.sw.pluginApi.prefs.MobileModuleMode;
import com.solroren.sw.supervisor.calendar.CalendarFilterState;
import com.solroren.sw.supervisor.calendar.CalendarFragment;
import com.solroren.sw.supervisor.calendar.db.DbEvent;
import com.solroren.sw.supervisor.calendar.db.EventModel;
import com.solroren.sw.supervisor.calendar.subordinates.db.DbSubordinateEvents;

import java.util.ArrayList;
import java.util.List;

/**
 * Month view of the calendar: an endless list of Monday-based week rows, each day with its number
 * and the names of its events. The month in the middle of the screen becomes the calendar's time;
 * a tap on a day opens it in the day view. With a subordinate id it shows that employee's events
 * (routes for a sales representative) and mirrors its scrolling to the other pane.
 */
public class MonthFragment extends Fragment implements AbsListView.OnScrollListener {

    /**
     * Both keys are used for the creation arguments and for the saved state.
     */
    private static final String BUNDLE_KEY_TIME = "BUNDLE_KEY_TIME";
    private static final String BUNDLE_KEY_SUBORDINATE_ID = "BUNDLE_KEY_SUBORDINATE_ID";
    /** Weeks before and after the epoch week that the list can show (about 20 years each way). */
    private static final int WEEK_RANGE = 52 * 20;
    /**
     * A day with more matching events shows an ellipsis line after the third name.
     */
    private static final int EVENTS_PER_DAY = 3;

    /**
     * Its month and year decide which day numbers are drawn dark. onScroll replaces it with the
     * date of the middle row.
     */
    private final Time mMonthTime = new Time();
    private String mSubordinateId;
    /**
     * 0 without a subordinate; loadWeek compares it with MobileModuleMode.SalesWorks.ordinal().
     */
    private int mSubordinateMode;
    private MonthListView mList;
    private WeeksAdapter mAdapter;
    private MonthSyncScrollListener mSyncedScrollListener;
    /**
     * True only while syncScroll runs, so scroll callbacks fired during that call are not reported
     * back.
     */
    private boolean mSyncing;
    /**
     * Forwarding in onScroll happens only while this is not idle.
     */
    private int mScrollState = SCROLL_STATE_IDLE;
    /**
     * Holds the filter text of whichever week was loaded last.
     */
    private String mFilter;
    /** Julian day of the Monday of list position 0. */
    private int mFirstJulianDay;

    public static MonthFragment getInstance(long time) {
        return getInstance(time, null);
    }

    public static MonthFragment getInstance(long time, @Nullable String subordinateId) {
        MonthFragment fragment = new MonthFragment();
        Bundle args = new Bundle();
        args.putLong(BUNDLE_KEY_TIME, time);
        args.putString(BUNDLE_KEY_SUBORDINATE_ID, subordinateId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle src = savedInstanceState != null ? savedInstanceState : getArguments();
        // A missing bundle or key gives 0, which means the current time.
        long time = src != null ? src.getLong(BUNDLE_KEY_TIME) : 0;
        if (time == 0) mMonthTime.setToNow(); else mMonthTime.set(time);
        mSubordinateId = src != null ? src.getString(BUNDLE_KEY_SUBORDINATE_ID) : null;
        mSubordinateMode = mSubordinateId != null ? DbSubordinateEvents.getSubordinateMode(mSubordinateId) : 0;
        Time now = new Time();
        now.setToNow();
        // The range is anchored on today's Monday M, not on the shown time: position 0 starts at M
        // - 1040 * 7 = M - 7280 and position 1040 starts at M.
        mFirstJulianDay = mondayOf(Time.getJulianDay(now.toMillis(true), now.gmtoff)) - WEEK_RANGE * 7;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.svm_full_month_by_week, container, false);
        LinearLayout dayNames = view.findViewById(R.id.day_names);
        Time day = new Time();
        // Position 0 is a Monday, so the labels start at Monday.
        day.setJulianDay(mFirstJulianDay);
        for (int i = 0; i < 7; i++) {
            TextView label = new TextView(getContext());
            label.setGravity(Gravity.CENTER);
            // Time.weekDay counts Sunday as 0, while DateUtils counts Sunday as 1. For example,
            // Monday has weekDay 1, and (1 + 0) % 7 + 1 = 2, which is Monday for DateUtils.
            label.setText(DateUtils.getDayOfWeekString((day.weekDay + i) % 7 + 1, DateUtils.LENGTH_SHORT));
            dayNames.addView(label, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        mList = view.findViewById(android.R.id.list);
        mAdapter = new WeeksAdapter();
        mList.setAdapter(mAdapter);
        mList.setOnScrollListener(this);
        // Runs only now, because a call made before the list existed stored the time and returned.
        setMonthDisplayed(mMonthTime, false);
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong(BUNDLE_KEY_TIME, mMonthTime.toMillis(true));
        outState.putString(BUNDLE_KEY_SUBORDINATE_ID, mSubordinateId);
    }

    public void setMultipleViewsSyncedScroll(MonthSyncScrollListener listener) {
        mSyncedScrollListener = listener;
    }

    public void goToday(Time today) {
        setMonthDisplayed(today, true);
    }

    /** Scrolls to the week of the given time and makes its month current. */
    public void setMonthDisplayed(Time time, boolean animate) {
        mMonthTime.set(time);
        mMonthTime.normalize(true);
        if (mList == null) return;
        // the week of the month's first day goes to the top, so the middle row stays in this month
        int position = weekPosition(Time.getJulianDay(mMonthTime.toMillis(true), mMonthTime.gmtoff) - mMonthTime.monthDay + 1);
        if (animate) {
            mList.smoothScrollToPositionFromTop(position, 0);
        } else {
            mList.setSelectionFromTop(position, 0);
        }
        // Repaints the rows so the day colours follow the new month.
        mAdapter.notifyDataSetChanged();
    }

    public String getFilter() {
        return mFilter;
    }

    public void refreshEventsView() {
        if (mAdapter != null) {
            // Emptying the cache makes each row reload its week on its next getView.
            mAdapter.clearEvents();
            mAdapter.notifyDataSetChanged();
        }
    }

    public void resetSubordinateId(String subordinateId) {
        // The same id, including both null, keeps the cached events.
        if (!TextUtils.equals(mSubordinateId, subordinateId)) {
            mSubordinateId = subordinateId;
            mSubordinateMode = subordinateId != null ? DbSubordinateEvents.getSubordinateMode(subordinateId) : 0;
            refreshEventsView();
        }
    }

    /** Applies the scroll position of the other pane's month view. */
    public void syncScroll(int scrollPosition, int firstVisibleItem) {
        if (mList == null) return;
        mSyncing = true;
        mList.setSelectionFromTop(firstVisibleItem, scrollPosition);
        mSyncing = false;
    }

    public void syncScrollChanged(int scrollState) {
        // Repaints once the other pane stops, since mirrored positions do not change the state
        // that triggers a repaint here.
        if (mList != null && scrollState == SCROLL_STATE_IDLE) mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        mScrollState = scrollState;
        if (mSyncedScrollListener != null && !mSyncing) {
            mSyncedScrollListener.onMonthScrollStateChanged(scrollState, getId());
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // With no rows laid out there is no top to report and no middle row.
        if (view.getChildCount() == 0) return;
        // only the user's own scrolling is mirrored, not positions applied from the other pane
        if (mSyncedScrollListener != null && !mSyncing && mScrollState != SCROLL_STATE_IDLE) {
            mSyncedScrollListener.onMonthScroll(view.getChildAt(0).getTop(), firstVisibleItem, getId());
        }
        // the month of the middle week row becomes the calendar's month
        Time middle = new Time();
        // The middle row is firstVisibleItem + visibleItemCount / 2, and +3 is its Thursday. For
        // example, first 1040 with 6 visible gives row 1043, that is day mFirstJulianDay + 7301 +
        // 3.
        middle.setJulianDay(mFirstJulianDay + (firstVisibleItem + visibleItemCount / 2) * 7 + 3);
        // Only a change of month or year updates the calendar and repaints; scrolling within a
        // month does nothing here.
        if (middle.month != mMonthTime.month || middle.year != mMonthTime.year) {
            mMonthTime.set(middle);
            CalendarFragment calendar = getCalendarFragment();
            // A subordinate pane never changes the global time.
            if (calendar != null && mSubordinateId == null) {
                calendar.setGlobalTime(middle.toMillis(true));
                calendar.refreshTitle();
            }
            mAdapter.notifyDataSetChanged();
        }
    }

    private CalendarFragment getCalendarFragment() {
        // Returns null when there is no fragment manager or no fragment under that tag; every
        // caller checks for null.
        return getFragmentManager() != null ? (CalendarFragment) getFragmentManager().findFragmentByTag("FRG_CALENDAR_TAG") : null;
    }

    private int weekPosition(int julianDay) {
        // For example, a day 10 days after position 0's Monday has its Monday 7 days after it,
        // giving position 7 / 7 = 1.
        return (mondayOf(julianDay) - mFirstJulianDay) / 7;
    }

    private static int mondayOf(int julianDay) {
        Time t = new Time();
        t.setJulianDay(julianDay);
        // Sunday (weekDay 0) gives (0 + 6) % 7 = 6, so it goes back six days to its Monday; Monday
        // gives 0 and stays.
        return julianDay - (t.weekDay + 6) % 7;
    }

    /** Loads the events of one week (inclusive Julian days), as the day view does. */
    private List<EventModel> loadWeek(int monday) {
        DbEvent.DbEventCmd cmd;
        if (mSubordinateId != null) {
            // Subordinates in SalesWorks mode show their route events; the others show their
            // events under an empty filter state.
            cmd = mSubordinateMode == MobileModuleMode.SalesWorks.ordinal()
                    ? DbSubordinateEvents.getRouteEvents(mSubordinateId, monday, monday + 6)
                    : DbEvent.createEvents(new CalendarFilterState(), mSubordinateId, monday, monday + 6);
        } else {
            CalendarFragment calendar = getCalendarFragment();
            // Without the calendar fragment, an empty filter state is used.
            cmd = DbEvent.createEvents(calendar != null ? calendar.getFilterState() : new CalendarFilterState(), monday, monday + 6);
        }
        mFilter = cmd.getFilter();
        return cmd.getItems();
    }

    private void openDay(int julianDay) {
        CalendarFragment calendar = getCalendarFragment();
        if (calendar == null) return;
        Time day = new Time();
        day.setJulianDay(julianDay);
        calendar.setGlobalTime(day.toMillis(true));
        calendar.showView(0);
    }

    private class WeeksAdapter extends BaseAdapter {
        private final SparseArray<List<EventModel>> mWeekEvents = new SparseArray<>();

        void clearEvents() {
            mWeekEvents.clear();
        }

        @Override
        public int getCount() {
            // 2 * 1040 + 1 = 2081 rows: today's week with 1040 weeks on each side.
            return WEEK_RANGE * 2 + 1;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            WeekView view = convertView instanceof WeekView ? (WeekView) convertView : new WeekView(parent.getContext());
            int monday = mFirstJulianDay + position * 7;
            // The cache means each week is queried at most once until clearEvents; a query runs
            // inside getView the first time its row is shown.
            List<EventModel> events = mWeekEvents.get(position);
            if (events == null) {
                events = loadWeek(monday);
                mWeekEvents.put(position, events);
            }
            view.bind(monday, events);
            return view;
        }
    }

    private class WeekView extends View {
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint mLinePaint = new Paint();
        private final float mDensity;
        private int mMonday;
        private List<EventModel> mEvents = new ArrayList<>();
        private int mTodayJulianDay;

        WeekView(Context context) {
            super(context);
            mDensity = getResources().getDisplayMetrics().density;
            // Event and day text is 11 sp high.
            mPaint.setTextSize(11 * getResources().getDisplayMetrics().scaledDensity);
            mLinePaint.setColor(Color.LTGRAY);
            // Every row is 86 dp high whatever its event count.
            setMinimumHeight((int) (86 * mDensity));
        }

        void bind(int monday, List<EventModel> events) {
            mMonday = monday;
            mEvents = events;
            Time now = new Time();
            now.setToNow();
            // Today is recomputed on each bind, so rows bound after midnight mark the new day.
            mTodayJulianDay = Time.getJulianDay(now.toMillis(true), now.gmtoff);
            invalidate();
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Takes the full width and the fixed minimum height; events beyond the row height are
            // not measured.
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), getSuggestedMinimumHeight());
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float cell = getWidth() / 7f;
            float lineHeight = mPaint.getTextSize() + 3 * mDensity;
            canvas.drawLine(0, 0, getWidth(), 0, mLinePaint);
            Time day = new Time();
            for (int i = 0; i < 7; i++) {
                int julianDay = mMonday + i;
                day.setJulianDay(julianDay);
                float x = i * cell;
                canvas.drawLine(x, 0, x, getHeight(), mLinePaint);
                // Days outside the displayed month are drawn light grey; today is drawn red and
                // bold.
                boolean inMonth = day.month == mMonthTime.month && day.year == mMonthTime.year;
                mPaint.setColor(julianDay == mTodayJulianDay ? Color.RED : inMonth ? Color.DKGRAY : Color.LTGRAY);
                mPaint.setFakeBoldText(julianDay == mTodayJulianDay);
                canvas.drawText(String.valueOf(day.monthDay), x + 4 * mDensity, lineHeight, mPaint);
                mPaint.setFakeBoldText(false);
                int shown = 0;
                for (EventModel e : mEvents) {
                    // An event is shown on every day from getDayStart to getDayEnd, both ends
                    // included.
                    if (e.getDayStart() > julianDay || e.getDayEnd() < julianDay) continue;
                    // The fourth matching event is not drawn; an ellipsis stands in its place and
                    // the loop ends.
                    if (shown == EVENTS_PER_DAY) {
                        mPaint.setColor(Color.GRAY);
                        canvas.drawText("…", x + 4 * mDensity, lineHeight * (shown + 2), mPaint);
                        break;
                    }
                    mPaint.setColor(e.mColor != 0 ? e.mColor : Color.GRAY);
                    canvas.save();
                    // Clipping to the cell, less 2 dp, keeps long names out of the next day.
                    canvas.clipRect(x, 0, x + cell - 2 * mDensity, getHeight());
                    canvas.drawText(e.mName != null ? e.mName : "", x + 4 * mDensity, lineHeight * (shown + 2), mPaint);
                    canvas.restore();
                    shown++;
                }
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Consuming ACTION_DOWN is needed for this view to receive the ACTION_UP.
            if (event.getAction() == MotionEvent.ACTION_DOWN) return true;
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // For example, with a width of 700 each cell is 100, so x = 350 gives index 3, the
                // Thursday; the index is clamped to 0..6.
                int index = Math.max(0, Math.min(6, (int) (event.getX() / (getWidth() / 7f))));
                openDay(mMonday + index);
                return true;
            }
            return super.onTouchEvent(event);
        }
    }
}
