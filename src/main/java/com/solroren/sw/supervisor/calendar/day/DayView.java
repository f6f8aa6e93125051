/*
 * Each frame, onDraw computes the screen rectangle of every shown event from the current scroll
 * and header height and stores it in the model, and findEvent hit-tests against those stored
 * rectangles, so taps and long presses always match what was last drawn. setEventsList and
 * setSelected both rebuild the all-day and timed lists through layoutEvents, which needs
 * mFirstJulianDay from setSelected to filter by range. A drag runs through shared fields:
 * onLongPress records the original dates and rectangle, onTouchEvent moves mTouchedRect,
 * finishDrag writes the new dates and asks the callback, and cancelDrag puts the recorded dates
 * back.
 */
package com.solroren.sw.supervisor.calendar.day;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ViewSwitcher;

import com.solroren.dbProviders.mainDb.converters.JulianDay;
import com.solroren.sw.SWE.R;
import com.solroren.sw.supervisor.calendar.db.EventModel;
import com.solroren.sw.supervisor.calendar.subordinates.DaySyncScrollListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * One day or a Monday-based week of events in hour rows (one of the two children of the day
 * fragment's ViewSwitcher). A tap on an event opens it, a tap on the selected hour creates an
 * event there, a tap on a day header of the week opens that day, a horizontal fling shows the next
 * or previous range in the other child, and a long press on an event drags it to another time or
 * day (dates change only after the host accepts the drop). Vertical scrolling can be mirrored to
 * the subordinate's pane through the DaySyncScrollListener.
 */
public class DayView extends View {

    private static final int HOURS = 24;
    /**
     * Drops are rounded to quarter hours, and the same value is the shortest drawn length, so a
     * zero-length event still gets a quarter-hour box.
     */
    private static final int SNAP_MINUTES = 15;

    /**
     * switchViews casts getNextView() to DayView, so both children of this switcher must be
     * DayViews.
     */
    private final ViewSwitcher mSwitcher;
    /**
     * 7 makes setSelected move the base date back to Monday; the grid width is split into this
     * many columns.
     */
    private final int mNumDays;
    /**
     * Midnight of the first shown day; header labels, taps and drops add a day offset to a copy of
     * it.
     */
    private final Time mBaseDate = new Time();
    /**
     * Selected day and hour: drawn as the highlighted slot, and a second tap on the same slot asks
     * the host to create an event.
     */
    private final Time mSelectedDay = new Time();
    /**
     * Julian day of mBaseDate; events overlapping first to first + mNumDays - 1 are shown.
     */
    private int mFirstJulianDay;
    /**
     * Kept by reference from setEventsList; the two lists below are filtered views of it rebuilt
     * by layoutEvents.
     */
    private List<EventModel> mEvents = new ArrayList<>();
    private final List<EventModel> mAllDayEvents = new ArrayList<>();
    private final List<EventModel> mTimedEvents = new ArrayList<>();

    private IDayViewActionCallback mCallback;
    private DaySyncScrollListener mSyncedScrollListener;
    /**
     * Passed with every touch copy to the sync listener.
     */
    private int mContainerId;

    private final float mDensity;
    private final float mHourHeight;
    private final float mHeaderHeight;
    private final float mAllDayRowHeight;
    private final float mGutterWidth;
    /**
     * Pixels of the hour grid scrolled above the grid top, kept by clampScroll between 0 and the
     * grid height minus the visible height.
     */
    private float mScrollY;
    /**
     * Last y of the mirrored gesture; syncScroll applies only the difference from it.
     */
    private float mLastSyncY;

    /**
     * While non-null the selected-hour highlight is hidden; it is also the event being dragged.
     */
    private EventModel mSelectedEvent;
    /**
     * Where the dragged copy is drawn; setTouchedRectState swaps null for an empty rect, so it is
     * never null.
     */
    private Rect mTouchedRect = new Rect();
    private boolean mCanDragEvent;
    /**
     * All-day drags move horizontally only, since onTouchEvent zeroes their vertical offset.
     */
    private boolean mCanDragAllDayEvent;
    /**
     * Day column under the centre of the dragged rect, -1 when no drag runs.
     */
    private int mIndexXLine = -1;
    /**
     * Dates before the drag, put back by cancelDrag.
     */
    private double mDragOrigStart, mDragOrigEnd;
    private float mDragDownX, mDragDownY;
    /**
     * Rect at the long press; every move offsets a fresh copy of it, so rounding of the offsets
     * does not build up.
     */
    private final Rect mDragStartRect = new Rect();

    private final Paint mLinePaint = new Paint();
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mEventPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mSelectionPaint = new Paint();
    private final RectF mRectF = new RectF();

    private final GestureDetector mGestureDetector;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mUpdateCurrentTime = new Runnable() {
        @Override
        public void run() {
            invalidate();
            // Reschedules at the next whole minute: at 42 300 ms past a minute the delay is 60 000
            // - 42 300 = 17 700 ms, so the red now line moves as the clock minute changes.
            mHandler.postDelayed(this, DateUtils.MINUTE_IN_MILLIS - System.currentTimeMillis() % DateUtils.MINUTE_IN_MILLIS);
        }
    };

    public DayView(ViewSwitcher switcher, int numDays) {
        super(switcher.getContext());
        mSwitcher = switcher;
        mNumDays = numDays;
        mDensity = getResources().getDisplayMetrics().density;
        // All sizes are in dp: with density 2 an hour row is 112 px and the gutter 88 px.
        mHourHeight = 56 * mDensity;
        mHeaderHeight = 40 * mDensity;
        mAllDayRowHeight = 22 * mDensity;
        mGutterWidth = 44 * mDensity;
        mLinePaint.setColor(Color.LTGRAY);
        mTextPaint.setColor(Color.DKGRAY);
        // scaledDensity includes the user's font scale, so labels follow the system text size.
        mTextPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
        mSelectionPaint.setColor(0x402196F3);
        mSelectedDay.setToNow();
        setFocusable(true);
        mGestureDetector = new GestureDetector(getContext(), new GestureListener());
        // Long presses must reach the listener because they start dragging.
        mGestureDetector.setIsLongpressEnabled(true);
    }

    public void setDayViewActionCallback(IDayViewActionCallback callback) {
        mCallback = callback;
    }

    public void setSyncedScrollListener(DaySyncScrollListener listener) {
        mSyncedScrollListener = listener;
    }

    public void setContainerId(int containerId) {
        mContainerId = containerId;
    }

    public void setEventsList(List<EventModel> events) {
        // The list itself is kept, not copied; layoutEvents writes column fields into these
        // models.
        mEvents = events != null ? events : new ArrayList<>();
        layoutEvents();
    }

    public void updateCursorOrder(List<EventModel> events) {
        setEventsList(events);
        invalidate();
    }

    /** Shows the day (or the week) of the given time; the today flags scroll to the current hour. */
    public void setSelected(Time time, boolean animateToday, boolean animateTomorrow) {
        mSelectedDay.set(time);
        // normalize(true) ignores the daylight-saving flag and brings day, hour and minute back
        // into range.
        mSelectedDay.normalize(true);
        mBaseDate.set(mSelectedDay);
        mBaseDate.hour = 0;
        mBaseDate.minute = 0;
        mBaseDate.second = 0;
        if (mNumDays == 7) {
            // Monday-based week: Time.weekDay is 0 for Sunday
            mBaseDate.monthDay -= (mBaseDate.weekDay + 6) % 7;
        }
        long baseMillis = mBaseDate.normalize(true);
        mFirstJulianDay = Time.getJulianDay(baseMillis, mBaseDate.gmtoff);
        if (animateToday || animateTomorrow) {
            Time now = new Time();
            now.setToNow();
            // Puts the hour before now at the top: at 09:40 the first visible hour is 8, at 00:15
            // it stays 0.
            setFirstVisibleHour(Math.max(0, now.hour - 1));
        }
        // The shown range changed, so the all-day and timed lists must be rebuilt before drawing.
        layoutEvents();
        invalidate();
    }

    public long getSelectedTimeInMillis() {
        return mSelectedDay.normalize(true);
    }

    /** 0 when the time is shown, 1 when it lies after the shown range, -1 before it. */
    public int compareToVisibleTimeRange(Time time) {
        long millis = time.normalize(true);
        int julianDay = Time.getJulianDay(millis, time.gmtoff);
        if (julianDay < mFirstJulianDay) return -1;
        // With first day J and seven days, J + 6 gives 0 and J + 7 gives 1.
        if (julianDay > mFirstJulianDay + mNumDays - 1) return 1;
        return 0;
    }

    public int getFirstVisibleHour() {
        // Truncates: a scroll of one and a half rows gives hour 1.
        return (int) (mScrollY / mHourHeight);
    }

    public void setFirstVisibleHour(int hour) {
        mScrollY = hour * mHourHeight;
        // Before the view has a height, clampScroll limits only to the whole grid, so the value is
        // clamped again in handleOnResume.
        clampScroll();
        invalidate();
    }

    public EventModel getSelectedEvent() {
        return mSelectedEvent;
    }

    public void setSelectedModelState(EventModel model) {
        mSelectedEvent = model;
    }

    public Rect getTouchedRect() {
        return mTouchedRect;
    }

    public void setTouchedRectState(Rect rect) {
        mTouchedRect = rect != null ? rect : new Rect();
    }

    public boolean isCanDragEventState() {
        return mCanDragEvent;
    }

    public void setCanDragEventState(boolean canDrag) {
        mCanDragEvent = canDrag;
    }

    public boolean isCanDragAllDayEventState() {
        return mCanDragAllDayEvent;
    }

    public void setCanDragAllDayEventState(boolean canDrag) {
        mCanDragAllDayEvent = canDrag;
    }

    public int getIndexXLine() {
        return mIndexXLine;
    }

    public void setIndexXLine(int indexXLine) {
        mIndexXLine = indexXLine;
    }

    /** Ends a drag; a moved event gets its dates back. */
    public void cancelDrag() {
        // The dates are restored only when a drag was active, because finishDrag has already
        // written the dropped dates before the host answers.
        if ((mCanDragEvent || mCanDragAllDayEvent) && mSelectedEvent != null) {
            mSelectedEvent.mDateStart = mDragOrigStart;
            mSelectedEvent.mDateEnd = mDragOrigEnd;
            mSelectedEvent.cleanTiming();
        }
        mCanDragEvent = false;
        mCanDragAllDayEvent = false;
        mIndexXLine = -1;
        mTouchedRect.setEmpty();
        // Restored dates can move the event back to another day or column, so layout runs again.
        layoutEvents();
        invalidate();
    }

    public void handleOnResume() {
        clampScroll();
        invalidate();
    }

    public void restartCurrentTimeUpdates() {
        // Removing first keeps a single chain of minute redraws, however often this is called.
        mHandler.removeCallbacks(mUpdateCurrentTime);
        mHandler.post(mUpdateCurrentTime);
    }

    public void stopEventsAnimation() {
        clearAnimation();
    }

    public void cleanup() {
        // Stops the minute redraw chain started by restartCurrentTimeUpdates.
        mHandler.removeCallbacks(mUpdateCurrentTime);
    }

    /** Applies the vertical scrolling of the other calendar pane. */
    public void syncScroll(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Down only records y, so the first move scrolls by its own distance and not from
                // a stale position.
                mLastSyncY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Finger moving up (y falling) raises mScrollY, the same direction as onScroll.
                mScrollY += mLastSyncY - event.getY();
                mLastSyncY = event.getY();
                clampScroll();
                invalidate();
                break;
        }
    }

    // ---- layout ----

    private float dayWidth() {
        // Gutter for hour labels, rest split evenly: 1080 px wide, 88 px gutter, 7 days gives
        // about 141.7 px per day.
        return (getWidth() - mGutterWidth) / mNumDays;
    }

    private float gridTop() {
        // The all-day strip shows at most three rows: five all-day events at density 1 push the
        // grid to 40 + 66 = 106 px.
        return mHeaderHeight + (mAllDayEvents.isEmpty() ? 0 : mAllDayRowHeight * Math.min(mAllDayEvents.size(), 3));
    }

    private void clampScroll() {
        // At density 1 the grid is 1344 px; a 600 px view with grid top 40 shows 560 px, so
        // scrolling stops at 784 px.
        float max = Math.max(0, HOURS * mHourHeight - (getHeight() - gridTop()));
        mScrollY = Math.max(0, Math.min(mScrollY, getHeight() == 0 ? HOURS * mHourHeight : max));
    }

    /** Splits the events into all-day and timed ones and places overlapping timed events side by side. */
    private void layoutEvents() {
        mAllDayEvents.clear();
        mTimedEvents.clear();
        for (EventModel e : mEvents) {
            // Keeps events whose day span overlaps the shown range; drawAsAllday then picks the
            // strip or the hour grid.
            if (e.getDayEnd() < mFirstJulianDay || e.getDayStart() > mFirstJulianDay + mNumDays - 1) continue;
            if (e.drawAsAllday()) mAllDayEvents.add(e); else mTimedEvents.add(e);
        }
        // Sorting by start is needed for the overlap sweep below, which closes a group when an
        // event starts after all earlier ones end.
        Collections.sort(mTimedEvents, (a, b) -> Double.compare(a.mDateStart, b.mDateStart));
        // Only events whose start day is this column are grouped; one ending on a later day counts
        // as running to midnight.
        for (int day = 0; day < mNumDays; day++) {
            List<EventModel> group = new ArrayList<>();
            int groupEnd = -1;
            for (EventModel e : mTimedEvents) {
                if (e.getDayStart() != mFirstJulianDay + day) continue;
                int start = e.getMinuteStart();
                int end = Math.max(start + SNAP_MINUTES, e.getDayEnd() > e.getDayStart() ? 24 * 60 : e.getMinuteEnd());
                // 9:00–10:00 and 9:30–11:00 share a group ending at minute 660; 11:00–12:00 starts
                // at 660, so it opens a new group. The first event always triggers an empty group,
                // since groupEnd starts at -1.
                if (start >= groupEnd) {
                    assignColumns(group);
                    group.clear();
                }
                group.add(e);
                groupEnd = Math.max(groupEnd, end);
            }
            assignColumns(group);
        }
    }

    private void assignColumns(List<EventModel> group) {
        List<Integer> columnEnds = new ArrayList<>();
        for (EventModel e : group) {
            int col = 0;
            while (col < columnEnds.size() && columnEnds.get(col) > e.getMinuteStart()) col++;
            int end = Math.max(e.getMinuteStart() + SNAP_MINUTES, e.getMinuteEnd());
            // With 9:00–10:00 in column 0 ending at 600, an event at 9:30 (570) goes to column 1,
            // and all the group gets mMaxColumns 2, i.e. half width.
            if (col == columnEnds.size()) columnEnds.add(end); else columnEnds.set(col, end);
            e.mColumn = col;
        }
        for (EventModel e : group) e.mMaxColumns = columnEnds.size();
    }

    private void computeEventRect(EventModel e) {
        int day = e.getDayStart() - mFirstJulianDay;
        // Each overlap column gets an equal share of the day width, with a 2 dp gap on the right.
        float colWidth = dayWidth() / Math.max(1, e.mMaxColumns);
        e.mLeft = mGutterWidth + day * dayWidth() + e.mColumn * colWidth;
        e.mRight = e.mLeft + colWidth - 2 * mDensity;
        int endMinute = e.getDayEnd() > e.getDayStart() ? 24 * 60 : Math.max(e.getMinuteEnd(), e.getMinuteStart() + SNAP_MINUTES);
        // At density 1, grid top 40 and no scroll, an event at 9:30 starts at 40 + 570 × 56 / 60 =
        // 572 px.
        e.mTop = gridTop() - mScrollY + e.getMinuteStart() * mHourHeight / 60f;
        e.mBottom = gridTop() - mScrollY + endMinute * mHourHeight / 60f;
    }

    // ---- drawing ----

    @Override
    protected void onDraw(Canvas canvas) {
        float dayWidth = dayWidth();
        float top = gridTop();
        // hour rows and their labels
        canvas.save();
        // Clipping keeps rows scrolled above the grid top from covering the header and all-day
        // strip, which are drawn after the restore.
        canvas.clipRect(0, top, getWidth(), getHeight());
        for (int h = 0; h <= HOURS; h++) {
            float y = top - mScrollY + h * mHourHeight;
            canvas.drawLine(mGutterWidth, y, getWidth(), y, mLinePaint);
            if (h < HOURS) canvas.drawText(String.format("%02d:00", h), 4 * mDensity, y + mTextPaint.getTextSize(), mTextPaint);
        }
        for (int d = 0; d <= mNumDays; d++) {
            float x = mGutterWidth + d * dayWidth;
            canvas.drawLine(x, top, x, getHeight(), mLinePaint);
        }
        // selected hour
        int selDay = Time.getJulianDay(mSelectedDay.normalize(true), mSelectedDay.gmtoff) - mFirstJulianDay;
        if (selDay >= 0 && selDay < mNumDays && mSelectedEvent == null) {
            float y = top - mScrollY + mSelectedDay.hour * mHourHeight;
            canvas.drawRect(mGutterWidth + selDay * dayWidth, y, mGutterWidth + (selDay + 1) * dayWidth, y + mHourHeight, mSelectionPaint);
        }
        // current time line
        Time now = new Time();
        now.setToNow();
        // nowDay is reused below to bold today's header label.
        int nowDay = Time.getJulianDay(now.toMillis(false), now.gmtoff) - mFirstJulianDay;
        if (nowDay >= 0 && nowDay < mNumDays) {
            // Minutes since midnight: 14:30 is 870 minutes, 812 px below midnight at density 1.
            float y = top - mScrollY + (now.hour * 60 + now.minute) * mHourHeight / 60f;
            mEventPaint.setColor(Color.RED);
            canvas.drawRect(mGutterWidth + nowDay * dayWidth, y - mDensity, mGutterWidth + (nowDay + 1) * dayWidth, y + mDensity, mEventPaint);
        }
        for (EventModel e : mTimedEvents) {
            // Rects are recomputed on every frame so hit tests match the current scroll.
            computeEventRect(e);
            drawEvent(canvas, e, e.mLeft, e.mTop, e.mRight, e.mBottom);
        }
        canvas.restore();

        // header with weekday and date
        for (int d = 0; d < mNumDays; d++) {
            Time day = new Time(mBaseDate);
            day.monthDay += d;
            long millis = day.normalize(true);
            String label = DateUtils.formatDateTime(getContext(), millis,
                    DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_ABBREV_WEEKDAY | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR | DateUtils.FORMAT_NUMERIC_DATE);
            // Bold only in today's column; reset after the loop so other labels stay plain.
            mTextPaint.setFakeBoldText(d == nowDay);
            canvas.drawText(label, mGutterWidth + d * dayWidth + 4 * mDensity, mHeaderHeight / 2 + mTextPaint.getTextSize() / 2, mTextPaint);
        }
        mTextPaint.setFakeBoldText(false);
        canvas.drawLine(0, mHeaderHeight, getWidth(), mHeaderHeight, mLinePaint);
        // all-day strip (at most three rows)
        for (int i = 0; i < Math.min(mAllDayEvents.size(), 3); i++) {
            EventModel e = mAllDayEvents.get(i);
            // Clipped to the range: an event starting before the first shown day starts at column
            // 0.
            int first = Math.max(0, e.getDayStart() - mFirstJulianDay);
            int last = Math.min(mNumDays - 1, e.getDayEnd() - mFirstJulianDay);
            float y = mHeaderHeight + i * mAllDayRowHeight;
            e.mLeft = mGutterWidth + first * dayWidth;
            e.mRight = mGutterWidth + (last + 1) * dayWidth - 2 * mDensity;
            e.mTop = y + mDensity;
            e.mBottom = y + mAllDayRowHeight - mDensity;
            drawEvent(canvas, e, e.mLeft, e.mTop, e.mRight, e.mBottom);
        }
        // the event being dragged
        if ((mCanDragEvent || mCanDragAllDayEvent) && mSelectedEvent != null && !mTouchedRect.isEmpty()) {
            mEventPaint.setAlpha(160);
            drawEvent(canvas, mSelectedEvent, mTouchedRect.left, mTouchedRect.top, mTouchedRect.right, mTouchedRect.bottom);
            mEventPaint.setAlpha(255);
        }
    }

    private void drawEvent(Canvas canvas, EventModel e, float l, float t, float r, float b) {
        int alpha = mEventPaint.getAlpha();
        // setColor also replaces alpha, so the saved alpha is put back to keep the dragged copy
        // translucent.
        mEventPaint.setColor(e.mColor != 0 ? e.mColor : Color.GRAY);
        mEventPaint.setAlpha(alpha);
        mRectF.set(l, t, r, b);
        canvas.drawRoundRect(mRectF, 3 * mDensity, 3 * mDensity, mEventPaint);
        if (!TextUtils.isEmpty(e.mName)) {
            mTextPaint.setColor(Color.WHITE);
            canvas.save();
            // The name is clipped to its box; the text colour is reset to grey for the labels
            // drawn next.
            canvas.clipRect(mRectF);
            canvas.drawText(e.mName, l + 3 * mDensity, t + mTextPaint.getTextSize() + mDensity, mTextPaint);
            canvas.restore();
            mTextPaint.setColor(Color.DKGRAY);
        }
    }

    // ---- touch ----

    private EventModel findEvent(float x, float y) {
        // Above the grid top the all-day strip is searched; backwards so the event drawn last, on
        // top, wins.
        List<EventModel> list = y < gridTop() ? mAllDayEvents : mTimedEvents;
        for (int i = list.size() - 1; i >= 0; i--) {
            EventModel e = list.get(i);
            if (x >= e.mLeft && x <= e.mRight && y >= e.mTop && y <= e.mBottom) return e;
        }
        return null;
    }

    private int dayIndexAt(float x) {
        // Clamped: a point in the gutter gives day 0, one past the right edge the last day.
        return Math.max(0, Math.min(mNumDays - 1, (int) ((x - mGutterWidth) / dayWidth())));
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mSyncedScrollListener != null) {
            // The listener gets a copy that is recycled as soon as it returns.
            MotionEvent copy = MotionEvent.obtain(ev);
            mSyncedScrollListener.onViewSyncTouch(copy, mContainerId);
            copy.recycle();
        }
        // During a drag the gesture detector gets no events, so no scroll or fling happens.
        if (mCanDragEvent || mCanDragAllDayEvent) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_MOVE:
                    int dx = (int) (ev.getX() - mDragDownX);
                    // All-day drags ignore vertical movement.
                    int dy = mCanDragEvent ? (int) (ev.getY() - mDragDownY) : 0;
                    mTouchedRect.set(mDragStartRect);
                    mTouchedRect.offset(dx, dy);
                    mIndexXLine = dayIndexAt(mTouchedRect.centerX());
                    invalidate();
                    return true;
                case MotionEvent.ACTION_UP:
                    finishDrag();
                    return true;
                case MotionEvent.ACTION_CANCEL:
                    cancelDrag();
                    return true;
            }
        }
        // Outside a drag, gestures go to GestureListener.
        return mGestureDetector.onTouchEvent(ev) || super.onTouchEvent(ev);
    }

    private void finishDrag() {
        EventModel e = mSelectedEvent;
        if (e == null) {
            cancelDrag();
            return;
        }
        // The duration is kept, so only the start moves.
        long start = e.getDateStart();
        long duration = e.getDateEnd() - start;
        Time target = new Time(mBaseDate);
        // The day is the column under the centre of the dropped rect.
        target.monthDay += dayIndexAt(mTouchedRect.centerX());
        if (mCanDragEvent) {
            int minute = (int) ((mTouchedRect.top - gridTop() + mScrollY) * 60 / mHourHeight);
            // Top edge mapped to minutes and rounded to 15: 532 px below grid top at 56 px per
            // hour is 570 minutes, 9:30; 577 minutes rounds to 570 too. The upper clamp keeps
            // starts at or before 23:45.
            minute = Math.max(0, Math.min(24 * 60 - SNAP_MINUTES, Math.round(minute / (float) SNAP_MINUTES) * SNAP_MINUTES));
            target.hour = minute / 60;
            target.minute = minute % 60;
        } else {
            Time old = new Time();
            old.set(start);
            // All-day drops keep the original time of day and change only the date.
            target.hour = old.hour;
            target.minute = old.minute;
        }
        long newStart = target.normalize(true);
        // Dates are stored as Julian-day doubles through the JulianDay converter.
        e.mDateStart = JulianDay.dateToJulianDay(new Date(newStart));
        e.mDateEnd = JulianDay.dateToJulianDay(new Date(newStart + duration));
        e.cleanTiming();
        invalidate();
        // The host may refuse the drop; then cancelDrag puts the recorded dates back.
        if (mCallback != null && mCallback.canFinishDrag(e)) {
            mCallback.onDragEnded(e);
        } else {
            cancelDrag();
        }
    }

    private void switchViews(boolean forward) {
        Time time = new Time(mSelectedDay);
        // Moves by a whole range: one day in day view, a week in week view.
        time.monthDay += forward ? mNumDays : -mNumDays;
        long millis = time.normalize(true);
        mSwitcher.setInAnimation(AnimationUtils.loadAnimation(getContext(), forward ? R.anim.svm_slide_left_in : R.anim.svm_slide_right_in));
        mSwitcher.setOutAnimation(AnimationUtils.loadAnimation(getContext(), forward ? R.anim.svm_slide_left_out : R.anim.svm_slide_right_out));
        DayView next = (DayView) mSwitcher.getNextView();
        // The scroll is copied before setSelected, whose false flags leave it unchanged.
        next.setFirstVisibleHour(getFirstVisibleHour());
        next.setSelected(time, false, false);
        if (mCallback != null) {
            mCallback.onDateChanged(millis);
            mCallback.onViewSwitched(millis);
        }
        mSwitcher.showNext();
        next.requestFocus();
        // The newly shown view takes over the minute redraws.
        next.restartCurrentTimeUpdates();
        if (mCallback != null) mCallback.forceTitleRefresh();
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true on down is needed for the detector to report the taps, scrolls and
            // flings that follow.
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent ev) {
            float x = ev.getX(), y = ev.getY();
            if (x < mGutterWidth) return true;
            // Header tap in week view: select that day, keep the selected hour and ask the host to
            // show day view; in day view it is ignored.
            if (y < mHeaderHeight) {
                // week header: open that day
                if (mNumDays > 1 && mCallback != null) {
                    Time day = new Time(mBaseDate);
                    day.monthDay += dayIndexAt(x);
                    day.hour = mSelectedDay.hour;
                    long millis = day.normalize(true);
                    mSelectedDay.set(millis);
                    mCallback.onDateChanged(millis);
                    mCallback.forceShowDay();
                }
                return true;
            }
            EventModel event = findEvent(x, y);
            if (event != null) {
                mSelectedEvent = event;
                invalidate();
                if (mCallback != null) mCallback.onEventClick(event, event.getDateStart());
                return true;
            }
            mSelectedEvent = null;
            Time slot = new Time(mBaseDate);
            slot.monthDay += dayIndexAt(x);
            // Hour from y: at grid top 40, no scroll and 56 px rows, y = 200 gives (200 - 40) / 56
            // = 2, 02:00.
            slot.hour = Math.max(0, Math.min(HOURS - 1, (int) ((y - gridTop() + mScrollY) / mHourHeight)));
            long millis = slot.normalize(true);
            // Compared before mSelectedDay changes: a second tap on the highlighted slot asks for
            // a new event.
            boolean sameSlot = mSelectedDay.normalize(true) == millis;
            mSelectedDay.set(millis);
            invalidate();
            if (mCallback != null) {
                mCallback.onDateChanged(millis);
                if (sameSlot && isEnabled()) mCallback.forceCreateEvent();
            }
            return true;
        }

        @Override
        public void onLongPress(MotionEvent ev) {
            // A disabled view neither creates events nor starts drags.
            if (!isEnabled()) return;
            EventModel event = findEvent(ev.getX(), ev.getY());
            if (event == null) return;
            mSelectedEvent = event;
            mDragOrigStart = event.mDateStart;
            mDragOrigEnd = event.mDateEnd;
            // Starts from the rect computed by the last draw, truncated to whole pixels.
            mDragStartRect.set((int) event.mLeft, (int) event.mTop, (int) event.mRight, (int) event.mBottom);
            mTouchedRect.set(mDragStartRect);
            mDragDownX = ev.getX();
            mDragDownY = ev.getY();
            if (event.drawAsAllday()) mCanDragAllDayEvent = true; else mCanDragEvent = true;
            mIndexXLine = dayIndexAt(ev.getX());
            // Asks the host to lock the orientation while the drag runs.
            if (mCallback != null) mCallback.requestOrientationLock();
            invalidate();
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // distanceY is positive when the finger moves up, which scrolls to later hours.
            mScrollY += distanceY;
            clampScroll();
            invalidate();
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Horizontal only when the x travel is more than twice the y travel and the speed
            // exceeds 250 dp per second; a leftward fling (negative velocity) goes forward.
            if (e1 != null && Math.abs(e2.getX() - e1.getX()) > Math.abs(e2.getY() - e1.getY()) * 2
                    && Math.abs(velocityX) > 500 * mDensity / 2) {
                switchViews(velocityX < 0);
                return true;
            }
            return false;
        }
    }
}
