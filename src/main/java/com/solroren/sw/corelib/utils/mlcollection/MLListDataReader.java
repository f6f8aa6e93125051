/*
 * List-backed reader whose cursor mLastPosition is the index of the last loaded item; load returns
 * the item after it and advances only on success.
 */
package com.solroren.sw.corelib.utils.mlcollection;

import java.util.List;

public class MLListDataReader implements IMLDataReader {
    private final MLItem mParent;
    private List<MLItem> mCollection;

    /**
     * Starts at 0, so a resetPosition call must precede the first load or index 0 is skipped.
     */
    private int mLastPosition;

    public MLListDataReader(List<MLItem> pCollection, MLItem pParent) {
        mCollection = pCollection;
        mParent = pParent;
    }

    @Override
    public MLItem get(int pPosition) {
        if ((mCollection != null) && (mCollection.size() > pPosition))
            return mCollection.get(pPosition);
        else
            return null;
    }

    @Override
    public int size() {
        return mCollection.size();
    }

    @Override
    public MLItem load() {
        int currentPosition = mLastPosition + 1;
        MLItem result = get(currentPosition);
        if (result != null)
            mLastPosition = currentPosition;
        return result;
    }

    @Override
    public void resetPosition() {
        mLastPosition = -1;
    }

    @Override
    public void resetPosition(MLItem pMarker) {
        mLastPosition = pMarker.getOriginalPosition();
    }

    /**
     * Example: with 3 items, after index 2 is loaded 2 + 1 == 3, so true.
     */
    @Override
    public boolean EoDS() {
        return (mLastPosition + 1) == size();
    }

    @Override
    public MLItem getParent() {
        return mParent;
    }
}
