/*
 * ViewPager for zoomable photos that separates pages with a black margin and reports each page
 * selection to an optional listener. It also resets the zoom of the page just left. To do that, it
 * tracks previousPosition and finds the old page's TouchImageView by its position tag.
 */
package com.solroren.sw.module.content.photo_slider;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

import com.solroren.sw.corelib.R;
import com.solroren.sw.module.content.widget.TouchImageView;

public class TouchImageViewSlidePager extends ViewPager {

    public TouchImageViewSlidePager (Context context) {
        super(context);
        init(context);
    }

    public TouchImageViewSlidePager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public interface OnPageSelectedListener {
        void onPageSelected(int pos);
    }

    private OnPageSelectedListener onPageSelectedListener;

    public void setOnPageSelectedListener(OnPageSelectedListener onPageSelectedListener) {
        this.onPageSelectedListener = onPageSelectedListener;
    }

    /**
     * Position of the page shown before the latest selection. It is set in init, in setCurrentItem
     * and after each selection.
     */
    private int previousPosition;

    @Override
    public void setCurrentItem(int item) {
        previousPosition = item;
        super.setCurrentItem(item);
    }

    private void init(Context context) {
        previousPosition = getCurrentItem();
        setPageMargin(context.getResources().getDimensionPixelSize(R.dimen.pager_slide_padding));
        setPageMarginDrawable(android.R.color.black);
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if(onPageSelectedListener != null) {
                    onPageSelectedListener.onPageSelected(position);
                }
                // Reset zoom on the page that was left; pages are tagged with their position
                TouchImageView view = findViewWithTag(previousPosition);
                if (view != null) {
                    view.resetZoom();
                }
                previousPosition = position;
            }
        });
    }

}
