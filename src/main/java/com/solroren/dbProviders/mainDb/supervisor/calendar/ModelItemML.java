/*
 * Node of an expandable organisational-structure tree, with its level, parent, child count and
 * flags for expansion, checking and delegation. Equality and hashing ignore the expansion flag, so
 * toggling a node keeps it equal to its clone.
 */
package com.solroren.dbProviders.mainDb.supervisor.calendar;

public class ModelItemML implements Cloneable {
    public String mId;
    public String mName;
    public int mLevel;
    public String mLevelName;
    public int mChildCount;
    public String mParentId;
    public boolean mIsExpanded = false;
    public boolean mCheckEnabled;
    public boolean mDelegated;

    /**
     * A node can expand only when it has children and is collapsed; for example, mChildCount 3
     * with mIsExpanded false gives true.
     */
    public boolean canExpand() {
        return mChildCount > 0 && !mIsExpanded;
    }

    public boolean canCollapse() {
        return mIsExpanded;
    }

    @Override
    public String toString() {
        return "Id:" + mId + " Name:" + mName + " Level:" + mLevel + " ChildCount:" + mChildCount + " ParentId:" + mParentId + " CheckEnabled:" + mCheckEnabled + " Delegated:" + mDelegated;
    }

    @Override
    public Object clone() {
        ModelItemML item = new ModelItemML();
        item.mId = mId;
        item.mName = mName;
        item.mParentId = mParentId;
        item.mLevel = mLevel;
        item.mLevelName = mLevelName;
        item.mChildCount = mChildCount;
        item.mIsExpanded = mIsExpanded;
        item.mCheckEnabled = mCheckEnabled;
        item.mDelegated = mDelegated;
        return item;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 31;
        result = prime * result + (mId == null ? 0 : mId.hashCode());
        result = prime * result + (mName == null ? 0 : mName.hashCode());
        result = prime * result + (mParentId == null ? 0 : mParentId.hashCode());
        result = prime * result + mLevel;
        result = prime * result + (mLevelName == null ? 0 : mLevelName.hashCode());
        result = prime * result + mChildCount;
        result = prime * result + (mCheckEnabled ? 1 : 0);
        result = prime * result + (mDelegated ? 1 : 0);
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null) return false;
        // Because exact classes are compared, a subclass instance never equals a plain
        // ModelItemML.
        if (getClass() != o.getClass()) return false;
        ModelItemML other = (ModelItemML) o;
        if (mId == null) {
            if (other.mId != null)
                return false;
        } else if (!mId.equals(other.mId))
            return false;
        if (mName == null) {
            if (other.mName != null)
                return false;
        } else if (!mName.equals(other.mName))
            return false;
        if (mParentId == null) {
            if (other.mParentId != null)
                return false;
        } else if (!mParentId.equals(other.mParentId))
            return false;
        if (mLevel != other.mLevel)
            return false;
        if (mLevelName == null) {
            if (other.mLevelName != null)
                return false;
        } else if (!mLevelName.equals(other.mLevelName))
            return false;
        if (mCheckEnabled != other.mCheckEnabled)
            return false;
        if (mDelegated != other.mDelegated)
            return false;
        if (mChildCount != other.mChildCount)
            return false;
        return true;
    }
}
