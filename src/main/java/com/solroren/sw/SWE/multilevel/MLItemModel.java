/*
 * Describes one node of a leveled hierarchy: id, name, level, level name, parent id and child
 * count in @Column-annotated fields, plus an expanded flag that has no annotation. canExpand and
 * canCollapse decide which toggle applies from the child count and that flag. equals and hashCode
 * use every field except the expanded flag, so an item and its clone stay equal after either one
 * is expanded or collapsed.
 */
package com.solroren.sw.SWE.multilevel;

import com.solroren.sw.corelib.db.collection.Column;

public class MLItemModel implements Cloneable{

    @Column(name = "ChildCount")
    public int mChildCount;
    /**
     * Id.
     */
    @Column(name = "Id")
    public String mId;
    /**
     * Name.
     */
    @Column(name = "Name")
    public String mName;
    /**
     * Level.
     */
    @Column(name = "Level")
    public int mLevel;
    @Column(name = "LevelName")
    public String mLevelName;
    /**
     * ParentId.
     */
    @Column(name = "ParentId", nil = true)
    public String mParentId;

    /**
     * Starts false and is copied by clone, but equals and hashCode ignore it.
     */
    public boolean mIsExpanded = false;

    /**
     * True only for a collapsed item that has children. With mChildCount 3 and not expanded it
     * gives true; once expanded it gives false and canCollapse gives true. An item with
     * mChildCount 0 never expands.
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
	    // Builds a new instance and copies each field by hand instead of calling super.clone, so
	    // there is no CloneNotSupportedException path.
	    MLItemModel model = new MLItemModel();
	    model.mId = mId;
	    model.mName = mName;
	    model.mParentId = mParentId;
	    model.mLevel = mLevel;
	    model.mLevelName = mLevelName;
	    model.mChildCount = mChildCount;
	    model.mIsExpanded = mIsExpanded;
	    return model;
	}
    
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = prime;
		// mId, mName and mLevelName are dereferenced directly, so all three must be set before the
		// item is hashed, for example as a HashMap key.
		result = prime * result + mId.hashCode();
		result = prime * result + mName.hashCode();
		// ParentId may be null for root items
		result = prime * result + (mParentId == null ? 0 : mParentId.hashCode());
		result = prime * result + mLevel;
		result = prime * result + mLevelName.hashCode();
		result = prime * result + mChildCount;
		return result;
	}

	@Override
	public boolean equals(Object object) {
		// Compares field by field and treats null as equal only to null; result becomes true only
		// when every compared field matches.
		boolean result = false;
		if (this == object)
			result = true;
		else if (object == null)
			result = false;
		else if (getClass() != object.getClass())
			result = false;
		else {
			MLItemModel other = (MLItemModel) object;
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
				result = false;
			else {
				if (mLevelName == null) {
					if (other.mLevelName != null)
						return false;
				} else if (!mLevelName.equals(other.mLevelName))
					return false;
				if (mChildCount != other.mChildCount) {
					result = false;
				} else
					result = true;
			}
		}
		return result;
	}
}
