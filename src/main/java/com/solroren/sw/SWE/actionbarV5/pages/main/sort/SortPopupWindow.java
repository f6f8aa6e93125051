/*
 * Drop-down popup that lists sortable columns, one row per entry of the given SparseArray, each
 * row showing the column label and an icon for its sort state. The row's view id is the column
 * key, so a click maps back to its column: the click turns every other column off, advances the
 * clicked one, redraws the icons and passes the new state to the listener. The popup keeps the
 * caller's SparseArray and its SortColumnData objects, so the caller sees the state changes.
 * mIsShowing tracks visibility and dismiss keeps it in step, while show recomputes the height each
 * time the popup opens.
 */
package com.solroren.sw.SWE.actionbarV5.pages.main.sort;

import com.solroren.sw.corelib.compat.filter.sort.eSortType;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.SparseArray;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.solroren.sw.SWE.R;

@SuppressLint("ViewConstructor")
public class SortPopupWindow extends PopupWindow {
	
	private final View mAnchor;
	private final LinearLayout mContentView;
	/**
	 * Screen y of the anchor's bottom edge; 0 means not yet measured. recalculateHeight fills it
	 * on first use and reuses it afterwards.
	 */
	private int mTop;
	private final int mScreenHeight;
	/**
	 * Half the display width, used both as the popup width and as its horizontal offset from the
	 * anchor.
	 */
	private final int mXPos;
	private boolean mIsShowing = false;
	
	private final SparseArray<SortColumnData> mColumns;
	private final IColumnCheckListener mColumnCheckListener;

	private RadioGroup mRadioGroup;
	
	public SortPopupWindow(View anchor, SparseArray<SortColumnData> columns, IColumnCheckListener columnCheckListener) {
		super(anchor.getContext());
		mAnchor = anchor;
		mColumns = columns;
		mColumnCheckListener = columnCheckListener;
		
		Display display = ((WindowManager)mAnchor.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		mScreenHeight = display.getHeight();
		mXPos = display.getWidth() / 2;
		
		LayoutInflater inflater = LayoutInflater.from(mAnchor.getContext());
		mContentView = (LinearLayout) inflater.inflate(R.layout.sw_actionbar_v5_sort_popup, null);
		
		initPopupWindow(columns, inflater);
		
		setContentView(mContentView);
		setWidth(mXPos);
		// This height is replaced each time show runs, by the value from recalculateHeight.
		setHeight(mContentView.getMeasuredHeight());
		setAnimationStyle(R.style.AnimationsPopDownMenu);
		// Transparent background, so only the inflated layout is visible.
		setBackgroundDrawable(new ColorDrawable(0));
		setOutsideTouchable(true);
	}
	
	/**
	 * Returns true only when the popup was not showing and nothing was hidden; after an actual
	 * dismiss it returns false.
	 */
	public boolean hide() {
		boolean result = false;
		if (mIsShowing) {
			dismiss();
			mIsShowing = false;
		}
		else {
			result = true;
		}
		
		return result;
	}
	
	// The popup also closes itself on a touch outside it; the shown mark follows.
	@Override
	public void dismiss() {
		super.dismiss();
		mIsShowing = false;
	}
	
	public void show() {

		if (!mIsShowing) {
			setHeight(recalculateHeight());
			// Example: on a 1080-pixel-wide display the popup is 540 wide and opens 540 pixels to
			// the right of the anchor's left edge.
			showAsDropDown(mAnchor, mXPos, 0);
			mIsShowing = true;
		}
	}
	
	public void showHide() {
		if (mIsShowing) {
			hide();
		}
		else {
			show();
		}
	}
	
	/**
	 * Rebuilds the rows from the current contents of mColumns, refilling the same RadioGroup after
	 * removing the old rows.
	 */
	public void reinitPopupWindow() {
		mRadioGroup.removeAllViews();
		initPopupWindow(mColumns, LayoutInflater.from(mAnchor.getContext()));
	}
	
	// Limits the popup height to the screen space below the anchor
	private int recalculateHeight() {
		// The anchor position is measured once; if the anchor's bottom really is at screen y 0, it
		// is measured again on every call.
		if (mTop == 0) {
			int coords[] = new int[2];
			mAnchor.getLocationOnScreen(coords);
			mTop = coords[1] + mAnchor.getHeight();	
		}

		mContentView.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		int resultHeight = mContentView.getMeasuredHeight();
		// Example: screen height 1920, anchor bottom at 200, content 2000 tall: the height is
		// capped at 1720.
		if (resultHeight > (mScreenHeight - mTop)) {
			resultHeight = mScreenHeight - mTop;
		}
		
		return resultHeight;
	}
	
	private void initPopupWindow(SparseArray<SortColumnData> columns, final LayoutInflater inflater) {
		
		// Init container
		mRadioGroup = (RadioGroup) mContentView.findViewById(R.id.sw_actionbar_v5_sort_container);

		View itemView;
		RadioButton radioButton;
		
		int size = columns.size();
		for (int i = 0; i < size; i++) {
			SortColumnData value = columns.valueAt(i);
			itemView = inflater.inflate(R.layout.sw_actionbar_v5_sort_popup_item, null);
			// The column key becomes the row's view id, which the click listener and toggleView
			// use to find the column.
			itemView.setId(columns.keyAt(i));
			itemView.setOnClickListener(mOnColumnClickListener);
			
			radioButton = (RadioButton) itemView.findViewById(R.id.sw_actionbar_v5_sort_popup_item_radio_button);
			radioButton.setText(value.getColumnLabel());
			refreshImageSortState(itemView, value);

			// toggleView treats child i of the group as the row for mColumns index i, so rows must
			// stay in this index order.
			mRadioGroup.addView(itemView, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}
	}
	
	private void refreshImageSortState(final View parentView, SortColumnData columnData) {
		final ImageView itemState = (ImageView) parentView.findViewById(R.id.sw_actionbar_v5_sort_popup_item_state);
		itemState.setBackgroundDrawable(columnData.getDrawableState());
	}
	
	private final View.OnClickListener mOnColumnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
		    // The toggle runs first, so the listener receives the state after the click.
		    eSortType newSortType = toggleView(v);
		    mColumnCheckListener.onToggleColumn(v.getId(), newSortType);
		}
	};
	
	// Turns sorting off for all other columns and toggles the clicked one
	private eSortType toggleView(View viewClicked) {
		
		int clickedItemId = viewClicked.getId();
		int size = mColumns.size();
		for (int i = 0; i < size; i++) {
			if (clickedItemId != mColumns.keyAt(i)) {
				SortColumnData columnData = mColumns.valueAt(i);
				// Setting eOff gives off for both two-state and three-state columns.
				columnData.setSortOrder(eSortType.eOff);
				refreshImageSortState(mRadioGroup.getChildAt(i), columnData);
			}
		}
		
		// Example with three-state columns A and B, A ascending: clicking B turns A off and B
		// ascending; clicking B again gives descending, then off.
		SortColumnData columnData = mColumns.get(clickedItemId);
		columnData.toggle();
		refreshImageSortState(viewClicked, columnData);
		
		return columnData.getSortOrder();
	}

}
