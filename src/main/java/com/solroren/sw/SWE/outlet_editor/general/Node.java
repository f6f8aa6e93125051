/*
 * Describes a hierarchical item by id, title, depth level and parent id.
 */
package com.solroren.sw.SWE.outlet_editor.general;

public interface Node {
    int getId();

    String getTitle();

    int getLevel();

    long getParentId();
}
