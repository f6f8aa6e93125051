/*
 * Draws a horizontally scrolling strip of the numbers from min to max, five cells wide, with a
 * fixed indicator behind the middle cell, and reports the number that comes to rest there.
 * initView builds the cells, adds two empty cells at each end and records the start position.
 * onMeasure scrolls to that position and highlights the middle cell until the first scroll. While
 * the strip moves, onScrollChanged shifts the highlight one cell at a time across the indicator's
 * centre. After the finger lifts, mScrolledTask polls until scrolling stops, snaps to a whole cell
 * and reports the highlighted number. A tap on a cell scrolls it to the middle and reports it at
 * once. initView must run before the view is measured.
 */
package com.solroren.sw.SWE.settings.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solroren.sw.SWE.R;

public class NumberPickerView extends RelativeLayout implements View.OnTouchListener, ViewTreeObserver.OnScrollChangedListener,
        View.OnClickListener {

    /**
     * Listener notifies when selection is changed
     */
    public interface OnSelectionChanged {
        /**
         * Called when the selection changes
         * @param selectedNum - number selected by user
         */
        void onSelectionChanged(int selectedNum);
    }

    private TextView mSelectedElement;

    private OnSelectionChanged mSelectChangeListener;

    // Using for showing the selected number
    private View mSelectedIndicator;

    private HorizontalScrollView mHorScrollView;

    // Layout with content (only numbers) which we will place into horizontal scroll view
    private LinearLayout mLayout;

    /**
     * Becomes true on the first scroll change and stays true, so onMeasure stops forcing the start
     * position once the user has moved the strip.
     */
    private boolean isScrollingMeasure;

    private int mCurrentNum;

    private int mMinNum;

    private int mMaxNum;

    // The first element position which is visible on the picker
    private int mFirstVisibleElementPos;

    // View's position in the middle of picker
    private int mMiddlePoint;

    // Width of each number view in the picker
    private int mElementWidth;

    /**
     * Scroll offset seen at the previous check by mScrolledTask. An unchanged offset between two
     * checks means scrolling has stopped.
     */
    private int mScrollStartPosition;

    // Nums count which will be visible in the dialog
    private static final int VISIBLE_ELEMENT_COUNT = 5;

    public NumberPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Each cell is a fifth of the picker dimension, so 500 px gives 100 px cells, and five of
        // them fill the width the dialog sets.
        mElementWidth = (getResources().getDimensionPixelSize(R.dimen.svm_picker_dimen)) / VISIBLE_ELEMENT_COUNT;
    }

    protected void initView(final Integer current, final Integer min, final Integer max, OnSelectionChanged selectChangeListener) {
        mCurrentNum = current;
        mMaxNum = max;
        mMinNum = min;
        mSelectChangeListener = selectChangeListener;

        mSelectedIndicator = new TextView(getContext());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mElementWidth, mElementWidth);
        params.addRule(RelativeLayout.CENTER_IN_PARENT, NumberPickerView.TRUE);
        mSelectedIndicator.setLayoutParams(params);
        mSelectedIndicator.setBackgroundResource(R.drawable._number_picker_selector_selected);
        addView(mSelectedIndicator);

        mHorScrollView = new HorizontalScrollView(getContext());
        mHorScrollView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        addView(mHorScrollView);

        mLayout = new LinearLayout(getContext());
        mLayout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        mLayout.setOrientation(LinearLayout.HORIZONTAL);

        // Each cell is tagged with its number so that clicks and the scroll task can read the
        // value back. When the value equals current, its index (current - min, before padding)
        // becomes the first visible position. If current lies outside min..max, no cell matches
        // and the field keeps its earlier value, which is 0 on a new view.
        Integer num = mMinNum;
        while (num <= mMaxNum) {
            TextView element = new TextView(getContext());
            element.setLayoutParams(new RelativeLayout.LayoutParams(mElementWidth, mElementWidth));
            element.setText(num.toString());
            element.setGravity(Gravity.CENTER);
            element.setTag(num);
            element.setTextAppearance(getContext(), R.style._Headline);
            element.setGravity(Gravity.CENTER);
            element.setOnClickListener(this);
            mLayout.addView(element);

            if (num == mCurrentNum) {
                mFirstVisibleElementPos = mLayout.indexOfChild(element);
            }

            num++;
        }

        // Adds two empty cells before the numbers and two after. The two in front move the cell
        // for current to index first + 2, the middle of the five visible cells. Example: min 1 and
        // current 4 give first 3, so cells 3..7 are visible and cell 5 shows 4.
        addEmptyElements();

        mHorScrollView.addView(mLayout);
        mHorScrollView.setHorizontalScrollBarEnabled(false);
        mHorScrollView.setOnTouchListener(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (!isScrollingMeasure) {
            // The scroll offset is first times the cell width, which lines the first visible
            // position up with the left edge.
            mHorScrollView.smoothScrollTo(mFirstVisibleElementPos * mElementWidth, 0);
            Rect sRect = new Rect();
            mSelectedIndicator.getGlobalVisibleRect(sRect);
            // Horizontal centre of the indicator in screen coordinates: left 200 and right 300
            // give 250. onScrollChanged compares cell edges against this value.
            mMiddlePoint = (sRect.right - (sRect.right - sRect.left) / 2);

            // Two past the first visible position is the middle cell, because of the two leading
            // empty cells.
            mSelectedElement = (TextView) mLayout.getChildAt(mFirstVisibleElementPos + 2);
            mSelectedElement.setTextColor(Color.WHITE);
            mSelectedElement.setTypeface(mSelectedElement.getTypeface(), Typeface.BOLD);
        }
    }

    /**
     * Waits until scrolling stops, then snaps to the nearest element and reports the selection
     */
    private Runnable mScrolledTask = new Runnable() {
        @Override
        public void run() {
            // Equal offsets on two successive checks mean the scroll has settled.
            if (mScrollStartPosition == mHorScrollView.getScrollX()) {
                // Integer division floors the offset: 260 px with 100 px cells gives cell 2, the
                // leftmost cell on screen, which may be only partly shown.
                mFirstVisibleElementPos = mHorScrollView.getScrollX() / mElementWidth;

                Rect rLeft = new Rect();
                mLayout.getChildAt(mFirstVisibleElementPos).getGlobalVisibleRect(rLeft);

                Rect rRight = new Rect();
                // The cell just past the five visible ones is normally first + 5. When first is
                // the last possible start (child count - 5), that index does not exist, so first +
                // 4 is used instead.
                int diff = mFirstVisibleElementPos != (mLayout.getChildCount() - VISIBLE_ELEMENT_COUNT) ? VISIBLE_ELEMENT_COUNT : VISIBLE_ELEMENT_COUNT - 1;
                mLayout.getChildAt(mFirstVisibleElementPos + diff).getGlobalVisibleRect(rRight);

                /*
                 * Move to the next position if the right edge element
                 * is shown more than the left one
                 */
                mFirstVisibleElementPos = (rRight.right - rRight.left) > (rLeft.right - rLeft.left) ? mFirstVisibleElementPos + 1
                                                                                : mFirstVisibleElementPos;

                // Continuing the example, 60 px of the right cell showing against 40 px of the
                // left moves first to 3 and snaps to 300 px. The number reported is the tag of the
                // cell onScrollChanged last highlighted.
                mHorScrollView.smoothScrollTo(mElementWidth * mFirstVisibleElementPos, 0);
                mSelectChangeListener.onSelectionChanged((Integer) mSelectedElement.getTag());
            } else {
                // Still moving: the task stores this offset and checks again on the next pass of
                // the message queue.
                mScrollStartPosition = mHorScrollView.getScrollX();
                NumberPickerView.this.post(mScrolledTask);
            }
        }
    };

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Removing the listener before adding it keeps it registered only once, however many touch
        // events arrive.
        mHorScrollView.getViewTreeObserver().removeOnScrollChangedListener(this);
        mHorScrollView.getViewTreeObserver().addOnScrollChangedListener(this);

        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                mScrollStartPosition = mHorScrollView.getScrollX();
                // Polling starts 100 ms after the finger lifts, while a fling may still be
                // running; mScrolledTask repeats until the offset stops changing.
                NumberPickerView.this.postDelayed(mScrolledTask, 100);
                break;
        }

        // Returning false lets the HorizontalScrollView handle the touch itself, so dragging and
        // flinging still work.
        return false;
    }

    @Override
    public void onClick(View v) {
        mHorScrollView.getViewTreeObserver().removeOnScrollChangedListener(this);
        mHorScrollView.getViewTreeObserver().addOnScrollChangedListener(this);
        // Scroll so that the clicked element ends up in the middle of the picker
        mHorScrollView.smoothScrollTo(v.getLeft() - 2 * mElementWidth, 0);
        // The tapped cell's tag is reported at once, without waiting for the scroll. Only number
        // cells have this click listener; the empty padding cells have none.
        mSelectChangeListener.onSelectionChanged((Integer) v.getTag());
    }

    @Override
    public void onScrollChanged() {
        Rect lRect = new Rect();
        mSelectedElement.getGlobalVisibleRect(lRect);
        // Marks scrolling as started, so later measure passes no longer snap back to the start
        // position.
        isScrollingMeasure = true;

        // If the whole highlighted cell lies right of the indicator's centre, the highlight steps
        // back one cell; the next branch is the mirror case. A cell that straddles the centre
        // keeps the highlight. Resetting the text appearance removes the white bold styling from
        // the old cell.
        if (lRect.left > mMiddlePoint && lRect.right > mMiddlePoint) {
            mSelectedElement.setTextAppearance(getContext(), R.style._Headline);
            // Point to the prev element
            mSelectedElement = (TextView) mLayout.getChildAt(mLayout.indexOfChild(mSelectedElement) - 1);
            mSelectedElement.setTextColor(Color.WHITE);
            mSelectedElement.setTypeface(mSelectedElement.getTypeface(), Typeface.BOLD);
        } else if (lRect.left < mMiddlePoint & lRect.right < mMiddlePoint) {
            mSelectedElement.setTextAppearance(getContext(), R.style._Headline);
            // Point to the next element
            mSelectedElement = (TextView) mLayout.getChildAt(mLayout.indexOfChild(mSelectedElement) + 1);
            mSelectedElement.setTextColor(Color.WHITE);
            mSelectedElement.setTypeface(mSelectedElement.getTypeface(), Typeface.BOLD);
        }
    }

    /**
     * Using for add empty views in the beginning & in the end of number picker
     * This helps to put the min number in the middle of picker & also put max number in the center picker when scrolling right
     */
    public void addEmptyElements() {
        // elementsCount / 2 is 2, so passes i = 0 and 1 insert at index 0, and passes i = 2 and 3
        // append at the end.
        final int elementsCount = VISIBLE_ELEMENT_COUNT - 1;
        for (int i = 0; i < elementsCount; i++) {
            TextView emptyElement = new TextView(getContext());
            emptyElement.setLayoutParams(new RelativeLayout.LayoutParams(mElementWidth, mElementWidth));
            mLayout.addView(emptyElement, i < elementsCount / 2 ? 0 : mLayout.getChildCount());
        }
    }

}
