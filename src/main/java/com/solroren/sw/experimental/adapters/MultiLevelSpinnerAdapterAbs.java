package com.solroren.sw.experimental.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.utils.mlcollection.MLItem;
import com.solroren.sw.SWE.utils.mlcollection.MLList;
import com.solroren.sw.SWE.widget.adapters.ISpinnerWidgetAdapter;

import ra.dbengine.interfaces.ChangeListener;

/**
 * Base adapter class for MultiLevel spinner.
 */
public abstract class MultiLevelSpinnerAdapterAbs extends 
										BaseAdapter 	implements ChangeListener, ISpinnerWidgetAdapter {
	/**
	 * Value of mEventPosition when no expand or collapse event is pending.
	 */
	private static final int NOTHING 	= -1;
	/**
	 * Indent per tree level in pixels; a level-2 item gets a left margin of 60.
	 */
	private static final int LEFT_MARGIN 	= 30;
	protected Context mContext;
	protected MLList mList;
	protected Drawable mExpandedDrawable, mCollapsedDrawable;
	protected boolean mEventIsExpandEvent;
	protected int mEventItemSubItemsCount;

	/**
	 * Clicks on the checkbox and the selection area are forwarded as a ListView item click. The
	 * row position comes from the tag set in getView.
	 */
	protected View.OnClickListener mSelectionClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			int action_position = (Integer) view.getTag();
			mListView.performItemClick(null, action_position, 0);
		}
	};
	/**
	 * Toggles the row whose indicator was clicked. For an expand, the checked-row correction
	 * happens later in handleEvent via onChanged. For a collapse, it is done here.
	 */
	protected View.OnClickListener mActionClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			mEventPosition = (Integer) view.getTag();
			
			/* Try to expand event position item. If it can be expanded - do it */
			if(mList.canExpand(mEventPosition)) {
				mEventIsExpandEvent = true;
				mList.expand(mEventPosition);
				
			/* It isn't expandable */	
			} else {
				if (canCollapse(mEventPosition)) {
					final int itemLevel = mList.get(mEventPosition).getLevel(); 
					mEventItemSubItemsCount = 0;
					// Counts the rows after the item until the next row at the same level. For
					// example, an item at 2 with level-2 rows at 3 and 4 and a level-1 row at 5
					// gives 2.
					for(int i=mEventPosition+1; i<mList.size(); i++) {
						MLItem it = mList.get(i);
						if(it.getLevel() == itemLevel) { break; }
						mEventItemSubItemsCount++;
					}
					
					mEventIsExpandEvent = false;
					// Saved before collapse because collapse changes the list.
					int checkedPositionBackup = mListView.getCheckedItemPosition();
					int positionBackup = mEventPosition;
					// The value returned by collapse is subtracted from a checked row below the
					// collapsed item. For example, checked 7 and 3 returns gives 4.
					int oldlength = mList.collapse(mEventPosition);
					// Restore after collapse/expand operation
					if(positionBackup < checkedPositionBackup) { mListView.setItemChecked (checkedPositionBackup - oldlength, true); }
				}
			}
		}
	};
	protected ListView mListView = null;
	protected int mEventPosition = NOTHING;
	
	
	/* =========================================================================================
	 * 								P U B L I C   M E T H O D S
	 * =========================================================================================
	 */
	public MultiLevelSpinnerAdapterAbs (Context context) {
		mContext = context;
		initGroupIndicators();
	}
	
	/* =========================================================================================
	 * 							C H A N G E   L I S T E N E R   Stuff
	 * =========================================================================================
	 */
	@Override
	public void onChanged(Object iniciator) {
		// Views are refreshed first; handleEvent then fixes the checked row and scroll for the
		// pending event.
		notifyDataSetChanged();
		handleEvent();
	}
	
	
	/* =========================================================================================
	 * 							B A S E   A D A P T E R   Stuff
	 * =========================================================================================
	 */
	@Override
	public int getCount()		{
		int result = mList.size();
		
		/* Case of empty (not initialized list) */
		if(1 == result) {
			MLItem it = mList.get(0);
			if(0 == it.getChildCount()) { result = 0; }
		}
		
		return result;
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position)		{ return position; }

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The listeners, canCollapse and handleEvent rely on this field, so the adapter must be
		// attached to a ListView and a row must be drawn first.
		mListView = (ListView) parent;
		
		if(null == convertView) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.pfli_ml_prod_filter, parent, false);
		}
		
		// Recycled views carry stale tags, so the position tag is reset on every bind.
		Integer position_tag = new Integer(position);
		ImageView indicator = (ImageView)convertView.findViewById(R.id.indicator);
		TextView itemText = (TextView)convertView.findViewById(R.id.item_text);
		CheckBox checkBox = (CheckBox)convertView.findViewById(R.id.checkmark);
		checkBox.setTag(position_tag);
		checkBox.setChecked(mListView.getCheckedItemPosition() == position);
		checkBox.setOnClickListener(mSelectionClickListener);
		View touchSelectionView = convertView.findViewById(R.id.selection);
		touchSelectionView.setTag(position_tag);
		touchSelectionView.setOnClickListener(mSelectionClickListener);
		
		/*
		 * Indicator image
		 */
		MLItem itemAtPosition = mList.get(position);
		if(itemAtPosition.getChildCount() > 0) {
			indicator.setImageDrawable(itemAtPosition.isExpanded() ? mExpandedDrawable : mCollapsedDrawable);
			indicator.setTag(position_tag);
			indicator.setOnClickListener(mActionClickListener);
		} else {
			// Leaves drop the click listener so a recycled view cannot trigger expand or collapse.
			indicator.setTag(position_tag);
			indicator.setOnClickListener(null);
			indicator.setImageDrawable(null);
		}

		/*
		 *  Indicator image left margin
		 */
		LinearLayout.LayoutParams indicatorLayoutParams = new LinearLayout.LayoutParams(indicator.getLayoutParams());
		indicatorLayoutParams.setMargins (
				LEFT_MARGIN*itemAtPosition.getLevel(), 
				indicatorLayoutParams.topMargin, 
				indicatorLayoutParams.rightMargin, 
				indicatorLayoutParams.bottomMargin
			);
		indicator.setLayoutParams(indicatorLayoutParams);
		
		
		/*
		 * Item text
		 */
		itemText.setText(getItemValue(position));
		itemText.setTextColor(Color.BLACK);
		
		/*
		 * Convert view background color
		 */
		convertView.setBackgroundColor(Color.WHITE);
		
		return convertView;
	}
	
	
	/* =========================================================================================
	 * 								P R O T E C T E D   Stuff
	 * =========================================================================================
	 */
	/**
	 * Prohibits collapsing of an item that is an ancestor of the checked item.
	 */
	protected boolean canCollapse(int position){
		boolean result = mList.canCollapse(mEventPosition);
		if (result) {
			//position of list item, that we want to collapse
			MLItem collapsingItem = mList.get(position);
			//item (parent) of selected list item
			MLItem sItem = null;
			//defensive with emptyList, where we have getCheckedItemPosition = -1
			if (mListView.getCheckedItemPosition() != -1) {
				sItem = (mList.get(mListView.getCheckedItemPosition())).getParent();
			}
			//iterates top to check if we have the same top parent
			while (sItem != null) {
				// Matching relies on MLItem.equals. Any ancestor of the checked row blocks the
				// collapse so that row stays visible.
				if(sItem.equals(collapsingItem)){
					return false;
				}
				sItem = sItem.getParent();
			}
		}
		return result;
	}
	
	

	/**
	 * Make visible and mark checked newly and automatically opened items<br>
	 * May be called as automatic event or user click event
	 */
	protected void handleEvent () {
		// Acts once per event; mEventPosition is reset at the end.
		if(NOTHING != (long)mEventPosition) {
			
			int currentCheckedItemIndex = mListView.getCheckedItemPosition();
			int newCheckedItemIndex = currentCheckedItemIndex;
			
			/* Find and make visible all new open items */
			if(mEventIsExpandEvent) {
				int eventItemSubItemFullCount = mList.get(mEventPosition).getChildCount();
				int firstVisible = mListView.getFirstVisiblePosition(); 
				int lastVisible = mListView.getLastVisiblePosition();
				int visibleCount = lastVisible - firstVisible + 1;
				int visibleLastMinusEventPosition = lastVisible - mEventPosition;
				View last_view = mListView.getChildAt(lastVisible);
				/* If last visible view is out of parental bounds */
				if(null == last_view || last_view.getBottom() > mListView.getHeight()) {
				  visibleCount--;
				  visibleLastMinusEventPosition--;
				}
				// The scroll distance is capped at one screen. For example, with 10 new children
				// and 8 visible rows it is 8, and the reserve below can reduce it to 7.
				int will_scroll = eventItemSubItemFullCount >= visibleCount ? visibleCount : eventItemSubItemFullCount;
				/* If number of displayed subitems will not fit on screen */
				if(will_scroll >= visibleLastMinusEventPosition) {
					/* Reserve for event item place if it is not on top of view */
					will_scroll += visibleLastMinusEventPosition > 0 ? -1 : 0;
					/* If there are more subitems than total maximum displaying - reserve place */
					will_scroll += will_scroll >= visibleCount ? -1 : 0;
					mListView.smoothScrollToPosition (mEventPosition+will_scroll, mList.size()-1);
				}
				
				/* 
				 * Correction to put checked (marked) position to right place:<br>
				 * 1) If nothing selected, checked position is -1 and it is set to 0 below.<br>
				 * 2) If greater position is touched to expand, so need nothing to do.<br>
				 * 3) If less position is touched to expand, so need to increase checked position by expanded items number.
				 */
				if(mEventPosition >= currentCheckedItemIndex) {
					eventItemSubItemFullCount = 0;
				}
				newCheckedItemIndex += eventItemSubItemFullCount;
			}
			if(newCheckedItemIndex < 0) {
				newCheckedItemIndex = 0;
			}
			mListView.setItemChecked (newCheckedItemIndex, true);
			
			mEventPosition = NOTHING;
		}
	}

	
	/* =========================================================================================
	 * 									P R I V A T E 
	 * =========================================================================================
	 */
	private void initGroupIndicators() {
		Resources.Theme theme = mContext.getTheme();
		TypedValue tv = new TypedValue();
		// The indicators come from the theme's ExpandableListView groupIndicator, which is cast to
		// StateListDrawable. getCurrent reflects the last setState, so each setState must precede
		// its getCurrent.
		theme.resolveAttribute(android.R.attr.expandableListViewStyle, tv, true);
		TypedArray a = theme.obtainStyledAttributes(tv.resourceId, new int[]{android.R.attr.groupIndicator});
		StateListDrawable  indicatorDrawable = (StateListDrawable) a.getDrawable(0);

		indicatorDrawable.setState(new int[]{android.R.attr.state_expanded});
		mExpandedDrawable = indicatorDrawable.getCurrent();

		indicatorDrawable.setState(new int[]{android.R.attr.state_first});
		mCollapsedDrawable = indicatorDrawable.getCurrent();
	}
}
