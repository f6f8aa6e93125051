/*
 * Implements Android's Cursor as a template over a subclass's row storage: most public accessors
 * take selfOperationsLock, run checkState or checkPosition, then delegate to an abstract internal*
 * hook. The position lives in localPosition, which runs from UNDEFINED (-1) before the first row
 * up to the row count after the last. inRow records whether that position names a real row, so
 * value getters can refuse reads elsewhere. Client observers sit in two observables, while a
 * SelfContentObserver registered with a ContentResolver relays URI changes back through onChange
 * under a separate selfObserverLock.
 */
package ra.sqlite;

import android.content.ContentResolver;
import android.database.CharArrayBuffer;
import android.database.ContentObservable;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Bundle;

import java.lang.ref.WeakReference;
import java.util.Locale;

public abstract class AbstractCursor implements Cursor {
  @Override
  public int getCount() {
    // Skips checkState, so a closed or deactivated cursor still reports whatever internalRowsCount
    // returns.
    synchronized (selfOperationsLock) {
      return internalRowsCount();
    }
  }

  @Override
  public int getPosition() {
    synchronized (selfOperationsLock) {
      checkState();
      return localPosition;
    }
  }

  @Override
  public boolean move(int offset) {
    // The target is clamped by moveToPosition, so from UNDEFINED (-1) move(1) lands on row 0.
    return moveToPosition(localPosition + offset);
  }

  @Override
  public boolean moveToPosition(int position) {
    synchronized (selfOperationsLock) {
      checkState();

      // Only an in-range target reaches internalMoveTo, and its return value becomes the position,
      // so the subclass decides which row is actually reached.
      if (boundsIsOK(position)) {
        localPosition = internalMoveTo(position);
      }

      // Out-of-range targets are clamped without calling the subclass: negatives become UNDEFINED,
      // and anything at or past the count becomes the count. With 5 rows, moveToPosition(9) sets 5
      // and returns false.
      if (position < 0) {
        localPosition = UNDEFINED;
      } else {
        int count = internalRowsCount();
        if (count <= position) {
          localPosition = count;
        }
      }

      // inRow follows the final position, so value getters work only after a move that lands on an
      // existing row.
      inRow = boundsIsOK(localPosition);

      return inRow;
    }
  }

  @Override
  public boolean moveToFirst() {
    return moveToPosition(0);
  }

  @Override
  public boolean moveToLast() {
    // With no rows this asks for -1, which ends as UNDEFINED and returns false.
    return moveToPosition(internalRowsCount() - 1);
  }

  @Override
  public boolean moveToNext() {
    return moveToPosition(localPosition + 1);
  }

  @Override
  public boolean moveToPrevious() {
    return moveToPosition(localPosition - 1);
  }

  @Override
  public boolean isFirst() {
    synchronized (selfOperationsLock) {
      checkState();
      int cnt = internalRowsCount();
      // With no rows, moveToFirst leaves localPosition at 0 (the count), so the cnt test keeps
      // isFirst false.
      return (cnt != 0) && (localPosition == 0);
    }
  }

  @Override
  public boolean isLast() {
    synchronized (selfOperationsLock) {
      checkState();
      int cnt = internalRowsCount();
      return (cnt != 0) && (localPosition == (cnt - 1));
    }
  }

  @Override
  public boolean isBeforeFirst() {
    synchronized (selfOperationsLock) {
      checkState();
      // An empty cursor is both before-first and after-last, since there is no row to sit on.
      return (internalRowsCount() == 0) || (localPosition == UNDEFINED);
    }
  }

  @Override
  public boolean isAfterLast() {
    synchronized (selfOperationsLock) {
      checkState();
      int cnt = internalRowsCount();
      return (cnt == 0) || (localPosition >= cnt);
    }
  }

  @Override
  public int getColumnIndex(String columnName) {
    synchronized (selfOperationsLock) {
      checkState();
      return columnName != null ? internalGetColumnIndex(columnName) : -1;
    }
  }

  @Override
  public int getColumnIndexOrThrow(String columnName) throws IllegalArgumentException {
    synchronized (selfOperationsLock) {
      checkState();
      // Unlike getColumnIndex, the name is upper-cased in the default locale before lookup.
      int result = columnName != null ? internalGetColumnIndex(columnName
          .toUpperCase(Locale.getDefault())) : -1;

      if (-1 != result) {
        return result;
      }

      throw new IllegalArgumentException();
    }
  }

  @Override
  public String getColumnName(int columnIndex) {
    synchronized (selfOperationsLock) {
      checkState();
      return internalGetColumnName(columnIndex);
    }
  }

  @Override
  public String[] getColumnNames() {
    synchronized (selfOperationsLock) {
      checkState();
      return internalGetColumnNames();
    }
  }

  @Override
  public int getColumnCount() {
    synchronized (selfOperationsLock) {
      return internalGetColumnCount();
    }
  }

  @Override
  public byte[] getBlob(int columnIndex) {
    synchronized (selfOperationsLock) {
      // Value getters test only inRow through checkPosition, not closed or deactivated state;
      // reads off a row throw CursorIndexOutOfBoundsException.
      checkPosition();
      return internalGetBlob(columnIndex);
    }
  }

  @Override
  public String getString(int columnIndex) {
    synchronized (selfOperationsLock) {
      checkPosition();
      return internalGetString(columnIndex);
    }
  }

  @Override
  public void copyStringToBuffer(int columnIndex, CharArrayBuffer buffer) {
    // Reuses buffer.data when it is long enough, else replaces it. A null string sets
    // sizeCopied to 0.
    String result = getString(columnIndex);
    if (result != null) {
      char[] data = buffer.data;
      if (data != null && data.length >= result.length()) {
        result.getChars(0, result.length(), data, 0);
      } else {
        buffer.data = result.toCharArray();
      }
      buffer.sizeCopied = result.length();
    } else {
      buffer.sizeCopied = 0;
    }
  }

  @Override
  public short getShort(int columnIndex) {
    synchronized (selfOperationsLock) {
      checkPosition();
      // Integer getters narrow the Number from internalGetInt64; for a Long or Integer,
      // out-of-range values wrap, so a stored 70000 reads from getShort as 4464.
      return internalGetInt64(columnIndex).shortValue();
    }
  }

  @Override
  public int getInt(int columnIndex) {
    synchronized (selfOperationsLock) {
      checkPosition();
      return internalGetInt64(columnIndex).intValue();
    }
  }

  @Override
  public long getLong(int columnIndex) {
    synchronized (selfOperationsLock) {
      checkPosition();
      return internalGetInt64(columnIndex).longValue();
    }
  }

  @Override
  public float getFloat(int columnIndex) {
    synchronized (selfOperationsLock) {
      checkPosition();
      return internalGetDouble(columnIndex).floatValue();
    }
  }

  @Override
  public double getDouble(int columnIndex) {
    synchronized (selfOperationsLock) {
      checkPosition();
      return internalGetDouble(columnIndex).doubleValue();
    }
  }

  @Override
  public boolean isNull(int columnIndex) {
    synchronized (selfOperationsLock) {
      checkPosition();
      return internalGetIsNull(columnIndex);
    }
  }

  @Override
  public void deactivate() {
    synchronized (selfOperationsLock) {
      // Delegates only; the deactivated flag that checkState tests is not set here.
      internalDeactivate();
    }
  }

  @Override
  public boolean requery() {
    synchronized (selfOperationsLock) {
      // A closed cursor returns false without calling the subclass; otherwise true is returned.
      if (!internalIsClosed()) {
        internalRequery();
        return true;
      } else {
        return false;
      }
    }
  }

  @Override
  public void close() {
    synchronized (selfOperationsLock) {
      internalClose();
      notifyInvalidate();
    }
  }

  @Override
  public boolean isClosed() {
    synchronized (selfOperationsLock) {
      return internalIsClosed();
    }
  }

  @Override
  public void registerContentObserver(ContentObserver observer) {
    contentObservable.registerObserver(observer);
  }

  @Override
  public void unregisterContentObserver(ContentObserver observer) {
    // Skipped once the cursor is closed, whereas data-set observers are removed regardless;
    // neither registration path takes selfOperationsLock.
    if (!internalIsClosed()) {
      contentObservable.unregisterObserver(observer);
    }
  }

  @Override
  public void registerDataSetObserver(DataSetObserver observer) {
    dataSetObservable.registerObserver(observer);
  }

  @Override
  public void unregisterDataSetObserver(DataSetObserver observer) {
    dataSetObservable.unregisterObserver(observer);
  }

  @Override
  public void setNotificationUri(ContentResolver cr, Uri notifyUri) {
    synchronized (selfObserverLock) {
      this.notifyUri = notifyUri;
      // The self observer is made once and reused; later calls first unregister it from the
      // previous resolver.
      if (selfObserver == null) {
        selfObserver = new SelfContentObserver(this);
      } else {
        if (contentResolver != null) {
          contentResolver.unregisterContentObserver(selfObserver);
          selfObserverRegistered = false;
        }
      }
      // A null resolver is still stored and leaves the observer unregistered, so requeryInternal
      // will not register it either.
      if (cr != null) {
        cr.registerContentObserver(notifyUri, true, selfObserver);
        selfObserverRegistered = true;
      }
      contentResolver = cr;
    }
  }

  @Override
  public boolean getWantsAllOnMoveCalls() {
    return false;
  }

  @Override
  public Bundle getExtras() {
    return Bundle.EMPTY;
  }

  @Override
  public Bundle respond(Bundle extras) {
    return Bundle.EMPTY;
  }

  @Override
  public int getType(int columnIndex) {
    synchronized (selfOperationsLock) {
      checkPosition();
      return internalGetType(columnIndex);
    }
  }

  protected AbstractCursor() {

  }

  /**
   * Relays ContentResolver callbacks to the cursor. The cursor is held weakly, so registration
   * does not keep an otherwise unreachable cursor alive; after collection, changes are dropped.
   */
  static protected class SelfContentObserver extends ContentObserver {
    WeakReference<AbstractCursor> cursorRef;

    public SelfContentObserver(AbstractCursor cursor) {
      super(null);
      cursorRef = new WeakReference<>(cursor);
    }

    @Override
    public boolean deliverSelfNotifications() {
      return false;
    }

    @Override
    public void onChange(boolean selfChange) {
      AbstractCursor cursor = cursorRef.get();
      if (cursor != null) {
        // Forwards false regardless, so the cursor dispatches to its content observers but never
        // re-notifies the URI from here.
        cursor.onChange(false);
      }
    }
  }

  protected static final int UNDEFINED = -1;

  protected boolean inRow = false;
  protected int rowsCount;

  protected boolean deactivated = false;
  protected int localPosition = UNDEFINED;

  /**
   * dataSetObservable receives changed and invalidated events from requeryInternal and close;
   * contentObservable receives changes from onChange.
   */
  protected final DataSetObservable dataSetObservable = new DataSetObservable();
  protected final ContentObservable contentObservable = new ContentObservable();

  protected ContentObserver selfObserver;
  protected boolean selfObserverRegistered;
  protected ContentResolver contentResolver;
  protected Uri notifyUri;
  /**
   * Guards the self-observer fields; relaying a URI notification takes only this lock, not
   * selfOperationsLock.
   */
  protected final Object selfObserverLock = new Object();

  protected final Object selfOperationsLock = new Object();

  /**
   * Subclass hooks, almost all reached with selfOperationsLock held; moveToLast's count and
   * unregisterContentObserver's closed check run without it.
   */
  abstract protected int internalRowsCount();

  abstract protected int internalMoveTo(int position);

  abstract protected byte[] internalGetBlob(int columnIndex);

  abstract protected String internalGetString(int columnIndex);

  /**
   * Both Number hooks must return non-null, since the getters call their value methods directly.
   */
  abstract protected Number internalGetInt64(int columnIndex);

  abstract protected Number internalGetDouble(int columnIndex);

  abstract protected boolean internalGetIsNull(int columnIndex);

  abstract protected int internalGetColumnCount();

  abstract protected String internalGetColumnName(int columnIndex);

  abstract protected String[] internalGetColumnNames();

  abstract protected int internalGetColumnIndex(String columnName);

  abstract protected int internalGetType(int columnIndex);

  abstract protected boolean internalIsClosed();

  abstract protected void internalRequery();

  abstract protected void internalDeactivate();

  abstract protected void internalClose();

  protected void checkState() {
    if (internalIsClosed()) {
      throw new IllegalStateException("Cursor is Closed");
    }
    if (deactivated) {
      throw new IllegalStateException("Cursor is Deactivated");
    }
  }

  protected void resetCursorMembers() {
    rowsCount = -1;
    localPosition = UNDEFINED;
    inRow = false;
  }

  protected void notifyDataSetChange() {
    dataSetObservable.notifyChanged();
  }

  protected void notifyInvalidate() {
    dataSetObservable.notifyInvalidated();
  }

  protected void checkPosition() {
    if (!inRow) {
      // Reports position and count, e.g. (5, 5) after moving past the last of five rows.
      throw new CursorIndexOutOfBoundsException(localPosition, internalRowsCount());
    }
  }

  protected void deactivateInternal() {
    if (selfObserver != null) {
      if ((contentResolver != null) && (true == selfObserverRegistered)) {
        contentResolver.unregisterContentObserver(selfObserver);
        selfObserverRegistered = false;
      }
    }
  }

  /**
   * Re-registers the self observer if deactivateInternal removed it, reusing the URI from
   * setNotificationUri, then signals data-set observers.
   */
  protected void requeryInternal() {
    if ((selfObserver != null) && (contentResolver != null)) {
      if (!selfObserverRegistered) {
        contentResolver.registerContentObserver(notifyUri, true,
            selfObserver);
        selfObserverRegistered = true;
      }
    }

    notifyDataSetChange();
  }

  /**
   * Client content observers always hear the change; the URI is re-notified only for self changes,
   * passing selfObserver so the resolver does not echo it back.
   */
  protected void onChange(boolean selfChange) {
    synchronized (selfObserverLock) {
      contentObservable.dispatchChange(selfChange);
      if ((notifyUri != null) && (contentResolver != null) && selfChange) {
        contentResolver.notifyChange(notifyUri, selfObserver);
      }
    }
  }

  protected boolean boundsIsOK(int position) {
    // Valid rows run from 0 to count - 1; with 3 rows, 2 passes and 3 fails.
    return position >= 0 && position < internalRowsCount();
  }
}
