/*
 * Shows a tree as a flat list of rows read lazily: mLoaders holds one reader per expanded row plus
 * the top-level reader under the null key, mSize counts every visible row, and mItems keeps only
 * the rows read so far, in display order. get reads forward up to the requested row; expand and
 * collapse act only on rows already read, adjust mSize, cut or prune mItems, then run the change
 * listener when something changed.
 */
package com.solroren.sw.corelib.utils.mlcollection;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

public class MLList {
    /**
     * Keyed by the expanded row; the null key holds the top-level reader for the list's life.
     */
    private final HashMap<MLItem, IMLDataReader> mLoaders;
    private final IMLReaderProvider mReaderProvider;
    private List<MLItem> mItems;
    private Runnable mChangeListener;
    /**
     * Top-level size plus the size of every expanded row's reader.
     */
    private int mSize;

    public MLList(IMLReaderProvider pReaderProvider) {
        mLoaders = new HashMap<>();
        mReaderProvider = pReaderProvider;
        IMLDataReader loader = pReaderProvider.get(null);
        mSize = loader.size();
        mLoaders.put(null, loader);
        mItems = new LinkedList<>();
    }

    public MLItem get(int pPosition) {
        calculate(pPosition);
        return getAt(pPosition);
    }

    public int size() {
        return mSize;
    }

    public void setDataChangeListener(Runnable pListener) {
        mChangeListener = pListener;
    }

    /**
     * Reads rows up to pPosition first, unlike expand, which ignores rows not yet read.
     */
    public boolean canExpand(int pPosition) {
        MLItem found = get(pPosition);
        return (!found.isExpanded()) && (found.getChildCount() != 0);
    }

    public boolean canCollapse(int pPosition) {
        MLItem found = get(pPosition);
        return found.isExpanded();
    }

    public void expand(int pPosition) {
        MLItem found = findItemAtPos(pPosition);
        if ((found != null) && expandItem(found)) {
              notifyChanged();
        }
    }

    public int collapse(int pPosition) {
        int deleteCnt = 0;
        MLItem found = findItemAtPos(pPosition);
        if ((found != null) && ((deleteCnt = collapseItem(found)) > 0))
            notifyChanged();
        return deleteCnt;
    }

    /**
     * Collapse drops this row's reader, so expanding again fetches a fresh one; a collapsed row
     * with children ends up expanded.
     */
    public void refreshItem(MLItem pItem){
        boolean isChanged = collapseItem(pItem) > 0;
        isChanged = expandItem(pItem) || isChanged;
        if(isChanged)
            notifyChanged();
    }

    /**
     * Index among rows read so far; -1 for unread rows or rows cut off by an expand.
     */
    public int indexOf(MLItem pItem){
        return mItems.indexOf(pItem);
    }

    private MLItem findItemAtPos(int pPosition) {
        if ((pPosition >= 0) && (pPosition < mItems.size()))
            return mItems.get(pPosition);
        else
            return null;
    }

    /**
     * Removes following rows until one outside pItem's subtree. Nested expanded rows are closed on
     * the way, and the sizes of their readers, as added on expand, are subtracted from mSize too.
     */
    private int collapseItem(MLItem pItem) {
        int toDelete = 0;
        if (pItem.isExpanded()) {
            pItem.setExpanded(false);
            toDelete = mLoaders.remove(pItem).size();
            int index = mItems.indexOf(pItem);
            // If pItem is not among the read rows, the iterator starts at the end and no rows are
            // pruned.
            ListIterator<MLItem> it = mItems.listIterator(index < 0 ? mItems.size() : index + 1);
            while (it.hasNext()) {
                MLItem innerCandidate = it.next();
                MLItem ancestor = innerCandidate.getParent();
                while ((ancestor != null) && (ancestor != pItem)) ancestor = ancestor.getParent();
                // Rows are in display order, so the first row outside pItem's subtree ends it.
                if (ancestor == null) break;
                if (innerCandidate.isExpanded()) {
                    innerCandidate.setExpanded(false);
                    toDelete = toDelete + mLoaders.remove(innerCandidate).size();
                }
                it.remove();
            }
            mSize -= toDelete;
        }
        return toDelete;
    }

    private boolean expandItem(MLItem pItem) {
        boolean toExpand = (!pItem.isExpanded()) && (pItem.getChildCount() != 0);
        if (toExpand) {
            pItem.setExpanded(true);
            if (!mLoaders.containsKey(pItem))
                mLoaders.put(pItem, mReaderProvider.get(pItem));
            IMLDataReader loader = mLoaders.get(pItem);
            mSize += loader.size();
            // Drops pItem, if present, and all later rows so they are read again with its children
            // in between.
            enforceRecalculation(pItem);
        }
        return toExpand;
    }

    /**
     * Rows are read strictly in order, each placed from the one before it, so reading stops at the
     * first row that fails to load.
     */
    private void calculate(int pPosition) {
        int calculatedSize = mItems.size();
        if ((pPosition >= calculatedSize) && (pPosition < mSize))
            for (; (calculatedSize <= pPosition) && (mItems.size() == calculatedSize); calculatedSize++)
                read(calculatedSize);
    }

    private void read(int pPosition) {
        IMLDataReader loader;
        if (mItems.size() != 0) {
            // An expanded previous row is followed by its first child; otherwise by the next
            // sibling in its parent's reader.
            MLItem lastItem = mItems.get(pPosition - 1);
            if (lastItem.isExpanded()) {
                loader = mLoaders.get(lastItem);
                loader.resetPosition();
            } else {
                MLItem parentItem = lastItem.getParent();
                loader = mLoaders.get(parentItem);
                loader.resetPosition(lastItem);
                // Example: rows A, B (expanded: b0, b1), C; after b1, B's reader is exhausted, so
                // the top-level reader is set after B and C is read next.
                loader = handleEoDS(parentItem, loader);
            }
        } else {
            loader = mLoaders.get(null);
            loader.resetPosition();
        }
        MLItem newItem = loader.load();
        if (newItem != null)
            mItems.add(newItem);
    }

    /**
     * Climbs while a reader is exhausted, placing each ancestor's reader just after the finished
     * branch; at the top level it returns that reader even if exhausted.
     */
    private IMLDataReader handleEoDS(MLItem pParent, IMLDataReader pLoader) {
        if (pLoader.EoDS() && (pParent != null)) {
            MLItem original = pParent.getParent();
            pLoader = mLoaders.get(original);
            pLoader.resetPosition(pParent);
            pLoader = handleEoDS(original, pLoader);
        }
        return pLoader;
    }

    private MLItem getAt(int pPosition) {
        if ((pPosition >= 0) && (pPosition < mItems.size()))
            return mItems.get(pPosition);
        else
            return null;
    }

    private void enforceRecalculation(MLItem pAnchor) {
        int index = mItems.indexOf(pAnchor);
        if (index >= 0)
            mItems = mItems.subList(0, index);
    }

    private void notifyChanged() {
        if (mChangeListener != null)
            mChangeListener.run();
    }
}
