/*
 * Horizontal snapping number strip. Numbers from min to max become square cells in a scrolling
 * row, with two blank cells at each end so either end can reach the middle slot under a fixed
 * highlight square. onMeasure finds the highlight's centre. onScrollChanged moves the bold white
 * highlight one cell at a time as cells cross that centre. After a touch ends, mScrolledTask waits
 * for scrolling to stop, snaps to a whole cell and reports the highlighted number. initView must
 * run first, because the other methods use the views it creates.
 */
package com.solroren.sw.module.synchronization.settings.widget;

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

import com.solroren.sw.corelib.R;

public class NumberPickerView extends RelativeLayout implements
        View.OnTouchListener, ViewTreeObserver.OnScrollChangedListener,
        View.OnClickListener
{

    /**
     * The middle of the five visible cells is the selected slot, hence the offsets of 2 below.
     */
    private static final int VISIBLE_ELEMENT_COUNT = 5;
    private int mCurrentNum, mMaxNum, mMinNum, mScrollStartPosition,
            mElementWidth, mFirstVisibleElementPos, mMiddlePoint;
    private View mSelectedIndicator;
    private LinearLayout mLayout;
    private HorizontalScrollView mHorScrollView;
    private boolean isScrollingMeasure;
    private OnSelectionChanged mSelectChangeListener;
    private TextView mSelectedElement;

    public interface OnSelectionChanged
    {
        void onSelectionChanged(int selectedNum);
    }

    public NumberPickerView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // Square cells, one fifth of the picker dimension: 200 px gives 40 px cells.
        mElementWidth = getResources().getDimensionPixelSize(R.dimen.svm_picker_dimen) / VISIBLE_ELEMENT_COUNT;
    }

    protected void initView(Integer currentNum, Integer minNum, Integer maxNum,
                            OnSelectionChanged selectChangeListener)
    {
        mCurrentNum = currentNum;
        mMaxNum = maxNum;
        mMinNum = minNum;
        mSelectChangeListener = selectChangeListener;
        mSelectedIndicator = new TextView(getContext());
        RelativeLayout.LayoutParams indicatorParams = new RelativeLayout.LayoutParams(mElementWidth, mElementWidth);
        // -1 is RelativeLayout.TRUE, centring the highlight over the strip.
        indicatorParams.addRule(CENTER_IN_PARENT, -1);
        mSelectedIndicator.setLayoutParams(indicatorParams);
        mSelectedIndicator.setBackgroundResource(com.solroren.sw.module.synchronization.R.drawable._number_picker_selector_selected);
        addView(mSelectedIndicator);
        mHorScrollView = new HorizontalScrollView(getContext());
        mHorScrollView.setLayoutParams(new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(mHorScrollView);
        mLayout = new LinearLayout(getContext());
        mLayout.setLayoutParams(new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mLayout.setOrientation(LinearLayout.HORIZONTAL);
        for (Integer i = mMinNum; i <= mMaxNum; i++)
        {
            TextView textView = new TextView(getContext());
            textView.setLayoutParams(new RelativeLayout.LayoutParams(
                    mElementWidth, mElementWidth));
            textView.setText(i.toString());
            textView.setGravity(Gravity.CENTER);
            textView.setTag(i);
            textView.setTextAppearance(getContext(), R.style._Headline);
            textView.setGravity(Gravity.CENTER);
            textView.setOnClickListener(this);
            mLayout.addView(textView);
            // The index is taken before the two leading blanks go in, so it is the number's offset
            // from min. Scrolling to it after padding leaves the number two cells in, in the
            // middle. With min 1 and current 5 it is 4, and number 5 ends up as child 6. If the
            // number is out of range it stays 0 and min is centred.
            if (i == mCurrentNum)
            {
                mFirstVisibleElementPos = mLayout.indexOfChild(textView);
            }
        }
        addEmptyElements();
        mHorScrollView.addView(mLayout);
        mHorScrollView.setHorizontalScrollBarEnabled(false);
        mHorScrollView.setOnTouchListener(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Once onScrollChanged has run this flag stays set, so later measure passes leave the
        // scroll and the highlight alone.
        if (!isScrollingMeasure)
        {
            mHorScrollView.smoothScrollTo(mFirstVisibleElementPos
                    * mElementWidth, 0);
            Rect indicatorRect = new Rect();
            mSelectedIndicator.getGlobalVisibleRect(indicatorRect);
            mMiddlePoint = indicatorRect.right
                    - ((indicatorRect.right - indicatorRect.left) / 2);
            mSelectedElement = (TextView) mLayout.getChildAt(mFirstVisibleElementPos + 2);
            mSelectedElement.setTextColor(Color.WHITE);
            mSelectedElement.setTypeface(mSelectedElement.getTypeface(),
                    Typeface.BOLD);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        // Removing before adding keeps one registration however many touch events arrive.
        mHorScrollView.getViewTreeObserver().removeOnScrollChangedListener(this);
        mHorScrollView.getViewTreeObserver().addOnScrollChangedListener(this);
        // Only the finger lift starts the polling, since a fling may still be moving. Returning
        // false leaves the scrolling to the scroll view.
        if (MotionEvent.ACTION_UP == event.getAction())
        {
            mScrollStartPosition = mHorScrollView.getScrollX();
            postDelayed(mScrolledTask, 100);
        }
        return false;
    }

    @Override
    public void onClick(View v)
    {
        mHorScrollView.getViewTreeObserver().removeOnScrollChangedListener(this);
        mHorScrollView.getViewTreeObserver().addOnScrollChangedListener(this);
        // Putting the cell's left edge two widths from the window's left centres it: a cell at 240
        // px with 40 px cells scrolls to 160.
        mHorScrollView.smoothScrollTo(v.getLeft() - (mElementWidth * 2), 0);
        mSelectChangeListener.onSelectionChanged((Integer) v.getTag());
    }

    @Override
    public void onScrollChanged()
    {
        Rect selectedElementRect = new Rect();
        mSelectedElement.getGlobalVisibleRect(selectedElementRect);
        isScrollingMeasure = true;
        // A cell wholly right of the middle means the content moved right, so the highlight steps
        // back one child; wholly left steps it forward. There is one step per callback.
        if ((selectedElementRect.left > mMiddlePoint)
                && (selectedElementRect.right > mMiddlePoint))
        {
            mSelectedElement.setTextAppearance(getContext(), R.style._Headline);
            mSelectedElement = (TextView) mLayout.getChildAt(mLayout.indexOfChild(mSelectedElement) - 1);
            mSelectedElement.setTextColor(Color.WHITE);
            mSelectedElement.setTypeface(mSelectedElement.getTypeface(), Typeface.BOLD);
        }
        else if ((selectedElementRect.left < mMiddlePoint)
                && (selectedElementRect.right < mMiddlePoint))
        {
            mSelectedElement.setTextAppearance(getContext(), R.style._Headline);
            mSelectedElement = (TextView) mLayout.getChildAt(mLayout.indexOfChild(mSelectedElement) + 1);
            mSelectedElement.setTextColor(Color.WHITE);
            mSelectedElement.setTypeface(mSelectedElement.getTypeface(), Typeface.BOLD);
        }
    }

    private Runnable mScrolledTask = new Runnable()
    {
        @Override
        public void run()
        {
            // An unchanged scrollX means scrolling has stopped. Otherwise the position is recorded
            // and the check is reposted until it settles.
            if (mScrollStartPosition == mHorScrollView.getScrollX())
            {
                // The cell cut by the left edge is compared with the one cut by the right edge,
                // five further on, and the larger visible part wins. With 40 px cells and scrollX
                // 150, cell 3 shows 10 px and cell 8 shows 30 px, so the strip snaps to 160.
                mFirstVisibleElementPos = mHorScrollView.getScrollX() / mElementWidth;
                Rect firstElementVisRect = new Rect();
                mLayout.getChildAt(mFirstVisibleElementPos).getGlobalVisibleRect(firstElementVisRect);
                Rect secondElementVisRect = new Rect();
                // At the last scroll position, five on would be past the end, so the last child is
                // used. Both cells are then whole, so the strip does not shift.
                mLayout.getChildAt(mFirstVisibleElementPos
                        + (mFirstVisibleElementPos == (mLayout.getChildCount() - VISIBLE_ELEMENT_COUNT) ? 4 : 5))
                        .getGlobalVisibleRect(secondElementVisRect);
                mFirstVisibleElementPos = secondElementVisRect.right - secondElementVisRect.left > firstElementVisRect.right - firstElementVisRect.left ? ++mFirstVisibleElementPos
                        : mFirstVisibleElementPos;
                mHorScrollView.smoothScrollTo(mFirstVisibleElementPos
                        * mElementWidth, 0);
                // Reports the cell onScrollChanged last highlighted; it is not worked out again
                // from the snapped position.
                mSelectChangeListener.onSelectionChanged((Integer) mSelectedElement.getTag());
            }
            else
            {
                mScrollStartPosition = mHorScrollView.getScrollX();
                post(mScrolledTask);
            }
        }
    };

    /**
     * The first two blanks go to index 0 and the last two to the end, two on each side.
     */
    public void addEmptyElements()
    {
        for (int i = 0; i < VISIBLE_ELEMENT_COUNT - 1; i++)
        {
            TextView textView = new TextView(getContext());
            textView.setLayoutParams(new RelativeLayout.LayoutParams(
                    mElementWidth, mElementWidth));
            mLayout.addView(textView,
                    i < (VISIBLE_ELEMENT_COUNT - 1) / 2 ? 0 : mLayout
                            .getChildCount());
        }
    }
}
