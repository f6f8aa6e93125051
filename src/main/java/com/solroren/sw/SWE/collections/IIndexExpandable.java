/*
 * Contract for a row of a collapsible tree: its level, its position in that level, its parent and
 * its expand state.
 */
package com.solroren.sw.SWE.collections;

public interface IIndexExpandable {

	IIndexExpandable getCoordinates();

	boolean changeExpandedState();

	boolean isExpandable();

	boolean isExpanded();

    int getLevel();

    int getLevelPosition();

	int getChildCount();

	IIndexExpandable getParent();
}
