/*
 * Serves the child items of one MLItem from a CursorReader, building each item on first request,
 * initialising it with its position and parent, and caching it by position. Once the cache holds
 * as many entries as the cursor reports, the reader is marked totally cached, and from then on
 * reads and size come only from the cache. A data-set observer registered on the cursor reader
 * clears that flag, rewinds the sequential position and forwards the change to the listener given
 * in registerNotificationUri. load walks positions forward from the last item it returned, and
 * EoDS reports when that walk reaches size().
 */
package com.solroren.sw.corelib.utils.mlcollection;

import android.content.Context;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.net.Uri;

import com.solroren.sw.corelib.utils.cachemanager.ICacheManager;
import com.solroren.sw.corelib.utils.cachemanager.TotalCacheManager;
import com.solroren.sw.corelib.utils.cursorhelper.CursorReader;

import ra.dbengine.interfaces.ChangeListener;

public class MLCursorDataReader implements IMLDataReader {
	private final MLItem mParent;
	private final CursorReader mCursorLoader;

	private int mLastPosition;
	/**
	 * Set when the cache entry count equals the cursor's record count; while it is set, get never
	 * calls the cursor.
	 */
	private boolean mTotallyCached;
    private final DataSetObserver mInnerDataSetObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			mTotallyCached = false;
			resetPosition();
			if (mChangeListener != null)
				mChangeListener.onChanged(mParent);
		}
	};
	private ChangeListener mChangeListener = null;
    private ICacheManager mCacheManager = new TotalCacheManager();

	public MLCursorDataReader(CursorReader cursorLoader, MLItem parent) {
		mCursorLoader = cursorLoader;
		mParent = parent;

		mCursorLoader.registerDataSetObserver(mInnerDataSetObserver);
	}

	@Override
	public MLItem get(int position) {
		Object result = mCacheManager.get(position);
		// Once totally cached, a cache miss returns null instead of reading the cursor.
		if (!mTotallyCached && result == null) {
			result = mCursorLoader.create(position);

			if (result != null) {
				((MLItem) result).init(position, mParent);
                mCacheManager.put(position, result);
				// Example: with 3 records, creating the third distinct position makes the cache
				// size 3, equal to recordsCount, so the flag is set.
				checkTotallyCached();
			}
		}

		return (MLItem) result;
	}

	@Override
	public int size() {
        int result;
		if (mTotallyCached) {
            result = mCacheManager.getSize();
        } else {
            result = mCursorLoader.recordsCount();
        }

        return result;
	}

	public void registerNotificationUri(Context context, Uri uri, ChangeListener changeListener) {
		mCursorLoader.registerNotificationUri(context, uri);
		mChangeListener = changeListener;
	}

	public void setCursor(Cursor newCursor) {
		// Cached items are dropped before the new cursor is set, so positions are built again from
		// the new data.
		mCacheManager.clear();
		mCursorLoader.setCursor(newCursor);
	}

	@Override
	public MLItem load() {
		// Example: after resetPosition the next load reads position 0; the position only advances
		// when an item comes back, so a null result makes the next call retry the same position.
		int nextPos = mLastPosition + 1;

		MLItem result = get(nextPos);
		if (result != null) {
			mLastPosition = nextPos;
		}

		return result;
	}

	@Override
	public void resetPosition() {
		mLastPosition = -1;
	}

	@Override
	public void resetPosition(MLItem item) {
		// The next load then reads the position just after this item's original position.
		mLastPosition = item.getOriginalPosition();
	}

	@Override
	public boolean EoDS() {
		// Example: with size 5, this becomes true once load has returned position 4.
		return (mLastPosition + 1) == size();
	}

	@Override
	public MLItem getParent() {
		return mParent;
	}

	protected void checkTotallyCached() {
        mTotallyCached = mCacheManager.getSize() == mCursorLoader.recordsCount();
	}
}
