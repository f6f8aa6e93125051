/*
 * Adapts a CursorReader into one level of a multilevel list. It builds MLItems on demand and
 * caches each one by its index. get fills the cache one row at a time until the cache count equals
 * the cursor's record count; after that, only the cache is consulted. load, resetPosition and EoDS
 * keep a read position that MLList moves while it walks the rows. When the cursor reports a
 * data-set change, the reader clears the fully-cached flag, rewinds the position, and passes the
 * change on with the parent item.
 */
package com.solroren.sw.SWE.utils.mlcollection;

import android.content.Context;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.net.Uri;

import com.solroren.sw.corelib.utils.cachemanager.ICacheManager;
import com.solroren.sw.corelib.utils.cachemanager.TotalCacheManager;
import com.solroren.sw.corelib.utils.cursorhelper.CursorReader;

import ra.dbengine.interfaces.ChangeListener;

public class MLCursorDataReader implements IMLDataReader {
    private final CursorReader mCursorLoader;
    private final MLItem mParent;
    /**
     * Index of the last item returned by load; resetPosition sets it to -1, meaning nothing has
     * been read yet.
     */
    private int mLastPosition;
    private ICacheManager mCacheManager;
    private boolean mTotallyCached;
    private ChangeListener mChangeListener;
    
    public MLCursorDataReader(CursorReader cursorReader, MLItem parent) {
        mChangeListener = null;
        mCacheManager = new TotalCacheManager();        
        mCursorLoader = cursorReader;
        mParent  = parent;
        mCursorLoader.registerDataSetObserver(mInnerDataSetObserver);
    }
    
    @Override
    public MLItem get(int index) {
        MLItem item = (MLItem) mCacheManager.get(index);
        // Once the cache is full, a miss means the index is out of range, so null is returned and
        // the cursor is not touched.
        if (!mTotallyCached && item == null) {
            item = (MLItem) mCursorLoader.create(index);
            if (item != null) {
                item.init(index, mParent);
                mCacheManager.put(index, item);
                checkTotallyCached();
            }
        }        
        return item;        
    }
    
    @Override    
    public int size() {
        // After full caching, the cache count stands in for the record count.
        return mTotallyCached ? mCacheManager.getSize() : mCursorLoader.recordsCount();
    }
    
    @Override
    public void registerNotificationUri(Context context, Uri dataChange, ChangeListener changeListener) {
        mCursorLoader.registerNotificationUri(context, dataChange);
        mChangeListener = changeListener;
    }
    
    public void setCursor(Cursor newCursor) {
        mCacheManager.clear();
        mCursorLoader.setCursor(newCursor);
    }

    public MLItem load() {
        MLItem item = null;
        int nextPos = mLastPosition + 1;
        item = get(nextPos);
        if (item != null) {
            mLastPosition = nextPos;
        }        
        return item;        
    }

    public void resetPosition() {
        mLastPosition = -1;
    }
    
    public void resetPosition(MLItem item) {        
        mLastPosition = item.getOriginalPosition();
    }

    public boolean EoDS() {
        // True when the next load would go past the last record, e.g. position 4 with 5 records.
        return ((mLastPosition + 1) == size());
    }
    
    private final DataSetObserver mInnerDataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            mTotallyCached = false;
            resetPosition();
            if (mChangeListener != null) {
                mChangeListener.onChanged(mParent);
            }
        };
    };
    
    protected void checkTotallyCached() {
        mTotallyCached = mCacheManager.getSize() == mCursorLoader.recordsCount();
    }

    @Override
    public MLItem getParent() {
        return mParent;
    }
}
