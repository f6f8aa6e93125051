/*
 * Binds a MultiExpandableCollection to a list, building each row as a checkable horizontal layout:
 * an expand indicator followed by the row layout inflated for the row's level. Rows bind through
 * one cached model reflector per level and a mapper kept in the view tag; the mapper is rebuilt
 * when a recycled view held a different model class. Tapping an indicator flips that node,
 * refreshes the list, scrolls so the new children show, and moves the list's checked position so
 * the same row stays checked.
 */
package com.solroren.sw.SWE.collections;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.CheckedTextView;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.solroren.sw.SWE.templates.MultiLevelLayout;
import com.solroren.sw.SWE.widget.OnDataChangeListener;

import gueei.binding.AttributeBinder;
import gueei.binding.Binder;
import gueei.binding.collections.CollectionAdapter;
import gueei.binding.collections.LazyLoadRowModel;
import gueei.binding.collections.ObservableMapper;
import gueei.binding.utility.CachedModelReflector;
import gueei.binding.utility.IModelReflector;
import gueei.binding.viewAttributes.templates.Layout;

public class MultiExpandableCollectionAdapter extends CollectionAdapter {

	/**
	 * Taken from the theme's expandable-list group indicator in its expanded and first states.
	 */
	private final Drawable mExpandedDrawable;
	private final Drawable mCollapsedDrawable;
	private final int mIndicatorWidth;
	/**
	 * Told the checked position after each expand or collapse that was allowed.
	 */
	private OnDataChangeListener listener;

	private final int mIndicatorHeight;

	protected final IModelReflector[] mReflectors;

	protected View.OnClickListener mItemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View clickedView) {
			// The tag holds the row's index, set in setItemViewIndicator for expandable rows only.
			IIndexExpandable index = (IIndexExpandable) clickedView.getTag();
			
			// Indicator → row layout → list; the click only takes effect when the row sits
			// directly in a ListView.
			View parentView = ((View) clickedView.getParent().getParent());
			if(parentView instanceof ListView){
				int checkedPosition = ((ListView)parentView).getCheckedItemPosition();
				Log.i("ml spin 1", checkedPosition+"");
				IIndexExpandable currentCheckedIndex = ((MultiExpandableCollection<?>)mCollection).index(checkedPosition);
				boolean allowChangeExpandedState = canChangeExpandState(index, currentCheckedIndex);
				if(allowChangeExpandedState){
					index.changeExpandedState();
					// The adapter is refreshed before scrolling, so the list knows the new row
					// count.
					notifyDataSetChanged();
					scrollToShowChildren(index, (ListView)parentView, currentCheckedIndex);
					
					if (listener != null)
						listener.onDataChange(null,((ListView)parentView).getCheckedItemPosition());
					Log.i("ml spin 2", "" + ((ListView)parentView).getCheckedItemPosition());
				}
			}
		}
	};
	/**
	 * Pixels of padding on each side of the indicator.
	 */
	private static int RIGHT_PADDING = 10;
	private static float HEIGHT_INCREASE_COEFICIENT = 1.3f;
	
	public void setonDChange(OnDataChangeListener listener){
		this.listener = listener; 
	}
	
	// An expanded node can't be collapsed while the checked row lies inside it
	private boolean canChangeExpandState(IIndexExpandable idx, IIndexExpandable checkedIdx){
		// Expanding is always allowed, and so is collapsing the checked node itself. Otherwise the
		// checked row's ancestors are walked up to the root, whose parent is null.
		if(!idx.isExpanded() || idx == checkedIdx)
			return true;
		
		IIndexExpandable checkedParent = checkedIdx;
		while(checkedParent != null){
			if(idx == checkedParent)
				return false;
			checkedParent = checkedParent.getParent();
		}
		return true;
	}

	public MultiExpandableCollectionAdapter(Context context,
			MultiExpandableCollection<?> collection, Layout layout,
			Layout dropDownLayout, Filter filter) throws Exception {
		this(context, createCachedModelReflectors(collection), collection, layout, dropDownLayout, filter);
	}

	public MultiExpandableCollectionAdapter(Context context, MultiExpandableCollection<?> collection,
			Layout layout, Layout dropDownLayout) throws Exception {
		this(context, createCachedModelReflectors(collection), collection, layout, dropDownLayout);
	}

	public MultiExpandableCollectionAdapter(Context context,
			IModelReflector[] reflectors,
			MultiExpandableCollection<?> collection, Layout layout,
			Layout dropDownLayout) throws Exception {

		this(context, reflectors, collection, layout, dropDownLayout, null);
	}
	
	public MultiExpandableCollectionAdapter(Context context,
			IModelReflector[] reflectors,
			MultiExpandableCollection<?> collection, Layout layout,
			Layout dropDownLayout, Filter filter) throws Exception {

		// No reflector goes to the base class; rows use the per-level mReflectors instead.
		super(context, null, collection, layout, dropDownLayout, filter, null);

		mReflectors = reflectors;

		// The layout must be a MultiLevelLayout; it asks the collection for each position's level
		// to pick the row layout.
		final MultiLevelLayout ml = (MultiLevelLayout) mLayout;
		
		ml.setPositionToLevelConverter(collection.getPositionToLevelConverter());
		
		StateListDrawable sld = initGroupIndicator();
		sld.setState(new int[] { android.R.attr.state_expanded });
		mExpandedDrawable = sld.getCurrent();
		sld.setState(new int[] { android.R.attr.state_first });
		mCollapsedDrawable = sld.getCurrent();
		// The size comes from the drawable for the last state set, the collapsed one.
		mIndicatorWidth = sld.getCurrent().getMinimumWidth();
		mIndicatorHeight = sld.getCurrent().getMinimumHeight();
	}

	@Override
	public void onVisibleChildrenChanged(int firstVisiblePosition,
			int visibleCount) {}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return createView(position, convertView, mLayout);
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return createView(position, convertView, mDropDownLayout);
	}

	/**
	 * Get the mapper attached to the row view
	 *
	 * @param convertView	A row view
	 * @return The attached mapper
	 */
	protected LevelObservableMapper getAttachedMapper(View convertView) {
		// Row views are keyed by the mapper class in the binder's view tag.
		return Binder.getViewTag(convertView).get(LevelObservableMapper.class);
	}

	/**
	 * Attach a mapper to the view as the ViewTag
	 *
	 * @param convertView	A row view
	 * @param mapper		A mapper
	 */
	@SuppressWarnings("unchecked")
	protected void putAttachedMapper(View convertView, LevelObservableMapper mapper) {
		Binder.getViewTag(convertView).put(LevelObservableMapper.class, mapper);
	}

	private void setItemViewIndicator(ViewGroup view, int position) {
		view.setPadding(0, 0, 0, 0);
		// Child 0 is the ImageView that prepareItemView adds first.
		ImageView indicatorView = (ImageView) view.getChildAt(0);
		
		indicatorView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		indicatorView.setAdjustViewBounds(true);
		
		IIndexExpandable index = (((MultiExpandableCollection<?>) mCollection).getIndexInfo(position));
		normIndicatorViewMargins(index.getLevel(), indicatorView);
		if (index.isExpandable()) {
			if (index.isExpanded()) {
				indicatorView.setImageDrawable(mExpandedDrawable);
			} else {
				indicatorView.setImageDrawable(mCollapsedDrawable);
			}
			indicatorView.setTag(index);
			indicatorView.setOnClickListener(mItemClickListener);
		} else {
			// Recycled views may carry a listener from an expandable row, so it is cleared.
			indicatorView.setOnClickListener(null);
			indicatorView.setImageDrawable(null);
		}
	}

	protected StateListDrawable initGroupIndicator() {
		Resources.Theme theme = mContext.getTheme();
		TypedValue tvReturned = new TypedValue();
		theme.resolveAttribute(android.R.attr.expandableListViewStyle, tvReturned, true);
		TypedArray arr = theme.obtainStyledAttributes(tvReturned.resourceId,
				new int[] { android.R.attr.groupIndicator });
		return (StateListDrawable) arr.getDrawable(0);
	}

	protected void normIndicatorViewMargins(int level, ImageView indicatorView) {

		// Example: indicator 32×40 at level 2 gives height (int)(40×1.3)=52 and left padding
		// 32×2+10=74, so deeper levels shift right by one indicator width each.
		LinearLayout.LayoutParams vLPs = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, (int)(mIndicatorHeight*HEIGHT_INCREASE_COEFICIENT));
		indicatorView.setLayoutParams(vLPs);
		indicatorView.setPadding(mIndicatorWidth*level+RIGHT_PADDING, 0, RIGHT_PADDING, 0);
	}

	protected View createView(final int position, final View convertView, final Layout layout) {
        View returnView = convertView;
		// Positions past the end return convertView untouched. Failures are printed, and
		// convertView is returned unprepared.
		if (position < mCollection.size()) {
			try {
				returnView = prepareItemView(returnView, position, layout);
				setItemViewIndicator((ViewGroup) returnView, position);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return returnView;
	}

	protected View prepareItemView(final View convertView, final int position, final Layout layout) {
		View returnView = convertView;
		mCollection.onLoad(position);
		Object model = mCollection.getItem(position);
		if ((mHelper != null) && !mHelper.isBusy()) {
			if (model instanceof LazyLoadRowModel) {
				((LazyLoadRowModel) model).display(mCollection, position);
			}
		}

		// The reflector is picked by the row's tree level, matching the array from
		// createCachedModelReflectors.
		IModelReflector modelReflector = mReflectors[((MultiExpandableCollection<?>) mCollection).index(position).getLevel()];
		LevelObservableMapper mapper;
		// Levels usually hold different model classes, so a recycled view from another level gets
		// a new view and mapper.
		if (convertView == null || ((mapper = getAttachedMapper(convertView)) == null) || 
				mapper.getModelType() != model.getClass()) {
			mapper = new LevelObservableMapper(model.getClass());
			mapper.startCreateMapping(modelReflector, model);
			CheckableLinearLayout cllView = new CheckableLinearLayout(mContext);
			cllView.setGravity(Gravity.CENTER_VERTICAL);
			Binder.InflateResult result = Binder.inflateView(mContext, layout.getLayoutId(position), cllView, false);
			// The root's background moves to the wrapper, and bound views become transparent so
			// the wrapper's look shows through.
			cllView.setBackgroundDrawable(result.rootView.getBackground());
			for(View view:result.processedViews){
				AttributeBinder.getInstance().bindView(mContext, view, mapper);
				view.setBackgroundColor(Color.TRANSPARENT);
			}
			ImageView indicatorView = new ImageView(mContext);
			cllView.addView(indicatorView);
			cllView.addView(result.rootView);
			// Called by hand because onFinishInflate runs only for views inflated from XML.
			cllView.initCheckable(cllView);
			mapper.endCreateMapping();
			putAttachedMapper(cllView, mapper);
			cllView.setPadding(result.rootView.getPaddingLeft(),result.rootView.getPaddingTop(), result.rootView.getPaddingLeft(), result.rootView.getPaddingBottom());
			cllView.setGravity(Gravity.CENTER_VERTICAL);
			returnView = cllView;			
		}		
		// Runs for new and recycled views alike, binding the mapper to this position's model.
		mapper.changeMapping(modelReflector, model);
		return returnView;
	}

	protected static IModelReflector[] createCachedModelReflectors(MultiExpandableCollection<?> collection) throws IllegalAccessException {
		int levelCount = collection.getLevelsCount();
		IModelReflector[] mReflectors=new IModelReflector[levelCount];
		// Index i holds the reflector for level i's component type.
		for (int i = 0; i < levelCount; i++) {
			mReflectors[i] = new CachedModelReflector<>(collection.getLevelComponentType(i));
		}
		return mReflectors;
	}

	// Scrolls so the expanded children become visible and keeps the checked row checked
	private void scrollToShowChildren(IIndexExpandable index, ListView adapterView, IIndexExpandable checkedIndex) {
		int currentCheckedPosition = adapterView.getCheckedItemPosition();
		int clickedViewPosition = ((MultiExpandableCollection<?>) mCollection).positionOf(index);
		int needToShow = index.getChildCount();
		int newCheckedPosition = currentCheckedPosition;
		// After an expand, needToShow rows were inserted below the clicked row, since subnodes
		// come back collapsed.
		if (index.isExpanded()) {
			int firstVisiblePosition = adapterView.getFirstVisiblePosition();
			int lastVisiblePosition = adapterView.getLastVisiblePosition();
			int visibleChildCount = lastVisiblePosition - firstVisiblePosition + 1;
			// Rows on screen below the clicked row.
			int possibleToShowWithoutScroll = lastVisiblePosition - clickedViewPosition;
			// the bottom row may be cut off by the list edge
			View bottomView = adapterView.getChildAt(lastVisiblePosition - firstVisiblePosition);
			if (bottomView == null || bottomView.getBottom() > adapterView.getHeight()) {
				possibleToShowWithoutScroll--;
				visibleChildCount--;
			}
			int willShowOnScreen = (needToShow >= visibleChildCount) ? visibleChildCount : needToShow;
			if (willShowOnScreen >= possibleToShowWithoutScroll) {
				// Example: visible 10..19 with the last row fully visible, click at 15, 6
				// children. possible = 4 and will = 6, so corrector = 5 and the list scrolls to
				// 20, with the last row as the bound.
				int corrector = willShowOnScreen + (possibleToShowWithoutScroll > 0 ? -1 : 0);
				corrector += (corrector >= visibleChildCount) ? -1 : 0;
				adapterView.smoothScrollToPosition(clickedViewPosition + corrector, mCollection.size() - 1);
			}
			// Rows inserted at or below the checked row leave its position unchanged; rows above
			// shift it down by the child count.
			if (clickedViewPosition >= currentCheckedPosition) {
				needToShow = 0;
			}
			newCheckedPosition += needToShow;
		} else {
			// canChangeExpandState kept the checked row outside the collapsed subtree, so it is
			// still in the list.
			newCheckedPosition = ((MultiExpandableCollection<?>) mCollection).positionOf(checkedIndex);
		}
		adapterView.setItemChecked(newCheckedPosition, true);
	}

	/**
	 * Delegates checked state to a CheckedTextView among its direct children. Without one, it
	 * reports unchecked and ignores set and toggle.
	 */
	public class CheckableLinearLayout extends LinearLayout implements Checkable{
		private CheckedTextView mCheckBox;

		@Override
		protected void onFinishInflate() {
			super.onFinishInflate();
			assignCheckable(findCheckable(this));
		}
		
		public CheckableLinearLayout(Context context) {
			super(context);
		}

		@Override
		public boolean isChecked() {
			return (mCheckBox != null && mCheckBox.isChecked());
		}

		@Override
		public void setChecked(boolean checked) {
			if (mCheckBox != null)
				mCheckBox.setChecked(checked);
		}

		@Override
		public void toggle() {
			if (mCheckBox != null)
				mCheckBox.toggle();
		}
		
		public void initCheckable(ViewGroup view){
			assignCheckable(findCheckable(view)); 
		}
		
		public void assignCheckable(CheckedTextView checkBox){
			mCheckBox = checkBox;
		}
		
		public CheckedTextView findCheckable(ViewGroup view){
			int childCount = view.getChildCount();
			CheckedTextView returnView = null;
			for(int i = 0; i < childCount; i++)
			{
				View child = getChildAt(i);
				if (child instanceof CheckedTextView)
					return (CheckedTextView) child;
			}
			return returnView;	
		}
	}

	protected class LevelObservableMapper extends ObservableMapper {

		/**
		 * Kept so that prepareItemView can tell whether a recycled row was built for the same
		 * model class.
		 */
		private final Class<?> mModelType;

		public LevelObservableMapper(Class<?> modelType) {
			mModelType = modelType;
		}

		public final Class<?> getModelType() {
			return mModelType;
		}
	}
}
