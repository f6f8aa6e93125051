/*
 * Sizes each RecyclerView child along the scroll axis as a fixed share of the padded container, so
 * a ratio of 1/n lets exactly n items fill the list, while a ratio of 0 or less restores
 * wrap-content. Every layout-params factory passes its result through scaledLayoutParams.
 * checkLayoutParams rejects params whose size on that axis no longer matches the current ratio,
 * which makes RecyclerView generate fresh params for children laid out before a ratio change. The
 * ratio is read only when params are made or checked, so after setRatio the caller must rebind or
 * relayout to see it.
 */
package com.solroren.sw.module.questionnaire.header_filter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class PeekingLinearLayoutManager extends LinearLayoutManager {

    /**
     * Zero or negative means wrap content; a positive value is the fraction of the padded width or
     * height given to each child.
     */
    private float mRatio = 0;

    public PeekingLinearLayoutManager(Context context) {
        super(context);
    }

    public PeekingLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public PeekingLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Set the ratio between box size and the size of the container
     */
    public void setRatio(float ratio) {
        mRatio = ratio;
    }

    public float getRatio() {
        return mRatio;
    }

    /**
     * Padding is taken out so that shares of the space add up to the visible content area rather
     * than the full view width.
     */
    private int getHorizontalSpace() {
        return getWidth() - getPaddingStart() - getPaddingEnd();
    }

    private int getVerticalSpace() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    private RecyclerView.LayoutParams scaledLayoutParams(RecyclerView.LayoutParams layoutParams) {
        if (mRatio > 0) {
            if (getOrientation() == VERTICAL) {
                // Example: 1000 px of vertical space at ratio 0.25 gives a height of 250; the int
                // cast truncates, so 1000 * (1/3) gives 333.
                layoutParams.height = (int)(getVerticalSpace() * mRatio);
            } else {
                layoutParams.width = (int)(getHorizontalSpace() * mRatio);
            }
        } else {
            if (getOrientation() == VERTICAL) {
                // Only the size along the scroll axis is reset; the cross-axis size keeps whatever
                // the superclass or the source params set.
                layoutParams.height = RecyclerView.LayoutParams.WRAP_CONTENT;
            } else {
                layoutParams.width = RecyclerView.LayoutParams.WRAP_CONTENT;
            }
        }

        return layoutParams;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return scaledLayoutParams(super.generateDefaultLayoutParams());
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(ViewGroup.LayoutParams lp) {
        return scaledLayoutParams(super.generateLayoutParams(lp));
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(Context c, AttributeSet attrs) {
        return scaledLayoutParams(super.generateLayoutParams(c, attrs));
    }

    @Override
    public boolean checkLayoutParams(RecyclerView.LayoutParams lp) {
        // Scales a copy so that lp itself is not changed by the check; only the dimension along
        // the scroll axis is compared.
        RecyclerView.LayoutParams scaledParams = scaledLayoutParams(new RecyclerView.LayoutParams(lp.width, lp.height));
        return super.checkLayoutParams(lp)
                && !((getOrientation() == VERTICAL && lp.height != scaledParams.height)
                || (getOrientation() == HORIZONTAL && lp.width != scaledParams.width));
    }
}
