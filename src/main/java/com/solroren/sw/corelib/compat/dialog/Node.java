/*
 * Read-only tree item exposing its level, its id, its parent's id and a title.
 */
package com.solroren.sw.corelib.compat.dialog;

public interface Node
{
    int getLevel();
    int getId();
    long getParentId();
    String getTitle();
}
