/*
 * Action bar page that switches between a title with a notification area and an editable search
 * field. mIsEditing tells which mode is active: showKeyboard sets it and focuses the field, while
 * endOfSearch clears it, hides the keyboard and brings the notifications back. Typed text flows
 * through the TextWatcher, which toggles the clear button and the action bar's search indicator,
 * then passes the text to the ISearchAdapter only when it differs from the adapter's current text.
 * A notification click opens an info dialog that is built on demand and dropped on each refresh; a
 * long click opens an edit dialog whose cancel refreshes the notifications. After clean, the
 * action bar, adapter and input manager are null, so methods that reach them cannot run.
 */
package com.solroren.sw.SWE.actionbarV5.pages.search;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.actionbarV5.SWActionBar;
import com.solroren.sw.SWE.actionbarV5.notification.NotificationDataHelper;
import com.solroren.sw.SWE.actionbarV5.notification.NotificationEditDialog;
import com.solroren.sw.SWE.actionbarV5.notification.NotificationInfoDialog;
import com.solroren.sw.SWE.actionbarV5.pages.IPageView;
import com.solroren.sw.SWE.widgets.EditTextWithBackListener;

@SuppressLint("ViewConstructor")
public class SearchPageView extends LinearLayout implements IPageView {

	private SWActionBar mActionBar;
	private ISearchAdapter mSearchPageAdapter;
	
	private final TextView mTitleView;
	private final View mEditContainer;
	private final EditTextWithBackListener mSearchView;
	private final View mSearchCleanView;
	private final View mNotifContainer;
	private InputMethodManager mInputMethodManager;
	/**
	 * True while the search field is in edit mode; refreshNotifications does nothing while it is
	 * set.
	 */
	private boolean mIsEditing = false;
	
	/**
	 * Built on the first notification click; refreshNotifications and clean set it to null, so the
	 * next click builds it again from current views.
	 */
	private NotificationInfoDialog mInfoDialog;
	private NotificationDataHelper mData;
	
	private final TextWatcher mSearchTextCheangeListener = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			// An empty field turns off both the clear button and the search indicator.
			final boolean searchOn = s.length() > 0;
			mSearchCleanView.setVisibility(searchOn ? VISIBLE : GONE);
			mActionBar.setSearchIndicatorState(searchOn);
			
			searchTextChanged(s.toString());
		}
	};
	
	private final View.OnClickListener mOnCleanClick = new View.OnClickListener() {
				
		@Override
		public void onClick(View v) {
			// Clearing the text fires the TextWatcher, which hides this button and reports the
			// empty search to the adapter.
			mSearchView.setText(null);
			
		}
	};
	
	private final OnClickListener mClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (mInfoDialog == null) {
				Context context = getContext();
				mInfoDialog = new NotificationInfoDialog(context, mData.getAllNotifView(context));
			}
			mInfoDialog.show();
		}
	};
	
	private final OnLongClickListener mLongClickListener = new OnLongClickListener() {
		
		@Override
		public boolean onLongClick(View v) {
			NotificationEditDialog notifDialog = new NotificationEditDialog(getContext(), mData);
			// The refresh runs only when the dialog is cancelled; other ways of closing it are not
			// handled here.
			notifDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					refreshNotifications();
					mData.refreshFavoriteItemsId();
				}
			});
			notifDialog.show();
			return true;
		}
	};
	
	private final OnTouchListener mTouchSearchViewListener = new OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// On a finger lift while not editing, this calls the action bar's onBackPressed, then
			// opens the keyboard and enters edit mode; returning false lets the field handle the
			// touch as well.
			if (!mIsEditing && event.getAction() == MotionEvent.ACTION_UP) {
				mActionBar.onBackPressed();
				showKeyboard();
			}
			return false;
		}
	};
	
	private final TextView.OnEditorActionListener mOnEditorActionSearchViewListener = new TextView.OnEditorActionListener() {
		
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// The Done key ends the search; returning false leaves the event unconsumed.
			if (actionId == EditorInfo.IME_ACTION_DONE) {
				endOfSearch();
			}
			return false;
		}
	};
	
	private final EditTextWithBackListener.IOnBackPressed mOnBackPressedSearchView = 
			new EditTextWithBackListener.IOnBackPressed() {
		
		@Override
		public void onBackPressed(EditTextWithBackListener editText) {
			endOfSearch();
		}
	};
	
	public SearchPageView(SWActionBar actionBar, String capture, NotificationDataHelper data, ISearchAdapter searchPageAdapter) {
		super(actionBar.getContext());
		LayoutInflater.from(actionBar.getContext()).inflate(R.layout.sw_actionbar_v5_page_search, this, true);
		
		mActionBar = actionBar;
		mSearchPageAdapter = searchPageAdapter;
		mInputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		
		// Init title
		mTitleView = (TextView) findViewById(R.id.sw_actionbar_v5_page_search_title);
		mTitleView.setText(capture);
		
		// Init search container
		mEditContainer = findViewById(R.id.sw_actionbar_v5_page_search_edit_container);
		
		// Init search view
		mSearchView = (EditTextWithBackListener) findViewById(R.id.sw_actionbar_v5_page_search_edit);
		// The text is set before the TextWatcher is attached, so restoring the adapter's own text
		// is not reported back to it.
		mSearchView.setText(mSearchPageAdapter.getSearchText());
		mSearchView.addTextChangedListener(mSearchTextCheangeListener);
		mSearchView.setOnTouchListener(mTouchSearchViewListener);
		mSearchView.setOnEditorActionListener(mOnEditorActionSearchViewListener);
		mSearchView.setOnBackPressListener(mOnBackPressedSearchView);
		
		// Init search clean view
		mSearchCleanView = findViewById(R.id.sw_actionbar_v5_page_search_clean);
		mSearchCleanView.setOnClickListener(mOnCleanClick);
		
		mNotifContainer = findViewById(R.id.sw_actionbar_v5_page_search_notif_container);
		mData = data;
		// Listeners are attached only if notifications exist at construction; a later refresh that
		// finds notifications does not attach them.
		if (mData != null && mData.hasNotifications()) {
			mNotifContainer.setOnClickListener(mClickListener);
			mNotifContainer.setOnLongClickListener(mLongClickListener);
			// A long click anywhere on the page also opens the edit dialog.
			setOnLongClickListener(mLongClickListener);
		}
		refreshNotifications();
	}
	
	//*** Implementation IPageView

	/**
	 * Sets focus to search
	 * 
	 * @param autoShow Does we need show keyboard?
	 */
	@Override
	public void onShow(boolean autoShow) {
		// Nothing happens unless the view is shown and autoShow is true; the containers switch
		// only when not already editing.
		if (isShown()) {
			if (autoShow) {
				if (!mIsEditing) {
					mNotifContainer.setVisibility(GONE);
					mEditContainer.setVisibility(VISIBLE);
					mIsEditing = true;
				}
				showKeyboard();
			}
		}
	}

	@Override
	public boolean onHide() {
		if (mIsEditing) {
			endOfSearch();
		}

		return true;
	}

	@Override
	public void showHide() {
		// This branch switches the containers without setting mIsEditing itself; showKeyboard sets
		// it.
		if (mIsEditing) {
			endOfSearch();
		}
		else {
			mNotifContainer.setVisibility(GONE);
			mEditContainer.setVisibility(VISIBLE);
			showKeyboard();
		}
	}
	
	@Override
	public void updateSize() {
		
	}

	@Override
	public View getView() {
		return this;
	}

	@Override
	public void clean() {
		mActionBar = null;
		mSearchPageAdapter = null; 
		mInputMethodManager = null;
		mInfoDialog = null;
	}
	
	@Override
	public void setCapture(String newCapture) {
		mTitleView.setText(newCapture);		
	}
	

	@Override
	public void refreshNotifications() {
		
		// Skipped while editing, so the notification area stays hidden behind the search field.
		if(!mIsEditing) {
			if (mData != null && mData.hasNotifications()) {
				mNotifContainer.setVisibility(VISIBLE);
				// With notifications present the title uses the small text size to share the
				// space; otherwise it uses the normal size.
				mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_size_small));
				mData.initNotif((ViewGroup) mNotifContainer);
			}
			else {
				mNotifContainer.setVisibility(GONE);
				mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_size_normal));
			}
			mInfoDialog = null;
			// Moves focus to the title, away from the search field.
			mTitleView.requestFocus();
		}
	}
	
	@Override
	public void cleanActivity(int pageType) {
		// For page types 5 and 7 the search text is cleared, which through the TextWatcher also
		// reports an empty search to the adapter.
		if (pageType == 5 || pageType == 7) {
			mSearchView.setText(null);
		}
	}
	
	private void showKeyboard() {
		// Touch-mode focus is turned on here and off in endOfSearch, so the field takes focus only
		// while editing.
		mSearchView.setFocusableInTouchMode(true);
		mSearchView.requestFocus();
    	
		mInputMethodManager.showSoftInput(mSearchView, 0);
		mIsEditing = true;
	}
	
	private void endOfSearch() {
		mSearchView.setFocusableInTouchMode(false);
		mSearchView.clearFocus();
		mInputMethodManager.hideSoftInputFromWindow(mSearchView.getWindowToken(), 0);
		mIsEditing = false;
		
		mEditContainer.setVisibility(GONE);
		// The notification container is shown here, and refreshNotifications then hides it again
		// if there are no notifications.
		mNotifContainer.setVisibility(VISIBLE);

        refreshNotifications();
	}
	
	private void searchTextChanged(String newSearchText) {
		// Example: the adapter holds "ab" and the field becomes "abc": an AbsSearchAdapter stores
		// "abc" first, so getSearchText already returns it inside onSearchTextChanged("abc"). Text
		// equal to the stored text does nothing.
		if (!newSearchText.equals(mSearchPageAdapter.getSearchText())) {
			if (mSearchPageAdapter instanceof AbsSearchAdapter) {
				((AbsSearchAdapter) mSearchPageAdapter).setSearchText(newSearchText);
			}
			mSearchPageAdapter.onSearchTextChanged(newSearchText);
		}
	}	
}
