/*
 * Renders an action bar page with a title, an optional notification strip and either a filter
 * popup or a sort popup, chosen by mPageState (1 filter, 3 sort). The constructor inflates the
 * layout, attaches notification handlers and sets mHasSort and mHasFilter from what the adapters
 * supply. The popups are built lazily on first use by getSortPopup and getFilterPopup. The bar
 * drives the page through the IPageView calls, while column toggles flow from the sort popup
 * through mColumnCheckListener to both the bar's sort indicator and the sort adapter. clean drops
 * the bar, adapters and popups, so it belongs at the end of the page's life.
 */
package com.solroren.sw.SWE.actionbarV5.pages.main;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.actionbarV5.SWActionBar;
import com.solroren.sw.SWE.actionbarV5.notification.NotificationDataHelper;
import com.solroren.sw.SWE.actionbarV5.notification.NotificationEditDialog;
import com.solroren.sw.SWE.actionbarV5.notification.NotificationInfoDialog;
import com.solroren.sw.SWE.actionbarV5.pages.IPageView;
import com.solroren.sw.SWE.actionbarV5.pages.main.filter.AbsSmartFilterAdapter;
import com.solroren.sw.SWE.actionbarV5.pages.main.filter.FilterPopupWindow;
import com.solroren.sw.SWE.actionbarV5.pages.main.filter.IFilterAdapter;
import com.solroren.sw.SWE.actionbarV5.pages.main.sort.IColumnCheckListener;
import com.solroren.sw.SWE.actionbarV5.pages.main.sort.ISortAdapter;
import com.solroren.sw.SWE.actionbarV5.pages.main.sort.SortColumnData;
import com.solroren.sw.SWE.actionbarV5.pages.main.sort.SortPopupWindow;
import com.solroren.sw.corelib.compat.filter.sort.eSortType;

@SuppressLint("ViewConstructor")
public class MainPageView extends LinearLayout implements IPageView {

	/**
	 * Marks "no checked column found" in cleanSort; it takes the place of a SparseArray key, so it
	 * must never be a real column id.
	 */
	private static final int COLUMN_ID_NONE = Integer.MIN_VALUE;

	private final TextView mTitleView;
	private final View mNotifContainer;

	private NotificationInfoDialog mInfoDialog;
	private NotificationDataHelper mData;

	private ISortAdapter mSortAdapter;
	private IFilterAdapter mFilterAdapter;
	private SWActionBar mSWActionBar;

	private SortPopupWindow mSortPopupWindow;
	private FilterPopupWindow mFilterPopupWindow;
	private View mFilterPopupWindowContent;
	private SparseArray<SortColumnData> mColumns;

	// 1 - filter state, 3 - sort state
	private int mPageState = 1;
	private boolean mHasSort = false;
	private boolean mHasFilter = false;

	public MainPageView(SWActionBar pIActionBar, String pCapture,
			NotificationDataHelper pData, IFilterAdapter pFilterAdapter,
			ISortAdapter pSortAdapter) {
		super(pIActionBar.getContext());

		mSWActionBar = pIActionBar;

		LayoutInflater.from(pIActionBar.getContext()).inflate(
				R.layout.sw_actionbar_v5_page_main, this, true);
		mTitleView = (TextView) findViewById(R.id.sw_actionbar_v5_page_main_title);
		mTitleView.setTypeface(Typeface.MONOSPACE);
		mTitleView.setTextColor(getResources().getColor(
				R.color._color_white));
		mTitleView.setText(pCapture);
		mNotifContainer = findViewById(R.id.sw_actionbar_v5_page_main_notif_container);
		mData = pData;
		// Click and long-click handlers are attached only when notifications exist at
		// construction; a page built without them stays non-clickable even if refreshNotifications
		// later finds some.
		if (mData != null && mData.hasNotifications()) {
			this.setOnClickListener(mClickListener);
			this.setOnLongClickListener(mLongClickListener);
		}

		// Sort
		mSortAdapter = pSortAdapter;
		if (mSortAdapter != null) {
			mColumns = mSortAdapter.getColumnsList();
			// Sort counts as available only with at least one column; a null or empty list leaves
			// mHasSort false.
			mHasSort = mColumns != null && mColumns.size() > 0 ? true : false;
		}

		// Filter
		mFilterAdapter = pFilterAdapter;
		if (mFilterAdapter != null) {
			// Filter content is assembled once here and reused by the lazily built popup;
			// mHasFilter is true when the adapter offers either a single view or a view array.
			mFilterPopupWindowContent = getFilterPopupContentView();
			mHasFilter = (mFilterAdapter.getPopupWindowContentView() != null || mFilterAdapter
					.getPopupWindowContentViews() != null) ? true : false;
		}
	}

	@Override
	public void onShow(boolean pbRedraw) {
		// Popups are shown only when the page is on screen and a redraw is requested;
		// notifications are refreshed in every case.
		if (this.isShown() && pbRedraw) {
			mTitleView.requestFocus();
			if (mPageState == 1 && mHasFilter) {
				getFilterPopup().show();
			} else if (mPageState == 3) {
				getSortPopup().show();
			}
		}

		refreshNotifications();
	}

	@Override
	public boolean onHide() {
		// Returns true when the bar should hide its action box itself; the filter popup returns
		// false when it was showing and got dismissed here, so this hide step closes only the
		// popup.
		boolean lbNeedHideSWActionBox = true;
		if (mPageState == 1 && mHasFilter) {
			lbNeedHideSWActionBox = getFilterPopup().hide();
		} else if (mPageState == 3 && mHasSort) {
			lbNeedHideSWActionBox = getSortPopup().hide();
		}
		return lbNeedHideSWActionBox;
	}

	@Override
	public void showHide() {
		if (mPageState == 1 && mHasFilter) {
			getFilterPopup().showHide();
		} else if (mPageState == 3 && mHasSort) {
			getSortPopup().showHide();
		}
	}

	@Override
	public void updateSize() {
		// Only the filter popup is resized; the sort popup gets no size update here.
		if (mPageState == 1 && mHasFilter) {
			getFilterPopup().updateSize();
		}
	}

	@Override
	public View getView() {
		return this;
	}

	@Override
	public void clean() {
		// Drops references and dismisses both popups; mData and the inflated views are kept, so
		// setCapture and refreshNotifications still work afterwards.
		mSWActionBar = null;
		mInfoDialog = null;
		// Sort
		mSortAdapter = null;
		if (mColumns != null) {
			mColumns.clear();
			mColumns = null;
		}
		if (mSortPopupWindow != null) {
			mSortPopupWindow.dismiss();
			mSortPopupWindow = null;
		}

		// Filter
		mFilterAdapter = null;
		mFilterPopupWindowContent = null;
		if (mFilterPopupWindow != null) {
			mFilterPopupWindow.dismiss();
			mFilterPopupWindow = null;
		}
	}

	@Override
	public void setCapture(String pNewCapture) {
		mTitleView.setText(pNewCapture);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void refreshNotifications() {
		// With notifications, the title shrinks to the small text size to make room for the strip
		// that mData fills. Without them, the strip is removed from layout and the title uses the
		// display size.
		if (mData != null && mData.hasNotifications()) {
			mNotifContainer.setVisibility(View.VISIBLE);
			mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
					.getDimensionPixelSize(R.dimen.text_size_small));
            mData.initNotif((ViewGroup) mNotifContainer);
        } else {
			mNotifContainer.setVisibility(View.GONE);
			mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(
					R.dimen._text_size_display));
		}
		// Forgetting the cached info dialog makes the next click rebuild it from the current
		// notifications.
		mInfoDialog = null;
	}

	@Override
	public void cleanActivity(int pActivityId) {
		// 4 - clean filter
		if (pActivityId == 4) {
			cleanFilter();
			return;
		}

		// 6 - clean sort
		if (pActivityId == 6) {
			cleanSort();
			return;
		}

		// 7 - clean all
		if (pActivityId == 7) {
			if (mHasFilter) {
				cleanFilter();
			}
			if (mHasSort) {
				cleanSort();
			}
			return;
		}
	}

	public void setMainPageState(int pState) {
		mPageState = pState;
	}

	public int getMainPageState() {
		return mPageState;
	}

	private void cleanSort() {
		// Finds the first checked column, turns its order off and remembers its key. It tells the
		// adapter about that single column, reinitialises any existing popup, switches the bar's
		// indicator off and lets the adapter clear the rest. For columns {5: unchecked, 9:
		// checked}, key 9 is sent with eOff.
		int lColumnIdChecked = COLUMN_ID_NONE;
		int count = mColumns.size();
		for (int i = 0; i < count; ++i) {
			SortColumnData lData = mColumns.valueAt(i);
			if (lData.isChecked()) {
				lData.setSortOrder(eSortType.eOff);
				lColumnIdChecked = mColumns.keyAt(i);
				break;
			}
		}
		if (lColumnIdChecked != COLUMN_ID_NONE) {
			mSortAdapter.onToggleColumn(lColumnIdChecked, eSortType.eOff);
		}
		if (mSortPopupWindow != null) {
			mSortPopupWindow.reinitPopupWindow();
		}
		mSWActionBar.setSortIndicatorState(false);
		mSortAdapter.cleanSort();
	}

	private SortPopupWindow getSortPopup() {
		// Created on the first request and reused afterwards.
		if (mSortPopupWindow == null) {
			mSortPopupWindow = new SortPopupWindow(mSWActionBar, mColumns,
					mColumnCheckListener);
		}
		return mSortPopupWindow;
	}

	private void cleanFilter() {
		mFilterAdapter.cleanFilter();
	}

	private FilterPopupWindow getFilterPopup() {
		// For a smart adapter, the filter area is taken out of the action bar layout before the
		// popup adds it to its own container, because an Android view can have only one parent.
		if (mFilterPopupWindow == null && mHasFilter) {

			if (mFilterAdapter instanceof AbsSmartFilterAdapter) {
				((AbsSmartFilterAdapter) mFilterAdapter).removeFilterArea();
			}

			mFilterPopupWindow = new FilterPopupWindow(mSWActionBar,
					mFilterPopupWindowContent);
		}
		return mFilterPopupWindow;
	}

	private View getFilterPopupContentView() {
		View[] lFilters = mFilterAdapter.getPopupWindowContentViews();
		// Several views are stacked in a new vertical container, each taking full width and its
		// own height. With a null or empty array, the adapter's single view is used as is.
		if (lFilters != null && lFilters.length > 0) {
			LinearLayout lFiltersContainer = new LinearLayout(getContext());
			lFiltersContainer.setOrientation(LinearLayout.VERTICAL);
			int count = lFilters.length;
			for (int i = 0; i < count; ++i) {
				View
                    lFilter = lFilters[i];
				// Detaches the view from any earlier parent before re-adding it; removeAllViews
				// also removes every sibling in that parent.
				if (lFilter.getParent() != null) {
					((ViewGroup) lFilter.getParent()).removeAllViews();
				}
				lFiltersContainer.addView(lFilter, new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			return lFiltersContainer;
		} else {
			return mFilterAdapter.getPopupWindowContentView();
		}
	}

	/**
	 * Builds the info dialog from mData on the first click and reuses it until
	 * refreshNotifications clears the cache.
	 */
	private final OnClickListener mClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mInfoDialog == null) {
				Context ctx = getContext();
				mInfoDialog = new NotificationInfoDialog(ctx, mData.getAllNotifView(ctx));
			}
			mInfoDialog.show();
		}
	};

	private final OnLongClickListener mLongClickListener = new OnLongClickListener() {

		@Override
		public boolean onLongClick(View v) {
			// Opens a fresh edit dialog each time; cancelling it refreshes the strip and mData's
			// favorite item set. Returning true consumes the long press, so no plain click follows
			// it.
			NotificationEditDialog dialog = new NotificationEditDialog(
					getContext(), mData);
			dialog.show();
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					refreshNotifications();
					// refresh FavoriteItemsSet
					mData.refreshFavoriteItemsId();
				}
			});
			return true;
		}
	};

	private final IColumnCheckListener mColumnCheckListener = new IColumnCheckListener() {

		@Override
		public void onToggleColumn(int columnId, eSortType sortType) {
			// Any sort type other than eOff lights the bar's sort indicator; the adapter then
			// receives the same column and type.
			mSWActionBar.setSortIndicatorState(!sortType.equals(eSortType.eOff));
			mSortAdapter.onToggleColumn(columnId, sortType);
		}
	};
}
