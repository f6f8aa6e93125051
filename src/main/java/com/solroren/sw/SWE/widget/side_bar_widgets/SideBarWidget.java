/*
 * Builds, on first layout, a horizontally scrolling strip that holds a transparent placeholder as
 * wide as this view, an inflated divider and a content panel, and slides the strip to show or hide
 * the panel. scroll() switches between the two offsets on a later frame, and isMenuDisplayed
 * records the current state for the toggle, back handling and touch filtering. A view passed to
 * setView before the strip exists is held and attached when the panel is built, and the callback
 * fires each time the panel closes.
 */
package com.solroren.sw.SWE.widget.side_bar_widgets;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.widget.IOnDataChangeCallback;

public class SideBarWidget extends FrameLayout {

    /**
     * This flag changes only inside the posted scroll task, so until that task runs it still holds
     * the previous state.
     */
    protected boolean isMenuDisplayed = false;
    protected HorizontalScrollView mHorScrollView;
    protected LinearLayout mSlideContentContainer;
    protected TextView mPlaceholder;
    protected IOnDataChangeCallback mCallback;
    private static final double DEF_MARGIN_COEF = 1.0;
    /**
     * Captured once at first layout. The placeholder width, panel width and open offset all come
     * from it and are not recomputed when the size changes later.
     */
    protected int mWidth;
    /**
     * Holds only the most recent view passed to setView before the panel exists.
     */
    private View viewToSet;

    public SideBarWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SideBarWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The strip is built only once, on the first layout pass, because only then is the
        // measured width known.
        if (mHorScrollView == null) {
            initControll();
        }

        super.onLayout(changed, left, top, right, bottom);

    }


    public void initControll() {
        mWidth = getMeasuredWidth();
        initHorScrView();
        initHorScrViewBody();
        addView(mHorScrollView);
    }

    /**
     * This is the panel width as a multiple of mWidth, read only when the panel is built, so it
     * must be set before the first layout. For example, a width of 1000 and a coefficient of 0.5
     * give a 500 px panel.
     */
    private double mLeftMarginCoef = DEF_MARGIN_COEF;

    public void setMarginCoef(double coef) {
        mLeftMarginCoef = coef;
    }

    public void setView(View view) {
        // Once the panel exists, the new view replaces whatever the panel holds.
        if (mSlideContentContainer != null) {
            if (mSlideContentContainer.getChildCount() > 0) {
                mSlideContentContainer.removeAllViews();
            }
            mSlideContentContainer.addView(view);
        } else {
            this.viewToSet = view;
        }

    }

    public void scroll() {
        // This needs the strip from initControll, so call it only after the first layout.
        mHorScrollView.post(new Runnable() {
            @Override
            public void run() {
                if (isMenuDisplayed) {
                    mHorScrollView.smoothScrollTo(0, 0);
                    mPlaceholder.setVisibility(View.INVISIBLE);
                    // The callback runs only when the panel closes, not when it opens.
                    if(mCallback != null) {
                        mCallback.onDataChange();
                    }
                } else {
                    // The scroll clamps at the strip's end. With a width of 1000 and a coefficient
                    // of 0.5, and ignoring the divider, the largest offset is 500, so the
                    // placeholder's right half stays visible and tapping it closes the panel.
                    mHorScrollView.smoothScrollTo(mWidth, 0);
                    mPlaceholder.setVisibility(View.VISIBLE);
                }
                isMenuDisplayed = !isMenuDisplayed;
            }
        });

    }

    public boolean handleOnBackPressed() {
        // Back is consumed only while the panel is open, and consuming it closes the panel.
        if(isMenuDisplayed) {
            scroll();
            return true;
        }
        return false;
    }

    public void setCallback(IOnDataChangeCallback callback) {
        mCallback = callback;
    }

    protected void initHorScrView() {
        Log.i("fr diag", "initHorScrView");
        mHorScrollView = new HorizontalScrollView(getContext()) {

            // Touch scrolling is only allowed while the menu is shown
            @Override
            public boolean onTouchEvent(MotionEvent ev) {
                // Returning false while the panel is closed makes drags do nothing, so the panel
                // cannot be pulled out by hand.
                return isMenuDisplayed;
            }

            @Override
            public boolean onInterceptTouchEvent(MotionEvent ev) {
                // Because touches are never intercepted, the placeholder and the panel content
                // receive them first.
                return false;
            }
        };
        mHorScrollView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        mHorScrollView.setBackgroundColor(Color.TRANSPARENT);
        mHorScrollView.setHorizontalFadingEdgeEnabled(false);
        mHorScrollView.setVerticalFadingEdgeEnabled(false);
        mHorScrollView.setHorizontalScrollBarEnabled(false);
        mHorScrollView.setVerticalScrollBarEnabled(false);
    }

    protected void initHorScrViewBody() {
        LinearLayout hsvBody = new LinearLayout(getContext());
        LayoutParams hsvBodyLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.MATCH_PARENT);
        hsvBody.setLayoutParams(hsvBodyLayoutParams);
        hsvBody.setBackgroundColor(Color.TRANSPARENT);

        mPlaceholder = new TextView(getContext());
        mPlaceholder.setTextColor(Color.TRANSPARENT);
        // It is as wide as the widget, so at offset 0 it alone fills the view and the panel sits
        // off-screen to the right.
        mPlaceholder.setLayoutParams(new LayoutParams(mWidth, LayoutParams.MATCH_PARENT));
        mPlaceholder.setVisibility(View.INVISIBLE);
        mPlaceholder.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                scroll();
            }
        });

        hsvBody.addView(mPlaceholder);

        mSlideContentContainer = new LinearLayout(getContext());
        mSlideContentContainer.setLayoutParams(new LayoutParams((int) (mWidth * mLeftMarginCoef), LayoutParams.MATCH_PARENT));
        mSlideContentContainer.setOrientation(LinearLayout.VERTICAL);
        mSlideContentContainer.setBackgroundColor(Color.CYAN);
        if (viewToSet != null) {
            mSlideContentContainer.addView(viewToSet);
        }


        // Inflating straight into hsvBody puts the divider between the placeholder and the panel,
        // and that order sets the scroll offsets.
        LayoutInflater.from(getContext()).inflate(R.layout.z_vertical_divider, hsvBody);
        hsvBody.addView(mSlideContentContainer);
        mHorScrollView.addView(hsvBody);
    }

}
