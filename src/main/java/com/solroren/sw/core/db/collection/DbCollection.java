package com.solroren.sw.core.db.collection;

import android.database.Cursor;
import android.database.DataSetObservable;
import android.database.DataSetObserver;

import java.util.ArrayList;
import java.util.List;

/**
 * Helper for access to DB-object with Cursor
 */
public class DbCollection<T> {
    protected Cursor mCursor;

    /**
     * Any change in the attached cursor drops all cached models, since cached positions may no
     * longer match its rows. Only onChanged is passed on to this collection's observers;
     * invalidation just clears the cache.
     */
    protected final DataSetObserver mCursorDataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            mModelsCache.clear();
            mDataSetObservable.notifyChanged();
        }

        @Override
        public void onInvalidated() {
            mModelsCache.clear();
        }
    };

    protected final ModelsCache mModelsCache = new ModelsCache();
    protected final ModelReader mModelReader;

    private final DataSetObservable mDataSetObservable = new DataSetObservable();

    /**
     * Constructor
     *
     * @param modelTemplate Class of model object to be read
     * @param cursor        {@link Cursor} providing DB access
     */
    public DbCollection(Class<?> modelTemplate, Cursor cursor) {
        mModelReader = new ModelReader(modelTemplate);
        setCursor(cursor);
    }

    public DbCollection(Class<?> modelTemplate) {
        this(modelTemplate, null);
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();

        if (mCursor != null) {
            mCursor.unregisterDataSetObserver(mCursorDataSetObserver);
        }
    }

    /**
     * Attach new {@link Cursor} to create models.
     *
     * @param c new {@link Cursor}. Passing <b>null</b> causes collection to be clear.
     */
    public void setCursor(Cursor c) {
        // Detach from the old cursor first so its later callbacks cannot clear the cache or notify
        // observers for the new one.
        if (mCursor != null) {
            mCursor.unregisterDataSetObserver(mCursorDataSetObserver);
        }
        // Cached models were read from the old cursor's rows, so they are dropped even when the
        // same cursor is set again.
        mModelsCache.clear();
        mCursor = c;
        if (mCursor != null) {
            mCursor.registerDataSetObserver(mCursorDataSetObserver);
            // A non-null cursor is reported as a change; null is reported as invalidation, after
            // which getCount returns 0.
            mDataSetObservable.notifyChanged();
        } else {
            mDataSetObservable.notifyInvalidated();
        }
    }

    public Cursor getCursor() {
        return mCursor;
    }

    public int getCount() {
        return (mCursor == null) ? 0 : mCursor.getCount();
    }

    public boolean isValidPosition(int position) {
        // A true result leaves the cursor positioned on that row.
        return (mCursor != null) && (position >= 0) && (position < mCursor.getCount()) && mCursor.moveToPosition(position);
    }

    /**
     * Get the data set as a list.
     *
     * @return new {@link List} containing all objects from data set
     */
    public List<T> asList() {
        List<T> list = new ArrayList<T>();
        for (int i = 0; i < getCount(); i++) {
            list.add(readNext(i, null));
        }
        return list;
    }

    /**
     * Get item at defined position. Item is read into a model object with an object from internal cache if there is one.
     *
     * @param position position of item to get
     * @return T
     */
    public T getItem(int position) {
        // On a miss when the cache is full, the oldest cached model is handed to readNext and
        // refilled with this row. An object returned by an earlier call can therefore later hold a
        // different row's data.
        T model = (T) mModelsCache.get(position);
        if (model == null) {
            model = readNext(position, (T) mModelsCache.getUnusedItem());
            if (model != null) {
                mModelsCache.put(position, model);
            }
        }
        return model;
    }

    /**
     * Override to provide correct logic to dataset iteration.
     *
     * @return {@link Object} with data, or <b>null</b> if position invalid for some reason or data containing object not available.
     */
    protected T readNext(int position, T out) {
        // Returns null when there is no cursor or the row cannot be reached; getItem caches
        // nothing then.
        T model = null;
        if (mCursor != null && mCursor.moveToPosition(position)) {
            model = (T) mModelReader.read(mCursor, out);
        }
        return model;
    }

    public long getItemId(int position) {
        // Returns -1 when the model type has no id column.
        return mModelReader.getId(getItem(position));
    }

    public void registerDataSetObserver(DataSetObserver observer) {
        mDataSetObservable.registerObserver(observer);
    }

    public void unregisterDataSetObserver(DataSetObserver observer) {
        mDataSetObservable.unregisterObserver(observer);
    }
}
