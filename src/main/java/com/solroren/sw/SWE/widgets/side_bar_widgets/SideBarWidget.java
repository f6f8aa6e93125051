/*
 * Builds a sliding side panel that stays hidden until toggled, inside a FrameLayout. On the first
 * layout pass it creates a horizontal scroll view holding a row of three parts: a transparent
 * placeholder as wide as the widget, a divider, and the content container. scroll() toggles
 * between scroll offset 0 (panel hidden) and offset mWidth (panel shown), and flips
 * isMenuDisplayed. A view passed to setView before the row exists is kept and attached when the
 * row is built.
 */
package com.solroren.sw.SWE.widgets.side_bar_widgets;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.widgets.IOnDataChangeCallback;
import com.solroren.sw.logback.Log;

public class SideBarWidget extends FrameLayout {

    private static final double DEF_MARGIN_COEF = 1d;

    protected IOnDataChangeCallback mCallback;
    protected int mWidth;
    protected boolean isMenuDisplayed = false;
    protected HorizontalScrollView mHorScrollView;
    protected TextView mPlaceholder;
    protected LinearLayout mSlideContentContainer;
    /**
     * Share of the measured width given to the content container; it is read only once, when the
     * row is built, so it must be set before the first layout.
     */
    private double mLeftMarginCoef = 1d;
    /**
     * Holds a view given to setView before the container exists, until initHorScrViewBody attaches
     * it.
     */
    private View viewToSet;

    public SideBarWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SideBarWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The measured width is known only once layout runs, and the null check makes the build
        // happen just once.
        if(mHorScrollView==null)initControll();
        super.onLayout(changed, left, top, right, bottom);
    }
    public void initControll(){
        mWidth=getMeasuredWidth();
        initHorScrView();
        initHorScrViewBody();
        addView(mHorScrollView);
    }

    public void setMarginCoef(double marginCoef) {
        mLeftMarginCoef = marginCoef;
    }

    public void setView(View viewToSet) {
        if (mSlideContentContainer != null) {
            // Clears the container first so it holds at most one content view.
            if(mSlideContentContainer.getChildCount()>0)mSlideContentContainer.removeAllViews();
            mSlideContentContainer.addView(viewToSet);
        }
        else
            this.viewToSet = viewToSet;
    }

    public void scroll() {
        // Posting runs the toggle after any pending layout; the flag flips inside the runnable,
        // not when scroll() returns.
        mHorScrollView.post(() -> {
            if (isMenuDisplayed) {
                mHorScrollView.smoothScrollTo(0, 0);
                mPlaceholder.setVisibility(INVISIBLE);
                // The callback fires only when the panel closes.
                if (mCallback != null)
                    mCallback.onDataChange();
            }
            else {
                mHorScrollView.smoothScrollTo(mWidth, 0);
                mPlaceholder.setVisibility(VISIBLE);
            }
            isMenuDisplayed ^= true;
        });
    }

    public boolean handleOnBackPressed() {
        if (isMenuDisplayed){
            // Returns true at once, although the close itself runs later on the posted runnable.
            scroll();
            return true;
        }
        return false;
    }

    public void setCallback(IOnDataChangeCallback callback) {
        mCallback = callback;
    }

    protected void initHorScrView(){
        Log.i("fr diag","initHorScrView");
        mHorScrollView = new HorizontalScrollView(getContext()){
            // touches are consumed only while the menu is open; scrolling is driven by scroll()
            @Override
            public boolean onTouchEvent(MotionEvent ev) {
                return isMenuDisplayed;
            }

            @Override
            public boolean onInterceptTouchEvent(MotionEvent ev) {
                // Never intercepting lets the children, such as the placeholder and the content,
                // receive touches.
                return false;
            }
        };
        mHorScrollView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mHorScrollView.setBackgroundColor(Color.TRANSPARENT);

        mHorScrollView.setHorizontalFadingEdgeEnabled(false);
        mHorScrollView.setVerticalFadingEdgeEnabled(false);
        mHorScrollView.setHorizontalScrollBarEnabled(false);
        mHorScrollView.setVerticalScrollBarEnabled(false);

    }

    protected void initHorScrViewBody(){
        LinearLayout body = new LinearLayout(getContext());
        body.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        body.setBackgroundColor(Color.TRANSPARENT);

        mPlaceholder = new TextView(getContext());
        mPlaceholder.setTextColor(Color.TRANSPARENT);
        // Matching the widget width makes the placeholder fill the viewport at offset 0.
        mPlaceholder.setLayoutParams(new LayoutParams(mWidth, LayoutParams.MATCH_PARENT));
        mPlaceholder.setVisibility(INVISIBLE);
        mPlaceholder.setOnClickListener(v -> scroll());

        body.addView(mPlaceholder);

        mSlideContentContainer = new LinearLayout(getContext());
        // For a width of 1000 and a coefficient of 0.8, the container is 800 px wide. Maximum
        // scroll is 800 plus the divider width, so smoothScrollTo(1000) stops there and leaves
        // part of the placeholder on screen to be tapped to close.
        mSlideContentContainer.setLayoutParams(new LayoutParams((int) (mWidth * mLeftMarginCoef), LayoutParams.MATCH_PARENT));
        mSlideContentContainer.setOrientation(LinearLayout.VERTICAL);
        mSlideContentContainer.setBackgroundColor(Color.CYAN);

        if(viewToSet != null){
            mSlideContentContainer.addView(viewToSet);
        }
        // Inflating into body adds the divider between the placeholder and the container.
        LayoutInflater.from(getContext()).inflate(R.layout.z_vertical_divider, body);
        body.addView(mSlideContentContainer);
        mHorScrollView.addView(body);
    }
}
