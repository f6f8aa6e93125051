/*
 * Wraps an Android Cursor as a list of typed models. A row is read through a ModelReader only when
 * it is first asked for, and the result is kept in a ModelsCache. The collection observes its
 * current cursor: a change clears the cache and is passed on to the collection's own observers,
 * while an invalidation only clears the cache. setCursor swaps cursors and moves the observer from
 * the old cursor to the new one. getItem is the cached path, whereas asList reads every row
 * afresh.
 */
package com.solroren.sw.corelib.db.collection;

import android.database.Cursor;
import android.database.DataSetObservable;
import android.database.DataSetObserver;

import java.util.ArrayList;
import java.util.List;

public class DbCollection<T>{
	protected Cursor mCursor;
	protected ModelReader mModelReader;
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
	protected ModelsCache mModelsCache = new ModelsCache();

	private final DataSetObservable mDataSetObservable = new DataSetObservable();

	public DbCollection(Class<?> modelTemplate, Cursor cursor, boolean isCacheSizeDynamic) {
		// The default cache is replaced by one given the cursor's row count at construction, and
		// it is not rebuilt if the cursor later changes size.
		if (isCacheSizeDynamic && cursor != null)
			mModelsCache = new ModelsCache(cursor.getCount());
		init(modelTemplate, cursor);
	}

	public DbCollection(Class<?> modelTemplate, Cursor cursor) {
		init(modelTemplate, cursor);
	}

	private void init(Class<?> modelTemplate, Cursor cursor) {
		mModelReader = new ModelReader(modelTemplate, false);
		setCursor(cursor);
	}

	public DbCollection(Class<?> modelTemplate) {
		this(modelTemplate, null);
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		if (mCursor != null)
			mCursor.unregisterDataSetObserver(mCursorDataSetObserver);
	}

	public void setCursor(Cursor cursor) {
		if (mCursor != null)
			mCursor.unregisterDataSetObserver(mCursorDataSetObserver);

		// Cleared before the swap so that no model read from the previous cursor can be returned
		// for the same position of the new one.
		mModelsCache.clear();

		mCursor = cursor;
		if (mCursor != null) {
			mCursor.registerDataSetObserver(mCursorDataSetObserver);
			// Observers get notifyChanged for a new cursor and notifyInvalidated when the cursor
			// is set to null.
			mDataSetObservable.notifyChanged();
		} else
			mDataSetObservable.notifyInvalidated();
	}

	public Cursor getCursor() {
		return mCursor;
	}


	public int getCount() {
		return mCursor == null ? 0 : mCursor.getCount();
	}
	
	public boolean isValidPosition(int nPosition)
	{
		// moveToPosition leaves the cursor on that row as a side effect, and out-of-range
		// positions short-circuit before it is called.
		return mCursor!=null && nPosition>=0 && nPosition<mCursor.getCount() && mCursor.moveToPosition(nPosition);
	}
	
	public List<T> asList(){
		List<T> list = new ArrayList<T>();
		for (int i = 0; i < getCount(); i++) {
			// Passing null as the model lets the reader build each row's object itself, and the
			// cache is neither read nor filled, so these objects are separate from getItem's.
			list.add(readNext(i, null));
		}
		return list;
	}


	public T getItem(int position) {
		T model = (T)mModelsCache.get(position);
		if(model == null) {
			// On a miss, an object from getUnusedItem is handed to the reader to fill. A null
			// result (no cursor, or the row cannot be reached) is not cached, so the next call
			// tries again.
			model = readNext(position, (T)mModelsCache.getUnusedItem());
			if(model != null) 
				mModelsCache.put(position, model);
		}
		return model;
	}

	protected T readNext(int position, T model) {
		T newModel = null;
		if (mCursor != null && mCursor.moveToPosition(position) ) {
			newModel = (T)mModelReader.read(mCursor, model);
		}
		return newModel;
	}

	public long getItemId(int position) {
		return mModelReader.getId(getItem(position));
	}

	public void registerDataSetObserver(DataSetObserver observer) {
		mDataSetObservable.registerObserver(observer);
	}

	public void unregisterDataSetObserver(DataSetObserver observer) {
		mDataSetObservable.unregisterObserver(observer);
	}

}
