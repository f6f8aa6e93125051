package com.solroren.sw.corelib.utils.cursorhelper;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

/**
 * Reads entities from a cursor by position through a factory. Observers hear when the cursor is
 * replaced or when data at the registered notification URI changes.
 */
public class CursorReader<T> {
    private final IEntityFromCursorFactory mFactory;
    private final DataSetObservable mObservable = new DataSetObservable();
    private Cursor mCursor;
    private ContentObserver mContentObserver;

    public CursorReader(IEntityFromCursorFactory factory, Cursor cursor) {
        mFactory = factory;
        mCursor = cursor;
    }

    public void setCursor(Cursor cursor) {
        mCursor = cursor;
        mObservable.notifyChanged();
    }

    public Cursor getCursor() {
        return mCursor;
    }

    public int recordsCount() {
        return mCursor == null || mCursor.isClosed() ? 0 : mCursor.getCount();
    }

    /** The entity at the position, or null when there is no such row. */
    @SuppressWarnings("unchecked")
    public T create(int position) {
        if (mCursor == null || mCursor.isClosed() || !mCursor.moveToPosition(position))
            return null;
        return (T) mFactory.create(mCursor);
    }

    public void registerDataSetObserver(DataSetObserver observer) {
        mObservable.registerObserver(observer);
    }

    /** An observer that is not registered is left alone: CursorAdapterAbs.setCursor unregisters before it registers, on its first call too. */
    public void unregisterDataSetObserver(DataSetObserver observer) {
        try {
            mObservable.unregisterObserver(observer);
        } catch (IllegalStateException notRegistered) {
            // nothing to remove
        }
    }

    /** Changes at the URI (and below it) are passed to the observers on the main thread. */
    public void registerNotificationUri(Context context, Uri uri) {
        if (mContentObserver != null)
            context.getContentResolver().unregisterContentObserver(mContentObserver);
        mContentObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange) {
                mObservable.notifyChanged();
            }
        };
        context.getContentResolver().registerContentObserver(uri, true, mContentObserver);
    }

    /** Stops passing changes at the registered URI to the observers. */
    public void unregisterNotificationUri(Context context) {
        if (mContentObserver != null) {
            context.getContentResolver().unregisterContentObserver(mContentObserver);
            mContentObserver = null;
        }
    }
}
