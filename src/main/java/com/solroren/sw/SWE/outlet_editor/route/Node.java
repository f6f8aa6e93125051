/*
 * Geography tree entry: stored level, assigned display depth, title, id and parent id.
 */
package com.solroren.sw.SWE.outlet_editor.route;

public interface Node {
    int getRealLevel();

    int getViewLevel();

    void setViewLevel(int level);

    String getTitle();

    String getId();

    String getParentId();
}
