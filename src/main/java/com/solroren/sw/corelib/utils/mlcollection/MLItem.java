/*
 * Node of a lazily flattened tree holding content, its index in the producing reader, parent,
 * child count, expanded flag and depth; a child count of 0 makes it unexpandable in MLList.
 */
package com.solroren.sw.corelib.utils.mlcollection;

public class MLItem {
    private final Object mContent;
    private int mOriginalPosition;
    private int mChildCount;
    private MLItem mParent;
    private boolean mExpanded;
    private int mLevel;


    public MLItem(Object pContent) {
        this(pContent, 0);
    }

    public MLItem(Object pContent, int pChildCount) {
        mContent = pContent;
        mChildCount = pChildCount;
    }

    /**
     * MLList resumes reading after a row from this index and parent, so they must match the
     * producing reader; a null parent leaves the level as is, 0 on a new item.
     */
    public void init(int pPosition, MLItem pParent) {
        mOriginalPosition = pPosition;
        mParent = pParent;
        mExpanded = false;
        if (pParent != null)
            mLevel = pParent.getLevel() + 1;
    }

    public Object getContent() {
        return mContent;
    }

    public int getOriginalPosition() {
        return mOriginalPosition;
    }

    public MLItem getParent() {
        return mParent;
    }

    public int getChildCount() {
        return mChildCount;
    }

    public void setChildCount(int pChildCount) {
        mChildCount = pChildCount;
    }

    public boolean isExpanded() {
        return mExpanded;
    }

    public void setExpanded(boolean pExpanded) {
        mExpanded = pExpanded;
    }

    public int getLevel() {
        return mLevel;
    }
}
