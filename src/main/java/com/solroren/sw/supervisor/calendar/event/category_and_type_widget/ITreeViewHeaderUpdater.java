package com.solroren.sw.supervisor.calendar.event.category_and_type_widget;

import android.view.View;

/**
 * update the head view of ListView, when onScroll or onScrollStateChanged.
 */
public interface ITreeViewHeaderUpdater {

    /**
     * no content to show.
     */
    int STATE_GONE = 0;

    /**
     * all contents under this group are visible.
     */
    int STATE_VISIBLE_ALL = 1;

    /**
     * only part of the contents under this group is visible.
     */
    int STATE_VISIBLE_PART = 2;

    /**
     * update head view.
     *
     * @param view          head view.
     * @param groupPosition group postion.
     * @param headerState   one of {@link #STATE_GONE},
     *                      {@link #STATE_VISIBLE_ALL},
     *                      {@link #STATE_VISIBLE_PART}
     * @param alpha         alpha value for the head view.
     */
    void updateHeader(View view, int groupPosition, int headerState, int alpha);

    /**
     * get header state for the given group and first visible item in head
     * view.
     */
    int getHeaderState(int groupPosition, int childPosition);

    /**
     * handle touch event on head view.
     */
    void onHeaderClick(int groupPosition, int childPosition);

    /**
     * get the click status of the head view for the given group.
     */
    int getHeaderClickStatus(int groupPosition);

}
