// Stand-in for com.pasha.dragsort.DragSortListView (no served artifact): a ListView whose rows are dragged by their
// handle view (the drag handle id; the whole row if none) to a new position. While dragging, the row follows the
// finger and the listener hears drag(from, to); on release it hears drop(from, to), and reorders the data itself.
// With removal enabled, a row dragged sideways by more than half the list's width is removed: remove(position).
package com.pasha.dragsort;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

public class DragSortListView extends ListView {
    private int mDragHandleId;
    private boolean mRemoveEnabled;
    private IDragSortListener mListener;
    private int mFrom = INVALID_POSITION;
    private int mTo = INVALID_POSITION;
    private View mDragged;
    private float mDownX;
    private float mDownY;

    public DragSortListView(Context context) { super(context); }

    public DragSortListView(Context context, AttributeSet attrs) { super(context, attrs); }

    public DragSortListView(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }

    public void setDragHandleId(int id) { mDragHandleId = id; }

    public void setRemoveEnabled(boolean enabled) { mRemoveEnabled = enabled; }

    public void setDragSortListener(IDragSortListener listener) { mListener = listener; }

    @Override public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && mListener != null && startDrag(ev)) return true;
        return super.onInterceptTouchEvent(ev);
    }

    @Override public boolean onTouchEvent(MotionEvent ev) {
        if (mFrom == INVALID_POSITION) return super.onTouchEvent(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                mDragged.setTranslationX(mRemoveEnabled ? ev.getX() - mDownX : 0);
                mDragged.setTranslationY(ev.getY() - mDownY);
                int to = pointToPosition(getWidth() / 2, (int) ev.getY());
                if (to != INVALID_POSITION && to != mTo) {
                    mListener.drag(mTo, to);
                    mTo = to;
                }
                return true;
            case MotionEvent.ACTION_UP:
                endDrag();
                if (mRemoveEnabled && Math.abs(ev.getX() - mDownX) > getWidth() / 2f) mListener.remove(mFrom);
                else mListener.drop(mFrom, mTo);
                mFrom = mTo = INVALID_POSITION;
                return true;
            case MotionEvent.ACTION_CANCEL:
                endDrag();
                mFrom = mTo = INVALID_POSITION;
                return true;
        }
        return true;
    }

    private boolean startDrag(MotionEvent ev) {
        int position = pointToPosition((int) ev.getX(), (int) ev.getY());
        if (position == INVALID_POSITION) return false;
        View row = getChildAt(position - getFirstVisiblePosition());
        View handle = mDragHandleId == 0 ? row : row.findViewById(mDragHandleId);
        if (handle == null) return false;
        Rect hit = new Rect();
        handle.getDrawingRect(hit);
        offsetDescendantRectToMyCoords(handle, hit);
        if (!hit.contains((int) ev.getX(), (int) ev.getY())) return false;
        mFrom = mTo = position;
        mDragged = row;
        mDownX = ev.getX();
        mDownY = ev.getY();
        return true;
    }

    private void endDrag() {
        if (mDragged != null) {
            mDragged.setTranslationX(0);
            mDragged.setTranslationY(0);
            mDragged = null;
        }
    }
}
