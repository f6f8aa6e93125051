// Stand-in for Android-Binding's gueei.binding.collections.TrackedCursorCollection (not served by any registry): a
// cursor collection that reloads its rows when the data under a content URI changes.
package gueei.binding.collections;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import gueei.binding.cursor.IRowModelFactory;
import gueei.binding.cursor.RowModel;

public class TrackedCursorCollection<T extends RowModel> extends CursorCollection<T> {
    private Context mContext;
    private final ContentObserver mContentObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override public void onChange(boolean selfChange) {
            if (mCursor != null && !mCursor.isClosed()) mCursor.requery();
            reset();
        }
    };

    public TrackedCursorCollection(Class<T> rowModelType) { super(rowModelType); }

    public TrackedCursorCollection(Class<T> rowModelType, IRowModelFactory<T> factory) { super(rowModelType, factory); }

    public void setContentObserverTrackingUri(Context context, Uri uri) {
        if (mContext != null) mContext.getContentResolver().unregisterContentObserver(mContentObserver);
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mContext.getContentResolver().registerContentObserver(uri, true, mContentObserver);
    }
}
