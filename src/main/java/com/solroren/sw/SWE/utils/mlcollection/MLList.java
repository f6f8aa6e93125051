package com.solroren.sw.SWE.utils.mlcollection;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

import ra.dbengine.interfaces.ChangeListener;

/*
 * Multilevel collection
 * 
 * Its main usage: scrollable collection with the ability to expand and collapse
 * its elements 
 *
 */
public class MLList {
    /**
     * Held weakly so the list does not keep its listener alive.
     */
    private WeakReference<ChangeListener> mChangeListener;
    
    /**
     * Total visible rows, including rows not yet read into mItems. mItems holds only the prefix
     * read so far.
     */
    private int mSize;
    private List<MLItem> mItems;
    // The key is parent list element
    private final HashMap<MLItem, IMLDataReader> mLoaders;
    
    private final MLItemHelper mHelper;
    
    public MLList(IMLReaderProvider readerProvider) {
        // Starts as an empty reference so notifyChanged() can call get() without a null check.
        mChangeListener = new WeakReference<ChangeListener>(null);
        
        mHelper = new MLItemHelper(readerProvider);
        mLoaders = new HashMap<MLItem, IMLDataReader>();            
        // The top-level reader is keyed by null, matching items whose parent is null.
        IMLDataReader zeroLevelReader = mHelper.getLoader(null);
        mSize = zeroLevelReader.size();
        mLoaders.put(null, zeroLevelReader);
        mItems = new LinkedList<MLItem>();
    }
    
    public MLItem get(int position) {
        // Reads rows up to position first. The result is null if position is outside mSize or the
        // row could not be read.
        calculate(position);
        return getAt(position);
    }
    
    public int size() {
        return mSize;
    }
    
    public void setDataChangeListener(ChangeListener changeListener) {
        mChangeListener = new WeakReference<ChangeListener>(changeListener);
    }
    
    /**
     * A row not read yet is read through get() first; the element is used without a null check,
     * so the position must be within size().
     */
    public boolean canExpand(int position) {
        MLItem element = get(position);
        return (mHelper.canExpand(element));
    }
    
    public boolean canCollapse(int position) {
        MLItem element = get(position);
        return (mHelper.canCollapse(element));
    }

    public void expand(int position) {
        MLItem item = findItemAtPos(position);     
        if ((item != null) && expandItem(item)) {
            notifyChanged();
        }
    }
    
    /**
     * Returns the number of rows removed, which is 0 when the item is not expanded or not yet
     * read.
     */
    public int collapse(int position) {
        int removedChildren = 0;
        MLItem item = findItemAtPos(position);
        if (item != null) {
            removedChildren = collapseItem(item);
            if (removedChildren > 0) {
                notifyChanged();
            }
        }
        return removedChildren;
    }

    public void refreshItem(MLItem item) {
        // Collapsing first removes the descendants and drops the item's reader, so expandItem
        // fetches a fresh reader and size.
        boolean isCollapsed = (collapseItem(item) > 0);
        
        boolean isExpanded = expandItem(item);
        if (isExpanded || isCollapsed) {
            notifyChanged();
        }
    }

    public int indexOf(MLItem element) {
        return mItems.indexOf(element);
    }
        
    // Collapse this element and all its nested not collapsed children (i.e.
    // collapse this whole dropdown list)
    //
    // Return the number of collapsed elements (excluding the passed one)
    private int collapseItem(MLItem item) {
        int collapsed = 0;
        
        if (mHelper.canCollapse(item)) {
            mHelper.setExpanded(item, false);
            IMLDataReader itemReader = mLoaders.remove(item);
                
            // Size accounting uses the reader size that was added on expand.
            collapsed = itemReader.size();
            
            //Find the bottom border of the collapsed list
            int collapseStartIndex = mItems.indexOf(item);            
            // Descendants follow the item contiguously, so the walk starts at the next row.
            ListIterator<MLItem> iterator = mItems.listIterator(collapseStartIndex < 0 ? mItems.size() : collapseStartIndex + 1);
            while (iterator.hasNext()) {
                MLItem curItem = iterator.next();  
                
                // A row outside the item's subtree ends the walk. Top-level rows (owner == null)
                // are never descendants, so they end it too.
                if (!isDescendant(curItem, item)) {
                    break;
                }
                    
                // collapse element's dropdown in case it's expanded
                if (mHelper.isExpanded(curItem)) {
                    mHelper.setExpanded(curItem, false);
                    IMLDataReader curReader = mLoaders.remove(curItem);
                        
                    collapsed += curReader.size();
                }
                
                // The element is between the clicked one and the end of the
                // dropdown (i.e. its level is >1)
                iterator.remove();
            } 
            
            mSize -= collapsed;
        }
        
        return collapsed;
    }   
    
    // Expand this element and drop the calculated elements starting from it,
    // so they are read again on demand
    private boolean expandItem(MLItem item) {
        boolean canExpand = mHelper.canExpand(item);
        if (canExpand) {
            mHelper.setExpanded(item, true);
            // An existing reader is reused. Collapse removes it, so re-expanding normally gets a
            // new one.
            if (!mLoaders.containsKey(item)) {
                mLoaders.put(item, mHelper.getLoader(item));
            }
            
            IMLDataReader sdReader = mLoaders.get(item);
                
            // The reader's size, not getChildCount(), is what gets added to mSize.
            mSize += sdReader.size();
            // Rows from the item onward are dropped so that read() rebuilds them with the children
            // in place.
            enforceRecalculation(item);
        }
        
        return canExpand;        
    }  
    
    // 1. Check if the element with the incoming position is already calculated,
    // if not then perform the calculations until the list reaches the requested position (lazy calculation)
    // 2. Add information about new element to mItems
    // 3. Check if the list gets to its bottom (EoDS),
    // if yes then go to the upper level
        
    private void calculate(int position) {
        // Reads only past the read prefix and within mSize. For example, with 3 rows read,
        // position 5 reads rows 3, 4 and 5.
        int itemsListSize = mItems.size();
        if ((position >= itemsListSize) && (position < mSize)) {            
            for (int i = itemsListSize ; (i <= position) && (mItems.size() == i); i++) {                  
                read(i);
            }
        }
    }
    
    // Read one more element
    private void read(int position) {
        
        IMLDataReader sdReader;
        // The previous row decides which reader supplies the next one.
        if (mItems.size() != 0) {
            MLItem parentItem = mItems.get(position - 1);
        
            // If the previous row is expanded, the next row is its first child.
            if (mHelper.isExpanded(parentItem)) {
                sdReader = mLoaders.get(parentItem);
                sdReader.resetPosition();
            }
            else {
                // Otherwise the next row is the previous row's next sibling, read from the
                // parent's reader.
                MLItem parent = mHelper.getParent(parentItem);               
                sdReader = mLoaders.get(parent);
                sdReader.resetPosition(parentItem);
        
                // If that level is exhausted, the read climbs to the nearest ancestor level that
                // still has items.
                sdReader = handleEoDS(parent, sdReader);
            }
        }
        else {
            sdReader = mLoaders.get(null);
            sdReader.resetPosition();
        }
        
        MLItem newItem = mHelper.load(sdReader);
        // A null load leaves mItems short, so getAt() returns null for that position.
        if (newItem != null) {
            mItems.add(newItem);
        }
    }

       
    /* @param owner - an owner of cursorLoader 
     * 1.   chech if loader came to it's bottom (EoDS)
     * 1.1  if yes then try to return it to the upper level;
     *      if this is not possible (there is no more dropdowns 
     *      in the stack) then do nothing
     * 1.2  in case of successful transition to the upper level 
     *      run handleEoDS again (recursively) for the new level
     * 2.   if no, do nothing    
    */    
    private IMLDataReader handleEoDS(MLItem owner, IMLDataReader sdReader) {
        IMLDataReader theNextReader = sdReader;
        // Recursion stops at the top level (owner null), even if that level is exhausted.
        if (theNextReader.EoDS() && (owner != null)) {
            MLItem superOwner = mHelper.getParent(owner);
            theNextReader = mLoaders.get(superOwner);
            // Positions the reader at owner so the next load yields owner's next sibling.
            theNextReader.resetPosition(owner);
            theNextReader = handleEoDS(superOwner, theNextReader);
        }
        return theNextReader;
    }

    // Return the already calculated element at the position, or null
    private MLItem getAt(int position) {
        MLItem foundItem = null;
        
        if ((position >= 0) && (position < mItems.size())) {
            foundItem = mItems.get(position);
        }
                
        return foundItem;
    }
    
    // Truncate mItems 'tail' to match only the actually expanded items chain after expand/collapse opeation
    private void enforceRecalculation(MLItem item) {
        // Keeps only rows before the item, and the item itself is dropped. For example, index 4
        // keeps rows 0–3.
        int expandeditemIndex = mItems.indexOf(item);
        if (expandeditemIndex >= 0) {
            mItems = mItems.subList(0, expandeditemIndex);
        }        
    }
    
    private boolean isDescendant(MLItem candidate, MLItem ancestor) {
        MLItem parent = mHelper.getParent(candidate);
        while (parent != null) {
            if (ancestor.equals(parent)) {
                return true;
            }
            parent = mHelper.getParent(parent);
        }
        return false;
    }
    
    private MLItem findItemAtPos(int position) {
        MLItem element = null;       
        if ((position >= 0) && (position < mItems.size())) {
            element = mItems.get(position);
        }
        
        return element;
    }

    private void notifyChanged() {
        ChangeListener listener = mChangeListener.get();
        if (listener != null) {
            listener.onChanged(this);
        }
    }    
}
