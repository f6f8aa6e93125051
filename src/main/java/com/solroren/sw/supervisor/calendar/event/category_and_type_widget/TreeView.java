/*
 * Keeps the current group's header pinned over an ExpandableListView. On every scroll and layout,
 * the first visible flat position is mapped to its group and child. The adapter, when it
 * implements ITreeViewHeaderUpdater, then decides whether the header is hidden, fully shown, or
 * partly pushed up, and fills it in. The header is never added as a child: the list measures and
 * lays it out itself and draws it after the rows. A tap released inside the header toggles that
 * group and reports it to the adapter.
 */
package com.solroren.sw.supervisor.calendar.event.category_and_type_widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * Expandable list (categories with their event types) whose current group header stays pinned at
 * the top while its children scroll (header set with setHeaderView, drawn through the adapter's
 * {@link ITreeViewHeaderUpdater}). Expanding can be switched off with disableExpandibility.
 */
public class TreeView extends ExpandableListView implements AbsListView.OnScrollListener {

    /**
     * Alpha for a fully shown header; a partly pushed header gets a share of it in proportion to
     * its visible height.
     */
    private static final int MAX_ALPHA = 255;

    private View mHeaderView;
    /**
     * Set only by updateHeader; it gates both the drawing of the header and taps on it.
     */
    private boolean mHeaderVisible;
    private int mHeaderWidth;
    private int mHeaderHeight;
    /**
     * When false, setAdapter expands every group and taps on the header fall through to the list.
     */
    private boolean mCanExpand = true;
    private ITreeViewHeaderUpdater mUpdater;

    public TreeView(Context context) {
        this(context, null);
    }

    public TreeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The view listens to its own scrolling to move the header; a scroll listener set from
        // outside replaces this one and stops the header updates.
        setOnScrollListener(this);
        setGroupIndicator(null);
    }

    public void setHeaderView(View view) {
        mHeaderView = view;
        // The header is not a child of the list, so it needs its own layout params before
        // measureChild can measure it.
        view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        requestLayout();
    }

    /** Groups can no longer be collapsed by a tap: their children stay shown. */
    public void disableExpandibility() {
        mCanExpand = false;
        // Groups are expanded only by a later setAdapter, so call this before setting the adapter.
        setOnGroupClickListener((parent, v, groupPosition, id) -> true);
    }

    public boolean canExpandable() {
        return mCanExpand;
    }

    @Override
    public void setAdapter(ExpandableListAdapter adapter) {
        super.setAdapter(adapter);
        if (!mCanExpand && adapter != null)
            for (int i = 0; i < adapter.getGroupCount(); i++) expandGroup(i);
        // With any other adapter the updater is null, and updateHeader returns early.
        mUpdater = adapter instanceof ITreeViewHeaderUpdater ? (ITreeViewHeaderUpdater) adapter : null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mHeaderView != null) {
            // The header is measured with the list's own specs; its WRAP_CONTENT height gives it
            // its natural height.
            measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
            mHeaderWidth = mHeaderView.getMeasuredWidth();
            mHeaderHeight = mHeaderView.getMeasuredHeight();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (mHeaderView != null) {
            // Resets the header to the top before updateHeader may shift it up again.
            mHeaderView.layout(0, 0, mHeaderWidth, mHeaderHeight);
            updateHeader(getFirstVisiblePosition());
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mHeaderVisible && mHeaderView != null) {
            drawChild(canvas, mHeaderView, getDrawingTime());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Only the ACTION_UP inside the header's rectangle is consumed; the down and move events
        // before it still reach the list.
        if (mHeaderVisible && mUpdater != null && ev.getAction() == MotionEvent.ACTION_UP
                && ev.getX() <= mHeaderWidth && ev.getY() <= mHeaderHeight && mCanExpand) {
            long packed = getExpandableListPosition(getFirstVisiblePosition());
            int group = getPackedPositionGroup(packed);
            mUpdater.onHeaderClick(group, getPackedPositionChild(packed));
            if (isGroupExpanded(group)) collapseGroup(group); else expandGroup(group);
            // After toggling, brings the group's row to the top.
            setSelectedGroup(group);
            return true;
        }
        return super.onTouchEvent(ev);
    }

    private void updateHeader(int firstVisiblePosition) {
        if (mHeaderView == null || mUpdater == null || getExpandableListAdapter() == null) return;
        long packed = getExpandableListPosition(firstVisiblePosition);
        int group = getPackedPositionGroup(packed);
        int child = getPackedPositionChild(packed);
        int state = mUpdater.getHeaderState(group, child);
        switch (state) {
            case ITreeViewHeaderUpdater.STATE_GONE:
                mHeaderVisible = false;
                break;
            case ITreeViewHeaderUpdater.STATE_VISIBLE_ALL:
                mUpdater.updateHeader(mHeaderView, group, state, MAX_ALPHA);
                // A layout is only needed when a partial state has left the header shifted.
                if (mHeaderView.getTop() != 0) mHeaderView.layout(0, 0, mHeaderWidth, mHeaderHeight);
                mHeaderVisible = true;
                break;
            case ITreeViewHeaderUpdater.STATE_VISIBLE_PART:
                // the next group pushes the header up
                View first = getChildAt(0);
                // With no rows, bottom equals the header height, so y stays 0.
                int bottom = first != null ? first.getBottom() : mHeaderHeight;
                // For example, a header 60 px high over a first row whose bottom is at 20 gives y
                // = 20 - 60 = -40, so the header is drawn 40 px above the top.
                int y = bottom < mHeaderHeight ? bottom - mHeaderHeight : 0;
                // Continuing the example, alpha = 255 * (60 - 40) / 60 = 85. A zero height would
                // divide by zero, so it gets full alpha instead.
                int alpha = mHeaderHeight == 0 ? MAX_ALPHA : MAX_ALPHA * (mHeaderHeight + y) / mHeaderHeight;
                mUpdater.updateHeader(mHeaderView, group, state, alpha);
                mHeaderView.layout(0, y, mHeaderWidth, mHeaderHeight + y);
                mHeaderVisible = true;
                break;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        updateHeader(firstVisibleItem);
    }
}
