/*
 * Wraps a real Cursor behind a stable object with a fixed UUID, so the engine can swap the
 * underlying cursor through replaceCursorWith while clients keep the same reference. Cursor calls
 * are forwarded to the current delegate while holding the proxy's monitor. Client data-set and
 * content observers are kept in weak-reference lists owned by the proxy, not handed to the real
 * cursor. The proxy hooks one internal observer of each kind onto the real cursor when the first
 * client of that kind arrives, fans each notification out to the clients, and unhooks itself once
 * the list is found empty. The engine can also push notifications directly through onChanged,
 * notifyDataChanged and notifyContentChanged.
 */
package ra.dbengine;

import android.content.ContentResolver;
import android.database.CharArrayBuffer;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

import ra.dbengine.interfaces.ChangeListener;
import ra.dbengine.interfaces.CursorTechHole;
import ra.dbengine.utils.NullCursor;
import ra.dbengine.utils.WeakRefList;
import ra.sqlite.NativeCursor;

/**
 * CursorProxy is used to allow replacement of the underlying Cursor.
 *
 */
// syncobject : this
class CursorProxy implements Cursor, NativeCursor, CursorTechHole, ChangeListener
{
	/**
	 * Current delegate; swapped under the proxy's lock in replaceCursorWith and set to null only
	 * in finalize.
	 */
	protected Cursor mRealCursor;
	
	public CursorProxy(Cursor realCursor, UUID uuid)
	{
		mRealCursor = realCursor;
		mUUID = uuid;
		// A ContentObserver built with new Handler() needs a Looper on the constructing thread, so
		// on a Looper-less thread no content observer is created and content registrations are
		// ignored.
		if (Looper.myLooper()==null) {
			mContentObserver = null;
		} else mContentObserver = new ProxyContentObserver(new Handler());
	}
	
	public CursorProxy(UUID uuid)
	{
		// Starts with a NullCursor placeholder until replaceCursorWith supplies a real result.
		this(new NullCursor(), uuid);
	}

	@Override
	public Cursor getCursor() { return this; }
	
	@Override
	public ChangeListener getChangeListener() { return this; }
	/**
	 * The inciter argument is ignored; any change is reported to data-set observers only.
	 */
	@Override
	public void onChanged(Object inciter) { notifyDataChanged(); }
	
	@Override
	public int getCount()
	{
		synchronized (this) {
			return mRealCursor.getCount();
		}
	}

	@Override
	public int getPosition()
	{
		synchronized (this) {
			return mRealCursor.getPosition();
		}
	}

	@Override
	public boolean move(int offset)
	{
		synchronized (this) {
			return mRealCursor.move(offset);
		}
	}

	@Override
	public boolean moveToPosition(int position)
	{
		synchronized (this) {
			return mRealCursor.moveToPosition(position);
		}
	}

	@Override
	public boolean moveToFirst()
	{
		synchronized (this) {
			return mRealCursor.moveToFirst();
		}
	}

	@Override
	public boolean moveToLast()
	{
		synchronized (this) {
			return mRealCursor.moveToLast();
		}
	}

	@Override
	public boolean moveToNext()
	{
		synchronized (this) {
			return mRealCursor.moveToNext();
		}
	}

	@Override
	public boolean moveToPrevious()
	{
		synchronized (this) {
			return mRealCursor.moveToPrevious();
		}
	}

	@Override
	public boolean isFirst()
	{
		synchronized (this) {
			return mRealCursor.isFirst();
		}
	}

	@Override
	public boolean isLast()
	{
		synchronized (this) {
			return mRealCursor.isLast();
		}
	}

	@Override
	public boolean isBeforeFirst()
	{
		synchronized (this) {
			return mRealCursor.isBeforeFirst();
		}
	}

	@Override
	public boolean isAfterLast()
	{
		synchronized (this) {
			return mRealCursor.isAfterLast();
		}
	}

	@Override
	public int getColumnIndex(String columnName)
	{
		synchronized (this) {
			return mRealCursor.getColumnIndex(columnName);
		}
	}

	@Override
	public int getColumnIndexOrThrow(String columnName) throws IllegalArgumentException
	{
		synchronized (this) {
			return mRealCursor.getColumnIndexOrThrow(columnName);
		}
	}

	@Override
	public String getColumnName(int columnIndex)
	{
		synchronized (this) {
			return mRealCursor.getColumnName(columnIndex);
		}
	}

	@Override
	public String[] getColumnNames()
	{
		synchronized (this) {
			return mRealCursor.getColumnNames();
		}
	}

	@Override
	public int getColumnCount()
	{
		synchronized (this) {
			return mRealCursor.getColumnCount();
		}
	}

	@Override
	public byte[] getBlob(int columnIndex)
	{
		synchronized (this) {
			return mRealCursor.getBlob(columnIndex);
		}
	}

	@Override
	public String getString(int columnIndex)
	{
		synchronized (this) {
			return mRealCursor.getString(columnIndex);
		}
	}

	@Override
	public void copyStringToBuffer(int columnIndex, CharArrayBuffer buffer)
	{
		synchronized (this) {
			mRealCursor.copyStringToBuffer(columnIndex,buffer);
		}
	}

	@Override
	public short getShort(int columnIndex)
	{
		synchronized (this) {
			return mRealCursor.getShort(columnIndex);
		}
	}

	@Override
	public int getInt(int columnIndex)
	{
		synchronized (this) {
			return mRealCursor.getInt(columnIndex);
		}
	}

	@Override
	public long getLong(int columnIndex)
	{
		synchronized (this) {
			return mRealCursor.getLong(columnIndex);
		}
	}

	@Override
	public float getFloat(int columnIndex)
	{
		synchronized (this) {
			return mRealCursor.getFloat(columnIndex);
		}
	}

	@Override
	public double getDouble(int columnIndex)
	{
		synchronized (this) {
			return mRealCursor.getDouble(columnIndex);
		}
	}

	@Override
	public boolean isNull(int columnIndex)
	{
		synchronized (this) {
			return mRealCursor.isNull(columnIndex);
		}
	}

	@Override
	public int getType(int columnIndex)
	{
		synchronized (this) {
			return mRealCursor.getType(columnIndex);
		}
	}

	@Override
	public void deactivate()
	{
		synchronized (this) {
			// Only this forward tolerates a null delegate.
			if (mRealCursor != null)
				mRealCursor.deactivate();
		}
	}

	@Override
	public boolean requery()
	{
		synchronized (this) {
			return mRealCursor.requery();
		}
	}

	@Override
	public void close()
	{
		synchronized (this) {
			// Closes only the delegate; the proxy's observer lists and internal registrations are
			// left as they are.
			this.mRealCursor.close();
		}
	}

	@Override
	public boolean isClosed()
	{
		synchronized (this) {
			return this.mRealCursor.isClosed();
		}
	}

	@Override
	public void registerContentObserver(ContentObserver observer)
	{
		// Registration goes into the proxy's own lists rather than the real cursor, so clients
		// stay attached across a replaceCursorWith.
		addContentObserver(observer);
	}

	@Override
	public void unregisterContentObserver(ContentObserver observer)
	{
		removeContentObserver(observer);
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer)
	{
		addDataSetObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer)
	{
		removeDataSetObserver(observer);
	}

	@Override
	public void setNotificationUri(ContentResolver cr, Uri uri)
	{
		synchronized (this) {
			mRealCursor.setNotificationUri(cr, uri);
		}
	}

	@Override
	public Uri getNotificationUri()
	{
		synchronized (this) {
			return mRealCursor.getNotificationUri();
		}
	}

	@Override
	public boolean getWantsAllOnMoveCalls()
	{
		synchronized (this) {
			return mRealCursor.getWantsAllOnMoveCalls();
		}
	}

	@Override
	public Bundle getExtras()
	{
		synchronized (this) {
			return mRealCursor.getExtras();
		}
	}

	@Override
	public void setExtras(Bundle extras)
	{
		synchronized (this) {
			mRealCursor.setExtras(extras);
		}
	}

	@Override
	public Bundle respond(Bundle extras)
	{
		synchronized (this) {
			return mRealCursor.respond(extras);
		}
	}

	@Override
	public int getHandle()
	{
		synchronized (this) {
			int handle = 0;
			// A delegate that is not a NativeCursor yields handle 0.
			if (mRealCursor instanceof NativeCursor) {
				handle = ((NativeCursor)mRealCursor).getHandle();
			}
			return handle;
		}
	}

	/**
	 * Invariant: null means mDataSetObserver is not registered on the real cursor, and non-null
	 * means it is; replaceCursorWith relies on this.
	 */
	protected WeakRefList<DataSetObserver> mDataSetObservers = null;
	/**
	 * Single observer registered on the real cursor that forwards each callback to every client in
	 * mDataSetObservers.
	 */
	protected final DataSetObserver mDataSetObserver = new DataSetObserver() {

		@Override
		public void onChanged()
		{
			// Entries in the array may be null and are skipped.
			for (DataSetObserver observer : getArray()) {
				if (observer != null) {
					observer.onChanged();
				}
			}
		}

		@Override
		public void onInvalidated()
		{
			for (DataSetObserver observer : getArray()) {
				if (observer != null) {
					observer.onInvalidated();
				}
			}
		}
		
		// After taking the array, checks whether the list has emptied, so the internal observer
		// unhooks itself during a notification once no clients remain.
		private final DataSetObserver[] getArray()
		{
			DataSetObserver [] result;
			if (mDataSetObservers != null) {
				result = mDataSetObservers.asArray(new DataSetObserver[0]);
				checkNhandleNoMoreDataSetObservers();
			} else result = new DataSetObserver[0];
			return result;
		}
		
	};
	
	/**
	 * The first non-null observer creates the list and hooks mDataSetObserver onto the real
	 * cursor; a second add of the same observer is ignored through contains.
	 */
	protected final void addDataSetObserver(DataSetObserver observer)
	{
		synchronized (this) {
			if (observer != null) {
				if (mDataSetObservers == null) {
					mDataSetObservers = new WeakRefList<DataSetObserver>();
					mDataSetObservers.add(observer);
					mRealCursor.registerDataSetObserver(mDataSetObserver);
				} else if (!mDataSetObservers.contains(observer))
					mDataSetObservers.add(observer);
			}
		}
	}
	
	/**
	 * Precondition: mDataSetObservers is non-null, which both callers check first. If mRealCursor
	 * is null, the list is kept rather than cleared.
	 */
	protected final void checkNhandleNoMoreDataSetObservers()
	{
		synchronized (this) {
			if (mDataSetObservers.size() == 0) {
				if (mRealCursor != null) {
					mRealCursor.unregisterDataSetObserver(mDataSetObserver);
					mDataSetObservers = null;
				}
			}
		}
	}
	
	protected final void removeDataSetObserver(DataSetObserver observer)
	{
		// The null check on the list makes removal a no-op when nothing was ever registered.
		if (observer != null && mDataSetObservers != null) {
			mDataSetObservers.remove(observer);
			checkNhandleNoMoreDataSetObservers();
		}
	}

	/**
	 * Internal content observer that fans changes out to client ContentObservers.
	 */
	protected class ProxyContentObserver extends ContentObserver
	{

		public ProxyContentObserver(Handler handler)
		{
			super(handler);
		}

		@Override
		public boolean deliverSelfNotifications()
		{
			// Returning true lets self-change notifications reach the proxy, which then filters
			// them per client in onChange.
			return true;
		}
		
		@Override
		public void onChange(boolean selfChange)
		{
			for (ContentObserver observer : getArray()) {
				// For example, with selfChange true a client whose deliverSelfNotifications
				// returns false is skipped, while with selfChange false every client is called.
				if (selfChange && observer.deliverSelfNotifications() || !selfChange) {
					observer.onChange(selfChange);
				}
			}
		}
		
		private final ContentObserver[] getArray()
		{
			ContentObserver [] result = new ContentObserver[0];
			if (mContentObservers != null) {
				result = mContentObservers.asArray(result);
				// As in the data-set path, an empty list unhooks the internal observer during a
				// notification.
				checkNhandleNoMoreContentObservers();
			}
			return result;
		}
		
	}
	/**
	 * Same invariant as mDataSetObservers: non-null exactly while mContentObserver is registered
	 * on the real cursor.
	 */
	protected WeakRefList<ContentObserver> mContentObservers = null;
	/**
	 * Null when the proxy was built on a thread without a Looper.
	 */
	protected final ContentObserver mContentObserver;

	protected final void addContentObserver(ContentObserver observer)
	{
		// Client content observers are dropped here when no internal observer exists.
		if (observer != null && mContentObserver != null) {
			if (mContentObservers == null) {
				mContentObservers = new WeakRefList<ContentObserver>();
				mContentObservers.add(observer);
				mRealCursor.registerContentObserver(mContentObserver);
			} else if (!mContentObservers.contains(observer))
				mContentObservers.add(observer);
		}
	}
	
	protected final void checkNhandleNoMoreContentObservers()
	{
		if (mContentObservers.size() == 0) {
			// The field is cleared before unregistering. Precondition: the list is non-null.
			mContentObservers = null;
			mRealCursor.unregisterContentObserver(mContentObserver);
		}
	}
	
	protected final void removeContentObserver(ContentObserver observer)
	{
		if (observer != null && mContentObservers != null) {
			mContentObservers.remove(observer);
			checkNhandleNoMoreContentObservers();
		}
	}
	
	/**
	 * Identity is fixed at construction and survives every cursor replacement.
	 */
	protected final UUID mUUID;

	@Override
	public UUID getUUID() { return mUUID; }

	/**
	 * Replaces the real Cursor with a new one, moving registered proxy observers over to it.<br />
	 * The previous real cursor is closed.
	 * @param anotherCursor
	 */
	@Override
	public void replaceCursorWith(Cursor anotherCursor) 
	{
		synchronized (this) {
			// The internal observers are moved only when their client lists exist, because by the
			// invariant they are registered on the old cursor only in that case. They are moved
			// before the old cursor is closed and the field is swapped.
			if (mContentObservers != null) {
				mRealCursor.unregisterContentObserver(mContentObserver);
				anotherCursor.registerContentObserver(mContentObserver);
			}
			if (mDataSetObservers != null) {
				mRealCursor.unregisterDataSetObserver(mDataSetObserver);
				anotherCursor.registerDataSetObserver(mDataSetObserver);
			}
			mRealCursor.close();
			mRealCursor = anotherCursor;
		}
	}
	
	@Override
	public void notifyDataChanged()
	{
		// Runs the fan-out synchronously on the caller's thread.
		mDataSetObserver.onChanged();
	}
	
	@Override
	public void notifyContentChanged()
	{
		// no content observer exists when created on a thread without a Looper
		if (mContentObserver != null)
			mContentObserver.dispatchChange(false);
	}	


	@Override
	protected void finalize() throws Throwable
	{
		if (mRealCursor != null) {
			// The delegate is deactivated, not closed, and the reference is dropped.
			mRealCursor.deactivate();
			mRealCursor = null;
		}
		super.finalize();
	}
}
