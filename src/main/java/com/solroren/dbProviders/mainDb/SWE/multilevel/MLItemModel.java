/*
 * Mutable node of a multilevel tree as loaded from the database, plus an mIsExpanded flag that
 * starts false. canExpand and canCollapse decide which action is allowed from the child count and
 * that flag. equals and hashCode compare the seven loaded fields but leave mIsExpanded out, so
 * expanding or collapsing a node keeps its equality and hash.
 */
package com.solroren.dbProviders.mainDb.SWE.multilevel;

public class MLItemModel implements Cloneable {
    public String mId;
    public String mName;
    public String mParentId;
    public int mLevel;
    public String mLevelName;
    public int mChildCount;
    public boolean mIsDelegated;
    public boolean mIsExpanded = false;

    /**
     * True only for a collapsed node with at least one child; a node with mChildCount 0 can never
     * expand.
     */
    public boolean canExpand() {
        return mChildCount > 0 && !mIsExpanded;
    }

    public boolean canCollapse() {
        return mIsExpanded;
    }

    @Override
    public String toString() {
        return "Id:" + mId + " Name:" + mName + " Level:" + mLevel + " ChildCount:" + mChildCount + " ParentId:" + mParentId;
    }

    @Override
    public Object clone() {
        // Built with new rather than super.clone, so no CloneNotSupportedException can arise; the
        // copy shares the same String references as the original.
        MLItemModel clone = new MLItemModel();

        clone.mId = mId;
        clone.mName = mName;
        clone.mParentId = mParentId;
        clone.mLevel = mLevel;
        clone.mLevelName = mLevelName;
        clone.mChildCount = mChildCount;
        clone.mIsExpanded = mIsExpanded;
        clone.mIsDelegated = mIsDelegated;

        return clone;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        // Starting from 31 instead of 1, each of the seven fields is folded in as result times 31
        // plus its hash, booleans as 1 or 0; with every field null, zero or false the result is 31
        // to the eighth power, wrapped to int.
        int result = prime;
        result = prime * result
                + (mId == null ? 0 : mId.hashCode());
        result = prime * result
                + (mName == null ? 0 : mName.hashCode());
        result = prime * result
                + (mParentId == null ? 0 : mParentId.hashCode());
        result = prime * result
                + (mLevel);
        result = prime * result
                + (mLevelName == null ? 0 : mLevelName.hashCode());
        result = prime * result
                + (mChildCount);
        result = prime * result
                + (mIsDelegated ? 1 : 0);

        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;

        MLItemModel other = (MLItemModel) obj;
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

        if (mChildCount != other.mChildCount)
            return false;

        if (mIsDelegated != other.mIsDelegated)
            return false;

        return true;
    }

}
