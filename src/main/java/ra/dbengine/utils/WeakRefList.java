/*
 * Holds elements through weak references; size, contains, remove and asArray first purge cleared
 * references. Matching is by identity, not equals, duplicates are allowed, and remove drops only
 * the first match.
 */
package ra.dbengine.utils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A list that holds its elements weakly; collected elements drop out.
 */
public class WeakRefList<T> {
	private final List<WeakReference<T>> mItems = new ArrayList<>();

	public synchronized void add(T item) {
		mItems.add(new WeakReference<>(item));
	}

	public synchronized boolean contains(T item) {
		return indexOf(item) >= 0;
	}

	public synchronized void remove(T item) {
		int i = indexOf(item);
		if (i >= 0) {
			mItems.remove(i);
		}
	}

	public synchronized int size() {
		purge();
		return mItems.size();
	}

	public synchronized T[] asArray(T[] array) {
		purge();
		List<T> items = new ArrayList<>();
		for (WeakReference<T> ref : mItems) {
			T item = ref.get();
			if (item != null) {
				items.add(item);
			}
		}
		return items.toArray(array);
	}

	private int indexOf(T item) {
		purge();
		for (int i = 0; i < mItems.size(); i++) {
			// Identity comparison; cleared references were purged just before, so a null item is
			// never found.
			if (mItems.get(i).get() == item) {
				return i;
			}
		}
		return -1;
	}

	private void purge() {
		for (Iterator<WeakReference<T>> it = mItems.iterator(); it.hasNext(); ) {
			if (it.next().get() == null) {
				it.remove();
			}
		}
	}
}
