/*
 * Drives a drill-down list over a tree of nodes. The list shows the children of the current node,
 * fetched as a cursor from the data provider, while two header rows show where the user is.
 * mParentNodes is the path from the root node to the current node: a row click pushes a node, a
 * header-zero click pops one, and each change swaps the cursor through setCursor, which
 * re-attaches the adapter to the list. Header views are built lazily and their holders stored in
 * mHeaders, so getHeaderViewZero and getHeaderViewOne must run before onSelectedItem, selectHeader
 * or the click listeners touch them, and setListView must precede any cursor swap.
 */
package com.solroren.sw.core.toolbar.filter.ml_list;

import android.content.Context;
import android.database.Cursor;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.utils.Commons;
import com.solroren.sw.corelib.widget.CheckableLinearLayout;
import com.solroren.sw.core.db.collection.DbCollectionAdapter;

import java.util.ArrayList;
import java.util.List;

public class MLAdapter<T extends IMLWValueModel> extends DbCollectionAdapter<T>{

	/**
	 * Keys into mHeaders: the zero row shows the parent of the current node (or the root itself),
	 * the first row shows the current node.
	 */
	protected static final int ZERO_HEADER = 0;
	protected static final int FIRST_HEADER = 1;

    protected SparseArray<ViewHolder> 	mHeaders;
	protected CheckableLinearLayout 	mHeaderViewZero;
	protected CheckableLinearLayout 	mHeaderViewOne;
	protected ListView 					mListView;
	/**
	 * Path stack: index 0 is the zero node and the last element is the current node.
	 */
	protected List<T> 					mParentNodes = new ArrayList<T>();
	protected IDataProvider<T> 			mDataProvider;

    protected T mSelectedItem;
    /**
     * Fixed at construction: true only when the zero node exists and carries a non-null SQL
     * fragment.
     */
    protected boolean mHasSqlPart = false;

    /**
     * The zero node is fetched twice, once for the initial cursor handed to the superclass and
     * once to seed the path; a null zero node leaves the path empty, which initHVZero and the
     * header click handler check before reading it.
     */
    public MLAdapter(Context context, IDataProvider<T> dataProvider) {
		super(context, dataProvider.getQuery(dataProvider.getZeroNode()));
		mHeaders = new SparseArray<ViewHolder>();
        T zeroNode = dataProvider.getZeroNode();
        mHasSqlPart = zeroNode != null && zeroNode.getSQL() != null;
        if (zeroNode != null) {
            mParentNodes.add(zeroNode);
        }
		this.mDataProvider = dataProvider;
	}
	
	@Override
	protected View newView(ViewGroup parent, int position) {
		View v = LayoutInflater.from(mContext).inflate(R.layout.item_ml_row, null);
		// Child rows are inset by 70, more than header one (60) and header zero's root text (50),
		// so the rows read as nested under the headers.
		v.setPadding((int) Commons.getComplexUnitInPixels(mContext, 70, 1), 0, 0, 0);
		ViewHolder vh = new ViewHolder();
		vh.mImageNext = (ImageView) v.findViewById(R.id.item_ml_row_next);
		vh.mImagePrev = (ImageView) v.findViewById(R.id.item_ml_row_prev);
		vh.mHeaderCTV = (CheckedTextView) v.findViewById(R.id.item_ml_row_checkmark);
		vh.mValue = (TextView) v.findViewById(R.id.spinner_item_value);
		
		v.setTag(vh);
		
		return v;
	}
	
	@Override
	protected void bindView(View view, int position) {
		ViewHolder vh = (ViewHolder) view.getTag();
        vh.mValue.setText(getItem(position).getName());
        // The next arrow appears only for nodes with children, the same test onItemClickListener
        // uses to decide whether to load a deeper level.
        if (getItem(position).getChildCount() > 0) {
        	vh.mImageNext.setVisibility(View.VISIBLE);
        } else {
        	vh.mImageNext.setVisibility(View.GONE);
        }
	}

	@Override
	public void setCursor(Cursor cursor) {
		super.setCursor(cursor);
		mListView.setAdapter(this);
	}

	public View getHeaderViewZero() {
		// Header zero is built on first request and takes its text from the path at that moment,
		// so its first label is whatever the path ends with then.
		if (mHeaderViewZero == null) {
			initHVZero();
		}
		return mHeaderViewZero;
	}

	public View getHeaderViewOne() {
		if (mHeaderViewOne == null) {
			initHVOne();
		}
		return mHeaderViewOne;
	}

	public void setListView(ListView listView) {
		this.mListView = listView;
		// A leaf already selected when the list arrives has nothing to drill into, so the list is
		// hidden.
		if ((mSelectedItem != null) && (mSelectedItem.getChildCount() <= 0)) {
			mListView.setVisibility(View.GONE);
		}
	}

	public T getSelectedItem() {
		return this.mSelectedItem;
	}

	/**
	 * Only stores the selection; the path, headers and cursor stay as they are, but a later
	 * onSelectedItem with a node of the same id becomes a no-op because isEquals matches it.
	 */
	public void setSelectedItem(T selItem) {
		this.mSelectedItem = selItem;
	}
	
	@SuppressWarnings("unchecked")
	public void onSelectedItem(T selItem) {
		
		if (!isEquals(selItem, mSelectedItem)) {
			mParentNodes.clear();
			resetViewsState();
			T selected = null;
			if (selItem != null) {
				mParentNodes.add(mDataProvider.getZeroNode());
				List<? extends T> parents = mDataProvider.getParrents(selItem);
				if ((parents != null) && (parents.size() > 0)) {
					mParentNodes.addAll((List<? extends T>) parents);
				}
				selected = mParentNodes.get(mParentNodes.size() - 1);
				mSelectedItem = selected;
				if (mParentNodes.size() > 1) {
					mHeaderViewOne.setVisibility(View.VISIBLE);
					mHeaderViewOne.setChecked(true);
					mHeaders.get(FIRST_HEADER).setText(selected.getName(), mHeaderViewOne);
					mHeaders.get(ZERO_HEADER).setText(mParentNodes.get(mParentNodes.size() - 2).getName(), mHeaderViewZero);
					mHeaders.get(ZERO_HEADER).mImagePrev.setVisibility(View.VISIBLE);
					// A selected leaf leaves an empty level, so the list is hidden but keeps its
					// space.
					if ((selected.getChildCount() <= 0) && (mListView != null)) {
						mListView.setVisibility(View.INVISIBLE);
					}
				} else {
					mHeaders.get(ZERO_HEADER).setText(selected.getName(), mHeaderViewZero);
					mHeaders.get(ZERO_HEADER).mImagePrev.setVisibility(View.GONE);
				}
			} else {
				selected = mDataProvider.getZeroNode();
				mParentNodes.add(mDataProvider.getZeroNode());
				// Header updates here are guarded, so a reset to the root works even before header
				// zero has been built; the non-null branch above has no such guard.
				if (mHeaders.get(ZERO_HEADER) != null) {
					mHeaders.get(ZERO_HEADER).setText(mParentNodes.get(0).getName(), mHeaderViewZero);
					mHeaders.get(ZERO_HEADER).mValue.setPadding((int) Commons.getComplexUnitInPixels(mContext, 50, 1), 0, 0, 0);
					mHeaderViewZero.setChecked(true);
					mHeaders.get(ZERO_HEADER).mImagePrev.setVisibility(View.GONE);
				}
			}
			// The cursor is swapped only once a list is attached, because setCursor dereferences
			// it.
			if (mListView != null) {
				setCursor(mDataProvider.getQuery(selected));
			}
		}
	}
	
	/**
	 * Checks or unchecks header zero and shows or hides its checkmark to match; header zero must
	 * already exist.
	 */
	public void selectHeader(boolean state) {
		mHeaderViewZero.setChecked(state);
		mHeaders.get(0).mHeaderCTV.setVisibility(state ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * Pops one level and loads the parent's children. Trace: path [root, A, B] pops to [root, A],
	 * loads A's children, header zero shows root and header one shows A; [root, A] pops to [root],
	 * hides header one and checks header zero; at [root] nothing is popped, header zero is checked
	 * and the data is invalidated. The list is always made visible again, undoing any leaf hiding.
	 */
	private View.OnClickListener onHeaderClickListener = new View.OnClickListener() {
		@SuppressWarnings("unchecked")
		public void onClick(View v) {
			if (!mParentNodes.isEmpty()) {
				mListView.setVisibility(View.VISIBLE);
				if (mParentNodes.size() > 1) {
					mParentNodes.remove(mParentNodes.size() - 1);
					T singleParent = mParentNodes.get(mParentNodes.size() - 1);
					setCursor(mDataProvider.getQuery(singleParent));
					if (mParentNodes.size() > 1) {
						mHeaders.get(ZERO_HEADER).setText(mParentNodes.get(mParentNodes.size() - 2).getName(), mHeaderViewZero);
						mHeaders.get(FIRST_HEADER).setText(singleParent.getName(), mHeaderViewOne);
					} else {
						mHeaders.get(ZERO_HEADER).mImagePrev.setVisibility(View.GONE);
						mHeaders.get(ZERO_HEADER).mValue.setPadding((int) Commons.getComplexUnitInPixels(mContext, 50, 1), 0, 0, 0);
						mHeaderViewOne.setVisibility(View.GONE);
						mHeaderViewZero.setChecked(true);
						mHeaders.get(ZERO_HEADER).mHeaderCTV.setVisibility(View.VISIBLE);
						mHeaders.get(ZERO_HEADER).setText(singleParent.getName(), mHeaderViewZero);
					}
				} else {
					mHeaderViewZero.setChecked(true);
					mHeaders.get(ZERO_HEADER).mHeaderCTV.setVisibility(View.VISIBLE);
					mHeaderViewOne.setVisibility(View.GONE);
					notifyDataSetInvalidated();
				}
				mSelectedItem = mParentNodes.get(mParentNodes.size() - 1);
			}
		}
	};

	/**
	 * Pushes the tapped node, shows the previous node in header zero and the tapped node in header
	 * one, and loads its children only if it has any, otherwise hiding the list. A tapped leaf is
	 * still pushed, so the next header click pops it and reloads the level that was showing.
	 */
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @SuppressWarnings("unchecked")
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            mHeaders.get(ZERO_HEADER).mImagePrev.setVisibility(View.VISIBLE);
            mHeaders.get(ZERO_HEADER).mValue.setPadding(0, 0, 0, 0);
            T nextParent = getItem(position);
            mParentNodes.add(nextParent);
            mHeaderViewOne.setVisibility(View.VISIBLE);
            mHeaderViewZero.setChecked(false);
            mHeaderViewOne.setChecked(true);
            mHeaders.get(ZERO_HEADER).mHeaderCTV.setVisibility(View.INVISIBLE);
            mHeaders.get(ZERO_HEADER).setText(mParentNodes.get(mParentNodes.size() - 2).getName(), mHeaderViewZero);
            mHeaders.get(FIRST_HEADER).setText(nextParent.getName(), mHeaderViewOne);
            if (nextParent.getChildCount() > 0) {
                setCursor(mDataProvider.getQuery(nextParent));
            } else {
                mListView.setVisibility(View.INVISIBLE);
            }
            mSelectedItem = nextParent;
        }
    };

	public final AdapterView.OnItemClickListener getOnItemClickListener() {
		return onItemClickListener;
	}

	public final View.OnClickListener getOnClickListener() {
		return onHeaderClickListener;
	}

	/**
	 * View state is reset only when a list is attached, and then both headers must exist; the
	 * selection is cleared in every case.
	 */
	protected void resetViewsState() {
		if (mListView != null) {
			mListView.setVisibility(View.VISIBLE);
			mHeaderViewZero.setChecked(false);
			mHeaderViewOne.setVisibility(View.GONE);
			mHeaderViewOne.setChecked(false);
		}
		mSelectedItem = null;
	}

	/**
	 * Header zero reflects the end of the path: a node without a parent gets its text inset by 50
	 * and no back arrow, any other node gets the back arrow.
	 */
	protected void initHVZero() {
		ViewHolder vh = new ViewHolder();
		mHeaderViewZero = (CheckableLinearLayout) LayoutInflater.from(mContext).inflate(R.layout.item_ml_row, null);
		vh.mValue = (TextView) mHeaderViewZero.findViewById(R.id.spinner_item_value);
		vh.mImagePrev = (ImageView) mHeaderViewZero.findViewById(R.id.item_ml_row_prev);
		vh.mImageNext = (ImageView) mHeaderViewZero.findViewById(R.id.item_ml_row_next);
		vh.mHeaderCTV = (CheckedTextView) mHeaderViewZero.findViewById(R.id.item_ml_row_checkmark);
		if (!mParentNodes.isEmpty()) {
			IMLWValueModel singleParent = mParentNodes.get(mParentNodes.size() - 1);
			vh.setText(singleParent.getName(), mHeaderViewZero);
			if (!singleParent.hasParent()) {
                vh.mValue.setPadding((int) Commons.getComplexUnitInPixels(mContext, 50, 1), 0, 0, 0);
            } else {
				vh.mImagePrev.setVisibility(View.VISIBLE);
			}
		}
		mHeaders.put(ZERO_HEADER, vh);
	}

	/**
	 * Header one starts hidden with its checkmark shown; it becomes visible only once the path
	 * goes deeper than the root.
	 */
	protected void initHVOne() {
		ViewHolder vh = new ViewHolder();
		mHeaderViewOne = (CheckableLinearLayout) LayoutInflater.from(mContext).inflate(R.layout.item_ml_row, null);
		mHeaderViewOne.setPadding((int) Commons.getComplexUnitInPixels(mContext, 60, 1), 0, 0, 0);
		mHeaderViewOne.setClickable(true);
		mHeaderViewOne.setVisibility(View.GONE);
		vh.mValue = (TextView) mHeaderViewOne.findViewById(R.id.spinner_item_value);
		vh.mImagePrev = (ImageView) mHeaderViewOne.findViewById(R.id.item_ml_row_prev);
		vh.mImageNext = (ImageView) mHeaderViewOne.findViewById(R.id.item_ml_row_next);
		vh.mHeaderCTV = (CheckedTextView) mHeaderViewOne.findViewById(R.id.item_ml_row_checkmark);
		vh.mHeaderCTV.setVisibility(View.VISIBLE);
		mHeaders.put(FIRST_HEADER, vh);
	}

	/**
	 * Compares by id; any exception, such as a null model or a null id, yields false, so a null
	 * selection never counts as equal.
	 */
	protected boolean isEquals(T modelOne, T modelTwo) {
		boolean res = false;
		try {
			res = modelOne.getId().equals(modelTwo.getId());
		} catch (Exception e) {
		}
		return res;
	}
	
	protected class ViewHolder {
		public ImageView mImageNext;
		public ImageView mImagePrev;
        public TextView  mValue;
		public CheckedTextView mHeaderCTV;
		
		/**
		 * Each text change also replays the grow animation on the whole row passed in.
		 */
		public void setText(String text, View parent) {
			mValue.setText(text);
			Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.grow_from_bottom);
	        parent.startAnimation(animation);
		}
	}

    public boolean isSupportSqlExpression() {
        return mHasSqlPart;
    }
}
