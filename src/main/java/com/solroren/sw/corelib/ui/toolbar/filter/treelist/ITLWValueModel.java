/*
 * Describes one node of a tree list filter value: id, name, parent link, child count, selection
 * state, expand and collapse flags, level and a copy.
 */
package com.solroren.sw.corelib.ui.toolbar.filter.treelist;

import com.solroren.sw.corelib.ui.toolbar.filter.FilterValueModel;

public interface ITLWValueModel extends FilterValueModel {

    String FAKE_ID = "fakeId";

    String getId();
    String getName();

    String getParentId();
    void setParentId(String parentId);

    int getChildCount();

    int getSelectedState();
    void setSelectedState(int state);

    boolean canExpand();
    boolean canCollapse();

    void setExpanded(boolean expanded);

    boolean hasParent();

    int getLevel();

    ITLWValueModel clone();
}
