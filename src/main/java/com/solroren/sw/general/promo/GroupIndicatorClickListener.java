/*
 * Callback that reports which group's expand indicator was tapped, by position.
 */
package com.solroren.sw.general.promo;

public interface GroupIndicatorClickListener {
    void onIndicatorClick(int groupPosition);
}
