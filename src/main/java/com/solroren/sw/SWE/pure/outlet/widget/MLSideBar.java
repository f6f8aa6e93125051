/*
 * A side bar whose content area is painted white. On initialisation it schedules a scroll() call
 * on the horizontal scroll view 1 ms later instead of running it inside initControll.
 */
package com.solroren.sw.SWE.pure.outlet.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;

import com.solroren.sw.SWE.widget.side_bar_widgets.SideBarWidget;

public class MLSideBar extends SideBarWidget {

    public MLSideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initControll() {
        Log.i("MLSideBar", "initControll");
        super.initControll();
        mSlideContentContainer.setBackgroundColor(Color.WHITE);
        // Posting defers scroll() to a later turn of the main thread's message queue, after
        // initControll has returned.
        mHorScrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                scroll();
            }
        }, 1);
    }
}
