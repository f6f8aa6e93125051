package com.solroren.sw.core.toolbar.filter.treelist;

import com.solroren.sw.core.toolbar.filter.FilterValueModel;

/**
 * Item of a tree list filter, represents one node of the tree
 *
 */
public interface ITLWValueModel extends FilterValueModel {

    // TODO: Check if ParentId can be replaced with hasParent
    String getParentId();

    String getId();

    String getName();

    int getLevel();

    int getChildCount();

    boolean canCollapse();

    boolean canExpand();

    boolean hasParent();

    int getSelectedState();

    void setSelectedState(int selectedState);

    void setParentId(String parentId);

    /**
     * Declared here so that clone returns ITLWValueModel rather than Object, and callers need no
     * cast.
     */
    ITLWValueModel clone();

    void setExpanded(boolean expanded);

}
