/*
 * A node of a multilevel list that wraps any content together with its index in the parent reader,
 * its parent node, a declared child count and an expanded flag.
 */
package com.solroren.sw.SWE.utils.mlcollection;

public class MLItem {    
    private final Object mContent;
    private int mOriginalPosition;
    private int mChildCount;
    private MLItem mParent;
    private boolean mExpanded;
    private int mLevel;
    
    public MLItem(Object content) {
        this(content, 0);        
    }
    
    public MLItem(Object content, int childCount) {
        mContent = content;
        mChildCount = childCount;
    }
    
    /**
     * The reader calls this when it builds the item. It clears expansion and sets the level one
     * deeper than the parent, so a child of a level-0 item gets level 1. A null parent leaves the
     * level unchanged, which is 0 for a new item.
     */
    public void init(int position, MLItem parent) {
        mOriginalPosition = position;
        mParent = parent;
        mExpanded = false;
        if (mParent != null) {
            mLevel = mParent.getLevel() + 1;
        }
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
    
    public void setChildCount(int count) {
        mChildCount = count;
    }
    
    public boolean isExpanded() {
        return mExpanded;
    }
    
    public void setExpanded(boolean isExpanded) {
        mExpanded = isExpanded;
    }
    
    public int getLevel() {
        return mLevel;
    }
}
