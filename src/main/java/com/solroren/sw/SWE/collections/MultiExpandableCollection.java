/*
 * Shows several observable planes as one flat observable list that forms a collapsible tree, with
 * one plane per tree level and rows built lazily. Children of a level's item are found by parent
 * id in the next plane. An IdxNode keeps its children in mBranch and splices them into mIndexes
 * when it expands. An IdxReader placeholder stands in for the children not yet read. size() counts
 * those unread rows, and index() reads placeholders forward until the asked position is built. A
 * change in any plane rebuilds the tree through reset(), so every expanded state is lost.
 */
package com.solroren.sw.SWE.collections;

import com.solroren.sw.SWE.templates.MultiLevelLayout;

import gueei.binding.IObservable;
import gueei.binding.Observer;
import gueei.binding.collections.ObservableCollection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

public class MultiExpandableCollection<T extends IId & IChildCount> extends ObservableCollection<T> {

	/**
	 * Sentinel returned when no active reader has rows left to read, so the gap loop in index()
	 * never runs.
	 */
	protected static final int MAX_INT = 0x7FFFFFFF;
	
	/**
	 * Flat visible list; a reader entry occupies one slot but stands for all of its unread rows.
	 */
	protected final List<IIndexExpandable> mIndexes;

	protected final List<IdxReader> mLazyReaders;

	/**
	 * Sum over active readers of (unread - 1), the rows hidden behind reader slots; size() adds it
	 * to mIndexes.size().
	 */
	protected int mUnreadByActiveReadersCount = 0;

	protected boolean mIsEmpty;

	/**
	 * Hidden root at level -1 whose children are plane 0; it is never itself in mIndexes.
	 */
	protected IdxNode mSuperNode = null; 

	protected final Observer mPlanesObserver;
	protected final ArrayList<PlaneObservable<T>> mPlanes;

	public MultiExpandableCollection(List<ObservableCollection<T>> sourcesList) {
		mIndexes = new LinkedList<IIndexExpandable>();
		mLazyReaders = new LinkedList<MultiExpandableCollection<T>.IdxReader>();
		mPlanes = new ArrayList<PlaneObservable<T>>();
		mPlanesObserver = new Observer() {

			@Override
			public void onPropertyChanged(IObservable<?> prop,
					Collection<Object> initiators) {
				// Rebuild before notifying, so listeners read the new size and rows.
				reset();
				notifyCollectionChanged(null);
			}
		};

		for (ObservableCollection<T> srcItem : sourcesList) {
			PlaneObservable<T> plane = new PlaneObservable<T>(srcItem);
			plane.subscribe(mPlanesObserver);
			mPlanes.add(plane);
		}
		reset();
	}

	public int getLevelsCount() {
		return mPlanes.size();
	}
	
	public IIndexExpandable getIndexInfo(int position) {
		return index(position);
	}

	@Override
	public void onLoad(int position) {
	}

	@Override
	public T getItem(int position) {
		IIndexExpandable item = index(position);
		return mPlanes.get(item.getLevel()).getItemAt(item.getLevelPosition());
	}

	@Override
	public long getItemId(int position) {
		return getItem(position).getId(position);
	}

	@Override
	public Class<T> getComponentType() {
		return mPlanes.get(0).getItemType();
	}

	public Class<?> getLevelComponentType(int level) {
		return mPlanes.get(level).getItemType();
	}

	@Override
	public int size() {
		// Example: after reset over 3 top items, mIndexes holds one reader with 3 unread, so size
		// is 1 + 2 = 3.
		return mIsEmpty ? 0 : mIndexes.size() + mUnreadByActiveReadersCount;
	}

	protected void reset() {
		checkIfEmpty();
		mIndexes.clear();
		mLazyReaders.clear();
		// Built over plane 0 and expanded at once, so top-level rows are visible by default.
		// indexOf returns -1 for the root, so its branch lands at index 0.
		mSuperNode = new IdxNode(-1, 0, mPlanes.get(0).size(), null);
		mUnreadByActiveReadersCount = 0;
		mSuperNode.expand();
	}

	protected void checkIfEmpty() {
		mIsEmpty = false;
		for (PlaneObservable<T> plane : mPlanes) {
			if (plane.isEmpty()) {
				// One empty plane makes the whole collection report size 0.
				mIsEmpty = true;
				break;
			}
		}
	}

	/**
	 * Reads rows from the earliest reader until position lies before any reader with hidden rows.
	 * Each read inserts one item before the reader, so gapeIndex++ keeps pointing at it. Trace
	 * over 3 top items and index(1): [R3] → [i0,R2] → [i0,i1,R1], the count drops to 0, and the
	 * result is i1. The final getCoordinates matters when position hits a reader with exactly 1
	 * unread: that read replaces the reader with its last item.
	 */
	protected IIndexExpandable index(int position) {
		int gapeIndex;
		for (gapeIndex = getReadGapeFirstIndex(); position >= gapeIndex; gapeIndex = getReadGapeFirstIndex()) {
			IdxReader nearReader = (IdxReader) mIndexes.get(gapeIndex);
			for (; position >= gapeIndex && nearReader.mUnreadCount > 0; gapeIndex++) {
				nearReader.getCoordinates();
			}
		}
		IIndexExpandable resultNode = mIndexes.get(position);
		return resultNode.getCoordinates();
	}

	protected int getReadGapeFirstIndex() {
		if (mUnreadByActiveReadersCount == 0) {
			return MAX_INT;
		}
		// Takes the active reader that sits earliest in the flat list, whatever the expand order.
		int firstIndex = MAX_INT;
		for (IdxReader reader : mLazyReaders) {
			int readerIndex = mIndexes.indexOf(reader);
			if (readerIndex < firstIndex) {
				firstIndex = readerIndex;
			}
		}
		return firstIndex;
	}

	protected MultiLevelLayout.PositionToLevelConverter getPositionToLevelConverter() {
		return new MultiLevelLayout.PositionToLevelConverter() {

			@Override
			public int getLevel(int position) {
				return index(position).getLevel();
			}
		};
	}
	
	public int positionOf(IIndexExpandable item) {
		return mIndexes.indexOf(item);
	}

	class IdxReader extends IdxItem {

		protected int mUnreadCount;

		public IdxReader(int level, int nextReadPosition, int unreadCount,
				IIndexExpandable parentNode) {
			super(level, nextReadPosition, parentNode);
			mUnreadCount = unreadCount;
		}

		/**
		 * Rows on the last level are always plain items, whatever the model reports. Other rows
		 * become nodes only if they have children. The new row goes before the reader in both
		 * mIndexes and the parent's mBranch, so both lists keep the same order.
		 */
		protected IIndexExpandable createItem(IChildCount father) {
			IIndexExpandable result;
			int childCount = (mLevel == mPlanes.size() - 1) ? 0 : father
					.getChildCount();
			if (childCount == 0) {
				result = new IdxItem(mLevel, mPosition, mParentNode);
				insertIntoList(mIndexes, result);
				insertIntoList(((MultiExpandableCollection.IdxNode) mParentNode).mBranch, result);
			} else {
				result = new IdxNode(mLevel, mPosition, childCount, mParentNode);
				insertIntoList(mIndexes, result);
				insertIntoList(((MultiExpandableCollection.IdxNode) mParentNode).mBranch, result);
			}
			mPosition++;
			mUnreadCount--;
			// With one unread left the reader contributed 0 to the hidden count; the item that
			// replaces it keeps size unchanged.
			if (mUnreadCount == 0) {
				mLazyReaders.remove(this);
				mIndexes.remove(this);
				((MultiExpandableCollection.IdxNode) mParentNode).mBranch.remove(this);
				((MultiExpandableCollection.IdxNode) mParentNode).mReader = null;
			} else {
				// The reader's slot now covers one row fewer, and that row sits in mIndexes
				// instead.
				mUnreadByActiveReadersCount--;
			}
			return result;
		}

		protected void insertIntoList(List<IIndexExpandable> list, IIndexExpandable idxItem) {
			int readerIndex = list.indexOf(this);
			list.add(readerIndex, idxItem);
		}

		@Override
		public IIndexExpandable getCoordinates() {
			// Reads the model at the next unread position and turns it into a row.
			T father = mPlanes.get(mLevel).getItemAt(mPosition);
			return createItem(father);
		}
	}

	class IdxNode extends IdxItem {

        /**
         * The node's children in display order, including its reader while rows remain unread. The
         * branch survives collapse, so re-expanding reuses the rows already built.
         */
        protected final LinkedList<IIndexExpandable> mBranch = new LinkedList<IIndexExpandable>();
		protected boolean mExpanded;
		protected int mFirstChildPosition;

		protected final int mChildCount;
		protected MultiExpandableCollection<T>.IdxReader mReader;

		public IdxNode(int level, int position, int childCount,
				IIndexExpandable parentNode) {
			super(level, position, parentNode);
			mExpanded = false;
			mChildCount = childCount;
			calculateFirstChildPosition();
			// The reader starts at the first child's index in the next plane and covers childCount
			// consecutive items.
			mReader = new IdxReader(mLevel + 1, mFirstChildPosition, childCount, this);
			mBranch.add(mReader);
		}

		/**
		 * Scans the child plane from the start until a child's parent id equals this item's id. It
		 * stops early once parent ids exceed it, relying on children ordered by parent id. If no
		 * match is found, mFirstChildPosition stays 0.
		 */
		protected void calculateFirstChildPosition() {
			if (-1 == mLevel || mLevel + 1 == mPlanes.size() || mChildCount == 0) {
				return;
			}
			long parentsId = mPlanes.get(mLevel).getItemAt(mPosition).getId(mPosition);
			PlaneObservable<T> childPlane = mPlanes.get(mLevel + 1);
			childPlane.resetReadPosition();
			while (true) {
				T child = childPlane.getItem();
				if (null == child) {
					return;
				}
				long realParentId = child.getParentId();
				if (parentsId == realParentId) {
					mFirstChildPosition = childPlane.getReadPosition();
					return;
				}
				if (parentsId < realParentId) {
					return;
				}
			}
		}

		protected boolean collapse() {
			boolean stateChanged;
			if (stateChanged = mExpanded) {
				mExpanded = false;
				// Children collapse first, so their rows leave mIndexes and a later expand shows
				// them collapsed.
				collapseSubNodes();
				collapseSelf();
			}
			return stateChanged;
		}

		protected void collapseSelf() {
			if (mReader != null) {
				mLazyReaders.remove(mReader);
				// Undoes exactly what expand() added to the hidden count.
				mUnreadByActiveReadersCount -= mReader.mUnreadCount - 1;
			}
			mIndexes.removeAll(mBranch);
		}

		protected void collapseSubNodes() {
			ListIterator<IIndexExpandable> iterator;
			IIndexExpandable wanted;
			iterator = mBranch.listIterator();
			while (iterator.hasNext()) {
				wanted = iterator.next();
				if (!(wanted instanceof MultiExpandableCollection.IdxNode)) {
					continue;
				}
				((IdxNode) wanted).collapse();
			}
		}

		protected boolean expand() {
			boolean stateChanged;
			if (stateChanged = !mExpanded) {
				mExpanded = true;
				if (mReader != null) {
					// Only expanded nodes' readers take part in lazy reading.
					mLazyReaders.add(0, mReader);
					mUnreadByActiveReadersCount += mReader.mUnreadCount - 1;
				}
                // Children go right after this node; for the root, indexOf is -1, giving index 0.
                mIndexes.addAll(mIndexes.indexOf(this)+1, mBranch);
			}
			return stateChanged;
		}

		@Override
		public boolean changeExpandedState() {
			return mExpanded ? collapse() : expand();
		}

		@Override
		public boolean isExpandable() {
			return mChildCount > 0;
		}

		@Override
		public boolean isExpanded() {
			return mExpanded;
		}

		@Override
		public int getChildCount() {
			return mChildCount;
		}
	}

	class IdxItem implements IIndexExpandable {

        protected final IIndexExpandable mParentNode;
		protected int mLevel;
		protected int mPosition;

		public IdxItem(int level, int position, IIndexExpandable parentNode) {
			mLevel = level;
			mPosition = position;
			mParentNode = parentNode;
		}

		@Override
		public IIndexExpandable getCoordinates() {
			return this;
		}

		@Override
		public boolean changeExpandedState() {
			return false;
		}

		@Override
		public boolean isExpandable() {
			return false;
		}

		@Override
		public boolean isExpanded() {
			return false;
		}

		@Override
		public int getLevel() {
			return mLevel;
		}

		@Override
		public int getLevelPosition() {
			return mPosition;
		}

		@Override
		public int getChildCount() {
			return 0;
		}

		@Override
		public IIndexExpandable getParent() {
			return mParentNode;
		}
	}
}
